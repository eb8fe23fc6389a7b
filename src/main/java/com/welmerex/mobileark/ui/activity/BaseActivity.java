/*
 * Supplies a shared base for the app's activities: onCreate sets the status bar style, the
 * swipe-back layout and the screen orientation, then calls the subclass's initLayout before
 * findAllButton looks up the common title-bar views by id and initButtonCallBack wires the back
 * image. Network replies from sendHttpMsg travel as Messages to a handler that holds the activity
 * weakly and forwards them to the subclass's initHandler(Message). The activity registers itself
 * with a screen-stack manager on creation and removes itself on destroy, where it also dismisses
 * its progress dialogs and drains the handler. Resume and pause report usage tracking and clear
 * notifications, and permission results go through EasyPermissions, which can end in a settings
 * dialog.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.more.FingerprintCheckActivity;
import com.welmerex.mobileark.ui.activity.more.GesturePwdSetActivity;
import com.welmerex.mobileark.ui.widget.AppSettingsDialog;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.FhProgressDialog;
import com.welmerex.mobileark.ui.widget.ProgressDialogWithBackEvent;
import com.welmerex.mobileark.ui.widget.SwipeBackLayout;
import com.welmerex.mobileark.ui.widget.WaitDialog;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.PushManager;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.SystemUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses implement initLayout, which has to set the content view because findAllButton runs
 * right after it, and initHandler(Message), which receives every reply posted by sendHttpMsg,
 * keyed by the response's message number.
 */
public abstract class BaseActivity extends SwipeBackActivity implements EasyPermissions.PermissionCallbacks{
	public ImageView backImage ;
    public TextView titleText ;
    public ImageView titleImage ;
    public TextView imUserState ;
    private Handler mHandler = null;
    private ProgressDialogWithBackEvent mProgressBarWithBackCallBack;
    public FhProgressDialog mProgressBar = null;
    public Dialog mLoginProgressBar = null ;
    private NotificationManager mNotificationManager;
    protected ImageView mobark_img_first;
    protected ImageView mobark_img_second;
    protected ImageView mobark_img_third;
    protected ImageView mobark_right_second;
    protected ImageView mobark_img_disturb;
    protected TextView mobark_img_num;
    protected TextView mobark_righttitle;
    public TextView mobark_cancle ;

    protected TextView contact_num; //首页通讯录角标
    public boolean iswaittingactivityresult = false;
    /**
     * When true (the default) onCreate uses the transparent light status bar; false selects the
     * blue background. onCreate reads the flag before anything else, so setHasUnifyTitle only has
     * an effect if called before super.onCreate.
     */
    protected boolean mHasUnifyTitle = true;
    protected void setHasUnifyTitle(boolean hasUnifyTitle) {
        this.mHasUnifyTitle = hasUnifyTitle;
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mHasUnifyTitle) {
            CircleUtils.StatusBarLightModeTransparent(this);
        } else {
            CircleUtils.StatusBarLightModeBlueBg(this);
        }

        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setScrimColor(0);//遮罩层透明
        mSwipeBackLayout.setEdgeTrackingEnabled(1);

        // Tablets are locked to landscape and ordinary phones to portrait; an HD phone follows
        // PHONEHD_SCREEN_TYPE, where any value other than portrait or landscape, including all,
        // leaves the orientation unset so the sensor decides.
        if(ActivityUtil.isPad(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            if (ActivityUtil.isPhoneHD(this)) {
                if (!ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE.equals("all")) {//all表示可以随物理感应切换方向
                    if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE.equals("portrait")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE.equals("landscape")) {//物理横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }


        // Order matters: the handler must exist before any request can reply, initLayout must set
        // the content view before findAllButton looks up views, and initButtonCallBack needs the
        // back image found by findAllButton to attach its listener.
        initHandler();
        initLayout();
        findAllButton() ;
        initButtonCallBack();

        // If the top managed activity is WatchDogMySelfActivity, a new instance of that same class
        // finishes itself and returns before being pushed to the stack; any other activity, except
        // the gesture-password setup page, finishes the top one and starts a fresh
        // WatchDogMySelfActivity as a new task. The next block does the same for the fingerprint
        // check page, with no exception for the gesture page.
        if (ActivityManager.getScreenManager().currentActivity() != null && ActivityManager.getScreenManager().currentActivity() instanceof WatchDogMySelfActivity && !(this instanceof GesturePwdSetActivity)) {
            if (this instanceof WatchDogMySelfActivity) {
                finish();
                return;
            } else {
                ActivityManager.getScreenManager().currentActivity().finish();
                Intent it = new Intent(this, WatchDogMySelfActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            }
        }
        if (ActivityManager.getScreenManager().currentActivity() != null && ActivityManager.getScreenManager().currentActivity() instanceof FingerprintCheckActivity) {
            if (this instanceof FingerprintCheckActivity) {
                finish();
                return;
            } else {
                ActivityManager.getScreenManager().currentActivity().finish();
                Intent it = new Intent(this, FingerprintCheckActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            }
        }

        //加入activity管理堆栈中
        ActivityManager.getScreenManager().pushActivity(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onStart() {
        // The application context, not the activity, is stored, so the global holder does not keep
        // this activity alive; it is refreshed on every start.
        Global.getInstance().setContext(getApplicationContext()) ;
        super.onStart();
    }


    /**
     * Lets the window show over the lock screen, turn the display on and dismiss the keyguard;
     * onCreate does not call it, so a subclass opts in by calling it.
     */
    protected void setWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Receives each Message from the shared handler on the main thread; for replies from
     * sendHttpMsg, what holds the response's message number and obj the ResponseMsg itself.
     */
    public abstract void initHandler(Message msg) ;

    public abstract void initLayout();



    // 提示摄像头无法使用dialog
    protected void showVideoAlert() {
        // Shows a centred dialog without an icon telling the user the camera cannot be used; its
        // single button only dismisses it.
        CustomDialog.Builder builder = new CustomDialog.Builder(BaseActivity.this);
        builder.setIconVisible(false)
                .setTitle(R.string.im_voip_camera_no_ability)
                .setTitleInCenter(true).setMessageTxtGravity(Gravity.CENTER)
                .setMessage(R.string.im_voip_dialog_content_no_ability)
                .setNegativeButton(R.string.work_circle_dialog_delete_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Does nothing when the layout has no title view, so pages without the shared title bar can
     * still call it.
     */
    protected void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * 设置用户状态
     */
    protected void setImUserState(String titlestate) {
        // Makes the state line visible on first use; nothing here hides it again.
        if (imUserState != null) {
            imUserState.setVisibility(View.VISIBLE);
            imUserState.setText(titlestate);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getResources().getString(titleId));
    }

    /**
     * 显示两个按钮
     */
    protected void showRightBtnLayout() {
        // Unlike setTitle, the button helpers below have no null checks, so they require a layout
        // that contains the matching view ids.
        mobark_img_first.setVisibility(View.VISIBLE);
        mobark_img_second.setVisibility(View.VISIBLE);
    }

    protected void showLeftBtnLayout() {
        backImage.setVisibility(View.VISIBLE);
    }

    protected void hideRightBtnLayout() {
        mobark_img_first.setVisibility(View.GONE);
        mobark_img_second.setVisibility(View.GONE);
    }

    protected void showFirstBtnLayout() {
        mobark_img_first.setVisibility(View.VISIBLE);
    }

    protected void showSecondBtnLayout() {
        mobark_img_second.setVisibility(View.VISIBLE);
    }

    protected void showThirdBtnLayout() {
        mobark_img_third.setVisibility(View.VISIBLE);
    }

    protected void showFirstBtnLayout(int drawable) {
        mobark_img_first.setImageResource(drawable);
        mobark_img_first.setVisibility(View.VISIBLE);
    }

    protected void showSecondBtnLayout(int drawable) {
        mobark_img_second.setImageResource(drawable);
        mobark_img_second.setVisibility(View.VISIBLE);
    }

    protected void showThirdBtnLayout(int drawable) {
        mobark_img_third.setImageResource(drawable);
        mobark_img_third.setVisibility(View.VISIBLE);
    }

    protected void hideThirdTtnLayout() {
        mobark_img_third.setVisibility(View.GONE);
    }

    protected void showDisturbBtnLayout() {
        mobark_img_disturb.setVisibility(View.VISIBLE);
    }

    protected void hideDisturbBtnLayout() {
        mobark_img_disturb.setVisibility(View.GONE);
    }

    protected void showRightTxt(String txt) {
        mobark_righttitle.setVisibility(View.VISIBLE);
        mobark_righttitle.setText(txt);
    }

    protected void hideRightTxt() {
        mobark_righttitle.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exposes the handler so subclasses or helpers can post messages that end up in
     * initHandler(Message).
     */
    public Handler getmHandler() {
        return mHandler;
    }

    private void initHandler() {
        mHandler = newHandler(this);
    }

    /**
     * Static so the anonymous handler keeps no implicit reference to the activity; it reaches the
     * activity only through the weak reference and drops the message if the activity was collected
     * or the reference was cleared in onDestroy.
     */
    private static Handler newHandler(BaseActivity owner) {
        return new MyHandler(owner) {
            @Override
            public void handleMessage(Message msg) {
                Activity activity = mActivityReference.get();
                if (activity != null) {
                    ((BaseActivity) activity).initHandler(msg);
                }
            }
        };
    }

    // 加载所有Button
    public void findAllButton() {
        // 获取 后退按钮
        backImage = $(R.id.mobark_img_backmenu);
        // 主题Title
        titleText = $(R.id.mobark_maintitle);
        titleImage = $(R.id.mobark_maintitle_image);
        imUserState = $(R.id.mobark_titlestate);

        // Any id absent from the subclass layout leaves its field null; the title, state and
        // back-button code checks for null, the show and hide helpers do not.
        mobark_img_first = $(R.id.mobark_img_first);
        mobark_img_second = $(R.id.mobark_img_second);
        mobark_img_third = $(R.id.mobark_img_third);
        mobark_right_second = $(R.id.mobark_right_second);
        mobark_img_num = $(R.id.mobark_img_num);
        contact_num = $(R.id.contact_num);//主页通讯录角标
        mobark_img_disturb = $(R.id.mobark_disturb);
        mobark_righttitle = $(R.id.mobark_righttitle);
        mobark_cancle = $(R.id.mobark_cancle);

    }

    // 所有按钮的监听器
    public void initButtonCallBack() {
        // Progress dialogs are dismissed before going back so none stays over the page being left.
        if (backImage != null) {
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideProgressBar();
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 判断进度条是否正在显示
     */
    public boolean isProgressBarShown() {
        // True if any of the three dialogs is showing; a dialog never created counts as not shown.
        if ((mProgressBar != null && mProgressBar.isShowing()) ||
                (mLoginProgressBar != null && mLoginProgressBar.isShowing()) ||
                (mProgressBarWithBackCallBack != null && mProgressBarWithBackCallBack.isShowing())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 在UI线程关闭所有正在显示的进度条
     */
    public void hideProgressBar() {
        // Posted to the UI thread, so it may be called from a background thread. Each dismiss has
        // its own try, so a failure in one does not stop the others. It also runs while the
        // activity is finishing, so no dialog outlives it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                {
                    try {
                        if (mProgressBar != null && mProgressBar.isShowing()) {
                            mProgressBar.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (mLoginProgressBar != null && mLoginProgressBar.isShowing()) {
                            mLoginProgressBar.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (mProgressBarWithBackCallBack != null && mProgressBarWithBackCallBack.isShowing()) {
                            mProgressBarWithBackCallBack.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The dialog is created once and reused; the listener is applied only at creation, so a
     * listener passed on later calls has no effect. Nothing is shown once the activity is
     * finishing, and errors while showing are swallowed.
     */
    public void showProgressBarWithCallBack(ProgressDialogWithBackEvent.OnBackPressedListener listener) {
        if (!isFinishing()) {
            try {
                if (mProgressBarWithBackCallBack == null) {
                    mProgressBarWithBackCallBack = new ProgressDialogWithBackEvent(this);
                    mProgressBarWithBackCallBack.hideProgressInfo();
                    if (listener != null)
                        mProgressBarWithBackCallBack.setOnBackPressedListener(listener);
                }
                if (!mProgressBarWithBackCallBack.isShowing()) {
                    mProgressBarWithBackCallBack.show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lazily creates one FhProgressDialog and shows it only if not already visible, so repeated
     * calls never stack dialogs.
     */
    public void showProgressBar() {
        if (!isFinishing()) {
            try {
                if (mProgressBar == null) {
                    mProgressBar = new FhProgressDialog(BaseActivity.this);
                }
                if (!mProgressBar.isShowing()) {
                    mProgressBar.show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The reply reaches initHandler whether or not the request succeeded, because isSuccess is not
     * passed on; the subclass must read the outcome from the ResponseMsg. Example: a response with
     * msgno 12 arrives as msg.what 12 with obj the same rsp. Exceptions while building or sending
     * are logged and no message is sent.
     */
    public void sendHttpMsg(final BaseRequest request, final ResponseMsg rsp) {
        try {
            LightHttpClient client = new LightHttpClient();
            client.sendHttpMsg(request, rsp, new LightHttpClient.HttpClientListener() {
                @Override
                public void onReceiveRsp(boolean isSuccess) {
                    Message msg = new Message();
                    msg.what = rsp.getMsgno();
                    msg.obj = rsp;
                    mHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a third dialog, separate from the one shown by showProgressBar(); it is created with a
     * default loading text, a non-empty tip is passed to WaitDialog on each call, and a null or
     * empty tip leaves the text as it was.
     */
    public void showProgressBar(String tip) {
        if (!isFinishing()) {
            try {
                if (mLoginProgressBar == null) {
                    mLoginProgressBar = WaitDialog.createLoadingDialog(this, "正在加载");
                    mLoginProgressBar.setCanceledOnTouchOutside(false);
                }
                if (StringUtils.isNotEmpty(tip)) {
                    WaitDialog.SetLoadingDialogTip(mLoginProgressBar, tip);
                }

                if (!mLoginProgressBar.isShowing() && !isFinishing()) {
                    mLoginProgressBar.show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posted to the UI thread so it can be called from background threads; null or empty text, or
     * a finishing activity, shows no toast.
     */
    public void showToast(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (StringUtils.isNotEmpty(tip)) {
                        Toast.makeText(BaseActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The string is resolved inside the posted runnable, and a resource whose string
                // is empty shows nothing.
                String tip = Utils.getString(resId);
                if (!isFinishing()) {
                    if (StringUtils.isNotEmpty(tip)) {
                        Toast.makeText(BaseActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 显示消息数量，数量不大于0时隐藏
     */
    protected void showNumTxt(int num) {
        // Example: 5 shows "5"; 0 or -3 hides the badge. No upper cap is applied, so 120 shows as
        // "120".
        if (num > 0) {
            mobark_img_num.setText(num + "");
            mobark_img_num.setVisibility(View.VISIBLE);
        } else {
            mobark_img_num.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed and the weak reference cleared so a late network reply
        // cannot reach this activity; it then leaves the manager stack.
        hideProgressBar();
        mHandler.removeCallbacksAndMessages(null);
        ((MyHandler) mHandler).mActivityReference.clear();
        ActivityManager.getScreenManager().popActivityOut(this);
        super.onDestroy();
    }

    /**
     * Shows no dialog: it calls ExitApp, which sends the user to the home screen and leaves the
     * app running in the background.
     */
    public void QuitAppDialog() {
        ExitApp();
    }

    /**
     * Holds the activity only through a weak reference so queued messages do not keep it in
     * memory; onDestroy casts mHandler to this type to clear that reference.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard using the focused view's window token before the window goes
        // away, so the keyboard does not stay over the next page.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.finish();
    }

    //回到桌面，将应用切换到后台
    private void ExitApp() {
        // 切换到后台了。先不退出。
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An ACTION_MAIN intent with the HOME category brings up the launcher; this app's
        // activities are not finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The foreground notice for the IM store is best effort; any exception is ignored so the
        // rest of onResume still runs.
        try {
            IMStoreService.instance.onAppBecomeForeground();
        } catch (Exception e) {
        }

        //清除所有的notification
        mNotificationManager.cancelAll();

        //清除图标上的数字角标
        SystemUtil.removeNumShortCut(getApplicationContext());

        PushManager.getPushInstance().cleanallNotification(getApplicationContext());

        // Reports the page by its simple class name; onPause reports only when a display name is
        // registered for that class.
        MobileArkUAAAgent.getInstance(getApplicationContext()).onResume(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null or empty label means the page is not tracked, so no pause is reported for it.
        String activityLabel = UAANickNames.getInstance().getViewName(this.getClass().getSimpleName());
        if (activityLabel != null && activityLabel.length() > 0) {
            MobileArkUAAAgent.getInstance(getApplicationContext()).onPause(this.getClass().getSimpleName(), activityLabel);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 is handled here for every subclass, so an override must call super to
        // keep it; on RESULT_OK the current managed state is reported.
        if (4 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                MdmAgent mdmAgent = MAEngineManager.getInstance().getMdmAgent();
                mdmAgent.ReportmdmControl(mdmAgent.isDeviceManaged());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only a permanent denial shows the settings dialog, built from the prompt title and text
        // for the first permission in the list; an ordinary denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            String[] temp = PermissionsUtils.getPermissionPrompt(this, list.get(0));
            new AppSettingsDialog.Builder(this)
                    .setTitle(temp[0])
                    .setRationale(temp[1])
                    .build()
                    .show();
        }
    }

    /**
     * Unchecked cast: the caller's declared type decides T, so a wrong type fails with
     * ClassCastException at the assignment, and an id not found gives null.
     */
    public <T extends View> T $(int id){
        return (T)findViewById(id);
    }

    /**
     * Thresholds for onTouchEvent: speed in pixels per second and distance in pixels.
     */
    private static final int XSPEED_MIN = 200;
    private static final int XDISTANCE_MIN = 150;
    public static long time = 0;
    private float xDown;
    private float xMove;
    private VelocityTracker mVelocityTracker;
    private SwipeBackLayout mSwipeBackLayout;

    /**
     * Called from a view's touch listener: a rightward drag finishes the page once it passes both
     * thresholds. Example: down at x=100, move to x=300 gives distance 200 > 150, and with a
     * velocity of 450 px/s > 200 the page finishes with the slide-left animation. A leftward drag
     * gives a negative distance and never triggers. Returns true for every event.
     */
    public boolean onTouchEvent(View v,MotionEvent event) {
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                //滑动的距离
                int distanceX = (int) (xMove - xDown);
                //获取瞬时速度
                int xSpeed = getScrollVelocity();
                //当滑动的距离大于我们设定的最小距离且滑动的瞬间速度大于我们设定的速度时，返回到上一个activity
               if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
                    finish();
                    overridePendingTransition(R.anim.mobark_slide_left_in,
                            R.anim.mobark_slide_left_out);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Released on up so the next gesture starts with a new tracker;
                // createVelocityTracker obtains one again on the next event.
                recycleVelocityTracker();
                break;
            default:
                break;
        }

        return true;
    }
    /**
     * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。
     *
     * @param event
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 获取手指在屏幕上的滑动速度。
     *
     * @return 滑动速度，以每秒钟移动了多少像素值为单位。
     */
    private int getScrollVelocity() {
        // Units of 1000 give pixels per second; the absolute value is returned, so direction is
        // judged by the distance, not the speed.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

}
