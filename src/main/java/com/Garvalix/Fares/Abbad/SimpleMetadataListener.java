/*
 * Receives track info for one item, removes dialog 3 and clears the screen's task. It fills title,
 * artist, album and year and shows dialog 2 with the stats text empty.
 */
package com.Garvalix.Fares.Abbad;

/**
 * Callback handler for audio metadata.
 * Displays track info dialog when metadata is received.
 */
final class SimpleMetadataListener implements TrackInfoListener {
	final Audio86974 activity;
	final AudioItem item;
	
	SimpleMetadataListener(Audio86974 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		Audio86974.clearTrackInfoTask(activity);
		
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with just the item's title and description and
		// blank tag fields.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio86974.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		// The pending item is cleared only after the fields are set, right before the dialog
		// opens.
		Audio86974.clearPendingTrackItem(activity);
		activity.showDialog(2);
	}
}
