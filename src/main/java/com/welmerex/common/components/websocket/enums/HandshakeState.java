package com.welmerex.common.components.websocket.enums;

/** An enum like class which represents the State of an WebSocket*/
public enum HandshakeState {
	/** Handshake matched this Draft successfully  */
	MATCHED,
	/** Handshake does not match this Draft */
	NOT_MATCHED
}
