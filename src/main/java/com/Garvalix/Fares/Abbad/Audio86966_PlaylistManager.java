/*
 * Runs playlist jobs on the IntentService worker thread: LOAD reads a stored playlist and rejects
 * it past a maximum age, EXPAND rebuilds the current playlist from four string-array resources,
 * and SAVE writes the current playlist to a file. Each outcome is broadcast, and each step records
 * a PlaylistStatus both in a field and in SharedPreferences, where the static helpers read it
 * back. The static currentPlaylist links the jobs: LOAD and EXPAND replace it on success, and
 * EXPAND and SAVE need it set first. CANCEL is handled on the main thread in onStartCommand, which
 * flags the volatile fields that the worker checks between steps.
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
 * IntentService hands queued intents one at a time to onHandleIntent on a single worker thread,
 * while onStartCommand and onDestroy run on the main thread, which is why the fields below are
 * volatile.
 */
public class Audio86966_PlaylistManager extends IntentService {

    /**
     * Storage task of the latest load or save; it is replaced on each call, so a cancel from the
     * main thread reaches whichever task is current.
     */
    private volatile PlaylistStorage storage;
    /**
     * Builder of the latest EXPAND; it stays set after the expansion ends, so a later LOAD in the
     * same instance treats a cancelled builder as a cancelled load.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared in this class; a new service
     * instance starts with false.
     */
    private volatile boolean cancelled; //도중에 취소되었는지 판별
    /**
     * Last status passed to setStatus; broadcastError and the NOT_LOADED broadcast copy its name,
     * so it must be set before either is called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // - - - 현재 선택된 트랙 목록을 다른 유틸 클래스들이 이 클래스한테 쉽게 가져갈 수 있도록 static 에 넣음.
    private static Playlist currentPlaylist;


    public Audio86966_PlaylistManager() {
        super("Audio86966_PlaylistManager");
    }


    static Playlist getCurrentPlaylist(){ return currentPlaylist; }

    /**
     * Lets other classes seed the playlist that EXPAND and SAVE later work on.
     */
    static void setCurrentPlaylist(Playlist playList){ currentPlaylist = playList; }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Stops work still in flight when the service ends; the storage task is not flagged while
     * status is SAVING, so a save in progress is left to run.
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
     * Dispatches on the intent action; a null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        boolean saveAfterExpanding = false; // 플레이목록을 펼친 후 저장할지 여부
        String filename;

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager.action.LOAD".equals(action)) {
                // Persisted first, so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                // Maximum accepted age of the stored playlist in milliseconds, defaulting to
                // 86400000 (one day); zero or less turns the age check off in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist playlist = null;
                // A null filename and an empty one both go to the error branch below.
                if ((filename != null) && (! "".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked after the load returns: the CANCEL flag, a cancelled storage task,
                    // or a cancelled builder left from an earlier EXPAND all turn the outcome into
                    // CANCELLED_LOADING, even when a playlist was read.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        // 취소 작업
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // 로드 성공
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast, so receivers that call
                            // getCurrentPlaylist already see the loaded playlist.
                            currentPlaylist = playlist;
                            playlistLoadedIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else { // 로드 실패
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        playlistNotLoadedIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                } else { // 파일 이름 없음
                    // broadcastError leaves out the filename extra when filename is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever playlist is current when this intent is handled, not when it
                // was sent.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.getId();
                    // Each extra is the resource id of a string array; a missing extra gives 0,
                    // and the four arrays are handed together to withTracks.
                    int tracksRes = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesRes = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsRes = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesRes = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this test, since "".equals(null) is false;
                    // savePlaylist later rejects it with ERROR_SAVING, so only "" skips reading
                    // the flag.
                    if (! "".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before this intent was handled stops the expansion
                    // before any resource is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before the arrays are read, so a CANCEL arriving
                            // from now on reaches it through onStartCommand.
                            expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (expander != null) {
                                // Covers a CANCEL whose flag was set before the field held this
                                // builder, when onStartCommand could not yet cancel it.
                                if (cancelled) {
                                    expander.cancel();
                                }
                                String[] tracks = resources.getStringArray(tracksRes);
                                String[] titles = resources.getStringArray(titlesRes);
                                String[] descriptions = resources.getStringArray(descriptionsRes);
                                String[] trackTypes = resources.getStringArray(trackTypesRes);
                                // Copies description, author, category and image from the source
                                // playlist; id and name were passed to the constructor.
                                expandedPlaylist = expander.withDescription(sourcePlaylist.getDescription())
                                        .withAuthor(sourcePlaylist.getAuthor())
                                        .withCategory(sourcePlaylist.getCategory())
                                        .withImage(sourcePlaylist.getImage())
                                        .withTracks(tracks, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Tested before the result, so a builder cancelled mid-build reports
                    // CANCELLED_EXPANDING even if build() returned a playlist.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast so receivers reading
                            // getCurrentPlaylist get the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            playlistExpandedIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        // Runs after the EXPANDED broadcast, so the persisted status then moves on
                        // to SAVING and ends as SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist, so neither filename nor playlist id goes into
                    // the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE always writes currentPlaylist; a null playlist or a missing filename ends
                // as ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager.action.CANCEL".equals(action)) {
                // 취소는 onStartCommand() 에서 이미 처리됨
            }
        }
    }

    /**
     * Runs on the main thread as soon as an intent is started, before earlier intents finish on
     * the worker, which is what lets CANCEL reach a running job; every intent, CANCEL included, is
     * still passed to super and queued for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 목록 로딩 중에 서비스를 종료하는 처리를 최대한 빨리 하기 위해,
        // onHandleIntent() 와 별개로 이 메서드에서 처리함.
        if ((intent != null) && "com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
     * Loads filename into a new storage task and judges freshness by age, the time just before the
     * load minus storage.createdAtMillis. With maxAge 86400000, a file created 90000000 ms earlier
     * has age 90000000, which is over the limit, so it is STALE; a creation time later than now
     * gives a negative age and is STALE too. A playlist is returned only with status FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // 파일 불러오기
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Read before load() so the time spent loading does not count toward the age.
                long creationAgeMillisecs = System.currentTimeMillis();
                storage.load(this, filename);
                // If the load was cancelled, no status is set here. If it failed without an
                // exception, the status becomes ERROR_LOADING. Either way null is returned.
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
                } else if ((! storage.isCancelled()) && storage.hasFailed()) {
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
        }
        return playlist;
    }


    /**
     * Reads the status last persisted by any service instance, or UNKNOWN when none is stored;
     * setStatus writes the value as state.name(), which valueOf maps back to the constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus state = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            state = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return state;
    }


    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }


    /**
     * Reads the persisted status, so callers need no reference to the running service.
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
     * A null playlist or a null or empty filename sets ERROR_SAVING and broadcasts an error
     * without writing anything. Otherwise the new storage task replaces the field, so a CANCEL now
     * targets the save, while onDestroy leaves it alone as long as status is SAVING.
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
            // An IOException from save skips SAVED and the saved broadcast and goes to the catch.
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            Intent playlistSavedIntent = new Intent();
            playlistSavedIntent.setAction("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * commit() writes synchronously, so the new status is stored before any broadcast that
     * follows, and receivers calling readStatus see it.
     */
    private void setStatus(PlaylistStatus state) {
        // 서비스 내부에서 바로 사용하기 위한 용도.
        // 화면단에서 SharedPreferences 로부터 읽을 수 있도록
        // SharedPreferences 에도 저장함.
        status = state;
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager", Context.MODE_PRIVATE);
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
     * Sends ERROR with the current status name; filename and playlist id are added only when
     * non-null, so receivers must allow for either to be absent. For example, a cancelled EXPAND
     * sends STATUS=CANCELLED_EXPANDING with PLAYLIST_ID only.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.Garvalix.Fares.Abbad.Audio86966.PlaylistManager.broadcast.ERROR");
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
