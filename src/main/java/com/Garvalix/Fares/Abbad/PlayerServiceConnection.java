package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    PlayerServiceConnection(final PlaylistScreen pc) {
        this.activity = pc;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder is cast directly, so this only works with a ServiceBinder from the same
        // process.
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.initPlayerUi();

        PlaylistScreen.updateControls();
        if(activity.audioService.getState() == PlayerState.Paused)
            PlaylistScreen.showPausedState(activity);
        if(activity.playlist!=null && activity.audioService!=null) {
            final Playlist pl = activity.audioService.getPlaylist();
            // A non-empty service playlist replaces this screen's list when needsUpdate returns
            // true. A null or empty one is replaced with this screen's list instead.
            if(pl!=null && pl.size()!=0) {
                if(activity.playlist.needsUpdate(pl)) {
                    activity.playlist = pl;
                    activity.audioService.loadPlaylist();
                    activity.audioService.setPlaylistMode(PlaylistScreen.getPlaylistMode());
                    PlaylistScreen.getPlaylistMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter!=null)
                        adapter.setPlaylist(pl);
                }
            }
            else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.loadPlaylist();
                activity.audioService.setPlaylistMode(PlaylistScreen.getPlaylistMode());
            }
            PlaylistScreen.getPlaylistMode();
            // The pending track is resumed only after the playlist is synced, then cleared so it
            // resumes once.
            if(activity.restorePending) {
                PlaylistScreen.resumePendingTrack(activity);
                PlaylistScreen.clearPendingTrack(activity);
            }
        }
        PlaylistScreen.updateAfterConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared. audioService still refers to the old service.
        activity.serviceBound = false;
    }

    final PlaylistScreen activity;
}
