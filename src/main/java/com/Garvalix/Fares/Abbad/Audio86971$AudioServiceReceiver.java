/*
 * Turns playback service broadcasts into updates of the activity's title, seek bar, time label,
 * play/pause buttons and time blinking. Nothing happens unless the service is using the activity's
 * playlist. The intent action picks the branch. A state change switches on the PlayerState named
 * in an extra and then redraws the list. A position change moves the seek bar and time text. A
 * now-playing change sets the title, and an error shows its message. It reads and writes the
 * activity's fields and calls its methods directly.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Updates UI items when an Intent is received from the AudioService. */
public class Audio86971$AudioServiceReceiver extends BroadcastReceiver {
    final Audio86971 activity;

    public Audio86971$AudioServiceReceiver(Audio86971 activity) {
        super();
        this.activity = activity;
    }
    
	@Override
    public void onReceive(Context context, Intent intent) {
    	final String action = intent.getAction();
        // Every branch sits inside this check, so broadcasts that arrive while the service plays
        // another playlist, or while no service is bound, leave the screen untouched.
        if (activity.isPlayingPlaylist()) {
            if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
            	final String stateStr = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
            	intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
            	// PlayerState.valueOf throws if the STATE extra is missing or is not an exact
            	// constant name.
            	switch (PlayerState.valueOf(stateStr)) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					}
					case Stopped: {
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// The title is blanked on stop only when it currently shows real text; a
						// title that already reads the no-track string is left as it is.
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					case Playing: {
						activity.refreshSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					}
					case Paused: {
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;
					}
					default: {
						break;
					}
				}
            	// The list is redrawn after any state change so that rows showing the playing or
            	// paused track match the new state.
            	final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            	if (adapter != null) {
            		adapter.notifyDataSetChanged();
            	}
            } else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
                	activity.seekBar.setProgress(seekPosition);
                	activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
            } else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
                // Empty text falls back to the no-track string. A non-empty text is blanked when
                // the service is stopped and the title is not already the no-track string,
                // matching the Stopped case above.
                if ((text == null) || (text.length() == 0)) {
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
            	final String mesg = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
            	if (mesg != null) {
	                activity.setTrackTitle(mesg);
            	}
            }
        }
    }
}
