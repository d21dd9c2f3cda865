/*
 * When dialog loading is cancelled, stops Audio86966's infoLoader with cancel(true), resets the
 * dialog and loading state and removes dialog 3. If no loader is set, the cancel does nothing here
 * and dialog 3 is left as it is.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class MetadataLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio86966 activity;

    MetadataLoadCancelListener(Audio86966 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoLoader != null) {
            activity.infoLoader.cancel(true);
            Audio86966.resetDialogState(activity);
            Audio86966.clearLoadingState(activity);
            activity.removeDialog(3);
        }
    }
}
