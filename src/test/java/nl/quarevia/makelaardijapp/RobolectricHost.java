package nl.quarevia.makelaardijapp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import dataserver.DataServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the phone: the tab screens start their tabs' Activities as a phone does, and the
 * app reads its data from the data server's stand-in. Every test and the start run on it;
 * robolectric.properties names the shadows below.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricHost {

    /** The data server's stand-in on this machine, one per sandbox. */
    public static DataServer server;
    /** AsyncTasks run one after another on a real thread, as on a phone; these are not done yet. */
    private static final AtomicInteger running = new AtomicInteger();
    /**
     * One thread runs the tasks in order, one at a time, like AsyncTask's serial executor.
     */
    private static final ExecutorService asyncTasks = Executors.newSingleThreadExecutor();

    @Before
    public void startHost() throws Exception {
        ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
        ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
        // Made once per sandbox and kept across tests, so its recorded calls pile up; tests count
        // from the current size.
        if (server == null) {
            server = new DataServer(Paths.get("stubs/dataserver"));
        }
        // Set before every test, ahead of any Activity, so the app's requests go to this server.
        System.setProperty("makelaardij.url_start", server.getUrl());
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted before the task is queued, so settle never sees zero while it waits to run.
            running.incrementAndGet();
            asyncTasks.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still counts as done and settle does not
                    // wait it out.
                    running.decrementAndGet();
                }
            });
        });
    }

    /** A phone that knows where it is, near Utrecht Centraal, and may tell the app. */
    public static void locate() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.0894);
        location.setLongitude(5.1100);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Launches the app, chooses a tab and returns that tab's Activity. */
    public static Activity openTab(String tag) {
        MakelaardijAppActivity app = Robolectric.setupActivity(MakelaardijAppActivity.class);
        settle();
        app.getTabHost().setCurrentTabByTag(tag);
        settle();
        return app.getCurrentActivity();
    }

    /** How many rows the list shows under its header. */
    public static int rows(Activity activity) {
        // Minus one for the header at position 0.
        return ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount() - 1;
    }

    /** Row i (from 0) of a list under its header, as the list's adapter builds it. */
    public static View row(Activity activity, int i) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // i + 1 skips the header; a null convertView makes the adapter build a new row.
        return list.getAdapter().getView(i + 1, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The URL of the image that an ImageView shows, once UrlImageViewHelper has loaded it. */
    public static String shownUrl(View image) {
        // Read by reflection from the drawable's mUrl field; fails if the drawable has none.
        return ReflectionHelpers.getField(((ImageView) image).getDrawable(), "mUrl");
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the AsyncTasks' thread and the looper have nothing left. */
    public static void settle() {
        // At most 1000 rounds with 10 ms sleeps, about ten seconds, before the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both checks are needed: a finished task may have posted work to the looper, and
            // looper work may start another task.
            if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the app did not settle");
    }

    /** Robolectric's own shadow never starts a tab's Activity; the real TabHost does. */
    @Implements(TabHost.class)
    public static class PassThroughTabHost extends ShadowViewGroup {
    }

    /**
     * Empty, like the shadows around it, so the framework's own code runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class PassThroughTabSpec {
    }

    @Implements(TabActivity.class)
    public static class PassThroughTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class PassThroughActivityGroup extends ShadowActivity {
    }

    /** Robolectric's WebView drops a POST; this one loads its URL and keeps what was posted. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        public byte[] postData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Kept before loading, so getLastLoadedUrl gives the posted URL and postData its body.
            this.postData = postData;
            loadUrl(url);
        }
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // No intent counts as an SDK-sandbox one, so every Activity starts as a plain one.
            return false;
        }
    }
}
