package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioServiceConnection - Connection to AudioService for playback.
 *
 * Handles service binding and UI synchronization with playback state.
 */
final class AudioServiceConnection implements ServiceConnection {
    AudioServiceConnection(final Audio86961 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService. Any other binder throws
        // ClassCastException here.
        audioActivity.audioService = (AudioService)((ServiceBinder) binder).getService();
        audioActivity.serviceBound = true;
        audioActivity.updateSeekBar();

        // A paused player is handled before the playlist sync below.
        if (audioActivity.audioService.getState() == PlayerState.Paused) {
            audioActivity.progressTimer.start();
        }

        if (audioActivity.playlist != null && audioActivity.audioService != null) {
            final Playlist service = audioActivity.audioService.getPlaylist();
            // If the service has no playlist or an empty one, the activity's playlist is pushed to
            // it. If the service already has its own copy of this playlist, that copy wins and the
            // adapter is switched to it.
            if (service == null || service.size() == 0) {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.refresh();
                audioActivity.audioService.setPlayerType(audioActivity.playerType);
            } else if (audioActivity.playlist.isSamePlaylist(service)) {
                audioActivity.playlist = service;
                audioActivity.audioService.refresh();
                audioActivity.audioService.setPlayerType(audioActivity.playerType);

                final PlaylistAdapter adapter = ((PlaylistAdapter) audioActivity.getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(service);
                }
            }

            // pendingSync is acted on only when the activity has a playlist.
            if (audioActivity.pendingSync) {
                audioActivity.playTrack(0);
                audioActivity.pendingSync = false;
            }
        }

        audioActivity.updateShuffleIndicator(audioActivity.getPlaylistMode());
        audioActivity.updateRepeatIndicator(audioActivity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared. The audioService reference stays set.
        audioActivity.serviceBound = false;
    }

    private final Audio86961 audioActivity;
}
