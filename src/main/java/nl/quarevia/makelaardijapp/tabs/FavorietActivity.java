/*
 * Shows only the favourite listings: a background task downloads the full listing JSON and keeps
 * the items whose "key" appears in the favourites list from MakelaardijUtils.getFavoriet. When the
 * download finishes, onPostExecute fills the list under a header image and sets the adapter. Item
 * clicks and the map button both read that adapter, so they depend on the download having
 * completed. A click opens ObjectPresentation with the item's key. The map button repacks the
 * shown items as {"items": [...]} for HomeKaartActivity.
 */
package nl.quarevia.makelaardijapp.tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.adapters.HomeListAdapter;
import nl.quarevia.makelaardijapp.utils.JSONParser;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;
import nl.quarevia.makelaardijapp.views.ObjectPresentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavorietActivity extends Activity {
    FavorietActivity activity;
    /**
     * Holds the filtered items as JSON strings; adapter index 0 is the first row below the header.
     */
    HomeListAdapter adapter;
    ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock the orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Get the view from tab_home.xml
        setContentView(R.layout.tab_home);

        // Kept so the inner task can reach the inflater and the isFinishing check.
        activity = this;

        // Download JSON file
        new GetAppAanbodlijst().execute(MakelaardijUtils.getAanbodlijstUrl(this, true));
    }

    /**
     * Rebuilds the JSON shape that HomeKaartActivity.updatePlaces parses from the "list" extra;
     * for two favourites the extra becomes {"items":[{...},{...}]}. With an empty list nothing is
     * started.
     */
    public void toonKaart(View view) {
        Intent in = new Intent(getApplicationContext(), HomeKaartActivity.class);
        List<String> data = adapter.getData();

        if (!data.isEmpty()) {
            JSONArray jArray = new JSONArray();

            try {
                for (int i = 0; i < data.size(); i++) {
                    JSONObject jObject = new JSONObject(data.get(i));
                    jArray.put(jObject);
                }

                JSONObject jItems = new JSONObject();
                jItems.put("items", jArray);

                in.putExtra("list", jItems.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            startActivity(in);
        }
    }

    private class OnObjectClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // As header exists, the data of the list needs to be requested as
            // (position - 1) instead of position.
            if (position != 0) {
                // Create new intent and pass the key
                Intent i = new Intent(getApplicationContext(), ObjectPresentation.class);
                try {
                    // The header takes list position 0, so tapping position 3 reads adapter item
                    // 2.
                    JSONObject jObject = new JSONObject(adapter.getData().get(position - 1));
                    // A missing "key" throws JSONException, which is caught below, so no screen is
                    // opened for that row.
                    String currentKey = jObject.getString("key");

                    // Pass the system id to the view
                    i.putExtra("key", currentKey);

                    // Start the ObjectPresentation
                    startActivity(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // DownloadJSON AsyncTask
    private class GetAppAanbodlijst extends AsyncTask<String, Void, List<String>> {
        // Create a progressdialog
        private ProgressDialog dialog = new ProgressDialog(FavorietActivity.this);

        // Set the message for the progress dialog
        protected void onPreExecute() {
            // Show the progressdialog
            this.dialog.setMessage("Gegevens worden opgehaald...");
            // Shown on the UI thread before doInBackground starts; onPostExecute dismisses it.
            this.dialog.show();
        }

        @Override
        protected List<String> doInBackground(String... params) {
            // Runs off the main thread; params[0] is the URL built in onCreate with the favourites
            // flag set to true.
            return getAanbodlijst(params[0]);
        }

        /**
         * The layout was already set in onCreate, so the ListView can be looked up here. The
         * header is added before setAdapter.
         */
        @Override
        protected void onPostExecute(List<String> result) {
            // Locate the ListView
            list = (ListView) findViewById(R.id.list);

            // Inflate header view of listview
            LayoutInflater inflater = activity.getLayoutInflater();
            ImageView header = (ImageView) inflater.inflate(R.layout.tab_home_header, null);
            header.setImageDrawable(getResources().getDrawable(R.drawable.background_header));

            // Add header to listview
            list.addHeaderView(header);

            // Pass the result to ListViewAdapter class
            adapter = new HomeListAdapter(activity, result);

            // Binds the Adapter to the ListView
            list.setAdapter(adapter);

            // Capture ListView item click
            list.setOnItemClickListener(new OnObjectClickListener());

            // Zet de kaart knop op zichtbaar / onzichtbaar
            if (result.isEmpty()) {
                // INVISIBLE hides the map button but keeps its space in the layout. With no
                // favourites there is nothing to put on the map.
                findViewById(R.id.kaartknop).setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), "Geen resultaten gevonden...",
                        Toast.LENGTH_LONG).show();
            } else {
                findViewById(R.id.kaartknop).setVisibility(View.VISIBLE);
            }

            // Dismiss the progressdialog
            if (dialog != null && dialog.isShowing()) {
                // Dismissing a dialog after its activity has begun finishing is skipped.
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }

        /**
         * Fetches the whole listing and filters it locally. For favourites ["12","40"] and items
         * with keys 12, 13 and 40, it returns the two matching items in server order. If a
         * JSONException occurs partway through, the items added before it are still returned.
         */
        private List<String> getAanbodlijst(String baseUrl) {
            List<String> aanbodLijst = new ArrayList<String>();

            // Retrieve JSON Objects from the given URL address
            JSONParser jsonParser = new JSONParser();
            JSONObject jObject = jsonParser.getJSONFromUrl(baseUrl);
            List<String> favoriet = MakelaardijUtils.getFavoriet(activity);

            try {
                // Locate the array name in JSON
                JSONArray jItems = jObject.getJSONArray("items");

                for (int i = 0; i < jItems.length(); i++) {
                    JSONObject jItem = jItems.getJSONObject(i);

                    String systemid = jItem.getString("key");
                    // List.contains compares with equals, so a key counts as a favourite only when
                    // it matches a stored string exactly.
                    if (favoriet.contains(systemid)) {
                        aanbodLijst.add(jItem.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return aanbodLijst;
        }
    }
}
