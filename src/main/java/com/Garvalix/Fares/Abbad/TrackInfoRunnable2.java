/*
 * Shows dialog 2 on Audio86978 for one item using only its title and description. It clears the
 * fetch task, the pending item and every tag and stream field first.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoRunnable2 implements Runnable {
    final Audio86978 player;
    final AudioItem item;
    TrackInfoRunnable2(Audio86978 p, AudioItem it) { this.player = p; this.item = it; }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.fetchTask = null;
        this.player.pendingItem = null;
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        // The flag is raised before showDialog so the dialog is known to be showing once it opens.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
