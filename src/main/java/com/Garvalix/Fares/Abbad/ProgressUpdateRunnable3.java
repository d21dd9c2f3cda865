package com.Garvalix.Fares.Abbad;

final class ProgressUpdateRunnable3 implements Runnable {
  final Audio86973 audio;
  
  ProgressUpdateRunnable3(Audio86973 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    if (this.audio.audioService != null) {
      if (this.audio.seekBar != null) {
        int i = this.audio.audioService.getProgress();
        // A progress of -1 shows the label as 0:00.
        if (i != -1) {
          this.audio.seekBar.setProgress(i);
          Audio86973.access$5600(this.audio, Audio86973.access$3000(i));
        } else {
          this.audio.seekBar.setProgress(i);
          Audio86973.access$5600(this.audio, "0:00");
        } 
        // Reposts itself every second only while playing, so pausing or stopping ends the updates.
        if (this.audio.audioService.isPlaying()) {
          this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
        } 
      } else {
        Audio86973.access$3900();
      } 
    } 
  }
}
