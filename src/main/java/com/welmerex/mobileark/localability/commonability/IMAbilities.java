package com.welmerex.mobileark.localability.commonability;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welmerex.im.fhim.SendMessageListener;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.imout.yuntxImGroup;
import com.welmerex.mobileark.localability.JsActivityResults;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.IntentLinkUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's instant messaging for H5 pages. It is usable once the user is logged in to IM (an IM
 * account and type are known).
 */
public class IMAbilities {

    private static boolean isImReady() {
        return !TextUtils.isEmpty(GlobalConfig.im_account) && !TextUtils.isEmpty(GlobalConfig.im_isusable);
    }

    private static ResultHolder notReady() {
        ResultHolder result = new ResultHolder();
        result.success = false;
        result.resultMessage = "im login error";
        return result;
    }

    /** Opens the chat that info describes (a person's or a group's). */
    public static void openChat(GoMessageChatActivityInfo info, CommonAbilityCallBack callBack) {
        if (!isImReady()) {
            callBack.onCallBack(notReady());
            return;
        }
        Activity activity = ActivityManager.getScreenManager().currentActivity();
        Context context = activity != null ? activity : Global.getInstance().getContext();
        Intent intent = new Intent(context, MessageChatActivity.class);
        intent.putExtra(MessageChatActivity.intentKey, info);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        ResultHolder result = new ResultHolder();
        result.success = true;
        callBack.onCallBack(result);
    }

    /**
     * Sends text to the chat account (a group's account starts with "g", which isGroup tells
     * too) as a message sent by an H5 page.
     */
    public static void sendMessage(boolean isGroup, String account, String message, final CommonAbilityCallBack callBack) {
        if (!isImReady()) {
            callBack.onCallBack(notReady());
            return;
        }
        if (isGroup != account.startsWith("g")) {
            ResultHolder result = new ResultHolder();
            result.success = false;
            result.resultMessage = "not a " + (isGroup ? "group" : "person") + " account: " + account;
            callBack.onCallBack(result);
            return;
        }
        ImCoreHelperManger.getInstance().sendMessage_Text_html(account, message, new SendMessageListener() {
            @Override
            public void onSuccess() {
                ResultHolder result = new ResultHolder();
                result.success = true;
                callBack.onCallBack(result);
            }

            @Override
            public void onFailed(String error) {
                ResultHolder result = new ResultHolder();
                result.success = false;
                result.resultMessage = error == null ? "" : error;
                callBack.onCallBack(result);
            }
        });
    }

    /**
     * Opens the IM contact picker to share a link (title, desc, image, shown as from appName,
     * for the terminals terminalType); the outcome goes to the page through JsActivityResults
     * (SHARE_IM). False when IM is not usable or no screen is open.
     */
    public static boolean shareIMUI(String terminalType, String title, String desc, String appName, String imgUrl, String link) {
        Activity activity = ActivityManager.getScreenManager().currentActivity();
        if (!isImReady() || activity == null) {
            return false;
        }
        Intent intent = new Intent(activity, StartGroupChatActivity.class);
        intent.putExtra("type", "forward_to_im");
        intent.putExtra("forward_data_type", "forward_data_circle_message");
        intent.putExtra("forward_data", IntentLinkUtil.getAppShareJsonData(title, desc, appName, terminalType, imgUrl, link));
        activity.startActivityForResult(intent, JsActivityResults.SHARE_IM);
        return true;
    }

    /** The IM system in use, as the app knows it (fails when IM is off). */
    public static ResultHolder getImType() {
        ResultHolder result = new ResultHolder();
        if (TextUtils.isEmpty(GlobalConfig.im_isusable)) {
            result.success = false;
            result.resultMessage = "im not available";
        } else {
            result.success = true;
            result.resultMessage = GlobalConfig.im_isusable;
        }
        return result;
    }

    /** The user's IM groups: groupId (without the "g"), groupName, owner, count. */
    public static JSONArray getUserGroups(Context context) throws JSONException {
        JSONArray groups = new JSONArray();
        List<YuntxGroupInfo> list = yuntxImGroup.getAllGroups_html5();
        if (list != null) {
            for (YuntxGroupInfo group : list) {
                JSONObject json = new JSONObject();
                json.put("groupId", group.getGroupid());
                json.put("groupName", group.getName());
                json.put("owner", group.getOwner());
                json.put("count", group.getCount());
                groups.put(json);
            }
        }
        return groups;
    }

    /** The page is gone: a share it started no longer answers to it. */
    public static void onWorkFinished() {
        JsActivityResults.CallBackId_SHARE_IM = -1;
    }
}
