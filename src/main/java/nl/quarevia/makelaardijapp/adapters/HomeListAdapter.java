/*
 * Turns a list of JSON strings into property rows. Each row shows street, place, status, price,
 * main photo, a "new" badge, a favourite banner and, when the device location is available,
 * distance in km. getView reuses a recycled view or inflates a new one, then fillView parses the
 * position's string on every bind and sets each field. Visibility is set explicitly in both
 * branches so recycled views do not carry badges over. A JSONException is only printed, so later
 * fields of that row keep whatever the recycled view held.
 */
package nl.quarevia.makelaardijapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.DecimalFormat;
import java.util.List;

import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.utils.GPSTracker;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeListAdapter extends BaseAdapter{

	private Activity activity;
	private List<String> data;
	/**
	 * The inflater of this adapter's Activity.
	 */
	private LayoutInflater inflater=null;
	
	public HomeListAdapter(Activity a, List<String> d) {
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
     * Returns the position itself, not the string; the JSON is reachable through getData().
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
            // Inflated with a null parent, so the row root's layout params are not applied.
            vi = inflater.inflate(R.layout.list_home_row, null);
        }
        
    	try {
			fillView(position, vi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return vi;
    }

	private void fillView(int position, View vi) throws JSONException {
		TextView straat = (TextView)vi.findViewById(R.id.straat); 
        TextView plaats = (TextView)vi.findViewById(R.id.plaats); 
        TextView status = (TextView)vi.findViewById(R.id.status);
        TextView prijs = (TextView)vi.findViewById(R.id.prijs);
        ImageView image=(ImageView)vi.findViewById(R.id.list_image);

        JSONObject jObject = new JSONObject(data.get(position));

        straat.setText(jObject.getString("straat"));
        straat.setTextColor(MakelaardijUtils.getColor(activity));
        plaats.setText(jObject.getString("plaats"));
        plaats.setTextColor(MakelaardijUtils.getColor(activity));

        String statusText = jObject.getString("status");
        // "Beschikbaar" shows as empty text; any other status is shown unchanged.
        if (!"Beschikbaar".equals(statusText)) {
        	status.setText(statusText);
        } else {
        	status.setText("");
        }

		// The price is shown as the raw string from the entry, with no formatting.
		prijs.setText(jObject.getString("prijs")); 

        // Without "hoofdfoto" the row shows the placeholder.
        if (jObject.has("hoofdfoto")) {
        	UrlImageViewHelper.setUrlDrawable(image, jObject.getString("hoofdfoto"), R.drawable.list_geen_hoofdfoto);
        } else {
        	UrlImageViewHelper.setUrlDrawable(image, null, R.drawable.list_geen_hoofdfoto);
        }

    	// An explicit "isnieuw" flag takes precedence. Otherwise a listing counts as new at 10
    	// days on the market or fewer, e.g. 10 is new and 11 is not. If both keys are missing,
    	// getInt throws and the rest of the row is not filled.
    	boolean isnieuw = false;
        if (jObject.has("isnieuw")) {
        	isnieuw = jObject.getBoolean("isnieuw");
        } else {
            int dagenOpMarkt = jObject.getInt("dagenopmarkt");
            if (dagenOpMarkt <= 10)
            	isnieuw = true;
        }
        
        if (isnieuw) {
        	vi.findViewById(R.id.nieuw).setVisibility(View.VISIBLE);
        	vi.findViewById(R.id.nieuw).setBackgroundColor(MakelaardijUtils.getColor(activity));
        } else {
        	// INVISIBLE rather than GONE, so the badge keeps its space in the row.
        	vi.findViewById(R.id.nieuw).setVisibility(View.INVISIBLE);
        }

        // The favourites are read again for every row, and each entry must have a "key" field.
        if (MakelaardijUtils.getFavoriet(activity).contains(jObject.getString("key"))) { 
        	vi.findViewById(R.id.favoriet_banner).setVisibility(View.VISIBLE);
        } else {
        	vi.findViewById(R.id.favoriet_banner).setVisibility(View.INVISIBLE);
        }
        
        TextView afstand = (TextView)vi.findViewById(R.id.afstand);
        // Cleared first so a recycled row does not show another listing's distance.
        afstand.setText("");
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
				// "#.#" rounds to at most one decimal, e.g. 12.46 shows as "12.5 km".
				DecimalFormat df= new DecimalFormat("#.#");  
				afstand.setText(df.format(distance)+" km");
			}
    	}
	}
}
