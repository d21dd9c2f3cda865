/*
 * Receives the playback service binding for Audio86976. It stores the service, refreshes the UI
 * and starts the progress timer when paused. It then reconciles playlists: the service adopts ours
 * if it has none, or we adopt its instance if both hold the same list. A pending selection restore
 * then plays track 0. Shuffle and repeat indicators are updated last.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio86976 player;
    PlaybackServiceConnection(Audio86976 p) { this.player = p; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder sbinder = (ServiceBinder)binder;
        this.player.audioService = (AudioService)sbinder.getService();
        this.player.serviceConnected = true;
        this.player.updatePlaybackUi();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            this.player.progressTimer.start();
        }

        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist rec = this.player.audioService.getPlaylist();
            // An empty service playlist takes ours, while the service's copy of this playlist replaces
            // ours and the adapter's, so the service's list wins.
            if (rec == null || rec.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setPlayerType(this.player.streamType);
            } else if (this.player.playlist.isSamePlaylist(rec)) {
                this.player.playlist = rec;
                this.player.audioService.refresh();
                this.player.audioService.setPlayerType(this.player.streamType);
                PlaylistAdapter pa = (PlaylistAdapter)this.player.getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(rec);
                }
            }

            // The restore flag is handled only when the player has a playlist, and it is cleared
            // after playTrack(0) so the restore happens once.
            if (this.player.pendingSelectionRestore) {
                this.player.playTrack(0);
                this.player.pendingSelectionRestore = false;
            }
        }

        this.player.updateShuffleIndicator(this.player.getPlaylistMode()); this.player.updateRepeatIndicator(this.player.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its reference.
        this.player.serviceConnected = false;
    }
}
