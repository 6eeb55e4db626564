/*
 * Fills the features tab for the first listing in the "jsonobject" extra: the main photo, if
 * present, then a table of grouped features. "kenmerkenData" is an array of objects that each hold
 * one group. Each group's name becomes a coloured header row, and its array of key/value objects
 * becomes one row per pair beneath it. Rows are appended in array order, so the table follows the
 * JSON order.
 */
package nl.quarevia.makelaardijapp.tabs.objectpresentation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kenmerken extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tab_objectpresentation_kenmerken);
        try {
            fillView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	private void fillView() throws JSONException {
		JSONObject jObject = new JSONObject(getIntent().getStringExtra("jsonobject"));
        JSONArray jItems = jObject.getJSONArray("items");
        JSONObject jItem = jItems.getJSONObject(0);

        // Without "hoofdfoto_ipad" the image view keeps whatever its layout sets.
        if (jItem.has("hoofdfoto_ipad")) {
            ImageView hoofdfoto = (ImageView) findViewById(R.id.hoofdfoto);
            UrlImageViewHelper.setUrlDrawable(hoofdfoto, jItem.getString("hoofdfoto_ipad"), R.drawable.empty);
        }

		TableLayout tl = (TableLayout) findViewById(R.id.kenmerkentable);

		JSONArray kData = jItem.getJSONArray("kenmerkenData");
		TableLayout.LayoutParams layout1 = new TableLayout.LayoutParams(
			    TableLayout.LayoutParams.MATCH_PARENT,
			    TableLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < kData.length(); i++) {
			JSONObject data = kData.getJSONObject(i);
			// Only the first name is read, so any further keys in the same group object are
			// ignored.
			String name = data.names().getString(0);

			// Rows are inflated with no parent and get their size from layout1 when added: full
			// width and wrapped height.
			TableRow tr = (TableRow) LayoutInflater.from(this)
		            .inflate(R.layout.tablerow_kenmerk_header, null);
			TextView header = (TextView) tr.findViewById(R.id.kenmerkheader);
			header.setText(name);
			header.setTextColor(MakelaardijUtils.getColor(this));
			tl.addView(tr, layout1);
			
			JSONArray keyValuePairs = data.getJSONArray(name);
			for(int j = 0; j < keyValuePairs.length(); j++){
				JSONObject kv = keyValuePairs.getJSONObject(j);

		        TableRow tr2 = (TableRow) LayoutInflater.from(this)
			            .inflate(R.layout.tablerow_kenmerk, null);
				TextView key = (TextView) tr2.findViewById(R.id.kenmerkkey);
				TextView value = (TextView) tr2.findViewById(R.id.kenmerkvalue);
				
				key.setText(kv.getString("key"));
				// getString throws if a pair lacks "key" or "value". That stops filling the table
				// at that point, and the rows already added stay.
				value.setText(kv.getString("value"));
				
				tl.addView(tr2, layout1);
			}
		}
	}
	
}
