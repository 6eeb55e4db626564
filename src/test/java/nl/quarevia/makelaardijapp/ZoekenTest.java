/*
 * Tests the Zoeken tab's search form, whose spinners are filled from stored preferences and the
 * server's cities. choose picks an entry by the text its drop-down row shows, then settles. search
 * presses the button and takes the Intent it started. It builds a HomeActivity from that Intent
 * and joins the street of each listed row with ", ". Results therefore depend on the listings the
 * shared server holds.
 */
package nl.quarevia.makelaardijapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.Spinner;
import android.widget.TextView;

import nl.quarevia.makelaardijapp.tabs.HomeActivity;
import nl.quarevia.makelaardijapp.tabs.ZoekenActivity;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ZoekenTest extends RobolectricHost {

    public static Spinner spinner(Activity zoeken, int id) {
        return (Spinner) zoeken.findViewById(id);
    }

    /** Chooses the item of a spinner that its drop-down shows as text, and lets the screen follow. */
    public static void choose(Activity zoeken, int id, String item) {
        Spinner spinner = spinner(zoeken, id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches on the drop-down view's text, not the item object, so spinners whose items
            // are key/value pairs can be chosen by label.
            if (((TextView) spinner.getAdapter().getDropDownView(i, null, spinner)).getText().toString().equals(item)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        // Fails loudly rather than leaving the previous selection in place.
        throw new AssertionError(item + " is not a choice");
    }

    /** Presses "Zoeken" and returns the keys of the listings that the opened list shows. */
    public static String search(Activity zoeken) {
        zoeken.findViewById(R.id.zoekenButton).performClick();
        Intent list = nextStarted();
        // The default of true makes a missing "spotlight" extra fail as well.
        assertFalse(list.getBooleanExtra("spotlight", true));
        // nextStarted only records the Intent, so the list Activity is started by hand from it.
        Activity home = Robolectric.buildActivity(HomeActivity.class, list).setup().get();
        settle();
        StringBuilder streets = new StringBuilder();
        // rows and row skip the list's header, so i runs over listings only.
        for (int i = 0; i < rows(home); i++) {
            streets.append(streets.length() == 0 ? "" : ", ").append(text(row(home, i), R.id.straat));
        }
        return streets.toString();
    }

    @Test
    public void zoekenShowsTheStoredChoicesAndRentPricesForHuur() {
        Context context = RuntimeEnvironment.getApplication();
        MakelaardijUtils.savePreference(context, "city", "Zeist");
        MakelaardijUtils.savePreference(context, "straal", "5 km");
        MakelaardijUtils.savePreference(context, "koophuur", "Huur");
        MakelaardijUtils.savePreference(context, "prijsvan", "€ 750");
        Activity zoeken = openTab("Zoeken");

        Spinner plaatsen = spinner(zoeken, R.id.plaatsen_spinner);
        // Four entries: "Alles" first, then the cities from the server.
        assertEquals(4, plaatsen.getCount());
        assertEquals("Alles", plaatsen.getItemAtPosition(0));
        assertEquals("Amersfoort", plaatsen.getItemAtPosition(1));
        assertEquals("Zeist", plaatsen.getSelectedItem());
        assertEquals("5 km", spinner(zoeken, R.id.straal_spinner).getSelectedItem());
        assertEquals("Huur", spinner(zoeken, R.id.koophuur_spinner).getSelectedItem());
        assertEquals("€ 750", spinner(zoeken, R.id.prijsvan_spinner).getSelectedItem());
        // For Huur the price spinners hold rent amounts, such as "€ 2.000" at position 5.
        assertEquals("€ 2.000", spinner(zoeken, R.id.prijstot_spinner).getItemAtPosition(5));
        GradientDrawable button = (GradientDrawable) zoeken.findViewById(R.id.zoekenButton).getBackground();
        // The button is tinted with the agency colour from the build's resources.
        assertEquals(HomeTest.AGENCY_COLOUR, button.getColor().getDefaultColor());

        choose(zoeken, R.id.koophuur_spinner, "Koop");
        assertEquals("€ 100.000", spinner(zoeken, R.id.prijsvan_spinner).getItemAtPosition(1));
        // Switching to Koop swaps both price spinners to purchase amounts.
        assertEquals("€ 1.000.000", spinner(zoeken, R.id.prijstot_spinner).getItemAtPosition(7));
    }

    @Test
    public void zoekenListsTheListingsThatMatchTheChoices() {
        Activity zoeken = openTab("Zoeken");
        choose(zoeken, R.id.plaatsen_spinner, "Utrecht");
        choose(zoeken, R.id.koophuur_spinner, "Koop");
        choose(zoeken, R.id.prijsvan_spinner, "€ 300.000");
        choose(zoeken, R.id.prijstot_spinner, "€ 750.000");
        assertEquals("Oudegracht 120", search(zoeken));
        // A search stores the chosen city for the next visit.
        assertEquals("Utrecht", MakelaardijUtils.getPreference(zoeken, "city"));

        choose(zoeken, R.id.straal_spinner, "10 km");
        // Widening the radius to 10 km adds a second listing near Utrecht.
        assertEquals("Oudegracht 120, Slotlaan 15", search(zoeken));
    }

    @Test
    public void roomsAndOpenHouseNarrowTheSearch() {
        Activity zoeken = openTab("Zoeken");
        choose(zoeken, R.id.aantalkamers_spinner, "4+ kamers");
        assertEquals("Slotlaan 15, Stadsring 40", search(zoeken));

        choose(zoeken, R.id.openhuis_spinner, "Alleen open huis");
        assertEquals("Stadsring 40", search(zoeken));
    }

    @Test
    public void withoutTheCitiesZoekenSearchesAllCities() {
        // The server is down only while the Activity starts and loads its cities. The finally
        // block resets it even if setup throws, because later tests share the server.
        server.down = true;
        Activity zoeken;
        try {
            zoeken = Robolectric.buildActivity(ZoekenActivity.class).setup().get();
            settle();
        } finally {
            server.down = false;
        }
        // Without cities the spinner stays empty, not even "Alles".
        assertEquals(0, spinner(zoeken, R.id.plaatsen_spinner).getCount());
        // An empty city choice searches every listing.
        assertEquals("Oudegracht 120, Slotlaan 15, Stadsring 40", search(zoeken));
    }
}
