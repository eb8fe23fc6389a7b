package com.welmerex.common.components.websocket;

import com.welmerex.common.components.websocket.drafts.Draft;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

/** 
 * Server-side factory that creates WebSocketImpl instances and wraps socket channels.
 * @see WebSocketImpl
 */
public interface WebSocketServerFactory extends WebSocketFactory {
	/**
	 * Narrows the return type to WebSocketImpl, so server code gets the implementation directly.
	 */
	public WebSocketImpl createWebSocket(WebSocketAdapter adapter, Draft draft);
	public WebSocketImpl createWebSocket(WebSocketAdapter adapter, List<Draft> drafts);

	/**
	 * Returns the channel the server reads and writes through for this connection.
	 */
	public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException;

	public void close();
}
