/*
 * Shows dialog 2 for an item using only its title and description. It first removes dialog 3 and
 * clears the screen's task and pending item. Artist, album, year and stats text are blanked and
 * the scroll position is reset.
 */
package com.Garvalix.Fares.Abbad;

/**
 * Runnable that shows the track info dialog with only the item's title and URL.
 * 
 *
 */
final class ShowDialogRunnable implements Runnable {
	final Audio86974 activity;
	final AudioItem item;
	
	ShowDialogRunnable(Audio86974 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio86974.clearTrackInfoTask(activity);
		Audio86974.clearPendingTrackItem(activity);
		
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio86974.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
