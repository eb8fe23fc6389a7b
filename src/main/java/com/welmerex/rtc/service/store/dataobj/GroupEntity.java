package com.welmerex.rtc.service.store.dataobj;

/**
 * One group as the IM store keeps it.
 */
public class GroupEntity {

	public long groupId;

	public String name;

	// 群类型："1" 群，"0" 讨论组
	public String type;

	public int creator;

	public int[] members = new int[0];

	// 自己的免打扰状态，1 开启
	public int blockStatus;

	// 服务器最后更新时间
	public long lastUpdate;
}
