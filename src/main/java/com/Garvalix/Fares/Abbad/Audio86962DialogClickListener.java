/*
 * Clears showingTrackInfo when any button of the dialog it is attached to is pressed, just as the
 * cancel listener does.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class Audio86962DialogClickListener implements DialogInterface.OnClickListener {
    final Audio86981 player;

    Audio86962DialogClickListener(final Audio86981 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
