package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * The action bar of every screen: a screen's entry in the dashboard arrays gives its title, home
 * goes up to the dashboard and About opens dialog 0.
 */
final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /** The screen's index in activity_000_classes, or -1 when it has no dashboard entry. */
    static int getThemeId(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        return Arrays.asList(classes).indexOf(activity.getClass().getSimpleName());
    }

    static void setDisplayOptions(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /** Shows the dashboard title of the screen at index in the action bar. */
    static void applyTheme(Activity activity, ActionBar actionBar, int index) {
        if (index >= 0) {
            setTitle(actionBar, activity.getResources().getStringArray(R.array.activity_000_titles)[index]);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /** The title set in onCreate stays on the bar, so a restart has nothing to redo. */
    static void updateTheme(ActionBar actionBar, int index) {
    }

    static String getAppName(Context context, int index) {
        return context.getString(R.string.app_name);
    }

    static Object findActionBar(Activity activity) {
        return activity.getActionBar();
    }

    /** Home goes up to the dashboard and About opens dialog 0; other items are not handled. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(activity, Dashboard_000.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }
}
