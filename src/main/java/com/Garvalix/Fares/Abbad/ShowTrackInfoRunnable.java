package com.Garvalix.Fares.Abbad;

/**
 * Shows dialog 2 with only the item's title and link. Genre, name, description and status are
 * always empty.
 */
final class ShowTrackInfoRunnable implements Runnable {
    ShowTrackInfoRunnable(final PlaylistScreen pc, final AudioItem item) {
        this.activity = pc;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        PlaylistScreen.clearTrackInfo(activity);
        PlaylistScreen.updateInfoDisplay(activity);
        activity.infoTitle = item.getTitle();
        activity.infoGenre = "";
        activity.infoName = "";
        activity.infoDescription = "";
        activity.infoStatus = "";
        activity.infoUrl = item.getLink();
        PlaylistScreen.loadTrackInfo(activity);
        activity.infoDialogVisible = true;
        activity.showDialog(2);
    }

    final PlaylistScreen activity;
    final AudioItem item;
}
