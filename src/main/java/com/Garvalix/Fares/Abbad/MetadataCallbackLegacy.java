/*
 * Receives stream metadata for one AudioItem, copies it into the track info fields of Audio86969
 * and shows dialog 2. The loading dialog 3 is removed and loadTask is cleared first, so the
 * loading state ends whether or not metadata arrived. With metadata, the song title is added to
 * the title as its own paragraph and status lines are built from string resources. Without
 * metadata, only the item title and description are filled.
 */
package com.Garvalix.Fares.Abbad;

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
	public final void onMetadataReceived(StreamMetadata metadata) {
		
		player.removeDialog(3);
		player.loadTask = null;
		
		// The empty check compares by reference with StreamMetadata.empty().
		if (metadata != null && metadata != StreamMetadata.empty()) {
			
			// The platform line separator is used both inside the title and between the status
			// lines.
			String newLine = System.getProperty("line.separator");
			
			// Example: item title Radio and song title Tune give Radio, a blank line, then Tune;
			// an empty song title leaves just Radio.
			if (metadata.getSongTitle().length() > 0) {
				player.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				player.trackInfoTitle = item.getTitle();
			}
			
			// A status of 0 reads as offline and any other value as online; the other lines fill
			// the listener counts and bitrate into formatted resources.
			player.trackInfoShoutcast = (metadata.getStatus() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline))
						+ newLine
						+ player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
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
		
		// Artist, album and year stay blank on this path, so the dialog shows title, status lines
		// and description.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoDescription = item.getDescription();
		
		// Reset to 0 so that ScrollRunnable opens the new dialog at the top.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		
		// Every field the dialog reads is set before showDialog(2) runs.
		player.pendingTrackInfoItem = null;
		player.showDialog(2);
	}
}
