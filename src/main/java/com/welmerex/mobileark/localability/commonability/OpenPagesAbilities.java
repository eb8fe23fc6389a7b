/*
 * Opens screens or other apps from whatever page is showing: the personal info page, a mail
 * composer, the content management area, and another installed app by package name. Each method
 * finds its own starting context, using the screen manager's current or main activity or the
 * global context, so callers pass only request data. The choice between the pad and phone screen
 * is made on each call with ActivityUtil.isPad. startEmail reports its outcome in a ResultHolder,
 * while openMCM and openThirdApp return a boolean.
 */
package com.welmerex.mobileark.localability.commonability;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.UserInfoPadActivity;
import com.welmerex.mobileark.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.mobileark.ui.activity.mcm.McmHomeActivity;
import com.welmerex.mobileark.ui.activity.more.MinePersonInfoActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class OpenPagesAbilities {

    /**
     * 进入个人中心
     */
    public static void goToUserInfo() {
        // The new screen starts from the activity on top of the screen manager's stack. On a pad,
        // the pad screen is started through its own helper instead of a plain intent.
        Context context = ActivityManager.getScreenManager().currentActivity();
        if (ActivityUtil.isPad(context)) {
            UserInfoPadActivity.actionStart(context);
        } else {
            Intent intent = new Intent(context, MinePersonInfoActivity.class);

            context.startActivity(intent);
        }
    }

    /**
     * 打开邮件应用
     */
    public static ResultHolder startEmail(String parameterStr) {
        String emailaddr = "";
        try {
            // parameterStr must be a JSON object with an emailto field. If parsing fails or the
            // field is absent, the exception is only logged and emailaddr stays empty, so the
            // composer still opens with no recipient.
            emailaddr = new JSONObject(parameterStr).getString("emailto");
        } catch (Exception e) {
            Log.d("1023test", "解析json失败");
            e.printStackTrace();
        }
        // This activity is used both to query the installed packages and to start the composer.
        Activity activity=ActivityManager.getScreenManager().currentActivity();
        ResultHolder resultHolder = new ResultHolder();
        String Emailaction = "";
        String Emailact = "";

        // Package names are scanned only to decide whether a mail client is installed. Emailaction
        // collects names ending with one of the suffixes and Emailact collects names containing
        // them, each followed by a semicolon. For example, a name ending in .android.gm goes into
        // both lists, while x.android.gm.beta goes only into Emailact; for the Huawei suffixes,
        // both tests use endsWith.
        List<PackageInfo> packageInfoList = activity.getPackageManager().getInstalledPackages(0);//查看所有已安装的应用程序
        for (PackageInfo info : packageInfoList) {
            if (info.packageName.endsWith(".android.email") || info.packageName.endsWith(".android.mail")||info.packageName.endsWith(".android.gm")||info.packageName.endsWith(".huawei.mail")||info.packageName.endsWith(".huawei.email"))
                Emailaction = Emailaction + info.packageName + ";";
            if (info.packageName.contains(".android.email") || info.packageName.contains(".android.mail")||info.packageName.contains(".android.gm")||info.packageName.endsWith(".huawei.mail")||info.packageName.endsWith(".huawei.email"))
                Emailact = Emailact + info.packageName + ";";
        }
        // Both strings are empty only when no installed package matched, and then failure is
        // returned without starting anything.
        if (Emailaction.length() < 1 && Emailact.length() < 1) {
            resultHolder.resultMessage = "EmailAPP not found";
            resultHolder.success = false;

        } else {
            if (Emailaction.length() > 1) {
                List<String> Emialactionlist = Arrays.asList(Emailaction.split(";"));
                for (String packageName : Emialactionlist) {
                    try {
                        // No package is set on the intent: the mailto: data lets the system pick
                        // any app that handles SENDTO. EXTRA_EMAIL takes a String array, hence the
                        // one-element reservers.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        String[] reservers = {emailaddr};
                        Log.d("1023test", "传入reservers" + reservers[0]);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, reservers);
                        activity.startActivity(intent);
                        resultHolder.success = true;
                        return resultHolder;
                    } catch (Exception e) {
                        // If the direct start throws, a chooser is shown instead and the method
                        // ends with success.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        String[] reservers = {emailaddr};
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, reservers);
                        Log.d("1023test", "尝试直接传入失败；传入reservers" + reservers[0]);

                        activity.startActivity(Intent.createChooser(intent, Utils.getString(R.string.util_email)));
                        resultHolder.success = true;
                        return resultHolder;
                    }
                }

            }
            // Reached only when the first list has no entry. The second list is tried the
            // same way.
            if (Emailact.length() > 1) {
                List<String> emialactlist = Arrays.asList(Emailact.split(";"));
                for (String packageName : emialactlist) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        String[] reservers = {emailaddr};
                        Log.d("1023test", "传入reservers" + reservers[0]);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, reservers);
                        activity.startActivity(intent);
                        resultHolder.success = true;
                        return resultHolder;
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        String[] reservers = {emailaddr};
                        Log.d("1023test", "尝试直接传入失败；传入reservers" + reservers[0]);

                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, reservers);
                        activity.startActivity(Intent.createChooser(intent,Utils.getString(R.string.util_email)));
                        resultHolder.success = true;
                        return resultHolder;

                    }
                }
            }
            // Reports not found when neither list led to a start.
            resultHolder.success = false;
            resultHolder.resultMessage = "EmailAPP not found";
        }
        return resultHolder;
    }

    /**
     * 进入内容管理
     */
    public static boolean openMCM(String type, String foldId) {


        // The licence is checked against the app-wide context from Global, while navigation uses
        // the main activity from the screen manager.
        Context context = Global.getInstance().getContext();

        if (ActivityUtil.isPad(context)) {
            // On a pad, only the page licence for content counts; the phone branch also accepts a
            // module licence.
            if (!MenuUtil.isLicensePage(context, "content")) {
                // 当空间没有权限时，不给予跳到文件分类的主体页面
                return false;
            }
            Activity activity = ActivityManager.getScreenManager().getMainActivity();
            // Every activity except MainPadActivity is popped so that the content tab shows on the
            // main pad screen. The cast below relies on getMainActivity returning that
            // MainPadActivity.
            ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
            if (activity != null) {
                MainPadActivity mainActivity = (MainPadActivity) activity;
                mainActivity.selectTab("content");
            }
        } else {
            if (!MenuUtil.isLicenseModule(context, "content")
                    && !MenuUtil.isLicensePage(context, "content")) {
                // 当空间没有权限时，不给予跳到文件分类的主体页面
                return false;
            }
            //jump to mcm
            Activity activity = ActivityManager.getScreenManager().getMainActivity();
            Intent intent = new Intent();
            // An empty type opens the content home. Any other type opens the document screen with
            // type and foldId as the type and rootFolderString extras, e.g. type "1" with foldId
            // "abc" starts EnterpriseDocActivity carrying those two values.
            if (StringUtil.isEmpty(type)) {
                intent.setClass(activity, McmHomeActivity.class);
            } else {
                intent.setClass(activity, EnterpriseDocActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("rootFolderString", foldId);

            }
            activity.startActivity(intent);
        }

        // True means navigation was started, or on a pad that the tab switch ran. False comes only
        // from a failed licence check.
        return true;
    }
    /**
     * 打开第三方应用
     */
    public static boolean openThirdApp(Context context,String appPackageName){
        boolean result = false;
        try {
            // getLaunchIntentForPackage returns null for a package with no launch activity. Any
            // exception during the lookup or the start returns false; true means startActivity
            // returned without throwing.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
            context.startActivity(launch);
            result = true;
        }catch (Exception e){
            return result;
        }
        return result;
    }


}
