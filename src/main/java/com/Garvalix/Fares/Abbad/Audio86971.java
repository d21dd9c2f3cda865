/*
 * A list screen that shows the tracks of one bundled playlist, controls playback through a bound
 * AudioService and manages downloads through a bound AudioCacheService. On creation it either
 * builds the playlist directly from array resources or, when the playlist is expandable, asks a
 * playlist manager service to load a saved JSON copy and waits for its broadcast. onStart binds
 * both services and registers three receivers that feed service and manager events back into this
 * activity's fields and methods. onStop saves the playlist, unbinds the services, unregisters the
 * receivers and clears the cached seek bar and title views. Shuffle and repeat modes live in
 * shared preferences and are copied onto both the local playlist and the service's playlist. Track
 * info is fetched by a task chosen per item type while a progress dialog shows, and then it is
 * displayed in a dialog whose contents survive restarts through the saved instance state.
 */
package com.Garvalix.Fares.Abbad;

import android.app.AlarmManager;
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
 * Displays the audio files in a playlist.
 */
@SuppressWarnings("deprecation")
public class Audio86971 
			extends SherlockListActivity
			implements 	View.OnClickListener {
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_ABOUT_ID = 0;
	static final int DIALOG_TRACK_INFO_ID = 2;
	static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
	
	private static boolean enabled = true;

	/**
	 * Static, so every instance of this screen shares one helper; onCreate asks it whether the
	 * action bar shows the home-as-up affordance.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	private Audio86971$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled and cleared in onStop so that it cannot deliver results to a stopped screen.
	 */
	private CacheSyncTask3 trackInfoTask;
	
	// The view containing info about the track currently being selected
	private View trackInfoView;

	/**
	 * Scroll offset of the track info dialog, read from its scroll view when state is saved and
	 * restored in onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * The six trackInfo strings fill the info dialog in onPrepareDialog; a null or empty value
	 * hides that field's heading, divider and text. They are saved and restored with the instance
	 * state.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	// If we are waiting to get track info, this is the item we're getting it for.
	AudioItem pendingItem;

	// If we are waiting to get track info, this is what we're waiting on.
	TrackInfoTask pendingTask;

	/**
	 * True when the resource arrays describe a playlist that the manager must load or expand. It
	 * decides the startup path in onCreate, the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;

	// Whether to start playing the first track once the list has been filled.
	boolean pendingAutoplay;
	
	/**
	 * Set when the activity is being torn down for a configuration change and cleared again in
	 * onPause.
	 */
	private boolean retainingConfig;

	/**
	 * List scroll state held between onRestoreInstanceState and onResume, where it is applied once
	 * and dropped.
	 */
	private Parcelable listState;

	/**
	 * The spinner can be requested before the options menu exists. progressPending remembers such
	 * a request so that onCreateOptionsMenu can apply it once the refresh item is found.
	 * needRefreshAction decides whether that item is kept at all.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog is meant to be visible; onPrepareDialog fills the dialog
	 * only when it is set.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list positions to turn them into playlist indices.
	 */
	private int listOffset;

	// Used to keep track of the current playlist, the tracks and their titles.
	Playlist playlist;

	TrackInfoTask playlistLoadTask;

	/**
	 * Looked up again by refreshSeekBar on each call and set to null in onStop.
	 */
	SeekBar seekBar;

	TextView timeCurrent;

	private TextView timeTotal;

	private TextView trackTitle;

	private ImageView backgroundFrosting;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing. The
	 * receivers compare it with the no-track string, and it survives restarts.
	 */
	String statusText;

	// Interface to the service that plays audio.
	AudioService audioService;

	private Audio86971$AudioServiceReceiver audioServiceReceiver;

	boolean serviceBound2;

	// Interface to the service that downloads audio files to the device.
	AudioCacheService audioCacheService;

	private Audio86971$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper only once.
	 */
	int themeId = -1;

	/**
	 * Re-read from preferences on every onStart.
	 */
	PlayerType playbackSource = PlayerType.STREAM;

	/**
	 * A single Toast is reused so that a quick series of mode changes replaces the message instead
	 * of queueing several toasts.
	 */
	private Toast toast = null;

	// Whether this activity is bound to the AudioService.
	boolean serviceBound = false;
	
	/**
	 * Set whenever a bind call is made. It stops onStart from binding twice, and it lets onStop
	 * unbind even before the connection callback has marked the service as bound.
	 */
	private boolean bindRequested = false;
	// Controls whether to show the Set As Ringtone context menu option.
	private boolean ringtoneMenuEnabled = true;
	// Controls whether to show the Set As Notification context menu option.
	private boolean notificationMenuEnabled = true;
	// Controls whether to show the Set As Alarm context menu option.
	private boolean alarmMenuEnabled = true;
	// Controls whether the item to share a track is shown.
	private boolean shareMenuEnabled = true;
	// Controls whether the item to share a track is shown as an ActionBar action.
	private boolean shareActionEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted from
	 * onPrepareDialog run after the current callback returns.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Captured in onCreate from the default display.
	 */
	private int displayRotation = -1;

	// Called when the connection with the service is established
    private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);
    // Called when the connection with the AudioCacheService is established
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);

	/**
	 * Drives the blink runnable; startBlinking starts it when playback pauses and stopBlinking
	 * stops it.
	 */
	ProgressTicker progressAction = new ProgressTicker(new BlinkRunnable2(this));

	/**
	 * Posted one second ahead by refreshSeekBar while the service is playing.
	 */
	Runnable seekBarUpdater = new ProgressUpdateRunnable2(this);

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
	 * Handles the music control buttons and the two mode indicators. A null view is ignored, and
	 * unknown ids fall through without effect.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
    			if (audioService != null) {
					// The service gets this screen's playlist before the play intent is sent, so
					// pressing play always switches playback to this list.
					audioService.setPlaylist(playlist);
					audioService.refresh();
    				Intent intent = new Intent(audioService.getPlayAction(), 
    						null, this, audioService.getClass());
    				// Playback resumes at the playlist's cursor; for example, a cursor on the
    				// third track sends TRACK_INDEX 2, and with no playlist it starts at 0.
    				final int startId = (playlist != null) ? playlist.getCurrentIndex() : 0;
    				intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", startId);
		    		intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
    			if (audioService != null) {
    				Intent intent = new Intent(audioService.getPauseAction(), 
    						null, this, audioService.getClass());
    				startService(intent);
				}
			} else if (id == R.id.stop) {
    			if (audioService != null) {
    				Intent intent = new Intent(audioService.getStopAction(), 
    						null, this, audioService.getClass());
    				startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this list, the service moves to the previous track.
				// Otherwise only the local cursor moves and the list is redrawn, with no playback
				// started.
				if (isPlayingPlaylist()) {
	    			Intent intent = new Intent(audioService.getPreviousAction(), 
    						null, this, audioService.getClass());
    				startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
	    			Intent intent = new Intent(audioService.getNextAction(), 
    						null, this, audioService.getClass());
    				startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackAdvance.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so one tap always switches to
				// SEQUENTIAL from it.
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
				// the new mode.
				final RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	   
	@Override
	/** Called when an item in the context menu that popped up for a list item is chosen. */
	public boolean onContextItemSelected(android.view.MenuItem aItem) { 
		// onCreateContextMenu adds each entry with the list position as its item id and the action
		// as its group id. The switch therefore dispatches on the group and uses the id as the
		// row.
		final int contextMenuPos = aItem.getItemId();
		if (contextMenuPos != -1) {
			// Converts the row into a playlist index; with an offset of 0, row 4 maps to index 4.
			final int pos = listOffset + contextMenuPos;
			switch (aItem.getGroupId()) {
				// The ringtone, notification and alarm cases return true even when the option is
				// disabled, so the selection is consumed either way.
				case 1: { // set as ringtone
					if (ringtoneMenuEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
					}
					return true;
				}
				case 2: { // set as notification sound
					if (notificationMenuEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
					}
					return true;
				}
				case 3: { // set as alarm sound
					if (alarmMenuEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
					}
					return true;
				}
				case 4: { // share link to track
					if (shareMenuEnabled) {
						Intent intent = null;
						if (playlist != null) {
							final AudioItem item = playlist.getItem(pos);
							if (item != null) {
								String text = describeItem(item);
	                            // An item without title or URI yields an empty description, so the
	                            // share text falls back to naming the app.
	                            if (text.length() == 0) {
	                            	text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
	                            }
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
			            if (intent != null) {
					        startActivity(intent);
			            }
					}
					return true;
				}
				// Download and play track
				case 11: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(pos);
						if (item != null) {
							// Only cacheable items that are not live streams are downloaded.
							// Without a bound cache service, the same request goes out as a
							// started-service intent, and the AUTOPLAY extra mirrors the direct
							// call's last argument.
							if (item.isCacheable()
									&& !item.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(item.getUri(), false, true);
				                } else {
				                	Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, 
				                			getApplicationContext(), AudioCacheService.class);
				                	intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", item.getUri());
				                	intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", true);
									startService(intent);
				                }
							}
						}
					}
					return true;
				}
				// Download track
				case 12: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(pos);
						if (item != null) {
							if (item.isCacheable()
									&& !item.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(item.getUri(), false, false);
				                } else {
				                	Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD", null, 
				                			getApplicationContext(), AudioCacheService.class);
				                	intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", item.getUri());
				                	intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
									startService(intent);
				                }
							}
						}
					}
					return true;
				}
				// Cancel Download
				case 13: {
					// Cancelling needs the bound cache service; unlike download and delete, it has
					// no intent fallback.
					if ((playlist != null) && (audioCacheService != null)) {
		    			AudioItem item = playlist.getItem(pos);
						if (item != null) {
							audioCacheService.cancelDownload(item.getUri());
						}
					}
					return true;
				}
				// Play track
				case 14: {
					playTrack(pos);
					return true;
				}
				// Play track
				case 15: {
					playTrack(pos);
					return true;
				}
				// Pause Track
				case 16: {
					// Pause and stop act only when the service is playing this playlist and the
					// chosen row is its current track. Auto-resume is turned off first.
					if ((audioService != null) && (playlist != null)
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(pos)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						final Intent intent = new Intent(audioService.getPauseAction(), 
								null, this, audioService.getClass());
						startService(intent);
					}
					return true;
				}
				// Stop Track
				case 17: {
					if ((audioService != null) && (playlist != null)
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(pos)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						final Intent intent = new Intent(audioService.getStopAction(), 
								null, this, audioService.getClass());
						startService(intent);
					}
					return true;
				}
				// Reset the track's progress
				case 18: {
					if ((audioService != null) && (playlist != null)) {
						boolean changed;
						// For the track now playing, playback seeks to 0 and the cached progress
						// is reset. For any other track, only the cached progress is reset. The
						// list is redrawn only if something changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(pos), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(pos), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					return true;
				}
				// Delete Cached File
				case 19: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(pos);
						if (item != null) {
							if (audioCacheService != null) {
								// Deletion goes through the bound cache service when one is
								// connected, and otherwise through a started-service DELETE intent
								// for the item's URI.
								audioCacheService.deleteItem(item.getUri());
		                	} else {
			                	Intent intent = new Intent("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE", null,
			                			getApplicationContext(), AudioCacheService.class);
			                	intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", item.getUri());
			                	startService(intent);
		                	}
	                	}
					}
					return true;
				}
				case 6: { // Get Track Info
					if (playlist != null) {
						AudioItem item = playlist.getItem(pos);
						if (item != null) {
							item.getType().isLiveStream();
							// Storing the item before showDialog matters: onPrepareDialog for the
							// progress dialog reads pendingItem to choose and start the lookup
							// task.
							pendingItem = item;
							showDialog(DIALOG_GETTING_TRACK_INFO_ID);
						}
					}
					return true;
				}
			}
		}
		return super.onContextItemSelected(aItem);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
    	// View.NO_ID: the inflated controls keep the id from their own layout.
    	ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    	// The controls are inflated from a stub. If inflation yields nothing, the stub is hidden;
    	// otherwise the track title text is set to a light gray.
    	if (stub != null) {
	    	stub.setLayoutResource(R.layout.music_controls);
	    	stub.setInflatedId(View.NO_ID);
	    	View inflated = stub.inflate();
	    	if (inflated == null) {
				stub.setVisibility(View.GONE);
	    	} else {
    			// lighten the track title text
    	    	final TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
    	    	if (trackTitle != null) {
    		    	try {
    		    		// A color that fails to parse is ignored and the layout's own text color
    		    		// stays.
    		    		trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
    				} catch (IllegalArgumentException e) {
    				}
    	    	}
	    	}
    	}

		// Buttons are looked up lazily and cached; updatePlayPauseButtons uses the same pattern,
		// so either may run first.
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
		
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}
		
		View repeatView = findViewById(R.id.indicator_repeat_box); 
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}
		
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setDisplayOptions(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView lv = getListView();
		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(lv);

		final View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB value with alpha 0x7F, a roughly half-transparent dark gray over the
			// background.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		boolean restoreTrackInfo = false;
		// reload track info if it was on-screen before the activity restarted
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		if (pendingItem != null) {
    			restoreTrackInfo = true;
    		} else {
    			restoreTrackInfo = showingTrackInfo;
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
    		progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
		
		// Autoplay is never carried over a restart; refreshList acts on it only when something
		// sets it before the list fills.
		pendingAutoplay = false;
		
		// If the manager is already loading, no second request is sent. The expandable flag is
		// recomputed only on a fresh start, because a restart restores it from the bundle, and the
		// spinner is shown only for an expansion.
		if (Audio86971_PlaylistManager.isBusyLoading(this)) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio86971_track_types,
						R.array.Audio86971_track_files);
			}
			if (Audio86971_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio86971_track_types,
					R.array.Audio86971_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// When track info is or was on screen, 0 is sent as the maximum age. Otherwise the
				// limit is 24 hours, that is 24 × 3,600,000 = 86,400,000 ms.
				final long maxAge = showingTrackInfo || restoreTrackInfo ? 0 : (24 * AlarmManager.INTERVAL_HOUR);
				loadPlaylist(maxAge);
			} else {
		    	// A non-expandable playlist is built directly from the four parallel resource
		    	// arrays with the stored modes, and it is shown at once without the manager.
		    	playlist = new PlaylistExpander(this)
						.setId("Audio86971/playlist_515310_530702_86971")
						.setTracks(this,
								R.array.Audio86971_track_files, R.array.Audio86971_track_titles,
								R.array.Audio86971_track_descriptions, R.array.Audio86971_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
		    	refreshList(lv);
			}
		}
		
		// Makes the hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
        ActivityTracker.onCreate(this, 
        		(LinearLayout) findViewById(R.id.contentLayout));
        	
        WindowHelper.setup(this);
        
        final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the list being the registered view. Validity is checked against the
		// playlist index, while the menu ids stay raw list positions, which onContextItemSelected
		// converts back.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int pos = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(pos)) {
			final AudioItem item = playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row's item exists; a missing item keeps the
				// generic header and the remaining options.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && hasPhoneRadio()) {
				// the ringtone option is only offered on devices with a phone radio
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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
		
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
       	switch(id) {
			case DIALOG_ABOUT_ID:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO_ID:
				// The inflated view is kept in a field so that onPrepareDialog and
				// onSaveInstanceState can reach its children later.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
		            .setTitle(R.string.track_info_dialog_title)
		            .setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
		            .setOnCancelListener(new DialogCancelListener3(this))
		            .create();
				break;
       		case DIALOG_GETTING_TRACK_INFO_ID:
				// An indeterminate spinner that stays up while track info is fetched; its cancel
				// listener receives this activity.
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelTaskListener2(this));
       			break;
       		default:
       			dialog = super.onCreateDialog(id);
       			break;
       	}
       	return dialog;
	}
	
    /**
     * Called to create the Options Menu items.
     * 
     * @param menu
     * @return the result of the parent's onCreateOptionsMenu().
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
    	// The share intent is built here, once per menu creation, so it reflects the track playing
    	// at that moment.
    	if (shareActionEnabled) {
    	    final MenuItem item = menu.findItem(R.id.share);
    	    if (item != null) {
	    	    ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
	    	    if (actionProvider != null) {
		    	    actionProvider.a("share_history.xml");
		    	    Intent shareIntent = createShareIntent();
		    	    actionProvider.a(shareIntent);
	    	    }
    	    }
    	} else {
    		menu.removeItem(R.id.share);
    	}
    	inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when the playlist can be refreshed. A spinner requested
        // before the menu existed is applied now through progressPending.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
            	showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() { 
    	ActivityTracker.onDestroy(this);
    	
        super.onDestroy();
		
		final AudioService serviceSnapshot = audioService;

        // Cancels any running track info lookup and drops the item, so that a late result has
        // nothing to attach to.
        if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
    	if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
    	}
 	}

	/**
	 * Starts the playback at the selected index in the playlist when the user 
	 * 	chooses an item from the list.
	 */
	@Override
 	protected void onListItemClick(ListView l, View view, int position, long id) {
		// List positions plus the offset give the playlist index; negative results are ignored.
		int pos = listOffset + position;
		
		if (pos >= 0) {
			playTrack(pos);
		}
		
        super.onListItemClick(l, view, position, id);
	}
	
	/** Called when an item is selected from the Options Menu. */
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		final int itemId = aItem.getItemId();
		boolean handled = false;

		switch (itemId) {
			case R.id.stop:
    			if (audioService != null) {
    				Intent intent = new Intent(audioService.getStopAction(), 
    						null, this, audioService.getClass());
    				startService(intent);
				}
				handled = true;
				break;
			// The list position is saved first so that refreshList can scroll back to it after the
			// expanded playlist arrives.
			case R.id.refresh:
				handled = true;
				saveListPosition();
				expandPlaylist();
				break;
			case R.id.share:
				handled = true;
			    Intent shareIntent = createShareIntent();
		        startActivity(shareIntent);
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat options act only when a playlist exists; otherwise they are left to
				// the helper and the superclass.
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					final AudioService serviceSnapshot = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		
		// Items handled here win, then the action bar helper (for example home-as-up), and finally
		// the superclass.
		if (handled || ActionBarHelper.handleOptionsItem(this, aItem) || super.onOptionsItemSelected(aItem)) {
			return true;
		} else {
	        return false;
		}
    }
 	
 	@Override
 	protected void onPause() {
        ActivityTracker.onPause(this);
        	
    	super.onPause();
		
 		// Saving on every pause keeps the stored scroll position current for the next refreshList.
 		saveListPosition();
		
		retainingConfig = false;
 	}
 	
 	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO_ID) {
			// The dialog is filled from the trackInfo strings only while showingTrackInfo is set;
			// otherwise it keeps its previous contents.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView title_text = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (title_text != null) {
						// A missing or empty title shows the no-title string instead of a blank
						// line.
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							title_text.setText(trackInfoTitle);
						} else {
							title_text.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artist_head = trackInfoView.findViewById(R.id.artist_heading);
					View artist_line = trackInfoView.findViewById(R.id.artist_line);
					TextView artist_text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Artist, album, year, shoutcast and description follow one pattern: a
					// non-empty value shows heading, divider and text, and an empty one hides all
					// three, so no empty rows appear.
					if ((trackInfoArtist != null) 
							&& (trackInfoArtist.length() > 0)) {
						if (artist_head != null) {
							artist_head.setVisibility(View.VISIBLE);
						}
						if (artist_line != null) {
							artist_line.setVisibility(View.VISIBLE);
						}
						if (artist_text != null) {
							artist_text.setText(trackInfoArtist);
							artist_text.setVisibility(View.VISIBLE);
						}
					} else {
						if (artist_head != null) {
							artist_head.setVisibility(View.GONE);
						}
						if (artist_line != null) {
							artist_line.setVisibility(View.GONE);
						}
						if (artist_text != null) {
							artist_text.setVisibility(View.GONE);
						}
					}
					
					View album_head = trackInfoView.findViewById(R.id.album_heading);
					View album_line = trackInfoView.findViewById(R.id.album_line);
					TextView album_text = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) 
							&& (trackInfoAlbum.length() > 0)) {
						if (album_head != null) {
							album_head.setVisibility(View.VISIBLE);
						}
						if (album_line != null) {
							album_line.setVisibility(View.VISIBLE);
						}
						if (album_text != null) {
							album_text.setText(trackInfoAlbum);
							album_text.setVisibility(View.VISIBLE);
						}
					} else {
						if (album_head != null) {
							album_head.setVisibility(View.GONE);
						}
						if (album_line != null) {
							album_line.setVisibility(View.GONE);
						}
						if (album_text != null) {
							album_text.setVisibility(View.GONE);
						}
					}
					
					View year_head = trackInfoView.findViewById(R.id.year_heading);
					View year_line = trackInfoView.findViewById(R.id.year_line);
					TextView year_text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) 
							&& (trackInfoYear.length() > 0)) {
						if (year_head != null) {
							year_head.setVisibility(View.VISIBLE);
						}
						if (year_line != null) {
							year_line.setVisibility(View.VISIBLE);
						}
						if (year_text != null) {
							year_text.setText(trackInfoYear);
							year_text.setVisibility(View.VISIBLE);
						}
					} else {
						if (year_head != null) {
							year_head.setVisibility(View.GONE);
						}
						if (year_line != null) {
							year_line.setVisibility(View.GONE);
						}
						if (year_text != null) {
							year_text.setVisibility(View.GONE);
						}
					}
					
					View shoutcast_head = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast_text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) 
							&& (trackInfoShoutcast.length() > 0)) {
						if (shoutcast_head != null) {
							shoutcast_head.setVisibility(View.VISIBLE);
						}
						if (shoutcast_line != null) {
							shoutcast_line.setVisibility(View.VISIBLE);
						}
						if (shoutcast_text != null) {
							shoutcast_text.setText(trackInfoShoutcast);
							shoutcast_text.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcast_head != null) {
							shoutcast_head.setVisibility(View.GONE);
						}
						if (shoutcast_line != null) {
							shoutcast_line.setVisibility(View.GONE);
						}
						if (shoutcast_text != null) {
							shoutcast_text.setVisibility(View.GONE);
						}
					}
					
					View desc_head = trackInfoView.findViewById(R.id.description_heading);
					View desc_line = trackInfoView.findViewById(R.id.description_line);
					TextView desc_text = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) 
							&& (trackInfoDescription.length() > 0)) {
						if (desc_head != null) {
							desc_head.setVisibility(View.VISIBLE);
						}
						if (desc_line != null) {
							desc_line.setVisibility(View.VISIBLE);
						}
						if (desc_text != null) {
							desc_text.setText(trackInfoDescription);
							desc_text.setVisibility(View.VISIBLE);
							final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollview != null) {
								// Posted so that the scroll to trackInfoScrollY happens after the
								// newly set description has been laid out.
								scrollview.post(new ScrollToPositionRunnable2(this, scrollview));
							}
						}
					} else {
						if (desc_head != null) {
							desc_head.setVisibility(View.GONE);
						}
						if (desc_line != null) {
							desc_line.setVisibility(View.GONE);
						}
						if (desc_text != null) {
							desc_text.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			// Preparing the progress dialog starts the lookup. Live streams get a stream metadata
			// task on the URI, bundled assets get a metadata task on an asset descriptor, and
			// other items get a file loader on the URI. Each task is kept in pendingTask so it can
			// be cancelled.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					pendingItem = item;
					StreamMetadataCallback callback = new StreamMetadataCallback(this, item);
					StreamInfoTask expandTask = new StreamInfoTask(callback);
					pendingTask = expandTask;
					expandTask.execute(item.getUri());
				} else {
					pendingItem = item;
					TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						pendingTask = task;
						try {
							final String itemFile = item.getUri();
							final String playlistName = (playlist != null) ? playlist.getFolder() : null;
							String itemNamePath;
							// Asset paths are relative to the playlist folder; for example, folder
							// "music" and URI "a.mp3" open "music/a.mp3", while an empty or null
							// folder opens "a.mp3".
							if ((playlistName != null)
									&& !"".equals(playlistName)) {
								itemNamePath = playlistName + "/" + itemFile;
							} else {
								itemNamePath = itemFile;
							}
							AssetFileDescriptor afd = getAssets().openFd(itemNamePath);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable2(this, item));
							}
						}
					} else {
						FileInfoLoader task = new FileInfoLoader(callback);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to look up, for example after a restart that saved none, a runnable
				// reporting the failure is posted.
				if (uiHandler != null) {
	        		uiHandler.post(new UnableToGetInfoRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		
		// Checks the submenu entry matching the stored shuffle mode; any other mode checks "on".
		final MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			final SubMenu submenu = shuffleMenu.getSubMenu();
			if (submenu != null) {
				MenuItem item;
				switch (getPlaylistMode()) {
					case SHUFFLE: {
						item = submenu.findItem(R.id.shuffle_mode_on);
						break;
					}
					case SEQUENTIAL: {
						item = submenu.findItem(R.id.shuffle_mode_off);
						break;
					}
					default: {
						item = submenu.findItem(R.id.shuffle_mode_on);
						break;
					}
				}
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		// Checks the submenu entry matching the stored repeat mode; any other mode checks "off".
		final MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			final SubMenu submenu = repeatMenu.getSubMenu();
			if (submenu != null) {
				MenuItem item;
				switch (getRepeatMode()) {
					case OFF: {
						item = submenu.findItem(R.id.repeat_mode_off);
						break;
					}
					case ALL_TRACKS: {
						item = submenu.findItem(R.id.repeat_mode_all);
						break;
					}
					case ONE_TRACK: {
						item = submenu.findItem(R.id.repeat_mode_single);
						break;
					}
					default: {
						item = submenu.findItem(R.id.repeat_mode_off);
						break;
					}
				}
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
		
		// Resynchronizes with the manager after the screen comes back. An EXPANDED status expands
		// again, and SAVED loads the file if it is at most 24 hours old. Other statuses, and
		// non-expandable playlists, do nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio86971_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * AlarmManager.INTERVAL_HOUR);
			}
		}
	}

	void updatePlayPauseButtons(final boolean playerIsPlaying) {
		// Pause shows only while playing and while the service uses this playlist; in every other
		// case play shows. For example, playing another list gives play visible and pause gone.
		final boolean demoting = (playerIsPlaying && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (demoting) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (demoting) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		
		// get state of the list
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// set state of the list
		if (listState != null) {
			// Applied once and then cleared, so later resumes do not jump back to an old scroll
			// position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
    	    	
        ActivityTracker.onResume(this);
	}

	private void saveListPosition() {

		// Stores the first visible row and its top pixel offset (0 for an empty list) in this
		// activity's private preferences, which refreshList reads back. The player state and
		// current track are stored too when a playlist exists.
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int offset = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", position);
				ed.putInt("listTop", offset);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}

	}

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Marks that the screen is being recreated for a configuration change; onPause clears the
    	// mark.
    	retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save the state of the list
		super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read from the live view only while the dialog is showing;
		// otherwise the last stored value is saved.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
		    	View scrollview = trackInfoView.findViewById(R.id.scrollview);
				if (scrollview != null) {
					trackInfoScrollY = scrollview.getScrollY();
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

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        
        playbackSource = PodcastPreferences.getPlayerType(this);
        
        // Both services are bound under one guard, so a single onStop unbinds both. bindRequested
        // blocks a second bind before the connection reports back.
        if (!serviceBound && !bindRequested) {
            // Bind to AudioService
        	bindRequested = true;
            final Intent intent = new Intent("com.Garvalix.Fares.Abbad.audio.action.START", null, Audio86971.this,
            		AudioService.class);
            intent.putExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
		
		// Each receiver is registered only when its field is null, and onStop clears the fields,
		// so every start and stop pair registers exactly once.
		if (audioServiceReceiver == null) {
	        // Create filter for the broadcast intent
	        IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.Garvalix.Fares.Abbad.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        // Register a listener for the broadcast
	        audioServiceReceiver = new Audio86971$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, intentFilter);
	        }
		}

		if (setRingtoneReceiver == null) {
	        // Create filter for the broadcast intent
	        IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio86971$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, intentFilter);
	        }
		}

		if (playlistManagerReceiver == null) {
	        // Create filter for the broadcast intent
	        IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        playlistManagerReceiver = new Audio86971$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, intentFilter);
	        }
		}
		
		// Brings the seek bar, times and buttons up to date with whatever the service is doing
		// now.
		refreshSeekBar();
		
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving it.
        if (playlistExpandable) {
        	if (!Audio86971_PlaylistManager.isBusySaving(this)) {
        		savePlaylist();
        	}
        }
        
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        
        // Unbinds only if a bind was made, because unbinding a connection that was never bound throws.
        if (serviceBound || bindRequested) {
        	// Detach our existing connection.
            unbindService(audioServiceConnection);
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
        
        // Clearing the cached views makes the next lookup find fresh views; refreshSeekBar also
        // refills the title when trackTitle is null.
        trackTitle = null;
		seekBar = null;
        
        // Leaving the screen drops any spinner, including one still pending for the menu.
        hideProgressAction();
        ActivityTracker.onStop(this);
    }

	@Override
    protected void onUserLeaveHint() {
		final AudioService serviceSnapshot = audioService;
    }
	
	private Intent createShareIntent() {
        String text = "";
    	// Builds the share text in three steps. The first uses the service's now-playing text plus
    	// the item URI when the item shows its URI. The second describes the playlist's current
    	// item. The last names the app. For example, a prepared service playing "Song" gives the
    	// listening_to string for "Song".
    	if ((audioService != null) && audioService.isPrepared()) {
        	String nowPlayingText = audioService.getNowPlayingText();
        	if ((nowPlayingText != null) 
        			&& (nowPlayingText.length() > 0)
        			&& (!nowPlayingText.equals(getString(R.string.no_track)))) {
                text = getString(R.string.listening_to, nowPlayingText);
        	}
        	final AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			}
    	}
    	// The playlist fallback applies only when a current index exists, because -1 means no
    	// current track.
    	if ((text.length() == 0) && (playlist != null) && (playlist.getCurrentIndex() != -1)) {
    		final AudioItem item = playlist.getCurrentItem();
    		text = describeItem(item);
        }
        if (text.length() == 0) {
        	text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	/** Returns a text string that describes the given AudioItem. */
    private String describeItem(final AudioItem item) {
        // Formats title (album, artist, year) and leaves out missing parts. For example, title
        // "Song", album "Album", no artist and year "2001" gives "Song (Album, 2001)". With no
        // title the URI is used, and with neither the result is "".
        String text = "";
		if (item != null) {
			text = item.getTitle();
			if ((text != null) && (text.length() > 0)) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();
				final boolean hasAlbum = ((album != null) && (album.length() > 0));
				final boolean hasArtist = ((artist != null) && (artist.length() > 0));
				final boolean hasTrackYear = ((year != null) && (year.length() > 0));
				if (hasAlbum 
						|| hasArtist 
						|| hasTrackYear ) {
					text = text + " (";
					if (hasAlbum) {
						text = text + album;
						if (hasArtist) {
							text = text + ", " + artist;
						}
						if (hasTrackYear) {
							text = text + ", " + year;
						}
					} else if (hasArtist) {
						text = text + artist;
						if (hasTrackYear) {
							text = text + ", " + year;
						}
					} else if (hasTrackYear) {
						text = text + year;
					}
					text = text + ")";
				}
				// The URI is appended only for items that show it, separated by one space.
				if (item.showsUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				text = item.getUri();
				if ((text != null) && (text.length() > 0)) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}
		// A non-empty description is wrapped in the listening_to string, and an empty one is
		// returned as "".
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}
	
	/**
	 * Asks SetRingtoneService to use the track at the given position as 
	 * 	a ringtone, notification sound or alarm sound.
	 * 
	 * @param position
	 * @param ringtoneType
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		
		// The request goes to SetRingtoneService only when external storage is mounted, the index
		// is valid and the item is not a live stream. Each other case shows a toast naming the
		// reason.
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) 	{
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Only the ringtone type needs a phone radio; notification and alarm
						// sounds are allowed on devices without one.
						if (hasPhoneRadio()
								|| (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load playlist data from file.
	 */
	private void loadPlaylist(long maxage) {
		// The manager decides from the max age whether the saved JSON file is recent enough, and
		// it answers with a loaded or not-loaded broadcast.
		final Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.action.LOAD", null, this,
				Audio86971_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86971_playlist.json");
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", maxage);
		startService(intent);
	}
	    
	/**
	 * Shows the current playlist in the list and scrolls to the last saved position.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The adapter is created once and afterwards only given the new playlist, so the list
			// keeps its adapter across reloads.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86971));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Scroll to the last saved position, if possible
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				// Scrolls to the row and pixel offset that saveListPosition stored; the defaults 0
				// and 0 put the list at its top.
				getListView().setSelectionFromTop(position, offset);
			}
			// Autoplay starts track 0 only if the service is stopped, or paused on another
			// playlist. The flag is cleared either way, so it fires at most once.
			if (pendingAutoplay 
					&& (playlist != null)
					&& (audioService != null)) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !playingPlaylist)) {
					playTrack(0);
				}
				pendingAutoplay = false;
			}
		}
	}
	
	private void updateShuffleIndicator(ShuffleMode mode) { 
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			// Any mode other than SHUFFLE shows the shuffle-off icon.
			switch (mode) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/** 
	 * Call this method to change the shuffle mode and update the 
	 * 	UI indicators and menu items.
	 * 
	 * @param mode
	 */
	private void setPlaylistMode(ShuffleMode mode, String toastText) {
		// Switching to SHUFFLE reshuffles the local playlist every time.
		if (playlist != null) {
			playlist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		// The service's playlist gets the same mode. It is shuffled separately only when it does
		// not already have the same order as the local playlist.
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				if ((playlist == null)
						|| !audioServicePlaylist.hasSameOrder(playlist)) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Stored by enum name under PLAYLIST_MODE, which getPlaylistMode reads back with valueOf.
		final SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// A null or empty toast text, as passed by the options menu, changes the mode silently.
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
				case OFF:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/** 
	 * Call this method to change the repeat mode and update the 
	 * 	UI indicators and menu items.
	 * 
	 * @param mode
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		// The mode is pushed to the service and the local playlist, shown on the indicator and
		// stored under REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		final SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	/** Displays a Toast message, reusing the same Toast each time. */
	private void showToast(final String toastText) {
		// Empty text is ignored; otherwise the one shared Toast gets the new text and is shown
		// again.
		if ((toastText != null) && (toastText.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}
	
	/**
	 * Hands the playlist to the AudioService and asks it to play the track 
	 * 	at the given offset, binding to the service if needed.
	 * 
	 * @param offset
	 */
	void playTrack(final int offset) {
		// The cursor moves even when no service is bound. The item is then read from the list
		// adapter at the same offset, and only a non-null item with a bound service starts
		// playback.
		if (playlist != null) {
			playlist.setCurrentIndex(offset);
		}
		final AudioItem item = (AudioItem) getListAdapter().getItem(offset);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				final Intent intent = new Intent(audioService.getPlayAction(), 
						null, this, audioService.getClass());
				intent.putExtra("com.Garvalix.Fares.Abbad.extra.TRACK_INDEX", offset);
				startService(intent);
				// Clearing the cached title view makes refreshSeekBar fill in the new track's
				// title.
				trackTitle = null;
				// If the service is not yet bound, it is bound with the same play intent and the
				// seek bar is refreshed later. Otherwise the seek bar is refreshed now.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
			    	refreshSeekBar();
				}
			}
		}
	}
	
	private void setTotalTime(final String totalTime) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}
	}
	
	void setCurrentTime(final String currentTime) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTime);
		}
	}

	private boolean hasPhoneRadio() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A device without a telephony service counts as having a radio; otherwise any phone type
		// other than NONE does.
		return (telMgr == null) 
				|| (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	private String ringtoneTypeName(int ringtoneType) {
		String str;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				str = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				str = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				str = getString(R.string.alarm_sound);
				break;
			default:
				// Only the three RingtoneManager types have names; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return str;
	}
	
	final void setTrackTitle(final String text) {
		// The text is recorded even when the view cannot be found, so it can still be saved and
		// restored.
		statusText = text;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(text);
		}
	}
	
	final void expandPlaylist() {
		final Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio86971_PlaylistManager.class);
		// Builds a playlist shell with this screen's id, owner and modes, but without tracks. It
		// becomes the manager's current playlist, and the manager fills it from the resource
		// arrays named in the extras and then saves it.
		final Playlist outputPlaylist = new PlaylistExpander(this)
			.setId("Audio86971/playlist_515310_530702_86971")
			.setSource(PlaylistSource.AUTOMATIC)
			.setShuffleMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (outputPlaylist != null) {
			Audio86971_PlaylistManager.setCurrentPlaylist(outputPlaylist);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86971_track_files);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86971_track_titles);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86971_track_descriptions);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86971_track_types);
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86971_playlist.json");
			intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			// If no shell could be built, the current list is redrawn instead, and the expansion
			// and spinner are skipped.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			final ListView lv = getListView();
			refreshList(lv);
		}
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode storedRepeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Preferences default to OFF; valueOf throws if a stored name does not match a
			// RepeatMode constant. The playlist and service fallbacks are used only when no
			// preferences object is returned.
			storedRepeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (storedRepeatMode == null) {
			if (playlist != null) {
				storedRepeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				storedRepeatMode = audioService.getRepeatMode();
			} else {
				storedRepeatMode = RepeatMode.OFF;
			}
		}
		return storedRepeatMode;
	}
	
	final ShuffleMode getPlaylistMode() {
		ShuffleMode storedMode = null;
		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Same lookup as getRepeatMode, with SEQUENTIAL as the default and fallback.
			storedMode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}
		if (storedMode == null) {
			if (playlist != null) {
				storedMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				storedMode = audioService.getShuffleMode();
			} else {
				storedMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return storedMode;
	}
	
	/** Returns true if the service is using this list's playlist. */
	final boolean isPlayingPlaylist() {
		if (audioService != null) {
			// True only with a bound service whose playlist the local playlist reports as the
			// same.
			if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Asks the playlist manager to save the current playlist to file.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.action.SAVE", null, this,
				Audio86971_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", "Audio86971_playlist.json");
		// The manager's current playlist is set before the save starts, so the manager writes this
		// screen's playlist.
		Audio86971_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
	}
	
	final void refreshSeekBar() {
		// The view is looked up on every call, so it also works after onStop cleared the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
	    	// The bar is disabled unless the service is playing this playlist; times and buttons
	    	// are then left as they are.
	    	if ((audioService == null) || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
	    	} else {
				seekBar.setEnabled(true);
		    	if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getPosition();
			    	// -1 means no known position, so the bar and time text show the start; the
			    	// same rule applies to the duration below.
			    	if (progress != -1) {
			    		seekBar.setProgress(progress);
			        	setCurrentTime(TimeFormatter.format(progress));
			    	} else {
			    		seekBar.setProgress(0);
			        	setCurrentTime("0:00");
			    	}
			    	final int duration = audioService.getDuration();
			    	if (duration != -1) {
				    	setTotalTime(TimeFormatter.format(duration));
			    	} else {
				    	setTotalTime("0:00");
			    	}
			    	if (audioService.isPlaying()) {
			    		// While playing, the updater is scheduled 1000 ms later.
			    		seekBar.postDelayed(seekBarUpdater, (1000));
			    	}
		    	} else {
		    		// A service that is not prepared yet shows an empty bar, but it still gets the
		    		// listener and the button state below.
		    		seekBar.setProgress(0);
		    	}
		    	seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
		    	updatePlayPauseButtons(audioService.isPlaying());
	    	}
    	}
	}

	private void showProgressAction() {
        if (refreshMenuItem != null) {
            // Without the refresh item the request is parked in progressPending, and
            // onCreateOptionsMenu shows it later.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
        	progressPending = true;
        }
	}
	
	final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
	}

	/** Returns true if the file for the given URI is in the audio cache. */
	boolean isCached(final String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the path
		// the service maps that URI to.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Carries the current track and player state of the AudioService's playlist 
	 * 	over to the given playlist, then hands it to the AudioService.
	 */
	void syncServicePlaylist(final Playlist dataPlaylist) {
		if ((audioService != null) && (dataPlaylist != null)) {
			final Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				// If the service already holds the local playlist, only the player state is
				// copied. If it holds a different list that is not the same playlist as the new
				// data, nothing is handed over.
				if (!audioServicePlaylist.equals(playlist)) {
					if (!audioServicePlaylist.isSamePlaylist(dataPlaylist)) {
						return;
					}
					// find the current track
					int currTrack = audioServicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it points at the item being played.
					// Otherwise the item is searched for in the new data, first as an item and
					// then by URI. For example, a track at index 3 in the old order found at 5 in
					// the new one makes 5 current.
					if ((currTrack == -1) 
							|| !AudioItem.isSame(audioServicePlaylist.getItem(currTrack),
										audioService.getCurrentItem())) {
						AudioItem currTrackItem = audioService.getCurrentItem();
						if (currTrackItem != null) {
							currTrack = dataPlaylist.indexOf(currTrackItem);
							if (currTrack == -1) {
								currTrack = dataPlaylist.indexOfUri(currTrackItem.getUri());
							}
						} else {
							currTrack = -1;
						}
					}
					if (dataPlaylist.isValidIndex(currTrack)) {
						// make that track the current track in the new playlist
						dataPlaylist.setCurrentIndex(currTrack);
					}
				}
				// The new playlist takes over the service's player state, so its rows show play or
				// pause correctly.
				dataPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(dataPlaylist);
			audioService.refresh();
		}
	}

	/** Stops the blinking of the current time and shows it. */
	void stopBlinking() {
		// The time is made visible when blinking stops, so that it cannot stay hidden in the off
		// phase of a blink.
		if ((progressAction != null) && (timeCurrent != null)) {
			progressAction.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/** Starts the blinking of the current time. */
	void startBlinking() {
		if (progressAction != null) {
			progressAction.start();
		}
	}

	void resetSeekBar() {
		// Clears the bar and time without checking the service; the Stopped broadcast relies on
		// this.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void updateIndicators() {
		// Both indicators are redrawn from the stored modes rather than from the playlist.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
}
