package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

/**
 * Dialog button listener that resets the track info showing flag.
 * 
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener {
	final Audio86974 activity;
	
	DialogClickListener2(Audio86974 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button clears the flag; which button was pressed is not checked.
		activity.showingTrackInfo = false;
	}
}
