/*
 * When a dialog is cancelled and a track info task exists, cancels the task with interruption
 * allowed, clears the screen's pending item and task, and removes dialog 3. With no task it does
 * nothing.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that cancels the ongoing track info fetch task.
 * 
 */
final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
	final Audio86974 activity;
	
	CancelTaskListener4(Audio86974 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio86974.clearPendingTrackItem(activity);
			Audio86974.clearTrackInfoTask(activity);
			activity.removeDialog(3);
		}
	}
}
