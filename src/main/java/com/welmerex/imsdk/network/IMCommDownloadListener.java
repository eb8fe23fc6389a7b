package com.welmerex.imsdk.network;

/**
 * Progress and end of one download, called on the thread of the download's handler.
 */
public interface IMCommDownloadListener {
    public void onDownloadProcess(String taskId, long totalBytes, long writtenBytes);

    /**
     * @param errcode 200 为成功
     */
    public void onDownloadFinished(String taskId, int errcode, String errmsg);
}
