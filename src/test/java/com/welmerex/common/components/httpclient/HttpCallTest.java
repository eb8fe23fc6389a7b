/*
 * Runs the project's own OkHttpClient, Request and Response types against a JDK HttpServer bound
 * to a free loopback port. A new server is built before each test and stopped after it. It has
 * three paths: /echo answers with the method, Content-Type and body it received; /big sends 100000
 * bytes whose values repeat the pattern 0 to 255; /missing answers 404 with no body. The tests
 * cover a text POST, progress listeners in both directions, an error status, and a call whose
 * stream was closed before it ran.
 */
package com.welmerex.common.components.httpclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared HTTP client against a local server: bodies both ways, status codes, progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpCallTest {
    private HttpServer server;
    /**
     * Base URL of the running server, built once the OS has picked the port.
     */
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS choose a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                // The answer reads "METHOD content-type body" with the body decoded as UTF-8, so a
                // non-ASCII character in the request shows whether the client encoded it by the
                // declared charset.
                byte[] answer = (exchange.getRequestMethod() + " " + type + " " + new String(body, "UTF-8")).getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.createContext("/big", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = new byte[100000];
                for (int i = 0; i < answer.length; i++) {
                    // The cast keeps only the low 8 bits: for i = 99999, 99999 - 390 * 256 = 159,
                    // which as a signed byte is -97.
                    answer[i] = (byte) i;
                }
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 tells HttpServer that no response body follows.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The shared client is released after each test, once the server it talked to has stopped.
        OkHttpClient.release();
    }

    @Test
    public void postsTextAndReadsTheAnswer() throws Exception {
        MediaType mime = MediaType.parse("text/json;charset=utf-8");
        Request request = new Request.Builder().url(base + "/echo").post(RequestBody.create(mime, "{userId:1,name:\"群\"}")).build();
        request.setConnectTimeout(5);
        request.setReadTimeout(5);
        Response response = OkHttpClient.getInstance().newCall(request).execute();
        assertTrue(response.isSuccessful());
        assertEquals(200, response.code());
        // The Content-Type is echoed exactly as parsed, with no space before charset, and the
        // Chinese character must survive the UTF-8 round trip.
        assertEquals("POST text/json;charset=utf-8 {userId:1,name:\"群\"}", response.body().string());
    }

    @Test
    public void reportsProgressBothWays() throws Exception {
        byte[] data = new byte[50000];
        final List<Integer> sent = new ArrayList<Integer>();
        final List<Integer> received = new ArrayList<Integer>();
        Request upload = new Request.Builder().url(base + "/echo")
                .post(RequestBody.create(MediaType.parse("binary/applicationdata"), data)).build();
        // execute takes the upload listener first and the download listener second; null skips
        // progress reports for that direction.
        OkHttpClient.getInstance().newCall(upload).execute(new TransferProcessListener() {
            @Override
            public void onTransferd(int transferedBytes) {
                sent.add(transferedBytes);
            }
        }, null);
        // The last report must equal the full 50000 bytes, and more than one report shows progress
        // arrives in steps rather than once at the end.
        assertEquals(Integer.valueOf(50000), sent.get(sent.size() - 1));
        assertTrue(sent.size() > 1);

        Request download = new Request.Builder().url(base + "/big").get().build();
        Response response = OkHttpClient.getInstance().newCall(download).execute(null, new TransferProcessListener() {
            @Override
            public void onTransferd(int transferedBytes) {
                received.add(transferedBytes);
            }
        });
        // bytes() is called twice on the same body, so the test relies on the body being readable
        // again after the first read.
        assertEquals(100000, response.body().bytes().length);
        // The last byte is (byte) 99999, which is -97 as worked out in the /big handler.
        assertEquals((byte) 99999, response.body().bytes()[99999]);
        assertEquals(Integer.valueOf(100000), received.get(received.size() - 1));
    }

    @Test
    public void anErrorStatusIsNotSuccessful() throws Exception {
        Response response = OkHttpClient.getInstance().newCall(new Request.Builder().url(base + "/missing").get().build()).execute();
        assertEquals(404, response.code());
        assertFalse(response.isSuccessful());
        // A 404 without a body must give an empty array, not null and not an exception.
        assertArrayEquals(new byte[0], response.body().bytes());
    }

    @Test(expected = IOException.class)
    public void aClosedCallDoesNotRun() throws Exception {
        HttpCall call = OkHttpClient.getInstance().newCall(new Request.Builder().url(base + "/echo").get().build());
        // Closing the stream before execute must make the later execute fail with the IOException
        // the annotation expects.
        call.closeStream();
        call.execute();
    }

    /**
     * Reads the stream to its end in 4096-byte chunks; the echo handler uses it to collect the
     * request body.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
