/*
 * Shows a playlist of audio tracks and drives playback through a bound AudioService, with an
 * AudioCacheService for downloads, keeping the list, play/pause buttons, seek bar and title text
 * in step with their broadcasts. In onCreate the playlist is either built directly from resource
 * arrays or requested from Audio86982_PlaylistManager, whose load and expand results come back
 * through PlaylistManagerReceiver, which installs the playlist, hands it to the service and
 * refreshes the adapter. onStart binds the services and registers three receivers, and onStop
 * saves, unbinds and unregisters them, so the two must stay paired. User actions from buttons,
 * list taps, the context menu and the options menu either send action intents to the service or
 * change the local playlist. Shuffle and repeat choices are stored in a shared preferences file
 * and read back on every use through getShuffleMode and getRepeatMode.
 */
package com.Garvalix.Fares.Abbad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class Audio86982 extends SherlockListActivity implements View.OnClickListener {

    static private boolean initialFlag = true;
    /**
     * Static, so one helper is shared by every instance of this activity; onCreate asks it whether
     * the action bar should show home-as-up.
     */
    static private HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * -1 means the theme is not yet resolved; onCreate fills it once from ActionBarHelper, and it
     * is also passed to getAppName for the fallback share text.
     */
    int themeIndex = -1;
    /**
     * Added to adapter positions to turn them into playlist indexes, both in onListItemClick and
     * in the context menu, where the item id holds the unshifted adapter position.
     */
    private int listOffset;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing, so it can be
     * saved in instance state and compared against the no_track string.
     */
    String statusText;
    /**
     * The trackInfo fields hold what the track info dialog (id 2) shows; onPrepareDialog reads
     * them, and they are written to and read back from instance state so the dialog survives
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track info description, captured in onSaveInstanceState only
     * while the dialog is showing and reapplied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Replaced in onStart with the value from PodcastPreferences each time the activity becomes
     * visible.
     */
    PlayerType playerType = PlayerType.STREAM;
    boolean cacheServiceBound;
    private Toast toast = null;
    /**
     * bindRequested stops onStart from binding a second time before the connection reports back;
     * onStop unbinds when either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Set when the refresh spinner is requested before the refresh menu item exists;
     * onCreateOptionsMenu shows the spinner once the item is created, and the flag survives
     * recreation through instance state.
     */
    private boolean progressPending;
    /**
     * ListView scroll state, saved in onSaveInstanceState and applied once in onResume, which then
     * clears it.
     */
    private Parcelable listState;
    private ImageView backgroundView;
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * True when the track resource arrays call for expansion by the playlist manager; it decides
     * whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Controls whether the refresh item is kept in the options menu.
     */
    private boolean needRefreshAction;
    private boolean retainingConfig;
    /**
     * These four flags gate both the entries added in onCreateContextMenu and the matching
     * handlers in onContextItemSelected, so a disabled entry does nothing even if its group id
     * arrives.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * When false, the share action is removed from the options menu.
     */
    private boolean showShareAction = true;
    /**
     * Non-null only while the options menu keeps the refresh item; showRefreshProgress and
     * hideRefreshProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    private PlaylistCacheSyncTask trackInfoLoader;
    /**
     * True while the track info dialog should be shown; both dialog buttons and cancel reset it
     * together with trackInfoItem.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The running task that fetches track info for dialog 3; it is cancelled and cleared when that
     * dialog is cancelled or the activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Track whose info is being fetched or shown; kept in instance state under "GettingTrackInfo"
     * so a fetch in progress can be restarted after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * When true, the next updateListAdapter call that finds both a playlist and a service starts
     * track 0 if the service is stopped, or paused on another playlist, and then clears the flag;
     * onCreate resets it to false.
     */
    boolean pendingPlaylistSync;
    Playlist playlist;
    TrackInfoTask pendingExpander;
    /**
     * Null until the service connection supplies it and cleared in onDestroy; nearly every use
     * checks it for null first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean blinkVisible = false;
    /**
     * Created with the activity and used to post track info runnables to the thread that created
     * it.
     */
    private final Handler handler = new Handler();
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The same connection objects must be passed to unbindService in onStop as were passed to
     * bindService.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection2(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(this);
    /**
     * Started when playback pauses and stopped for the other states; after each stop the current
     * time view is set visible again.
     */
    ProgressTicker progressTicker = new ProgressTicker(new ToggleVisibilityRunnable(this));
    /**
     * Posted on the seek bar with a one-second delay by updateProgressUi while the service is
     * playing.
     */
    Runnable progressRunnable = new ProgressRunnable(this);
    /**
     * Display rotation read in onCreate; -1 if no display was returned.
     */
    private int screenRotation = -1;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio86982 activity;

        public AudioCacheServiceReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Handles playback broadcasts from the audio service. Every broadcast is ignored unless the
     * playlist the service holds is this activity's playlist, so another screen's playback never
     * changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        final Audio86982 activity;

        public AudioServiceReceiver(Audio86982 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final boolean playingCurrentPlaylist = activity.isPlayingCurrentPlaylist();

            if (playingCurrentPlaylist) {
                if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateString = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
                    intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
                    // PlayerState.valueOf throws IllegalArgumentException for an unknown name and
                    // NullPointerException when the extra is missing, so every STATE_CHANGED
                    // sender must include a valid state name.
                    switch (PlayerState.valueOf(stateString)) {
                        case Stopped: {
                            // onStop clears the seekBar field, so it is looked up again here
                            // before being reset to zero.
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTicker != null && activity.currentTimeView != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // The title is blanked only when it holds something other than the
                            // no_track text; a track name left over from playback is cleared,
                            // while the "no track" message stays.
                            if (activity.statusText != null) {
                                String noTrack = activity.getString(R.string.no_track);
                                if (!activity.statusText.equals(noTrack)) {
                                    activity.setTrackTitle("");
                                }
                            }
                            break;
                        }
                        // A track is being prepared: the title shows the service's now-playing
                        // text, the pause button shows, and the progress display is reset to zero.
                        case Preparing: {
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTicker != null && activity.currentTimeView != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            break;
                        }
                        case Playing: {
                            // Reads duration and position from the service and, while playing,
                            // schedules progressRunnable, so the seek bar starts moving.
                            activity.updateProgressUi();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTicker != null && activity.currentTimeView != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case Paused: {
                            activity.updatePlayPauseButtons(false);
                            // Only the paused state starts the ticker; the other three states stop
                            // it.
                            if (activity.progressTicker != null) {
                                activity.progressTicker.start();
                            }
                            break;
                        }
                    }
                    // After any state change the list is redrawn so rows can reflect the new
                    // player state; the adapter is treated as a BaseAdapter here.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
                    // Without a seek bar the position broadcast is dropped entirely, including the
                    // time text update.
                    if (activity.seekBar != null) {
                        final int position = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // An empty or missing text becomes no_track. When the service is stopped and
                    // the title currently shows something else, the text is replaced with "", so a
                    // stopped player does not show a stale track name. For example, a stopped
                    // service sending "Song" while the title reads "Song" results in an empty
                    // title.
                    String nowPlayingText = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        String noTrack = activity.getString(R.string.no_track);
                        if (activity.statusText != null && !activity.statusText.equals(noTrack)) {
                            nowPlayingText = "";
                        }
                    }
                    activity.setTrackTitle(nowPlayingText);
                } else if ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }

    /**
     * Handles results from the playlist manager. Unlike AudioServiceReceiver it is not gated on
     * the service playing this playlist, because it installs this activity's own playlist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio86982 activity;

        public PlaylistManagerReceiver(Audio86982 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean setPlaylistPending;
            RepeatMode repeatMode;
            ShuffleMode shuffleMode;
            Playlist servicePlaylist;
            if ("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before activity.playlist is replaced, so the comparison uses the old
                // playlist: it is true when the bound service has no playlist yet or holds this
                // same playlist, and only then is the loaded playlist pushed into the service
                // below.
                setPlaylistPending = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                // The modes stored in preferences override whatever modes the loaded playlist
                // carried, so the user's last choice survives a reload.
                repeatMode = activity.getRepeatMode();
                shuffleMode = activity.getShuffleMode();
                servicePlaylist = Audio86982_PlaylistManager.getPlaylist();
                if (servicePlaylist != null) {
                    activity.playlist = servicePlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    // syncServicePlaylist carries the service's current track index and player
                    // state over to the new playlist before the list is rebuilt, so the playing
                    // row is marked correctly.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // Saves the playlist again so the stored copy carries the modes applied above.
                    activity.savePlaylist();
                    if (setPlaylistPending) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    // The progress UI and paused-state ticker are refreshed because the playlist
                    // object has changed, which changes the answer of isPlayingCurrentPlaylist.
                    activity.updateProgressUi();
                    if (activity.audioService != null) {
                        if (activity.isPlayingCurrentPlaylist()) {
                            if (activity.audioService.getState() == PlayerState.Paused
                                    && activity.progressTicker != null) {
                                activity.progressTicker.start();
                            }
                        }
                    }
                }
            } else if ("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no stored playlist could be loaded, the playlist is built afresh through
                // the manager's expand action.
                activity.expandPlaylist();
            } else if ("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as PLAYLIST_LOADED, except that there is no save here, since
                // expandPlaylist asks the manager to save after expanding, and the refresh spinner
                // is hidden even if no playlist came back.
                setPlaylistPending = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                repeatMode = activity.getRepeatMode();
                shuffleMode = activity.getShuffleMode();
                servicePlaylist = Audio86982_PlaylistManager.getPlaylist();
                if (servicePlaylist != null) {
                    activity.playlist = servicePlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (setPlaylistPending) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                activity.hideRefreshProgress();
            } else if ("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.ERROR".equals(action)) {
                // PlaylistStatus.valueOf throws for an unknown name; only ERROR_EXPANDING has an
                // effect, hiding the spinner that expandPlaylist showed.
                String statusName = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            activity.hideRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Registered in onStart for the ringtone service's success and error actions and unregistered
     * in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio86982 activity;

        public SetRingtoneReceiver(Audio86982 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ringtone results are not shown to the user.
        }

    }

    /**
     * Builds "title (artist, album, year)" and leaves out empty parts. Artist "A" with year "Y"
     * gives "T (A, Y)". With no title, the URI is used instead, and an item without either yields
     * "".
     */
    private String formatNowPlaying(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                final String band = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();

                boolean hasBand = band != null && band.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasBand || hasAlbum || hasYear) {
                    title += " (";

                    if (hasBand) {
                        title += band;

                        if (hasAlbum) {
                            title += ", ";
                            title += album;
                        }

                        if (hasYear) {
                            title += ", ";
                            title += year;
                        }
                    } else if (hasAlbum) {
                        title += album;

                        if (hasYear) {
                            title += ", ";
                            title += year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }
                // The URI is appended after the formatted title, separated by one space, when the
                // item asks for its URI to be shown.
                if (item.showsUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    String showTitle = item.getUri();
                    title += showTitle;
                }

                nowPlaying = title;
            } else {
                // Without a title the bare URI is used, and neither the parenthesised details nor
                // the showsUri check applies.
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    nowPlaying = item.getUri();
                }
            }
        }

        // Non-empty text is wrapped in the listening_to format string. An empty result stays "",
        // which callers test to substitute the app name instead.
        return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Checks in order that external storage is mounted, that there is a playlist, that the index
     * is valid with an item, that the item is not a live stream, and, for ringtones, that the
     * device has telephony. Each failure shows its own long toast. On success it starts
     * SetRingtoneService with the item, the playlist folder and the type. The type must be one of
     * the three RingtoneManager constants handled by getSoundTypeName, which throws for any other
     * type.
     */
    private void setAsSound(int contextMenuPosition, int type) {
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (isMounted) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(contextMenuPosition)) {
                    item = playlist.getItem(contextMenuPosition);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Intent service = new Intent(this, SetRingtoneService.class);
                        Bundle extras = new Bundle();
                        extras.putParcelable("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", item);
                        extras.putString("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        extras.putInt("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", type);
                        service.putExtras(extras);
                        startService(service);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager to load the stored playlist file, passing the maximum age in
     * milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent service = new Intent("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.action.LOAD", null, Audio86982.this, Audio86982_PlaylistManager.class);
        service.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86982_playlist.json");
        service.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(service);
    }

    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps the playlist into it,
     * then restores the scroll position that saveListPosition stored in this activity's private
     * preferences. The listView argument is only tested for null; the selection is applied through
     * getListView().
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Audio86982.this, playlist, R.layout.audio_list_row_audio86982));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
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
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                final boolean playingSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play happens when the service is stopped, or paused on a different
                // playlist. A service paused on this same playlist is left alone so its position
                // is kept. The flag is cleared either way.
                if (audioService.isStopped() || (audioService.isPaused() && !playingSamePlaylist)) {
                    playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    void updateShuffleIndicator(ShuffleMode shuffleMode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Two playlists are updated: first this activity's, then the one the service holds, which the
     * local variable below names while this.playlist still means the field. Switching to SHUFFLE
     * shuffles the activity's playlist, then shuffles the service's playlist only when
     * hasSameOrder says its order differs from the activity's.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist playlist =
            audioService != null ?
                audioService.getPlaylist() :
                null;
        boolean playlistMatched = false;
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlistMatched =
                    this.playlist != null ?
                        playlist.hasSameOrder(this.playlist) :
                        false;
                if (!playlistMatched) {
                    playlist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);

        // Stored under PLAYLIST_MODE, the key getShuffleMode reads, so the indicator, the menu
        // check marks and newly built playlists all follow this choice; commit writes
        // synchronously.
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        // Menu-driven changes pass null and get no toast; the indicator tap passes a message.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (repeatMode) {
                case OFF: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * The mode goes to the service, the activity's playlist and the REPEAT_MODE preference, so
     * getRepeatMode and the indicator agree afterwards.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * One Toast instance is created lazily and reused, so repeated taps on the indicators update
     * the same toast instead of creating new ones.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when the caller reports playback and the service is playing
        // this activity's playlist; otherwise the play button shows. The two buttons are set so
        // that one is visible and the other gone.
        boolean showingPause = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file at the path the
     * cache service gives for that URI exists on disk.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks the position as current in the playlist, then reads the item through the list adapter,
     * so an adapter must already be set. The service receives the playlist with auto-resume off
     * and a play intent carrying the index.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            Intent service = new Intent(audioService.getPlayAction(), null, Audio86982.this, audioService.getClass());
            Bundle b = new Bundle();
            b.putInt("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", position);
            service.putExtras(b);
            startService(service);

            // Clearing the cached title view makes updateProgressUi reload the title from the
            // service's now-playing text, since it sets the title only when this field is null.
            trackTitleView = null;
            // If the service is not bound yet, it is bound with the same play intent; otherwise
            // the progress UI is refreshed immediately.
            if (!serviceBound) {
                bindRequested = true;
                bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgressUi();
            }
        }
    }

    /**
     * Moves this activity's new playlist into the service while keeping the service's current
     * track. If the service holds a different playlist, as judged by isSamePlaylist, the method
     * returns and the service is left untouched.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // When the service holds a separate object for the same playlist, the current
                // track is found again in the new object. The service playlist's own index is used
                // when its item matches what the service is playing; otherwise the new playlist is
                // searched by item and then by URI. For example, service index -1 with the current
                // item at position 5 of newPlaylist gives indexOf 5, and setCurrentIndex(5)
                // follows.
                if (!audioServicePlaylist.equals(playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Get current AudioItem of service playlist.
                    int trackIndex = audioServicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 ||
                        !AudioItem.isSame(audioServicePlaylist.getItem(trackIndex),
                                audioService.getCurrentItem())) {
                        AudioItem currentTrackItem = audioService.getCurrentItem();
                        if (currentTrackItem != null) {
                            trackIndex = newPlaylist.indexOf(currentTrackItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentTrackItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that isValidIndex rejects, such as -1 when the track was not found,
                    // leaves the new playlist's current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied whenever the service already had a playlist, then the
                // new playlist is handed over and the service refreshed.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Looks up the total time view lazily and skips the update if the layout has none.
     */
    private void setTotalTimeText(String totalTimeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeText);
        }
    }

    private String getSoundTypeName(int type) {
        String soundTypeName = "";

        switch (type) {
            case RingtoneManager.TYPE_ALARM: {
                soundTypeName = getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                soundTypeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                soundTypeName = getString(R.string.ringtone);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + Integer.toString(type));
            }
        }

        return soundTypeName;
    }

    /**
     * Looks up the current time view lazily and skips the update if the layout has none.
     */
    void setCurrentTimeText(String currentTimeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeText);
        }
    }

    /**
     * The text is stored before the view lookup, so statusText stays current even when the title
     * view is not in the layout.
     */
    final void setTrackTitle(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Builds a playlist shell with the same id, modes and owner as onCreate's direct build, but
     * without tracks, and places it in the manager's static slot. It then passes the resource
     * array ids for files, titles, descriptions and types, and asks for a save after expanding.
     * The spinner shows until the EXPANDED or ERROR_EXPANDING broadcast arrives. If no shell is
     * built, a toast appears and the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent service = new Intent("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86982_PlaylistManager.class);
        Playlist newPlaylist =
            new PlaylistExpander(Audio86982.this).
                setId("Audio86982/playlist_515310_530702_86982").
                setSource(PlaylistSource.AUTOMATIC).
                setShuffleMode(getShuffleMode()).
                setRepeatMode(getRepeatMode()).
                setOwner(getClass().getName()).
                build();
        if (newPlaylist != null) {
            Audio86982_PlaylistManager.setPlaylist(newPlaylist);
            service.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86982_track_files);
            service.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86982_track_titles);
            service.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86982_track_descriptions);
            service.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86982_track_types);
            service.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86982_playlist.json");
            service.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(service);
            showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Reads the stored repeat mode, defaulting to OFF when nothing is stored; RepeatMode.valueOf
     * throws if the stored name is not a constant.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Reads the stored shuffle mode, defaulting to SEQUENTIAL when nothing is stored;
     * ShuffleMode.valueOf throws if the stored name is not a constant.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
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
     * Stores the first visible row and the pixel offset of its top edge, so updateListAdapter can
     * restore the exact scroll, for example index 7 with top -23 for a row partly scrolled off.
     * With no child the offset is 0. The player state and current track index are stored too when
     * there is a playlist.
     */
    private void saveListPosition() {
        final int listIndex = getListView().getFirstVisiblePosition();

        View view = getListView().getChildAt(0);
        final int listTop = (view == null ? 0 : view.getTop());

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    int trackIndex = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", trackIndex);
                }
                editor.commit();
            }
        }
    }

    /**
     * The && binds tighter than ?:, so this reads (audioService != null && playlist != null) ?
     * isSamePlaylist(...) : false, and the service is never dereferenced while unbound.
     */
    final boolean isPlayingCurrentPlaylist() {
        return audioService != null
                && playlist != null
                ? playlist.isSamePlaylist(audioService.getPlaylist())
                : false;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports none,
     * which hides the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Share text is chosen in three steps. First the service's now-playing text, skipping the
     * no_track text, followed by the current item's URI when it is shown. Otherwise the playlist's
     * current item formatted by formatNowPlaying. Otherwise listening_to with the app name. The
     * result goes in a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += audioItem.getUri();
            }
        }
        if (nowPlaying.length() == 0 && playlist != null) {
            int trackIndex = playlist.getCurrentIndex();
            if (trackIndex != -1) {
                nowPlaying = formatNowPlaying(playlist.getCurrentItem());
            }
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * The options menu is built after onCreate, so a request made earlier cannot reach the item;
     * it is remembered in progressPending and applied by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag even without a menu item, so a later menu build does not show a
     * stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * The seek bar is always looked up again because onStop clears the field. It is enabled only
     * while the service plays this activity's playlist. A position or duration of -1 is shown as
     * 0:00. A fresh listener is attached on each call, and progressRunnable is posted one second
     * ahead only while the service is playing.
     */
    final void updateProgressUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int length = audioService.getDuration();
                    seekBar.setMax(length);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        String currentTimeString = TimeFormatter.format(seekPosition);
                        setCurrentTimeText(currentTimeString);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        String totalTimeString = TimeFormatter.format(duration);
                        setTotalTimeText(totalTimeString);
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListenerAlt(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is placed in the manager's static slot before the SAVE intent starts, so the
     * service finds it when it handles the request.
     */
    final void savePlaylist() {
        Intent service = new Intent("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.action.SAVE", null, Audio86982.this, Audio86982_PlaylistManager.class);
        service.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86982_playlist.json");
        Audio86982_PlaylistManager.setPlaylist(playlist);
        startService(service);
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
     * Play hands the playlist to the service and plays its current index, or 0 without a playlist;
     * pause and stop only send the matching action. Previous and next go to the service when it
     * plays this playlist; otherwise they only move the local current index and redraw the list.
     * The shuffle box toggles between SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF,
     * ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent service = new Intent(audioService.getPlayAction(), null, Audio86982.this, audioService.getClass());
                    Bundle b = new Bundle();
                    final int position = playlist != null ? playlist.getCurrentIndex() : 0;
                    b.putInt("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", position);
                    b.putInt("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
                    service.putExtras(b);
                    startService(service);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Audio86982.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio86982.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    // isPlayingCurrentPlaylist returned true, which guarantees audioService is
                    // non-null here.
                    startService(new Intent(audioService.getPreviousAction(), null, Audio86982.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, Audio86982.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(TrackAdvance.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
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
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Item id -1 goes straight to the superclass. Otherwise the item id is the adapter position
     * stored by onCreateContextMenu, and listOffset is added to get the playlist index. The group
     * id selects the action. Any listed group returns true even when its action did nothing, while
     * an unlisted group returns the superclass result directly.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case -1: {
                success = super.onContextItemSelected(item);
                break;
            }
            default: {
                final int groupId = item.getGroupId();
                final int position = listOffset + item.getItemId();
                switch (groupId) {
                    // Groups 14 and 15 both start the track at this position.
                    case 14: {
                        playTrack(position);
                        break;
                    }
                    case 15: {
                        playTrack(position);
                        break;
                    }
                    case 16: {
                        if (audioService != null) {
                            // Parsed as (playlist != null && isSamePlaylist) ?
                            // isCurrentIndex(position) : false, so pause and stop act only on the
                            // row that is current in the playlist the service is playing.
                            boolean isPlayingCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) ? playlist.isCurrentIndex(position) : false;
                            if (isPlayingCurrentPlaylist) {
                                audioService.refresh();
                                audioService.setAutoResume(false);

                                Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(service);
                            }
                        }
                        break;
                    }
                    case 17: {
                        if (audioService != null) {
                            boolean isPlayingCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) ? playlist.isCurrentIndex(position) : false;
                            if (isPlayingCurrentPlaylist) {
                                audioService.refresh();
                                audioService.setAutoResume(false);

                                Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(service);
                            }
                        }
                        break;
                    }
                    // Resets the saved progress to zero. For the current track of the playlist
                    // being played, the service also seeks to 0; for any other row, only the
                    // cache's stored progress is reset, and only when the cache service is bound.
                    // The list is redrawn only if something changed.
                    case 18: {
                        if (audioService != null && playlist != null) {
                            boolean changed = false;
                            boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) ? playlist.isCurrentIndex(position) : false;
                            if (isPlayingCurrentPlaylist) {
                                audioService.refresh();
                                audioService.setAutoResume(false);

                                audioService.seekTo(0);

                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(position), 0);
                                }
                                changed = true;
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(position), 0);
                                    changed = true;
                                }
                            }
                            if (changed) {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (ringtoneMenuEnabled) {
                            setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                        }
                        break;
                    }
                    // Deletes the cached copy directly through the bound cache service, or by
                    // starting it with a DELETE intent when it is not bound.
                    case 19: {
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.deleteItem(item2.getUri());
                                } else {
                                    Intent service = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    service.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", item2.getUri());

                                    startService(service);
                                }
                            }
                        }
                        break;
                    }
                    case 13: {
                        if (playlist != null && audioCacheService != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                audioCacheService.cancelDownload(item2.getUri());
                            }
                        }
                        break;
                    }
                    // Groups 12 and 11 both download a cacheable, non-live item and differ only in
                    // the autoplay flag, false for 12 and true for 11; an unbound cache service is
                    // reached through a DOWNLOAD intent instead.
                    case 12: {
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null && item2.isCacheable()) {
                                if (!item2.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(item2.getUri(), false, false);
                                    } else {
                                        Intent service = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        service.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", item2.getUri());
                                        service.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);

                                        startService(service);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 11: {
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null && item2.isCacheable()) {
                                if (!item2.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(item2.getUri(), false, true);
                                    } else {
                                        Intent service = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        service.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", item2.getUri());
                                        service.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);

                                        startService(service);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Remembers the item and shows dialog 3, whose onPrepareDialog starts the info
                    // fetch.
                    case 6: {
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                trackInfoItem = item2;
                                showDialog(3);
                            }
                        }
                        break;
                    }
                    // Shares text about the chosen row rather than the playing track, falling back
                    // to the app name when formatNowPlaying gives "".
                    case 4: {
                        if (shareMenuEnabled) {
                            Intent intent = null;
                            if (playlist != null) {
                                AudioItem item2 = playlist.getItem(position);
                                if (item2 != null) {
                                    String nowPlaying = formatNowPlaying(item2);
                                    if (nowPlaying.length() == 0) {
                                        nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
                                    }

                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                                } else {
                                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } else {
                                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                                toast.show();
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (alarmMenuEnabled) {
                            setAsSound(position, RingtoneManager.TYPE_ALARM);
                        }
                        break;
                    }
                    case 2: {
                        if (notificationMenuEnabled) {
                            setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                        }
                        break;
                    }
                    default: {
                        return super.onContextItemSelected(item);
                    }
                }
                success = true;
                break;
            }
        }

        return success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated controls keep the id from their own layout, so lookups such
            // as R.id.play find them.
            musicControls.setInflatedId(View.NO_ID);
            View controlsView = musicControls.inflate();
            if (controlsView == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        String color = "#bebebe";
                        final int foregroundColor = ColorParser.parseColor(color);
                        titleView.setTextColor(foregroundColor);
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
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
        ImageButton ib = (ImageButton)findViewById(R.id.prev);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton)findViewById(R.id.next);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }

        // Resolved once; if themeIndex is already set, it is kept.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            boolean allowDisplayHomeAsUp = homeAsUpHelper.shouldUseHomeAsUp(this, "classic");
            ActionBarHelper.setDisplayOptions(ab, false, allowDisplayHomeAsUp);
            ActionBarHelper.applyTheme(this, ab, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when an item was still being fetched or the
            // dialog was showing; this picks the load age below.
            restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingPlaylistSync = false;

        // While the manager is already loading or expanding, no new request is made; its result
        // arrives as a broadcast to the receiver registered in onStart.
        boolean playlistExpanding = Audio86982_PlaylistManager.isLoadingOrExpanding(Audio86982.this);
        if (!playlistExpanding) {
            playlistExpandable = Playlist.isExpandable(Audio86982.this, R.array.Audio86982_track_types, R.array.Audio86982_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The age passed is 1 * 24 * 3600 * 1000 = 86,400,000 ms, one day, in normal
                // starts, and 0 when track info is shown or being restored.
                final long maxAge = !showingTrackInfo && !restoringTrackInfo ? 1 * 24 * 3600 * 1000 : 0;
                loadPlaylist(maxAge);
            } else {
                // Playlists that need no expansion are built synchronously from the four resource
                // arrays and shown at once, without involving the manager.
                playlist =
                    new PlaylistExpander(Audio86982.this).
                        setId("Audio86982/playlist_515310_530702_86982").
                        setTracks(Audio86982.this, R.array.Audio86982_track_files, R.array.Audio86982_track_titles, R.array.Audio86982_track_descriptions, R.array.Audio86982_track_types).
                        setSource(PlaylistSource.AUTOMATIC).
                        setShuffleMode(getShuffleMode()).
                        setRepeatMode(getRepeatMode()).
                        setOwner(getClass().getName()).
                        build();

                updateListAdapter(listView);
            }
        } else {
            // After recreation these flags were already restored from the bundle; only a fresh
            // start computes them here.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(Audio86982.this, R.array.Audio86982_track_types, R.array.Audio86982_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio86982_PlaylistManager.isExpanding(Audio86982.this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityTracker.onCreate(this, contentLayout);

        WindowHelper.setup(this);

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            screenRotation = display.getRotation();
        }
    }

    /**
     * The menu is built only for a valid playlist index. Each entry stores the unshifted adapter
     * position as its item id, and onContextItemSelected adds listOffset back. The ringtone entry
     * also requires telephony, matching the check in setAsSound.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int position = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneMenuEnabled) {
                    if (hasTelephony()) {
                        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationMenuEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Managed dialogs are created once per id and reused; onPrepareDialog runs before every show.
     * Id 0 is the about dialog. Id 3 is the progress dialog shown while track info loads, and
     * cancelling it cancels the fetch. Id 2 shows the track info, and its view is kept in
     * trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: {
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                        }

                        trackInfoItem = null;
                        showingTrackInfo = false;
                    }
                });
                dialog = progressDialog;
                break;
            }
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        trackInfoItem = null;
                        showingTrackInfo = false;
                        dialog.dismiss();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        trackInfoItem = null;
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is built here with createShareIntent when the menu is created, so its
        // text reflects the track at that moment.
        if (showShareAction) {
            final int shareItemId = R.id.share;
            MenuItem shareActionItem = menu.findItem(shareItemId);
            if (shareActionItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareActionItem.getActionProvider();
                if (shareActionProvider != null) {
                    final String shareFileName = "share_history.xml";
                    shareActionProvider.a(shareFileName);
                    shareActionProvider.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set; a spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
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
        // Cancels any track info fetch and drops the service reference and background drawables so
        // the destroyed activity keeps no references to them.
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // listOffset turns the adapter position into a playlist index; a negative result is
        // skipped.
        final int trackPosition = position + listOffset;
        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        final int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, Audio86982.this, audioService.getClass()));
            }
            success = true;
        } else if (itemId == R.id.refresh) {
            // The scroll position is saved first so the list reopens at the same place after the
            // playlist is rebuilt.
            saveListPosition();
            expandPlaylist();
            success = true;
        } else if (itemId == R.id.share) {
            startActivity(createShareIntent());
            success = true;
        } else if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(ShuffleMode.SHUFFLE, null);
        } else if (itemId == R.id.repeat_mode_off) {
            // Repeat changes from the menu take effect only when a playlist exists.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                success = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                success = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                success = true;
            }
        } else if (itemId == R.id.goto_current_track) {
            // Jumping to the current track only shows the no_current_track toast.
            Toast t = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
            t.show();
            success = true;
        }

        if (!success) {
            success = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!success) {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // The list position and current track are saved on every pause, so a later
        // updateListAdapter can restore them.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set. The title falls back to
        // track_has_no_title. Each of artist, album, year, shoutcast and description shows its
        // heading, line and text only when its value is non-empty, and hides all three otherwise.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll offset is applied in a posted runnable, after the dialog
                            // has been laid out and the view can scroll.
                            scrollView.post(new Runnable() {

                                public void run() {
                                    scrollView.setScrollY(trackInfoScrollY);
                                }

                            });
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // The fetch depends on the item. A live stream uses StreamInfoTask with the URI. An
            // asset is opened as a file descriptor for MetadataLoadTask. Any other item goes to
            // FileInfoLoader with its URI. The running task is kept in trackInfoTask so cancelling
            // can stop it.
            if (trackInfoItem != null) {
                AudioItem item = trackInfoItem;
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    StreamInfoCallback responseCallback = new StreamInfoCallback(this, item);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(responseCallback);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    TrackInfoCallbackAlt responseCallback = new TrackInfoCallbackAlt(this, item);
                    final boolean isRawResource = item.isAsset();
                    if (isRawResource) {
                        MetadataLoadTask assetTask = new MetadataLoadTask(responseCallback);
                        trackInfoTask = assetTask;
                        String trackFileName = "";
                        try {
                            trackFileName = item.getUri();
                            // A non-empty playlist folder is prefixed to the asset name, for
                            // example folder "audio" and URI "t.mp3" give "audio/t.mp3"; a null or
                            // empty folder leaves the URI as it is.
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                trackFileName = audioFolder + "/" + trackFileName;
                            }
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(trackFileName);
                            assetTask.execute(fileDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();

                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                final AudioItem workItem = item;
                                handler.post(new ShowTrackInfoRunnableAlt(this, workItem));
                            }
                        }
                    } else {
                        FileInfoLoader remoteTask = new FileInfoLoader(responseCallback);
                        trackInfoTask = remoteTask;
                        String url = item.getUri();
                        remoteTask.execute(url);
                    }
                }
            } else {
                // Without an item, TrackInfoErrorRunnable6 is posted.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable6(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shuffle and repeat submenus get check marks from the stored preferences, not from
        // the playlist objects.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                ShuffleMode shuffleMode = getShuffleMode();
                int itemId = shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem selectedItem = subMenu.findItem(itemId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int itemId;
                switch (repeatMode) {
                    case OFF: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                }
                MenuItem selectedItem = subMenu.findItem(itemId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed. EXPANDED status triggers a new expansion, SAVED
        // reloads with a one-day maximum age, and any other status leaves the playlist as it is.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio86982_PlaylistManager.readStatus(Audio86982.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long maxAge = 1 * 24 * 3600 * 1000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept in a field because the list view state is applied in onResume.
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

        // The list state is both stored in the bundle and kept in the field.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // last captured value is written below with the other track info strings.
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

        ActionBar ab = getSupportActionBar();
        ActionBarHelper.updateTheme(ab, themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);
        // Both services are bound once per start; bindRequested stays set until onStop so repeated
        // starts before the connection reports back do not bind again.
        final boolean pendingBind = !serviceBound;
        if (pendingBind && !bindRequested) {
            bindRequested = true;
            Intent service = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, Audio86982.this, AudioService.class);
            Bundle b = new Bundle();
            b.putInt("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
            service.putExtras(b);
            bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if the field is null, and onStop unregisters it and
        // clears the field, so exactly one registration exists between onStart and onStop.
        if (audioServiceReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
            iFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
            iFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
            iFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
            iFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, iFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
            iFilter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, iFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_LOADED");
            iFilter.addAction("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            iFilter.addAction("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_SAVED");
            iFilter.addAction("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            iFilter.addAction("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, iFilter);
            }
        }

        // Brings the seek bar and buttons up to date for the current service state, or disables
        // the seek bar if nothing is bound.
        updateProgressUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Audio86982_PlaylistManager.isSavingOrExpanding(Audio86982.this)) {
            savePlaylist();
        }

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        // Both connections are unbound together and both binding flags cleared, so the next
        // onStart binds afresh.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            unbindService(cacheServiceConnection);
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

        // Cached views are cleared so the next start looks them up again, and any refresh spinner
        // is hidden.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
