/*
 * Receives fetched track info for one item on Audio86979. It removes dialog 3, drops the task
 * reference, fills the activity's trackInfo fields and shows dialog 2. The title and description
 * come from the item. Artist, album and year come from the TrackInfo, or are empty strings when it
 * is null, so no field is left null.
 */
package com.Garvalix.Fares.Abbad;

final class InfoCallback implements TrackInfoListener {
    final Audio86979 activity;
    final AudioItem item;

    InfoCallback(Audio86979 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;

    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resetting the stored scroll offset makes the new info start at the top instead of at the
        // previous item's position.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(2);
    }
}
