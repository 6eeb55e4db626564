/*
 * Shows one listed property in five tabs once its JSON has been downloaded. onCreate starts
 * GrabURL for the URL built from the "key" extra. The callback stores the response in jResult,
 * builds the tabs, and takes over the taps on the fourth and fifth tab indicators to open dialogs.
 * Both dialogs rebuild the shared choices list and read the first entry of the response's "items"
 * array through getJItem. The favorite dialog saves or removes a favorite, sends email, shares, or
 * starts a CALL_PHONE permission flow that ends in onPermissionConfirmed.
 */
package nl.quarevia.makelaardijapp.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.quarevia.makelaardijapp.AsyncTaskCompleteListener;
import nl.quarevia.makelaardijapp.GrabURL;
import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.tabs.objectpresentation.Algemeen;
import nl.quarevia.makelaardijapp.tabs.objectpresentation.Fotos;
import nl.quarevia.makelaardijapp.tabs.objectpresentation.Instellingen;
import nl.quarevia.makelaardijapp.tabs.objectpresentation.Kaart;
import nl.quarevia.makelaardijapp.tabs.objectpresentation.Kenmerken;
import nl.quarevia.makelaardijapp.utils.AppPermission;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;
import nl.quarevia.makelaardijapp.utils.TabUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectPresentation extends TabActivity implements AppPermission.PermissionAffirmativeCallback {

    private static final int PERMISSION_REQUEST_CODE = 5534;
    /**
     * Set in setTabs, so it only exists after the download completes; the media dialog reuses it
     * with a "type" extra.
     */
    private Intent mediaIntent;
    /**
     * Shared by both dialogs: each builder replaces it, and the item listener reads it by index
     * when clicked.
     */
    private List<String> choices;
    /**
     * Raw response text, null until onComplete runs; getJItem parses it anew on each use.
     */
    private String jResult;
    private ObjectPresentation activity;
    private String systemid;
    /**
     * Set only when the media dialog sees a non-empty "video", so the Video choice can pass it on.
     */
    private String video;
    private AppPermission contactPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.view_objectpresentation);

        UrlImageViewHelper.setUseBitmapScaling(false);
        activity = this;

        systemid = getIntent().getStringExtra("key");

        // Tabs and listeners are set up only after the download, since every tab intent carries
        // jResult.
        AsyncTaskCompleteListener<String> cb = new AsyncTaskCompleteListener<String>() {

            @Override
            public void onComplete(String result) {

                jResult = result;

                setTabs();

                // Index 4 is the fifth indicator, matching the fifth addTab call. A click listener
                // set on it takes over the tap, and reselecting the current tab keeps the shown
                // content while the dialog opens.
                getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTabHost().setCurrentTab(getTabHost().getCurrentTab());
                        getFavorietDialog().show();
                    }
                });
                // Same for index 3, the Media tab: a tap opens the media choice dialog instead of
                // switching tabs.
                getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTabHost().setCurrentTab(getTabHost().getCurrentTab());

                        try {
                            getMediaDialog().show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        };
        new GrabURL(this, cb).execute(MakelaardijUtils.getObjectDataUrl(this, systemid));
    }

    /**
     * Each tab intent carries the full response as "jsonobject". The order of the addTab calls
     * fixes the indices that onCreate uses.
     */
    private void setTabs() {

        TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        Intent i = new Intent(activity, Algemeen.class);
        i.putExtra("jsonobject", jResult);
        TabUtils.addTab(activity, mTabHost, i, "Algemeen", R.drawable.tab_detail_home, R.drawable.tab_detail_home_selected);

        Intent kenmerkenIntent = new Intent(activity, Kenmerken.class);
        kenmerkenIntent.putExtra("jsonobject", jResult);
        TabUtils.addTab(activity, mTabHost, kenmerkenIntent, "Kenmerken", R.drawable.tab_detail_kenmerken, R.drawable.tab_detail_kenmerken_selected);


        Intent kaartIntent = new Intent(activity, Kaart.class);
        kaartIntent.putExtra("jsonobject", jResult);
        TabUtils.addTab(activity, mTabHost, kaartIntent, "Kaart", R.drawable.tab_detail_kaart, R.drawable.tab_detail_kaart);

        mediaIntent = new Intent(activity, Fotos.class);
        mediaIntent.putExtra("jsonobject", jResult);
        TabUtils.addTab(activity, mTabHost, mediaIntent, "Media", R.drawable.tab_detail_media, R.drawable.tab_detail_media);

        Intent meerIntent = new Intent(activity, Instellingen.class);
        meerIntent.putExtra("jsonobject", jResult);
        TabUtils.addTab(activity, mTabHost, meerIntent, "Meer", R.drawable.tab_detail_more, R.drawable.tab_detail_more);

    }


    /**
     * Adds one entry per available media kind. For example, 12 fotos, 0 plattegronden and a
     * non-empty "video" give ["Foto's (12)", "Video"], so which = 1 opens Video. A missing count
     * key throws, and the caller only prints it, so no dialog is shown.
     */
    private AlertDialog.Builder getMediaDialog() throws JSONException {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        choices = new ArrayList<>();
        JSONObject jItem = getJItem();

        int aantal = jItem.getJSONObject("fotos").getJSONObject("lijst").getInt("items");
        if (aantal > 0)
            choices.add("Foto's (" + aantal + ")");

        aantal = jItem.getJSONObject("plattegronden").getJSONObject("lijst").getInt("items");
        if (aantal > 0)
            choices.add("Plattegronden (" + aantal + ")");


        if (jItem.has("video") && jItem.getString("video").length() > 0) {
            choices.add("Video");
            video = jItem.getString("video");
        }

        dialog.setItems(choices.toArray(new String[choices.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String choice = choices.get(which);
                // Matches by prefix because the photo and floor-plan entries include their counts;
                // both open the same Fotos intent with a different "type" extra.
                if (choice.startsWith("Foto")) {
                    mediaIntent.putExtra("type", "fotos");
                    startActivity(mediaIntent);
                }
                if (choice.startsWith("Plattegronden")) {
                    mediaIntent.putExtra("type", "plattegronden");
                    startActivity(mediaIntent);
                }
                if (choice.startsWith("Video")) {
                    Intent videoIntent = new Intent(activity, Video.class);
                    videoIntent.putExtra("video", video);
                    startActivity(videoIntent);
                }
            }
        });

        return dialog;
    }

    /**
     * Returns the first element of the "items" array; throws JSONException when the array or its
     * first element is missing.
     */
    private JSONObject getJItem() throws JSONException {
        JSONObject jResults = new JSONObject(jResult);
        JSONObject jItem = jResults.getJSONArray("items").getJSONObject(0);
        return jItem;
    }

    /**
     * The first entry depends on whether systemid is among the stored favorites. Email is offered
     * once "naam" parses, calling only with "telefoon" and sharing only with "websiteurl". If
     * parsing fails, the list holds just the favorite entry.
     */
    private AlertDialog.Builder getFavorietDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        choices = new ArrayList<>();
        if (MakelaardijUtils.getFavoriet(activity).contains(systemid))
            choices.add("Verwijder favoriet");
        else
            choices.add("Favoriet");

        try {
            JSONObject jItem = getJItem();
            String makelaar = jItem.getString("naam");

            choices.add("E-mail " + makelaar);
            if (jItem.has("telefoon"))
                choices.add("Bel " + makelaar);
            if (jItem.has("websiteurl"))
                choices.add("Deel");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        dialog.setItems(choices.toArray(new String[choices.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String choice = choices.get(which);
                // Only one favorite branch can match, because "Verwijder favoriet" does not start
                // with "Favoriet".
                if (choice.startsWith("Verwijder favoriet")) {
                    MakelaardijUtils.removeFavoriet(activity, systemid);
                    Toast.makeText(getApplicationContext(), "Favoriet verwijderd...", Toast.LENGTH_LONG).show();
                }
                if (choice.startsWith("Favoriet")) {
                    MakelaardijUtils.saveFavoriet(activity, systemid);
                    Toast.makeText(getApplicationContext(), "Favoriet toegevoegd...", Toast.LENGTH_LONG).show();
                }

                try {
                    if (choice.startsWith("E-mail"))
                        sendEmail();
                    if (choice.startsWith("Bel"))
                        call();
                    // An exact match, unlike the prefix tests above.
                    if (choice.equals("Deel"))
                        deel();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return dialog;
    }

    private void sendEmail() throws JSONException {

        JSONObject jItem = getJItem();
        String email = jItem.getString("email");
        // Any missing key throws here, before the chooser opens.
        String subject = "Betreft: " + jItem.getString("straat") + " " + jItem.getString("plaats");


        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, "");
        try {
            Intent email_intent = Intent.createChooser(i, "Stuur e-mail");
            startActivity(email_intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Er zijn geen e-mail clients geinstalleerd", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a text/plain message through a chooser, with the address as subject and websiteurl as
     * body.
     */
    private void deel() throws JSONException {

        JSONObject jItem = getJItem();
        String url = jItem.getString("websiteurl");
        String adres = jItem.getString("straat") + " te " + jItem.getString("plaats");

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, adres);
        i.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(i, "Deel dit object"));
    }


    /**
     * Rebuilds the prompt on each use; the dialling happens in onPermissionConfirmed.
     */
    public void call() throws JSONException {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Before the first call there is no AppPermission instance to pass the results to.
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

        String tel = null;
        try {
            // The number is read from the response each time; a parse failure skips the call.
            tel = getJItem().getString("telefoon");
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + tel));

            if (AppPermission.isAuthorized(this, Manifest.permission.CALL_PHONE))
                startActivity(callIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


}
