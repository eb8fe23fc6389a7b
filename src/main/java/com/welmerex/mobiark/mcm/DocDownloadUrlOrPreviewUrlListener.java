package com.welmerex.mobiark.mcm;

import java.util.List;

/**
 * Result of MobileArkMCMAgent.getDocDownloadUrlOrPreviewUrl: status 0 success, -1 failure.
 */
public interface DocDownloadUrlOrPreviewUrlListener {

	void finishCallBack(int status, String message, String documentUrl, List<String> previewUrl);
}
