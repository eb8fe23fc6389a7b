package com.welmerex.mobileark.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A request goes by POST to https://ip:port/client of the server settings (the server's
 * certificate is not checked), with its "cmd" header and the session cookie; the JSON answer
 * sets the response's result code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpsServer server;
	private volatile String cmd;
	private volatile String cookie;
	private volatile String path;
	private volatile String body;

	@Before
	public void setUp() throws Exception {
		File ks = new File(tmp.getRoot(), "ks.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret")
				.redirectErrorStream(true).start();
		p.waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				path = ex.getRequestURI().getPath();
				cmd = ex.getRequestHeaders().getFirst("cmd");
				cookie = ex.getRequestHeaders().getFirst("Cookie");
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					b.write(buf, 0, n);
				}
				body = b.toString("UTF-8");
				byte[] reply = "{\"resultcode\":\"0\",\"resultmessage\":\"ok\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, reply.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();

		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		OaSetInfo info = new OaSetInfo();
		info.setIp("127.0.0.1");
		info.setPort(server.getAddress().getPort());
		info.setEcid("ec01");
		ServerSet.saveOaSetInfo(info, RuntimeEnvironment.getApplication());
		Global.getInstance().clearSettingInfo();
		GlobalSet.SESSIONID = "s1";
	}

	@After
	public void tearDown() {
		server.stop(0);
		GlobalSet.SESSIONID = "";
	}

	@Test
	public void postsToTheConfiguredServer() throws Exception {
		LogoutRsp rsp = new LogoutRsp();
		new com.welmerex.mobileark.net.HttpHandler(RuntimeEnvironment.getApplication())
				.sendMessage(new LogoutReqEvent(), rsp);
		assertEquals("/client", path);
		assertEquals("LOGOUT", cmd);
		assertEquals("sessionid=s1", cookie);
		assertTrue(body.contains("\"version\":\"3.0\""));
		assertTrue(rsp.isOK());
		assertEquals("ok", rsp.getResultmessage());
	}
}
