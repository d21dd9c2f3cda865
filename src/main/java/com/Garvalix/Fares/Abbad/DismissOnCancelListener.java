package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

// Represents a dismiss handler for Track Info Dialog cancellations
final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	// Parent activity object
	final Audio86970 activity;

	// Initialize dismiss listener with passed parent activity reference
	DismissOnCancelListener(final Audio86970 activityObject) {
		activity = activityObject;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Back or outside cancel clears the flag, as a button click does.
		activity.showingTrackInfo = false;
	}
}
