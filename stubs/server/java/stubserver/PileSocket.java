// Stands in for the charging-pile server: MainActivity's raw TCP socket of hex frames (heartbeat, pile login, end-of-charge report).
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PileSocket {
    final ServerSocket server;
    final Store st;
    /** Terminal code (pile number + gun number) -> the connection that logged into it last. */
    final Map<String, OutputStream> logins = new ConcurrentHashMap<>();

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
                    byte[] reply = answer(buf, at, end, out);
                    if (reply != null) send(out, reply);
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
        if (b[at + 1] == 0x11) { // pile login: 68 11 00 01, length, ASCII pole number, 00 00 01, gun number, b7 66
            for (int k = at + 5; k + 1 < n; k++) if (b[k] == (byte) 0xb7 && b[k + 1] == 0x66) return k + 2;
        }
        return -1;
    }

    static void send(OutputStream out, byte[] frame) throws IOException {
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /** Tells the app logged into this terminal that its charge has ended (end-charge ack 68 87 00 01 00 b7 66, 0 = ended). */
    void endCharge(String terminal) throws IOException {
        OutputStream out = logins.get(terminal);
        if (out != null) send(out, hex("6887000100b766"));
    }

    byte[] answer(byte[] b, int at, int end, OutputStream out) {
        if (b[at + 1] == (byte) 0x99) return copy(b, at, end); // echoed: the app takes a frame of no known prefix as the heartbeat reply
        int len = b[at + 4] & 0xff;
        if (at + 5 + len + 3 > end - 2) return null;
        String pole = new String(b, at + 5, len, StandardCharsets.US_ASCII);
        StringBuilder gun = new StringBuilder();
        for (int k = at + 5 + len + 3; k < end - 2; k++) gun.append(String.format("%02x", b[k] & 0xff));
        JsonObject[] terminal;
        synchronized (st) {
            terminal = new StationApi(st).terminal(pole + gun);
        }
        if (terminal != null) logins.put(pole + gun, out);
        // login ack 68 12 00 01 <result> b7 66: the app reads the result's low digit, 0 = logged in
        return hex("68120001" + (terminal != null ? "00" : "01") + "b766");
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
