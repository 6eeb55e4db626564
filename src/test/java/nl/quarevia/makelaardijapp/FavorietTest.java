/*
 * Robolectric tests of the Favoriet tab, which lists the listings whose keys were stored with
 * MakelaardijUtils.saveFavoriet. Rows follow the server's order rather than the order of saving.
 * The map button passes the listed items on as JSON. An empty favourite list gives a toast and
 * hides the button.
 */
package nl.quarevia.makelaardijapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.Arrays;

import nl.quarevia.makelaardijapp.tabs.HomeKaartActivity;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FavorietTest extends RobolectricHost {

    @Test
    public void favorietListsTheStoredFavouritesInTheServersOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MakelaardijUtils.saveFavoriet(context, "SA-1004");
        MakelaardijUtils.saveFavoriet(context, "SA-1001");
        // getFavoriet returns the keys in the order they were saved.
        assertEquals(Arrays.asList("SA-1004", "SA-1001"), MakelaardijUtils.getFavoriet(context));
        Activity favoriet = openTab("Favoriet");

        assertEquals(2, rows(favoriet));
        // SA-1004 was saved first, yet Oudegracht 120 comes first, so the rows follow the server's
        // order and not the saving order.
        assertEquals("Oudegracht 120", text(row(favoriet, 0), R.id.straat));
        assertEquals("Stadsring 40", text(row(favoriet, 1), R.id.straat));
        // Every row in this tab is a favourite, so its banner is shown.
        assertEquals(View.VISIBLE, row(favoriet, 1).findViewById(R.id.favoriet_banner).getVisibility());

        favoriet.findViewById(R.id.kaartknop).performClick();
        Intent map = nextStarted();
        assertEquals(HomeKaartActivity.class.getName(), map.getComponent().getClassName());
        // The map gets the shown list as a JSON string extra whose items keep the row order, which
        // makes SA-1004 item 1.
        JSONArray items = new JSONObject(map.getStringExtra("list")).getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals("SA-1004", items.getJSONObject(1).getString("key"));
    }

    @Test
    public void theMapOfFavouritesWithoutLocationOpensWithoutMarkers() {
        MakelaardijUtils.saveFavoriet(RuntimeEnvironment.getApplication(), "SA-1003");
        HomeKaartActivity kaart = HomeTest.openMap(openTab("Favoriet"));
        // Switching to hybrid before the permission answer leaves the map type normal, as the
        // assertion below shows.
        kaart.hybrid(null);
        HomeTest.answer(kaart, PackageManager.PERMISSION_GRANTED);

        GoogleMap map = HomeTest.mapOf(kaart);
        // SA-1003 yields no marker.
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void withoutFavouritesFavorietSaysSoAndHasNoMapButton() {
        Activity favoriet = openTab("Favoriet");

        assertEquals(0, rows(favoriet));
        assertEquals("Geen resultaten gevonden...", ShadowToast.getTextOfLatestToast());
        // INVISIBLE rather than GONE, so the hidden button keeps its space in the layout.
        assertEquals(View.INVISIBLE, favoriet.findViewById(R.id.kaartknop).getVisibility());
    }
}
