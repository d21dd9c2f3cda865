/*
 * Turns the user's drags on the Audio86980 seek bar into seeks on the audio service and keeps the
 * time label in step with the thumb.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class PlaybackSeekBarChangeListener implements
            SeekBar.OnSeekBarChangeListener {
    final Audio86980 audio;
    PlaybackSeekBarChangeListener(final Audio86980 audio) {
        this.audio = audio;
    }
    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                        final int progress,
                                        final boolean fromUser) {
        // Programmatic setProgress calls, like the once-a-second updater's, arrive with fromUser
        // false and are ignored, so they never feed back into seekTo.
        if (!fromUser) {
            return;
        }
        if (audio.audioService == null) {
            return;
        }
        // The service seeks only when this screen's playlist is the one playing; otherwise only
        // the label follows the thumb.
        if (audio.isPlayingCurrentPlaylist()) {
            audio.audioService.seekTo(progress);
        }
        Audio86980.showCurrentTime(audio,
                                      Audio86980.formatTime(progress));
    }
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
