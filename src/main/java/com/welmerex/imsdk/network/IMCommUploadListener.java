package com.welmerex.imsdk.network;

/**
 * Progress and end of one upload, called on the thread of the upload's handler.
 */
public interface IMCommUploadListener {
    public void onUploadProcess(String taskId, long totalBytes, long bytesWritten);

    /**
     * @param errcode 200 为成功
     * @param slices 媒体文件各分片的摘要 (文档上传为 null)
     */
    public void onUploadFinished(String taskId, int errcode, String errmsg, String[] slices);
}
