/*
 * Removes dialog 3 on Audio86967 and shows a long toast with the unable_to_get_track_info message,
 * used when track info cannot be fetched.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio86967 activity;

    TrackInfoErrorRunnable2(Audio86967 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
