/*
 * Takes the result of a track-info lookup for one track, fills the player's track-info fields from
 * it and the track, and opens the dialog with id 2.
 */
package com.Garvalix.Fares.Abbad;

final class Audio86962StreamInfoCallback implements TrackInfoListener {
    final Audio86981 player;
    final AudioItem track;

    Audio86962StreamInfoCallback(final Audio86981 player, final AudioItem track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public final void onTrackInfo(final TrackInfo streamInfo) {
        // The progress dialog with id 3 goes first and infoTask is cleared, so the cancel listener
        // no longer finds a pending task.
        this.player.removeDialog(3);
        this.player.infoTask = null;
        this.player.trackInfoTitle = this.track.getTitle();
        // A null result leaves artist, album and year empty rather than null.
        if (streamInfo != null) {
            this.player.trackInfoArtist = streamInfo.getArtist();
            this.player.trackInfoAlbum = streamInfo.getAlbum();
            this.player.trackInfoYear = streamInfo.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.track.getDescription();
        this.player.trackInfoScrollY = 0;
        // The flag is set before showDialog, so it is already true when the dialog appears.
        this.player.showingTrackInfo = true;
        this.player.trackInfoItem = null;
        this.player.showDialog(2);
    }
}
