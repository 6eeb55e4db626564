package nl.quarevia.makelaardijapp;

import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TabHost;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the phone: the tab screens start their tabs' Activities as a phone does. Every
 * test and the start run on it; robolectric.properties names the shadows below.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricHost {

    @Before
    public void startChildActivities() {
        ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
        ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
    }

    /** Runs the main looper until the AsyncTasks' real threads and the looper have nothing left. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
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

    @Implements(TabHost.TabSpec.class)
    public static class PassThroughTabSpec {
    }

    @Implements(TabActivity.class)
    public static class PassThroughTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class PassThroughActivityGroup extends ShadowActivity {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
