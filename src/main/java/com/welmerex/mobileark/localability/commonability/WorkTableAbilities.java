/*
 * Workbench helpers for apps: checking whether an app needs installing or updating, installing it,
 * opening the workbench and an app's detail page, and listing installed apps. The two install
 * methods wrap AppManager callbacks, turning status code -1 into a "failed" result and any other
 * code into success. openAppDetail maps the caller's app type to a request type, asks the server
 * through LightHttpClient whether the app may be opened, and starts the pad or phone detail screen
 * only when the reply permits it. Callback methods answer through CommonAbilityCallBack; the
 * others return a ResultHolder directly.
 */
package com.welmerex.mobileark.localability.commonability;

import android.content.Intent;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.pad.activity.app.AppDetailPadActivity;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.app.WorkSpaceActivity;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkTableAbilities {
    /**
     * 是否需要安装和更新
     *
     * @param appId      应用id
     * @param appType    应用类型
     * @param abilityCallBack 回调方法
     */
    public static void isNeedInstallOrUpdate(String appId, String appType,final CommonAbilityCallBack abilityCallBack) {
        AppManager.getInstance().isNeedInstallOrUpdate(appId, appType, new AppManager.AppCheckCallback() {
            @Override
            public void onFinish(int statuCode) {
                // Any code other than -1 counts as success and is passed on as text, e.g.
                // statuCode 2 becomes resultMessage "2".
                if (statuCode != -1) {
                    ResultHolder resultBean =new ResultHolder();
                    resultBean.resultMessage = statuCode+"";
                    resultBean.success=true;
                    abilityCallBack.onCallBack(resultBean);
                } else {
                    ResultHolder resultBean =new ResultHolder();
                    resultBean.resultMessage = "failed";
                    resultBean.success=false;
                    abilityCallBack.onCallBack(resultBean);
                }
            }
        });
    }

    /**
     * 安装应用
     *
     * @param appId         应用ID
     * @param appType       应用类型
     * @param abilityCallBack 回调方法
     */
    public static void installApp(String appId, String appType,final CommonAbilityCallBack abilityCallBack) {
        AppManager.getInstance().installApp(appId, appType, new AppManager.AppCheckCallback() {
            @Override
            public void onFinish(int statuCode) {
                // Unlike isNeedInstallOrUpdate, a successful install passes on no status code,
                // only success true.
                if (statuCode != -1) {
                    ResultHolder resultBean =new ResultHolder();
                    resultBean.success=true;
                    abilityCallBack.onCallBack(resultBean);
                } else {
                    ResultHolder resultBean =new ResultHolder();
                    resultBean.resultMessage = "failed";
                    resultBean.success=false;
                    abilityCallBack.onCallBack(resultBean);
                }
            }
        });
    }

    /**
     * 打开工作台
     *
     */
    public static ResultHolder openWorktableUI() {
        ResultHolder resultBean =new ResultHolder();
        WorkSpaceActivity.startSelf(ActivityManager.getScreenManager().currentActivity(), 0);
        resultBean.success=true;
        return resultBean;
    }

    /**
     * 应用详情页
     *
     * @param appid   应用id
     * @param apptype 应用类型
     * @param abilityCallBack 回调方法
     */
    public static void openAppDetail(final String appid, String apptype,final CommonAbilityCallBack abilityCallBack) {
        final CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
        cReq.appid_ = appid;
        //jsbridge传入的应用类型，分为 ：普通应用，模板应用，URL应用
        if ("0".equals(apptype)) {
            cReq.apptype = "2";
        }
        else if ("1".equals(apptype)) {
            cReq.apptype = "1";
        }
        else if ("2".equals(apptype)) {
            cReq.apptype = "4";
        } else {
            ResultHolder resultBean =new ResultHolder();
            resultBean.success=false;
            resultBean.resultMessage = "invalid apptype";
            abilityCallBack.onCallBack(resultBean);
            return;
        }

        cReq.appVersion = "1.0";

        // cRsp is filled in by the client and read inside the listener, which is why both it and
        // cReq are final.
        final CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
        LightHttpClient clt = new LightHttpClient();
        clt.sendHttpMsg(cReq, cRsp, new LightHttpClient.HttpClientListener() {
            @Override
            public void onReceiveRsp(boolean succesfully) {
                ResultHolder resultBean =new ResultHolder();
                if (succesfully) {
                    // A reply arriving is not enough; isPermit decides. When it is false, the
                    // server's result message is passed on. The detail screen receives the mapped
                    // type, not the caller's, e.g. caller type "0" arrives as apptype "2".
                    if (cRsp.isPermit()) {
                        Intent intent = new Intent();
                        // The screen class is chosen with isPad on the global context, and the
                        // screen is started from whichever activity is current when the reply
                        // arrives.
                        if (ActivityUtil.isPad(Global.getInstance().getContext())) {
                            intent.setClass(ActivityManager.getScreenManager().currentActivity(), AppDetailPadActivity.class);
                        } else {
                            intent.setClass(ActivityManager.getScreenManager().currentActivity(), AppDetailActivity.class);
                        }
                        intent.putExtra("appid", appid);
                        intent.putExtra("apptype", cReq.apptype);
                        ActivityManager.getScreenManager().currentActivity().startActivity(intent);

                        resultBean.success=true;
                        abilityCallBack.onCallBack(resultBean);
                    } else {
                        resultBean.success=false;
                        resultBean.resultMessage = cRsp.getResultmessage();
                        abilityCallBack.onCallBack(resultBean);
                    }
                } else {
                    // Any unsuccessful send is reported as "network not available", whatever its
                    // cause.
                    resultBean.success=false;
                    resultBean.resultMessage = "network not available";
                    abilityCallBack.onCallBack(resultBean);
                }
            }
        });
    }

    /**
     * 获取已安装插件App列表
     *
     * @param apptype 应用类型
     */
    public static ResultHolder getInstalledAppList(String apptype) {
        ResultHolder resultBean =new ResultHolder();
        List<AppDataInfo> list = AppManager.getInstance()
                .getInstalledAppList(apptype);
        JSONObject jsonObject = null;
        List<Object> appList=new ArrayList<>();
        // Each installed app becomes a JSONObject with appid, apptype, name, version and size. A
        // JSONException stops filling that object, but the object is still added, so it may lack
        // the later keys.
        for (AppDataInfo info : list) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("appid", info.appid_);
                jsonObject.put("apptype", info.apptype);
                jsonObject.put("name", info.name_);
                jsonObject.put("version", info.version_);
                jsonObject.put("size", info.appSize_);
            } catch (JSONException e) {
            }
            appList.add(jsonObject);
        }

        // The list goes out under installedAppArr, and success is true whatever the list holds, an
        // empty list included.
        resultBean.mapReturnValue.put("installedAppArr", appList);
        resultBean.success=true;
        return resultBean;
    }
}
