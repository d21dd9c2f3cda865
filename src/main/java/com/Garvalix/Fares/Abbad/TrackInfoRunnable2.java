package com.Garvalix.Fares.Abbad;

final class TrackInfoRunnable2 implements Runnable {
    final Audio86975 player;
    final AudioItem item;
    TrackInfoRunnable2(Audio86975 p, AudioItem it) { this.player = p; this.item = it; }

    /**
     * Shows dialog 2 with only the item's title and URL; artist, album, year and server text stay
     * blank.
     */
    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.resetLoadingFlags();
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoUrl = this.item.getUrl();
        this.player.updateTrackInfoFields();
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
