/*
 * Exposes device, messaging, contact, media and work-table features to a web page as static calls
 * that take a callback id and a JSON parameter string. Most methods parse that string with
 * org.json, pass the fields to a helper ability class, and answer through AbilityListener. The
 * answer carries the same id, a code of 0 for success or 1 for failure, and a map of named values;
 * failures carry "errMsg". Some methods answer at once and others from the helper's
 * CommonAbilityCallBack. A few only store the id in a static field of JsActivityResults instead of
 * answering, and onWorkFinished releases shake, image, location and IM state.
 */
package com.welmerex.mobileark.localability;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mobileark.localability.commonability.CommonAbilityCallBack;
import com.welmerex.mobileark.localability.commonability.ContactAbilities;
import com.welmerex.mobileark.localability.commonability.IMAbilities;
import com.welmerex.mobileark.localability.commonability.ImageAbilities;
import com.welmerex.mobileark.localability.commonability.LocationAbility;
import com.welmerex.mobileark.localability.commonability.MCMAbility;
import com.welmerex.mobileark.localability.commonability.MDMAbilitiy;
import com.welmerex.mobileark.localability.commonability.MediaSelectAbility;
import com.welmerex.mobileark.localability.commonability.OpenPagesAbilities;
import com.welmerex.mobileark.localability.commonability.ResultHolder;
import com.welmerex.mobileark.localability.commonability.SensorAbility;
import com.welmerex.mobileark.localability.commonability.VoiceAbilities;
import com.welmerex.mobileark.localability.commonability.WidgetAbilities;
import com.welmerex.mobileark.localability.commonability.WorkCircleAbility;
import com.welmerex.mobileark.localability.commonability.WorkTableAbilities;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.PreviewOnlineHttp;
import com.welmerex.mobileark.net.event.TranslateVoiceEvent;
import com.welmerex.mobileark.net.rsp.TranslateVoiceRsp;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.AudioRecoderUtil;
import com.welmerex.util.YuntxImUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds no instance state, and every method is static. Result maps are either created
 * per call or taken from a helper's ResultHolder, so separate requests never share a map. The only
 * state shared between calls is the set of JsActivityResults id slots written by the share,
 * contact-selection and location methods.
 */
public class JsBridgeAbilities {

    /**
     * Tears down page-scoped ability state. clearShake is given callback id 1 and a listener with
     * an empty body, so the shake answer is dropped here. The image, location and IM abilities are
     * then told the work is finished, in that order.
     */
    public static void onWorkFinished() {
        JsBridgeAbilities.clearShake(1, new AbilityListener() {
            @Override
            public void onCallback(int callbackId, int resultCode, Map<String, Object> result) {

            }
        });
        ImageAbilities.getInstance().onWorkFinished();
        LocationAbility.getInstance().onWorkFinished();
        IMAbilities.onWorkFinished();
    }

    /**
     * Answer channel for requests that carry a callback id. callbackId echoes the id the caller
     * passed in, and resultCode is 0 on success and 1 on failure in every method here. result is
     * the map of values; it is null from startRecord and from previewDocument's success path.
     */
    public interface AbilityListener {
        void onCallback(int callbackId, int resultCode, Map<String, Object> result);
    }

    /**
     * Name-keyed channel for events that aren't tied to a callback id. In this class only
     * playVoice uses it, firing "onVoicePlayEnd" when playback ends.
     */
    public interface CallH5Listener {
        void onCallback(String name, int resultCode, Map<String, Object> result);
    }

    /**
     * Asks WorkTableAbilities whether the app named by "appid" and "apptype" needs installing or
     * updating. Both keys are required, so a missing one makes getString throw, and the catch
     * answers 1 with errMsg. The helper's resultMessage goes under "status" on success and failure
     * alike, so the page must read the code to tell the two apart.
     */
    public static void isNeedInstallOrUpdate(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String strAppType = jsonParam.getString("apptype");
            String strAppID = jsonParam.getString("appid");
            WorkTableAbilities.isNeedInstallOrUpdate(strAppID, strAppType, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    // mapReturnValue is captured by the anonymous callback, which is why it is
                    // declared final. It is filled only when the helper answers.
                    mapReturnValue.put("status", result.resultMessage);
                    listener.onCallback(callbackId, result.success ? 0 : 1, mapReturnValue);
                }
            });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Installs the app given by "appid" and "apptype" through WorkTableAbilities and answers from
     * the helper's callback. Success sends the still-empty map with code 0. Failure adds the
     * helper's resultMessage as errMsg and answers with code 1.
     */
    public static void installApp(final int callbackId, String jsonParamValue, final AbilityListener listener) {

        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String strAppType = jsonParam.getString("apptype");
            String strAppID = jsonParam.getString("appid");
            WorkTableAbilities.installApp(strAppID, strAppType, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if(result.success){
                        listener.onCallback(callbackId, 0, mapReturnValue);
                    }
                    else{
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }

                }
            });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Answers synchronously with GlobalSet.GATEWAY_URL under "serviceAddress". There is no failure
     * branch, so the code is always 0.
     */
    public static void getServiceAddress(int callbackId, AbilityListener mAbilityListener) {

        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        mapReturnValue.put("serviceAddress", GlobalSet.GATEWAY_URL);
        mAbilityListener.onCallback(callbackId, 0, mapReturnValue);
    }

    /**
     * Opens the work-circle share screen with six required string fields: title, desc, appname,
     * appid, imgUrl and link. A missing key throws before the helper is called and is answered as
     * code 1 with errMsg.
     */
    public static void shareWorkCircleUI(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String title = jsonParam.getString("title");
            String desc = jsonParam.getString("desc");
            String appName = jsonParam.getString("appname");
            String appID = jsonParam.getString("appid");
            String imgUrl = jsonParam.getString("imgUrl");
            String link = jsonParam.getString("link");
            ResultHolder ret = WorkCircleAbility.shareWorkCircleUI(title, desc, appName, appID, imgUrl, link);
            if (ret.success) {
                // On success nothing is sent back from here. The id is instead written to the
                // static slot JsActivityResults.CallBackId_SHARE_WORKCICLE, which holds one id, so
                // a later share request overwrites the earlier one.
                JsActivityResults.CallBackId_SHARE_WORKCICLE = callbackId;
            } else {
                mapReturnValue.put("errMsg", ret.resultMessage);
                listener.onCallback(callbackId, 1, mapReturnValue);
            }

        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Opens the IM share screen. Five keys are required, while "terminalType" is optional and
     * becomes "1" when absent. A false return from IMAbilities.shareIMUI is answered with the
     * fixed message "im login error" and code 1.
     */
    public static void shareIMUI(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String title = jsonParam.getString("title");
            String desc = jsonParam.getString("desc");
            String appName = jsonParam.getString("appname");
            String imgUrl = jsonParam.getString("imgUrl");
            String link = jsonParam.getString("link");
            String terminalType = jsonParam.optString("terminalType", "1");
            boolean ret = IMAbilities.shareIMUI(terminalType, title, desc, appName, imgUrl, link);
            if (ret) {
                // As with the work-circle share, success answers nothing now. It only records the
                // id in the single static slot JsActivityResults.CallBackId_SHARE_IM, which the
                // next successful call overwrites.
                JsActivityResults.CallBackId_SHARE_IM = callbackId;
            } else {
                mapReturnValue.put("errMsg", "im login error");
                listener.onCallback(callbackId, 1, mapReturnValue);
            }

        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Reports the language part of the app context's configured locale under "language", for
     * example "en" for an English locale. There is no failure branch, so the answer is always 0.
     */
    public static void getCurrentLanguage(final int callbackId, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        mapReturnValue.put("language", Global.getInstance().getContext().getResources().getConfiguration().locale.getLanguage());
        listener.onCallback(callbackId, 0, mapReturnValue);
    }

    /**
     * Passes MDMAbilitiy's own result map straight through, so the page sees whatever keys
     * getDeviceInfo put there. The code is 0 or 1 depending on result.success.
     */
    public static void getDeviceInfo(final int callbackId, final AbilityListener listener) {
        ResultHolder result = MDMAbilitiy.getDeviceInfo();
        listener.onCallback(callbackId, result.success ? 0 : 1, result.mapReturnValue);
    }

    /**
     * Starts recording and answers 0 at once with a null map. It neither waits for nor checks the
     * recorder's state.
     */
    public static void startRecord(final int callbackId, final AbilityListener listener) {

        AudioRecoderUtil.getInstance().startRecord();
        listener.onCallback(callbackId, 0, null);
    }

    public static void stopRecord(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        // stopRecord returns the id of the finished recording, with -1 as the failure value. Any
        // other number, such as 42, goes back under "localId", the same key that playVoice,
        // pauseVoice, uploadVoice and translateVoice read.
        long localId = AudioRecoderUtil.getInstance().stopRecord();
        if (localId != -1) {
            mapReturnValue.put("localId", localId);
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            // The failure answer carries an empty errMsg, so only code 1 signals the failure here.
            mapReturnValue.put("errMsg", "");
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Starts playback of a recorded voice and answers twice through different channels. The first
     * answer goes through listener with playStatus "1" right after startPlay returns. The second
     * goes through finishListener under the name "onVoicePlayEnd" when playback ends.
     */
    public static void playVoice(final int callbackId, String jsonParamValue, final AbilityListener listener, final CallH5Listener finishListener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            // This entry is set before parsing, so the immediate answer carries "1". A parse
            // failure still reaches the catch with this entry in the map, plus errMsg.
            mapReturnValue.put("playStatus", "1");
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String localId = jsonParam.getString("localId");
            AudioRecoderUtil.getInstance().startPlay(localId, new AudioRecoderUtil.OnPlayFinishListener() {

                @Override
                public void onFinish() {
                    // The same map object is reused for the end event: playStatus flips from "1"
                    // to "0" and localId is added. Anyone still holding the map from the first
                    // answer sees these changes.
                    mapReturnValue.put("playStatus", "0");
                    mapReturnValue.put("localId", localId);
                    finishListener.onCallback("onVoicePlayEnd", 0, mapReturnValue);
                }
            });

            // This fires once startPlay has returned. Code 0 therefore means playback was
            // requested, not that it finished.
            listener.onCallback(callbackId, 0, mapReturnValue);
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Pauses playback of the recording named by the required "localId" and answers 0 with an empty
     * map. Only a parse error or an exception from pausePlay yields code 1 with errMsg.
     */
    public static void pauseVoice(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String localId = jsonParam.getString("localId");
            AudioRecoderUtil.getInstance().pausePlay(localId);
            listener.onCallback(callbackId, 0, mapReturnValue);
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Stops playback of the recording named by "localId". It answers like pauseVoice: an empty map
     * with code 0, or errMsg with code 1.
     */
    public static void stopVoice(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String localId = jsonParam.getString("localId");
            AudioRecoderUtil.getInstance().stopPlay(localId);
            listener.onCallback(callbackId, 0, mapReturnValue);
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);

        }
    }

    /**
     * Answers 0 with "success" under the key "success". The holder is created here with success
     * set to true rather than obtained from a helper.
     */
    public static void onVoicePlayEnd(int callbackId, String jsonParamValue, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = new ResultHolder();
        result.success = true;
        if (result.success) {
            mapReturnValue.put("success", "success");
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Uploads the recording named by "localId" through VoiceAbilities, passing along the fragment
     * and the "isShowProgressTips" string; both keys are required. On success the helper's
     * resultMessage is answered as "serverId", the key downloadVoice reads.
     */
    public static void uploadVoice(final Html5Fragment fragment, final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String localId = jsonParam.getString("localId");
            final String isShowProgressTips = jsonParam.getString("isShowProgressTips");
            VoiceAbilities.getInstance().uploadVoice(fragment, isShowProgressTips, localId, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("serverId", result.resultMessage);
                        listener.onCallback(callbackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (JSONException e) {
            // Only a JSONException lands in this handler. An exception thrown by VoiceAbilities
            // itself is not turned into an answer here and reaches the caller.
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }

    }

    /**
     * Downloads the voice named by "serverId", the key uploadVoice answers with. The helper takes
     * serverId before isShowProgressTips, the reverse of uploadVoice's argument order. On success
     * resultMessage is answered as "downloadUrl".
     */
    public static void downloadVoice(final Html5Fragment fragment, final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String serverId = jsonParam.getString("serverId");
            final String isShowProgressTips = jsonParam.getString("isShowProgressTips");
            VoiceAbilities.getInstance().downloadVoice(fragment, serverId, isShowProgressTips,new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("downloadUrl", result.resultMessage);
                        listener.onCallback(callbackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });

        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }

    }

    /**
     * Sends a recording as a TranslateVoiceEvent request over HTTP. The localId is mapped to a
     * file path by AudioRecoderUtil and set as the request's voice, and a new LightHttpClient is
     * created for each call. The answer comes later from onReceiveRsp.
     */
    public static void translateVoice(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String localId = jsonParam.getString("localId");
            // required parameter; fails fast when missing
            jsonParam.getInt("isShowProgressTips");

            // request and response are final so that the listener can read response after the
            // client has filled it.
            final TranslateVoiceEvent request = new TranslateVoiceEvent();
            request.setVoice(AudioRecoderUtil.getInstance().getFilePathByFileId(localId));
            final TranslateVoiceRsp response = new TranslateVoiceRsp();
            (new LightHttpClient()).sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {
                @Override
                public void onReceiveRsp(boolean result) {
                    // A true result puts response.getContext() under "translateResult" with code
                    // 0. A false result puts response.getMsg() in errMsg with code 1.
                    if (result) {
                        mapReturnValue.put("translateResult", response.getContext());
                        listener.onCallback(callbackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", response.getMsg());
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Checks for the required "serverId" and an int-readable "isShowProgressTips", then sends a
     * TranslateVoiceEvent through a new LightHttpClient. It answers the same way as
     * translateVoice: "translateResult" on success, or the response message as errMsg otherwise.
     */
    public static void translateVoiceOffline(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            // required parameters; fail fast when missing
            jsonParam.getString("serverId");
            jsonParam.getInt("isShowProgressTips");

            final TranslateVoiceEvent request = new TranslateVoiceEvent();
            final TranslateVoiceRsp response = new TranslateVoiceRsp();
            (new LightHttpClient()).sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {
                @Override
                public void onReceiveRsp(boolean result) {
                    if (result) {
                        mapReturnValue.put("translateResult", response.getContext());
                        listener.onCallback(callbackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", response.getMsg());
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Returns the installed apps for "apptype" by passing WorkTableAbilities' result map straight
     * through. Parse failures are folded into a new ResultHolder with success false and errMsg, so
     * both outcomes share the single callback after the try.
     */
    public static void getInstalledAppList(int callbackId, String jsonParamValue, final AbilityListener listener) {
        ResultHolder result;
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String appType = jsonParam.getString("apptype");
            result = WorkTableAbilities.getInstalledAppList(appType);
        } catch (Exception e) {
            result = new ResultHolder();
            result.mapReturnValue.put("errMsg", e.getMessage());
            result.success = false;
        }
        // !success ? 1 : 0 maps the holder's flag onto this class's 0/1 codes. A holder built in
        // the catch always yields 1.
        listener.onCallback(callbackId, !result.success ? 1 : 0, result.mapReturnValue);
    }


    /**
     * Opens another installed app whose identifier is read from the "appid" key into appPkg. A
     * false return from OpenPagesAbilities.openThirdApp is answered as "no application found" with
     * code 1.
     */
    public static void openThirdApp(Context context, int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {

            JSONObject jsonParam = new JSONObject(jsonParamValue);

            String appPkg = jsonParam.getString("appid");
            if (OpenPagesAbilities.openThirdApp(context, appPkg)) {
                mapReturnValue.put("success", "success");
                listener.onCallback(callbackId, 0, mapReturnValue);
            } else {
                mapReturnValue.put("errMsg", "no application found");
                listener.onCallback(callbackId, 1, mapReturnValue);
            }


        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }


    }

    /**
     * Opens a group chat. The account is given a leading "g" when it lacks one: "123" becomes
     * "g123", while "g123" is kept as is. The do-not-disturb state is looked up with the prefixed
     * account, and the chat info is built with the group flag true and the account in the last
     * position.
     */
    public static void showGroupMessage(int callbackId, String jsonParamValue, final AbilityListener listener) {

        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String account = "";
            // startsWith is case-sensitive, so "G123" does not match and becomes "gG123".
            if (jsonParam.getString("imaccount").startsWith("g"))
                account = jsonParam.getString("imaccount");
            else
                account = "g" + jsonParam.getString("imaccount");
            String name = jsonParam.getString("name");
            boolean isDisturb = YuntxImUtil.IsNoDisturb(account);
            GoMessageChatActivityInfo chatMessageInfo = new GoMessageChatActivityInfo(true, "", "", name, account);
            chatMessageInfo.setDisturb(isDisturb);
            IMAbilities.openChat(chatMessageInfo, new CommonAbilityCallBack() {

                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("success", "success");
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                    }
                    listener.onCallback(callbackId, result.success ? 0 : 1, mapReturnValue);
                }
            });


        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Opens a one-to-one chat. Unlike showGroupMessage, the account is used unchanged and goes in
     * the third constructor position, with the group flag false. The answer comes from
     * IMAbilities.openChat's callback, carrying "success" or errMsg.
     */
    public static void showChatMessage(int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);

            final String account = jsonParam.getString("imaccount");
            String name = jsonParam.getString("name");

            boolean isDisturb = YuntxImUtil.IsNoDisturb(account);
            GoMessageChatActivityInfo chatMessageInfo = new GoMessageChatActivityInfo(false, "", account, name, "");
            chatMessageInfo.setDisturb(isDisturb);
            IMAbilities.openChat(chatMessageInfo, new CommonAbilityCallBack() {

                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("success", "success");
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                    }
                    listener.onCallback(callbackId, result.success ? 0 : 1, mapReturnValue);
                }
            });


        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Sends a text message to a group, using the same "g" prefix rule as showGroupMessage. The
     * answer comes from IMAbilities.sendMessage's callback.
     */
    public static void sendGroupMessage(int callbackId, String jsonParamValue, final AbilityListener listener) {

        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String account = "";
            if (jsonParam.getString("imaccount").startsWith("g"))
                account = jsonParam.getString("imaccount");
            else
                account = "g" + jsonParam.getString("imaccount");
            String message = jsonParam.getString("message");
            // Messages of 2048 or more characters are rejected before any send, so 2047 is the
            // longest accepted. length() counts UTF-16 units, so a character outside the Basic
            // Multilingual Plane counts as two.
            if (message.length() > 2047) {
                mapReturnValue.put("errMsg", "message too long");
                listener.onCallback(callbackId, 1, mapReturnValue);
                return;
            }

            // The first argument true marks a group send; sendChatMessage passes false.
            IMAbilities.sendMessage(true, account, message, new CommonAbilityCallBack() {

                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("sendGroupMessage", "success");
                        listener.onCallback(callbackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });

        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Sends a text to a single account under the same 2047-character limit. The success key is
     * "sendGroupMessage", the same as in the group send.
     */
    public static void sendChatMessage(int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String account = jsonParam.getString("imaccount");
            String message = jsonParam.getString("message");
            if (message.length() > 2047) {
                mapReturnValue.put("errMsg", "message too long");
                listener.onCallback(callbackId, 1, mapReturnValue);
                return;
            }

            IMAbilities.sendMessage(false, account, message, new CommonAbilityCallBack() {

                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("sendGroupMessage", "success");
                        listener.onCallback(callbackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });

        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Reports IMAbilities' IM type string under "imType", or its message as errMsg on failure.
     */
    public static void getImType(final int callbackId, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = IMAbilities.getImType();
        if (result.success) {
            mapReturnValue.put("imType", result.resultMessage);
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Returns an image as Base64 through ImageAbilities. "maxLength" and "pwidth" are optional: an
     * absent or empty value becomes -1, and "800" becomes 800. A non-numeric value such as "abc"
     * makes parseInt throw, and the catch answers 1 with errMsg.
     */
    public static void getBase64ImageFromId(int callbackId, String jsonParamValue, AbilityListener mAbilityListener) {
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String localId = jsonParam.getString("localId");
            final int maxLength = jsonParam.optString("maxLength").length() > 0 ? Integer.parseInt(jsonParam.optString("maxLength")) : -1;
            final int pwidth = jsonParam.optString("pwidth").length() > 0 ? Integer.parseInt(jsonParam.optString("pwidth")) : -1;
            ResultHolder result = ImageAbilities.getBase64ImageFromId(localId, maxLength, pwidth);
            // A missing or unreadable image answers 1 with errMsg, as the other abilities do.
            mAbilityListener.onCallback(callbackId, result.success ? 0 : 1, result.mapReturnValue);

        } catch (Exception e) {
            Map<String, Object> mapReturnValue = new HashMap<String, Object>();
            mapReturnValue.put("errMsg", e.getMessage());
            mAbilityListener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Reports ContactAbilities.getUserGroupFullId's message under "groupFullId", or errMsg on
     * failure.
     */
    public static void getUserGroupFullId(int callbackId, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = ContactAbilities.getUserGroupFullId();
        if (result.success) {
            mapReturnValue.put("groupFullId", result.resultMessage);
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Opens an app's detail page through WorkTableAbilities. Unlike installApp, both keys are read
     * with optString, so a missing one is sent as "" instead of failing. The log calls do not
     * affect the answer.
     */
    public static void openAppDetail(int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        Log.d("1023test", "进入邮件");
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String appid = jsonParam.optString("appid");
            String apptype = jsonParam.optString("apptype");
            WorkTableAbilities.openAppDetail(appid, apptype, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("success", "success");
                        listener.onCallback(callbackId, 0, mapReturnValue);
                        Log.d("1023test", "传参成功");
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Hands the raw JSON parameter string to OpenPagesAbilities.startEmail unparsed, so any
     * parsing and its errors happen there. The answer is "success" or errMsg.
     */
    public static void startEmail(int callbackId, String jsonParamValue, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = OpenPagesAbilities.startEmail(jsonParamValue);
        if (result.success) {
            mapReturnValue.put("success", "success");
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Opens the photo viewer over the current activity. Each entry of "urls" is followed by ";",
     * so ["a","b"] becomes "a;b;". An empty array opens nothing. No answer is sent because the
     * method takes no listener, and a JSON error is dropped without a trace.
     */
    public static void previewImage(String jsonParamValue) {
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String current = jsonParam.getString("current");
            String urls = "";
            JSONArray urlsParam = jsonParam.getJSONArray("urls");
            int length = urlsParam.length();
            if(length > 0){
                for (int i = 0; i < urlsParam.length(); i++) {
                    urls += urlsParam.getString(i) + ";";
                }
                PhotoViewActivity.startThisWithUrls(ActivityManager.getScreenManager().currentActivity(), current, urls);
            }


        } catch (JSONException e) {

        }
    }

    /**
     * Reports ContactAbilities.getOrgName's message under "orgName", or errMsg on failure.
     */
    public static void getOrgName(int callbackId, final AbilityListener listener){
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = ContactAbilities.getOrgName();
        if (result.success) {
            mapReturnValue.put("orgName", result.resultMessage);
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Lists organization groups under "groupId". The id is lowercased and "-1" becomes "", so "-1"
     * and "ABC" reach the helper as "" and "abc". Success passes the helper's own map; failure
     * passes the outer map, which has no entries at that point.
     */
    public static void getOrgGroups(int callbackId, String jsonParamValue, final AbilityListener listener){
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String groupId = jsonParam.getString("groupId").toLowerCase();
            if(groupId.equals("-1"))
                groupId = "";
            ContactAbilities.getOrgGroups(groupId, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        listener.onCallback(callbackId, 0, result.mapReturnValue);
                    } else {
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);

        }
    }

    /**
     * Lists the members of a group. It uses the same id rule as getOrgGroups ("-1" becomes "",
     * others are lowercased) and the same answer shape.
     */
    public static void getOrgMembers(int callbackId, String jsonParamValue, final AbilityListener listener){
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String groupId = jsonParam.getString("groupId").toLowerCase();
            if(groupId.equals("-1"))
                groupId = "";
            ContactAbilities.getOrgMembers(groupId, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        listener.onCallback(callbackId, 0, result.mapReturnValue);
                    } else {
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);

        }
    }

    /**
     * Returns groups and members for one id, with the same "-1" and lowercase rule and the same
     * answer shape as getOrgGroups.
     */
    public static void getOrgGroupsAndMembers(int callbackId, String jsonParamValue, final AbilityListener listener){
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String groupId = jsonParam.getString("groupId").toLowerCase();
            if(groupId.equals("-1"))
                groupId = "";
            ContactAbilities.getOrgGroupsAndMembers(groupId, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        listener.onCallback(callbackId, 0, result.mapReturnValue);
                    } else {
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);

        }
    }

    /**
     * Searches organization members. "condition", "fieldcode", "fieldvalue", "limit" and "from"
     * are all required. limit and from are strings parsed as int, so "20" and "0" give 20 and 0.
     */
    public static void searchOrgMembers(int callbackId, String jsonParamValue, final AbilityListener listener){
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String condition = jsonParam.getString("condition");
            String fieldcode = jsonParam.getString("fieldcode");
            String fieldvalue = jsonParam.getString("fieldvalue");
            // fieldcode and fieldvalue must be either both empty or both set. ("dept", "") and
            // ("", "x") are rejected with code 1 before any search, while ("", "") and ("dept",
            // "x") pass.
            if((!TextUtils.isEmpty(fieldcode) && TextUtils.isEmpty(fieldvalue)) ||
                    (TextUtils.isEmpty(fieldcode) && !TextUtils.isEmpty(fieldvalue))){

                mapReturnValue.put("errMsg", "入参错误");
                listener.onCallback(callbackId, 1, mapReturnValue);
                return;
            }
            int limit = Integer.parseInt(jsonParam.getString("limit"));
            int from = Integer.parseInt(jsonParam.getString("from"));
            ContactAbilities.searchOrgMembers(condition, fieldcode, fieldvalue, limit, from, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        listener.onCallback(callbackId, 0, result.mapReturnValue);
                    } else {
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);

        }
    }

    /**
     * Fetches one member's details by the required "memberId" and "loginid". Success passes the
     * helper's map; failure sends its message as errMsg.
     */
    public static void getMemberDetails(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String memberId = jsonParam.getString("memberId");
            String loginId = jsonParam.getString("loginid");
            ContactAbilities.getMemberDetails(memberId, loginId, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        listener.onCallback(callbackId, 0, result.mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Takes no parameters and answers from ContactAbilities.getOrgCustomFields's callback. Success
     * passes the helper's map; failure sends its message as errMsg.
     */
    public static void getOrgCustomFields(final int callbackId, final AbilityListener listener){
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ContactAbilities.getOrgCustomFields(new CommonAbilityCallBack() {
            @Override
            public void onCallBack(ResultHolder result) {
                if (result.success) {
                    listener.onCallback(callbackId, 0, result.mapReturnValue);
                } else {
                    mapReturnValue.put("errMsg", result.resultMessage);
                    listener.onCallback(callbackId, 1, mapReturnValue);
                }
            }
        });
    }

    /**
     * Puts the value IMAbilities.getUserGroups returns for the app context under "userGroups". Any
     * exception from that call becomes code 1 with errMsg.
     */
    public static void getUserGroups(int callbackId, final AbilityListener listener){
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            mapReturnValue.put("userGroups", IMAbilities.getUserGroups(Global.getInstance().getContext()));
            listener.onCallback(callbackId, 0, mapReturnValue);
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }

    }

    /**
     * Lists the members of a user group. The id is read and lowercased twice, once for the
     * comparison with "-1", which maps to "". A failure answer carries the outer map, which is
     * empty at that point.
     */
    public static void getUserGroupMembers(int callbackId, String jsonParamValue, final AbilityListener listener){
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String groupId = jsonParam.getString("groupId").toLowerCase().equals("-1") ? "" : jsonParam.getString("groupId").toLowerCase();
            ContactAbilities.getUserGroupMembers(groupId, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        listener.onCallback(callbackId, 0, result.mapReturnValue);
                    } else {
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Reports ContactAbilities.getUserGroupId's message under "groupId", or errMsg on failure.
     */
    public static void getUserGroupId(int callbackId, final AbilityListener listener){
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = ContactAbilities.getUserGroupId();
        if (result.success) {
            mapReturnValue.put("groupId", result.resultMessage);
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Reports MDMAbilitiy's network type string under "networkType", or errMsg on failure.
     */
    public static void getNetworkType(int callbackId, final AbilityListener listener){
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = MDMAbilitiy.getNetworkType();
        if (result.success) {
            mapReturnValue.put("networkType", result.resultMessage);
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }

    }

    /**
     * Always answers 0. The helper's resultMessage goes under "deviceType" without any check of
     * its success flag.
     */
    public static void getDeviceType(int callbackId, final AbilityListener listener){
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        mapReturnValue.put("deviceType", MDMAbilitiy.getDeviceType().resultMessage);
        listener.onCallback(callbackId, 0, mapReturnValue);
    }

    /**
     * Opens the user info screen. The method takes no id or listener and answers nothing.
     */
    public static void goToUserInfo() {
        OpenPagesAbilities.goToUserInfo();
    }

    /**
     * Dials through WidgetAbilities using the required "phones" array. A missing key makes
     * getJSONArray throw, which is answered as errMsg. An empty array is answered as "no phone
     * number" before WidgetAbilities is called.
     */
    public static void callPhone(final int callBackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            JSONArray phones = jsonParam.getJSONArray("phones");
            if (phones == null || phones.length() == 0) {
                mapReturnValue.put("errMsg", "no phone number");
                listener.onCallback(callBackId, 1, mapReturnValue);
                return;
            }
            ResultHolder result = WidgetAbilities.callPhone(phones);
            if (result.success) {
                mapReturnValue.put("success", "success");
                listener.onCallback(callBackId, 0, mapReturnValue);
            } else {
                mapReturnValue.put("errMsg", result.resultMessage);
                listener.onCallback(callBackId, 1, mapReturnValue);
            }
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callBackId, 1, mapReturnValue);
        }
    }

    public static void getUserName(final int callbackId, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = WidgetAbilities.getUserName();
        if (result.success) {
            mapReturnValue.put("userName", result.resultMessage);
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Shows a date picker preset from "value", which must first parse with the caller's "format"
     * pattern. SimpleDateFormat is lenient by default and parse(String) need not consume the whole
     * text, so this check is loose. An invalid pattern makes the constructor throw
     * IllegalArgumentException, which the outer catch answers.
     */
    public static void datePicker(int callBackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String format = jsonParam.getString("format");
            String value = jsonParam.getString("value");
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                sdf.parse(value);
            } catch (Exception e1) {
                mapReturnValue.put("errMsg", "value & format not match");
                listener.onCallback(callBackId, 1, mapReturnValue);
                return;
            }
            // After the check, the value is split on "-" and read as year, month and day whatever
            // the format, so "12-7-9" gives 12, 7 and 9. Fewer than three parts throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException;
            // both reach the outer catch as errMsg.
            String[] date = value.split("-");
            int defaultYear = Integer.parseInt(date[0]);
            int defaultMonth = Integer.parseInt(date[1]);
            int defaultDay = Integer.parseInt(date[2]);
            WidgetAbilities.showDatePicker(defaultYear, defaultMonth, defaultDay, new CommonAbilityCallBack() {

                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("value", result.resultMessage);
                        listener.onCallback(callBackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callBackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callBackId, 1, mapReturnValue);
        }
    }

    /**
     * Shows a time picker after the same format check as datePicker. It then splits "value" on ":"
     * into hour and minute, so "09:30" gives 9 and 30. A third part is ignored, and too few parts
     * or non-numbers reach the outer catch.
     */
    public static void timePicker(int callBackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String format = jsonParam.getString("format");
            String value = jsonParam.getString("value");
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                sdf.parse(value);
            } catch (Exception e1) {
                mapReturnValue.put("errMsg", "value & format not match");
                listener.onCallback(callBackId, 1, mapReturnValue);
                return;
            }
            String[] time = value.split(":");
            int defaultHour = Integer.parseInt(time[0]);
            int defaultMin = Integer.parseInt(time[1]);
            WidgetAbilities.showTimePicker(defaultHour, defaultMin, new CommonAbilityCallBack() {

                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("value", result.resultMessage);
                        listener.onCallback(callBackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callBackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callBackId, 1, mapReturnValue);
        }
    }

    /**
     * Opens contact selection limited by "maxCount", a string parsed as int ("5" gives 5). On
     * success nothing is answered here.
     */
    public static void selectMembersFromContact(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String maxCount = jsonParam.getString("maxCount");
            // The id is stored before maxCount is parsed in the next call's argument. A bad value
            // such as "abc" therefore still overwrites the slot before the catch answers 1.
            JsActivityResults.CallBackId_SelectMembersFromContact = callbackId;
            ContactAbilities.selectMembersFromContact(Integer.parseInt(maxCount));
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Opens the contact screen and answers synchronously from ContactAbilities.openContactUI's
     * result.
     */
    public static void openContactUI(int callbackId, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = ContactAbilities.openContactUI();
        if (result.success) {
            mapReturnValue.put("success", "success");
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Opens the detail screen for the required "memberId" and answers from the helper's immediate
     * result.
     */
    public static void openMemberDetailUI(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String memberId = jsonParam.getString("memberId");
            final ResultHolder result = ContactAbilities.openMemberDetailUI(memberId);
            if (result.success) {
                mapReturnValue.put("success", "success");
                listener.onCallback(callbackId, 0, mapReturnValue);
            } else {
                mapReturnValue.put("errMsg", result.resultMessage);
                listener.onCallback(callbackId, 1, mapReturnValue);
            }
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Opens the work table screen and answers from WorkTableAbilities.openWorktableUI's result.
     */
    public static void openWorktableUI(int callbackId, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = WorkTableAbilities.openWorktableUI();
        if (result.success) {
            mapReturnValue.put("success", "success");
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Passes MDMAbilitiy's resolution map through with code 0, and answers only when the helper
     * reports success.
     */
    public static void getDeviceResolution(final int callbackId, final AbilityListener listener) {
        ResultHolder result = MDMAbilitiy.getDeviceResolution();
        if (result.success) {
            listener.onCallback(callbackId, 0, result.mapReturnValue);
        }
    }

    /**
     * Starts shake watching through SensorAbility and answers from its callback with "success" or
     * errMsg. clearShake is the matching call, and onWorkFinished uses it.
     */
    public static void watchShake(final int callbackId, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        SensorAbility.getInstance().watchShake(new CommonAbilityCallBack() {

            @Override
            public void onCallBack(ResultHolder result) {
                if (result.success) {
                    mapReturnValue.put("success", "success");
                    listener.onCallback(callbackId, 0, mapReturnValue);
                } else {
                    mapReturnValue.put("errMsg", result.resultMessage);
                    listener.onCallback(callbackId, 1, mapReturnValue);
                }
            }
        });
    }

    /**
     * Clears shake watching and answers synchronously. onWorkFinished calls it with id 1 and
     * ignores the answer.
     */
    public static void clearShake(int callbackId, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ResultHolder result = SensorAbility.getInstance().clearShake();
        if (result.success) {
            mapReturnValue.put("success", "success");
            listener.onCallback(callbackId, 0, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", result.resultMessage);
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Vibrates for "duration", a string holding an integer that WidgetAbilities receives
     * unchanged: "500" gives 500. Values such as "abc" or "1.5" fail parseInt and are answered as
     * "invalid duration" before anything vibrates.
     */
    public static void vibrate(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String duration = jsonParam.getString("duration");
            int durationInt = 0;
            try {
                durationInt = Integer.parseInt(duration);
            } catch (Exception e) {
                mapReturnValue.put("errMsg", "invalid duration");
                listener.onCallback(callbackId, 1, mapReturnValue);
                return;
            }
            ResultHolder result = WidgetAbilities.vibrate(durationInt);
            if (result.success) {
                mapReturnValue.put("success", "success");
                listener.onCallback(callbackId, 0, mapReturnValue);
            } else {
                mapReturnValue.put("errMsg", result.resultMessage);
                listener.onCallback(callbackId, 1, mapReturnValue);
            }
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Opens the media picker. "sourceType" may be an array or a plain string. A real array reads
     * back through getString as text starting with "[" and is re-read as a JSONArray. A string
     * such as "album" or "album,camera" is wrapped as "[album]" or "[album,camera]" and parsed
     * leniently into one or two entries.
     */
    public static void chooseImage(final int callbackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            ArrayList<String> sourceTypeList = new ArrayList<>();
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String sourcetype = jsonParam.getString("sourceType");
            JSONArray jsonSourceArray = sourcetype.startsWith("[") && sourcetype.endsWith("]") ? jsonParam.getJSONArray("sourceType") : new JSONArray("[" + sourcetype + "]");
            String showOption = jsonParam.optString("showOption");

            // optInt gives 0 when "max" is absent. 0, negatives and anything above 9 fall back to
            // 9, so 3 stays 3 and 12 becomes 9.
            int maxPick = jsonParam.optInt("max");

            if (maxPick <= 0 || maxPick > 9) {
                maxPick = 9;
            }

            for (int i = 0; i < jsonSourceArray.length(); i++) {
                sourceTypeList.add(jsonSourceArray.getString(i));
            }
            // callbackId is handed to MediaSelectAbility as well as used in this method's own
            // answer.
            MediaSelectAbility.chooseImage(callbackId, maxPick, showOption, sourceTypeList, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        listener.onCallback(callbackId, 0, result.mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callbackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }

    /**
     * Passes the "accessid" value to ImageAbilities and then VoiceAbilities. Bad JSON or a missing
     * key throws before either call, so both are left unchanged. The error is dropped and nothing
     * is answered.
     */
    public static void config(String jsonParamValue) {
        try {
            final JSONObject jsonParam = new JSONObject(jsonParamValue);
            ImageAbilities.getInstance().config(jsonParam.getString("accessid"));
            VoiceAbilities.getInstance().config(jsonParam.getString("accessid"));
        } catch (JSONException e) {

        }
    }

    /**
     * Uploads an image by "localId". The optional maxLength and pwidth follow the same rule as
     * getBase64ImageFromId (absent gives -1), and "isShowProgressTips" is required. Success
     * answers the helper's resultMessage as "serverId".
     */
    public static void uploadImage(final Html5Fragment fragment, final int callBackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String localId = jsonParam.getString("localId");
            final int maxLength = jsonParam.optString("maxLength").length() > 0 ? Integer.parseInt(jsonParam.optString("maxLength")) : -1;
            final int pwidth = jsonParam.optString("pwidth").length() > 0 ? Integer.parseInt(jsonParam.optString("pwidth")) : -1;
            final String isShowProgressTips = jsonParam.getString("isShowProgressTips");
            ImageAbilities.getInstance().uploadImage(fragment,  maxLength, pwidth,isShowProgressTips, localId, new CommonAbilityCallBack() {

                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("serverId", result.resultMessage);
                        listener.onCallback(callBackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callBackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (JSONException e) {
            // Only a JSONException lands in this handler. A NumberFormatException from a
            // non-numeric maxLength or pwidth leaves the method without an answer.
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callBackId, 1, mapReturnValue);
        }
    }

    /**
     * Downloads the image named by the required "serverId". On success the helper's resultMessage
     * is answered as "downloadUrl".
     */
    public static void downloadImage(final int callBackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            final String serverId = jsonParam.getString("serverId");
            ImageAbilities.getInstance().downloadImage(serverId, new CommonAbilityCallBack() {

                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        mapReturnValue.put("downloadUrl", result.resultMessage);
                        listener.onCallback(callBackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callBackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callBackId, 1, mapReturnValue);
        }
    }

    /**
     * Shows a location detail screen over the current activity. getDouble accepts numbers or
     * numeric strings, so 31.2 and "31.2" both work. A JSON error is only printed, and nothing is
     * answered because there is no listener.
     */
    public static void openLocation(String jsonParamValue) {
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            double latitude = jsonParam.getDouble("latitude");
            double longitude = jsonParam.getDouble("longitude");
            String address = jsonParam.getString("address");
            DetailActivity.actionStart(ActivityManager.getScreenManager().currentActivity(), latitude, longitude, address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a location from LocationAbility. Success passes the helper's own map; failure sends
     * its message as errMsg.
     */
    public static void getLocation(final int callBackId, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        LocationAbility.getInstance().getLocation(new CommonAbilityCallBack() {
            @Override
            public void onCallBack(ResultHolder result) {
                if (result.success) {
                    listener.onCallback(callBackId, 0, result.mapReturnValue);
                } else {
                    mapReturnValue.put("errMsg", result.resultMessage);
                    listener.onCallback(callBackId, 1, mapReturnValue);
                }
            }
        });
    }

    /**
     * Starts location choosing with the required "range" string and then records the id in
     * JsActivityResults.CallBackId_CHOOSE_LOCATION. On success nothing is answered here.
     */
    public static void chooseLocation(int callBackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String range = jsonParam.getString("range");
            LocationAbility.getInstance().chooseLocation(range);
            JsActivityResults.CallBackId_CHOOSE_LOCATION = callBackId;
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callBackId, 1, mapReturnValue);
        }
    }

    /**
     * Hands only the id to WidgetAbilities.scanQRCode. No answer is sent from this method.
     */
    public static void scanQRCode(final int callBackId) {
        WidgetAbilities.scanQRCode(callBackId);
    }

    /**
     * Fetches followed work-circle data without parameters. Success passes the helper's map;
     * failure sends its message as errMsg.
     */
    public static void getFollowWorkCircle(final int callBackId, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        WorkCircleAbility.getFollowWorkCircle(new CommonAbilityCallBack() {
            @Override
            public void onCallBack(ResultHolder result) {
                if (result.success) {
                    listener.onCallback(callBackId, 0, result.mapReturnValue);
                } else {
                    mapReturnValue.put("errMsg", result.resultMessage);
                    listener.onCallback(callBackId, 1, mapReturnValue);
                }
            }
        });
    }

    /**
     * Shares to the work circle with eight required keys, read in argument order: comment, title,
     * desc, appname, appid, imgUrl, link and id. A missing key throws before the helper is called.
     */
    public static void shareWorkCircle(final int callBackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            WorkCircleAbility.shareWorkCircle(jsonParam.getString("comment"), jsonParam.getString("title"),
                    jsonParam.getString("desc"), jsonParam.getString("appname"), jsonParam.getString("appid"),
                    jsonParam.getString("imgUrl"), jsonParam.getString("link"), jsonParam.getString("id"), new CommonAbilityCallBack() {
                        @Override
                        public void onCallBack(ResultHolder result) {
                            if (result.success) {
                                listener.onCallback(callBackId, 0, result.mapReturnValue);
                            } else {
                                mapReturnValue.put("errMsg", result.resultMessage);
                                listener.onCallback(callBackId, 1, mapReturnValue);
                            }
                        }
                    });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callBackId, 1, mapReturnValue);
        }
    }

    /**
     * Saves cloud-disk documents listed in "documentids", split on commas. "a,b,c" gives three
     * ids, "a,b," gives two because String.split drops trailing empty strings, and "" gives one
     * empty id. Success sends an empty map.
     */
    public static void saveToCloudDisk(final int callBackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String inDocumentids = jsonParam.getString("documentids");
            String appId = jsonParam.getString("appid");
            String appName = jsonParam.getString("appname");
            MCMAbility.saveToCloudDisk(appId, appName, inDocumentids.split(","), new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        listener.onCallback(callBackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callBackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callBackId, 1, mapReturnValue);
        }
    }

    /**
     * Starts cloud-disk document selection and passes the id to MCMAbility. Each time the callback
     * here fires, it answers code 1 with the helper's message, whatever result.success says.
     */
    public static void selectDocsFromCloudDisk(final int callBackId, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        MCMAbility.selectDocsFromCloudDisk(callBackId, new CommonAbilityCallBack() {
            @Override
            public void onCallBack(ResultHolder result) {
                mapReturnValue.put("errMsg", result.resultMessage);
                listener.onCallback(callBackId, 1, mapReturnValue);
            }
        });
    }

    /**
     * Previews one cloud document by the required "documentid" and "documentname". Success sends
     * an empty map.
     */
    public static void filePreviewFromCloudDisk(final int callBackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String id = jsonParam.getString("documentid");
            String name = jsonParam.getString("documentname");
            MCMAbility.filePreviewFromCloudDisk(id, name, new CommonAbilityCallBack() {
                @Override
                public void onCallBack(ResultHolder result) {
                    if (result.success) {
                        listener.onCallback(callBackId, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", result.resultMessage);
                        listener.onCallback(callBackId, 1, mapReturnValue);
                    }
                }
            });
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callBackId, 1, mapReturnValue);
        }
    }

    /**
     * Sets the activity's requested orientation from "orientation". "portrait" and "landscape"
     * call setRequestedOrientation only when the current request differs, and "auto" always sets
     * SCREEN_ORIENTATION_SENSOR. Any other value changes nothing. Success sends no answer; only a
     * JSON error answers 1.
     */
    public static void setScreenOrientation(Activity context, final int callBackId, String jsonParamValue, final AbilityListener listener) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String orientation = jsonParam.getString("orientation");
            if ("portrait".equals(orientation)) {
                if (context.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    context.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                }
            } else if ("landscape".equals(orientation)) {
                if (context.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    context.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                }
            } else if ("auto".equals(orientation)) {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callBackId, 1, mapReturnValue);
        }
    }

    /**
     * Opens a document preview with an optional watermark. "url" defaults to "" and "watermark" to
     * false. The url is rewritten by PreviewOnlineHttp.preview with 1.2f before the preview
     * activity starts, and success answers 0 with a null map.
     */
    public static void previewDocument(Context context, int callbackId, String jsonParamValue, final AbilityListener listener) {
        Map<String, Object> mapReturnValue = new HashMap<>();
        try {
            JSONObject jsonParam = new JSONObject(jsonParamValue);
            String url = jsonParam.optString("url");
            boolean watermark = jsonParam.optBoolean("watermark");

            url = PreviewOnlineHttp.Companion.preview(url, 1.2f);

            AppHtmlPreviewActivity.actionStartWater(context, url, watermark);

            listener.onCallback(callbackId, 0, null);
        } catch (JSONException e) {
            e.printStackTrace();
            mapReturnValue.put("errMsg", e.getMessage());
            listener.onCallback(callbackId, 1, mapReturnValue);
        }
    }
}
