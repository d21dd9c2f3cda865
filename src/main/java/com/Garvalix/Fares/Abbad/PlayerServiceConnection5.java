/*
 * Links the player service to Audio86983 and merges the two playlists. On connect it stores the
 * service, marks it bound, refreshes the seek bar and syncs a paused state. An empty service
 * playlist then takes the activity's playlist, while one that playlist.a() accepts replaces the
 * activity's playlist and is handed to the adapter. Playback and list position may be restored
 * next, and onPlaybackReady always runs last. On disconnect only bound is cleared.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection {

    final Audio86983 activity;

    PlayerServiceConnection5(Audio86983 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).a();
        this.activity.bound = true;
        this.activity.refreshSeekBar();
        Audio86983.refreshSharedProgress();
        // Compared by reference with the PlayerState.Paused constant.
        if (this.activity.audioService.u() == PlayerState.Paused) {
            this.activity.syncPausedState();
        }
        // Without an activity playlist the merge and restore steps are skipped, but
        // onPlaybackReady still runs.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.t();
            // A null or zero-count service playlist counts as empty and receives the activity's
            // playlist.
            if (servicePlaylist == null || servicePlaylist.c() == 0) {
                this.activity.audioService.a(this.activity.playlist);
                this.activity.audioService.b();
                this.activity.audioService.c(Audio86983.getPendingTrack());
            } else if (this.activity.playlist.a(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.b();
                this.activity.audioService.c(Audio86983.getPendingTrack());
                Audio86983.getPendingTrack();
                PlaylistAdapter currentAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                // Without an adapter only the field is replaced.
                if (currentAdapter != null) {
                    currentAdapter.a(servicePlaylist);
                }
            }
            Audio86983.getPendingTrack();
            // Runs after the merge, so any restore sees the playlist chosen above.
            if (this.activity.needsPlaybackSync) {
                this.activity.restorePlaybackState();
                this.activity.restoreListPosition();
            }
        }
        this.activity.onPlaybackReady();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last value; only bound shows that the link is gone.
        this.activity.bound = false;
    }
}
