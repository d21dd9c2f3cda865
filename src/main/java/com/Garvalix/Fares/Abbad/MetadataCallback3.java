/*
 * Turns stream metadata for one item into the track info fields of Audio86976 and opens dialog 2
 * in place of the dialog 3 shown while waiting. With metadata, the title gains the song title and
 * a block of server statistics is built. Without it, only the item title is used. Artist, album
 * and year are always blanked, and the scroll position is reset.
 */
package com.Garvalix.Fares.Abbad;

final class MetadataCallback3 implements MetadataListener {
    final Audio86976 player;
    final AudioItem item;
    MetadataCallback3(Audio86976 p, AudioItem it) { this.player = p; this.item = it; }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        // Dialog 3 is removed and the task reference cleared first, so a later cancel of that
        // dialog no longer finds this task.
        this.player.removeDialog(3);
        this.player.trackInfoTask = null;
        // This is a reference comparison with StreamMetadata.empty(); a null or empty result shows
        // only the item title and no server text.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.player.trackInfoTitle = this.item.getTitle();
            this.player.trackInfoShoutcast = "";
        } else {
            StringBuilder metaStr = new StringBuilder();
            String nl = System.getProperty("line.separator");
            String title = metadata.getSongTitle();
            // taken already ends with a line separator and another is appended, so an item "News"
            // with song "Live" gives "News", an empty line, then "Live".
            if (title.length() > 0) {
                String taken = this.item.getTitle() + nl;
                this.player.trackInfoTitle = taken + nl + metadata.getSongTitle();
            } else {
                this.player.trackInfoTitle = this.item.getTitle();
            }
            // A status of 0 selects the offline text; any other value selects online. Each
            // statistic line ends with a separator except the last, bitrate.
            String status = (metadata.getStatus() == 0) ? this.player.getString(R.string.metadata_status_offline) : this.player.getString(R.string.metadata_status_online);
            metaStr.append(status).append(nl);
            metaStr.append(this.player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(nl);
            metaStr.append(this.player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(nl);
            metaStr.append(this.player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(nl);
            metaStr.append(this.player.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            this.player.trackInfoShoutcast = metaStr.toString();
        }
        // These fields are cleared because stream metadata supplies no artist, album or year.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.pendingTrackInfoItem = null;
        // showingTrackInfo is set before the dialog opens, and the pending item is cleared so it
        // is not requested again.
        this.player.showDialog(2);
    }
}
