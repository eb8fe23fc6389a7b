/*
 * Stand-in for the app's push server (PNS), which cannot be had; it speaks the protocol of the
 * app's push client (com.welmerex.pushsdk.PushManager). Over HTTP, POST /register with
 * {"esn","package"} registers a device. On its TCP port a device opens a connection, sends one
 * JSON line {"cmd":"register","esn","package"} and then receives one message per line,
 * "content##pushid##type". Messages pushed to a device that is not connected wait until it
 * connects. The back end (BackendServer) starts it and hands out its addresses at log in as
 * "pnsurl" and "pnstcpurl"; it pushes to the devices of an account's sessions.
 */
package com.welmerex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushServer {

	private final Map<String, String> registered = new LinkedHashMap<String, String>();
	private final Map<String, Socket> connections = new LinkedHashMap<String, Socket>();
	private final Map<String, List<String>> waiting = new LinkedHashMap<String, List<String>>();
	private long lastId;
	private HttpServer http;
	private ServerSocket tcp;

	public synchronized void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(BackendServer.HOST, 0), 0);
		http.createContext("/register", this::register);
		http.start();
		tcp = new ServerSocket(0, 50, InetAddress.getByName(BackendServer.HOST));
		final ServerSocket listening = tcp;
		Thread t = new Thread("pns-accept") {
			public void run() {
				while (!listening.isClosed()) {
					try {
						final Socket s = listening.accept();
						Thread device = new Thread("pns-device") {
							public void run() {
								serve(s);
							}
						};
						device.setDaemon(true);
						device.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
		}
		try {
			if (tcp != null) {
				tcp.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		for (Socket s : connections.values()) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		connections.clear();
	}

	/** The HTTP address the client registers with ("pnsurl"). */
	public String getUrl() {
		return "http://" + BackendServer.HOST + ":" + http.getAddress().getPort();
	}

	/** The TCP address the client keeps a connection to ("pnstcpurl"). */
	public String getTcpUrl() {
		return "tcp://" + BackendServer.HOST + ":" + tcp.getLocalPort();
	}

	/** The devices (ESNs) registered, in order. */
	public synchronized List<String> devices() {
		return new ArrayList<String>(registered.keySet());
	}

	/** True while the device holds a connection. */
	public synchronized boolean isConnected(String esn) {
		return connections.containsKey(esn);
	}

	/** Pushes a message of a type (ark_notify, ark_suggestions ...) to a device; returns its push id. */
	public synchronized String push(String esn, String content, String type) {
		String line = content + "##" + (++lastId) + "##" + type;
		List<String> queue = waiting.get(esn);
		if (queue == null) {
			queue = new ArrayList<String>();
			waiting.put(esn, queue);
		}
		queue.add(line);
		flush(esn);
		return String.valueOf(lastId);
	}

	private void register(HttpExchange ex) throws IOException {
		int status = 400;
		try {
			JSONObject b = new JSONObject(new String(BackendServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			if (b.optString("esn").length() > 0) {
				synchronized (this) {
					registered.put(b.getString("esn"), b.optString("package"));
				}
				status = 200;
			}
		} catch (JSONException e) {
			// a bad registration
		}
		ex.sendResponseHeaders(status, -1);
		ex.close();
	}

	private void serve(Socket s) {
		String esn = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			JSONObject hello = new JSONObject(in.readLine());
			esn = hello.optString("esn");
			synchronized (this) {
				if (!"register".equals(hello.optString("cmd")) || !registered.containsKey(esn)) {
					s.close();
					return;
				}
				connections.put(esn, s);
				flush(esn);
			}
			while (in.readLine() != null) {
				// the device sends nothing more; the connection ends when it closes
			}
		} catch (Exception e) {
			// the device has gone
		} finally {
			synchronized (this) {
				if (esn != null && connections.get(esn) == s) {
					connections.remove(esn);
				}
			}
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Writes the device's waiting messages when it is connected. */
	private void flush(String esn) {
		Socket s = connections.get(esn);
		List<String> queue = waiting.get(esn);
		if (s == null || queue == null) {
			return;
		}
		try {
			OutputStream out = s.getOutputStream();
			while (!queue.isEmpty()) {
				out.write((queue.get(0) + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				queue.remove(0);
			}
		} catch (IOException e) {
			connections.remove(esn);
		}
	}
}
