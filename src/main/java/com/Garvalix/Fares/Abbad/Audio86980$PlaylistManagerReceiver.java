/*
 * Installs playlists produced by Audio86980_PlaylistManager into the owning Audio86980. A loaded
 * or expanded playlist is taken from the manager's static current-playlist slot and given the
 * persisted repeat and shuffle modes. It is then synced with the audio service and shown in the
 * list. A failed load falls back to expanding from resources, and both the expand result and an
 * ERROR_EXPANDING error hide the refresh spinner that expandPlaylist showed.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86980$PlaylistManagerReceiver
extends BroadcastReceiver
{
  final Audio86980 activity;
  
  public Audio86980$PlaylistManagerReceiver(Audio86980 audio86980)
  {
    activity = audio86980;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Stays true only if the service exists and either has no playlist or holds the same
      // playlist as the activity did before this broadcast; it is worked out before
      // activity.playlist is replaced. For example, a service holding some other playlist sets it
      // false, so the loaded playlist is not pushed into that service below.
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
        updateService = false;
      }
      // The modes are read before activity.playlist is swapped, so if getRepeatMode or
      // getShuffleMode has to fall back to the playlist, it reads the old one.
      RepeatMode repeatMode = activity.getRepeatMode();
      ShuffleMode shuffleMode = activity.getShuffleMode();
      // The manager passes its result through this static slot, not through the intent. A null
      // slot skips the whole update.
      Playlist currentPlaylist = Audio86980_PlaylistManager.getCurrentPlaylist();
      if (currentPlaylist != null)
      {
        activity.playlist = currentPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setShuffleMode(shuffleMode);
        // activity.playlist already points at the new playlist here, so syncServicePlaylist
        // compares the service's playlist with that same object.
        Audio86980.syncServicePlaylist(activity, activity.playlist);
        Audio86980.refreshList(activity, activity.getListView());
        Audio86980.refreshModeIndicators(activity);
        // Only the load path saves; the expand request already asks the manager to save after
        // expanding.
        activity.savePlaylist();
        if (updateService)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        activity.updateSeekBar();
        // Restores the blinking that AudioServiceReceiver starts on Paused, for a service already
        // paused on this playlist.
        if ((activity.audioService != null) && (activity.isPlayingCurrentPlaylist()) && (activity.audioService.getState() == PlayerState.Paused)) {
          Audio86980.startBlinking(activity);
        }
      }
    }
    else if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // A load that found nothing usable falls back to rebuilding the playlist from the resource
      // arrays, which comes back later as PLAYLIST_EXPANDED.
      activity.expandPlaylist();
    }
    else if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
        updateService = false;
      }
      RepeatMode repeatMode = activity.getRepeatMode();
      ShuffleMode shuffleMode = activity.getShuffleMode();
      Playlist currentPlaylist = Audio86980_PlaylistManager.getCurrentPlaylist();
      if (currentPlaylist != null)
      {
        activity.playlist = currentPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setShuffleMode(shuffleMode);
        Audio86980.syncServicePlaylist(activity, activity.playlist);
        Audio86980.refreshList(activity, activity.getListView());
        Audio86980.refreshModeIndicators(activity);
        if (updateService)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }
      // Hidden whether or not a playlist was available, which ends the spinner started by
      // expandPlaylist.
      activity.hideRefreshProgress();
    }
    else if ((!"com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      // Only ERROR reaches this branch, and PLAYLIST_SAVED is registered but causes no change.
      // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus constant,
      // and statuses other than ERROR_EXPANDING are ignored.
      String statusName = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
      if (statusName != null)
      {
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status)
        {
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
