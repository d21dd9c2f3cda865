/*
 * Fills Audio86982's track info fields from looked-up track info for one item, then replaces
 * dialog 3 with dialog 2.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoCallback6 implements TrackInfoListener {

    final Audio86982 activity;
    final AudioItem item;

    TrackInfoCallback6(Audio86982 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoFields();
        this.activity.trackInfoTitle = this.item.c();
        // A null result leaves artist, album and year blank; the title and details always come
        // from the item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.c();
            this.activity.trackInfoAlbum = trackInfo.d();
            this.activity.trackInfoYear = trackInfo.e();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast text is always blank on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDetails = this.item.d();
        // Every field is set before the view refresh, showingTrackInfo and dialog 2.
        this.activity.updateTrackInfoView();
        this.activity.showingTrackInfo = true;
        this.activity.resetTrackInfoPanel();
        this.activity.showDialog(2);
    }
}
