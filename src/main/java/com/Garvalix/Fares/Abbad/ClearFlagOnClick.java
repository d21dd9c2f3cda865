/*
 * Clears showingTrackInfo on the Audio86978 player when a button of the attached dialog is
 * clicked.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ClearFlagOnClick implements DialogInterface.OnClickListener {
    final Audio86978 player;
    ClearFlagOnClick(Audio86978 p) { this.player = p; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
