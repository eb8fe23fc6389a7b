package com.welmerex.imsdk.network.impl;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.websocket.WebSocket;
import com.welmerex.common.components.websocket.WebSocketAdapter;
import com.welmerex.common.components.websocket.WebSocketImpl;
import com.welmerex.common.components.websocket.drafts.Draft;
import com.welmerex.common.components.websocket.enums.ReadyState;
import com.welmerex.common.components.websocket.exceptions.WebsocketNotConnectedException;
import com.welmerex.common.components.websocket.framing.ControlFrame;
import com.welmerex.common.components.websocket.framing.Framedata;
import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.imsdk.network.IMCommEventListener;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The IM server connection: a WebSocket to the URL IMCommService builds (the user id and secret
 * in its query log the user in). Only one connection is current; events of an earlier one are
 * dropped. Events reach the listener through IMCommService.runOnUI, and the listener is read
 * when the event runs, so none arrive after setListener(null).
 *
 * The server pushes text frames, each a JSON object whose "type" says what it is:
 * <ul>
 * <li>1 login result: result (200 = logged in), msg</li>
 * <li>2 kicked off: reason</li>
 * <li>3 message: the fields of IMCommNormalMessage (msgid, sender, receiver, group, time, mime,
 * content, ...), as for offline messages</li>
 * <li>4 group members changed: groupId</li>
 * <li>5 online status of contacts changed</li>
 * <li>6 messages read: userId (who read them), msgids</li>
 * <li>7 input status: sender, status</li>
 * <li>8 own other terminals: pc, mobile, mobileforward</li>
 * </ul>
 * The heartbeat is a WebSocket ping; the server's pong is reported as IMComm_onHeartbeat.
 */
public class WebsocketImpl extends WebSocketAdapter {
	private static final String TAG = "WebsocketImpl";
	private static final int CONNECT_TIMEOUT = 20 * 1000;

	public static final int TYPE_LOGIN_RESULT = 1;
	public static final int TYPE_KICKOFF = 2;
	public static final int TYPE_MESSAGE = 3;
	public static final int TYPE_GROUP_MEMBER_CHANGED = 4;
	public static final int TYPE_ONLINE_STATUS_CHANGED = 5;
	public static final int TYPE_MSG_READED = 6;
	public static final int TYPE_INPUT_STATUS = 7;
	public static final int TYPE_SELF_OTHER_STATUS = 8;

	private volatile IMCommEventListener mListener;
	private volatile WebSocketImpl mSocket;

	public void setListener(IMCommEventListener listener) {
		mListener = listener;
	}

	/**
	 * Drops any current connection and opens a new one to url on a thread of its own.
	 */
	public synchronized void connectTo(String url) {
		close();
		final URI uri;
		try {
			uri = URI.create(url);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "bad websocket url " + url, e);
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onConnectResult(false);
				}
			});
			return;
		}
		final WebSocketImpl socket = new WebSocketImpl(this, new Draft());
		mSocket = socket;
		post(new Event() {
			public void fire(IMCommEventListener l) {
				l.IMComm_onConnecting();
			}
		});
		new Thread("IMWebsocket") {
			@Override
			public void run() {
				socket.run(uri, sslSocketFactory(), CONNECT_TIMEOUT);
			}
		}.start();
	}

	public boolean isConnected() {
		WebSocketImpl socket = mSocket;
		return socket != null && socket.isOpen();
	}

	public boolean isConnecting() {
		WebSocketImpl socket = mSocket;
		return socket != null && socket.getReadyState() == ReadyState.NOT_YET_CONNECTED;
	}

	/**
	 * Closes the current connection; its closing is not reported.
	 */
	public synchronized void close() {
		WebSocketImpl socket = mSocket;
		mSocket = null;
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * @throws WebsocketNotConnectedException when there is no open connection
	 */
	public void sendHeartbeat() {
		WebSocketImpl socket = mSocket;
		if (socket == null) {
			throw new WebsocketNotConnectedException();
		}
		socket.sendPing();
	}

	private static SSLSocketFactory sslSocketFactory() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, IMCommService.instance.getSSLTrustManager(), null);
			return context.getSocketFactory();
		} catch (Exception e) {
			Log.e(TAG, "ssl context", e);
			return (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
	}

	@Override
	public void onWebsocketOpen(WebSocket conn) {
		if (conn != mSocket) {
			return;
		}
		Log.d(TAG, "connected");
		post(new Event() {
			public void fire(IMCommEventListener l) {
				l.IMComm_onConnectResult(true);
			}
		});
	}

	@Override
	public void onWebsocketMessage(WebSocket conn, String message) {
		if (conn != mSocket) {
			return;
		}
		IMCommService.instance.setLastReceiveMsgTimestamp();
		final JsonObject json;
		final int type;
		try {
			json = new JsonParser().parse(message).getAsJsonObject();
			type = json.get("type").getAsInt();
		} catch (Exception e) {
			Log.e(TAG, "bad message: " + message, e);
			return;
		}
		switch (type) {
		case TYPE_LOGIN_RESULT: {
			final int result = json.get("result").getAsInt();
			final String msg = json.has("msg") ? json.get("msg").getAsString() : "";
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onLoginResult(result, msg);
				}
			});
			break;
		}
		case TYPE_KICKOFF: {
			final String reason = json.has("reason") ? json.get("reason").getAsString() : "";
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onKickOff(reason);
				}
			});
			break;
		}
		case TYPE_MESSAGE: {
			final IMCommNormalMessage msg = new IMCommNormalMessage();
			// A message whose decryption fails is still handed on, with the failure text as its
			// content, as offline messages are.
			msg.fromJson(json, new FhImDataEncryptListener() {
				@Override
				public void onFinish(String data) {
					deliver(msg);
				}

				@Override
				public void onFailed(String err) {
					Log.e(TAG, "decrypt message failed: " + err);
					deliver(msg);
				}
			});
			break;
		}
		case TYPE_GROUP_MEMBER_CHANGED: {
			final long groupId = json.get("groupId").getAsLong();
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onGroupMemberChanged(groupId);
				}
			});
			break;
		}
		case TYPE_ONLINE_STATUS_CHANGED:
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onOnlineStatusChanged();
				}
			});
			break;
		case TYPE_MSG_READED: {
			final int who = json.get("userId").getAsInt();
			JsonArray ids = json.get("msgids").getAsJsonArray();
			final long[] msgids = IMUtil.getLongArray(ids);
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onMsgReaded(who, msgids);
				}
			});
			break;
		}
		case TYPE_INPUT_STATUS: {
			final int who = json.get("sender").getAsInt();
			final int status = json.get("status").getAsInt();
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onInputStatusChanged(who, status);
				}
			});
			break;
		}
		case TYPE_SELF_OTHER_STATUS: {
			final int pc = json.get("pc").getAsInt();
			final int mobile = json.get("mobile").getAsInt();
			final int mobileforward = json.get("mobileforward").getAsInt();
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onSeltOtherStatus(pc, mobile, mobileforward);
				}
			});
			break;
		}
		default:
			Log.d(TAG, "unknown message type " + type);
			break;
		}
	}

	private void deliver(final IMCommNormalMessage msg) {
		post(new Event() {
			public void fire(IMCommEventListener l) {
				l.IMComm_onNormalMessage(msg);
			}
		});
	}

	@Override
	public void onWebsocketPong(WebSocket conn, Framedata f) {
		if (conn != mSocket) {
			return;
		}
		post(new Event() {
			public void fire(IMCommEventListener l) {
				l.IMComm_onHeartbeat();
			}
		});
	}

	@Override
	public void onWebsocketClose(WebSocket conn, int code, final String reason, boolean remote) {
		if (conn != mSocket) {
			return;
		}
		Log.d(TAG, "closed, code=" + code + ", reason=" + reason);
		if (code == ControlFrame.NEVER_CONNECTED) {
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onConnectResult(false);
				}
			});
		} else {
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onConnectionClosed();
				}
			});
		}
	}

	@Override
	public void onWebsocketError(WebSocket conn, Exception ex) {
		Log.e(TAG, "websocket error", ex);
	}

	private interface Event {
		void fire(IMCommEventListener l);
	}

	/**
	 * Runs the event on the UI thread with the listener set at that time, if any.
	 */
	private void post(final Event event) {
		IMCommService.instance.runOnUI(new Runnable() {
			@Override
			public void run() {
				IMCommEventListener l = mListener;
				if (l != null) {
					event.fire(l);
				}
			}
		});
	}
}
