/*
 * Shows a contact card built from the JSON string in the launching intent's "jsonobject" extra,
 * and offers email, website and phone actions on it. onCreate fills the text views, hides social
 * buttons that have no link, and keeps "telefoon" in tel. sendEmail and openWebsite parse the
 * extra again on each tap. call builds a new CALL_PHONE prompt with this activity as its callback.
 * Permission results pass through onRequestPermissionsResult, and onPermissionConfirmed dials tel.
 */
package nl.quarevia.makelaardijapp.views;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.utils.AppPermission;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInformation extends Activity implements AppPermission.PermissionAffirmativeCallback {

    private static final int PERMISSION_REQUEST_CODE = 456;
    /**
     * Rebuilt on every call() and null before the first one, which is why
     * onRequestPermissionsResult checks it.
     */
    private AppPermission contactPermission;
    /**
     * Read once in onCreate and used only to build the tel: URI in onPermissionConfirmed; it stays
     * null if the extra could not be parsed.
     */
    private String tel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.view_contactinformation);

        // A JSONException here only leaves the later fields unfilled; the activity still opens and
        // tel is read separately below.
        try {
            fillView();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The extra is parsed a second time instead of being shared with fillView, so a
            // failure in fillView does not stop tel from being set when "telefoon" exists.
            JSONObject jObject = new JSONObject(getIntent().getStringExtra("jsonobject"));
            tel = jObject.getString("telefoon");

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * getString throws on a missing key, so one missing required key leaves every later text view
     * unfilled and all social buttons visible.
     */
    private void fillView() throws JSONException {
        ((TextView) findViewById(R.id.contactgegevens)).setTextColor(MakelaardijUtils.getColor(this));

        Intent i = getIntent();
        JSONObject jObject;
        jObject = new JSONObject(i.getStringExtra("jsonobject"));
        String txt;

        txt = jObject.getString("naam");
        ((TextView) findViewById(R.id.contact_naam)).setText(txt);

        txt = jObject.getString("straat");
        ((TextView) findViewById(R.id.contact_adres)).setText(txt);

        txt = jObject.getString("postcodeplaats");
        ((TextView) findViewById(R.id.contact_postcode_plaats)).setText(txt);

        txt = jObject.getString("telefoon");
        ((TextView) findViewById(R.id.contact_telefoon)).setText(txt);

        txt = jObject.getString("website");
        ((TextView) findViewById(R.id.contact_website)).setText(txt);

        txt = jObject.getString("email");
        ((TextView) findViewById(R.id.contact_email)).setText(txt);

        // GONE removes the button from the layout. For example, "twitter": "" or no twitter key
        // hides that button, while a non-empty value keeps it.
        if (!jObject.has("facebook") || jObject.getString("facebook").length() == 0)
            findViewById(R.id.facebook).setVisibility(View.GONE);
        if (!jObject.has("google") || jObject.getString("google").length() == 0)
            findViewById(R.id.google).setVisibility(View.GONE);
        if (!jObject.has("twitter") || jObject.getString("twitter").length() == 0)
            findViewById(R.id.twitter).setVisibility(View.GONE);
        if (!jObject.has("youtube") || jObject.getString("youtube").length() == 0)
            findViewById(R.id.youtube).setVisibility(View.GONE);
        if (!jObject.has("linkedin") || jObject.getString("linkedin").length() == 0)
            findViewById(R.id.linkedin).setVisibility(View.GONE);
        if (!jObject.has("instagram") || jObject.getString("instagram").length() == 0)
            findViewById(R.id.instagram).setVisibility(View.GONE);
        if (!jObject.has("pinterest") || jObject.getString("pinterest").length() == 0)
            findViewById(R.id.pinterest).setVisibility(View.GONE);

    }


    /**
     * Reads "email" again from the extra; if parsing fails, email stays null and the send intent
     * is still built with that null recipient.
     */
    public void sendEmail(View view) {

        String email = null;
        try {
            JSONObject jObject = new JSONObject(getIntent().getStringExtra("jsonobject"));
            email = jObject.getString("email");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // The chooser lets the user pick a mail app; when no activity can take it, the catch
            // shows a toast instead.
            Intent email_intent = Intent.createChooser(i, "Stuur e-mail");
            startActivity(email_intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Er zijn geen e-mail clients geinstalleerd", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the JSON key from the tapped view's id: each social button id has its own key, and any
     * other view falls back to "website".
     */
    public void openWebsite(View view) {
        String website = null;
        try {
            JSONObject jObject = new JSONObject(getIntent().getStringExtra("jsonobject"));

            if (view.getId() == R.id.facebook)
                website = jObject.getString("facebook");
            else if (view.getId() == R.id.google)
                website = jObject.getString("google");
            else if (view.getId() == R.id.linkedin)
                website = jObject.getString("linkedin");
            else if (view.getId() == R.id.youtube)
                website = jObject.getString("youtube");
            else if (view.getId() == R.id.twitter)
                website = jObject.getString("twitter");
            else if (view.getId() == R.id.instagram)
                website = jObject.getString("instagram");
            else if (view.getId() == R.id.pinterest)
                website = jObject.getString("pinterest");
            else
                website = jObject.getString("website");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A parse failure leaves website null, and nothing is opened.
        if (website != null) {

            if (!(website.startsWith("http://") || website.startsWith("https://"))) {
                website = "http://" + website;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Er is geen app geinstalleerd om de link te openen", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each tap rebuilds the prompt and asks AppPermission to check CALL_PHONE; the dialling itself
     * happens in onPermissionConfirmed.
     */
    public void call(View view) {
        initPermissionPrompt();
        contactPermission.checkPermission();
    }

    private void initPermissionPrompt() {
        contactPermission = new AppPermission(this, PERMISSION_REQUEST_CODE);
        contactPermission.setmAffirmativeCallback(this);

        contactPermission.setShowDeniedDialog(true);
        contactPermission.setForcePrompt(true);

        String deniedMsg = "Zonder deze permissie is het niet mogelijk om vanuit de app te gaan bellen.";
        contactPermission.addPermission(Manifest.permission.CALL_PHONE);
        deniedMsg += " Weet je zeker dat je dit wilt uitzetten?";


        contactPermission.setmDeniedMsg(deniedMsg);
        contactPermission.setmDeniedNeverAskTitle("Bellen niet mogelijk");
        contactPermission.setmDeniedNeverAskMsg("De app heeft geen rechten om te bellen. Wil je toch bellen, sta het bellen dan toe in je app instellingen");
    }

    /**
     * Passes results on to the current AppPermission; before the first call there is no instance
     * to pass them to.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (contactPermission != null) {
            contactPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionConfirmed(Map<String, Boolean> grantMap, boolean allGranted, boolean prompted) {
        // The toast shows only when a prompt was shown and not all permissions were granted.
        if (allGranted || !prompted) {
        } else {
            Toast.makeText(this, "De app heeft geen rechten om te kunnen bellen", Toast.LENGTH_SHORT).show();
        }

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + tel));

        // The call starts only if CALL_PHONE is held at this moment, checked apart from the flags
        // passed in.
        if (AppPermission.isAuthorized(this, Manifest.permission.CALL_PHONE))
             startActivity(callIntent);
    }
}
