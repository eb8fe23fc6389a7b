/*
 * Runs HttpHandler requests on a network thread and reports completion through HttpClientListener,
 * but first refuses to send when a Wi-Fi proxy is detected. Each request gets a new HttpHandler.
 * Success only means sendMessage returned without throwing, so the listener may get true while the
 * ResponseMsg holds an error number. A thrown exception reports false; for CusHttpException codes
 * 800 and 900, the user is then moved to the welcome or login screen.
 */
package com.welmerex.mobileark.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.open.utils.ThreadManager;

public class LightHttpClient {

    public void sendHttpMsg(BaseRequest request, ResponseMsg response, HttpClientListener httpClientListener) {
        try {
        	// When a Wi-Fi proxy is present, the request is dropped and the listener is never
        	// called.
        	if (netCheck()) {
				HttpMsgThread httpThread = new HttpMsgThread(request, response, httpClientListener);
				ThreadManager.executeOnNetWorkThread(httpThread);
			}
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

	private class HttpMsgThread implements Runnable {
		private BaseRequest request;
		private ResponseMsg response;
		private HttpClientListener listener;
		
		public HttpMsgThread(BaseRequest request, ResponseMsg response, HttpClientListener listener) {
			super();
			this.request = request;
			this.response = response;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				// A new handler, and with it a new HTTP client, is created for every request.
				HttpHandler httpHandler = new HttpHandler(Global.getInstance().getContext());
				// 开启请求
				httpHandler.sendMessage(request, response);
				
			} catch (Exception e) {
				// The listener is told of the failure from within this Runnable, before any screen
				// change below.
				listener.onReceiveRsp(false);
				
				if (e instanceof CusHttpException) {
					CusHttpException cEx = (CusHttpException) e;
					Activity currentActivity = ActivityManager.getScreenManager().currentActivity();
					
					switch (cEx.getExNo()) {
					// 800: unless the user is already on the login screen, restart at
					// WelcomeActivity with auto-login requested and close every other activity;
					// with no main activity, nothing happens.
					case 800:
						if (currentActivity instanceof LoginActivity) {
							ThrowableExtension.printStackTrace(e);
						} else {
							Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
							if (mainActivity == null) {
								return;
							}
							Intent intent = new Intent(mainActivity, WelcomeActivity.class);
							intent.putExtra("needAutoLogin", true);
							mainActivity.startActivity(intent);
							
							ActivityManager.getScreenManager().popAllActivityExceptOne(WelcomeActivity.class);
						}
						break;
					// 900 is the session timeout thrown by HttpHandler; it clears the saved
					// password and opens the login screen from the main activity.
					case 900:
						// 返回到登陆界面
						Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
						jumpToLoginActivity(mainActivity);
						break;
					}
				}
				return;
			}
			listener.onReceiveRsp(true);
		}
		
	}

    /**
	 * 网络请求前检查网络是否可用
	 * 
	 * @return
	 */
	private boolean netCheck() {
		// Returns false whenever a Wi-Fi proxy is detected, even when there is no current activity
		// to show the tip on; the dialog's OK button sends the user to login.
		if (HttpUtil.isWifiProxy()) {
			final Activity currentActivity = ActivityManager.getScreenManager().currentActivity();
			if (currentActivity != null) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(currentActivity);
				customBuilder.setIconVisible(false).setTitleVisible(false).setMessageTxtGravity(Gravity.CENTER)
						.setMessage(R.string.net_proxy_tip)
						.setNegativeButton(Utils.getString(R.string.item_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								jumpToLoginActivity(currentActivity);
								dialog.dismiss();
							}
						}).create().show();

			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 
	 * 清除登录信息，跳转到登录界面
	 * 
	 * @param currentActivity
	 */
	private void jumpToLoginActivity(Activity currentActivity) {
		/**
		 * 清除登录信息()
		 */
		Utils.savePasswordInfo("");

		// 跳转到登录界面
		if (currentActivity != null && !(currentActivity instanceof LoginActivity)) {
			// Skipped when there is no activity or the user is already on login, though the stored
			// password is cleared either way. Login opens with needAutoLogin false, and every
			// other activity is popped.
			Intent intent = new Intent(currentActivity, LoginActivity.class);
			intent.putExtra("needAutoLogin", false);
			currentActivity.startActivity(intent);
			ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
		}
	}

	/**
	 * Callers learn only whether sendMessage completed without throwing; the details stay on the
	 * ResponseMsg they passed in.
	 */
	public interface HttpClientListener {
		void onReceiveRsp(boolean success);
	}
}
