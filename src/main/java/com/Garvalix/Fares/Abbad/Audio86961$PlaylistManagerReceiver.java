/*
 * Applies the playlist manager's results to the owning activity. A loaded or expanded playlist is
 * taken from the manager's static slot and given the repeat and shuffle modes stored in
 * preferences. When it matches the service's playlist, it also gets the service's current index
 * and player state and is handed to the service. The list and indicators are then redrawn, and for
 * a loaded playlist the file is saved again and the seek bar is refreshed. A playlist that could
 * not be loaded triggers an expansion, and an expansion error hides the refresh spinner.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86961$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio86961 activity;

    public Audio86961$PlaylistManagerReceiver(Audio86961 a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // needSync is judged against the activity's previous playlist, before it is replaced
            // below. It is true when the service has no playlist or already plays the same one. It
            // can only be true when audioService was non-null at this point, and the unguarded use
            // further down relies on that.
            boolean needSync = false;

            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) == true) {
                    needSync = true;
                }
            }

            // The modes come from shared preferences, not from the loaded playlist, so the user's
            // current choice overrides whatever the file held.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode playlistMode = activity.getPlaylistMode();
            // The manager passes its playlist through this static slot, not through the intent. A
            // null result skips the whole merge and refresh below.
            Playlist loadedPlaylist = Audio86961_PlaylistManager.getPlaylist();

            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);

                // relatedPlaylists stays true when the service has no playlist, so a fresh service
                // still receives the loaded playlist.
                if (activity.audioService != null && activity.playlist != null) {
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    boolean relatedPlaylists = true;

                    if (servicePlaylist != null) {
                        // When the service holds an equal playlist, no index is copied and only
                        // the player state is carried over.
                        if (servicePlaylist.equals((Object) activity.playlist) == false) {
                            relatedPlaylists = servicePlaylist.isSamePlaylist(activity.playlist);
                            if (relatedPlaylists == true) {
                                // The service playlist's index is kept when its item at that index
                                // is the item the service is actually on. Otherwise copyState
                                // sends the code below to find the service's current item in the
                                // new playlist.
                                int activeIndex = servicePlaylist.getCurrentIndex();
                                boolean copyState = true;

                                if (activeIndex != -1) {
                                    AudioItem servicePlaylistItem = servicePlaylist.getItem(activeIndex);
                                    AudioItem serviceItem = activity.audioService.getCurrentItem();

                                    if (AudioItem.isSame(servicePlaylistItem, serviceItem) == true) {
                                        copyState = false;
                                    }
                                }
                                // The item is looked up first with indexOf, then by URI, so a
                                // different object for the same track is still found. For example,
                                // a track that moved from index 4 in the service's copy to index 6
                                // in the new file gives index 6. A null service item gives -1.
                                if (copyState == true) {
                                    AudioItem serviceItem = activity.audioService.getCurrentItem();

                                    if (serviceItem != null) {
                                        activeIndex = activity.playlist.indexOf(serviceItem);
                                        if (activeIndex == -1) {
                                            activeIndex = activity.playlist.indexOfUri(serviceItem.getUri());
                                        }
                                    } else {
                                        activeIndex = -1;
                                    }
                                }
                                // isValidIndex rejects -1 and any index past the new playlist's
                                // end. In that case the new playlist's own current index stays in
                                // place.
                                if (activity.playlist.isValidIndex(activeIndex) == true) {
                                    activity.playlist.setCurrentIndex(activeIndex);
                                }
                            }
                        }
                        if (relatedPlaylists == true) {
                            // The service's player state is copied so list rows can mark the track
                            // that is playing or paused.
                            activity.playlist.setPlayerState(activity.audioService.getState());
                        }
                    }
                    // An unrelated service playlist is not replaced here, and the service is not
                    // refreshed.
                    if (relatedPlaylists == true) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                activity.refreshListView(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The merged playlist goes back to the manager with a SAVE request through the
                // activity's savePlaylist.
                activity.savePlaylist();
                // needSync repeats the hand-over when the service had no playlist, or the same
                // one, before the swap.
                if (needSync == true) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // If the service is paused on this playlist, the ticker is restarted, as the
                // Paused state broadcast would have done.
                if (activity.audioService != null && activity.isPlayingPlaylist() == true) {
                    PlayerState playerState = activity.audioService.getState();

                    if (playerState == PlayerState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }
        } else if ("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist, one is built from the track resource arrays through
            // expandPlaylist. Its reply arrives as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same merge as the loaded case, but without the save request, the seek-bar refresh or
            // the ticker restart. expandPlaylist already asks the manager to save after expanding.
            boolean needSync = false;

            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) == true) {
                    needSync = true;
                }
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio86961_PlaylistManager.getPlaylist();

            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);

                if (activity.audioService != null && activity.playlist != null) {
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    boolean relatedPlaylists = true;

                    if (servicePlaylist != null) {
                        if (servicePlaylist.equals((Object) activity.playlist) == false) {
                            relatedPlaylists = servicePlaylist.isSamePlaylist(activity.playlist);
                            if (relatedPlaylists == true) {
                                int activeIndex = servicePlaylist.getCurrentIndex();
                                boolean copyState = true;

                                if (activeIndex != -1) {
                                    AudioItem servicePlaylistItem = servicePlaylist.getItem(activeIndex);
                                    AudioItem serviceItem = activity.audioService.getCurrentItem();

                                    if (AudioItem.isSame(servicePlaylistItem, serviceItem) == true) {
                                        copyState = false;
                                    }
                                }
                                if (copyState == true) {
                                    AudioItem serviceItem = activity.audioService.getCurrentItem();

                                    if (serviceItem != null) {
                                        activeIndex = activity.playlist.indexOf(serviceItem);
                                        if (activeIndex == -1) {
                                            activeIndex = activity.playlist.indexOfUri(serviceItem.getUri());
                                        }
                                    } else {
                                        activeIndex = -1;
                                    }
                                }
                                if (activity.playlist.isValidIndex(activeIndex) == true) {
                                    activity.playlist.setCurrentIndex(activeIndex);
                                }
                            }
                        }
                        if (relatedPlaylists == true) {
                            activity.playlist.setPlayerState(activity.audioService.getState());
                        }
                    }
                    if (relatedPlaylists == true) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                activity.refreshListView(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (needSync == true) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when the manager's slot holds no playlist.
            activity.hideRefreshProgress();
        } else if ("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");

            if (statusText != null) {
                // valueOf throws if the status extra names no PlaylistStatus constant. Only
                // ERROR_EXPANDING has a handler, and other statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
