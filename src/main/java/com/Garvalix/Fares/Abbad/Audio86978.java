/*
 * Runs a list screen for a playlist built from bundled resource arrays, driving playback through a
 * bound AudioService and downloads or deletes through a bound AudioCacheService. onCreate either
 * builds the playlist directly or, when Playlist.isExpandable accepts the arrays, asks
 * Audio86978_PlaylistManager to load or expand it. The results come back as broadcasts, which the
 * playlist receiver applies through syncServicePlaylist, updateListAdapter and savePlaylist.
 * onStart binds both services and registers three receivers, and onStop undoes each step, so
 * broadcasts reach the screen only while it is started. Shuffle and repeat modes are stored in
 * shared preferences and mirrored onto both the local playlist and the service's playlist.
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

public class Audio86978 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Maximum playlist age passed to the playlist manager when loading (in milliseconds)
	 */
	private static final long MAX_AGE_MILLISECS = 86400000L;

	private static boolean defaultEnabled = true;

	/**
	 * Static, so one helper is shared by every instance of the activity; onCreate asks it whether
	 * the action bar shows home-as-up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Non-null exactly while registered. onStart creates and registers it only when null, and
	 * onStop unregisters it and sets it back to null, so a second onStart never registers it
	 * twice.
	 */
	private Audio86978$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheStateTask loadTask;

	/**
	 * Root of the track info dialog layout, inflated when dialog 2 is first created. It stays null
	 * until then, which onPrepareDialog and onSaveInstanceState check.
	 */
	private View trackInfoView;

	/**
	 * Scroll offset of the track info dialog, read from its scroll view in onSaveInstanceState and
	 * restored from the bundle in onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * Track info fields shown by dialog 2, each kept across recreation under its own bundle key. A
	 * null or empty artist, album, year, shoutcast or description hides its row, while an empty
	 * title shows a placeholder.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Item whose track info is being fetched. It is set before showDialog(3), which picks the
	 * fetch task from it, and is saved as GettingTrackInfo so a recreated activity knows a fetch
	 * was running.
	 */
	AudioItem pendingItem;

	/**
	 * Running track info task, set in onPrepareDialog for dialog 3 and cancelled with interruption
	 * in onDestroy.
	 */
	TrackInfoTask fetchTask;

	/**
	 * True when Playlist.isExpandable accepts the track resource arrays. The playlist then comes
	 * through the playlist manager, and onRestart and onStop reload and save it.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the next updateListAdapter call with a service present may start track 0; onCreate
	 * always clears it.
	 */
	boolean needsSync;

	/**
	 * True between onRetainNonConfigurationInstance and the next onPause, which clears it.
	 */
	private boolean retainingConfig;

	/**
	 * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied once by
	 * onResume, which then clears it.
	 */
	private Parcelable listState;

	/**
	 * Refresh action item. It is null before the menu is built or when the item was removed, and
	 * in that case showRefreshProgress records a pending request instead.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Remembers a refresh progress request made while refreshMenuItem was null.
	 * onCreateOptionsMenu replays it, hideRefreshProgress clears it, and it is saved across
	 * recreation.
	 */
	private boolean progressPending;

	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog is meant to show; it gates the filling in onPrepareDialog
	 * and the scroll capture in onSaveInstanceState.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list positions to turn them into playlist indexes in click and context menu
	 * handling.
	 */
	private int listOffset;

	/**
	 * Local playlist shown by the list and read by the receivers. The playlist manager receiver
	 * replaces it, and for expandable playlists it stays null until the first load or expansion
	 * arrives.
	 */
	Playlist playlist;

	TrackInfoTask pendingOperation;

	SeekBar seekBar;

	TextView currentTimeView;

	private TextView totalTimeView;

	private TextView titleView;

	private ImageView headerImage;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Last text given to setTrackTitle, kept even when no title view exists. It is saved across
	 * recreation, and the receivers compare it with the no_track string before clearing the title.
	 */
	String statusText;

	/**
	 * Bound player service. It is null before a connection supplies it and again after onDestroy,
	 * so isPlayingPlaylist and most callers check it first.
	 */
	AudioService audioService;

	/**
	 * Registered and cleared together with the other receivers in onStart and onStop.
	 */
	private Audio86978$AudioServiceReceiver audioServiceReceiver;

	boolean playerReady;

	AudioCacheService audioCacheService;

	/**
	 * Same lifecycle as the other receivers: registered only when null in onStart, and
	 * unregistered and nulled in onStop.
	 */
	private Audio86978$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means not resolved yet; onCreate resolves it once through ActionBarHelper.
	 */
	int themeStyle = -1;

	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created on first use by showToast and reused, so each new message replaces the text of the
	 * same toast.
	 */
	private Toast toast = null;

	/**
	 * serviceBound and bindRequested together guard binding. onStart binds only when both are
	 * false, and onStop unbinds both connections when either is true, then clears both.
	 */
	boolean serviceBound = false;

	private boolean bindRequested = false;

	/**
	 * These flags decide which context menu entries appear and whether their handlers act; all
	 * four start true.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created on the thread that builds the activity, so the track info results and errors it
	 * posts run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Display rotation captured at the end of onCreate; it stays -1 when no default display is
	 * returned.
	 */
	private int rotation = -1;

	private ServiceConnection playerConnection = new ServiceConnectionC(this);

	private ServiceConnection cacheConnection = new CacheConnectionC(this);

	/**
	 * Ticker started by the Paused state and stopped by Preparing, Stopped and Playing, after
	 * which the current time view is made visible again.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnableAlt2(this));

	/**
	 * Posted on the seek bar one second after updateSeekBar while the service is playing.
	 */
	Runnable seekRunnable = new ProgressUpdater4(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);

		// The controls are inflated from a ViewStub. Passing INVALID_POSITION, which is -1 like
		// View.NO_ID, leaves the inflated root with its own id, and a null result hides the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(AdapterView.INVALID_POSITION);
			View view = stub.inflate();
			if (view == null)
				stub.setVisibility(View.GONE);
			else {
				TextView title = (TextView) view.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// parseColor throws IllegalArgumentException for a string it cannot parse;
						// the exception is swallowed so the title keeps its layout colour.
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) { }
				}
			}
		}

		// The buttons are looked up only when not already cached; updatePlayPauseButtons uses the
		// same lazy lookup.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);

		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null)
			shuffleView.setOnClickListener(this);

		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null)
			repeatView.setOnClickListener(this);

		if (themeStyle == -1)
			themeStyle = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		// The context menu handlers cast menuInfo to AdapterContextMenuInfo, which holds because
		// only this list view is registered.
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7F333333);

		boolean restoredService = false;
		// Restores dialog and title state. restoredService becomes true when the track info dialog
		// was showing or a fetch was pending, and that later shortens the load's max age to 0.
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			restoredService = showingTrackInfo;
			if (pendingItem != null)
				restoredService = true;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			progressPending = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		// Cleared on every create, including after a restore.
		needsSync = false;

		// When the manager is already loading or expanding, no new request is sent; only the flags
		// are set and, while expanding, the progress is shown.
		if (!Audio86978_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio86978_track_types,
				R.array.Audio86978_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// For example, a fresh start calls loadPlaylist(86400000), one day in
				// milliseconds. A restore with the info dialog open or a fetch pending calls
				// loadPlaylist(0).
				boolean shouldRefreshNow = !showingTrackInfo && !restoredService;
				loadPlaylist(shouldRefreshNow ? MAX_AGE_MILLISECS : 0L);
			} else {
				// A non-expandable playlist is built synchronously from the four resource arrays
				// with the stored modes, and the adapter is set at once.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
					.setId("Audio86978/playlist_515310_530702_86978")
					.setTracks(this,
						R.array.Audio86978_track_files,
						R.array.Audio86978_track_titles,
						R.array.Audio86978_track_descriptions,
						R.array.Audio86978_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setShuffleMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(listView);
			}
		} else {
			// Expandability is recomputed only on a fresh start; on recreation it came back from
			// the bundle.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio86978_track_types,
					R.array.Audio86978_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio86978_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		WindowHelper.setup(this);

		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// The service is given this playlist and refreshed before the play intent, so it
				// plays from the list shown here; the index defaults to 0 without a playlist.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
				int index = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", index);
				intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(),
					null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
					null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			// When the service plays this playlist, the service moves to the previous track.
			// Otherwise only the local current index moves and the list redraws, without starting
			// playback.
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(),
					null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			// Same split as previous: the service skips when it plays this playlist; otherwise the
			// local playlist advances as a manual move.
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(),
					null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToNext(TrackAdvance.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Any mode other than SEQUENTIAL counts as on, so a press switches it to SEQUENTIAL.
			if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
				setPlaylistMode(ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode oldMode = getRepeatMode();
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
			switch (oldMode) {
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
			default:
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the adapter position stored by onCreateContextMenu. INVALID_POSITION
		// goes to the superclass, and listOffset turns any other value into a playlist index, so
		// row 3 with offset 0 is index 3.
		int position = item.getItemId();
		if (position == AdapterView.INVALID_POSITION)
			return super.onContextItemSelected(item);
		position += listOffset;
		boolean handled;
		// The group id picks the action. Groups 1 to 3 set the ringtone, notification or alarm
		// sound, 4 shares, 6 fetches track info, 11 to 19 drive playback and the cache, and any
		// other group goes to the superclass.
		switch (item.getGroupId()) {
		case 1:
			// A disabled entry is still reported as handled.
			if (ringtoneEnabled)
				setRingtone(position, RingtoneManager.TYPE_RINGTONE);
			handled = true;
			break;
		case 2:
			if (notificationEnabled)
				setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			handled = true;
			break;
		case 3:
			if (alarmEnabled)
				setRingtone(position, RingtoneManager.TYPE_ALARM);
			handled = true;
			break;
		case 4:
			if (shareEnabled) {
				AudioItem audioItem = null;
				Intent shareIntent = null;
				// Sharing builds a plain-text intent from the item label and falls back to the app
				// name. A missing playlist or item shows a toast and starts nothing.
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						String label = buildTrackLabel(audioItem);
						if (label.length() == 0) {
							label = getString(R.string.listening_to,
									ActionBarHelper.getAppName(
											this, themeStyle));
						}
						shareIntent = new Intent(
								Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(
								Intent.EXTRA_TEXT, label);
					} else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null)
					startActivity(shareIntent);
			}
			handled = true;
			break;
		case 6:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					audioItem.getType().isLiveStream();
					// pendingItem must be set before showDialog(3), because onPrepareDialog reads
					// it to choose and start the fetch.
					pendingItem = audioItem;
					showDialog(3);
				}
			}
			handled = true;
			break;
		case 15:
			playTrack(position);
			handled = true;
			break;
        case 11:
            // Group 11 downloads with autoplay and group 12 without; only cacheable items that are
            // not live streams qualify.
            if (playlist != null) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                // Download
                                if (audioCacheService != null) {
                                    // With the cache service bound, the download starts directly.
                                    // Otherwise a DOWNLOAD intent starts the service with the same
                                    // URI and autoplay flag.
                                    audioCacheService.startDownload(
                                        audioItem.getUri(), false, true);
                                } else {
                                    Intent cacheIntent = new Intent(
                                        "com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                    cacheIntent.putExtra(
                                        "com.Garvalix.Fares.Abbad.extra.FROM_URI",
                                        audioItem.getUri());
                                    cacheIntent.putExtra(
                                        "com.Garvalix.Fares.Abbad.extra.AUTOPLAY",
                                        true);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                }
            }
            handled = true;
            break;
        case 12:
            if (playlist != null) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                // Download
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(
                                        audioItem.getUri(), false, false);
                                } else {
                                    Intent cacheIntent = new Intent(
                                        "com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                    cacheIntent.putExtra(
                                        "com.Garvalix.Fares.Abbad.extra.FROM_URI",
                                        audioItem.getUri());
                                    cacheIntent.putExtra(
                                        "com.Garvalix.Fares.Abbad.extra.AUTOPLAY",
                                        false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                }
            }
            handled = true;
            break;
        case 13:
            if (playlist != null) {
                // Cancelling needs the bound cache service; when none is bound, nothing happens.
                if (audioCacheService != null) {
                    if (playlist != null) {
                        // Cancel download
                        AudioItem audioItem = playlist
                            .getItem(position);
                        if (audioItem != null)
                            audioCacheService
                                .cancelDownload(audioItem.getUri());
                    }
                }
            }
            handled = true;
            break;
        case 14:
            playTrack(position);
            handled = true;
            break;
        case 16:
            // Pause and stop act only when the chosen row is the current track of the playlist the
            // service plays. Auto-resume is turned off before the intent is sent.
            if (audioService != null) {
                if (playlist != null) {
                    boolean isCurrent = playlist
                        .isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                    if (isCurrent) {
                        // If the selected track is currently playing
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                        startService(intent);
                    }
                }
            }
            handled = true;
            break;
        case 17:
            if (audioService != null) {
                if (playlist != null) {
                    boolean isCurrent = playlist
                        .isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                    if (isCurrent) {
                        // If the selected track is currently playing
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                        startService(intent);
                    }
                }
            }
            handled = true;
            break;
        case 18:
            // Rewind: the playing track seeks to 0 and its cached progress is reset. Another track
            // only has its cached progress reset, and only when the cache service is bound. The
            // list redraws whenever something changed.
            boolean needRefresh = false;
            if (audioService != null) {
                if (playlist != null) {
                    boolean isCurrent = playlist
                        .isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                    if (isCurrent) {
                        // If the selected track is currently playing
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        needRefresh = true;
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist
                                .getItemUri(position), 0);
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist
                            .getItemUri(position), 0);
                        needRefresh = true;
                    }
                }
            }
            if (needRefresh) {
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            handled = true;
            break;
        case 19:         // Delete file
            // Deletes the cached file through the bound cache service, or through a DELETE intent
            // when it is not bound.
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteItem(audioItem.getUri());
                    } else {
                        Intent cacheIntent = new Intent(
                            "com.Garvalix.Fares.Abbad.AudioCache.action.DELETE",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                        cacheIntent.putExtra(
                            "com.Garvalix.Fares.Abbad.extra.FROM_URI",
                            audioItem.getUri());
                        startService(cacheIntent);
                    }
                }
            }
            handled = true;
            break;
		default:
			return super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem audioItem = null;
		// Validity is checked on the offset index, but each entry stores the raw adapter position
		// as its item id, and onContextItemSelected adds listOffset back.
		int position = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			audioItem = playlist.getItem(position);
			String title = null;

			if (audioItem != null) {
				title = audioItem.getTitle();
				menu.setHeaderTitle(title);
				// The track info entry appears only for a real item; otherwise the header falls
				// back to a generic title.
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone radio; the notification, alarm and share
			// entries depend only on their flags.
			if (ringtoneEnabled && isTelephonyAvailable())
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);

			if (shareEnabled)
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
        // Id 0 is the about dialog, 2 the track info dialog and 3 the progress dialog shown while
        // track info loads; other ids go to the superclass.
        case 0:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The managed dialog keeps this view, and onPrepareDialog fills it on each show. OK
            // goes to ClearFlagOnClick and cancel to DialogCancelListener.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                        new ClearFlagOnClick(this))
                .setOnCancelListener(new DialogCancelListener(this))
                .create();
            break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to CancelTaskOnCancel.
			progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets its history file name and an intent built now, so its text
		// reflects the playback state at menu creation.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					Intent intent = buildShareIntent();
					provider.a(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed. A progress request made before the menu
		// existed is applied now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = this.audioService;

        // Any running info fetch is cancelled with interruption and its reference dropped,
        // together with the pending item and the service reference.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        pendingItem = null;

		audioService = null;

		// The image drawables are cleared before the view reference is dropped.
		if (headerImage != null) {
			headerImage.setImageDrawable(null);
			headerImage.setBackgroundDrawable(null);
			headerImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// For example, with listOffset 0 a tap on row 2 plays playlist index 2; a negative index
		// plays nothing.
		int index = listOffset + position;
		if (index >= 0)
			playTrack(index);

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// refresh marks the item as consumed. While it stays false, the item goes to
		// ActionBarHelper.handleOptionsItem and then, if unhandled, to the superclass; the shuffle
		// items leave it false.
		boolean refresh = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
					null, this, audioService.getClass());
				startService(intent);
			}
			refresh = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so updateListAdapter can restore it once the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			refresh = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			refresh = true;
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
				refresh = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				refresh = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				refresh = true;
			}
			break;
		case R.id.goto_current_track:
			// Shows the no_current_track message whether or not a playlist exists.
			if (playlist != null) {
				AudioService service = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            refresh = true;
            break;
		default:
			break;
		}

		boolean hookResult;
		if (refresh)
			hookResult = true;
		else
			hookResult = ActionBarHelper.handleOptionsItem(this, item);
		if (hookResult)
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Persists the scroll position, the player state and the current track index to the
		// activity preferences.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Dialog 2 is filled only while it should be showing and its view exists.
			if (!showingTrackInfo || trackInfoView == null)
				return;
			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					titleText.setText(trackInfoTitle);
				else
					titleText.setText(getString(R.string.track_has_no_title));
			}

			// Each optional field below follows one rule: a non-empty value shows its heading,
			// divider and text, and a null or empty value hides all three.
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeading != null)
					artistHeading.setVisibility(View.VISIBLE);
				if (artistLine != null)
					artistLine.setVisibility(View.VISIBLE);
				if (artistText != null) {
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null)
					artistHeading.setVisibility(View.GONE);
				if (artistLine != null)
					artistLine.setVisibility(View.GONE);
				if (artistText != null)
					artistText.setVisibility(View.GONE);
			}

			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeading != null)
					albumHeading.setVisibility(View.VISIBLE);
				if (albumLine != null)
					albumLine.setVisibility(View.VISIBLE);
				if (albumText != null) {
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null)
					albumHeading.setVisibility(View.GONE);
				if (albumLine != null)
					albumLine.setVisibility(View.GONE);
				if (albumText != null)
					albumText.setVisibility(View.GONE);
			}

			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeading != null)
					yearHeading.setVisibility(View.VISIBLE);
				if (yearLine != null)
					yearLine.setVisibility(View.VISIBLE);
				if (yearText != null) {
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null)
					yearHeading.setVisibility(View.GONE);
				if (yearLine != null)
					yearLine.setVisibility(View.GONE);
				if (yearText != null)
					yearText.setVisibility(View.GONE);
			}

			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null)
					shoutcastHeading.setVisibility(View.VISIBLE);
				if (shoutcastLine != null)
					shoutcastLine.setVisibility(View.VISIBLE);
				if (shoutcastText != null) {
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null)
					shoutcastHeading.setVisibility(View.GONE);
				if (shoutcastLine != null)
					shoutcastLine.setVisibility(View.GONE);
				if (shoutcastText != null)
					shoutcastText.setVisibility(View.GONE);
			}

			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeading != null)
					descriptionHeading.setVisibility(View.VISIBLE);
				if (descriptionLine != null)
					descriptionLine.setVisibility(View.VISIBLE);
				if (descriptionText != null) {
					descriptionText.setText(trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);
					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					// Posted to the scroll view's queue, so ScrollToPosition runs after this
					// method returns and the texts above are in place.
					if (scrollView != null)
						scrollView.post(new ScrollToPosition(this, scrollView));
				}
			} else {
				if (descriptionHeading != null)
					descriptionHeading.setVisibility(View.GONE);
				if (descriptionLine != null)
					descriptionLine.setVisibility(View.GONE);
				if (descriptionText != null)
					descriptionText.setVisibility(View.GONE);
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch. Live streams use StreamInfoTask, assets use MetadataLoadTask,
			// and everything else uses FileInfoLoader.
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					pendingItem = audioItem;
					MetadataCallbackC callback = new MetadataCallbackC(
						this, audioItem);
					StreamInfoTask expandTask = new StreamInfoTask(callback);
					fetchTask = expandTask;
					String uri = audioItem.getUri();
					expandTask.execute(uri);
				} else {
					pendingItem = audioItem;
					TrackInfoCallback4 callback = new TrackInfoCallback4(
						this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask metadataTask = new MetadataLoadTask(
							callback);
						fetchTask = metadataTask;
						String assetFile = null;

						// An asset path gets the playlist folder prefix when one is set; for
						// example, folder audio and uri a.mp3 open audio/a.mp3.
						try {
							assetFile = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
								assetFile = folder + "/" + assetFile;
							metadataTask.execute(getAssets()
								.openFd(assetFile));
						} catch (IOException e) {
							// If the asset cannot be opened, the task and the pending item are
							// cleared and TrackInfoRunnable2 is posted to the main handler with
							// the item.
							e.printStackTrace();
							fetchTask = null;
							pendingItem = null;
							if (mainHandler != null)
								mainHandler.post(
									new TrackInfoRunnable2(
										this, audioItem));
						}
					} else {
						FileInfoLoader infoLoader = new FileInfoLoader(
							callback);
						fetchTask = infoLoader;
						String uri = audioItem.getUri();
						infoLoader.execute(uri);
					}
				}
			} else if (mainHandler != null) {
				// Without a pending item, TrackInfoErrorToast is posted instead of starting a
				// task.
				mainHandler.post(new TrackInfoErrorToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int itemId;
		// Checks the submenu entries that match the stored shuffle and repeat modes; an unknown
		// repeat mode checks the off entry.
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			SubMenu modeMenu = modeItem.getSubMenu();
			if (modeMenu != null) {
				itemId = R.id.shuffle_mode_on;
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL)
					itemId = R.id.shuffle_mode_off;
				MenuItem selectedItem = modeMenu.findItem(itemId);
				if (selectedItem != null)
					selectedItem.setChecked(true);
			}
		}
		modeItem = menu.findItem(R.id.repeat_mode);
		if (modeItem != null) {
			SubMenu modeMenu = modeItem.getSubMenu();
			if (modeMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int resId;
				switch (repeatMode) {
				case OFF:
					resId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				default:
					resId = R.id.repeat_mode_off;
					break;
				}
				MenuItem selectedItem = modeMenu.findItem(resId);
				if (selectedItem != null)
					selectedItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, the manager's stored status decides: EXPANDED expands again,
		// SAVED reloads with the one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio86978_PlaylistManager
					.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(MAX_AGE_MILLISECS);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also kept in the field, so onResume reapplies it even when the activity resumes without
		// being recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The keys here mirror those read in onCreate; the scroll offset is read live from the
		// dialog only while it shows.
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested is set before binding so a second onStart before the connection completes
		// does not bind again. Both services are bound together here and unbound together in
		// onStop.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
				"com.Garvalix.Fares.Abbad.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
			bindService(new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when null, and onStop unregisters and nulls
		// it, so registration matches the started period.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio86978$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio86978$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio86978$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// Refreshes the seek bar, which stays disabled until a service is present and playing this
		// playlist.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable
				&& !Audio86978_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Both connections are unbound even when only the bind request was made.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so later calls look them up again.
		titleView = null;
		seekBar = null;

		// Any refresh progress is hidden and the pending flag cleared.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	/**
	 * Builds the "listening to" text for an item. For example, title "T", artist "A" and year "Y"
	 * give "T (A, Y)", with the uri appended when showsUri is true. An item without a title uses
	 * only its uri, and a null item gives "".
	 */
	private String buildTrackLabel(AudioItem item) {
		String toListenTo = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null
                    && artist.length() > 0;
                boolean hasAlbum = album != null
                    && album.length() > 0;
                boolean hasYear = year != null
                    && year.length() > 0;
                // Only non-empty fields go inside the parentheses, in the order artist, album,
                // year, joined by commas; for example, title T with only album B gives T (B).
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.showsUri())
                    title += " " + item.getUri();
                toListenTo = title;
            } else {
                String name = item.getUri();
                if (name != null && name.length() > 0)
                    toListenTo = item.getUri();
            }
        }
        // A non-empty label is wrapped in the listening_to string, and an empty one stays empty so
        // callers can fall back.
        String nowPlayingText = (toListenTo.length() > 0) ? getString(R.string.listening_to,
                toListenTo) : "";
        return nowPlayingText;
    }

	private Intent buildShareIntent() {
		String label = "";
		// First choice is the service's now-playing text when the service is prepared, skipping
		// the no_track placeholder, with the item URI appended when the item shows it.
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track)))
				label = getString(R.string.listening_to, title);

			String name;
			AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                name = item.getUri();
                if (label.length() > 0)
                    label += " " + name;
                else
                    label = name;
            }
		}
		// The next choice is the local current item, where -1 means there is none; the app name is
		// the last resort.
		if (label.length() == 0 && playlist != null && playlist.getCurrentIndex() != -1) {
			label = buildTrackLabel(playlist.getCurrentItem());
		}
		if (label.length() == 0) {
			label = getString(R.string.listening_to,
				ActionBarHelper.getAppName(this, themeStyle));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, label);
		return intent;
	}

	final void expandPlaylist() {
		Intent intent = new Intent(
			"com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Audio86978_PlaylistManager.class);
		// A base playlist built without track arrays, carrying only the id, source, modes and
		// owner, is registered as the manager's current playlist before the EXPAND request names
		// the resource arrays to fill it from.
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist basePlaylist = expander
			.setId("Audio86978/playlist_515310_530702_86978")
			.setSource(PlaylistSource.AUTOMATIC)
			.setShuffleMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		// If building fails, a toast is shown, the list is redrawn with the existing playlist, and
		// no request is sent.
		if (basePlaylist != null)
			Audio86978_PlaylistManager.setCurrentPlaylist(basePlaylist);
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
			return;
		}
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio86978_track_files);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio86978_track_titles);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio86978_track_descriptions);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio86978_track_types);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME",
				"Audio86978_playlist.json");
		// The manager is asked to save after expanding; the receiver's expanded branch does not
		// save again.
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);

		startService(intent);
		// The progress stays shown until the receiver hides it on PLAYLIST_EXPANDED or on an
		// ERROR_EXPANDING status.
		showRefreshProgress();
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		String modeString = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		// Preferences decide first, defaulting to OFF, and an unknown stored name makes valueOf
		// throw. The playlist and the service are consulted only when no preferences object is
		// returned.
		if (prefs != null) {
			modeString = prefs.getString(
				"REPEAT_MODE",
				RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeString);
		}
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	final ShuffleMode getPlaylistMode() {
		ShuffleMode playlistMode = null;
		String modeString = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		// Same order as getRepeatMode, with SEQUENTIAL as the default.
		if (prefs != null) {
			modeString = prefs.getString(
				"PLAYLIST_MODE",
				ShuffleMode.SEQUENTIAL.name());
			playlistMode = ShuffleMode.valueOf(modeString);
		}
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getShuffleMode();
			else if (audioService != null)
				playlistMode = audioService.getShuffleMode();
			else
				playlistMode = ShuffleMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Sends a LOAD request for the saved file with a max age. The receiver handles
		// PLAYLIST_LOADED by adopting the playlist and PLAYLIST_NOT_LOADED by expanding it.
		Intent intent = new Intent(
			"com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.action.LOAD",
			null, this, Audio86978_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME",
				"Audio86978_playlist.json");
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	void updateListAdapter(ListView listView) {
		if (listView == null)
			return;
		// The adapter is created once and afterwards only given the new playlist, so the list
		// keeps the same adapter object.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86978));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		// The scroll position stored by saveListPosition is restored, defaulting to the top.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}
		if (needsSync && playlist != null && audioService != null) {
			boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
			// Reads as stopped, or paused on another playlist. For example, a service paused on
			// this same playlist keeps its place, while a stopped one starts track 0. The flag is
			// cleared only once this check runs.
			if (audioService.isStopped() || audioService.isPaused() && !isCurrent)
				playTrack(0);
			needsSync = false;
		}
	}

	void playTrack(int index) {
		if (playlist != null) {
			// The local index moves first, even when no service is bound.
			playlist.setCurrentIndex(index);
		}

		// The item is read from the list adapter, so an adapter must be set before this is called.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(
				index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Auto-resume is turned off and the playlist handed over before the play intent
				// carries the index.
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra(
					"com.Garvalix.Fares.Abbad.extra.TRACK_INDEX",
					index);
				startService(intent);
				// Clearing titleView makes the next updateSeekBar set the title from the service
				// again.
				titleView = null;
				// If the service is not bound yet, the same intent binds the player connection.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playerConnection,
							BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when a service exists and its playlist is the same playlist as the local one;
		// the receivers, buttons and seek bar depend on it.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isTelephonyAvailable() {
		// Defaults to true when no TelephonyManager is returned; otherwise any phone type other
		// than PHONE_TYPE_NONE counts.
		boolean telephonyAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			telephonyAvailable = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return telephonyAvailable;
	}

	private void saveListPosition() {
		// Stores the first visible row and the pixel top of its view, or 0 when the list has no
		// children, so setSelectionFromTop can restore the exact offset.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int scrollY;
		if (view == null)
			scrollY = 0;
		else
			scrollY = view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", scrollY);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					int trackIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", trackIndex);
				}
				editor.commit();
			}
		}
	}

	private String getTypeLabel(int type) {
		String label;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types used by the context menu are valid; any other
			// type throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	final void savePlaylist() {
		Intent intent = new Intent(
			"com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.action.SAVE",
			null, this, Audio86978_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME",
				"Audio86978_playlist.json");
		// The playlist is registered as the manager's current playlist before the SAVE request,
		// which names only the file.
		Audio86978_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    final void setTrackTitle(String title) {
        // statusText is updated even when no title view is found, so onSaveInstanceState still
        // saves it.
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

	void setCurrentTime(String timeVal) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeVal);
	}

	private void setTotalTime(String timeVal) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(timeVal);
	}

	private void setRingtone(int index, int type) {

		// Checks run in order, and each failure shows a toast and returns: mounted external
		// storage, a playlist, a valid item, not a live stream, and telephony when the type is a
		// ringtone.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(
				this,
				getString(
					R.string.unable_to_set_no_external_storage,
					getTypeLabel(type)),
				Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem audioItem = null;
		if (playlist.isValidIndex(index))
			audioItem = playlist.getItem(index);
		if (audioItem == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
			return;
		}
		if (audioItem.getType().isLiveStream()) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
					Toast.LENGTH_LONG).show();
			return;
		}

		// The service gets the item, the playlist folder and the type; its RINGTONE_SET or ERROR
		// broadcast goes to the ringtone receiver.
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", audioItem);
		intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", type);
		startService(intent);
	}

	private void setPlaylistMode(ShuffleMode mode, String message) {
		// The local playlist is reshuffled whenever SHUFFLE is chosen.
		if (playlist != null) {
			playlist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		else
			servicePlaylist = null;
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
			// The service's playlist is shuffled only when its order differs from the local one or
			// there is no local playlist, so a matching order is not reshuffled.
			if (mode == ShuffleMode.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
				servicePlaylist.shuffle();
		}
		updateShuffleIndicator(mode);
		// Stored under PLAYLIST_MODE, which getPlaylistMode reads.
		SharedPreferences prefs = getSharedPreferences(
			"com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

    private void setRepeatMode(RepeatMode mode, String message) {
        // The mode is applied to the service and the local playlist, shown on the indicator, and
        // stored under REPEAT_MODE for getRepeatMode.
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(
            "com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

	private void showToast(String message) {
		if (message == null || message.length() == 0)
			return;
		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing and the service plays this playlist; exactly one of the
		// two buttons is visible.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	void updateShuffleIndicator(ShuffleMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void showRefreshProgress() {
		// Without the menu item, the request is remembered in progressPending and applied by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
	}

	final void updateSeekBar() {
		// The seek bar is looked up on every call, since onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null)
			return;
		if (audioService == null) {
			seekBar.setEnabled(false);
			return;
		}
		// The seek bar is disabled when there is no service or the service plays another playlist.
		if (!isPlayingPlaylist()) {
			seekBar.setEnabled(false);
			return;
		}
		seekBar.setEnabled(true);
		// When the service is prepared, the maximum becomes the duration, and -1 from getPosition
		// or getDuration shows 0:00.
		if (audioService.isPrepared()) {
			int duration = audioService.getDuration();
			seekBar.setMax(duration);
			if (titleView == null)
				setTrackTitle(audioService.getNowPlayingText());

			int seekPos = audioService.getPosition();
			if (seekPos != -1) {
				seekBar.setProgress(seekPos);
				setCurrentTime(TimeFormatter.format(seekPos));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			duration = audioService.getDuration();
			if (duration != -1) {
				setTotalTime(TimeFormatter.format(duration));
			} else {
				setTotalTime("0:00");
			}
			// While playing, seekRunnable is posted to run one second later.
			if (audioService.isPlaying()) {
				seekBar.postDelayed(seekRunnable, 1000L);
			}
		} else {
			seekBar.setProgress(0);
		}
		// A new listener is set on each call.
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		boolean isPlaying = audioService.isPlaying();
		updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Whether the cache service holds a downloaded file for the given URI.
	 */
	boolean isCached(String uri) {
		// Returns false without a bound cache service or with a null or empty uri, before any file
		// check.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the
	 * currently playing track selected when the service already plays it.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService == null || newPlaylist == null)
			return;
		// The receivers call this after replacing the playlist field, so the equals check asks
		// whether the service already holds that playlist.
		Playlist oldPlaylist = audioService.getPlaylist();
		if (oldPlaylist != null) {
			if (!oldPlaylist.equals(playlist)) {
				// A service playlist with a different identity is left alone and nothing is handed
				// over.
				if (!oldPlaylist.isSamePlaylist(newPlaylist))
					return;
				int index = oldPlaylist.getCurrentIndex();
				// The old index is kept when its item is still the service's current item.
				// Otherwise the current item is searched in the new playlist, first as an item and
				// then by URI, and a result of -1 leaves the new index unchanged.
				if (index == -1
						|| !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
					AudioItem foundItem = audioService.getCurrentItem();
					if (foundItem != null) {
						index = newPlaylist.indexOf(foundItem);
						if (index == -1)
							index = newPlaylist.indexOfUri(foundItem.getUri());
					} else {
						index = -1;
					}
				}
				if (newPlaylist.isValidIndex(index))
					newPlaylist.setCurrentIndex(index);
			}
			// The player state is copied whenever the service had a playlist.
			newPlaylist.setPlayerState(audioService.getState());
		}
		audioService.setPlaylist(newPlaylist);
		audioService.refresh();
	}
}
