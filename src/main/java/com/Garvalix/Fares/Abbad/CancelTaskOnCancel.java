package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio86978 player;
    CancelTaskOnCancel(Audio86978 p) { this.player = p; }

    /**
     * If fetchTask is set, it is cancelled with interruption, flags are reset, track info is
     * cleared and dialog 3 is closed.
     */
    @Override
    public final void onCancel(DialogInterface di) {
        if (this.player.fetchTask == null) return;
        this.player.fetchTask.cancel(true);
        this.player.pendingItem = null;
        this.player.fetchTask = null;
        this.player.removeDialog(3);
    }
}
