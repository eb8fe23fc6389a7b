/*
 * Lets a caller trigger device and UI features: QR scanning, vibration, time and date pickers,
 * phone calls, and reading the stored user name. Each method takes the current activity from the
 * screen manager. The synchronous methods return a ResultHolder. The pickers deliver theirs later
 * through a CommonAbilityCallBack once the user confirms, and scanQRCode leaves its caller id in
 * JsActivityResults for the activity result.
 */
package com.welmerex.mobileark.localability.commonability;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.welmerex.mobileark.localability.JsActivityResults;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.widget.OptionDialog;
import com.welmerex.mobileark.ui.widget.qrcode.QRCodeScancerActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class WidgetAbilities {

    /**
     * 调起扫描二维码
     */
    public static void scanQRCode(int callbackid) {

        Activity mActivity = ActivityManager.getScreenManager().currentActivity();
        Intent intent = new Intent();
        intent.setClass(mActivity, QRCodeScancerActivity.class);

        // The callback id goes into a static field before the scanner starts, so the handler for
        // request code SCAN_QRCODE can tell which caller to answer. A second scan started before
        // the first returns overwrites it.
        JsActivityResults.CallBackId_SCAN_QRCODE = callbackid;
        mActivity.startActivityForResult(intent, JsActivityResults.SCAN_QRCODE);
    }

    /**
     * 调起震动
     * @param driation 震动时长
     */
    public static ResultHolder vibrate(int driation) {
        ResultHolder resultBean = new ResultHolder();
        Activity mActivity = ActivityManager.getScreenManager().currentActivity();
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
        // driation is in milliseconds. With repeat index -1 the pattern plays once, while this
        // method returns at once.
        if (vibrator != null) {
            //第一个值是等待时间，震动时间，等待时间，震动时间等等
            //震动频率是依照等待和震动频率的列表一次震动的
            long[] pattern = {200, driation, 0, 0};   // 停止 开启 停止 开启
            // 不循环重复，只震动一次
            vibrator.vibrate(pattern, -1);
            // Success only means the vibrator exists and the pattern was handed to it.
            resultBean.success = true;
        } else {
            resultBean.success = false;
            resultBean.resultMessage = "vibrator not available";
        }
        return resultBean;
    }

    /**
     * 时间选择器
     *
     * @param currentHour 默认小时
     * @param currenMinute 默认分钟
     * @param commonAbilityCallBack 时间监听
     */
    public static void showTimePicker(int currentHour, int currenMinute, final CommonAbilityCallBack commonAbilityCallBack) {
        final ResultHolder resultBean = new ResultHolder();
        Activity mActivity = ActivityManager.getScreenManager().currentActivity();

        TimePickerDialog timePickerDialog = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                resultBean.success = true;
                // The hour is in 24-hour form because the dialog is built with is24HourView true.
                // Minutes are not zero-padded, so nine hours and five minutes is reported as
                // "9:5". If the dialog is closed without setting a time, no callback is made.
                resultBean.resultMessage = hour + ":" + minute;
                commonAbilityCallBack.onCallBack(resultBean);
            }
        }, currentHour, currenMinute, true);
        timePickerDialog.show();
    }

    /**
     * 日期选择器
     *
     * @param currentYear 默认年份
     * @param currentMonth 默认月份
     * @param currentDayOfMonth 默认多少号
     * @param commonAbilityCallBack 日期监听
     */
    public static void showDatePicker(int currentYear, int currentMonth, int currentDayOfMonth, final CommonAbilityCallBack commonAbilityCallBack) {
        final ResultHolder resultBean = new ResultHolder();
        Activity mActivity = ActivityManager.getScreenManager().currentActivity();

        DatePickerDialog dialog = new DatePickerDialog(
                mActivity,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                          int dayOfMonth) {
                        resultBean.success = true;
                        // The dialog counts months from zero. The caller's 1-based currentMonth is
                        // lowered by one when the dialog is built and the picked month is raised
                        // by one here, so month index 2 is reported as 3. No part is zero-padded.
                        resultBean.resultMessage = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        commonAbilityCallBack.onCallBack(resultBean);
                    }
                }// 绑定监听器

                , currentYear, currentMonth - 1, currentDayOfMonth);
        dialog.show();
    }

    /**
     * 打电话
     * @param arrayTel 电话号码列表
     */
    public static ResultHolder callPhone(final JSONArray arrayTel) {
        final Activity  mActivity = ActivityManager.getScreenManager().currentActivity();
        final ResultHolder resultBean = new ResultHolder();
        // success is set first and only the JSON failure path clears it. A true result therefore
        // means a call or the choice dialog was started, not that a call was completed.
        resultBean.success=true;
        try {

            // One number is dialed at once. Two or more open a dialog with one item per number,
            // and each item dials its own number when tapped. An empty array also takes the dialog
            // branch and shows a titled dialog with no items.
            if (arrayTel.length() == 1) {
                final String telnum=arrayTel.getString(0);

                Utils.telPhone(mActivity, telnum);
            } else {
                OptionDialog.Builder builder = new OptionDialog.Builder(mActivity).setTitle(R.string.call_phone);
                for (int i = 0; i < arrayTel.length(); i++) {
                    final String telnum = arrayTel.getString(i);
                    builder.addItem(telnum, new OptionDialog.Builder.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v) {
                            Utils.telPhone(mActivity, telnum);
                        }
                    });
                }
                builder.create().show();
            }
        } catch (JSONException e) {
            // A JSONException, e.g. an entry that cannot be read as a string, turns the result
            // into a failure carrying the exception message; numbers read before it may already
            // have been added to the dialog.
            resultBean.resultMessage=e.getMessage();
            resultBean.success=false;
        }
        return resultBean;
    }

    /**
     * 获取用户名
     */
    public static ResultHolder getUserName(){
        ResultHolder resultBean = new ResultHolder();
        // Only a null USERNAME is reported as missing.
        if(GlobalSet.USERNAME!=null){
            resultBean.success=true;
            resultBean.resultMessage = GlobalSet.USERNAME;
        }else{
            resultBean.success=false;
            resultBean.resultMessage="username is empty";
        }
        return resultBean;
    }
}
