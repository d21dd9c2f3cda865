package com.Garvalix.Fares.Abbad;

final class InfoCallback implements TrackInfoListener {
    final Audio86967 activity;
    final AudioItem item;

    InfoCallback(Audio86967 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;

    }

    @Override
    public final void onInfoReceived(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio86967.clearLoadingState(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, showing only the title and art.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // The stream section is always blank on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoArt = item.getArtUrl();
        Audio86967.updateTrackInfoViews(activity);
        // The flag is set before the dialog opens, matching the metadata path.
        activity.showingTrackInfo = true;
        Audio86967.resetDialogState(activity);
        activity.showDialog(2);
    }
}
