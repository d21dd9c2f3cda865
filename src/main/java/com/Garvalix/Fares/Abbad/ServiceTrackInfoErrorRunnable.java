/*
 * Removes Audio86983's dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class ServiceTrackInfoErrorRunnable implements Runnable {

    final Audio86983 activity;

    ServiceTrackInfoErrorRunnable(Audio86983 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
