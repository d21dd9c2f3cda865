/*
 * Shows the track-info dialog with only the item's own title and description. It clears the
 * pending task and item, removes dialog 3, resets the scroll offset to the top and shows dialog 2.
 */
package com.Garvalix.Fares.Abbad;

final class ShowTrackInfoRunnable2 implements Runnable {
    final Audio86971 audio;
    final AudioItem item;

    ShowTrackInfoRunnable2(Audio86971 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingTask = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Empty strings, not null, fill the fields this path has no data for.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
