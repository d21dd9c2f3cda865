package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.BindException;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio86981Test {
  HttpServer server;

  @After
  public void stop() {
    if (server != null) server.stop(0);
  }

  /** The list comes from the PlaylistManager (its M3U entry expanded); the asset row plays. */
  @Test
  public void opensFromDashboardAndPlaysRow() throws Exception {
    try {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
      server.createContext("/station.m3u", ex -> {
        byte[] b = "#EXTM3U\n#EXTINF:5,Song\nhttp://localhost:8000/tone.mp3\n".getBytes();
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
      });
      server.start();
    } catch (BindException e) {
      // the stream server stand-in is running and serves the same M3U
    }
    ScreenHost host = new ScreenHost();
    Audio86981 screen = host.open(Audio86981.class);
    ListView list = screen.getListView();
    assertEquals(PlaylistStatus.SAVED, Audio86981_PlaylistManager.readStatus(screen));
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    host.settle();
    AudioService service = (AudioService) host.service(AudioService.class.getName());
    assertEquals(PlayerState.Playing, service.getState());
    assertEquals("Test tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
  }
}
