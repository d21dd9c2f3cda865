/*
 * Same metadata handling as TrackMetadataCallback, for the Audio86981 screen, which clears its
 * infoTask and scroll offset fields directly rather than through helpers. It removes progress
 * dialog 3 and fills the track-info fields from the stream metadata, or from the item alone when
 * there is none. Then it opens dialog 2.
 */
package com.Garvalix.Fares.Abbad;

final class TrackMetadataCallbackAlt implements
            MetadataListener {
        final AudioItem item;
        final Audio86981 audio;
        TrackMetadataCallbackAlt(final Audio86981 audio,
                                 final AudioItem item) {
            this.audio = audio;
            this.item = item;
        }
        @Override
        public final void onMetadataReceived(final StreamMetadata metadata) {
            audio.removeDialog(3);
            audio.infoTask = null;
            // Null and the instance from StreamMetadata.empty() both mean no data: title only,
            // with no server lines.
            if (metadata == null || metadata == StreamMetadata.empty()) {
                audio.trackInfoTitle = item.getTitle();
                audio.trackInfoShoutcast = "";
            } else {
                // The platform line ending separates the parts below; on Android it is \n.
                final String eol = System.getProperty("line.separator");
                // An empty song title keeps the plain item title; otherwise, for item A and song
                // B, the title is A, an empty line, then B.
                if (metadata.getSongTitle().length() > 0) {
                    audio.trackInfoTitle = item.getTitle() + eol + eol
                            + metadata.getSongTitle();
                } else {
                    audio.trackInfoTitle = item.getTitle();
                }
                // Status 0 maps to offline; every other value maps to online.
                final String status = (metadata.getStatus() != 0 ? audio
                        .getString(R.string.metadata_status_online) : audio
                        .getString(R.string.metadata_status_offline));
                // Two integer arguments, current and then unique listeners, fill this localized
                // string.
                final String listeners = audio.getString(
                        R.string.metadata_current_listeners,
                        new Object[]{new Integer(metadata.getCurrentListeners()),
                                new Integer(metadata.getUniqueListeners())});
                final String peak_listeners = audio.getString(
                        R.string.metadata_peak_listeners,
                        new Object[]{new Integer(metadata.getPeakListeners())});
                final String max_listeners = audio.getString(
                        R.string.metadata_max_listeners,
                        new Object[]{new Integer(metadata.getMaxListeners())});
                // The bitrate line uses getBitrate with the metadata_bitrate format.
                final String genre = audio.getString(R.string.metadata_bitrate,
                        new Object[]{new Integer(metadata.getBitrate())});
                // Order is status, current and unique listeners, peak, maximum, bitrate, one per
                // line, with no trailing separator.
                audio.trackInfoShoutcast = status + eol + listeners + eol
                        + peak_listeners + eol + max_listeners + eol + genre;
            }
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoDescription = item.getDescription();
            // Zeroing the offset makes the scroll-restore runnable put the new dialog at the top.
            audio.trackInfoScrollY = 0;
            audio.showingTrackInfo = true;
            audio.trackInfoItem = null;
            // Dialog 2 opens only after every track-info field is set.
            audio.showDialog(2);
        }
    }
