package com.welmerex.mobiark.http.exceptions;

/**
 * A failed request of the SDK's HTTP layer, with its error number (the values of
 * com.welmerex.mobileark.exception.CusHttpException: 800 no server address, 900 session timed out).
 */
public class CusHttpException extends Exception {

	private static final long serialVersionUID = -5016573318201547219L;

	private final int exNo;

	public CusHttpException(int exNo) {
		super("CusHttpException: " + exNo);
		this.exNo = exNo;
	}

	public int getExNo() {
		return exNo;
	}
}
