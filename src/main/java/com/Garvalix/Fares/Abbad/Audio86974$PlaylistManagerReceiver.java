/*
 * Applies the playlist manager's results to Audio86974. A load or expand result is read from the
 * manager's static current playlist and given the activity's stored repeat and shuffle modes. It
 * is then synced into the audio service and shown in the list. A load also saves the list and
 * refreshes the seek bar. A failed load turns into an expand request, and both the end of an
 * expand and an expand error stop the refresh spinner; save results are ignored.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86974$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio86974 activity;

    public Audio86974$PlaylistManagerReceiver(final Audio86974 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it asks whether the
            // service was on the old list or had none. After the swap the comparison would be
            // against the new list.
            boolean playlistIsActive = (activity.audioService != null && (activity.audioService.getPlaylist() == null || 
                                       activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // The modes come from preferences first, so the user's choices override whatever modes
            // the stored playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode playlistMode = activity.getPlaylistMode();
            Playlist loadedList = Audio86974_PlaylistManager.getCurrentPlaylist();
            
            // A null holder leaves the activity's playlist and the screen as they were.
            if (loadedList != null) {
                activity.playlist = loadedList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                
                // Syncing before showing lets the new list start with the service's current track
                // selected. savePlaylist then writes it to the shared playlist file.
                Audio86974.syncServicePlaylist(activity, activity.playlist);
                Audio86974.showPlaylist(activity, activity.getListView());
                Audio86974.updateIndicators(activity);
                activity.savePlaylist();
                
                // Hand the playlist to the service if it was active
                if (playlistIsActive) {
                    // The sync can return early for a list the service does not treat as the same.
                    // This second handover still gives the new list to the service whenever the
                    // service was on the old list or had none.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                // Seek bar and track title may need to be updated here due to current item in  
                // service's playlist and current item in newly retrieved playlist
                activity.refreshSeekBar();
                
                // Restarts the blinking time when the reloaded list is the service's list and
                // playback is paused.
                if (activity.audioService != null && activity.isCurrentPlaylistActive() && 
                        activity.audioService.getState() == PlayerState.Paused) {
                    Audio86974.startBlinking(activity);
                }
            }
        } else if ("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Try to get new playlist
            activity.expandPlaylist();
        } else if ("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistIsActive = (activity.audioService != null && 
                         (activity.audioService.getPlaylist() == null || 
                         activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode playlistMode = activity.getPlaylistMode();
            Playlist loadedList = Audio86974_PlaylistManager.getCurrentPlaylist();
            
            if (loadedList != null) {
                activity.playlist = loadedList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                
                Audio86974.syncServicePlaylist(activity, activity.playlist);
                Audio86974.showPlaylist(activity, activity.getListView());
                Audio86974.updateIndicators(activity);
                
                // Hand the playlist to the service if it was active
                if (playlistIsActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            
            // Runs even when the holder is null, so the spinner is turned off after every expand
            // result.
            activity.hideRefreshProgress();
        } else if ("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing
        } else if ("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
        
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a status name it does not know. Only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
