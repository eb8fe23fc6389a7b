/*
 * Serializable holder for one channel, with public fields and two getters. The menu and content
 * lists start empty, so callers can add to them without a null check.
 */
package com.welmerex.mobileark.channel.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个频道（订阅号）：编号、名称、类型、简拼、图标、描述、展示方式、摘要、是否已关注、菜单和内容
 */
public class CMSChannelInfo implements Serializable {

	/**
	 * Fixed, so the serialized form does not depend on a computed class hash.
	 */
	private static final long serialVersionUID = 1L;

	public String channelCode;
	public String channelName;
	public String channelType;
	public String jianpin;
	public String logoUrl;
	public String description;
	public String showType;
	public String summary;
	/** "1" 为已关注 */
	public String isAttention;
	public ArrayList<ChannelMenuInfo> mChannelMenuInfos = new ArrayList<ChannelMenuInfo>();
	public ArrayList<ContentInfo> mContentInfos = new ArrayList<ContentInfo>();

	public String getChannelName() {
		return channelName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
}
