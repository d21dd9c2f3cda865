/*
 * Opens track-info dialog 2 using only the item's own title and description, after removing dialog
 * 3 and clearing the lookup task and item.
 */
package com.Garvalix.Fares.Abbad;

final class InfoRunnableB implements Runnable {
    final Audio86977 owner;
    final AudioItem item;

    InfoRunnableB(
        final Audio86977 audio, final AudioItem theItem
    ) {
        owner = audio;
        item = theItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;

        owner.trackInfoTitle = item.getTitle();
        // Artist, album, year and the shoutcast text are blanked so values from an earlier item do
        // not carry into the dialog.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        // The saved scroll offset is reset so the new dialog opens at its top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
