package com.welmerex.common.components.websocket;

import com.welmerex.common.components.websocket.drafts.Draft;
import com.welmerex.common.components.websocket.enums.ReadyState;
import com.welmerex.common.components.websocket.exceptions.WebsocketNotConnectedException;
import com.welmerex.common.components.websocket.framing.Framedata;

/**
 * One end of a WebSocket connection.
 */
public interface WebSocket {
	public static final int DEFAULT_PORT = 80;
	public static final int DEFAULT_WSS_PORT = 443;

	/**
	 * Sends a text message in one frame.
	 * @throws WebsocketNotConnectedException when the connection is not open
	 */
	public void send(String text);

	/**
	 * @throws WebsocketNotConnectedException when the connection is not open
	 */
	public void sendFrame(Framedata framedata);

	/**
	 * Sends a ping with an empty payload; the peer answers with a pong.
	 * @throws WebsocketNotConnectedException when the connection is not open
	 */
	public void sendPing();

	/**
	 * Starts the closing handshake with the given status code and reason; a connection still
	 * opening is dropped at once.
	 */
	public void close(int code, String message);

	/**
	 * close with the normal closure code.
	 */
	public void close();

	public boolean isOpen();

	public ReadyState getReadyState();

	public Draft getDraft();
}
