package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio86976 player;
    CancelTaskOnCancelAlt(Audio86976 p) { this.player = p; }

    /**
     * If trackInfoTask is set, it is cancelled with interruption, flags are reset, track info is
     * cleared and dialog 3 is closed.
     */
    @Override
    public void onCancel(DialogInterface di) {
        if (this.player.trackInfoTask == null) return;
        this.player.trackInfoTask.cancel(true);
        this.player.pendingTrackInfoItem = null;
        this.player.trackInfoTask = null;
        this.player.removeDialog(3);
    }
}
