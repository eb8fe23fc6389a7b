/*
 * Reports a download's byte progress by file id, then its final result code.
 */
package com.welmerex.rtc.service.store;

/**
 * Progress and result of a document download.
 */
public interface DocumentDownloadListener {

    void DownloadProgress(String fileid, String filename, String localFilepath,
            long filesize, long downloadedBytes);

    void DocumentDownloadListener_onDownloadResult(int result, String fileid,
            String filename, long filesize);
}
