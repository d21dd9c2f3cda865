package com.Garvalix.Fares.Abbad;

// Fills in and shows the track info dialog from retrieved track info
final class TrackInfoUpdateListener implements TrackInfoListener {
    // Parent activity object
    final Audio86970 activity;

    // AudioItem used to generate the Track Info View in metadata
    final AudioItem item;

    // Initialize track info update listener with passed audio item reference
    TrackInfoUpdateListener(final Audio86970 activityObject, final AudioItem audioItem) {
        item = audioItem;
        activity = activityObject;
    }

    /**
     * Shoutcast text is cleared because track info carries none, and every field is filled before
     * dialog 2 opens.
     */
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Remove the retrieval progress dialog
        activity.removeDialog(3);

        // Hide the progress bar
        activity.activeTask = null;

        // Set the title of the embedded metadata display
        activity.trackInfoTitle = item.getTitle();

        // Null info blanks artist, album and year so no earlier track's values remain.
        if (info != null) {
            // Set artist, album, and year values in the embedded metadata display
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            // Track info metadata is unavailable
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // Clear Shoutcast metadata
        activity.trackInfoShoutcast = "";

        // Set extra info retrieved from the passed AudioItem
        activity.trackInfoDescription = item.getDescription();

        // Update metadata views
        activity.trackInfoScrollY = 0;

        // We're showing the track info
        activity.showingTrackInfo = true;

        // Refresh the share menu
        activity.trackInfoItem = null;

        // Show the track info dialog
        activity.showDialog(2);
    }
}
