/*
 * Checks what launching MakelaardijAppActivity does. With no active network it only shows a toast
 * and builds no tabs. Otherwise it shows five labelled tabs with Home current. It also covers the
 * crash-reporting client that application start sets up, and push registration. Every launch sends
 * a registration id to the server. The stored id is reused until the package's versionCode
 * changes, which forces a new one. Indexes into server.registrations start from a count taken
 * first, since the server is shared across tests.
 */
package nl.quarevia.makelaardijapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;

import nl.quarevia.makelaardijapp.tabs.HomeActivity;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends RobolectricHost {

    @Test
    public void withoutNetworkTheLaunchOnlySaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is how the app sees "offline" here.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MakelaardijAppActivity activity = Robolectric.setupActivity(MakelaardijAppActivity.class);

        assertEquals("Kan geen verbinding maken met het internet.", ShadowToast.getTextOfLatestToast());
        // No tabs are added when the launch stops at the network check.
        assertEquals(0, ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
    }

    @Test
    public void theLaunchShowsFiveTabsWithHomeCurrent() {
        MakelaardijAppActivity app = Robolectric.setupActivity(MakelaardijAppActivity.class);
        settle();
        TabHost tabs = app.getTabHost();
        String[] labels = {"Home", "Favoriet", "Zoeken", "Contact", "Inloggen"};
        assertEquals(labels.length, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < labels.length; i++) {
            // Order matters: tab i must carry labels[i].
            assertEquals(labels[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i)).getText());
        }
        assertEquals("Home", tabs.getCurrentTabTag());
        assertTrue(app.getCurrentActivity() instanceof HomeActivity);
    }

    @Test
    public void theApplicationStartsCrashReporting() {
        // Reflection reads the library's static client, which is set only once crash reporting has
        // been started when the application was created.
        assertNotNull(ReflectionHelpers.getStaticField(Bugsnag.class, "client"));
    }

    @Test
    public void theLaunchRegistersForPushMessagesOnce() {
        Context context = RuntimeEnvironment.getApplication();
        int sent = server.registrations.size();
        Robolectric.setupActivity(MakelaardijAppActivity.class);
        settle();
        String regId = MakelaardijUtils.getRegistrationId(context);
        // register builds the id from the first sender id, the package name and a random UUID, so
        // only its prefix is predictable.
        assertTrue(regId.startsWith("YOUR_GCM_SENDER_ID-"));
        assertEquals(regId, server.registrations.get(sent));

        Robolectric.setupActivity(MakelaardijAppActivity.class);
        settle();
        // A second launch sends the same stored id again rather than registering anew.
        assertEquals(regId, server.registrations.get(sent + 1));
        assertEquals(regId, MakelaardijUtils.getRegistrationId(context));

        // Raising the installed versionCode to 2 makes the stored id count as stale.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        Robolectric.setupActivity(MakelaardijAppActivity.class);
        settle();
        assertNotEquals(regId, server.registrations.get(sent + 2));
        // The new id is both sent and stored.
        assertEquals(server.registrations.get(sent + 2), MakelaardijUtils.getRegistrationId(context));
    }
}
