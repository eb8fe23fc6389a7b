package com.welmerex.mobileark.localability.commonability;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.localability.JsActivityResults;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.mcm.GetDocDownloadUrlOrPreviewUrlEvent;
import com.welmerex.mobileark.net.event.mcm.SaveShareFilesEvent;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.mcm.GetDocDownloadUrlOrPreviewUrlRsp;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.mcm.IMTOEnterpriseDocActivity;
import com.welmerex.util.ActivityManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's cloud disk for H5 pages.
 */
public class MCMAbility {

    /** Request code of the document picker; JsActivityResults answers the page. */
    public static final int SELECT_DOCS = 275;

    /**
     * Saves the documents documentIds that the app appId offers into the root of the user's
     * cloud disk (the server's "save shared files", with the app as the share). The server takes
     * no app name, so appName is not sent.
     */
    public static void saveToCloudDisk(String appId, String appName, String[] documentIds,
                                       final CommonAbilityCallBack callBack) {
        ArrayList<Object> docs = new ArrayList<Object>();
        for (String id : documentIds) {
            try {
                docs.add(DocumentList.parseFormJson(new JSONObject().put("documentid", id.trim())));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        SaveShareFilesEvent request = new SaveShareFilesEvent();
        request.setShareid(appId);
        request.setPasswd("");
        request.setDatas(docs);
        request.setDestFolderId("");
        final BaseJsonResponseMsg response = new BaseJsonResponseMsg();
        new LightHttpClient().sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {
            @Override
            public void onReceiveRsp(boolean ok) {
                ResultHolder result = new ResultHolder();
                result.success = ok && response.isOK();
                result.resultMessage = response.getResultmessage() == null ? "" : response.getResultmessage();
                callBack.onCallBack(result);
            }
        });
    }

    /**
     * Opens the picker of the user's own documents; the choice goes to the page as callBackId
     * through JsActivityResults. The callback hears only when the picker can't be opened.
     */
    public static void selectDocsFromCloudDisk(int callBackId, CommonAbilityCallBack callBack) {
        Activity activity = ActivityManager.getScreenManager().currentActivity();
        if (activity == null) {
            ResultHolder result = new ResultHolder();
            result.success = false;
            result.resultMessage = "no screen";
            callBack.onCallBack(result);
            return;
        }
        JsActivityResults.CallBackId_SelectDoc = callBackId;
        Intent intent = new Intent(activity, IMTOEnterpriseDocActivity.class);
        intent.putExtra("type", DocumentList.FILE_TYPE.PERSON.getValue());
        activity.startActivityForResult(intent, SELECT_DOCS);
    }

    /**
     * Shows the user's document id (name is how the page calls it) in the preview screen, with
     * the watermark when the policy asks for one.
     */
    public static void filePreviewFromCloudDisk(String id, String name, final CommonAbilityCallBack callBack) {
        GetDocDownloadUrlOrPreviewUrlEvent request = new GetDocDownloadUrlOrPreviewUrlEvent();
        request.setDocumentid(id);
        request.setPreviewOp();
        request.setType(DocumentList.FILE_TYPE.PERSON.getValue());
        final GetDocDownloadUrlOrPreviewUrlRsp response = new GetDocDownloadUrlOrPreviewUrlRsp();
        new LightHttpClient().sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {
            @Override
            public void onReceiveRsp(boolean ok) {
                ResultHolder result = new ResultHolder();
                String[] previews = response.getPreviewurl();
                if (ok && response.isOK() && previews != null && previews.length > 0) {
                    Context context = ActivityManager.getScreenManager().currentActivity();
                    if (context == null) {
                        context = Global.getInstance().getContext();
                    }
                    AppHtmlPreviewActivity.actionStartWater(context, previews[0],
                            "1".equals(GlobalSet.policy.clientwatermark));
                    result.success = true;
                } else {
                    result.success = false;
                    result.resultMessage = response.getResultmessage() == null ? "no preview" : response.getResultmessage();
                }
                callBack.onCallBack(result);
            }
        });
    }
}
