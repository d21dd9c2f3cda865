/*
 * Runs when Audio86968 binds to the audio service. It stores the service, marks the binding live,
 * refreshes the seek bar and starts the time blink if playback is paused. If the service has a
 * non-empty playlist from the same source, the activity adopts it. If the service has none, the
 * service takes the activity's list. In both cases the service is refreshed and given the
 * activity's player type. When a sync is pending, the first track is played before the flag is
 * cleared. The mode icons update last.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection22 implements ServiceConnection {
    final Audio86968 activity;

    AudioServiceConnection22(Audio86968 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio86968.startTimeBlink(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            // check if a playlist is already loaded
            Playlist currentPlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist that isSamePlaylist rejects is kept as it is, and no
            // refresh or player type is applied.
            if (currentPlaylist != null && currentPlaylist.size() != 0) {
                // update the activity's playlist if an existing playlist has been loaded.
                if (activity.playlist.isSamePlaylist(currentPlaylist)) {
                    activity.playlist = currentPlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setPlayerType(activity.playerType);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
            } else {
                // otherwise hand the activity's playlist to the service
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayerType(activity.playerType);
            }


            if (activity.playlistSyncPending) {
                Audio86968.playFirstTrack(activity);
                Audio86968.clearPlaylistSyncPending(activity);
            }

        }

        Audio86968.updateModeIcons(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is not nulled here, so code reading it must rely on serviceBound to know
        // whether the binding is live.
        activity.serviceBound = false;
    }
}
