/*
 * Updates the parent activity's playback controls from the audio service's broadcasts. Every
 * action is ignored unless the activity's play list is the one the service holds, so broadcasts
 * about another list never touch this screen. State changes drive the play/pause buttons, the
 * elapsed-time blinker, the seek bar and the title, and then redraw the list. Position broadcasts
 * move the seek bar and elapsed time, text broadcasts set the title, and error broadcasts show
 * their message as the title. The receiver writes straight into package-visible fields of the
 * activity, which registers it in onStart and unregisters it in onStop.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Listens to changes in playback status.
 */
public class Audio86970$AudioServiceReceiver extends BroadcastReceiver {
    
    /** The parent activity. */
    final Audio86970 activity;
    
    /**
     * Creates an instance of the receiver.
     * 
     * @param activity The parent activity.
     */
    public Audio86970$AudioServiceReceiver(Audio86970 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        PlayerState state;
        BaseAdapter adapter;
        int position, type;
        String action, message, text;
        
        action = intent.getAction();
        if (activity.isPlayingCurrentPlaylist()) {
            if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
                // Enum.valueOf throws NullPointerException when the STATE extra is absent and
                // IllegalArgumentException when it is not a PlayerState name, so every
                // STATE_CHANGED sender must include a valid name.
                state = PlayerState.valueOf(intent
                        .getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE"));
                type = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
                // Any state not handled here changes no control, but it still reaches the adapter
                // refresh after the switch.
                switch (state) {
                    case Preparing:
                        // Make sure the title is set
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button while the track is being prepared,
                        // as it does while playing; updatePlayPauseButtons still hides it if the
                        // service is not on this list.
                        activity.updatePlayPauseButtons(true);
                        // Stopping the animator and forcing timeCurrent visible ends any pause
                        // blinking, which could otherwise leave the elapsed time hidden.
                        if (activity.progressAnimator != null) {
                            if (activity.timeCurrent != null) {
                                activity.progressAnimator.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // Preparation starts a new track, so the elapsed time and seek bar go back
                        // to zero before any position broadcast arrives.
                        activity.setCurrentTime("0:00");
                        break;

                    case Playing:
                        // updatePlaybackUi re-reads duration, position and title from the service
                        // and schedules the one-second seek updater while the service is playing.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressAnimator != null) {
                            if (activity.timeCurrent != null) {
                                activity.progressAnimator.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                        
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressAnimator != null) {
                            // Restarts the blinking of the elapsed time that marks a paused track;
                            // the Playing, Preparing and Stopped cases stop it again.
                            activity.progressAnimator.start();
                        }
                        break;
                        
                    case Stopped:
                        // seekBar is set to null in the activity's onStop, so it is looked up
                        // again before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressAnimator != null) {
                            if (activity.timeCurrent != null) {
                                activity.progressAnimator.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is cleared after a stop, unless it already shows the no_track
                        // placeholder, which then stays visible.
                        if ((activity.statusText != null)
                                && !activity.statusText.equals(activity.
                                        getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                }
                // Redraws the list rows after every state change, whichever state arrived.
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra reads as 0, which moves the bar back to the start.
                    position = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    text = TimeFormatter.format(position);
                    activity.setCurrentTime(text);
                }
            } else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                text = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no_track placeholder instead of a blank title.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null)
                            && (activity.audioService.getState() == PlayerState.Stopped)
                            && (activity.statusText != null)
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if ("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {
                message = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
