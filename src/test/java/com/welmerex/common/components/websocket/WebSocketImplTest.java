package com.welmerex.common.components.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.common.components.websocket.drafts.Draft;
import com.welmerex.common.components.websocket.enums.Opcode;
import com.welmerex.common.components.websocket.enums.ReadyState;
import com.welmerex.common.components.websocket.enums.Role;
import com.welmerex.common.components.websocket.framing.ControlFrame;
import com.welmerex.common.components.websocket.framing.Framedata;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * The project's WebSocket client (RFC 6455) against a small server on a local socket, speaking
 * the protocol with the same Draft in server role.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebSocketImplTest {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ServerSocket server;

    @After
    public void tearDown() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void acceptKeyIsTheOneOfRfc6455() {
        assertEquals("s3pPLMBiTxaQ9kYGzzhZRbK+xOo=", Draft.acceptKey("dGhlIHNhbXBsZSBub25jZQ=="));
    }

    @Test
    public void clientFramesAreMaskedAndReadBackByAServer() throws Exception {
        Draft client = new Draft();
        Draft serverSide = new Draft();
        serverSide.setParseMode(Role.SERVER);
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 70000; i++) {
            big.append((char) ('a' + i % 26));
        }
        for (String text : new String[] { "", "hi", big.substring(0, 300), big.toString() }) {
            com.welmerex.common.components.websocket.framing.DataFrame frame =
                    new com.welmerex.common.components.websocket.framing.DataFrame(Opcode.TEXT);
            frame.setPayload(ByteBuffer.wrap(text.getBytes(UTF_8)));
            ByteBuffer bytes = client.createBinaryFrame(frame);
            assertEquals(0x80, bytes.get(1) & 0x80);
            Framedata read = serverSide.translateSingleFrame(new ByteArrayInputStream(bytes.array(), 0, bytes.limit()));
            assertEquals(Opcode.TEXT, read.getOpcode());
            assertTrue(read.isFin());
            assertEquals(text, UTF_8.decode(read.getPayloadData()).toString());
        }
    }

    @Test
    public void masksFromTheServerAreRefused() throws Exception {
        Draft serverSide = new Draft();
        serverSide.setParseMode(Role.SERVER);
        ByteBuffer bytes = serverSide.createBinaryFrame(ControlFrame.close(1000, "bye"));
        try {
            // a server frame, unmasked, read by a server: not allowed
            serverSide.translateSingleFrame(new ByteArrayInputStream(bytes.array(), 0, bytes.limit()));
            throw new AssertionError("unmasked frame accepted");
        } catch (com.welmerex.common.components.websocket.exceptions.InvalidDataException e) {
            assertEquals(ControlFrame.PROTOCOL_ERROR, e.getCloseCode());
        }
    }

    @Test
    public void talksToAServer() throws Exception {
        server = new ServerSocket(0);
        final BlockingQueue<Object> serverSeen = new LinkedBlockingQueue<Object>();
        Thread serverThread = new Thread() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    InputStream in = new BufferedInputStream(s.getInputStream());
                    OutputStream out = s.getOutputStream();
                    Map<String, String> request = readRequest(in);
                    serverSeen.put(request.get(":line"));
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + Draft.acceptKey(request.get("sec-websocket-key")) + "\r\n\r\n")
                            .getBytes(UTF_8));
                    Draft draft = new Draft();
                    draft.setParseMode(Role.SERVER);
                    // a message in two fragments
                    write(out, draft, frame(Opcode.TEXT, false, "hel"));
                    write(out, draft, frame(Opcode.CONTINUOUS, true, "lo 世界"));
                    // the client's text
                    Framedata text = draft.translateSingleFrame(in);
                    serverSeen.put(UTF_8.decode(text.getPayloadData()).toString());
                    // our ping is answered with the same payload
                    write(out, draft, frame(Opcode.PING, true, "p1"));
                    Framedata pong = draft.translateSingleFrame(in);
                    serverSeen.put(pong.getOpcode() + ":" + UTF_8.decode(pong.getPayloadData()));
                    // the client's ping, answered
                    Framedata ping = draft.translateSingleFrame(in);
                    serverSeen.put(ping.getOpcode());
                    write(out, draft, frame(Opcode.PONG, true, ""));
                    // close, and the client's answer
                    write(out, draft, ControlFrame.close(4000, "done"));
                    ControlFrame close = (ControlFrame) draft.translateSingleFrame(in);
                    serverSeen.put(close.getCloseCode() + ":" + close.getCloseMessage());
                } catch (Exception e) {
                    serverSeen.add(e);
                }
            }
        };
        serverThread.start();

        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        WebSocketAdapter adapter = new WebSocketAdapter() {
            @Override
            public void onWebsocketOpen(WebSocket conn) {
                events.add("open");
            }

            @Override
            public void onWebsocketMessage(WebSocket conn, String message) {
                events.add("message:" + message);
                conn.send("hi server");
            }

            @Override
            public void onWebsocketPing(WebSocket conn, Framedata f) {
                super.onWebsocketPing(conn, f);
                conn.sendPing();
            }

            @Override
            public void onWebsocketPong(WebSocket conn, Framedata f) {
                events.add("pong");
            }

            @Override
            public void onWebsocketClose(WebSocket conn, int code, String reason, boolean remote) {
                events.add("close:" + code + ":" + reason + ":" + remote);
            }

            @Override
            public void onWebsocketError(WebSocket conn, Exception ex) {
                events.add("error:" + ex);
            }
        };
        final WebSocketImpl ws = new WebSocketImpl(adapter, new Draft());
        final URI uri = URI.create("ws://127.0.0.1:" + server.getLocalPort() + "/websocket?user=7&sec=abc&dev=1");
        Thread clientThread = new Thread() {
            @Override
            public void run() {
                ws.run(uri, (SSLSocketFactory) SSLSocketFactory.getDefault(), 5000);
            }
        };
        clientThread.start();

        assertEquals("GET /websocket?user=7&sec=abc&dev=1 HTTP/1.1", serverSeen.poll(5, TimeUnit.SECONDS));
        assertEquals("open", events.poll(5, TimeUnit.SECONDS));
        assertEquals("message:hello 世界", events.poll(5, TimeUnit.SECONDS));
        assertEquals("hi server", serverSeen.poll(5, TimeUnit.SECONDS));
        assertEquals("PONG:p1", serverSeen.poll(5, TimeUnit.SECONDS));
        assertEquals(Opcode.PING, serverSeen.poll(5, TimeUnit.SECONDS));
        assertEquals("pong", events.poll(5, TimeUnit.SECONDS));
        assertEquals("close:4000:done:true", events.poll(5, TimeUnit.SECONDS));
        assertEquals("4000:done", serverSeen.poll(5, TimeUnit.SECONDS));
        clientThread.join(5000);
        assertFalse(clientThread.isAlive());
        assertEquals(ReadyState.CLOSED, ws.getReadyState());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aRefusedHandshakeNeverOpens() throws Exception {
        server = new ServerSocket(0);
        Thread serverThread = new Thread() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    readRequest(new BufferedInputStream(s.getInputStream()));
                    s.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(UTF_8));
                    s.getInputStream().read();
                } catch (IOException ignored) {
                }
            }
        };
        serverThread.start();
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        WebSocketImpl ws = new WebSocketImpl(new WebSocketAdapter() {
            @Override
            public void onWebsocketOpen(WebSocket conn) {
                events.add("open");
            }

            @Override
            public void onWebsocketMessage(WebSocket conn, String message) {
            }

            @Override
            public void onWebsocketPong(WebSocket conn, Framedata f) {
            }

            @Override
            public void onWebsocketClose(WebSocket conn, int code, String reason, boolean remote) {
                events.add("close:" + code);
            }

            @Override
            public void onWebsocketError(WebSocket conn, Exception ex) {
            }
        }, new Draft());
        ws.run(URI.create("ws://127.0.0.1:" + server.getLocalPort() + "/"), (SSLSocketFactory) SSLSocketFactory.getDefault(), 5000);
        assertEquals("close:" + ControlFrame.NEVER_CONNECTED, events.poll());
        assertTrue(events.isEmpty());
        assertFalse(ws.isOpen());
        try {
            ws.sendPing();
            throw new AssertionError("ping sent on a closed connection");
        } catch (com.welmerex.common.components.websocket.exceptions.WebsocketNotConnectedException expected) {
        }
    }

    private static Framedata frame(Opcode opcode, boolean fin, String text) {
        com.welmerex.common.components.websocket.framing.FramedataImpl1 frame =
                com.welmerex.common.components.websocket.framing.FramedataImpl1.get(opcode);
        frame.setFin(fin);
        frame.setPayload(ByteBuffer.wrap(text.getBytes(UTF_8)));
        return frame;
    }

    private static void write(OutputStream out, Draft draft, Framedata frame) throws IOException {
        ByteBuffer bytes = draft.createBinaryFrame(frame);
        out.write(bytes.array(), 0, bytes.limit());
        out.flush();
    }

    private static Map<String, String> readRequest(InputStream in) throws IOException {
        Map<String, String> headers = new java.util.HashMap<String, String>();
        String line = readLine(in);
        headers.put(":line", line);
        while ((line = readLine(in)).length() > 0) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                throw new IOException("eof");
            }
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }
}
