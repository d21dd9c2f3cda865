/*
 * Dismisses the dialog with id 3 and reports in a long toast that track info could not be
 * obtained.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class Audio86962TrackInfoErrorToast implements Runnable {
    final Audio86981 player;

    Audio86962TrackInfoErrorToast(final Audio86981 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
