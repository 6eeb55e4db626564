/*
 * Reports whether the device has a connected network by asking the system connectivity service for
 * its active network.
 */
package nl.quarevia.makelaardijapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    /** Whether the device has an active network that is connected. */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Having no active network gives null, and that counts as not connected.
        return info != null && info.isConnected();
    }
}
