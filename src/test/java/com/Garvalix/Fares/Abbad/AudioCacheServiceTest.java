/*
 * Runs AudioCacheService against a local HttpServer that answers every path with the same few
 * bytes, as audio/mpeg or, for paths ending in .html, as HTML. Commands go straight to
 * onStartCommand. await then plays the host's part: it feeds each started service intent either to
 * one FileDownloader kept for the test or to an IntentService run in place, and idles the main
 * looper, until a condition holds. Results are read back from the service's status and path
 * queries, the files on disk and the broadcasts the application recorded.
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** AudioCacheService with FileDownloader, AudioCacheSaver and AudioCacheLoader run as the host would. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
  /**
   * Prefix of every action, extra and broadcast name used below, for example X +
   * "AudioCache.action.DOWNLOAD".
   */
  private static final String X = "com.Garvalix.Fares.Abbad.";
  private static final byte[] AUDIO = "ID3 not really audio".getBytes();
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Holds the handler of any /slow path open after its bytes are sent; counted down in tearDown.
   */
  private final CountDownLatch release = new CountDownLatch(1);
  private HttpServer server;
  private String url;
  /**
   * Written on the server's thread and read on the test thread, hence volatile.
   */
  private volatile String accept;
  private FileDownloader downloader;
  private AudioCacheService service;

  @Before
  public void setUp() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Port 0 makes the system pick a free port, which is read back below to build url.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      accept = exchange.getRequestHeaders().getFirst("Accept");
      String path = exchange.getRequestURI().getPath();
      exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
      // A length of 0 makes HttpServer send a chunked body of any length.
      exchange.sendResponseHeaders(200, 0);
      OutputStream out = exchange.getResponseBody();
      out.write(AUDIO);
      out.flush();
      try {
        // The bytes are already flushed, so a /slow download has data on disk yet stays open up to
        // five seconds, long enough to be cancelled mid-transfer.
        if (path.startsWith("/slow")) release.await(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
      }
      exchange.close();
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort();
    service = Robolectric.buildService(AudioCacheService.class).create().get();
  }

  @After
  public void tearDown() {
    // Frees a handler still held on a /slow path before the server stops.
    release.countDown();
    server.stop(0);
  }

  private void command(AudioCacheService s, String action, String extra, String value) {
    // startId is always 1, as no test depends on it.
    s.onStartCommand(new Intent(X + "AudioCache.action." + action).putExtra(X + "extra." + extra, value), 0, 1);
  }

  /** Runs the services started meanwhile and the main looper until done. */
  @SuppressWarnings("unchecked")
  private void await(BooleanSupplier done) throws Exception {
    // Polls every 10 ms and fails after five seconds if done never turns true.
    for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
        Class<?> c = Class.forName(i.getComponent().getClassName());
        if (c == FileDownloader.class) {
          // One FileDownloader is created the first time and reused, so state it keeps between
          // intents, such as a download to cancel, persists.
          if (downloader == null) downloader = Robolectric.buildService(FileDownloader.class).create().get();
          downloader.onStartCommand(i, 0, 1);
        } else {
          // Any other started class is run as an IntentService whose handleIntent runs
          // synchronously on this thread.
          Robolectric.buildIntentService((Class<IntentService>) c, i).create().handleIntent();
        }
      }
      // Delivers work posted to the main looper, such as callbacks after a download.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The last broadcast of the action, null if none. */
  private Intent sent(String action) {
    Intent last = null;
    // Scans every recorded broadcast and keeps the latest match, so an earlier broadcast of the
    // same action is ignored.
    for (Intent i : shadowOf(app).getBroadcastIntents()) if (i.getAction().equals(X + action)) last = i;
    return last;
  }

  private String download(String uri) throws Exception {
    command(service, "DOWNLOAD", "FROM_URI", uri);
    await(() -> service.isDownloaded(uri));
    return service.getFilePath(uri);
  }

  @Test
  public void downloadWritesFileMarksItemCachedAndBroadcasts() throws Exception {
    String file = download(url + "/a.mp3");
    assertArrayEquals(AUDIO, Files.readAllBytes(new File(file).toPath()));
    assertEquals("audio/*", accept);
    assertEquals(CacheState.DOWNLOADED, service.getStatus(url + "/a.mp3"));
    assertEquals(file, sent("AudioCache.broadcast.DOWNLOADED").getStringExtra(X + "extra.TO_PATH"));
  }

  @Test
  public void secondDownloadOfCachedFileAnswersAlreadyInCache() throws Exception {
    String file = download(url + "/a.mp3");
    command(service, "DOWNLOAD", "FROM_URI", url + "/a.mp3");
    assertEquals(file, sent("AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(X + "extra.TO_PATH"));
    // A cached URI is answered at once by broadcast; no downloader or other service is started.
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void htmlAnswerEndsInErrorAndNoFile() throws Exception {
    String uri = url + "/page.html";
    command(service, "DOWNLOAD", "FROM_URI", uri);
    await(() -> service.getStatus(uri) == CacheState.ERROR);
    assertFalse(new File(service.getFilePath(uri)).exists());
    Intent error = sent("AudioCache.broadcast.ERROR");
    assertEquals(uri, error.getStringExtra(X + "extra.FILE"));
    // The error text is expected to name the content type the server returned.
    assertTrue(error.getStringExtra(X + "extra.ERROR_MESSAGE").contains("text/html"));
  }

  @Test
  public void cancelDuringDownloadStopsItAndDeletesTheFile() throws Exception {
    String uri = url + "/slow.mp3";
    command(service, "DOWNLOAD", "FROM_URI", uri);
    // Waits until bytes have reached the file, which the slow path allows because it flushes
    // before holding.
    await(() -> service.getStatus(uri) == CacheState.DOWNLOADING && new File(service.getFilePath(uri)).length() > 0);
    service.cancelDownload(uri);
    await(() -> service.getStatus(uri) == CacheState.CANCELLED);
    // After cancelling, the partial file must be gone as well.
    assertFalse(new File(service.getFilePath(uri)).exists());
  }

  @Test
  public void deleteRemovesTheFile() throws Exception {
    String uri = url + "/a.mp3";
    String file = download(uri);
    command(service, "DELETE", "FROM_URI", uri);
    await(() -> sent("AudioCache.broadcast.DELETED") != null);
    assertFalse(new File(file).exists());
    assertFalse(service.isDownloaded(uri));
  }

  @Test
  public void savedCacheLoadsIntoANewServiceAndReportsChanges() throws Exception {
    // Seeds an entry by hand, with no download, so only saving and loading are exercised.
    service.setFilePath("http://h/x.mp3", "/x.mp3");
    service.setCached("http://h/x.mp3", true);
    command(service, "SAVE_CACHE", "FILENAME", "t.dat");
    await(() -> sent("AudioCache.broadcast.SAVED") != null);
    AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
    command(next, "LOAD_CACHE", "FILENAME", "t.dat");
    await(() -> sent("AudioCache.broadcast.LOADED") != null);
    assertTrue(next.isDownloaded("http://h/x.mp3"));
    assertEquals("/x.mp3", next.getFilePath("http://h/x.mp3"));
    // A state change on the loaded service broadcasts STATUS_CHANGE carrying the state's name.
    next.setCacheState("http://h/x.mp3", CacheState.QUEUED);
    assertEquals("QUEUED", sent("AudioCache.broadcast.STATUS_CHANGE").getStringExtra(X + "extra.STATUS"));
  }

  @Test
  public void missingCacheFileLoadsAsEmptyCache() throws Exception {
    // An entry set before the load must vanish when the named file does not exist.
    service.setCached("http://h/x.mp3", true);
    command(service, "LOAD_CACHE", "FILENAME", "none.dat");
    await(() -> sent("AudioCache.broadcast.LOADED") != null);
    assertFalse(service.containsItem("http://h/x.mp3"));
  }
}
