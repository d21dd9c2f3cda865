/*
 * Clears the showingTrackInfo flag of Audio86969 when a button of the dialog this listener is
 * attached to is pressed. DialogCancelListener2 covers the cancel path.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

	final Audio86969 player;
	
	//-----------------------------------------------------------------------------
	// DialogOkListener Constructor
	//-----------------------------------------------------------------------------
	DialogOkListener(Audio86969 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Dialog OK Listener
	//-----------------------------------------------------------------------------
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button has the same effect.
		player.showingTrackInfo = false;
	}
}
