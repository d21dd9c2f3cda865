/*
 * Cancel listener that clears Audio86983's showingTrackInfo, the flag the track info callbacks set
 * when they open dialog 2.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ResetFlagOnServiceCancel implements DialogInterface.OnCancelListener {

    final Audio86983 activity;

    ResetFlagOnServiceCancel(Audio86983 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
