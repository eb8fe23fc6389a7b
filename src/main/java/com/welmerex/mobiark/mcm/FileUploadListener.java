package com.welmerex.mobiark.mcm;

/**
 * Progress and result of MobileArkMCMAgent.fileUpload: status 1 uploading (progress in
 * percent), 0 done, -1 failed.
 */
public interface FileUploadListener {

	void finishCallBack(int status, String message, int progress);
}
