/*
 * One shared instance rebuilds the chat key on every call, so nothing about keys is cached and a
 * changed ecid or login takes effect on the next call. Text calls run on the caller's thread and
 * call the listener before they return. Each file call starts its own thread and calls the
 * listener from that thread, so a listener that updates views has to switch to the main thread
 * itself.
 */
package com.welmerex.im.iminfo;

import android.util.Base64;

import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.mobileark.model.Global;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.IMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the content of encrypted chats (AES-128-CBC). The key belongs to the
 * chat: a group's number, or the two IM numbers of a one-to-one chat whichever side asks, in the
 * enterprise (ecid); peer is the group number or the other side's number. Every output starts
 * with its random 16-byte IV. Texts come and go as Base64; files go to a temporary file of the
 * IM store (sending) or to the given path (receiving) on a worker thread.
 */
public class EncryptAgent {

	/**
	 * CBC with PKCS5 padding makes the ciphertext a whole number of 16-byte blocks, at least one,
	 * so even empty text encrypts to 16 bytes before the IV is put in front.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static EncryptAgent sInstance;

	private final SecureRandom random = new SecureRandom();

	public static synchronized EncryptAgent getInstance() {
		if (sInstance == null) {
			sInstance = new EncryptAgent();
		}
		return sInstance;
	}

	/**
	 * Orders the two numbers of a one-to-one chat so both ends build the same id: with mine "1002"
	 * and peer "1001", compareTo is positive and the id is "1001_1002", the same string the other
	 * side gets with mine "1001". The comparison is by string, not by number, so "10" sorts before
	 * "9".
	 */
	private static String chatId(boolean isGroup, String peer) {
		if (isGroup) {
			return "g" + peer;
		}
		String mine = IMUtil.getMineLoginName();
		return mine.compareTo(peer) < 0 ? mine + "_" + peer : peer + "_" + mine;
	}

	/**
	 * Hashes "im|" + ecid + "|" + chat id with SHA-256 and keeps the first 16 of the 32 digest
	 * bytes as the AES-128 key, so any change in ecid or in the chat id gives a different key and
	 * older content no longer decrypts.
	 */
	private static SecretKeySpec key(boolean isGroup, String peer) throws Exception {
		String ecid = Global.getInstance().getSettinfo().getEcid();
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] digest = sha.digest(("im|" + ecid + "|" + chatId(isGroup, peer)).getBytes("UTF-8"));
		byte[] k = new byte[16];
		System.arraycopy(digest, 0, k, 0, 16);
		return new SecretKeySpec(k, "AES");
	}

	private Cipher cipher(int mode, boolean isGroup, String peer, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key(isGroup, peer), new IvParameterSpec(iv));
		return cipher;
	}

	public void encryptText(boolean isGroup, String peer, String text, FhImDataEncryptListener listener) {
		try {
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			byte[] data = cipher(Cipher.ENCRYPT_MODE, isGroup, peer, iv).doFinal((text == null ? "" : text).getBytes("UTF-8"));
			byte[] out = new byte[16 + data.length];
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(data, 0, out, 16, data.length);
			listener.onFinish(Base64.encodeToString(out, Base64.NO_WRAP));
		} catch (Exception e) {
			listener.onFailed("encrypt failed: " + e.getMessage());
		}
	}

	public void decryptText(boolean isGroup, String peer, String text, FhImDataEncryptListener listener) {
		try {
			byte[] all = Base64.decode(text, Base64.DEFAULT);
			// A valid input holds the IV plus at least one block, which is 32 bytes, so 16 bytes
			// or fewer cannot carry any ciphertext and are refused before a cipher is built.
			if (all.length <= 16) {
				listener.onFailed("decrypt failed: no data");
				return;
			}
			byte[] iv = new byte[16];
			System.arraycopy(all, 0, iv, 0, 16);
			byte[] plain = cipher(Cipher.DECRYPT_MODE, isGroup, peer, iv).doFinal(all, 16, all.length - 16);
			listener.onFinish(new String(plain, "UTF-8"));
		} catch (Exception e) {
			listener.onFailed("decrypt failed: " + e.getMessage());
		}
	}

	/** Encrypts the file at path into a temporary file; onFinish gets its path. */
	public void encryptFile(final boolean isGroup, final String peer, final String path,
			final FhImDataEncryptListener listener) {
		new Thread("EncryptAgent") {
			@Override
			public void run() {
				// Output goes to the IM store's temporary name when that service exists, otherwise
				// to a cache file named by nanoTime.
				String out = IMStoreService.instance != null ? IMStoreService.instance.getTmpFilename()
						: new File(Global.getInstance().getContext().getCacheDir(), "enc_" + System.nanoTime()).getAbsolutePath();
				InputStream in = null;
				OutputStream os = null;
				try {
					byte[] iv = new byte[16];
					random.nextBytes(iv);
					in = new FileInputStream(path);
					FileOutputStream fos = new FileOutputStream(out);
					os = fos;
					fos.write(iv);
					os = new CipherOutputStream(fos, cipher(Cipher.ENCRYPT_MODE, isGroup, peer, iv));
					copy(in, os);
					// Closing the CipherOutputStream writes the last padded block; without it the
					// file would be cut short and would not decrypt.
					os.close();
					os = null;
					listener.onFinish(out);
				} catch (Exception e) {
					new File(out).delete();
					listener.onFailed("encrypt file failed: " + e.getMessage());
				} finally {
					closeQuietly(in);
					closeQuietly(os);
				}
			}
		}.start();
	}

	/** Decrypts the file src into dest; onFinish gets dest. src is removed afterwards. */
	public void decryptFile(final boolean isGroup, final String peer, final String src, final String dest,
			final FhImDataEncryptListener listener) {
		new Thread("EncryptAgent") {
			@Override
			public void run() {
				InputStream in = null;
				OutputStream os = null;
				try {
					FileInputStream fis = new FileInputStream(src);
					in = fis;
					byte[] iv = new byte[16];
					int n = 0;
					// read may return fewer bytes than asked for, so this loops until all 16 IV
					// bytes are in; a file shorter than that fails with "no data".
					while (n < 16) {
						int r = fis.read(iv, n, 16 - n);
						if (r < 0) {
							throw new java.io.IOException("no data");
						}
						n += r;
					}
					in = new CipherInputStream(fis, cipher(Cipher.DECRYPT_MODE, isGroup, peer, iv));
					os = new FileOutputStream(dest);
					copy(in, os);
					os.close();
					os = null;
					// The encrypted source is removed only after dest is fully written and closed;
					// on failure src stays and the partial dest is deleted.
					new File(src).delete();
					listener.onFinish(dest);
				} catch (Exception e) {
					new File(dest).delete();
					listener.onFailed("decrypt file failed: " + e.getMessage());
				} finally {
					closeQuietly(in);
					closeQuietly(os);
				}
			}
		}.start();
	}

	/**
	 * Copies in 8 KB chunks until end of stream; closing is left to the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// nothing left to release
			}
		}
	}
}
