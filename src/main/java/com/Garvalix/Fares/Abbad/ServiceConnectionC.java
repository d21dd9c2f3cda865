/*
 * Binding callback for Audio86978's audio service. On connect it stores the service, sets
 * serviceBound, refreshes the seek bar and starts progressUpdater if playback is paused. It then
 * matches playlists: an empty service gets the activity's list, an equal one replaces the
 * activity's copy, and a different one is not touched. A pending needsSync then plays track 0, and
 * the shuffle and repeat indicators are updated at the end.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionC implements ServiceConnection {
    final Audio86978 owner;

    ServiceConnectionC(final Audio86978 audio) { owner = audio; }

    @Override
    public final void onServiceConnected(
        ComponentName className, IBinder service
    ) {
        // The binder must be a ServiceBinder that wraps an AudioService, or the cast throws
        // ClassCastException.
        owner.audioService = 
            (AudioService)((ServiceBinder)service).getService();
        owner.serviceBound = true;
        owner.updateSeekBar();

        if (
            owner.audioService.getState() == PlayerState.Paused
        ) owner.progressUpdater.start();

        if (owner.playlist != null) {
            if (owner.audioService != null) {
                Playlist temp =
                    owner.audioService.getPlaylist();
                // With a null or empty service playlist, the activity's list and playerType are
                // pushed to the service.
                if (
                    temp == null || temp.size() == 0
                ) {
                    owner.audioService.setPlaylist(
                        owner.playlist
                    );
                    owner.audioService.refresh();
                    owner.audioService.setPlayerType(
                        owner.playerType
                    );
                } else {
                    if (
                        owner.playlist.isSamePlaylist(temp)
                    ) {
                        // Taking the service's instance means the activity, the adapter and the
                        // service share one playlist object.
                        owner.playlist = temp;
                        owner.audioService.refresh();
                        owner.audioService.setPlayerType(
                            owner.playerType
                        );
                        PlaylistAdapter adapter =
                            (PlaylistAdapter)owner.
                                getListAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(temp);
                    }
                }

                // Runs after the playlist step in every case. Clearing needsSync makes track 0
                // play only once.
                if (owner.needsSync) {
                    owner.playTrack(0);
                    owner.needsSync = false;
                }
            }
        }

        // Runs even without a playlist, so the indicators are refreshed on every connect.
        owner.updateShuffleIndicator(owner.getPlaylistMode()); owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only serviceBound is reset; owner.audioService keeps the old reference.
        owner.serviceBound = false;
    }
}
