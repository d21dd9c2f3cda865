/*
 * When the dialog this listener is attached to is cancelled, Audio86967's showingTrackInfo is
 * cleared, so later reads of the flag treat the track info as no longer shown.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class FlagResetCancelListener implements DialogInterface.OnCancelListener {
    final Audio86967 activity;

    FlagResetCancelListener(Audio86967 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }
}
