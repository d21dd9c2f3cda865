/*
 * When the progress dialog of a track-info lookup is cancelled, it cancels the task and clears the
 * pending item and task, then removes dialog 3. If no task is set, it does nothing.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelDialogListenerB 
    implements DialogInterface.OnCancelListener {
    final Audio86977 owner;

    CancelDialogListenerB(final Audio86977 audio) {
        owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.trackInfoTask != null) {
            // Passing true lets the running worker thread be interrupted.
            owner.trackInfoTask.cancel(true);

            owner.trackInfoItem = null;
            owner.trackInfoTask = null;

            owner.removeDialog(3);
        }
    }
}
