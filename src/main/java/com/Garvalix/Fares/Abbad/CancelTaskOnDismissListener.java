/*
 * On cancel, stops any running track-info task on Audio86980, clears its item and task through the
 * screen's helpers, and removes dialog 3.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskOnDismissListener implements
            DialogInterface.OnCancelListener {
    final Audio86980 audio;
    CancelTaskOnDismissListener(final Audio86980 audio) {
        this.audio = audio;
    }
    @Override
    public final void onCancel(final DialogInterface dialog) {
        // When no task is running the cancel does nothing here, and dialog 3 is not removed.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio86980.clearTrackInfoItem(audio);
            Audio86980.clearTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
