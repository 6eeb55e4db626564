/*
 * Turns a list of JSON strings into contact rows showing name, street, postcode and place. When
 * the device location is available, each row also shows the distance in km. getView reuses a
 * recycled view or inflates a new one, then fillView parses that position's string again on every
 * bind. A malformed entry only prints a stack trace, so the row can be left partly filled, with
 * stale text from a recycled view.
 */
package nl.quarevia.makelaardijapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.utils.GPSTracker;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactListAdapter extends BaseAdapter{

	private Activity activity;
	private List<String> data;
	/**
	 * The inflater of this adapter's Activity.
	 */
	private LayoutInflater inflater=null;
	
	public ContactListAdapter(Activity a, List<String> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
    public List<String> getData() {
		return data;
	}

	public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the string; callers that need the JSON use getData().
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
       
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null) {
            // Inflated with a null parent, so the layout params of the row's root element are not
            // applied.
            vi = inflater.inflate(R.layout.list_contact_row, null);
        }
        
    	try {
			fillView(position, vi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return vi;
    }

	private void fillView(int position, View vi) throws JSONException {
		TextView naam = (TextView)vi.findViewById(R.id.naam); 
        TextView straat = (TextView)vi.findViewById(R.id.straat); 
        TextView postcodeplaats = (TextView)vi.findViewById(R.id.postcodeplaats); 

        // naam, straat and postcodeplaats are required. lokatie_lat and lokatie_lng are also
        // required when a location is available. A missing key throws JSONException.
        JSONObject jObject = new JSONObject(data.get(position));

        naam.setText(jObject.getString("naam"));
        naam.setTextColor(MakelaardijUtils.getColor(activity));
        straat.setText(jObject.getString("straat"));
        postcodeplaats.setText(jObject.getString("postcodeplaats"));

        
        TextView afstand = (TextView)vi.findViewById(R.id.afstand);
        // Cleared first so a recycled row never keeps another entry's distance.
        afstand.setText("");
    	// A new GPSTracker is created for each row that is bound.
    	GPSTracker gps = new GPSTracker(activity);
        // check if GPS enabled		
        if(gps.canGetLocation()){
        	double lat = gps.getLatitude();
        	double lng = gps.getLongitude();
        	
   			double oLat = jObject.getDouble("lokatie_lat");
   			double oLng = jObject.getDouble("lokatie_lng");

   			// Zero or negative coordinates are treated as unknown and no distance is shown.
   			if (oLat>0 && oLng>0) {
   				double distance = MakelaardijUtils.distance(lat,lng,oLat,oLng);
   	            // "#.#" keeps at most one decimal, e.g. 3.14 shows as "3.1 km" and 2.0 as "2 km".
   	            DecimalFormat df= new DecimalFormat("#.#");  
   		        afstand.setText(df.format(distance)+" km");
   			}
    	}
	}
}
