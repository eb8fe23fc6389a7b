package com.welmerex.common.components.websocket;

import com.welmerex.common.components.websocket.drafts.Draft;

import java.util.List;

/** 
 * Creates WebSocket instances for an adapter and its drafts.
 * @see WebSocket
 * @see WebSocketImpl
 */
public interface WebSocketFactory {
	/**
	 * Binds a new WebSocket to the adapter, using one draft or a list of drafts.
	 */
	public WebSocket createWebSocket(WebSocketAdapter adapter, Draft draft);
	public WebSocket createWebSocket(WebSocketAdapter adapter, List<Draft> drafts);
}
