package nl.quarevia.makelaardijapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;

import nl.quarevia.makelaardijapp.tabs.HomeActivity;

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
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MakelaardijAppActivity activity = Robolectric.setupActivity(MakelaardijAppActivity.class);

        assertEquals("Kan geen verbinding maken met het internet.", ShadowToast.getTextOfLatestToast());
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
            assertEquals(labels[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i)).getText());
        }
        assertEquals("Home", tabs.getCurrentTabTag());
        assertTrue(app.getCurrentActivity() instanceof HomeActivity);
    }

    @Test
    public void theApplicationStartsCrashReporting() {
        assertNotNull(ReflectionHelpers.getStaticField(Bugsnag.class, "client"));
    }
}
