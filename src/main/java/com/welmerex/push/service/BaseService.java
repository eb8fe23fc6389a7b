/*
 * Base Android service that sends HTTP requests through LightHttpClient and hands each reply to a
 * Handler as a Message whose what is the response's message number and whose obj is the response.
 * Every onStartCommand builds a new HttpHandler and Handler, and mHandler stays null until the
 * first start command, so sendHttpMsg must come after one. Replies flagged as session timeouts are
 * dropped; all others go to initHandler(Message), which subclasses override.
 */
package com.welmerex.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welmerex.mobileark.net.HttpHandler;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.more.LocationReportRsp;

public class BaseService extends Service {

    private static final String TAG = BaseService.class.getSimpleName();

    private Handler mHandler;
    private HttpHandler httpMsgHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        httpMsgHandler = new HttpHandler(getBaseContext());
        initHandler();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The listener posts the message whatever its result flag says, so receivers must check the
     * response status themselves. An exception while starting the request is only printed, and
     * then no message arrives.
     */
    public void sendHttpMsg(final BaseRequest request, final ResponseMsg response) {
        try {
            new LightHttpClient().sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {
                @Override
                public void onReceiveRsp(boolean result) {
                    Message msg = new Message();
                    msg.what = response.getMsgno();
                    msg.obj = response;
                    // mHandler is read when the reply arrives, so after a later start command the
                    // reply goes to the newer Handler.
                    mHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        // With no Looper argument the Handler binds to the looper of the thread running
        // onStartCommand.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean isSessionTimeOut = isSessionTimeOut(msg);
                if (!isSessionTimeOut) {
                    initHandler(msg);
                }
            }
        };
    }

    public void initHandler(Message msg) {

    }

    /**
     * 判断请求状态是否为超时
     *
     * @param msg
     * @return true-超时 false-其他情况
     */
    public static boolean isSessionTimeOut(Message msg) {
        // LocationReportRsp replies are never treated as timed out, and any obj that is not a
        // BaseJsonResponseMsg also yields false.
        if (msg.obj instanceof BaseJsonResponseMsg && (!(msg.obj instanceof LocationReportRsp))) {
            BaseJsonResponseMsg cir = (BaseJsonResponseMsg) msg.obj;
            if (cir.isSessionTimeOut()) {
                return true;
            }
        }
        return false;
    }
}
