/*
 * Tests of the Inloggen tab (MijnNVMActivity) through its login dialog, its WebView and the
 * WebView client's callbacks. The stored "__USERNAME__" and "KI_SAVED_URL" preferences decide what
 * the tab does. A stored user gets a portal page loaded. Without one the login dialog shows. All
 * tests share the application's preferences and the static server from RobolectricHost. Any step
 * that waits on a server request calls settle() before asserting, so the AsyncTask thread and main
 * looper have finished.
 */
package nl.quarevia.makelaardijapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import nl.quarevia.makelaardijapp.tabs.MijnNVMActivity;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class InloggenTest extends RobolectricHost {

    /**
     * Base that the tab is expected to put in front of page paths such as "/Dossier" or
     * "/Redirect/".
     */
    static final String PORTAL = "https://portal.example";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static WebView webView(Activity inloggen) {
        return (WebView) inloggen.findViewById(R.id.mijnnvm);
    }

    static String loaded(Activity inloggen) {
        // A POST also shows up here, because the PostingWebView shadow's postUrl stores the body
        // and then calls loadUrl.
        return shadowOf(webView(inloggen)).getLastLoadedUrl();
    }

    /** The login dialog, which must be showing. */
    static Dialog loginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The sign-in button confirms that the latest dialog is the login dialog and not some
        // other dialog.
        assertTrue(dialog.findViewById(R.id.buttonSignIn) != null);
        return dialog;
    }

    static void signIn(String username, String password) {
        Dialog dialog = loginDialog();
        ((EditText) dialog.findViewById(R.id.editTextUserNameToLogin)).setText(username);
        ((EditText) dialog.findViewById(R.id.editTextPasswordToLogin)).setText(password);
        dialog.findViewById(R.id.buttonSignIn).performClick();
        // The sign-in request runs as an AsyncTask on another thread, so its result reaches the
        // screen only after settling.
        settle();
    }

    @Test
    public void theLoginDialogSignsInWithTheServer() {
        Activity inloggen = openTab("Inloggen");
        // A wrong password must bring the login dialog back.
        signIn("jdevries", "fout");
        Dialog again = loginDialog();
        signIn("", "");
        // Empty credentials must close the old dialog and show a new instance, and no username may
        // be stored.
        assertTrue(again != loginDialog());
        assertEquals("", MakelaardijUtils.getPreference(context(), "__USERNAME__"));

        // The password holds a space, an ampersand and digits, to check how the POST body is
        // encoded.
        signIn("jdevries", "welkom & 01");
        assertEquals("jdevries", MakelaardijUtils.getPreference(context(), "__USERNAME__"));
        assertEquals(PORTAL + "/Redirect/", loaded(inloggen));
        byte[] posted = ((RobolectricHost.PostingWebView) shadowOf(webView(inloggen))).postData;
        // Trace: "welkom & 01" becomes "welkom%20%26%2001". The space is encoded as %20 rather
        // than +, and & as %26, so it cannot split the form fields.
        assertEquals("username=jdevries&password=welkom%20%26%2001", new String(posted));
    }

    @Test
    public void aStoredUserSeesTheSavedPageAndLeavingSavesTheShownOne() {
        MakelaardijUtils.savePreference(context(), "__USERNAME__", "jdevries");
        MakelaardijUtils.savePreference(context(), "KI_SAVED_URL", PORTAL + "/Dossier");
        ActivityController<MijnNVMActivity> tab = Robolectric.buildActivity(MijnNVMActivity.class).setup();
        MijnNVMActivity inloggen = tab.get();
        // With a user stored, the saved page is loaded at start instead of the base.
        assertEquals(PORTAL + "/Dossier", loaded(inloggen));

        webView(inloggen).loadUrl(PORTAL + "/Berichten");
        tab.pause();
        // Pausing saves the page currently shown.
        assertEquals(PORTAL + "/Berichten", MakelaardijUtils.getPreference(context(), "KI_SAVED_URL"));
        tab.resume();
        webView(inloggen).loadUrl("https://elders.example/pagina");
        tab.pause();
        // A page outside the portal is not saved as itself; the base is saved instead.
        assertEquals(PORTAL, MakelaardijUtils.getPreference(context(), "KI_SAVED_URL"));
        MakelaardijUtils.savePreference(context(), "KI_SAVED_URL", PORTAL + "/Dossier");
        tab.resume();
        webView(inloggen).loadUrl(PORTAL + "/login");
        tab.pause();
        // A login page leaves the earlier saved value as it was.
        assertEquals(PORTAL + "/Dossier", MakelaardijUtils.getPreference(context(), "KI_SAVED_URL"));

        MakelaardijUtils.removePreference(context(), "KI_SAVED_URL");
        MijnNVMActivity fresh = Robolectric.buildActivity(MijnNVMActivity.class).setup().get();
        // With no saved page, a fresh tab loads the bare base.
        assertEquals(PORTAL, loaded(fresh));
    }

    @Test
    public void aLoginPageLogsOutAtTheServer() {
        MakelaardijUtils.savePreference(context(), "__USERNAME__", "jdevries");
        MijnNVMActivity inloggen = Robolectric.buildActivity(MijnNVMActivity.class).setup().get();
        // The server lives for the whole sandbox, so earlier tests may already have logged out.
        // This index picks the entry this test adds.
        int logouts = server.logouts.size();

        // Calls the client's callback directly, as if the WebView had finished a page whose URL
        // asks to log out.
        shadowOf(webView(inloggen)).getWebViewClient().onPageFinished(webView(inloggen), PORTAL + "/?logout=1");
        settle();
        assertEquals("jdevries", server.logouts.get(logouts));
        assertEquals("", MakelaardijUtils.getPreference(context(), "__USERNAME__"));
        loginDialog();
    }

    @Test
    public void aPageErrorForgetsTheUser() {
        MakelaardijUtils.savePreference(context(), "__USERNAME__", "jdevries");
        MakelaardijUtils.savePreference(context(), "KI_SAVED_URL", PORTAL + "/Dossier");
        MijnNVMActivity inloggen = Robolectric.buildActivity(MijnNVMActivity.class).setup().get();

        // A load error for the saved page must clear both the user and the saved page, and then
        // ask to sign in again.
        shadowOf(webView(inloggen)).getWebViewClient().onReceivedError(webView(inloggen), -2, "offline", PORTAL + "/Dossier");
        assertEquals("", MakelaardijUtils.getPreference(context(), "__USERNAME__"));
        assertEquals("", MakelaardijUtils.getPreference(context(), "KI_SAVED_URL"));
        loginDialog();
    }

    static Activity launchWithOpenurl() {
        Intent launch = new Intent(context(), MakelaardijAppActivity.class).putExtra("openurl", "/Dossier/42");
        MakelaardijAppActivity app = Robolectric.buildActivity(MakelaardijAppActivity.class, launch).setup().get();
        settle();
        assertEquals("Inloggen", app.getTabHost().getCurrentTabTag());
        // Launching with an "openurl" extra must switch the tab host to Inloggen. This returns
        // that tab's Activity.
        return app.getCurrentActivity();
    }

    @Test
    public void aLaunchWithOpenurlOpensThatPortalPage() {
        MakelaardijUtils.savePreference(context(), "__USERNAME__", "jdevries");
        // The "openurl" path is appended to the portal base and loaded right away for a stored
        // user.
        assertEquals(PORTAL + "/Dossier/42", loaded(launchWithOpenurl()));
    }

    @Test
    public void aLaunchWithOpenurlAsksToSignInFirst() {
        launchWithOpenurl();
        loginDialog();
        // Without a user, the requested page is kept as the saved page so it can open after
        // signing in.
        assertEquals(PORTAL + "/Dossier/42", MakelaardijUtils.getPreference(context(), "KI_SAVED_URL"));
    }
}
