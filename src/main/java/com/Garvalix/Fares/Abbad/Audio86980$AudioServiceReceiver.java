/*
 * Turns AudioService broadcasts into updates on the owning Audio86980. State broadcasts switch the
 * play and pause buttons, the seek bar, the current-time text and the blinking used while paused.
 * Position broadcasts move the seek bar, and text and error broadcasts replace the track title.
 * Every broadcast is dropped unless the service holds the activity's playlist, so a service
 * playing another playlist leaves this screen alone. The receiver works directly on the activity's
 * package-level fields and static helpers, and the activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio86980$AudioServiceReceiver
extends BroadcastReceiver
{
  final Audio86980 activity;
  
  public Audio86980$AudioServiceReceiver(Audio86980 audio86980)
  {
    activity = audio86980;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // This gate applies to every action below, including errors and title text, and it also fails
    // while audioService is null.
    if (!activity.isPlayingCurrentPlaylist()) {
      return;
    }
    if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action))
    {
      String stateName = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
      intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
      // valueOf needs the exact enum constant name. A missing extra throws NullPointerException
      // and an unknown name throws IllegalArgumentException, and neither is caught here.
      switch (PlayerState.valueOf(stateName))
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
        // On stop the title is blanked unless it already shows the no_track placeholder, so that
        // placeholder stays visible after stopping.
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
      // Runs after every STATE_CHANGED, whatever the state, so the list rows are redrawn. The cast
      // requires the list adapter to extend BaseAdapter.
      BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action))
    {
      if (activity.seekBar != null)
      {
        // A missing extra reads as 0, which moves the bar to its start and shows the formatted
        // time for 0.
        int seekPosition = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
        activity.seekBar.setProgress(seekPosition);
        Audio86980.showCurrentTime(activity, Audio86980.formatTime(seekPosition));
      }
    }
    else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      String text = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
      if ((text != null) && (text.length() != 0))
      {
        // A non-empty text is still blanked while the service is stopped, unless the title already
        // shows the no_track placeholder; this matches the Stopped case above.
        if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
          text = "";
        }
      }
      else
      {
        // A missing or empty now-playing text is replaced by the no_track string.
        text = activity.getString(R.string.no_track);
      }
      activity.setTrackTitle(text);
    }
    else if ((!"com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED".equals(action)) && ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)))
    {
      // Only ERROR reaches this branch. TRACK_CHANGED, though registered in onStart, passes every
      // branch with no effect, and a null message leaves the title unchanged.
      String errorMessage = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
      if (errorMessage != null) {
        activity.setTrackTitle(errorMessage);
      }
    }
  }
}
