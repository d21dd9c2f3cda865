/*
 * Cancel listener that clears Audio86982's showingTrackInfo, the flag the track info callbacks set
 * when they open dialog 2.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {

    final Audio86982 activity;

    ResetFlagOnCancel(Audio86982 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
