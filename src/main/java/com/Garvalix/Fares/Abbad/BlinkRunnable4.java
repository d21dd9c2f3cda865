package com.Garvalix.Fares.Abbad;

final class BlinkRunnable4 implements Runnable {

    final Audio86983 activity;

    BlinkRunnable4(Audio86983 activity) {
        this.activity = activity;
    }

    // Toggles the time view between visible and invisible on each run.
    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            // dirty true sets VISIBLE (0) and false sets INVISIBLE (4). A null view leaves dirty
            // unchanged.
            if (this.activity.dirty) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.dirty = !this.activity.dirty;
        }
    }
}
