package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio86975 player;
    CancelTaskOnCancel(Audio86975 p) { this.player = p; }

    /**
     * If loadingTask is set, it is cancelled with interruption, flags are reset, track info is
     * cleared and dialog 3 is closed.
     */
    @Override
    public final void onCancel(DialogInterface di) {
        if (this.player.loadingTask == null) return;
        this.player.loadingTask.cancel(true);
        this.player.resetLoadingFlags();
        this.player.clearTrackInfo();
        this.player.removeDialog(3);
    }
}
