/*
 * Shares content to the work circle and reads the circles the user follows. Each method first
 * requires either a page or a module licence for "quanzi" and fails with "not allowed" otherwise.
 * shareWorkCircleUI opens a selection screen and returns at once. getFollowWorkCircle and
 * shareWorkCircle send a request through MAWorkGroupManager and answer through the
 * CommonAbilityCallBack from one of two Handlers: the first reports success and the second reports
 * failure.
 */
package com.welmerex.mobileark.localability.commonability;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivity;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WorkCircleAbility {
    /**
     * 分享至工作圈：打开工作圈选择界面。
     *
     * @param title   消息主题
     * @param text    消息内容
     * @param appName 应用名称
     * @param appID   应用的ID
     * @param appIcon 应用图标
     * @param hrefUrl 详情页链接
     * @return success 接口是否成功；resultMessage 失败时错误信息
     */
    public static ResultHolder shareWorkCircleUI(String title, String text, String appName, String appID, String appIcon, String hrefUrl) {
        Context context = Global.getInstance().getContext();

        ResultHolder resultBean = new ResultHolder();

        if (!MenuUtil.isLicensePage(context, "quanzi")
                && !MenuUtil.isLicenseModule(context, "quanzi")) {
            resultBean.resultMessage="not allowed";
            resultBean.success=false;
        } else {
            // Success here only means the selection screen was started, not that anything was
            // shared.
            ShowWorkCirleActivity.actionStart(ActivityManager.getScreenManager().currentActivity(), 7, 10009, title, text, appName, appID, appIcon, hrefUrl);
            resultBean.success = true;
        }
        return resultBean;
    }

    /**
     * 获取关注的圈子
     * @param commonAbilityCallBack 结果回调
     */
    public static void getFollowWorkCircle(final CommonAbilityCallBack commonAbilityCallBack) {
        Context context = Global.getInstance().getContext();
        // The list and result are created outside the Handlers so that the success Handler can
        // fill them and hand them to the callback.
        final List<Object> grouplist = new ArrayList<Object>();
        final ResultHolder resultBean = new ResultHolder();
        if (!MenuUtil.isLicensePage(context, "quanzi")
                && !MenuUtil.isLicenseModule(context, "quanzi")) {
            resultBean.resultMessage="not allowed";
            resultBean.success=false;
            commonAbilityCallBack.onCallBack(resultBean);

        } else {
            MAWorkGroupManager.getMyFollowGroupfromnet(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // msg.obj is cast to a list of WorkGroupinfo. Each entry becomes a JSONObject
                    // with id, type, name, cover, creator and remark, where remark comes from the
                    // remarks field. If putting an entry's fields into JSON throws, that entry is
                    // skipped and the rest are kept.
                    List<WorkGroupinfo> followGroupInfo = (List<WorkGroupinfo>) msg.obj;
                    for (WorkGroupinfo follow : followGroupInfo) {
                     try{
                            JSONObject jo = new JSONObject();
                            jo.put("id", follow.id);
                            jo.put("type", follow.type);
                            jo.put("name", follow.name);
                            jo.put("cover", follow.cover);
                            jo.put("creator", follow.getCreator());
                            jo.put("remark", follow.remarks);
                            grouplist.add(jo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The list is returned under the key circles in mapReturnValue. With no
                    // followed circles it is an empty list and success is still true.
                    resultBean.mapReturnValue.put("circles", grouplist);
                    resultBean.success=true;
                    commonAbilityCallBack.onCallBack(resultBean);
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The failure Handler expects msg.obj to be a String and passes it on as the
                    // error message.
                    resultBean.resultMessage=(String) msg.obj;
                    resultBean.success=false;
                    commonAbilityCallBack.onCallBack(resultBean);
                }
            });
        }

    }

    /**
     * 分享至工作圈
     * @param remark 评论
     * @param title 消息主题
     * @param text 消息内容
     * @param appName 应用名称
     * @param appID 应用的ID
     * @param appIcon 应用图标
     * @param hrefUrl 详情页链接
     * @param id 圈子id
     * @param commonAbilityCallBack 结果回调
     */
    public static void shareWorkCircle(String remark, String title, String text, String appName, String appID, String appIcon, String hrefUrl, String id, final CommonAbilityCallBack commonAbilityCallBack) {
        Context context = Global.getInstance().getContext();

        // The post text puts title, link and body on separate lines, with CRLF pairs removed from
        // the title only. For example, title "A\r\nB", link "u" and text "t" give "AB\r\nu\r\nt".
        String content = title.replace("\r\n", "") + "\r\n" + hrefUrl + "\r\n" + text;
        final ResultHolder resultBean = new ResultHolder();

        if (!MenuUtil.isLicensePage(context, "quanzi")
                && !MenuUtil.isLicenseModule(context, "quanzi")) {
            resultBean.resultMessage="not allowed";
            resultBean.success=false;
            commonAbilityCallBack.onCallBack(resultBean);
        } else {
            // Besides the circle id, remark, icon, content, appID and appName, the request gets
            // fixed arguments: the literals "0" and "7", an empty ArrayList, another "0", and
            // empty strings elsewhere.
            MAWorkGroupManager.otherPublishfornet(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    resultBean.success=true;
                    // The success Handler ignores the message content and reports success only.
                    commonAbilityCallBack.onCallBack(resultBean);

                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    resultBean.resultMessage=(String) msg.obj;
                    resultBean.success=false;
                    commonAbilityCallBack.onCallBack(resultBean);
                }
            }, id,
                    "0",
                    remark,
                    "7", appIcon, "", "", "", "", "", "", "", content, "", appID, appName, new ArrayList<>(), "0", "", "");
        }
    }
}
