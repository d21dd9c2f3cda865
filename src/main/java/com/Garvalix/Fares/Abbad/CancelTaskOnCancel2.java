/*
 * Cancel listener for Audio86982 that stops trackInfoTask, resets the track info panel and fields,
 * and removes dialog 3.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskOnCancel2 implements DialogInterface.OnCancelListener {

    final Audio86982 activity;

    CancelTaskOnCancel2(Audio86982 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a task the dialog closes with no other change.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.resetTrackInfoPanel();
            this.activity.clearTrackInfoFields();
            this.activity.removeDialog(3);
        }
    }
}
