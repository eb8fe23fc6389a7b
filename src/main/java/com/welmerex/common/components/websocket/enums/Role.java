package com.welmerex.common.components.websocket.enums;

/** Represents one end (client or server) */
public enum Role {
	/** indicates the client-side of a websocket connection*/
	CLIENT,
	/** indicates the server-side of a websocket connection*/
	SERVER
}
