// Stand-in for the agency's data server (not reachable here): a small HTTP server on this machine
// that answers the app's requests from data.json beside this file, for the agency named by
// appidentifier, and serves foto.png for every photo URL it hands out.
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataServer {

    /** The fields of a listing that a row of a list carries. */
    private static final String[] ROW = {"key", "straat", "plaats", "status", "prijs", "hoofdfoto", "isnieuw",
            "dagenopmarkt", "lokatie_lat", "lokatie_lng"};

    private final JSONObject data;
    private final byte[] foto;
    private final HttpServer server;
    private final String base;
    /** Device tokens registered for push messages, and the portal users that logged out. */
    public final List<String> registrations = new CopyOnWriteArrayList<String>();
    public final List<String> logouts = new CopyOnWriteArrayList<String>();
    /** While true, the server answers every request with an error, as when it is down. */
    public volatile boolean down;

    public DataServer(Path dir) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8));
        foto = Files.readAllBytes(dir.resolve("foto.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException | RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** What the app's URL_START is for this server. */
    public String getUrl() {
        return base + "/publicdata/app/";
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (down) {
            send(exchange, 503, "text/plain", "Niet beschikbaar".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/foto/")) {
            send(exchange, 200, "image/png", foto);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JSONObject agency = data.getJSONObject("agencies").optJSONObject(query.get("appidentifier"));
        String[] segments = path.split("/");
        String endpoint = segments[segments.length - 1];
        if (agency == null) {
            send(exchange, 404, "text/plain", "Onbekende app".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object items;
        JSONArray listings = agency.getJSONArray("listings");
        if (endpoint.equals("AppAanbodlijst") && query.containsKey("citieslist")) {
            TreeSet<String> cities = new TreeSet<String>();
            for (int i = 0; i < listings.length(); i++) {
                cities.add(listings.getJSONObject(i).getString("plaats"));
            }
            items = new JSONArray().put("Alles");
            for (String city : cities) {
                ((JSONArray) items).put(city);
            }
        } else if (endpoint.equals("AppAanbodlijst")) {
            items = new JSONArray();
            for (int i = 0; i < listings.length(); i++) {
                JSONObject listing = listings.getJSONObject(i);
                if ("true".equals(query.get("spotlight")) || matches(listing, query)) {
                    JSONObject row = new JSONObject();
                    for (String field : ROW) {
                        row.putOpt(field, listing.opt(field));
                    }
                    ((JSONArray) items).put(row);
                }
            }
        } else if (endpoint.equals("AppObjectData")) {
            items = new JSONArray();
            for (int i = 0; i < listings.length(); i++) {
                if (listings.getJSONObject(i).getString("key").equals(query.get("code"))) {
                    ((JSONArray) items).put(listings.getJSONObject(i));
                }
            }
        } else if (endpoint.equals("AppContactData")) {
            items = agency.getJSONArray("offices");
        } else if (endpoint.equals("AppRegisterForPushNotifications")) {
            registrations.add(query.get("devicetoken"));
            items = "registered";
        } else if (endpoint.equals("AppCheckKlantenintranetLogin")) {
            if ("true".equals(query.get("logout"))) {
                logouts.add(query.get("username"));
                items = "logged out";
            } else if (isAccount(agency.getJSONArray("accounts"), query)) {
                items = query.get("username");
            } else {
                send(exchange, 200, "text/plain", "Onjuiste gebruikersnaam of wachtwoord".getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else {
            send(exchange, 404, "text/plain", ("Onbekend: " + endpoint).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new JSONObject().put("items", items).toString().replace("{server}", base);
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Whether a listing meets every search criterion sent. */
    private boolean matches(JSONObject listing, Map<String, String> query) throws JSONException {
        String city = query.get("city");
        if (city != null && !city.equals(listing.getString("plaats"))) {
            JSONArray centre = data.getJSONObject("cities").optJSONArray(city);
            if (!query.containsKey("straal") || centre == null || listing.getDouble("lokatie_lat") == 0
                    || km(centre.getDouble(0), centre.getDouble(1), listing.getDouble("lokatie_lat"), listing.getDouble("lokatie_lng"))
                    > Double.parseDouble(query.get("straal"))) {
                return false;
            }
        }
        for (String field : new String[]{"koophuur", "bouwvorm", "ogsoort"}) {
            if (query.containsKey(field) && !query.get(field).equals(listing.getString(field))) {
                return false;
            }
        }
        return atLeast(query.get("prijsvan"), listing.getLong("prijsbedrag"))
                && (!query.containsKey("prijstot") || listing.getLong("prijsbedrag") <= Long.parseLong(query.get("prijstot")))
                && atLeast(query.get("aantalkamers"), listing.getLong("kamers"))
                && atLeast(query.get("woonoppervlakte"), listing.getLong("oppervlakte"))
                && (!query.containsKey("openhuis") || listing.getBoolean("openhuis"));
    }

    private static boolean atLeast(String minimum, long value) {
        return minimum == null || value >= Long.parseLong(minimum);
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static boolean isAccount(JSONArray accounts, Map<String, String> query) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("username").equals(query.get("username"))
                    && account.getString("password").equals(query.get("password"))) {
                return true;
            }
        }
        return false;
    }

    /** The query's parameters that have a value. */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int is = pair.indexOf('=');
                if (is > 0 && is < pair.length() - 1) {
                    query.put(pair.substring(0, is), URLDecoder.decode(pair.substring(is + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
