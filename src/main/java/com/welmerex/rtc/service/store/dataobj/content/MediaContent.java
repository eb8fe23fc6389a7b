package com.welmerex.rtc.service.store.dataobj.content;

/**
 * A message content that carries an uploaded media file; the store fills these from the file it
 * is about to send.
 */
public interface MediaContent {

    void setFileId(String fileId);

    void setFilename(String fileName);

    void setFilesize(long fileSize);

    void setFileSlices(String fileSlices);

    // 缩略图（gif 第一帧）的分片
    void setFileFirstfirsSlices(String sFileSlices);

    void setFileEmojicode(String sEmojicode);
}
