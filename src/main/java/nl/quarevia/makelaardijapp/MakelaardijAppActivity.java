/*
 * Main tabbed screen. When started online, it checks for Google Play Services, registers the
 * device for GCM on a worker thread, and builds five tabs. Registration reads a stored ID through
 * MakelaardijUtils. If one exists, it is only re-sent to the backend. If not, a new ID is
 * obtained, stored and then sent. The backend is reached with a plain URL fetch through
 * JSONParser. The fields gcm and regid are shared between the UI thread and the registration task.
 * When offline, only a toast appears and neither registration nor tabs are set up.
 */
package nl.quarevia.makelaardijapp;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import nl.quarevia.makelaardijapp.tabs.ContactActivity;
import nl.quarevia.makelaardijapp.tabs.FavorietActivity;
import nl.quarevia.makelaardijapp.tabs.HomeActivity;
import nl.quarevia.makelaardijapp.tabs.MijnNVMActivity;
import nl.quarevia.makelaardijapp.tabs.ZoekenActivity;
import nl.quarevia.makelaardijapp.utils.JSONParser;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;
import nl.quarevia.makelaardijapp.utils.TabUtils;

public class MakelaardijAppActivity extends TabActivity {

    public static final String EXTRA_MESSAGE = "message";
	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final int PERMISSION_REQUEST_CODE = 123;
	SharedPreferences prefs;
	/**
	 * Set in onCreate when Play Services is available; the registration task creates it itself if
	 * still null.
	 */
	GoogleCloudMessaging gcm;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Written from the registration task's worker thread.
	 */
	String regid;
    AtomicInteger msgId = new AtomicInteger();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// When offline, setTabs is skipped as well as registration, so the screen gets no tabs.
		if (!MakelaardijUtils.isConnectingToInternet(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),"Kan geen verbinding maken met het internet.", Toast.LENGTH_LONG).show();
		} else {
			// Tabs are built whether or not Play Services is present; only registration depends on
			// it.
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				// Registration is asynchronous, so setTabs runs without waiting for it.
				registerInBackground();
			} else {
				Log.i("GCM", "No valid Google Play Services APK found.");
			}
			setTabs();
		}
	}

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A recoverable error shows the resolution dialog and keeps the activity. An unrecoverable
        // one finishes it. Both cases return false, so onCreate skips registration.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("GCM", "This device is not supported.");
                // finish() does not end onCreate, which still goes on to call setTabs.
                finish();
            }
            return false;
        }
        return true;
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID in the application's shared preferences.
     */
    private void registerInBackground() {
        // Runs on a worker thread, so reading the stored ID, gcm.register and the HTTP call stay
        // off the UI thread.
        new AsyncTask() {
			@Override
			protected Object doInBackground(Object... arg0) {
	            String msg = "";
	            regid = MakelaardijUtils.getRegistrationId(MakelaardijAppActivity.this);
	            // With a stored non-empty ID, register is not called again; the ID is only
	            // re-sent.
	            if (!regid.isEmpty()) {
	            	sendRegistrationIdToBackend();
	            	msg = "registration ID=" + regid;
	            } else {
		            try {
		                if (gcm == null) {
		                    gcm = GoogleCloudMessaging.getInstance(MakelaardijAppActivity.this);
		                }
		                // Blocking network call. On IOException, regid stays empty, nothing is
		                // stored or sent, and only the returned message records the error.
		                regid = gcm.register(SENDER_ID);
		                msg = "Device registered, registration ID=" + regid;
		                Log.i("GCM", "Device registered");
		                // Persist the regID - no need to register again.
		                MakelaardijUtils.storeRegistrationId(MakelaardijAppActivity.this, regid);
		                // The register URL is built from the stored ID, so it is sent after storing.
		                sendRegistrationIdToBackend();
		            } catch (IOException ex) {
		                msg = "Error :" + ex.getMessage();
		            }
	            }
	            return msg;
			}
        }.execute(null, null, null);
    }
    
    /**
     * Sends the registration ID to the server over HTTP.
     */
    private void sendRegistrationIdToBackend() {
    	// A null URL means no request is made.
    	String url = MakelaardijUtils.getRegisterUrl(this);
    	if (url != null) {
      	  	JSONParser jsonParser = new JSONParser();
      	  	// The response is discarded; only the request itself matters here.
      	  	jsonParser.getJSONFromUrl(url);
    	}
    }   

    private void setTabs() {
		TabHost mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// Prepares the host before any tab is added by TabUtils.addTab.
		mTabHost.setup();
		Intent intent = new Intent(this, HomeActivity.class);
		TabUtils.addTab(this, mTabHost, intent, "Home", R.drawable.tab_home, R.drawable.tab_home_selected);
		
	    intent = new Intent(this, FavorietActivity.class);
	    // Only the Favoriet and Inloggen intents get FLAG_ACTIVITY_CLEAR_TOP.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TabUtils.addTab(this, mTabHost, intent, "Favoriet", R.drawable.tab_favoriet, R.drawable.tab_favoriet_selected);
		
	    intent = new Intent(this, ZoekenActivity.class);
		TabUtils.addTab(this, mTabHost, intent, "Zoeken", R.drawable.tab_zoeken, R.drawable.tab_zoeken_selected);
		
	    intent = new Intent(this, ContactActivity.class);
		TabUtils.addTab(this, mTabHost, intent, "Contact", R.drawable.tab_contact, R.drawable.tab_contact_selected);
		
	    intent = new Intent(this, MijnNVMActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TabUtils.addTab(this, mTabHost, intent, "Inloggen", R.drawable.tab_inloggen, R.drawable.tab_inloggen_selected);
		
		// Here intent still refers to the Inloggen intent, so the openurl extra is put on it after
		// it was passed to TabUtils.addTab.
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			if(extras.containsKey("openurl")){
				// message containing url received
				intent.putExtra("openurl", extras.getString("openurl"));
				// Selects the tab tagged "Inloggen" only when the launch intent carried openurl.
				mTabHost.setCurrentTabByTag("Inloggen");
			}
		}
    }
}
