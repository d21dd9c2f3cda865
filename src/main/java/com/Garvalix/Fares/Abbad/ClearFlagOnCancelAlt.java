/*
 * Clears showingTrackInfo on the Audio86976 player when the attached dialog is cancelled.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ClearFlagOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio86976 player;
    ClearFlagOnCancelAlt(Audio86976 p) { this.player = p; }

    @Override
    public void onCancel(DialogInterface di) {
        this.player.showingTrackInfo = false;
    }
}
