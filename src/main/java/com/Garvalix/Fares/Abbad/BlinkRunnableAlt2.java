package com.Garvalix.Fares.Abbad;

import android.view.View;

/**
 * Runnable that creates the blinking effect on the current time display.
 * Toggles visibility to create the classic "VCR style" blinking clock.
 *
 */
final class BlinkRunnableAlt2 implements Runnable {
    final Audio86978 activity;

    BlinkRunnableAlt2(Audio86978 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // The flag gives this run's visibility and is flipped afterwards, so successive runs
            // alternate between shown and hidden. Without a view the flag is left alone.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
