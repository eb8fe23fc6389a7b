/*
 * Builds the LOGIN request. The setters store the account, password, login mode, verification
 * code, ecid and phone number. getHttpReqBody then writes these into the inherited json object,
 * together with device facts: ESNs, IMSI, MAC, screen, OS, client version and root state.
 * getHttpReqHead adds the command and network headers. The password is sent only AES-encrypted,
 * under encryptpwd, while the plain password key is sent empty. The body reads the fields when it
 * is built, so every setter must run before that call.
 */
package com.welmerex.mobileark.net.event;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.KAesUtil;
import com.welmerex.util.NetworkUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;

public class LoginEvent extends BaseRequest {
	private Context mContext;
	//登陆验证的帐号
	private String mLoginName;
	//登陆验证的密码
	private String mPassword;
	//是否自动登陆标志【1表示自动登陆|0表示未自动登陆】
	private String mIsAutoLogin;
	//登陆类型【默认为：0】
//	0或者空：	账号登陆
//	1：			手机验证码登陆
//	2：			URL登陆
	private String mLoginType;
	//验证码
	private String mIdentifyCode;
	//通信环境id
	private String mInputEcid;
	//手机验证码登陆 时 需要传 手机号码
	private String mIdentifycodePhonenumber;
	/**
	 * 
	 * @param context
	 */
	public LoginEvent(Context context) {
		// Passes this request's fixed code to the base class. The defaults make a plain account
		// login with auto-login on and an empty name, password and code. mInputEcid and
		// mIdentifycodePhonenumber stay null until they are set.
		super(12322);
		this.mContext = context;
		mLoginName = "";
		mPassword = "";
		mIsAutoLogin="1";
		mLoginType="0";
		mIdentifyCode="";
	}
	
	/**
	 * 登陆账号
	 */
	public void setLoginName(String loginName){
		mLoginName = loginName;
	}
	/**
	 * 登陆密码
	 */
	public void setPassword(String password){
		mPassword = password;
	}
	/**
	 * 是否自动登陆标志【1表示自动登陆|0表示未自动登陆】
	 * @param isAutoLogin
	 */
	public void setIsAutoLogin(String isAutoLogin){
		mIsAutoLogin = isAutoLogin;
	}
	
	/**
	 * 设置 登陆类型
	 * 0或者空: 账号登陆
	 * 1：手机验证码登陆
	 * 2：URL登陆
	 */
	public void setLoginType(String loginType){
		mLoginType = loginType;
	}
	/**
	 * 登陆验证码
	 */
	public void setIdentifyCode(String identifyCode){
		mIdentifyCode = identifyCode;
	}
	
	/**
	 * 设置 输入的ecid
	 */
	public void setInputEcid(String mInputEcid) {
		this.mInputEcid = mInputEcid;
	}
	
	/**
	 * 手机验证码登陆 传递手机号码
	 */
	public void setIdentifycodePhonenumber(String mIdentifycodePhonenumber) {
		this.mIdentifycodePhonenumber = mIdentifycodePhonenumber;
	}
	
	@Override
	public String getHttpReqBody() {
		// The base call's return value is ignored. Everything below goes into the inherited json
		// object, which is what gets serialized at the end.
		super.getHttpReqBody();
		
		String encryptPwd = "";
		try {
			// If encryption throws, encryptPwd stays "" and the request still goes out with an
			// empty encryptpwd.
			encryptPwd = KAesUtil.encrypt(mPassword);
		} catch (Exception e) {
		}
		StringBuffer sb = new StringBuffer();
		try {
			json.put("version", "3.0");
			json.put("loginname", mLoginName);
			json.put("password", "");
			json.put("encryptpwd", encryptPwd);
			
			//根据ecid 判断 是否 放入ecid登陆
			if(StringUtils.isNotEmpty(mInputEcid)) {//拼接上输入的ecid值
				json.put("ecid", mInputEcid);
				
			}else {
				json.put("ecid", Global.getInstance().getSettinfo().getEcid());
			}
			//返回手机esn
			String esn = AppConstant.getImei(mContext);
			json.put("esn", esn);
			// 返回所有获取到的esn
			JSONArray esnImsi = new JSONArray();
			// Every ESN the device reports is sent as a JSON array, next to the single primary esn
			// above.
			List<String> esns = AppConstant.getAllEsn(mContext);
			for (String singleEsn : esns) {
				esnImsi.put(singleEsn);
			}
			json.put("esnlists", esnImsi);
			// MAC地址计算出的Esn
			json.put("customesn", AppConstant.generateEsnByMac(true, mContext));
			//返回手机sim卡的imsi
			json.put("imsi", AppConstant.getImsi(mContext));
			
			json.put("ostype", "android");
			//判断是否是pad或是手机
			if(ActivityUtil.isPadOrPhoneHD(mContext))
			{
				json.put("ispad", "1");
			}
			else
			{
				json.put("ispad", "0");
			}

			json.put("osversion", AppConstant.getSdkVersion());
			json.put("hsetname",Build.MANUFACTURER.toLowerCase());
			json.put("hsetmodel", AppConstant.getPhoneModel());
			
			//分辨率信息
			DisplayMetrics dm = AppConstant.getDisplayInfo(mContext);
			// Without display metrics, both resolution and dpi are left out. A 1080 by 1920 screen
			// is sent as "1080*1920".
			if(null != dm)
			{
				json.put("resolution", dm.widthPixels + "*" + dm.heightPixels);
				json.put("dpi", AppConstant.getDeviceDPI());
			}
			json.put("serverip", Global.getInstance().getSettinfo().getIp());
			//设备Mac地址
			json.put("wifimac", AppConstant.getDeviceMac(mContext));
			//设备cliect id
			json.put("clientid", AppConstant.getClientID(mContext));
			// 获取客户端版本号
			json.put("clientversion", AppConstant.getVersionName(mContext));
			
			// 检测是否被root
			String isRoot = "0";
			// isroot becomes "1" only when the root check reports true; otherwise it stays "0".
			if(Utils.isSystemRoot())
			{
				isRoot = "1";
			}
			json.put("isroot", isRoot);			
			
			// 证书持有者
			if(MAEngineManager.getInstance().getMdmAgent().isSupportSamsungsafe(mContext)) {
				// certowner is added only when the MDM agent's support check passes; otherwise the
				// key is absent.
				json.put("certowner", "samsung");
			}
			
			// 是否开启了VPN
			json.put("isvpn", "0");			
			
			json.put("isautologin",mIsAutoLogin);
			json.put("logintype", mLoginType);
			json.put("identifycode", mIdentifyCode);
			// If this is never set, the value is null, and org.json's put removes the key instead
			// of writing null.
			json.put("identifycodephonenumber", mIdentifycodePhonenumber);
			
		} catch (JSONException e) {
			// A JSONException only prints a trace. Whatever was put before the failure is still
			// serialized and sent.
			e.printStackTrace();
		}
		sb.append(json.toString());
		return sb.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		// Appends the LOGIN cmd header, the current network type, client IP and Wi-Fi SSID to the
		// list left by the base call.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "LOGIN"));
		headList.add(new BasicHeader("network", NetworkUtil.getCurrentNetwork(mContext)));//设置当前网络状态
		headList.add(new BasicHeader("clientip", NetworkUtil.getClientIp(mContext)));
		headList.add(new BasicHeader("ssid", NetworkUtil.getWifiSSID(mContext)));
		return headList;
	}

}
