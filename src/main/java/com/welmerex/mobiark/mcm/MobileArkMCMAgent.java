/*
 * Gives callers an asynchronous API over the MCM HTTP layer for personal documents: listing a
 * folder, fetching a download or preview URL, and uploading a file. The list and URL calls build a
 * request and an empty response, store the caller's listener in a field, and start an
 * HttpMsgThread. That thread sends both through MCMHttpHandler and then posts the response to
 * mcmHandler, with what set to the response's message number. mcmHandler switches on that number,
 * turns the response into a status code and listener arguments, and calls the stored listener.
 * Uploads go through MCMHttpFileUploadPost and MCMUploadManager instead, and mcmHandler maps codes
 * 1 to 5 onto mUploadListener calls.
 */
package com.welmerex.mobiark.mcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.mobiark.mcm.http.MCMDocUploadCallback;
import com.welmerex.mobiark.mcm.http.MCMHttpFileUploadPost;
import com.welmerex.mobiark.mcm.http.MCMHttpHandler;
import com.welmerex.mobiark.mcm.http.event.BaseRequest;
import com.welmerex.mobiark.mcm.http.event.MCMDocUploadEvent;
import com.welmerex.mobiark.mcm.http.event.MCMGetPersonDocDownloadUrlOrPreviewUrlEvent;
import com.welmerex.mobiark.mcm.http.event.MCMGetPersonDocDownloadUrlOrPreviewUrlRsp;
import com.welmerex.mobiark.mcm.http.event.MCMGetPersonDocumentListEvent;
import com.welmerex.mobiark.mcm.http.event.MCMGetPersonDocumentListRsp;
import com.welmerex.mobiark.mcm.model.MCMDocUploadItem;
import com.welmerex.mobiark.mcm.util.DateUtil;
import com.welmerex.mobiark.mcm.util.MCMUploadManager;
import com.welmerex.mobiark.mcm.util.MCMUtils;
import com.welmerex.mobiark.mcm.util.Utils;
import com.welmerex.mobileark.common.exception.CusHttpException;
import com.welmerex.mobileark.common.http.BaseResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MobileArkMCMAgent {
    /** Order by creation time */
    public static final int TIME_ORDER = 0;
    /** Order by file size */
    public static final int SIZE_ORDER = 1;
    /** Order by file name */
    public static final int NAME_ORDER = 2;
    private Context mContext;
    /**
     * mcmHandler is public, and fileUpload passes this agent to MCMDocUploadCallback, so code
     * outside this class can post upload messages to it.
     */
    public Handler mcmHandler;
    /**
     * Each listener field holds only the listener from the latest call of its kind, so a response
     * arriving after a newer call goes to the newer listener.
     */
    private DocDownloadUrlOrPreviewUrlListener mUrlListener;
    private PersonDocumentListListener mListListener;
    public FileUploadListener mUploadListener;

    @SuppressLint("HandlerLeak")
    public MobileArkMCMAgent(Context context) {
        this.mContext = context;
        // Created without a Looper argument, so it binds to the Looper of the thread running the
        // constructor; that thread must have one, and every listener call below runs on it.
        mcmHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1060:
                        if (mUrlListener != null) {
                            int status = 0;
                            // The cast assumes a message with what 1060 carries the URL response,
                            // since HttpMsgThread sets what from response.getMsgno().
                            MCMGetPersonDocDownloadUrlOrPreviewUrlRsp rsp = (MCMGetPersonDocDownloadUrlOrPreviewUrlRsp) msg.obj;
                            List<String> previewUrl = new ArrayList<>();
                            // A null or empty preview array becomes an empty list; otherwise
                            // Arrays.asList wraps the array in a fixed-size list.
                            if (rsp.getPreviewurl() != null
                                    && rsp.getPreviewurl().length > 0) {
                                previewUrl = Arrays.asList(rsp.getPreviewurl());
                            }
                            // Status is 0 when the response reports OK and -1 otherwise; the
                            // message and URLs are passed either way.
                            if (!rsp.isOK()) {
                                status = -1;
                            }
                            mUrlListener.finishCallBack(status,
                                    rsp.getResultmessage(),
                                    rsp.getDocumenturl(), previewUrl);
                        }
                        break;
                    case 1059:
                        if (mListListener != null) {
                            int status = 0;
                            MCMGetPersonDocumentListRsp rsp = (MCMGetPersonDocumentListRsp) msg.obj;
                            if (!rsp.isOK()) {
                                status = -1;
                            }
                            mListListener.finishCallBack(status,
                                    rsp.getResultmessage(),
                                    rsp.getDocumentList(), rsp.getFolderList());
                        }
                        break;
                    case 5:
                        // Upload in progress, arg1 carries the progress
                        if (mUploadListener != null) {
                            // Status 1 marks an in-progress report; the text comes from the string
                            // resource found through Utils.getResourcesIdentifier.
                            mUploadListener.finishCallBack(1, mContext
                                    .getResources()
                                    .getString(
                                            Utils.getResourcesIdentifier(
                                                    mContext,
                                                    "R.string.mcmsdk_upload_uploading")),
                                    msg.arg1);
                        }
                        break;
                    // Codes 2 and 3 both report status -1 with progress 0 and differ only in the
                    // resource string.
                    case 2:
                        if (mUploadListener != null) {
                            mUploadListener.finishCallBack(-1, mContext
                                    .getResources()
                                    .getString(
                                            Utils.getResourcesIdentifier(
                                                    mContext,
                                                    "R.string.mcmsdk_upload_failed")), 0);
                        }
                        break;
                    // Success reports status 0 with progress fixed at 100.
                    case 1:
                        if (mUploadListener != null) {
                            mUploadListener.finishCallBack(0, mContext
                                    .getResources()
                                    .getString(
                                            Utils.getResourcesIdentifier(
                                                    mContext,
                                                    "R.string.mcmsdk_upload_success")), 100);
                        }
                        break;
                    case 3:
                        if (mUploadListener != null) {
                            mUploadListener.finishCallBack(-1, mContext
                                    .getResources()
                                    .getString(
                                            Utils.getResourcesIdentifier(
                                                    mContext,
                                                    "R.string.mcmsdk_upload_doc_not_exist")), 0);
                        }
                        break;
                    case 4:
                        // Server error, obj carries the message
                        if (mUploadListener != null) {
                            // The server's message text is passed unchanged; msg.obj must be a
                            // String or the cast throws.
                            mUploadListener.finishCallBack(-1,
                                    (String) msg.obj, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Requests the personal document list of a folder.
     */
    public void getPersonDocumentList(Context context,
                                      PersonInfo personInfo, String folderid, int order,
                                      PersonDocumentListListener listListener) {
        // The listener is stored before the thread starts, so a fast response still finds it.
        this.mListListener = listListener;
        MCMGetPersonDocumentListEvent req = new MCMGetPersonDocumentListEvent();
        // An order other than TIME_ORDER, SIZE_ORDER or NAME_ORDER calls no order setter and
        // leaves the request's own setting.
        switch (order) {
            case TIME_ORDER:
                req.setTimeOrder();
                break;
            case SIZE_ORDER:
                req.setSizeOrder();
                break;
            case NAME_ORDER:
                req.setNameOrder();
                break;
            default:
                break;
        }
        // Type "2" is the personal-document code, the same value as FILE_TYPE.PERSON.
        req.type = "2";
        req.folderid = folderid;
        MCMGetPersonDocumentListRsp rsp = new MCMGetPersonDocumentListRsp();
        // If building or starting the thread throws, the error is only printed and the listener is
        // never called.
        try {
            HttpMsgThread httpthread = new HttpMsgThread(context, req, rsp,
                    personInfo);
            httpthread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the download or preview URL of a document.
     *
     * @param documentid        document id
     * @param operatortype      "1" for download, anything else for preview
     */
    public void getDocDownloadUrlOrPreviewUrl(Context context,
                                              PersonInfo personInfo, String documentid, String operatortype,
                                              DocDownloadUrlOrPreviewUrlListener urlListener) {
        this.mUrlListener = urlListener;
        MCMGetPersonDocDownloadUrlOrPreviewUrlEvent urlReq = new MCMGetPersonDocDownloadUrlOrPreviewUrlEvent();
        urlReq.setType("2");
        urlReq.setDocumentid(documentid);
        MCMGetPersonDocDownloadUrlOrPreviewUrlRsp urlRsp = new MCMGetPersonDocDownloadUrlOrPreviewUrlRsp();
        // A null operatortype throws NullPointerException here, before any request is sent.
        if (operatortype.equals("1")) {
            urlReq.setDownloadOp();
            // The response is told which operation was requested: 1 for download, 2 for preview.
            urlRsp.setOperatortype(1);
        } else {
            urlReq.setPreviewOp();
            urlRsp.setOperatortype(2);
        }
        try {
            HttpMsgThread httpthread = new HttpMsgThread(context, urlReq,
                    urlRsp, personInfo);
            httpthread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MCMDocUploadItem getUploadItem(Context context,
                                           PersonInfo settingInfo, String folderid, String foldertype,
                                           String foldername, String field, String filePath, String fileName) {
        // The field argument is stored as the item's MD5; the item starts with state 0, category
        // "loading" and the current time formatted as yyyy-MM-dd HH:mm:ss.
        MCMDocUploadItem item = new MCMDocUploadItem();
        item.setFolderid(folderid);
        item.setFolderType(foldertype);
        item.setFolderName(foldername);
        item.setMd5(field);
        item.setFilePath(filePath);
        item.setFileName(fileName);
        item.setCategoryName("loading");
        item.setUploadState(0);
        item.setCreatetime(DateUtil.formatDate(new Date(),
                "yyyy-MM-dd HH:mm:ss"));
        // settingInfo must be non-null, since its login id and ecid become the item's owner
        // fields.
        item.setOwnAccount(settingInfo.getLoginid());
        item.setEcid(settingInfo.getEcid());
        return item;
    }

    /**
     * Uploads a local file into a personal document folder.
     */
    public void fileUpload(final Context context, final PersonInfo personInfo,
                           String filePath, String folderId, FileUploadListener listener) {
        // The listener is replaced even when the file check below fails, in which case no upload
        // starts and no callback is made.
        this.mUploadListener = listener;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            // The file's MD5 identifies the upload twice: as the item's md5 and as the request's
            // fileid.
            String bigFileMD5 = MCMUtils.getBigFileMD5(filePath);
            MCMDocUploadItem item = getUploadItem(context, personInfo,
                    folderId, "2", "", bigFileMD5, filePath, file.getName());
            MCMDocUploadEvent req = new MCMDocUploadEvent(personInfo);
            req.setFilePath(filePath);
            req.setFileid(bigFileMD5);// file md5
            req.setFileName(file.getName());
            req.setIndex("0");// upload always starts from the beginning
            req.setLength(file.length());
            req.setFoldertype("2");// personal document
            req.setType("checkindex");
            req.setFolderid(folderId);
            req.setFoldername("");
            req.getUrl(personInfo);
            MCMHttpFileUploadPost post = new MCMHttpFileUploadPost(context,
                    personInfo);
            post.setReq(req);
            post.setCallBack(new MCMDocUploadCallback(context, req, item,
                    personInfo, this));
            // The item is registered with MCMUploadManager before execute, so the manager already
            // tracks it when the post begins.
            MCMUploadManager.getInstance().addUpload(item, post);
            post.execute();
        }
    }

    // Sends a request in the background and posts the response to mcmHandler
    private class HttpMsgThread extends Thread {
        private BaseRequest request;
        private BaseResponse response;
        private Context context;
        private PersonInfo settings;

        public HttpMsgThread(Context context, BaseRequest request,
                             BaseResponse response, PersonInfo settings) {
            this.request = request;
            this.response = response;
            this.context = context;
            this.settings = settings;
        }

        /**
         * The message is posted even when sending throws, so the listener still gets the response
         * object in whatever state sending left it, and its isOK result then decides the status.
         */
        public void run() {
            try {
                MCMHttpHandler handler = new MCMHttpHandler(context);
                handler.sendMessage(this.request, this.response, settings);
                Log.d(this.getClass().getSimpleName(), "sendhttp over...");
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof CusHttpException) {
                    CusHttpException cEx = (CusHttpException) e;
                    cEx.getExNo();
                }
            }
            Message msg = new Message();
            // what comes from the response itself, which is how mcmHandler picks the branch and
            // the cast to use.
            msg.what = response.getMsgno();
            msg.obj = response;
            mcmHandler.sendMessage(msg);
        }
    }
}
