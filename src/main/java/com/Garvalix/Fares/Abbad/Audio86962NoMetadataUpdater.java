/*
 * Opens the dialog with id 2 for a track when no extra info is available. It drops the progress
 * dialog and pending infoTask, takes title and description from the track, and blanks all other
 * fields.
 */
package com.Garvalix.Fares.Abbad;

final class Audio86962NoMetadataUpdater implements Runnable {
    final Audio86981 player;
    final AudioItem track;

    Audio86962NoMetadataUpdater(final Audio86981 player, final AudioItem track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.infoTask = null;

        // trackInfoItem is cleared here before the fields are filled; the stream-info callback
        // clears it last.
        this.player.trackInfoItem = null;
        this.player.trackInfoTitle = this.track.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.track.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
