/*
 * Runs a list screen that plays a fixed set of audio tracks through a bound AudioService. onCreate
 * either builds the playlist straight from resource arrays or, when those arrays are expandable,
 * asks Audio86980_PlaylistManager to load or expand it. Those results come back through
 * PlaylistManagerReceiver, which installs the playlist and syncs it with the service. onStart
 * binds the audio and cache services and registers three receivers, and onStop undoes both, so
 * service broadcasts update the controls only between those calls. Shuffle and repeat modes are
 * persisted in a shared preferences file and copied into the activity's playlist and the service,
 * while taps and menu items send action intents to the service.
 */
package com.Garvalix.Fares.Abbad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio86980
extends SherlockListActivity
implements View.OnClickListener
{
  private static boolean autoSwitchEnabled = true;
  private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
  /**
   * This receiver and the other two are registered in onStart only while their field is null;
   * onStop unregisters each and clears the field.
   */
  private Audio86980$PlaylistManagerReceiver playlistManagerReceiver;
  private CacheStateRefreshTask playlistSaveTask;
  private View trackInfoView;
  /**
   * Vertical scroll offset of the track info dialog. onSaveInstanceState reads it from the scroll
   * view only while the dialog shows, and onCreate restores it with 0 as the default.
   */
  int trackInfoScrollY;
  /**
   * Track info texts shown by dialog 2 and carried through the saved instance state. A null or
   * empty value hides that section's heading, divider and text.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose information dialog 3 is fetching. When it survives in the saved state, onCreate
   * treats the restart as restoring track info and loads the playlist with a maximum age of 0.
   */
  AudioItem trackInfoItem;
  /**
   * The lookup started by onPrepareDialog for dialog 3; onDestroy cancels it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * True when the playlist comes from Audio86980_PlaylistManager rather than straight from the
   * resource arrays; onRestart reloads and onStop saves only in that case.
   */
  private boolean playlistExpandable;
  /**
   * While true, the next updateListAdapter call with a service present may start track 0, and then
   * it resets this flag; onCreate sets it false.
   */
  boolean resetListScroll;
  private boolean pausedForConfigChange;
  /**
   * List scroll state carried from onRestoreInstanceState to onResume, where it is applied and
   * cleared.
   */
  private Parcelable listState;
  private MenuItem refreshMenuItem;
  /**
   * Set when showRefreshProgress runs before the options menu exists; onCreateOptionsMenu applies
   * the spinner once the refresh item is found.
   */
  private boolean refreshProgressPending;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it for expandable
   * playlists.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * Added to the list position to get a playlist index in list clicks and in both context-menu
   * callbacks.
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
  /**
   * Last text given to setTrackTitle, kept even when there is no title view. The receivers compare
   * it with the no_track string, and onSaveInstanceState saves it.
   */
  String statusText;
  AudioService audioService;
  private Audio86980$AudioServiceReceiver audioServiceReceiver;
  boolean audioServiceBound;
  AudioCacheService audioCacheService;
  private Audio86980$SetRingtoneReceiver setRingtoneReceiver;
  /**
   * Stays -1 until onCreate resolves it through ActionBarHelper. It is also passed when the app
   * name is looked up for share text.
   */
  int themeStyle = -1;
  PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  /**
   * onStop unbinds only while this is true and then clears it together with bindPending. playTrack
   * binds again when it is false.
   */
  boolean serviceBound = false;
  /**
   * Set when a bind is requested, so onStart does not bind a second time before the connection
   * reports back.
   */
  private boolean bindPending = false;
  /**
   * These flags gate the context-menu entries and their handlers, and shareMenuEnabled decides
   * whether the options menu keeps or removes the share action.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean playbackRequested = false;
  /**
   * Posts the track-info fallback runnables from onPrepareDialog onto the main thread.
   */
  private final Handler handler = new Handler();
  private int displayRotation = -1;
  private ServiceConnection audioServiceConnection = new AudioServiceConnection6(this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection11(this);
  /**
   * startBlinking starts it while paused, and stopBlinking stops it on the other states.
   */
  ProgressTicker progressUpdater = new ProgressTicker(new ControlVisibilityToggleRunnable(this));
  /**
   * updateSeekBar posts this on the seek bar with a one-second delay, and only while the service
   * is playing.
   */
  Runnable seekUpdateRunnable = new ProgressUpdateRunnable4(this);
  
  static String formatTime(int millis)
  {
    return TimeFormatter.format(millis);
  }
  
  /**
   * Builds share text for one item. A null item or one with neither title nor URI gives an empty
   * string.
   */
  private String getListeningText(AudioItem item)
  {
    String text;
    if (item != null)
    {
      text = item.getTitle();
      if ((text != null) && (text.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // Details go in parentheses after the title, in artist, album, year order and joined by
        // commas. Title Song with artist Ann and year 1999 but no album gives Song (Ann, 1999),
        // and with only album Blue it gives Song (Blue).
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String details = text + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasYear)
          {
            details = details + year;
          }
          text = details + ")";
        }
        // Items that show their URI get it appended after a space, for example Song (Ann) followed
        // by a space and the URI.
        if (item.showsUri())
        {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + item.getUri();
        }
      }
      else
      {
        // Without a title the URI stands alone, with no details and no showsUri check.
        String uri = item.getUri();
        if ((uri != null) && (uri.length() > 0)) {
          text = item.getUri();
        } else {
          text = "";
        }
      }
    }
    else
    {
      text = "";
    }
    // A non-empty result goes through the listening_to format; an empty one stays empty.
    return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
  }
  
  /**
   * Asks SetRingtoneService to set the track at playlist index trackIndex as type ringtoneType, a
   * RingtoneManager type. Checks run in order: external storage mounted, playlist present, index
   * valid, not a live stream, and ringtone only on a device with a phone radio. Each failure shows
   * a long toast and stops there.
   */
  private void setAsRingtone(int trackIndex, int ringtoneType)
  {
    // mounted is the value of Environment.MEDIA_MOUNTED. Any other storage state stops the request
    // before the playlist is checked.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        AudioItem item;
        if (playlist.isValidIndex(trackIndex)) {
          item = playlist.getItem(trackIndex);
        } else {
          item = null;
        }
        if (item != null)
        {
          if (item.getType().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          }
          else if ((!isCellularPhone()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            // The work happens in SetRingtoneService, whose result broadcasts go to
            // SetRingtoneReceiver.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Asks the playlist manager service to load Audio86980_playlist.json, passing maxAgeMillis as the
   * maximum age in milliseconds. The outcome reaches PlaylistManagerReceiver as PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.LOAD", null, this, Audio86980_PlaylistManager.class);
    intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86980_playlist.json");
    // Callers pass 86400000, which is 24 × 60 × 60 × 1000 or one day, or they pass 0, which
    // onCreate uses while track info is being restored.
    intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }
  
  /**
   * Creates the PlaylistAdapter on the first call and afterwards only swaps in the current
   * playlist, so the list follows reassignments of playlist. A null listView does nothing at all.
   */
  private void updateListAdapter(ListView listView)
  {
    if (listView != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86980));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
        // These values are written by savePlaybackPosition; with none saved the list goes to row 0
        // at offset 0. The restore uses getListView(), not the listView argument.
        int listIndex = preferences.getInt("listIndex", 0);
        int listTop = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      if ((resetListScroll) && (playlist != null) && (audioService != null))
      {
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        // A stopped service, or one paused on another playlist, starts track 0; a service paused
        // on this playlist or playing is left alone. playTrack can read the adapter because it was
        // set above.
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) {
          playTrack(0);
        }
        // Cleared whether or not a track started, so this runs at most once each time the flag is
        // set.
        resetListScroll = false;
      }
    }
  }
  
  static void refreshList(Audio86980 activity, ListView listView)
  {
    activity.updateListAdapter(listView);
  }
  
  private void updateShuffleIndicator(ShuffleMode shuffleMode)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (indicator != null)
    {
      switch (shuffleMode)
      {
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
   * Applies the mode to the activity playlist and to the service's playlist, updates the
   * indicator, persists the mode and toasts message. A null or empty message shows
   * nothing.
   */
  private void setShuffleMode(ShuffleMode shuffleMode, String message)
  {
    if (playlist != null)
    {
      playlist.setShuffleMode(shuffleMode);
      if (shuffleMode == ShuffleMode.SHUFFLE) {
        // Each call with SHUFFLE reshuffles the activity playlist, even when shuffle was already
        // on.
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null)
    {
      servicePlaylist.setShuffleMode(shuffleMode);
      // The service playlist is shuffled only when hasSameOrder reports a different order from the
      // activity playlist just shuffled above; an identical order leaves it as it is. Switching to
      // SEQUENTIAL only sets the mode.
      if ((shuffleMode == ShuffleMode.SHUFFLE) && ((playlist == null) || (!servicePlaylist.hasSameOrder(playlist)))) {
        servicePlaylist.shuffle();
      }
    }
    updateShuffleIndicator(shuffleMode);
    SharedPreferences preferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        // Stored by enum name in the shared AudioActivity preferences, where getShuffleMode reads
        // it back; commit writes synchronously before returning.
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  private void updateRepeatIndicator(RepeatMode repeatMode)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (indicator != null)
    {
      switch (repeatMode)
      {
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
   * Unlike shuffle, the repeat mode goes to the service itself rather than to the service's
   * playlist. It is stored under REPEAT_MODE for getRepeatMode, and a null or empty message, as
   * the options-menu callers pass, shows no toast.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message)
  {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);
    SharedPreferences preferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  /**
   * A single Toast is created lazily and reused, so each message replaces its text instead of
   * queuing a new toast; empty messages are skipped.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }
  
  /**
   * Exactly one of play and pause is visible; 0 is VISIBLE and 8 is GONE. Pause shows only when
   * playing is true and the service holds this activity's playlist; otherwise play shows.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = false;
    if ((playing) && (isPlayingCurrentPlaylist())) {
      showPause = true;
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null)
    {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null)
    {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * True only when the cache service is bound, key is non-empty, and the file path the cache
   * service gives for key exists on disk.
   */
  static boolean isCached(Audio86980 activity, String key)
  {
    return (activity.audioCacheService != null) && (key != null) && (key.length() > 0) && (new File(activity.audioCacheService.getFilePath(key)).exists());
  }
  
  /**
   * Selects index trackIndex and asks the service to play it. getListAdapter() must already be set,
   * since it is read without a null check.
   */
  private void playTrack(int trackIndex)
  {
    if (playlist != null) {
      // The index is set before the adapter lookup, even when the service is null and nothing
      // plays.
      playlist.setCurrentIndex(trackIndex);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
    if ((item == null) || (audioService == null)) {
      return;
    }
    // The service gets this playlist before the play intent, so TRACK_INDEX refers to a position
    // in it.
    audioService.setPlaylist(playlist);
    audioService.refresh();
    audioService.setAutoResume(false);
    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", trackIndex);
    startService(intent);
    // Dropping the cached title view makes the next updateSeekBar reload the title from the
    // service.
    trackTitleView = null;
    if (!serviceBound)
    {
      // When not bound yet, it binds with the same intent and returns before updateSeekBar;
      // bindPending keeps onStart from binding a second time.
      bindPending = true;
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      return;
    }
    updateSeekBar();
  }
  
  /* Hands the playlist that was just loaded to the audio service, keeping the service's current track selected. */
  static void syncServicePlaylist(Audio86980 activity, Playlist newPlaylist)
  {
    if ((activity.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        // If the service's playlist matches the activity's previous playlist, the index is not
        // reconciled. Otherwise the service must hold the same playlist as newPlaylist, or
        // nothing is handed over.
        if (!servicePlaylist.equals(activity.playlist))
        {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service's index is kept only if its item is the service's current item. Otherwise
          // the current item is looked up in the new playlist, first as an item, then by URI. A
          // result of -1 or out of range leaves newPlaylist's own index unchanged.
          int index = servicePlaylist.getCurrentIndex();
          // Example: service index 2 holds a different item than the one the service is playing.
          // That item is found at position 5 in newPlaylist, so 5 becomes newPlaylist's current
          // index.
          if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())))
          {
            AudioItem currentItem = activity.audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.getUri());
              }
            }
            else
            {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copied whenever the service has a playlist and the early return was not taken, so
        // newPlaylist carries the service's player state.
        newPlaylist.setPlayerState(activity.audioService.getState());
      }
      // Reached whenever the service exists and either it had no playlist or the checks above
      // passed.
      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.refresh();
    }
  }
  
  static void showPlayState(Audio86980 activity, boolean playing)
  {
    activity.updatePlayPauseButtons(playing);
  }
  
  private void setTotalTimeText(String text)
  {
    if (timeTotalView == null) {
      timeTotalView = ((TextView)findViewById(R.id.time_total));
    }
    if (timeTotalView != null) {
      timeTotalView.setText(text);
    }
  }
  
  /**
   * Maps the three RingtoneManager types to display names. Any other type throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int ringtoneType)
  {
    String name;
    switch (ringtoneType)
    {
    case RingtoneManager.TYPE_RINGTONE: 
      name = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION: 
      name = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM: 
      name = getString(R.string.alarm_sound);
      break;
    default: 
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return name;
  }
  
  private void setCurrentTimeText(String text)
  {
    // The view is looked up once and cached here. stopBlinking depends on this field, so it only
    // acts after the first time text has been set.
    if (timeCurrentView == null) {
      timeCurrentView = ((TextView)findViewById(R.id.time_current));
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }
  
  /**
   * Static helpers like this one change activity state from other classes; each returns the value
   * it stored.
   */
  static AudioItem clearTrackInfoItem(Audio86980 activity)
  {
    activity.trackInfoItem = null;
    return null;
  }
  
  /**
   * statusText is updated even if the title view is absent. playTrack and onStop drop the cached
   * view reference, and updateSeekBar takes that as the cue to reload the title.
   */
  final void setTrackTitle(String title)
  {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }
  
  static int resetTrackInfoScroll(Audio86980 activity)
  {
    activity.trackInfoScrollY = 0;
    return 0;
  }
  
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86980_PlaylistManager.class);
    // Unlike the non-expandable path in onCreate, no tracks are set on the builder; the manager
    // fills the playlist from the four resource arrays sent below.
    Playlist newPlaylist = new PlaylistExpander(this).setId("Audio86980/playlist_515310_530702_86980").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    if (newPlaylist != null)
    {
      // The new playlist goes into the manager's static slot before the service starts, and
      // PlaylistManagerReceiver reads it back from there on PLAYLIST_EXPANDED.
      Audio86980_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86980_track_files);
      intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86980_track_titles);
      intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86980_track_descriptions);
      intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86980_track_types);
      intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86980_playlist.json");
      intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The spinner ends through hideRefreshProgress, on PLAYLIST_EXPANDED or on an
      // ERROR_EXPANDING status.
      showRefreshProgress();
      return;
    }
    // If the builder gives null, the list is refreshed with whatever playlist the activity already
    // holds.
    Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    updateListAdapter(getListView());
  }
  
  static TrackInfoTask clearTrackInfoTask(Audio86980 activity)
  {
    activity.trackInfoTask = null;
    return null;
  }
  
  /**
   * The stored preference wins. getString returns the OFF name when the key is missing, so the
   * playlist, service and OFF fallbacks run only when the preferences object is null. A stored
   * name that is not a RepeatMode constant throws IllegalArgumentException.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode repeatMode = null;
    SharedPreferences preferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
      repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (repeatMode == null)
    {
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
   * Same lookup as getRepeatMode, but under the PLAYLIST_MODE key with SEQUENTIAL as the default.
   */
  final ShuffleMode getShuffleMode()
  {
    ShuffleMode shuffleMode = null;
    SharedPreferences preferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
      shuffleMode = ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
    }
    if (shuffleMode == null)
    {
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
   * Records the first visible row and its top offset in the activity's own preferences, separate
   * from the shared AudioActivity file. With row 7 first and scrolled 30 pixels up, it stores 7
   * and -30, and updateListAdapter's setSelectionFromTop(7, -30) puts the list back. A list with
   * no children stores a top of 0.
   */
  private void savePlaybackPosition()
  {
    int listIndex = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    int listTop = firstChild == null ? 0 : firstChild.getTop();
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);
        // Player state and current track are stored only when a playlist exists.
        if (playlist != null)
        {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }
  
  static void showCurrentTime(Audio86980 activity, String text)
  {
    activity.setCurrentTimeText(text);
  }
  
  /**
   * AudioServiceReceiver ignores all broadcasts while this is false, and the pause button and seek
   * bar are enabled only while it is true.
   */
  final boolean isPlayingCurrentPlaylist()
  {
    return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
  }
  
  /**
   * Nothing happens until setCurrentTimeText has looked up timeCurrentView; after stopping, the
   * time text is made visible.
   */
  static void stopBlinking(Audio86980 activity)
  {
    if ((activity.progressUpdater != null) && (activity.timeCurrentView != null))
    {
      activity.progressUpdater.stop();
      activity.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }
  
  private boolean isCellularPhone()
  {
    // phone is the TELEPHONY_SERVICE name. A phone type of PHONE_TYPE_NONE counts as having no
    // radio, while a null manager counts as a phone.
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }
  
  /**
   * The text is chosen in order. First comes the service's now-playing text, used when the service
   * is prepared and the text is not no_track, plus the URI for items that show it. Next comes the
   * playlist's current item through getListeningText, and last listening_to with the app name.
   * Example: nothing prepared and current index -1 gives the app-name text.
   */
  private Intent createShareIntent()
  {
    String listeningText = "";
    if ((audioService != null) && (audioService.isPrepared()))
    {
      String nowPlayingText = audioService.getNowPlayingText();
      if ((nowPlayingText != null) && (nowPlayingText.length() > 0) && (!nowPlayingText.equals(getString(R.string.no_track)))) {
        listeningText = getString(R.string.listening_to, nowPlayingText);
      }
      AudioItem currentItem = audioService.getCurrentItem();
      if ((currentItem != null) && (currentItem.showsUri()))
      {
        if (listeningText.length() > 0) {
          listeningText = listeningText + " ";
        }
        listeningText = listeningText + currentItem.getUri();
      }
    }
    if ((listeningText.length() == 0) && (playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      listeningText = getListeningText(playlist.getCurrentItem());
    }
    String shareText = listeningText.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle)) : listeningText;
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", shareText);
    return intent;
  }
  
  /**
   * Without the refresh menu item yet, only the pending flag is set; onCreateOptionsMenu calls
   * this again once the item exists.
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
  
  static void resetProgress(Audio86980 activity)
  {
    if (activity.seekBar == null) {
      activity.seekBar = ((SeekBar)activity.findViewById(R.id.seekbar));
    }
    if (activity.seekBar != null) {
      activity.seekBar.setProgress(0);
    }
    activity.setCurrentTimeText("0:00");
  }
  
  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    refreshProgressPending = false;
  }
  
  final void updateSeekBar()
  {
    // The seek bar is looked up on every call because onStop clears the field.
    seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (seekBar != null)
    {
      if ((audioService != null) && (isPlayingCurrentPlaylist()))
      {
        seekBar.setEnabled(true);
        if (audioService.isPrepared())
        {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getPosition();
          // A position of -1 means the service has none, so the bar and the text go to zero; a
          // duration of -1 likewise shows 0:00 as the total.
          if (position != -1)
          {
            seekBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.format(position));
          }
          else
          {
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
            // The follow-up update is scheduled only while playing, so a paused or stopped service
            // leaves the bar where it is.
            seekBar.postDelayed(seekUpdateRunnable, 1000L);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        // A new listener is attached on each call, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarChangeListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else
      {
        // Seeking is disabled when there is no service or the service holds another playlist.
        seekBar.setEnabled(false);
      }
    }
  }
  
  final void savePlaylist()
  {
    Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.SAVE", null, this, Audio86980_PlaylistManager.class);
    intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86980_playlist.json");
    // The manager reads the playlist to save from its static slot, so the slot is set before the
    // service starts.
    Audio86980_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }
  
  static void startBlinking(Audio86980 activity)
  {
    if (activity.progressUpdater != null) {
      activity.progressUpdater.start();
    }
  }
  
  static void refreshModeIndicators(Audio86980 activity)
  {
    activity.updateShuffleIndicator(activity.getShuffleMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }
  
  static void playFirstTrack(Audio86980 activity)
  {
    activity.playTrack(0);
  }
  
  static boolean clearAutoPlay(Audio86980 activity)
  {
    activity.resetListScroll = false;
    return false;
  }
  
  static TrackInfoTask clearPlaylistLoadTask(Audio86980 activity)
  {
    activity.playlistLoadTask = null;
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
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }
  
  @Override
  public void onClick(View view)
  {
    if (view == null) {
      return;
    }
    int viewId = view.getId();
    if (viewId == R.id.play)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        // Plays the playlist's current index, or 0 without a playlist. Unlike playTrack, this
        // leaves autoResume as the service has it.
        intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
        startService(intent);
      }
    }
    else if (viewId == R.id.pause)
    {
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
    }
    else if (viewId == R.id.stop)
    {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    }
    else if (viewId == R.id.prev)
    {
      // When the service holds this playlist it moves the track itself. Otherwise only the
      // activity's current index moves, and the adapter redraws the rows.
      if (isPlayingCurrentPlaylist())
      {
        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
      }
      else if (playlist != null)
      {
        playlist.moveToPrevious();
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (viewId == R.id.next)
    {
      if (isPlayingCurrentPlaylist())
      {
        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
      }
      else if (playlist != null)
      {
        playlist.moveToNext(TrackAdvance.MANUAL);
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (viewId == R.id.indicator_shuffle_box)
    {
      // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
      if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
        setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (viewId == R.id.indicator_repeat_box)
    {
      RepeatMode repeatMode = getRepeatMode();
      // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for the new mode.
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
      default: 
        break;
      }
    }
  }
  
  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuItem)
  {
    // onCreateContextMenu uses the list position as the item id and the action as the group id, so
    // the playlist index is listOffset plus that position.
    int position = menuItem.getItemId();
    boolean handled;
    // An id of -1 carries no position and goes to the superclass.
    if (position != -1)
    {
      int index = listOffset + position;
      switch (menuItem.getGroupId())
      {
      case 1: 
        if (ringtoneEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2: 
        if (notificationEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      // Group 3 maps to the alarm type.
      case 3: 
        if (alarmEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_ALARM);
        }
        break;
      case 4: 
        if (shareEnabled)
        {
          Intent intent = null;
          if (playlist != null)
          {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
              String shareText = getListeningText(item);
              if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
              }
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      case 6: 
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(index);
          if (item != null)
          {
            item.getType().isLiveStream();
            trackInfoItem = item;
            // Dialog 3 is the progress dialog; onPrepareDialog(3) starts the lookup for
            // trackInfoItem.
            showDialog(3);
          }
        }
        break;
      case 11: 
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(index);
          if ((item != null) && (item.isCacheable()) && (!item.getType().isLiveStream()))
          {
            if (audioCacheService != null)
            {
              // With the cache service bound, the download starts directly and the break leaves
              // the switch; otherwise a DOWNLOAD intent starts the service. Group 11 asks for
              // autoplay and group 12 below does not, and live streams and items that cannot be
              // cached are skipped.
              audioCacheService.startDownload(item.getUri(), false, true);
              break;
            }
            Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", item.getUri());
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
            startService(intent);
          }
        }
        break;
      case 12: 
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(index);
          if ((item != null) && (item.isCacheable()) && (!item.getType().isLiveStream()))
          {
            if (audioCacheService != null)
            {
              audioCacheService.startDownload(item.getUri(), false, false);
              break;
            }
            Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", item.getUri());
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
            startService(intent);
          }
        }
        break;
      case 13: 
        if ((playlist != null) && (audioCacheService != null))
        {
          AudioItem item = playlist.getItem(index);
          if (item != null) {
            // Cancelling needs the bound cache service; without it nothing happens.
            audioCacheService.cancelDownload(item.getUri());
          }
        }
        break;
      // Groups 14 and 15 both play the chosen track.
      case 14: 
        playTrack(index);
        break;
      case 15: 
        playTrack(index);
        break;
      case 16: 
        // Pause, and stop in group 17, apply only when the chosen row is the current track of the
        // playlist the service holds.
        if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index)))
        {
          audioService.refresh();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17: 
        if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index)))
        {
          audioService.refresh();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      case 18: 
        if ((audioService != null) && (playlist != null))
        {
          boolean changed;
          // Restarting the current track seeks the service to 0 and resets its stored cache
          // progress. For any other track only the stored progress is reset, which needs the cache
          // service, and the list redraws when either happened.
          if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index)))
          {
            audioService.refresh();
            audioService.setAutoResume(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemUri(index), 0);
            }
            changed = true;
          }
          else if (audioCacheService != null)
          {
            audioCacheService.setProgress(playlist.getItemUri(index), 0);
            changed = true;
          }
          else
          {
            changed = false;
          }
          if (changed)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19: 
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(index);
          if (item != null)
          {
            if (audioCacheService != null)
            {
              // A bound cache service deletes the file directly; otherwise a DELETE intent starts
              // the service.
              audioCacheService.deleteItem(item.getUri());
              break;
            }
            Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", item.getUri());
            startService(intent);
          }
        }
        break;
      default: 
        // Unknown groups return the superclass result at once, skipping handled = true.
        return super.onContextItemSelected(menuItem);
      }
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(menuItem);
    }
    return handled;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the id that the music_controls layout gives its root instead of overriding it.
      controlsStub.setInflatedId(View.NO_ID);
      View controls = controlsStub.inflate();
      if (controls == null)
      {
        controlsStub.setVisibility(View.GONE);
      }
      else
      {
        TextView titleView = (TextView)controls.findViewById(R.id.track_title);
        if (titleView != null) {
          try
          {
            // An unparsable color is ignored, and the layout's own text color stays.
            titleView.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e) {}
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
    if (themeStyle == -1) {
      themeStyle = ActionBarHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setDisplayOptions(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, actionBar, themeStyle);
    }
    ListView listView = getListView();
    // Long-pressing a row opens the menu built by onCreateContextMenu.
    registerForContextMenu(listView);
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(2134061875);
    }
    boolean restoringTrackInfo = false;
    if (savedInstanceState != null)
    {
      // restoringTrackInfo becomes true when the info dialog was showing or an info lookup was in progress when
      // the state was saved.
      boolean wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = wasShowingTrackInfo;
      restoringTrackInfo = wasShowingTrackInfo;
      trackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (trackInfoItem != null) {
        restoringTrackInfo = true;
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
      refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    resetListScroll = false;
    // When the manager is idle, the playlist is either loaded from the saved JSON, with the result
    // coming through PlaylistManagerReceiver, or built from the resource arrays right away.
    if (!Audio86980_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio86980_track_types, R.array.Audio86980_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // A saved playlist may be up to one day old unless a track info dialog is being restored.
        loadPlaylist((!showingTrackInfo) && (!restoringTrackInfo) ? 86400000L : 0L);
      }
      else
      {
        playlist = new PlaylistExpander(this).setId("Audio86980/playlist_515310_530702_86980").setTracks(this, R.array.Audio86980_track_files, R.array.Audio86980_track_titles, R.array.Audio86980_track_descriptions, R.array.Audio86980_track_types).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        updateListAdapter(listView);
      }
    }
    else
    {
      // When the manager is already busy, the flags are computed only on a fresh start, while a
      // restored state keeps the bundle values; the running operation's broadcast then installs
      // the playlist.
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio86980_track_types, R.array.Audio86980_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Audio86980_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    WindowHelper.setup(this);
    // window is the WINDOW_SERVICE name, and the rotation is stored in displayRotation.
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // The menu items carry the raw position, and onContextItemSelected adds listOffset again.
    // Nothing is added for an index outside the playlist, and the ringtone entry also needs a
    // phone radio.
    int index = adapterMenuInfo.position + listOffset;
    if ((playlist != null) && (playlist.isValidIndex(index)))
    {
      AudioItem item = playlist.getItem(index);
      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((ringtoneEnabled) && (isCellularPhone())) {
        menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    // These are managed dialogs: this method runs once per id, and onPrepareDialog fills the
    // dialog each time it is shown. Dialog 2 keeps trackInfoView for onPrepareDialog and
    // onSaveInstanceState, and dialog 3 is the indeterminate progress shown during a lookup.
    Dialog dialog;
    switch (id)
    {
    case 0: 
      dialog = AboutDialogs.createAboutDialog(this);
      break;
    case 2: 
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnOkListener(this)).setOnCancelListener(new ResetFlagOnDismissListener(this)).create();
      break;
    case 3: 
      {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new CancelTaskOnDismissListener(this));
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
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    // The share intent is built once here, so it carries the track text from the moment the menu
    // was created.
    if (shareMenuEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareActionProvider != null)
        {
          shareActionProvider.a("share_history.xml");
          shareActionProvider.a(createShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item exists only when needRefreshAction is set, and a spinner requested earlier
    // is shown now that the item is available.
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshProgressPending) {
        showRefreshProgress();
      }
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
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    // The running info lookup is cancelled with interruption allowed, and the item and service
    // references are dropped.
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
  
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    int index = listOffset + position;
    // A negative index is ignored; any other index goes to playTrack.
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(listView, view, position, id);
  }
  
  /**
   * Items that leave handled false still go on to ActionBarHelper and then the superclass. Shuffle
   * items always do; repeat items do when there is no playlist.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    switch (item.getItemId())
    {
    case R.id.stop: 
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      handled = true;
      break;
    case R.id.refresh: 
      // The scroll position is saved first so updateListAdapter can restore it when the expanded
      // playlist arrives.
      savePlaybackPosition();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share: 
      startActivity(createShareIntent());
      handled = true;
      break;
    case R.id.shuffle_mode_on: 
      setShuffleMode(ShuffleMode.SHUFFLE, null);
      handled = false;
      break;
    case R.id.shuffle_mode_off: 
      setShuffleMode(ShuffleMode.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.repeat_mode_off: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_all: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.goto_current_track: 
      // This item only shows the no_current_track toast.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    default: 
      handled = false;
      break;
    }
    return (handled) || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item));
  }
  
  @Override
  protected void onPause()
  {
    ActivityTracker.onPause(this);
    super.onPause();
    // Saved on every pause for updateListAdapter to restore.
    savePlaybackPosition();
    pausedForConfigChange = false;
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      // Each section shows its heading, divider and text only when its value is non-empty; a
      // missing title shows track_has_no_title instead.
      if ((showingTrackInfo) && (trackInfoView != null))
      {
        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            titleText.setText(trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null)
          {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null)
          {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so it runs after the scroll view has laid out the description.
              scrollView.post(new ScrollToSavedPositionRunnable(this, scrollView));
            }
          }
        }
        else
        {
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
    else if (id == 3)
    {
      AudioItem item = trackInfoItem;
      if (item != null)
      {
        // Live streams use StreamInfoTask on the URI, assets use MetadataLoadTask on an asset file
        // descriptor, and other items use FileInfoLoader on the URI. Each reports to the callback
        // built for the item.
        if (item.getType().isLiveStream())
        {
          trackInfoItem = item;
          TrackMetadataCallback callback = new TrackMetadataCallback(this, item);
          StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
          trackInfoTask = streamInfoTask;
          streamInfoTask.execute(new String[] { item.getUri() });
        }
        else
        {
          trackInfoItem = item;
          SimpleMetadataCallback callback = new SimpleMetadataCallback(this, item);
          if (item.isAsset())
          {
            MetadataLoadTask loadTask = new MetadataLoadTask(callback);
            trackInfoTask = loadTask;
            try
            {
              String uri = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              // For the asset path, folder audio with URI a.mp3 gives audio/a.mp3, while a null or
              // empty folder uses the URI alone.
              String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
              loadTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
            }
            catch (IOException e)
            {
              // If the asset cannot be opened, the task and item are cleared and a
              // TrackDialogRunnable is posted for the item.
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new TrackDialogRunnable(this, item));
              }
            }
          }
          else
          {
            FileInfoLoader fileInfoLoader = new FileInfoLoader(callback);
            trackInfoTask = fileInfoLoader;
            fileInfoLoader.execute(new String[] { item.getUri() });
          }
        }
      }
      else if (handler != null)
      {
        // Without an item, a TrackInfoToastRunnable is posted instead of starting a lookup.
        handler.post(new TrackInfoToastRunnable(this));
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      if (shuffleMenu != null)
      {
        // The submenu checks follow the persisted modes, and any unknown repeat mode is shown as
        // off.
        MenuItem checkedShuffleItem = shuffleMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (checkedShuffleItem != null) {
          checkedShuffleItem.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      if (repeatMenu != null)
      {
        RepeatMode repeatMode = getRepeatMode();
        int checkedId;
        switch (repeatMode)
        {
        case OFF: 
          checkedId = R.id.repeat_mode_off;
          break;
        case ONE_TRACK: 
          checkedId = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS: 
          checkedId = R.id.repeat_mode_all;
          break;
        default: 
          checkedId = R.id.repeat_mode_off;
          break;
        }
        MenuItem checkedRepeatItem = repeatMenu.findItem(checkedId);
        if (checkedRepeatItem != null) {
          checkedRepeatItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected void onRestart()
  {
    super.onRestart();
    // Only manager-backed playlists reload: EXPANDED expands again, SAVED loads the saved file up
    // to a day old, and any other status changes nothing.
    if (playlistExpandable)
    {
      ActivityTracker.onRestart();
      PlaylistStatus status = Audio86980_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Applied in onResume rather than here.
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
    pausedForConfigChange = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // listState is both saved and kept in the field, where the next onResume applies it.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is saved only while the info dialog shows; otherwise onCreate restores 0.
    if ((showingTrackInfo) && (trackInfoView != null))
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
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
    outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityTracker.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
    playerType = PodcastPreferences.getPlayerType(this);
    // Both services are bound together, guarded by serviceBound and bindPending, so repeated
    // starts do not bind twice.
    if ((!serviceBound) && (!bindPending))
    {
      bindPending = true;
      Intent intent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
    }
    // Each receiver is registered only while its field is null, and onStop unregisters it and
    // clears the field.
    if (audioServiceReceiver == null)
    {
      IntentFilter audioFilter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
      audioFilter.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new Audio86980$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, audioFilter);
      }
    }
    if (setRingtoneReceiver == null)
    {
      IntentFilter ringtoneFilter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory("android.intent.category.DEFAULT");
      setRingtoneReceiver = new Audio86980$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, ringtoneFilter);
      }
    }
    if (playlistManagerReceiver == null)
    {
      IntentFilter playlistFilter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new Audio86980$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, playlistFilter);
      }
    }
    // Brings the seek bar, times and buttons in line with the service each time the activity
    // starts.
    updateSeekBar();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    // Expandable playlists are saved unless the manager is already saving or expanding.
    if ((playlistExpandable) && (!Audio86980_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (playlistSaveTask != null)
    {
      playlistSaveTask.cancel(true);
      playlistSaveTask = null;
    }
    // Both services are unbound only while serviceBound is true.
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
    // The cached title view and seek bar are dropped; updateSeekBar looks them up again and
    // reloads the title.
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
