// Stand-in for Google Play services' push service (not served): registering hands out a new
// registration id for the sender and this app.
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        // Made locally; the library asks the push service.
        String regId = senderIds[0] + "-" + context.getPackageName() + "-" + UUID.randomUUID();
        Log.i("GCM", "stand-in registered " + regId);
        return regId;
    }
}
