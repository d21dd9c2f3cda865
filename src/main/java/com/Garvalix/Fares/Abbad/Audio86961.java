/*
 * Runs the track list screen. It builds or loads a Playlist, shows it through a PlaylistAdapter,
 * and sends play, pause, stop and skip requests to AudioService as intents. It also binds to the
 * service for direct playlist, repeat and seek calls. Results come back as broadcasts to three
 * receivers registered in onStart and unregistered in onStop, and those receivers write into this
 * activity's package-visible fields. The playlist travels to and from the playlist manager through
 * the manager's static slot, around each load, save or expand request. Context-menu actions also
 * drive AudioCacheService downloads and the ringtone service.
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
 * Track list screen for one recitation playlist. It keeps a local Playlist and binds to
 * AudioService for playback. Service, ringtone and playlist-manager broadcasts update the list and
 * the transport controls. Shuffle and repeat modes are stored in the shared
 * "com.Garvalix.Fares.Abbad.AudioActivity" preferences. List scroll position and the last player
 * state are stored in this activity's own getPreferences() store.
 */
public class Audio86961 extends SherlockListActivity
        implements View.OnClickListener {
    private static boolean initialized = true;
    /**
     * Shared by all instances. onCreate asks it whether the action bar shows home-as-up.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * Id given to each playlist this screen builds, both in onCreate and in expandPlaylist.
     */
    static final String PLAYLIST_NAME = "Audio86961/playlist_515310_530702_86961";
    /**
     * File name sent with every load, save and expand request to the playlist manager.
     */
    private static final String PLAYLIST_FILENAME = "Audio86961_playlist.json";

    /**
     * Keys in this activity's getPreferences store for the first visible row and its pixel offset.
     * saveListPosition writes them and refreshListView reads them.
     */
    private static final String PREFS_LIST_INDEX = "listIndex";
    private static final String PREFS_LIST_TOP = "listTop";

    /**
     * These track-info fields are saved in onSaveInstanceState and restored in onCreate.
     * onPrepareDialog renders them and hides any section whose string is null or empty.
     */
    int trackInfoScrollY;
    /**
     * Added to each adapter position to get a playlist index in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int positionOffset;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. If it is non-null after recreation, the retrieving dialog
     * was open, and onCreate then loads the playlist with a zero max age.
     */
    AudioItem trackInfoItem;
    /**
     * ListView scroll state from the saved bundle. onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * True when the track resource arrays are expandable. It gates the manager requests in
     * onRestart and the save in onStop, and it is saved across recreation.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * Set when a spinner was requested before refreshMenuItem existed, so onCreateOptionsMenu
     * shows it once the item is created. It is saved across recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item. onCreate sets it from the expandable check,
     * and it is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * The refresh action item. It is null until the menu is created, and it stays null when the
     * refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * The screen's playlist. Receivers replace it with the manager's result, and it is pushed to
     * the service before each play request.
     */
    Playlist playlist;
    private View trackInfoView;
    private ImageView backgroundView;
    /**
     * Cancelled and cleared in onStop.
     */
    private Audio86961CacheStatusTask backgroundTask;
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * One Toast reused by showToast, so quick taps replace the message instead of stacking toasts.
     */
    private Toast toast = null;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no_track string, and it is saved across recreation.
     */
    String statusText;

    private Audio86961$AudioServiceReceiver audioServiceReceiver;
    private Audio86961$SetRingtoneReceiver ringtoneReceiver;
    private Audio86961$PlaylistManagerReceiver playlistReceiver;

    /**
     * Bound AudioService, null until the connection delivers it and again after onDestroy. Most
     * uses check it for null first.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * Checked in onStop, which unbinds the cache service only when this is true and then clears
     * it.
     */
    boolean cacheBound;
    /**
     * Running track-info loader, kept so onDestroy can cancel it.
     */
    TrackInfoTask trackTask;
    TrackInfoTask playlistLoader;
    /**
     * Seek bar view. updateSeekBar looks it up again on every call, and onStop clears it.
     */
    SeekBar seekBar;

    /**
     * serviceBound and serviceStarting together keep onStart from binding twice and tell onStop
     * whether an unbind is needed.
     */
    boolean serviceBound = false;
    private boolean serviceStarting = false;
    /**
     * Feature switches for the ringtone, notification, alarm and share entries of the context menu
     * and for the share action. All start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    PlayerType playerType = PlayerType.STREAM;
    boolean trackChanged = false;
    /**
     * When set, the next refreshListView starts track 0 if the service is stopped, or paused on
     * another playlist, and then clears the flag. onCreate starts it as false.
     */
    boolean pendingSync;
    /**
     * Created on the thread that constructs the activity. onPrepareDialog uses it to post
     * follow-ups after a failed or missing track lookup.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;

    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_RETRIEVING_TRACK_INFO = 3;
    /**
     * Saved across recreation. onPrepareDialog fills the info view only while this is true.
     */
    boolean showingTrackInfo;

    /**
     * Set to -1 until onCreate resolves the theme id through ActionBarHelper.
     */
    int themeStyle = -1;

    /**
     * Connection objects that receive this activity. onStart binds both services with them and
     * onStop unbinds them.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * Ticker started while playback is paused and stopped by the other player states.
     */
    ProgressTicker progressTimer = new ProgressTicker(new Audio86961VisibilityToggle(this));
    /**
     * Posted to the seek bar one second after updateSeekBar while the service is playing.
     */
    Runnable positionUpdater = new Audio86961ProgressUpdater(this);

    /**
     * Builds the "listening to" line for a track. A null track gives an empty name. A blank title
     * falls back to the URI, with no extras. Otherwise any non-empty artist, album and year are
     * added in parentheses, comma-separated, in that order. For example, title "T", artist "A", no
     * album and year "Y" give "T (A, Y)". A non-empty result is wrapped in the listening_to string.
     */
    private String buildTitle(AudioItem track) {
        String trackText = "";

        if (track != null) {
            trackText = track.getTitle();
            if (trackText == null || trackText.length() <= 0) {
                if (track.getUri() != null
                        && track.getUri().length() > 0) {
                    trackText = track.getUri();
                } else {
                    trackText = "";
                }
            } else {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                boolean haveExtra = false;

                if (artist != null && artist.length() > 0) {
                    haveExtra = true;
                }
                if (album != null && album.length() > 0) {
                    haveExtra = true;
                }
                if (year != null && year.length() > 0) {
                    haveExtra = true;
                }

                if (haveExtra == true) {
                    trackText += " (";

                    if (artist != null && artist.length() > 0) {
                        trackText += artist;

                        if (album != null && album.length() > 0) {
                            trackText += ", " + album;
                        }
                        if (year != null && year.length() > 0) {
                            trackText += ", " + year;
                        }
                    } else if (album != null && album.length() > 0) {
                        trackText += album;

                        if (year != null && year.length() > 0) {
                            trackText += ", " + year;
                        }
                    } else if (year != null && year.length() > 0) {
                        trackText += year;
                    }

                    trackText += ")";
                }
                // This runs only on the titled path. The URI follows the text after a space, so a
                // title "T" with no extras gives "T", a space, then the URI.
                if (track.showsUri() == true) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += track.getUri();
                }
            }
        }

        // Callers treat the empty result as no name and supply their own fallback, as the share
        // code does with the app name.
        String text = (trackText.length() > 0) ? getString(R.string.listening_to, trackText) : "";
        return text;
    }

    /**
     * Asks SetRingtoneService to use the track at a playlist position as a ringtone, notification
     * or alarm sound. It refuses with a toast when external storage is not mounted, when there is
     * no playlist or item, or when the track is a live stream. type must be one of the three
     * RingtoneManager types, because typeLabel throws for any other value. Only the receiver
     * registered for the ringtone service's actions sees any reply.
     */
    private void setRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == true) {
            AudioItem track = null;

            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    track = playlist.getItem(position);
                }

                if (track != null) {
                    if (track.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                typeLabel(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (isPhoneIdle() == false && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                    .show();
                    } else {
                        // The item, the playlist folder and the type travel as extras. Nothing
                        // here waits for the result.
                        Intent svc = new Intent(Audio86961.this, SetRingtoneService.class);

                        svc.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", track);
                        svc.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        svc.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(svc);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                            typeLabel(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Requests a playlist load from file. age is the maximum age in milliseconds sent to the
     * manager: 86400000, which is one day, from onCreate and onRestart, or 0 when a track-info
     * dialog is being restored. The playlist receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * branches handle the replies.
     */
    private void startPlaylistLoad(long age) {
        Intent load = new Intent("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.action.LOAD", null, Audio86961.this, Audio86961_PlaylistManager.class);
        load.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        load.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
        startService(load);
    }

    /**
     * Shows the current playlist in the list and does nothing when list is null. The first call
     * creates the adapter, and later calls swap the playlist into it. The adapter must be a
     * PlaylistAdapter, because later calls cast to it.
     */
    void refreshListView(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86961));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The row and pixel offset stored by saveListPosition are restored. Both default to 0,
            // which is the top of the list.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                int index = prefs.getInt(PREFS_LIST_INDEX, 0);
                int top = prefs.getInt(PREFS_LIST_TOP, 0);
                ListView lv = getListView();

                lv.setSelectionFromTop(index, top);
            }
            // A pending sync starts track 0 through playTrack when the service is stopped, or when
            // it is paused on a different playlist. The flag is then cleared, so this runs once.
            if (pendingSync == true && playlist != null && audioService != null) {
                boolean relatedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() == true || (audioService.isPaused() == true && relatedPlaylist == false)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Draws the shuffle icon. Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(ShuffleMode mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies a shuffle mode to both the local and the service playlist, updates the icon and
     * stores the mode name under PLAYLIST_MODE. It shows toastMessage unless that is null or
     * empty.
     */
    private void setPlaylistMode(ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
            // Switching to SHUFFLE reorders the local playlist at once. SEQUENTIAL only sets the
            // mode and leaves the current order.
            if (mode == ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = null;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
            // The service playlist is shuffled only when its order differs from the local
            // playlist's order after the local shuffle. If the two orders already match, it is not
            // reshuffled.
            if (mode == ShuffleMode.SHUFFLE) {
                boolean same = false;

                if (playlist != null) {
                    same = servicePlaylist.hasSameOrder(playlist);
                }
                if (same == false) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // commit writes synchronously, so a getPlaylistMode call right after this reads
                // the new value.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            switch (mode) {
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
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the local playlist, updates the icon and stores the
     * name under REPEAT_MODE. It shows the optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses one Toast, so quick repeated calls replace the text of the visible toast. Null or
     * empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {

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
     * Shows exactly one of the play and pause buttons. Pause shows only when isPlaying is true and
     * this screen's playlist is the one the service plays. For example, a service playing another
     * playlist still leaves play showing here.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = false;

        if (isPlaying == true) {
            if (isPlayingPlaylist() == true) {
                showPause = true;
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause == true) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause == true) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, uri is non-empty, and a file exists at the cache
     * path for that uri.
     */
    boolean isTrackCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback of the entry at position. The index is set on the local playlist first, then
     * the playlist is pushed to the service and a play intent carrying TRACK_INDEX is started. A
     * list adapter must already be set. Without a service, only the local index changes.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item comes from the adapter, so position must be valid for it. A null item stops
        // here.
        AudioItem track = (AudioItem) getListAdapter().getItem(position);

        if (track != null && audioService != null) {
            Intent intent;

            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-resume is switched off before a track the user picked starts.
            audioService.setAutoResume(false);
            intent = new Intent(audioService.getPlayAction(), null, Audio86961.this, audioService.getClass());
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes updateSeekBar reload the title from the
            // service's now-playing text.
            trackTitleView = null;
            // This bind happens only when audioService is already set but serviceBound is false.
            // When the service is bound, the seek bar is refreshed at once instead.
            if (serviceBound == false) {
                serviceStarting = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void setTotalTime(String timeText) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its label string. Any other value throws
     * IllegalArgumentException, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String typeLabel(int type) {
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
     * Sets the current-time label, finding the view on first use. Nothing happens when the layout
     * lacks the view.
     */
    void setCurrentTime(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * The text is stored in statusText before the view is touched, so the receivers see the latest
     * title even when the view is missing.
     */
    final void setTrackTitle(String newTitle) {
        statusText = newTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newTitle);
        }
    }

    /**
     * Builds a playlist without tracks from this screen's id and stored modes and puts it in the
     * manager's static slot. It then starts an EXPAND request that names the four track resource
     * arrays and asks the manager to save afterwards. The reply arrives as PLAYLIST_EXPANDED or
     * ERROR. When the builder returns null, a toast is shown and the list is redrawn with the
     * current playlist.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86961_PlaylistManager.class);
        Playlist temp = new PlaylistExpander(this).setId(PLAYLIST_NAME)
                .setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

        if (temp != null) {
            Audio86961_PlaylistManager.setPlaylist(temp);
            i.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86961_track_files);
            i.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86961_track_titles);
            i.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86961_track_descriptions);
            i.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86961_track_types);
            i.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            i.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            // The spinner stays until the EXPANDED or ERROR_EXPANDING broadcast hides it.
            showRefreshProgress();
        } else {
            Toast.makeText(Audio86961.this, R.string.unable_to_expand_playlist,
                            Toast.LENGTH_LONG)
                    .show();
            refreshListView(getListView());
        }
    }

    /**
     * Reads the stored REPEAT_MODE name, and OFF when the key is absent. valueOf throws on a
     * stored name that is not a RepeatMode constant. The playlist, service and OFF fallbacks run
     * only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    /**
     * Reads the stored PLAYLIST_MODE name, and SEQUENTIAL when the key is absent. valueOf throws
     * on a stored name that is not a ShuffleMode constant. The playlist, service and SEQUENTIAL
     * fallbacks run only when no preferences object is returned.
     */
    final ShuffleMode getPlaylistMode() {
        ShuffleMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            mode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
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
     * Saves the first visible row and its top pixel offset for refreshListView. For example, row
     * 12 scrolled up by 30 px is stored as index 12 and top -30, and setSelectionFromTop(12, -30)
     * restores it. An empty list stores top 0. When a playlist exists, its player state name and
     * current index are saved as well.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View topChild = getListView().getChildAt(0);
        int top;

        if (topChild == null) {
            top = 0;
        } else {
            top = topChild.getTop();
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt(PREFS_LIST_INDEX, index);
                editor.putInt(PREFS_LIST_TOP, top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, this screen has a playlist, and isSamePlaylist matches
     * it with the service's playlist, which may itself be null.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = false;

        if (audioService != null && playlist != null) {
            boolean related = playlist.isSamePlaylist(audioService.getPlaylist());

            if (related == true) {
                playing = true;
            }
        }
        return playing;
    }

    /**
     * Returns false only when the device reports PHONE_TYPE_NONE, meaning it has no phone radio.
     * The call state is not checked. The ringtone context entry and the ringtone type in
     * setRingtone both depend on it.
     */
    private boolean isPhoneIdle() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean idle = true;

        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            idle = false;
        }
        return idle;
    }

    /**
     * Builds a text/plain ACTION_SEND intent. The text is chosen in this order. First comes the
     * service's now-playing text wrapped in listening_to, skipped when it equals no_track, plus
     * the track URI when the item shows it. If that is empty, buildTitle of the local current item
     * is used. If that is also empty, listening_to with the app name is used.
     */
    private Intent buildShareIntent() {
        AudioItem track;
        String trackText = "";

        // The service is asked only once it reports that it is prepared.
        if (audioService != null && audioService.isPrepared() == true) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && title.equals(getString(R.string.no_track)) == false) {
                trackText = getString(R.string.listening_to, title);
            }
            track = audioService.getCurrentItem();
            if (track != null && track.showsUri() == true) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += track.getUri();
            }
        }
        // The local fallback applies only when the playlist has a current index other than -1.
        if (trackText.length() == 0 && playlist != null && playlist.getCurrentIndex() != -1) {
            trackText = buildTitle(playlist.getCurrentItem());
        }
        if (trackText.length() == 0) {
            String appName = ActionBarHelper.getAppName(Audio86961.this, themeStyle);
            trackText = getString(R.string.listening_to, appName);
        }

        String text = trackText;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Shows the spinner in the refresh item when the menu already exists. Otherwise it sets
     * refreshInProgress, so onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the spinner and any pending request for one, with or without a menu.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Syncs the seek bar and time labels with the service. The bar is enabled only while this
     * screen's playlist is the service's. When the service is prepared, max is set to the
     * duration, and a position or duration of -1 shows 0:00. A new listener and the play and pause
     * buttons are set on each call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist() == true) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared() == true) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means the title was dropped, as playTrack and onStop do,
                    // so it is reloaded from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPos = audioService.getPosition();
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        setCurrentTime(TimeFormatter.format(seekPos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying() == true) {
                        // The updater runs through the seek bar's message queue after 1000 ms, and
                        // only while the service is playing.
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio86961SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts the playlist in the manager's static slot and then starts a SAVE request with the file
     * name. The slot must be filled first, because only the name travels in the intent.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.action.SAVE", null, this, Audio86961_PlaylistManager.class);

        save.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio86961_PlaylistManager.setPlaylist(playlist);
        startService(save);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityTracker is told before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat boxes. A null view is ignored.
     */
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the local playlist to the service first. It then asks for the
                    // local current index, which may be -1 when no track is current, or 0 when
                    // there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent i = new Intent(audioService.getPlayAction(), null, Audio86961.this, audioService.getClass());

                    i.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    i.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Audio86961.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio86961.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Skip goes through the service when this playlist is playing. Otherwise only the
                // local cursor moves, and the list is redrawn to show it.
                if (isPlayingPlaylist() == true) {
                    startService(new Intent(audioService.getPreviousAction(), null, Audio86961.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio86961.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist() == true) {
                    startService(new Intent(audioService.getNextAction(), null, Audio86961.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(TrackAdvance.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio86961.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE, with a toast naming the
                // new state.
                ShuffleMode mode = getPlaylistMode();

                if (mode == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                RepeatMode mode = getRepeatMode();

                switch (mode) {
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
    }

    /**
     * Runs a context-menu action. The item id is the raw list position and the group id picks the
     * action, as onCreateContextMenu sets them, and positionOffset turns the position into a
     * playlist index. Group ids with no case go straight to the superclass, and so does an item id
     * of -1. Handled groups return true even when their feature switch is off.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        int groupId = item.getGroupId();

        if (position != -1) {
            AudioItem track;

            position += positionOffset;
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 2:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                // Share builds a text/plain intent like buildShareIntent does, but from the
                // selected track, falling back to the app name when buildTitle returns nothing.
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(position);

                            if (selected != null) {
                                String trackText = buildTitle(selected);

                                if (trackText.length() == 0) {
                                    String appName = ActionBarHelper.getAppName(Audio86961.this, themeStyle);
                                    trackText = getString(R.string.listening_to, appName);
                                }

                                String text = trackText;

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(Audio86961.this, R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(Audio86961.this, R.string.error_no_playlist,
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;

                // Track info stores the item and opens the retrieving dialog. That dialog's
                // onPrepareDialog starts the matching loader.
                case 6:
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            track.getType().isLiveStream();
                            trackInfoItem = track;
                            showDialog(DIALOG_RETRIEVING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;

                // Groups 11 and 12 download a cacheable track that is not a live stream, with and
                // without autoplay. A bound cache service is called directly. Otherwise a DOWNLOAD
                // intent is sent to AudioCacheService.
                case 11:
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null && track.isCacheable() == true) {
                            if (track.getType().isLiveStream() == false) {
                                if (cacheService != null) {
                                    cacheService.startDownload(track.getUri(), false, true);
                                } else {
                                    Intent svc = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                    svc.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", track.getUri());
                                    svc.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
                                    startService(svc);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                case 12:
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null && track.isCacheable() == true) {
                            if (track.getType().isLiveStream() == false) {
                                if (cacheService != null) {
                                    cacheService.startDownload(track.getUri(), false, false);
                                } else {
                                    Intent svc = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                    svc.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", track.getUri());
                                    svc.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
                                    startService(svc);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                // Cancelling needs a bound cache service. Without one, nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            cacheService.cancelDownload(track.getUri());
                        }
                    }
                    handled = true;
                    break;

                case 14:
                    playTrack(position);
                    handled = true;
                    break;

                case 15:
                    playTrack(position);
                    handled = true;
                    break;

                // Pause here, and stop in group 17, act only when this row is the current track of
                // the playlist the service is playing.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean relatedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                        if (relatedPlaylist == true) {
                            relatedPlaylist = playlist.isCurrentIndex(position);
                        }
                        if (relatedPlaylist == true) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, Audio86961.this, audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean relatedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                        if (relatedPlaylist == true) {
                            relatedPlaylist = playlist.isCurrentIndex(position);
                        }
                        if (relatedPlaylist == true) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, Audio86961.this, audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;

                // Rewind seeks the service to 0 when this row is the service's current track. In
                // either case a bound cache service has the stored progress for the row's URI
                // reset to 0. The list is redrawn when either step ran.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean relatedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                        if (relatedPlaylist == true) {
                            relatedPlaylist = playlist.isCurrentIndex(position);
                        }
                        if (relatedPlaylist == true) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                                relatedPlaylist = true;
                            }
                        }
                        if (relatedPlaylist == true) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                // Delete removes the cached copy directly through a bound cache service, or by
                // sending a DELETE intent otherwise.
                case 19:
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(track.getUri());
                            } else {
                                Intent svc = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                                svc.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", track.getUri());
                                startService(svc);
                            }
                        }
                    }
                    handled = true;
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the screen. It inflates the controls into their stub, wires the buttons, applies the
     * theme, restores the saved dialog and title state, and obtains a playlist. When the manager
     * is idle, an expandable playlist is requested from file and a fixed one is built straight
     * from the resource arrays. When the manager is busy, only the flags are set, and the spinner
     * is shown while it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean showTrackInfoDialog = false;

        setContentView(R.layout.audio_list);
        // The stub is inflated with NO_ID, so the inflated layout keeps its own id. If inflation
        // returns null, the stub is hidden.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(ViewStub.NO_ID);
            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);

                if (titleView != null) {
                    try {
                        // A parse failure keeps the layout's own title color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);

        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View box = findViewById(R.id.indicator_shuffle_box);

        if (box != null) {
            box.setOnClickListener(this);
        }
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }
        // The theme id is resolved only once per instance.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            boolean useHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "classic");

            ActionBarHelper.setDisplayOptions(actionBar, false, useHomeAsUp);
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        ListView list = getListView();
        // Registering the list makes long presses call onCreateContextMenu.
        registerForContextMenu(list);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        // Restores the track-info fields and the title. A saved trackInfoItem means the retrieving
        // dialog was open, which shortens the playlist load below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showTrackInfoDialog = true;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingSync = false;
        if (Audio86961_PlaylistManager.isWorking(this) == false) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio86961_track_types, R.array.Audio86961_track_files);
            if (playlistExpandable == true) {
                needRefreshAction = true;

                // 86400000 ms is one day. 0 is used instead when a track-info dialog has to be
                // shown again.
                long age = 86400000;

                if (showingTrackInfo == true || showTrackInfoDialog == true) {
                    age = 0;
                }
                startPlaylistLoad(age);
            } else {
                // A playlist that cannot be expanded is built directly from the four resource
                // arrays with the stored modes and is shown at once.
                playlist = new PlaylistExpander(this).setId(PLAYLIST_NAME)
                        .setTracks(this, R.array.Audio86961_track_files,
                                R.array.Audio86961_track_titles,
                                R.array.Audio86961_track_descriptions,
                                R.array.Audio86961_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshListView(list);
            }
        } else {
            // While the manager is busy, its reply will arrive by broadcast. The expandable flag
            // is recomputed only on a fresh start, because a restored one came from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio86961_track_types, R.array.Audio86961_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio86961_PlaylistManager.isExpanding(this) == true) {
                showRefreshProgress();
            }
        }
        // The hardware volume keys control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.setup(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row that is a valid playlist index. Each item's id is the
     * raw list position, and its group id is the action that onContextItemSelected runs. The
     * ringtone entry appears only when isPhoneIdle is true. Rows outside the playlist get no
     * entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The cast to AdapterContextMenuInfo holds for the ListView registered in onCreate.
        int position = info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);

            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneIdle()) {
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
     * Creates each dialog once per id. The About dialog comes from AboutDialogs. The track-info
     * dialog is built on an inflated view kept in trackInfoView for onPrepareDialog. The
     * retrieving dialog is an indeterminate progress dialog whose cancel listener gets this
     * activity. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(Audio86961.this);
                break;

            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this);

                infoBuilder.setTitle(R.string.track_info_dialog_title);
                infoBuilder.setView(trackInfoView);
                infoBuilder.setPositiveButton(android.R.string.ok,
                        new Audio86961DialogClickListener(this));
                infoBuilder.setOnCancelListener(new Audio86961CancelListener(this));
                dialog = infoBuilder.create();
                break;

            case DIALOG_RETRIEVING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio86961CancelTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the list and default menus. The share provider gets its history file and an intent
     * built at this moment, so the shared text reflects the track at menu creation. The refresh
     * item is kept only when needRefreshAction is true, and a spinner requested earlier is shown
     * now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ShareActionProvider shareActionProvider;
        MenuItem itemShare;
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            itemShare = menu.findItem(R.id.share);
            if (itemShare != null) {
                shareActionProvider = (ShareActionProvider) itemShare.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.a(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction == true) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress == true) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info loader, drops the service and track-info references, and clears both
     * drawables of the background view.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService nullifiedService = audioService;

        if (trackTask != null) {
            trackTask.cancel(true);
            trackTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Plays the tapped row. The offset index must be non-negative.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + positionOffset;

        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles menu actions. Anything not marked handled is offered to ActionBarHelper and then to
     * the superclass. The shuffle items never set handled, so they also go on to those handlers.
     * The repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio86961.this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshListView can restore it
                // when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent shareIntent = buildShareIntent();

                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;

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

            // This item always shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
        }
        if (handled == false) {
            if (ActionBarHelper.handleOptionsItem(this, item) == false) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Saves the list position on every pause, so refreshListView can restore it later.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills the track-info dialog each time it is shown. The title falls back to
     * track_has_no_title. Artist, album, year, shoutcast and description each show their heading,
     * divider and text only when the string is non-empty. For the retrieving dialog, this method
     * starts the loader instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo == true && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                TextView infoView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                View divider = trackInfoView.findViewById(R.id.artist_line);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(trackInfoArtist);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                infoView = (TextView) trackInfoView.findViewById(R.id.album_text);
                divider = trackInfoView.findViewById(R.id.album_line);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(trackInfoAlbum);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                infoView = (TextView) trackInfoView.findViewById(R.id.year_text);
                divider = trackInfoView.findViewById(R.id.year_line);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(trackInfoYear);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                infoView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(trackInfoShoutcast);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                infoView = (TextView) trackInfoView.findViewById(R.id.description_text);
                divider = trackInfoView.findViewById(R.id.description_line);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(trackInfoDescription);
                        infoView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Posted to the scroll view, so it runs after the text set above has
                            // been laid out.
                            scrollView.post(new Audio86961ScrollTask(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_RETRIEVING_TRACK_INFO) {
            // Starts the loader for trackInfoItem: StreamInfoTask for live streams, MetadataLoadTask
            // for assets, FileInfoLoader for everything else. The running task is kept in
            // trackTask so it can be cancelled.
            AudioItem track = trackInfoItem;

            if (track != null) {
                if (track.getType().isLiveStream() == true) {
                    trackInfoItem = track;
                    AudioMetadataCallback callback = new AudioMetadataCallback(this, track);
                    StreamInfoTask expand = new StreamInfoTask(callback);

                    trackTask = expand;
                    expand.execute(new String[] {track.getUri()});
                } else {
                    trackInfoItem = track;

                    Audio86961StreamInfoCallback callback = new Audio86961StreamInfoCallback(this, track);

                    if (track.isAsset() == true) {
                        MetadataLoadTask load = new MetadataLoadTask(callback);

                        trackTask = load;
                        try {
                            String filename = track.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;

                            // Asset tracks are opened relative to the playlist folder when one is
                            // set. For example, folder "a" and URI "b.mp3" open "a/b.mp3".
                            if (folder != null && "".equals(folder) == false) {
                                filename = folder + "/" + filename;
                            }
                            load.execute(new AssetFileDescriptor[] {
                                    getAssets().openFd(filename)
                                });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the loader is dropped, the item is
                            // cleared, and a no-metadata update is posted to run after this
                            // callback.
                            e.printStackTrace();
                            trackTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio86961NoMetadataUpdater(this, track));
                            }
                        }
                    } else {
                        FileInfoLoader load = new FileInfoLoader(callback);

                        trackTask = load;
                        load.execute(new String[] {track.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no item to look up, an error toast is posted.
                handler.post(new Audio86961TrackInfoErrorToast(this));
            }
        }
    }

    /**
     * Each time the menu opens, checks the submenu items that match the stored shuffle and repeat
     * modes. An unexpected repeat mode checks the off item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null) {
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null) {
                ShuffleMode mode = getPlaylistMode();
                int ids;

                if (mode == ShuffleMode.SEQUENTIAL) {
                    ids = R.id.shuffle_mode_off;
                } else {
                    ids = R.id.shuffle_mode_on;
                }
                MenuItem selectedItem = subMenu.findItem(ids);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        MenuItem item2 = menu.findItem(R.id.repeat_mode);

        if (item2 != null) {
            SubMenu subMenu = item2.getSubMenu();

            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int id;

                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;

                    default:
                        id = R.id.repeat_mode_off;
                }
                MenuItem selectedItem = subMenu.findItem(id);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, asks the manager again on restart. An EXPANDED status expands
     * again, a SAVED status reloads with the one-day limit, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable == true) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio86961_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000);
            }
        }
    }

    /**
     * Keeps the list state for onResume, which applies it once.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and then cleared, so later resumes keep the user's
     * scroll.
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
     * Marks the configuration change. onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending track-info item, the dialog fields, the refresh flags and
     * the title, under the keys onCreate reads back. The info scroll offset is captured only while
     * the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo == true && trackInfoView != null) {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);

            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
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
     * Binds the audio and cache services unless a bind is already done or pending. It registers
     * each of the three receivers once and refreshes the seek bar. The START intent with
     * PLAYER_TYPE 0 is used here only for binding.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();

        ActionBarHelper.updateTheme(actionBar, themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);
        // serviceStarting marks the bind as requested, so a second onStart before onStop does not
        // bind again.
        if (serviceBound == false && serviceStarting == false) {
            serviceStarting = true;
            Intent intent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, Audio86961.this, AudioService.class);
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");

            filter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
            filter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
            filter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Each receiver is created and registered only when its field is null. onStop
            // unregisters it and nulls the field, so registrations and unregistrations pair one to
            // one.
            audioServiceReceiver = new Audio86961$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio86961$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio86961$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving,
     * cancels the background task, and unbinds whatever was bound or requested. It also
     * unregisters the receivers and drops the cached title and seek-bar views, so the next start
     * finds them again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable == true && Audio86961_PlaylistManager.isSaving(this) == false) {
            savePlaylist();
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        // The unbind also covers a bind that was requested but has not yet connected.
        if (serviceBound == true || serviceStarting == true) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        if (cacheBound == true) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
