package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.BindException;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio86961Test {
  @Test
  public void rowTappedOnTheScreenOpenedFromTheDashboardPlays() throws Exception {
    // The playlist's M3U entry names http://localhost:8000/station.m3u (a running stream server serves it too)
    HttpServer server = HttpServer.create();
    try {
      server.bind(new InetSocketAddress("127.0.0.1", 8000), 0);
      server.createContext("/station.m3u", ex -> {
        byte[] b = "#EXTM3U\n#EXTINF:-1,Radio\nhttp://localhost:8000/stream\n".getBytes();
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
      });
      server.start();
    } catch (BindException e) {
      server = null;
    }
    try {
      ScreenHost host = new ScreenHost();
      Audio86961 screen = host.open(Audio86961.class);
      assertTrue(((AudioItem) screen.getListAdapter().getItem(3)).getType().isLiveStream()); // expanded M3U
      screen.getListView().performItemClick(null, 0, 0);
      host.settle();
      assertEquals(PlayerState.Playing, ((AudioService) host.service(AudioService.class.getName())).getState());
      assertEquals("Test tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    } finally {
      if (server != null) server.stop(0);
    }
  }
}
