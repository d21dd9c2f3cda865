/*
 * Opens the Audio86980 track-info dialog 2 for an item using only the item's own title and
 * description. It first removes progress dialog 3 and clears the pending task and item.
 */
package com.Garvalix.Fares.Abbad;

final class TrackDialogRunnable implements Runnable {
    final AudioItem item;
    final Audio86980 audio;
    TrackDialogRunnable(final Audio86980 audio,
                        final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio86980.clearTrackInfoTask(audio);
        Audio86980.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // With no fetched data on this path, artist, album, year and server stats are emptied so
        // values from an earlier track do not show.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio86980.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
