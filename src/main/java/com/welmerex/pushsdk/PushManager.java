package com.welmerex.pushsdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Utils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;

/**
 * The app's push channel to its push server (PNS). startPushService registers the device (its
 * ESN) with the server's HTTP address (POST of {"esn","package"} to pnsUrl + "/register") and then
 * keeps a TCP connection to the server's TCP address open: it sends one JSON line
 * {"cmd":"register","esn","package"} and receives one message per line, each
 * "content##pushid##type", which is broadcast to the app's MessageChannelEventBReceiver as a
 * pass-through message. The connection is made again after a failure, 30 s later, until
 * stopPushService. The vendor channels (Xiaomi, Huawei, OPPO, vivo, Meizu) are only remembered
 * as settings; this build has no vendor push library.
 */
public class PushManager {

	private static final long RECONNECT_DELAY = 30 * 1000L;
	private static final int TIMEOUT = 20 * 1000;

	private static PushManager instance;

	private String pnsUrl;
	private String tcpUrl;
	private String esn;
	private volatile boolean running;
	private Thread worker;
	private Socket socket;

	private PushManager() {
	}

	public static synchronized PushManager getPushInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Sets the server addresses and the device's ESN; the flags and log switches of the vendor
	 * SDKs have no use without them.
	 */
	public synchronized void initPush(Context context, String pnsUrl, String tcpUrl, boolean forceTcp, boolean autoStart,
			String esn, boolean logConsole, boolean logFile) {
		this.pnsUrl = pnsUrl;
		this.tcpUrl = tcpUrl;
		this.esn = esn;
	}

	public void setSupportMIPushAblity(Context context, boolean support) {
		Utils.savePreference(context, "support_xiaomi", String.valueOf(support));
	}

	public void setSupportHWPushAblity(Context context, boolean support) {
		Utils.savePreference(context, "support_huawei", String.valueOf(support));
	}

	public void setSupportOppoPushAblity(Context context, boolean support) {
		Utils.savePreference(context, "support_oppo", String.valueOf(support));
	}

	public void setSupportVivoPushAblity(Context context, boolean support) {
		Utils.savePreference(context, "support_vivo", String.valueOf(support));
	}

	public void setSupportMeizuPushAblity(Context context, boolean support) {
		Utils.savePreference(context, "support_meizu", String.valueOf(support));
	}

	/**
	 * Starts the channel in the background. callback gets what 0 once the device is registered,
	 * what 1 with a text when registering failed.
	 */
	public synchronized void startPushService(Context context, final Handler callback, Activity activity) {
		if (running) {
			return;
		}
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		running = true;
		worker = new Thread("pushsdk") {
			@Override
			public void run() {
				boolean registered = false;
				while (running) {
					if (!registered) {
						String error = register(app);
						registered = error == null;
						if (callback != null) {
							Message msg = Message.obtain();
							msg.what = registered ? 0 : 1;
							msg.obj = error;
							callback.sendMessage(msg);
						}
					}
					if (registered) {
						listen(app);
					}
					if (running) {
						try {
							Thread.sleep(RECONNECT_DELAY);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		};
		worker.start();
	}

	public synchronized void stopPushService(Context context) {
		running = false;
		closeSocket();
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	/**
	 * Removes every notification the app has shown.
	 */
	public void cleanallNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	/**
	 * Null when the server took the registration, else why not.
	 */
	private String register(Context context) {
		if (pnsUrl == null || pnsUrl.length() == 0) {
			return "no push server address";
		}
		HttpURLConnection conn = null;
		try {
			JSONObject body = new JSONObject();
			body.put("esn", esn);
			body.put("package", context.getPackageName());
			conn = (HttpURLConnection) new URL(pnsUrl + "/register").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			return status >= 200 && status < 300 ? null : "push server answered " + status;
		} catch (Exception e) {
			return e.getMessage() == null ? e.toString() : e.getMessage();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads messages until the connection ends.
	 */
	private void listen(Context context) {
		InetSocketAddress address = tcpAddress(tcpUrl);
		if (address == null) {
			return;
		}
		try {
			Socket s = new Socket();
			synchronized (this) {
				socket = s;
			}
			s.connect(address, TIMEOUT);
			JSONObject hello = new JSONObject();
			hello.put("cmd", "register");
			hello.put("esn", esn);
			hello.put("package", context.getPackageName());
			OutputStream out = s.getOutputStream();
			out.write((hello.toString() + "\n").getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while (running && (line = in.readLine()) != null) {
				if (line.trim().length() > 0) {
					deliver(context, line.trim());
				}
			}
		} catch (Exception e) {
			Log.e("push connection: " + e.getMessage());
		} finally {
			closeSocket();
		}
	}

	/**
	 * Broadcasts one received message to the app's receiver of the push channel.
	 */
	static void deliver(Context context, String content) {
		Intent intent = new Intent(context.getPackageName() + MessageChannelEventBReceiver.ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(MessageChannelEventBReceiver.EXTRA_MESSAGE, new PushMessage(content, "PNS"));
		context.sendBroadcast(intent);
	}

	/**
	 * "tcp://host:port", "host:port" or an URL with host and port; null when there is no port.
	 */
	static InetSocketAddress tcpAddress(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		String u = url.trim();
		if (!u.contains("://")) {
			u = "tcp://" + u;
		}
		try {
			URI uri = new URI(u);
			if (uri.getHost() == null || uri.getPort() < 0) {
				return null;
			}
			return new InetSocketAddress(uri.getHost(), uri.getPort());
		} catch (Exception e) {
			return null;
		}
	}

	private synchronized void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				// closing anyway
			}
			socket = null;
		}
	}
}
