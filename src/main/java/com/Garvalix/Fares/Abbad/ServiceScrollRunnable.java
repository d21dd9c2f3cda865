/*
 * Scrolls the given ScrollView down to Audio86983's trackInfoScrollY with x fixed at 0; as a
 * Runnable it can be posted to run after layout.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ServiceScrollRunnable implements Runnable {

    final Audio86983 activity;
    final ScrollView scrollView;

    ServiceScrollRunnable(Audio86983 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
