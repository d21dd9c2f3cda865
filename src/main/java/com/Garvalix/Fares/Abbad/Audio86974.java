/*
 * An Android list activity that shows one fixed audio playlist with player controls. It drives a
 * bound audio service by sending it start-service intents for play, pause, stop, previous and
 * next. The playlist is either built directly from resource arrays or, when expandable, loaded and
 * expanded through Audio86974_PlaylistManager, which works on a static current playlist and
 * reports back by broadcasts that Audio86974$PlaylistManagerReceiver handles. Audio service
 * broadcasts reach Audio86974$AudioServiceReceiver, and the static helpers here let both receivers
 * update the private views. onStart binds the audio and cache services and registers the
 * receivers, and onStop saves, unbinds and unregisters, so service-driven updates happen only
 * between the two; shuffle and repeat modes live in shared preferences, which take precedence over
 * the playlist's own modes.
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

public class Audio86974 extends SherlockListActivity 
                                     implements View.OnClickListener {

    /**
     * Load, expand and save requests all use this one file name, so the playlist the manager saves
     * is the one the next load reads.
     */
    static final String FILENAME_PLAYLIST = "Audio86974_playlist.json";

    /** The status text shown in the player. */
    String statusText;

    /** Whether the track info dialog is showing. */
    boolean showingTrackInfo;

    /** Scroll position of track info popup. */
    int trackInfoScrollY;

    /** Song title to display in track info popup. */
    String trackInfoTitle;

    /** Album title to display in track info popup. */
    String trackInfoAlbum;

    /** Artist name to display in track info popup. */
    String trackInfoArtist;

    /** Year to display in track info popup. */
    String trackInfoYear;

    /** Shoutcast info to display in track info popup. */
    String trackInfoShoutcast;

    /** Description text to display in track info popup. */
    String trackInfoDescription;

    /** Playlist to play. */
    Playlist playlist;

    /** Offset added to list positions to get playlist indexes. */
    private int listOffset;

    /** Saved list state, used to restore the scroll position of the list. */
    private Parcelable listState;

    /** The view used to show the track info popup. */
    private View trackInfoView;

    /** The item whose track info is being retrieved. */
    AudioItem pendingTrackItem;

    /** The task that retrieves track info. */
    TrackInfoTask trackInfoTask;

    TrackInfoTask pendingOperation;

    /** Whether or not the playlist is expandable. */
    private boolean playlistExpandable;

    /** The play button in the player. */
    private ImageButton playButton;

    /** The pause button in the player. */
    private ImageButton pauseButton;

    /** The track title in the player. */
    private TextView trackTitleView;

    /** The seek bar on the player. */
    SeekBar seekBar;

    /** The time display on the player. */
    TextView currentTimeView;

    /** The player's view of the total time. */
    private TextView totalTimeView;

    /** The frosting to put on the player's background. */
    private ImageView frostingView;

    /** The theme to currently show. */
    int themeId = -1;

    /** The player type from the podcast preferences. */
    PlayerType playerType = PlayerType.STREAM;

    /** The toast used for short messages. */
    private Toast toast = null;

    /** The audio service, if connected. */
    AudioService audioService;

    /** The cache service, if connected. */
    AudioCacheService audioCacheService;

    /** True if audio service is running and connected to us. */
    boolean serviceConnected = false;

    /** Whether a bind to the audio service is pending. */
    private boolean serviceBinding = false;

    /** Whether or not ringtone menu should be enabled. */
    private boolean ringtoneEnabled = true;

    /** Whether or not notification menu should be enabled. */
    private boolean notificationEnabled = true;

    /** Whether or not alarm menu should be enabled. */
    private boolean alarmEnabled = true;

    /** Whether or not share menu should be enabled. */
    private boolean shareEnabled = true;
    
    /** Whether or not the share action item should be shown. */
    private boolean shareMenuEnabled = true;
    
    boolean cachePending;

    boolean blinkVisible = false;

    /** The handler that is used to run jobs on the UI thread. */
    private final Handler handler = new Handler();

    /** Display rotation (from Display.getRotation()). */
    private int displayRotation = -1;

	/** The home-as-up helper. */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	
	private static boolean defaultFlag = true;
	
	/** Background task that is cancelled when the activity stops. */
	private PlaylistCacheSyncTaskAlt loadTask;
	
    /** The receiver that listens for state changes from the audio service. */
    private Audio86974$AudioServiceReceiver audioServiceReceiver;

    /** The receiver that listens for changes from the set ringtone service. */
    private Audio86974$SetRingtoneReceiver setRingtoneReceiver;
    
    /** The receiver that listens for changes from the playlist manager service. */
    private Audio86974$PlaylistManagerReceiver playlistManagerReceiver;
    
    /** Blinks the current time while playback is paused. */
    ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnable3(this));
    
    /** A runnable that will update the progress bar at regular intervals. */
    Runnable progressRunnable = new ProgressUpdater3(this);
    
    /** Whether the first track should be played once the list has been updated. */
    boolean listNeedsReload = false;
	
	/** The refresh menu item. Needed so we can update it with a progress indicator. */
	private MenuItem refreshItem;
	
	/** Whether or not refresh is pending. */
	private boolean refreshProgressPending;
	
	/** Whether or not the refresh action is visible. */
	private boolean needRefreshAction;
    
    /** Whether or not activity is being destroyed due to orientation change. */
    private boolean retainingConfig;

    /**
     * Class for interacting with the main interface of the audio service.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection5(this);

    /**
     * Class for interacting with the main interface of the cache service.
     */
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);

    /**
     * Formats a time for display.
     */
    static String formatTime(int time) {
        // The service receiver uses this for position broadcasts. refreshSeekBar calls
        // TimeFormatter directly, so both paths give the same text.
        return TimeFormatter.format(time);
    }

    /**
     * Gets a description of the track for sharing.
     * @param item the audio item
     */
    private String describeTrack(AudioItem item) {
        // Result: the title, then the non-empty parts of album, artist and year in parentheses,
        // then the filename if the item asks for it. For example, title T with artist R and year Y
        // gives "T (R, Y)". An empty title falls back to the bare filename, and a null item to the
        // empty string. Every non-empty result is wrapped in the listening_to string.
        String itemTitle;

        if (item != null) {
            itemTitle = item.getTitle();

            if (itemTitle != null && itemTitle.length() > 0) {
                String albumTitle = item.getAlbum();
                String artistName = item.getArtist();
                String year = item.getYear();
                boolean haveAlbumTitle = albumTitle != null && albumTitle.length() > 0;
                boolean haveArtistName = artistName != null && artistName.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                // If we have any album info, add it in parentheses after the title.
                if (haveAlbumTitle || haveArtistName || haveYear) {
                    // The parts go inside one pair of parentheses, in album, artist, year order,
                    // with comma separators. For example, album A and year Y without an artist
                    // give "T (A, Y)", and an artist R alone gives "T (R)".
                    itemTitle += " (";

                    if (haveAlbumTitle) {
                        itemTitle += albumTitle;

                        if (haveArtistName) {
                            itemTitle += ", " + artistName;
                        }

                        if (haveYear) {
                            itemTitle += ", " + year;
                        }
                    } else if (haveArtistName) {
                        itemTitle += artistName;

                        if (haveYear) {
                            itemTitle += ", " + year;
                        }
                    } else if (haveYear) {
                        itemTitle += year;
                    }

                    itemTitle += ")";
                }

                // Append the filename.
                if (item.showsUri()) {
                    // In this branch the title is non-empty, so the URI always follows a space, as
                    // in "T (R) U" where U is the URI.
                    if (itemTitle.length() > 0) {
                        itemTitle += " ";
                    }

                    itemTitle += item.getUri();
                }
            } else {
                // With no title, the URI alone becomes the description. A null or empty URI leaves
                // the empty string, which the last line returns without formatting.
                String filename = item.getUri();

                if (filename != null && filename.length() > 0) {
                    itemTitle = item.getUri();
                } else {
                    itemTitle = "";
                }
            }
        } else {
            itemTitle = "";
        }

        return (itemTitle.length() > 0) ? getString(R.string.listening_to, itemTitle) : "";
    }

    /**
     * Sets the item at the given position as a ringtone.
     * @param position the position
     * @param ringtoneType the type of ringtone, as passed to RingtoneManager.setActualDefaultRingtoneUri()
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // The storage check comes first, so its message appears even when there is no playlist.
        // The label inside that message comes from getTypeLabel, which throws for any type other
        // than the three ringtone constants.
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (isMounted) {
            if (playlist != null) {
                AudioItem item = null;

                // position is already a playlist index (list position plus listOffset). An invalid
                // index leaves item null and ends in the could-not-get-item toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    // Live streams are refused for every type. The wifi message appears only for
                    // TYPE_RINGTONE on a device whose telephony manager reports no phone, and
                    // notification and alarm sounds are still allowed there.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                                       Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist's folder and the type go to SetRingtoneService,
                        // which does the work apart from this activity. Its RINGTONE_SET and ERROR
                        // broadcasts reach SetRingtoneReceiver.
                        Intent intent = new Intent(Audio86974.this, SetRingtoneService.class);
                    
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
        } else {
            Toast.makeText(this,  getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), 
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the current playlist and places it in the list view.
     */
    private void loadPlaylist(long maxAge) {
        // The manager answers with PLAYLIST_LOADED, which the receiver handles by taking the
        // manager's static current playlist. It may instead answer PLAYLIST_NOT_LOADED, which
        // makes the receiver call expandPlaylist. maxAge is in milliseconds, and callers pass
        // either 86400000 (one day) or 0 when restoring track info.
        Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.action.LOAD", null,
                                   this, Audio86974_PlaylistManager.class);

        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", FILENAME_PLAYLIST);
        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Updates the list from the current playlist.
     * @param list the ListView
     */
    private void updateList(ListView list) {
        if (list != null) {
            // The first call creates the adapter. Later calls hand the new playlist to the same
            // adapter, so the ListView keeps its adapter and only redraws.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86974));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // savePlaybackState writes listIndex and listTop. When nothing has been saved, both
            // default to 0 and the list starts at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int positionIndex = prefs.getInt("listIndex", 0);
                int positionTop = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(positionIndex, positionTop);
            }

            // Play the first track if a reload was requested.
            if (listNeedsReload && playlist != null && audioService != null) {
                // A requested reload starts track 0 only when the service is stopped, or is paused
                // on another playlist; if the service is playing or paused on this list, the
                // reload leaves it alone. The flag is cleared after the check either way. It stays
                // set while the playlist or the service is missing, so a later update can still
                // act on it.
                boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsCurrent)) {
                    playTrack(0);
                }

                listNeedsReload = false;
            }
        }
    }

    /**
     * Updates the list of the given activity from its current playlist.
     */
    static void showPlaylist(Audio86974 activity, ListView list) {
        // Static so that the receivers can reach the private updateList.
        activity.updateList(list);
    }

    /**
     * Updates the shuffle mode button icon from the current playlist setting.
     * @param mode The shuffle mode
     */
    private void updateShuffleIndicator(ShuffleMode mode) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null) {
            // mode must be non-null, because a switch on a null enum throws NullPointerException.
            // getPlaylistMode never returns null when preferences can be read.
            switch (mode) {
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
     * Sets the shuffle mode for both the playlist and the current state.
     * @param mode The shuffle mode
     */
    private void setPlaylistMode(ShuffleMode mode, String message) {
        // The activity's list is reshuffled on every switch to SHUFFLE so that the new order shows
        // at once. Switching to SEQUENTIAL only changes the mode and keeps the current order.
        if (playlist != null) {
            playlist.setShuffleMode(mode);

            if (mode == ShuffleMode.SHUFFLE) {
                // Make sure playlist actually appears shuffled
                playlist.shuffle();
            }
        }

        Playlist serviceList = null;
            
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }

        if (serviceList != null) {
            serviceList.setShuffleMode(mode);

            // The service's list is shuffled only when hasSameOrder reports an order different
            // from the activity's list, or when there is no activity list. When the orders already
            // match, the service keeps that order instead of being shuffled again.
            if (mode == ShuffleMode.SHUFFLE && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
                serviceList.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        // The mode is stored by name under PLAYLIST_MODE. getPlaylistMode reads that value first,
        // so the choice outlives the playlist and restarts of the activity.
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        // Menu paths pass null and change the mode silently, while the indicator taps pass a
        // message to show.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the repeat mode button icon from the current playlist setting.
     * @param mode The repeat mode
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        // Update the toggle button icon
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);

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
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode for both the playlist and the current state.
     * @param mode The repeat mode
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike shuffle, the service is told the mode directly. The indicator and the REPEAT_MODE
        // preference are updated even when there is neither a service nor a playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Displays a brief "toast" message.
     * @param msg the message
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // One Toast is created on first use and then reused, with its text replaced on each
            // call, so successive messages go through the same object.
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
     * Updates the play/pause buttons to show the correct state.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playing and this list is the service's list; in every other case
        // play shows. Whenever both buttons are found, exactly one of them is visible.
        boolean hidePlayButton = playing && isCurrentPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            int playButtonVisibility = View.VISIBLE;

            if (hidePlayButton) {
                playButtonVisibility = View.GONE;
            }

            playButton.setVisibility(playButtonVisibility);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            int pauseButtonVisibility = View.GONE;

            if (hidePlayButton) {
                pauseButtonVisibility = View.VISIBLE;
            }

            pauseButton.setVisibility(pauseButtonVisibility);
        }
    }

    /**
     * Checks whether the given file has been cached by the cache service.
     */
    static boolean isCached(Audio86974 activity, String filename) {
        // Returns false when the cache service is not bound or the name is null or empty.
        // Otherwise it returns true only if a file exists at the path the service gives for that
        // name.
        return activity.audioCacheService != null && filename != null && filename.length() > 0
                && new File(activity.audioCacheService.getFilePath(filename)).exists();
    }

    /**
     * Plays track with the given index in the list view.
     */
    private void playTrack(int index) {
        // The index is set on the playlist first, and then the item is read from the adapter at
        // the same index. Adapter positions must therefore match playlist indexes, and an adapter
        // must already be set, as updateList does.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(index);

        if (item != null) {
            // Without a connected service, only the playlist's current index changes and nothing
            // plays.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // The service is given the playlist again on each play, and auto-resume is turned
                // off before the play action carries TRACK_INDEX.
                audioService.setAutoResume(false);

                Intent playerIntent = new Intent(audioService.getPlayAction(), null,
                                                 this, audioService.getClass());

                playerIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", index);
                startService(playerIntent);

                // Dropping the cached title view matters because refreshSeekBar sets the title
                // only when that view is null. It therefore fills in the new track's title.
                trackTitleView = null;

                // If the service is not yet connected, binding with the same intent starts the
                // connection. Otherwise the seek bar is refreshed now for the new track.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(playerIntent, audioServiceConnection, 
                                Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected.
     */
    static void syncServicePlaylist(Audio86974 activity, Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. When the service has no playlist,
        // the new one is handed over directly.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = activity.audioService.getPlaylist();

            if (audioServicePlaylist != null) {

                // The receivers assign activity.playlist before calling here, so this compares the
                // service's list with the new list. When the two are equal, only the player state
                // is copied.
                if (!audioServicePlaylist.equals(activity.playlist)) {
                    // A list the service does not treat as the same playlist is not handed over
                    // here. The caller's playlistIsActive check decides whether to force the
                    // handover.
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Find the service's current item in the new playlist, first by instance, then by filename.
                    int listIndex = audioServicePlaylist.getCurrentIndex();

                    // The service's index is kept while it still points at the service's current
                    // item. Otherwise that item is looked up in the new list, first as the same
                    // instance and then by URI. For example, if index 3 no longer holds the
                    // playing item and its URI sits at 5 in the new list, 5 becomes current.
                    if (listIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(listIndex),
                                                                 activity.audioService.getCurrentItem())) {
                        AudioItem sameItem = activity.audioService.getCurrentItem();

                        if (sameItem != null) {
                            listIndex = newPlaylist.indexOf(sameItem);

                            if (listIndex == -1) {
                                listIndex = newPlaylist.indexOfUri(sameItem.getUri());
                            }
                        } else {
                            listIndex = -1;
                        }
                    }

                    // A result of -1, or any other invalid index, leaves the new playlist's
                    // current index as it was.
                    if (newPlaylist.isValidIndex(listIndex)) {
                        newPlaylist.setCurrentIndex(listIndex);
                    }
                }

                // The service's player state is copied onto the new list before the handover.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }

            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * Updates the play/pause buttons of the given activity.
     */
    static void setPlayingButtons(Audio86974 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * Sets the total playing time.
     */
    private void setTotalTime(String time) {
        // The view is looked up on first use and cached. If the view is missing, the call does
        // nothing.
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Gets the label to display for the given ringtone type.
     * @param type the type of ringtone, as passed to RingtoneManager.setActualDefaultRingtoneUri()
     */
    private String getTypeLabel(int type) {
        String label = "";

        // Only the three RingtoneManager types have labels. Any other value throws
        // IllegalArgumentException, and callers avoid this by passing only these constants.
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
     * Sets the current playing time.
     */
    private void setCurrentTime(String time) {
        // Unlike the title view and the seek bar, this view is not cleared in onStop, so the
        // cached reference is reused after a restart.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Clears the item whose track info is being retrieved.
     */
    static AudioItem clearPendingTrackItem(Audio86974 activity) {
        // Always returns null.
        activity.pendingTrackItem = null;
        return null;
    }

    /**
     * Sets the title/status in the player.
     */
    final void setTrackTitle(String title) {
        // Stash it anyway in case the view isn't available.
        statusText = title;

        // statusText is kept even when there is no view, so onSaveInstanceState can save it and
        // the service receiver can compare it with the no-track string. The view is cached, and
        // looked up again after playTrack or onStop clears it.
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Resets the scroll position of the track info popup.
     */
    static int resetTrackInfoScroll(Audio86974 activity) {
        // Returns the new scroll offset, which is always 0.
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Expands the playlist.
     */
    final void expandPlaylist() {
        // The request goes to the manager with the application context. The playlist built here
        // carries an id, modes and an owner but no tracks. The track, title, description and type
        // arrays travel as resource ids in the intent.
        Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.action.EXPAND", null,
                                   getApplicationContext(), Audio86974_PlaylistManager.class);    
        
        Playlist newPlaylist = new PlaylistExpander(this).
            setId("Audio86974/playlist_515310_530702_86974").
            setSource(PlaylistSource.AUTOMATIC).
            setShuffleMode(getPlaylistMode()).
            setRepeatMode(getRepeatMode()).
            setOwner(getClass().getName()).
            build();

        if (newPlaylist != null) {
            // The static holder is set before startService so that the manager works on this
            // playlist. The receiver reads the same holder when PLAYLIST_EXPANDED arrives.
            Audio86974_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", 
                            R.array.Audio86974_track_files);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", 
                            R.array.Audio86974_track_titles);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                            R.array.Audio86974_track_descriptions);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                            R.array.Audio86974_track_types);
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME",
                            Audio86974.FILENAME_PLAYLIST);
            // SAVE_AFTER_EXPANDING also asks the manager to write the result to the shared
            // playlist file.
            intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
			// The spinner stays on until PLAYLIST_EXPANDED, or an ERROR carrying ERROR_EXPANDING,
			// reaches the receiver, or until onStop hides it.
			showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            // On failure the current playlist, which may be null, is put into the list anyway.
            updateList(getListView());
        }
    }

    /**
     * Clears the task that retrieves track info.
     */
    static TrackInfoTask clearTrackInfoTask(Audio86974 activity) {
        // Always returns null.
        activity.trackInfoTask = null;
        return null;
    }
    
    /**
     * Gets the repeat mode. Retrieves from preferences first, then the playlist,
     * then the audio service.
     *
     * @return the repeat mode
     */
    final RepeatMode getRepeatMode() {
        // Preferences win. When they can be read, the stored name, or OFF when nothing is stored,
        // is used, and valueOf throws IllegalArgumentException for an unknown name. The playlist,
        // service and OFF fallbacks below run only when getSharedPreferences returns null. For
        // example, with nothing stored the result is OFF even if the playlist says ALL_TRACKS.
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            String repeatModeText = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());

            repeatMode = RepeatMode.valueOf(repeatModeText);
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
     * Gets the playlist mode. Retrieves from preferences first, then the playlist,
     * then the audio service.
     *
     * @return the playlist mode
     */
    final ShuffleMode getPlaylistMode() {
        // Follows the same order as getRepeatMode. With readable preferences, the stored
        // PLAYLIST_MODE name is returned, or SEQUENTIAL when nothing is stored. The playlist,
        // service and SEQUENTIAL fallbacks run only without preferences.
        ShuffleMode playlistMode = null;

        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            String playlistModeText = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());

            playlistMode = ShuffleMode.valueOf(playlistModeText);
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
     * Saves the current playback state. This involves saving the list view's current scroll position and the playlist's
     * current track number and state.
     */
    private void savePlaybackState() {
        // Saves the first visible row and its top offset in pixels. The offset is negative when
        // that row is partly scrolled off, and 0 when the list has no children. updateList passes
        // both values to setSelectionFromTop.
        int firstItem = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int positionTop = (firstView == null) ? 0 : firstView.getTop();

        // getPreferences gives this activity's own file, which is separate from the AudioActivity
        // file that holds the shuffle and repeat modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putInt("listIndex", firstItem);
                edit.putInt("listTop", positionTop);

                // The player state and the current track are saved only when a playlist exists.
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * Sets the current time of the given activity.
     */
    static void showCurrentTime(Audio86974 activity, String time) {
        activity.setCurrentTime(time);
    }

    /**
     * Determines if the playlist in this activity is the current playlist in the audio service.
     * @return true if the current playlist is also the service's playlist
     */
    final boolean isCurrentPlaylistActive() {
        // Both a service and a playlist are needed. The answer then comes from isSamePlaylist
        // against the service's list, which may be null. The receivers use this check to drop
        // broadcasts meant for other playlists.
        boolean isActivePlaylist = false;

        if (audioService != null) {
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                if (playlist.isSamePlaylist(servicePlaylist)) {
                    isActivePlaylist = true;
                }
            }
        }

        return isActivePlaylist;
    }

    /**
     * Stops blinking the current time and makes it visible.
     */
    static void stopBlinking(Audio86974 activity) {
        // Nothing happens while currentTimeView has not been looked up: the ticker keeps running
        // and the visibility is unchanged. Otherwise the ticker stops and the time is forced back
        // to VISIBLE.
        if (activity.progressUpdater != null && activity.currentTimeView != null) {
            activity.progressUpdater.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Determines whether the device appears to have phone service.
     * @return true unless the device reports that it has no phone
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        // A missing telephony manager counts as having phone service; only PHONE_TYPE_NONE counts
        // as no phone.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Creates the share intent for this activity.
     */
    private Intent createShareIntent() {
        String itemTitle = "";
        
        // The service's text is used only when the service is prepared and the text is neither
        // empty nor the no-track string.
        if (audioService != null && audioService.isPrepared()) {
            String audioTitle = audioService.getNowPlayingText();
    
            if (audioTitle != null && audioTitle.length() > 0 && 
                    !audioTitle.equals(getString(R.string.no_track))) {
                itemTitle = getString(R.string.listening_to, audioTitle);
            }
    
            AudioItem item = audioService.getCurrentItem();
        
            if (item != null) {
                // The URI is appended when the item asks for it, even if no title text was found,
                // in which case the URI stands alone.
                if (item.showsUri()) {
                    // Append the filename.
                    
                    if (itemTitle.length() > 0) {
                        itemTitle += " ";
                    }
                    
                    itemTitle += item.getUri();
                }
            }
        }
        // The text falls back to describeTrack on the playlist's current item, then to
        // listening_to with the app name, so the last step always supplies text.
        if (itemTitle.length() == 0 && playlist != null && playlist.getCurrentIndex() != -1) {
            itemTitle = describeTrack(playlist.getCurrentItem());
        }

        if (itemTitle.length() == 0) {
            itemTitle = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
    
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
    
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, itemTitle);
    
        return shareIntent;
    }

	/**
	 * Starts the "progress" animation on the refresh menu item.
	 */
	private void showRefreshProgress() {
		// When the refresh item does not exist yet, the request is remembered. onCreateOptionsMenu
		// replays it, and onSaveInstanceState keeps it across recreation.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

    /**
     * Resets the seek bar and the current time to the start.
     */
    static void resetSeekBar(Audio86974 activity) {
        // The seek bar is looked up again if it is null, for example after onStop. The time is
        // reset even when no seek bar exists.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setCurrentTime("0:00");
    }
	
	/**
	 * Sets the refresh menu item back to normal (non-progress) behavior.
	 */
	final void hideRefreshProgress() {
		// The pending flag is also cleared, so a later menu creation does not restart the spinner.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		refreshProgressPending = false;
	}
	
    /**
     * Refreshes the seek bar based on the current service state.
     */
    final void refreshSeekBar() {
        // The seek bar is looked up on every call, replacing any cached reference. It is enabled
        // only when a service is bound and this activity's list is the service's list; otherwise
        // it is disabled and its progress is left unchanged.
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistActive()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    // The bar's range is the service's duration, so positions from the service map
                    // directly onto it.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();

                    // A position of -1 is shown as the start. By the same rule, a duration of -1
                    // shows 0:00 as the total time.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int trackDuration = audioService.getDuration();

                    if (trackDuration != -1) {
                        setTotalTime(TimeFormatter.format(trackDuration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // While playing, progressRunnable is posted to run after 1000 ms, which keeps
                    // the bar moving.
                    if (audioService.isPlaying()) {
                        // Make sure progress timer is updating seek bar
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Each refresh installs a new SeekListener2, and the play/pause buttons are set
                // from the service's playing flag.
                seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Saves the playlist through the playlist manager service.
     */
    final void savePlaylist() {
        // The manager saves whatever is in its static holder, so the holder is set to the
        // activity's playlist before the service starts. The receiver then ignores the
        // PLAYLIST_SAVED reply.
        Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.action.SAVE", null, this,
                                   Audio86974_PlaylistManager.class);

        intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", Audio86974.FILENAME_PLAYLIST);
        Audio86974_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Starts blinking the current time.
     */
    static void startBlinking(Audio86974 activity) {
        // This checks only the ticker and not currentTimeView, unlike stopBlinking.
        if (activity.progressUpdater != null) {
            activity.progressUpdater.start();
        }
    }

    /**
     * Updates the shuffle and repeat indicators from the current modes.
     */
    static void updateIndicators(Audio86974 activity) {
        // Both indicators follow the stored preferences through the getters, not the playlist's
        // own modes.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Plays the first track in the list.
     */
    static void playFirstTrack(Audio86974 activity) {
        // Static so that the helper classes can start playback at index 0.
        activity.playTrack(0);
    }

    /**
     * Clears the request to play the first track after the list is updated.
     */
    static boolean clearListNeedsReload(Audio86974 activity) {
        // Always returns false.
        activity.listNeedsReload = false;
        return false;
    }

    /**
     * Resets pendingOperation and always returns null.
     */
    static TrackInfoTask clearPendingOperation(Audio86974 activity) {
        activity.pendingOperation = null;
        return null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default handling, which finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play hands the activity's playlist to the service before starting, so pressing play
            // switches the service to this list. The index is the playlist's current index, or 0
            // when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent playerIntent = new Intent(audioService.getPlayAction(), null,
                                                     this, audioService.getClass());

                    if (playlist != null) {
                        playerIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    } else {
                        playerIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", 0);
                    }

                    playerIntent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
                    startService(playerIntent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop are sent as service actions without an index, so they act on
                // whatever the service is playing.
                if (audioService != null) {
                    Intent playerIntent = new Intent(audioService.getPauseAction(), null,
                                                     this, audioService.getClass());

                    startService(playerIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent playerIntent = new Intent(audioService.getStopAction(), null,
                                                     this, audioService.getClass());

                    startService(playerIntent);
                }
            } else if (id == R.id.prev) {
                // isCurrentPlaylistActive being true means audioService is non-null. When this
                // list is not the service's, prev and next only move the local selection and
                // redraw the rows, without playing anything.
                if (isCurrentPlaylistActive()) {
                    Intent playerIntent = new Intent(audioService.getPreviousAction(), null,
                                                     this, audioService.getClass());

                    startService(playerIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistActive()) {
                    Intent playerIntent = new Intent(audioService.getNextAction(), null,
                                                     this, audioService.getClass());

                    startService(playerIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(TrackAdvance.MANUAL);

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE. Any mode other than
                // SEQUENTIAL is treated like SHUFFLE and turned off.
                ShuffleMode mode = getPlaylistMode();

                if (mode == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles through OFF, ONE_TRACK and ALL_TRACKS, then back to OFF.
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

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        // The item id is the list position stored by onCreateContextMenu, and listOffset turns it
        // into a playlist index; for example, position 2 with offset 0 gives index 2. The group id
        // chooses the action, and an id of -1 goes straight to the superclass.
        int menuPosition = item.getItemId();

        if (menuPosition != -1) {
            menuPosition += listOffset;

            switch (item.getGroupId()) {
                case 1:
                    // The enabled flags are checked again here, as well as when the menu is built.
                    if (ringtoneEnabled) {
                        setAsRingtone(menuPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(menuPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(menuPosition);
                            
                            if (audioItem != null) {
                                // An item that describeTrack cannot describe is shared as
                                // listening to the app name.
                                String shareItem = describeTrack(audioItem);
                                
                                if (shareItem.length() == 0) {
                                    shareItem = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                                }
                                
                                shareIntent = new Intent(Intent.ACTION_SEND);
                        
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareItem);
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
                
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuPosition);
                        
                        if (audioItem != null) {
                            boolean isLiveStream = audioItem.getType().isLiveStream();
                            
                            // pendingTrackItem is set before showDialog because onPrepareDialog
                            // for dialog 3 reads it to choose and start a loader.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                    
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuPosition);
                        
                        // Downloads run only for cacheable items that are not live streams. A
                        // bound cache service is called directly. Otherwise an intent starts the
                        // service with the URI and the AUTOPLAY flag, which is true for group 11
                        // and false for group 12.
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, 
                                                               getApplicationContext(), AudioCacheService.class);
                                    
                                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                    
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuPosition);
                        
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, 
                                                               getApplicationContext(), AudioCacheService.class);
                                    
                                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                    
                case 13:
                    // Cancelling needs a bound cache service; without one, the request is dropped.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(menuPosition);
                        
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                    
                // Groups 14 and 15 both play the chosen index.
                case 14:
                    playTrack(menuPosition);
                    break;

                case 15:
                    playTrack(menuPosition);
                    break;

                case 16: // Pause selected item
                    // Pause, stop and reset act only when this list is the service's list and the
                    // chosen index is its current track, so other rows never change playback.
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
        
                        if (isCurrentTrack && playlist.isCurrentIndex(menuPosition)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
        
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, 
                                                            this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;

                case 17: // Stop selected item
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
        
                        if (isCurrentTrack && playlist.isCurrentIndex(menuPosition)) {
                            // Stop playing
                            audioService.refresh();
                            audioService.setAutoResume(false);
        
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, 
                                                           this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;

                case 18: // Reset selected item
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
        
                        if (isCurrentTrack && playlist.isCurrentIndex(menuPosition)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            
                            // Set position to start of track
                            audioService.seekTo(0);
                            
                            // The cached progress for the item's URI is also set to 0 when the
                            // cache service is bound.
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(menuPosition), 0);
                            }
                            
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
        
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (audioCacheService != null) {
                            // For a row that is not playing, only the stored cache progress is
                            // reset, and only when the cache service is bound.
                            audioCacheService.setProgress(playlist.getItemUri(menuPosition), 0);
                            
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuPosition);
                        
                        if (audioItem != null) {
                            // Deletion goes to the bound cache service, or otherwise through a
                            // DELETE intent that starts the service.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null, 
                                                           getApplicationContext(), AudioCacheService.class);
                                
                                intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // The stub is replaced by the music controls layout. NO_ID keeps the stub's id from being
        // given to the inflated view, and a failed inflate hides the stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            
            View inflated = stub.inflate();
            
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Set title color
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                
                if (titleView != null) {
                    try {
                        // A parse failure is ignored, and the layout's own color stays.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }
        
        // Play, pause, prev, next and the two indicator boxes all route to onClick.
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

        View view = findViewById(R.id.indicator_shuffle_box);
        
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = findViewById(R.id.indicator_repeat_box);
        
        if (view != null) {
            view.setOnClickListener(this);
        }
    
        // -1 means no theme has been chosen yet, so ActionBarHelper picks one once.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
    
        ActionBar ab = getSupportActionBar();
    
        if (ab != null) {
            ActionBarHelper.setDisplayOptions(ab, false, 
                homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }
    
        ListView listView = getListView();
        // Registering the list makes long presses call onCreateContextMenu.
        registerForContextMenu(listView);
    
        view = findViewById(R.id.background_frosting);
    
        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }

		boolean needLoadCachedPlaylist = false;
        
        // A restored pendingTrackItem means the track info dialog was loading, so the playlist is
        // loaded with max age 0 instead of one day.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
		
			if (pendingTrackItem != null) {
                needLoadCachedPlaylist = true;
			}
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            
            // Restoring the title here shows the last status before any service broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
    
        // Resetting the flag keeps updateList from playing track 0 on its own at creation.
        listNeedsReload = false;
		
		// While the manager is already loading or expanding, no new request is made, and the
		// receiver applies that result. Expandability is computed here only on a fresh start,
		// because a restored state already carries it. The spinner is shown only for an expand.
		if (Audio86974_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio86974_track_types,
				        R.array.Audio86974_track_files);
			}
			
			if (Audio86974_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// An expandable list goes through the manager and offers a refresh action. A plain
			// list is built here from the four resource arrays and shown at once, without going
			// through the manager.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio86974_track_types, R.array.Audio86974_track_files);
            
            if (playlistExpandable) {
                needRefreshAction = true;
				
				if (!showingTrackInfo && !needLoadCachedPlaylist) {
					loadPlaylist(86400000); // Max age is 24 hours
				} else {
					loadPlaylist(0); // Any age when restoring track info
				}
            } else {
				// Build non-expandable list
				playlist = new PlaylistExpander(this).
				    setId("Audio86974/playlist_515310_530702_86974").
				    setTracks(this, R.array.Audio86974_track_files, R.array.Audio86974_track_titles, 
				      R.array.Audio86974_track_descriptions, R.array.Audio86974_track_types).
				    setSource(PlaylistSource.AUTOMATIC).
				    setShuffleMode(getPlaylistMode()).
	                setRepeatMode(getRepeatMode()).
	                setOwner(getClass().getName()).
				    build();
			
				updateList(listView);
			}
		}
        
        // The volume keys then change the music stream while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this,(LinearLayout)findViewById(R.id.contentLayout));  
        
        WindowHelper.setup(this);
        
        // Get display rotation
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The rotation is stored in displayRotation; a null display leaves it at -1.
        Display display = wm.getDefaultDisplay();
            
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu items store the raw list position as their id, and onContextItemSelected adds
        // listOffset again. When the index is invalid, no items are added.
        int menuPosition = adapterInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(menuPosition)) {
            AudioItem item = playlist.getItem(menuPosition);
            
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires phone service, matching the check in setAsRingtone.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, adapterInfo.position, Menu.NONE, 
                         R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;

        switch (dialogId) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case 2:
                // trackInfoView is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                
                dialog = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok, new DialogClickListener2(this)).
                    setOnCancelListener(new DismissCancelListener(this)).
                    create();
                break;

            case 3:
                // The progress dialog is created once, and onPrepareDialog starts a new loader
                // each time it is shown.
                ProgressDialog progressDialog = new ProgressDialog(this);
                
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener4(this));
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }

        return dialog;
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider gets its intent only here, when the menu is created, so the intent
		// reflects the track at that moment.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// refreshItem is kept only when a refresh action is wanted, so that showRefreshProgress
		// and hideRefreshProgress can switch its action view. A spinner requested before the menu
		// existed is started now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
	
		return super.onCreateOptionsMenu(menu);
	}
	
	
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        
        AudioService tempService = audioService;

        // Any running track info task is cancelled, and the references to it, the pending item and
        // the service are cleared. The frosting view's drawables are dropped as well.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // listOffset maps the row to a playlist index, and a negative result is ignored.
        int correctPosition = listOffset + position;

        if (correctPosition >= 0) {
            playTrack(correctPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
	
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	
					startService(intent);
				}
	
				result = true;
				break;
			
			case R.id.refresh:
				// The scroll position is saved before expanding, so updateList can restore it when
				// the expanded list arrives.
				savePlaybackState();
				expandPlaylist();
				result = true;
				break;
			
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			
			// The shuffle items leave result false, so the item still goes on to ActionBarHelper
			// and the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:
				// Repeat modes can be set from the menu only while a playlist exists.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService tempService = audioService;
				}
				
				// This path always ends with the no-current-track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}
	
		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving on every pause keeps the list position for updateList. retainingConfig is reset
        // here and set again by onRetainNonConfigurationInstance.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);

        if (dialogId == 2) {
            // The dialog is filled only while showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

                // An empty title shows the no-title string.
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View headingText;
                View line;
                TextView contentText;

                // Each section (artist, album, year, stream info and description) is shown with
                // its heading and divider only when its text is non-empty, and hidden otherwise.
                // This way a reused dialog drops the fields of an earlier track.
                headingText = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                contentText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingText != null) {
                        headingText.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (contentText != null) {
                        contentText.setText(trackInfoArtist);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingText != null) {
                        headingText.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }

                headingText = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                contentText = (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingText != null) {
                        headingText.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (contentText != null) {
                        contentText.setText(trackInfoAlbum);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingText != null) {
                        headingText.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }

                headingText = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                contentText = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingText != null) {
                        headingText.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (contentText != null) {
                        contentText.setText(trackInfoYear);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingText != null) {
                        headingText.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }

                headingText = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                contentText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingText != null) {
                        headingText.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (contentText != null) {
                        contentText.setText(trackInfoShoutcast);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingText != null) {
                        headingText.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }

                headingText = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                contentText = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingText != null) {
                        headingText.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (contentText != null) {
                        contentText.setText(trackInfoDescription);
                        contentText.setVisibility(View.VISIBLE);

                        // Restore the scroll position of the track info.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so that it runs after the dialog lays out its
                        // content. Only the description section restores it.
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (headingText != null) {
                        headingText.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (dialogId == 3) {
            // Live streams use StreamInfoTask. Other items use MetadataLoadTask on an asset
            // descriptor when isAsset is true, or FileInfoLoader on the URI otherwise. The chosen
            // task is kept in trackInfoTask so that onDestroy can cancel it.
            if (pendingTrackItem != null) {
				AudioItem item = pendingTrackItem;
				
                if (!item.getType().isLiveStream()) {
					pendingTrackItem = item;
					SimpleMetadataListener listener = new SimpleMetadataListener(this, item);
					
					if (item.isAsset()) {
						MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
						trackInfoTask = metadataTask;
						
						try {
							String filename = item.getUri();
							
							if (playlist == null) {
								// A missing playlist is treated like an unreadable asset and goes
								// to the same catch block.
								throw new IOException("No playlist");
							}
							
							String folder = playlist.getFolder();
							String fullPath;
							
							// A non-empty folder is put in front of the file name, so folder F and
							// file N open F/N.
							if (folder != null && !"".equals(folder)) {
								fullPath = folder + "/" + filename;
							} else {
								fullPath = filename;
							}
										
							metadataTask.execute(getAssets().openFd(fullPath));
						} catch (IOException ex) {
							// On failure the task and the item are cleared, and ShowDialogRunnable
							// is posted to run after this dialog preparation returns.
							ex.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new ShowDialogRunnable(this, item));
							}
						}
					} else {
						FileInfoLoader fileInfoLoader = new FileInfoLoader(listener);
						trackInfoTask = fileInfoLoader;
						fileInfoLoader.execute(item.getUri());
					}
                } else {
					pendingTrackItem = item;
					IcecastMetadataListener listener = new IcecastMetadataListener(this, item);
					StreamInfoTask expandTask = new StreamInfoTask(listener);
					trackInfoTask = expandTask;
					expandTask.execute(item.getUri());
				}
            } else {
				// Without a pending item, TrackInfoErrorRunnable5 is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable5(this));
				}
			}
        }
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int itemId = -1;
	
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
	
		if (shuffleModeItem != null) {
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			
			if (shuffleModeMenu != null) {
				// The checked items are set from the stored modes each time the menu is shown, so
				// they follow changes made through the indicator boxes.
				itemId = (getPlaylistMode() == ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
			
				MenuItem item = shuffleModeMenu.findItem(itemId);
				
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
	
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
	
		if (repeatModeItem != null) {
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
	
			if (repeatModeMenu != null) {
				RepeatMode mode = getRepeatMode();
	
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
	
				MenuItem item = repeatModeMenu.findItem(itemId);
	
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
		
        // Only expandable lists are refreshed on restart. An EXPANDED status repeats the expand,
        // SAVED reloads with a one-day max age, and any other status leaves the list as it is.
        if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Audio86974_PlaylistManager.readStatus(this);
			
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				long maxPlaylistAge = 86400000; // 1 day
				
				loadPlaylist(maxPlaylistAge);
			}
		}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // The list state is only stored here, and onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // The state is applied once and then cleared, so later resumes keep the user's scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityTracker.onResume(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the destruction as a configuration change; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
    }
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is saved under listState for onRestoreInstanceState, and the other keys
        // are the ones onCreate reads back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The popup's scroll is read only while it is showing. Otherwise no value is written, and
        // onCreate restores 0.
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
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // The two flags keep repeated onStart calls from binding again while a bind is pending or
        // connected. The cache service is bound together with the audio service, and onStop
        // unbinds both.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;

            Intent playerIntent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START",
                                             null, this, AudioService.class);

            playerIntent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
            bindService(playerIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when it is absent, and onStop unregisters
        // and clears it. So between onStart and onStop there is one registration of each.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");

            filter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
            filter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
            filter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio86974$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio86974$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Garvalix.Fares.Abbad.Audio86974.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio86974$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // This runs last, after the receivers are in place, to show the service's current position
        // and buttons.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable list is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio86974_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        // Unbinding depends on serviceConnected, and both flags are reset so that the next onStart
        // binds again.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            unbindService(cacheServiceConnection);
            serviceConnected = false;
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
        
        // The cached title view and seek bar are dropped, so they are looked up afresh after a
        // restart.
        trackTitleView = null;
        seekBar = null;

		// The spinner is hidden and any pending request is cleared, because the receivers are no
		// longer listening.
		hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService tempService = audioService;
    }

}
