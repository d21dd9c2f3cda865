/*
 * Hooks a bound audio service into the activity. It stores the service, refreshes the playback UI
 * and starts the blink when playback is paused. It then reconciles playlists so the activity, its
 * adapter and the service share one list, and any pending sync starts playback at the first track.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    PlayerServiceConnection(final Audio86979 pc) {
        this.activity = pc;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.refreshPlaybackUi();

        if(activity.audioService.getState() == PlayerState.Paused)
            activity.startBlinking();
        if(activity.playlist!=null && activity.audioService!=null) {
            final Playlist pl = activity.audioService.getPlaylist();
            // A non-empty service copy of this screen's playlist replaces this screen's list. A
            // null or empty one is replaced with this screen's list instead.
            if(pl!=null && pl.size()!=0) {
                // A non-empty service playlist that is not the same playlist is left alone, so
                // neither side changes in that case.
                if(activity.playlist.isSamePlaylist(pl)) {
                    activity.playlist = pl;
                    activity.audioService.refresh();
                    activity.audioService.setPlayerType(activity.playerType);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter!=null)
                        adapter.setPlaylist(pl);
                }
            }
            else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayerType(activity.playerType);
            }
            if(activity.needsSync) {
                // needsSync is cleared right after, so a later reconnect does not restart from
                // track 0.
                activity.playTrackAt(0);
                activity.needsSync = false;
            }
        }
        // Runs on every connect, including when the activity has no playlist.
        activity.updateSelectionIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.serviceBound = false;
    }

    final Audio86979 activity;
}
