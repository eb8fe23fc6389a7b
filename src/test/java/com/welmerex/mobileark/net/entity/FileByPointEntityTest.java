/*
 * Tests FileByPointEntity and FileByPointEntity2 directly on temporary files, with no Android
 * runtime. Each file byte equals its index cast to byte, so the bytes written from a point can be
 * compared with a computed run. FileByPointEntity2 reports positions to a ProgressListener during
 * writeTo, and cancelling from inside that listener must make writeTo throw IOException.
 */
package com.welmerex.mobileark.net.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Resumed uploads: the entity sends the file from the given byte position to its end; the
 * progress entity reports the file position reached and stops when canceled.
 */
public class FileByPointEntityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Byte i is (byte) i, so the pattern wraps past 255; the 100-byte file holds exactly 0 to 99.
	 */
	private File file(int size) throws IOException {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) i;
		}
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	@Test
	public void sendsFromThePoint() throws IOException {
		File f = file(100);
		// Point 40 of 100 bytes leaves 60 to send, which is both the content length and the count
		// written.
		FileByPointEntity entity = new FileByPointEntity(f, 40, "application/octet-stream");
		assertEquals(60, entity.getContentLength());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		byte[] expected = new byte[60];
		for (int i = 0; i < 60; i++) {
			// Expected bytes are 40 to 99, the file content after the point.
			expected[i] = (byte) (40 + i);
		}
		assertArrayEquals(expected, out.toByteArray());
		assertEquals("application/octet-stream", entity.getContentType().getValue());
	}

	@Test
	public void wholeFileFromPointZero() throws IOException {
		File f = file(10);
		FileByPointEntity entity = new FileByPointEntity(f, 0, "text/plain");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		assertEquals(10, out.size());
	}

	@Test
	public void progressIsTheFilePosition() throws IOException {
		File f = file(10000);
		final List<Long> seen = new ArrayList<Long>();
		// The listener gets positions in the file, not bytes sent: from point 1000, even the first
		// report is past 1000 and the last is the full 10000.
		FileByPointEntity2 entity = new FileByPointEntity2(f, 1000, "multipart/form-data",
				new FileByPointEntity2.ProgressListener() {
					public void transferred(long num) {
						seen.add(num);
					}
				});
		entity.writeTo(new ByteArrayOutputStream());
		assertTrue(seen.size() > 0);
		assertEquals(Long.valueOf(10000), seen.get(seen.size() - 1));
		assertTrue(seen.get(0) > 1000);
	}

	@Test
	public void cancelStopsTheUpload() throws IOException {
		File f = file(100000);
		// The entity sits in a one-element array so its own listener can reach it and cancel it.
		final FileByPointEntity2[] holder = new FileByPointEntity2[1];
		holder[0] = new FileByPointEntity2(f, 0, "multipart/form-data",
				new FileByPointEntity2.ProgressListener() {
					public void transferred(long num) {
						// Cancels at the first progress report, after which writeTo must throw.
						holder[0].setCanceled(true);
					}
				});
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			holder[0].writeTo(out);
			fail("a canceled upload must stop");
		} catch (IOException expected) {
			// Fewer than 100000 bytes reached the stream, so writing stopped before the end of the
			// file.
			assertTrue(out.size() < 100000);
		}
	}
}
