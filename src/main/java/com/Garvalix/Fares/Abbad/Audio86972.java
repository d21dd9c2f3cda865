/*
 * Shows one fixed audio playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, a seek bar and a per-track context menu. onStart binds AudioService and
 * AudioCacheService and registers three receivers that feed broadcasts back into the shared
 * fields. onStop saves an expandable playlist, unbinds and unregisters. The playlist is either
 * built directly from resource arrays or loaded, expanded and saved through the
 * Audio86972_PlaylistManager service, and it is handed over through that class's static current
 * playlist. Shuffle and repeat modes live in shared preferences and take precedence over the modes
 * stored on any playlist.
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

public class Audio86972 extends SherlockListActivity
	implements View.OnClickListener
{
	private static boolean firstRunPending = true;
	/**
	 * Static, so a single helper serves every instance; onCreate asks it whether to show
	 * home-as-up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * -1 means not resolved yet; onCreate resolves it once and onStart reapplies it to the action
	 * bar.
	 */
	int themeIndex = -1;
	/**
	 * The screen's playlist, null until it is built or delivered by the manager. It can differ
	 * from the playlist the service plays, and isPlayingThisPlaylist checks that.
	 */
	Playlist playlist;
	/**
	 * Read again from PodcastPreferences in every onStart.
	 */
	PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created by showToast on first use and reused for every later message.
	 */
	private Toast toast = null;

	// Background tasks
	TrackInfoTask playlistLoadTask;
	/**
	 * The fetch started by onPrepareDialog for dialog 3; onDestroy cancels and clears it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask5 cacheRefreshTask;

	/**
	 * updateSeekBar looks it up again on every call and onStop sets it to null, so the receivers
	 * test it for null before use.
	 */
	SeekBar seekBar;
	/**
	 * setCurrentTime finds it lazily, and stopProgressTicker does nothing while it is still null.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Each receiver field is non-null exactly from its registration in onStart until its removal
	 * in onStop.
	 */
	private Audio86972$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio86972$AudioServiceReceiver audioServiceReceiver;
	private Audio86972$SetRingtoneReceiver setRingtoneReceiver;
	
	// Audio service and audio cache service
	AudioService audioService;
	/**
	 * Null while unbound; the cache actions in the context menu then fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;
	/**
	 * True while dialog 2 shows results. It decides whether onPrepareDialog fills that dialog and
	 * whether the description scroll offset is saved.
	 */
	boolean showingTrackInfo;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * The item that dialog 3 fetches information for. It is saved across recreation so that
	 * onCreate knows a fetch was under way.
	 */
	AudioItem trackInfoItem;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog; onSaveInstanceState refreshes it only while results are
	 * showing.
	 */
	int trackInfoScrollY;
	/**
	 * Added to list positions to turn them into playlist indexes in clicks and context menus.
	 */
	private int playlistOffset;
	/**
	 * serviceBound and bindRequested together keep onStart from binding twice. onStop unbinds when
	 * either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags decide which context menu items are offered and which selections are acted on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Keeps or removes the share action in the options menu.
	 */
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	boolean serviceBound2;
	
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * The last text given to setTrackTitle, kept even when no title view exists. It is saved as
	 * StatusText, and the service receiver compares it with the no-track string.
	 */
	String statusText;
	/**
	 * Created with the activity on the main thread, so posted track-info runnables run there after
	 * the current callback returns.
	 */
	final private Handler handler = new Handler();
	
	/**
	 * When true, refreshList starts track 0 if the service is stopped, or paused on another
	 * playlist, and then clears it; onCreate resets it to false.
	 */
	boolean listScrollPending;
	/**
	 * True when the playlist goes through the manager service; it controls saving in onStop and
	 * reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * then shows the spinner.
	 */
	private boolean refreshProgressPending;
	/**
	 * Whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * List state from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Display rotation captured in onCreate; -1 until then.
	 */
	private int rotation = -1;
	
	/**
	 * These connections are passed to bindService in onStart and playTrack and to unbindService in
	 * onStop, so the same objects must be used each time.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
	
	/**
	 * Started when playback pauses and stopped on the Preparing, Stopped and Playing states.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnableAlt(this));
	
	/**
	 * Posted to the seek bar one second after updateSeekBar when the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnableAlt2(this);
	
	/**
	 * Static so the receiver classes can format positions, as POSITION_CHANGED handling does.
	 */
	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}
	
	/**
	 * Builds the share text for one item. With title "T", album "A", artist "R" and year "Y" the
	 * result is "T (A, R, Y)". Without an album it is "T (R, Y)", and with only a year it is "T
	 * (Y)". A remote item also gets its location appended after a space. Without a title only the
	 * location is used. A null item yields "".
	 */
	private String getListeningText(AudioItem item)
	{
		String nowPlaying = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				nowPlaying = title;
				
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", " + artist;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasArtist) {
						nowPlaying += artist;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
			else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}
		
		// An empty result stays "" instead of being wrapped in listening_to, so callers can spot
		// it and fall back to the app name.
		return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item not
	 * a live stream, and ringtones only on phone devices; the first failing check shows its toast.
	 * If all pass, SetRingtoneService gets the item, the playlist folder and the type.
	 * getSoundTypeName throws for any type other than ringtone, notification or alarm, and that
	 * includes the storage-failure path.
	 */
	private void setTrackAs(int index, int type)
	{
		// Check that external storage is mounted
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						Intent svcIntent = new Intent(this, SetRingtoneService.class);
						svcIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", item);
						svcIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						svcIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", type);
						startService(svcIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager service to load the saved playlist file, with allowedAge as a limit in
	 * milliseconds; for example 86400000 = 24 × 60 × 60 × 1000, one day. The answer comes back as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second triggers expandPlaylist. The file
	 * name matches the one used by expandPlaylist and savePlaylist.
	 */
	private void loadPlaylist(long allowedAge)
	{
		Intent loadIntent = new Intent("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.action.LOAD", null,
				this, Audio86972_PlaylistManager.class);
		loadIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86972_playlist.json");
		loadIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", allowedAge);
		startService(loadIntent);
	}
	
	/**
	 * Installs a PlaylistAdapter the first time and afterwards swaps the playlist into the
	 * existing adapter; a null list skips everything. The scroll position comes from listIndex and
	 * listTop as written by savePositionState, and defaults to the top (0, 0).
	 */
	private void refreshList(ListView list)
	{
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio86972));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int y = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, y);
			}
			
			// A pending scroll starts track 0 only when the service is stopped, or paused on a
			// different playlist; playing, or paused on this playlist, is left alone. The flag
			// clears whenever both the playlist and the service exist.
			if (listScrollPending && playlist != null && audioService != null) {
				boolean onThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| audioService.isPaused() && !onThisPlaylist) {
					playTrack(0);
				}
				listScrollPending = false;
			}
		}
	}
	
	/**
	 * Static pass-throughs like this one let the separate receiver classes reach private members
	 * of the activity.
	 */
	static void refreshPlaylistView(Audio86972 audio, ListView list)
	{
		audio.refreshList(list);
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon, and nothing happens when the indicator is
	 * not in the layout.
	 */
	private void updateShuffleIcon(ShuffleMode shuffle)
	{		
		ImageView shuffleView =
			(ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (shuffle) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to the screen's playlist and, separately, to the service's playlist. It
	 * then updates the icon, stores the mode as PLAYLIST_MODE and toasts a non-empty message.
	 * Turning shuffle on reshuffles the screen's playlist.
	 */
	private void setShuffleMode(ShuffleMode shuffle, String msg)
	{
		if (playlist != null) {
			playlist.setShuffleMode(shuffle);
			if (shuffle == ShuffleMode.SHUFFLE) {
				// Reshuffle playlist
				playlist.shuffle();
			}
		}
		
		final AudioService service = audioService;
		Playlist servicePlaylist = service != null ?
			service.getPlaylist() : null;
		
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(shuffle);
			if (shuffle == ShuffleMode.SHUFFLE) {
				// The service playlist is reshuffled only when hasSameOrder reports that its order
				// differs from the screen playlist's, or when there is no screen playlist.
				if (playlist != null ?
						!servicePlaylist.hasSameOrder(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIcon(shuffle);
		
		// The preference file name is shared with getShuffleMode, getRepeatMode and setRepeatMode,
		// so all four read and write the same stored modes.
		SharedPreferences prefs = getSharedPreferences(
				"com.Garvalix.Fares.Abbad.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffle.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Any mode outside the three handled cases shows the off icon.
	 */
	private void updateRepeatIcon(RepeatMode repeat)
	{		
		ImageView repeatView =
			(ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (repeat) {
			case OFF:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service, the screen's playlist, the icon and the REPEAT_MODE
	 * preference. A null message, as the options menu passes, gives no toast.
	 */
	private void setRepeatMode(RepeatMode repeat, String msg)
	{
		final AudioService service = audioService;
		
		if (service != null) {
			service.setRepeatMode(repeat);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}

		updateRepeatIcon(repeat);
		
		SharedPreferences prefs = getSharedPreferences(
				"com.Garvalix.Fares.Abbad.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Creates one Toast lazily and replaces its text for each message. Null or empty messages show
	 * nothing.
	 */
	private void showToast(String msg)
	{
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
	 * Pause shows only when playing is true and the service is on this playlist; otherwise play
	 * shows. Example: the service plays another playlist, so play stays visible even though
	 * playing is true. Both buttons are looked up lazily.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean show = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	static boolean playbackUpdateEnabled()
	{
		return true;
	}
	
	/**
	 * True only when the cache service is bound, the location is non-empty and the cache's file
	 * for that location exists on disk.
	 */
	static boolean isCached(Audio86972 audio, String location)
	{
		return audio.audioCacheService != null && location != null && location.length() > 0
			&& new File(audio.audioCacheService.getFilePath(location)).exists();
	}

	/**
	 * Marks the index as current on the screen's playlist, hands that playlist to the service and
	 * sends the play action with TRACK_INDEX. Nothing starts when the adapter has no item at that
	 * index or the service is not connected. The list adapter must already be installed, because
	 * it is read without a null check.
	 */
	private void playTrack(int index)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item  = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			
			Intent startIntent = new Intent(audioService.getPlayAction(),
				null, this, audioService.getClass());
			startIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", index);
			startService(startIntent);
			
			// Dropping the cached title view makes the next updateSeekBar look it up again and
			// write the now-playing text into it.
			titleView = null;
			
			// When not yet bound, the same start intent is used for binding; when already bound,
			// the seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Gives newPlaylist to the service while keeping the service's place in it. Receivers call
	 * this after audio.playlist already points at newPlaylist, so the equals test compares the
	 * service playlist with the new one. If the service holds a playlist for which isSamePlaylist
	 * is false, the method returns without touching the service.
	 */
	static void syncServicePlaylist(Audio86972 audio, Playlist newPlaylist)
	{
		if (audio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.equals(audio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Example: the service playlist's current index is 5, but its item there is
					// not the service's current item. That item is then searched in newPlaylist,
					// first with indexOf and then by URI; if found at 4, newPlaylist's current
					// index becomes 4. The index is set only when isValidIndex accepts it.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audio.audioService.getCurrentItem())) {
						AudioItem playerItem = audio.audioService.getCurrentItem();
						if (playerItem != null) {
							index = newPlaylist.indexOf(playerItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(playerItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied even when the two playlists are equal.
				newPlaylist.setPlayerState(audio.audioService.getState());
			}
			// With no service playlist, newPlaylist is handed over unchanged.
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.refresh();
		}
	}
	
	static void setPlaying(Audio86972 audio, boolean playing)
	{
		audio.updatePlayPauseButtons(playing);
	}
	
	private void setTotalTime(final String time)
	{
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	static boolean positionFallbackEnabled()
	{
		return false;
	}
	
	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager sound
	 * types, so callers must pass only those.
	 */
	private String getSoundTypeName(int type)
	{
		String msg = "";
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			msg = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			msg = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			msg = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return msg;
	}
	
	private void setCurrentTime(final String time)
	{
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	static boolean nowPlayingUpdateEnabled()
	{
		return true;
	}
	
	static AudioItem clearTrackInfoItem(Audio86972 audio)
	{
		audio.trackInfoItem = null;
		return null;
	}
	
	/**
	 * statusText is stored before the lookup, so the text survives in instance state even when the
	 * title view is missing from the layout.
	 */
	final void setTrackTitle(String string) {
	    statusText = string;
	    if (titleView == null) {
	        titleView = (TextView)findViewById(R.id.track_title);
	    }
	    if (titleView != null) {
	        titleView.setText(string);
	    }
	}
	
	static boolean cacheUpdateEnabled()
	{
		return false;
	}
	
	static int clearTrackInfoScrollY(Audio86972 audio)
	{
		audio.trackInfoScrollY = 0;
		return 0;
	}
	
	/**
	 * Builds a fresh source playlist with the fixed id and the current modes, and stores it as the
	 * manager's current playlist. Only after that does it start the EXPAND action with the
	 * resource arrays. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
	 * arrives. If building fails, a toast shows and the list is redrawn from the existing
	 * playlist.
	 */
	final void expandPlaylist()
	{
		// Start playlist service to expand playlist
		Intent expandIntent = new Intent("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Audio86972_PlaylistManager.class);
		Playlist sourcePlaylist = new PlaylistExpander(this)
			.setId("Audio86972/playlist_515310_530702_86972")
			.setSource(PlaylistSource.AUTOMATIC)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (sourcePlaylist != null) {
			Audio86972_PlaylistManager.setCurrentPlaylist(sourcePlaylist);
			expandIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio86972_track_files);
			expandIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio86972_track_titles);
			expandIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio86972_track_descriptions);
			expandIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio86972_track_types);
			expandIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME",
				"Audio86972_playlist.json");
			// Asks the manager to save the result to the same file name that loadPlaylist reads.
			expandIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
	
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	static TrackInfoTask clearTrackInfoTask(Audio86972 audio)
	{
		audio.trackInfoTask = null;
		return null;
	}
	
	/**
	 * The stored name decides the mode, with OFF as the default, and valueOf throws if the stored
	 * text is not a RepeatMode name. The fallback to the playlist, then the service, then OFF runs
	 * only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.Garvalix.Fares.Abbad.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else {
				AudioService service = audioService;
				if (service != null) {
					repeatMode = service.getRepeatMode();
				}
				else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		
		return repeatMode;
	}
	
	/**
	 * Works like getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as the default.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.Garvalix.Fares.Abbad.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = ShuffleMode.valueOf(
					prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			}
			else {
				AudioService service = audioService;
				if (service != null) {
					shuffleMode = service.getShuffleMode();
				}
				else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
				}
			}
		}
		
		return shuffleMode;
	}
	
	/**
	 * Stores the first visible row and its top offset in pixels, which refreshList reads back
	 * through setSelectionFromTop. Example: row 7 is first visible with its top 23 px above the
	 * list edge, so listIndex is 7 and listTop is -23. With no visible child the offset is 0. The
	 * player state and current track are also stored when a playlist exists.
	 */
	private void savePositionState()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int y = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", y);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	static void showCurrentTime(Audio86972 audio, String time)
	{
		audio.setCurrentTime(time);
	}

	/**
	 * False when either the service or the playlist is missing; otherwise isSamePlaylist decides.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Does nothing until currentTimeView has been looked up; otherwise it stops the ticker and
	 * makes the current time visible.
	 */
	static void stopProgressTicker(Audio86972 audio)
	{
		if (audio.progressTicker != null && audio.currentTimeView != null) {
			audio.progressTicker.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts from true, so a missing TelephonyManager counts as a phone.
	 */
	private boolean isPhoneDevice() {
		boolean isPhoneDevice = true;
		TelephonyManager telManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a phone type the device is treated as wifi-only
		if (telManager != null) {
			isPhoneDevice = telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
	    return isPhoneDevice;
	}
	
	/**
	 * Picks the share text in three steps. First comes the service's now-playing text plus the
	 * item URI, when the service is prepared. Next comes getListeningText for the playlist's
	 * current item, and last listening_to with the app name. Example: a prepared service with an
	 * empty title whose item shows its URI yields just that URI, without the listening_to wrapper.
	 */
	private Intent createShareIntent() {
		Intent shareIntent;
		String msg = "";
		final AudioService service = audioService;

		if (service != null
				&& service.isPrepared()) {
			String title = service.getNowPlayingText();
			if (title != null
					&& title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, title);
			}
			
			AudioItem item = service.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += item.getUri();
			}
		}	
		if (msg.length() == 0 && playlist != null
				&& playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			msg = getListeningText(item);
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeIndex));
		}
		
		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				msg);

		return shareIntent;
	}
	
	/**
	 * While the refresh menu item does not exist, the request is kept in refreshProgressPending
	 * and onCreateOptionsMenu carries it out.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else {
			refreshProgressPending = true;
		}
	}
	
	/**
	 * Looks up the seek bar if needed, then sets it and the time label to zero.
	 */
	static void resetProgress(Audio86972 audio)
	{
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	/**
	 * Clears the pending flag even without a menu item, so a menu created later shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/**
	 * Looks up the seek bar again on every call and enables it only while the service plays this
	 * playlist. If the service is prepared, the maximum becomes the duration and the progress the
	 * position, and a position or duration of -1 shows as 0:00. If it is not prepared, the
	 * progress is 0.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null
					&& isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
				
					// The title is written only when the view reference was dropped, as playTrack
					// and onStop do.
					if (titleView == null) {
						// Update track title
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int dur = audioService.getDuration();
					if (dur != -1) {
						setTotalTime(TimeFormatter.format(dur));
					}
					else {
						setTotalTime("0:00");
					}
					
					// While the service is playing, progressRunnable is posted to run one second
					// later.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The intent carries only the file name, and the playlist itself goes through
	 * setCurrentPlaylist, which is why that call comes before startService. The resulting
	 * PLAYLIST_SAVED broadcast has no effect in the receiver.
	 */
	final void savePlaylist()
	{
		// Start service to save playlist
		Intent saveIntent = new Intent("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.action.SAVE", null,
			this, Audio86972_PlaylistManager.class);
		saveIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86972_playlist.json");
		// Make current playlist available
		Audio86972_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	static void startProgressTicker(Audio86972 audio)
	{
		if (audio.progressTicker != null) {
			audio.progressTicker.start();
		}
	}
	
	/**
	 * The icons follow the stored modes, not the playlist's own modes.
	 */
	static void updateModeIcons(Audio86972 audio)
	{
		audio.updateShuffleIcon(audio.getShuffleMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}
	
	static void playFirstTrack(Audio86972 audio)
	{
		audio.playTrack(0);
	}
	
	static boolean clearListScrollPending(Audio86972 audio)
	{
		audio.listScrollPending = false;
		return false;
	}
	
	static TrackInfoTask clearPlaylistLoadTask(Audio86972 audio)
	{
		audio.playlistLoadTask = null;
		return null;
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * ActivityTracker is told before super, which finishes the activity by default.
	 */
	@Override public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					// Play gives the screen's playlist to the service and starts its current
					// index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent start = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					start.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", trackIndex);
					start.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
					startService(start);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pause);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stop);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this playlist, previous and next go to the service.
				// Otherwise only the screen playlist's cursor moves and the list redraws, without
				// starting playback.
				if (isPlayingThisPlaylist()) {
					Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prev);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					
					// Refresh display
					BaseAdapter list = (BaseAdapter)getListAdapter();
					if (list != null) {
						list.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio86972.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent next = new Intent(audioService.getNextAction(), null, Audio86972.this, audioService.getClass());
					startService(next);
				}
				else if (playlist != null) {
                    playlist.moveToNext(TrackAdvance.MANUAL);

					BaseAdapter list = (BaseAdapter)getListAdapter();
					if (list != null) {
						list.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio86972.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles the mode; any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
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
	 * The menu item id is the list position and the group id is the action, as set in
	 * onCreateContextMenu; playlistOffset turns the position into a playlist index. Known groups
	 * return true even when their action is disabled or finds no item. Unknown groups and an item
	 * id of -1 go to super.
	 */
	@Override public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled;
		if (item.getItemId() != -1) {
			int index = playlistOffset + item.getItemId();
			
			switch (item.getGroupId()) {
			case 1: // Set ringtone
				if (ringtoneEnabled) {
					setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Set notification sound
				if (notificationEnabled) {
					setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Set alarm sound
				if (alarmEnabled) {
					setTrackAs(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String msg = getListeningText(audioItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
				}
				break;
			// Stores the item and opens progress dialog 3, whose onPrepareDialog starts the fetch.
			case 6: // Show track information
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						trackInfoItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			// Downloads skip items that are not cacheable and live streams. With the cache service
			// bound the call is direct; otherwise a DOWNLOAD intent starts the service. Group 11
			// requests autoplay and group 12 does not.
			case 11:
				// Download and play
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selectedItem.getUri(), false, true);
						}
						else {
							Intent svcIntent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", selectedItem.getUri());
							svcIntent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
							startService(svcIntent);
						}
					}
				}
				break;
			case 12:
				// Download
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selectedItem.getUri(), false, false);
						}
						else {
							Intent svcIntent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", selectedItem.getUri());
							svcIntent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
							startService(svcIntent);
						}
					}
				}
				break;
			case 13:
				// Cancel download
				if (playlist != null && audioCacheService != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 14: // Play
				playTrack(index);
				break;
			case 15: // Resume
				playTrack(index);
				break;
			// Pause and stop act only on the item that is current on the playlist the service
			// plays.
			case 16: // Pause
				if (audioService != null && playlist != null
						&& (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index))) {
					audioService.refresh();
					audioService.setAutoResume(false);
					Intent pause = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
					startService(pause);
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null
						&& (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index))) {
					audioService.refresh();
					audioService.setAutoResume(false);
					Intent stop = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
					startService(stop);
				}
				break;
			// For the current track on the service's playlist, reset seeks the service to 0 and
			// zeroes cached progress. For any other item it zeroes cached progress only when the
			// cache service is bound. The list redraws only if one of these happened.
			case 18: // Reset
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						refresh = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						refresh = true;
					}
						
					if (refresh) {
						// Refresh display
						BaseAdapter list = (BaseAdapter)getListAdapter();
						if (list != null) {
							list.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete from cache
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Goes straight to the bound cache service, or starts it with a DELETE
						// intent when unbound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem.getUri());
						}
						else {
							Intent svcIntent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", selectedItem.getUri());
							startService(svcIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The controls come from a ViewStub, and the stub is hidden if inflation returns nothing.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID: the inflated layout keeps its own id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView title = (TextView)inflated.findViewById(R.id.track_title);
				if (title != null) {
					// If ColorParser rejects the color, the layout's own color stays.
					try {
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
					}
				}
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
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// The theme is resolved once per instance.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ActionBarHelper.setDisplayOptions(actionBar, false,
				homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
    		ActionBarHelper.applyTheme(this, actionBar, themeIndex);
    	}
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		// setBackgroundColor takes an ARGB int, and alpha 0x7f makes the frosting about half
		// transparent.
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
		// Pick up saved states
		boolean needTrackInfoDialog = false;
		
		// A saved GettingTrackInfo item means a fetch was running, and it makes the saved playlist
		// load below use an age of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null){
				needTrackInfoDialog = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		    statusText = savedInstanceState.getString("StatusText");
		    if (statusText != null) {
		    	setTrackTitle(statusText);
		    }
		    
		    refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		listScrollPending = false;

		// Load or expand playlist
		if (!Audio86972_PlaylistManager.isLoadingOrExpanding(this)) {
		    // With the manager idle, expandability is worked out from the resource arrays. An
		    // expandable playlist is loaded with a maximum age of one day (86400000 ms), or 0
		    // while track info is showing or pending. A playlist that is not expandable is built
		    // directly and shown.
		    playlistExpandable = Playlist.isExpandable(this, R.array.Audio86972_track_types,
		            R.array.Audio86972_track_files);
		    if (playlistExpandable) {
		        needRefreshAction = true;
				// Load saved playlist (if not too old)
				loadPlaylist(!(showingTrackInfo || needTrackInfoDialog) ? 86400000L : 0L);
			}
			else {
	            playlist = new PlaylistExpander(this)
	                .setId("Audio86972/playlist_515310_530702_86972")
	                .setTracks(this, R.array.Audio86972_track_files,
	                        R.array.Audio86972_track_titles,
	                        R.array.Audio86972_track_descriptions,
	                        R.array.Audio86972_track_types)
	                .setSource(PlaylistSource.AUTOMATIC)
	                .setShuffleMode(getShuffleMode())
	                .setRepeatMode(getRepeatMode())
	                .setOwner(getClass().getName())
	                .build();
	            refreshList(listView);
			}
		}
	    else {
	        // While the manager is busy, a fresh start recomputes expandability and a recreated
	        // activity keeps its saved value. The spinner shows if the manager is expanding.
	        if (savedInstanceState == null) {
	            playlistExpandable = Playlist.isExpandable(this, R.array.Audio86972_track_types,
	                    R.array.Audio86972_track_files);
	            needRefreshAction = playlistExpandable;
	        }
	        
	        if (Audio86972_PlaylistManager.isExpanding(this)) {
	            showRefreshProgress();
	        }
	    }

		// The hardware volume keys then adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		WindowHelper.setup(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	/**
	 * Items use the list position as their id, not the playlist index. Nothing is added when the
	 * index falls outside the playlist, and the ringtone item needs a phone device.
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + playlistOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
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
	 * The framework creates each managed dialog once and calls onPrepareDialog before every show,
	 * so dialog content is filled in there. Id 3 is the progress dialog and id 2 shows the
	 * results.
	 */
	@Override protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2: // Track info
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Audio86972.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new LoadDismissListener(this))
				.setOnCancelListener(new LoadCancelListener2(this))
				.create();
			break;
		case 3:
			ProgressDialog pDialog = new ProgressDialog(this);
			dialog = pDialog;
			pDialog.setMessage(getString(R.string.getting_track_info));
			pDialog.setIndeterminate(true);
			pDialog.setOnCancelListener(new CancelTaskListener3(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * The share intent is built once, when the menu is created. refreshItem is kept only when the
	 * refresh action is wanted, and a pending spinner is applied to it right away.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.a(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		
		final AudioService service = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		// Only the reference is dropped here; unbinding is done in onStop.
		audioService = null;
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override protected void onListItemClick(ListView list, View view, int position, long id)
	{
		// Clicks that map to a negative playlist index are ignored.
		int index = position + playlistOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stop);
			}
			handled = true;
			break;
		// The scroll position is saved before expanding, so refreshList can restore it afterwards.
		case R.id.refresh:
			savePositionState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
		    Intent shareIntent = createShareIntent();
	        startActivity(shareIntent);
		    handled = true;
		    break;
		// The shuffle cases leave handled false, so ActionBarHelper and then super also receive
		// the item.
		case R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			break;
		// Repeat choices are handled only when a playlist exists.
		case R.id.repeat_mode_off:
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
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		if (!handled && ActionBarHelper.handleOptionsItem(this, item)) {
			handled = true;
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * The scroll position is saved on every pause so that refreshList can restore it.
	 */
	@Override protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		// Save state
		savePositionState();
		retainingConfig = false;
	}

	@Override protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Each section shows only when its text is non-empty; otherwise its heading, divider and
		// text are hidden. The title section always shows and falls back to track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo
					&& trackInfoView != null) {
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						text.setText(trackTitle);
					}
					else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = (View)trackInfoView.findViewById(R.id.artist_heading);
				View line = (View)trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				heading = (View)trackInfoView.findViewById(R.id.album_heading);
				line = (View)trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = (View)trackInfoView.findViewById(R.id.year_heading);
				line = (View)trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
				line = (View)trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = (View)trackInfoView.findViewById(R.id.description_heading);
				line = (View)trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackDescription);
						text.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
				    		// Posted so the scroll happens later on the UI thread rather than
				    		// during prepare.
				    		scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Picks the fetch by item kind. Live streams use StreamInfoTask, assets use
			// MetadataLoadTask on an asset file descriptor, and all others use FileInfoLoader with
			// the item's URI.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					StreamMetadataCallbackAlt callback = new StreamMetadataCallbackAlt(this, item);
					StreamInfoTask expandTask = new StreamInfoTask(callback);
					trackInfoTask = expandTask;
					expandTask.execute(new String[] { item.getUri() });
				}
				else {
					trackInfoItem = item;
					TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
					if (item.isAsset()) {
						MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
						trackInfoTask = metadataTask;
						try {
							String resource = item.getUri();
							// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3", while a
							// null or empty folder uses the URI alone.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								resource = folder + "/" + resource;
							}
							AssetFileDescriptor fd = getAssets().openFd(resource);
							metadataTask.execute(new AssetFileDescriptor[] { fd });
						}
						catch (IOException e) {
							// On failure the fetch state is cleared and ShowTrackInfoRunnable3 is
							// posted for the item.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable3(this, item));
							}
						}
					}
					else {
						FileInfoLoader fileInfoLoader = new FileInfoLoader(callback);
						trackInfoTask = fileInfoLoader;
						fileInfoLoader.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// With no item, TrackInfoErrorRunnable4 is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable4(this));
				}
			}
		}
	}
	
	/**
	 * Each time the menu is prepared, the submenu entries matching the stored modes are checked.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			SubMenu sub = shuffle.getSubMenu();
			if (sub != null) {
				ShuffleMode mode = getShuffleMode();
				MenuItem item = sub.findItem(
					mode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu sub = repeat.getSubMenu();
			if (sub != null) {
				RepeatMode mode = getRepeatMode();
				
				int itemId;
				switch (mode) {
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
				
				MenuItem item = sub.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Acts only for expandable playlists. An EXPANDED status re-expands, SAVED reloads with a
	 * one-day age, and any other status does nothing.
	 */
	@Override protected void onRestart()
	{
	    super.onRestart();
		
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio86972_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override protected void onResume()
	{
		super.onResume();
		
		// Applied once, then cleared so a later resume does not reapply an old state.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field, as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while results are showing. The text fields are saved
		// even when null.
		if (showingTrackInfo
				&& trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binds both services only when no bind is active or requested, and marks the request
		// before binding.
		if (!serviceBound && !bindRequested) {
			// Start and bind to audio service
			bindRequested = true;
			Intent svc = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, this, AudioService.class);
			svc.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
			bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register to receive audio service updates
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
			filter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio86972$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio86972$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio86972$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// If audioService is still null here, isPlayingThisPlaylist is false and the seek bar is
		// only disabled.
		updateSeekBar();
	}

	@Override protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio86972_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Both connections are unbound together, matching onStart, which binds both together.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			bindRequested = false;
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
		
		// Dropping these makes updateSeekBar and setTrackTitle look the views up again after the
		// next start.
		titleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}

	@Override protected void onUserLeaveHint()
	{
		final AudioService service = audioService;
	}
}
