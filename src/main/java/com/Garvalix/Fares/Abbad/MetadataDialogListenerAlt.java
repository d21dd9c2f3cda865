/*
 * Builds the info dialog text for a PlaylistScreenAlt from received stream metadata, then swaps
 * dialog 3 for dialog 2. Genre, name and description are always blanked, and the URL comes from
 * the item's link.
 */
package com.Garvalix.Fares.Abbad;

final class MetadataDialogListenerAlt implements MetadataListener {
	MetadataDialogListenerAlt(final PlaylistScreenAlt pc, final AudioItem item) {
		this.activity = pc;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(final StreamMetadata metadata) {
		activity.removeDialog(3);
		PlaylistScreenAlt.clearTrackInfo(activity);
		// Both null and the shared empty metadata instance fall back to the bare title with an
		// empty status.
		if(metadata != null && metadata != StreamMetadata.empty()) {
			final String newline = System.getProperty("line.separator");
			// Example: a description of length 0 leaves the title as the item title alone, with no
			// blank lines appended.
			if(metadata.getDescription().length() > 0)
				activity.infoTitle = item.getTitle() + newline + newline + metadata.getDescription();
			else
				activity.infoTitle = item.getTitle();
			activity.infoStatus =
					(metadata.getStatus()!=0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + newline +
					activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline +
					activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline +
					activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline +
					activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else {
			activity.infoTitle = item.getTitle();
			activity.infoStatus = "";
		}
		activity.infoGenre = "";
		activity.infoName = "";
		activity.infoDescription = "";
		activity.infoUrl = item.getLink();
		PlaylistScreenAlt.loadTrackInfo(activity);
		activity.infoDialogVisible = true;
		PlaylistScreenAlt.updateInfoDisplay(activity);
		activity.showDialog(2);
	}

	final PlaylistScreenAlt activity;
	final AudioItem item;
}
