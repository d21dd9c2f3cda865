/*
 * Connects the Audio86972 screen to the playback service when the binding completes. It stores the
 * service, marks it bound, refreshes the seek bar and starts the progress ticker when the player
 * is paused. For playlists, it hands the local list to the service when the service holds none, or
 * adopts the service's copy when both describe the same playlist. A pending listScrollPending flag
 * then plays the first track and is cleared. The mode icons are updated on every connection.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
    final Audio86972 audio;

    AudioServiceConnectionAlt(Audio86972 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound = true;
        
        this.audio.updateSeekBar();
        Audio86972.playbackUpdateEnabled();

        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio86972.startProgressTicker(this.audio);
        }

        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist serviceTracklist = this.audio.audioService.getPlaylist();

            // The empty-or-absent test comes first here, but the outcome matches the other
            // connection: the local playlist is handed over, refreshed and given the player type.
            if (serviceTracklist == null || serviceTracklist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setPlayerType(this.audio.playerType);
            } else {
                // A different non-empty playlist in the service leaves both lists untouched,
                // because only the same-playlist case has a branch.
                boolean samePlaylist = this.audio.playlist.isSamePlaylist(serviceTracklist);

                // A non-empty service copy of this playlist wins over the local one, and the
                // list adapter is switched to it as well.
                if (samePlaylist) {
                    this.audio.playlist = serviceTracklist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setPlayerType(this.audio.playerType);

                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(serviceTracklist);
                    }
                }
            }


            // The flag is checked only when a local playlist exists, so it survives a connection
            // made before the playlist is set.
            if (this.audio.listScrollPending) {
                Audio86972.playFirstTrack(this.audio);
                Audio86972.clearListScrollPending(this.audio);
            }
        }

        // This runs on every connection, whether or not a playlist was reconciled.
        Audio86972.updateModeIcons(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
