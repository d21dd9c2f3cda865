/*
 * Shows dialog 2 for one AudioItem in Audio86969 with only its title and description, leaving
 * artist, album, year and stream lines blank. Before filling the fields, it closes dialog 3 and
 * clears loadTask and pendingTrackInfoItem.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoRunnable implements Runnable {

	final Audio86969 player;
	final AudioItem item;

	//-----------------------------------------------------------------------------
	// TrackInfoRunnable Constructor
	//-----------------------------------------------------------------------------
	TrackInfoRunnable(Audio86969 p, AudioItem ai) {
		player = p;
		item = ai;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Post Track Info to UI Thread
	//-----------------------------------------------------------------------------
	@Override
	public final void run() {
		
		player.removeDialog(3);
		player.loadTask = null;
		player.pendingTrackInfoItem = null;
		
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		
		// Reset to 0 so that ScrollRunnable opens the dialog at the top; showingTrackInfo is set
		// before showDialog(2).
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
