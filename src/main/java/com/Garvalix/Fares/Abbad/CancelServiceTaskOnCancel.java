/*
 * Cancel listener for Audio86983's loading dialog: it cancels loadTask, drops pendingTrack, nulls
 * the task and removes dialog 3.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelServiceTaskOnCancel implements DialogInterface.OnCancelListener {

    final Audio86983 activity;

    CancelServiceTaskOnCancel(Audio86983 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, the cancel changes nothing, so repeated cancels are no-ops.
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(true);
            this.activity.pendingTrack = null;
            this.activity.loadTask = null;
            this.activity.removeDialog(3);
        }
    }
}
