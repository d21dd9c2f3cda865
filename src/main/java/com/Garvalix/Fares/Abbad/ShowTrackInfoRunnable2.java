package com.Garvalix.Fares.Abbad;

/**
 * Shows dialog 2 with only the item's title and link; every other field is blank.
 */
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
        Audio86971.resetTrackInfo(audio);
        // Unlike the metadata callbacks, this prepares the dialog before the fields are set.
        Audio86971.prepareTrackInfoDialog(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getLink();
        Audio86971.updateTrackInfoDisplay(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
