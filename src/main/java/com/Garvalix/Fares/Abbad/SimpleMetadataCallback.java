/*
 * Handles track info for one item on Audio86980. It removes progress dialog 3, drops the finished
 * task, fills the screen's track-info fields and opens dialog 2. The title and description always
 * come from the item itself.
 */
package com.Garvalix.Fares.Abbad;

final class SimpleMetadataCallback implements
            TrackInfoListener {
        final Audio86980 audio;
        final AudioItem item;
        SimpleMetadataCallback(final Audio86980 audio,
                               final AudioItem item) {
            this.audio = audio;
            this.item = item;
        }
        @Override
        public final void onTrackInfo(final TrackInfo result) {
            audio.removeDialog(3);
            Audio86980.clearTrackInfoTask(audio);
            audio.trackInfoTitle = item.getTitle();
            // A null result leaves artist, album and year as empty strings, so the dialog still
            // opens with title and description only.
            if (result != null) {
                audio.trackInfoArtist = result.getArtist();
                audio.trackInfoAlbum = result.getAlbum();
                audio.trackInfoYear = result.getYear();
            } else {
                audio.trackInfoArtist = "";
                audio.trackInfoAlbum = "";
                audio.trackInfoYear = "";
            }
            // Server statistics are always blanked on this path, since a TrackInfo carries none.
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.getDescription();
            Audio86980.resetTrackInfoScroll(audio);
            audio.showingTrackInfo = true;
            Audio86980.clearTrackInfoItem(audio);
            // Every field is filled before this call, so dialog 2 sees the new values.
            audio.showDialog(2);
        }
    }
