/*
 * When the dialog it listens to is cancelled, stops the pending track-info task and clears the
 * related player state.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class Audio86961CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio86961 player;

    Audio86961CancelTaskListener(final Audio86961 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // A null task means the result callback already ran and cleared it, so the dialog with id
        // 3 is not removed a second time.
        if (this.player.trackTask != null) {
            this.player.trackTask.cancel(true);
            this.player.trackInfoItem = null;
            this.player.trackTask = null;
            this.player.removeDialog(3);
        }
    }
}
