package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio86980$AudioServiceReceiver
extends BroadcastReceiver
{
  final Audio86980 activity;
  
  public Audio86980$AudioServiceReceiver(Audio86980 paramAudio)
  {
    activity = paramAudio;
  }
  
  /**
   * Every broadcast is ignored unless the service holds this activity's playlist.
   */
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if (!activity.isPlayingCurrentPlaylist()) {
      return;
    }
    if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
      paramIntent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
      // valueOf throws for a missing or unknown state name. Paused starts the time blinking; every
      // other handled state stops it.
      switch (PlayerState.valueOf(str2))
      {
      case Preparing: 
        if (activity.audioService != null) {
          activity.setTrackTitle(activity.audioService.getNowPlayingText());
        }
        Audio86980.showPlayState(activity, true);
        Audio86980.stopBlinking(activity);
        if (activity.seekBar != null) {
          activity.seekBar.setProgress(0);
        }
        Audio86980.showCurrentTime(activity, "0:00");
        break;
      case Stopped: 
        Audio86980.resetProgress(activity);
        Audio86980.showPlayState(activity, false);
        Audio86980.stopBlinking(activity);
        if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
          activity.setTrackTitle("");
        }
        break;
      case Playing: 
        activity.updateSeekBar();
        Audio86980.showPlayState(activity, true);
        Audio86980.stopBlinking(activity);
        break;
      case Paused: 
        Audio86980.showPlayState(activity, false);
        Audio86980.startBlinking(activity);
        break;
      default: 
        break;
      }
      // The list is redrawn after any state change so rows reflect the new state.
      BaseAdapter localBaseAdapter = (BaseAdapter)activity.getListAdapter();
      if (localBaseAdapter != null) {
        localBaseAdapter.notifyDataSetChanged();
      }
    }
    else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(str1))
    {
      if (activity.seekBar != null)
      {
        int j = paramIntent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
        activity.seekBar.setProgress(j);
        Audio86980.showCurrentTime(activity, Audio86980.formatTime(j));
      }
    }
    else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str1))
    {
      String str3 = paramIntent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
      if ((str3 != null) && (str3.length() != 0))
      {
        // While stopped, non-empty text becomes an empty title unless the title already shows
        // no_track. Empty text becomes no_track.
        if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
          str3 = "";
        }
      }
      else
      {
        str3 = activity.getString(R.string.no_track);
      }
      activity.setTrackTitle(str3);
    }
    else if ((!"com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED".equals(str1)) && ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(str1)))
    {
      // ERROR shows its message as the title when present. TRACK_CHANGED reaches no branch and has
      // no effect.
      String str4 = paramIntent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
      if (str4 != null) {
        activity.setTrackTitle(str4);
      }
    }
  }
}
