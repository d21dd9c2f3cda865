/*
 * Turns player broadcasts into updates on the Audio86969 screen. Every action is ignored unless
 * isPlayingCurrent() is true, meaning the service is working on the activity's own playlist.
 * STATE_CHANGED sets the seek bar, the time label, the title, the Play/Pause buttons and the time
 * ticker according to the PlayerState, then redraws the list. POSITION_CHANGED moves the seek bar,
 * NOT_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message. The receiver writes
 * straight into the activity's package-private fields, so those fields must keep their names and
 * their null-checked, lazily looked-up contract.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86969$AudioServiceReceiver extends BroadcastReceiver {

    final Audio86969 activity;

    public Audio86969$AudioServiceReceiver(Audio86969 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (activity.isPlayingCurrent()) {
        if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
          String stateName = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");

          intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);

          // The STATE extra must hold the exact name of a PlayerState constant, because valueOf
          // rejects a null or unknown name by throwing.
          PlayerState state = PlayerState.valueOf(stateName);
          switch (state) {
            case Stopped:
              // The seek bar is looked up again here because the activity's onStop clears the
              // cached reference.
              if (activity.seekBar == null) {
                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
              }
              if (activity.seekBar != null) {
                activity.seekBar.setProgress(0);
              }

              activity.setCurrentTime("0:00");
              activity.updatePlayPauseButtons(false);
              if ((activity.timeUpdater != null) && (activity.timeCurrent != null)) {
                activity.timeUpdater.stop();
                activity.timeCurrent.setVisibility(View.VISIBLE);
              }
              // The title is cleared only when it is not already the no_track placeholder, so that
              // placeholder stays on screen after a stop.
              if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                  activity.setTrackTitle("");
              }

              break;
            case Preparing:
              if (activity.audioService != null) {
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
              }

              // Passing true shows Pause while the track is still preparing, so the user can pause
              // before playback starts.
              activity.updatePlayPauseButtons(true);
              if ((activity.timeUpdater != null) && (activity.timeCurrent != null)) {
                activity.timeUpdater.stop();
                activity.timeCurrent.setVisibility(View.VISIBLE);
              }
              if (activity.seekBar != null) {
                activity.seekBar.setProgress(0);
              }
              activity.setCurrentTime("0:00");
              break;
            case Playing:
              // updateSeekBar reads the max, the position and both time labels from the service,
              // and it schedules the once-a-second position updater.
              activity.updateSeekBar();
              activity.updatePlayPauseButtons(true);
              if ((activity.timeUpdater != null) && (activity.timeCurrent != null)) {
                activity.timeUpdater.stop();
                activity.timeCurrent.setVisibility(View.VISIBLE);
              }
              break;
            case Paused:
              activity.updatePlayPauseButtons(false);
              if (activity.timeUpdater != null) {
                // The ticker runs only while playback is paused, and every other state stops it
                // and forces the current-time label visible.
                activity.timeUpdater.start();
              }
              break;
            default:
              break;
          }

          // The list is redrawn so its rows reflect the new player state.
          BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
          // The position is ignored until a seek bar has been found, which updateSeekBar or the
          // Stopped case does.
          if (activity.seekBar != null) {
            int seekPosition = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(seekPosition);
            activity.setCurrentTime(TimeFormatter.format(seekPosition));
          }
        } else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String description = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
          // Empty text becomes the no_track placeholder. Non-empty text is replaced by "" when the
          // service is stopped and the title is not already the placeholder, which keeps a stale
          // track name from reappearing.
          if ((description == null) || (description.length() == 0)) {
            description = activity.getString(R.string.no_track);
          } else {
            if (activity.audioService != null) {
              PlayerState playerState = activity.audioService.getState();
              if ((playerState == PlayerState.Stopped) &&
                  (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                description = "";
              }
            }
          }
          activity.setTrackTitle(description);
        } else if (!"com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED".equals(action)
            && "com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {
          // Only ERROR reaches this branch, and a missing message leaves the current title in
          // place.
          String problem = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
          if (problem != null) {
            activity.setTrackTitle(problem);
          }
        }
      }
    }

  }
