/*
 * When the track-info progress dialog on Audio86979 is cancelled, stops the running track-info
 * task, clears the pending item and task, and removes dialog 3.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements
            DialogInterface.OnCancelListener {
    final Audio86979 audio;
    CancelTaskOnCancelListener2(final Audio86979 audio) {
        this.audio = audio;
    }
    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            // cancel(true) allows the worker thread to be interrupted. removeDialog discards the
            // managed dialog, so it is created anew the next time it is shown.
            audio.trackInfoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
