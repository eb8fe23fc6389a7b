/*
 * Plain serializable record of one channel menu entry; every field is a public String, so values
 * such as sequ are kept as text.
 */
package com.welmerex.mobileark.channel.object;

import java.io.Serializable;

/**
 * 频道的一个菜单项：所属频道、菜单编号、上级菜单、内容类型、菜单内容、排序、名称和原始地址
 */
public class ChannelMenuInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String channelid;
	public String menuid;
	public String parentid;
	public String contentype;
	public String menuinfo;
	public String sequ;
	public String menuname;
	public String originalurl;
}
