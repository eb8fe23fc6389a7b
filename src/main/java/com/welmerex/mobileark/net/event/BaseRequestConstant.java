package com.welmerex.mobileark.net.event;

/**
 * 请求公共常量
 */
public class BaseRequestConstant {

	/** 请求体编码 */
	public static final String CHARSET = "UTF-8";
}
