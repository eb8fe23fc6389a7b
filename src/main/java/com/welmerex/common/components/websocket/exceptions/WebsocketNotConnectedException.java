package com.welmerex.common.components.websocket.exceptions;

/**
 * this exception indicates that a WebSocket instance which was called has not yet been connected
 */
public class WebsocketNotConnectedException  extends RuntimeException {
	/**
	 * A fixed serial version keeps serialized instances compatible between builds.
	 */
	private static final long serialVersionUID = -785314021592982715L;
}
