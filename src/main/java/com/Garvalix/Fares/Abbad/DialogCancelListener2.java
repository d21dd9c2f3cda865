/*
 * Clears the showingTrackInfo flag of Audio86969 when the dialog this listener is attached to is
 * cancelled, for example by the back key, so the activity no longer treats the dialog as showing.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

	final Audio86969 player;
	
	//-----------------------------------------------------------------------------
	// DialogCancelListener2 Constructor
	//-----------------------------------------------------------------------------
	DialogCancelListener2(Audio86969 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Dialog Cancel Listener
	//-----------------------------------------------------------------------------
	@Override
	public final void onCancel(DialogInterface dialog) {
		// DialogOkListener clears the same flag when a dialog button is pressed.
		player.showingTrackInfo = false;
	}
}
