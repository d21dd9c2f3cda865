package com.Garvalix.Fares.Abbad;

/**
 * Runnable that shows the track info dialog with only the item's title and URL.
 * 
 *
 */
final class ShowDialogRunnable implements Runnable {
	final AudioActivity activity;
	final AudioItem item;
	
	ShowDialogRunnable(AudioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		AudioActivity.resetTrackInfoState(activity);
		AudioActivity.updateTrackInfoDialog(activity);
		
		// Only the item's title and URL are known here; every other field is blanked.
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDetail = item.getUrl();
		AudioActivity.prepareTrackInfo(activity);
		// Set before showDialog so the showing flag is already true when dialog 2 opens.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
