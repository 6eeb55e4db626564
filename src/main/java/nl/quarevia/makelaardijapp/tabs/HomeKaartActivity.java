package nl.quarevia.makelaardijapp.tabs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.utils.AppPermission;
import nl.quarevia.makelaardijapp.views.ObjectPresentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the listed objects as markers on a map. Location permission is requested at run time;
 * if it is refused after prompting, the Activity is finished with an error message.
 */
public class HomeKaartActivity extends Activity	implements GoogleMap.OnInfoWindowClickListener,
        AppPermission.PermissionAffirmativeCallback {
	// Map variables
	private GoogleMap theMap;
	/**
	 * Looked up in onCreate; the map itself is obtained only after the permission check passes.
	 */
	private MapFragment mapFragment;
	private LatLngBounds.Builder builder;
    /**
     * Maps a marker id to the object "key", so an info-window tap can open the right object.
     */
    private Map<String, String> markerMap = new HashMap<String, String>();

	// Permission variables
	private AppPermission basicPermission;
	/**
	 * Must match the code AppPermission uses, so onRequestPermissionsResult can route the result
	 * back.
	 */
	private static final int PERMISSION_REQUEST_CODE = 123;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lock the orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Get the view from tab_objectpresentation_kaart.xml
		setContentView(R.layout.tab_objectpresentation_kaart);

		// Hide streetview button
		findViewById(R.id.streetviewButton).setVisibility(View.GONE);

		// The helper will make any checks necessary, prompting the
		// user for permission Hier komt ook de onPermissionConfirmed callback.
		mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.the_map));
		initPermissionPrompt();
	}

	private void initPermissionPrompt() {
		basicPermission = new AppPermission(this, PERMISSION_REQUEST_CODE);
		basicPermission.setShowDeniedDialog(true);
		basicPermission.setForcePrompt(true); // On a second attempt force the prompt dialog
		String deniedMsg = "De locatie permissie is nodig zodat de GPS locatie gebruikt kan worden in de app.";
		basicPermission.setmAffirmativeCallback(this);
		basicPermission.addPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
		basicPermission.addPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		// Set nice message as to why the permission is required
		basicPermission.setmDeniedNeverAskTitle("Geen rechten");
		deniedMsg += " Weet je zeker dat je dit wilt uitzetten?";
		basicPermission.setmDeniedMsg(deniedMsg);
		basicPermission.setmDeniedNeverAskMsg("GPS locatie kan niet opgevraagd worden");
		basicPermission.checkPermission();
	}

	@Override
	public void onPermissionConfirmed(Map<String, Boolean> grantMap, boolean allGranted, boolean prompted) {

		// The map opens unless the permissions were refused after an actual prompt.
		if (!allGranted && prompted) {
			Toast.makeText(this, "De app heeft geen rechten om de GPS locatie op te kunnen vragen.", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					theMap = googleMap;

					// Enabling MyLocation Layer of Google Map
					theMap.setMyLocationEnabled(true);

					theMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    try {
                        updatePlaces();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    public void normal(View view) {
		if (theMap != null)
			theMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	public void hybrid(View view) {
		if (theMap != null)
			theMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	}

	/**
	 * Reads the "list" extra as {"items": [...]}, each item carrying lokatie_lat, lokatie_lng,
	 * straat, plaats and key. If any field is missing, a JSONException stops the loop and the
	 * later items get no marker.
	 */
	private void updatePlaces() throws JSONException {
		// De place van de google map verversen
		Marker locationMarker;
		MarkerOptions marker;
		LatLng lastLatLng;

		// haal JSON op
		Intent i = getIntent();
		JSONObject jObject = new JSONObject(i.getStringExtra("list"));
		JSONArray jItems = jObject.getJSONArray("items");

		// Maak nieuwe LatLngBounds.Builder om de zoom en center te bepalen.
		builder = new LatLngBounds.Builder();

		for (int k = 0; k < jItems.length(); k++) {
			JSONObject jItem = jItems.getJSONObject(k);
			double lat = jItem.getDouble("lokatie_lat");
			double lng = jItem.getDouble("lokatie_lng");

			// A 0 coordinate means no location. An item is skipped if either value is 0, not only
			// when both are.
			if (lat != 0 && lng != 0) {
				lastLatLng = new LatLng(lat, lng);
				marker = new MarkerOptions().position(lastLatLng).title(jItem.getString("straat"))
                        .snippet(jItem.getString("plaats"));
				locationMarker = theMap.addMarker(marker);
                markerMap.put(locationMarker.getId(), jItem.getString("key"));
                // Voeg marker.getPosition toe aan de LatLngBounds.Builder
                builder.include(marker.getPosition());
            }
		}

		theMap.setOnInfoWindowClickListener(HomeKaartActivity.this);

		// Set the zoom en center op de marker posities
		theMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition arg0) {
				// 50 is the padding in pixels between the marker bounds and the map edges; without
				// markers there are no bounds to fit.
				if (!markerMap.isEmpty())
					theMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
				theMap.setOnCameraChangeListener(null);
			}
		});

	}

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Create new intent and pass the key
        Intent i = new Intent(getApplicationContext(), ObjectPresentation.class);

        // Pass the system id to the view
        i.putExtra("key", markerMap.get(marker.getId()));

        // Start the ObjectPresentation
        startActivity(i);
    }

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			@NonNull final String[] permissions,
			@NonNull final int[] grantResults)
	{
		// Forwards the result to the helper, which then calls onPermissionConfirmed.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (basicPermission != null) {
			basicPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
