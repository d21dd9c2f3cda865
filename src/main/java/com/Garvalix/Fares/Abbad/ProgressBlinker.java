/*
 * Toggles the blink view once per run: it applies the current blinkOn flag and then inverts it, so
 * successive runs alternate VISIBLE and INVISIBLE. It does not reschedule itself.
 */
package com.Garvalix.Fares.Abbad;

import android.view.View;

final class ProgressBlinker implements Runnable {
    ProgressBlinker(final PlaylistScreen pc) {
        this.activity = pc;
    }

    @Override
    public final void run() {
        if(activity.blinkView != null) {
            if(activity.blinkOn)
                activity.blinkView.setVisibility(View.VISIBLE);
            else
                activity.blinkView.setVisibility(View.INVISIBLE);
            activity.blinkOn = !activity.blinkOn;
        }
    }

    final PlaylistScreen activity;
}
