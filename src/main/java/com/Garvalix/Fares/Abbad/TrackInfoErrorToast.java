/*
 * Closes waiting dialog 3 on Audio86978 and shows a long toast saying track info could not be
 * obtained.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio86978 player;
    TrackInfoErrorToast(Audio86978 p) { this.player = p; }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
