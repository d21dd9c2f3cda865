/*
 * Scrolls a ScrollView to the vertical offset saved in trackInfoScrollY of Audio86968. The legacy
 * track info callbacks reset that offset through resetTrackInfoScroll before showing dialog 2.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollRunnableLegacy implements Runnable {

	final Audio86968 player;
	final ScrollView view;
	
	//-----------------------------------------------------------------------------
	// ScrollRunnableLegacy Constructor
	//-----------------------------------------------------------------------------
	ScrollRunnableLegacy(Audio86968 p, ScrollView sv) {
		player = p;
		view = sv;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Scroll Restore Runnable
	//-----------------------------------------------------------------------------
	@Override
	public final void run() {
		// The horizontal offset is always 0.
		view.scrollTo(0, player.trackInfoScrollY);
	}
}
