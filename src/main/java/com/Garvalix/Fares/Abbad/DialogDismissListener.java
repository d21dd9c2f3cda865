/*
 * Clears infoDialogVisible when a dialog button is clicked; as a click listener it does not run
 * when the dialog is cancelled without a button.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    DialogDismissListener(final PlaylistScreen pc) {
        this.activity = pc;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.infoDialogVisible = false;
    }

    final PlaylistScreen activity;
}
