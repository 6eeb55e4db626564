/*
 * Search form: fills spinners with search criteria, preselects each one from stored preferences,
 * and on the search button saves the choices back and opens HomeActivity. An app identifier ending
 * in ".bog" selects the bog mode. That mode decides which containers are visible and whether
 * spinners use MaskConstants key/value lists or string-array resources. No spinner is filled until
 * GetCitiesList has fetched the city list; its onPostExecute then builds every spinner. The
 * koop/huur spinner swaps the price arrays.
 */
package nl.quarevia.makelaardijapp.tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import nl.quarevia.makelaardijapp.MaskConstants;
import nl.quarevia.makelaardijapp.MaskConstants.KeyValue;
import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.utils.JSONParser;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoekenActivity extends Activity {

	/**
	 * JSON key whose array holds the city names.
	 */
	public static final String KEY_ITEMS = "items";

	private ZoekenActivity activity;
	private boolean isBog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.tab_zoeken);

		String identifier = getResources().getString(R.string.identifier);
		if(identifier.endsWith(".bog")){
			isBog = true;
		}

		activity = this;

		View bogSoortContainer = findViewById(R.id.bog_soort_container);
		View ogSoortContainer = findViewById(R.id.ogsoort_container);
		View aantalKamersContainer = findViewById(R.id.aantalkamers_spinner_container);
		View openhuisContainer = findViewById(R.id.openhuis_spinner_container);
		View woonOppervlakteContainer = findViewById(R.id.woonoppervlakte_spinner_container);
		View bogwoonOppervlakteContainer = findViewById(R.id.bogwoonoppervlakte_spinner_container);
		View borderOne = findViewById(R.id.border_below_ogsoort);
		View borderTwo = findViewById(R.id.border_below_kamers);

		// GONE also removes the hidden containers from layout, so the visible ones close up
		// without gaps.
		if(isBog){
			// this is where you display the bog spinners and hide their normal equivalents
			ogSoortContainer.setVisibility(View.GONE);
			aantalKamersContainer.setVisibility(View.GONE);
			openhuisContainer.setVisibility(View.GONE);
			borderOne.setVisibility(View.GONE);
			borderTwo.setVisibility(View.GONE);
			woonOppervlakteContainer.setVisibility(View.GONE);
		} else {
			// this is where you display the normal spinners and hide their bog equivalents
			bogSoortContainer.setVisibility(View.GONE);
			bogwoonOppervlakteContainer.setVisibility(View.GONE);
		}

		View button = findViewById(R.id.zoekenButton);
		// The button background must be a GradientDrawable shape, or this cast throws
		// ClassCastException; the shape is tinted with the app colour.
		GradientDrawable bgShape = (GradientDrawable)button.getBackground();
		int color = MakelaardijUtils.getColor(this);
		bgShape.setColor(color);

		// Spinner adapters are set only when this task's onPostExecute runs.
		new GetCitiesList().execute(MakelaardijUtils.getCitiesUrl(this));
	}

	/**
	 * Button handler. It reads the current choices and stores them under fixed preference keys,
	 * which the spinner builders read back as preselection. "ogsoort", "woonoppervlakte" and
	 * "bouwvorm" are shared by both modes: bog mode stores the KeyValue key, and normal mode
	 * stores the displayed string.
	 */
	public void zoek(View view) {

		Spinner spinner;

		spinner = (Spinner) findViewById(R.id.plaatsen_spinner);
		// getSelectedItem is null when the city adapter is empty, for example after a failed
		// fetch; "Alles" is stored then.
		String plaats = spinner.getSelectedItem() == null ? "Alles" : spinner.getSelectedItem().toString();

		spinner = (Spinner) findViewById(R.id.straal_spinner);
		String straal = spinner.getSelectedItem().toString();

		spinner = (Spinner) findViewById(R.id.koophuur_spinner);
		String koophuur = spinner.getSelectedItem().toString();

		spinner = (Spinner) findViewById(R.id.prijsvan_spinner);
		String prijsvan = spinner.getSelectedItem().toString();

		spinner = (Spinner) findViewById(R.id.prijstot_spinner);
		String prijstot = spinner.getSelectedItem().toString();

		MakelaardijUtils.savePreference(this, "city", plaats);
		MakelaardijUtils.savePreference(this, "straal", straal);
		MakelaardijUtils.savePreference(this, "koophuur", koophuur);
		MakelaardijUtils.savePreference(this, "prijsvan", prijsvan);
		MakelaardijUtils.savePreference(this, "prijstot", prijstot);

		if(isBog){
			Spinner bogsoortSpinner = (Spinner) findViewById(R.id.bogsoort_spinner);
			KeyValue bogsoortKeyValue = (KeyValue)bogsoortSpinner.getSelectedItem();

			Spinner bogWoonOppervlakteSpinner = (Spinner) findViewById(R.id.bogwoonoppervlakte_spinner);
			KeyValue bogWoonOppervlakteSpinnerKeyValue = (KeyValue)bogWoonOppervlakteSpinner.getSelectedItem();

			Spinner bouwvormSpinner = (Spinner) findViewById(R.id.bouwvorm_spinner);
			// In bog mode this spinner was given a KeyValueAdapter, so its items are KeyValue and
			// the key is stored, not the label.
			MakelaardijUtils.savePreference(this, "bouwvorm", ((KeyValue)bouwvormSpinner.getSelectedItem()).getKey());

			MakelaardijUtils.savePreference(this, "ogsoort", bogsoortKeyValue.getKey());
			MakelaardijUtils.savePreference(this, "woonoppervlakte", bogWoonOppervlakteSpinnerKeyValue.getKey());
		} else {
			spinner = (Spinner) findViewById(R.id.aantalkamers_spinner);
			String aantalkamers = spinner.getSelectedItem().toString();

			spinner = (Spinner) findViewById(R.id.ogsoort_spinner);
			String ogsoort = spinner.getSelectedItem().toString();

			spinner = (Spinner) findViewById(R.id.openhuis_spinner);
			String openhuis = spinner.getSelectedItem().toString();

			spinner = (Spinner) findViewById(R.id.woonoppervlakte_spinner);
			String woonoppervlakte = spinner.getSelectedItem().toString();

			spinner = (Spinner) findViewById(R.id.bouwvorm_spinner);
			String bouwvorm = spinner.getSelectedItem().toString();

			MakelaardijUtils.savePreference(this, "bouwvorm", bouwvorm);
			MakelaardijUtils.savePreference(this, "ogsoort", ogsoort);
			MakelaardijUtils.savePreference(this, "openhuis", openhuis);
			MakelaardijUtils.savePreference(this, "aantalkamers", aantalkamers);
			MakelaardijUtils.savePreference(this, "woonoppervlakte", woonoppervlakte);
		}

		Intent i = new Intent(getApplicationContext(), HomeActivity.class);
		i.putExtra("spotlight", false);
		// spotlight false is passed to HomeActivity with the saved criteria already in
		// preferences.
		startActivity(i);
	}

	/**
	 * Finds the first view with id spinnerTarget under the spinner, which is the closed view from
	 * spinner_layout. The null check covers views without that id.
	 */
	private static void setTextColor(final Context context, final AdapterView<?> parent) {
		int color = MakelaardijUtils.getColor(context);
		TextView tv = (TextView) parent.findViewById(R.id.spinnerTarget);
		if(tv!=null) {
			tv.setTextColor(color);
		}
	}

	/**
	 * Preselects the first item whose key equals the stored preference. When none matches, such as
	 * on first use with an empty preference, the spinner keeps its default position 0.
	 */
	private void createKeyValueSpinner(final Spinner spinner, final List<KeyValue> keyValueList, final String key){

		spinner.setAdapter(new KeyValueAdapter(this, keyValueList));

		String storedPref = MakelaardijUtils.getPreference(activity, key);
		for(int i = 0; i < keyValueList.size(); i++ ){
			KeyValue keyValue = keyValueList.get(i);
			if(keyValue.getKey().equals(storedPref)){
				spinner.setSelection(i);
				break;
			}
		}
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int pos, long id) {
				setTextColor(view.getContext(), parent);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Shows KeyValue.getValue() as the label in both the closed and the dropdown view, while zoek
	 * stores getKey().
	 */
	private static class KeyValueAdapter extends ArrayAdapter<KeyValue>{

		private final List<KeyValue> keyValueList;

		public KeyValueAdapter(final Context context, final List<KeyValue> keyValueList){
			super(context, android.R.layout.simple_spinner_dropdown_item, keyValueList);
			this.keyValueList = keyValueList;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent){

			final KeyValue keyValue = this.keyValueList.get(position);

			// convertView is not reused, so a new spinner_layout is inflated and wrapped in a
			// fresh RelativeLayout on every call.
			final View view = View.inflate(this.getContext(), R.layout.spinner_layout, null);

			final TextView spinnerTarget = (TextView) view.findViewById(R.id.spinnerTarget);

			spinnerTarget.setText(keyValue.getValue());

			final RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
			relativeLayout.addView(view);

			return relativeLayout;

		}

		@Override
		public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
			final KeyValue keyValue = this.keyValueList.get(position);

			// simple_spinner_dropdown_item's root is a TextView, so the cast holds; its text is
			// replaced with the value label.
			final TextView spinnerTarget = (TextView) super.getDropDownView(position, convertView, parent);

			spinnerTarget.setText(keyValue.getValue());

			return spinnerTarget;
		}

	}

	/**
	 * Shows a progress dialog, downloads the city list off the UI thread, then builds every
	 * spinner on the form in onPostExecute.
	 */
	private class GetCitiesList extends AsyncTask<String, Void, List<String>> {

		private ProgressDialog dialog = new ProgressDialog(ZoekenActivity.this);

		private Spinner prijsvan;
		private Spinner prijstot;

		@Override
		protected List<String> doInBackground(String... params) {
			return getCitiesData(params[0]);
		}

		protected void onPreExecute() {
			dialog.setMessage("Gegevens worden opgehaald...");
			dialog.show();
		}

		protected void onPostExecute(List<String> result) {

			Spinner spinner = (Spinner) findViewById(R.id.plaatsen_spinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					activity, R.layout.spinner_layout);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (String string : result) {
				adapter.add(string);
			}

			spinner.setAdapter(adapter);
			// indexOf is -1 when the stored city is not in the fetched list.
			spinner.setSelection(result.indexOf(MakelaardijUtils.getPreference(activity, "city")));
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					setTextColor(ZoekenActivity.this, parent);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			spinner = (Spinner) findViewById(R.id.straal_spinner);
			createSpinner(spinner, R.array.straal_array, "straal");

			spinner = (Spinner) findViewById(R.id.aantalkamers_spinner);
			createSpinner(spinner, R.array.aantalkamers_array, "aantalkamers");

			spinner = (Spinner) findViewById(R.id.bouwvorm_spinner);

			if(isBog){

				spinner = (Spinner) findViewById(R.id.bogwoonoppervlakte_spinner);
				createKeyValueSpinner(spinner, MaskConstants.BOG_OPPERVLAKTE_LIST, "woonoppervlakte");

				spinner = (Spinner) findViewById(R.id.bouwvorm_spinner);
				createKeyValueSpinner(spinner, MaskConstants.BOG_BOUWVORM_LIST, "bouwvorm");

			} else {

				spinner = (Spinner) findViewById(R.id.woonoppervlakte_spinner);
				createSpinner(spinner, R.array.woonoppervlakte_array,"woonoppervlakte");

				spinner = (Spinner) findViewById(R.id.bouwvorm_spinner);
				createSpinner(spinner, R.array.bouwvorm_array, "bouwvorm");

			}

			// Both the ogsoort and bogsoort spinners are built in either mode, but each is matched
			// against its own list. A stored bog key does not match the normal array, and a stored
			// label does not match the bog keys.
			spinner = (Spinner) findViewById(R.id.ogsoort_spinner);
			createSpinner(spinner, R.array.ogsoort_array, "ogsoort");

			spinner = (Spinner) findViewById(R.id.bogsoort_spinner);
			createKeyValueSpinner(spinner, MaskConstants.BOG_SOORT_LIST, "ogsoort");


			spinner = (Spinner) findViewById(R.id.openhuis_spinner);
			createSpinner(spinner, R.array.openhuis_array, "openhuis");

			prijsvan = (Spinner) findViewById(R.id.prijsvan_spinner);
			prijstot = (Spinner) findViewById(R.id.prijstot_spinner);
			// Price spinners start with the koop arrays (position 0). The koophuur listener below
			// rebuilds them when that spinner reports its selection.
			setPriceSpinners(prijsvan, prijstot, 0);

			spinner = (Spinner) findViewById(R.id.koophuur_spinner);
			createSpinner(spinner, R.array.koophuur_array, "koophuur");
			// This replaces the listener createSpinner just set, so it repeats the colour step and
			// also swaps the price arrays.
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					setTextColor(ZoekenActivity.this, parent);
					setPriceSpinners(prijsvan, prijstot, pos);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});



			// isFinishing is checked because the dialog belongs to this activity's window, and
			// dismissing it after the activity is gone can fail.
			if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
				dialog.dismiss();
			}
		}

		/**
		 * Position 1 of the koophuur spinner selects the huur arrays; every other position selects
		 * koop. Rebuilding reapplies the stored prices, so a stored koop price missing from the
		 * huur array gives indexOf -1.
		 */
		private void setPriceSpinners(Spinner prijsvan, Spinner prijstot, int pos) {
			int arrayFrom = R.array.prijs_koop_vanaf_array;
			int arrayTo = R.array.prijs_koop_tot_array;
			if (pos == 1) {
				arrayFrom = R.array.prijs_huur_vanaf_array;
				arrayTo = R.array.prijs_huur_tot_array;
			}
			createSpinner(prijsvan, arrayFrom, "prijsvan");
			createSpinner(prijstot, arrayTo, "prijstot");
		}

		/**
		 * The selection index comes from the same string array as the adapter, so stored text must
		 * match an entry exactly; otherwise indexOf gives -1.
		 */
		private void createSpinner(Spinner spinner, int arrayResource, String key) {
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, arrayResource, R.layout.spinner_layout);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			String[] resultArray = getResources().getStringArray(arrayResource);
			List<String> result = Arrays.asList(resultArray);
			spinner.setSelection(result.indexOf(MakelaardijUtils.getPreference(activity, key)));

			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int position, long id) {
					setTextColor(ZoekenActivity.this, parent);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		/**
		 * Returns an empty list when no JSON object comes back. If "items" is missing, or reading
		 * an entry throws JSONException, the list keeps the cities added before the exception.
		 */
		private List<String> getCitiesData(String url) {

			List<String> citiesLijst = new LinkedList<String>();

			JSONParser jsonParser = new JSONParser();
			JSONObject json = jsonParser.getJSONFromUrl(url);
			if (json == null) {
				return citiesLijst;
			}

			JSONArray jItems;
			try {
				jItems = json.getJSONArray(KEY_ITEMS);
				for (int i = 0; i < jItems.length(); i++) {
					citiesLijst.add(jItems.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return citiesLijst;
		}
	}

}
