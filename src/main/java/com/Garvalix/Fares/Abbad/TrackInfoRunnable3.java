/*
 * Opens Audio86982's track info dialog for one item with no looked-up details. Dialog 3 is removed
 * and the fields and panel are reset. The title and details come from the item's c() and d(), and
 * artist, album, year and shoutcast text are blank.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoRunnable3 implements Runnable {

    final Audio86982 activity;
    final AudioItem item;

    TrackInfoRunnable3(Audio86982 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoFields();
        this.activity.resetTrackInfoPanel();
        this.activity.trackInfoTitle = this.item.c();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDetails = this.item.d();
        // The view refresh follows every field update, and showingTrackInfo is set before dialog 2
        // opens.
        this.activity.updateTrackInfoView();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
