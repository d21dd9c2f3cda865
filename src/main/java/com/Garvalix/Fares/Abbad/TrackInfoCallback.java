/*
 * Handles the track info result for one AudioItem in Audio86969. It closes loading dialog 3,
 * clears loadTask, fills the track info fields and opens dialog 2. A null info blanks artist,
 * album and year instead of failing, and the stream field is always empty here, unlike in
 * MetadataCallbackLegacy.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoCallback implements TrackInfoListener {

	final Audio86969 player;
	final AudioItem item;

	//-----------------------------------------------------------------------------
	// TrackInfoCallback Constructor
	//-----------------------------------------------------------------------------
	TrackInfoCallback(Audio86969 p, AudioItem ai) {
		player = p;
		item = ai;
	}

	//-----------------------------------------------------------------------------
	// Public Callback (Track Info Callback)
	//-----------------------------------------------------------------------------
	@Override
	public final void onTrackInfo(TrackInfo info) {
		
		player.removeDialog(3);
		player.loadTask = null;
		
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
		
		// Reset to 0 so that ScrollRunnable opens the new dialog at the top.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		
		// pendingTrackInfoItem is cleared only after every field the dialog reads is set.
		player.pendingTrackInfoItem = null;
		player.showDialog(2);
	}
}
