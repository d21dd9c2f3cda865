/*
 * Receives stream metadata for an item on the Audio86972 screen and fills that screen's track
 * fields. It removes dialog 3 and clears the task through a static helper. It builds the title and
 * the five-line status text, or only the title when no metadata arrived. It then resets the
 * remaining fields and scroll offset, clears the item and shows dialog 2.
 */
package com.Garvalix.Fares.Abbad;

final class StreamMetadataCallbackAlt implements MetadataListener {
    final AudioItem item;
    final Audio86972 audio;

    StreamMetadataCallbackAlt(Audio86972 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        audio.removeDialog(3);
        Audio86972.clearTrackInfoTask(audio);
        
        // A null result and the shared empty instance both take the plain-title path; the
        // comparison is by reference.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            
            if (metadata.getSongTitle().length() > 0) {
                // Two separators leave a blank line between the item title and the song title, for
                // example "Station", a blank line, "Tune".
                audio.trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.trackTitle = item.getTitle();
            }
            
            // The status line reads online for any non-zero status, then come the listener counts,
            // peak, maximum and bitrate, one per line.
            audio.trackShoutcast = (metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + lineSeparator + audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator + audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator + audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator + audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            audio.trackTitle = item.getTitle();
            audio.trackShoutcast = "";
        }
        
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackDescription = item.getDescription();
        
        // The offset is reset before the dialog is shown, so the dialog opens at the top.
        Audio86972.clearTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        Audio86972.clearTrackInfoItem(audio);
        audio.showDialog(2);
    }
}
