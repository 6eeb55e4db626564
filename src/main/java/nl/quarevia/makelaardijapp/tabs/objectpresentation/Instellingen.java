package nl.quarevia.makelaardijapp.tabs.objectpresentation;

import android.app.Activity;

/**
 * Content of the detail screen's "Meer" tab; ObjectPresentation turns a click on that tab into a
 * dialog.
 */
public class Instellingen extends Activity {
}
