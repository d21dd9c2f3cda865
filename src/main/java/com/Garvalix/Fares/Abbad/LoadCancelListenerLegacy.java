/*
 * Cancels the pending info load of Audio86968 when the user cancels loading dialog 3, and clears
 * the load state through the activity's static helpers, so that a later request starts from
 * nothing.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class LoadCancelListenerLegacy implements DialogInterface.OnCancelListener {

	final Audio86968 player;
	
	//-----------------------------------------------------------------------------
	// LoadCancelListenerLegacy Constructor
	//-----------------------------------------------------------------------------
	LoadCancelListenerLegacy(Audio86968 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Load Cancel Listener
	//-----------------------------------------------------------------------------
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Nothing happens when no info loader is set, so a repeated cancel has no effect.
		if (player.infoLoader != null) {
			// cancel(true) may interrupt the worker thread; the item and the loader are then
			// cleared before dialog 3 is removed.
			player.infoLoader.cancel(true);
			Audio86968.clearInfoItem(player);
			Audio86968.clearInfoLoader(player);
			player.removeDialog(3);
		}
	}
}
