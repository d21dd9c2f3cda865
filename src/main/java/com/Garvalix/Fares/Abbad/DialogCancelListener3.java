/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, for example by the back key, so
 * the screen no longer treats it as shown.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio86971 audio;

    DialogCancelListener3(Audio86971 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
