/*
 * Fills the track info fields of Audio86978 from fetched tag info for one item. It then replaces
 * waiting dialog 3 with dialog 2. The item supplies title and description, while the result
 * supplies artist, album and year.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoCallback4 implements TrackInfoListener {
    final Audio86978 player;
    final AudioItem item;
    TrackInfoCallback4(Audio86978 p, AudioItem it) { this.player = p; this.item = it; }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.fetchTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        // A null result blanks the three tag fields so that values from an earlier item are not
        // shown.
        if (info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        // Stream statistics are not part of tag info and are cleared here.
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.pendingItem = null;
        this.player.showDialog(2);
    }
}
