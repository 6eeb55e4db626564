/*
 * Takes one snapshot of the device's last known location when constructed and never updates it, so
 * a fresh reading needs a new instance. GPS is tried first. If it gives nothing, the network
 * provider is tried. Each provider is asked only when AppPermission reports that its permission is
 * granted.
 */
package nl.quarevia.makelaardijapp.utils;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from GPS or else from the network provider.
 */
public class GPSTracker {

    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean fine = AppPermission.isAuthorized(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS needs the fine permission. The network provider is a fallback that either the fine
        // or the coarse permission allows.
        if (fine) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && (fine || AppPermission.isAuthorized(context, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Call the getters only after canGetLocation returns true, because with no location there is
     * nothing to read.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
