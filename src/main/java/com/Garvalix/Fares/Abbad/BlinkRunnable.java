/*
 * Toggles Audio86979's current-time view between visible and invisible on each run, using
 * dialogShown as the phase flag, so repeated posting makes the time blink.
 */
package com.Garvalix.Fares.Abbad;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio86979 activity;

    BlinkRunnable(Audio86979 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.dialogShown) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // When the view is null the flag is left unchanged.
            activity.dialogShown = !activity.dialogShown;
        }
    }
}
