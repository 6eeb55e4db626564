// Stand-in for Google Play services' maps (a renderer on the phone, not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    /** The camera after this update: a given position, or the given bounds' centre. */
    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        // Keeps zoom; the library fits the bounds.
        return new CameraPosition(bounds.getCenter(), current.zoom);
    }
}
