/*
 * Ends a failed track info load in Audio86968 by closing loading dialog 3 and showing a long toast
 * with the unable_to_get_track_info message.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class TrackInfoErrorRunnableLegacy implements Runnable {

	final Audio86968 player;
	
	//-----------------------------------------------------------------------------
	// TrackInfoErrorRunnableLegacy Constructor
	//-----------------------------------------------------------------------------
	TrackInfoErrorRunnableLegacy(Audio86968 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Post Track Info Error to UI Thread
	//-----------------------------------------------------------------------------
	@Override
	public final void run() {
		// The loader and pending item are left as they are here, unlike in
		// TrackInfoRunnableLegacy.
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
