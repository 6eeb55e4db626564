/*
 * Robolectric tests of the Contact tab and of the per-office ContactInformation screen. office
 * opens the tab, clicks a row and builds ContactInformation from the intent that the click
 * started, so each test starts from a ready office screen. answerCall finishes the CALL_PHONE
 * permission round trip by hand and is shared with DetailTest. The assertions pin the server's
 * offices: two of them, with Utrecht first and showing every social link, and Zeist second showing
 * none.
 */
package nl.quarevia.makelaardijapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import nl.quarevia.makelaardijapp.views.ContactInformation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactTest extends RobolectricHost {

    /**
     * The seven social-link views, all of which must be shown for Utrecht and hidden for Zeist.
     */
    static final int[] SOCIAL = {R.id.facebook, R.id.google, R.id.twitter, R.id.youtube, R.id.linkedin, R.id.instagram, R.id.pinterest};

    /** Opens the Contact tab and taps office i (from 0). */
    static ContactInformation office(int i) {
        Activity contact = openTab("Contact");
        ((ListView) contact.findViewById(R.id.list)).performItemClick(row(contact, i), i + 1, i + 1);
        // The click only starts an intent. The ContactInformation activity is built from that
        // intent here, then settled.
        ContactInformation information = Robolectric.buildActivity(ContactInformation.class, nextStarted()).setup().get();
        settle();
        return information;
    }

    @Test
    public void contactShowsARowPerOffice() {
        // The distance column is filled only while the device knows its location, as the end of
        // this test shows.
        locate();
        Activity contact = openTab("Contact");

        assertEquals(2, rows(contact));
        View utrecht = row(contact, 0);
        assertEquals("Makelaardij Voorbeeld Utrecht", text(utrecht, R.id.naam));
        assertEquals(HomeTest.AGENCY_COLOUR, ((TextView) utrecht.findViewById(R.id.naam)).getCurrentTextColor());
        assertEquals("Maliesingel 10", text(utrecht, R.id.straat));
        assertEquals("3581 BK Utrecht", text(utrecht, R.id.postcodeplaats));
        // The decimal separator follows the locale's number format, so it is turned into a comma
        // before comparing.
        assertEquals("1,3 km", text(utrecht, R.id.afstand).replace('.', ','));

        // with the location gone, the first row's view recycled for Zeist
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ListView list = (ListView) contact.findViewById(R.id.list);
        // Passing Utrecht's filled view as convertView makes the adapter reuse it for Zeist at
        // position 2. Once location permissions are denied, the distance must be cleared and not
        // left at Utrecht's "1,3 km".
        assertEquals("", text(list.getAdapter().getView(2, utrecht, list), R.id.afstand));
    }

    @Test
    public void anOfficeShowsItsDetailsAndItsSocialLinksOnly() {
        View utrecht = office(0).getWindow().getDecorView();
        assertEquals("Makelaardij Voorbeeld Utrecht", text(utrecht, R.id.contact_naam));
        assertEquals("Maliesingel 10", text(utrecht, R.id.contact_adres));
        assertEquals("3581 BK Utrecht", text(utrecht, R.id.contact_postcode_plaats));
        assertEquals("030-1234567", text(utrecht, R.id.contact_telefoon));
        assertEquals("www.makelaardij-voorbeeld.example", text(utrecht, R.id.contact_website));
        assertEquals("utrecht@makelaardij-voorbeeld.example", text(utrecht, R.id.contact_email));
        // Utrecht shows all seven social links.
        for (int id : SOCIAL) {
            assertEquals(View.VISIBLE, utrecht.findViewById(id).getVisibility());
        }

        ContactInformation zeist = office(1);
        for (int id : SOCIAL) {
            // Zeist has no social links, so all seven views are GONE and take no space.
            assertEquals(View.GONE, zeist.findViewById(id).getVisibility());
        }
    }

    @Test
    public void emailAndLinksOpenTheirApps() {
        ContactInformation utrecht = office(0);

        // Email goes through a chooser titled "Stuur e-mail". The wrapped intent carries the
        // office address as the first entry of EXTRA_EMAIL.
        utrecht.findViewById(R.id.contact_email).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Stuur e-mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("utrecht@makelaardij-voorbeeld.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        utrecht.findViewById(R.id.contact_website).performClick();
        assertEquals("http://www.makelaardij-voorbeeld.example", nextStarted().getDataString());
        utrecht.findViewById(R.id.twitter).performClick();
        assertEquals("http://twitter.example/mvoorbeeld", nextStarted().getDataString());
        utrecht.findViewById(R.id.linkedin).performClick();
        // Links open as ACTION_VIEW intents on their URL.
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://linkedin.example/company/makelaardijvoorbeeld", browser.getDataString());
    }

    /** Answers the CALL_PHONE request that a call has just made. */
    static void answerCall(Activity activity, int requestCode, int answer) {
        // Under Robolectric, requesting a permission starts an intent with this action. It is
        // consumed here so that the next nextStarted returns whatever follows the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        // Only a grant is recorded with the application, so a permission check made inside the
        // callback sees the answered state.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // The result is delivered by hand, with one entry for the one permission asked.
        activity.onRequestPermissionsResult(requestCode, asked, new int[]{answer});
        settle();
    }

    @Test
    public void aGrantedCallDialsTheOffice() {
        ContactInformation utrecht = office(0);
        utrecht.findViewById(R.id.contact_telefoon).performClick();
        // A granted answer is followed by the ACTION_CALL intent read next.
        answerCall(utrecht, 456, PackageManager.PERMISSION_GRANTED);

        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:030-1234567", call.getDataString());
    }

    @Test
    public void aRefusedCallOnlySaysSo() {
        ContactInformation utrecht = office(0);
        utrecht.findViewById(R.id.contact_telefoon).performClick();
        answerCall(utrecht, 456, PackageManager.PERMISSION_DENIED);
        // After a refusal a dialog appears. Its negative button leads to the toast below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        assertEquals("De app heeft geen rechten om te kunnen bellen", ShadowToast.getTextOfLatestToast());
        // Nothing else was started, so a refused call dials nothing.
        assertNull(nextStarted());
    }
}
