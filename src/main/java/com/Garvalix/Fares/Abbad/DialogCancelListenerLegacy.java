/*
 * Clears the showingTrackInfo flag of Audio86968 when the dialog this listener is attached to is
 * cancelled, for example by the back key, so the activity no longer treats the dialog as showing.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class DialogCancelListenerLegacy implements DialogInterface.OnCancelListener {

	final Audio86968 player;
	
	//-----------------------------------------------------------------------------
	// DialogCancelListenerLegacy Constructor
	//-----------------------------------------------------------------------------
	DialogCancelListenerLegacy(Audio86968 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Dialog Cancel Listener
	//-----------------------------------------------------------------------------
	@Override
	public final void onCancel(DialogInterface dialog) {
		// DialogOkListenerLegacy clears the same flag when a dialog button is pressed.
		player.showingTrackInfo = false;
	}
}
