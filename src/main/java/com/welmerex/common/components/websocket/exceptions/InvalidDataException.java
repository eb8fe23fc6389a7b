package com.welmerex.common.components.websocket.exceptions;

/**
 * Received data that breaks the protocol; the close code tells the peer why the connection ends.
 */
public class InvalidDataException extends Exception {
	private static final long serialVersionUID = 3731842424390998726L;

	private final int closecode;

	public InvalidDataException(int closecode, String message) {
		super(message);
		this.closecode = closecode;
	}

	public int getCloseCode() {
		return closecode;
	}
}
