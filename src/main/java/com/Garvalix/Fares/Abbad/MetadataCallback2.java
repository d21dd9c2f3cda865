/*
 * Handles stream metadata for one item on Audio86968. It removes dialog 3, clears the info loader
 * and builds the trackInfo strings. The song title is appended under the item title when present,
 * followed by a five-line listener summary. A null or StreamMetadata.empty() result keeps only the
 * item title and a blank summary. The description comes from the item, the scroll and info item
 * are reset, and dialog 2 is shown.
 */
package com.Garvalix.Fares.Abbad;

final class MetadataCallback2 implements MetadataListener {
    final Audio86968 activity;
    final AudioItem item;

    MetadataCallback2(Audio86968 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;

    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        activity.removeDialog(3);
        Audio86968.clearInfoLoader(activity);
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            // Example: for item title "A" and song title "S", the title becomes A, two line
            // separators, then S. An empty song title leaves just "A".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            String status;
            // Status 0 maps to the offline string and any other value to online.
            if (metadata.getStatus() != 0) {
                status = activity.getString(R.string.metadata_status_online);
            } else {
                status = activity.getString(R.string.metadata_status_offline);
            }
            // The lines are status, current and unique listeners, peak listeners, max listeners
            // and bitrate, joined by the system line separator.
            activity.trackInfoShoutcast = status + newLine
                    + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine
                    + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine
                    + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine
                    + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Artist, album and year are blanked so no values remain from a previously shown track.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio86968.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio86968.clearInfoItem(activity);
        activity.showDialog(2);
    }
}
