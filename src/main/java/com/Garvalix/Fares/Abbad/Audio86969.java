/*
 * Shows an audio playlist as a list and controls playback through a bound AudioService and
 * downloads through a bound AudioCacheService. On create it either asks Audio86969_PlaylistManager
 * to load a saved playlist file, when the track resources are expandable, or builds the playlist
 * directly from string-array resources. Manager results come back as broadcasts to
 * Audio86969$PlaylistManagerReceiver, which installs the playlist and refreshes the list. onStart
 * binds both services and registers three receivers, and onStop saves the playlist, unbinds the
 * services and unregisters the receivers, so the two methods must stay paired. Shuffle and repeat
 * modes persist in a named preferences file, and the list scroll position persists in the
 * activity's own preferences.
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
import android.text.format.DateUtils;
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

public class Audio86969 extends SherlockListActivity implements View.OnClickListener {


  /**
   * Names the preferences file that holds only the shuffle and repeat modes. The scroll position
   * and the player state go through getPreferences, which is a separate file.
   */
  private static final String PREFERENCES_NAME = "com.Garvalix.Fares.Abbad.AudioActivity";
  private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
  private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

  private static boolean initialized = true;

  /**
   * Null whenever the player service is not available, and cleared in onDestroy. Every use here is
   * null-checked or guarded by isPlayingCurrent().
   */
  AudioService audioService;
  boolean playerReady;
  private ImageView backgroundFrosting;

  /**
   * When this is null, the context-menu download and delete actions start AudioCacheService with
   * an intent instead of calling it directly.
   */
  AudioCacheService cacheService;

  /**
   * Package-private so the receivers can reach it. onStop nulls it, and updateSeekBar looks it up
   * again on every call.
   */
  SeekBar seekBar;
  TextView timeCurrent;
  private TextView timeTotal;
  private TextView trackTitle;

  /**
   * Holds the last text passed to setTrackTitle. It is saved in the instance state, and the
   * receiver compares it with the no_track placeholder.
   */
  String statusText;

  /**
   * Added to list positions to turn them into playlist indices, both when building the context
   * menu and when handling its choices and list clicks.
   */
  private int listOffset;

  /**
   * When true, the playlist comes from the manager's file. In that case onStop saves it and
   * onRestart reloads or re-expands it.
   */
  private boolean playlistExpandable;
  private CacheSyncTask2 cacheSyncTask;


  Playlist playlist;
  TrackInfoTask playlistLoader;

  /**
   * serviceBindRequested is set before bindService, so onStart never binds twice while a
   * connection is pending. onStop unbinds when either flag is set and then clears both flags.
   */
  boolean serviceBound = false;
  private boolean serviceBindRequested = false;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * Switches for the context-menu entries and the share action. Each one starts true.
   */
  private boolean ringtoneAllowed = true;
  private boolean notificationAllowed = true;
  private boolean alarmAllowed = true;

  private boolean shareAllowed = true;
  private boolean shareVisible = true;

  /**
   * Set when showRefreshProgress runs before the refresh menu item exists. onCreateOptionsMenu
   * shows the progress as soon as it finds the item, and the flag survives recreation through the
   * saved state.
   */
  private boolean progressPendingOnReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
   * playlists.
   */
  private boolean needsRefreshAction;
  private MenuItem refreshMenuItem;

  /**
   * Holds the item whose track info is being fetched. onPrepareDialog reads it for
   * DIALOG_PROGRESS, and it is saved in the instance state, so a rotation does not lose the
   * request.
   */
  AudioItem pendingTrackInfoItem;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private View trackInfoView;
  boolean showingTrackInfo;

  private Audio86969$AudioServiceReceiver audioServiceReceiver;
  private Audio86969$SetRingtoneReceiver ringtoneReceiver;
  private Audio86969$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Read in onRestoreInstanceState and applied once in onResume, then cleared so that later
   * resumes do not jump back.
   */
  private Parcelable listState;
  PlayerType playerType = PlayerType.STREAM;

  /** The current theme id. -1 indicates that the theme was not yet loaded. */
  int themeId = -1;

  private Toast toast = null;

  /** The last known pixel position of the scrollview in the track info view. */
  int trackInfoScrollY;

  boolean stopped = false;

  /**
   * True from onRetainNonConfigurationInstance until the next onPause.
   */
  private boolean retainingConfig;
  /**
   * When true, the next refreshList with a bound service starts track 0 if the service is stopped,
   * or if it is paused on another playlist. onCreate resets it to false.
   */
  boolean needsListSync;
  /**
   * Created with the activity, so posted runnables run on the thread that created the activity.
   */
  private final Handler handler = new Handler();

  /**
   * Records the display rotation at creation, and stays -1 when no display is returned.
   */
  private int lastRotation = -1;

  private ServiceConnection playerConnection = new ServiceConnectionPlayer(this);

  /**
   * Holds the running track-info task. onDestroy cancels it.
   */
  TrackInfoTask loadTask;

  private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

  private static HomeAsUpHelper themeProvider = new HomeAsUpHelper();

  /**
   * Builds the share text for one item. Example: title "T", album "A" and year "Y" give "T (A,
   * Y)", with the uri appended after a space when showsUri() is true. An item with no title falls
   * back to its uri alone, with no metadata added. A null item, or one with neither title nor uri,
   * gives an empty string.
   */
  private String describeItem(AudioItem item) {
    // The item's title is used when present, and otherwise its uri is used alone.
    String description = "";
    if (item != null) {
      description = item.getTitle();
      if ((description == null) || (description.length() <= 0)) {
        description = item.getUri();
        if ((description == null) || (description.length() <= 0)) {
          description = "";
        } else {
          description = item.getUri();
        }

      } else {

        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();

        boolean hasAlbum = ((album != null) && (album.length() > 0));
        boolean hasArtist = ((artist != null) && (artist.length() > 0));
        boolean hasYear = ((year != null) && (year.length() > 0));
        // Present parts are joined with ", " inside one pair of parentheses. For example, artist
        // "B" and year "Y" with no album give " (B, Y)" after the title.
        if (hasAlbum || hasArtist || hasYear) {
          description += " (";
          if (hasAlbum) {
            description += album;
            if (hasArtist) {
              description += ", " + artist;
            }
            if (hasYear) {
              description += ", " + year;
            }
          } else if (hasArtist) {
            description += artist;
            if (hasYear) {
              description += ", " + year;
            }
          } else if (hasYear) {
            description += year;
          }
          description += ")";
        }

        if (item.showsUri()) {
          if (description.length() > 0) {
            description += " ";
          }
          description += item.getUri();
        }
      }
    }

    // Non-empty text is wrapped in the listening_to string. An empty result stays empty, so
    // callers can substitute the app name.
    return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
  }

  /**
   * Maps a RingtoneManager type constant to its label. Any other value throws
   * IllegalArgumentException, and callers here pass only the three constants.
   */
  private String ringtoneTypeLabel(int type) {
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
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return label;
  }

  /**
   * Started when playback pauses and stopped in every other player state, after which the receiver
   * makes timeCurrent visible.
   */
  ProgressTicker timeUpdater = new ProgressTicker(new ViewBlinkRunnableAlt(this));

  /**
   * Posted on the seek bar 1000 ms ahead by updateSeekBar while the service is playing.
   */
  Runnable positionUpdater = new ProgressUpdateRunnableAlt(this);

  private void setRingtone(int position, int ringtoneType) {

    // The checks run in order: storage is mounted, a playlist exists, the index is valid, the item
    // is not a live stream, and a ringtone needs telephony. Each failure shows its own long toast,
    // and only when every check passes is SetRingtoneService started with the item, the playlist
    // folder and the type.
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {

      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }
        if (item != null) {
          if (item.getType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
          }
          else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
            .show();
          }
          else {
            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
            serviceIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", item);
            serviceIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
            serviceIntent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);
            startService(serviceIntent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
          .show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
          ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Reads the playlist file into memory with {@link Audio86969_PlaylistManager}.
   */
  private void loadPlaylist(long maxAgeMillis) {
    // onCreate passes 0 when track info was pending or shown before recreation, and one day
    // otherwise, while onRestart passes one day. PlaylistManagerReceiver reacts to the loaded and
    // not-loaded broadcasts.
    final Intent serviceIntent =
        new Intent("com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.action.LOAD", null, this,
            Audio86969_PlaylistManager.class);
    serviceIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME",
        "Audio86969_playlist.json");
    serviceIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAgeMillis);
    startService(serviceIntent);
  }

  void refreshList(ListView list) {
    // A null list does nothing. On the first call this installs a PlaylistAdapter over the
    // playlist, and afterwards it only swaps the adapter's playlist, so the list keeps one
    // adapter.
    if (list != null) {
      if (getListAdapter() == null) {
        final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_audio86969);
        setListAdapter(adapter);
      } else {
        final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      // These values restore the scroll that saveListPosition stored. The first number is the
      // first visible row, and the second is that row's top offset in pixels, which is 0 when
      // nothing was saved.
      final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        final int listIndex = prefs.getInt("listIndex", 0);
        final int listTop = prefs.getInt("listTop", 0);

        getListView().setSelectionFromTop(listIndex, listTop);
      }

      if (needsListSync && (playlist != null) && (audioService != null)) {
        // The sync runs once. It always starts index 0, either when the service is stopped or when
        // the service is paused on a different playlist, and the flag is then cleared so later
        // refreshes leave playback alone.
        boolean current = playlist.isSamePlaylist(audioService.getPlaylist());

        final int index = 0;
        if (audioService.isStopped()) {
          playTrack(index);
        } else if (audioService.isPaused() && !current) {
          playTrack(index);
        }

        needsListSync = false;
      }
    }
  }

  void updateShuffleIcon(ShuffleMode shuffleMode) {
    // Any mode other than SHUFFLE shows the off icon. A missing indicator view is skipped.
    final ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
    if (icon != null) {
      switch (shuffleMode) {
        case SEQUENTIAL:
          icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  private void setPlaylistMode(ShuffleMode value, String toastText) {
    // The activity's playlist is reshuffled on every switch to SHUFFLE. The service's playlist is
    // shuffled only when there is no activity playlist, or when its order differs from the list
    // that was just shuffled, so the two lists stay in step.
    if (playlist != null) {
      playlist.setShuffleMode(value);
      if (value == ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }

    Playlist currentPlaylist;
    if (audioService != null) {
      currentPlaylist = audioService.getPlaylist();
    } else {
      currentPlaylist = null;
    }

    if (currentPlaylist != null) {
      currentPlaylist.setShuffleMode(value);
      if (value == ShuffleMode.SHUFFLE) {
        if ((playlist == null) || !currentPlaylist.hasSameOrder(playlist)) {
          currentPlaylist.shuffle();
        }
      }
    }
    updateShuffleIcon(value);

    // commit writes synchronously, so getPlaylistMode sees the new value immediately, which
    // matters because onClick reads the mode back on the next tap.
    SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PLAYLIST_MODE_KEY, value.name());
        editor.commit();
      }
    }

    // The options-menu path passes null, which shows no toast, while the indicator taps pass a
    // message.
    if ((toastText != null) && (toastText.length() > 0)) {
      showToast(toastText);
    }
  }

  void updateRepeatIcon(RepeatMode repeatMode) {
    final ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
    if (icon != null) {
      switch (repeatMode) {
        case OFF:
          icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        default:
          icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  private void setRepeatMode(RepeatMode repeatMode, String toastText) {

    // The mode goes to the service and to the activity's playlist separately, because they can
    // hold different playlist objects.
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    updateRepeatIcon(repeatMode);

    final SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(REPEAT_MODE_KEY, repeatMode.name());
        editor.commit();
      }
    }

    if ((toastText != null) && (toastText.length() > 0)) {
      showToast(toastText);
    }
  }

  /**
   * A single Toast is reused, so successive messages update one toast. Null or empty text shows
   * nothing.
   */
  private void showToast(String text) {
    if ((text != null) && (text.length() > 0)) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }


  /**
   * Switches the visibility of the Play and Pause buttons depending on the 
   * media player state.
   */
  void updatePlayPauseButtons(boolean playing) {
    // Pause shows only when the caller reports playing and the service is on this playlist, and
    // Play shows otherwise. Exactly one of the two is visible, and each button is looked up
    // lazily.
    boolean canPause = playing && isPlayingCurrent();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null) {
      if (canPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      if (canPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Tells whether the cache service holds a local file for the given uri.
   */
  static boolean isCached(Audio86969 activity, String uri) {
    // The service and the uri are checked first, so getFilePath is called only with a bound
    // service and a non-empty uri.
    return (activity.cacheService != null) && (uri != null) && (uri.length() > 0)
        && new File(activity.cacheService.getFilePath(uri)).exists();
  }

  private void setTotalTime(String s) {
    if (timeTotal == null) {
      timeTotal = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotal != null) {
      timeTotal.setText(s);
    }
  }

  void playTrack(int position) {
    // The playlist index is set before the service receives the playlist, so the service sees the
    // chosen track as current.
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }

    // This requires the list adapter to be installed, which refreshList does. The position indexes
    // the adapter, and the adapter holds the same playlist.
    AudioItem item = (AudioItem) getListAdapter().getItem(position);
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        // Auto-resume is turned off before the explicit play request.
        audioService.setAutoResume(false);

        Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null, this,
            audioService.getClass());
        audioServiceIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", position);
        startService(audioServiceIntent);
        // Clearing the cached title view makes the next updateSeekBar call setTrackTitle with the
        // service's now-playing text, and the view is looked up again there.
        trackTitle = null;
        // When the service is not bound yet, it is bound with the same play intent. Otherwise the
        // seek bar is refreshed at once.
        if (!serviceBound) {
          serviceBindRequested = true;
          bindService(audioServiceIntent, playerConnection, BIND_AUTO_CREATE);
        } else {
          updateSeekBar();
        }
      }
    }
  }

  /**
   * Hands a newly loaded playlist to the audio service, keeping the service's
   * current track selected where possible.
   */
  void syncServicePlaylist(Playlist newPlaylist) {
    // When the service has no playlist, the new one is handed over directly. A service playlist
    // that differs from the activity's playlist and is not the same playlist as the new one is
    // left untouched, and the method returns.
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist activePlaylist = audioService.getPlaylist();
      if (activePlaylist != null) {
        if (!activePlaylist.equals(playlist)) {
          if (!activePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }

          // The service's index is kept when it still points at the service's current item, for
          // example index 3 holding the playing track. Otherwise the item is searched for in the
          // new list, first by item and then by uri, so a match at index 5 gives 5. No match or no
          // current item gives -1, which leaves the new list's index unchanged.
          int currentPosition = activePlaylist.getCurrentIndex();
          if ((currentPosition == -1)
              || !AudioItem.isSame(activePlaylist.getItem(currentPosition),
                  audioService.getCurrentItem())) {
            AudioItem activeItem = audioService.getCurrentItem();
            if (activeItem != null) {
              currentPosition = newPlaylist.indexOf(activeItem);
              if (currentPosition == -1) {
                currentPosition = newPlaylist.indexOfUri(activeItem.getUri());
              }
            } else {
              currentPosition = -1;
            }
          }
          if (newPlaylist.isValidIndex(currentPosition)) {
            newPlaylist.setCurrentIndex(currentPosition);
          }
        }

        // The player state is copied so the adapter can mark the playing row in the new list.
        newPlaylist.setPlayerState(audioService.getState());
      }

      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  void setCurrentTime(String s) {
    if (timeCurrent == null) {
      timeCurrent = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrent != null) {
      timeCurrent.setText(s);
    }
  }

  /**
   * Shows the given status text as the track title and remembers it.
   */
  final void setTrackTitle(String title) {
    // statusText is updated even when the view is missing, so it still reaches the saved instance
    // state.
    statusText = title;
    if (trackTitle == null) {
      trackTitle = (TextView) findViewById(R.id.track_title);
    }

    if (trackTitle != null) {
      trackTitle.setText(title);
    }
  }

  /**
   * Asks the playlist manager to expand the playlist from the track resources.
   */
  final void expandPlaylist() {
    // Builds a playlist carrying only its id, source, modes and owner, publishes it as the
    // manager's current playlist, and sends EXPAND with the four track resource arrays. The id
    // matches the one used for the directly built playlist in onCreate.
    final Intent expandIntent =
        new Intent("com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.action.EXPAND", null, 
            getApplicationContext(), Audio86969_PlaylistManager.class);

    Playlist workingPlaylist = new PlaylistExpander(this)
    .setId("Audio86969/playlist_515310_530702_86969")
    .setSource(PlaylistSource.AUTOMATIC)
    .setShuffleMode(getPlaylistMode())
    .setRepeatMode(getRepeatMode())
    .setOwner(getClass().getName())
    .build();
    if (workingPlaylist != null) {
      Audio86969_PlaylistManager.setCurrentPlaylist(workingPlaylist);

      expandIntent.putExtra(
          "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86969_track_files);
      expandIntent.putExtra(
          "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86969_track_titles);
      expandIntent.putExtra(
          "com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio86969_track_descriptions);
      expandIntent.putExtra(
          "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86969_track_types);

      expandIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME",
          "Audio86969_playlist.json");
      // Saving after expansion is requested here, which is why the EXPANDED branch of the receiver
      // does not save.
      expandIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(expandIntent);

      // The refresh spinner shows now and is hidden by the receiver on EXPANDED or
      // ERROR_EXPANDING.
      showRefreshProgress();
    } else {
      // When no playlist can be built, a toast is shown and the list is redrawn with whatever
      // playlist is already set.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

      refreshList(getListView());
    }
  }

  final RepeatMode getRepeatMode() {
    // The stored name, or OFF when the key is missing, is passed to valueOf, which never returns
    // null. The fallback through the playlist, then the service, then OFF is reached only when
    // getSharedPreferences returns null.
    RepeatMode mode = null;
    SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (prefs != null) {
      mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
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

  final ShuffleMode getPlaylistMode() {
    // This works like getRepeatMode, with SEQUENTIAL as the default stored name and as the last
    // fallback.
    ShuffleMode mode = null;
    SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (prefs != null) {
      mode = ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE_KEY, ShuffleMode.SEQUENTIAL.name()));
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getShuffleMode();
      } else if (audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode = ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * Tells whether the audio service is working on this activity's playlist.
   */
  final boolean isPlayingCurrent() {
    // The receivers, the Prev and Next buttons and updateSeekBar depend on this result. When it is
    // false, the controls act on the local playlist only.
    return (audioService != null) && (playlist != null)
        && playlist.isSamePlaylist(audioService.getPlaylist());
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
    // Play hands the activity's playlist to the service and plays its current index, which is 0
    // when there is no playlist. Pause and Stop send only the service action.
    if (v != null) {
      int id = v.getId();

      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();

          Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
              audioService.getClass());

          int index = 0;
          if (playlist != null) {
            index = playlist.getCurrentIndex();
          }

          playIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", index);
          playIntent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);

          startService(playIntent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        // When the service is playing another list or none, Prev and Next move the local index and
        // redraw the list, so the highlighted row changes without starting playback.
        if (isPlayingCurrent()) {
          startService(new Intent(audioService.getPreviousAction(), null, this,
              audioService.getClass()));
        } else {
          if (playlist != null) {
            playlist.moveToPrevious();

            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.next) {
        if (isPlayingCurrent()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        } else {
          if (playlist != null) {
            playlist.moveToNext(TrackAdvance.MANUAL);

            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK,
        // ALL_TRACKS and back to OFF. Each choice shows a toast.
        ShuffleMode value = getPlaylistMode();
        if (value == ShuffleMode.SEQUENTIAL) {
          setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        RepeatMode value = getRepeatMode();
        switch (value) {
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

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled;

    int itemId = item.getItemId();
    // An item id of -1 goes to the superclass. Other ids are list positions that
    // onCreateContextMenu set, and the offset turns them back into playlist indices. The group id
    // selects the action.
    if (itemId != -1) {
      handled = true;

      int index = listOffset + itemId;
      switch (item.getGroupId()) {
        case 1:
          if (ringtoneAllowed) {
            setRingtone(index, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2:
          if (notificationAllowed) {
            setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3:
          if (alarmAllowed) {
            setRingtone(index, RingtoneManager.TYPE_ALARM);
          }
          break;
        case 4:
          if (shareAllowed) {
            Intent intent = null;

            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(index);
              if (audioItem != null) {
                String description = describeItem(audioItem);
                // When the item yields no text, the share message names the app instead.
                if (description.length() == 0) {
                  description = getString(R.string.listening_to,
                      ActionBarHelper.getAppName(this, themeId));
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, description);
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
          break;
        case 6:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              audioItem.getType().isLiveStream();
              // Only the item is stored here. onPrepareDialog starts the loader when the progress
              // dialog appears.
              pendingTrackInfoItem = audioItem;
              showDialog(DIALOG_PROGRESS);
            }
          }
          break;
        case 11:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              // Downloads apply only to cacheable items that are not live streams. Group 11 asks
              // for autoplay after the download, and group 12 does not.
              if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                if (cacheService != null) {
                  cacheService.startDownload(audioItem.getUri(), false, true);
                } else {
                  Intent serviceIntent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD",
                      null, getApplicationContext(), AudioCacheService.class);
                  serviceIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
                  serviceIntent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
                  startService(serviceIntent);
                }
              }
            }
          }
          break;
        case 12:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                if (cacheService != null) {
                  cacheService.startDownload(audioItem.getUri(), false, false);
                } else {
                  Intent serviceIntent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD",
                      null, getApplicationContext(), AudioCacheService.class);
                  serviceIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
                  serviceIntent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
                  startService(serviceIntent);
                }
              }
            }
          }
          break;
        case 13:
          // A download can be cancelled only through a bound cache service. No intent fallback
          // exists for this case.
          if ((playlist != null) && (cacheService != null)) {
            final AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              cacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case 14:
          playTrack(index);
          break;
        case 15:
          playTrack(index);
          break;
        case 16:
          // current is declared in this case and reassigned by the next two cases, since all
          // switch cases share one scope. Pause and stop act only when the chosen row is the
          // service's current track.
          boolean current = (audioService != null) &&
          playlist != null &&
          playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
          if (current) {
            audioService.refresh();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
          break;
        case 17:
          current = (audioService != null) &&
          playlist != null &&
          playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
          if (current) {
            audioService.refresh();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
          break;
        case 18:
          if ((audioService != null) && (playlist != null)) {
            boolean needsRefresh = false;

            // Restarting the current track seeks it to 0. For any other track, only the cached
            // progress is reset, and the list is redrawn only when something changed.
            current = playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(index);
            if (current) {
              audioService.refresh();
              audioService.setAutoResume(false);

              audioService.seekTo(0);
              if (cacheService != null) {
                cacheService.setProgress(playlist.getItemUri(index), 0);
              }
              needsRefresh = true;
            } else {
              if (cacheService != null) {
                cacheService.setProgress(playlist.getItemUri(index), 0);
                needsRefresh = true;
              }
            }

            if (needsRefresh) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }

          break;
        case 19:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              // Deletion goes through the bound service or, failing that, through a DELETE intent
              // to AudioCacheService.
              if (cacheService != null) {
                cacheService.deleteItem(audioItem.getUri());
              } else {
                Intent serviceIntent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
                startService(serviceIntent);
              }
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

    // The controls are inflated from a ViewStub. If inflation returns no view, the stub is hidden.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);

      // View.NO_ID: the inflated controls keep the id given in their own layout.
      stub.setInflatedId(View.NO_ID);

      View view = stub.inflate();

      if (view == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView trackTitleView = (TextView) view.findViewById(R.id.track_title);
        if (trackTitleView != null) {
          // A color that cannot be parsed leaves the theme's text color in place.
          try {
            int color = ColorParser.parseColor("#bebebe");
            trackTitleView.setTextColor(color);
          } catch (IllegalArgumentException ex) {
            // Ignore and leave default color.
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

    final ImageButton button2 = (ImageButton) findViewById(R.id.prev);
    if (button2 != null) {
      button2.setOnClickListener(this);
    }

    final ImageButton button3 = (ImageButton) findViewById(R.id.next);
    if (button3 != null) {
      button3.setOnClickListener(this);
    }

    View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleIndicatorBox != null) {
      shuffleIndicatorBox.setOnClickListener(this);
    }

    View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
    if (repeatIndicatorBox != null) {
      repeatIndicatorBox.setOnClickListener(this);
    }

    // The theme is resolved only once, so a retained value survives later calls.
    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }

    final ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ActionBarHelper.setDisplayOptions(ab, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, ab, themeId);
    }

    final ListView list = getListView();
    registerForContextMenu(list);

    final View background = findViewById(R.id.background_frosting);
    if (background != null) {
      background.setBackgroundColor(0x7F333333);
    }

    // Flag possible condition requiring a data reload.
    boolean reloadPending = false;

    final boolean restoring = (savedInstanceState != null);

    // The keys restored here match those written in onSaveInstanceState. reloadPending is true
    // when track info was pending or being shown before recreation.
    if (restoring) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

      pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      reloadPending = (pendingTrackInfoItem != null) || showingTrackInfo;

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

      progressPendingOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    needsListSync = false;
    // When the manager is idle, expandable resources are loaded from the saved file, and other
    // resources are built straight into a playlist and shown. When the manager is busy, its later
    // broadcast installs the playlist.
    if (!Audio86969_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio86969_track_types, R.array.Audio86969_track_files);
      if (playlistExpandable) {
        needsRefreshAction = true;

        long maxAge;
        if (reloadPending || showingTrackInfo) {
          maxAge = 0L;
        } else {
          maxAge = DateUtils.DAY_IN_MILLIS;
        }
        loadPlaylist(maxAge);

      } else {
        playlist = new PlaylistExpander(this)
        .setId("Audio86969/playlist_515310_530702_86969")
        .setTracks(this, R.array.Audio86969_track_files, R.array.Audio86969_track_titles,
            R.array.Audio86969_track_descriptions, R.array.Audio86969_track_types)
            .setSource(PlaylistSource.AUTOMATIC)
            .setShuffleMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        refreshList(list);
      }
    } else {
      // A restored state keeps its saved expandable flag, so the flag is recomputed only on a
      // fresh start.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Audio86969_track_types, R.array.Audio86969_track_files);
        needsRefreshAction = playlistExpandable;
      }
      if (Audio86969_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentLayout);
    ActivityTracker.onCreate(this, linearLayout);

    WindowHelper.setup(this);

    Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null) {
      lastRotation = defaultDisplay.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {

    // The header uses the item title, and the entries use the list position as their item id.
    // Group ids 1, 2, 3, 4 and 6 must match the cases in onContextItemSelected.
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int index = info.position + listOffset;

    if ((playlist != null) && (playlist.isValidIndex(index))) {

      AudioItem audioItem = playlist.getItem(index);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());

        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry is offered only when the device has telephony.
      if ((ringtoneAllowed) && hasTelephony()) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if ((notificationAllowed)) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if ((alarmAllowed)) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      // DIALOG_TRACK_INFO keeps its inflated view in trackInfoView, so onPrepareDialog can fill
      // it. DIALOG_PROGRESS is indeterminate, and cancelling it goes through LoadCancelListener.
      case DIALOG_ABOUT:
        dialog = AboutDialogs.createAboutDialog(this);
        break;
      case DIALOG_TRACK_INFO:
        LayoutInflater inflater = LayoutInflater.from(this);

        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
            .setOnCancelListener(new DialogCancelListener2(this));
        dialog = builder.create();
        break;
      case DIALOG_PROGRESS:
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));

        progressDialog.setIndeterminate(true);

        progressDialog.setOnCancelListener(new LoadCancelListener(this));

        dialog = progressDialog;
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // The share intent is built when the menu is created, so it reflects the track that was
    // current at that time.
    if (shareVisible) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        if (provider != null) {
          provider.a(Audio86969.SHARE_HISTORY_FILE_NAME);
          provider.a(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);

    // The refresh item is kept only for expandable playlists. A spinner that was requested before
    // the item existed is shown now.
    if (needsRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);

      if (progressPendingOnReady) {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  private boolean hasTelephony() {
    // A missing TelephonyManager counts as having telephony, and only PHONE_TYPE_NONE counts as
    // none.
    TelephonyManager telephonyManager =
        (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

    if ((telephonyManager == null) ||
        (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
      return true;
    }

    return false;
  }

  private Intent createShareIntent() {
    // The text is taken from the first available source: the service's now-playing text, not the
    // no_track placeholder, plus the uri when the item shows it; then describeItem on the
    // playlist's current item; then the app name.
    String description = "";

    if ((audioService != null) && audioService.isPrepared()) {
      String title = audioService.getNowPlayingText();
      if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
        description = getString(R.string.listening_to, title);
      }

      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && item.showsUri()) {
        if (description.length() > 0) {
          description += " ";
        }
        description += item.getUri();
      }
    }
    if ((description.length() == 0) && (playlist != null) && (playlist.getCurrentIndex() != -1)) {
      AudioItem item = playlist.getCurrentItem();
      description = describeItem(item);
    }

    if (description.length() == 0) {
      description = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, description);
    return intent;
  }

  private void showRefreshProgress() {
    // Without the menu item, the request is remembered and onCreateOptionsMenu applies it.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPendingOnReady = false;
    } else {
      progressPendingOnReady = true;
    }
  }

  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPendingOnReady = false;
  }

  final void updateSeekBar() {

    // The seek bar is looked up on every call because onStop clears it. The bar is enabled only
    // while the service is on this playlist.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {

      boolean playing = (audioService != null) && isPlayingCurrent();
      if (playing) {
        seekBar.setEnabled(true);

        if (audioService.isPrepared()) {
          seekBar.setMax(audioService.getDuration());

          if (trackTitle == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int currentTime = audioService.getPosition();
          // A position or duration of -1 shows "0:00".
          if (currentTime != -1) {
            seekBar.setProgress(currentTime);
            setCurrentTime(TimeFormatter.format(currentTime));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }

          int totalTime = audioService.getDuration();
          if (totalTime != -1) {
            setTotalTime(TimeFormatter.format(totalTime));
          } else {
            setTotalTime("0:00");
          }

          // The position updater is scheduled only while the service is actually playing, and it
          // is not scheduled while paused.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(positionUpdater, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }

        seekBar.setOnSeekBarChangeListener(new SeekListener(this));

        updatePlayPauseButtons(audioService.isPlaying());

      } else {
        seekBar.setEnabled(false);
      }
    }

  }

  final void savePlaylist() {
    final Intent serviceIntent = new Intent("com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.action.SAVE",
        null, this, Audio86969_PlaylistManager.class);

    serviceIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME",
        "Audio86969_playlist.json");

    // The playlist must be published to the manager before SAVE is sent, because the manager saves
    // its current playlist.
    Audio86969_PlaylistManager.setCurrentPlaylist(playlist);

    startService(serviceIntent);
  }

  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(this);

    super.onDestroy();

    // The task is cancelled and the service reference dropped, so late callbacks find no service
    // or pending item.
    AudioService tmpService = audioService;

    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }

    pendingTrackInfoItem = null;

    audioService = null;

    if (backgroundFrosting != null) {
      backgroundFrosting.setImageDrawable(null);
      backgroundFrosting.setBackgroundDrawable(null);
      backgroundFrosting = null;
    }
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    int index = listOffset + position;
    // Only a non-negative index starts playback.
    if (index >= 0) {
      playTrack(index);
    }

    super.onListItemClick(list, view, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Shuffle choices return false, so the helper and the superclass also see them. Repeat choices
    // count as handled only when a playlist exists, and the result falls through that same chain.
    boolean handled = true;

    int menuItemId = item.getItemId();
    if (menuItemId == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    } else if (menuItemId == R.id.refresh) {
      saveListPosition();
      expandPlaylist();
    } else if (menuItemId == R.id.share) {
      startActivity(createShareIntent());
    } else if (menuItemId == R.id.shuffle_mode_on) {
      setPlaylistMode(ShuffleMode.SHUFFLE, null);
      handled = false;
    } else if (menuItemId == R.id.shuffle_mode_off) {
      setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
      handled = false;
    } else if (menuItemId == R.id.repeat_mode_off) {
      if (playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
      } else {
        handled = false;
      }
    } else if (menuItemId == R.id.repeat_mode_single) {
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
      } else {
        handled = false;
      }
    } else if (menuItemId == R.id.repeat_mode_all) {
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
      } else {
        handled = false;
      }
    } else if (menuItemId == R.id.goto_current_track) {
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    } else {
      handled = false;
    }

    return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();

    // The list position is saved on every pause, so refreshList can restore it after a reload.
    saveListPosition();

    retainingConfig = false;
  }

  private void saveListPosition() {
    // The first visible row and its top offset in pixels are stored, and an empty list stores 0 as
    // the offset. For example, row 12 scrolled 30 pixels up stores 12 and -30.
    int listIndex = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int listTop = (v == null) ? 0 : v.getTop();

    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);

        // The player state and the current index are stored too, but only when a playlist exists.
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());

          int currentTrack = playlist.getCurrentIndex();
          editor.putInt("currentTrack", currentTrack);
        }

        editor.commit();
      }
    }
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO) {
      // Each section shows its heading, divider and text only when its value is non-empty. A
      // missing title shows track_has_no_title instead.
      if (showingTrackInfo && (trackInfoView != null)) {

        TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            titleView.setText(trackInfoTitle);
          } else {
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistView != null) {
            artistView.setText(trackInfoArtist);
            artistView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistView != null) {
            artistView.setVisibility(View.GONE);
          }
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumView != null) {
            albumView.setText(trackInfoAlbum);
            albumView.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumView != null) {
            albumView.setVisibility(View.GONE);
          }
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearView != null) {
            yearView.setText(trackInfoYear);
            yearView.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearView != null) {
            yearView.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastView != null) {
            shoutcastView.setText(trackInfoShoutcast);
            shoutcastView.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastView != null) {
            shoutcastView.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionView != null) {
            descriptionView.setText(trackInfoDescription);
            descriptionView.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll restore is posted rather than run here, so it runs on the UI thread
              // after this method returns.
              scrollView.post(new ScrollRunnable(this, scrollView));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionView != null) {
            descriptionView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == DIALOG_PROGRESS) {
      AudioItem item = pendingTrackInfoItem;

      if (item != null) {
        // The loader depends on the item. Live streams use StreamInfoTask on the uri, assets use
        // MetadataLoadTask on an asset file descriptor, and anything else uses FileInfoLoader on
        // the uri.
        if (item.getType().isLiveStream()) {
          pendingTrackInfoItem = item;

          MetadataCallbackLegacy callback = new MetadataCallbackLegacy(this, item);

          StreamInfoTask extractorTask = new StreamInfoTask(callback);
          loadTask = extractorTask;
          extractorTask.execute(item.getUri());
        } else {
          pendingTrackInfoItem = item;

          TrackInfoCallback callback = new TrackInfoCallback(this, item);

          if (item.isAsset()) {
            MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
            loadTask = metadataTask;
            try {
              String mediaUri = item.getUri();
              // An asset path is prefixed with the playlist folder when the folder is non-empty.
              // For example, folder "f" and uri "a.mp3" give "f/a.mp3".
              String playlistName = playlist != null ? playlist.getFolder() : null;
              String path;
              if ((playlistName != null) && !"".equals(playlistName)) {
                path = playlistName + "/" + mediaUri;
              } else {
                path = mediaUri;
              }

              metadataTask.execute(getAssets().openFd(path));
            } catch (IOException ex) {
              // When the asset cannot be opened, the task and the pending item are cleared, and
              // TrackInfoRunnable is posted for the item.
              ex.printStackTrace();
              loadTask = null;
              pendingTrackInfoItem = null;

              if (handler != null) {
                handler.post(new TrackInfoRunnable(this, item));
              }
            }
          } else {
            FileInfoLoader infoTask = new FileInfoLoader(callback);
            loadTask = infoTask;
            infoTask.execute(item.getUri());
          }
        }
      } else {
        // When no item is pending, TrackInfoErrorRunnable3 is posted.
        if (handler != null) {
          handler.post(new TrackInfoErrorRunnable3(this));
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // Checks the submenu entry that matches the stored shuffle mode, and then the entry for the
    // repeat mode.
    MenuItem searchItem = menu.findItem(R.id.shuffle_mode);
    if (searchItem != null) {
      SubMenu searchMenu = searchItem.getSubMenu();
      if (searchMenu != null) {
        ShuffleMode value = getPlaylistMode();
        int id;
        if (value == ShuffleMode.SEQUENTIAL) {
          id = R.id.shuffle_mode_off;
        } else {
          id = R.id.shuffle_mode_on;
        }
        MenuItem item = searchMenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    searchItem = menu.findItem(R.id.repeat_mode);
    if (searchItem != null) {
      SubMenu searchMenu = searchItem.getSubMenu();
      if (searchMenu != null) {
        int id;

        RepeatMode value = getRepeatMode();
        switch (value) {
          // The default case sits next to OFF, so an unexpected mode checks the Off entry.
          default:
          case OFF:
            id = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            id = R.id.repeat_mode_all;
            break;
        }

        MenuItem item = searchMenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // Only expandable playlists react here. EXPANDED status re-expands, SAVED reloads with a
    // one-day max age, and any other status does nothing.
    if (playlistExpandable) {
      ActivityTracker.onRestart();

      PlaylistStatus playlistStatus = Audio86969_PlaylistManager.getStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
      }

    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // The list state is only held here. onResume applies it after the list has its data.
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
    // The flag is cleared again in onPause.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The list scroll state is stored under listState, alongside the keys that onCreate reads
    // back.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    if (pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live view only while the track info dialog is showing.
    // Otherwise the last known value is not written.
    if (showingTrackInfo && (trackInfoView != null)) {
      final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

    outState.putBoolean("StartProgressWhenActionReady", progressPendingOnReady);
    outState.putBoolean("NeedRefreshAction", needsRefreshAction);

    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);

    ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

    // The player type is read from preferences on each start.
    playerType = PodcastPreferences.getPlayerType(this);

    boolean bound = serviceBound;
    boolean bindRequested = serviceBindRequested;

    // Both services are bound together behind one flag. onStop unbinds both and clears the flag.
    if (!bound && !bindRequested) {
      serviceBindRequested = true;

      final Intent audioServiceIntent;
      audioServiceIntent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, this,
        AudioService.class);

      audioServiceIntent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);

      bindService(audioServiceIntent, playerConnection, BIND_AUTO_CREATE);
      bindService(new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    // Each receiver is registered once and set to null in onStop, so every start registers a fresh
    // set.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");

      filter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");

      filter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
      filter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");

      filter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new Audio86969$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      ringtoneReceiver = new Audio86969$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter;
      filter = new IntentFilter(
          "com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.Garvalix.Fares.Abbad.Audio86969.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new Audio86969$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // updateSeekBar runs last, and with no service connected yet it simply disables the bar.
    updateSeekBar();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Saving is skipped while the manager is already saving or expanding, since an expansion saves
    // on its own.
    if (playlistExpandable) {
      if (!Audio86969_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }

    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // Both connections are unbound even if only a bind was requested, and both flags are then
    // reset.
    if (serviceBound || serviceBindRequested) {
      unbindService(playerConnection);
      unbindService(cacheConnection);
      serviceBound = false;
      serviceBindRequested = false;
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

    // The cached views are dropped, so they are looked up again after the next start.
    trackTitle = null;
    seekBar = null;

    // Hiding the refresh progress also clears the pending-progress flag.
    hideRefreshProgress();

    ActivityTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    final AudioService audioService = this.audioService;
  }

  private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

  /**
   * These dialog ids are passed to showDialog and matched in onCreateDialog and onPrepareDialog.
   */
  private static final int DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_PROGRESS = 3;

}
