/*
 * Drives a list screen for one fixed playlist of audio tracks: it shows the tracks, controls
 * playback through the bound AudioService, and offers per-track actions such as track info,
 * ringtone setting, sharing and cache downloads. The playlist is either built straight from
 * resource arrays or, when it is expandable, requested from Audio86981_PlaylistManager, whose
 * broadcasts are handled by Audio86981$PlaylistManagerReceiver. Playback changes reach the screen
 * through Audio86981$AudioServiceReceiver, which updates the seek bar, time labels, title and
 * play/pause buttons through this class's package-private fields and methods. Services are bound
 * and receivers registered in onStart and released in onStop, where cached view references are
 * also cleared for lazy lookup later. Shuffle and repeat modes persist in a private
 * SharedPreferences file and are reapplied to each new playlist.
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

/**
 * Extends SherlockListActivity for the action bar and the built-in ListView; as the
 * OnClickListener it handles the player buttons and mode indicators wired up in onCreate.
 */
public class Audio86981 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The bound AudioService or null; the receivers in this package read it directly, most methods
     * check it before use, and onDestroy sets it to null.
     */
    AudioService audioService;

    /**
     * The service connection that interfaces with the AudioCacheService.
     */
    private ServiceConnection cacheConnection = new Audio86962CacheConnection(this);

    /**
     * Object used to get info about tracks.
     */
    private CacheRefreshTask2 trackInfoTask;

    /**
     * Object used to get info about tracks.
     */
    TrackInfoTask infoTask;

    /**
     * Is the playlist expandable?
     */
    private boolean playlistExpandable;

    /**
     * Are we retaining our instance state?
     */
    private boolean retainingConfig;

    /**
     * Default theme to use (for the action bar icon).
     */
    private static HomeAsUpHelper themeManager = new HomeAsUpHelper();

    /**
     * Default theme.
     */
    int themeId = -1;

    /**
     * The current player type (from the preferences).
     */
    PlayerType playerType = PlayerType.STREAM;

    /**
     * The playlist we are viewing/controlling.
     */
    Playlist playlist;

    /**
     * Object used to load a playlist.
     */
    TrackInfoTask playlistLoader;

    /**
     * Object for showing toasts.
     */
    private Toast statusToast = null;

    /**
     * Are we showing track info?
     */
    boolean showingTrackInfo;

    /**
     * Item we're getting track info about, or null.
     */
    AudioItem trackInfoItem;

    /**
     * Status text, held separately for debug/diagnostic convenience.
     */
    String statusText;

    /**
     * Title text for track info.
     */
    String trackInfoTitle;

    /**
     * Album text for track info.
     */
    String trackInfoAlbum;

    /**
     * Artist text for track info.
     */
    String trackInfoArtist;

    /**
     * Year text for track info.
     */
    String trackInfoYear;

    /**
     * ShoutCast text for track info.
     */
    String trackInfoShoutcast;

    /**
     * Description text for track info.
     */
    String trackInfoDescription;

    /**
     * The scroll position when we rotated.
     */
    int trackInfoScrollY;

    /**
     * View shown in the track info dialog.
     */
    private View trackInfoView;

    /**
     * Has the user enabled the ringtone context-menu items?
     */
    private boolean ringtoneEnabled = true;

    /**
     * Has the user enabled the notification-sound context-menu item?
     */
    private boolean notificationEnabled = true;

    /**
     * Has the user enabled the alarm-sound context-menu item?
     */
    private boolean alarmEnabled = true;

    /**
     * Has the user enabled the share from context-menu item?
     */
    private boolean shareEnabled = true;

    /**
     * Has the user enabled the share from the options menu?
     */
    private boolean shareMenuEnabled = true;

    boolean trackChanged = false;

    /**
     * When the list adapter is next updated, start playing the first track
     * if the service is idle.
     */
    boolean refreshPending;

    /**
     * Reference to the Refresh menu item, so we can start and stop the progress
     * animation when the podcast is being loaded.
     */
    private MenuItem refreshMenuItem;

    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset;

    /**
     * List-state that we saved in onSaveInstanceState().
     */
    private Parcelable listState;

    /**
     * Saved progress-pending flag.
     */
    private boolean progressPending;

    /**
     * Do we need to show a Refresh menu item?
     */
    private boolean needRefreshAction;

    /**
     * The receiver for AudioService broadcast messages.
     */
    private Audio86981$AudioServiceReceiver audioServiceReceiver;

    /**
     * The receiver for SetRingtoneService broadcast messages.
     */
    private Audio86981$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * The receiver for PlaylistManager broadcast messages.
     */
    private Audio86981$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The bound AudioCacheService, or null.
     */
    AudioCacheService audioCacheService;

    /**
     * True if the app is bound to the AudioCacheService.
     */
    boolean cacheServiceBound;

    /**
     * True if the app is bound to the AudioService.
     */
    boolean serviceBound = false;

    /**
     * Is a bindService() call pending?
     */
    private boolean bindRequested = false;

    /**
     * The service connection that interfaces with the AudioService.
     */
    private ServiceConnection audioConnection = new Audio86962ServiceConnection(this);

    /**
     * Handler object for updating current track info.
     */
    private final Handler handler = new Handler();

    /**
     * Seek bar showing the playback position.
     */
    SeekBar seekBar;

    /**
     * Time string of the current position of the MediaPlayer.
     */
    TextView currentTimeView;

    /**
     * Time string of the total length of the current item.
     */
    private TextView totalTimeView;

    /**
     * Text for now-playing line.
     */
    private TextView trackTitleView;

    /**
     * Artwork in music_controls.xml.
     */
    private ImageView coverView;

    /**
     * "Play" button in music_controls.xml.
     */
    private ImageButton playButton;

    /**
     * "Pause" button in music_controls.xml.
     */
    private ImageButton pauseButton;

    /**
     * The rotation when we started.
     */
    private int lastRotation = -1;

    /**
     * Ticker for the current-time display.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Audio86962VisibilityToggle(this));

    /**
     * Runnable used to update the position in the progress indicator.
     */
    Runnable positionRunnable = new Audio86962ProgressUpdater(this);

    /**
     * Create a human-readable "now playing" string for a given AudioItem.
     */
    private String buildNowPlayingText(AudioItem item) {
        // A non-empty result is passed through the listening_to format; it stays empty when the
        // item or all its fields are missing. Example: title "A", album "B", year "Y" gives
        // listening_to("A (B, Y)").
        String text = "";
        // A null item goes straight to the return, which then yields "" without calling getString.
        if (item != null) {
            text = item.getTitle();
            // With no title the URI alone is used, without the detail suffix or the showsUri step;
            // with neither title nor URI the text stays empty and the method returns "".
            if (text == null || text.length() <= 0) {
                text = item.getUri();
                if (text != null && text.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean album2 = (album != null && album.length() > 0);
                boolean artist2 = (artist != null && artist.length() > 0);
                boolean year2 = (year != null && year.length() > 0);
                // Details are joined in album, artist, year order with ", " and wrapped in
                // parentheses. Example: title "A" with only artist "C" gives "A (C)".
                if (album2 || artist2 || year2) {
                    text += " (";
                    if (album2) {
                        text += album;
                        if (artist2) {
                            text += ", ";
                            text += artist;
                        }
                        if (year2) {
                            text += ", ";
                            text += year;
                        }
                    } else if (artist2) {
                        text += artist;
                        if (year2) {
                            text += ", ";
                            text += year;
                        }
                    } else if (year2) {
                        text += year;
                    }
                    text += ')';
                }
                // When showsUri is set the URI follows after a space, e.g. "A (C) u" for URI "u".
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += ' ';
                    }
                    text += item.getUri();
                }
            }
        }
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Start the SetRingtoneService with the given parameters.
     */
    private void setAsRingtone(int itemNum, int ringtoneType) {
        // Checks run in a fixed order and each failure ends in a toast: external storage must be
        // mounted, a playlist must exist, itemNum must be a valid index holding an item, the item
        // must not be a live stream, and a TYPE_RINGTONE request needs phone service; only then is
        // SetRingtoneService started.
        if ("mounted".equals(Environment.getExternalStorageState())) // media card is mounted
        {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemNum)) {
                    item = playlist.getItem(itemNum);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service receives the item, the playlist folder and the
                        // RingtoneManager type chosen by the caller.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", item);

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
        } else // media card is absent, out, etc.
        {
            // getRingtoneTypeLabel throws for any type other than the three RingtoneManager
            // constants, and the callers in this class pass only TYPE_RINGTONE, TYPE_NOTIFICATION
            // or TYPE_ALARM.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Load a playlist.
     */
    private void loadPlaylist(long maxAge) {
        // Asks Audio86981_PlaylistManager to load the saved JSON playlist file, with maxAge passed
        // through as milliseconds; onRestart passes 24*60*60*1000 = 86400000.
        // Audio86981$PlaylistManagerReceiver handles PLAYLIST_LOADED and PLAYLIST_NOT_LOADED, and
        // the latter starts expandPlaylist.
        Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.action.LOAD", null, this, Audio86981_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86981_playlist.json");
        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Update the ListView adapter.
     */
    void updateListAdapter(ListView listView) {
        // Does nothing without a ListView. The adapter is created once and afterwards only handed
        // the new playlist, so reloads reuse the same adapter object.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86981));
            } else {
                PlaylistAdapter adapter2 = (PlaylistAdapter) getListAdapter();
                if (adapter2 != null) {
                    adapter2.setPlaylist(playlist);
                }
            }

            // Restore list items that were visible before rotation.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            // listIndex and listTop are written by saveListPosition in onPause and before a
            // Refresh; with no saved values the list goes to row 0 with offset 0.
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                ListView listView2 = getListView();
                listView2.setSelectionFromTop(listIndex, listTop);
            }

            // Start playing the first track if requested and the service is idle,
            // or stopped on another playlist.
            if (refreshPending && playlist != null && audioService != null) {
                // Example: with refreshPending set and the service paused on another playlist,
                // track 0 plays; if it is paused on this playlist nothing plays, but the flag is
                // still cleared, so each request is used only once.
                boolean isPlaylistCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isPlaylistCurrent)) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * Change the shuffle icon.
     */
    void updateShuffleIcon(ShuffleMode shuffleMode) {
        // The indicator is looked up on every call and nothing changes without it; any mode other
        // than SHUFFLE shows the off icon.
        ImageView shuffleIconView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIconView != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    shuffleIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    shuffleIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    shuffleIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Set the shuffle state.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage) {
        // The activity's playlist and the service's playlist are updated separately; choosing
        // SHUFFLE reshuffles the activity's playlist on every call.
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        // The service's playlist is reshuffled only when its order differs from the activity's, or
        // when there is no activity playlist, so an order that already matches is kept.
        if (currentPlaylist != null) {
            currentPlaylist.setShuffleMode(shuffleMode);
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    // Make sure the playlist ordering is consistent
                    // with that of the service playlist. The call to
                    // copyShuffle() also ensures that they have the same
                    // shuffle list next time we call reorderItems().
                    if (!currentPlaylist.hasSameOrder(playlist)) {
                        currentPlaylist.shuffle();
                    }
                } else {
                    currentPlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(shuffleMode);

        // Save the now-current shuffle mode to our hidden SharedPreferences file,
        // where it will persist indefinitely even if the playlist changes.
        SharedPreferences preferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        // getShuffleMode reads this PLAYLIST_MODE key from the same file; commit writes
        // synchronously before the toast is shown.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        // The options menu passes null and so shows no toast, while onClick passes a message.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Change the repeat icon.
     */
    void updateRepeatIcon(RepeatMode repeatMode) {
        // Looked up on every call; a missing view changes nothing, and any unlisted mode shows the
        // off icon.
        ImageView repeatIconView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIconView != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Set the repeat state.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // Unlike shuffle, the repeat mode is set on the service itself rather than on the
        // service's playlist, and on the activity's playlist; getRepeatMode reads back the
        // REPEAT_MODE key written below.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);

        // Save the now-current repeat mode to our hidden SharedPreferences file,
        // where it will persist indefinitely even if the playlist changes.
        SharedPreferences preferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Show a string in a toast, reusing the Toast if possible.
     */
    private void showToast(String text) {
        // One Toast is created lazily and reused for later messages instead of creating a new one
        // each time; null or empty text shows nothing.
        if (text != null && text.length() > 0) {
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
     * Show/hide the "Play" and "Pause" buttons.
     */
    void updatePlayPauseButtons(boolean playing) {
        // paused here means that the Pause button should show, which needs playing to be true and
        // the service to be playing this playlist. Example: playing=true on another playlist
        // leaves Play visible and Pause gone.
        boolean paused = false;
        if (playing) {
            // Only show the Pause button if we're playing the current playlist.
            if (isPlayingCurrentPlaylist()) {
                paused = true;
            }
        }
        // Each button is cached after its first lookup, and a missing view is skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (paused) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (paused) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Is the file for the given URI in the audio cache?
     */
    final boolean isCached(String uri) {
        // False when the cache service is not bound or the URI is null or empty; otherwise true
        // only if a file exists at the path the cache service gives for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Play track in list.
     */
    void playTrack(int position) {
        // The index is set on the activity's playlist first, then the item is read from the list
        // adapter at the same position, so the adapter must already be set.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null) {
            // Without a service nothing plays, though the playlist's current index has already
            // changed.
            if (audioService != null) {
                // The service gets this playlist, auto-resume off, and a play intent carrying the
                // track index; startService delivers the play request, and bindService, when not
                // yet bound, connects the activity to the same service.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes setTrackTitle look it up again and lets
                // refreshSeekBar, which sets the title only while this field is null, write the
                // now-playing text.
                trackTitleView = null;
                // bindRequested keeps onStart from binding a second time and tells onStop there is
                // a binding to release.
                if (serviceBound == false) {
                    bindRequested = true;
                    bindService(intent, audioConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    /**
     * Hand a newly loaded playlist to the service, keeping the service's
     * current track if it is playing the same playlist.
     */
    final void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. If the service holds a playlist
        // that differs from the field playlist and is not the same playlist as newPlaylist, the
        // method returns and the service keeps its own; otherwise newPlaylist takes over the
        // service's current track and player state before being handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Audio86981$PlaylistManagerReceiver assigns the new playlist to the field before
                // calling here, so in that path this compares the service playlist with
                // newPlaylist itself.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when its item matches the service's current
                    // item; otherwise the current item is looked up in newPlaylist by equality,
                    // then by URI. Example: index -1 and a current item found only by its URI at
                    // index 5 give newPosition 5.
                    int newPosition = servicePlaylist.getCurrentIndex();
                    if (newPosition == -1 || !AudioItem.isSame(servicePlaylist.getItem(newPosition),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newPosition = newPlaylist.indexOf(currentItem);
                            if (newPosition == -1) {
                                newPosition = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newPosition = -1;
                        }
                    }
                    // A result of -1 or out of range leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(newPosition)) {
                        newPlaylist.setCurrentIndex(newPosition);
                    }
                }
                // Runs whenever the service already had a playlist, so newPlaylist carries the
                // service's current PlayerState.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist, which then adopts newPlaylist
            // directly.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Set the string for the total time field.
     */
    private void setTotalTimeText(String string) {
        // Cached after the first lookup; unlike trackTitleView and seekBar, this field is not
        // reset in onStop.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(string);
        }
    }

    /**
     * Get a label for a specific RingtoneManager ringtone type, e.g.,
     * TYPE_RINGTONE to "Ringtone".
     */
    private String getRingtoneTypeLabel(int type) {
        String label;
        // Maps the three RingtoneManager types to their labels; any other value throws
        // IllegalArgumentException with the value in the message.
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
     * Set the string for the current time field.
     */
    void setCurrentTimeText(String string) {
        // The receivers pass "0:00" on stop and prepare and TimeFormatter output on position
        // changes; nothing is shown if the layout has no time_current view.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(string);
        }
    }

    /**
     * Set the title bar text.
     */
    final void setTrackTitle(String title) {
        // statusText is stored before the view is touched, so the text still reaches
        // onSaveInstanceState and the receivers' no_track checks when the view is missing.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Start PlaylistManager to expand the playlist.
     */
    final void expandPlaylist() {
        // Builds a playlist holding only id, source, modes and owner, with no tracks, and makes it
        // the manager's current playlist; the manager is then given the resource ids of the four
        // track arrays and the file name, with a request to save once expanded.
        Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio86981_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setId("Audio86981/playlist_515310_530702_86981")
                .setSource(PlaylistSource.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        // When the builder returns null the user gets a toast, the list is rebuilt from the
        // existing playlist, and no progress is shown.
        if (newPlaylist != null) {
            Audio86981_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86981_track_files);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86981_track_titles);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86981_track_descriptions);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86981_track_types);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86981_playlist.json");
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The progress shown here is ended by hideActionProgress on PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status in Audio86981$PlaylistManagerReceiver, and in onStop.
            showActionProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Get the most recent repeat mode.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        // First see if we saved a known preference of our own.
        SharedPreferences preferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        // When no REPEAT_MODE is stored, getString returns the OFF name, so a first run yields
        // OFF; a stored name that is not a RepeatMode constant makes valueOf throw.
        if (preferences != null) {
            // If so, we presume it is the most recent preference that was explicitly
            // set by the user. No matter what mode the service or playlist have,
            // this is the one we want.
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        // If we get here, maybe we haven't saved a repeat mode yet.
        if (repeatMode == null) {
            // If we have a playlist, use it.
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                // Otherwise, if we have an AudioService, use it.
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    // Otherwise, we give up and just use the default.
                    repeatMode = RepeatMode.OFF;
                }
            }
        }

        return repeatMode;
    }

    /**
     * Get the most recent shuffle mode.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;

        // First see if we saved a known preference of our own.
        SharedPreferences preferences = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
        // Stored under PLAYLIST_MODE, the key setShuffleMode writes; with nothing stored the
        // result is SEQUENTIAL, and an unknown stored name makes valueOf throw.
        if (preferences != null) {
            // If so, we presume it is the most recent preference that was explicitly
            // set by the user. No matter what mode the service or playlist have,
            // this is the one we want.
            shuffleMode = ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }

        // If we get here, maybe we haven't saved a shuffle mode yet.
        if (shuffleMode == null) {
            // If we have a playlist, use it.
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else {
                // Otherwise, if we have an AudioService, use it.
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    // Otherwise, we give up and just use the default.
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return shuffleMode;
    }

    /**
     * Save the current list position.
     */
    private void saveListPosition() {
        // Records the first visible row and its top offset in pixels; an empty list has no child
        // view, giving offset 0. Example: row 12 scrolled 30 px above the list's top saves
        // listIndex 12 and listTop -30.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = (view == null ? 0 : view.getTop());
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // The player state and current track are stored too when a playlist exists;
                // updateListAdapter reads back only listIndex and listTop.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Determine whether we are playing the current playlist.
     */
    final boolean isPlayingCurrentPlaylist() {
        // True only when a service is bound and its playlist is the same playlist as the
        // activity's by isSamePlaylist; the player state is not consulted, so a stopped service on
        // this playlist still counts.
        if (audioService != null) {
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does this device have telephone service?
     */
    private boolean hasPhoneService() {
        // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE returns
        // false.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Build the share intent for the current track.
     */
    private Intent createShareIntent() {
        // The text is chosen in three steps: the prepared service's now-playing text plus the URI
        // when the item shows it, else the activity playlist's current item through
        // buildNowPlayingText, else listening_to with the app name.
        String nowPlayingText = "";
        if (audioService != null && audioService.isPrepared()) {
            // If the service has a current item, use it.
            String artistTitle = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as a track name, leaving the text empty for
            // the later steps.
            if (artistTitle != null && artistTitle.length() > 0 &&
                    !artistTitle.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, artistTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += ' ';
                }
                nowPlayingText += item.getUri();
            }
        }
        // A current index of -1 means no current item, so this step is skipped.
        if (nowPlayingText.length() == 0 && playlist != null && playlist.getCurrentIndex() != -1) {
            // Otherwise, use the current playlist item, even if it's not the service's.
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlayingText.length() == 0) {
            // If we can't say what we're listening to, just say we're listening to the station.
            nowPlayingText = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId));
        }

        // The caller starts this plain-text ACTION_SEND intent or hands it to the share action
        // provider.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return shareIntent;
    }

    /**
     * Show action progress bar.
     */
    private void showActionProgress() {
        // Before onCreateOptionsMenu has found the Refresh item, the request is remembered in
        // progressPending, which that method replays and onSaveInstanceState keeps across
        // re-creation.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Hide action progress bar.
     */
    final void hideActionProgress() {
        // Also clears progressPending, so a request made before the menu existed is dropped as
        // well.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Activate the seekbar.
     */
    final void refreshSeekBar() {
        // The bar is looked up again on every call since onStop clears the field. It stays
        // disabled unless the service is playing this playlist; when enabled and the service is
        // prepared, max, position, total time and possibly the title come from the service.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is written only when trackTitleView is null, as after playTrack or
                    // onStop, so a title already on screen is not overwritten.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    // A position of -1 shows 0 and "0:00"; the duration below follows the same -1
                    // rule.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        String time = TimeFormatter.format(currentPosition);
                        setCurrentTimeText(time);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        String totalTime = TimeFormatter.format(duration);
                        setTotalTimeText(totalTime);
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // positionRunnable is posted one second later only while playing, not when
                    // paused or merely prepared.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each enabled refresh; a disabled bar keeps
                // whatever listener it had.
                seekBar.setOnSeekBarChangeListener(new Audio86962SeekBarListener(this));
                // The buttons follow isPlaying even when the service is not yet prepared.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Save the playlist.
     */
    final void savePlaylist() {
        // The playlist is placed in the manager's static current-playlist slot before the SAVE
        // request is sent, with the same JSON file name that loadPlaylist and expandPlaylist use.
        Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.action.SAVE", null, this, Audio86981_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86981_playlist.json");
        Audio86981_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before super handles the back press.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id among the buttons and mode indicators registered in onCreate; a
        // null view is ignored.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first hands the service this playlist, then sends the play action at
                    // the current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Prev and Next go to the service only while it is playing this playlist;
                // otherwise just the activity playlist's cursor moves and the list is redrawn,
                // without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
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
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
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
                // Toggles between SEQUENTIAL and SHUFFLE from the stored mode, with a toast naming
                // the new state.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap advances the cycle OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AudioItem audioItem;
        // The item id holds the list position set in onCreateContextMenu and the group id picks
        // the action; an id of -1 or an unknown group goes to super.
        int itemId = item.getItemId();
        if (itemId != -1) {
            // listOffset turns the list position into a playlist index; example: position 3 with
            // offset 0 targets playlist item 3.
            int n = itemId + listOffset;
            switch (item.getGroupId()) {
                default:
                    return super.onContextItemSelected(item);
                // Groups 14 and 15 both call playTrack for the chosen index.
                case 14: { // Play
                    playTrack(n);
                    break;
                }
                // Like Play, this group plays the track through playTrack rather than downloading
                // it here.
                case 15: { // Download
                    playTrack(n);
                    break;
                }
                case 6: { // Track info
                    // Storing trackInfoItem and opening dialog 3 makes onPrepareDialog start the
                    // info loader that matches the item's type; a missing item does nothing.
                    if (playlist != null) {
                        audioItem = playlist.getItem(n);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 1: { // Ringtone
                    // Each ringtone group acts only while its enabled flag is set; setAsRingtone
                    // then makes its own checks and shows its own toasts.
                    if (ringtoneEnabled) {
                        setAsRingtone(n, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: { // Notification sound
                    if (notificationEnabled) {
                        setAsRingtone(n, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: { // Alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(n, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: { // Share
                    // Shares text for the chosen row, not for what the service is playing, and
                    // falls back to listening_to with the app name when the item yields no text.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(n);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 11: { // Download and play
                    if (playlist != null) {
                        audioItem = playlist.getItem(n);
                        // Only cacheable, non-live items are downloaded. With the cache service
                        // bound the download starts directly; otherwise an intent starts
                        // AudioCacheService with the URI and AUTOPLAY true, the same value as the
                        // third startDownload argument.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12: { // Download current item
                    if (playlist != null) {
                        audioItem = playlist.getItem(n);
                        // Same as group 11 except that autoplay is false on both paths.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 19: { // Remove download of current item (delete cache file)
                    // The cached file for the item is deleted through the bound service, or
                    // through a DELETE intent to AudioCacheService when it is not bound.
                    if (playlist != null) {
                        audioItem = playlist.getItem(n);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: { // Cancel the download
                    // Cancelling needs the bound cache service; this group has no intent path, so
                    // nothing happens while it is unbound.
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(n);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 16: { // Pause (only if this is the current track of the service's playlist)
                    // Pause and Stop apply only when the row is the current index of the playlist
                    // the service is playing; any other row is left alone.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(n)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 17: { // Stop (only if this is the current track of the service's playlist)
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(n)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 18: { // Clear resume-from-position marker
                    if (audioService != null && playlist != null) {
                        // For the service's current track the service also seeks to 0; in both
                        // cases the stored progress for the URI is reset to 0 when the cache
                        // service is bound, and the list is redrawn only if something changed.
                        // Example: another row with no cache service leaves needUpdate false.
                        boolean needUpdate = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(n)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(n), 0);
                            }
                            needUpdate = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(n), 0);
                                needUpdate = true;
                            }
                        }
                        if (needUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
            }
            // Every handled group reports the item as consumed, even when its own checks stopped
            // it from acting.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewStub stub;

        // The content view must be set before the stub and button lookups below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the music controls.
        stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub is inflated into music_controls. An inflated id of View.NO_ID keeps
            // the ids from that layout, which the button lookups below need.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view != null) {
                TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null) {
                    // If ColorParser rejects the string, the exception is caught and the title
                    // keeps its layout color.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        // Set the attributes of the player buttons.
        if (playButton == null) {
            // Play and Pause are cached in fields because updatePlayPauseButtons toggles them
            // later; Prev, Next and the mode indicators only need this activity as their listener.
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

        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // Pick up the default theme.
        if (themeId == -1) {
            // -1 marks themeId as not yet chosen, so ActionBarHelper supplies it on first creation
            // and an already set value is kept.
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false,
                    themeManager.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // Set up the context menu.
        ListView listView = getListView();
        // The menu built in onCreateContextMenu opens on a long press of any row.
        registerForContextMenu(listView);

        View v = findViewById(R.id.background_frosting);
        if (v != null) v.setBackgroundColor(0x7f333333);

        boolean getTrackInfo;
        // A non-null bundle means re-creation: the track-info fields, the title line, the
        // pending-progress flag, the Refresh flag and expandability come back from the keys
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // Restore track info parts that were visible before rotation,
            // or that were still pending when the config changed.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            getTrackInfo = showingTrackInfo;
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // An info request still pending, with the item saved, counts like a shown dialog when
            // the playlist age is chosen below.
            if (trackInfoItem != null) getTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore the "Now playing" line.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            getTrackInfo = false;
        }

        // refreshPending starts false on every creation.
        refreshPending = false;
        // If the manager is not already busy, an expandable playlist is requested from it;
        // otherwise the playlist is built at once from the four resource arrays and shown.
        if (!Audio86981_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio86981_track_types,
                    R.array.Audio86981_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Accept a saved playlist up to one day old, unless track info is being restored.
                loadPlaylist(!showingTrackInfo && !getTrackInfo ? 86400000L : 0L);
            } else {
                // The tracks come straight from the resource arrays, and the stored modes are
                // applied before the list is filled.
                playlist = new PlaylistExpander(this)
                        .setId("Audio86981/playlist_515310_530702_86981")
                        .setTracks(this, R.array.Audio86981_track_files,
                                R.array.Audio86981_track_titles,
                                R.array.Audio86981_track_descriptions,
                                R.array.Audio86981_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // The PlaylistManager service is already loading or expanding.
            if (savedInstanceState == null) {
                // Only a fresh start recomputes these flags; after re-creation the restored values
                // are kept, and the running job's outcome arrives through the broadcasts handled
                // by Audio86981$PlaylistManagerReceiver.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio86981_track_types,
                        R.array.Audio86981_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already under way shows the progress indicator again; a load in
            // progress does not.
            if (Audio86981_PlaylistManager.isExpanding(this)) {
                showActionProgress();
            }
        }

        // Tell Android to adjust the media volume when the user presses the hard volume buttons.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.setup(this);

        // Get the initial rotation so we can tell later if it actually changed.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // display may be null, in which case lastRotation stays -1.
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu item id is the raw list position, the group id selects the action in
        // onContextItemSelected, and listOffset gives the playlist index; an invalid index gets no
        // entries.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem item = playlist.getItem(listIndex);
            // Track info is offered only when the item exists, and the header falls back to a
            // generic title otherwise.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (hasPhoneService()) // Phone can't set ringtones on wi-fi-only devices
                {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Create a dialog.
     *
     * @param id the type of dialog to create
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Dialog 0 is About, 2 the track-info dialog and 3 the progress dialog shown while info
        // loads; other ids go to super, and onPrepareDialog fills 2 and starts the loader for 3.
        switch (id) {
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 0: // About
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2: // Track info
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // child views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Audio86962DialogClickListener(this))
                        .setOnCancelListener(new Audio86962CancelListener(this)).create();
                break;
            case 3: // Progress indicator while getting track info
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                // The cancel listener is built with this activity; the loaders started in
                // onPrepareDialog are held in infoTask.
                pdialog.setOnCancelListener(new Audio86962CancelTaskListener(this));
                break;
        }

        return dialog;
    }

    /**
     * Create the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        // The list options menu is inflated first and default_options_menu after it; the share and
        // Refresh items are removed when their feature is off.
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set up the share action provider.
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.a("share_history.xml");
                    // The share intent is built when the menu is created, from the playback state
                    // at that moment.
                    Intent shareIntent = createShareIntent();
                    actionProvider.a(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Set up the non-overflow items.
        menuInflater.inflate(R.menu.default_options_menu, menu);

        // Add a Refresh item if required.
        if (needRefreshAction) {
            // The Refresh item is kept so showActionProgress can put the progress view on it; a
            // request made before the menu existed is replayed now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showActionProgress();
            }
        } else {
            // Without a Refresh action, refreshMenuItem is cleared so later progress requests are
            // only remembered in progressPending.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // Release object ref to info-display task.
        if (infoTask != null) {
            // Any pending track-info loader is cancelled and the references held for it are
            // dropped.
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        // Release object refs to the AudioService.
        this.audioService = null;

        // The cover image's drawables are released before the reference is dropped.
        if (coverView != null) {
            coverView.setImageDrawable(null);
            coverView.setBackgroundDrawable(null);
            coverView = null;
        }
    }

    /**
     * Play the item the user clicked on.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // A tap plays the row at once; a negative result of position plus listOffset is ignored.
        int n = position + listOffset;
        if (n >= 0) {
            playTrack(n);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // stopped records whether this method consumed the item; when false, ActionBarHelper and
        // then super get their turn.
        boolean stopped = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                stopped = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding so updateListAdapter can restore it
                // when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                stopped = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                stopped = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle items report not handled even after the mode is set, so the call
                // still passes to ActionBarHelper and super.
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                stopped = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                stopped = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat items apply only with a playlist; without one they pass on unhandled.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    stopped = true;
                } else {
                    stopped = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    stopped = true;
                } else {
                    stopped = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    stopped = true;
                } else {
                    stopped = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                stopped = true;
                break;
            default:
                stopped = false;
                break;
        }

        return (stopped || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        // ActivityTracker is told before super runs.
        ActivityTracker.onPause(this);

        super.onPause();

        // The list position is saved on every pause; retainingConfig, set by
        // onRetainNonConfigurationInstance, is cleared after it.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled from the trackInfo fields only while showingTrackInfo is set. Each
        // optional section (artist, album, year, shoutcast, description) shows its heading,
        // separator line and text together, or hides all three when its value is null or empty; a
        // missing title shows track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView)
                            trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View headerView = trackInfoView.findViewById(R.id.artist_heading);
                    View textSepView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)
                            trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (textSepView != null) {
                            textSepView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (textSepView != null) {
                            textSepView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.album_heading);
                    textSepView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)
                            trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (textSepView != null) {
                            textSepView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (textSepView != null) {
                            textSepView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.year_heading);
                    textSepView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)
                            trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (textSepView != null) {
                            textSepView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (textSepView != null) {
                            textSepView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    textSepView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)
                            trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (textSepView != null) {
                            textSepView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (textSepView != null) {
                            textSepView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(
                            R.id.description_heading);
                    textSepView = trackInfoView.findViewById(
                            R.id.description_line);
                    textView = (TextView)
                            trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (textSepView != null) {
                            textSepView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (textSepView != null) {
                            textSepView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll task is posted to the scroll view rather than run now; it
                            // is built with this activity, which holds trackInfoScrollY.
                            ScrollView scrollView = (ScrollView)
                                    trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Audio86962ScrollTask(
                                        this, scrollView));
                            }
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts one loader by item type: live streams use StreamInfoTask, assets use
            // MetadataLoadTask on the asset file, and other items use FileInfoLoader on the URI,
            // each reporting to a callback built with this activity and the item.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    TrackMetadataCallbackAlt callback = new TrackMetadataCallbackAlt(this, item);
                    StreamInfoTask expandTask = new StreamInfoTask(callback);
                    infoTask = expandTask;
                    expandTask.execute(new String[]{item.getUri()});
                } else {
                    trackInfoItem = item;
                    TrackInfoListener trackLoadCallback = new Audio86962StreamInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(trackLoadCallback);
                        infoTask = metadataLoadTask;
                        try {
                            // Asset paths are relative to the playlist folder when one is set:
                            // folder "music" and URI "a.mp3" give "music/a.mp3".
                            String assetPath = item.getUri();
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                assetPath = playlistFolder + '/' + assetPath;
                            }
                            metadataLoadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending task and item are
                            // cleared and a no-metadata update is posted to the handler instead.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio86962NoMetadataUpdater(this, item));
                            }
                        }
                    } else {
                        FileInfoLoader fileInfoLoader = new FileInfoLoader(trackLoadCallback);
                        infoTask = fileInfoLoader;
                        fileInfoLoader.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no item, an error toast is posted to the handler rather than shown
                // directly.
                if (handler != null) {
                    handler.post(new Audio86962TrackInfoErrorToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem;

        // Set the state of the shuffle and repeat items.
        menuItem = menu.findItem(R.id.shuffle_mode);
        // The submenu entry for the stored mode is checked each time the menu is shown; any
        // shuffle mode other than SEQUENTIAL checks shuffle_mode_on.
        if (menuItem != null) {
            SubMenu sub = menuItem.getSubMenu();
            if (sub != null) {
                menuItem = sub.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu sub = menuItem.getSubMenu();
            if (sub != null) {
                RepeatMode repeatMode = getRepeatMode();
                int repeatItem;
                // Each repeat mode maps onto one submenu item, with OFF as the fallback.
                switch (repeatMode) {
                    case OFF:
                        repeatItem = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatItem = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatItem = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatItem = R.id.repeat_mode_off;
                }
                menuItem = sub.findItem(repeatItem);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart, and the manager's stored status
        // decides how; any status other than EXPANDED or SAVED leaves the playlist as it is.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Audio86981_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                // The PlaylistManager service is in an unsaved expanded state,
                // so we expand again.
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // The PlaylistManager service is in a saved state, so we load
                // a saved playlist up to one day old.
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The ListView state is held until onResume applies it and then cleared, so it is used
        // once.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restore list state if this is the initial creation.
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save list position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys onCreate reads back, plus the ListView state under listState for
        // onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the track-info dialog is showing.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeId);

        // The player type preference is read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Both services are bound together once; bindRequested blocks a second bind while one is
        // pending, and onStop releases both.
        if (serviceBound == false && bindRequested == false) {
            bindRequested = true;
            Intent intent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only while its field is null, which onStop restores, so each
        // start registers at most one of each.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio86981$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio86981$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86981.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio86981$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Update the seek bar.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (Audio86981_PlaylistManager.isSavingOrExpanding(this) == false) {
                savePlaylist();
            }
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Either flag means a bind call was made, so both connections are released and both flags
        // reset.
        if (serviceBound == true || bindRequested == true) {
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

        // The cached title view and seek bar are dropped so they are looked up again after a
        // restart.
        trackTitleView = null;
        seekBar = null;

        // Ends any action-bar progress and clears progressPending before ActivityTracker is told.
        hideActionProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
