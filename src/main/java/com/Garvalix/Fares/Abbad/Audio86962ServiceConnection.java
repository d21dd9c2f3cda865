/*
 * Connects an Audio86981 player to the playback service and brings the two in step. On connect it
 * stores the service, refreshes the seek bar and starts the progress ticker when playback is
 * paused. It then gives the service the player's playlist if the service has none, or adopts the
 * service's copy if both are the same playlist. A pending refresh starts track 0, and the shuffle
 * and repeat icons are redrawn. Disconnecting only clears serviceBound.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio86962ServiceConnection implements ServiceConnection {
    final Audio86981 player;

    Audio86962ServiceConnection(final Audio86981 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.serviceBound = true;
        this.player.refreshSeekBar();
        // Only the Paused state starts the ticker here.
        if (this.player.audioService.getState() == PlayerState.Paused) {
            this.player.progressTicker.start();
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            final Playlist running = this.player.audioService.getPlaylist();
            // A missing or empty service playlist means nothing is loaded, so the player's own
            // playlist is installed and the player type is passed on.
            if (running == null || running.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                final AudioService audioService = this.player.audioService;
                audioService.setPlayerType(this.player.playerType);
            } else if (this.player.playlist.isSamePlaylist(running)) {
                this.player.playlist = running;
                this.player.audioService.refresh();
                final AudioService audioService = this.player.audioService;
                audioService.setPlayerType(this.player.playerType);
                final PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(running);
                }
            }
            // If the service holds a different, nonempty playlist, neither branch runs, yet a
            // pending refresh still calls playTrack(0) and is then cleared.
            if (this.player.refreshPending) {
                this.player.playTrack(0);
                this.player.refreshPending = false;
            }
        }
        // The icons are redrawn even when the player has no playlist, using the modes the player
        // reports.
        this.player.updateShuffleIcon(this.player.getShuffleMode()); this.player.updateRepeatIcon(this.player.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        this.player.serviceBound = false;
    }
}
