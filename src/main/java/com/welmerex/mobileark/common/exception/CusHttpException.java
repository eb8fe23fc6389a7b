/*
 * Adds nothing to com.welmerex.mobileark.exception.CusHttpException; its constructor only passes
 * the internal error number up.
 */
package com.welmerex.mobileark.common.exception;

/**
 * 公共网络请求异常，与 com.welmerex.mobileark.exception.CusHttpException 相同
 */
public class CusHttpException extends com.welmerex.mobileark.exception.CusHttpException {

	private static final long serialVersionUID = 1L;

	public CusHttpException(int exNo) {
		super(exNo);
	}
}
