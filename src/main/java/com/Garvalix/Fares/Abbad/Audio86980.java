package com.Garvalix.Fares.Abbad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

/**
 * List screen for one playlist of tracks, with playback controls. It keeps its own Playlist and
 * hands it to the bound AudioService when playing. Most controls act on the service only when the
 * service holds this same playlist; see isPlayingCurrentPlaylist.
 */
public class Audio86980
extends SherlockListActivity
implements View.OnClickListener
{
  private static boolean autoSwitchEnabled = true;
  private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
  private Audio86980$PlaylistManagerReceiver playlistManagerReceiver;
  private CacheStateRefreshTask playlistSaveTask;
  private View trackInfoView;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  AudioItem trackInfoItem;
  TrackInfoTask trackInfoTask;
  private boolean playlistExpandable;
  boolean resetListScroll;
  private boolean pausedForConfigChange;
  private Parcelable listState;
  private MenuItem refreshMenuItem;
  private boolean refreshProgressPending;
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * Offset added to list adapter positions to get playlist indices. Context menu item ids carry
   * the raw adapter position and onContextItemSelected adds this offset back, so both places must
   * use the same value.
   */
  private int listOffset;
  Playlist playlist;
  TrackInfoTask playlistLoadTask;
  SeekBar seekBar;
  TextView timeCurrentView;
  private TextView timeTotalView;
  private TextView trackTitleView;
  private ImageView background;
  private ImageButton playButton;
  private ImageButton pauseButton;
  String statusText;
  AudioService audioService;
  private Audio86980$AudioServiceReceiver audioServiceReceiver;
  boolean audioServiceBound;
  AudioCacheService audioCacheService;
  private Audio86980$SetRingtoneReceiver setRingtoneReceiver;
  int themeStyle = -1;
  PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  /**
   * bindPending stops onStart and playTrack from starting a second bind while one is outstanding.
   * onStop clears both flags after unbinding.
   */
  boolean serviceBound = false;
  private boolean bindPending = false;
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean playbackRequested = false;
  private final Handler handler = new Handler();
  private int displayRotation = -1;
  private ServiceConnection audioServiceConnection = new AudioServiceConnection6(this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection11(this);
  /**
   * Started while paused and stopped on any other player state. Stopping also forces the current
   * time view visible again.
   */
  ProgressTicker progressUpdater = new ProgressTicker(new ControlVisibilityToggleRunnable(this));
  /**
   * Posted on the seek bar 1000 ms ahead from updateSeekBar, only while the service is playing.
   */
  Runnable seekUpdateRunnable = new ProgressUpdateRunnable4(this);
  
  static String formatTime(int paramInt)
  {
    return TimeFormatter.format(paramInt);
  }
  
  /**
   * Builds share text for one item. A null item or one with neither title nor URI gives an empty
   * string.
   */
  private String getListeningText(AudioItem paramAudioItem)
  {
    String str1;
    if (paramAudioItem != null)
    {
      str1 = paramAudioItem.getTitle();
      if ((str1 != null) && (str1.length() > 0))
      {
        String str2 = paramAudioItem.getArtist();
        String str3 = paramAudioItem.getAlbum();
        String str4 = paramAudioItem.getYear();
        boolean bool1 = (str2 != null) && (str2.length() > 0);
        boolean bool2 = (str3 != null) && (str3.length() > 0);
        boolean bool3 = (str4 != null) && (str4.length() > 0);
        // Parentheses are added only when artist, album or year is present. Title "T" with artist
        // "A" and year "Y" gives "T (A, Y)"; with only album "B" it gives "T (B)".
        if ((bool1) || (bool2) || (bool3))
        {
          String str5 = str1 + " (";
          if (bool1)
          {
            str5 = str5 + str2;
            if (bool2) {
              str5 = str5 + ", " + str3;
            }
            if (bool3) {
              str5 = str5 + ", " + str4;
            }
          }
          else if (bool2)
          {
            str5 = str5 + str3;
            if (bool3) {
              str5 = str5 + ", " + str4;
            }
          }
          else if (bool3)
          {
            str5 = str5 + str4;
          }
          str1 = str5 + ")";
        }
        // The title is non-empty on this path, so the URI always follows a separating space.
        if (paramAudioItem.showsUri())
        {
          if (str1.length() > 0) {
            str1 = str1 + " ";
          }
          str1 = str1 + paramAudioItem.getUri();
        }
      }
      else
      {
        // Without a title the URI alone is used, or an empty string if that is missing too.
        String str6 = paramAudioItem.getUri();
        if ((str6 != null) && (str6.length() > 0)) {
          str1 = paramAudioItem.getUri();
        } else {
          str1 = "";
        }
      }
    }
    else
    {
      str1 = "";
    }
    // The result always goes through the listening_to format, even when the argument is empty.
    return (str1.length() > 0) ? getString(R.string.listening_to, str1) : "";
  }
  
  /**
   * Asks SetRingtoneService to set the track at playlist index paramInt1 as type paramInt2: 1
   * ringtone, 2 notification, 4 alarm, as in RingtoneManager. Checks run in order: external
   * storage mounted, playlist present, index valid, not a live stream, and ringtone only on a
   * device with a phone radio. Each failure shows a long toast and stops there.
   */
  private void setAsRingtone(int paramInt1, int paramInt2)
  {
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        AudioItem localAudioItem;
        if (playlist.isValidIndex(paramInt1)) {
          localAudioItem = playlist.getItem(paramInt1);
        } else {
          localAudioItem = null;
        }
        if (localAudioItem != null)
        {
          if (localAudioItem.getType().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(paramInt2)), 1).show();
          }
          else if ((!isCellularPhone()) && (paramInt2 == 1))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
          }
          else
          {
            Intent localIntent = new Intent(this, SetRingtoneService.class);
            localIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", localAudioItem);
            localIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            localIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", paramInt2);
            startService(localIntent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(paramInt2)), 1).show();
    }
  }
  
  /**
   * Asks the playlist manager service to load Audio86980_playlist.json, passing paramLong as the
   * maximum age in milliseconds. The outcome reaches PlaylistManagerReceiver as PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long paramLong)
  {
    Intent localIntent = new Intent("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.LOAD", null, this, Audio86980_PlaylistManager.class);
    localIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86980_playlist.json");
    localIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
    startService(localIntent);
  }
  
  /**
   * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps one
   * adapter. A null list view does nothing.
   */
  private void updateListAdapter(ListView paramListView)
  {
    if (paramListView != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86980));
      }
      else
      {
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(playlist);
        }
      }
      // Restores the scroll saved by savePlaybackPosition. Before any save, both values default to
      // 0, the top of the list.
      SharedPreferences localSharedPreferences = getPreferences(0);
      if (localSharedPreferences != null)
      {
        int j = localSharedPreferences.getInt("listIndex", 0);
        int k = localSharedPreferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(j, k);
      }
      // One-shot autoplay: starts track 0 when the service is idle, or active with a different
      // playlist. The flag is then cleared so later refreshes do not restart playback.
      if ((resetListScroll) && (playlist != null) && (audioService != null))
      {
        boolean bool = playlist.isSamePlaylist(audioService.getPlaylist());
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!bool))) {
          playTrack(0);
        }
        resetListScroll = false;
      }
    }
  }
  
  static void refreshList(Audio86980 paramAudio, ListView paramListView)
  {
    paramAudio.updateListAdapter(paramListView);
  }
  
  private void updateShuffleIndicator(ShuffleMode paramShuffleMode)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (localImageView != null)
    {
      switch (paramShuffleMode)
      {
      case SEQUENTIAL: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }
  
  /**
   * Applies the mode to the activity playlist and to the service's playlist, updates the
   * indicator, persists the mode and toasts paramString. A null or empty paramString shows
   * nothing.
   */
  private void setShuffleMode(ShuffleMode paramShuffleMode, String paramString)
  {
    if (playlist != null)
    {
      playlist.setShuffleMode(paramShuffleMode);
      if (paramShuffleMode == ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist localPlaylist1;
    if (audioService != null) {
      localPlaylist1 = audioService.getPlaylist();
    } else {
      localPlaylist1 = null;
    }
    if (localPlaylist1 != null)
    {
      localPlaylist1.setShuffleMode(paramShuffleMode);
      // The service playlist is reshuffled only when its order differs from the activity playlist.
      // When both already share one order, the tracks are shuffled once, not twice.
      if ((paramShuffleMode == ShuffleMode.SHUFFLE) && ((playlist == null) || (!localPlaylist1.hasSameOrder(playlist)))) {
        localPlaylist1.shuffle();
      }
    }
    updateShuffleIndicator(paramShuffleMode);
    // Uses the named preferences file read by getShuffleMode, not this activity's getPreferences
    // file. The file name and key must match there.
    SharedPreferences localSharedPreferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        // Stored as the enum name and read back with ShuffleMode.valueOf.
        localEditor.putString("PLAYLIST_MODE", paramShuffleMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0)) {
      showToast(paramString);
    }
  }
  
  private void updateRepeatIndicator(RepeatMode paramRepeatMode)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_repeat);
    if (localImageView != null)
    {
      switch (paramRepeatMode)
      {
      case OFF: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }
  
  /**
   * Same pattern as setShuffleMode: service, playlist, indicator, preference, then an optional
   * toast.
   */
  private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
  {
    if (audioService != null) {
      audioService.setRepeatMode(paramRepeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(paramRepeatMode);
    }
    updateRepeatIndicator(paramRepeatMode);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0)) {
      showToast(paramString);
    }
  }
  
  /**
   * One Toast is reused, so rapid mode changes replace the text on screen instead of queueing
   * several toasts.
   */
  private void showToast(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0))
    {
      if (toast == null) {
        toast = Toast.makeText(this, "", 0);
      }
      if (toast != null)
      {
        toast.setText(paramString);
        toast.show();
      }
    }
  }
  
  /**
   * Exactly one of play and pause is visible; 0 is VISIBLE and 8 is GONE. Pause shows only when
   * paramBoolean is true and the service holds this activity's playlist; otherwise play shows.
   */
  private void updatePlayPauseButtons(boolean paramBoolean)
  {
    boolean bool = false;
    if ((paramBoolean) && (isPlayingCurrentPlaylist())) {
      bool = true;
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null)
    {
      if (bool) {
        playButton.setVisibility(8);
      } else {
        playButton.setVisibility(0);
      }
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null)
    {
      if (bool) {
        pauseButton.setVisibility(0);
      } else {
        pauseButton.setVisibility(8);
      }
    }
  }
  
  /**
   * True only when the cache service is bound, the key is non-empty and a file exists at the cache
   * path for it.
   */
  static boolean isCached(Audio86980 paramAudio, String paramString)
  {
    return (paramAudio.audioCacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(paramAudio.audioCacheService.getFilePath(paramString)).exists());
  }
  
  /**
   * Selects index paramInt and asks the service to play it. getListAdapter() must already be set,
   * since it is read without a null check.
   */
  private void playTrack(int paramInt)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(paramInt);
    }
    AudioItem localAudioItem = (AudioItem)getListAdapter().getItem(paramInt);
    if ((localAudioItem == null) || (audioService == null)) {
      return;
    }
    audioService.setPlaylist(playlist);
    audioService.refresh();
    audioService.setAutoResume(false);
    Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    localIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", paramInt);
    startService(localIntent);
    // Dropping the cached title view makes the next updateSeekBar look it up again and take the
    // title from the service.
    trackTitleView = null;
    // When not yet bound, binding starts and the seek bar is left untouched; otherwise it is
    // refreshed now.
    if (!serviceBound)
    {
      bindPending = true;
      bindService(localIntent, audioServiceConnection, 1);
      return;
    }
    updateSeekBar();
  }
  
  /* Hands the playlist that was just loaded to the audio service, keeping the service's current track selected. */
  static void syncServicePlaylist(Audio86980 paramAudio, Playlist paramPlaylist)
  {
    if ((paramAudio.audioService != null) && (paramPlaylist != null))
    {
      Playlist localPlaylist = paramAudio.audioService.getPlaylist();
      if (localPlaylist != null)
      {
        // If the service's playlist matches the activity's previous playlist, the index is not
        // reconciled. Otherwise the service must hold the same playlist as paramPlaylist, or
        // nothing is handed over.
        if (!localPlaylist.equals(paramAudio.playlist))
        {
          if (!localPlaylist.isSamePlaylist(paramPlaylist)) {
            return;
          }
          // The service's index is kept only if its item is the service's current item. Otherwise
          // the current item is looked up in the new playlist, first as an item, then by URI. A
          // result of -1 or out of range leaves paramPlaylist's own index unchanged.
          int i = localPlaylist.getCurrentIndex();
          if ((i == -1) || (!AudioItem.isSame(localPlaylist.getItem(i), paramAudio.audioService.getCurrentItem())))
          {
            AudioItem localAudioItem = paramAudio.audioService.getCurrentItem();
            if (localAudioItem != null)
            {
              i = paramPlaylist.indexOf(localAudioItem);
              if (i == -1) {
                i = paramPlaylist.indexOfUri(localAudioItem.getUri());
              }
            }
            else
            {
              i = -1;
            }
          }
          if (paramPlaylist.isValidIndex(i)) {
            paramPlaylist.setCurrentIndex(i);
          }
        }
        // Copies the service's player state onto the new playlist before it replaces the service's
        // playlist.
        paramPlaylist.setPlayerState(paramAudio.audioService.getState());
      }
      // Also reached when the service has no playlist yet.
      paramAudio.audioService.setPlaylist(paramPlaylist);
      paramAudio.audioService.refresh();
    }
  }
  
  static void showPlayState(Audio86980 paramAudio, boolean paramBoolean)
  {
    paramAudio.updatePlayPauseButtons(paramBoolean);
  }
  
  private void setTotalTimeText(String paramString)
  {
    if (timeTotalView == null) {
      timeTotalView = ((TextView)findViewById(R.id.time_total));
    }
    if (timeTotalView != null) {
      timeTotalView.setText(paramString);
    }
  }
  
  /**
   * Maps 1, 2 and 4 to display names. Any other type throws IllegalArgumentException.
   */
  private String getRingtoneTypeName(int paramInt)
  {
    String str;
    switch (paramInt)
    {
    case 1: 
      str = getString(R.string.ringtone);
      break;
    case 2: 
      str = getString(R.string.notification_sound);
      break;
    case 4: 
      str = getString(R.string.alarm_sound);
      break;
    default: 
      throw new IllegalArgumentException("Invalid type: " + paramInt);
    }
    return str;
  }
  
  private void setCurrentTimeText(String paramString)
  {
    if (timeCurrentView == null) {
      timeCurrentView = ((TextView)findViewById(R.id.time_current));
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(paramString);
    }
  }
  
  static AudioItem clearTrackInfoItem(Audio86980 paramAudio)
  {
    paramAudio.trackInfoItem = null;
    return null;
  }
  
  /**
   * statusText is kept even when the view is missing, so onSaveInstanceState can save it and
   * onCreate restore it.
   */
  final void setTrackTitle(String paramString)
  {
    statusText = paramString;
    if (trackTitleView == null) {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null) {
      trackTitleView.setText(paramString);
    }
  }
  
  static int resetTrackInfoScroll(Audio86980 paramAudio)
  {
    paramAudio.trackInfoScrollY = 0;
    return 0;
  }
  
  /**
   * Builds a playlist with the current modes but no tracks added, and asks the playlist manager to
   * fill it from the track resource arrays and save it afterwards. The playlist goes through the
   * manager's static setter before the service is started. A null build shows a toast and only
   * rebinds the list to the existing playlist.
   */
  final void expandPlaylist()
  {
    Intent localIntent = new Intent("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86980_PlaylistManager.class);
    Playlist localPlaylist = new PlaylistExpander(this).setId("Audio86980/playlist_515310_530702_86980").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    if (localPlaylist != null)
    {
      Audio86980_PlaylistManager.setCurrentPlaylist(localPlaylist);
      localIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86980_track_files);
      localIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86980_track_titles);
      localIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86980_track_descriptions);
      localIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86980_track_types);
      localIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86980_playlist.json");
      localIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(localIntent);
      // The spinner stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
      // ERROR_EXPANDING status, or until onStop.
      showRefreshProgress();
      return;
    }
    Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
    updateListAdapter(getListView());
  }
  
  static TrackInfoTask clearTrackInfoTask(Audio86980 paramAudio)
  {
    paramAudio.trackInfoTask = null;
    return null;
  }
  
  /**
   * The stored preference wins. The playlist, the service and then OFF are used only when
   * preferences are unavailable. A stored name that is not a RepeatMode constant makes valueOf
   * throw IllegalArgumentException.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode localRepeatMode = null;
    SharedPreferences localSharedPreferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", 0);
    if (localSharedPreferences != null) {
      localRepeatMode = RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (localRepeatMode == null)
    {
      if (playlist != null) {
        localRepeatMode = playlist.getRepeatMode();
      } else if (audioService != null) {
        localRepeatMode = audioService.getRepeatMode();
      } else {
        localRepeatMode = RepeatMode.OFF;
      }
    }
    return localRepeatMode;
  }
  
  /**
   * Same order as getRepeatMode: preference, then playlist, then service, then SEQUENTIAL.
   */
  final ShuffleMode getShuffleMode()
  {
    ShuffleMode localShuffleMode = null;
    SharedPreferences localSharedPreferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", 0);
    if (localSharedPreferences != null) {
      localShuffleMode = ShuffleMode.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
    }
    if (localShuffleMode == null)
    {
      if (playlist != null) {
        localShuffleMode = playlist.getShuffleMode();
      } else if (audioService != null) {
        localShuffleMode = audioService.getShuffleMode();
      } else {
        localShuffleMode = ShuffleMode.SEQUENTIAL;
      }
    }
    return localShuffleMode;
  }
  
  /**
   * Saves the first visible row and its top offset. For example, row 5 scrolled up 20 pixels
   * stores 5 and -20, which setSelectionFromTop restores exactly. With no child view the offset is
   * 0. Player state and current track are saved only when a playlist exists.
   */
  private void savePlaybackPosition()
  {
    int i = getListView().getFirstVisiblePosition();
    View localView = getListView().getChildAt(0);
    int j = localView == null ? 0 : localView.getTop();
    SharedPreferences localSharedPreferences = getPreferences(0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putInt("listIndex", i);
        localEditor.putInt("listTop", j);
        if (playlist != null)
        {
          localEditor.putString("playerState", playlist.getPlayerState().name());
          localEditor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        localEditor.commit();
      }
    }
  }
  
  static void showCurrentTime(Audio86980 paramAudio, String paramString)
  {
    paramAudio.setCurrentTimeText(paramString);
  }
  
  /**
   * Gate for controls that act on the service: true only when the service is bound and its
   * playlist is this activity's playlist.
   */
  final boolean isPlayingCurrentPlaylist()
  {
    return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
  }
  
  /**
   * Does nothing until the time view has been looked up. Otherwise it stops the ticker and leaves
   * the time visible.
   */
  static void stopBlinking(Audio86980 paramAudio)
  {
    if ((paramAudio.progressUpdater != null) && (paramAudio.timeCurrentView != null))
    {
      paramAudio.progressUpdater.stop();
      paramAudio.timeCurrentView.setVisibility(0);
    }
  }
  
  /**
   * A missing TelephonyManager counts as a phone. Otherwise any phone type other than none (0)
   * does.
   */
  private boolean isCellularPhone()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
  }
  
  /**
   * Prefers the service's now-playing text while it is prepared, skipping the no_track
   * placeholder. Next comes the playlist's current item, and last the app name. The item URI is
   * appended only for items marked for URI sharing.
   */
  private Intent createShareIntent()
  {
    String str1 = "";
    if ((audioService != null) && (audioService.isPrepared()))
    {
      String str2 = audioService.getNowPlayingText();
      if ((str2 != null) && (str2.length() > 0) && (!str2.equals(getString(R.string.no_track)))) {
        str1 = getString(R.string.listening_to, str2);
      }
      AudioItem localAudioItem = audioService.getCurrentItem();
      if ((localAudioItem != null) && (localAudioItem.showsUri()))
      {
        if (str1.length() > 0) {
          str1 = str1 + " ";
        }
        str1 = str1 + localAudioItem.getUri();
      }
    }
    if ((str1.length() == 0) && (playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      str1 = getListeningText(playlist.getCurrentItem());
    }
    String str3 = str1.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle)) : str1;
    Intent localIntent = new Intent("android.intent.action.SEND");
    localIntent.setType("text/plain");
    localIntent.putExtra("android.intent.extra.TEXT", str3);
    return localIntent;
  }
  
  /**
   * If the refresh menu item does not exist yet, only the request is recorded. onCreateOptionsMenu
   * shows it once the item exists, and the flag survives recreation through the saved bundle.
   */
  private void showRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshProgressPending = false;
      return;
    }
    refreshProgressPending = true;
  }
  
  /**
   * Looks up the seek bar if needed, then sets the progress to zero and the time text to 0:00.
   */
  static void resetProgress(Audio86980 paramAudio)
  {
    if (paramAudio.seekBar == null) {
      paramAudio.seekBar = ((SeekBar)paramAudio.findViewById(R.id.seekbar));
    }
    if (paramAudio.seekBar != null) {
      paramAudio.seekBar.setProgress(0);
    }
    paramAudio.setCurrentTimeText("0:00");
  }
  
  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    refreshProgressPending = false;
  }
  
  /**
   * Re-finds the seek bar on every call, because onStop drops the reference. It is enabled only
   * while the service holds this playlist.
   */
  final void updateSeekBar()
  {
    seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (seekBar != null)
    {
      if ((audioService != null) && (isPlayingCurrentPlaylist()))
      {
        seekBar.setEnabled(true);
        if (audioService.isPrepared())
        {
          // Max and progress take the service's duration and position directly. A value of -1 from
          // either is shown as 0:00.
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int i = audioService.getPosition();
          if (i != -1)
          {
            seekBar.setProgress(i);
            setCurrentTimeText(TimeFormatter.format(i));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          int j = audioService.getDuration();
          if (j != -1) {
            setTotalTimeText(TimeFormatter.format(j));
          } else {
            setTotalTimeText("0:00");
          }
          // Queues seekUpdateRunnable 1000 ms later, but only while playing.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(seekUpdateRunnable, 1000L);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        // A new listener is attached on every call.
        seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarChangeListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else
      {
        seekBar.setEnabled(false);
      }
    }
  }
  
  /**
   * Hands the current playlist to the manager through its static setter and asks it to write
   * Audio86980_playlist.json, the file loadPlaylist reads.
   */
  final void savePlaylist()
  {
    Intent localIntent = new Intent("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.SAVE", null, this, Audio86980_PlaylistManager.class);
    localIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86980_playlist.json");
    Audio86980_PlaylistManager.setCurrentPlaylist(playlist);
    startService(localIntent);
  }
  
  static void startBlinking(Audio86980 paramAudio)
  {
    if (paramAudio.progressUpdater != null) {
      paramAudio.progressUpdater.start();
    }
  }
  
  static void refreshModeIndicators(Audio86980 paramAudio)
  {
    paramAudio.updateShuffleIndicator(paramAudio.getShuffleMode());
    paramAudio.updateRepeatIndicator(paramAudio.getRepeatMode());
  }
  
  static void playFirstTrack(Audio86980 paramAudio)
  {
    paramAudio.playTrack(0);
  }
  
  static boolean clearAutoPlay(Audio86980 paramAudio)
  {
    paramAudio.resetListScroll = false;
    return false;
  }
  
  static TrackInfoTask clearPlaylistLoadTask(Audio86980 paramAudio)
  {
    paramAudio.playlistLoadTask = null;
    return null;
  }
  
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }
  
  @Override
  public void onBackPressed()
  {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (paramView == null) {
      return;
    }
    int i = paramView.getId();
    if (i == R.id.play)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        Intent localIntent5 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        // With no playlist, index 0 is sent.
        localIntent5.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        localIntent5.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
        startService(localIntent5);
      }
    }
    else if (i == R.id.pause)
    {
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
    }
    else if (i == R.id.stop)
    {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    }
    else if (i == R.id.prev)
    {
      // When the service holds this playlist it changes tracks itself. Otherwise only the local
      // cursor moves and the list is redrawn, without starting playback.
      if (isPlayingCurrentPlaylist())
      {
        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
      }
      else if (playlist != null)
      {
        playlist.moveToPrevious();
        BaseAdapter localBaseAdapter3 = (BaseAdapter)getListAdapter();
        if (localBaseAdapter3 != null) {
          localBaseAdapter3.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (i == R.id.next)
    {
      if (isPlayingCurrentPlaylist())
      {
        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
      }
      else if (playlist != null)
      {
        playlist.moveToNext(TrackAdvance.MANUAL);
        BaseAdapter localBaseAdapter2 = (BaseAdapter)getListAdapter();
        if (localBaseAdapter2 != null) {
          localBaseAdapter2.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (i == R.id.indicator_shuffle_box)
    {
      if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
        setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (i == R.id.indicator_repeat_box)
    {
      // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
      RepeatMode localRepeatMode = getRepeatMode();
      switch (localRepeatMode)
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
      default: 
        break;
      }
    }
  }
  
  /**
   * Item ids are adapter positions; adding listOffset gives the playlist index. The group id
   * selects the action. An id of -1 or an unknown group goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();
    boolean bool;
    if (i != -1)
    {
      int j = listOffset + i;
      switch (paramMenuItem.getGroupId())
      {
      case 1: 
        if (ringtoneEnabled) {
          setAsRingtone(j, 1);
        }
        break;
      case 2: 
        if (notificationEnabled) {
          setAsRingtone(j, 2);
        }
        break;
      // Group 3 maps to type 4, the alarm type in getRingtoneTypeName.
      case 3: 
        if (alarmEnabled) {
          setAsRingtone(j, 4);
        }
        break;
      case 4: 
        if (shareEnabled)
        {
          Intent localIntent = null;
          if (playlist != null)
          {
            AudioItem localAudioItem = playlist.getItem(j);
            if (localAudioItem != null)
            {
              String str = getListeningText(localAudioItem);
              if (str.length() == 0) {
                str = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
              }
              localIntent = new Intent("android.intent.action.SEND");
              localIntent.setType("text/plain");
              localIntent.putExtra("android.intent.extra.TEXT", str);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
          }
          if (localIntent != null) {
            startActivity(localIntent);
          }
        }
        break;
      case 6: 
        // Only stores the item and opens dialog 3; the lookup itself starts in onPrepareDialog.
        if (playlist != null)
        {
          AudioItem localAudioItem6 = playlist.getItem(j);
          if (localAudioItem6 != null)
          {
            localAudioItem6.getType().isLiveStream();
            trackInfoItem = localAudioItem6;
            showDialog(3);
          }
        }
        break;
      case 11: 
        if (playlist != null)
        {
          AudioItem localAudioItem3 = playlist.getItem(j);
          // Only cacheable, non-stream items are downloaded. With the cache service bound it is
          // called directly; otherwise a DOWNLOAD intent starts the service. AUTOPLAY is true here
          // and false in group 12.
          if ((localAudioItem3 != null) && (localAudioItem3.isCacheable()) && (!localAudioItem3.getType().isLiveStream()))
          {
            if (audioCacheService != null)
            {
              audioCacheService.startDownload(localAudioItem3.getUri(), false, true);
              break;
            }
            Intent localIntent3 = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            localIntent3.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", localAudioItem3.getUri());
            localIntent3.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
            startService(localIntent3);
          }
        }
        break;
      case 12: 
        if (playlist != null)
        {
          AudioItem localAudioItem4 = playlist.getItem(j);
          if ((localAudioItem4 != null) && (localAudioItem4.isCacheable()) && (!localAudioItem4.getType().isLiveStream()))
          {
            if (audioCacheService != null)
            {
              audioCacheService.startDownload(localAudioItem4.getUri(), false, false);
              break;
            }
            Intent localIntent4 = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            localIntent4.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", localAudioItem4.getUri());
            localIntent4.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
            startService(localIntent4);
          }
        }
        break;
      case 13: 
        if ((playlist != null) && (audioCacheService != null))
        {
          AudioItem localAudioItem2 = playlist.getItem(j);
          if (localAudioItem2 != null) {
            audioCacheService.cancelDownload(localAudioItem2.getUri());
          }
        }
        break;
      case 14: 
        playTrack(j);
        break;
      case 15: 
        playTrack(j);
        break;
      case 16: 
        // Pause and stop apply only to the track the service is currently playing from this
        // playlist.
        if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(j)))
        {
          audioService.refresh();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17: 
        if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(j)))
        {
          audioService.refresh();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      case 18: 
        if ((audioService != null) && (playlist != null))
        {
          boolean bool1;
          // For the service's current track this rewinds to 0. For any track, the cache status for
          // its key is set to 0 when the cache service is bound. The list is redrawn unless
          // neither happened.
          if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(j)))
          {
            audioService.refresh();
            audioService.setAutoResume(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemUri(j), 0);
            }
            bool1 = true;
          }
          else if (audioCacheService != null)
          {
            audioCacheService.setProgress(playlist.getItemUri(j), 0);
            bool1 = true;
          }
          else
          {
            bool1 = false;
          }
          if (bool1)
          {
            BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
            if (localBaseAdapter != null) {
              localBaseAdapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19: 
        if (playlist != null)
        {
          AudioItem localAudioItem5 = playlist.getItem(j);
          if (localAudioItem5 != null)
          {
            // Deletes directly when the cache service is bound, otherwise through a DELETE intent.
            if (audioCacheService != null)
            {
              audioCacheService.deleteItem(localAudioItem5.getUri());
              break;
            }
            Intent localIntent5 = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            localIntent5.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", localAudioItem5.getUri());
            startService(localIntent5);
          }
        }
        break;
      default: 
        return super.onContextItemSelected(paramMenuItem);
      }
      bool = true;
    }
    else
    {
      bool = super.onContextItemSelected(paramMenuItem);
    }
    return bool;
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.audio_list);
    ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
      localViewStub.setInflatedId(-1);
      View localView = localViewStub.inflate();
      if (localView == null)
      {
        localViewStub.setVisibility(8);
      }
      else
      {
        TextView localTextView = (TextView)localView.findViewById(R.id.track_title);
        if (localTextView != null) {
          // A color that fails to parse leaves the layout's text color.
          try
          {
            localTextView.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException localIllegalArgumentException) {}
        }
      }
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton localImageButton2 = (ImageButton)findViewById(R.id.prev);
    if (localImageButton2 != null) {
      localImageButton2.setOnClickListener(this);
    }
    ImageButton localImageButton3 = (ImageButton)findViewById(R.id.next);
    if (localImageButton3 != null) {
      localImageButton3.setOnClickListener(this);
    }
    View localView1 = findViewById(R.id.indicator_shuffle_box);
    if (localView1 != null) {
      localView1.setOnClickListener(this);
    }
    View localView2 = findViewById(R.id.indicator_repeat_box);
    if (localView2 != null) {
      localView2.setOnClickListener(this);
    }
    // The theme style is looked up once; -1 means not yet set.
    if (themeStyle == -1) {
      themeStyle = ActionBarHelper.getThemeId(this);
    }
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null)
    {
      ActionBarHelper.setDisplayOptions(localActionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, localActionBar, themeStyle);
    }
    ListView localListView = getListView();
    registerForContextMenu(localListView);
    View localView3 = findViewById(R.id.background_frosting);
    if (localView3 != null) {
      localView3.setBackgroundColor(2134061875);
    }
    boolean bool = false;
    if (paramBundle != null)
    {
      // bool becomes true when the info dialog was showing or an info lookup was in progress when
      // the state was saved.
      boolean bool1 = paramBundle.getBoolean("ShowingTrackInfo");
      showingTrackInfo = bool1;
      bool = bool1;
      trackInfoItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
      if (trackInfoItem != null) {
        bool = true;
      }
      trackInfoTitle = paramBundle.getString("TrackInfoTitle");
      trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
      trackInfoArtist = paramBundle.getString("TrackInfoArtist");
      trackInfoYear = paramBundle.getString("TrackInfoYear");
      trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
      trackInfoDescription = paramBundle.getString("TrackInfoDescription");
      trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
      statusText = paramBundle.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      refreshProgressPending = paramBundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
      playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
    }
    resetListScroll = false;
    // A load starts only when the playlist manager is idle. Expandable playlists load
    // asynchronously and arrive through PlaylistManagerReceiver. Fixed ones are built from the
    // resource arrays right away.
    if (!Audio86980_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio86980_track_types, R.array.Audio86980_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // A saved playlist may be up to one day old unless a track info dialog is being restored.
        loadPlaylist((!showingTrackInfo) && (!bool) ? 86400000L : 0L);
      }
      else
      {
        playlist = new PlaylistExpander(this).setId("Audio86980/playlist_515310_530702_86980").setTracks(this, R.array.Audio86980_track_files, R.array.Audio86980_track_titles, R.array.Audio86980_track_descriptions, R.array.Audio86980_track_types).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        updateListAdapter(localListView);
      }
    }
    else
    {
      // The manager is already busy. Expandability is recomputed only on a fresh start, because a
      // restored bundle already holds it, and the spinner shows if expansion is running.
      if (paramBundle == null)
      {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio86980_track_types, R.array.Audio86980_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Audio86980_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // 3 is the music stream, so the volume keys adjust playback volume on this screen.
    setVolumeControlStream(3);
    ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    WindowHelper.setup(this);
    Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (localDisplay != null) {
      displayRotation = localDisplay.getRotation();
    }
  }
  
  /**
   * Items get the raw adapter position as their id, and onContextItemSelected adds listOffset
   * back. Rows outside the playlist get no items. The ringtone item appears only on a device with
   * a phone radio.
   */
  @Override
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    int i = localAdapterContextMenuInfo.position + listOffset;
    if ((playlist != null) && (playlist.isValidIndex(i)))
    {
      AudioItem localAudioItem = playlist.getItem(i);
      if (localAudioItem != null)
      {
        paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
        paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((ringtoneEnabled) && (isCellularPhone())) {
        paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  /**
   * Dialog 0 is the about box, 2 shows fetched track info, and 3 is the progress dialog shown
   * while the info is fetched. Cancelling 3 goes to CancelTaskOnDismissListener.
   */
  @Override
  protected Dialog onCreateDialog(int paramInt)
  {
    Dialog localDialog;
    switch (paramInt)
    {
    case 0: 
      localDialog = AboutDialogs.createAboutDialog(this);
      break;
    case 2: 
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      localDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnOkListener(this)).setOnCancelListener(new ResetFlagOnDismissListener(this)).create();
      break;
    case 3: 
      {
        ProgressDialog localProgressDialog = new ProgressDialog(this);
        localDialog = localProgressDialog;
        localProgressDialog.setMessage(getString(R.string.getting_track_info));
        localProgressDialog.setIndeterminate(true);
        localProgressDialog.setOnCancelListener(new CancelTaskOnDismissListener(this));
        break;
      }
    default: 
      localDialog = super.onCreateDialog(paramInt);
      break;
    }
    return localDialog;
  }
  
  /**
   * The share intent is built once here, so it reflects the track playing when the menu was
   * created.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getSupportMenuInflater();
    localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
    if (shareMenuEnabled)
    {
      MenuItem localMenuItem2 = paramMenu.findItem(R.id.share);
      if (localMenuItem2 != null)
      {
        ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem2.getActionProvider();
        if (localShareActionProvider != null)
        {
          localShareActionProvider.a("share_history.xml");
          localShareActionProvider.a(createShareIntent());
        }
      }
    }
    else
    {
      paramMenu.removeItem(R.id.share);
    }
    localMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
    // The refresh item is kept only when needRefreshAction is set. A spinner requested before the
    // item existed is shown now.
    if (needRefreshAction)
    {
      refreshMenuItem = paramMenu.findItem(R.id.refresh);
      if (refreshProgressPending) {
        showRefreshProgress();
      }
    }
    else
    {
      refreshMenuItem = null;
      paramMenu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(paramMenu);
  }
  
  /**
   * Cancels a running track info task and releases the background drawables.
   */
  @Override
  protected void onDestroy()
  {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    audioService = null;
    if (background != null)
    {
      background.setImageDrawable(null);
      background.setBackgroundDrawable(null);
      background = null;
    }
  }
  
  /**
   * An index that is negative after adding listOffset is ignored. The superclass is called either
   * way.
   */
  @Override
  protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    int i = listOffset + paramInt;
    if (i >= 0) {
      playTrack(i);
    }
    super.onListItemClick(paramListView, paramView, paramInt, paramLong);
  }
  
  /**
   * Items that leave bool false still go on to ActionBarHelper and then the superclass. Shuffle
   * items always do; repeat items do when there is no playlist.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool;
    switch (paramMenuItem.getItemId())
    {
    case R.id.stop: 
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      bool = true;
      break;
    case R.id.refresh: 
      // The list position is saved before the reload replaces the adapter contents.
      savePlaybackPosition();
      expandPlaylist();
      bool = true;
      break;
    case R.id.share: 
      startActivity(createShareIntent());
      bool = true;
      break;
    case R.id.shuffle_mode_on: 
      setShuffleMode(ShuffleMode.SHUFFLE, null);
      bool = false;
      break;
    case R.id.shuffle_mode_off: 
      setShuffleMode(ShuffleMode.SEQUENTIAL, null);
      bool = false;
      break;
    case R.id.repeat_mode_off: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        bool = true;
        break;
      }
      bool = false;
      break;
    case R.id.repeat_mode_single: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        bool = true;
        break;
      }
      bool = false;
      break;
    case R.id.repeat_mode_all: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        bool = true;
        break;
      }
      bool = false;
      break;
    case R.id.goto_current_track: 
      Toast.makeText(this, R.string.no_current_track, 1).show();
      bool = true;
      break;
    default: 
      bool = false;
      break;
    }
    return (bool) || (ActionBarHelper.handleOptionsItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem));
  }
  
  /**
   * The list position is saved on every pause. pausedForConfigChange is set only by
   * onRetainNonConfigurationInstance and is cleared here.
   */
  @Override
  protected void onPause()
  {
    ActivityTracker.onPause(this);
    super.onPause();
    savePlaybackPosition();
    pausedForConfigChange = false;
  }
  
  /**
   * For dialog 2, each optional field hides its heading, divider and text together when empty, and
   * a missing title shows track_has_no_title. For dialog 3 this starts the lookup task and keeps
   * it in trackInfoTask so onDestroy can cancel it.
   */
  @Override
  protected void onPrepareDialog(int paramInt, Dialog paramDialog)
  {
    super.onPrepareDialog(paramInt, paramDialog);
    if (paramInt == 2)
    {
      if ((showingTrackInfo) && (trackInfoView != null))
      {
        TextView localTextView9 = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (localTextView9 != null)
        {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            localTextView9.setText(trackInfoTitle);
          } else {
            localTextView9.setText(getString(R.string.track_has_no_title));
          }
        }
        View localView11 = trackInfoView.findViewById(R.id.artist_heading);
        View localView12 = trackInfoView.findViewById(R.id.artist_line);
        TextView localTextView10 = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (localView11 != null) {
            localView11.setVisibility(0);
          }
          if (localView12 != null) {
            localView12.setVisibility(0);
          }
          if (localTextView10 != null)
          {
            localTextView10.setText(trackInfoArtist);
            localTextView10.setVisibility(0);
          }
        }
        else
        {
          if (localView11 != null) {
            localView11.setVisibility(8);
          }
          if (localView12 != null) {
            localView12.setVisibility(8);
          }
          if (localTextView10 != null) {
            localTextView10.setVisibility(8);
          }
        }
        View localView9 = trackInfoView.findViewById(R.id.album_heading);
        View localView10 = trackInfoView.findViewById(R.id.album_line);
        TextView localTextView8 = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (localView9 != null) {
            localView9.setVisibility(0);
          }
          if (localView10 != null) {
            localView10.setVisibility(0);
          }
          if (localTextView8 != null)
          {
            localTextView8.setText(trackInfoAlbum);
            localTextView8.setVisibility(0);
          }
        }
        else
        {
          if (localView9 != null) {
            localView9.setVisibility(8);
          }
          if (localView10 != null) {
            localView10.setVisibility(8);
          }
          if (localTextView8 != null) {
            localTextView8.setVisibility(8);
          }
        }
        View localView7 = trackInfoView.findViewById(R.id.year_heading);
        View localView8 = trackInfoView.findViewById(R.id.year_line);
        TextView localTextView7 = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (localView7 != null) {
            localView7.setVisibility(0);
          }
          if (localView8 != null) {
            localView8.setVisibility(0);
          }
          if (localTextView7 != null)
          {
            localTextView7.setText(trackInfoYear);
            localTextView7.setVisibility(0);
          }
        }
        else
        {
          if (localView7 != null) {
            localView7.setVisibility(8);
          }
          if (localView8 != null) {
            localView8.setVisibility(8);
          }
          if (localTextView7 != null) {
            localTextView7.setVisibility(8);
          }
        }
        View localView5 = trackInfoView.findViewById(R.id.shoutcast_heading);
        View localView6 = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localTextView6 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (localView5 != null) {
            localView5.setVisibility(0);
          }
          if (localView6 != null) {
            localView6.setVisibility(0);
          }
          if (localTextView6 != null)
          {
            localTextView6.setText(trackInfoShoutcast);
            localTextView6.setVisibility(0);
          }
        }
        else
        {
          if (localView5 != null) {
            localView5.setVisibility(8);
          }
          if (localView6 != null) {
            localView6.setVisibility(8);
          }
          if (localTextView6 != null) {
            localTextView6.setVisibility(8);
          }
        }
        View localView3 = trackInfoView.findViewById(R.id.description_heading);
        View localView4 = trackInfoView.findViewById(R.id.description_line);
        TextView localTextView5 = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (localView3 != null) {
            localView3.setVisibility(0);
          }
          if (localView4 != null) {
            localView4.setVisibility(0);
          }
          if (localTextView5 != null)
          {
            localTextView5.setText(trackInfoDescription);
            localTextView5.setVisibility(0);
            ScrollView localScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (localScrollView != null) {
              // Posted so it runs after the current pass rather than immediately.
              localScrollView.post(new ScrollToSavedPositionRunnable(this, localScrollView));
            }
          }
        }
        else
        {
          if (localView3 != null) {
            localView3.setVisibility(8);
          }
          if (localView4 != null) {
            localView4.setVisibility(8);
          }
          if (localTextView5 != null) {
            localTextView5.setVisibility(8);
          }
        }
      }
    }
    else if (paramInt == 3)
    {
      AudioItem localAudioItem1 = trackInfoItem;
      if (localAudioItem1 != null)
      {
        // Streams are resolved from their URI with ExpandTask. Local tracks are read from an asset
        // or from a file.
        if (localAudioItem1.getType().isLiveStream())
        {
          trackInfoItem = localAudioItem1;
          TrackMetadataCallback localTrackMetadataCallback = new TrackMetadataCallback(this, localAudioItem1);
          StreamInfoTask localExpandTask = new StreamInfoTask(localTrackMetadataCallback);
          trackInfoTask = localExpandTask;
          localExpandTask.execute(new String[] { localAudioItem1.getUri() });
        }
        else
        {
          trackInfoItem = localAudioItem1;
          SimpleMetadataCallback localSimpleMetadataCallback = new SimpleMetadataCallback(this, localAudioItem1);
          if (localAudioItem1.isAsset())
          {
            MetadataLoadTask localMetadataLoadTask = new MetadataLoadTask(localSimpleMetadataCallback);
            trackInfoTask = localMetadataLoadTask;
            try
            {
              String str2 = localAudioItem1.getUri();
              String str3 = playlist != null ? playlist.getFolder() : null;
              // Assets sit under the playlist folder: folder "Audio" and URI "t.mp3" open
              // "Audio/t.mp3". A null or empty folder uses the URI alone.
              String str4 = (str3 != null) && (!"".equals(str3)) ? str3 + "/" + str2 : str2;
              localMetadataLoadTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str4) });
            }
            catch (IOException localIOException)
            {
              // On failure, both the task and the item are cleared and TrackDialogRunnable is
              // posted instead.
              localIOException.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new TrackDialogRunnable(this, localAudioItem1));
              }
            }
          }
          else
          {
            FileInfoLoader localFileInfoLoader = new FileInfoLoader(localSimpleMetadataCallback);
            trackInfoTask = localFileInfoLoader;
            localFileInfoLoader.execute(new String[] { localAudioItem1.getUri() });
          }
        }
      }
      else if (handler != null)
      {
        handler.post(new TrackInfoToastRunnable(this));
      }
    }
  }
  
  /**
   * Checks the submenu items matching the stored shuffle and repeat modes each time the menu is
   * prepared.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    MenuItem localMenuItem = paramMenu.findItem(R.id.shuffle_mode);
    if (localMenuItem != null)
    {
      SubMenu localSubMenu3 = localMenuItem.getSubMenu();
      if (localSubMenu3 != null)
      {
        MenuItem localMenuItem3 = localSubMenu3.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (localMenuItem3 != null) {
          localMenuItem3.setChecked(true);
        }
      }
    }
    MenuItem localMenuItem1 = paramMenu.findItem(R.id.repeat_mode);
    if (localMenuItem1 != null)
    {
      SubMenu localSubMenu2 = localMenuItem1.getSubMenu();
      if (localSubMenu2 != null)
      {
        RepeatMode localRepeatMode = getRepeatMode();
        int k;
        switch (localRepeatMode)
        {
        case OFF: 
          k = R.id.repeat_mode_off;
          break;
        case ONE_TRACK: 
          k = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS: 
          k = R.id.repeat_mode_all;
          break;
        default: 
          k = R.id.repeat_mode_off;
          break;
        }
        MenuItem localMenuItem2 = localSubMenu2.findItem(k);
        if (localMenuItem2 != null) {
          localMenuItem2.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(paramMenu);
  }
  
  /**
   * Only expandable playlists react. An EXPANDED status re-runs expansion, and SAVED reloads the
   * file, accepting a copy up to one day old.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (playlistExpandable)
    {
      ActivityTracker.onRestart();
      PlaylistStatus localPlaylistStatus = Audio86980_PlaylistManager.readStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (localPlaylistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
    listState = paramBundle.getParcelable("listState");
  }
  
  /**
   * The list state from onRestoreInstanceState is applied once and then dropped.
   */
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
    pausedForConfigChange = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  /**
   * The info dialog's scroll offset is captured only while the dialog is showing. The other track
   * info fields are always written, null values included.
   */
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    listState = getListView().onSaveInstanceState();
    paramBundle.putParcelable("listState", listState);
    if (trackInfoItem != null) {
      paramBundle.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    paramBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null))
    {
      View localView = trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        trackInfoScrollY = localView.getScrollY();
        paramBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    paramBundle.putString("TrackInfoTitle", trackInfoTitle);
    paramBundle.putString("TrackInfoAlbum", trackInfoAlbum);
    paramBundle.putString("TrackInfoArtist", trackInfoArtist);
    paramBundle.putString("TrackInfoYear", trackInfoYear);
    paramBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    paramBundle.putString("TrackInfoDescription", trackInfoDescription);
    paramBundle.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
    paramBundle.putBoolean("NeedRefreshAction", needRefreshAction);
    paramBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
    paramBundle.putString("StatusText", statusText);
  }
  
  /**
   * Each receiver is registered only if its field is null, and onStop unregisters and nulls it, so
   * registrations stay paired.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityTracker.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
    playerType = PodcastPreferences.getPlayerType(this);
    // Binds only when neither bound nor already binding.
    if ((!serviceBound) && (!bindPending))
    {
      bindPending = true;
      Intent localIntent2 = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, this, AudioService.class);
      localIntent2.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
      bindService(localIntent2, audioServiceConnection, 1);
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, 1);
    }
    if (audioServiceReceiver == null)
    {
      IntentFilter localIntentFilter2 = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
      localIntentFilter2.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localIntentFilter2.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
      localIntentFilter2.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
      localIntentFilter2.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
      localIntentFilter2.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new Audio86980$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, localIntentFilter2);
      }
    }
    if (setRingtoneReceiver == null)
    {
      IntentFilter localIntentFilter1 = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
      localIntentFilter1.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
      localIntentFilter1.addCategory("android.intent.category.DEFAULT");
      setRingtoneReceiver = new Audio86980$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, localIntentFilter1);
      }
    }
    if (playlistManagerReceiver == null)
    {
      IntentFilter localIntentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localIntentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_SAVED");
      localIntentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localIntentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.ERROR");
      localIntentFilter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new Audio86980$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, localIntentFilter);
      }
    }
    updateSeekBar();
  }
  
  /**
   * Saves an expandable playlist unless the manager is already saving. Views are dropped so they
   * are looked up again after a restart, and the refresh spinner is removed.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if ((playlistExpandable) && (!Audio86980_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (playlistSaveTask != null)
    {
      playlistSaveTask.cancel(true);
      playlistSaveTask = null;
    }
    // Unbinds only if bound. Clearing bindPending lets the next onStart bind again.
    if (serviceBound)
    {
      unbindService(audioServiceConnection);
      unbindService(cacheServiceConnection);
      serviceBound = false;
      bindPending = false;
    }
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null)
    {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }
  
  @Override
  protected void onUserLeaveHint()
  {
    // Intentionally does nothing.
  }
}
