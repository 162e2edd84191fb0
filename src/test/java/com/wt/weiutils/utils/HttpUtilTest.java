/*
 * Posts JSON through HttpUtil's singleton and checks how the reply reaches a main-looper Handler
 * as a Message. On success, msg.what carries the code passed to postJson and msg.obj the raw
 * response body. When the connection is refused, msg.what is 404 and msg.obj is a String. A local
 * JDK HttpServer records what it received, and awaitMessage pumps the paused main looper until the
 * reply posted from another thread has been handled.
 */
package com.wt.weiutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /**
     * Filled only by the handler, on the main looper.
     */
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copies the message, because the looper recycles msg once handleMessage returns and
            // its fields would then be cleared.
            received.add(Message.obtain(msg));
        }
    };

    /** Runs the main looper until the reply from OkHttp's thread has arrived. */
    private Message awaitMessage() throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; idle() runs whatever the other thread
        // has posted to the main looper so far.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one reply is expected per request.
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void replyArrivesAsWhatAndBody() throws Exception {
        // Port 0 lets the system pick a free loopback port; a backlog of 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Filled on the server's thread: index 0 is the request's Content-Type and index 1 its
        // body.
        String[] seen = new String[2];
        server.createContext("/api", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // read gives -1 at end of stream, so the loop stops there.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                seen[0] = exchange.getRequestHeaders().getFirst("Content-Type");
                seen[1] = body.toString("UTF-8");
            }
            byte[] reply = "{\"code\":200,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // Sends a fixed length, so the client knows where the body ends.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            HttpUtil.getInstance().postJson(url, "{\"uid\":7}", 31, "", handler);
            Message msg = awaitMessage();
            assertEquals(31, msg.what);
            assertEquals("{\"code\":200,\"msg\":\"ok\"}", msg.obj);
            assertTrue(seen[0].startsWith("application/json"));
            assertEquals("{\"uid\":7}", seen[1]);
        } finally {
            // stop(0) shuts down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionArrivesAs404WithAString() throws Exception {
        int port;
        // Binds a free loopback port and releases it at once, so nothing listens there when the
        // post runs and the connection is refused.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        HttpUtil.getInstance().postJson("http://127.0.0.1:" + port + "/api", "{}", 31, "", handler);
        Message msg = awaitMessage();
        assertEquals(404, msg.what);
        assertTrue(msg.obj instanceof String);
    }
}
