// Stand-in for Google Play services' maps (a renderer on the phone, not served).
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /**
     * Only records the flag and logs the title, where the Maps API draws the window on the map.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
        Log.i("GoogleMap", "info window " + getTitle());
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
