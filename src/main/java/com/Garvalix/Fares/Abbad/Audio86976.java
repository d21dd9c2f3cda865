/*
 * Shows a fixed list of audio tracks, defined by resource arrays, together with player controls
 * that drive a bound AudioService and AudioCacheService. When the track list is expandable,
 * onCreate asks the Audio86976_PlaylistManager service to load the saved JSON. The answer comes
 * back as a broadcast to PlaylistManagerReceiver, which installs the playlist, passes it to the
 * player through updateServicePlaylist and rebuilds the list adapter. Otherwise onCreate builds
 * the playlist directly. onStart binds both services and registers three receivers, and onStop
 * undoes each step. Playback commands travel as startService intents that use the action names the
 * service reports, and state broadcasts update the seek bar, the play and pause buttons and the
 * status line. Shuffle and repeat modes are stored by enum name in the "AudioActivity"
 * preferences, while the list scroll position is stored in the activity's own preferences.
 */
package com.Garvalix.Fares.Abbad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class Audio86976 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean enabledFlag = true;	
	/**
	 * Static, so one helper is shared by every instance; onCreate asks it whether the action bar
	 * should show home-as-up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * -1 means not resolved yet; onCreate fills it once from ActionBarHelper.getThemeId, and it is
	 * later reused to re-theme the bar in onStart and to name the app in share text.
	 */
	int actionBarStyle = -1;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTaskA loadTask;
	/**
	 * Registered in onStart only while null, and unregistered and nulled in onStop, so each start
	 * pairs with exactly one stop.
	 */
	private Audio86976.PlaylistManagerReceiver playlistReceiver;
	/**
	 * Root view of the track info dialog, inflated in onCreateDialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Track info fields are written to the bundle in onSaveInstanceState, read back in onCreate
	 * and rendered by onPrepareDialog, so an open info dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. It is saved under "GettingTrackInfo", and a restored
	 * non-null value makes onCreate load the playlist with a maximum cache age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running metadata task; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * True when the playlist comes from the playlist manager service rather than being built in
	 * place; it gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListAdapter may auto-play track 0; onCreate resets it to false.
	 */
	boolean pendingSelectionRestore;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * ListView state captured in onSaveInstanceState, handed over by onRestoreInstanceState and
	 * applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the menu existed; onCreateOptionsMenu replays it,
	 * and it is also saved in the bundle.
	 */
	private boolean startProgressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is up; it is saved across recreation and checked by
	 * onPrepareDialog before filling the view.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Added to a list row number to get the playlist index in onListItemClick, onCreateContextMenu
	 * and onContextItemSelected.
	 */
	private int listOffset;
	Playlist playlist;
	TrackInfoTask loadingTask;
	
	/**
	 * Dialog ids for showDialog; onCreateDialog uses id 0 for the about dialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
	
	/**
	 * Looked up again on each updatePlaybackUi call and nulled in onStop, so a stale view is not
	 * kept.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView indicatorView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setStatusText, kept even when the view is missing, so onSaveInstanceState
	 * can store it; receivers compare it with the no_track string.
	 */
	String statusText;
	AudioService audioService;
	private Audio86976.AudioServiceReceiver audioServiceReceiver;
	boolean serviceBound;
	AudioCacheService audioCacheService;
	private Audio86976.SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	PlayerType streamType = PlayerType.STREAM;
	/**
	 * A single Toast is reused by showToast, so repeated mode changes replace its text instead of
	 * queuing new toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceConnected and serviceBindRequested keep onStart and playTrack from binding a second
	 * time; onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	/**
	 * Feature switches start true; the context menu checks them before offering the ringtone,
	 * notification, alarm and share entries, and the handlers check them again before acting.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Lets track info error runnables run on the main thread after the current dialog preparation
	 * returns.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);    
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection9(this);
	/**
	 * Started when the player pauses and stopped on Preparing, Stopped and Playing; it wraps a
	 * BlinkVisibilityTask bound to this activity.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new com.Garvalix.Fares.Abbad.BlinkVisibilityTask(this));
	/**
	 * Posted on the seek bar 1000 ms after updatePlaybackUi finds the service playing.
	 */
	Runnable progressRunnable = new ProgressUpdaterAlt(this);

	/**
	 * Builds "Title (Album, Artist, Year)", leaving out any empty part. For example, title "T",
	 * album "A", no artist and year "Y" give "T (A, Y)". URL items append their file name after a
	 * space. Without a title the file name alone is used. A non-empty result goes through the
	 * listening_to format.
	 */
	private String describeItem(AudioItem audioItem) {
		String result = "";
		String trackTitle = "";
		String album = "";
		String artist = "";
		String year = "";
		
		if (audioItem != null) {
			trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				album = audioItem.getAlbum();
				artist = audioItem.getArtist();
				year = audioItem.getYear();
				
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				
				if (haveAlbum || haveArtist || haveYear) {
					result = trackTitle + " (";
					if (haveAlbum) {
						result += album;
						if (haveArtist) {
							result += ", " + artist;
						}
						if (haveYear) {
							result += ", " + year;
						}
					} else if (haveArtist) {
						result += artist;
						if (haveYear) {
							result += ", " + year;
						}
					} else if (haveYear) {
						result += year;
					}
					result += ")";
				} else {
					result = trackTitle;
				}
				
				// The URI goes after whatever text was built so far, separated by one space only
				// when that text is non-empty.
				if (audioItem.showsUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += audioItem.getUri();
				}
			} else {
				// With no title, the URI becomes the whole description; a null or empty URI leaves
				// the result empty.
				trackTitle = audioItem.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					result = audioItem.getUri();
				} else {
					result = "";
				}
			}
		} else {
			result = "";
		}
		
		// An empty result is returned unwrapped, so callers can test its length and fall back to
		// the app name, as both share paths do.
		return (result.length() > 0) ? getString(R.string.listening_to, result) : "";
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item not
	 * a live stream, and for the ringtone type a true isNonGsmPhone(). The first failed check
	 * shows a long toast; only when all pass is the work handed to SetRingtoneService.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
		boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(storageState);
		
		if (externalStorageMounted) {
			if (playlist != null) {
				AudioItem audioItem = null;
				
				// An out-of-range position leaves audioItem null and so reaches the "could not get
				// selected item" toast.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} 
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isNonGsmPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {					
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The service gets the item, the playlist folder and the RingtoneManager
						// type; its replies arrive as RINGTONE_SET or ERROR broadcasts.
						intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", audioItem);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asynchronous: the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * PlaylistManagerReceiver, and the second one makes the receiver call expandPlaylist. onCreate
	 * passes 0 when track info was in progress and one day otherwise; onRestart passes one day.
	 */
	private void loadPlaylist(long maxCacheAgeMillisecs) {
		Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.action.LOAD", null, this, Audio86976_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86976_playlist.json");
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAgeMillisecs);
		startService(intent);
	}

	/**
	 * The first call creates the adapter and later calls swap the playlist into the existing one.
	 * It then scrolls to the row and pixel offset saved by savePlaybackState; when nothing has
	 * been saved, both default to 0, which is the top.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86976));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}				
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
			
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Track 0 auto-plays only when the service is stopped, or paused on another playlist.
			// The flag is cleared so this happens at most once.
			if (pendingSelectionRestore && playlist != null && audioService != null) {
				// Worked case: the service is paused on another playlist, so track 0 of this one
				// starts; if it is paused on this playlist, nothing starts and the user can
				// resume.
				boolean currentPlaylistIsActive = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isStopped() || 
						(audioService.isPaused() && !currentPlaylistIsActive)) {
					playTrack(0);
				}
				pendingSelectionRestore = false;
			}
		}
	}
	
	/**
	 * SHUFFLE shows the "on" icon and every other mode shows "off"; a missing indicator view is
	 * skipped.
	 */
	void updateShuffleIndicator(ShuffleMode playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (shuffleIndicator != null) {	
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * The mode is applied to both the local playlist and the service's copy, the indicator and
	 * stored preference are updated, and then a toast is shown when msg is non-empty.
	 */
	private void setPlaylistMode(ShuffleMode playlistMode, String msg) {
		if (playlist != null) {
			playlist.setShuffleMode(playlistMode);
			if (playlistMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist currentPlaylist = audioService != null? audioService.getPlaylist() : null;
		
		if (currentPlaylist != null) {
			currentPlaylist.setShuffleMode(playlistMode);
			// The service copy is reshuffled only when its order differs from the local shuffled
			// one, or when there is no local playlist; a copy already in the same order keeps it,
			// so both lists stay aligned.
			if (playlistMode == ShuffleMode.SHUFFLE &&
					(playlist != null? !currentPlaylist.hasSameOrder(playlist) : true)) {
				currentPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		
		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				// Stored by enum name; getPlaylistMode reads it back with valueOf. commit writes
				// synchronously before the toast.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * ONE_TRACK and ALL_TRACKS get their own icons; OFF and any other value show the "off" icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (repeatIndicator != null) {	
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Updates the service, the local playlist, the indicator and the stored "REPEAT_MODE" value,
	 * skipping whichever of the first two is null.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Null or empty text is ignored; otherwise the shared toast is created lazily and re-shown
	 * with the new text.
	 */
	private void showToast(String msg) {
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
	 * Pause is shown only when isPlaying is true and the service is on this playlist; exactly one
	 * of the two buttons is visible. For example, a service playing another playlist still leaves
	 * Play visible here.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlaybackActive();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		} 
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache
	 * path for that URI exists.
	 */
	final boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Requires the list adapter to be set, because the item is read through getListAdapter(). The
	 * index is stored on the playlist first, so the service receives a playlist already pointing
	 * at the chosen track.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				// The intent uses the action name and class that the service reports, so this
				// activity does not hard-code its play action.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", position);
			
				startService(intent);
				// Clearing the cached title view makes updatePlaybackUi write the service's
				// now-playing text into it again.
				trackTitleView = null;
				// Binding here sets serviceBindRequested, which stops onStart from binding a
				// second time before the connection callback arrives.
				if (!serviceConnected) {
					serviceBindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the service's current track where possible.
	private void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist existingPlaylist = audioService.getPlaylist();
			
			if (existingPlaylist != null) {
				// When the service already holds the local playlist object, the current index is
				// left as it is and only the player state is copied.
				if (!existingPlaylist.equals((Object)playlist)) {
					// A different playlist in the service is left untouched, and the method
					// returns without handing over the new one.
					if (!existingPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int playlistTrack = existingPlaylist.getCurrentIndex();
					
					// If the service playlist's index no longer points at the service's current
					// item, the item is searched for in the new list, first as an object and then
					// by URI. Example: the service plays item X at old index 3, and the new list
					// holds X at 5, so the index becomes 5.
					if (playlistTrack == -1 || !AudioItem.isSame(existingPlaylist.getItem(playlistTrack), audioService.getCurrentItem())) {
						AudioItem currentAudioItem = audioService.getCurrentItem();
						
						if (currentAudioItem != null) {
							playlistTrack = newPlaylist.indexOf(currentAudioItem);
							if (playlistTrack == -1) {
								playlistTrack = newPlaylist.indexOfUri(currentAudioItem.getUri());
							}
						} else {
							playlistTrack = -1;
						}
					}
					// -1 or any other out-of-range index leaves the new playlist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(playlistTrack)) {
						newPlaylist.setCurrentIndex(playlistTrack);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist at all; in that case no index or state
			// is copied first.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void setTotalTimeText(String timeStr) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeStr);
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException. The callers pass only those three constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String result = "";
		switch (ringtoneType) {
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		}
		
		return result;
	}

	void setCurrentTimeText(String timeStr) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeStr);
		}
	}
	

	/**
	 * The field is written before the view lookup, so the text survives in saved state even if the
	 * status view is absent.
	 */
	final void setStatusText(String status) {
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	/**
	 * Builds an empty shell playlist with the fixed id and the current modes, stores it in the
	 * manager's static slot, and then asks the manager service to expand it from the track
	 * resource arrays.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86976_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist tmp = expander.setId("Audio86976/playlist_515310_530702_86976")
			.setSource(PlaylistSource.AUTOMATIC)
			.setShuffleMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		if (tmp != null) {
			Audio86976_PlaylistManager.setCurrentPlaylist(tmp);

			// The service receives the resource ids of the file, title, description and type
			// arrays, plus the file name to save to after expanding.
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86976_track_files);				
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86976_track_titles);				
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86976_track_descriptions);				
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86976_track_types);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86976_playlist.json");
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays up until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			// When the builder returns null, the toast is shown and the list is redrawn with
			// whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Reads the stored preference first, with OFF as the default name. valueOf throws
	 * IllegalArgumentException for a stored name that matches no constant, so the playlist and
	 * service fallbacks are reached only when prefs is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {		
			String modeStr = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			
			
			repeatMode = RepeatMode.valueOf(modeStr);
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
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default name stored under
	 * "PLAYLIST_MODE".
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {		
			String modeStr = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			
			
			playlistMode = ShuffleMode.valueOf(modeStr);
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				playlistMode = audioService.getShuffleMode();
			} else {
				playlistMode = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}
	
	/**
	 * Records the first visible row and the top pixel offset of its view, which is negative when
	 * that row is partly scrolled off. updateListAdapter restores both values; the player state
	 * and current track are stored alongside them.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstItem = getListView().getChildAt(0);
		int top = firstItem == null? 0 : firstItem.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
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
	 * True only when a service is bound and reports the same playlist as this activity's;
	 * transport buttons and receivers use it to decide whether they act on this screen.
	 */
	final boolean isPlaybackActive() {
		boolean result = audioService != null && 
				playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist());
		
		return result;
	}
	
	/**
	 * Returns true when there is no telephony service or the phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isNonGsmPhone() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return  manager == null ||
				manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * The share text is picked in three tiers: the service's now-playing text plus an optional
	 * URI, then a description of the playlist's current item, then "listening to" the app name.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			
			// The no_track placeholder is not worth sharing, so it is treated like empty text.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, title);
			}
			AudioItem currentAudioItem = audioService.getCurrentItem();
			if (currentAudioItem != null && currentAudioItem.showsUri()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += currentAudioItem.getUri();
			}
		}
		// -1 as the current index means no track is selected, so describeItem is not called.
		if (trackTitle.length() == 0 && playlist != null && playlist.getCurrentIndex() != -1) {
			trackTitle = describeItem(playlist.getCurrentItem());
		}
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarStyle));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return shareIntent;
	}

	/**
	 * Before the options menu exists the request is only remembered; onCreateOptionsMenu replays
	 * it once the refresh item is found.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressPending = false;
		} else {
			startProgressPending = true;
		}
	}
	
	/**
	 * Clears the pending flag as well, so a menu built later does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressPending = false;
		
	}

	/**
	 * The seek bar is enabled only while the service plays this playlist. In that case the
	 * duration, position, times and buttons are refreshed from the service; otherwise the bar is
	 * disabled and the times are left as they are.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {			
			if (audioService != null && isPlaybackActive()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// Only after playTrack or onStop cleared the cached view is the status
					// replaced with the service text; otherwise it is kept.
					if (trackTitleView == null) {
						setStatusText(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
		
					// -1 from the service means the position is unknown, which is shown as 0 and
					// "0:00"; the duration below is handled the same way.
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
					
					// The runnable is scheduled one second out, and only while playing, so a
					// paused or prepared player does not tick.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on each call, so the bar always reports seeks for
				// the current activity.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is put in the manager's static slot before the SAVE intent, so the service
	 * receives the object to write to "Audio86976_playlist.json".
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.action.SAVE", null, this, Audio86976_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86976_playlist.json");
		Audio86976_PlaylistManager.setCurrentPlaylist(playlist);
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

	/**
	 * Play resumes at the playlist's current index, or 0 without a playlist. Prev and next go
	 * through the service when it plays this playlist; otherwise they only move the local index
	 * and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
				
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,  audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,  audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				if (isPlaybackActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaybackActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(TrackAdvance.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between two states, and each change shows its own toast.
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
	 * The item id carries the raw list row set in onCreateContextMenu; adding listOffset turns it
	 * into a playlist index. Ids of -1 and unknown groups are passed to the superclass, and
	 * handled ones return true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int position = item.getItemId();
		
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			default:
				result = super.onContextItemSelected(item);
				break;
			case 6: // Get track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
			
					if (audioItem != null) {
						boolean isStream = audioItem.getType().isLiveStream();
					
						// showDialog leads to onPrepareDialog, which reads pendingTrackInfoItem
						// and starts the metadata task.
						pendingTrackInfoItem = audioItem;
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					// Stop and pause act only when the service plays this playlist and the clicked
					// row is its current track; other rows do nothing.
					boolean isInProgress = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
	
					if (isInProgress) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 16: // Pause
				if (audioService != null && playlist != null) {
					boolean isInProgress = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
				
					if (isInProgress) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 15:
				playTrack(position);
				break;
			case 14: // Play
				playTrack(position);
				break;
			case 13:
				// Group 13 cancels any download of the item's URI, but only while the cache
				// service is bound.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					// Only cacheable items that are not live streams are downloaded. With the
					// cache service bound, it is called directly; otherwise an intent starts it,
					// with the same autoplay choice passed as an extra.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
							
							startService(intent);
						}
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
													
							startService(intent);
						}
					}
				}
				break;
			case 1: // Ringtone
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification sound
				if (notificationSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);					
				}
				break;
			case 3: // Alarm sound
				if (alarmSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);					
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent intent = null;	
					
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
					
						if (audioItem != null) {
							String trackTitle = describeItem(audioItem);
		
							if (trackTitle.length() == 0) {
								trackTitle = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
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
			case 19: // Delete audio file from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null) {
						// Deletion follows the same pattern: a direct call when the cache service
						// is bound, or a DELETE intent that starts it.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
							startService(intent);									
						}
					}
				}
				break;
			case 18: // Jump to beginning
				if (audioService != null && playlist != null) {
					boolean isInProgress = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					boolean updateList = false;
					
					// For the row now playing, the player seeks to 0 and the cached progress is
					// reset. For any other row, only the stored progress is reset, and only when
					// the cache service is bound; the list is redrawn when either happens.
					if (isInProgress) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						updateList = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						updateList = true;
					}
					if (updateList) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds the controls and the action bar, restores dialog and refresh state from the bundle,
	 * and then either loads the playlist through the manager service or builds it in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub musicControlStub = (ViewStub)findViewById(R.id.music_controls);
		
		if (musicControlStub != null) {
			musicControlStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id written in the music_controls layout on the inflated view, so
			// later findViewById calls for its children still work.
			musicControlStub.setInflatedId(View.NO_ID);
			View controlsView = musicControlStub.inflate();
			if (controlsView != null) {
				TextView statusLine = (TextView)controlsView.findViewById(R.id.track_title);
			
				if (statusLine != null) {
					// A parse failure is ignored, and the status line keeps the color set by its
					// layout.
					try {
						statusLine.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}
			} else {
				musicControlStub.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		if (actionBarStyle == -1) {
			actionBarStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar mainActionBar = getSupportActionBar();
		
		if (mainActionBar != null) {
			ActionBarHelper.setDisplayOptions(mainActionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
		
			ActionBarHelper.applyTheme(this, mainActionBar, actionBarStyle);
		}
		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View backgroundView = findViewById(R.id.background_frosting);
	
		if (backgroundView != null) {
			backgroundView.setBackgroundColor(Color.argb(127, 51, 51, 51));
		}
		final boolean hadSavedState = savedInstanceState != null;
		boolean restoredPendingTask = false;
		
		if (hadSavedState) {	
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				restoredPendingTask = true;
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
				setStatusText(statusText);
			}
			
			startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} 
		pendingSelectionRestore = false;		

		// A manager already expanding is left alone; otherwise the playlist is either loaded from
		// the saved JSON or built directly from the resource arrays.
		if (!Audio86976_PlaylistManager.isExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio86976_track_types, R.array.Audio86976_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxCacheAgeMillisecs = 86400000; // 1 day
				
				// A restored info dialog or pending lookup forces a fresh load, with a maximum
				// cache age of 0, instead of the one-day limit.
				if (showingTrackInfo || restoredPendingTask) {
					maxCacheAgeMillisecs = 0;
				}
				loadPlaylist(maxCacheAgeMillisecs);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
				.setId("Audio86976/playlist_515310_530702_86976")
				.setTracks(this, R.array.Audio86976_track_files, R.array.Audio86976_track_titles, R.array.Audio86976_track_descriptions, R.array.Audio86976_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				// The built-in-place path fills the list synchronously; the load path fills it
				// later from PlaylistManagerReceiver.
				updateListAdapter(listView);
			}
		} else {
			// During an expansion, a fresh start recomputes the flags that a restored bundle would
			// otherwise supply, and the spinner is shown if the manager is still loading.
			if (!hadSavedState) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio86976_track_types, R.array.Audio86976_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio86976_PlaylistManager.isLoading(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		WindowHelper.setup(this);		
		
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			displayRotation = display.getRotation();			
		}
	}
	
	/**
	 * Entries use the raw list row as their id, and their group ids match the cases in
	 * onContextItemSelected. Nothing is added for an invalid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		AudioItem audioItem = null;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position , 0, R.string.audio_context_menu_track_info);				
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);								
			}
			// The ringtone entry uses the same isNonGsmPhone() test that setAsRingtone applies
			// before acting.
			if (ringtoneEnabled && isNonGsmPhone()) {
				menu.add(1, info.position , 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position , 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position , 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position , 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The framework creates each dialog id once, and onPrepareDialog then fills it on every show;
	 * unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		
		switch (id) {
		default:
			dialog = super.onCreateDialog(id);
			break;
		case 0: 
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			
			dialog = progressDialog;
			
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to CancelTaskOnCancelAlt, which is bound to this
			// activity.
			progressDialog.setOnCancelListener(new com.Garvalix.Fares.Abbad.CancelTaskOnCancelAlt(this));
			break;
		case TRACK_INFO_DIALOG:{
			LayoutInflater inflater = LayoutInflater.from(this);
			
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			// The OK button and a cancel both go to listeners bound to this activity.
			builder.setPositiveButton(android.R.string.ok, new com.Garvalix.Fares.Abbad.ClearFlagOnClickAlt(this));
			builder.setOnCancelListener(new com.Garvalix.Fares.Abbad.ClearFlagOnCancelAlt(this));
		
			dialog = builder.create();
			break;}
		}
		return dialog;
	}

	/**
	 * The share provider gets its history file and an intent built now, so the shared text
	 * reflects the state when the menu was created. The refresh item is kept only when
	 * needRefreshAction is true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
		    MenuItem shareItem = menu.findItem(R.id.share);	
		    
		    if (shareItem != null) {
		        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
		        
		        if (shareActionProvider != null) {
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
			// A spinner requested before the menu existed is shown now that the refresh item can
			// be found.
			if (startProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any in-flight metadata task and drops the service and indicator references, along
	 * with the indicator's drawables.
	 */
	@Override
	protected void onDestroy() {		
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService tmpService = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (indicatorView != null) {
			indicatorView.setImageDrawable(null);
			indicatorView.setBackgroundDrawable(null);
			indicatorView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative playlist index, possible with a negative offset, is ignored, but the
		// superclass is still told of the click.
		int playlistPosition = position + listOffset;
		if (playlistPosition >= 0 ) {
			playTrack(playlistPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items, and the repeat items when there is no playlist, leave result false, so
	 * ActionBarHelper and then the superclass still see them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch(item.getItemId()) {
		default:
			result = false;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case R.id.refresh:
			// The scroll position is saved first, so the list returns to it when the expanded
			// playlist arrives.
			savePlaybackState();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on: 
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService tmpService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The scroll position and current track are saved on each pause, so updateListAdapter can
		// restore them later.
		savePlaybackState();
		retainingConfiguration = false;
	}

	/**
	 * For the info dialog, the title falls back to a placeholder. Each optional section (artist,
	 * album, year, shoutcast, description) shows its heading, divider and text together when the
	 * value is non-empty, and hides all three otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					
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
							
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							
							if (scrollView != null) {
								// Posted, so the scroll to the saved offset runs after the text
								// has been set.
								scrollView.post(new ScrollToPositionAlt(this, scrollView));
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
			}
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			// Preparing the progress dialog is what starts the lookup; a null pending item posts
			// an error toast instead.
			AudioItem audioItem = pendingTrackInfoItem;
			
			if (audioItem != null) {
				boolean isStream = audioItem.getType().isLiveStream();
				
				// Live streams are looked up by file name with StreamInfoTask. Assets are opened under
				// the playlist folder. Anything else goes to FileInfoLoader.
				if (isStream) {					
					final AudioItem pendingItem = audioItem;
					MetadataCallback3 callback = new MetadataCallback3(this, pendingItem);
					StreamInfoTask task = new StreamInfoTask(callback);
					
					pendingTrackInfoItem = pendingItem;
					trackInfoTask = task;
					// Live streams are queried by URI through StreamInfoTask, and
					// MetadataCallback3 receives the result.
					task.execute(pendingItem.getUri());
				} else {
					final String fileName = audioItem.getUri();
					final AudioItem pendingItem = audioItem;
					TrackInfoCallbackAlt2 callback = new TrackInfoCallbackAlt2(this, audioItem);
	
					if (audioItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						
						trackInfoTask = task;
						pendingTrackInfoItem = pendingItem;
						try {
							String path = fileName;
							// Asset files sit under the playlist folder when one is set; for
							// example, folder "a" and file "b" open "a/b".
							String parent = playlist != null ? playlist.getFolder() : null;							
							if (parent != null && !"".equals(parent)) {
								path = parent + "/" + path;
							}
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnableAlt(this, pendingItem));
							}
						}
					} else {
						FileInfoLoader task = new FileInfoLoader(callback);
						
						trackInfoTask = task;
						pendingTrackInfoItem = pendingItem;
						task.execute(fileName);
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorToastAlt(this));
				}
			}
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes; any unexpected
	 * repeat value falls through to OFF.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		
		if (subMenuItem != null) {
			SubMenu shuffleMenu = subMenuItem.getSubMenu();
			
			if (shuffleMenu != null) {
				ShuffleMode playlistMode = getPlaylistMode();
				int checkId = R.id.shuffle_mode_off;
				
				if (playlistMode == ShuffleMode.SEQUENTIAL) {
					checkId = R.id.shuffle_mode_off;
				} else {
					checkId = R.id.shuffle_mode_on;
				}
				MenuItem item = shuffleMenu.findItem(checkId);

				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		subMenuItem = menu.findItem(R.id.repeat_mode);
		if (subMenuItem != null) {
			SubMenu repeatMenu = subMenuItem.getSubMenu();
			
			if (repeatMenu != null) {
				int checkId;
				RepeatMode repeatMode = getRepeatMode();
				
				switch (repeatMode) {
				default:
				case OFF:
					checkId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkId = R.id.repeat_mode_all;
					break;
				}
				MenuItem item = repeatMenu.findItem(checkId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed. An EXPANDED status starts a new expansion, a SAVED
	 * status reloads with the one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio86976_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {				
				loadPlaylist(86400000);
			}				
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
		// The saved list state is applied once and then dropped, so a later resume does not jump
		// back to it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the list state, the pending info item, the dialog fields, the refresh flags and the
	 * status text. The dialog's scroll offset is stored only while it is showing; otherwise
	 * onCreate reads the default 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), actionBarStyle);
		
		streamType = PodcastPreferences.getPlayerType(this);
		
		// Both services are bound together on the first start after a stop; serviceBindRequested
		// blocks a repeat bind until onStop clears it.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null, and onStop unregisters and
		// nulls all three.
		if (audioServiceReceiver == null) {
			IntentFilter commandFilter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
			commandFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
			commandFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
			commandFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
			commandFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
			commandFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio86976.AudioServiceReceiver();
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, commandFilter);
			}		
		}
		if (setRingtoneReceiver == null) {
			IntentFilter commandFilter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
			commandFilter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
			commandFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio86976.SetRingtoneReceiver();
			
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, commandFilter);
			}		
		}
		if (playlistReceiver == null) {
			IntentFilter commandFilter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.broadcast.PLAYLIST_LOADED");
			commandFilter.addAction("com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			commandFilter.addAction("com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.broadcast.PLAYLIST_SAVED");
			commandFilter.addAction("com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			commandFilter.addAction("com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.broadcast.ERROR");
			commandFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio86976.PlaylistManagerReceiver();
			
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, commandFilter);
			}		
		}
		// Syncs the seek bar and buttons with whatever the service is doing now.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on each stop unless the manager is already saving.
		if (playlistExpandable && !Audio86976_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
	
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
 
		// Both flags are cleared after unbinding, so the next onStart binds again.
		if (serviceConnected || serviceBindRequested) {
			unbindService(playerConnection);
			unbindService(cacheServiceConnection);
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService tmpService = audioService;
	}

	/**
	 * Broadcasts are ignored unless the service is playing this playlist. State changes drive the
	 * status text, seek bar, buttons and blink timer, and each state change redraws the list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if (isPlaybackActive()) {
				if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
					String stateStr = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
					final int playerType = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);       			
					
					// valueOf needs the STATE extra to name a PlayerState constant.
					switch (PlayerState.valueOf(stateStr)) {
					case Preparing: {
						if (audioService != null) {
							setStatusText(audioService.getNowPlayingText());            			
						}
						updatePlayPauseButtons(true);
						if (progressTimer != null && currentTimeView != null) {
							progressTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break; }
					case Stopped: {
						if (seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						if (progressTimer != null && currentTimeView != null) {
							progressTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						// On stop, the status line is blanked unless it already shows the no_track
						// placeholder.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setStatusText("");
						}
						break; }
					case Playing: {
						Audio86976 activity = Audio86976.this;
						
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (progressTimer != null && currentTimeView != null) {
							progressTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break; }
					// Pausing starts progressTimer, and every other handled state stops it and
					// keeps the current time visible.
					case Paused:
						updatePlayPauseButtons(false);
						if (progressTimer != null) {
							progressTimer.start();
						}
						break;
					default:
						break;
					}
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						int position = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
						
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
				} else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// This local shadows the field; Audio86976.this.statusText below refers to the
					// activity's last shown text.
					String statusText = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
					
					// Empty text becomes the no_track placeholder. While the player is stopped,
					// any new text is blanked unless the current status is already that
					// placeholder.
					if ((statusText == null) || (statusText.length() == 0)) {
						statusText = getString(R.string.no_track);
					} else if (audioService != null && 
							audioService.getState() == PlayerState.Stopped) {
						if (Audio86976.this.statusText != null
								&& !Audio86976.this.statusText.equals(getString(R.string.no_track))) {            				
							statusText = "";
						}
					}
					setStatusText(statusText);                    
				} else if ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {
					String errorText = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");

					if (errorText != null) {
						setStatusText(errorText);
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here.
		}
	}
  
	public class SetRingtoneReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if (!"com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
  
	/**
	 * Handles manager results. A load installs the playlist and saves it back, a missing saved
	 * playlist starts an expansion, an expansion installs the playlist and hides the spinner, and
	 * only an ERROR_EXPANDING status hides the spinner on error.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			boolean loadFinished = "com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);            
			boolean notLoaded = "com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action);            
			boolean folderExpanded = "com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action);           
			boolean error = "com.Garvalix.Fares.Abbad.Audio86976.PlaylistManager.broadcast.ERROR".equals(action);

			if (loadFinished) {
				// Computed before the playlist is replaced: true when the bound service has no
				// playlist or holds one matching the current local playlist.
				boolean wasActive = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Audio86976 activity = Audio86976.this;
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio86976_PlaylistManager.getCurrentPlaylist();
				
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					// The stored repeat and shuffle preferences override the modes saved in the
					// loaded playlist.
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(playlistMode);
					updateServicePlaylist(playlist);
					updateListAdapter(getListView());
					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());
					savePlaylist();
					
					// A service that was on this playlist, or on none, is switched to the new
					// object, even where updateServicePlaylist returned early.
					if (wasActive) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					
					updatePlaybackUi();
					if (audioService != null && isPlaybackActive()) {
						PlayerState playerState = audioService.getState();
						
						// A paused player restarts progressTimer here, as the Paused broadcast
						// would.
						if (playerState == PlayerState.Paused) {
							if (progressTimer != null) {
								progressTimer.start();
							}
						}
					}
				}
			} else if (notLoaded) {
				expandPlaylist();
			} else if (folderExpanded) {
				// Same steps as a load, without the save-back call.
				boolean wasActive = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Audio86976 activity = Audio86976.this;
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio86976_PlaylistManager.getCurrentPlaylist();
				
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(playlistMode);
					updateServicePlaylist(playlist);
					updateListAdapter(getListView());
					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());
					if (wasActive) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}
				hideRefreshProgress();
			} else if (error) {
				String statusStr = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
				
				if (statusStr != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
