/*
 * Tests DownloadFile and its registration in DownloadBiz against a local HttpServer that serves a
 * 50000-byte body at /file. The handler records each request's Range header. When the header
 * starts with "bytes=", it answers 206 with the body from that offset; otherwise it answers 200
 * with all of it, so tests can tell a fresh download from a resumed one. Result keeps the
 * AjaxCallBack calls in volatile fields. await idles the main looper until success, failure or 30
 * seconds, since the callbacks arrive there.
 */
package com.welmerex.mobileark.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.mobileark.biz.download.DownloadBiz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A download is registered under its address while it runs, writes a ".tmp" file that is renamed
 * when complete, resumes a partial ".tmp" with a Range request, and reports on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private final byte[] body = new byte[50000];
	/**
	 * Written on the server's handler thread and read by the test thread, hence volatile; it stays
	 * null when a request has no Range.
	 */
	private volatile String lastRange;

	@Before
	public void startServer() throws IOException {
		for (int i = 0; i < body.length; i++) {
			// A position-dependent pattern, so bytes at a wrong offset would not match; for
			// example, i = 37 gives 259, which wraps to 3.
			body[i] = (byte) (i * 7);
		}
		// Port 0 takes a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String range = ex.getRequestHeaders().getFirst("Range");
				lastRange = range;
				int from = 0;
				if (range != null && range.startsWith("bytes=")) {
					// For "bytes=20000-" the text between index 6 and the dash is "20000".
					from = Integer.parseInt(range.substring(6, range.indexOf('-')));
					// The length is the remaining bytes, 30000 for that example.
					ex.sendResponseHeaders(206, body.length - from);
				} else {
					ex.sendResponseHeaders(200, body.length);
				}
				OutputStream out = ex.getResponseBody();
				out.write(body, from, body.length - from);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
	}

	private static class Result extends AjaxCallBack<File> {
		volatile boolean started;
		volatile File file;
		volatile Throwable failure;

		@Override
		public void onStart() {
			started = true;
		}

		@Override
		public void onSuccess(File t, Header[] headers) {
			file = t;
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			failure = t;
		}
	}

	private void await(Result r) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Ends on a result or the deadline without asserting, so each test checks the fields
		// itself afterwards.
		while (r.file == null && r.failure == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadsAndUnregisters() throws Exception {
		File target = new File(tmp.getRoot(), "a.bin");
		Result r = new Result();
		DownloadFile df = new DownloadFile().startDownloadFileByUrl(url(), target.getPath(), r);
		assertNotNull(df);
		await(r);
		assertNull(r.failure);
		assertTrue(r.started);
		assertEquals(target.getPath(), r.file.getPath());
		assertArrayEquals(body, Files.readAllBytes(target.toPath()));
		// The ".tmp" file must be gone once the download completes and is renamed.
		assertFalse(new File(target.getPath() + ".tmp").exists());
		assertFalse(DownloadBiz.getInstance().isExist(url()));
		// A fresh download sends no Range header.
		assertNull(lastRange);
	}

	@Test
	public void resumesAPartialFile() throws Exception {
		File target = new File(tmp.getRoot(), "b.bin");
		// A partial ".tmp" of 20000 bytes, matching the body's start.
		FileOutputStream part = new FileOutputStream(target.getPath() + ".tmp");
		part.write(body, 0, 20000);
		part.close();
		Result r = new Result();
		new DownloadFile().startDownloadFileByUrl(url(), target.getPath(), r);
		await(r);
		assertNull(r.failure);
		// The resume must ask only for the bytes after those already on disk.
		assertEquals("bytes=20000-", lastRange);
		assertArrayEquals(body, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void stoppedDownloadReportsNothing() throws Exception {
		File target = new File(tmp.getRoot(), "c.bin");
		Result r = new Result();
		new DownloadFile().startDownloadFileByUrl(url(), target.getPath(), r);
		// Stopped straight after starting. The sleep and looper idle then give any late callback a
		// chance to run before the checks.
		DownloadBiz.getInstance().stopDownload(url());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(r.file);
		assertFalse(DownloadBiz.getInstance().isExist(url()));
	}
}
