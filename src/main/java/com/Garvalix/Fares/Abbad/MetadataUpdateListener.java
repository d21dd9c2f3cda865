package com.Garvalix.Fares.Abbad;

// Fills in and shows the track info dialog from retrieved stream metadata
final class MetadataUpdateListener implements MetadataListener {
    // Parent activity object
    final Audio86970 activity;

    // AudioItem used to generate the Track Info View in metadata
    final AudioItem item;

    // Initialize metadata update listener with passed audio item reference
    MetadataUpdateListener(final Audio86970 activityObject, final AudioItem audioItem) {
        item = audioItem;
        activity = activityObject;
    }

    /**
     * Closes dialog 3 and opens dialog 2 only after every trackInfo field is filled, so no value
     * from an earlier track is shown.
     */
    @Override
    public final void onMetadataReceived(final StreamMetadata metadata) {
        activity.removeDialog(3);

        activity.activeTask = null;

        // Both null and the StreamMetadata.empty() instance fall to the title-only branch; the
        // second test compares references.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            final String newLine = System.getProperty("line.separator");

            String retrievedProperty;

            // The stream title follows after a blank line only when non-empty, e.g. "Title",
            // newline, newline, "Stream".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Any non-zero status counts as online.
            if (metadata.getStatus() != 0) {
                retrievedProperty = activity.getString(R.string.metadata_status_online);
            } else {
                retrievedProperty = activity.getString(R.string.metadata_status_offline);
            }

            // Five lines: status, current and unique listeners, peak, max, bitrate.
            activity.trackInfoShoutcast = retrievedProperty + newLine +
                                          activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine +
                                          activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine +
                                          activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine +
                                          activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            // Without metadata, only the item title shows and the Shoutcast text is empty.
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Clear last known artist, album, and year
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";

        // Set extra info retrieved from the passed AudioItem
        activity.trackInfoDescription = item.getDescription();

        // Set dialog text
        activity.trackInfoScrollY = 0;

        // We're showing the track info
        activity.showingTrackInfo = true;

        // Refresh the share menu
        activity.trackInfoItem = null;

        // Show the track info dialog
        activity.showDialog(2);
    }
}
