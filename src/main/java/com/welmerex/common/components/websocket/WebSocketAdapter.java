package com.welmerex.common.components.websocket;

import com.welmerex.common.components.websocket.enums.Opcode;
import com.welmerex.common.components.websocket.framing.ControlFrame;
import com.welmerex.common.components.websocket.framing.Framedata;

/**
 * Hears what happens on a connection. Calls come on the thread that runs the connection.
 */
public abstract class WebSocketAdapter {

	/**
	 * The opening handshake succeeded.
	 */
	public abstract void onWebsocketOpen(WebSocket conn);

	/**
	 * A whole text message arrived.
	 */
	public abstract void onWebsocketMessage(WebSocket conn, String message);

	/**
	 * Answers a ping with a pong carrying the same payload, as RFC 6455 (5.5.2) asks.
	 */
	public void onWebsocketPing(WebSocket conn, Framedata f) {
		ControlFrame pong = new ControlFrame(Opcode.PONG);
		pong.setPayload(f.getPayloadData());
		conn.sendFrame(pong);
	}

	/**
	 * The peer answered a ping.
	 */
	public abstract void onWebsocketPong(WebSocket conn, Framedata f);

	/**
	 * The connection is closed (or never opened: code is ControlFrame.NEVER_CONNECTED). remote is
	 * true when the peer or the network ended it.
	 */
	public abstract void onWebsocketClose(WebSocket conn, int code, String reason, boolean remote);

	/**
	 * An error occurred; onWebsocketClose follows when it ends the connection.
	 */
	public abstract void onWebsocketError(WebSocket conn, Exception ex);
}
