package com.welmerex.mobileark.localability.commonability;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.NoticeUploadEvent;
import com.welmerex.mobileark.net.rsp.NoticeFileUpLoadRsp;
import com.welmerex.util.FileUtils;

import java.io.File;

/**
 * Uploads a file of an H5 page to the server with the resumable file protocol: a "checkindex"
 * request asks whether and from where the file is needed, then "noticefile" sends it from that
 * point. The server keeps the file under its MD5, which is the id the page gets back.
 */
class FileUploader {
    private static final String TYPE_CHECK = "checkindex";
    private static final String TYPE_SEND = "noticefile";

    private final String path;
    private final String folderId;
    private final CommonAbilityCallBack callBack;
    private String fileId;

    /** folderId (may be null) is where the server keeps the file. */
    FileUploader(String path, String folderId, CommonAbilityCallBack callBack) {
        this.path = path;
        this.folderId = folderId;
        this.callBack = callBack;
    }

    void start() {
        File file = new File(path);
        if (!file.isFile()) {
            finish(false, "file not found");
            return;
        }
        fileId = FileUtils.getBigFileMD5(path);
        send(TYPE_CHECK, "");
    }

    private void send(final String type, String index) {
        File file = new File(path);
        NoticeUploadEvent request = new NoticeUploadEvent();
        request.setFileid(fileId);
        request.setLength(file.length());
        request.setFileName(file.getName());
        request.setType(type);
        request.setIndex(index);
        request.setFilePath(path);
        request.setLoginid(GlobalSet.LOGIN_ID);
        request.setEcid(Global.getInstance().getSettinfo().getEcid());
        request.setToken(GlobalSet.secrettoken);
        if (folderId != null) {
            request.setFolderid(folderId);
        }
        final NoticeFileUpLoadRsp response = new NoticeFileUpLoadRsp();
        response.setType(type);
        new LightHttpClient().sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {
            @Override
            public void onReceiveRsp(boolean ok) {
                if (!ok) {
                    finish(false, response.getResultmessage());
                } else if (TYPE_CHECK.equals(type)) {
                    if ("0".equals(response.getResultcode())) {
                        // the server has the whole file already
                        finish(true, fileId);
                    } else if ("1".equals(response.getResultcode()) && response.getUpLoadIndex().length() > 0) {
                        send(TYPE_SEND, response.getUpLoadIndex());
                    } else {
                        finish(false, response.getResultmessage());
                    }
                } else if (response.isOK()) {
                    finish(true, fileId);
                } else {
                    finish(false, response.getResultmessage());
                }
            }
        });
    }

    private void finish(boolean success, String message) {
        ResultHolder result = new ResultHolder();
        result.success = success;
        result.resultMessage = message == null ? "" : message;
        callBack.onCallBack(result);
    }
}
