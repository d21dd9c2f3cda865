/*
 * Receives a track-info result for an item and fills the dialog fields: the title always from the
 * item, and artist, album and year from the result. It removes dialog 3, clears the pending task
 * and item, resets the scroll offset and shows dialog 2.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoCallback2 implements TrackInfoListener {
    final Audio86971 audio;
    final AudioItem item;

    TrackInfoCallback2(Audio86971 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        audio.removeDialog(3);
        audio.pendingTask = null;
        audio.trackInfoTitle = item.getTitle();
        
        // A null result leaves artist, album and year as empty strings, so the dialog still opens.
        if (result != null) {
            audio.trackInfoArtist = result.getArtist();
            audio.trackInfoAlbum = result.getAlbum();
            audio.trackInfoYear = result.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        
        // The shoutcast field is always cleared on this path, so status text from an earlier
        // stream lookup does not carry over.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingItem = null;
        audio.showDialog(2);
    }
}
