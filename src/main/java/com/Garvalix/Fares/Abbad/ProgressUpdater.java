/*
 * Copies the service's playback position to the seek bar and the elapsed-time text, then posts
 * seekRunnable again after 1000 ms while playback continues.
 */
package com.Garvalix.Fares.Abbad;

final class ProgressUpdater implements Runnable {
    ProgressUpdater(final Audio86983 pc) {
        this.activity = pc;
    }

    @Override
    public final void run() {
        if(activity.audioService!=null) {
            if(activity.seekBar!=null) {
                final int position = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if(position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekRunnable, 1000);
            }
        }
    }

    final Audio86983 activity;
}
