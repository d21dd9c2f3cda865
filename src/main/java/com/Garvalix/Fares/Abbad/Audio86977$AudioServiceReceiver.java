/*
 * Turns playback broadcasts from the audio service into updates on the Audio86977 player screen:
 * the title text, the play and pause buttons, the seek bar, the current-time label and the time
 * timer. Every broadcast is ignored unless the activity's playlist is the one the service holds,
 * so playback of another playlist does not disturb this screen. STATE_CHANGED switches on the
 * named PlayerState and then redraws the list. POSITION_CHANGED moves the seek bar, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. The receiver reads and writes the
 * activity's package-private fields directly, so it needs the activity passed to its constructor.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86977$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields every branch updates; it is set once by the constructor.
     */
    final Audio86977 activity;

    public Audio86977$AudioServiceReceiver(Audio86977 audio) {
        super();
        activity = audio;
    }

    @Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();

        // isPlayingCurrentPlaylist is false while audioService or playlist is null, so no branch
        // below runs before the service is available.
        if (activity.isPlayingCurrentPlaylist()) {
            if ( "com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals( action ) ) {
                String state = intent.getStringExtra( "com.Garvalix.Fares.Abbad.extra.STATE" );
                intent.getIntExtra( "com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0 );

                // The STATE extra must name a PlayerState constant exactly; valueOf throws on a
                // missing or unknown name rather than reaching default.
                switch (PlayerState.valueOf(state)) {
                case Preparing:
                    // Preparing takes the title from the service, stops the timer that Paused
                    // started and forces the time label visible, whatever visibility the timer
                    // left it with.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    // Asks for the pause button during preparation; updatePlayPauseButtons still
                    // falls back to play if this playlist is not the service's.
                    activity.updatePlayPauseButtons(true);

                    if (activity.timeDisplayTimer != null && activity.currentTimeView != null) {
                        activity.timeDisplayTimer.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    // onStop clears the seek bar reference, so Stopped looks it up again before
                    // zeroing the position and the time label.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);

                    if (activity.timeDisplayTimer != null && activity.currentTimeView != null) {
                        activity.timeDisplayTimer.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    // The title is blanked only when it is set and is not already the no-track
                    // placeholder, so the placeholder survives a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    // updateSeekBar reads the duration and position from the service and, because
                    // the service is playing, posts the seek bar updater one second later.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);

                    if (activity.timeDisplayTimer != null && activity.currentTimeView != null) {
                        activity.timeDisplayTimer.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;

                case Paused:
                    // Paused shows play and starts the timer; Preparing, Playing and Stopped each
                    // stop it again.
                    activity.updatePlayPauseButtons(false);

                    if (activity.timeDisplayTimer != null) {
                        activity.timeDisplayTimer.start();
                    }
                    break;

                default:
                    break;
                }

                // Runs after every state, including ones that reach default, so the rows are
                // redrawn against the service's new state.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals( action )) {
                // The update is dropped when no seek bar reference is held; a missing extra counts
                // as position 0.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    // TimeFormatter formats the same position for the label, so the bar and the
                    // text agree.
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action )) {
                String nowPlaying = intent.getStringExtra( "com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT" );
                // A missing or empty text shows the no-track placeholder instead.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        // While the service is stopped, a non-empty text is replaced by an empty
                        // title, unless the title is null or shows the placeholder, in which case
                        // the new text is shown.
                        if (activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }

                activity.setTrackTitle(nowPlaying);
            } else if ( "com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED".equals( action ) ) {
                // nothing to do for track changes
            } else if ( "com.Garvalix.Fares.Abbad.broadcast.ERROR".equals( action ) ) {
                // A missing message leaves the current title in place.
                String errorMessage = intent.getStringExtra( "com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE" );
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
	}
}
