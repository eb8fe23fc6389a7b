/*
 * Serializable carrier for the do-not-disturb window and its users. The fields are public and stay
 * null until set.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 免打扰设置：开始、结束时间和关注人列表
 */
public class NotificationObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public String startTime;
	public String endTime;
	public ArrayList<ConcermedUser> concermedLists;
}
