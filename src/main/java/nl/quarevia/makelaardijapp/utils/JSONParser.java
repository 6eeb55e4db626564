/*
 * Fetches a URL with HttpURLConnection and buffers the whole body through
 * MakelaardijUtils.CopyStream. It then parses the body, decoded as UTF-8, as a single JSON object.
 * Any I/O or parse failure is logged and returned as null, so every caller has to check for null.
 */
package nl.quarevia.makelaardijapp.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object from a URL; null when the fetch or the parse fails.
 */
public class JSONParser {

    public JSONObject getJSONFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                MakelaardijUtils.CopyStream(is, os);
                // A body that is a JSON array instead of an object fails to parse and also ends as
                // null.
                return new JSONObject(os.toString("UTF-8"));
            } finally {
                // Disconnecting in finally releases the connection whether the parse succeeds or
                // throws.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Log.e("JSONParser", "No JSON from " + url + ": " + e);
            return null;
        }
    }
}
