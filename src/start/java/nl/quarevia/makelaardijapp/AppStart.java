/*
 * Runs the app headlessly under Robolectric as a JUnit method. It first gives the device a
 * location. It then resolves the package's launcher activity from its launch intent, builds it and
 * lets queued work finish. Finally it writes the visible text of the screen and any latest toast
 * to standard out and renders the decor view to a PNG file. print and save act only on the
 * finished screen, so they run after settle.
 */
package nl.quarevia.makelaardijapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (not a test): with the data server's stand-in running and a phone that knows its
 * location, launches what the phone's launcher would, lets it settle, prints what the screen shows
 * and saves a screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends RobolectricHost {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        locate();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names its activity only by class name, so the class is loaded by
        // reflection and narrowed to Activity for buildActivity. A class that is not an Activity
        // makes asSubclass throw ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(screen, "  ");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        save(screen, "target/start.png");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree, so text inside
        // hidden or gone containers is never printed. The indent is passed down unchanged, so the
        // output is a flat list with no nesting shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, String path) throws IOException {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. PNG is lossless, so the quality value 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}
