package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class Audio86962DialogClickListener implements DialogInterface.OnClickListener {
    final Audio86962 player;

    Audio86962DialogClickListener(final Audio86962 player) {
        this.player = player;
    }

    /**
     * The which argument is ignored, so every dialog button clears showingTrackInfo alike.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
