/*
 * Handles the result of a track-info lookup for Audio86977. It removes dialog 3, clears the lookup
 * task and item, fills the track-info fields and opens dialog 2.
 */
package com.Garvalix.Fares.Abbad;

final class StreamInfoCallbackB implements TrackInfoListener {
    final AudioItem item;

    StreamInfoCallbackB(
        final Audio86977 audio, final AudioItem theItem
    ) {
        owner = audio;
        item = theItem;
    }

    final Audio86977 owner;

    @Override
    public final void onTrackInfo(TrackInfo result) {
        owner.removeDialog(3);
        owner.trackInfoTask = null;

        owner.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year blank, while the item's title and
        // description are still shown.
        if (result != null) {
            owner.trackInfoArtist = result.getArtist();
            owner.trackInfoAlbum = result.getAlbum();
            owner.trackInfoYear = result.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Track info has no station text, so the shoutcast field is always blanked.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        // Scroll offset resets so the dialog opens at its top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;
        owner.showDialog(2);
    }
}
