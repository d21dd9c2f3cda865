/*
 * Keeps the parent activity in step with the play list manager service, which loads, expands and
 * saves the play list in the background and reports its results by broadcast. After a load or an
 * expansion, the receiver takes the result from the manager's static current play list, reapplies
 * the activity's repeat and shuffle modes, and hands the list to the audio service. It then
 * redraws the list and the mode indicators. When a list could not be loaded, the receiver starts
 * an expansion, and the result of that expansion is handled here as PLAYLIST_EXPANDED or ERROR,
 * both of which can hide the refresh progress.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens to changes in play list status.
 */
public class Audio86970$PlaylistManagerReceiver extends BroadcastReceiver {
    
    /** The parent activity. */
    final Audio86970 activity;
    
    /**
     * Creates an instance of the receiver.
     * 
     * @param activity The parent activity.
     */
    public Audio86970$PlaylistManagerReceiver(Audio86970 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        Playlist refreshedList;
        PlaylistStatus status;
        RepeatMode repeatMode;
        ShuffleMode shuffleMode;
        String action, value;
        boolean updateAndPlay;
        
        action = intent.getAction();
        if ("com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced: the service is handed the new list
            // directly only if it has no list or holds the list the activity has shown so far, so
            // a different list the service is playing is not swapped out.
            updateAndPlay = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The modes are read from preferences first, so the incoming list takes over the
            // user's current repeat and shuffle choices.
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            
            // Take over the loaded play list, keeping the current repeat and shuffle modes, and
            // hand it to the audio service.
            refreshedList = Audio86970_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current play list, the activity's list, the UI and the
            // service are left unchanged.
            if (refreshedList != null) {
                activity.playlist = refreshedList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // updateServicePlaylist keeps the service's current track selected in the new
                // list, or does nothing when the service holds an unrelated list; the setPlaylist
                // call below runs only when updateAndPlay holds.
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only this loaded branch saves the list. The expanded branch relies on
                // SAVE_AFTER_EXPANDING, which expandPlaylist sets.
                activity.savePlaylist();
                if (updateAndPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // updatePlaybackUi does not touch the animator, so for a service paused on this
                // list the elapsed-time blink is restarted here.
                if ((activity.audioService != null) && activity.isPlayingCurrentPlaylist()) {
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.progressAnimator != null) {
                            activity.progressAnimator.start();
                        }
                    }
                }
            }
        } else if ("com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A list that could not be loaded is rebuilt by expansion, which shows the refresh
            // progress until an expansion result arrives.
            activity.expandPlaylist();
        } else if ("com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Take over the expanded play list, keeping the current repeat and shuffle modes,
            // and hand it to the audio service.
            updateAndPlay = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            refreshedList = Audio86970_PlaylistManager.getCurrentPlaylist();
            if (refreshedList != null) {
                activity.playlist = refreshedList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (updateAndPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when no expanded list is available, so the refresh progress stops after
            // every expansion broadcast.
            activity.hideRefreshProgress();
        } else if ("com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.ERROR".equals(action)) {
            value = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
            if (value != null) {
                // valueOf throws IllegalArgumentException for a STATUS text that is not a
                // PlaylistStatus name.
                status = PlaylistStatus.valueOf(value);
                switch (status) {
                    // Only an expansion error hides the progress; any other status leaves the UI
                    // as it is.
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
