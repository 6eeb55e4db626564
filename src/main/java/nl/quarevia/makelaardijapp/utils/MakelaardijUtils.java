/*
 * Static helpers that build the request URLs for a remote listings data service, keep search
 * filters, favourites and a push registration ID in SharedPreferences, and compute distances.
 * Every URL starts at URL_START and names an endpoint. The app's identifier and sha values from
 * string resources follow, and further parameters are each joined with '&'. getAanbodlijstUrl
 * reads the filter preferences, so savePreference calls for names such as "city" or "prijsvan"
 * change what it requests. The registration ID is stored together with the app version it was
 * saved under, and getRegistrationId returns the ID only while that version still matches.
 */
package nl.quarevia.makelaardijapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.quarevia.makelaardijapp.MakelaardijAppActivity;
import nl.quarevia.makelaardijapp.R;

public class MakelaardijUtils {

    /**
     * A JVM system property can replace this base; otherwise the default is used. Each builder
     * appends an endpoint path ending in "/?" to it.
     */
    private static final String URL_START = System.getProperty("makelaardij.url_start", "https://data.listings.example/publicdata/app/");

    private static final String PROPERTY_REG_ID = "registration_id";
    public static final String GCM_TAG = "GCM";
    public static final String KEY_AANBIEDINGSTEKST = "aanbiedingstekst";
    public static final String KEY_PRIJS = "prijs";
    public static final String KEY_HOOFDFOTO = "hoofdfoto";
    public static final String KEY_HOOFDFOTO_IPAD = "hoofdfoto_ipad";
    public static final String KEY_PLAATS = "plaats";
    public static final String KEY_STRAAT = "straat";
    public static final String KEY_SYSTEMID = "key";
    public static final String KEY_STATUS = "status";
    public static final String KEY_JSONOBJECT = "jsonobject";
    public static final String KEY_ITEMS = "items";

    public static final String KEY_CONTACT_GOOGLE = "google";
    public static final String KEY_CONTACT_FACEBOOK = "facebook";
    public static final String KEY_CONTACT_INSTAGRAM = "instagram";
    public static final String KEY_CONTACT_TWITTER = "twitter";
    public static final String KEY_CONTACT_LINKEDIN = "linkedin";
    public static final String KEY_CONTACT_TELEFOON = "telefoon";
    public static final String KEY_CONTACT_EMAIL = "email";
    public static final String KEY_CONTACT_NAME = "naam";
    public static final String KEY_CONTACT_STREET = "straat";
    public static final String KEY_CONTACT_ZIPCODE_CITY = "postcodeplaats";
    public static final String KEY_CONTACT_PINTEREST = "pinterest";
    public static final String KEY_CONTACT_YOUTUBE = "youtube";
    public static final String KEY_CONTACT_WEBSITE = "website";

    public static final String KI_URL = "https://klantenintranet.portal.example/Redirect/?username=%s&password=%s";
    public static final String KI_URL_START = "https://klantenintranet.portal.example";
	public static final String PREFS_LOGIN_USERNAME_KEY = "__USERNAME__";


    /**
     * Each isConnectingToInternet call replaces this with a new detector for the given context.
     */
    private static ConnectionDetector cd;

    /** Don't allow instances of this class */
    private MakelaardijUtils() {}

    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently, and
     * neither stream is closed here, so the caller keeps ownership of both.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            byte[] bytes = new byte[1024];

            while (true) {
                int count = is.read(bytes, 0, 1024);
                if (count == -1) {
                    return;
                }
                // Only count bytes are written, because the last read may fill just part of the
                // buffer.
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    public static final boolean isConnectingToInternet(Context context) {
        cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }

    public static int getColor(Context context) {
        // The resource holds hex digits without the '#', e.g. "1A2B3C" becomes "#1A2B3C";
        // parseColor throws IllegalArgumentException on a malformed value.
        return Color.parseColor("#" + context.getResources().getString(R.string.color));
    }

    private static String getConfigPart(Context context) {
        // Always placed straight after the "?", so every later parameter begins with '&'.
        return "appidentifier=" + context.getResources().getString(R.string.identifier) + "&sha1=" + context.getResources().getString(R.string.sha);
    }

    public static String getContactUrl(Context context) {
        String url = URL_START + "AppContactData/?" + getConfigPart(context);
        return url;
    }

    /**
     * Returns null when getRegistrationId yields an empty string, because none is stored or it was
     * stored under another app version, so callers must check for null.
     */
    public static String getRegisterUrl(Context context) {
        String url = null;

        String regId = getRegistrationId(context);
        if (!regId.isEmpty()) {
            url = URL_START + "AppRegisterForPushNotifications/?" + getConfigPart(context);
            url += "&platform=android";
            url += "&devicetoken=" + regId;
        }

        return url;
    }

    public static String getKIUrl(Context context, String username, String password, boolean logout) {
        String regId = getRegistrationId(context);
        String url = URL_START + "AppCheckKlantenintranetLogin/?" + getConfigPart(context);
        url += "&username=" + encode(username);
        // A null password leaves the parameter out entirely.
        if (password != null) {
            url += "&password=" + encode(password);
        }
        url += "&platform=android";
        // The token may be an empty string when no valid registration exists.
        url += "&devicetoken=" + regId;
        if (logout) {
            url += "&logout=true";
        }

        // Strips every space from the whole URL, including the resource-based config part. Encoded
        // username and password are unaffected, since URLEncoder turns spaces into '+'.
        url = url.replace(" ", "");
        return url;
    }
    
    private static String encode(String input) {
        try {
            // UTF-8 is a charset every Java platform must support, so the RuntimeException path is
            // not expected to run.
            return URLEncoder.encode(input, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getAanbodlijstUrl(Context context, boolean spotlight) {
        String url = URL_START + "AppAanbodlijst/?" + getConfigPart(context);
        // A spotlight request ignores all saved filters.
        if (spotlight) {
            url += "&spotlight=true";
        } else {
            url += "&spotlight=false";
            String city = getPreference(context, "city");
            String straal = getPreference(context, "straal");
            String koophuur = getPreference(context, "koophuur");
            String prijsvan = getPreference(context, "prijsvan");
            String prijstot = getPreference(context, "prijstot");
            String aantalkamers = getPreference(context, "aantalkamers");
            String woonoppervlakte = getPreference(context, "woonoppervlakte");
            String bouwvorm = getPreference(context, "bouwvorm");
            String ogsoort = getPreference(context, "ogsoort");
            String openhuis = getPreference(context, "openhuis");

            // "Alles" and "Geen voorkeur" are the stored values that mean no filter, so the
            // parameter is left out.
            if (city != null && !"Alles".equals(city)) {
                url += "&city=" + MakelaardijUtils.encode(city);
            }
            if (straal != null && !"Geen voorkeur".equals(straal)) {
                // Turns a stored choice such as "10 km" into "10".
                straal = straal.replaceAll(" km", "");
                url += "&straal=" + straal;
            }
            if (koophuur != null) {
                url += "&koophuur=" + koophuur;
            }

            if (prijsvan != null && !"Geen voorkeur".equals(prijsvan)) {
                // Sends only the digits of the stored label, e.g. "€ 250.000" becomes "250000".
                url += "&prijsvan=" + onlyDigits(prijsvan);
            }
            if (prijstot != null && !"Geen voorkeur".equals(prijstot)) {
                url += "&prijstot=" + onlyDigits(prijstot);
            }

            if (aantalkamers != null && !"Geen voorkeur".equals(aantalkamers)) {
                url += "&aantalkamers=" + onlyDigits(aantalkamers);
            }
            if (woonoppervlakte != null && !"Geen voorkeur".equals(woonoppervlakte)) {
                url += "&woonoppervlakte=" + onlyDigits(woonoppervlakte);
            }
            if (bouwvorm != null && !"Geen voorkeur".equals(bouwvorm)) {
                // Free-text choices are URL-encoded, while the numeric ones above are reduced to
                // digits.
                url += "&bouwvorm=" + MakelaardijUtils.encode(bouwvorm);
            }
            if (ogsoort != null && !"Geen voorkeur".equals(ogsoort)) {
                url += "&ogsoort=" + MakelaardijUtils.encode(ogsoort);
            }
            // Utils.isEmpty also treats an empty stored string as unset, so the flag is sent only
            // when some value was saved.
            if (!Utils.isEmpty(openhuis) && !"Geen voorkeur".equals(openhuis)) {
                url += "&openhuis=true";
            }
        }

        return url;
    }

    public static String onlyDigits(String input) {
        // Drops every non-digit, including separators and signs, e.g. "3+" gives "3". Input
        // without digits gives an empty string, and null input throws.
        return input.replaceAll("[^\\d]", "");
    }

    /**
     * Each param is expected as "name=value" and is appended as given, without encoding; with no
     * params only the base query is returned.
     */
    public static String getAanbodlijstWithParamsUrl(Context context, String... params) {
        String pieces = "";
        for (String param : params) {
            pieces += "&" + param;
        }
        String url = URL_START + "AppAanbodlijst/?" + getConfigPart(context) + pieces;
        return url;
    }

    public static String getCitiesUrl(Context context) {
        String url = URL_START + "AppAanbodlijst/?" + getConfigPart(context) + "&citieslist=true";
        return url;
    }

    public static String getObjectDataUrl(Context context, String systemid) {
        String url = URL_START + "AppObjectData/?" + getConfigPart(context) + "&code=" + systemid;
        return url;
    }

    public static void savePreference(Context context, String name, String value) {
        SharedPreferences preferences = getSharedPreferences(context);
        // commit writes synchronously, so the value is on disk when this returns.
        preferences.edit().putString(name, value).commit();
    }

    public static String getPreference(Context context, String name) {
        SharedPreferences preferences = getSharedPreferences(context);
        // A missing key yields an empty string, never null.
        return preferences.getString(name, "");
    }

    public static void removePreference(Context context, String name) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().remove(name).commit();
    }

    /**
     * Favourites are kept as one '|'-joined string, e.g. ids "12" and "34" plus "56" are saved as
     * "12|34|56"; an id already present is not added again.
     */
    public static void saveFavoriet(Context context, String systemid) {
        List<String> list = getFavoriet(context);
        if (!list.contains(systemid)) {
            list.add(systemid);
        }
        StringBuilder b = new StringBuilder();
        String sep = "";
        for (String nr : list) {
            b.append(sep).append(nr);
            sep = "|";
        }
        savePreference(context, "favoriet", b.toString());
    }

    public static void removeFavoriet(Context context, String systemid) {
        List<String> list = getFavoriet(context);
        // Removes the first matching id. An absent id leaves the list unchanged, but it is still
        // written back, and removing the last id stores an empty string.
        list.remove(systemid);
        StringBuilder b = new StringBuilder();
        String sep = "";
        for (String nr : list) {
            b.append(sep).append(nr);
            sep = "|";
        }
        savePreference(context, "favoriet", b.toString());
    }

    public static List<String> getFavoriet(Context context) {
        String favoriet = getPreference(context, "favoriet");
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the
        // callers add and remove entries.
        List<String> list = new ArrayList<String>(Arrays.asList(favoriet.split("\\|")));
        // An empty preference splits into one empty id.
        list.remove("");
        return list;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Named after the identifier resource, so it is kept apart from the file that holds the
        // registration data.
        String name = context.getResources().getString(R.string.identifier);
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        // Spherical law of cosines: this is the cosine of the central angle between the two
        // points.
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can push the cosine just outside [-1, 1]
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = rad2deg(dist);
        // Degrees of arc times 60 give nautical miles, and times 1.1515 statute miles. One degree
        // gives about 69.09 miles.
        dist = dist * 60 * 1.1515;
        // Converts miles to kilometres, so one degree of arc comes out near 111.19 km.
        dist = dist * 1.609344;
        return (dist);
    }

    private static double deg2rad(double deg)
    {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad)
    {
        return (rad * 180.0 / Math.PI);
    }
    /**
     * @return Application's {@code SharedPreferences}.
     */
	private static SharedPreferences getGCMPreferences(Context context) {
    	// A separate preferences file, named after the activity class's simple name.
    	return context.getSharedPreferences(MakelaardijAppActivity.class.getSimpleName(), 
    			Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
    	final SharedPreferences prefs = getGCMPreferences(context);
    	String registrationId = prefs.getString(PROPERTY_REG_ID, "");
    	if (registrationId.isEmpty()) {
    		Log.i(GCM_TAG, "Registration not found.");
    		return "";
    	}
    	// A registration ID stored by another app version is not used
    	int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    	int currentVersion = getAppVersion(context);
    	if (registeredVersion != currentVersion) {
    		Log.i(GCM_TAG, "App version changed.");
    		return "";
    	}
    	return registrationId;
    }


    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// The versionCode changes with each release, which is what invalidates a stored
			// registration ID.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package name is not expected to fail, so the checked
			// exception is rethrown unchecked.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	public static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(GCM_TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		// Stored together with the ID so that getRegistrationId accepts it only under this same
		// version.
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}	
	    
}
