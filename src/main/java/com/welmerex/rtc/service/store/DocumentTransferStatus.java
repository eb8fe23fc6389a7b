package com.welmerex.rtc.service.store;

/**
 * State of one document transfer, kept by the store's document manager per file id.
 */
public class DocumentTransferStatus {

    public static final int STATUS_NONE = 0;

    public static final int STATUS_UPLOADING = 1;

    public static final int STATUS_DOWNLOADING = 2;

    public static final int STATUS_FINISHED = 3;

    public String fileid;

    public int status = STATUS_NONE;

    public long totalBytes;

    public long transferredBytes;

    // 最后一次结果码，200 成功；5010 取消上传；5014 取消下载
    public int result;
}
