/*
 * Applies the results of Audio86969_PlaylistManager to the activity. The playlist itself is not
 * read from the broadcast: the LOADED and EXPANDED branches fetch it from the manager's static
 * getCurrentPlaylist(). Both branches install it on the activity, reapply the stored repeat and
 * shuffle modes, hand it to the service through syncServicePlaylist, and redraw the list and the
 * mode icons. PLAYLIST_NOT_LOADED asks the activity to expand the playlist from its resources, and
 * an ERROR with status ERROR_EXPANDING hides the refresh progress.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86969$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio86969 activity;

    public Audio86969$PlaylistManagerReceiver(Audio86969 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        boolean changed;
        // changed is computed before activity.playlist is replaced, so it compares the service's
        // playlist with the previous one. It stays false without a service, which keeps the later
        // audioService calls from running on null.
        if (activity.audioService != null) {
          changed = (activity.audioService.getPlaylist() == null) || 
          activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
        } else {
          changed = false;
        }

        // Both modes come from preferences and are read before the playlist is replaced, so the
        // user's choices override whatever the loaded file stored.
        RepeatMode repeatMode = activity.getRepeatMode();
        ShuffleMode shuffleMode = activity.getPlaylistMode();
        Playlist receivedPlaylist = Audio86969_PlaylistManager.getCurrentPlaylist();
        if (receivedPlaylist != null) {
          activity.playlist = receivedPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setShuffleMode(shuffleMode);

          // The service is synced first, so the list redraw and updateSeekBar below already see
          // the service's current index and state.
          activity.syncServicePlaylist(activity.playlist);

          activity.refreshList(activity.getListView());
          activity.updateShuffleIcon(activity.getPlaylistMode());
          activity.updateRepeatIcon(activity.getRepeatMode());

          // The loaded playlist is written back through the manager, because savePlaylist sets it
          // as the manager's current playlist before sending SAVE.
          activity.savePlaylist();

          if (changed) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }

          activity.updateSeekBar();

          // When the service is paused on this playlist, the pause ticker is restarted, because a
          // freshly loaded screen would otherwise not show the paused state.
          if ((activity.audioService != null) &&
              activity.isPlayingCurrent() &&
              (activity.audioService.getState() == PlayerState.Paused)) {
            if (activity.timeUpdater != null) {
              activity.timeUpdater.start();
            }
          }
        }
      } else if ("com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // A missing or unreadable playlist file falls back to building the playlist from the track
        // resources.
        activity.expandPlaylist();
      } else if ("com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean changed;
        if (activity.audioService != null) {
          changed = (activity.audioService.getPlaylist() == null) || 
          activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
        } else {
          changed = false;
        }

        RepeatMode repeatMode = activity.getRepeatMode();
        ShuffleMode shuffleMode = activity.getPlaylistMode();
        Playlist receivedPlaylist = Audio86969_PlaylistManager.getCurrentPlaylist();
        if (receivedPlaylist != null) {
          activity.playlist = receivedPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setShuffleMode(shuffleMode);

          activity.syncServicePlaylist(activity.playlist);

          activity.refreshList(activity.getListView());
          activity.updateShuffleIcon(activity.getPlaylistMode());
          activity.updateRepeatIcon(activity.getRepeatMode());

          // This branch does not save, because expandPlaylist already sets SAVE_AFTER_EXPANDING on
          // its request.
          if (changed) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }

        }

        // The progress is hidden even when no playlist was received, so the spinner never stays up
        // after an expansion ends.
        activity.hideRefreshProgress();
      } else if (!"com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
          && "com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.broadcast.ERROR".equals(action)) {
        // Only ERROR reaches this branch. The STATUS extra must be an exact PlaylistStatus name,
        // and statuses other than ERROR_EXPANDING are ignored.
        String statusName = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");

        if (statusName != null) {
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
