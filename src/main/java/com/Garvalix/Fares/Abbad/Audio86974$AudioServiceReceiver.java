/*
 * Turns the audio service's broadcasts into updates on the Audio86974 screen, but only while the
 * activity's playlist is the one the service is playing. A state change picks the play or pause
 * button, starts or stops the blinking time, and resets or refreshes the seek bar, then redraws
 * the list. A position tick moves the seek bar and the time, and a text change or an error sets
 * the title. It reaches the activity's private views through static helpers on Audio86974, and the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio86974$AudioServiceReceiver extends BroadcastReceiver {
    final Audio86974 activity;

    public Audio86974$AudioServiceReceiver(final Audio86974 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
            
        // Ignore broadcasts that don't pertain to our playlist
        if (!activity.isCurrentPlaylistActive()) {
            return;
        }

        if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
            intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
            // valueOf needs the exact constant name. A missing STATE extra throws
            // NullPointerException, and an unknown name throws IllegalArgumentException, both out
            // of onReceive.
            PlayerState state = PlayerState.valueOf(stateText);

            switch (state) {
                case Stopped:
                    Audio86974.resetSeekBar(activity);
                    Audio86974.setPlayingButtons(activity, false);
                    Audio86974.stopBlinking(activity);

                    // The title is blanked only when it shows something other than the no-track
                    // text, so a screen that already says no track keeps that message.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Paused:
                    Audio86974.setPlayingButtons(activity, false);
                    Audio86974.startBlinking(activity);
                    break;

                case Playing:
                    activity.refreshSeekBar();
                    Audio86974.setPlayingButtons(activity, true);
                    Audio86974.stopBlinking(activity);
                    break;

                case Preparing:
                    // Preparing means a new track is starting. The title is taken from the
                    // service, and the bar and the time restart at zero before any position
                    // broadcast arrives.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    Audio86974.setPlayingButtons(activity, true);
                    Audio86974.stopBlinking(activity);

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    Audio86974.showCurrentTime(activity, "0:00");
                    break;

                default:
                    break;
            }

            // Update the list
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

            // Every state, including those the switch ignores, ends by redrawing the rows against
            // the new player state.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // A missing position extra reads as 0, which puts the bar at the start and the
                // time at formatTime(0).
                int trackDuration = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
                    
                activity.seekBar.setProgress(trackDuration);
                Audio86974.showCurrentTime(activity, Audio86974.formatTime(trackDuration));
            }
        } else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String titleText = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");

            // Empty or missing text falls back to the no-track string. Otherwise, when the service
            // is stopped and the title is not already the no-track text, the title is cleared
            // instead of showing the new text, as the Stopped branch above does.
            if (titleText == null || titleText.length() == 0) {
                titleText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                       activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                titleText = "";
            }

            activity.setTrackTitle(titleText);
        } else if ("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do
        } else if ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {
            String titleText = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");

            // A broadcast without a message leaves the title untouched.
            if (titleText != null) {
                activity.setTrackTitle(titleText);
            }
        }
    }
}
