package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

/**
 * Runnable that scrolls the track info view to the saved position.
 * 
 */
final class ScrollRunnable2 implements Runnable {
	final Audio86974 activity;
	final ScrollView scrollView;
	
	ScrollRunnable2(Audio86974 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Only the vertical offset is restored; the horizontal offset is always 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
