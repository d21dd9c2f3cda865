/*
 * Follows user drags on Audio86972's seek bar; progress changes made by code are ignored, as are
 * touch start and stop.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
  final Audio86972 audio;
  
  SeekBarListener4(Audio86972 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Seeking happens only when isPlayingThisPlaylist holds, but the time text updates regardless,
    // so a drag on another playlist only previews the time.
    if (fromUser && this.audio.audioService != null) {
      if (this.audio.isPlayingThisPlaylist())
        this.audio.audioService.seekTo(progress); 
      Audio86972.showCurrentTime(this.audio, Audio86972.formatTime(progress));
    } 
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
