/*
 * Seek bar listener for Audio86977 that turns user drags into seeks on the audio service and
 * updates the current-time label as the thumb moves.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class SeekBarListenerB implements SeekBar.OnSeekBarChangeListener {
    final Audio86977 owner;

    SeekBarListenerB(final Audio86977 audio) {
        owner = audio;
    }

    @Override
    public final void onProgressChanged(
        SeekBar seekBar, int progress, boolean fromUser
    ) {
        // Changes made by code, with fromUser false, are ignored, so progress updates from
        // ProgressRunnableB do not turn into seeks.
        if (fromUser && owner.audioService != null) {
            // The player seeks only while it plays the owner's current playlist, but the time
            // label follows the drag either way.
            if (owner.isPlayingCurrentPlaylist())
                owner.audioService.seekTo(progress);

            owner.setCurrentTime(
                TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
