/*
 * A checked exception carrying an internal error number; for example, exNo 800 gives the message
 * "CusHttpException: 800".
 */
package com.welmerex.mobileark.exception;

/**
 * 网络请求异常，exNo 为内部错误号（800：无会话，需重新登录；900：会话超时）
 */
public class CusHttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private int exNo;

	public CusHttpException(int exNo) {
		super("CusHttpException: " + exNo);
		this.exNo = exNo;
	}

	public int getExNo() {
		return exNo;
	}
}
