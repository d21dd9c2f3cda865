/*
 * Reacts to the results that Audio86977_PlaylistManager broadcasts for the activity. After a load
 * or an expansion, it takes the manager's current playlist, reapplies the repeat and shuffle modes
 * stored in preferences, passes the playlist to the audio service, and rebuilds the list and the
 * mode indicators. A loaded playlist is also sent back to be saved. A playlist that could not be
 * loaded triggers an expansion; its completion, or an ERROR_EXPANDING status, hides the refresh
 * progress. Unlike the playback receiver, it acts whether or not the service holds this playlist.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86977$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The activity whose playlist, service handle and views the handlers replace and refresh; it
     * is set once by the constructor.
     */
    final Audio86977 activity;

	public Audio86977$PlaylistManagerReceiver(Audio86977 audio) {
		super();
		activity = audio;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();

		if ( "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
			// Worked out before activity.playlist is replaced. It is true when the service's
			// playlist is the same playlist as the old one, or when the service holds no playlist
			// yet, and false when no service is bound.
			boolean playingCurrentPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : true);

			// The modes are read from preferences before the swap and forced onto the new
			// playlist, so the user's last choice wins over whatever the loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();

			// A null from the manager leaves the activity's playlist and views untouched.
			Playlist updatedPlaylist = Audio86977_PlaylistManager.getCurrentPlaylist();
			if (updatedPlaylist != null) {
                activity.playlist = updatedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

				// syncServicePlaylist carries the service's current index and player state into
				// the new object before passing it to the service.
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Sends a SAVE request for the playlist just loaded; the PLAYLIST_SAVED reply is
				// ignored below.
				activity.savePlaylist();

				// Passes the playlist to the service again and refreshes it when the service held
				// the old playlist or none, using the flag worked out before the swap.
				if (playingCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
				}

                // Runs after the service has the new playlist, so the seek bar reads position and
                // duration against it.
                activity.updateSeekBar();

				// A paused service gets the time timer restarted, because no state broadcast
				// arrives to start it; other states are left to the playback receiver.
				if (activity.audioService != null) {
                    if (activity.isPlayingCurrentPlaylist()) {
                        PlayerState state = activity.audioService.getState();
                        switch (state) {
                        case Paused:
                            if (activity.timeDisplayTimer != null) {
                                activity.timeDisplayTimer.start();
                            }
                            break;
                        }
                    }
				}
			}
		} else if ( "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
            // Nothing could be loaded, so the playlist is rebuilt from resources; the result
            // arrives as PLAYLIST_EXPANDED or as ERROR.
            activity.expandPlaylist();
		} else if ( "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
			// Same swap as the loaded case, but without savePlaylist or the seek bar refresh;
			// expandPlaylist already asked the manager to save after expanding.
			boolean playingCurrentPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : true);

			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();

			Playlist updatedPlaylist = Audio86977_PlaylistManager.getCurrentPlaylist();
			if (updatedPlaylist != null) {
                activity.playlist = updatedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (playingCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
				}
			}

            // Runs even when the manager returned no playlist, ending the progress that
            // expandPlaylist started.
            activity.hideProgress();
		} else if ( "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) ) {
            // do nothing
		} else if ( "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.ERROR".equals( action ) ) {
            String intentResult = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
            if (intentResult != null) {
                // STATUS must name a PlaylistStatus constant, or valueOf throws. Only
                // ERROR_EXPANDING is acted on, by hiding the progress.
                PlaylistStatus resultStatus = PlaylistStatus.valueOf(intentResult);
			    switch (resultStatus) {
                case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;

                default:
                    break;
                }
            }
		}
	}
}
