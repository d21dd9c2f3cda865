/*
 * Connects an Audio86983 screen to AudioService. On connect it stores the service, sets bound,
 * refreshes the seek bar, starts seekUpdater when the player is paused, and reconciles the
 * playlists. Last, it redraws the shuffle and repeat icons from the screen's current modes. A
 * matching non-empty service playlist replaces the screen's and is passed to the adapter. An
 * absent or empty one is filled from the screen. Disconnect only clears bound.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection handler for AudioService lifecycle.
 * Synchronizes UI state with service state on connect/disconnect.
 */
final class AudioServiceConnectionAlt2 implements ServiceConnection {
    final Audio86983 activity;

    AudioServiceConnectionAlt2(Audio86983 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;

        activity.refreshSeekBar();

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.seekUpdater.start();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();

            // A non-empty service playlist for which isSamePlaylist holds replaces the activity's, so the
            // list shown follows what the service holds.
            if (playlist != null && playlist.size() != 0) {
                if (activity.playlist.isSamePlaylist(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.refresh();
                    activity.audioService.setPlayerType(activity.playerType);

                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // Reached when the service has no playlist or an empty one. A non-empty list that
                // fails isSamePlaylist leaves both sides as they are.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayerType(activity.playerType);
            }

            // Calls playTrack(0) once and clears the flag, so later reconnects do not call it
            // again. The check is reached only when the screen has a playlist.
            if (activity.needsPlaybackSync) {
                activity.playTrack(0);
                activity.needsPlaybackSync = false;
            }
        }

        // The icons are redrawn whether or not the playlist branch ran.
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        activity.bound = false;
    }
}
