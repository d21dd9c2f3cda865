/*
 * When dialog loading is cancelled, cancels Audio86967's infoLoader with cancel(true), resets the
 * dialog and loading state and removes dialog 3. If infoLoader is null, nothing is done.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class StreamLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio86967 activity;

    StreamLoadCancelListener(Audio86967 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoLoader != null) {
            activity.infoLoader.cancel(true);
            Audio86967.resetDialogState(activity);
            Audio86967.clearLoadingState(activity);
            activity.removeDialog(3);
        }
    }
}
