/*
 * When the dialog it listens to is cancelled, stops the pending info task and clears the related
 * player state.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class Audio86962CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio86981 player;

    Audio86962CancelTaskListener(final Audio86981 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // A null infoTask means the result callback already ran and cleared it, so the dialog with
        // id 3 is not removed again.
        if (this.player.infoTask != null) {
            this.player.infoTask.cancel(true);
            this.player.trackInfoItem = null;
            this.player.infoTask = null;
            this.player.removeDialog(3);
        }
    }
}
