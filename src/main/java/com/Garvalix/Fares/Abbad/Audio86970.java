/*
 * Drives a list screen for a fixed play list of audio tracks, from which the user can play, pause,
 * skip, shuffle, repeat, cache, share or set tracks as ringtones. The activity binds to an audio
 * service and a cache service in onStart and unbinds in onStop. In between, three broadcast
 * receivers call back into its package-visible fields and methods to keep the seek bar, title,
 * buttons and list up to date. The play list is either built at once from resource arrays or, when
 * expandable, loaded or expanded by the play list manager service, which passes the result through
 * its static current play list. Repeat and shuffle modes live in shared preferences, which the
 * getters read first; the list scroll position and the track details survive pauses and recreation
 * through private preferences and the saved-instance Bundle.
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

public class Audio86970 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and handled by onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Read from the podcast preferences in each onStart.
     */
    PlayerType playerType;
    private Toast statusToast;

    /** True iff the audio player service is bound to our activity. */
    boolean serviceBound;

    /** True iff a call to bindService() is in progress. Prevents more than one. */
    private boolean serviceBinding;

    /** The theme we are currently running. */
    int themeId;

    /** True if "Ringtone" is in the list of enabled items. */
    private boolean ringtoneEnabled;

    /** True if "Notification sound" is in the list of enabled items. */
    private boolean notificationSoundEnabled;

    /** True if "Alarm sound" is in the list of enabled items. */
    private boolean alarmSoundEnabled;

    /** True if "Share" is in the list of enabled items context menu. */
    private boolean shareEnabled;

    /** True if "Share" is in the list of enabled items options menu. */
    private boolean shareMenuEnabled;

    /** Progress bar that displays playback progress. */
    SeekBar seekBar;

    /** TextView that shows the currently playing track. */
    private TextView trackTitleView;

    /** TextView that shows the elapsed time of the currently playing track. */
    TextView timeCurrent;

    /** TextView that shows the length of the currently playing track. */
    private TextView timeTotal;

    /** Image view whose drawables are released when the activity is destroyed. */
    private ImageView frostingView;

    /** ImageButton that controls playback. */
    private ImageButton playButton, pauseButton;

    /** The current playlist. */
    Playlist playlist;

    /** The audio player service. */
    AudioService audioService;

    /** The audio cache service. */
    AudioCacheService audioCacheService;

    boolean playerActive;

    /** The stored text, in case the play list or track info has changed. */
    String statusText;

    /** Blinks the elapsed time text while playback is paused. */
    ProgressTicker progressAnimator;

    /** Saved list state. */
    private Parcelable listState;

    /** Handler used when posting to the UI thread. */
    private final Handler handler = new Handler();

    /** The display rotation when the activity was created. */
    private int lastRotation = -1;

    /** True while the activity is being recreated for a configuration change. */
    private boolean retainingConfiguration;

    TrackInfoTask playlistTask;

    /**
     * Cancelled and cleared in onStop if set.
     */
    private CacheRefreshTask4 trackInfoTask;
    /**
     * The task currently fetching track details for the info dialog; onPrepareDialog sets it and
     * onDestroy cancels it.
     */
    TrackInfoTask activeTask;
    /**
     * The track info strings fill the info dialog in onPrepareDialog and are carried through the
     * saved-instance Bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; kept in the Bundle so a recreated activity knows a
     * request was under way.
     */
    AudioItem trackInfoItem;
    private View trackInfoView;
    /**
     * True while the track info dialog is showing; together with trackInfoItem it selects the play
     * list load age in onCreate.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the info dialog's description, saved in onSaveInstanceState and read back
     * in onCreate.
     */
    int trackInfoScrollY;

    /**
     * The refresh action item, or null when the menu has none or is not yet created;
     * showRefreshProgress and hideRefreshProgress act on it only when present.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set when refresh progress is requested before the menu item exists, so onCreateOptionsMenu
     * can show it later.
     */
    private boolean refreshInProgress;

    /**
     * True for expandable lists; onCreateOptionsMenu keeps the refresh item only when this is set.
     */
    private boolean needsRefreshAction;

    /**
     * Whether the track resources describe an expandable list; this controls loading in onCreate,
     * re-expanding in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;

    /**
     * Added to list view positions to form play list indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;

    /**
     * One-shot request for updateListAdapter to start playback; it is cleared after use and set to
     * false in onCreate.
     */
    boolean scrollToCurrentTrack;

    boolean skipNextRefresh = false;

    /**
     * Shared by all instances; onCreate asks it whether the action bar uses the home-as-up option.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    private static boolean globalFlag = true;

    /**
     * Each receiver is non-null only while it is registered; onStart creates and registers it,
     * onStop unregisters it and sets it to null.
     */
    private Audio86970$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio86970$AudioServiceReceiver audioServiceReceiver;
    private Audio86970$SetRingtoneReceiver setRingtoneReceiver;

    /** Connection to the audio player service. */
    private ServiceConnection playerConnection = new AudioServiceConnection3(this);

    /** Connection to the audio cache service. */
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

    /** Updates the seek bar while a track is playing. */
    Runnable seekUpdater = new ProgressUpdater2(this);

    /**
     * The defaults enable every context-menu and share option; themeId -1 makes onCreate read the
     * theme.
     */
    public Audio86970() {
        super();

        playerType = PlayerType.STREAM;
        themeId = -1;
        ringtoneEnabled = true;
        notificationSoundEnabled = true;
        alarmSoundEnabled = true;
        shareEnabled = true;
        shareMenuEnabled = true;
        // The ticker runs the blinker that hides and shows the elapsed time while playback is
        // paused; the receivers start and stop it.
        progressAnimator = new ProgressTicker(new VisibilityBlinker(this));
        statusToast = null;
    }

    /**
     * Builds the "listening to" text for a track.
     *
     * @param item An audio item object with track information, may be null.
     *
     * @return The "listening to" text for the track.
     */
    private String buildTrackLabel(AudioItem item) {

        // Without an item the label stays "".
        String result = "", interim, album, artist, titleTrack;
        // Builds "title (album, artist, year)" with only the non-empty parts. For example, title
        // "Song", album "A", no artist and year "2001" give "Song (A, 2001)", and the listening_to
        // format then wraps the result.
        boolean haveAlbum, haveArtist, haveTitle;

        if (item != null) {
            result = item.getTitle();
            if ((result != null) && (result.length() > 0)) {
                album = item.getAlbum();
                artist = item.getArtist();
                titleTrack = item.getYear();

                haveAlbum = ((album != null) && (album.length() > 0));
                haveArtist = ((artist != null) && (artist.length() > 0));
                haveTitle = ((titleTrack != null) && (titleTrack.length() > 0));

                // The parentheses are added only when at least one of album, artist or year is
                // present, so a bare title stays as it is.
                if (haveAlbum || haveArtist || haveTitle) {
                    interim = result + " (";
                    if (haveAlbum) {
                        interim += album;
                        if (haveArtist) {
                            interim += ", " + artist;
                        }
                        if (haveTitle) {
                            interim += ", " + titleTrack;
                        }
                    } else if (haveArtist) {
                        interim += artist;
                        if (haveTitle) {
                            interim += ", " + titleTrack;
                        }
                    } else if (haveTitle) {
                        interim += titleTrack;
                    }
                    interim += ")";
                    result = interim;
                }
                // Items flagged by showsUri get their URI appended after a space.
                if (item.showsUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            } else {
                // Without a title the URI is the label; a null or empty URI leaves the result
                // empty.
                result = item.getUri();
                if ((result != null) && (result.length() > 0)) {
                    result = item.getUri();
                } else {
                    result = "";
                }
            }
        }
        // An empty result gives "" rather than a listening_to text with nothing in it;
        // createShareIntent and the share menu fall back to the app name in that case.
        return (result.length() > 0) ? getString(R.string.listening_to, result) : "";
    }

    /**
     * Gets the human-readable label for a ringtone type.
     *
     * @param type The ringtone type, as defined in {@link RingtoneManager}.
     *
     * @return A human-readable label for the type, as localized text.
     */
    private String getRingtoneTypeLabel(int type) {

        String result;

        // Only the three RingtoneManager types have labels; any other value throws, and
        // setAsRingtone passes only these three.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return (result);
    }

    /**
     * Checks whether the device is a phone, that is, whether it supports ringtones.
     *
     * @return true if there is no telephony manager or the device has a phone type, otherwise
     *         false.
     */
    private boolean isNonGsmPhone() {

        boolean result;
        TelephonyManager manager;

        manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as true, just like any phone type other than
        // PHONE_TYPE_NONE, so the ringtone option is offered in both cases.
        result = (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return (result);
    }

    /**
     * Sets the specified music track as a ringtone.
     *
     * @param position The index of the track to set as the ringtone.
     * @param type The ringtone type, as defined in {@link RingtoneManager}.
     */
    private void setAsRingtone(int position, int type) {

        AudioItem item;
        Intent intent;

        // The ringtone service needs mounted external storage; without it the user sees the
        // type-specific message at the end.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An index out of range gives a null item and the could-not-get-selected-item
                // message instead of an exception.
                item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    // Live streams have no fixed file, so they are refused for every ringtone
                    // type.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                    getRingtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (isNonGsmPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
                        // Notification and alarm sounds are set on any device, and a ringtone only
                        // where isNonGsmPhone is true. The item, its folder and the type travel to
                        // SetRingtoneService as extras.
                        intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // The external storage device is missing or is read-only
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                        getRingtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the play list manager to load the play list.
     *
     * @param maxAgeMillis The maximum age, in milliseconds, that a cached play list will be used.
     */
    private void loadPlaylist(long maxAgeMillis) {

        Intent intent;

        // The file name must match the one used by savePlaylist and expandPlaylist. The manager's
        // answers are broadcasts handled by PlaylistManagerReceiver.
        intent = new Intent("com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.action.LOAD", null, this,
                Audio86970_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86970_playlist.json");
        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Populates the list view adapter, and sets its implicit initial selection.
     *
     * @param listView The list view associated with this activity.
     */
    void updateListAdapter(ListView listView) {

        AudioService service;
        PlaylistAdapter adapter;
        SharedPreferences prefs;
        boolean trackPlaying;

        if (listView != null) {
            // The first call creates the adapter; later calls only swap the play list into the
            // existing adapter, so the list view keeps its adapter object.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86970));
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position that saveListState stored under listIndex and listTop;
            // both default to 0, the top of the list.
            prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // When the service is stopped, or paused on a different list, track 0 starts. The flag
            // is then cleared so later adapter updates do not start playback again.
            if (scrollToCurrentTrack && (playlist != null) && (audioService != null)) {
                service = audioService;
                trackPlaying = playlist.isSamePlaylist(service.getPlaylist());
                if (service.isStopped() || (service.isPaused() && !trackPlaying)) {
                    playTrack(0);
                }
                scrollToCurrentTrack = false;
            }
        }
    }

    /**
     * Hands a refreshed play list to the audio service, keeping the service's current track
     * selected in it.
     *
     * @param list The refreshed play list.
     */
    void updateServicePlaylist(Playlist list) {

        Playlist serviceList;
        AudioItem current;
        int index;

        // A null service or list leaves the service untouched.
        if ((audioService != null) && (list != null)) {
            serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // When the service holds a list other than the activity's current one, the
                // refreshed list must describe the same play list, or nothing is handed over.
                if (!serviceList.equals(playlist)) {
                    if (!serviceList.isSamePlaylist(list)) {
                        return;
                    }
                    // The service's current index is kept while it still names the service's
                    // current item. Otherwise that item is searched in the refreshed list, first
                    // by object and then by URI.
                    index = serviceList.getCurrentIndex();
                    if ((index == -1)
                            || !AudioItem.isSame(serviceList.getItem(index),
                                    audioService.getCurrentItem())) {
                        current = audioService.getCurrentItem();
                        if (current != null) {
                            index = list.indexOf(current);
                            // For example, if the item is no longer equal but has URI "x" at index
                            // 5 of the new list, indexOfUri gives 5.
                            if (index == -1) {
                                index = list.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the refreshed list's own current
                    // index.
                    if (list.isValidIndex(index)) {
                        list.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state so the refreshed list shows the same playing,
                // paused or stopped state.
                list.setPlayerState(audioService.getState());
            }
            // When the service has no list yet, the refreshed list is handed over without the
            // index or state steps.
            audioService.setPlaylist(list);
            audioService.refresh();
        }
    }

    /**
     * Tells whether the cache holds a file for the given URI.
     *
     * @param uri The URI of the track.
     *
     * @return true if a cached file exists, otherwise false.
     */
    boolean isCached(String uri) {

        // The checks short-circuit, so getFilePath is called only with a bound cache service and a
        // non-empty URI.
        return ((audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists());
    }

    /**
     * Updates the shuffle status indicator.
     *
     * @param mode The current shuffle mode.
     */
    void updateShuffleIndicator(ShuffleMode mode) {

        ImageView view;

        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            // mode must not be null, because switching on a null enum throws NullPointerException.
            // Unknown modes show the shuffle-off icon.
            switch (mode) {
                case SHUFFLE:
                    view.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                case SEQUENTIAL:
                default:
                    view.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the shuffle mode.
     *
     * @param mode The mode to set.
     * @param text Optional message to display, to acknowledge that the mode changed.
     */
    private void setShuffleMode(ShuffleMode mode, String text) {

        Playlist serviceList;

        // The activity's list is reshuffled on every switch to SHUFFLE, including when shuffle was
        // already on.
        if (playlist != null) {
            playlist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        } else {
            serviceList = null;
        }
        if (serviceList != null) {
            serviceList.setShuffleMode(mode);
            // A service list whose order already matches the just-shuffled activity list is left
            // alone; otherwise it is shuffled on its own. Without an activity list it is always
            // shuffled.
            if ((mode == ShuffleMode.SHUFFLE)
                    && ((playlist == null) ? true : !serviceList.hasSameOrder(playlist))) {
                serviceList.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // getShuffleMode reads this key first, so the stored mode wins over the list's mode.
        // commit writes synchronously before the status toast shows.
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((text != null) && (text.length() > 0)) {
            showStatus(text);
        }
    }

    /**
     * Updates the repeat status indicator.
     *
     * @param mode The current repeat mode.
     */
    void updateRepeatIndicator(RepeatMode mode) {

        ImageView view;

        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case ONE_TRACK:
                    view.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    view.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                case OFF:
                default:
                    view.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode.
     *
     * @param mode The mode to set.
     * @param text Optional message to display, to acknowledge that the mode changed.
     */
    private void setRepeatMode(RepeatMode mode, String text) {

        // The mode goes to the service and to the activity's list separately, because they may
        // hold different list objects.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        // getRepeatMode reads REPEAT_MODE first, so this stored value is the one the rest of the
        // activity sees.
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((text != null) && (text.length() > 0)) {
            showStatus(text);
        }
    }

    /**
     * Displays the specified text over the view using a toast.
     *
     * @param text The text to display.
     */
    private void showStatus(String text) {

        if ((text != null) && (text.length() > 0)) {
            // A single toast is created lazily and reused, so a new status replaces the text of
            // the previous one.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Shows the play or the pause button, depending on the player state.
     *
     * @param isPlaying true if the player is playing a track from the list, otherwise false.
     */
    void updatePlayPauseButtons(boolean isPlaying) {

        boolean flag;

        // Pause shows only when the caller reports playing and the service is on this activity's
        // list; a service playing another list leaves the play button visible.
        flag = isPlaying && isPlayingCurrentPlaylist();
        // The buttons are looked up lazily because they may not have been found yet when this is
        // first called.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (flag) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (flag) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects location in the activity's list, hands the list to the service and asks it to play
     * that index. Callers must have set a list adapter, since its item at location is read without
     * a null check; a null item or an unbound service makes this do nothing after the selection.
     */
    void playTrack(int location) {

        Intent intent;
        AudioItem item;

        if (playlist != null) {
            playlist.setCurrentIndex(location);
        }
        item = (AudioItem) getListAdapter().getItem(location);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Turns off auto-resume before the explicit play request.
                audioService.setAutoResume(false);
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", location);
                startService(intent);
                // Dropping the title view reference makes the next updatePlaybackUi re-read the
                // title from the service.
                trackTitleView = null;
                // When not yet bound, the play intent is also used to bind, and the connection
                // completes the UI update. Otherwise the UI is refreshed now.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, playerConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Sets the displayed total time.
     *
     * @param totalTime The total time to display.
     */
    private void setTotalTime(String totalTime) {

        // The view is looked up on first use, because it may not exist yet when onCreate runs.
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(totalTime);
        }
    }

    /**
     * Updates the playback time when the seek position is changed.
     *
     * @param playbackTime The playback time to display.
     */
    void setCurrentTime(String playbackTime) {

        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(playbackTime);
        }
    }

    /**
     * Sets the track title text view.
     *
     * @param text The text to display.
     */
    final void setTrackTitle(String text) {

        // statusText keeps the text even when the view is missing, so it can be saved in the
        // Bundle and compared against the no_track placeholder by the receivers.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Starts the play list manager's EXPAND action for this activity's track resources and shows
     * refresh progress until the result broadcast arrives. If the expander cannot build a list, a
     * toast is shown and whatever list the activity already has is displayed.
     */
    final void expandPlaylist() {

        Intent intent;
        Playlist expanded;

        intent = new Intent("com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio86970_PlaylistManager.class);
        // Unlike onCreate, this list is built without setTracks; the manager receives the track
        // resource ids below.
        expanded = new PlaylistExpander(this)
                .setId("Audio86970/playlist_515310_530702_86970")
                .setSource(PlaylistSource.AUTOMATIC)
                .setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (expanded != null) {
            // The list is published as the manager's current play list before the service starts.
            // PlaylistManagerReceiver later reads the result from the same static slot.
            Audio86970_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio86970_track_files);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio86970_track_titles);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio86970_track_descriptions);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio86970_track_types);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME",
                    "Audio86970_playlist.json");
            // Asks the manager to save the expanded list, which is why the PLAYLIST_EXPANDED
            // branch of the receiver does not call savePlaylist.
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // If the menu is not built yet, this only sets refreshInProgress, and
            // onCreateOptionsMenu shows the progress later.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Gets the repeat mode from the preferences, otherwise from the play list, otherwise from the
     * current service.
     *
     * @return The repeat mode, or OFF if the repeat mode cannot be determined.
     */
    final RepeatMode getRepeatMode() {

        RepeatMode result = null;
        SharedPreferences prefs;

        // A stored name wins. Because a non-null preferences object always yields a value (OFF by
        // default), the list and service fallbacks apply only when getSharedPreferences returns
        // null.
        prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name.
            result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                                    RepeatMode.OFF.name()));
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = RepeatMode.OFF;
            }
        }
        return (result);
    }

    /**
     * Gets the shuffle mode from the preferences, otherwise from the play list, otherwise from the
     * current service.
     *
     * @return The shuffle mode, or SEQUENTIAL if the shuffle mode cannot be determined.
     */
    final ShuffleMode getShuffleMode() {

        ShuffleMode result = null;
        SharedPreferences prefs;

        prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode
            // name.
            result = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                                    ShuffleMode.SEQUENTIAL.name()));
        }
        // Reached only when the preferences object is null, since a present one always yields a
        // value, SEQUENTIAL by default.
        if (result == null) {
            if (playlist != null) {
                result = playlist.getShuffleMode();
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = ShuffleMode.SEQUENTIAL;
            }
        }
        return (result);
    }

    /**
     * Saves the list state, and the playlist state to the device preferences file.
     */
    private void saveListState() {

        int index, top;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        View child;

        // Records the first visible row and its pixel offset. For example, row 12 scrolled 30 px
        // above the top stores index 12 and top -30, and updateListAdapter restores this with
        // setSelectionFromTop(12, -30).
        index = getListView().getFirstVisiblePosition();
        child = getListView().getChildAt(0);
        // An empty list has no child, so the offset is stored as 0.
        top = (child == null) ? 0 : child.getTop();
        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The list's player state name and current index are written alongside the
                    // scroll position when a list exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Tells the caller if the current service is playing the current list.
     *
     * @return true if the current service is currently playing the current list, otherwise false.
     */
    final boolean isPlayingCurrentPlaylist() {

        // True only when both exist and the service holds the same list, judged by isSamePlaylist
        // rather than by object identity.
        return ((audioService != null) && (playlist != null)
        && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Builds a plain-text ACTION_SEND intent. It uses the service's now-playing text and URI when
     * the service is prepared, otherwise the activity list's current item, and finally the app
     * name, so the text is never empty.
     */
    private Intent createShareIntent() {

        AudioService service;
        AudioItem item;
        Intent result;
        String text, trackTitle;
        int index;

        text = "";
        // The no_track placeholder is not shared as a title.
        if ((audioService != null) && audioService.isPrepared()) {
            service = audioService;
            trackTitle = service.getNowPlayingText();
            if ((trackTitle != null) && (trackTitle.length() > 0)
            && !trackTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackTitle);
            }
            item = service.getCurrentItem();
            if (item != null) {
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        }
        // An index of -1 means no current item, which skips to the app name fallback.
        if ((text.length() == 0) && (playlist != null)) {
            index = playlist.getCurrentIndex();
            if (index != -1) {
                text = buildTrackLabel(playlist.getCurrentItem());
            }
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
        result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, text);
        return (result);
    }

    /**
     * Shows the indeterminate progress in place of the refresh item when the menu exists.
     * Otherwise it sets refreshInProgress so onCreateOptionsMenu shows it once the item is
     * available.
     */
    private void showRefreshProgress() {

        if (refreshMenuItem != null) {
                refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                // The progress is on screen, so nothing is left pending.
                refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Removes the progress view if the menu item exists and clears any pending request, so a later
     * menu creation does not show stale progress.
     */
    final void hideRefreshProgress() {

        if (refreshMenuItem != null) {
                refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Update the UI that depends on the state of the audio service being bound.
     */
    final void updatePlaybackUi() {

        boolean playing;
        int duration, position;

        // The seek bar is looked up on every call because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Controls are enabled only while the service plays this activity's list; a service on
            // another list leaves the seek bar disabled.
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    duration = audioService.getDuration();
                    // The bar's maximum is the duration, so progress values from getPosition map
                    // directly onto it.
                    seekBar.setMax(duration);
                    // The title is read from the service only when the view reference was dropped,
                    // as playTrack and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    position = audioService.getPosition();
                    // A position of -1 means none is available, so the display shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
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
                    playing = audioService.isPlaying();
                    if (playing) {
                        // The seek updater is scheduled 1000 ms ahead through the seek bar and
                        // runs on the UI thread.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call; it refers back to this activity.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));

                playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Saves the current playlist to a file on the device.
     */
    final void savePlaylist() {

        Intent intent;
        intent = new Intent("com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.action.SAVE", null, this,
                Audio86970_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86970_playlist.json");
        // The current list is published to the manager's static slot before the SAVE request,
        // because the intent carries only the file name.
        Audio86970_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // The tracker is told first, before the superclass finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        Intent intent;
        int id;

        if (view != null) {
            id = view.getId();
            // Play hands the current list to the service again and plays its current index, or
            // index 0 when there is no list.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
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
                // When the service plays this list, previous and next go to the service. Otherwise
                // only the activity's selection moves, and the list is redrawn without starting
                // playback.
                if (isPlayingCurrentPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(TrackAdvance.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two modes and confirms the change with a
                // toast.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        Intent intent;
        boolean updatePlaylist;
        AudioItem audioItem;
        BaseAdapter adapter;
        int index, groupId;
        String text;

        // Menu item ids are list view positions, as added by onCreateContextMenu, and the group id
        // selects the action; listOffset turns the position back into a play list index.
        if (item.getItemId() != -1) {
            groupId = item.getGroupId();
            index = listOffset + item.getItemId();
            updatePlaylist = false;
            switch (groupId) {
                case 1:
                    // The enable flags are checked again here as well as when the menu is built.
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        intent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                text = buildTrackLabel(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                // The audio item at the selected position is unavailable
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();

                            trackInfoItem = audioItem;
                            // onPrepareDialog starts the lookup for trackInfoItem when the
                            // progress dialog is shown.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded.
                        if ((audioItem != null) && audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    // The cache service is connected so we can call it
                                    // directly.
                                    audioCacheService.startDownload(audioItem.getUri(),
                                            false, true);
                                } else {
                                    // No cache service. Launch an intent to download and
                                    // autoplay this item after it's downloaded.
                                    intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if ((audioItem != null) && audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    // The cache service is connected so we can call it
                                    // directly.
                                    audioCacheService.startDownload(audioItem.getUri(),
                                            false, false);
                                } else {
                                    // No cache service. Launch an intent to download this item.
                                    intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs a bound cache service; otherwise nothing happens.
                    if ((playlist != null) && (audioCacheService != null)) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    // Both groups play the selected index through playTrack.
                    playTrack(index);
                    break;

                case 15:
                    playTrack(index);
                    break;

                case 16:
                case 17:
                    // Pause (16) or stop (17) the current item
                    if ((audioService != null) && (playlist != null)) {
                        // Acts only on the item currently selected in the list the service holds;
                        // any other row is ignored.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            intent = new Intent((groupId == 16) ? audioService.getPauseAction()
                                    : audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        // Reset the current item
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            updatePlaylist = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                updatePlaylist = true;
                            }
                        }
                        if (updatePlaylist) {
                            adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:  // Delete an item from the cache
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups go to the superclass, while every handled group returns true.
                    return (super.onContextItemSelected(item));
            }
            return (true);
        }
        return (super.onContextItemSelected(item));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        ActionBar actionBar;
        boolean gotInfo;
        ListView listView;
        Display results;
        ViewStub stub;
        TextView textView;
        View view;
        WindowManager windowManager;

        super.onCreate(savedInstanceState);

        // Fills the music controls stub, wires the buttons to onClick, sets up the theme and
        // action bar, restores saved state, and then builds or requests the play list.
        setContentView(R.layout.audio_list);
        stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of View.NO_ID makes the controls keep the id of their layout
            // root.
            stub.setInflatedId(View.NO_ID);
            // If inflation yields no view, the stub is hidden so the list keeps its space.
            view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Set the color of the track title
                textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A parse failure keeps the view's default text color.
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Use the default color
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
        view = findViewById(R.id.prev);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.next);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // Get the theme, and set up the action bar if present
        if (themeId == -1) {
            // The theme is read only once per instance, since themeId starts at -1.
            themeId = ActionBarHelper.getThemeId(this);
        }
        if ((actionBar = getSupportActionBar()) != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        listView = getListView();
        // Long presses on rows open the context menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }

        // Recover any saved state
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // gotInfo is true when a track info request or the info dialog was active when the
            // state was saved.
            gotInfo = (trackInfoItem != null) || showingTrackInfo;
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
            // Restores a pending refresh progress request, which onCreateOptionsMenu acts on once
            // the menu exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gotInfo = false;
        }
        scrollToCurrentTrack = false;

        // Load the current playlist. Static lists are built right away; expandable lists are
        // loaded by the play list manager.
        if (!Audio86970_PlaylistManager.isBusyLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio86970_track_types,
                    R.array.Audio86970_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                // A cached list up to 86,400,000 ms (24 hours) old is accepted normally; 0 is
                // passed instead when track info was being fetched or shown.
                loadPlaylist((!showingTrackInfo && !gotInfo) ? 86400000L : 0L);
            } else {
                // A non-expandable list is built right away from the four track resource arrays
                // and shown at once.
                playlist = new PlaylistExpander(this)
                        .setId("Audio86970/playlist_515310_530702_86970")
                        .setTracks(this, R.array.Audio86970_track_files,
                                R.array.Audio86970_track_titles,
                                R.array.Audio86970_track_descriptions,
                                R.array.Audio86970_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // The list loader / expander service is currently busy
            if (savedInstanceState == null) {
                // While the manager is busy, only a fresh start recomputes expandability; a
                // recreated activity keeps the values from the Bundle.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio86970_track_types,
                        R.array.Audio86970_track_files);
                needsRefreshAction = playlistExpandable;
            }
            // If an expansion is already running, its progress is shown, or kept pending until the
            // menu exists.
            if (Audio86970_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Set the hardware volume keys to control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.setup(this);

        // Remember the current display rotation
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The display's rotation at creation is stored in lastRotation.
        results = windowManager.getDefaultDisplay();
        if (results != null) {
            lastRotation = results.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AudioItem audioItem;
        AdapterView.AdapterContextMenuInfo info;
        int index;

        super.onCreateContextMenu(menu, v, menuInfo);
        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu item ids use the raw list position, and onContextItemSelected adds listOffset
        // back to them.
        index = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(index)) {
            audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The track info entry is offered only when the item exists; the header falls back
                // to a generic title.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs isNonGsmPhone; notification, alarm and share entries
            // depend only on their flags.
            if (ringtoneEnabled && isNonGsmPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder;
        Dialog dialog;

        // Each dialog is created once; onPrepareDialog fills it every time it is shown.
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
                // the dialog's fields and its scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                dialog = builder
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DismissOnClickListener(this))
                        .setOnCancelListener(new DismissOnCancelListener(this))
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog is handled by a listener that holds this
                // activity.
                progress.setOnCancelListener(
                        new CancelTaskOnCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return (dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater;
        inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item gets a share intent built from the playback state at the time the menu is
        // created; with sharing disabled the item is removed.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item
                        .getActionProvider();
                if (actionProvider != null) {
                    actionProvider.a("share_history.xml");
                    actionProvider.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable lists, and a pending progress request is
        // shown as soon as the item exists.
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Perform clean up operations when the activity is finished.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        // Cancels any running track info lookup so it does not report to a destroyed activity.
        if (activeTask != null) {
            activeTask.cancel(true);
            activeTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        // Releases the frosting view's drawables and the reference to the view.
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position,
                                   long id) {
          // Converts the row position into a play list index; negative results are ignored.
          int index = position + listOffset;
          if (index >= 0) {
              playTrack(index);
          }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        Intent intent;

        switch (item.getItemId()) {
            // The scroll position is saved before expanding, so updateListAdapter can restore it
            // when the new list arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;

            // The shuffle entries return false, so ActionBarHelper and the superclass also see the
            // item after the mode is set.
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat entries change the mode only when a list exists; otherwise they fall
                // through to the helpers.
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

            // This entry only shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                result = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;

            default:
                result = false;
                break;
        }
        // Items not handled above are offered to ActionBarHelper first and then to the superclass.
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item)
                    || super.onOptionsItemSelected(item);
        }
        return (result);
    }

    /**
     * Saves the list state when the activity is paused.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Saves the scroll position on every pause, so updateListAdapter can restore it later.
        saveListState();
        // Clears the flag that onRetainNonConfigurationInstance sets.
        retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        AudioItem audioItem;
        MetadataUpdateListener metadataListener;
        StreamInfoTask expandTask;
        TrackInfoUpdateListener trackInfoListener;
        TextView textView;
        View heading, line;
        ScrollView scrollView;

        super.onPrepareDialog(id, dialog);
        // The info dialog shows title, artist, album, year, shoutcast and description. A missing
        // title shows track_has_no_title, and every other empty field hides its heading, divider
        // line and text.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll restore is posted to the scroll view's queue instead of
                        // running at once.
                        scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // The progress dialog starts the lookup that suits the item, and its result is handled
            // by the listener objects.
            if (id == DIALOG_GETTING_TRACK_INFO) {
                audioItem = trackInfoItem;
                if (audioItem != null) {
                    // Live streams are queried by URI with StreamInfoTask. Other items read metadata
                    // from either an asset or a file.
                    if (audioItem.getType().isLiveStream()) {
                        trackInfoItem = audioItem;
                        metadataListener = new MetadataUpdateListener(this, audioItem);
                        expandTask = new StreamInfoTask(metadataListener);
                        activeTask = expandTask;
                        expandTask.execute(new String[]{audioItem.getUri()});
                    } else {
                        trackInfoItem = audioItem;
                        trackInfoListener = new TrackInfoUpdateListener(this, audioItem);
                        // Asset items are opened from the app's assets; a list folder is prefixed,
                        // so folder "audio" and URI "a.mp3" open "audio/a.mp3".
                        if (audioItem.isAsset()) {
                            MetadataLoadTask metadataTask = new MetadataLoadTask(trackInfoListener);
                            activeTask = metadataTask;
                            AssetFileDescriptor fd = null;
                            try {
                                String fileName = audioItem.getUri();
                                if (playlist == null) {
                                    throw new IOException("No play list");
                                }
                                String folder = playlist.getFolder();
                                if ((folder != null) && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                fd = getAssets().openFd(fileName);
                                metadataTask.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                activeTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new ShowInfoRunnable2(this, audioItem));
                                }
                            }
                        } else {
                            FileInfoLoader fileInfoTask = new FileInfoLoader(trackInfoListener);
                            activeTask = fileInfoTask;
                            fileInfoTask.execute(new String[]{audioItem.getUri()});
                        }
                    }
                } else {
                    // Without an item to look up, ShowTrackErrorRunnable is posted instead.
                    if (handler != null) {
                        handler.post(new ShowTrackErrorRunnable(this));
                    }
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item;
        SubMenu subMenu;

        // Checks the submenu entries that match the current shuffle and repeat modes; an unknown
        // repeat mode checks OFF.
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem((getShuffleMode() == ShuffleMode.SEQUENTIAL)
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                switch (getRepeatMode()) {
                    case OFF:
                        item = subMenu.findItem(R.id.repeat_mode_off);
                        break;

                    case ONE_TRACK:
                        item = subMenu.findItem(R.id.repeat_mode_single);
                        break;

                    case ALL_TRACKS:
                        item = subMenu.findItem(R.id.repeat_mode_all);
                        break;

                    default:
                        item = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return (super.onPrepareOptionsMenu(menu));
    }

    /**
     * Re-expands or reloads an expandable play list when the activity restarts.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        PlaylistStatus status;

        // Only expandable lists are refreshed on restart: an EXPANDED status expands again, and a
        // SAVED status loads a cached list up to 24 hours old.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            status = Audio86970_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Recovers the saved list state.
     *
     * @param savedInstanceState The saved state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, which applies it to the list view and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restores the saved list position.
     */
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
     * Notes that the activity is being recreated for a configuration change.
     *
     * @return The object returned by the superclass.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Sets retainingConfiguration while the activity is recreated for a configuration change;
        // onPause clears it.
        retainingConfiguration = true;
        return (super.onRetainNonConfigurationInstance());
    }

    /**
     * Saves the state of the activity.
     *
     * @param outState A Bundle in which to place any state information we wish to save.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        View view;

        super.onSaveInstanceState(outState);

        // The list view's own state is saved in the Bundle in addition to the preferences written
        // by saveListState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    // The info dialog's scroll offset is saved only while it is showing.
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Show the refresh progress again once the refresh action is ready.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);

        outState.putBoolean("NeedRefreshAction", needsRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service and registers the broadcast receivers when the activity is
     * started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        Intent intent;
        IntentFilter intentFilter;

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // The player type is read again on each start, so preference changes made elsewhere take
        // effect.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service if it isn't already bound.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            intent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound together with the player, under the same guard.
            bindService(new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register a receiver that will handle changes to playback status
        if (audioServiceReceiver == null) {
            intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio86970$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Register a receiver that will handle the result from the ringtone service
        if (setRingtoneReceiver == null) {
            intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio86970$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Register a receiver that will handle responses from the play list manager
        if (playlistManagerReceiver == null) {
            intentFilter = new IntentFilter(
                    "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio86970$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Set up the UI based on what the player service is currently doing
        updatePlaybackUi();
    }

    /**
     * Perform clean up operations when the activity is moved to the background.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable list is saved on stop unless the manager is already saving.
        if (playlistExpandable) {
            if (!Audio86970_PlaylistManager.isBusySaving(this)) {
                savePlaylist();
            }
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Both services are unbound only when serviceBound is set, and clearing both flags lets
        // onStart bind again.
        if (serviceBound) {
            unbindService(playerConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // Dropping these view references makes the next setTrackTitle and updatePlaybackUi look
        // them up again.
        trackTitleView = null;
        seekBar = null;

        // Removes any refresh progress and clears the pending flag before the activity leaves the
        // screen.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
