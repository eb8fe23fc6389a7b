package com.welmerex.rtc.service.store.impl;

import java.io.File;

/**
 * The media files (pictures, voice) the IM store keeps by file id in its media folder.
 */
class MediaManager {

	private final IMStoreServiceImpl mImpl;

	MediaManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	/** Whether the media file of fileid is in the store. */
	boolean hasMedia(String fileid) {
		File f = new File(mImpl.getMediaStorePath(fileid));
		return f.exists() && f.length() > 0;
	}
}
