package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

/**
 * Runnable that scrolls the track info view to the saved position.
 * 
 */
final class ScrollRunnable2 implements Runnable {
	final AudioActivity activity;
	final ScrollView scrollView;
	
	ScrollRunnable2(AudioActivity activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Only the vertical offset is restored; the horizontal offset is always 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
