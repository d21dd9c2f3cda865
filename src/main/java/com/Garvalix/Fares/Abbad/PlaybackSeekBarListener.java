/*
 * Forwards user drags on the Audio86979 seek bar to the audio service and writes the dragged
 * position, formatted by TimeFormatter, to the current-time text.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class PlaybackSeekBarListener implements
            SeekBar.OnSeekBarChangeListener {
    final Audio86979 audio;
    PlaybackSeekBarListener(final Audio86979 audio) {
        this.audio = audio;
    }
    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                        final int progress,
                                        final boolean fromUser) {
        // Ignores progress set by code and does nothing while the service is unbound, which avoids
        // a seek loop from periodic updates.
        if (!fromUser || audio.audioService == null) {
            return;
        }
        // Seeking applies only while this screen's playlist is playing; the label updates either
        // way.
        if (audio.isPlayingPlaylist()) {
            audio.audioService.seekTo(progress);
        }
        audio.setCurrentTimeText(TimeFormatter.format(progress));
    }
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
