package com.welmerex.common.components.websocket.enums;

/** An enum like class which represents the State of an WebSocket*/
public enum ReadyState {
	/** ReadyState in this state is not used for websockets yet */
	NOT_YET_CONNECTED,
	/** The ReadyState of the connection is in an open state*/
	OPEN,
	/** The ReadyState of the connection is in an closing state*/
	CLOSING,
	/** The ReadyState of this object is in an closed state*/
	CLOSED
}
