/*
 * Handles cancellation of dialog 3 while a track-info task is pending. It cancels the task,
 * allowing interruption, forgets the task and its item, and removes the dialog.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio86971 audio;

    CancelTaskListener2(Audio86971 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task, nothing happens, and dialog 3 is not removed here.
        if (this.audio.pendingTask != null) {
            this.audio.pendingTask.cancel(true);
            this.audio.pendingItem = null;
            this.audio.pendingTask = null;
            this.audio.removeDialog(3);
        }
    }
}
