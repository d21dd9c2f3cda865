/*
 * Builds the track-info text for a stream from listener metadata for an Audio86979 player, then
 * opens the dialog with id 2. It clears the progress dialog and pending task, and sets
 * trackInfoTitle and trackInfoShoutcast from the metadata when some came back. Artist, album and
 * year are left empty and the description comes from the track.
 */
package com.Garvalix.Fares.Abbad;

final class Audio86962MetadataCallback implements MetadataListener {
    final Audio86979 player;
    final AudioItem track;

    Audio86962MetadataCallback(final Audio86979 player, final AudioItem track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public final void onMetadataReceived(final StreamMetadata metadata) {
        this.player.removeDialog(3);
        this.player.trackInfoTask = null;
        // Both null and the empty() result are treated as no metadata: the title is the track
        // title alone and no status block is built.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.player.trackInfoTitle = this.track.getTitle();
            this.player.trackInfoShoutcast = "";
        } else {
            // Lines are joined with the platform line separator. A doubled separator leaves a
            // blank line, so track Radio One with song Song A shows Radio One, a blank line, then
            // Song A.
            String sep = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                this.player.trackInfoTitle = this.track.getTitle() + sep + sep + metadata.getSongTitle();
            } else {
                this.player.trackInfoTitle = this.track.getTitle();
            }

            // Any nonzero status counts as online.
            String shoutcastInfo = metadata.getStatus() != 0 ? this.player.getString(R.string.metadata_status_online) : this.player.getString(R.string.metadata_status_offline);
            // The status block has five lines: status, current and unique listeners, peak
            // listeners, maximum listeners, and bitrate, each formatted from a string resource.
            this.player.trackInfoShoutcast = shoutcastInfo
                    + sep
                    + this.player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + sep
                    + this.player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + sep
                    + this.player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + sep
                    + this.player.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoDescription = this.track.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.trackInfoItem = null;
        this.player.showDialog(2);
    }
}
