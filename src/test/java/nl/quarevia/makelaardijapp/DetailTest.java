/*
 * Robolectric tests of ObjectPresentation, the listing detail screen with five tabs. open builds
 * the screen for a listing key and settles so the fetch completes. tab switches by tag and returns
 * that tab's activity. dialogOf clicks a tab that pops a choice dialog instead of switching, and
 * choose picks an item of the latest dialog. The keys select different server data: SA-1001 is the
 * full listing, SA-1002 has a short text, SA-1003 has one photo only, and SA-1004 offers neither a
 * call nor a share.
 */
package nl.quarevia.makelaardijapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import nl.quarevia.makelaardijapp.tabs.objectpresentation.Algemeen;
import nl.quarevia.makelaardijapp.tabs.objectpresentation.AlgemeenVolledigeTekst;
import nl.quarevia.makelaardijapp.tabs.objectpresentation.Fotos;
import nl.quarevia.makelaardijapp.tabs.objectpresentation.Kaart;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;
import nl.quarevia.makelaardijapp.views.ObjectPresentation;
import nl.quarevia.makelaardijapp.views.Video;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class DetailTest extends RobolectricHost {

    /**
     * Path shared by every SA-1001 image URL checked below; the suffixes name the large photo, the
     * photos and the floor plan.
     */
    static final String SERVER_FOTO = "/foto/SA-1001";

    static ObjectPresentation open(String key) {
        ObjectPresentation detail = Robolectric.buildActivity(ObjectPresentation.class,
                new Intent().putExtra("key", key)).setup().get();
        settle();
        return detail;
    }

    static Activity tab(ObjectPresentation detail, String tag) {
        // settle lets the newly selected tab's activity build its views before it is returned.
        detail.getTabHost().setCurrentTabByTag(tag);
        settle();
        return detail.getCurrentActivity();
    }

    /** Taps the tab at index i, which opens a dialog, and returns the dialog's choices. */
    static CharSequence[] dialogOf(ObjectPresentation detail, int i) {
        // Tab indexes follow the labels Algemeen, Kenmerken, Kaart, Media, Meer, so 3 is Media and
        // 4 is Meer.
        detail.getTabWidget().getChildAt(i).performClick();
        settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    static void choose(int item) {
        // Picking an item closes an AlertDialog list, so each further choice needs dialogOf again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    @Test
    public void theDetailScreenFetchesTheListingAndBuildsItsTabs() {
        ObjectPresentation detail = Robolectric.buildActivity(ObjectPresentation.class,
                new Intent().putExtra("key", "SA-1001")).setup().get();
        // The progress dialog is read before settle, while the fetch is still pending. After
        // settle it must have been dismissed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Gegevens worden opgehaald...", shadowOf(progress).getMessage());
        settle();

        assertEquals(5, detail.getTabWidget().getTabCount());
        String[] labels = {"Algemeen", "Kenmerken", "Kaart", "Media", "Meer"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) detail.getTabWidget().getChildTabViewAt(i)).getText());
        }
        // Once loading ends, the first tab, Algemeen, is the one showing.
        assertTrue(detail.getCurrentActivity() instanceof Algemeen);
        assertTrue(shadowOf(progress).hasBeenDismissed());
    }

    @Test
    public void algemeenShowsTheListingAndOpensTheWholeText() {
        Activity algemeen = open("SA-1001").getCurrentActivity();
        View screen = algemeen.getWindow().getDecorView();
        assertEquals("Oudegracht 120\nUtrecht", text(screen, R.id.adres));
        assertEquals(HomeTest.AGENCY_COLOUR, ((TextView) screen.findViewById(R.id.adres)).getCurrentTextColor());
        assertEquals("€ 425.000 k.k.", text(screen, R.id.prijs));
        assertTrue(shownUrl(screen.findViewById(R.id.hoofdfoto)).endsWith(SERVER_FOTO + "-groot.png"));

        String shortened = text(screen, R.id.aanbiedingstekst);
        String suffix = " ... (open om meer te lezen)";
        // A long text is cut and ends with a fixed suffix that invites the user to open it.
        assertTrue(shortened.endsWith(suffix));
        String kept = shortened.substring(0, shortened.length() - suffix.length());

        screen.findViewById(R.id.aanbiedingstekst).performClick();
        Activity whole = Robolectric.buildActivity(AlgemeenVolledigeTekst.class, nextStarted()).setup().get();
        String text = text(whole.getWindow().getDecorView(), R.id.aanbiedingstekstvolledig);
        // The whole text is longer than 3000 characters, so the shortening applies.
        assertTrue(text.length() > 3000);
        // The kept part is the whole text up to the first space at or after 3000 minus the
        // 28-character suffix, that is index 2972. This keeps the result near 3000 characters
        // without splitting a word.
        assertEquals(text.substring(0, text.indexOf(' ', 3000 - suffix.length())), kept);
    }

    @Test
    public void aShortTextIsShownWhole() {
        View screen = open("SA-1002").getCurrentActivity().getWindow().getDecorView();
        // A text this short is shown as is, with no suffix.
        assertEquals("Statige jaren-dertigwoning aan de Slotlaan, met een diepe tuin op het zuiden.", text(screen, R.id.aanbiedingstekst));
    }

    @Test
    public void kenmerkenShowsEachSectionWithItsFeatures() {
        Activity kenmerken = tab(open("SA-1001"), "Kenmerken");
        assertTrue(shownUrl(kenmerken.findViewById(R.id.hoofdfoto)).endsWith(SERVER_FOTO + "-groot.png"));

        TableLayout table = (TableLayout) kenmerken.findViewById(R.id.kenmerkentable);
        // Section headers are one-cell rows and features are two-cell rows, whose cells are joined
        // here with "|". That gives nine rows: three headers and six features.
        String[] rows = {"Overdracht", "Vraagprijs|€ 425.000 k.k.", "Aanvaarding|In overleg", "Bouw", "Soort|Appartement",
                "Bouwjaar|1650", "Oppervlakten", "Wonen|85 m²", "Kamers|3"};
        assertEquals(rows.length, table.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
            }
            assertEquals(rows[i], cells.toString());
        }
        // Section headers use the agency colour shared with HomeTest.
        assertEquals(HomeTest.AGENCY_COLOUR, ((TextView) kenmerken.findViewById(R.id.kenmerkheader)).getCurrentTextColor());
    }

    @Test
    public void kaartMarksTheListing() {
        ObjectPresentation detail = open("SA-1001");
        // The tab is selected without settling, so the first hybrid call runs before the map is
        // ready. The type read after mapOf shows that this early call had no effect.
        detail.getTabHost().setCurrentTabByTag("Kaart");
        Activity kaart = detail.getCurrentActivity();
        ((Kaart) kaart).hybrid(null);
        GoogleMap map = HomeTest.mapOf(kaart);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        // The marker takes the street as its title and the city as its snippet, and its info
        // window is shown from the start.
        assertEquals("Oudegracht 120", marker.getTitle());
        assertEquals("Utrecht", marker.getSnippet());
        assertTrue(marker.isInfoWindowShown());
        // The camera centres exactly on the listing at zoom 14.
        assertEquals(52.0906, map.getCameraPosition().target.latitude, 0);
        assertEquals(5.1203, map.getCameraPosition().target.longitude, 0);
        assertEquals(14, map.getCameraPosition().zoom, 0);

        ((Kaart) kaart).hybrid(null);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        ((Kaart) kaart).normal(null);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        kaart.findViewById(R.id.streetviewButton).performClick();
        // Street view opens on the listing's own coordinates.
        assertEquals("google.streetview:cbll=52.0906,5.1203&cbp=1,99.56,,1,-5.27&mz=21", nextStarted().getDataString());
    }

    @Test
    public void mediaOffersPhotosFloorPlansAndVideo() {
        ObjectPresentation detail = open("SA-1001");
        // Each choice shows its item count. Tapping Media opens the dialog but leaves Algemeen as
        // the current tab.
        assertArrayEquals(new String[]{"Foto's (3)", "Plattegronden (1)", "Video"}, dialogOf(detail, 3));
        assertTrue(detail.getCurrentActivity() instanceof Algemeen);

        choose(0);
        Activity fotos = Robolectric.buildActivity(Fotos.class, nextStarted()).setup().get();
        settle();
        ViewPager pager = (ViewPager) fotos.findViewById(R.id.viewer);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Pages show the photos in reverse order: page 0 holds -f3 and page 2 holds -f1.
            assertTrue(shownUrl(pager.getChildAt(i)).endsWith(SERVER_FOTO + "-f" + (3 - i) + ".png"));
        }

        dialogOf(detail, 3);
        choose(1);
        // Floor plans open in the same Fotos activity, here with a single page.
        Activity plattegronden = Robolectric.buildActivity(Fotos.class, nextStarted()).setup().get();
        settle();
        pager = (ViewPager) plattegronden.findViewById(R.id.viewer);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(shownUrl(pager.getChildAt(0)).endsWith(SERVER_FOTO + "-p1.png"));

        dialogOf(detail, 3);
        choose(2);
        Activity video = Robolectric.buildActivity(Video.class, nextStarted()).setup().get();
        VideoView view = (VideoView) video.findViewById(R.id.videoview);
        assertTrue(shadowOf(view).getVideoPath().endsWith("/video/SA-1001.mp4"));
        // The video path ends in the listing's .mp4 file, and playback is already started.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void mediaOffersOnlyWhatTheListingHas() {
        // SA-1003 has one photo and no floor plans or video, so only one choice is offered.
        assertArrayEquals(new String[]{"Foto's (1)"}, dialogOf(open("SA-1003"), 3));
    }

    @Test
    public void meerStoresAndRemovesTheFavourite() {
        ObjectPresentation detail = open("SA-1001");
        CharSequence[] choices = dialogOf(detail, 4);
        assertArrayEquals(new String[]{"Favoriet", "E-mail Makelaardij Voorbeeld", "Bel Makelaardij Voorbeeld", "Deel"}, choices);
        // The first choice toggles. Favoriet stores the key, after which the label becomes
        // "Verwijder favoriet" and choosing it removes the key again.
        choose(0);
        assertEquals("Favoriet toegevoegd...", ShadowToast.getTextOfLatestToast());
        assertTrue(MakelaardijUtils.getFavoriet(detail).contains("SA-1001"));

        assertEquals("Verwijder favoriet", dialogOf(detail, 4)[0]);
        choose(0);
        assertEquals("Favoriet verwijderd...", ShadowToast.getTextOfLatestToast());
        assertFalse(MakelaardijUtils.getFavoriet(detail).contains("SA-1001"));
    }

    @Test
    public void meerMailsCallsAndShares() {
        ObjectPresentation detail = open("SA-1001");
        dialogOf(detail, 4);
        choose(1);
        Intent chooser = nextStarted();
        assertEquals("Stuur e-mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@makelaardij-voorbeeld.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is "Betreft: " followed by the street and the city.
        assertEquals("Betreft: Oudegracht 120 Utrecht", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        dialogOf(detail, 4);
        choose(2);
        // Calling from Meer uses the same CALL_PHONE round trip as the contact screen, with its
        // own request code.
        ContactTest.answerCall(detail, 5534, PackageManager.PERMISSION_GRANTED);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:030-1234567", call.getDataString());

        dialogOf(detail, 4);
        choose(3);
        // Sharing wraps an ACTION_SEND intent inside the started intent, with the listing's web
        // URL as EXTRA_TEXT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.makelaardij-voorbeeld.example/aanbod/SA-1001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void meerOffersNoCallOrShareWithoutThem() {
        // Without call and share data, only the first two choices remain.
        assertArrayEquals(new String[]{"Favoriet", "E-mail Makelaardij Voorbeeld"}, dialogOf(open("SA-1004"), 4));
    }
}
