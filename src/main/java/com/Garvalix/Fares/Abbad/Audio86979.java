/*
 * A list screen that shows one fixed playlist of tracks and controls playback through a bound
 * AudioService. It sends play, pause, stop, previous and next as startService intents, and binds
 * AudioCacheService for downloads, cached progress and deletion. The playlist is built directly
 * from resource arrays or loaded and expanded through the Audio86979_PlaylistManager service, and
 * those results come back as broadcasts to the receiver classes. Shuffle and repeat modes are
 * stored in the "AudioActivity" shared preferences and copied onto both the local playlist and the
 * service's playlist. onStart binds and registers the receivers, onStop saves, unbinds and
 * unregisters, and broadcasts in between call back into the package-visible helpers here.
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
import android.content.res.AssetFileDescriptor;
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

public class Audio86979 extends SherlockListActivity implements View.OnClickListener {
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Dialog ids for showDialog. onCreateDialog builds each dialog and onPrepareDialog fills it
	 * every time it is shown.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Context-menu group ids. onContextItemSelected dispatches on the group id, while each menu
	 * item's id carries the list position it was created for.
	 */
	private static final int ID_GROUP_MENU_RINGTONE = 1;
	private static final int ID_GROUP_MENU_NOTIFICATION_SOUND = 2;
	private static final int ID_GROUP_MENU_ALARM_SOUND = 3;
	private static final int ID_GROUP_MENU_SHARE = 4;
	private static final int ID_GROUP_MENU_TRACK_INFO = 6;
	private static final int ID_GROUP_DOWNLOADABLE_MENU_LISTEN_OFFLINE = 11;
	private static final int ID_GROUP_DOWNLOADABLE_MENU_DOWNLOAD = 12;
	private static final int ID_GROUP_DOWNLOADABLE_MENU_CANCEL = 13;
	private static final int ID_GROUP_ACTIVE_MENU_PLAY = 14;
	private static final int ID_GROUP_ACTIVE_MENU_RESUME = 15;
	private static final int ID_GROUP_ACTIVE_MENU_PAUSE = 16;
	private static final int ID_GROUP_ACTIVE_MENU_STOP = 17;
	private static final int ID_GROUP_ACTIVE_MENU_REWIND = 18;
	private static final int ID_GROUP_ACTIVE_MENU_DELETE = 19;
	private static boolean isFirstStart = true;
	private static HomeAsUpHelper themeProvider = new HomeAsUpHelper();
	/**
	 * Together with bindRequested, this stops double binding. onStart binds only when both are
	 * false, and onStop unbinds whenever either is true and then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Remembers that the refresh spinner was asked for before the refresh menu item existed.
	 * onCreateOptionsMenu replays it, and it is saved as StartProgressWhenActionReady across
	 * recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
	 * playlists, which can be refreshed by expanding again.
	 */
	private boolean needRefreshAction;
	boolean wasPlaying;
	/**
	 * One-shot flag that updateListAdapter reads and then clears. While it is set, a service that
	 * is playing or paused on a different playlist is switched to track 0 of this one.
	 */
	boolean needsSync;
	/**
	 * The item whose details are being fetched for the "getting track info" dialog. It is saved as
	 * GettingTrackInfo so the fetch can restart after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * List scroll state kept from onRestoreInstanceState until onResume applies it and clears it.
	 */
	private Parcelable listState;
	private boolean playlistExpandable;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	TrackInfoTask trackInfoTask;
	private TrackInfoTask playbackMonitor;
	private boolean retainingInstance;
	private MenuItem refreshMenuItem;
	Playlist playlist;
	CacheStateUpdateTask pendingTask;
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing. The
	 * receivers compare it with the no_track string, and it is saved as StatusText.
	 */
	String statusText;
	/**
	 * -1 means the action bar theme has not been resolved yet, so onCreate asks ActionBarHelper
	 * for it.
	 */
	int themeId = -1;
	PlayerType playerType = PlayerType.STREAM;
	private Audio86979$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio86979$AudioServiceReceiver audioServiceReceiver;
	private Audio86979$SetRingtoneReceiver ringtoneReceiver;
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
	/**
	 * Drives the blinking of the current-time view while paused. startBlinking and stopBlinking
	 * start and stop it.
	 */
	ProgressTicker repeatingTask = new ProgressTicker(new BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second after refreshPlaybackUi finds the service playing.
	 */
	Runnable seekBarUpdater = new ProgressUpdateRunnable3(this);
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Added to adapter positions to turn them into playlist indices. It is private and only read
	 * in this class, so it stays at its default of 0.
	 */
	private int playlistOffset;
	/**
	 * A single Toast that showToast reuses, setting new text on it for each message.
	 */
	private Toast toast = null;
	boolean dialogShown = false;

	/**
	 * Builds the share text for an item in the form: title, then an optional "(artist, album,
	 * year)" suffix, then the file name if the item has a sharable link. Example: title "A",
	 * artist "B", no album, year "2000" gives "A (B, 2000)". A non-empty result is passed through
	 * the R.string.listening_to format. A null item gives "".
	 */
	private String buildNowPlayingText(AudioItem item) {

		String text = "";
		String artistName;
		String albumName;
		String albumYear;
		boolean hasArtistName;
		boolean hasAlbumName;
		boolean hasAlbumYear;

		if (item != null) {
			text = item.getTitle();

			if (text == null || text.length() <= 0) {
				text = item.getUri();

				if (text != null && text.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			} else {
				artistName = item.getArtist();
				albumName = item.getAlbum();
				albumYear = item.getYear();

				hasArtistName = (artistName != null && artistName.length() > 0);
				hasAlbumName = (albumName != null && albumName.length() > 0);
				hasAlbumYear = (albumYear != null && albumYear.length() > 0);

				if (hasArtistName || hasAlbumName || hasAlbumYear) {
					text += " (";

					if (hasArtistName) {
						text += artistName;

						if (hasAlbumName) {
							text += ", " + albumName;
						}

						if (hasAlbumYear) {
							text += ", " + albumYear;
						}
					} else if (hasAlbumName) {
						text += albumName;

						if (hasAlbumYear) {
							text += ", " + albumYear;
						}
					} else if (hasAlbumYear) {
						text += albumYear;
					}

					text += ")";
				}

				if (item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += item.getUri();
				}
			}
		}

		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Sets the item at a playlist index as ringtone, notification or alarm sound by starting
	 * SetRingtoneService with the item, the playlist folder and the type. The checks run in order:
	 * external storage mounted, playlist present, valid index, not a live stream, and a phone
	 * radio for the ringtone type. Each failed check shows its own toast. ringtoneType must be one
	 * of the three RingtoneManager types, because getRingtoneTypeLabel throws for any other value
	 * on the error paths.
	 */
	private void setItemAsSound(int position, int ringtoneType) {

		AudioItem selectedItem;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				} else {
					selectedItem = null;
				}

				if (selectedItem != null) {
					if (selectedItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", selectedItem);
						serviceIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(serviceIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored playlist file. maxAge is in milliseconds; the
	 * callers pass 86400000 for one day, or 0. The answer comes back as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED to the playlist manager receiver, and the second one leads to
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {

		Intent intent;

		// Load playlist
		intent = new Intent("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.action.LOAD", null, this,
				Audio86979_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86979_playlist.json");
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Binds the list to the playlist field, creating the adapter on first use and later only
	 * swapping its playlist. It then restores the scroll position that savePlaylistPosition
	 * stored. Nothing happens when lv is null.
	 */
	void updateListAdapter(ListView lv) {

		Playlist currentPlaylist;
		PlaylistAdapter adapter;
		SharedPreferences preferences;
		int position;
		int top;

		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86979));
			} else {
				adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore previous position
			preferences = getPreferences(Context.MODE_PRIVATE);

			// The saved index and top offset default to 0, so a first run starts at the top of the
			// list.
			if (preferences != null) {
				position = preferences.getInt("listIndex", 0);
				top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}

			if (needsSync && playlist != null && audioService != null) {
				// Check whether the current playlist matches service playlist
				currentPlaylist = audioService.getPlaylist();
				boolean matchesServicePlaylist = playlist.isSamePlaylist(currentPlaylist);

				// Example: the service is paused on another playlist and needsSync is set, so
				// track 0 of this playlist starts. When the service is idle, or already on this
				// playlist, nothing is played.
				if ((audioService.isPlaying() || audioService.isPaused()) && !matchesServicePlaylist) {
					playTrackAt(0);
				}

				needsSync = false;
			}
		}
	}

	private void updateShuffleIndicator(ShuffleMode shuffleMode) {

		ImageView imageView;

		imageView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (imageView != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies a shuffle mode to the local playlist, which is reshuffled when the mode is SHUFFLE,
	 * and to the service's playlist. It then updates the indicator, stores PLAYLIST_MODE for
	 * getShuffleMode and shows the message as a toast when it is not empty.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String message) {

		Playlist currentPlaylist;
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);

			if (shuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		currentPlaylist = audioService != null ? audioService.getPlaylist() : null;

		if (currentPlaylist != null) {
			currentPlaylist.setShuffleMode(shuffleMode);

			if (shuffleMode == ShuffleMode.SHUFFLE) {
				boolean masterSharesOrderWithSlave;
				// The service's playlist is shuffled only when hasSameOrder says its order differs
				// from the freshly shuffled local one. This keeps a second shuffle from giving the
				// two copies different orders.
				masterSharesOrderWithSlave = playlist != null ? currentPlaylist.hasSameOrder(playlist) : false;

				if (!masterSharesOrderWithSlave) {
					currentPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(shuffleMode);

		// Save shuffle mode
		settings = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			editor = settings.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {

		ImageView imageView;

		imageView = (ImageView) findViewById(R.id.indicator_repeat);

		if (imageView != null) {
			switch (repeatMode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the service and on the local playlist, updates the indicator and
	 * stores REPEAT_MODE, which getRepeatMode reads back. The options-menu callers pass a null
	 * message, so they get no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {

		SharedPreferences settings;
		SharedPreferences.Editor editor;

		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		// Save repeat mode
		settings = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			editor = settings.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {

		if (message != null && message.length() > 0) {
			// The toast is created once with empty text and reused afterwards.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows the pause button only when playing is true and the service holds this activity's
	 * playlist; otherwise the play button shows. Example: the service is playing another playlist,
	 * so the play button stays visible. The two buttons are looked up the first time they are
	 * needed.
	 */
	void updatePlayPauseButtons(boolean playing) {

		boolean showPauseButton = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Checks whether the cache service holds a local copy of the given file
	boolean isCachedLocally(String fileName) {

		return audioCacheService != null && fileName != null && fileName.length() > 0 &&
				new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Starts playback of the track at a list position. It marks the track as current, gives the
	 * service this playlist, turns off auto-resume and sends the play action with TRACK_INDEX. The
	 * item is read through getListAdapter(), so the adapter must already be set. With
	 * playlistOffset at 0, the list position equals the playlist index.
	 */
	void playTrackAt(int position) {

		Intent serviceIntent;
		AudioItem selectedItem;

		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		selectedItem = (AudioItem) getListAdapter().getItem(position);

		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", position);
			startService(serviceIntent);

			// Clearing the cached title view makes refreshPlaybackUi find it again and write the
			// service's now-playing text into it.
			trackTitleView = null;

			// If the service is not bound yet, the same play intent is used to bind, and the
			// screen updates once the connection is made.
			if (!serviceBound) {
				bindRequested = true;
				bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Hands localPlaylist to the service without losing the service's position. If the service
	 * holds a different object for the same playlist, its current track is carried over; if it
	 * holds an unrelated playlist, the service is left alone. equals compares with the playlist
	 * field, and the receivers pass that same field.
	 */
	void attachPlaylistToService(Playlist localPlaylist) {

		Playlist servicePlaylist;
		AudioItem currentItem;
		int currentIndex;

		if (audioService != null && localPlaylist != null) {
			servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {

				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(localPlaylist)) {
						return;
					}

					currentIndex = servicePlaylist.getCurrentIndex();

					// The service's index is trusted only when it is set and points at the item
					// the service is actually playing. Otherwise that item is looked up in
					// localPlaylist, first as an item and then by URI. Example: service index 3
					// holds X but the service plays Y, and Y is at local index 5, so 5 is used.
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							currentIndex = localPlaylist.indexOf(currentItem);

							if (currentIndex == -1) {
								currentIndex = localPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}

					if (localPlaylist.isValidIndex(currentIndex)) {
						localPlaylist.setCurrentIndex(currentIndex);
					}
				}

				// The service's player state is copied so rows and saved state show, for example,
				// Paused for the carried-over track.
				localPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(localPlaylist);
			audioService.refresh();
		}
	}

	private void setTotalTimeText(String time) {

		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Gives the label used in the toasts about failing to set a sound. Any type other than
	 * ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {

		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	void setCurrentTimeText(String time) {

		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * statusText is recorded even when the view cannot be found yet, so onSaveInstanceState and
	 * the receivers still see the latest title.
	 */
	final void setTrackTitle(String text) {

		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Starts expanding the playlist from the track resource arrays. The playlist it builds carries
	 * only the id, source, modes and owner. That object becomes the manager's static current
	 * playlist, and the EXPAND action names the four resource arrays and asks for a save
	 * afterwards. The local variable shadows the field. The field is replaced only later, when the
	 * receiver handles PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {

		Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio86979_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(this)
			.setId("Audio86979/playlist_515310_530702_86979").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode())
								.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

		if (playlist != null) {
			Audio86979_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86979_track_files);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86979_track_titles);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio86979_track_descriptions);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio86979_track_types);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86979_playlist.json");
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Returns the stored repeat mode, with OFF when none is saved. valueOf never returns null and
	 * throws on an unknown stored name, so the fallback to the playlist, the service or OFF runs
	 * only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {

		RepeatMode repeatMode = null;
		SharedPreferences settings;

		settings = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same lookup for the shuffle mode, using the PLAYLIST_MODE key and SEQUENTIAL as the default.
	 * The playlist or service fallback is reached only when the preferences object is null.
	 */
	final ShuffleMode getShuffleMode() {

		ShuffleMode shuffleMode = null;
		SharedPreferences settings;

		settings = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			shuffleMode = ShuffleMode
									.valueOf(settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}

		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its pixel offset in the activity's own preferences, which
	 * updateListAdapter reads back. It also stores the playlist's player state and current index.
	 * Modes live in the separate "AudioActivity" preferences file. An empty list has no child 0,
	 * so the offset saved is 0.
	 */
	private void savePlaylistPosition() {

		int position;
		View view;
		int top;
		SharedPreferences preferences;
		SharedPreferences.Editor editor;

		// Save current position
		position = getListView().getFirstVisiblePosition();
		view = getListView().getChildAt(0);
		top = view == null ? 0 : view.getTop();

		preferences = getPreferences(MODE_PRIVATE);

		if (preferences != null) {
			editor = preferences.edit();

			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, the local playlist exists and isSamePlaylist matches it
	 * to the service's playlist. The receivers and the play/pause, previous/next handling all
	 * depend on this check.
	 */
	final boolean isPlayingPlaylist() {

		AudioService svc;
		boolean servicePlaylistIsSame;

		svc = audioService;
		servicePlaylistIsSame = svc != null && playlist != null &&
															playlist.isSamePlaylist(svc.getPlaylist());
		return servicePlaylistIsSame;
	}

	void stopBlinking() {

		// The blink stops and the time shows only once the time view has been looked up.
		if (repeatingTask != null && currentTimeView != null) {
			repeatingTask.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {

		if (repeatingTask != null) {
			repeatingTask.start();
		}
	}

	/**
	 * A missing TelephonyManager counts as having a radio, so the ringtone option is only dropped
	 * when the phone type is known to be PHONE_TYPE_NONE.
	 */
	private boolean hasPhoneRadio() {

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the text/plain share intent. It tries, in order, the service's now-playing text (the
	 * no_track string does not count) plus the current item's URI when it shows one, then
	 * buildNowPlayingText on the playlist's current item, then a "listening to" line with the app
	 * name. Example: an idle service and playlist index -1 share the app-name line.
	 */
	private Intent createShareIntent() {

		Intent shareIntent;
		String text;
		String itemText;
		AudioItem currentItem;

		text = "";

		if (audioService != null && audioService.isPrepared()) {
			itemText = audioService.getNowPlayingText();

			if (itemText != null && itemText.length() > 0 && !itemText.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, itemText);
			}

			currentItem = audioService.getCurrentItem();

			if (currentItem != null) {
				if (currentItem.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += currentItem.getUri();
				}
			}
		}
		if (text.length() == 0 && playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				text = buildNowPlayingText(playlist.getCurrentItem());
			}
		}

		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		return shareIntent;
	}

	/**
	 * When the refresh item exists, its action view becomes the progress layout right away.
	 * Otherwise refreshInProgress is set so that onCreateOptionsMenu shows the spinner once the
	 * item is created.
	 */
	private void showRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	void resetSeekBar() {

		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTimeText("0:00");
	}

	final void hideRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshInProgress = false;
	}

	/**
	 * Syncs the seek bar, the times, the title and the buttons with the service. The seek bar is
	 * looked up on every call and is enabled only while the service plays this activity's
	 * playlist. A position or duration of -1 is shown as "0:00". A prepared but idle service shows
	 * its values without scheduling the updater, and an unprepared one resets the progress to 0. A
	 * new seek listener is set on every call.
	 */
	final void refreshPlaybackUi() {

		int currentPosition;
		int totalDuration;

		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					// The title is written only when the view is not cached. playTrackAt and
					// onStop clear that cache, so a title set by a receiver is not overwritten
					// here.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					currentPosition = audioService.getPosition();

					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					totalDuration = audioService.getDuration();

					if (totalDuration != -1) {
						setTotalTimeText(TimeFormatter.format(totalDuration));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The static current playlist is set before the SAVE action starts, because the intent itself
	 * carries only the file name.
	 */
	final void savePlaylist() {

		Intent intent;

		intent = new Intent("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.action.SAVE", null, this,
				Audio86979_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86979_playlist.json");
		Audio86979_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void updateSelectionIndicators() {

		ShuffleMode shuffleMode;
		RepeatMode repeatMode;

		shuffleMode = getShuffleMode();
		updateShuffleIndicator(shuffleMode);

		repeatMode = getRepeatMode();
		updateRepeatIndicator(repeatMode);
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

	/**
	 * Handles the transport buttons and the mode indicators. Play sends the playlist's current
	 * index, or 0 with no playlist. Previous and next go through the service only when it plays
	 * this playlist; otherwise they just move the local selection and redraw the list. Shuffle
	 * toggles between its two modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {

		int id;
		Intent intent;

		if (v != null) {
			id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(this.playlist);
					audioService.refresh();

					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX",
							this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (this.playlist != null) {
					this.playlist.moveToPrevious();
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (this.playlist != null) {
					this.playlist.moveToNext(TrackAdvance.MANUAL);
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Each menu item's id is the list position from onCreateContextMenu, and playlistOffset is
	 * added back to get the playlist index. An item id of -1 and an unknown group both go to the
	 * superclass; every handled group returns true whether or not its action ran.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		int position;
		AudioItem selectedItem = null;
		boolean adapterNeedsRefresh;
		Intent intent;
		boolean success;

		if (item.getItemId() != -1) {
			position = playlistOffset + item.getItemId();

			switch (item.getGroupId()) {
				case ID_GROUP_MENU_RINGTONE:
					if (ringtoneMenuEnabled) {
						setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case ID_GROUP_MENU_NOTIFICATION_SOUND:
					if (notificationMenuEnabled) {
						setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case ID_GROUP_MENU_ALARM_SOUND:
					if (alarmMenuEnabled) {
						setItemAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case ID_GROUP_MENU_TRACK_INFO:
					if (playlist != null) {
						selectedItem = playlist.getItem(position);

						if (selectedItem != null) {
							if (selectedItem.getType().isLiveStream()) {
								trackInfoItem = selectedItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							} else {
								trackInfoItem = selectedItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
					}
					break;
				case ID_GROUP_MENU_SHARE:
					if (shareMenuEnabled) {
						intent = null;

						if (playlist != null) {
							selectedItem = playlist.getItem(position);

							if (selectedItem != null) {
								String text = buildNowPlayingText(selectedItem);

								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getAppName(this,
											themeId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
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
				// Listen-offline and download differ only in the flag that asks for playback when
				// the download finishes. When the cache service is not bound, the same request
				// goes as a DOWNLOAD intent with the AUTOPLAY extra.
				case ID_GROUP_DOWNLOADABLE_MENU_LISTEN_OFFLINE:
					if (playlist != null) {
						selectedItem = playlist.getItem(position);

						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(selectedItem.getUri(), false, true);
							} else {
								intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case ID_GROUP_DOWNLOADABLE_MENU_DOWNLOAD:
					if (playlist != null) {
						selectedItem = playlist.getItem(position);

						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(selectedItem.getUri(), false, false);
							} else {
								intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case ID_GROUP_DOWNLOADABLE_MENU_CANCEL:
					if (playlist != null && audioCacheService != null) {
						selectedItem = playlist.getItem(position);

						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				case ID_GROUP_ACTIVE_MENU_PLAY:
					playTrackAt(position);
					break;
				case ID_GROUP_ACTIVE_MENU_RESUME:
					playTrackAt(position);
					break;
				// Pause and stop act only on the track the service is currently playing from this
				// playlist; for any other row they do nothing.
				case ID_GROUP_ACTIVE_MENU_PAUSE:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case ID_GROUP_ACTIVE_MENU_STOP:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case ID_GROUP_ACTIVE_MENU_REWIND:
					if (audioService != null && playlist != null) {
						// For the playing track the player seeks to 0 and the cached progress is
						// reset too. For another row only the cached progress is reset, which
						// needs the cache service. The list is redrawn only when something
						// changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}

							adapterNeedsRefresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							adapterNeedsRefresh = true;
						} else {
							adapterNeedsRefresh = false;
						}

						if (adapterNeedsRefresh) {
							BaseAdapter adapter = ((BaseAdapter) getListAdapter());

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case ID_GROUP_ACTIVE_MENU_DELETE:
					if (playlist != null) {
						selectedItem = playlist.getItem(position);

						if (selectedItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(selectedItem.getUri());
							} else {
								intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}

			success = true;
		} else {
			success = super.onContextItemSelected(item);
		}

		return success;
	}

	/**
	 * Builds the screen: controls, action bar theme, context menu and state restored after
	 * recreation. It then gets a playlist in one of three ways. When the manager is idle, an
	 * expandable playlist is loaded from storage; any other playlist is built directly from the
	 * resource arrays and shown at once. While the manager is busy, its result arrives later
	 * through the receiver that onStart registers.
	 */
	@Override
	public void onCreate(final Bundle bundle) {

		super.onCreate(bundle);

		ViewStub stub;
		View view;
		View frosting;
		ActionBar actionBar;
		ListView lv;
		TextView trackTitle;
		Display display;
		boolean showFlag = false;
		long maxAge;

		// Set content view
		setContentView(R.layout.audio_list);

		// Fix layout
		stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID: the inflated controls keep their own layout ids. The
			// findViewById calls below rely on those ids.
			stub.setInflatedId(View.NO_ID);
			view = stub.inflate();

			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				trackTitle = (TextView) view.findViewById(R.id.track_title);

				if (trackTitle != null) {
					try {
						// ColorParser.parseColor may throw IllegalArgumentException; the title
						// then keeps its default color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Register buttons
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

		ImageButton btn;
		btn = (ImageButton) findViewById(R.id.prev);

		if (btn != null) {
			btn.setOnClickListener(this);
		}

		btn = (ImageButton) findViewById(R.id.next);

		if (btn != null) {
			btn.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_shuffle_box);

		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);

		if (view != null) {
			view.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Register list view items for context menu
		lv = getListView();
		registerForContextMenu(lv);

		frosting = findViewById(R.id.background_frosting);

		if (frosting != null) {
			// The alpha byte 0x7F makes the dark grey frosting about half opaque.
			frosting.setBackgroundColor(0x7F333333);
		}

		if (bundle != null) {
			// Restore last dialog that was being displayed
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			// The dialog needs restoring when a track-info fetch was under way or the info dialog
			// was open.
			showFlag = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;

		// isLoadingOrExpanding is checked first so a recreated activity does not start a second
		// load or expansion while one is still running.
		if (!Audio86979_PlaylistManager.isLoadingOrExpanding(this)) {
			// Load stored playlist
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio86979_track_types,
					R.array.Audio86979_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// A restored track-info dialog loads with a maximum age of 0 instead of the
				// one-day value.
				if (showingTrackInfo || showFlag) {
					maxAge = 0L;
				} else {
					// Refresh playlist after a day
					maxAge = 86400000L;
				}

				loadPlaylist(maxAge);
			} else {
				// Create playlist
				playlist = new PlaylistExpander(this).setId("Audio86979/playlist_515310_530702_86979")
					.setTracks(this, R.array.Audio86979_track_files, R.array.Audio86979_track_titles,
												R.array.Audio86979_track_descriptions, R.array.Audio86979_track_types)
									.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode())
									.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListAdapter(lv);
			}
		} else {
			// A fresh start while the manager is busy still works out whether the playlist is
			// expandable; after recreation the bundle already holds both flags.
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio86979_track_types,
						R.array.Audio86979_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio86979_PlaylistManager.isExpanding(this)) {
				// Show busy indicator
				showRefreshProgress();
			}
		}

		// Set volume controls to adjust playback volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		WindowHelper.setup(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// The item ids added here are the raw adapter positions, not playlist indices;
		// onContextItemSelected adds playlistOffset back.
		AdapterView.AdapterContextMenuInfo menuInfo2 = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int position = menuInfo2.position + playlistOffset;
		AudioItem item;

		// No menu is built for a position outside the playlist. A null item gets the generic
		// header and no track-info entry, but keeps the other enabled entries.
		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			item = this.playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(ID_GROUP_MENU_TRACK_INFO, menuInfo2.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Create 'Set as Ringtone' option
			if (ringtoneMenuEnabled && hasPhoneRadio()) {
				menu.add(ID_GROUP_MENU_RINGTONE, menuInfo2.position, 0, R.string.audio_context_menu_ringtone);
			}

			// Create 'Set as Notification Sound' option
			if (notificationMenuEnabled) {
				menu.add(ID_GROUP_MENU_NOTIFICATION_SOUND, menuInfo2.position, 0, R.string.audio_context_menu_notification_sound);
			}

			// Create 'Set as Alarm Sound' option
			if (alarmMenuEnabled) {
				menu.add(ID_GROUP_MENU_ALARM_SOUND, menuInfo2.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			// Create 'Share' option to share link
			if (shareMenuEnabled) {
				menu.add(ID_GROUP_MENU_SHARE, menuInfo2.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		AlertDialog alertDialog;
		ProgressDialog progressDialog;

		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its fields and scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				alertDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(
								this)).setOnCancelListener(new ResetFlagOnCancelListener(
										this)).create();
				dialog = alertDialog;
				break;
			case DIALOG_GETTING_TRACK_INFO:
				progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskOnCancelListener2(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Builds the options menu. The share intent is fixed when the menu is created. The refresh
	 * item is kept only when needRefreshAction is set, and a spinner requested before the item
	 * existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater;
		MenuItem menuItem;
		ShareActionProvider provider;

		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			menuItem = menu.findItem(R.id.share);

			if (menuItem != null) {
				provider = (ShareActionProvider) menuItem.getActionProvider();

				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Conditionally show refresh button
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

	@Override
	protected void onDestroy() {

		ActivityTracker.onDestroy(this);
		super.onDestroy();

		// The running track-info task is cancelled with interruption allowed, and the references
		// are dropped so they do not outlive the activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		int index = playlistOffset + position;

		// Negative indices are ignored; with playlistOffset at 0 the position is never negative.
		if (index >= 0) {
			playTrackAt(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		Intent shareIntent;
		boolean result;

		switch (item.getItemId()) {
			case R.id.stop:
				// Stop player
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

				result = true;
				break;
			// The list position is saved before expanding, so updateListAdapter can restore it
			// when the expanded playlist arrives.
			case R.id.refresh:
				savePlaylistPosition();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				// Share current link
				shareIntent = createShareIntent();
				startActivity(shareIntent);
				result = true;
				break;
			// The shuffle entries return false, so the item is still passed on to ActionBarHelper
			// and the superclass after the mode changes.
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				result = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				result = false;
				break;
			// The repeat entries work only with a playlist loaded; without one the selection falls
			// through to the later handlers.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				} else {
					result = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				} else {
					result = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				} else {
					result = false;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			default:
				result = false;
				break;
		}

		// A handled item stops here; otherwise ActionBarHelper and then the superclass are tried,
		// for example for home-as-up.
		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		ActivityTracker.onPause(this);
		super.onPause();

		// Saving on every pause means the stored scroll position and current track are up to date
		// however the activity is left.
		savePlaylistPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		View descriptionText;
		AudioItem item;
		TextView titleText;
		View artistHeading;
		View artistLine;
		TextView artistText;
		View albumHeading;
		View albumLine;
		TextView albumText;
		View yearHeading;
		View yearLine;
		TextView yearText;
		View shoutcastHeading;
		View shoutcastLine;
		TextView shoutcastText;
		View descriptionHeading;
		View descriptionLine;
		ScrollView scrollView;

		// Each optional field of the track-info dialog shows its heading, divider and text only
		// when its stored value is not empty, and all three are hidden otherwise. The title
		// instead falls back to track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				artistLine = trackInfoView.findViewById(R.id.artist_line);
				artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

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

				albumHeading = trackInfoView.findViewById(R.id.album_heading);
				albumLine = trackInfoView.findViewById(R.id.album_line);
				albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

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

				yearHeading = trackInfoView.findViewById(R.id.year_heading);
				yearLine = trackInfoView.findViewById(R.id.year_line);
				yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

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

				shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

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

				descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				descriptionLine = trackInfoView.findViewById(R.id.description_line);
				descriptionText = trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null) {
						((TextView) descriptionText).setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// The scroll is posted so it runs after the dialog is laid out, when
							// the restored trackInfoScrollY can be applied.
							scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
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
			item = trackInfoItem;

			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					StreamInfoTask expandTask = new StreamInfoTask(new Audio86962MetadataCallback(this, item));
					trackInfoTask = expandTask;
					expandTask.execute(item.getUri());
				} else {
					trackInfoItem = item;
					TrackInfoListener callback = new InfoCallback(this, item);

					// Open local resource
					if (item.isAsset()) {
						MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
						trackInfoTask = metadataTask;

						try {
							String url = item.getUri();
							// Example: folder "audio" and URI "a.mp3" open the asset
							// "audio/a.mp3"; a null or empty folder opens the URI as it is.
							String folder = playlist != null ? playlist.getFolder() : null;

							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}

							AssetFileDescriptor fd = getAssets().openFd(url);
							metadataTask.execute(fd);
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared and
							// ShowInfoRunnable is posted for the item, so no fetch stays pending.
							e.printStackTrace();

							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new ShowInfoRunnable(this, item));
							}
						}
					} else {
						FileInfoLoader fileInfoLoader = new FileInfoLoader(callback);
						trackInfoTask = fileInfoLoader;
						fileInfoLoader.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// Post later, since we are just coming of a rotation
				// configuration change
				handler.post(new TrackInfoErrorNotifier(this));
			}
		}
	}

	/**
	 * Ticks the shuffle and repeat submenu entries that match the stored modes each time the menu
	 * is shown; an unknown repeat mode ticks Off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuItem;
		SubMenu menuGroup;
		int itemId;
		ShuffleMode shuffleMode;

		menuItem = menu.findItem(R.id.shuffle_mode);

		if (menuItem != null) {
			menuGroup = menuItem.getSubMenu();

			if (menuGroup != null) {
				shuffleMode = getShuffleMode();
				itemId = shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				menuItem = menuGroup.findItem(itemId);

				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);

		if (menuItem != null) {
			menuGroup = menuItem.getSubMenu();

			if (menuGroup != null) {
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
					case OFF:
						itemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						itemId = R.id.repeat_mode_off;
						break;
				}

				menuItem = menuGroup.findItem(itemId);

				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returning to a stopped activity refreshes an expandable playlist. If the stored status is
	 * EXPANDED it expands again; if it is SAVED it reloads, and the one-day maximum age decides
	 * whether the stored copy is still used.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();

		PlaylistStatus status;
		long maxAge;

		if (playlistExpandable) {
			ActivityTracker.onRestart();

			// Check expanding status
			status = Audio86979_PlaylistManager.getStoredStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Reload playlist if it has expired
				maxAge = 86400000L;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {

		super.onRestoreInstanceState(state);

		// Restore list view state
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
	 * Marks that the activity is being recreated for a configuration change; onPause clears the
	 * mark again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {

		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		View view;

		// Save list view state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The info dialog's scroll offset is read only while that dialog is showing and its view
		// exists; otherwise no TrackInfoScrollY is written.
		if (showingTrackInfo && trackInfoView != null) {
			view = trackInfoView.findViewById(R.id.scrollview);

			if (view != null) {
				trackInfoScrollY = view.getScrollY();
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
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player and cache services once per start and registers the three receivers that
	 * are not yet registered. It then syncs the playback controls with whatever the service
	 * already holds. playerType is read from the podcast preferences each time.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		Intent serviceIntent;
		IntentFilter filter;

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			// The START intent used for binding also carries PLAYER_TYPE 0, the same player type
			// the play button sends.
			serviceIntent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register intent receivers
		if (audioServiceReceiver == null) {
			// Listen for playlist and track changes
			filter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio86979$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			// Listen for notifications from set ringtone service
			filter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio86979$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Listen for notifications from playlist manager
			filter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio86979$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {

		super.onStop();

		// The playlist is not saved while the manager is saving or expanding, so this save does
		// not run alongside the manager's own.
		if (playlistExpandable && !Audio86979_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Release resources
		if (playbackMonitor != null) {
			playbackMonitor.cancel(true);
			playbackMonitor = null;
		}

		// Both connections are unbound together, because onStart binds them together under the
		// same flags.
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

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped so the next refreshPlaybackUi and setTrackTitle look them
		// up again, and the spinner is cleared along with the refresh state.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
