/*
 * Handles the track info result for one AudioItem in Audio86968. It closes loading dialog 3,
 * clears the loader through a static helper, fills the track info fields and opens dialog 2. A
 * null info blanks artist, album and year instead of failing, and the stream field is always empty
 * here.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoCallbackLegacy implements TrackInfoListener {

	final Audio86968 player;
	final AudioItem item;
	
	//-----------------------------------------------------------------------------
	// TrackInfoCallbackLegacy Constructor
	//-----------------------------------------------------------------------------
	TrackInfoCallbackLegacy(Audio86968 p, AudioItem ai) {
		player = p;
		item = ai;
	}

	//-----------------------------------------------------------------------------
	// Public Callback (Track Info Callback)
	//-----------------------------------------------------------------------------
	@Override
	public final void onTrackInfo(TrackInfo info) {
		
		player.removeDialog(3);
		Audio86968.clearInfoLoader(player);
		
		// The title always comes from the item, not from the fetched info.
		player.trackInfoTitle = item.getTitle();
		
		if (info != null) {
			
			player.trackInfoArtist = info.getArtist();
			player.trackInfoAlbum = info.getAlbum();
			player.trackInfoYear = info.getYear();
			
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		
		// The scroll offset is reset so that ScrollRunnableLegacy opens the new dialog at the top.
		Audio86968.resetTrackInfoScroll(player);
		player.showingTrackInfo = true;
		
		// The pending item is cleared only after every field the dialog reads is set.
		Audio86968.clearInfoItem(player);
		player.showDialog(2);
	}
}
