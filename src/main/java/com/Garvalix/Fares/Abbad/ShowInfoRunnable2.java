package com.Garvalix.Fares.Abbad;

// Shows the track info dialog with only the item's own details
final class ShowInfoRunnable2 implements Runnable {
    // Parent activity object
    final Audio86970 activity;

    // AudioItem used to generate the Track Info View in metadata
    final AudioItem item;

    // Initialize show info runnable object with passed parent activity reference
    ShowInfoRunnable2(final Audio86970 activityObject, final AudioItem audioItem) {
        activity = activityObject;
        item = audioItem;
    }

    /**
     * Shows only title and extra info; every other field is blanked so no earlier track's values
     * remain in dialog 2.
     */
    @Override
    public final void run() {
        // Remove the retrieval progress dialog
        activity.removeDialog(3);

        // Hide the progress bar
        activity.activeTask = null;

        // Refresh the share menu
        activity.trackInfoItem = null;

        // Set the title of the embedded metadata display
        activity.trackInfoTitle = item.getTitle();

        // Clear known track info metadata
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";

        // Set extra info retrieved from the passed AudioItem
        activity.trackInfoDescription = item.getDescription();

        // Update metadata views
        activity.trackInfoScrollY = 0;

        // We're showing the track info
        activity.showingTrackInfo = true;

        // Show the track info dialog
        activity.showDialog(2);
    }
}
