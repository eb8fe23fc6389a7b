package com.welmerex.common.components.websocket;

import com.welmerex.common.components.websocket.drafts.Draft;
import com.welmerex.common.components.websocket.enums.HandshakeState;
import com.welmerex.common.components.websocket.enums.Opcode;
import com.welmerex.common.components.websocket.enums.ReadyState;
import com.welmerex.common.components.websocket.exceptions.InvalidDataException;
import com.welmerex.common.components.websocket.exceptions.WebsocketNotConnectedException;
import com.welmerex.common.components.websocket.framing.ControlFrame;
import com.welmerex.common.components.websocket.framing.DataFrame;
import com.welmerex.common.components.websocket.framing.Framedata;
import com.welmerex.common.components.websocket.framing.PingFrame;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The client end of a WebSocket connection over a socket. run() does the whole life of the
 * connection on the calling thread: connect, opening handshake, then reading frames until the
 * connection closes; the other methods may be called from any thread meanwhile. Text messages
 * are handed to the adapter whole (fragments joined); pings are answered; a binary message or a
 * protocol error fails the connection.
 */
public class WebSocketImpl implements WebSocket {
	/**
	 * How long close() waits for the peer's close frame before dropping the connection, in ms.
	 */
	public static final int CLOSE_TIMEOUT = 5000;
	private static final int MAX_HANDSHAKE_SIZE = 16 * 1024;
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final Charset ASCII = Charset.forName("US-ASCII");

	private final WebSocketAdapter listener;
	private final Draft draft;
	private final Object lock = new Object();
	private final Object writeLock = new Object();
	private volatile ReadyState readyState = ReadyState.NOT_YET_CONNECTED;
	private Socket socket;
	private OutputStream out;
	private int closeCode = ControlFrame.NORMAL;
	private String closeMessage = "";

	public WebSocketImpl(WebSocketAdapter listener, Draft draft) {
		this.listener = listener;
		this.draft = draft;
	}

	/**
	 * Connects to uri (ws:// or wss://, wss sockets made by sslFactory and their host name
	 * checked), waiting at most connectTimeout ms, and runs the connection until it closes. Every
	 * ending, a failed connect included, is reported once through onWebsocketClose.
	 */
	public void run(URI uri, SSLSocketFactory sslFactory, int connectTimeout) {
		InputStream in;
		try {
			String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
			boolean secure = scheme.equals("wss");
			if (!secure && !scheme.equals("ws")) {
				throw new IOException("not a websocket url: " + uri);
			}
			int port = uri.getPort() != -1 ? uri.getPort() : (secure ? DEFAULT_WSS_PORT : DEFAULT_PORT);
			Socket s = secure ? sslFactory.createSocket() : new Socket();
			synchronized (lock) {
				if (readyState != ReadyState.NOT_YET_CONNECTED) {
					s.close();
					return;
				}
				socket = s;
			}
			s.connect(new InetSocketAddress(uri.getHost(), port), connectTimeout);
			if (secure) {
				SSLSocket ssl = (SSLSocket) s;
				ssl.startHandshake();
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.getHost(), ssl.getSession())) {
					throw new SSLPeerUnverifiedException("certificate does not match host " + uri.getHost());
				}
			}
			in = new BufferedInputStream(s.getInputStream());
			out = s.getOutputStream();
			String key = draft.generateKey();
			synchronized (writeLock) {
				out.write(draft.createClientHandshake(uri, key).getBytes(ASCII));
				out.flush();
			}
			Map<String, String> headers = new HashMap<String, String>();
			int status = readHandshakeResponse(in, headers);
			if (draft.acceptHandshakeAsClient(key, status, headers) != HandshakeState.MATCHED) {
				throw new IOException("websocket handshake refused, http status " + status);
			}
			synchronized (lock) {
				if (readyState != ReadyState.NOT_YET_CONNECTED) {
					return;
				}
				readyState = ReadyState.OPEN;
			}
		} catch (Exception e) {
			if (readyState == ReadyState.NOT_YET_CONNECTED) {
				listener.onWebsocketError(this, e);
			}
			closeConnection(ControlFrame.NEVER_CONNECTED, String.valueOf(e.getMessage()), false);
			return;
		}
		listener.onWebsocketOpen(this);
		readFrames(in);
	}

	private void readFrames(InputStream in) {
		Framedata fragment = null;
		while (true) {
			try {
				Framedata f = draft.translateSingleFrame(in);
				Opcode op = f.getOpcode();
				if (op == Opcode.CLOSING) {
					onCloseFrame((ControlFrame) f);
					return;
				} else if (op == Opcode.PING) {
					if (readyState == ReadyState.OPEN) {
						listener.onWebsocketPing(this, f);
					}
				} else if (op == Opcode.PONG) {
					listener.onWebsocketPong(this, f);
				} else if (op == Opcode.CONTINUOUS) {
					if (fragment == null) {
						throw new InvalidDataException(ControlFrame.PROTOCOL_ERROR, "continuation frame without a message");
					}
					fragment.append(f);
					if (fragment.isFin()) {
						deliver(fragment);
						fragment = null;
					}
				} else {
					if (fragment != null) {
						throw new InvalidDataException(ControlFrame.PROTOCOL_ERROR, "new message inside a fragmented one");
					}
					if (f.isFin()) {
						deliver(f);
					} else {
						fragment = f;
					}
				}
			} catch (InvalidDataException e) {
				// Fails the connection: tell the peer why, then drop it.
				listener.onWebsocketError(this, e);
				synchronized (lock) {
					if (readyState == ReadyState.OPEN) {
						readyState = ReadyState.CLOSING;
					}
				}
				try {
					writeFrame(ControlFrame.close(e.getCloseCode(), e.getMessage()));
				} catch (IOException ignored) {
				}
				closeConnection(e.getCloseCode(), e.getMessage(), false);
				return;
			} catch (IOException e) {
				// The stream ended or the socket was closed: after our close frame that ends the
				// closing handshake, otherwise the connection was lost.
				if (readyState == ReadyState.CLOSING) {
					closeConnection(closeCode, closeMessage, false);
				} else {
					closeConnection(ControlFrame.ABNORMAL_CLOSE, String.valueOf(e.getMessage()), true);
				}
				return;
			}
		}
	}

	/**
	 * A close frame from the peer either answers ours or starts the closing handshake, which is
	 * answered with the same code before the connection is dropped.
	 */
	private void onCloseFrame(ControlFrame frame) {
		boolean remote;
		synchronized (lock) {
			remote = readyState == ReadyState.OPEN;
			if (remote) {
				readyState = ReadyState.CLOSING;
			}
		}
		if (remote) {
			try {
				writeFrame(ControlFrame.close(frame.getCloseCode(), frame.getCloseMessage()));
			} catch (IOException ignored) {
			}
			closeConnection(frame.getCloseCode(), frame.getCloseMessage(), true);
		} else {
			closeConnection(closeCode, closeMessage, false);
		}
	}

	private void deliver(Framedata message) throws InvalidDataException {
		if (message.getOpcode() != Opcode.TEXT) {
			throw new InvalidDataException(ControlFrame.REFUSE, "binary messages are not accepted");
		}
		String text;
		try {
			text = UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(message.getPayloadData()).toString();
		} catch (CharacterCodingException e) {
			throw new InvalidDataException(ControlFrame.NO_UTF8, "text message is not utf-8");
		}
		listener.onWebsocketMessage(this, text);
	}

	/**
	 * Reads the answer to the upgrade request up to its empty line; returns the HTTP status and
	 * puts the header fields into headers under lower-case names.
	 */
	private static int readHandshakeResponse(InputStream in, Map<String, String> headers) throws IOException {
		String statusLine = readLine(in);
		String[] parts = statusLine.split(" ");
		int status;
		try {
			status = parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
		} catch (NumberFormatException e) {
			status = -1;
		}
		int size = statusLine.length();
		String line;
		while ((line = readLine(in)).length() > 0) {
			size += line.length();
			if (size > MAX_HANDSHAKE_SIZE) {
				throw new IOException("handshake answer too long");
			}
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
			}
		}
		return status;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b == -1) {
				throw new EOFException("connection closed during handshake");
			}
			if (b != '\r') {
				line.write(b);
			}
			if (line.size() > MAX_HANDSHAKE_SIZE) {
				throw new IOException("handshake line too long");
			}
		}
		return new String(line.toByteArray(), UTF_8);
	}

	private void writeFrame(Framedata frame) throws IOException {
		synchronized (writeLock) {
			if (out == null) {
				throw new IOException("not connected");
			}
			ByteBuffer bytes = draft.createBinaryFrame(frame);
			out.write(bytes.array(), bytes.arrayOffset() + bytes.position(), bytes.remaining());
			out.flush();
		}
	}

	@Override
	public void send(String text) {
		DataFrame frame = new DataFrame(Opcode.TEXT);
		frame.setPayload(ByteBuffer.wrap(text.getBytes(UTF_8)));
		sendFrame(frame);
	}

	@Override
	public void sendFrame(Framedata framedata) {
		if (readyState != ReadyState.OPEN) {
			throw new WebsocketNotConnectedException();
		}
		try {
			writeFrame(framedata);
		} catch (IOException e) {
			listener.onWebsocketError(this, e);
			closeConnection(ControlFrame.ABNORMAL_CLOSE, String.valueOf(e.getMessage()), true);
		}
	}

	@Override
	public void sendPing() {
		sendFrame(new PingFrame());
	}

	@Override
	public void close(int code, String message) {
		boolean connecting;
		synchronized (lock) {
			if (readyState == ReadyState.CLOSING || readyState == ReadyState.CLOSED) {
				return;
			}
			connecting = readyState == ReadyState.NOT_YET_CONNECTED;
			if (!connecting) {
				readyState = ReadyState.CLOSING;
				closeCode = code;
				closeMessage = message;
			}
		}
		if (connecting) {
			closeConnection(code, message, false);
			return;
		}
		try {
			writeFrame(ControlFrame.close(code, message));
		} catch (IOException e) {
			closeConnection(code, message, false);
			return;
		}
		// Drops the connection if the peer does not answer the close frame in time.
		Thread watchdog = new Thread("websocket-close") {
			@Override
			public void run() {
				try {
					Thread.sleep(CLOSE_TIMEOUT);
				} catch (InterruptedException ignored) {
				}
				if (readyState != ReadyState.CLOSED) {
					closeSocket();
				}
			}
		};
		watchdog.setDaemon(true);
		watchdog.start();
	}

	@Override
	public void close() {
		close(ControlFrame.NORMAL, "");
	}

	/**
	 * Ends the connection for good and tells the adapter, once.
	 */
	private void closeConnection(int code, String reason, boolean remote) {
		synchronized (lock) {
			if (readyState == ReadyState.CLOSED) {
				return;
			}
			readyState = ReadyState.CLOSED;
		}
		closeSocket();
		listener.onWebsocketClose(this, code, reason, remote);
	}

	private void closeSocket() {
		Socket s;
		synchronized (lock) {
			s = socket;
		}
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public boolean isOpen() {
		return readyState == ReadyState.OPEN;
	}

	@Override
	public ReadyState getReadyState() {
		return readyState;
	}

	@Override
	public Draft getDraft() {
		return draft;
	}
}
