package com.welmerex.mobileark.model;

import java.io.Serializable;

/**
 * What a share sends: title, description or text, link, picture address, and for H5 shares the id
 * of the page's callback. The nested kinds hold what an H5 page set for each outside app.
 */
public class ShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Callback of the H5 page that asked for the share; -1 for none. */
	public int callBackId = -1;
	public String title;
	public String desc;
	/** Plain text sent to a chat. */
	public String content;
	public String link;
	public String imgUrl;
	/** WeChat message type ("link", "music", "video"). */
	public String type;
	/** Address of the music or video of a WeChat message. */
	public String dataUrl;
	/** Name of the app or channel the content comes from. */
	public String appName;

	/** Sent to a WeChat friend. */
	public static class WeChatShareInfo extends ShareInfo {
		private static final long serialVersionUID = 1L;
	}

	/** Posted to WeChat moments. */
	public static class TimeLineShareInfo extends ShareInfo {
		private static final long serialVersionUID = 1L;
	}

	/** Sent to a QQ friend. */
	public static class QQShareInfo extends ShareInfo {
		private static final long serialVersionUID = 1L;
	}

	/** Posted to QZone. */
	public static class QZoneShareInfo extends ShareInfo {
		private static final long serialVersionUID = 1L;
	}

	/** Posted to Weibo. */
	public static class SinaWeiboShareInfo extends ShareInfo {
		private static final long serialVersionUID = 1L;
	}
}
