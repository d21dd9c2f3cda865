package com.Garvalix.Fares.Abbad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of the Playlist handed over with setPlaylist through one MediaPlayer. Commands
 * arrive as start intents (the get...Action() strings), clients bind it through a ServiceBinder.
 * States: Stopped -> Preparing -> Playing <-> Paused -> Stopped. When a track ends the playlist's
 * repeat and shuffle rules pick the next one; at the end of the list it stops with an empty
 * now-playing text. Every change goes out as a broadcast with CATEGORY_DEFAULT. While a track is
 * loaded the service runs in the foreground with a notification that opens the playlist's owner.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
    private static final String PREFIX = "com.Garvalix.Fares.Abbad.";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = PREFIX + "audio";
    private Playlist playlist;
    private MediaPlayer player;
    private PlayerState state = PlayerState.Stopped;
    private PlayerType playerType = PlayerType.STREAM;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    private boolean streaming;
    /** Set when focus was lost for a while during playback: playback resumes when it comes back. */
    private boolean autoResume;
    AudioCacheService cacheService;
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    public String getPlayAction() {
        return PREFIX + "audio.action.PLAY";
    }

    public String getPauseAction() {
        return PREFIX + "audio.action.PAUSE";
    }

    public String getStopAction() {
        return PREFIX + "audio.action.STOP";
    }

    public String getNextAction() {
        return PREFIX + "audio.action.NEXT";
    }

    public String getPreviousAction() {
        return PREFIX + "audio.action.PREVIOUS";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Downloaded tracks are looked up in the cache service.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (getPlayAction().equals(action)) {
            playerType = PlayerType.values()[intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerType.ordinal())];
            play(intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", 0));
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            if (playlist != null) {
                playlist.moveToNext(TrackAdvance.MANUAL);
                play(playlist.getCurrentIndex());
            }
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null) {
                playlist.moveToPrevious();
                play(playlist.getCurrentIndex());
            }
        } else if ((PREFIX + "audio.action.PLAY_IF_PAUSED").equals(action)) {
            // After an ad: resume only when still paused on that same track.
            if (state == PlayerState.Paused && currentItem.isSameItem((AudioItem) intent.getParcelableExtra(PREFIX + "extra.AUDIO_ITEM"))) {
                resume();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Hands over the playlist that PLAY's TRACK_INDEX, NEXT and PREVIOUS refer to. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Adopts the handed-over playlist: it gets the player state and, when it holds the loaded
     * track, that track as its current index; the notification then points at its owner.
     */
    public void refresh() {
        if (playlist != null) {
            playlist.setPlayerState(state);
            if (currentItem != null && playlist.indexOfUri(currentItem.getUri()) != -1) {
                playlist.setCurrentIndex(playlist.indexOfUri(currentItem.getUri()));
            }
        }
        if (state != PlayerState.Stopped) {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
    }

    /** The player type sent along with every STATE_CHANGED broadcast. */
    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }

    /** User commands clear it, so that a later regain of audio focus does not restart playback. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** The loaded track, null when stopped. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlayerState getState() {
        return state;
    }

    /** True while a track is loaded and ready: playing or paused. */
    public boolean isPrepared() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /** True when the loaded track comes from the network rather than from an asset or a downloaded file. */
    public boolean isStreaming() {
        return streaming;
    }

    /** The loaded track's title (its URI when it has none); empty when stopped. */
    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** Position in ms, -1 when no track is prepared. */
    public int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /** Duration in ms, -1 when no track is prepared. */
    public int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    public void seekTo(int ms) {
        if (isPrepared()) {
            player.seekTo(ms);
            send(new Intent(PREFIX + "broadcast.POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", ms));
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The playlist leaves no current track past its end.
        playlist.moveToNext(TrackAdvance.AUTOMATIC);
        if (playlist.isValidIndex(playlist.getCurrentIndex())) {
            open(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("MediaPlayer error " + what + ", " + extra);
        return true;
    }

    @Override
    public void onAudioFocusChange(int change) {
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            if (autoResume) {
                autoResume = false;
                resume();
            }
        } else if (state == PlayerState.Playing) {
            pause();
            autoResume = change != AudioManager.AUDIOFOCUS_LOSS;
        }
    }

    /**
     * Plays the track at index (index 0 when index is not in the list). When that track is the
     * loaded one it goes on playing, or resumes when paused.
     */
    private void play(int index) {
        if (playlist == null || playlist.size() == 0) return;
        if (!playlist.isValidIndex(index)) index = 0;
        playlist.setCurrentIndex(index);
        if (state == PlayerState.Stopped || !currentItem.isSameItem(playlist.getItem(index))) {
            open(playlist.getItem(index));
        } else if (state == PlayerState.Paused) {
            resume();
        }
    }

    /** Loads a track: an asset, else the downloaded file, else its URI; playback starts once prepared. */
    private void open(AudioItem item) {
        release();
        currentItem = item;
        nowPlayingText = item.getTitle() != null && item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            String cached = cacheService != null && cacheService.isDownloaded(item.getUri()) ? cacheService.getFilePath(item.getUri()) : "";

            streaming = false;
            if (item.isAsset()) {
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else if (new File(cached).exists()) {
                player.setDataSource(cached);
            } else {
                streaming = true;
                player.setDataSource(item.getUri());
            }
        } catch (IOException e) {
            fail(e.toString());
            return;
        }
        ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        setState(PlayerState.Preparing);
        send(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
        send(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", nowPlayingText));
        player.prepareAsync();
    }

    private void pause() {
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void resume() {
        if (state == PlayerState.Paused) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            player.start();
            setState(PlayerState.Playing);
        }
    }

    private void stop() {
        release();
        currentItem = null;
        streaming = false;
        nowPlayingText = "";
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        setState(PlayerState.Stopped);
        send(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", ""));
        stopSelf();
    }

    /** Stops, then reports the error, so the message is what the screens show last. */
    private void fail(String message) {
        stop();
        send(new Intent(PREFIX + "broadcast.ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE", message));
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        if (state == PlayerState.Stopped) {
            stopForeground(true);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        send(new Intent(PREFIX + "broadcast.STATE_CHANGED").putExtra(PREFIX + "extra.STATE", state.name())
                .putExtra(PREFIX + "extra.PLAYER_TYPE", playerType.ordinal()));
    }

    /** The now-playing notification; touching it opens the playlist's owner activity. */
    private Notification buildNotification() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        Intent open = (playlist.getOwner() != null ? new Intent().setClassName(this, playlist.getOwner())
                : getPackageManager().getLaunchIntentForPackage(getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return builder.setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(nowPlayingText)
                .setContentText(getString(R.string.app_name))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
