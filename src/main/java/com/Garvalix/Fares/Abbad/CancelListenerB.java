/*
 * Clears owner.showingTrackInfo when its dialog is cancelled, such as with the back key.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelListenerB
            implements DialogInterface.OnCancelListener {
    final Audio86977 owner;

    CancelListenerB(final Audio86977 audio) {
        owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
