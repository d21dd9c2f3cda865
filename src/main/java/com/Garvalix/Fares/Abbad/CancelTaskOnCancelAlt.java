package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio86976 player;
    CancelTaskOnCancelAlt(Audio86976 p) { this.player = p; }

    /**
     * If loadingTask is set, it is cancelled with interruption, flags are reset, track info is
     * cleared and dialog 3 is closed.
     */
    @Override
    public void onCancel(DialogInterface di) {
        if (this.player.loadingTask == null) return;
        this.player.loadingTask.cancel(true);
        this.player.resetLoadingFlags();
        this.player.clearTrackInfo();
        this.player.removeDialog(3);
    }
}
