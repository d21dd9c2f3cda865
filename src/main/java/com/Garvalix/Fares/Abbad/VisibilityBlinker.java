package com.Garvalix.Fares.Abbad;

import android.view.View;

// Blinks the current time view by toggling its visibility on each run
final class VisibilityBlinker implements Runnable {
    // Parent activity object
    final Audio86970 activity;

    // Initialize visibility blinker object to work with passed activity reference
    VisibilityBlinker(final Audio86970 activityObject) {
        activity = activityObject;
    }

    @Override
    public final void run() {
        // If the view we're toggling exists
        if (activity.timeCurrent != null) {
            // Toggle visibility of the view
            if (activity.skipNextRefresh) {
                // skipNextRefresh is the blink phase: true shows the view, false hides it,
                // alternating on successive runs; a null view leaves the flag unflipped.
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }

            // Flip the flag so the next run toggles visibility again
            activity.skipNextRefresh = !activity.skipNextRefresh;
        }
    }
}
