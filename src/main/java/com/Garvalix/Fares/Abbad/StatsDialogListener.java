package com.Garvalix.Fares.Abbad;

/**
 * Shows dialog 2 with the track stats once they arrive.
 */
final class StatsDialogListener implements TrackInfoListener {
    StatsDialogListener(final PlaylistScreen pc, final AudioItem item) {
        this.activity = pc;
        this.item = item;
    }

    @Override
    public final void onStatsReceived(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        PlaylistScreen.clearTrackInfo(activity);
        activity.infoTitle = item.getTitle();
        // With no stats, genre, name and description are blanked so values from an earlier item do
        // not show.
        if(trackInfo != null) {
            activity.infoGenre = trackInfo.getGenre();
            activity.infoName = trackInfo.getName();
            activity.infoDescription = trackInfo.getDescription();
        }
        else {
            activity.infoGenre = "";
            activity.infoName = "";
            activity.infoDescription = "";
        }
        // Stats carry no status, so it is always empty.
        activity.infoStatus = "";
        activity.infoUrl = item.getLink();
        PlaylistScreen.loadTrackInfo(activity);
        activity.infoDialogVisible = true;
        PlaylistScreen.updateInfoDisplay(activity);
        activity.showDialog(2);
    }

    final PlaylistScreen activity;
    final AudioItem item;
}
