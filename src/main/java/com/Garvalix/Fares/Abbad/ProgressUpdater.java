package com.Garvalix.Fares.Abbad;

final class ProgressUpdater implements Runnable {
    ProgressUpdater(final PlaylistScreen pc) {
        this.activity = pc;
    }

    @Override
    public final void run() {
        if(activity.audioService!=null) {
            if(activity.progressBar!=null) {
                final int position = activity.audioService.getPosition();
                // -1 means there is no position. The bar is still set to it and the label reads
                // 0:00.
                if(position != -1) {
                    activity.progressBar.setProgress(position);
                    PlaylistScreen.updateTimeLabel(activity, PlaylistScreen.formatTime(position));
                }
                else {
                    activity.progressBar.setProgress(position);
                    PlaylistScreen.updateTimeLabel(activity, "0:00");
                }
                // Reschedules itself every 1000 ms only while playing. After a pause or stop it
                // must be posted again.
                if(activity.audioService.isPlaying())
                    activity.progressBar.postDelayed(activity.progressUpdater, 1000);
            }
            else
                PlaylistScreen.updateControls();
        }
    }

    final PlaylistScreen activity;
}
