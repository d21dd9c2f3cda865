/*
 * Copies the player service position into Audio86983's seek bar and time text. It reposts
 * seekRunnable every 1000 ms while audioService.B() is true. When there is no seek bar, it calls
 * refreshSharedProgress instead.
 */
package com.Garvalix.Fares.Abbad;

final class ProgressUpdateRunnable5 implements Runnable {

    final Audio86983 activity;

    ProgressUpdateRunnable5(Audio86983 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int i = this.activity.audioService.A();
                // A position of -1 is still passed to the bar, but the text shows 0:00 instead of
                // a formatted time.
                if (i != -1) {
                    this.activity.seekBar.setProgress(i);
                    this.activity.setCurrentTimeText(Audio86983.formatTime(i));
                } else {
                    this.activity.seekBar.setProgress(i);
                    this.activity.setCurrentTimeText("0:00");
                }
                if (this.activity.audioService.B()) {
                    // Polling ends on the first run where B() is false, since only this line
                    // reposts.
                    this.activity.seekBar.postDelayed(this.activity.seekRunnable, 1000);
                    return;
                }
                return;
            }
            Audio86983.refreshSharedProgress();
        }
    }
}
