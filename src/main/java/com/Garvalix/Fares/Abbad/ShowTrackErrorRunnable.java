package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

// Shows the track information retrieval error toast to the user
final class ShowTrackErrorRunnable implements Runnable {
    // Parent activity object
    final Audio86970 activity;

    // Initialize show track error runnable object with passed parent activity reference
    ShowTrackErrorRunnable(final Audio86970 activityObject) {
        activity = activityObject;
    }

    /**
     * Only dialog 3 is closed; the progress bar and share menu are left as they are.
     */
    @Override
    public final void run() {
        // Remove the retrieval progress dialog
        activity.removeDialog(3);

        // Get a reference to the error string
        final CharSequence errorMessage = activity.getText(R.string.unable_to_get_track_info);

        // Show the toast to the user
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
    }
}
