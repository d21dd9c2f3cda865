package com.Garvalix.Fares.Abbad;

/**
 * Builds the track-info dialog for a stream from its metadata, or from the item alone when there
 * is none.
 */
final class MetadataCallbackLegacy implements MetadataListener {

	final Audio86969 player;
	final AudioItem item;
	
	//-----------------------------------------------------------------------------
	// MetadataCallbackLegacy Constructor
	//-----------------------------------------------------------------------------
	MetadataCallbackLegacy(Audio86969 p, AudioItem ai) {
		player = p;
		item = ai;
	}

	//-----------------------------------------------------------------------------
	// Public Callback (Metadata Callback)
	//-----------------------------------------------------------------------------
	@Override
	public final void onMetadata(StreamMetadata metadata) {
		
		player.removeDialog(3);
		Audio86969.clearTrackInfo(player);
		
		// The empty check compares by reference with StreamMetadata.getEmpty().
		if (metadata != null && metadata != StreamMetadata.getEmpty()) {
			
			String newLine = System.getProperty("line.separator");
			
			if (metadata.getStreamTitle().length() > 0) {
				// The stream title follows a blank line, for example "Title", "", "Song".
				player.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getStreamTitle();
			} else {
				player.trackInfoTitle = item.getTitle();
			}
			
			// Five lines: online or offline by non-zero status, then current and unique listeners,
			// peak, maximum, and bitrate.
			player.trackInfoShoutcast = (metadata.getStatus() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline))
						+ newLine
						+ player.getString(R.string.metadata_current_listeners, metadata.getListenerCount(), metadata.getUniqueListeners())
						+ newLine
						+ player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
						+ newLine
						+ player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
						+ newLine
						+ player.getString(R.string.metadata_bitrate, metadata.getBitrate());
			
		} else {
			player.trackInfoTitle = item.getTitle();
			player.trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always blank for streams.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoDetails = item.getDescription();
		
		Audio86969.populateTrackInfo(player);
		player.showingTrackInfo = true;
		
		Audio86969.prepareTrackInfoDialog(player);
		player.showDialog(2);
	}
}
