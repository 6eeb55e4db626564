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

import java.util.ArrayList;
import java.util.List;

import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.adapters.ContactListAdapter;
import nl.quarevia.makelaardijapp.utils.JSONParser;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;
import nl.quarevia.makelaardijapp.views.ContactInformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the contact entries as a list under an image header. Each row holds one JSON object
 * serialized as a string, and tapping a row opens ContactInformation with that string.
 */
public class ContactActivity extends Activity {
	// Declare Variable
	ListView list;
	ContactListAdapter adapter;
	ContactActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No content view is set here; onPostExecute sets tab_contact once the download finishes,
		// so findViewById returns nothing before that point.
		super.onCreate(savedInstanceState);

		// Lock the orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The content view is set once the data has been loaded
		activity = this;

		// Download JSON file
		new GetAppContactData().execute(MakelaardijUtils.getContactUrl(this));
	}

	/**
	 * ListView positions count the header as position 0, so data index = position - 1; with the
	 * header plus three rows, tapping position 2 reads data.get(1).
	 */
	private class OnObjectClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// As header exists, the data of the list needs to be requested as
			// (position - 1) instead of position.
			if (position != 0) {
				// Create new intent and pass the selected object
				Intent i = new Intent(getApplicationContext(),
						ContactInformation.class);

				// Passes the whole item as a JSON string rather than a key, so ContactInformation
				// needs no second download.
				String data = adapter.getData().get(position - 1);
				// Pass JSON object the view
				i.putExtra("jsonobject", data);

				// Start the ContactInformation
				startActivity(i);
			}
		}
	}

	// DownloadJSON AsyncTask
	private class GetAppContactData extends AsyncTask<String, Void, List<String>> {
		// Create a progressdialog
		private ProgressDialog dialog = new ProgressDialog(ContactActivity.this);

		// Set the message for the progress dialog
		protected void onPreExecute() {
			// Show the progressdialog
			this.dialog.setMessage("Gegevens worden opgehaald...");
			// The dialog is built with the Activity as its context, so it must be dismissed before
			// the Activity goes away.
			this.dialog.show();
		}

		@Override
		protected List<String> doInBackground(String... params) {
			// Runs on a worker thread; only params[0] is read, so execute must be given exactly
			// one URL.
			return getContactData(params[0]);
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// Set the contact view
			setContentView(R.layout.tab_contact);

			// Locate the ListView
			list = (ListView) findViewById(R.id.list);

			// Inflate header view of listview
			LayoutInflater inflater = activity.getLayoutInflater();
			// The header must be added before setAdapter, otherwise the list is shown without it.
			ImageView header = (ImageView) inflater.inflate(
					R.layout.tab_home_header, null);
			header.setImageDrawable(getResources().getDrawable(
					R.drawable.background_header));

			// Add header to listview
			list.addHeaderView(header);

			// Pass the result to ListViewAdapter class
			adapter = new ContactListAdapter(activity, result);

			// Binds the Adapter to the ListView
			list.setAdapter(adapter);

			// Capture ListView item click
			list.setOnItemClickListener(new OnObjectClickListener());

			// Dismiss the progressdialog
			if (dialog != null && dialog.isShowing()) {
				// Dismissing while the Activity is finishing is skipped to avoid touching a window
				// that is being torn down.
				if (!activity.isFinishing()){
					dialog.dismiss();
				}
			}
		}

		/**
		 * Returns one JSON string per element of "items". If "items" is missing or an element is
		 * not an object, the loop stops and the items read so far are returned; the result is
		 * never null.
		 */
		private List<String> getContactData(String baseUrl) {
			List<String> aanbodLijst = new ArrayList<String>();

			// Retrieve JSON Objects from the given URL address
			JSONParser jsonParser = new JSONParser();
			// If this yields null, getJSONArray throws a NullPointerException, which the
			// JSONException catch does not handle.
			JSONObject jsonFromUrl = jsonParser.getJSONFromUrl(baseUrl);

			try {
				// Locate the array name in JSON
				JSONArray jItems = jsonFromUrl.getJSONArray("items");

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
