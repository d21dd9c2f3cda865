/*
 * Carries out playlist jobs queued to an IntentService: LOAD reads a stored playlist and discards
 * it when too old, EXPAND rebuilds the current playlist with tracks from four string-array
 * resources, and SAVE writes the current playlist to a file. Every outcome is broadcast, and every
 * step records a PlaylistStatus in a field and in SharedPreferences, from which the static helpers
 * read it. The static currentPlaylist passes data between jobs: LOAD and EXPAND replace it on
 * success, and EXPAND and SAVE require it to be set. CANCEL is acted on in onStartCommand on the
 * main thread, which flags volatile fields that the worker checks.
 */
package com.Garvalix.Fares.Abbad;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents are handled one at a time by onHandleIntent on one worker thread, while onStartCommand
 * and onDestroy run on the main thread; the volatile fields carry signals between the two.
 */
public class Audio86967_PlaylistManager extends IntentService {

    /**
     * Task of the most recent load or save; each call replaces it, so a cancel from the main
     * thread hits the current task.
     */
    private volatile PlaylistStorage storage;
    /**
     * Builder of the most recent EXPAND; it is kept afterwards, so a later LOAD in this instance
     * counts a cancelled builder as a cancelled load.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Only a CANCEL in onStartCommand sets it and nothing here clears it; each new service
     * instance starts with false.
     */
    private volatile boolean cancelled; //도중에 취소되었는지 판별
    /**
     * Latest status from setStatus; broadcastError and the NOT_LOADED broadcast read its name, so
     * it has to be set before either runs.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // - - - 현재 선택된 트랙 목록을 다른 유틸 클래스들이 이 클래스한테 쉽게 가져갈 수 있도록 static 에 넣음.
    private static Playlist currentPlaylist;


    public Audio86967_PlaylistManager() {
        super("Audio86967_PlaylistManager");
    }


    static Playlist getCurrentPlaylist(){ return currentPlaylist; }

    /**
     * Lets other classes provide the playlist that EXPAND and SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playList){ currentPlaylist = playList; }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Stops pending or running work when the service ends; the storage task is not flagged while
     * status is SAVING, so an ongoing save continues.
     */
    @Override
    public void onDestroy() {
        // 취소 작업 수행
        if ((status != PlaylistStatus.SAVING) && (storage != null)
                && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * Chooses the job from the intent action; a null intent or an unrecognised action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        boolean saveAfterExpanding = false; // 플레이목록을 펼친 후 저장할지 여부
        String filename;

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager.action.LOAD".equals(action)) {
                // Stored first, so isLoadingOrExpanding returns true during the whole load.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                // Largest accepted age in milliseconds, 86400000 (one day) by default; zero or
                // less disables the age check in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist playlist = null;
                // Null and empty filenames alike are sent to the error branch below.
                if ((filename != null) && (! "".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Evaluated after loading: the CANCEL flag, a cancelled storage task, or a
                    // cancelled builder from an earlier EXPAND make the outcome CANCELLED_LOADING
                    // even if a playlist came back.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        // 취소 작업
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // 로드 성공
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting so receivers calling getCurrentPlaylist get
                            // the loaded playlist.
                            currentPlaylist = playlist;
                            playlistLoadedIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else { // 로드 실패
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Passes on the status set by loadPlaylist, for example STALE, NOT_FOUND
                        // or ERROR_LOADING, to say why the load gave nothing.
                        playlistNotLoadedIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                } else { // 파일 이름 없음
                    // With a null filename, broadcastError sends no filename extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Uses the playlist that is current when this intent is handled, not when it was
                // sent.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.getId();
                    // Each extra holds a string-array resource id, 0 if absent; the four arrays
                    // are given together to withTracks.
                    int tracksRes = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesRes = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsRes = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesRes = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                    // A null filename passes too, because "".equals(null) is false; savePlaylist
                    // then fails it with ERROR_SAVING, so only "" keeps the flag false.
                    if (! "".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    // A CANCEL received before this intent was handled ends the expansion before
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field before the arrays are read, so from here on
                            // onStartCommand can cancel it.
                            expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                            // Catches a CANCEL whose flag was set before the field held this
                            // builder, at a time when onStartCommand could not cancel it.
                            if (cancelled) expander.cancel();
                            if (expander != null) {
                                String[] tracks = resources.getStringArray(tracksRes);
                                String[] titles = resources.getStringArray(titlesRes);
                                String[] descriptions = resources.getStringArray(descriptionsRes);
                                String[] trackTypes = resources.getStringArray(trackTypesRes);
                                // Takes description, author, category and image from the source
                                // playlist; id and name went to the constructor.
                                expandedPlaylist = expander.withDescription(sourcePlaylist.getDescription())
                                        .withAuthor(sourcePlaylist.getAuthor())
                                        .withCategory(sourcePlaylist.getCategory())
                                        .withImage(sourcePlaylist.getImage())
                                        .withTracks(tracks, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked ahead of the result, so a builder cancelled during the build gives
                    // CANCELLED_EXPANDING even if build() returned a playlist.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting so receivers reading getCurrentPlaylist see
                            // the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            playlistExpandedIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        // Happens after the EXPANDED broadcast; the persisted status then becomes
                        // SAVING and finally SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (! cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist exists, so the error carries neither filename nor
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE always writes currentPlaylist; savePlaylist turns a null playlist or
                // missing filename into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager.action.CANCEL".equals(action)) {
                // 취소는 onStartCommand() 에서 이미 처리됨
            }
        }
    }

    /**
     * Called on the main thread as soon as an intent is started, ahead of intents still running on
     * the worker, so CANCEL can reach a job in progress; all intents, CANCEL too, still go to
     * super to be queued for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 목록 로딩 중에 서비스를 종료하는 처리를 최대한 빨리 하기 위해,
        // onHandleIntent() 와 별개로 이 메서드에서 처리함.
        if ((intent != null) && "com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // 취소 작업 수행
            cancelled = true;   // 상태변수 설정
            if (storage != null) {
                // 로딩 작업을 중단할 수 있도록 다른 쓰레드에 취소 신호 보냄.
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                // 펼치기 작업을 중단할 수 있도록 다른 쓰레드에 취소 신호 보냄.
                expander.cancel();
            }
            // 플레이목록 로딩, 펼쳐진 곡 목록 재생성, 펼쳐진 곡 목록 저장 작업을 즉시 취소하고
            // 서비스를 종료할 수 있도록, 이 메서드에서 직접 서비스 종료 메서드를 호출함.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Loads filename through a new storage task and measures age as the time taken just before
     * loading minus storage.createdAtMillis. For maxAge 86400000, a file made 90000000 ms earlier
     * exceeds it and is STALE, and a creation time in the future gives a negative age, also STALE.
     * Only a FRESH result returns a playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // 파일 불러오기
        storage = new PlaylistStorage();
        if (storage == null) {
            return playlist;
        }
        try {
            // Taken before load() so loading time is not added to the age.
            long creationAgeMillisecs = System.currentTimeMillis();
            storage.load(this, filename);
            // A cancelled load leaves the status untouched and a failed one without an exception
            // sets ERROR_LOADING; both return null.
            if ((! storage.isCancelled()) && (! storage.hasFailed())) {
                creationAgeMillisecs -= storage.createdAtMillis;
                if ((maxAgeMillisecs > 0)
                        && ((creationAgeMillisecs < 0) || (creationAgeMillisecs > maxAgeMillisecs))) {
                    playlist = null; // 로드는 됐지만 제작 시간이 허용 범위를 벗어남
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = storage.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } else if (! storage.isCancelled()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            playlist = null;
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            playlist = null;
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }


    /**
     * Returns the status most recently persisted by any instance, or UNKNOWN if none; setStatus
     * stores state.name(), which valueOf turns back into the constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus state = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            state = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return state;
    }


    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }


    /**
     * Works from the persisted status, so callers need no handle on the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus state = readStatus(context);
        return (state == PlaylistStatus.LOADING) || (state == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus state = readStatus(context);
        return (state == PlaylistStatus.SAVING) || (state == PlaylistStatus.EXPANDING);
    }


    /**
     * A null playlist or a null or empty filename leads to ERROR_SAVING and an error broadcast
     * with nothing written. Otherwise the new storage task replaces the field, so CANCEL targets
     * the save, while onDestroy skips it during SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        storage = new PlaylistStorage(playlist);
        if (storage == null) {
            return;
        }
        try {
            // If save throws IOException, SAVED and its broadcast are skipped and the catch runs.
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            Intent playlistSavedIntent = new Intent();
            playlistSavedIntent.setAction("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            playlistSavedIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(playlistSavedIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * commit() writes synchronously, so the status is stored before any broadcast that follows and
     * readStatus in a receiver sees it.
     */
    private void setStatus(PlaylistStatus state) {
        // 서비스 내부에서 바로 사용하기 위한 용도.
        // 화면단에서 SharedPreferences 로부터 읽을 수 있도록
        // SharedPreferences 에도 저장함.
        status = state;
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString("STATUS", state.name());
        editor.commit();
    }


    /**
     * Broadcasts ERROR with the current status name, adding filename and playlist id only when
     * non-null; a cancelled EXPAND, for example, sends STATUS=CANCELLED_EXPANDING and PLAYLIST_ID
     * alone.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.Garvalix.Fares.Abbad.Audio86967.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

}
