package nl.quarevia.makelaardijapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

public final class TabUtils {

    /** Don't allow instances of this class */
    private TabUtils() {}

    /**
     * Adds a tab tagged with its label that shows the label over the icon (the selected icon
     * while it is selected) and runs the intent's Activity as its content.
     */
    public static void addTab(Activity activity, TabHost tabHost, Intent intent, String label, int icon, int selectedIcon) {
        StateListDrawable drawable = new StateListDrawable();
        // States are matched in the order they were added. The selected state must come first,
        // because the empty state set below matches every state.
        drawable.addState(new int[]{android.R.attr.state_selected}, activity.getResources().getDrawable(selectedIcon));
        drawable.addState(new int[]{}, activity.getResources().getDrawable(icon));

        TextView indicator = new TextView(activity);
        indicator.setText(label);
        indicator.setGravity(Gravity.CENTER);
        indicator.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        // The tag is the label, so setCurrentTabByTag takes the label text. Two tabs with the same
        // label would share a tag.
        tabHost.addTab(tabHost.newTabSpec(label).setIndicator(indicator).setContent(intent));
    }
}
