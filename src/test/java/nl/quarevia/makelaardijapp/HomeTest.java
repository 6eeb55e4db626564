/*
 * Robolectric tests of the Home tab's listing rows and of HomeKaartActivity, the map of a list's
 * listings. openMap clicks a list's map button and builds the map from the intent that the click
 * started. answer delivers the map's location-permission result by hand, and map combines the two
 * for Home. mapOf fetches the GoogleMap from the map fragment. AGENCY_COLOUR and these helpers are
 * shared with the other screen tests. The server's four listings begin with Oudegracht 120 and
 * then Slotlaan 15, which is SA-1002.
 */
package nl.quarevia.makelaardijapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import nl.quarevia.makelaardijapp.tabs.HomeActivity;
import nl.quarevia.makelaardijapp.tabs.HomeKaartActivity;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;
import nl.quarevia.makelaardijapp.views.ObjectPresentation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends RobolectricHost {

    /**
     * Expected colour of agency-coloured text, compared with getCurrentTextColor.
     */
    static final int AGENCY_COLOUR = 0xFF1F5F8B;

    @Test
    public void homeShowsARowPerListing() {
        locate();
        // Storing SA-1002 as a favourite makes row 1 show the banner, while row 0 stays without
        // it.
        MakelaardijUtils.saveFavoriet(RuntimeEnvironment.getApplication(), "SA-1002");
        Activity home = openTab("Home");

        assertEquals(4, rows(home));
        View first = row(home, 0);
        assertEquals("Oudegracht 120", text(first, R.id.straat));
        assertEquals(AGENCY_COLOUR, ((TextView) first.findViewById(R.id.straat)).getCurrentTextColor());
        assertEquals("Utrecht", text(first, R.id.plaats));
        assertEquals(AGENCY_COLOUR, ((TextView) first.findViewById(R.id.plaats)).getCurrentTextColor());
        assertEquals("€ 425.000 k.k.", text(first, R.id.prijs));
        assertNotNull(((ImageView) first.findViewById(R.id.list_image)).getDrawable());
        // The separator is normalised because the distance is formatted with the locale's decimal
        // separator.
        assertEquals("0,7 km", text(first, R.id.afstand).replace('.', ','));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.favoriet_banner).getVisibility());
        assertEquals(View.VISIBLE, row(home, 1).findViewById(R.id.favoriet_banner).getVisibility());
        // With rows present, the map button is visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.kaartknop).getVisibility());

        // the first row's view, recycled for Biltstraat 88, which has no photo
        settle();
        ListView list = (ListView) home.findViewById(R.id.list);
        // The first row's filled view is passed as convertView. Adapter positions run one ahead of
        // row indexes, as the row click below shows. The adapter must replace the reused photo
        // with the no-photo drawable.
        View withoutPhoto = list.getAdapter().getView(3, first, list);
        ImageView image = (ImageView) withoutPhoto.findViewById(R.id.list_image);
        assertEquals(R.drawable.list_geen_hoofdfoto, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theNewMarkAndTheStatusFollowTheirRules() {
        Activity home = openTab("Home");
        View isnieuw = row(home, 0);
        View old = row(home, 1);
        View recent = row(home, 2);

        // Rows 0 and 2 carry the new mark and row 1 does not. Row 0 has no status text, while row
        // 1 shows its status.
        assertEquals(View.VISIBLE, isnieuw.findViewById(R.id.nieuw).getVisibility());
        assertEquals(View.INVISIBLE, old.findViewById(R.id.nieuw).getVisibility());
        assertEquals(View.VISIBLE, recent.findViewById(R.id.nieuw).getVisibility());
        assertEquals("", text(isnieuw, R.id.status));
        assertEquals("Verkocht onder voorbehoud", text(old, R.id.status));
    }

    @Test
    public void withoutLocationNoDistanceIsShown() {
        Activity home = openTab("Home");
        // Without a location, the distance field is left empty.
        assertEquals("", text(row(home, 0), R.id.afstand));
    }

    @Test
    public void anEmptyAnswerSaysSoAndHidesTheMapButton() {
        MakelaardijUtils.savePreference(RuntimeEnvironment.getApplication(), "city", "Amersfoort");
        MakelaardijUtils.savePreference(RuntimeEnvironment.getApplication(), "koophuur", "Huur");
        // These stored preferences select a search that the server answers with no listings.
        // HomeActivity is built directly, with the spotlight extra set to false.
        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("spotlight", false)).setup().get();
        settle();

        assertEquals(0, rows(home));
        assertEquals("Geen resultaten gevonden...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.kaartknop).getVisibility());
    }

    @Test
    public void tappingARowOpensItsListing() {
        Activity home = openTab("Home");
        ListView list = (ListView) home.findViewById(R.id.list);
        // Row 1 sits at list position 2. The started intent names ObjectPresentation and carries
        // that listing's key.
        list.performItemClick(row(home, 1), 2, 2);

        Intent opened = nextStarted();
        assertEquals(ObjectPresentation.class.getName(), opened.getComponent().getClassName());
        assertEquals("SA-1002", opened.getStringExtra("key"));
    }

    /** Opens the map of Home's listings and answers its permission request. */
    static HomeKaartActivity map(int answer) {
        HomeKaartActivity kaart = openMap(openTab("Home"));
        answer(kaart, answer);
        return kaart;
    }

    /** Opens the map of a list's listings, which asks for the location first. */
    static HomeKaartActivity openMap(Activity list) {
        list.findViewById(R.id.kaartknop).performClick();
        // The map asks for location permission while it is being set up, and answer reads that
        // request.
        return Robolectric.buildActivity(HomeKaartActivity.class, nextStarted()).setup().get();
    }

    static void answer(HomeKaartActivity kaart, int answer) {
        String[] asked = shadowOf(kaart).getLastRequestedPermission().requestedPermissions;
        // Coarse location is the first permission asked.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Only a grant is recorded with the application, so later permission checks see it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // The same answer fills both entries of the result array. The callback is invoked by hand,
        // then settled.
        kaart.onRequestPermissionsResult(123, asked, new int[]{answer, answer});
        settle();
    }

    static GoogleMap mapOf(Activity activity) {
        // A one-element array lets the lambda store the map, and settle runs the async callback
        // before the map is read.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.the_map)).getMapAsync(m -> map[0] = m);
        settle();
        return map[0];
    }

    @Test
    public void theMapMarksEachListingWithALocation() {
        HomeKaartActivity kaart = map(PackageManager.PERMISSION_GRANTED);
        GoogleMap map = mapOf(kaart);

        List<Marker> markers = map.getMarkers();
        // Three markers for four listings, because the listing without a location is left out.
        assertEquals(3, markers.size());
        assertEquals("Slotlaan 15", markers.get(1).getTitle());
        assertEquals("Zeist", markers.get(1).getSnippet());
        // fitted to the markers: Utrecht in the west, Amersfoort in the east
        assertEquals((5.1203 + 5.389) / 2, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals((52.087 + 52.155) / 2, map.getCameraPosition().target.latitude, 1e-9);

        kaart.hybrid(null);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        kaart.normal(null);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // Clicking a marker's info window opens that listing; marker 1 is SA-1002.
        map.clickInfoWindow(markers.get(1));
        assertEquals("SA-1002", nextStarted().getStringExtra("key"));
    }

    @Test
    public void aRefusedLocationClosesTheMap() {
        HomeKaartActivity kaart = map(PackageManager.PERMISSION_DENIED);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // A denial shows a prompt. Its negative button gives the toast and finishes the map
        // without adding markers.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        assertEquals("De app heeft geen rechten om de GPS locatie op te kunnen vragen.", ShadowToast.getTextOfLatestToast());
        assertTrue(kaart.isFinishing());
        assertTrue(mapOf(kaart).getMarkers().isEmpty());
    }
}
