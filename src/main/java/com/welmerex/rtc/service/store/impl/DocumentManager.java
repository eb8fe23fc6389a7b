package com.welmerex.rtc.service.store.impl;

import com.welmerex.rtc.service.store.DocumentTransferStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of the document transfers of the IM store, by file id.
 */
class DocumentManager {

	private final IMStoreServiceImpl mImpl;
	private final Map<String, DocumentTransferStatus> mStatus = new HashMap<String, DocumentTransferStatus>();

	DocumentManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	private synchronized DocumentTransferStatus statusOf(String fileid) {
		DocumentTransferStatus status = mStatus.get(fileid);
		if (status == null) {
			status = new DocumentTransferStatus();
			status.fileid = fileid;
			mStatus.put(fileid, status);
		}
		return status;
	}

	/** The state of the transfer of fileid; STATUS_NONE when there was none. */
	DocumentTransferStatus getDocTransferStatus(String fileid) {
		return statusOf(fileid);
	}

	/** A download of fileid ended with result (200 done, 5014 cancelled ...). */
	void setDownloadResult(String fileid, int result) {
		DocumentTransferStatus status = statusOf(fileid);
		status.result = result;
		status.status = DocumentTransferStatus.STATUS_FINISHED;
	}

	/** An upload of fileid ended with result (200 done, 5010 cancelled ...). */
	void setUploadResult(String fileid, int result) {
		DocumentTransferStatus status = statusOf(fileid);
		status.result = result;
		status.status = DocumentTransferStatus.STATUS_FINISHED;
	}
}
