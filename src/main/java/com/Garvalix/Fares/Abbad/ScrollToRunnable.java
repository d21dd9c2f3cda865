package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

// Scrolls a ScrollView object to the activity's saved vertical position
final class ScrollToRunnable implements Runnable {
    // Parent activity object
    final Audio86970 activity;

    // ScrollView to scroll
    final ScrollView scrollView;

    // Initialize scroll runnable object with passed parent activity reference
    ScrollToRunnable(final Audio86970 activityObject, final ScrollView scrollViewObject) {
        activity = activityObject;
        scrollView = scrollViewObject;
    }

    /**
     * The horizontal offset is always 0; only the saved vertical position is restored.
     */
    @Override
    public final void run() {
        // Scroll to the saved position
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
