package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86980$PlaylistManagerReceiver
extends BroadcastReceiver
{
  final Audio86980 activity;
  
  public Audio86980$PlaylistManagerReceiver(Audio86980 paramAudio)
  {
    activity = paramAudio;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    boolean bool = true;
    String str = paramIntent.getAction();
    if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str))
    {
      // This is decided before the playlist is replaced. The service gets the new playlist only if
      // it is bound and holds either no playlist or the same one as the activity's old playlist.
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
        bool = false;
      }
      // Modes from preferences override those stored in the loaded playlist.
      RepeatMode localRepeatMode = activity.getRepeatMode();
      ShuffleMode localShuffleMode = activity.getShuffleMode();
      Playlist localPlaylist = Audio86980_PlaylistManager.getCurrentPlaylist();
      if (localPlaylist != null)
      {
        activity.playlist = localPlaylist;
        activity.playlist.setRepeatMode(localRepeatMode);
        activity.playlist.setShuffleMode(localShuffleMode);
        Audio86980.syncServicePlaylist(activity, activity.playlist);
        Audio86980.refreshList(activity, activity.getListView());
        Audio86980.refreshModeIndicators(activity);
        // The loaded playlist is saved straight back.
        activity.savePlaylist();
        if (bool)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        activity.updateSeekBar();
        if ((activity.audioService != null) && (activity.isPlayingCurrentPlaylist()) && (activity.audioService.getState() == PlayerState.Paused)) {
          Audio86980.startBlinking(activity);
        }
      }
    }
    else if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str))
    {
      // There is no saved playlist to load, so it is rebuilt from the resource arrays.
      activity.expandPlaylist();
    }
    else if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str))
    {
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
        bool = false;
      }
      RepeatMode localRepeatMode = activity.getRepeatMode();
      ShuffleMode localShuffleMode = activity.getShuffleMode();
      Playlist localPlaylist = Audio86980_PlaylistManager.getCurrentPlaylist();
      if (localPlaylist != null)
      {
        activity.playlist = localPlaylist;
        activity.playlist.setRepeatMode(localRepeatMode);
        activity.playlist.setShuffleMode(localShuffleMode);
        Audio86980.syncServicePlaylist(activity, activity.playlist);
        Audio86980.refreshList(activity, activity.getListView());
        Audio86980.refreshModeIndicators(activity);
        if (bool)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }
      // The spinner is hidden even when no playlist came back.
      activity.hideRefreshProgress();
    }
    else if ((!"com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str)) && ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.ERROR".equals(str)))
    {
      String str1 = paramIntent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
      if (str1 != null)
      {
        // valueOf throws for an unknown status. Only ERROR_EXPANDING hides the spinner.
        PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(str1);
        switch (localPlaylistStatus)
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
