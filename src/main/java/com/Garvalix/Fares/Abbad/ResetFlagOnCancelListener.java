/*
 * Clears showingTrackInfo on Audio86979 when the dialog it is attached to is cancelled, so the
 * screen stops treating track info as shown.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements
            DialogInterface.OnCancelListener {
    final Audio86979 audio;
    ResetFlagOnCancelListener(final Audio86979 audio) {
        this.audio = audio;
    }
    @Override
    public final void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
