/*
 * Serializable holder for one notice attachment, with public fields set directly by callers.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * 公告附件：所属公告、附件编号、名称、大小和能否预览
 */
public class AttachmentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String noticeuuid;
	public String attachmentUuid;
	public String attachmentName;
	public String attachmentSize;
	/**
	 * Text rather than a boolean, so callers compare its value.
	 */
	public String isPreview;
}
