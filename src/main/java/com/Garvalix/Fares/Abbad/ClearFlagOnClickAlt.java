/*
 * Clears showingTrackInfo on the Audio86976 player when a button of the attached dialog is
 * clicked.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ClearFlagOnClickAlt implements DialogInterface.OnClickListener {
    final Audio86976 player;
    ClearFlagOnClickAlt(Audio86976 p) { this.player = p; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
