package com.Garvalix.Fares.Abbad;

/**
 * Fills the track-info fields from stream server metadata for one item, then replaces dialog 3
 * with dialog 2.
 */
final class StreamMetadataCallbackAlt implements MetadataListener {
    final AudioItem item;
    final Audio86972 audio;

    StreamMetadataCallbackAlt(Audio86972 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(ServerMetadata metadata) {
        audio.removeDialog(3);
        Audio86972.resetTrackInfo(audio);
        
        // Null and the shared empty instance both fall back to the plain item title with no server
        // stats.
        if (metadata != null && metadata != ServerMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            
            // A blank stream title is left out, so the item title is not followed by two empty
            // lines.
            if (metadata.getStreamTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getStreamTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            
            // Each server stat goes on its own line. A status of 0 reads as offline and any other
            // value as online.
            audio.trackInfoShoutcast = (metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + lineSeparator + audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator + audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator + audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator + audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoLink = item.getLink();
        
        Audio86972.updateTrackInfoDisplay(audio);
        audio.showingTrackInfo = true;
        Audio86972.prepareTrackInfoDialog(audio);
        audio.showDialog(2);
    }
}
