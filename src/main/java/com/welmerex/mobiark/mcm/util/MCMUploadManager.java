/*
 * Keeps a process-wide registry of running document upload posts and their items.
 * MCMDocUploadCallback adds a post before executing it, and the post removes itself in
 * onPostExecute.
 */
package com.welmerex.mobiark.mcm.util;

import com.welmerex.mobiark.mcm.http.MCMHttpFileUploadPost;
import com.welmerex.mobiark.mcm.model.MCMDocUploadItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The document uploads running now, each with the post that sends it.
 */
public class MCMUploadManager {

	private static MCMUploadManager instance;

	/**
	 * Keyed by post, so adding the same post again replaces its item.
	 */
	private final Map<MCMHttpFileUploadPost, MCMDocUploadItem> uploads = new LinkedHashMap<MCMHttpFileUploadPost, MCMDocUploadItem>();

	private MCMUploadManager() {
	}

	/**
	 * Creates the instance on first use. Synchronizing stops two threads from each making one.
	 */
	public static synchronized MCMUploadManager getInstance() {
		if (instance == null) {
			instance = new MCMUploadManager();
		}
		return instance;
	}

	public synchronized void addUpload(MCMDocUploadItem item, MCMHttpFileUploadPost post) {
		uploads.put(post, item);
	}

	public synchronized boolean isPostExist(MCMHttpFileUploadPost post) {
		return uploads.containsKey(post);
	}

	public synchronized MCMDocUploadItem removeUpload(MCMHttpFileUploadPost post) {
		return uploads.remove(post);
	}
}
