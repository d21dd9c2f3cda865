package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

/**
 * Runnable that displays an error message when track metadata cannot be retrieved.
 * Shows a toast notification to the user.
 *
 */
final class TrackInfoErrorRunnable5 implements Runnable {
	final Audio86974 activity;
	
	TrackInfoErrorRunnable5(Audio86974 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is closed before the toast so it does not stay open after the failure.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
