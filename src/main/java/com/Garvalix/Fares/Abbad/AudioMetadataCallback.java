package com.Garvalix.Fares.Abbad;

/**
 * AudioMetadataCallback - Callback for async stream info retrieval.
 *
 * Shows a dialog with track information.
 */
final class AudioMetadataCallback implements MetadataListener {
    private final AudioItem item;
    private final Audio86961 audioActivity;
    AudioMetadataCallback(final Audio86961 audioActivity, final AudioItem item) {
        this.audioActivity = audioActivity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(final StreamMetadata metadata) {
        // Dialog 3 is removed before the result is handled, on both paths.
        audioActivity.removeDialog(3);
        audioActivity.trackTask = null;

        // This is an identity comparison. Only null or the exact StreamMetadata.empty() instance takes
        // the item-only path, so another empty-looking instance goes to the else branch.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            audioActivity.trackInfoTitle = item.getTitle();
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoShoutcast = "";
            audioActivity.trackInfoDescription = item.getDescription();
            audioActivity.trackInfoYear = "";
        } else {
            final String newline = System.getProperty("line.separator");
            // getSongTitle must not return null here. A non-empty song title follows the title after a
            // blank line, for example "Title", newline, newline, "Song".
            if (metadata.getSongTitle().length() > 0) {
                audioActivity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                audioActivity.trackInfoTitle = item.getTitle();
            }
            audioActivity.trackInfoDescription = item.getDescription();
            // Any non-zero status picks the online string. Listener counts and bitrate fill the
            // format arguments of each string resource.
            audioActivity.trackInfoShoutcast = new StringBuilder()
                    .append((metadata.getStatus() != 0) ? audioActivity.getString(R.string.metadata_status_online) : audioActivity.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(audioActivity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(newline)
                    .append(audioActivity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(newline)
                    .append(audioActivity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(newline)
                    .append(audioActivity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
            // On this path the stream details go only into trackInfoShoutcast, so artist, album
            // and year are cleared.
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }

        audioActivity.trackInfoScrollY = 0;
        // Set before dialog 2 is shown, on both paths.
        audioActivity.showingTrackInfo = true;
        audioActivity.trackInfoItem = null;
        audioActivity.showDialog(2);
    }
}
