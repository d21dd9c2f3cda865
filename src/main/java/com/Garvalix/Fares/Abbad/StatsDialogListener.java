/*
 * On receiving track stats, fills the activity's track info fields from the item and the stats,
 * resets the scroll to the top and clears the pending load and track. It then replaces dialog 3
 * with dialog 2.
 */
package com.Garvalix.Fares.Abbad;

final class StatsDialogListener implements TrackInfoListener {
    StatsDialogListener(final Audio86983 pc, final AudioItem item) {
        this.activity = pc;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.loadTask = null;
        activity.trackInfoTitle = item.getTitle();
        // With no stats, artist, album and year are blanked so values from an earlier item do
        // not show.
        if(trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast text is blanked on every call, and the description always comes from the item,
        // not from the stats.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrack = null;
        activity.showDialog(2);
    }

    final Audio86983 activity;
    final AudioItem item;
}
