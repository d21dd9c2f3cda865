/*
 * Handles the result of a stream metadata lookup for Audio86978. It removes dialog 3, clears
 * fetchTask, fills the track-info fields and opens dialog 2. If the result is null or the empty
 * instance, only the item's title is shown and the station text stays blank.
 */
package com.Garvalix.Fares.Abbad;

final class MetadataCallbackC implements MetadataListener {
    final AudioItem item;

    MetadataCallbackC(
        final Audio86978 audio, final AudioItem theItem
    ) {
        owner = audio;
        item = theItem;
    }

    final Audio86978 owner;

    @Override
    public final void onMetadataReceived(StreamMetadata result) {
        owner.removeDialog(3);
        owner.fetchTask = null;

        // Identity comparison: only null or the exact StreamMetadata.empty() instance takes the
        // no-data path.
        if (result == null || result == StreamMetadata.empty()) {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else {
            String eol = System.getProperty("line.separator");
            
            // A nonblank song title goes under the item title after one empty line. For example,
            // "Station" with song "Track" becomes "Station", eol, eol, "Track".
            if (result.getSongTitle().length() > 0)
                owner.trackInfoTitle =
                    item.getTitle() + eol + eol + result.getSongTitle();
            else
                owner.trackInfoTitle = item.getTitle();
            
            // Five lines joined by the system line separator, with no trailing separator. The
            // first line says online for any nonzero status and offline for 0. The others give
            // current and unique listeners, peak, max and bitrate.
            owner.trackInfoShoutcast =
                (result.getStatus() != 0 ?
                    owner.getString(R.string.metadata_status_online) :
                    owner.getString(R.string.metadata_status_offline)) + eol +
                owner.getString(R.string.metadata_current_listeners,
                    result.getCurrentListeners(), result.getUniqueListeners()) +
                       eol +
                owner.getString(R.string.metadata_peak_listeners,
                    result.getPeakListeners()) +
                       eol +
                owner.getString(R.string.metadata_max_listeners,
                    result.getMaxListeners()) +
                       eol +
                owner.getString(R.string.metadata_bitrate,
                    result.getBitrate());
        }
        // These fields have no source in the metadata, so they are blanked on both paths.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();

        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        // pendingItem is cleared only once the fields are set, right before dialog 2 opens.
        owner.pendingItem = null;
        owner.showDialog(2);
    }
}
