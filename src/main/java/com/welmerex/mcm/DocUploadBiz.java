package com.welmerex.mcm;

import com.welmerex.mobileark.net.entity.HttpFileUploadPost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The uploads running now: each queued item with the post that sends it. A post that is no longer
 * registered here stops at its next progress step.
 */
public class DocUploadBiz {

	private static DocUploadBiz instance;

	private final Map<HttpFileUploadPost, DocUploadItem> uploads = new LinkedHashMap<HttpFileUploadPost, DocUploadItem>();

	private DocUploadBiz() {
	}

	public static synchronized DocUploadBiz getInstance() {
		if (instance == null) {
			instance = new DocUploadBiz();
		}
		return instance;
	}

	public synchronized void addUpload(DocUploadItem item, HttpFileUploadPost post) {
		if (post != null) {
			if (item != null) {
				item.setUploadState(DocUploadItem.STATE_UPLOADING);
			}
			uploads.put(post, item);
		}
	}

	public synchronized boolean isPostExist(HttpFileUploadPost post) {
		return post != null && uploads.containsKey(post);
	}

	public synchronized DocUploadItem removeUpload(HttpFileUploadPost post) {
		if (post == null) {
			return null;
		}
		return uploads.remove(post);
	}
}
