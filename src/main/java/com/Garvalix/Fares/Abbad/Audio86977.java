/*
 * Player screen for one fixed playlist whose tracks come from the Audio86977 resource arrays.
 * onCreate either builds that playlist straight from the arrays or, when Playlist.isExpandable
 * says so, asks Audio86977_PlaylistManager to load or expand it, with the results arriving through
 * the playlist receiver. onStart binds AudioService and AudioCacheService and registers three
 * receivers, and onStop undoes all of it, so audioService can be null at almost any call. Playback
 * commands go to the service as started intents built from the service's own action strings. List
 * taps, context menu items and control buttons all work through playTrack and the playlist's
 * current index. Shuffle and repeat choices live in shared preferences and are reapplied to each
 * new playlist.
 */
package com.Garvalix.Fares.Abbad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio86977 extends SherlockListActivity implements View.OnClickListener
{
    private boolean retainingInstance;
    /**
     * When true, the next refreshList call with both a playlist and a service may start track 0
     * and then clears the flag; onCreate resets it to false.
     */
    boolean needsPlaylistSync;
    /**
     * Added to adapter positions in list clicks and context menus to turn them into playlist
     * indices.
     */
    private int listOffset;
    AudioService audioService;
    /**
     * When null, the cache actions in onContextItemSelected fall back to intents started on
     * AudioCacheService; isCached then reports false.
     */
    AudioCacheService audioCacheService;

    private MenuItem refreshMenuItem;
    
    /**
     * The last text passed to setTrackTitle, kept even when the title view cannot be found. It is
     * saved across recreation, and the receivers compare it with the no-track placeholder.
     */
    String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImageView;

    /**
     * Content of dialog 2; it is inflated in onCreateDialog, filled in onPrepareDialog, and its
     * scroll offset is read in onSaveInstanceState.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    /**
     * Whether the playlist comes through the manager (load, expand, save) rather than straight
     * from the resource arrays; it is saved across recreation.
     */
    private boolean playlistExpandable;
    
    boolean serviceStarted;
    /**
     * Set once bindService has been called and cleared only in onStop; it keeps onStart from
     * binding twice and lets onStop unbind a bind that has not connected yet.
     */
    private boolean serviceBindRequested;
	boolean serviceConnected = false;

	/**
	 * These switches gate the ringtone, notification, alarm and share entries in the context menu
	 * and the share item in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Records a showProgress request made before the refresh menu item existed;
	 * onCreateOptionsMenu replays it, and it is saved across recreation.
	 */
	private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; only expandable playlists set it.
     */
    private boolean needRefreshAction;

	boolean isActive = false;
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;

	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
    /**
     * Whether the track info dialog content should be filled; it controls onPrepareDialog for
     * dialog 2 and the scroll offset saved in onSaveInstanceState.
     */
    boolean showingTrackInfo;
    TrackInfoTask trackInfoTask;
    /**
     * The item whose details dialog 3 loads. It is saved in the bundle, so onCreate can see that a
     * load was pending and use a max age of 0 for the playlist load.
     */
    AudioItem trackInfoItem;
    TrackInfoTask playlistTask;
	private CacheSyncTaskB backgroundTask;
	/**
	 * The activity's own playlist. It is replaced wholesale by the playlist receiver, while the
	 * service may hold this object or a different one.
	 */
	Playlist playlist;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared.
	 */
	private Parcelable listState;

	PlayerType mediaSourceType = PlayerType.STREAM;
    /**
     * A single Toast is reused, so quick mode changes replace its text instead of queuing new
     * toasts.
     */
    private Toast toast = null;

    /**
     * Each receiver field is non-null exactly while that receiver is registered: it is created in
     * onStart and unregistered and nulled in onStop.
     */
    private Audio86977$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio86977$AudioServiceReceiver audioServiceReceiver;
	private Audio86977$SetRingtoneReceiver setRingtoneReceiver;

	private int lastRotation = -1;
	/**
	 * Created with the activity, so the runnables posted from onPrepareDialog run on the main
	 * thread.
	 */
	private final Handler handler = new Handler();
    /**
     * The same connection object is passed to bindService here and in playTrack and to
     * unbindService in onStop, which needs that same instance.
     */
    private ServiceConnection audioConnection = new ServiceConnectionB(this);
	private ServiceConnection audioCacheConnection = new CacheConnectionB(this);

    private static boolean enableLogging = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * Builds the "listening to" share text for one item. Example: title "T", artist "A", no album,
     * year "Y" gives "T (A, Y)". If the item shares its URI, the URI follows after a space.
     * Without a title the URI alone is used. A null item, or one with neither title nor URI, gives
     * an empty string.
     */
    private String buildTrackDescription(AudioItem trackInfoItem) {
		String description = "";

		if (trackInfoItem != null) {
			description = trackInfoItem.getTitle();

			if (description != null && description.length() > 0) {
				String artist = trackInfoItem.getArtist();
				String album = trackInfoItem.getAlbum();
				String year = trackInfoItem.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Commas go only between the parts that are present. For example, album "B" and
				// year "Y" with no artist give "T (B, Y)".
				if (hasArtist || hasAlbum || hasYear) {
					description += " (";

					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}

					description += ")";
				}

				if (trackInfoItem.showsUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += trackInfoItem.getUri();
				}
			} else {
				// With no title, the artist, album and year are ignored and only a non-empty URI
				// is used.
				description = trackInfoItem.getUri();
				if (description == null || description.length() <= 0) {
					description = "";
				} else {
					description = trackInfoItem.getUri();
				}
			}
		}

		// The text is wrapped in the listening_to string; an empty result stays empty, so callers
		// can fall back to the app name.
		return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
	}

    /**
     * Checks in order: external storage mounted, playlist present, index valid, item not a live
     * stream, and telephony present when the type is a ringtone. The first failed check shows its
     * own toast. Otherwise SetRingtoneService is started with the item, the playlist folder and
     * the type, and it answers with broadcasts to the ringtone receiver.
     */
    private void setRingtoneOfType(int id, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(id)) {
                    item = playlist.getItem(id);
                }

                if (item != null) {
                    // A live stream is refused for every type; the toast names the type through
                    // getRingtoneTypeName.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                        getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load Audio86977_playlist.json, passing maxAgeMillisecs as
     * MAX_AGE_MILLISECS. onCreate passes 0 when track info state is being restored and 86400000
     * (one day) otherwise. The reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.action.LOAD",
                null, this, Audio86977_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86977_playlist.json");
        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * scroll position saved by saveListState; a null list makes this do nothing.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86977));
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                // Both values default to 0, so a list never saved opens at the top row.
                int idx = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(idx, top);
            }

            // The auto-start happens at most once, because the flag is cleared as soon as both a
            // playlist and a service are present, whether or not track 0 was played.
            if (needsPlaylistSync) {
                if (playlist != null && audioService != null) {
                    boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Auto-starts only when the service is stopped, or paused on a different
                    // playlist. A paused service already holding this playlist is left alone.
                    if (audioService.isStopped() || (audioService.isPaused() && !playingCurrentPlaylist)) {
                        playTrack(0);
                    }

                    needsPlaylistSync = false;
                }
            }
        }
    }

    // Hands the updated playlist to the service, keeping its current track and player state
    final void syncServicePlaylist(Playlist updatedPlaylist) {
        if (audioService != null && updatedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service holds a different object, its current track is carried over. If
                // that object is not even the same playlist, the method returns without touching
                // the service.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(updatedPlaylist)) {
                        return;
                    }

                    int idx = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only while its item at that index is still
                    // the service's current item. Otherwise the current item is searched in the
                    // update, first by item and then by URI. For example, a track that moved from
                    // index 3 to 5 is found at 5.
                    if (idx == -1 || !AudioItem.isSame(servicePlaylist.getItem(idx), audioService.getCurrentItem())) {
                        AudioItem trackInfo = audioService.getCurrentItem();
                        if (trackInfo != null) {
                            idx = updatedPlaylist.indexOf(trackInfo);
                            if (idx == -1) {
                                // fall back to matching the track uri
                                idx = updatedPlaylist.indexOfUri(trackInfo.getUri());
                            }
                        } else {
                            idx = -1;
                        }
                    }

                    // An index of -1, or one past the end, leaves the update's own current index
                    // in place.
                    if (updatedPlaylist.isValidIndex(idx)) {
                        updatedPlaylist.setCurrentIndex(idx);
                    }
                }

                // The player state is copied even when both objects are equal, so the update
                // reports what the service is doing.
                updatedPlaylist.setPlayerState(audioService.getState());
            }

            // Also reached when the service holds no playlist yet; in that case the update is
            // handed over unchanged.
            audioService.setPlaylist(updatedPlaylist);
            audioService.refresh();
        }
    }

    void updateShuffleIndicator(ShuffleMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            // Any mode other than SHUFFLE shows the off icon.
            switch (mode) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, persists it under
     * PLAYLIST_MODE and shows the optional toast. Shuffling happens only when switching to
     * SHUFFLE; going back to SEQUENTIAL just changes the mode.
     */
    private void setShuffleMode(ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);

            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }

        if (p != null) {
            p.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                // The service's copy is shuffled only when there is no activity playlist or
                // hasSameOrder says its order differs from the one just shuffled.
                if (playlist == null || !p.hasSameOrder(playlist)) {
                    p.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences settings = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // getShuffleMode reads this key back, so this write is what carries the choice
                // into every playlist loaded or expanded later.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Unlike shuffle, the repeat mode goes to the service directly rather than through its
     * playlist object, then it is persisted under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences settings = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Creates the toast once with empty text and only updates and reshows it afterwards; a null or
     * empty message shows nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

	void updatePlayPauseButtons(boolean showPause) {
		// Exactly one of play and pause is visible; pause only when it is requested and the
		// service holds this playlist.
		showPause = showPause && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

    /**
     * True only while the cache service is bound and the file it maps the non-empty URI to exists
     * on disk.
     */
    final boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Sets the current index, gives the service the playlist with auto-resume off, and starts its
     * play action with TRACK_INDEX.
     */
    void playTrack(int trackNumber) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackNumber);
        }

        // The list adapter must already be set. Playback goes ahead only when the adapter returns
        // an item at this index and a service is bound.
        AudioItem trackInfo = (AudioItem) getListAdapter().getItem(trackNumber);
        if (trackInfo != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            String action = audioService.getPlayAction();
            Intent intent = new Intent(action, null, this, audioService.getClass());
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", trackNumber);
            startService(intent);

            // Clearing the reference makes the next updateSeekBar set the title from the service's
            // now-playing text.
            trackTitleView = null;

            // When not yet connected, the same play intent is used to bind, so the connection
            // arrives later; otherwise the seek bar is refreshed at once.
            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String result = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

    void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Preferences come first: with the preferences file available, the stored REPEAT_MODE is
     * returned, or OFF when none is stored. The playlist, service and OFF fallbacks run only if
     * getSharedPreferences returns null. A stored name that is not a RepeatMode constant makes
     * valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;

        SharedPreferences settings = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            result = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * Same rules as getRepeatMode, with PLAYLIST_MODE defaulting to SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode result = null;

        SharedPreferences settings = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            result = ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getShuffleMode();
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Records the first visible row and its pixel offset for refreshList. For example, row 12
     * scrolled 30 px off the top gives listIndex 12 and listTop -30. It also records the
     * playlist's player state and current index.
     */
    private void saveListState() {
        int idx = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", idx);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    final void setTrackTitle(String trackTitle) {
        // statusText is updated before the view lookup, so the text is kept for saving even when
        // the view is missing.
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	
	}

	/**
	 * The receivers start this ticker on Paused and stop it on the other states, each time forcing
	 * the time label visible again.
	 */
	ProgressTicker timeDisplayTimer = new ProgressTicker(new BlinkRunnableB(this));

    /**
     * The shared test for whether the service holds this activity's playlist; it is false whenever
     * either side is null.
     */
    final boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

	/**
	 * updateSeekBar posts this one second later whenever the service is playing.
	 */
	Runnable seekBarUpdater = new ProgressRunnableB(this);

	private boolean hasTelephony() {
		TelephonyManager pm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports
		// none.
		boolean result = pm == null || pm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}

	/**
	 * The text is chosen in three steps. First the service's now-playing text, unless it is the
	 * placeholder, plus the item's URI when shown. Failing that, the description of the playlist's
	 * current item. Failing both, the app name. For example, with an unprepared service and a
	 * current item titled "T" with no other data, the text is listening_to of "T".
	 */
	private Intent createShareIntent() {
		String textExtra = "";

		if (audioService != null && audioService.isPrepared()) {
			String scName = audioService.getNowPlayingText();
			if (scName != null && scName.length() > 0 && !scName.equals(getString(R.string.no_track))) {
				textExtra = getString(R.string.listening_to, scName);
			}

			AudioItem trackInfo = audioService.getCurrentItem();
			if (trackInfo != null && trackInfo.showsUri()) {
				if (textExtra.length() > 0) {
					textExtra += " ";
				}
				textExtra += trackInfo.getUri();
			}
		}
		if (textExtra.length() == 0 && playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem trackInfo = playlist.getCurrentItem();
			textExtra = buildTrackDescription(trackInfo);
		}

		if (textExtra.length() == 0) {
			textExtra = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, textExtra);
		return intent;
	}
	
	/**
	 * Before the options menu exists, only the request is recorded; onCreateOptionsMenu calls this
	 * again once refreshMenuItem is set.
	 */
	private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

	/**
	 * Clears any pending request as well, so a later onCreateOptionsMenu does not restart the
	 * spinner.
	 */
	final void hideProgress() {
        if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

        startProgressWhenReady = false;
    }

	/**
	 * Always looks the seek bar up again, replacing a stale reference. It is enabled only while
	 * the service holds this playlist. When prepared, max is set to the duration and the progress
	 * and both labels come from the service. A -1 position or duration shows 0:00.
	 */
	final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int time = audioService.getPosition();
                    if (time != -1) {
                        seekBar.setProgress(time);
                        setCurrentTime(TimeFormatter.format(time));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    time = audioService.getDuration();
                    if (time != -1) {
                        setTotalTime(TimeFormatter.format(time));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Posted once per call; any further ticks depend on seekBarUpdater itself.
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener object is attached on every call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListenerB(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

	/**
	 * Builds a playlist with the fixed id, the current modes and this class as owner, without
	 * calling setTracks, and publishes it through setCurrentPlaylist. It then sends EXPAND with
	 * the four resource array ids and the JSON file name so the manager fills and saves it.
	 * Progress shows until PLAYLIST_EXPANDED or ERROR arrives.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio86977_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).setId("Audio86977/playlist_515310_530702_86977").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Audio86977_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86977_track_files);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86977_track_titles);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86977_track_descriptions);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86977_track_types);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86977_playlist.json");
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgress();
        } else {
			// When build returns null, the list is redrawn with whatever playlist the activity
			// already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void savePlaylist() {
        Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.action.SAVE",
                null, this, Audio86977_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86977_playlist.json");
        // The playlist to save reaches the manager only through this static slot, so it is set
        // before the service is started.
        Audio86977_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over first so the service plays from the activity's
                    // current index, or from 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    String action = audioService.getPlayAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    int trackNumber = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", trackNumber);
                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    String action = audioService.getPauseAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only when it holds this playlist.
                // Otherwise only the playlist's index moves and the list redraws, without starting
                // playback.
                if (isPlayingCurrentPlaylist()) {
                    String action = audioService.getPreviousAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    String action = audioService.getNextAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(TrackAdvance.MANUAL);

                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode mode = getShuffleMode();
                // Toggles on the stored mode, not on the playlist's mode.
                if (mode == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

	/**
	 * Items carry the adapter position as their item id and the action as their group id.
	 * listOffset turns the position into a playlist index. An id of -1, or an unknown group, goes
	 * to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int id = item.getItemId();
		if (id != -1) {
			id += listOffset;

			handled = true;

			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtoneOfType(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationSoundEnabled) {
					setRingtoneOfType(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmSoundEnabled) {
					setRingtoneOfType(id, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareContextEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem trackInfo = playlist.getItem(id);
						if (trackInfo != null) {
							String textExtra = buildTrackDescription(trackInfo);

							if (textExtra.length() == 0) {
								textExtra = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, textExtra);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6:
				// Remembers the item and opens dialog 3, whose onPrepareDialog starts the matching
				// info loader.
				if (playlist != null) {
					AudioItem trackInfo = playlist.getItem(id);
					if (trackInfo != null) {
						trackInfo.getType().isLiveStream();
						trackInfoItem = trackInfo;
						showDialog(3);
					}
				}
				break;

			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(id);
				break;

			case 15:
				playTrack(id);
				break;

			case 16:
				// Pause, and stop in group 17, act only when the chosen row is the current track
				// of the playlist the service holds.
				if (audioService != null) {
					boolean playingCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					if (playingCurrentPlaylist) {
						audioService.refresh();
						audioService.setAutoResume(false);
						String action = audioService.getPauseAction();
						Intent intent = new Intent(action, null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 17:
				if (audioService != null) {
					boolean playingCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					if (playingCurrentPlaylist) {
						audioService.refresh();
						audioService.setAutoResume(false);
						String action = audioService.getStopAction();
						Intent intent = new Intent(action, null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 18:
				// For the current track, the service seeks to 0 and the cached progress is reset
				// too. For any other row only the cached progress is reset, which needs the cache
				// service. The list redraws only when something changed.
				if (audioService != null && playlist != null) {
					boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					boolean refreshView = false;
					if (playingCurrentPlaylist) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(id), 0);
						}

						refreshView = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(id), 0);
						refreshView = true;
					}

					if (refreshView) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem trackInfo = playlist.getItem(id);
					if (trackInfo != null) {
						// Without a bound cache service, deletion is sent as a DELETE intent
						// instead.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(trackInfo.getUri());
						} else {
							Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", trackInfo.getUri());
							startService(intent);
						}
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem trackInfo = playlist.getItem(id);
					// Downloads only cacheable, non-live items. Groups 11 and 12 differ only in
					// the autoplay flag, which is true for 11.
					if (trackInfo != null && trackInfo.isCacheable() && !trackInfo.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(trackInfo.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", trackInfo.getUri());
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem trackInfo = playlist.getItem(id);
					if (trackInfo != null && trackInfo.isCacheable() && !trackInfo.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(trackInfo.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", trackInfo.getUri());
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				// Cancelling goes only through the bound cache service; with none bound, nothing
				// happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem trackInfo = playlist.getItem(id);
					if (trackInfo != null) {
						audioCacheService.cancelDownload(trackInfo.getUri());
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			// must set layout resource before calling inflate()
			controls.setLayoutResource(R.layout.music_controls);

			controls.setInflatedId(View.NO_ID);

			// setInflatedId(NO_ID) lets the inflated root keep the id from its own layout.
			View inflated = controls.inflate();
			if (inflated == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView t = (TextView) inflated.findViewById(R.id.track_title);
				if (t != null) {
					try {
						// ColorParser can reject the string with IllegalArgumentException; the
						// title then keeps its layout color.
						t.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException exception) {
						// invalid color was specified; ignore
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}

		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}

		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}

		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();

		// Long presses on rows now reach onCreateContextMenu with the row position.
		registerForContextMenu(list);

		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(2134061875);
		}

        // needsDelay records that dialog 3 was loading track info before recreation.
        boolean needsDelay = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needsDelay = true;
            }

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");

			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Reset on every creation, so only a later explicit request makes refreshList auto-start
		// track 0.
		needsPlaylistSync = false;

        // When the manager is not already loading, an expandable playlist is requested from the
        // JSON file, and a fixed one is built at once from the resource arrays. While a load is in
        // progress, its result arrives by broadcast, so only the refresh action flag and the
        // progress of a running expansion are restored.
        if (!Audio86977_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio86977_track_types, R.array.Audio86977_track_files);

			if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist((showingTrackInfo || needsDelay) ? 0L : 86400000L);
			} else {
                playlist = new PlaylistExpander(this).setId("Audio86977/playlist_515310_530702_86977").setTracks(this,
                        R.array.Audio86977_track_files,
                        R.array.Audio86977_track_titles,
                        R.array.Audio86977_track_descriptions,
                        R.array.Audio86977_track_types).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshList(list);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio86977_track_types, R.array.Audio86977_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio86977_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

		// The volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		WindowHelper.setup(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Only valid playlist indices get a menu. Entries use the raw position as their id, and
	 * onContextItemSelected adds listOffset again. The ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		int id = ((AdapterView.AdapterContextMenuInfo) menuInfo).position + listOffset;
		if (playlist != null && playlist.isValidIndex(id)) {
			AudioItem trackInfo = playlist.getItem(id);
			if (trackInfo != null) {
                menu.setHeaderTitle(trackInfo.getTitle());
                menu.add(6, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {
				menu.add(2, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {
				menu.add(3, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareContextEnabled) {
				menu.add(4, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		AlertDialog.Builder builder = null;
		ProgressDialog progressDialog = null;

		// Dialog 0 is the about box, 2 shows track info, and 3 is an indeterminate progress dialog
		// shown while the info loads.
		switch (id) {
			case 0:
				result = AboutDialogs.createAboutDialog(this);
				break;

			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok,
						new ClickListenerB(this));
				builder.setOnCancelListener(new CancelListenerB(this));

				result = builder.create();
				break;

			case 3:
				progressDialog = new ProgressDialog(this);
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelDialogListenerB(this));
				break;

			default:
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider sap = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (sap != null) {
					sap.a("share_history.xml");
					sap.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists; a progress request recorded
		// earlier is replayed now that refreshMenuItem exists.
		if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy() {
		// Unbinding and unregistering happen in onStop; this only cancels a running info task and
		// drops references.
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int trackNumber = position + listOffset;

		// The position plus listOffset is the playlist index; a negative result is ignored.
		if (trackNumber >= 0) {
			playTrack(trackNumber);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				String action = audioService.getStopAction();
				Intent intent = new Intent(action, null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved before expanding, so refreshList can restore it when
			// PLAYLIST_EXPANDED arrives.
			saveListState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			// The shuffle entries leave handled false, so they also pass through ActionBarHelper
			// and the superclass.
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// The repeat entries do nothing, and are not marked handled, when there is no
			// playlist.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		handled = handled || ActionBarHelper.handleOptionsItem(this, item);

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		// The scroll position is persisted on every pause, so refreshList can restore it.
		saveListState();

		retainingInstance = false;
	}

	/**
	 * For dialog 2, each of artist, album, year, shoutcast and description shows its heading, line
	 * and text together, or hides all three when the value is empty. For dialog 3, the loader
	 * depends on the item: StreamInfoTask for live streams, MetadataLoadTask for assets,
	 * FileInfoLoader otherwise. The task is kept in trackInfoTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Filled only while showingTrackInfo is true; otherwise the views keep their last
			// content.
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackTitleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackTitleView.setText(trackInfoTitle);
					} else {
						trackTitleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
                            // The saved offset is applied by a posted ScrollRunnableB, after the
                            // scroll view has been laid out.
                            scrollView.post(new ScrollRunnableB(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
            AudioItem trackInfo = trackInfoItem;
            if (trackInfo != null) {
                // Live streams pair StreamInfoTask with MetadataCallbackB; assets and other files
                // use StreamInfoCallbackB.
                if (trackInfo.getType().isLiveStream()) {
                    MetadataCallbackB callback = new MetadataCallbackB(this, trackInfo);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    trackInfoItem = trackInfo;
                    trackInfoTask = task;
                    task.execute(trackInfo.getUri());
                } else {
                    StreamInfoCallbackB callback = new StreamInfoCallbackB(this, trackInfo);
                    if (trackInfo.isAsset()) {
                        trackInfoItem = trackInfo;

                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;

                        try {
                            String filePath = trackInfo.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to a non-empty playlist folder. For
                            // example, folder "a" and URI "b.mp3" give "a/b.mp3".
                            if (folder != null && !("".equals(folder))) {
                                filePath = folder + "/" + filePath;
                            }

                            task.execute(getAssets().openFd(filePath));
                        } catch (IOException ex) {
                            // An asset that cannot be opened clears the pending item and task,
                            // then posts InfoRunnableB for that item.
                            ex.printStackTrace();
                            trackInfoItem = null;
                            trackInfoTask = null;

                            if (handler != null) {
                                handler.post(new InfoRunnableB(this, trackInfo));
                            }
                        }
                    } else {
                        trackInfoItem = trackInfo;
                        FileInfoLoader task = new FileInfoLoader(callback);
                        trackInfoTask = task;
                        task.execute(trackInfo.getUri());
                    }
                }
            } else {
                // With no item, an error toast runnable is posted instead of loading anything.
                if (handler != null) {
                    handler.post(new ErrorToastRunnableB(this));
                }
            }
		}
	}

	/**
	 * Each time the menu is shown, the submenu entries that match the stored modes are checked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;

		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null) {
			SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				ShuffleMode mode = getShuffleMode();
				int modeId = mode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				subMenuItem = subMenu.findItem(modeId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}

		MenuItem subMenuItem2 = menu.findItem(R.id.repeat_mode);
		if (subMenuItem2 != null) {
			SubMenu subMenu = subMenuItem2.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int modeId = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;

				default:
					modeId = R.id.repeat_mode_off;
					break;
				}

				subMenuItem2 = subMenu.findItem(modeId);
				if (subMenuItem2 != null) {
					subMenuItem2.setChecked(true);
				}
			}
		}

		result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

        // For expandable playlists, the manager's stored status decides: EXPANDED reruns the
        // expansion, SAVED reloads the file with a one-day limit, and any other status does
        // nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
			PlaylistStatus status = Audio86977_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only held here; onResume applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so later resumes keep the live scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes every key that onCreate reads back. The track info scroll offset is refreshed
		// from the live view only while the dialog content is showing.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);

		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);

		mediaSourceType = PodcastPreferences.getPlayerType(this);

		// bind to the audio service unless already connected or binding
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;

			// The cache service is bound under the same flag, so onStop unbinds both together.
			String action = "com.Garvalix.Fares.Abbad.audio.action.START";
			Intent intent = new Intent(action, null, this, AudioService.class);
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);

			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are created only when null, matching onStop's unregister-and-null, so a start
		// never registers the same receiver twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio86977$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio86977$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio86977$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// With no service yet, this only disables the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Expandable playlists are saved on every stop unless a save is already running.
		if (playlistExpandable && !Audio86977_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Also unbinds a bind that was requested but has not connected, then resets both flags so
		// the next onStart binds again.
		if (serviceConnected || serviceBindRequested) {
			unbindService(audioConnection);
			unbindService(audioCacheConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached view references are dropped, so the next lookups find the views again.
		trackTitleView = null;
		seekBar = null;

        hideProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
