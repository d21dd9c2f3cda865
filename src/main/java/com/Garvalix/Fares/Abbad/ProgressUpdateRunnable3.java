/*
 * Sets Audio86979's seek bar and current-time text from the service position. While the service is
 * playing, it reposts the activity's seekBarUpdater after 1000 ms, so ticks stop once playback
 * does.
 */
package com.Garvalix.Fares.Abbad;

final class ProgressUpdateRunnable3 implements Runnable {
  final Audio86979 audio;
  
  ProgressUpdateRunnable3(Audio86979 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    if (this.audio.audioService != null) {
      if (this.audio.seekBar != null) {
        int i = this.audio.audioService.getPosition();
        // A position of -1 shows 0:00 instead of a formatted time.
        if (i != -1) {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTimeText(TimeFormatter.format(i));
        } else {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTimeText("0:00");
        } 
        if (this.audio.audioService.isPlaying()) {
          this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000L);
        } 
      } 
    } 
  }
}
