/*
 * When the dialog it is attached to is cancelled, it cancels the screen's cache task with
 * interruption, refreshes and clears the track info and removes dialog 3. With no task it does
 * nothing.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    CancelTaskListener(final PlaylistScreen pc) {
        this.activity = pc;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if(activity.cacheTask != null) {
            activity.cacheTask.cancel(true);
            PlaylistScreen.updateInfoDisplay(activity);
            PlaylistScreen.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }

    final PlaylistScreen activity;
}
