/*
 * Removes dialog 3 and shows a long toast saying track info could not be loaded; a Toast needs a
 * Looper thread, so run this on the UI thread.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    TrackInfoErrorRunnable(final PlaylistScreen pc) {
        this.activity = pc;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final PlaylistScreen activity;
}
