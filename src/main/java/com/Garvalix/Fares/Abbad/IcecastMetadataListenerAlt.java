/*
 * Fills the Audio86983 screen's track info fields for one stream item from received metadata, then
 * shows dialog 2. It removes dialog 3 and drops loadTask first. With metadata it adds the song to
 * the title and builds a five-line stats text. Without metadata it uses the bare item title and
 * empty stats.
 */
package com.Garvalix.Fares.Abbad;

/**
 * Callback handler for stream metadata.
 * Displays track info dialog with stream status and listener counts.
 */
final class IcecastMetadataListenerAlt implements MetadataListener {
    final Audio86983 activity;
    final AudioItem item;

    IcecastMetadataListenerAlt(Audio86983 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.loadTask = null;

        // Null and the shared empty() instance both lead to the plain title. Because the
        // comparison is by reference, any other object, even one with no data, gets a stats text.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // With a song title the title reads title, blank line, song title, e.g.
                // "Name\n\nText" where the separator is "\n".
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            StringBuilder stats = new StringBuilder();
            // Any non-zero status reads as online. Each of the first four lines ends with the
            // platform separator, and the bitrate line has none.
            stats.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(newline);
            stats.append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline);
            stats.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newline);
            stats.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newline);
            stats.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));

            activity.trackInfoShoutcast = stats.toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Artist, album and year are always blanked for streams.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll offset is reset so the dialog opens at its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // pendingTrack is cleared before showDialog, so the dialog is shown with no item pending.
        activity.pendingTrack = null;
        activity.showDialog(2);
    }
}
