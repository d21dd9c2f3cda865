/*
 * Clears showingTrackInfo on Audio86980 when the dialog is cancelled, for example by the back key
 * or an outside touch.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ResetFlagOnDismissListener implements
            DialogInterface.OnCancelListener {
    final Audio86980 audio;
    ResetFlagOnDismissListener(final Audio86980 audio) {
        this.audio = audio;
    }
    @Override
    public final void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
