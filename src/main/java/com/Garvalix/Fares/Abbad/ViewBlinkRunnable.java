/*
 * Flips currentTimeView of Audio86968 between visible and invisible on each run, using dialogShown
 * as the phase flag, so repeated runs make the label blink.
 */
package com.Garvalix.Fares.Abbad;

import android.view.View;

final class ViewBlinkRunnable implements Runnable {

	final Audio86968 player;
	
	//-----------------------------------------------------------------------------
	// ViewBlinkRunnable Constructor
	//-----------------------------------------------------------------------------
	ViewBlinkRunnable(Audio86968 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Blink Timer
	//-----------------------------------------------------------------------------
	@Override
	public final void run() {
		// Without the view, dialogShown is not flipped either.
		if (player.currentTimeView != null) {
			if (player.dialogShown) {
				player.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				player.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Example: with dialogShown false, this run hides the label and sets it to true; the
			// next run shows the label and sets it back to false.
			player.dialogShown = !player.dialogShown;
		}
	}
}
