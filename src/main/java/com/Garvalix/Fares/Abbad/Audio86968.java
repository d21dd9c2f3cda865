/*
 * Shows a track list built from resource arrays, with playback controls, and drives a bound audio
 * service and a cache service through start intents and direct calls. Loading, expanding and
 * saving the playlist run in a separate playlist manager service, whose results return as
 * broadcasts. Those broadcasts, and the playback broadcasts, reach receivers that onStart
 * registers and onStop unregisters. The playlist is held both here and in the audio service;
 * syncServicePlaylist and isPlayingThisPlaylist keep the two aligned. Shuffle and repeat choices
 * are stored in shared preferences and pushed to both lists. Static helpers give the receivers and
 * helper classes access to private members.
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

public class Audio86968 extends SherlockListActivity implements View.OnClickListener
{

	/**
	 * Static, so one helper serves every instance of this activity.
	 */
	private static HomeAsUpHelper sThemer = new HomeAsUpHelper();
	private static boolean sFirstRun = true;

	// Sound types offered in the context menu
	private boolean ringtoneEnabled = true;
	/**
	 * These flags all start true and this class never changes them; each one gates both its menu
	 * entry in onCreateContextMenu and its handling in onContextItemSelected.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	
	// Share options
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of giving it a share intent.
	 */
	private boolean shareActionEnabled = true;

	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; the three must agree on
	 * them.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	boolean dialogShown = false;

	/**
	 * Restored from saved state. When true, onPrepareDialog fills the track info view, and
	 * onCreate loads the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Filled from the track info scroll view in onSaveInstanceState and read back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The item whose info is loading or shown. It is saved as the "GettingTrackInfo" parcelable so
	 * that a recreated activity knows a lookup was in progress.
	 */
	AudioItem infoItem;

	/**
	 * Mirrors the text last passed to setTrackTitle, even when no title view exists. The receivers
	 * compare it with the no_track string, and it is saved across recreation.
	 */
	String statusText;

	/**
	 * Added to list positions to get playlist indexes. Nothing in this class assigns it, so it
	 * stays 0 and a list position is the playlist index.
	 */
	private int trackOffset;
	
	private final Handler handler = new Handler();
	/**
	 * Non-null only when onCreateOptionsMenu kept the refresh item; the progress methods swap its
	 * action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner requested before the menu existed; onCreateOptionsMenu shows the spinner
	 * once the refresh item appears.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
	 * expandable.
	 */
	private boolean refreshPending;
	private int displayRotation = -1;
	
    private Audio86968$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True when the resource arrays describe a playlist that the manager must expand. It selects
     * the load/expand path in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
	Playlist playlist;
	TrackInfoTask playlistLoader;
	/**
	 * When true, refreshListAdapter starts track 0 on an idle service and then clears the flag.
	 * onCreate resets it to false.
	 */
	boolean playlistSyncPending;
	
    AudioService audioService;
    int themeId = -1;
	PlayerType playerType = PlayerType.STREAM;
	boolean serviceBound = false;
	/**
	 * Set as soon as a bind is asked for, so neither onStart nor playTrack binds twice. onStop
	 * unbinds when either this flag or serviceBound is set.
	 */
	private boolean bindRequested = false;
	boolean wasPlaying;
	private Parcelable listState;

	/**
	 * False unless the service is bound, a playlist exists and the service's playlist counts as
	 * the same one by isSamePlaylist. Most playback-driven UI updates depend on it.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private Audio86968$AudioServiceReceiver audioServiceReceiver;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	
	private ImageView albumArtView;

    /**
     * The running track-info lookup. It is chosen in onPrepareDialog and cancelled in onDestroy.
     */
    TrackInfoTask infoLoader;

	// Blinks the current time while playback is paused
	ProgressTicker positionTimer = new ProgressTicker(new ViewBlinkRunnable(this));
	
	// Updates the seek bar while playing
    Runnable positionUpdater = new ProgressUpdateRunnable(this);
	
    private Audio86968$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask3 trackInfoTask;
	AudioCacheService audioCacheService;
	/**
	 * Set true by onRetainNonConfigurationInstance and reset by each onPause.
	 */
	private boolean configChanging;
	/**
	 * One connection per service. onStart binds both, and onStop unbinds both.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection22(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection22(this);

	/**
	 * One Toast is reused by showToast, so repeated toggles replace the text instead of queueing
	 * new toasts.
	 */
	private Toast toast = null;

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item not
	 * a live stream, and telephony present for a ringtone. Only then does it start
	 * SetRingtoneService with the item, the playlist folder and the RingtoneManager type. Any
	 * result comes back as a broadcast to the ringtone receiver.
	 */
	private void setAsSound(int itemId, int type)
	{
		String externalStorageState = Environment.getExternalStorageState();
		String toastText;
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState) == false)
		{
			int messageId = R.string.unable_to_set_no_external_storage;
			// getSoundTypeName throws for any type other than the three RingtoneManager types, so
			// an unknown type fails here first.
			String typeName = getSoundTypeName(type);
			toastText = getString(messageId, typeName);
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null)
		{
			// isValidIndex guards getItem against an index outside the playlist.
			AudioItem item = playlist.isValidIndex(itemId) ? playlist.getItem(itemId) : null;

			if (item != null)
			{
				// Check if media file is a live-stream
				if (item.getType().isLiveStream())
				{
					// Can't set a live stream as a sound so warn user
					int messageId = R.string.unable_to_set_live_stream;
					String typeName = getSoundTypeName(type);
					toastText = getString(messageId, typeName);
					Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
				}
				// Can't set ringtone if device is not a telephone
				else if (hasTelephony() == false && type == RingtoneManager.TYPE_RINGTONE)
				{
					int messageId = R.string.unable_to_set_ringtone_on_wifi;
					Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
				}
				// Otherwise start the service to set the ringtone
				else
				{
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			}
			else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	}

	/**
	 * Maps the three RingtoneManager types to display strings. Any other value throws
	 * IllegalArgumentException instead of returning a default.
	 */
	private String getSoundTypeName(int type)
	{
		String typeName;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeName;
	}

	/**
	 * Finds the view lazily and caches it. If the layout has no time_current view the call does
	 * nothing.
	 */
	private void setCurrentTime(String timeText)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);		
		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}
	
	/**
	 * statusText is stored before the view lookup, so the text survives in saved state even when
	 * the title view cannot be found.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	/**
	 * Same lazy lookup and cache as setCurrentTime, for the total-time view.
	 */
	private void setTotalTime(String timeText)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		
		if (totalTimeView != null)
			totalTimeView.setText(timeText);
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist.
	 * The result arrives through the playlist manager receiver.
	 * 
	 * @param maxAge maximum age of the saved playlist in milliseconds
	 */
	private void loadPlaylist(long maxAge)
	{
		// The file name here must match the one used by expandPlaylist and savePlaylist, because
		// all three share one saved playlist. onCreate passes 0 while track info is showing and
		// 86,400,000 ms (24 × 60 × 60 × 1000) otherwise.
		Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.action.LOAD", null, this, Audio86968_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86968_playlist.json");
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * The built playlist carries only an id, the modes and an owner. It is registered as the
	 * manager's current playlist before the service starts, and the intent names the four resource
	 * arrays to expand from. The spinner shown here is hidden by the receiver on PLAYLIST_EXPANDED
	 * or on an ERROR_EXPANDING status.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86968_PlaylistManager.class);
						
		Playlist newPlaylist = new PlaylistExpander(this)
			.setId("Audio86968/playlist_515310_530702_86968")
			.setSource(PlaylistSource.AUTOMATIC)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		// A null build shows a toast and rebinds the list to the existing playlist, so the screen
		// still reflects what is held.
		if (newPlaylist != null)
		{
			Audio86968_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86968_track_files);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86968_track_titles);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86968_track_descriptions);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86968_track_types);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86968_playlist.json");
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// Failed to expand a playlist
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// Update the view
			refreshListAdapter(getListView());
		}
	}
		
	/**
	 * The current playlist is set before the service starts, so the manager saves this activity's
	 * playlist object under the shared file name.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.action.SAVE", null, this, Audio86968_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86968_playlist.json");
		Audio86968_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * The preference lookup defaults to OFF's name and Enum.valueOf either returns a value or
	 * throws, so the fallback chain below runs only when getSharedPreferences gives null. A stored
	 * name that no longer matches an enum constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode state = null;
		SharedPreferences sp = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		if (sp != null)
			state = RepeatMode.valueOf(sp.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (state == null)
		{
			if (playlist != null)
				state = playlist.getRepeatMode();
			else if (audioService != null)
				state = audioService.getRepeatMode();
			else
				state = RepeatMode.OFF;
		}
		return state;
	}
	
	/**
	 * Same rules as getRepeatMode, with SEQUENTIAL as the default and ShuffleMode as the enum.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode state = null;
		SharedPreferences sp = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		if (sp != null)
			state = ShuffleMode.valueOf(sp.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		if (state == null)
		{
			if (playlist != null)
				state = playlist.getShuffleMode();
			else if (audioService != null)
				state = audioService.getShuffleMode();
			else
				state = ShuffleMode.SEQUENTIAL;
		}
		return state;
	}
	
	
	/**
	 * On the first call it creates the adapter; after that it swaps the adapter's playlist. It
	 * then restores the scroll position that saveListPosition stored. When a sync is pending, it
	 * starts track 0 if the service is stopped, or if it is paused on a different playlist.
	 */
	private void refreshListAdapter(ListView listView)
	{
		if (listView == null)
			return;
		
		if (getListAdapter() == null)
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86968));
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (sp != null)
		{
	    	int index = sp.getInt("listIndex", 0);
			int top = sp.getInt("listTop", 0);
			ListView lv = getListView();
			// The stored index and top offset put the same row back at the same pixel offset. Both
			// default to 0, the top of the list.
			lv.setSelectionFromTop(index, top);
		}
		
		if (playlistSyncPending && playlist != null && audioService != null)
		{
			boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
		
			// A service already playing is never interrupted; only an idle service, or one paused
			// on another list, is restarted.
			if (audioService.isStopped() == true || (audioService.isPaused() == true && isSame == false))
			    playTrack(0);
			playlistSyncPending = false;
		}
	}
	
	private void updateShuffleIcon(ShuffleMode prefMode)
	{
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (prefMode)
			{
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
	 * The activity's list is reshuffled on every switch to SHUFFLE. The service's list gets the
	 * mode too, but it is shuffled only when its order differs from the activity's list. A service
	 * list already in the same order stays untouched, so the two lists keep one order.
	 */
	private void setShuffleMode(ShuffleMode prefMode, String toast)
	{
		if (playlist != null)
		{
			playlist.setShuffleMode(prefMode);
			if (prefMode == ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}
		
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null)
		{
			serviceList.setShuffleMode(prefMode);
			boolean samePlaylist = playlist != null ? serviceList.hasSameOrder(playlist) : false;
			if (prefMode == ShuffleMode.SHUFFLE && samePlaylist == false)
				serviceList.shuffle();
		}
		
		updateShuffleIcon(prefMode);
		
		// commit writes synchronously, so getShuffleMode sees the new value at once.
		SharedPreferences sp = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", prefMode.name());
				editor.commit();
			}
		}		

		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	private void updateRepeatIcon(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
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
	 * The mode goes to both the service and the activity's playlist, then to the REPEAT_MODE
	 * preference that getRepeatMode reads first.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);

		updateRepeatIcon(repeatMode);
		
		SharedPreferences sp = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}		
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * Empty or null text shows nothing. Otherwise the single cached Toast gets the new text.
	 */
	private void showToast(String text)
	{
		if (text == null || text.length() <= 0)
			return;
		
		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (toast != null)
		{
			toast.setText(text);
			toast.show();
		}
	}

	/**
	 * Moves the playlist cursor, hands the playlist to the service, turns off auto-resume and
	 * sends a play intent with the track index. It then binds if no binding exists, or else
	 * refreshes the seek bar. The item comes from the list adapter, so the adapter must already be
	 * set and itemId must be a valid position in it.
	 */
	private void playTrack(int itemId)
	{
		if (playlist != null)
			playlist.setCurrentIndex(itemId);
		
		// Get the playlist item details
		AudioItem item = (AudioItem)getListAdapter().getItem(itemId);
		// Without a bound service the cursor has still moved, but nothing is sent.
		if (item == null || audioService == null)
		    return;

		// Stop previous sound and load the selected item
		audioService.setPlaylist(playlist);
		audioService.refresh();
		audioService.setAutoResume(false);

		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", itemId);
    	startService(intent);

    	// Dropping the cached title view makes the next updateSeekBar call setTrackTitle with the
    	// service's now-playing text, because that call runs only when trackTitleView is null.
    	trackTitleView = null;
		
		// Start listening to the running playback service
        if (serviceBound == false)
        {
			bindRequested = true;
			// The play intent doubles as the bind intent, so the binding targets the same service
			// class that received the play command.
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        else
        	updateSeekBar();
	}
	
	/**
	 * Also clears progressPending, so a later menu rebuild does not bring the spinner back.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * Both paths leave the spinner either shown or queued, never neither.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			// The refresh item does not exist yet, so start the progress as soon as it appears
			progressPending = true;
		}
	}
	
	/**
	 * Update the SeekBar and text views whenever it's bound
	 * or starts or restarts playing something.
	 * 
	 * Calls the updatePlayPauseButtons.
	 */
	final void updateSeekBar()
	{
		// The bar is looked up again on every call because onStop sets the field to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null)
			return;
		
		// The bar is enabled only while the service plays this activity's playlist; otherwise it
		// is disabled and its values are left as they were.
		if (audioService != null && isPlayingThisPlaylist() == true)
		{
			seekBar.setEnabled(true);
			
			if (audioService.isPrepared())
			{
				seekBar.setMax(audioService.getDuration());
				
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());						
				
				int pos = audioService.getPosition();
				// A position or duration of -1 shows "0:00". A position of 65,000 ms is passed to
				// TimeFormatter and also becomes the bar progress, on the same scale as the
				// maximum set from getDuration.
				if (pos != -1)
				{
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int duration = audioService.getDuration();
				if (duration != -1)
					setTotalTime(TimeFormatter.format(duration));
				else
					setTotalTime("0:00");
				
				// If playing, set a timer to update the seek bar
				if (audioService.isPlaying() == true)
					seekBar.postDelayed(positionUpdater, 1000);
			}
			else
				seekBar.setProgress(0);
						
			// A new listener is installed on every call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekListenerLegacy(this));
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
		else
		{
			seekBar.setEnabled(false);				
		}
	}

	/**
	 * A null TelephonyManager counts as a phone. Only a reported PHONE_TYPE_NONE makes this false.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * The text comes from the first non-empty source. The first is the service's now-playing text
	 * plus the item URI when the item shows it; the second is the playlist's current item through
	 * buildNowPlayingText; the last is a "listening to" line with the app name.
	 */
	private Intent createShareIntent()
	{
		String nowPlayingText = "";

		// If there is a known now playing text, get it
		if (audioService != null && audioService.isPrepared())
		{
			String trackTitle = audioService.getNowPlayingText();
			// A title equal to the no_track string is treated as no title.
			if (trackTitle != null && trackTitle.length() > 0 && trackTitle.equals(getString(R.string.no_track)) == false)
				nowPlayingText = getString(R.string.listening_to, trackTitle);

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri())
			{
				if (nowPlayingText.length() > 0)
					nowPlayingText += " ";
				
				nowPlayingText += item.getUri();
			}
		}
		// Reached also when the service is unprepared or not bound.
		if (nowPlayingText.length() == 0 && playlist != null)
		{
			int trackNum = playlist.getCurrentIndex();
			if (trackNum != -1)
			{
				AudioItem item = playlist.getCurrentItem();
				nowPlayingText = buildNowPlayingText(item);
			}
		}
		
		// If there is no known now playing text, construct something appropriate
		if (nowPlayingText.length() == 0)
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		
		// Construct the share message
		Intent i = new Intent("android.intent.action.SEND");
		i.setType("text/plain");
		i.putExtra("android.intent.extra.TEXT", nowPlayingText);		

		return i;
	}

	/**
	 * Builds "title (year, album, artist)" with empty parts left out, then appends the link if the
	 * item has one. For title "Track 1", year "2001", no album and artist "A" it gives "Track 1
	 * (2001, A)". An empty title falls back to the URI alone. A non-empty result is wrapped in
	 * R.string.listening_to; a null track gives "".
	 */
	private String buildNowPlayingText(AudioItem track)
	{
		String text;
		
		if (track != null)
		{
			String prefix = track.getTitle();

			if (prefix != null && prefix.length() > 0)
			{
				// The local named title holds the year, so hasTitle below means a year is present
				// and the year comes first in the brackets.
				String title = track.getYear();
				String album = track.getAlbum();
				String artist = track.getArtist();
				
				boolean hasTitle = (title != null && title.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				
				if (hasTitle || hasAlbum || hasArtist)
				{
					prefix += " (";
					if (hasTitle)
					{
						prefix += title;
						if (hasAlbum)
							prefix += ", " + album;
						if (hasArtist)
							prefix += ", " + artist;
					}
					else if (hasAlbum)
					{
						prefix += album;
						if (hasArtist)
							prefix += ", " + artist;
					}
					else if (hasArtist)
						prefix += artist;
					prefix += ")";
				}
				
				// The URI is added only in this titled branch; the untitled branch below uses the
				// URI as the whole text.
				if (track.showsUri())
					prefix += (prefix.length() > 0 ? " " : "") + track.getUri(); 
			}
			else
			{
				String uri = track.getUri();
				if (uri != null && uri.length() > 0)
					prefix = track.getUri(); 
				else
					prefix = "";
			}
				
			text = prefix;
		}
		else
			text = "";
		
		// For a title "Song" with no year, album or artist, and no shown URI, this wraps "Song" in
		// the listening_to string.
		text = (text.length() > 0) ? getString(R.string.listening_to, text) : "";
		
		return text;
	}
	
	/**
	 * Exactly one of the two buttons is visible after this call. Pause shows only when setPause is
	 * true and the service holds this playlist, so a paused or foreign playlist shows play.
	 */
	private void updatePlayPauseButtons(boolean setPause)
	{
		// Show play or pause based on whether playing or not
		boolean doPause = setPause && isPlayingThisPlaylist();
		
		// Update play/pause visibility
        if (playButton == null)
    	{
			playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null)
    	{
    		if (doPause)
    			playButton.setVisibility(View.GONE);
    		else
    			playButton.setVisibility(View.VISIBLE);
    	}

    	// Update pause/play visibility
        if (pauseButton == null)
    	{
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null)
    	{
    		if (doPause)
    			pauseButton.setVisibility(View.VISIBLE);
    		else
    			pauseButton.setVisibility(View.GONE);
		}
	}

	// Static entry points used by the receivers and helper classes to reach private members

	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}

	/**
	 * The static helpers below let the receivers and helper classes reach private members and
	 * fields without direct access.
	 */
	static void refreshList(Audio86968 audio, ListView listView)
	{
		audio.refreshListAdapter(listView);
	}

	/**
	 * True only with a bound cache service, a non-empty URI and a file at the path the cache
	 * service reports.
	 */
	static boolean isCached(Audio86968 audio, String uri)
	{
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected
	static void syncServicePlaylist(Audio86968 audio, Playlist newPlaylist)
	{
		// No service or no new playlist means nothing changes. After this guard the new playlist
		// always ends up in the service.
		if (audio.audioService == null || newPlaylist == null)
			return;

		Playlist servicePlaylist = audio.audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			// When the service already holds the activity's playlist, the cursor is left alone and
			// only the player state is copied.
			if (servicePlaylist.equals(audio.playlist) == false)
			{
				// A service playlist with a different identity is left in place, and the new list
				// is not handed over.
				if (servicePlaylist.isSamePlaylist(newPlaylist) == false)
					return;

				int track = servicePlaylist.getCurrentIndex();
				// The service's index is kept if it still points at the service's current item.
				// Otherwise the item is looked up in the new list, first as an item and then by
				// URI. Example: the service index is 3, but the playing item sits at index 5 of
				// the new list, so the cursor becomes 5.
				if (track == -1 || AudioItem.isSame(servicePlaylist.getItem(track), audio.audioService.getCurrentItem()) == false)
				{
					AudioItem item = audio.audioService.getCurrentItem();
					if (item != null)
					{
						track = newPlaylist.indexOf(item);
						if (track == -1)
							track = newPlaylist.indexOfUri(item.getUri());
					}
					else
						track = -1;
				}
				// isValidIndex rejects -1 and out-of-range indices, which leaves the new list's cursor
				// unchanged.
				if (newPlaylist.isValidIndex(track))
					newPlaylist.setCurrentIndex(track);
			}
			// Copies the service's state, so the new list knows whether it is playing or paused.
			newPlaylist.setPlayerState(audio.audioService.getState());
		}
		audio.audioService.setPlaylist(newPlaylist);
		audio.audioService.refresh();
	}

	static void updatePlayPause(Audio86968 audio, boolean setPause)
	{
		audio.updatePlayPauseButtons(setPause);
	}

	/**
	 * Clears the field and returns null, the value just stored.
	 */
	static AudioItem clearInfoItem(Audio86968 audio)
	{
		audio.infoItem = null;
		return null;
	}

	/**
	 * Resets the saved track-info scroll and returns 0, the value just stored.
	 */
	static int resetTrackInfoScroll(Audio86968 audio)
	{
		audio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Drops the loader reference without cancelling it, and returns null.
	 */
	static TrackInfoTask clearInfoLoader(Audio86968 audio)
	{
		audio.infoLoader = null;
		return null;
	}

	static void showCurrentTime(Audio86968 audio, String timeText)
	{
		audio.setCurrentTime(timeText);
	}

	/**
	 * Does nothing until the time view has been found. Otherwise it stops the ticker and forces
	 * the view visible, so the time does not stay in whatever phase the blink left it.
	 */
	static void stopTimeBlink(Audio86968 audio)
	{
		if (audio.positionTimer != null && audio.currentTimeView != null)
		{
			audio.positionTimer.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the bar up if onStop cleared it, then shows the start of the track at 0 and "0:00".
	 */
	static void resetSeekBar(Audio86968 audio)
	{
		if (audio.seekBar == null)
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		if (audio.seekBar != null)
			audio.seekBar.setProgress(0);
		audio.setCurrentTime("0:00");
	}

	static void startTimeBlink(Audio86968 audio)
	{
		if (audio.positionTimer != null)
			audio.positionTimer.start();
	}

	/**
	 * Icons follow the stored preferences, not the playlist's own modes.
	 */
	static void updateModeIcons(Audio86968 audio)
	{
		audio.updateShuffleIcon(audio.getShuffleMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio86968 audio)
	{
		audio.playTrack(0);
	}

	/**
	 * Clears the flag and returns false, the value just stored.
	 */
	static boolean clearPlaylistSyncPending(Audio86968 audio)
	{
		audio.playlistSyncPending = false;
		return false;
	}

	/**
	 * Drops the loader reference without cancelling it, and returns null.
	 */
	static TrackInfoTask clearPlaylistLoader(Audio86968 audio)
	{
		audio.playlistLoader = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The tracker hears of the back press before the default handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play resends the whole playlist and the current index. Pause and stop need only the service.
	 * Previous and next go to the service while it plays this playlist; otherwise they move only
	 * the local cursor and redraw the list. The shuffle box toggles between two modes, and the
	 * repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == null)
			return;
		
		int id = v.getId();
		if (id == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Without a playlist the index is 0, and the service has just been given a null
				// playlist.
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", trackIndex);
				// Player type 0 matches the value sent in the bind intent in onStart.
				intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}		
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.prev)
		{
			// Previous and next do nothing without a playlist beyond showing an error toast.
			if (isPlayingThisPlaylist() == true)
			{
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else
			{
				if (playlist != null)
				{
					playlist.moveToPrevious();
					// Update the view
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next)
		{
			if (isPlayingThisPlaylist() == true)
			{
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else
			{
				if (playlist != null)
				{
					playlist.moveToNext(TrackAdvance.MANUAL);
					// Update the view
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box)
		{
  			ShuffleMode prefMode = getShuffleMode();
  			if (prefMode == ShuffleMode.SEQUENTIAL)
   				setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
   			else
   				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if (id == R.id.indicator_repeat_box)
		{
  			// The cycle relies on each press reading the preference that the last press stored.
  			RepeatMode repeatMode = getRepeatMode();
  			switch (repeatMode)
  			{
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The menu item id is the list position, as onCreateContextMenu adds it, and the group id
		// picks the action. Groups 1, 2, 3, 4 and 6 come from this activity's context menu; the
		// groups handled from 11 on are not added there. Anything unknown, or an id of -1, goes to
		// the superclass.
		boolean handled = true;
    	
    	int itemId = item.getItemId();
    	if (itemId != -1)
    	{
    		int groupId = item.getGroupId();
    		Intent intent;
			boolean itemExists;
			
			// With trackOffset 0, list position 4 maps to playlist index 4.
			int trackIndex = trackOffset + itemId;

    		switch (groupId)
    		{
    			case 1:
    				// Set ringtone
    				if (ringtoneEnabled)
    					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					// Set notification sound
					if (notificationEnabled)
						setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					// Set alarm sound
					if (alarmEnabled)
						setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
    			case 4:
					// Share link to sound
					intent = null;
					if (shareEnabled)
					{
						if (playlist != null)
						{
							// getItem is called here without an isValidIndex check; the menu was
							// built only for valid indexes.
							AudioItem audioItem2 = playlist.getItem(trackIndex);
							if (audioItem2 != null)
							{
								String nowPlayingText = buildNowPlayingText(audioItem2);

								// Construct the share message
								if (nowPlayingText.length() == 0)
									nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
								
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");

								intent.putExtra("android.intent.extra.TEXT", nowPlayingText);		
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							
						if (intent != null)
							startActivity(intent);
					}
					break;
				case 6:
					// Show track info for sound
					if (playlist != null)
					{
						AudioItem audioItem2 = playlist.getItem(trackIndex);
						if (audioItem2 != null)
						{
							audioItem2.getType().isLiveStream();
							infoItem = audioItem2;
							// Opening this dialog makes onPrepareDialog start the loader for
							// infoItem.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11:
					// Download a track and play it when done
					if (playlist != null)
					{
						AudioItem audioItem2 = playlist.getItem(trackIndex);
						if (audioItem2 != null && audioItem2.isCacheable() && audioItem2.getType().isLiveStream() == false)
						{
							// A bound cache service is called directly. Otherwise the same
							// download is requested by intent, with AUTOPLAY matching the last
							// argument of startDownload (true here, false in group 12).
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem2.getUri(), false, true);
							}
							else
							{
								intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem2.getUri());
								intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					// Download a track without playing it
					if (playlist != null)
					{
						AudioItem audioItem2 = playlist.getItem(trackIndex);
						if (audioItem2 != null && audioItem2.isCacheable() && audioItem2.getType().isLiveStream() == false)
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem2.getUri(), false, false);
							}
							else
							{
								intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem2.getUri());
								intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancel the download of a track
					if (playlist != null)
					{
						// Cancelling needs the bound cache service; there is no intent fallback as
						// there is for download and delete.
						if (audioCacheService != null)
						{
							AudioItem audioItem2 = playlist.getItem(trackIndex);
							if (audioItem2 != null)
								audioCacheService.cancelDownload(audioItem2.getUri());
						}
					}
					break;
    			case 14:
					// Play newly selected sound
    				playTrack(trackIndex);
					break;
    			case 15:
					// Play newly selected sound
    				playTrack(trackIndex);
					break;
    			case 16:
					// Pause the selected track if it is the current one
					if (audioService != null && playlist != null)
					{
						// The track must be the current index of the playlist the service holds,
						// so pause and stop never act on another track.
						itemExists = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
						
						if (itemExists == true)
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
        		case 17:
					// Stop the selected track if it is the current one
					if (audioService != null && playlist != null)
					{
						itemExists = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
						
						if (itemExists == true)
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
        		case 18:
					// Set seek position to zero
					if (audioService != null && playlist != null)
					{
						// A seek to 0 happens only for the service's current track, but the
						// cache's stored progress is reset either way when the cache service is
						// bound. The list is redrawn only if something changed.
						itemExists = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);

						boolean doRefresh = false;
						if (itemExists == true)
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
							doRefresh = true;
						}
						else
						{
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
								doRefresh = true;
							}
						}
						
						if (doRefresh)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
    			case 19:
					// Delete the track from the cache
					if (playlist != null)
					{
						AudioItem audioItem2 = playlist.getItem(trackIndex);
						if (audioItem2 != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteItem(audioItem2.getUri());
							}
							else
							{
								intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem2.getUri());
								startService(intent);
							}
						}
					}
					break;
    			default:
					// Not handled here
					handled = super.onContextItemSelected(item);
					break;
    		}
    	}
    	else
    	{
    		// Not handled here
    		handled = super.onContextItemSelected(item);
    	}
		
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Builds the controls, wires the click listeners, applies the theme, restores saved state
		// and then chooses how to get the playlist. An expandable playlist is loaded through the
		// manager and arrives later by broadcast; a fixed one is built from the resource arrays at
		// once.
		super.onCreate(savedInstanceState);
		
		int pos;
		String str;
		boolean b;
		
        setContentView(R.layout.audio_list);

        // Inflate the view
        ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
        if (vs != null)
        {
        	vs.setLayoutResource(R.layout.music_controls);
        	// With NO_ID as the inflated id, the inflated controls keep the ids from their own
        	// layout, which the findViewById calls below depend on.
        	vs.setInflatedId(View.NO_ID);
        	View v = vs.inflate();
        	if (v == null)
        		vs.setVisibility(View.GONE);
        	else
        	{
	            TextView title = (TextView)v.findViewById(R.id.track_title);
	            if (title != null)
	            {
		            String hex = "#bebebe";
		            // A colour string that fails to parse throws IllegalArgumentException, and the
		            // title then keeps its layout colour.
		            try
		            {
			            int color = ColorParser.parseColor(hex);
		
						title.setTextColor(color);
		            }
		            catch(IllegalArgumentException e)
		            {
		            }
	            }
        	}

        }

		if (playButton == null)
		{
	        playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
			playButton.setOnClickListener(this);
        if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
       		prevButton.setOnClickListener(this);
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
        	nextButton.setOnClickListener(this);

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
        	shuffleBox.setOnClickListener(this);
        
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
        	repeatBox.setOnClickListener(this);
        
        // A theme id is resolved only once per instance, since it starts at -1.
        if (themeId == -1)
		    themeId = ActionBarHelper.getThemeId(this);
        
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			boolean useHomeAsUp = sThemer.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.setDisplayOptions(actionBar, false, useHomeAsUp);
		    ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = this.getListView();
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null)
        	backgroundFrosting.setBackgroundColor(0x7F333333);

        boolean restoringTrackInfo;
        if (savedInstanceState != null)
        {
	        b = savedInstanceState.getBoolean("ShowingTrackInfo");
	        this.showingTrackInfo = b;
	        
	        this.infoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
	        // Track info counts as being restored when a lookup was in progress (a saved infoItem)
	        // or the dialog was showing.
	        restoringTrackInfo = infoItem != null ? true : b;
	        
	        str = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoTitle = str;
	        str = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoAlbum = str;
	        str = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoArtist = str;
	        str = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoYear = str;
	        str = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoShoutcast = str;
	        str = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoDescription = str;
			
			pos = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.trackInfoScrollY = pos;

			str = savedInstanceState.getString("StatusText");
			this.statusText = str;
			// A saved title is shown at once, before any service broadcast arrives.
			if (statusText != null)
				this.setTrackTitle(statusText);
			
			b = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.progressPending = b;
			
			b = savedInstanceState.getBoolean("NeedRefreshAction");
			this.refreshPending = b;
			
			b = savedInstanceState.getBoolean("PlaylistIsExpandable");
			this.playlistExpandable = b;
        }
        else
        	restoringTrackInfo = false;

        playlistSyncPending = false;
        
        // If the manager is still loading or expanding for an earlier instance, no new request is
        // sent; the spinner is only shown again when it is expanding.
        boolean expanding = Audio86968_PlaylistManager.isLoadingOrExpanding(this);
        if (expanding == false)
        {
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio86968_track_types, R.array.Audio86968_track_files);
	        
	        if (playlistExpandable == true)
	        {
	        	refreshPending = true;
	        	// Showing track info forces a max age of 0; otherwise a saved playlist up to
	        	// 86,400,000 ms (24 hours) old is accepted.
	        	long maxAge = this.showingTrackInfo || restoringTrackInfo ? 0 : 24 * 60 * 60 * 1000;
	        	loadPlaylist(maxAge);
	        }
	        else
	        {
	        	playlist = new PlaylistExpander(this)
	        		.setId("Audio86968/playlist_515310_530702_86968")
		        	.setTracks(this, R.array.Audio86968_track_files, R.array.Audio86968_track_titles, R.array.Audio86968_track_descriptions, R.array.Audio86968_track_types)
		        	.setSource(PlaylistSource.AUTOMATIC)
		        	.setShuffleMode(getShuffleMode())
		        	.setRepeatMode(getRepeatMode())
		        	.setOwner(getClass().getName())
		        	.build();
	        	
				// Update the list
				refreshListAdapter(listView);
	        }
		}
		else
		{
			if (savedInstanceState == null)
				refreshPending = playlistExpandable = Playlist.isExpandable(this, R.array.Audio86968_track_types, R.array.Audio86968_track_files); 
			boolean expanding2 = Audio86968_PlaylistManager.isExpanding(this);
			if (expanding2 == true)
				showRefreshProgress();
		}
        
        // Allow the user to use the volume buttons to set the volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		// Set window properties
		WindowHelper.setup(this);
		
		// Get the current rotation
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// The rotation is read once here and kept in displayRotation.
		Display display = wm.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		int title;

		super.onCreateContextMenu(menu, v, menuInfo);
		
	    AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;

	    // The item id of each entry is the list position, not the playlist index;
	    // onContextItemSelected adds trackOffset again.
	    int trackIndex = trackOffset + acmi.position;

	    // An invalid index gives an empty menu with no header.
	    if (playlist != null && playlist.isValidIndex(trackIndex))
	    {
		    AudioItem item = playlist.getItem(trackIndex);
		    String text;
		    if (item != null)
			{
				text = item.getTitle();
				menu.setHeaderTitle(text);					
				title = R.string.audio_context_menu_track_info;
				// Track info is offered only when the item exists; the sound and share entries
				// below depend only on the flags.
				menu.add(6, acmi.position, Menu.NONE, title);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
	
			// Build the menu
			if (ringtoneEnabled && hasTelephony())
			{
				title = R.string.audio_context_menu_ringtone;
				menu.add(1, acmi.position, Menu.NONE, title);
			}
			if (notificationEnabled)
			{
				title = R.string.audio_context_menu_notification_sound;
				menu.add(2, acmi.position, Menu.NONE, title);
			}
			if (alarmEnabled)
			{
				title = R.string.audio_context_menu_alarm_sound;
				menu.add(3, acmi.position, Menu.NONE, title);
			}
			if (shareEnabled)
			{
				title = R.string.audio_context_menu_share;
				menu.add(4, acmi.position, Menu.NONE, title);
			}
	    }

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog.Builder builder;
		
		switch(id)
		{
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it each time
			// the dialog opens.
			case DIALOG_TRACK_INFO:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListenerLegacy(this))
					.setOnCancelListener(new DialogCancelListenerLegacy(this))
					;
				dialog = builder.create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO:
			{
				// The progress dialog's cancel listener handles the user aborting the lookup.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				String message = getString(R.string.getting_track_info);
				progress.setMessage(message);
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new LoadCancelListenerLegacy(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem menuItem;
		ShareActionProvider shareActionProvider;

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// Set the share action provider
		if (shareActionEnabled)
		{
			menuItem = menu.findItem(R.id.share);
			if (menuItem != null)
			{
				shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.a(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item stays only when refreshPending is set. A spinner queued earlier is
		// shown as soon as the item exists.
		if (refreshPending)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		// onDestroy cancels the info lookup and drops the service and image references; unbinding
		// and unregistering have already been done in onStop.
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService localService = audioService;
		
		if (infoLoader != null)
		{
			infoLoader.cancel(true);
			infoLoader = null;
		}
		
		infoItem = null;
		
		audioService = null;
		
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A negative index is ignored, but the superclass is still told of the click.
		int trackIndex = trackOffset + position;
		if (trackIndex >= 0)
			playTrack(trackIndex);
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		int id;
        
    	id = item.getItemId();
    	switch (id)
    	{
    		case R.id.stop:
				// Stop audio service
				if (this.audioService != null)
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
    			handled = true;
    			break;
    		case R.id.refresh:
				// Update the playlist
    			handled = true;
				// The scroll position is saved first, so refreshListAdapter can restore it once
				// the expanded list arrives.
				saveListPosition();
				expandPlaylist();
    			break;
    			
    		case R.id.share:
    			// Share link to sound
				Intent i = createShareIntent();
				startActivity(i);
    			handled = true;
    			break;
    			
    		// The shuffle cases leave handled false, so the item is still offered to
    		// ActionBarHelper and then the superclass afterwards.
    		case R.id.shuffle_mode_on:
    			// Set shuffle mode on
    			setShuffleMode(ShuffleMode.SHUFFLE, null);
    			break;

    		case R.id.shuffle_mode_off:
    			// Set shuffle mode off
    			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
    			break;

    		// The repeat items act only with a playlist; without one they fall through to the
    		// later handlers.
    		case R.id.repeat_mode_off:
    			// Turn off repeat mode
   				if (playlist != null)
   				{
	       			setRepeatMode(RepeatMode.OFF, null);
	    			handled = true;
   				}
    			break;
    			
    		case R.id.repeat_mode_single:
    			// Set single track repeat mode on
	   			if (playlist != null)
	   			{
		   			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			handled = true;
	   			}
    			break;
    			
    		case R.id.repeat_mode_all:
    			// Set playlist repeat mode on
	   			if (playlist != null)
	   			{
		   			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			handled = true;
	   			}
    			break;
    			
    		// Always shows the no_current_track toast and counts as handled.
    		case R.id.goto_current_track:
    			if (playlist != null)
    			{
    				AudioService localService = audioService;
    			}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
    			break;
    	}

		// If not handled so far, give the ActionBar helper a chance to handle it
		if (handled == false)
			handled = ActionBarHelper.handleOptionsItem(this, item);
			
    	if (handled == false)
    		handled = super.onOptionsItemSelected(item);
    	
    	return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
				
		// The list position and player state are saved on every pause, so refreshListAdapter can
		// restore them later.
		saveListPosition();
		
		configChanging = false;
	}

	private void saveListPosition()
	{
		// The first visible row and its pixel offset: a row scrolled 12 px above the top stores
		// top = -12.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null)
		{
			SharedPreferences.Editor editor = state.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
			
				if (playlist != null)
				{
					// The player state name and current index are stored next to the scroll
					// position in the same preferences file.
					PlayerState playerState = playlist.getPlayerState();
					editor.putString("playerState", playerState.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		View view;
		ScrollView scroller;
		TextView textView;

		if (id == DIALOG_TRACK_INFO)
		{
			// The view exists only after onCreateDialog has inflated it, and nothing is filled
			// unless the dialog is meant to show.
			if (showingTrackInfo == false || trackInfoView == null)
				return;
			
			// Update track name
			textView = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (textView != null)
			{
				// A missing title shows the track_has_no_title text; the other sections are hidden
				// when empty instead.
				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					textView.setText(trackInfoTitle);
				else
					textView.setText(getString(R.string.track_has_no_title));
			}
			
			// Update artist name if specified
			view = trackInfoView.findViewById(R.id.artist_heading);
			View view2 = trackInfoView.findViewById(R.id.artist_line);
			textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
			// Each optional section has a heading, a line and a text view, and all three are shown
			// or hidden together.
			if (trackInfoArtist != null && trackInfoArtist.length() > 0)
			{
				if (view != null)
					view.setVisibility(View.VISIBLE);
				if (view2 != null)
					view2.setVisibility(View.VISIBLE);
				
				if (textView != null)
				{
					textView.setText(trackInfoArtist);
					textView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (view != null)
					view.setVisibility(View.GONE);
				if (view2 != null)
					view2.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			
			// Update album name if specified
			view = trackInfoView.findViewById(R.id.album_heading);
			view2 = trackInfoView.findViewById(R.id.album_line);
			textView = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
			{
				if (view != null)
					view.setVisibility(View.VISIBLE);
				if (view2 != null)
					view2.setVisibility(View.VISIBLE);
				if (textView != null)
				{
					textView.setText(trackInfoAlbum);
					textView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (view != null)
					view.setVisibility(View.GONE);
				if (view2 != null)
					view2.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			
			// Update date (year) if specified
			view = trackInfoView.findViewById(R.id.year_heading);
			view2 = trackInfoView.findViewById(R.id.year_line);
			textView = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0)
			{
				if (view != null)
					view.setVisibility(View.VISIBLE);
				if (view2 != null)
					view2.setVisibility(View.VISIBLE);
				
				if (textView != null)
				{
					textView.setText(trackInfoYear);
					textView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (view != null)
					view.setVisibility(View.GONE);
				if (view2 != null)
					view2.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}

			// Update shoutcast info if specified
			view = trackInfoView.findViewById(R.id.shoutcast_heading);
			view2 = trackInfoView.findViewById(R.id.shoutcast_line);
			textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
			{
				if (view != null)
					view.setVisibility(View.VISIBLE);
				if (view2 != null)
					view2.setVisibility(View.VISIBLE);
				if (textView != null)
				{
					textView.setText(trackInfoShoutcast);
					textView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (view != null)
					view.setVisibility(View.GONE);
				if (view2 != null)
					view2.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			
			// Update description if specified
			view = trackInfoView.findViewById(R.id.description_heading);
			view2 = trackInfoView.findViewById(R.id.description_line);
			textView = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0)
			{
				if (view != null)
					view.setVisibility(View.VISIBLE);
				if (view2 != null)
					view2.setVisibility(View.VISIBLE);
				if (textView != null)
				{
					textView.setText(trackInfoDescription);
					textView.setVisibility(View.VISIBLE);

					// Force ScrollView to the top
					scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scroller != null)
						scroller.post(new ScrollRunnableLegacy(this, scroller));
				}
			}
			else
			{
				if (view != null)
					view.setVisibility(View.GONE);
				if (view2 != null)
					view2.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// Run task to load the track info
			
			AudioItem item = this.infoItem;
			
			// Chooses the loader by source. Live streams go to StreamInfoTask by URI, asset tracks to
			// MetadataLoadTask with a file descriptor, and other files to FileInfoLoader by path.
			// infoLoader holds whichever one is running. With no item, TrackInfoErrorRunnableLegacy is
			// posted instead.
			if (item != null)
			{
				if (item.getType().isLiveStream() == true)
				{
					infoItem = item;
					MetadataCallback2 callback = new MetadataCallback2(this, item);
					StreamInfoTask task = new StreamInfoTask(callback);
					infoLoader = task;
					task.execute(item.getUri());
				}
				else
				{
					infoItem = item;
					TrackInfoCallbackLegacy callback = new TrackInfoCallbackLegacy(this, item);
					boolean isAsset = item.isAsset();
					if (isAsset)
					{
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoLoader = task;
						try
						{
							String sourceUri = item.getUri();
							if (playlist == null)
								throw new IOException("No playlist");
							String playlistPath = playlist.getFolder();
							String trackFile;
							// An empty folder means the URI is the asset path itself; folder "a"
							// and URI "b.mp3" give "a/b.mp3".
							if (playlistPath == null || "".equals(playlistPath))
							{
								trackFile = sourceUri;
							}
							else
							{
								trackFile = playlistPath + "/" + sourceUri;
							}
	
							AssetFileDescriptor trackFd = getAssets().openFd(trackFile);
			
							task.execute(trackFd);
						}
						catch(IOException e)
						{
							// An asset that cannot be opened clears the loader and the item, then
							// posts TrackInfoRunnableLegacy with the item, so the dialog still
							// gets an answer.
							e.printStackTrace();
							infoLoader = null;
							infoItem = null;
							if (handler != null)
								handler.post(new TrackInfoRunnableLegacy(this, item));
						}
					}
					else
					{
						FileInfoLoader task = new FileInfoLoader(callback);
						infoLoader = task;
						String fileName = item.getUri();
						task.execute(fileName);
					}
				}
			}
			else if (handler != null)
				handler.post(new TrackInfoErrorRunnableLegacy(this));
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat preferences each time
	 * the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		SubMenu subMenu;
		MenuItem menuItem;
		
		menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null)
		{
			subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				ShuffleMode prefMode = getShuffleMode();
				// Update check marks based on preference
				int itemResId = prefMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

				menuItem = subMenu.findItem(itemResId);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null)
		{
			subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				
				// Update check marks based on preference
				int itemResId;
				switch (repeatMode)
				{
					case OFF:
						itemResId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemResId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemResId = R.id.repeat_mode_all;
						break;
					default:
						itemResId = R.id.repeat_mode_off;
						break;
				}

				menuItem = subMenu.findItem(itemResId);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only an expandable playlist is refreshed on restart: EXPANDED expands again, SAVED
		// reloads with a max age of 24 hours, and any other status leaves the list as it is.
		if (playlistExpandable)
		{
			// Re-expand or reload the playlist depending on its last status
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio86968_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied once in onResume and then cleared, so later resumes keep the
		// user's scroll.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// infoItem is saved only while set, so a restored null means no lookup was in progress.
		if (infoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null)
		{
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null)
			{
				// The scroll offset is taken only while the dialog is showing; otherwise the last
				// stored value is saved.
				trackInfoScrollY = v.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityTracker.onStart(this);

		// Apply theme
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// The player type is read on each start.
		playerType = PodcastPreferences.getPlayerType(this);
        
		// Connect to playback service
		if (serviceBound == false && bindRequested == false)
		{
			bindRequested = true;
			Intent intent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register a receiver to listen for playback state changes and update UI appropriately
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
		    intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
		    intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
		    intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
			
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio86968$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			    registerReceiver(audioServiceReceiver, intentFilter);
		}

		// Register a receiver for 'ringtone set' broadcasts
		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
		    intentFilter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
			
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		    ringtoneReceiver = new Audio86968$SetRingtoneReceiver(this);
		    if (ringtoneReceiver != null)
		    	registerReceiver(ringtoneReceiver, intentFilter);
		}

		// Register a receiver for playlist manager broadcasts
		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast.ERROR");
			
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio86968$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}

		// Brings the bar up to date with whatever the service is doing when the activity becomes
		// visible.
		updateSeekBar();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding, so its own
		// write is not overlapped.
		if (playlistExpandable && Audio86968_PlaylistManager.isSavingOrExpanding(this) == false)
			savePlaylist();

		
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// Both connections are unbound together, whichever binding was requested.
		if (serviceBound == true || bindRequested == true)
		{
			unbindService(playerConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		// Unregister the playback state receiver
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		// Unregister the ringtone feedback receiver
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		// Unregister the playlist manager receiver
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped so the next onStart and updateSeekBar look them up again.
		trackTitleView = null;
		
		seekBar = null;

		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
        AudioService localService = audioService;
	}

	
}
