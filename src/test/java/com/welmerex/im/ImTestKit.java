package com.welmerex.im;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Shadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/** What the IM tests share: waiting while the main looper runs, and another user's client (the JDK's). */
public final class ImTestKit {
    private ImTestKit() {
    }

    /** Runs the main looper (its clock 50 ms on each turn) until the condition holds, for up to 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Another user's terminal: a WebSocket that keeps what the server pushes, and the web API. */
    public static class Peer implements WebSocket.Listener {
        final int port;
        final int user;
        final String sec;
        public final BlockingQueue<JsonObject> pushed = new LinkedBlockingQueue<>();
        private final StringBuilder part = new StringBuilder();
        WebSocket socket;

        public Peer(int port, int user, String sec, int dev) {
            this.port = port;
            this.user = user;
            this.sec = sec;
            socket = HttpClient.newHttpClient().newWebSocketBuilder()
                    .buildAsync(URI.create("ws://127.0.0.1:" + port + "/websocket?user=" + user + "&sec=" + sec + "&dev=" + dev), this)
                    .join();
        }

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            part.append(data);
            if (last) {
                pushed.add(JsonParser.parseString(part.toString()).getAsJsonObject());
                part.setLength(0);
            }
            ws.request(1);
            return null;
        }

        /** The next pushed frame of this type (others are passed over), while the main looper runs. */
        public JsonObject next(int type) {
            JsonObject[] found = new JsonObject[1];
            waitFor(() -> {
                for (JsonObject o; found[0] == null && (o = pushed.poll()) != null;) {
                    found[0] = o.get("type").getAsInt() == type ? o : null;
                }
                return found[0] != null;
            });
            return found[0];
        }

        /** Posts to the web API as this user; body holds the fields after userId and sec. */
        public JsonObject call(String path, String body) throws Exception {
            String json = "{userId:" + user + ",sec:\"" + sec + "\"," + body + "}";
            return JsonParser.parseString(new String(post(path, json.getBytes(StandardCharsets.UTF_8)), "UTF-8")).getAsJsonObject();
        }

        /** Posts bytes to path (with this user's user= and sec= added to a query) and returns the answer. */
        public byte[] post(String path, byte[] body) throws Exception {
            String url = "http://127.0.0.1:" + port + path + (path.contains("?") ? "&user=" + user + "&sec=" + sec : "");
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        }

        public void close() {
            socket.abort();
        }
    }
}
