/*
 * Shows the basic info dialog for an item on Audio86979 without fetched details. It removes dialog
 * 3, drops the task and item references, and takes the title and description from the item.
 * Artist, album, year and shoutcast text are blanked, the scroll is reset to the top, the info is
 * marked as showing and dialog 2 is shown.
 */
package com.Garvalix.Fares.Abbad;

final class ShowInfoRunnable implements Runnable {
    final Audio86979 activity;
    final AudioItem item;

    ShowInfoRunnable(Audio86979 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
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
}
