/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled, such as by
 * the back key, so the screen no longer treats it as showing.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    DialogCancelListener(final Audio86978 pc) {
        this.activity = pc;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    final Audio86978 activity;
}
