/*
 * Captures an activity and an intent so that running this Runnable later starts that intent from
 * that activity.
 */
package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one intent from one activity when run.
 */
final class IntentLauncher implements Runnable {

    private final Activity activity;

    private final Intent intent;

    IntentLauncher(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
