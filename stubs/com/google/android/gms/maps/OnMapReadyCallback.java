// Stand-in for Google Play services' maps (a renderer on the phone, not served).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
