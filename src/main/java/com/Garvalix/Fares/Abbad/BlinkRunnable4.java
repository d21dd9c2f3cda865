package com.Garvalix.Fares.Abbad;

import android.view.View;

final class BlinkRunnable4 implements Runnable {

    final Audio86983 activity;

    BlinkRunnable4(Audio86983 activity) {
        this.activity = activity;
    }

    // Toggles the time view between visible and invisible on each run.
    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            // dirty true sets VISIBLE and false sets INVISIBLE. A null view leaves dirty
            // unchanged.
            if (this.activity.dirty) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.dirty = !this.activity.dirty;
        }
    }
}
