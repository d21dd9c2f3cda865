package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

// Represents a dismiss handler for Track Info Dialog clicks
final class DismissOnClickListener implements DialogInterface.OnClickListener {
	// Parent activity object
	final Audio86970 activity;

	// Initialize dismiss listener with passed parent activity reference
	DismissOnClickListener(final Audio86970 activityObject) {
		activity = activityObject;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Any button clears the flag, whichever one was pressed.
		activity.showingTrackInfo = false;
	}
}
