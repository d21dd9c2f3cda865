package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that simply resets the track info showing flag.
 *
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {
	final Audio86974 activity;
	
	DismissCancelListener(Audio86974 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Backing out of the dialog clears the flag so track info is no longer treated as showing.
		activity.showingTrackInfo = false;
	}
}
