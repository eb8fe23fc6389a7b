/*
 * Sends voice call state changes (start, reject, cancel, timeout, busy, join, leave) to the IM
 * server and reports each outcome back to the caller through Android Handlers. Each of these
 * static methods starts its own Thread and builds the matching request object. It runs the request
 * through a new DefaultFhClient aimed at Constants.IMURL, counts only response code "1" as
 * success, and posts one Message to either the ok Handler or the error Handler. voipCheckIsCalled
 * works differently: it uses the RxJava/Retrofit service to ask whether a call is waiting and
 * passes a hit to VoipPushManager on the main thread. The only shared state is the lazily created
 * singleton field.
 */
package com.welmerex.mos.voip;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.yuntx.voip.VoipPushManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.retrofit.CheckIsCalledRequest;
import com.welmerex.mobileark.net.retrofit.HttpManager;
import com.welmerex.mobileark.net.retrofit.IMHttpService;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.voip.model.VoipMsgPushModel;
import com.welmerex.mos.voip.request.VoipCallingAddRequest;
import com.welmerex.mos.voip.request.VoipCallingBusyRequest;
import com.welmerex.mos.voip.request.VoipCallingCancelRequest;
import com.welmerex.mos.voip.request.VoipCallingJoinRequest;
import com.welmerex.mos.voip.request.VoipCallingOutRequest;
import com.welmerex.mos.voip.request.VoipCallingOvertimeRequest;
import com.welmerex.mos.voip.request.VoipCallingRejectRequest;
import com.welmerex.mos.voip.response.VoipCallingAddResponse;
import com.welmerex.mos.voip.response.VoipCallingBusyResponse;
import com.welmerex.mos.voip.response.VoipCallingCancelResponse;
import com.welmerex.mos.voip.response.VoipCallingJoinResponse;
import com.welmerex.mos.voip.response.VoipCallingOutResponse;
import com.welmerex.mos.voip.response.VoipCallingOvertimeResponse;
import com.welmerex.mos.voip.response.VoipCallingRejectResponse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MAVoipManager
{
    /**
     * Stays null until the first getInstance call, then holds the same instance for as long as the
     * class is loaded.
     */
    private static MAVoipManager ourInstance = null;

    /**
     * Creates the instance on first use and returns it after that; none of the static call methods
     * below read this instance.
     */
    public static MAVoipManager getInstance()
    {
        if(null == ourInstance)
        {
            ourInstance = new MAVoipManager();
        }

        return ourInstance;
    }

    private static final String TAG = MAVoipManager.class.getSimpleName();
    //发起语音电话
    public static void voipCallingAdd(final Handler okNotify, final Handler errorNotify,
                                      final String username, final String meetingid, final String imaccount, final String usercount, final String calleds, final String meetingtype,
                                      final String meetingmsg, final GoMessageChatActivityInfo goMessageChatActivityInfo, final ArrayList<IMGroupMemberInfo> particpantList)
    {
        // Returns right away: the request runs on a new Thread, so the caller is never blocked and
        // learns the result only through the Handlers.
        Log.i(TAG, "voipCallingAdd : mtgId = " + meetingid);

        new Thread() {
            public void run() {
                boolean isOK;
                // A fresh Message is made for every call and is sent to at most one Handler, so it
                // is never posted twice.
                Message mes = new Message();

                // Each call builds its own client for the IM URL with the json format; no client
                // or connection is shared between calls or threads.
                DefaultFhClient client = new DefaultFhClient(Constants.IMURL, null, null, "json", false);

                try {
                    // The constructor receives meetingtype before calleds, which is the reverse of
                    // this method's parameter order, so keep that order in mind when changing
                    // either signature.
                    VoipCallingAddRequest request = new VoipCallingAddRequest(username, meetingid,imaccount,usercount,meetingtype,calleds,meetingmsg,goMessageChatActivityInfo,particpantList);

                    VoipCallingAddResponse response = client.execute(request);

                    // A null response, any code other than "1" (compared ignoring case), and any
                    // thrown exception all end on the error path.
                    if (null != response) {
                        String code = response.getCode();
                        if("1".equalsIgnoreCase(code))
                        {
                            isOK = true;
                            mes.obj = response;
                        }
                        else
                        {
                            isOK = false;
                            // Unlike the other methods, add attaches the whole response to a
                            // failure message, so errorNotify can inspect the server's code and
                            // text itself; a null response or an exception leaves obj null.
                            mes.obj = response;
                        }
                    }
                    else
                    {
                        isOK = false;
                    }
                }
                catch(Exception e)
                {
                    isOK = false;
                    // The exception text is read but not stored, so after an exception errorNotify
                    // gets only VOIP_CALLING_ADD_ERROR with a null obj and no description.
                    e.getMessage();
                    if (e instanceof ApiException) {
                        ApiException ae = (ApiException)e;
                        ae.getErrMsg();
                    }
                }

                // Example: code "1" sends VOIP_CALLING_ADD_OK with the response to okNotify; code
                // "0" sends VOIP_CALLING_ADD_ERROR, also carrying the response, to errorNotify.
                if (isOK)
                {
                    mes.what = Constants.VOIP_CALLING_ADD_OK;

                    // Passing a null Handler simply drops that outcome; failures are still logged
                    // before the Handler check.
                    if (null != okNotify)
                    {
                        okNotify.sendMessage(mes);
                    }
                }
                else
                {
                    Log.e(TAG, "voipCallingAdd fail");

                    mes.what = Constants.VOIP_CALLING_ADD_ERROR;

                    if (null != errorNotify)
                    {
                        errorNotify.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    //拒绝语音电话
    public static void voipCallingReject(final Handler okNotify, final Handler errorNotify, final String username, final String meetingid)
    {
        // Same thread-and-Handler flow as voipCallingAdd, except that failures carry a text error
        // instead of the response.
        Log.i(TAG, "voipCallingReject : mtgId = " + meetingid);

        new Thread() {
            public void run() {
                boolean isOK;
                // Starts null and is filled only on the failure paths, from the response text or
                // from the exception.
                String error = null;
                Message mes = new Message();

                DefaultFhClient client = new DefaultFhClient(Constants.IMURL, null, null, "json", false);

                try {
                    VoipCallingRejectRequest request = new VoipCallingRejectRequest(username, meetingid);

                    VoipCallingRejectResponse response = client.execute(request);

                    if (null != response) {
                        String code = response.getCode();
                        if("1".equalsIgnoreCase(code))
                        {
                            isOK = true;

                            mes.obj = response;
                        }
                        else
                        {
                            isOK = false;

                            // The server text is taken from getMessage, with getMsg as the
                            // fallback when it is null or blank. For example, message "  " and msg
                            // "rejected" give "rejected"; if both are blank, the error may stay
                            // blank or null.
                            error = response.getMessage();

                            if(error == null || error.trim().length() == 0)
                            {
                                error = response.getMsg();
                            }
                        }
                    }
                    else
                    {
                        isOK = false;
                    }
                }
                catch(Exception e)
                {
                    // The generic exception text is kept unless the exception is an ApiException,
                    // whose getErrMsg then replaces it, so the server-side error text wins.
                    error = e.getMessage();

                    isOK = false;

                    if (e instanceof ApiException) {
                        ApiException ae = (ApiException)e;
                        error = ae.getErrMsg();
                    }
                }

                if (isOK)
                {
                    // A success message carries the response object in obj, so okNotify can read
                    // the server fields.
                    mes.what = Constants.VOIP_CALLING_REJECT_OK;

                    if (null != okNotify)
                    {
                        okNotify.sendMessage(mes);
                    }
                }
                else
                {
                    Log.e(TAG, "voipCallingReject fail");

                    mes.what = Constants.VOIP_CALLING_REJECT_ERROR;
                    // Overwrites obj, so every failure message carries a String, possibly null,
                    // rather than the response. A handler must not cast obj to the response type
                    // for this what code.
                    mes.obj = error;

                    if (null != errorNotify)
                    {
                        errorNotify.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    //取消 语音电话
    public static void voipCallingCancel(final Handler okNotify, final Handler errorNotify, final String username, final String meetingid)
    {
        // Same flow as voipCallingReject; it reports VOIP_CALLING_CANCEL_OK with the response, or
        // VOIP_CALLING_CANCEL_ERROR with the error string.
        Log.i(TAG, "voipCallingCancel : mtgId = " + meetingid);

        new Thread() {
            public void run() {
                boolean isOK;
                String error = null;
                Message mes = new Message();

                DefaultFhClient client = new DefaultFhClient(Constants.IMURL, null, null, "json", false);

                try {
                    VoipCallingCancelRequest request = new VoipCallingCancelRequest(username, meetingid);

                    VoipCallingCancelResponse response = client.execute(request);

                    if (null != response) {
                        String code = response.getCode();
                        if("1".equalsIgnoreCase(code))
                        {
                            isOK = true;

                            mes.obj = response;
                        }
                        else
                        {
                            isOK = false;

                            // Uses the same getMessage-then-getMsg fallback as reject, so a blank
                            // message field still yields the getMsg text.
                            error = response.getMessage();

                            if(error == null || error.trim().length() == 0)
                            {
                                error = response.getMsg();
                            }
                        }
                    }
                    else
                    {
                        isOK = false;
                    }
                }
                catch(Exception e)
                {
                    error = e.getMessage();

                    isOK = false;

                    if (e instanceof ApiException) {
                        ApiException ae = (ApiException)e;
                        error = ae.getErrMsg();
                    }
                }

                if (isOK)
                {
                    mes.what = Constants.VOIP_CALLING_CANCEL_OK;

                    if (null != okNotify)
                    {
                        okNotify.sendMessage(mes);
                    }
                }
                else
                {
                    Log.e(TAG, "voipCallingCancel fail");

                    mes.what = Constants.VOIP_CALLING_CANCEL_ERROR;
                    // The failure obj is the error text, or null when the response was null and no
                    // exception was thrown.
                    mes.obj = error;

                    if (null != errorNotify)
                    {
                        errorNotify.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    //语音电话超时
    public static void voipCallingOvertime(final Handler okNotify, final Handler errorNotify, final String username, final String meetingid)
    {
        // Same flow as voipCallingReject; it reports VOIP_CALLING_OVERTIME_OK or
        // VOIP_CALLING_OVERTIME_ERROR.
        Log.i(TAG, "voipCallingOvertime : mtgId = " + meetingid);

        new Thread() {
            public void run() {
                boolean isOK;
                String error = null;
                Message mes = new Message();

                DefaultFhClient client = new DefaultFhClient(Constants.IMURL, null, null, "json", false);

                try {
                    VoipCallingOvertimeRequest request = new VoipCallingOvertimeRequest(username, meetingid);

                    VoipCallingOvertimeResponse response = client.execute(request);

                    if (null != response) {
                        String code = response.getCode();
                        if("1".equalsIgnoreCase(code))
                        {
                            isOK = true;

                            mes.obj = response;
                        }
                        else
                        {
                            isOK = false;

                            error = response.getMessage();

                            if(error == null || error.trim().length() == 0)
                            {
                                error = response.getMsg();
                            }

                        }
                    }
                    else
                    {
                        isOK = false;
                    }

                }
                catch(Exception e)
                {
                    // Any exception, including one from building the request, lands here and ends
                    // on the error Handler; nothing is thrown back to the caller, which has
                    // already returned.
                    error = e.getMessage();

                    isOK = false;

                    if (e instanceof ApiException) {
                        ApiException ae = (ApiException)e;
                        error = ae.getErrMsg();
                    }
                }

                if (isOK)
                {
                    mes.what = Constants.VOIP_CALLING_OVERTIME_OK;

                    if (null != okNotify)
                    {
                        okNotify.sendMessage(mes);
                    }
                }
                else
                {
                    Log.e(TAG, "voipCallingOvertime fail");

                    mes.what = Constants.VOIP_CALLING_OVERTIME_ERROR;
                    mes.obj = error;

                    if (null != errorNotify)
                    {
                        errorNotify.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    //语音电话忙线
    public static void voipCallingBusy(final Handler okNotify, final Handler errorNotify, final String username, final String meetingid)
    {
        // Same flow as voipCallingReject, but the result codes are written as numbers rather than
        // Constants.
        Log.i(TAG, "voipCallingBusy : mtgId = " + meetingid);

        new Thread() {
            public void run() {
                boolean isOK;
                String error = null;
                Message mes = new Message();

                DefaultFhClient client = new DefaultFhClient(Constants.IMURL, null, null, "json", false);

                try {
                    VoipCallingBusyRequest request = new VoipCallingBusyRequest(username, meetingid);

                    VoipCallingBusyResponse response = client.execute(request);

                    if (null != response) {
                        String code = response.getCode();
                        if("1".equalsIgnoreCase(code))
                        {
                            isOK = true;

                            mes.obj = response;
                        }
                        else
                        {
                            isOK = false;

                            error = response.getMessage();

                            if(error == null || error.trim().length() == 0)
                            {
                                error = response.getMsg();
                            }

                        }
                    }
                    else
                    {
                        isOK = false;
                    }

                }
                catch(Exception e)
                {
                    error = e.getMessage();

                    isOK = false;

                    if (e instanceof ApiException) {
                        ApiException ae = (ApiException)e;
                        error = ae.getErrMsg();
                    }
                }

                if (isOK)
                {
                    // 4007 on success and 4008 on failure are literal values, so a receiving
                    // handler must switch on exactly these numbers for busy results.
                    mes.what = 4007;

                    if (null != okNotify)
                    {
                        okNotify.sendMessage(mes);
                    }
                }
                else
                {
                    Log.e(TAG, "voipCallingBusy fail");

                    mes.what = 4008;
                    mes.obj = error;

                    if (null != errorNotify)
                    {
                        errorNotify.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    //加入语音电话
    public static void voipCallingJoin(final Handler okNotify, final Handler errorNotify, final String username, final String meetingid)
    {
        // Same flow as voipCallingReject; it reports VOIP_CALLING_JOIN_OK or
        // VOIP_CALLING_JOIN_ERROR.
        Log.i(TAG, "voipCallingJoin : mtgId = " + meetingid);

        new Thread() {
            public void run() {
                boolean isOK;
                String error = null;
                Message mes = new Message();

                DefaultFhClient client = new DefaultFhClient(Constants.IMURL, null, null, "json", false);

                try {
                    VoipCallingJoinRequest request = new VoipCallingJoinRequest(username, meetingid);

                    VoipCallingJoinResponse response = client.execute(request);

                    if (null != response) {
                        String code = response.getCode();
                        if("1".equalsIgnoreCase(code))
                        {
                            isOK = true;

                            mes.obj = response;
                        }
                        else
                        {
                            isOK = false;

                            // A blank-only message counts as missing, because trim() is checked
                            // before falling back to getMsg.
                            error = response.getMessage();

                            if(error == null || error.trim().length() == 0)
                            {
                                error = response.getMsg();
                            }
                        }
                    }
                    else
                    {
                        isOK = false;
                    }

                }
                catch(Exception e)
                {
                    error = e.getMessage();

                    isOK = false;

                    if (e instanceof ApiException) {
                        ApiException ae = (ApiException)e;
                        error = ae.getErrMsg();
                    }
                }

                if (isOK)
                {
                    mes.what = Constants.VOIP_CALLING_JOIN_OK;

                    if (null != okNotify)
                    {
                        okNotify.sendMessage(mes);
                    }
                }
                else
                {
                    Log.e(TAG, "voipCallingJoin fail");

                    mes.what = Constants.VOIP_CALLING_JOIN_ERROR;
                    mes.obj = error;

                    if (null != errorNotify)
                    {
                        errorNotify.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    //语音电话结束
    public static void voipCallingOut(final Handler okNotify, final Handler errorNotify, final String username, final String meetingid)
    {
        // Same flow as voipCallingReject; it reports VOIP_CALLING_OUT_OK with the response, or
        // VOIP_CALLING_OUT_ERROR with the error string.
        Log.i(TAG, "voipCallingOut : mtgId = " + meetingid);

        new Thread() {
            public void run() {
                boolean isOK;
                String error = null;
                Message mes = new Message();

                DefaultFhClient client = new DefaultFhClient(Constants.IMURL, null, null, "json", false);

                try {
                    VoipCallingOutRequest request = new VoipCallingOutRequest(username, meetingid);

                    VoipCallingOutResponse response = client.execute(request);

                    if (null != response) {
                        String code = response.getCode();
                        if("1".equalsIgnoreCase(code))
                        {
                            isOK = true;

                            mes.obj = response;
                        }
                        else
                        {
                            isOK = false;

                            error = response.getMessage();

                            if(error == null || error.trim().length() == 0)
                            {
                                error = response.getMsg();
                            }
                        }
                    }
                    else
                    {
                        isOK = false;
                    }

                }
                catch(Exception e)
                {
                    error = e.getMessage();

                    isOK = false;

                    if (e instanceof ApiException) {
                        ApiException ae = (ApiException)e;
                        error = ae.getErrMsg();
                    }
                }

                if (isOK)
                {
                    mes.what = Constants.VOIP_CALLING_OUT_OK;

                    if (null != okNotify)
                    {
                        okNotify.sendMessage(mes);
                    }
                }
                else
                {
                    Log.e(TAG, "voipCallingOut fail");

                    // Each action has its own OK/ERROR pair, so one Handler can serve several
                    // actions by switching on what.
                    mes.what = Constants.VOIP_CALLING_OUT_ERROR;
                    mes.obj = error;

                    if (null != errorNotify)
                    {
                        errorNotify.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    /**
     * Asks the IM server whether a call is waiting for this user and, when the server says yes,
     * passes the call details to the voice push handling; it uses no Handler and returns nothing.
     */
    public  static void voipCheckIsCalled()
    {
        Log.i(TAG, "voipCheckIsCalled");

        // The observer remembers the Disposable given to onSubscribe so that onComplete can
        // release it; onNext does the real work.
        Observer<VoipMsgPushModel> observer = new Observer<VoipMsgPushModel>() {
            private final String TAG = "VoipMsgPushModel";
            private Disposable mDisposable = null;

            @Override
            public void onSubscribe(Disposable d) {
                Log.i(TAG, "onSubscribe");

                this.mDisposable = d;
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "onCompleted");

                // RxJava calls onSubscribe before onComplete, so mDisposable is set when this
                // first runs; it is nulled only after disposing.
                if(!mDisposable.isDisposed())
                {
                    mDisposable.dispose();
                    mDisposable = null;
                }

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged: no retry is made and no caller is told, so a failed
                // check simply yields no incoming call.
                Log.e(TAG, "onError : " + e.getMessage());
            }

            @Override
            public void onNext(final VoipMsgPushModel voipMsgPushModel) {
                Log.i(TAG, "onNext : err = " + voipMsgPushModel.code);

                // A code of anything other than "1", including null, is treated as no call to
                // handle; the server message is logged and the model is dropped.
                if(!"1".equals(voipMsgPushModel.code)) {
                    Log.e(TAG, voipMsgPushModel.message);
                }
                else
                {
                    voipMsgPushModel.code = "100";//重新设置code 值，语音接口请求时返回值是1
                    // tranformGroupId runs on the model before it is forwarded, so VoipPushManager
                    // receives the model with that method's changes applied.
                    voipMsgPushModel.tranformGroupId();
                    // Runs on the main thread because of observeOn below, with the push manager
                    // obtained from the application context held by Global.
                    VoipPushManager.getInstance(Global.getInstance().getContext()).switchVoipMsg(voipMsgPushModel);
                }
            }
        };

        IMHttpService imHttpService = HttpManager.getInstance().getIMHttpService();
        // When the service is not available, no request is made and none of the observer callbacks
        // run, so the check silently does nothing.
        if(imHttpService != null) {
            // A new query map is built from CheckIsCalledRequest on every check and sent to the IM
            // URL.
            Observable<VoipMsgPushModel> observable = imHttpService.checkIsCalled(Constants.IMURL, new CheckIsCalledRequest().createQueryMap());

            // The request runs on the io scheduler and the results are delivered on the Android
            // main thread, so onNext may touch UI-bound managers safely.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }
}
