/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's title,
 * seek bar, time labels, play and pause buttons, and list rows. The activity is passed in at
 * construction. Every branch writes straight into the activity's package-visible fields or calls
 * its package-visible methods. Nothing happens unless the activity's playlist is the one the
 * service is playing, so broadcasts about another playlist leave this screen as it is.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86961$AudioServiceReceiver extends BroadcastReceiver {

    final Audio86961 activity;

    /**
     * The activity creates and registers this receiver in onStart and unregisters it in onStop, so
     * the held activity is started whenever a broadcast arrives.
     */
    public Audio86961$AudioServiceReceiver(Audio86961 a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is true only when the service is bound, the activity has a playlist,
        // and isSamePlaylist matches it with the service's playlist.
        boolean playingPlaylist = activity.isPlayingPlaylist();

        if (playingPlaylist == true) {
            // Only STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR are
            // matched. Any other registered action, such as TRACK_CHANGED, passes through with no
            // effect.
            if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
                // Enum.valueOf throws if the extra is missing or names no PlayerState constant, so
                // the sender must put a constant name in this extra.
                PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE"));
                intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);

                // A state outside the four cases changes no controls but still reaches the adapter
                // refresh below.
                switch (state) {
                    case Stopped:
                        // The seek bar may not have been looked up yet on this screen, so it is
                        // found here before being reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        // The ticker is started only in the Paused case. Stopping it and forcing
                        // the current-time view visible leaves the label shown once playback moves
                        // on from a pause.
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked on stop unless it currently shows the no_track
                        // placeholder. For example, a title built from listening_to becomes "",
                        // while the placeholder text stays as it is.
                        boolean clearText = false;

                        if (activity.statusText != null) {
                            if (activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                                clearText = true;
                            }
                        }
                        if (clearText == true) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Preparing:
                        // While preparing, the title comes from the service's now-playing text and
                        // the pause button shows before any audio starts.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    case Playing:
                        // updateSeekBar reads duration and position from the service, and it
                        // schedules the periodic position updater while the service reports that
                        // it is playing.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // Pausing shows the play button and starts the ticker, which the other
                        // three states stop.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;
                }

                BaseAdapter adapter;

                // Every state change redraws the list, so each row can reflect the new player
                // state.
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same position value drives the seek bar progress and, through
                    // TimeFormatter, the current-time label. It must therefore be in the unit that
                    // updateSeekBar used for the bar's max, taken from getDuration.
                    int seekPos = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setCurrentTime(TimeFormatter.format(seekPos));
                }
            } else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newText = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");

                // An empty or missing text shows the no_track placeholder. A non-empty text is
                // replaced by "" when the service is stopped and the current title is not the
                // placeholder, which matches the Stopped branch above.
                if (newText == null || newText.length() == 0) {
                    newText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlayerState state = activity.audioService.getState();

                    if (state == PlayerState.Stopped) {
                        boolean clearText = false;

                        if (activity.statusText != null) {
                            if (activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                                clearText = true;
                            }
                        }
                        if (clearText == true) {
                            newText = "";
                        }
                    }
                }
                activity.setTrackTitle(newText);
            } else if ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {
                // A null message leaves the current title unchanged.
                String error = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");

                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
