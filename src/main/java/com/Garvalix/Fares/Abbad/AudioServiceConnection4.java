/*
 * Connects the Audio86971 screen to the playback service when the binding completes. It stores the
 * service, marks it bound, refreshes the seek bar and starts blinking if the player is paused. It
 * then reconciles the two playlists: it adopts the service's copy when that copy is the same
 * non-empty playlist, or hands the local playlist to the service when the service holds none. A
 * pending autoplay plays the first track, and disconnection clears only the bound flag.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Audio86971 audio;

    AudioServiceConnection4(Audio86971 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose getService returns an AudioService; any other
        // binder fails these casts.
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound = true;
        
        this.audio.refreshSeekBar();

        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startBlinking();
        }

        // Without a local playlist, the playlist handoff and autoplay are skipped and only the
        // indicators are updated.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist serviceTracklist = this.audio.audioService.getPlaylist();

            // A non-empty service copy of this playlist wins over the local one, and the list
            // adapter is switched to it as well.
            if (serviceTracklist != null && serviceTracklist.size() != 0) {
                boolean samePlaylist = this.audio.playlist.isSamePlaylist(serviceTracklist);
                
                // When the service holds a different non-empty playlist, neither side changes: the
                // screen keeps its local list and the service keeps its own.
                if (samePlaylist) {
                    this.audio.playlist = serviceTracklist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setPlayerType(this.audio.playbackSource);
                    
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceTracklist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setPlayerType(this.audio.playbackSource);
            }


            // The pending flag is checked only inside the playlist branch, so with a null local
            // playlist it stays set for a later connection.
            if (this.audio.pendingAutoplay) {
                this.audio.playTrack(0);
                // The flag is cleared after playing, so one request starts playback once.
                this.audio.pendingAutoplay = false;
            }
        }

        this.audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
