/*
 * Fills the Audio86974 screen's track info fields for one stream item from received metadata, then
 * shows dialog 2. It first removes dialog 3 and clears the screen's task. Then it either builds a
 * title carrying the song and a stats text of status, listeners, peak, max and bitrate, or falls
 * back to the item title with empty stats.
 */
package com.Garvalix.Fares.Abbad;

/**
 * Callback handler for stream metadata.
 * Displays track info dialog with stream status and listener counts.
 */
final class IcecastMetadataListener implements MetadataListener {
	final Audio86974 activity;
	final AudioItem item;

	IcecastMetadataListener(Audio86974 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata metadata) {
		activity.removeDialog(3);
		Audio86974.clearTrackInfoTask(activity);

		// Null and the shared empty() instance are treated alike. The test is by reference, so any
		// other StreamMetadata object takes the stats branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String delimiter = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + delimiter + delimiter + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			StringBuilder statsBuilder = new StringBuilder();
			// Any non-zero status counts as online. Each stats line except the bitrate line ends
			// with the platform line separator.
			statsBuilder.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(delimiter);
			statsBuilder.append(activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(delimiter);
			statsBuilder.append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(delimiter);
			statsBuilder.append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(delimiter);
			statsBuilder.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())));
			activity.trackInfoShoutcast = statsBuilder.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year here, so both branches blank these fields.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		Audio86974.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		// The pending item is cleared only after the fields are filled, just before dialog 2
		// opens.
		Audio86974.clearPendingTrackItem(activity);
		activity.showDialog(2);
	}
}
