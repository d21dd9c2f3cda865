/*
 * Tests StreamInfoTask against a local HttpServer that answers like a Shoutcast v1 status page.
 * serve() binds a free loopback port and returns a stream URI on it. fetch runs the task, waits up
 * to 20 seconds, drains the main looper so the callback runs, and returns the first result. The
 * cases cover full parsing, a refused connection, a malformed number and cancellation, and the
 * server is stopped after each test.
 */
package com.Garvalix.Fares.Abbad;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {
    /**
     * Every StreamMetadata the task hands to its callback.
     */
    private final List<StreamMetadata> got = new ArrayList<>();
    private HttpServer server;

    /** Serves body at /7.html to browser agents only, as Shoutcast v1 does; returns a stream URI. */
    private String serve(final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", ex -> {
            // Only agents beginning with Mozilla get the body; any other agent gets "ICY 200",
            // which the parsing test would not accept.
            byte[] b = (ex.getRequestHeaders().getFirst("User-Agent").startsWith("Mozilla") ? body : "ICY 200").getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
    }

    private StreamMetadata fetch(final String uri) throws Exception {
        // get() waits for the background work, but delivery happens on the main looper, so idle()
        // must run before got is read.
        new StreamInfoTask(got::add).execute(uri).get(20, SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return got.get(0);
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void parsesTheSevenFieldsOf7Html() throws Exception {
        // Seven comma fields; the title is everything after the sixth comma, so "Artist - Song,
        // Live" keeps its comma.
        StreamMetadata m = fetch(serve("<html><body>12,1,30,100,9,128,Artist - Song, Live</body></html>"));
        assertEquals(12, m.getCurrentListeners());
        assertEquals(1, m.getStatus());
        assertEquals(30, m.getPeakListeners());
        assertEquals(100, m.getMaxListeners());
        assertEquals(9, m.getUniqueListeners());
        assertEquals(128, m.getBitrate());
        assertEquals("Artist - Song, Live", m.getSongTitle());
    }

    @Test
    public void refusedConnectionGivesEmpty() throws Exception {
        // Binding and then closing a socket gives a port with no listener, so the connection is
        // refused.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        s.close();
        // assertSame requires empty() to return one shared instance, not an equal copy.
        assertSame(StreamMetadata.empty(), fetch("http://127.0.0.1:" + s.getLocalPort() + "/stream"));
    }

    @Test
    public void malformedLineGivesEmpty() throws Exception {
        // One non-numeric field makes the whole result empty rather than partly filled.
        assertSame(StreamMetadata.empty(), fetch(serve("<html><body>12,1,30,x,9,128,Song</body></html>")));
    }

    @Test
    public void cancelledTaskDeliversNothing() throws Exception {
        StreamInfoTask task = new StreamInfoTask(got::add);
        // The work completes before cancel, but delivery still waits on the main looper; a
        // cancelled task must deliver nothing.
        task.execute(serve("<html><body>1,1,1,1,1,1,a</body></html>")).get(20, SECONDS);
        ((TrackInfoTask) task).cancel(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
    }
}
