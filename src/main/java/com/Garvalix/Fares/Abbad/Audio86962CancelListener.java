/*
 * Clears the player's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class Audio86962CancelListener implements DialogInterface.OnCancelListener {
    final Audio86981 player;

    Audio86962CancelListener(final Audio86981 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
