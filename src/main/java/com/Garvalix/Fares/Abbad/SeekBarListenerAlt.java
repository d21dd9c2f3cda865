/*
 * Follows user drags on Audio86982's seek bar; progress changes made by code are ignored, as are
 * touch start and stop.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class SeekBarListenerAlt implements SeekBar.OnSeekBarChangeListener {
  final Audio86982 audio;
  
  SeekBarListenerAlt(Audio86982 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Seeking happens only when isPlayingCurrentPlaylist holds, but the time text updates
    // regardless, so a drag on another playlist only previews the time.
    if (fromUser && this.audio.audioService != null) {
      if (this.audio.isPlayingCurrentPlaylist())
        this.audio.audioService.seekTo(progress); 
      this.audio.setCurrentTimeText(TimeFormatter.format(progress));
    } 
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
