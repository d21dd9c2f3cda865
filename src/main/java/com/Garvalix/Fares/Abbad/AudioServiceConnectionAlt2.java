package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection handler for AudioService lifecycle.
 * Synchronizes UI state with service state on connect/disconnect.
 */
final class AudioServiceConnectionAlt2 implements ServiceConnection {
    final AudioActivityAlt activity;

    AudioServiceConnectionAlt2(AudioActivityAlt activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService, otherwise the casts
        // throw ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;

        activity.refreshSeekBar();
        AudioActivityAlt.refreshTrackDisplay();

        if (activity.audioService.getState() == PlayerState.Paused) {
            AudioActivityAlt.showPausedState(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();

            // A non-empty service playlist that differs from the activity's replaces it, so the
            // list shown follows what the service holds.
            if (playlist != null && playlist.size() != 0) {
                if (activity.playlist.isDifferent(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.prepare();
                    activity.audioService.setPlaybackMode(AudioActivityAlt.getPlaybackMode());
                    AudioActivityAlt.getPlaybackMode();

                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // A missing or empty service playlist is filled from the activity's playlist
                // before preparing.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.setPlaybackMode(AudioActivityAlt.getPlaybackMode());
            }

            AudioActivityAlt.getPlaybackMode();

            // The saved playback state is restored only when the list was marked for reload.
            if (activity.listNeedsReload) {
                AudioActivityAlt.restorePlaybackState(activity);
                AudioActivityAlt.refreshPlaylistView(activity);
            }
        }

        // Controls are updated on every connect, even without a playlist.
        AudioActivityAlt.updateControls(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        activity.serviceConnected = false;
    }
}
