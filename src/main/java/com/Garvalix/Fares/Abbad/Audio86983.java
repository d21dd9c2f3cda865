/*
 * Audio player screen that lists one fixed playlist, drives the bound AudioService and
 * AudioCacheService, and keeps the list, seek bar, title and play/pause buttons in step with them.
 * onCreate either builds the playlist from resource arrays or asks Audio86983_PlaylistManager to
 * load or expand it; the manager's broadcasts, handled by Audio86983$PlaylistManagerReceiver, then
 * install the result and hand it to the service. onStart binds both services and registers the
 * three receivers that onStop unregisters, and playback commands reach the service as start
 * intents. Shuffle and repeat modes are kept in shared preferences and reapplied to every playlist
 * the screen installs.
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
import android.widget.ListAdapter;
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

public class Audio86983 extends SherlockListActivity implements View.OnClickListener {
	// Dialogs
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Ids for showDialog: DIALOG_GETTING_TRACK_INFO shows a progress dialog while onPrepareDialog
	 * starts a load task for pendingTrack, and DIALOG_TRACK_INFO shows the loaded fields.
	 * onCreateDialog also answers id 0 with the about dialog.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	/**
	 * Stays -1 until onCreate resolves it through ActionBarHelper; it is used for theming and for
	 * the app name in share text.
	 */
	int themeIndex = -1;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it only for
	 * expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner should show but the refresh item doesn't exist yet; onCreateOptionsMenu
	 * applies it, and it survives rotation as StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	boolean ready;
	/**
	 * Null until the service is bound, so uses here either test it or go through
	 * isPlaylistPlaying, which does.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * The playlist this screen lists; the receiver replaces it whenever the manager reports a
	 * loaded or expanded playlist.
	 */
	Playlist playlist;

	PlayerType playerType = PlayerType.STREAM;
	/**
	 * Added to list positions to turn them into playlist indexes in clicks and context menus.
	 */
	private int listOffset;

	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with no_track, and it is saved
	 * across rotation.
	 */
	String statusText;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private Toast toast = null;

	/**
	 * bound and bindRequested keep onStart from binding twice; onStop unbinds when either is set
	 * and then resets both.
	 */
	boolean bound = false;
	private boolean bindRequested = false;
		
	/**
	 * These flags gate which context-menu items are offered and whether a selected one acts.
	 */
	private boolean alarmEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private boolean retainingConfig;
	
	private Audio86983$SetRingtoneReceiver ringtoneReceiver;
	private Audio86983$PlaylistManagerReceiver playlistReceiver;
	private Audio86983$AudioServiceReceiver serviceReceiver;
	
	boolean dirty = false;
	/**
	 * Fields shown by the track info dialog; they are saved in onSaveInstanceState and restored in
	 * onCreate so the dialog survives rotation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the track info dialog, captured when state is saved.
	 */
	int trackInfoScrollY;
	// The track we're trying to get info for
	AudioItem pendingTrack;
	/**
	 * Task currently fetching track info; onDestroy cancels it.
	 */
	TrackInfoTask loadTask;
	private TrackInfoTask expandTask;
	TrackInfoTask pendingOp;
	
	/**
	 * Defers the track info fallback runnables until after onPrepareDialog has returned.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation at creation; it stays -1 when no display is returned.
	 */
	private int rotation = -1;
	
	/**
	 * One-shot flag: when set, the next refreshListAdapter that has a list view may start track 0,
	 * and then clears it.
	 */
	boolean needsPlaybackSync;

	/**
	 * Both connections are given this activity; onStart binds them and onStop unbinds them.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnectionAlt2(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);


	/**
	 * Builds the "listening to" text for one track. Example: title "T", artist "Ar" and album "Al"
	 * give "T (Ar, Al)". Without a title the URI is used instead and no details or link are added.
	 * Null metadata yields "".
	 */
	private String describeTrack(AudioItem metadata) {
		String details = "";
		if (metadata != null) {
			details = metadata.getTitle();
			// Without a title the bare URI is used, or empty text, and no details or link are
			// appended.
			if (details == null || details.length() <= 0) {
				String file = metadata.getUri();
				if (file != null && file.length() > 0) {
					details = metadata.getUri();
				} else {
					details = "";
				}
			} else {
				// We have a title; add artist, album and year where available
				String artist = metadata.getArtist();
				String album = metadata.getAlbum();
				String year = metadata.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Present parts are joined with ", " inside one pair of parentheses. For example,
				// title "T" with only year "Y" gives "T (Y)", and artist "Ar" with year "Y" gives
				// "T (Ar, Y)".
				if (hasArtist || hasAlbum || hasYear) {
					details = details + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
							if (hasYear) {
								details = details + ", " + year;
							}
						} else if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					details = details + ")";
				}
				// Items flagged showsUri get their URI after a space, e.g. "T (Ar) u".
				if (metadata.showsUri()) {
					if (details.length() > 0) {
						details = details + " ";
					}
					details = details + metadata.getUri();
				}
			}
		}
		// Empty details give "" so callers can substitute their own fallback, as both share paths
		// do.
		return (details.length() > 0) ? getString(R.string.listening_to, details) : "";
	}

	private void setAsSound(int index, int type) {
		// Checks run in order: external storage mounted, a playlist present, a valid index, not a
		// live stream, and a phone radio for ringtones. Each failure shows a long toast and stops.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			AudioItem metadata = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
			if (metadata != null) {
				if (metadata.getType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
									getSoundTypeName(type)), Toast.LENGTH_LONG).show();
				} else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					// The service sets the sound in the background
					Intent intent = new Intent(this, SetRingtoneService.class);
					// Item, folder and type travel as extras; the receiver that onStart registers
					// listens for the service's RINGTONE_SET and ERROR actions.
					intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", metadata);
					intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);				
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
								.show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException. setAsSound calls it only for its error toasts.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, passing how old the file
	 * may be in milliseconds. Audio86983$PlaylistManagerReceiver installs a loaded playlist and
	 * answers PLAYLIST_NOT_LOADED with expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.action.LOAD", null, this, Audio86983_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86983_playlist.json");
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Installs playlist into the list, restores the saved scroll position and, when
	 * needsPlaybackSync is set, starts track 0 once. A null listView skips all of this, including
	 * the sync, so the flag stays set. An existing adapter is cast to PlaylistAdapter and given
	 * the current playlist instead of being replaced.
	 */
	void refreshListAdapter(ListView listView) {		
		if (listView != null) {
			// Create the list adapter or hand it the current playlist
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86983));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
	
			// listIndex and listTop are written by savePlaybackPosition; both default to 0, which
			// is the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Start the first track if the service needs it
			if (needsPlaybackSync && playlist != null && audioService != null) {
				boolean audioServicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts when the service is stopped, or paused on a different playlist; a
				// service that is playing, or paused on this playlist, is left alone.
				if (audioService.isStopped() || (audioService.isPaused() && !audioServicePlayingThisPlaylist)) {
					playTrack(0);
				}
				needsPlaybackSync = false;
			}
		}
	}

	// True if the cache service already holds a local copy of the given track
	boolean isCached(String uri) {
		// False when the cache service isn't bound or the URI is empty; otherwise true only if a
		// file exists at the service's path for that URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	// Moves the audio service onto the given playlist, keeping its current track and state
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				// When the service's playlist isn't equal to the screen's, the new playlist must
				// be the same playlist for the track to carry over; otherwise the method returns
				// without giving the service anything.
				if (!audioServicePlaylist.equals(playlist)) {
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service playlist's index is kept when its item matches the service's
					// current item. Otherwise the current item is looked up in the new playlist by
					// indexOf, then by indexOfUri; e.g. index -1 with the current item at position
					// 5 of the new playlist gives 5.
					int currentIndex = audioServicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || 
							!AudioItem.isSame(audioServicePlaylist.getItem(currentIndex),
									audioService.getCurrentItem())) {
						// Look up the service's current track in the new playlist
						AudioItem currentTrackFromService = audioService.getCurrentItem();
						if (currentTrackFromService != null) {
							currentIndex = newPlaylist.indexOf(currentTrackFromService);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentTrackFromService.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index that isn't valid for the new playlist, including -1, leaves the new
					// playlist's current index unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's state is copied whenever the service had a playlist, even when no
				// index was carried over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// This is also reached when the service had no playlist, in which case the new one is
			// handed over unchanged.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void updateShuffleIcon(ShuffleMode mode) {
		ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));				
			}
		}
	}

	/**
	 * Applies a shuffle mode to the screen's playlist and to the service's playlist, updates the
	 * icon and saves the mode under PLAYLIST_MODE, where getPlaylistMode reads it. A non-empty msg
	 * is then shown as a toast.
	 */
	private void setPlaylistMode(ShuffleMode mode, String msg) {
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}

		if (playlist != null) {
			playlist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				// Just turned shuffle on. Shuffle tracks.
				playlist.shuffle();
			}
		}
		
		// The service's playlist is shuffled only for SHUFFLE, and only when the screen has no
		// playlist or the two orders differ after the shuffle above.
		boolean shouldShuffle = mode == ShuffleMode.SHUFFLE && 
			(playlist == null || 
				(audioServicePlaylist != null && !audioServicePlaylist.hasSameOrder(playlist)));
			
		if (audioServicePlaylist != null) {
			// Apply the mode to the service's playlist too
			audioServicePlaylist.setShuffleMode(mode);
			if (shouldShuffle) {
				audioServicePlaylist.shuffle();
			}
		}
		
		updateShuffleIcon(mode);

		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				// commit writes the preference before returning.
				edit.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showMessage(msg);
		}
	}

	void updateRepeatIcon(RepeatMode mode) {
		ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (mode) {
			case OFF:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));					
				break;
			case ALL_TRACKS:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));										
			}
		}
	}

	/**
	 * Same order of steps as setPlaylistMode, applied to repeat: the service, the playlist, the
	 * icon, the REPEAT_MODE preference and an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
					
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showMessage(msg);
		}		
	}

	/**
	 * One Toast is created lazily and reused, so a new message replaces the text of the last one
	 * instead of queuing behind it.
	 */
	private void showMessage(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
		    if (toast != null) {
				toast.setText(msg);
				toast.show();
		    }
		}
	}

	/**
	 * Pause shows and play hides only when playing is true and the service is on this playlist,
	 * otherwise the reverse, so when both buttons exist exactly one of them is visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean show = playing && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}		
		if (playButton != null) {
			if (show) { 
				playButton.setVisibility(View.GONE);
			} else { 
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) { 
				pauseButton.setVisibility(View.VISIBLE);
			} else { 
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Selects index, hands the playlist to the service and starts the service's play action for
	 * that index. The adapter lookup comes after setCurrentIndex, and no intent is sent when the
	 * adapter has no item there or the service is unbound.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem metadata = (AudioItem) getListAdapter().getItem(index);
		if (metadata != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next refreshSeekBar reload the title from
			// the service's now-playing text.
			trackTitleView = null;

			// If not yet bound, the service is bound with the play intent; once bound, only the
			// seek bar is refreshed.
			if (!bound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	private void setTotalTimeText(String elapsed) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}		
		if (totalTimeView != null) {
			totalTimeView.setText(elapsed);
		}
	}

	void setCurrentTimeText(String elapsed) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}		
		if (currentTimeView != null) {
			currentTimeView.setText(elapsed);
		}
	}

	/**
	 * msg is recorded in statusText even when the title view can't be found, so it is still saved
	 * across rotation.
	 */
	final void setTrackTitle(String msg) {
		statusText = msg;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}		
		if (trackTitleView != null) {
			trackTitleView.setText(msg);
		}
	}
	
	/**
	 * Gives the manager a placeholder playlist, then sends EXPAND with the resource arrays that
	 * describe the tracks and asks for the result to be saved. The spinner stays until the
	 * receiver's PLAYLIST_EXPANDED or ERROR_EXPANDING branch hides it. The placeholder has the
	 * same id as the playlist onCreate builds, and the current modes. If the builder returns null,
	 * a toast is shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86983_PlaylistManager.class);
		PlaylistExpander builder = new PlaylistExpander(this);
		Playlist newPlaylist = builder.setId("Audio86983/playlist_515310_530702_86983")
				.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			// The playlist goes to the manager through its static setter before the intent is
			// sent.
			Audio86983_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86983_track_files);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86983_track_titles);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86983_track_descriptions);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86983_track_types);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86983_playlist.json");
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE with OFF as the default, so when preferences exist the result is never
	 * null. The playlist and service fallbacks apply only when getSharedPreferences returns null.
	 * A stored name that isn't a RepeatMode makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Mirrors getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default and the same valueOf
	 * failure on an unknown name.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else  if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Saves the first visible row and its top pixel offset so refreshListAdapter can restore the
	 * exact scroll; e.g. row 7 scrolled 20 px above the top saves 7 and -20. The player state and
	 * current track are added when a playlist exists.
	 */
	private void savePlaybackPosition() {
		int top = 0;
		int listIndex = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		if (child != null) {
			top = child.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * Shows the spinner on the refresh item now if the item exists; otherwise sets
	 * refreshInProgress so onCreateOptionsMenu shows it once the menu is built.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * True only when the service is bound, a playlist exists and the service's playlist is the
	 * same playlist; the receivers and the prev and next buttons use it to decide whether to
	 * command the service.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null 
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// True unless the device reports that it has no phone radio
	private boolean isPhoneDevice() {
	    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    return (manager == null 
	    		|| manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds share text in three tiers. First comes the service's now-playing text when prepared
	 * and not no_track, plus the current item's URI if it shows URIs. Failing that, describeTrack
	 * of the screen's current item is used, and failing that, the listening_to text with the app
	 * name.
	 */
	private Intent createShareIntent() {
		String metadata = "";
		if (audioService != null && audioService.isPrepared()) {
			String serviceStatus = audioService.getNowPlayingText();
			if (serviceStatus != null && serviceStatus.length() > 0 &&
					!serviceStatus.equals(getString(R.string.no_track))) {
				// Audio service has a non-default status string; 
				// use it as the basis for share text
				metadata = getString(R.string.listening_to, serviceStatus);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (metadata.length() > 0) {
					metadata += " ";
				}
				metadata += audioItem.getUri();
			}
		}
		if (metadata.length() == 0 && playlist != null && playlist.getCurrentIndex() != -1) {
			// Construct text based on currently selected item
			metadata = describeTrack(playlist.getCurrentItem());	
		}
		if (metadata.length() == 0) {
			metadata = getString(R.string.listening_to, 
							ActionBarHelper.getAppName(this, this.themeIndex));	
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, metadata);
		return shareIntent;
	}
	
	/**
	 * Looks the seek bar up again on every call, since onStop clears it. The bar is enabled only
	 * while the service is on this playlist. When the service is prepared, max is the duration and
	 * progress the position, and -1 from either shows as 0:00. While playing, seekRunnable is
	 * posted after 1000 ms. A fresh ProgressSeekListener is attached and the play/pause buttons
	 * are synced.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaylistPlaying()) {
			    seekBar.setEnabled(true);				
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The receivers start seekUpdater when the player pauses, and stop it on the other states with
	 * the current-time view made visible again; seekRunnable is what refreshSeekBar posts while
	 * playing.
	 */
	ProgressTicker seekUpdater = new ProgressTicker(new BlinkRunnable4(this));
	Runnable seekRunnable = new ProgressUpdater(this);

	/**
	 * The playlist reaches the manager through its static setter before SAVE is sent, since the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.action.SAVE", null, this, Audio86983_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86983_playlist.json");
		Audio86983_PlaylistManager.setPlaylist(playlist);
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
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				// Play hands the screen's playlist to the service and plays its current index, or
				// 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int offset = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", offset);
					intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.prev:
				// With the service on another playlist, prev and next only move the screen's
				// selection and redraw the list; nothing plays.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(TrackAdvance.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}					
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box: {
					// Shuffle toggles: SEQUENTIAL goes to SHUFFLE, and any other mode goes to
					// SEQUENTIAL.
					if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
						setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
				}
				break;
			case R.id.indicator_repeat_box: {
					RepeatMode repeatMode = getRepeatMode();
					// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its
					// own toast.
					switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, 
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, 
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, 
								getString(R.string.repeat_is_off));
						break;
					}
				}
				break;
			}
		}	
	}

	/**
	 * Context items carry the list position as item id and the action as group id; adding
	 * listOffset turns the position into a playlist index. Handled groups return true even when
	 * their feature flag is off or the item lookup fails.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:	// Ringtone
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				return true;
			case 2:	// Notification sound
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				return true;
			case 3:	// Alarm sound
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				return true;
			case 4:	// Share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem metadata = playlist.getItem(index);					
						if (metadata != null) {
							// Start the Activity
							String msg = describeTrack(metadata);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, 
												ActionBarHelper.getAppName(this, this.themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
											.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}				
				}
				return true;
			case 6:	// Track info
				if (playlist != null) {
					AudioItem metadata = playlist.getItem(index);
					if (metadata != null) {
						metadata.getType().isLiveStream();
						pendingTrack = metadata;
						// onPrepareDialog for this dialog starts the load for pendingTrack.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				return true;
			case 11: // Download and start playback upon completion
				if (playlist != null) {
					AudioItem metadata = playlist.getItem(index);
					if (metadata != null && 
							metadata.isCacheable() && !metadata.getType().isLiveStream()) {
						// Downloads go through the bound cache service when available; otherwise a
						// DOWNLOAD start intent carries the URI with AUTOPLAY true. Group 12 below
						// does the same with AUTOPLAY false.
						if (cacheService != null) {
							cacheService.startDownload(metadata.getUri(), false, true);
						} else {						
							Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", metadata.getUri());
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
							startService(intent);
						}
					}				
				}
				return true;
			case 12: // Download without playback
				if (playlist != null) {
					AudioItem metadata = playlist.getItem(index);
					if (metadata != null && 
							metadata.isCacheable() && !metadata.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(metadata.getUri(), false, false);
						} else {						
							Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", metadata.getUri());
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
							startService(intent);
						}
					}				
				}
				return true;
			case 13: // Cancel download
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem metadata = playlist.getItem(index);
					if (metadata != null) {
						cacheService.cancelDownload(metadata.getUri());
					}
				}
				return true;
			case 14:	// Play
				playTrack(index);
				return true;
			case 15: // Restart track
				playTrack(index);
				return true;
			case 16: {	// Pause
					// Pause and stop act only when the service is on this playlist and index is
					// its current track.
					boolean audioServicePlayingThisPlaylist = 
							playlist != null && audioService != null && 
							playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (audioServicePlayingThisPlaylist) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				return true;
			case 17: {	// Stop
					boolean audioServicePlayingThisPlaylist = 
							playlist != null && audioService != null && 
							playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (audioServicePlayingThisPlaylist) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				return true;
			case 18: {	// Reset playback position
					// Reset seeks the service to 0 when index is the playing track, and clears the
					// cached progress for the item's URI when the cache service is bound. The list
					// is redrawn only if one of those happened.
					if (playlist != null && audioService != null) {
						boolean audioServicePlayingThisPlaylist = 
								playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						boolean refresh = false;
						if (audioServicePlayingThisPlaylist) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(index), 0);
							}
							refresh = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
							refresh = true;
						}
						if (refresh) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}	
						}
					}
				}
				return true;
			case 19: // Delete download
				if (playlist != null) {
					AudioItem metadata = playlist.getItem(index);
					if (metadata != null) {
						// Delete uses the bound cache service, or a DELETE start intent when it
						// isn't bound.
						if (cacheService != null) {
							cacheService.deleteItem(metadata.getUri());
						} else {
							Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", metadata.getUri());
							startService(intent);
						}
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds the controls and restores saved state, then chooses how to get the playlist: wait for
	 * a load or expansion already running, load a saved one, or build it directly from the
	 * resource arrays.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the music controls into their ViewStub
        ViewStub view = (ViewStub) findViewById(R.id.music_controls);
        if (view != null) {
        	view.setLayoutResource(R.layout.music_controls);
        	// NO_ID keeps the inflated layout's own id instead of replacing it.
        	view.setInflatedId(View.NO_ID);
            View inflated = view.inflate();
            if (inflated == null) {
            	view.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) inflated.findViewById(R.id.track_title);
                if (titleText != null) {
                    String color = "#bebebe";
                    try {
                        titleText.setTextColor(ColorParser.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color
                    }
                }
            }
        }

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);	
		}

        View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffle != null) {
			indicatorShuffle.setOnClickListener(this);
		}

		View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeat != null) {
			indicatorRepeat.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);			
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		View bgView = findViewById(R.id.background_frosting);
		if (bgView != null) {
			int frostedColor = 2134061875;
			bgView.setBackgroundColor(frostedColor);
		}

		boolean expanding = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending track info request sets expanding, which forces a zero max age on
			// the load below.
			if (pendingTrack != null) {
				expanding = true;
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

			// Restore any progress we were showing before
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared on every create; refreshListAdapter starts playback only if it is set again
		// later.
		needsPlaybackSync = false;
			
		// A load or expansion already under way will broadcast its result, so none is started
		// here. Expandability is recomputed only on a fresh start, since a restored bundle already
		// holds it.
		if (Audio86983_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio86983_track_types, R.array.Audio86983_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio86983_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			} 
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio86983_track_types, R.array.Audio86983_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 24 * 60 * 60000 = 86,400,000 ms, or 0 when track info was showing
				// or pending.
				loadPlaylist(!showingTrackInfo && !expanding? 24 * 60 * 60000 : 0);
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays with
				// the saved modes.
				PlaylistExpander builder = new PlaylistExpander(this);
				playlist = builder.setId("Audio86983/playlist_515310_530702_86983")
						.setTracks(this, R.array.Audio86983_track_files, R.array.Audio86983_track_titles, R.array.Audio86983_track_descriptions,
								R.array.Audio86983_track_types).setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		WindowHelper.setup(this);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Items use the list position as item id so onContextItemSelected can add listOffset back, and
	 * nothing is added for an invalid index. Ringtone needs a phone radio, and track info needs a
	 * non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem audioItem = playlist.getItem(itemIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());				
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneDevice()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);		
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);	
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);	
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);					
			}
		}
	}
	
	/**
	 * The framework creates each dialog once and refreshes it through onPrepareDialog;
	 * trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its views.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch (id) {
	    case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);		
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetFlagOnServiceClick(this))
				.setOnCancelListener(new ResetFlagOnServiceCancel(this))
				.create();
	    	break;
	    case 0: // About dialog
	    	dialog = AboutDialogs.createAboutDialog(this);
	    	break;
	    case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
	    	progressDialog.setMessage(getString(R.string.getting_track_info));
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setOnCancelListener(new CancelServiceTaskOnCancel(this));
	    	dialog = progressDialog;
	    	break;
	    default:
			dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so its text reflects playback at that
	 * moment. The refresh item is kept only when needRefreshAction is set, and a deferred spinner
	 * is applied once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if(shareActionProvider != null) {
				    shareActionProvider.a("share_history.xml");
				    shareActionProvider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track info task and drops the references to the service, the pending track and
	 * the album art view, clearing that view's drawables first.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService audioService2 = audioService;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items that set result to true count as handled here. All others, including the shuffle items
	 * after they change the mode, fall through to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		boolean result = false;
	    switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expansion so refreshListAdapter can restore it
			// afterwards.
			savePlaybackPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
		}
	
	    if (!result) {	    	
	    	if (ActionBarHelper.handleOptionsItem(this, item)) {
	    		// Nothing to do
	    		handled = true;
	    	} else {
	    		handled = super.onOptionsItemSelected(item);
	    	}
	    } else {
	    	handled = true;
	    }
	    
	    return handled;
	}

	/**
	 * Saves the scroll and playback position each time the screen leaves the foreground.
	 * retainingConfig is reset here and set again only by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * For the track info dialog, fills the views from the trackInfo fields; for the progress
	 * dialog, starts the task that loads those fields for pendingTrack.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				// Make sure the views show the current track info
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each optional field (artist, album, year, shoutcast, description) shows its
				// heading, divider and text only when non-empty, and otherwise hides all three.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					} 
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					} 
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					} 
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView sview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sview != null) {
							// The scroll runnable is posted to the scroll view, so it runs after
							// this method returns rather than inline.
							sview.post(new ServiceScrollRunnable(this, sview));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = pendingTrack;
			if (item != null) {
				// Live streams get a StreamInfoTask fed the stream URI, assets are read through an
				// opened file descriptor, and anything else is read by FileInfoLoader from its
				// URI.
				if (item.getType().isLiveStream()) {
					pendingTrack = item;

					IcecastMetadataListenerAlt metadataCallback = new IcecastMetadataListenerAlt(this, item);
					StreamInfoTask newExpandTask = new StreamInfoTask(metadataCallback);
					loadTask = newExpandTask;
					newExpandTask.execute(item.getUri());
				} else {
					pendingTrack = item;
					StatsDialogListener audioInfoCallback = new StatsDialogListener(this, item);
					if (item.isAsset()) {
						MetadataLoadTask newLoadTask = new MetadataLoadTask(audioInfoCallback);
						loadTask = newLoadTask;
						try {
							String pathname = item.getUri();
							// Asset paths are prefixed with the playlist folder when it is set:
							// folder "f" and URI "a.mp3" open "f/a.mp3".
							String baseUrl = playlist != null ? playlist.getFolder() : null;
							if (baseUrl != null && !"".equals(baseUrl)) {
								pathname = baseUrl + "/" + pathname;
							}
							newLoadTask.execute(getAssets().openFd(pathname));
						} catch (IOException e) {
							// When the open fails, the task and pending track are cleared and the
							// track info runnable is posted for the item instead.
							e.printStackTrace();
							loadTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, item));
							}							
						}
					} else {
						FileInfoLoader newLoadTask = new FileInfoLoader(audioInfoCallback);
						loadTask = newLoadTask;
						newLoadTask.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// With no pending track, the error runnable is posted instead.
				handler.post(new ServiceTrackInfoErrorRunnable(this));
			}
		}
	}

	/**
	 * Each time the menu opens, checks the submenu items that match the saved shuffle and repeat
	 * modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeSubmenu = shuffleModeItem.getSubMenu();
			if (shuffleModeSubmenu != null) {
				ShuffleMode mode = getPlaylistMode();
				int shuffleItemId = mode == ShuffleMode.SEQUENTIAL ? 
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleItem = shuffleModeSubmenu.findItem(shuffleItemId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeSubmenu = repeatModeItem.getSubMenu();
			if (repeatModeSubmenu != null) {
				RepeatMode mode = getRepeatMode();
				int repeatItemId = 0;
				switch (mode) {
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;					
					break;
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatItemId = R.id.repeat_mode_off;
				}
				MenuItem repeatItem = repeatModeSubmenu.findItem(repeatItemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, reacts to the manager's stored status: EXPANDED runs the expansion
	 * again, and SAVED reloads with a one-day max age. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio86983_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60000);
			}			
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume applies it to the list view.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	/**
	 * Marks a configuration change in progress; onPause clears the mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here match those read in onCreate and onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is read from the live dialog view, not from the stored field,
				// so it reflects the latest scroll.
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

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// Save status line
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player and cache services once, registers the three receivers if absent, then
	 * refreshes the seek bar for whatever the service is doing now.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), this.themeIndex);

		// playerType is reread on each start, so a preference change applies the next time the
		// screen starts.
		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind while the first is pending; both connections are bound
		// together.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (serviceReceiver == null) {	
			IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio86983$AudioServiceReceiver(this);		
			if (serviceReceiver != null) {
				registerReceiver(serviceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio86983$SetRingtoneReceiver(this);		
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio86983$PlaylistManagerReceiver(this);		
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		refreshSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, unbinds both
	 * services and unregisters the receivers, nulling each so onStart registers it again. The
	 * title view and seek bar are cleared so they are looked up afresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio86983_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		if (bound || bindRequested) {
			unbindService(playerConnection);
			unbindService(cacheConnection);
			bound = false;
			bindRequested = false;
		}
		
		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;		
		
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService2 = this.audioService;
	}
}
