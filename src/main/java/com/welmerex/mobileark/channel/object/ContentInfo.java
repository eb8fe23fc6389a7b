/*
 * Serializable record of one channel content item. ChannelDB writes each field to a column and
 * reads it back, mapping mId to contentid and mThumbImageId to thumb.
 */
package com.welmerex.mobileark.channel.object;

import java.io.Serializable;

/**
 * 频道的一条内容：编号、所属频道、标题、作者、摘要、缩略图、地址、发布时间、评论数、能否评论、
 * 类型和取得时的时间戳
 */
public class ContentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mId;
	public String channelCode;
	public String mTitle;
	public String mAuthor;
	public String mSummary;
	public String mThumbImageId;
	public String mUrl;
	public String mPublishTime;
	public String mCommCount;
	public String mCommentFlg;
	public String type;
	/**
	 * Stored in and read from the column "t".
	 */
	public String mT;
}
