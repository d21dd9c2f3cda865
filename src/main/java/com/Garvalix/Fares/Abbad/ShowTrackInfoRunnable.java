package com.Garvalix.Fares.Abbad;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and status are
 * always empty.
 */
final class ShowTrackInfoRunnable implements Runnable {
    ShowTrackInfoRunnable(final Audio86983 pc, final AudioItem item) {
        this.activity = pc;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.loadTask = null;
        activity.pendingTrack = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio86983 activity;
    final AudioItem item;
}
