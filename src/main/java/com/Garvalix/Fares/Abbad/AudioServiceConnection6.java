/*
 * Receives the audio service binder, stores the service and its bound flag on the Audio86980
 * screen, refreshes the seek bar and calls startBlinking when the service reports Paused. The
 * playlist is reconciled only when the screen holds one. After that, a set resetListScroll flag
 * plays the first track and clears auto-play. Mode indicators are refreshed on every connect, with
 * or without a playlist.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service, then reconciles playlists. An empty service playlist takes this
 * screen's playlist; otherwise the service's copy of this playlist replaces ours.
 */
final class AudioServiceConnection6 implements ServiceConnection {
        final Audio86980 audio;
        AudioServiceConnection6(final Audio86980 audio) {
            this.audio = audio;
        }
        @Override
        public final void onServiceConnected(final ComponentName className,
                                             final IBinder binder) {
            // The unchecked cast needs the service's onBind to return a ServiceBinder; any other
            // IBinder throws ClassCastException here.
            final ServiceBinder<AudioService> serviceBinder = (ServiceBinder) binder;
            audio.audioService = serviceBinder.getService();
            audio.serviceBound = true;
            audio.updateSeekBar();
            if (audio.audioService.getState() == PlayerState.Paused) {
                Audio86980.startBlinking(audio);
            }
            if (audio.playlist != null && audio.audioService != null) {
                final Playlist service_playlist = audio.audioService
                        .getPlaylist();
                // A null or zero-size service playlist counts as empty, so the screen's playlist
                // is pushed to the service along with the screen's player type.
                if (service_playlist == null
                        || service_playlist.size() == 0) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                    audio.audioService
                            .setPlayerType(audio.playerType);
                } else if (audio.playlist.isSamePlaylist(service_playlist)) {
                    // After this the screen and its adapter refer to the object the service
                    // returned, not to the screen's earlier one.
                    audio.playlist = service_playlist;
                    audio.audioService.refresh();
                    audio.audioService
                            .setPlayerType(audio.playerType);
                    final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(service_playlist);
                    }
                }
                if (audio.resetListScroll) {
                    Audio86980.playFirstTrack(audio);
                    Audio86980.clearAutoPlay(audio);
                }
            }
            Audio86980.refreshModeIndicators(audio);
        }
        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            // Only the flag is cleared; audioService still holds its last reference.
            audio.serviceBound = false;
        }
    }
