/*
 * Fills a PlaylistScreen's info fields from received stream metadata and shows dialog 2 in place
 * of dialog 3. With usable metadata the title gets the stream description appended, and the status
 * lists online state, listener counts and bitrate. Otherwise only the item's title is shown, with
 * an empty status.
 */
package com.Garvalix.Fares.Abbad;

final class MetadataDialogListener implements MetadataListener {
    MetadataDialogListener(final PlaylistScreen pc, final AudioItem item) {
        this.activity = pc;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(final StreamMetadata metadata) {
        activity.removeDialog(3);
        PlaylistScreen.clearTrackInfo(activity);
        // The shared empty instance is compared by identity and treated like null.
        if(metadata != null && metadata != StreamMetadata.empty()) {
            final String newline = System.getProperty("line.separator");
            if(metadata.getDescription().length() > 0)
                activity.infoTitle = item.getTitle() + newline + newline + metadata.getDescription();
            else
                activity.infoTitle = item.getTitle();
            // A status of 0 reads as offline and any other value as online; each line is joined
            // with the system line separator.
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
        PlaylistScreen.loadTrackInfo(activity);
        // The flag is set before updateInfoDisplay and showDialog, so both see the dialog as
        // visible.
        activity.infoDialogVisible = true;
        PlaylistScreen.updateInfoDisplay(activity);
        activity.showDialog(2);
    }

    final PlaylistScreen activity;
    final AudioItem item;
}
