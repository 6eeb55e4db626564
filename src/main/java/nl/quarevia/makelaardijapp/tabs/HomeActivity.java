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

/**
 * Lists the objects from the listing URL. The "spotlight" extra chooses the URL variant and
 * defaults to true when absent. The raw response is kept in jObject so the map can reuse it.
 */
public class HomeActivity extends Activity {
	HomeActivity activity;
	// Declare Variable
	ListView list;
	HomeListAdapter adapter;
	/**
	 * Written on the worker thread in getAanbodlijst and read by toonKaart; it stays null until
	 * the download completes.
	 */
	JSONObject jObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lock the orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Get the view from tab_home.xml
		setContentView(R.layout.tab_home);

		activity = this;
		// Read once in onCreate, so a later intent does not change the source.
		Intent i = getIntent();

		// Download JSON file
		new GetAppAanbodlijst().execute(MakelaardijUtils.getAanbodlijstUrl(this, i.getBooleanExtra("spotlight", true)));
	}

	/**
	 * Passes the whole response unchanged; HomeKaartActivity reads its "items" array. The map
	 * button is visible only when the result is non-empty.
	 */
	public void toonKaart(View view){
		Intent in = new Intent(getApplicationContext(), HomeKaartActivity.class);
		// Pass JSON object the view
		in.putExtra("list", jObject.toString());

		// Start the HomeKaartActivity
		startActivity(in);
	}

	/**
	 * Position 0 is the header, so the data index is position - 1.
	 */
	private class OnObjectClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// As header exists, the data of the list needs to be requested as
			// (position - 1) instead of position.
			if (position != 0) {
				// Create new intent and pass the key
				Intent i = new Intent(getApplicationContext(),
						ObjectPresentation.class);
				try {
					// Parses the stored string again just to get "key"; a missing key throws and
					// nothing opens.
					JSONObject jObject = new JSONObject(adapter.getData().get(position - 1));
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
		private ProgressDialog dialog = new ProgressDialog(HomeActivity.this);

		// Set the message for the progress dialog
		protected void onPreExecute() {
			// Show the progressdialog
			this.dialog.setMessage("Gegevens worden opgehaald...");
			// Dismissed at the end of onPostExecute unless the Activity is finishing.
			this.dialog.show();
		}

		@Override
		protected List<String> doInBackground(String... params) {
			// Only params[0] is read.
			return getAanbodlijst(params[0]);
		}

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
				// INVISIBLE rather than GONE keeps the layout in place.
				findViewById(R.id.kaartknop).setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), "Geen resultaten gevonden...", Toast.LENGTH_LONG).show();
			} else {
				findViewById(R.id.kaartknop).setVisibility(View.VISIBLE);
			}

			// Dismiss the progressdialog
			if (dialog != null && dialog.isShowing()) {
				if (!activity.isFinishing()) {
					dialog.dismiss();
				}
			}
		}

		private List<String> getAanbodlijst(String baseUrl) {
			List<String> aanbodLijst = new ArrayList<String>();

			// Retrieve JSON Objects from the given URL address
			JSONParser jsonParser = new JSONParser();
			// Assigned as a side effect so toonKaart can forward the full response.
			jObject = jsonParser.getJSONFromUrl(baseUrl);

			try {
				// Locate the array name in JSON
				JSONArray jItems = jObject.getJSONArray("items");

				// A malformed element ends the loop, and the items read so far are kept.
				for (int i = 0; i < jItems.length(); i++) {
					JSONObject jItem = jItems.getJSONObject(i);

					aanbodLijst.add(jItem.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return aanbodLijst;
		}
	}
}
