/*
 * Tests MobileArkMCMAgent's personal documents against the document server from MosTestSupport
 * over HTTPS. setUp uses keytool to make a new self-signed RSA key in a PKCS12 store, starts the
 * documents server with it, and points a PersonInfo at its port. Each agent listener pushes an
 * Object[] into results, and result() idles the main looper until one arrives. The tests therefore
 * make one agent call and read one answer at a time. fetch reads the returned addresses with an
 * SSL context that accepts any certificate and host name, since the key is self-signed.
 */
package com.welmerex.mobiark.mcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welmerex.mos.MosTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The personal cloud documents of MobileArkMCMAgent against the document server of the MOS
 * stand-in (HTTPS at the ip and port of the mcm PersonInfo): a file goes up in two steps, shows
 * in the list, and its download and preview addresses serve it; a file already there is not sent
 * again; a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MobileArkMCMAgentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MosTestSupport s;
	private SSLContext trustAll;
	private PersonInfo me;
	private MobileArkMCMAgent agent;
	private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

	@Before
	public void setUp() throws Exception {
		s = new MosTestSupport();
		File ks = new File(tmp.getRoot(), "ks.p12");
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t", "-keyalg",
				"RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true)
				.start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No trust managers are given because the server side only presents its own key.
		ssl.init(kmf.getKeyManagers(), null, null);
		me = new PersonInfo();
		me.setIp("127.0.0.1");
		// startDocuments returns the port it listens on, stored as text because setPort takes a
		// String.
		me.setPort(String.valueOf(s.server.startDocuments(ssl)));
		me.setEcid(MosTestSupport.ECID);
		me.setLoginid("amy");
		me.setPassword("amy-pass");
		agent = new MobileArkMCMAgent(s.app);
		trustAll = SSLContext.getInstance("TLS");
		// An X509TrustManager that checks nothing and names no issuers, used only by fetch.
		trustAll.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private Object[] result() throws Exception {
		// Up to 1000 rounds of 10 ms, about 10 seconds, idling the main looper so callbacks posted
		// to it run.
		for (int i = 0; i < 1000 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails with "no answer" first, because take on an empty queue would block forever.
		assertEquals("no answer", false, results.isEmpty());
		return results.take();
	}

	private void upload(File file) {
		agent.fileUpload(s.app, me, file.getPath(), "-1", new FileUploadListener() {
			public void finishCallBack(int status, String message, int progress) {
				// Calls with status 1 are left out, so each upload queues only its final status,
				// which the tests expect to be 0.
				if (status != 1) {
					results.add(new Object[] { status, message });
				}
			}
		});
	}

	private List<DocumentInfo> list() throws Exception {
		agent.getPersonDocumentList(s.app, me, "-1", MobileArkMCMAgent.NAME_ORDER, new PersonDocumentListListener() {
			public void finishCallBack(int status, String message, java.util.ArrayList<DocumentInfo> documents,
					java.util.ArrayList<FolderInfo> folders) {
				results.add(new Object[] { status, message, documents });
			}
		});
		Object[] got = result();
		// The server's message serves as the failure text if the status is not 0.
		assertEquals(String.valueOf(got[1]), 0, got[0]);
		@SuppressWarnings("unchecked")
		List<DocumentInfo> documents = (List<DocumentInfo>) got[2];
		return documents;
	}

	private Object[] address(String documentId, String operation) throws Exception {
		agent.getDocDownloadUrlOrPreviewUrl(s.app, me, documentId, operation, new DocDownloadUrlOrPreviewUrlListener() {
			public void finishCallBack(int status, String message, String documentUrl, List<String> previewUrl) {
				results.add(new Object[] { status, documentUrl, previewUrl });
			}
		});
		return result();
	}

	private String fetch(String url) throws Exception {
		HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
		conn.setSSLSocketFactory(trustAll.getSocketFactory());
		conn.setHostnameVerifier((host, session) -> true);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// Copies until read returns -1 at the end of the stream.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	@Test
	public void uploadedDocumentIsListedAndServed() throws Exception {
		File file = tmp.newFile("周报.txt");
		Files.write(file.toPath(), "本周完成".getBytes("UTF-8"));
		upload(file);
		assertEquals(0, result()[0]);

		DocumentInfo doc = list().get(0);
		assertEquals("周报.txt", doc.getDocumentname());
		// Operation "1" yields the download address in slot 1; operation "2" yields the preview
		// addresses in slot 2.
		assertEquals("本周完成", fetch((String) address(doc.getDocumentid(), "1")[1]));
		@SuppressWarnings("unchecked")
		List<String> preview = (List<String>) address(doc.getDocumentid(), "2")[2];
		assertEquals("本周完成", fetch(preview.get(0)));
	}

	@Test
	public void knownFileIsNotSentAgainAndWrongPasswordIsRefused() throws Exception {
		File file = tmp.newFile("a.txt");
		Files.write(file.toPath(), "abc".getBytes("UTF-8"));
		upload(file);
		assertEquals(0, result()[0]);
		// Sending the same file again still succeeds, yet the list below holds only one document.
		upload(file);
		assertEquals(0, result()[0]);
		assertEquals(1, list().size());

		// The same person with a changed password must get status -1 and the server's message.
		me.setPassword("guess");
		agent.getPersonDocumentList(s.app, me, "-1", MobileArkMCMAgent.NAME_ORDER, new PersonDocumentListListener() {
			public void finishCallBack(int status, String message, java.util.ArrayList<DocumentInfo> documents,
					java.util.ArrayList<FolderInfo> folders) {
				results.add(new Object[] { status, message });
			}
		});
		Object[] refused = result();
		assertEquals(-1, refused[0]);
		assertEquals("login refused", refused[1]);
	}
}
