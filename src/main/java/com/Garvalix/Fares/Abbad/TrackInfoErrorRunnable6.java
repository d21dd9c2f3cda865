/*
 * Removes Audio86982's dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {

    final Audio86982 activity;

    TrackInfoErrorRunnable6(Audio86982 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
