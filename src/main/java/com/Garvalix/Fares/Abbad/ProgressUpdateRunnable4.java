/*
 * Copies the service's playback position into the Audio86980 seek bar and time label, then reposts
 * itself every second while the service is playing.
 */
package com.Garvalix.Fares.Abbad;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio86980 audio;
    ProgressUpdateRunnable4(final Audio86980 audio) {
        this.audio = audio;
    }
    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int position = audio.audioService.getPosition();
                // A position of -1 is not formatted; the bar still receives -1 and the label shows
                // 0:00.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    Audio86980.showCurrentTime(audio,
                                                  Audio86980.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    Audio86980.showCurrentTime(audio, "0:00");
                }
                // Reposting happens only while playing, so updates stop on pause or stop and must
                // be posted again to resume. Nothing is reposted when the service or seek bar is
                // null.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
                }
            }
        }
    }
}
