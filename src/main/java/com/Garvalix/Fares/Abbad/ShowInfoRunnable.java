package com.Garvalix.Fares.Abbad;

final class ShowInfoRunnable implements Runnable {
    final Audio86967 activity;
    final AudioItem item;

    ShowInfoRunnable(Audio86967 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Opens the info dialog with only the title and art, without waiting for any lookup.
        activity.removeDialog(3);
        Audio86967.clearLoadingState(activity);
        // Unlike the callbacks, dialog state is reset before the fields are filled.
        Audio86967.resetDialogState(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoArt = item.getArtUrl();
        Audio86967.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
