/*
 * Wraps the Sangfor SSL VPN SDK for the login screen. initVpn registers this object as the SDK's
 * delegate, and the SDK then reports progress through vpnCallback and reloginCallback. Results
 * become toasts and Message codes posted to the Handler passed to getInstance, and the caller's UI
 * acts on them. The activity and handler are static and shared, so getInstance must run before
 * initVpn, and each later call sends callbacks to the newest caller.
 */
package com.welmerex.mobileark.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;

import org.apache.commons.lang.StringUtils;

//深信服VPN
public class SangforVpn implements IVpnDelegate{
	private static BaseActivity mActivity;
	private static Handler mHandler;
	private static SangforVpn mSangforVpn; 
	public static final int SANGFORVPN_VPNLOGIN=129;
	public static final int SANGFORVPN_VPNAUTHNONESCU=130;
	public static final int SANGFORVPN_VPNAUTHSMSSCU=131;
	/**
	 * l3vpn认证成功后用于UI界面处理，修改UI显示。
	 */
	public static final int SANGFORVPN_VPNAUTHL3SCU=132;
	
	/**
	 * Creates the single instance lazily but overwrites the activity and handler on every call.
	 * The activity must be a BaseActivity or the cast throws ClassCastException.
	 */
	public static SangforVpn getInstance(Activity activity,Handler handler){
		if(mSangforVpn==null){
			mSangforVpn=new SangforVpn();
		}
		SangforVpn.mActivity = (BaseActivity) activity;
		mHandler = handler;
		return mSangforVpn;
	}
	
	public void initVpn(final Context context){
		// Runs only when an activity has been set and the vpn_ishidden resource reads "false"
		// (case ignored). Otherwise the SDK is never initialised.
		if(mActivity!=null && "false".equalsIgnoreCase(mActivity.getResources().getString(R.string.vpn_ishidden))){
			SangforAuth sfAuth = SangforAuth.getInstance();
			try {
				// An "l3vpn" vpn_mode uses mode 2 with the caller's context. Any other value uses
				// mode 1 with the global context.
				if("l3vpn".equalsIgnoreCase(
						mActivity.getResources().getString(R.string.vpn_mode))) {
					sfAuth.init(MobileArkApplication.getInstance(), context, this, 2);	
				} else { 
					sfAuth.init(MobileArkApplication.getInstance(), Global.getInstance().getContext(), this, 1);
				}
				// 设置VPN登录超时时间，单位为秒（s）
				sfAuth.setLoginParam("Auth.Connect.timeout", 
						String.valueOf(25));
			} catch (SFException e) {
				// A failed init is only logged, and the caller gets no return value for it.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void reloginCallback(int notification, int errCode) {
		switch (notification) {
		case 1:// 用户被踢下线

			// Notification 1 with any error code except -1 sends the user back to LoginActivity
			// without auto-login. All other notifications are ignored.
			if (errCode != -1) {
				Intent loginIntent = new Intent(Global.getInstance().getContext(),  LoginActivity.class);
				loginIntent.putExtra("needAutoLogin", false);
				// NEW_TASK is needed because the activity is started from the global context, not
				// from an Activity.
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Global.getInstance().getContext().startActivity(loginIntent);
				ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
			}
			break;
		}
	}

	@Override
	public void vpnRndCodeCallback(byte[] arg0) {

	}
	/*
	 * vpnRet -2:初始化错误 1： 认证需要回调. 2:登录成功 -1:登录失败 -3：L3VPN错误
	 */
	@Override
	public void vpnCallback(int vpnResult, int authType) {
		// The progress bar is hidden for every result and shown again only when authentication
		// continues (result 1).
		if(mActivity!=null){
			mActivity.hideProgressBar();
		}
		switch (vpnResult) {
		case 1:
			if(mHandler!=null){
				mActivity.showProgressBar();
				Message msg = new Message();
				msg.what=SangforVpn.SANGFORVPN_VPNLOGIN;
				// Asks the handler's owner to submit the next authentication step.
				mHandler.sendMessage(msg);
			}
			break;
		case 2:
			// Each success type posts a message. Password auth (17) does so only when
			// getModuleUsed() returns 1, SSL auth (100) always does, and SMS auth (2) also sets
			// LoginActivity.vpnHasPhoneMsg.
			if(authType == 17){// 用户名密码认证
				if(SangforAuth.getInstance().getModuleUsed() == 1){
					showToast(R.string.more_server_vpn_success);//L3VPN成功的提示
					if(LoginActivity.vpnHasPhoneMsg){
						if(mHandler!=null){
							Message msg = new Message();
							msg.what=SangforVpn.SANGFORVPN_VPNAUTHNONESCU;
							mHandler.sendMessage(msg);
						}
					}else{
						if(mHandler!=null){
							Message msg = new Message();
							msg.what=SangforVpn.SANGFORVPN_VPNAUTHNONESCU;
							mHandler.sendMessage(msg);
						}
					}
				}
				
			}else if(authType == 100){
				showToast(R.string.more_server_vpn_success);//SSLVPN成功的提示
				if(mHandler!=null){
					Message msg = new Message();
					msg.what=SangforVpn.SANGFORVPN_VPNAUTHNONESCU;
					mHandler.sendMessage(msg);
				}
			}else if(authType == 2){// 短信认证
				if(mHandler!=null){
					LoginActivity.vpnHasPhoneMsg = true;
					Message msg = new Message();
					msg.what=SangforVpn.SANGFORVPN_VPNAUTHSMSSCU;
					mHandler.sendMessage(msg);
				}
			}
			break;
		case -1://验证错误
			// Each failure shows its own resource prefix followed by ":" and the reason mapped by
			// changeResultMessage.
			String errmsg = changeResultMessage(SangforAuth.getInstance().vpnGeterr());
			showToast(R.string.more_server_vpn_validate_error, ":"+errmsg);
			break;
		case -2://初始化错误
			String err = changeResultMessage(SangforAuth.getInstance().vpnGeterr());
			showToast(R.string.more_server_vpn_init_error, ":"+err);
			break;
		case -3://L3VPN错误
			String erm = changeResultMessage(SangforAuth.getInstance().vpnGeterr());
			showToast(R.string.more_server_vpn_l3vpn_error, ":"+erm);
			break;
		}

	}
	
	//显示Toast
	public void showToast(int msg){
		String renStr = Utils.getString(msg);
		if(StringUtils.isNotEmpty(renStr)){
			Toast.makeText(Global.getInstance().getContext(), renStr, Toast.LENGTH_SHORT).show();
		}
	}
	
	//显示Toast
	public void showToast(int msg, String edStr){
		// The suffix is appended as-is, and nothing is shown when the resource string is empty.
		String renStr = Utils.getString(msg);
		if(StringUtils.isNotEmpty(renStr)){
			Toast.makeText(Global.getInstance().getContext(), renStr+edStr, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Maps the raw SDK error to one of two local messages. Text containing "username or password",
	 * or its Chinese form, gives the credential message. Any other text, including text that
	 * StringUtil.areNotEmpty rejects, gives the network message.
	 */
	private String changeResultMessage(String vpnError){
		String msg = "";
		if(StringUtil.areNotEmpty(vpnError)){
			if(vpnError.contains("username or password") || vpnError.contains("用户名或者密码")){
				msg = Utils.getString(R.string.more_server_vpn_userandpwd_err);
			}else {
				msg = Utils.getString(R.string.more_server_vpn_net_err);
			}
		} else {
			msg = Utils.getString(R.string.more_server_vpn_net_err);
		}
		
		return msg;
	}
}
