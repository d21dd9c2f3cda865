/*
 * Applies the results of Audio86981_PlaylistManager requests to the Audio86981 screen. When a
 * playlist is loaded or expanded it takes the manager's current playlist, reapplies the stored
 * shuffle and repeat modes, syncs it with the AudioService, and rebuilds the list and mode icons.
 * If the service had no playlist or held the old one, the new playlist also becomes the service's
 * playlist. A PLAYLIST_NOT_LOADED broadcast starts an expansion, and the end of an expansion,
 * successful or with ERROR_EXPANDING, hides the action-bar progress started by expandPlaylist.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86981$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio86981 activity;

    public Audio86981$PlaylistManagerReceiver(Audio86981 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Playlist newPlaylist;
        boolean playNewList;
        String stateString;
        PlaylistStatus status;
        RepeatMode repeatMode;
        ShuffleMode shuffleMode;
        String action = intent.getAction();
        if ("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only hand the new playlist to the service if it has none or is playing ours.
            playNewList = true;
            // This test reads the old activity.playlist, so it must run before that field is
            // replaced below; with no service bound playNewList is false, which also keeps the
            // later audioService calls from running on null.
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                playNewList = false;
            }
            // The modes come from SharedPreferences through getRepeatMode and getShuffleMode, so
            // the user's last choice overrides whatever modes the loaded playlist carried.
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            newPlaylist = Audio86981_PlaylistManager.getCurrentPlaylist();
            // When the manager holds no playlist this branch changes nothing.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // savePlaylist sends the playlist, now carrying the current modes, back to the
                // manager to be written.
                activity.savePlaylist();

                // Start playing the newly loaded playlist if needed
                if (playNewList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();

                // When the service is paused on this playlist the ticker is started, the same as
                // the Paused case in Audio86981$AudioServiceReceiver.
                if (activity.audioService != null &&
                        activity.isPlayingCurrentPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        } else if ("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // If not loaded, expand.
            activity.expandPlaylist();
        } else if ("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same selection as the loaded branch, again computed against the playlist before it
            // is replaced.
            playNewList = true;
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                playNewList = false;
            }
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            newPlaylist = Audio86981_PlaylistManager.getCurrentPlaylist();
            // Unlike the loaded branch, this one calls neither savePlaylist nor refreshSeekBar;
            // the request sent by expandPlaylist already carries SAVE_AFTER_EXPANDING.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (playNewList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when the manager holds no playlist, so the progress shown by
            // expandPlaylist ends in both outcomes.
            activity.hideActionProgress();
        } else if ("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist has been saved.
        } else if ("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must name a PlaylistStatus constant or valueOf throws; a missing
            // extra is ignored, and only ERROR_EXPANDING hides the progress indicator.
            stateString = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
            if (stateString != null) {
                status = PlaylistStatus.valueOf(stateString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideActionProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
