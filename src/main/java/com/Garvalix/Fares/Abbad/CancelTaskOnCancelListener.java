package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

// Represents task cancellation handling if the dialog is cancelled while processing
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
	// Parent activity object
	final Audio86970 activity;

	// Initialize cancel task listener with passed parent activity reference
	CancelTaskOnCancelListener(final Audio86970 activityObject) {
		activity = activityObject;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// With no active task nothing happens, not even removing dialog 3.
		if (activity.activeTask != null) {
			// true allows the running task's thread to be interrupted.
			activity.activeTask.cancel(true);

			activity.trackInfoItem = null;
			activity.activeTask = null;
			activity.removeDialog(3);
		}
	}
}
