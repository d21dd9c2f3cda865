/*
 * Clears the player's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class Audio86961CancelListener implements DialogInterface.OnCancelListener {
    final Audio86961 player;

    Audio86961CancelListener(final Audio86961 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
