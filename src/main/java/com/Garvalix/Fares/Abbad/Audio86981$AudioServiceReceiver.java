/*
 * Turns AudioService broadcasts into updates of the Audio86981 player controls. It acts only while
 * the service is playing the activity's own playlist, so broadcasts about another playlist leave
 * the screen as it is. STATE_CHANGED resets or refreshes the seek bar, time text, title and
 * play/pause buttons for the new state and then redraws the list. POSITION_CHANGED moves the seek
 * bar, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title line. It reads and writes the
 * activity's package-private fields directly, so it is built with the activity it updates before
 * being registered.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86981$AudioServiceReceiver extends BroadcastReceiver {
    final Audio86981 activity;

    public Audio86981$AudioServiceReceiver(Audio86981 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseAdapter baseAdapter;
        String action = intent.getAction();
        // isPlayingCurrentPlaylist is false while audioService is null or holds a different
        // playlist, and then every action below is ignored.
        if (activity.isPlayingCurrentPlaylist()) {
            if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must be a PlayerState name; a missing or unknown value makes
                // valueOf throw.
                PlayerState playbackState = PlayerState.valueOf(intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE"));
                intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
                switch (playbackState) {
                    case Stopped: {
                        // seekBar is set to null in onStop, so it is looked up again here; a
                        // layout without the seek bar leaves it null and the reset is skipped.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        // The ticker is started only in the Paused case; in each other handled
                        // state it is stopped and the current-time label is set VISIBLE, so the
                        // label is left showing whatever state the ticker stopped in.
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Clear the title unless it already shows the "no track" text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }
                    break;
                    case Playing: {
                        // refreshSeekBar re-reads duration and position from the service, enables
                        // the bar and, while playing, schedules positionRunnable one second later.
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        // This start pairs with the stop calls in the other states;
                        // Audio86981$PlaylistManagerReceiver also starts the ticker when a
                        // playlist loads while the service is paused on it.
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                    }
                    break;
                    case Preparing: {
                        // Preparing shows the service's now-playing text at once and shows Pause
                        // before playback has begun, with the position reset to zero.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                    }
                    break;
                    default:
                        break;
                }
                // After any state change the rows are redrawn so they reflect the new state; the
                // adapter stays null until updateListAdapter has run.
                baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while seekBar is null; the position uses the same
                // units as the bar's max, which refreshSeekBar sets from getDuration.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
                // Example: text "X" while the service is stopped and the title shows something
                // other than no_track becomes "", clearing the title; a null or empty text becomes
                // the no_track string.
                if (text != null && text.length() != 0) {
                    // While stopped, clear the text unless the title shows the "no track" text.
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                            activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else if ("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes.
            } else if ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {
                // A null message leaves the current title; any non-null message, even an empty
                // one, replaces it.
                String message = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
