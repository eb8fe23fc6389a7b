/*
 * Uploads offline log files to a server one at a time, in the background. A start command carrying
 * the marker extra stores the upload URL and the file still being written, flags the queue for
 * reload, and calls startUpLoad. startUpLoad rebuilds the queue when flagged, skips the file being
 * written, deletes empty or unparsable files, and otherwise posts the head file from a worker
 * thread. The worker sends the response to a Handler, which clears the uploading flag and, on
 * success, deletes that file and starts the next one.
 */
package com.welmerex.mobileark.uaa;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welmerex.mobiark.http.UAAHttpHandler;
import com.welmerex.mobiark.http.event.BaseRequest;
import com.welmerex.mobiark.http.event.UAAUploadEvent;
import com.welmerex.mobiark.http.exceptions.CusHttpException;
import com.welmerex.mobiark.http.rsp.BaseResponse;
import com.welmerex.mobiark.http.rsp.UAAUploadRsp;
import com.welmerex.mobiark.http.utils.NetworkUtil;
import com.welmerex.mobiark.utils.UAAFileUtil;
import com.welmerex.mobiark.utils.UAALogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线日志上传服务<br>
 */
public class UAAUploadService extends Service {
    /**
     * The head entry is the file in flight; the handler deletes and removes index 0 on success, so
     * the list must not be reordered while uploading is true.
     */
    private ArrayList<String> tasks;//上传的任务队列
    /**
     * Set by each valid start command and consumed the next time startUpLoad runs while no upload
     * is in flight.
     */
    private boolean needUpdate;
    /**
     * Allows one request at a time; set once the worker thread starts and cleared by every handled
     * message.
     */
    private boolean uploading;
    private UAAFileUtil fileUtil;
    private Handler mHandler;
    /**
     * File still being appended to; it is skipped, not deleted.
     */
    private String mCurrentFilePath;
    private String mUrl;
    /**
     * A start intent is acted on only when its extra under this key holds this same string.
     */
    public static final String newTask = "newtask";//用于判断传入intent有效性的字段

    @Override
    public void onCreate() {
        tasks = new ArrayList<>();
        needUpdate = false;
        uploading = false;
        super.onCreate();
        initHandler();
        fileUtil = UAAFileUtil.getInstance(getApplicationContext());
    }

    /**
     * 初始化消息处理器，上传成功后删除已上传文件并继续下一个任务
     */
    private void initHandler() {
        //主线程处理
        mHandler = null;
        // Built in onCreate, so messages run on the service's main thread, which keeps them
        // serialised with onStartCommand and startUpLoad.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Every message here ends the upload in flight, whatever its result.
                uploading = false;
                // msg.what comes from the response's getMsgno(); any value other than 1 only ends
                // the upload and leaves the file queued.
                switch (msg.what) {
                    case 1:
                        UAAUploadRsp rsp = (UAAUploadRsp) msg.obj;
                        // A non-OK response keeps the file at the head of tasks; it is tried again
                        // only when startUpLoad next runs.
                        if (rsp.isOK()) {
                            fileUtil.deleteFile(tasks.get(0));
                            tasks.remove(0);
                            uploading = false;
                            startUpLoad();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int starId) {
        UAALogUtil.d("UAA UPLOAD SERVICE: start");
        if (intent != null && newTask.equals( intent.getStringExtra(newTask))) {
            needUpdate = true;
            mUrl = intent.getStringExtra("url");
            mCurrentFilePath = intent.getStringExtra("currentFilePath");
            startUpLoad();
        }
        return super.onStartCommand(intent, flags, starId);
    }

    /**
     * 需要更新时从文件系统重新读取任务队列。<br>
     * 跳过当前正在写入的文件，删除无日志内容或格式错误的文件，<br>
     * 其余文件逐个上传到服务器。
     */
    private void startUpLoad() {
        if (uploading) {//正在上传
            UAALogUtil.d("UAA UPLOAD SERVICE: uploading");
        } else {//未在上传
            if (needUpdate) {//文件更新时
                // The queue is rebuilt from checkFile() rather than merged, so stale entries are
                // dropped.
                tasks.clear();
                //从文件系统中全新读取
                tasks.addAll(UAAFileUtil.getInstance(getApplicationContext()).checkFile());
                needUpdate = false;
                UAALogUtil.d("UAA UPLOAD SERVICE: task added "+ tasks.size() + " remains");
            }
            UAALogUtil.d("UAA UPLOAD SERVICE: "+ tasks.size() + "task remains");
            if (!tasks.isEmpty()) {
                // Any failure here, such as an unreadable file, bad JSON or a missing key, falls
                // to the catch, which deletes the head file and moves on; each recursive call
                // removes one entry, so recursion depth is bounded by the queue length.
                try {
                    // The file being written is only dropped from the list; it comes back on a
                    // later reload.
                    if (tasks.get(0).equals(mCurrentFilePath)) {
                        tasks.remove(0);
                        startUpLoad();
                    } else {
                        //查询文件读取上传
                        JSONObject uploadInfo=new JSONObject(fileUtil.readFile(tasks.get(0)));
                        //向上传json中补充网络数据
                        JSONObject clientInfo= uploadInfo.getJSONObject("clientinfo");
                        // optString returns an empty string for a missing key, so a network type
                        // is added only when the file has none.
                        if(clientInfo.optString("network").length()>0){
                            //如果文件中已有不做处理
                        }else {
                            clientInfo.put("network",NetworkUtil.getCurrentNetworkType(getApplicationContext()));
                            uploadInfo.put("clientinfo",clientInfo);
                        }
                        JSONArray normallog=uploadInfo.getJSONArray("normallog");
                        JSONArray customlog=uploadInfo.getJSONArray("customlog");
                        JSONArray errorinfo=uploadInfo.getJSONArray("errorinfo");
                        // isNull(0) is also true for an empty array, so a file whose three arrays
                        // are all empty is deleted without being sent.
                        if(normallog.isNull(0)&&customlog.isNull(0)&&errorinfo.isNull(0)){
                            fileUtil.deleteFile(tasks.get(0));
                            tasks.remove(0);
                            UAALogUtil.d("UAA UPLOAD SERVICE: empty task");
                            startUpLoad();
                        }else{
                            UAAUploadEvent req = new UAAUploadEvent(mUrl, uploadInfo);
                            UAAUploadRsp rsp = new UAAUploadRsp();
                            new HttpMsgThread(getApplicationContext(), req, rsp).start();
                            // Setting this after start() is still in time, because the handler's
                            // reply runs on this same thread only after this method returns.
                            uploading = true;
                        }
                    }
                } catch (Exception e) {
                    //Json格式问题 删除文件
                    fileUtil.deleteFile(tasks.get(0));
                    tasks.remove(0);
                    startUpLoad();
                }

            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 执行HTTP请求的线程
     *
     */
    private class HttpMsgThread extends Thread {
        private BaseRequest request;
        private BaseResponse response;
        private Context context;

        public HttpMsgThread(Context context, BaseRequest request,
                             BaseResponse response) {
            this.request = request;
            this.response = response;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                UAAHttpHandler httpHandler = new UAAHttpHandler(context);
                // 执行HTTP请求
                httpHandler.sendMessage(request, response);
                UAALogUtil.d("UAA UPLOAD SERVICE: send http");
            } catch (Exception cex) {
                cex.printStackTrace();
                if (cex instanceof CusHttpException) {
                    CusHttpException cEx = (CusHttpException) cex;
                    int exNo = cEx.getExNo();
                }
            }

            // Reached even after an exception, so the handler always gets a message and the
            // uploading flag is always cleared.
            UAALogUtil.d("UAA UPLOAD SERVICE: rsp " +response.getResultcode());
            Message msg = new Message();
            msg.what = response.getMsgno();
            msg.obj = response;
            mHandler.sendMessage(msg);
        }
    }

}
