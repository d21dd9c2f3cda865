/*
 * Receives stream metadata for an item and builds the track-info text from it. It removes dialog
 * 3, clears the pending task, sets the title and a five-line status block, or only the title when
 * there is no metadata. It resets the other fields, marks the dialog as shown, clears the pending
 * item and shows dialog 2 at the top.
 */
package com.Garvalix.Fares.Abbad;

final class StreamMetadataCallback implements MetadataListener {
    final Audio86971 audio;
    final AudioItem item;

    StreamMetadataCallback(Audio86971 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        audio.removeDialog(3);
        audio.pendingTask = null;
        
        // Missing metadata is detected both as null and as the shared empty instance, compared by
        // reference.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            
            if (metadata.getSongTitle().length() > 0) {
                // Example: title "Station" and song "Tune" give "Station", a blank line, then
                // "Tune", because two separators are placed between them.
                audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            
            // The block has five lines: online when the status is non-zero and offline when it is
            // zero, then current and unique listeners, peak, maximum and bitrate.
            audio.trackInfoShoutcast = (metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + separator + audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator + audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator + audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator + audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The pending item is cleared only here, after the fields are filled, while the task was
        // cleared at the start.
        audio.pendingItem = null;
        audio.showDialog(2);
    }
}
