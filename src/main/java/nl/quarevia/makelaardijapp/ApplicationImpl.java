/*
 * Starts Bugsnag error reporting when the application object is created.
 */
package nl.quarevia.makelaardijapp;

import android.app.Application;

import com.bugsnag.android.Bugsnag;

public class ApplicationImpl extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Bugsnag.init(this);
    }
}
