/*
 * Plain holder of event statistics for one application; every field is a public string, including
 * the count itself.
 */
package com.welmerex.mobileark.net.obj;

public class RemindEventStatisticInfo {
	/**
	 * 应用类型
	 */
	public String apptype;
	/**
	 * 应用id或者为empty
	 */
	public String appid;
	/**
	 * 应用名称
	 */
	public String appname;
	/**
	 * 日志类型
	 */
	public String eventtype;
	/**
	 * 事件条数
	 */
	public String number;
	
}
