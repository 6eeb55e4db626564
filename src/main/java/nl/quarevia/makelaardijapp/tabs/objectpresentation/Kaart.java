/*
 * Shows the listing's location on a Google map and can open Street View at that spot. onCreate
 * asks the MapFragment for the map asynchronously. Once it arrives, updatePlaces reads the first
 * item's coordinates from the "jsonobject" extra, stores them in lat and lng, drops a marker
 * titled with street and town, and centres the camera. The button handlers normal, hybrid and
 * streetView use that shared state afterwards.
 */
package nl.quarevia.makelaardijapp.tabs.objectpresentation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import nl.quarevia.makelaardijapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Kaart extends Activity {

    private GoogleMap theMap;

    private double lat;
    private double lng;

    /**
     * The coordinates start at 0.0 and keep that value until updatePlaces has read them from the
     * listing.
     */
    public Kaart(){
        this.lat = 0.0;
        this.lng = 0.0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tab_objectpresentation_kaart);
        View streetview = findViewById(R.id.streetviewButton);
        streetview.setVisibility(View.VISIBLE);
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.the_map);

        // The map loads asynchronously, so theMap is null until onMapReady runs; normal() and
        // hybrid() do nothing before then.
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                theMap = googleMap;
                theMap.setMyLocationEnabled(true);

                //Set the kind of map we're using
                theMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                try {
                    updatePlaces();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void normal(View view){
        if (theMap != null)
            theMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public void hybrid(View view){if (theMap != null) theMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);}

    /**
     * Builds a google.streetview URI from the stored coordinates. If the button is pressed before
     * the map is ready, it uses 0.0,0.0.
     */
    public void streetView(View view){
        String uri = "google.streetview:cbll="+this.lat+","+this.lng+
                "&cbp=1,99.56,,1,-5.27&mz=21";
        Intent streetView = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        this.startActivity(streetView);
    }

    private void updatePlaces() throws JSONException {
        JSONObject jObject = new JSONObject(getIntent().getStringExtra("jsonobject"));
        JSONObject jItem = jObject.getJSONArray("items").getJSONObject(0);
        // getDouble throws JSONException if either coordinate is missing or not numeric. That
        // stops the method before any marker is added, and the exception is printed in onMapReady.
        this.lat = jItem.getDouble("lokatie_lat");
        this.lng = jItem.getDouble("lokatie_lng");
        LatLng lastLatLng = new LatLng(this.lat, this.lng);
        Marker locationMarker = theMap.addMarker(new MarkerOptions()
                .position(lastLatLng)
                .title(jItem.getString("straat"))
                .snippet(jItem.getString("plaats")));
        // Opening the info window at once shows the street and town without a tap on the marker.
        locationMarker.showInfoWindow();

        // The camera is centred on the property at zoom 14, and moveCamera jumps there without
        // animation.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(lastLatLng)
                .zoom(14).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        theMap.moveCamera(cameraUpdate);
    }

}
