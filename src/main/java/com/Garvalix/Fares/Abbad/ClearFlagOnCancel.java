/*
 * Clears showingTrackInfo on the Audio86975 player when the attached dialog is cancelled.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ClearFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio86975 player;
    ClearFlagOnCancel(Audio86975 p) { this.player = p; }

    @Override
    public final void onCancel(DialogInterface di) {
        this.player.showingTrackInfo = false;
    }
}
