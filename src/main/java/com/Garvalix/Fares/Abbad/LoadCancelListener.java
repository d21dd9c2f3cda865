/*
 * Cancels the pending load of Audio86969 when the user cancels loading dialog 3, and clears the
 * load state so that a later request starts from nothing.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {

	final Audio86969 player;
	
	//-----------------------------------------------------------------------------
	// LoadCancelListener Constructor
	//-----------------------------------------------------------------------------
	LoadCancelListener(Audio86969 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Load Cancel Listener
	//-----------------------------------------------------------------------------
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Nothing happens when no load task is set, so a repeated cancel has no effect.
		if (player.loadTask != null) {
			// cancel(true) may interrupt the worker thread; both fields are then cleared before
			// dialog 3 is removed.
			player.loadTask.cancel(true);
			player.pendingTrackInfoItem = null;
			player.loadTask = null;
			player.removeDialog(3);
		}
	}
}
