package nl.quarevia.makelaardijapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TabHost;

import com.bugsnag.android.Bugsnag;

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
    public void theApplicationStartsCrashReporting() {
        assertNotNull(ReflectionHelpers.getStaticField(Bugsnag.class, "client"));
    }
}
