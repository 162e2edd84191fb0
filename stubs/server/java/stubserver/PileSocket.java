// Stands in for the charging-pile server: MainActivity's raw TCP socket of hex frames (heartbeat, pile login, start, end, reports, end of charge).
package stubserver;

/*
 * Frames (hex; P = pole number length as 1 byte then its ASCII, G = gun number bytes, RR = result):
 *   app:  68 99 00..00 11 11             heartbeat          -> echoed (the app takes any unknown prefix as the reply)
 *   app:  68 11 00 01 P 00 00 01 G b7 66 pile login (MainFragment)  -> 68 12 00 01 RR b7 66, 00 = known gun, 01 = unknown
 *   app:  68 86 00 01 P 00 00 01 G b7 66 start charge       -> 68 86 00 01 RR b7 66, 00 = started, 03 = already charging, 01 = no order
 *   app:  68 87 00 01 P 00 00 01 G b7 66 end charge         -> 68 87 00 01 RR b7 66, 00 = ended, 01 = nothing charging
 * After a start or an end, the pile reports the gun's new state as its own frame: 68 08 (charging) or 68 09 (ended),
 * with the request's body; the app reloads on either. The start and end requests are not given by the code: they take
 * the login frame's layout with the reply's type byte. While an order on a logged-in gun is charging (status 2), the pile
 * sends its 68 08 report (the login frame with the report's type) again every REPORT_EVERY ms, until the charge ends
 * or the app's connection goes. Frames on one connection stand GAP ms apart, so the app reads each on its own.
 */

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Store.*;

class PileSocket {
    final ServerSocket server;
    final Store st;
    /** Terminal code (pile number + gun number) -> the connection that logged into it last. */
    final Map<String, OutputStream> logins = new ConcurrentHashMap<>();
    /** Terminal code -> its 68 08 report frame. */
    final Map<String, byte[]> reports = new ConcurrentHashMap<>();
    static final long REPORT_EVERY = 3000, GAP = 200;

    PileSocket(Store st) throws IOException {
        this.st = st;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon(() -> {
            while (!server.isClosed()) {
                sleep(REPORT_EVERY);
                logins.forEach((terminal, out) -> {
                    try {
                        if (charging(terminal)) send(out, reports.get(terminal));
                    } catch (IOException e) {
                        logins.remove(terminal, out); // the app's connection has gone
                    }
                });
            }
        });
    }

    /** The open orders (status 1 or 2) on the gun of t = [station, pile, gun]; none for a null t. */
    List<JsonObject> open(JsonObject[] t) {
        return t == null ? new ArrayList<>() : st.where("orders", o -> is(o, "power_id", i(t[0], "id"))
                && is(o, "pole_id", i(t[1], "id")) && is(o, "gun_id", i(t[2], "gun_id")) && i(o, "order_status") <= 2);
    }

    boolean charging(String terminal) {
        synchronized (st) {
            for (JsonObject o : open(new StationApi(st).terminal(terminal))) if (i(o, "order_status") == 2) return true;
            return false;
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-pile-socket");
        t.setDaemon(true);
        t.start();
    }

    /** Reads what the app writes (each write is one or more whole frames) and answers each frame it knows. */
    void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[1460];
            for (int n; (n = in.read(buf)) != -1; ) {
                int at = 0;
                while (at + 1 < n && buf[at] == 0x68) {
                    int end = frameEnd(buf, at, n);
                    if (end < 0) break;
                    byte[][] reply = answer(buf, at, end, out);
                    for (byte[] frame : reply) send(out, frame);
                    at = end;
                }
            }
        } catch (IOException ignored) {
            // the app dropped the connection; it reconnects by itself
        }
    }

    /** End (exclusive) of the frame at `at`, or -1 for a frame of an unknown kind. */
    static int frameEnd(byte[] b, int at, int n) {
        if (b[at + 1] == (byte) 0x99) return Math.min(n, at + 14); // heartbeat: 68 99, 10 zero bytes, 11 11
        if (b[at + 1] == 0x11 || b[at + 1] == (byte) 0x86 || b[at + 1] == (byte) 0x87) { // login, start, end
            for (int k = at + 5; k + 1 < n; k++) if (b[k] == (byte) 0xb7 && b[k + 1] == 0x66) return k + 2;
        }
        return -1;
    }

    static void send(OutputStream out, byte[] frame) throws IOException {
        synchronized (out) {
            out.write(frame);
            out.flush();
            sleep(GAP);
        }
    }

    /** Tells the app logged into this terminal that its charge has ended (end-charge ack 68 87 00 01 00 b7 66, 0 = ended). */
    void endCharge(String terminal) throws IOException {
        OutputStream out = logins.get(terminal);
        if (out != null) send(out, hex("6887000100b766"));
    }

    /** The reply to the frame, then any report the pile sends after it. */
    byte[][] answer(byte[] b, int at, int end, OutputStream out) {
        if (b[at + 1] == (byte) 0x99) return new byte[][]{copy(b, at, end)};
        int len = b[at + 4] & 0xff;
        if (at + 5 + len + 3 > end - 2) return new byte[0][];
        String pole = new String(b, at + 5, len, StandardCharsets.US_ASCII);
        StringBuilder gun = new StringBuilder();
        for (int k = at + 5 + len + 3; k < end - 2; k++) gun.append(String.format("%02x", b[k] & 0xff));
        int type = b[at + 1] & 0xff, result;
        synchronized (st) {
            StationApi api = new StationApi(st);
            JsonObject[] t = api.terminal(pole + gun);
            List<JsonObject> open = open(t);
            if (type == 0x11) {
                result = t != null ? 0 : 1;
                if (t != null) {
                    logins.put(pole + gun, out);
                    byte[] report = copy(b, at, end);
                    report[1] = 0x08;
                    reports.put(pole + gun, report);
                }
            } else if (open.isEmpty()) {
                result = 1;
            } else if (type == 0x86) {
                result = i(open.get(0), "order_status") == 1 ? 0 : 3;
                open.get(0).addProperty("order_status", 2);
            } else {
                JsonObject o = open.get(0), done = api.orderView(o);
                for (String k : new String[]{"degree", "total_price", "pay_price", "long_time", "soc"}) o.add(k, done.get(k));
                o.addProperty("order_status", 3);
                o.addProperty("end_time", now());
                t[2].addProperty("status", 1); // the gun stays plugged in
                result = 0;
            }
        }
        // the app reads the result's low digit: the hex digit five from the end
        byte[] reply = hex(String.format("68%02x0001%02xb766", type == 0x11 ? 0x12 : type, result));
        if (type == 0x11 || result == 1) return new byte[][]{reply};
        byte[] report = copy(b, at, end);
        report[1] = (byte) (type == 0x86 ? 0x08 : 0x09);
        return new byte[][]{reply, report};
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static byte[] copy(byte[] b, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(b, from, out, 0, out.length);
        return out;
    }

    static byte[] hex(String h) {
        byte[] out = new byte[h.length() / 2];
        for (int k = 0; k < out.length; k++) out[k] = (byte) Integer.parseInt(h.substring(2 * k, 2 * k + 2), 16);
        return out;
    }
}
