/*
 * Flips timeCurrent of Audio86969 between visible and invisible on each run, using the stopped
 * field as the phase flag, so repeated runs make the label blink.
 */
package com.Garvalix.Fares.Abbad;

import android.view.View;

final class ViewBlinkRunnableAlt implements Runnable {

	final Audio86969 player;

	//-----------------------------------------------------------------------------
	// ViewBlinkRunnableAlt Constructor
	//-----------------------------------------------------------------------------
	ViewBlinkRunnableAlt(Audio86969 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Blink Timer
	//-----------------------------------------------------------------------------
	@Override
	public final void run() {
		// Without the view, stopped is not flipped either.
		if (player.timeCurrent != null) {
			
			if (player.stopped) {
				player.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				player.timeCurrent.setVisibility(View.INVISIBLE);
			}
			
			// Example: with stopped false, this run hides the label and sets it to true; the next
			// run shows the label and sets it back to false.
			player.stopped = !player.stopped;
		}
		
	}
}
