/*
 * Shows dialog 2 for one AudioItem in Audio86968 with only its title and description, leaving
 * artist, album, year and stream lines blank. Before filling the fields, it closes dialog 3 and
 * clears the loader and the pending item through static helpers.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoRunnableLegacy implements Runnable {

	final Audio86968 player;
	final AudioItem item;

	//-----------------------------------------------------------------------------
	// TrackInfoRunnableLegacy Constructor
	//-----------------------------------------------------------------------------
	TrackInfoRunnableLegacy(Audio86968 p, AudioItem ai) {
		player = p;
		item = ai;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Post Track Info to UI Thread
	//-----------------------------------------------------------------------------
	@Override
	public final void run() {
		
		player.removeDialog(3);
		Audio86968.clearInfoLoader(player);
		Audio86968.clearInfoItem(player);
		
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		
		// The scroll offset is reset so that ScrollRunnableLegacy opens the dialog at the top;
		// showingTrackInfo is set before showDialog(2).
		Audio86968.resetTrackInfoScroll(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
