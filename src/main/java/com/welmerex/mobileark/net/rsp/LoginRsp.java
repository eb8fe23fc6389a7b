/*
 * Parses the response to login message 1001 and spreads it into shared static state. This covers
 * policy switches in a Policy held by GlobalSet, the session id and secret token, service
 * addresses, profile fields, page, ability and logo lists, password rules and the device ESN. init
 * adds nothing beyond the parent's parsing unless resultcode is "0". Each section sits in its own
 * try, so a missing or malformed section does not stop the later ones. Update flags, bind-phone
 * flags and the login id stay on the instance for the getters and is* checks used after init.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.Logger.HttpLogUtil;
import com.welmerex.Logger.Log;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.utils.MD5Utils;
import com.welmerex.util.ActivityUtil;
import com.dramebex.esn.EsnUtils;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRsp extends BaseJsonResponseMsg {
	private static final String TAG = LoginRsp.class.getSimpleName();
	public String currentVersion;
	public String passWord;
	/**
	 * Copy of the policies' isupdateclient that the three update checks compare against; it stays
	 * null when the policies object is absent.
	 */
	private String isupdateclient;
	private String updateurl;
	private String releasenotes;
	// 三个差分升级的字段
	private int isdiffupgrade = AppDataInfo.UPDATE_STATE.ADD.ordinal();
	private String packageoldmd5; // 老的安装包
	private String packagemd5; // 安装包
	private Policy policy;
	/**
	 * Set only when "pageparams" is missing or JSON null; read through isPageError.
	 */
	private boolean isPageError = false;


	/**
	 * These defaults remain whenever the reads near the end of init fail before reaching them.
	 */
	private String mNeedBindPhone = "0";
	private String mNeedIdentifyCode = "0";
	private String mBindPhone = "";
	private String mLoginId = "";

	public LoginRsp() {
		setMsgno(1001);
	}

	public Policy getPolicy() {
		return policy;
	}

	public String getNeedBindPhone() {
		return mNeedBindPhone;
	}

	public String getNeedIdentifyCode() {
		return mNeedIdentifyCode;
	}

	public String getBindPhone() {
		return mBindPhone;
	}

	public String getLoginId() {
		return mLoginId;
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);

		if (isOK()) {
			try {
				// optString does not throw, so an absent "currentVersion" yields "1.2", and that
				// value is also published to GlobalSet.currentServerVersion.
				currentVersion = jso.optString("currentVersion", "1.2");
				GlobalSet.currentServerVersion = currentVersion;
			} catch (Exception e) {
				e.printStackTrace();
			}

			JSONObject policies = null;
			try {
				// The Policy is published to GlobalSet before any field is read. If a later read
				// throws, GlobalSet.policy still holds a partly filled object and every field
				// after the failing line keeps its default.
				policy = new Policy();
				GlobalSet.policy = policy;

				// Without a "policies" object this throws at once, so the local policies stays
				// null and the password rules further down are skipped.
				policies = jso.getJSONObject("policies");
				policy.clientlisturl = policies.optString("clientlisturl");
				policy.rememberpasswd = policies
						.optString("rememberpasswd");
				policy.isupdateclient = policies.optString("isupdateclient");
				policy.updateurl = policies.optString("updateurl");
				policy.releasenotes = policies.optString("releasenotes");
				isupdateclient = policies.optString("isupdateclient");
				updateurl = policies.optString("updateurl");
				releasenotes = policies.optString("releasenotes");
				policy.mdmstatus = policies
						.optString("mdmstatus");
				policy.mobileconfigmd5 = policies.optString("mobileconfigmd5");
				policy.mobileconfigurl = policies.optString("mobileconfigurl");
				// get, unlike optString, throws when the key is absent, which ends this block;
				// String.valueOf turns a numeric value such as 30 into "30".
				policy.eventcleandays = String.valueOf(policies
						.get("eventCleanDays"));
				policy.html5back = String
						.valueOf(policies.get("html5Back"));

				policy.imstatus = String.valueOf(policies.get("imstatus"));
				policy.ocsdisplaysize = policies
						.optString("ocsdisplaysize");
				policy.clientAutologinValidtime =String.valueOf(policies.get("clientAutologinValidtime"));
				
				///================LocationPolicy==================
				policy.mLocationPolicy.mLocationFlag = policies.optString("locationflag");
				policy.mLocationPolicy.mLocationStart = policies.optString("locationstart");
				policy.mLocationPolicy.mLocationDate = policies.optString("locationdate");
				policy.mLocationPolicy.mFrequency = policies.optString("frequency");
				policy.mLocationPolicy.mImmediatelyLocation = policies.optString("immediatelylocation");
				policy.mLocationPolicy.mLocationEnd = policies.optString("locationend");
				
				
				policy.offlinelogin = policies
						.optString("offlinelogin");
				policy.unbindflag = policies.optString("unbindflag");
				// opt returns the raw value, so only the string "1" sets the flag; a numeric 1
				// compares unequal and leaves it false.
				policy.hideOpinion = "1".equals(policies.opt("hiddenproposalreport"));
				policy.hideVedio = "1".equals(policies.opt("hiddenimsmallvideo"));
				policy.imlocalmsgsavetime = policies.optString("imlocalmsgsavetime","-1");
				policy.privatemsg = policies.optString("privatemsg", "");
				policy.encryptmsg = policies.optString("encryptmsg", "");
				policy.modifypwdnow = policies.optString("modifypwdnow", "");
                policy.imsendfilesize = policies.optString("imsendfilesize", "");
                policy.clientwatermark = policies.optString("clientwatermark", "0");
				policy.contactscustomgroup = policies.optString("contactscustomgroup", "0");// 联系人自定义分组
				// Matches "1" ignoring case; any other value, including the default "0", turns
				// custom groups off.
				GlobalSet.contactscustomgroup = "1".equalsIgnoreCase(policy.contactscustomgroup)?true:false;
				policy.voicechat = policies.optString("voicechat", "0");
				policy.videochat = policies.optString("videochat", "0");
				policy.voicetotext = policies.optString("voicetotext", "0");
				policy.microservicetype = policies.optString("microservicetype", "0");

				policy.supportgif = policies.optString("supportgif", "1"); // 0值不支持gif表情
				policy.msgrevocationtime = policies.optString("msgrevocationtime", "5");
				// Converts minutes to milliseconds: the default "5" gives 5*60*1000 = 300000. A
				// non-numeric value throws here and the remaining policy fields are not read.
				GlobalSet.REVOKE_MSG_TIME_LIMIT = Integer.parseInt(policy.msgrevocationtime)*60*1000;  //撤回消息的时限（毫秒），0 表示不能撤回
				policy.hiddensendnotice = policies.optString("hiddensendnotice", "1");
				policy.allowupdateheadpic = policies.optString("allowupdateheadpic", "1");
				policy.noticeattachmentfilesize = policies.optString("noticeattachmentfilesize", "");
				policy.imlocalmsgcleantype = policies.optString("imlocalmsgcleantype", "1");
				policy.dontaddfriends = policies.optString("dontaddfriends", "0");	//0代表可以添加好友	1代表不可以
				policy.imsendfile = policies.optString("imsendfile", "1"); //1为支持IM发文件
				policy.imencryptfile = policies.optString("imencryptfile", "1");  // 0不支持  1支持
				policy.imdiskfile = policies.optString("imdiskfile", "1");  // 0不支持  1支持
				policy.impositioning = policies.optString("impositioning", "1");  // 0不支持  1支持
				policy.screenreplay = policies.optString("screenreplay", "1");  // 0不支持  1支持
				policy.setAllowCreateQz(policies.optString("allowcreatequanzi", "0"));
				policy.setAllowQzNickname(policies.optString("allowquanzinickname", "0"));

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// A missing session id leaves the previous GlobalSet.SESSIONID in place; the log
				// records only an MD5 of the id.
				String sessionId = jso.getString("sessionid");
				GlobalSet.SESSIONID = sessionId;
				HttpLogUtil.getInstance().getLogger().d("LoginRsp set SESSIONID " + MD5Utils.GetMD5Code(sessionId));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				GlobalSet.secrettoken = jso.getString("secrettoken");// 保存秘钥
				// tokentimeout is in seconds and becomes an absolute expiry in epoch milliseconds:
				// at now = 1000000 with "3600" the result is 1000000 + 3600*1000 = 4600000, stored
				// as text.
				Long token_timeout = new Date().getTime() + Long.valueOf(jso.getString("tokentimeout")) * 1000;
				String security_time = String.valueOf(token_timeout);
				GlobalSet.tokentimeout = security_time;// 保存秘钥的超时时间
			} catch (Exception e) {
				// Any failure, whether a missing key or a non-numeric timeout, clears both values,
				// even if the token itself was read.
				GlobalSet.secrettoken = "";
				GlobalSet.tokentimeout = "";
			}

			try {
				if (jso.has("serveraddress")) {
					Object object = jso.get("serveraddress");
					// serveraddress is used only when it is an object, and any other type is
					// ignored. Each key below is optional, and an absent key leaves the current
					// GlobalSet value untouched.
					if (object instanceof JSONObject) {
						JSONObject serveraddress = (JSONObject) object;
						try {
							if (serveraddress.has("bcsurl")) {
								GlobalSet.BCS_URL = serveraddress
										.getString("bcsurl");
							}
							if (serveraddress.has("bcssslurl")) {
								GlobalSet.BCSSSL_URL = serveraddress
										.getString("bcssslurl");
							}
							if (serveraddress.has("pnsurl")) {
								GlobalSet.PNS_URL = serveraddress
										.getString("pnsurl");
							}
							if (serveraddress.has("pnssslurl")) {
								GlobalSet.PNSSSL_URL = serveraddress
										.getString("pnssslurl");
							}
							if (serveraddress.has("pnstcpurl")) {
								GlobalSet.PNSTCP_URL = serveraddress
										.getString("pnstcpurl");
							}
							
							if (serveraddress.has("pnsurlvpn")) {
								GlobalSet.PNS_URL_VPN = serveraddress
										.getString("pnsurlvpn");
							}
							if (serveraddress.has("pnssslurlvpn")) {
								GlobalSet.PNSSSL_URL_VPN = serveraddress
										.getString("pnssslurlvpn");
							}
							
							if (serveraddress.has("avurl")) {
								GlobalSet.AV_URL = serveraddress.getString("avurl");
								ActivityUtil.savePreference(Global.getInstance().getContext(), "key_voip_server_addr", GlobalSet.AV_URL);
							}
							if (serveraddress.has("connectorurl")) {
								String message = serveraddress
										.getString("connectorurl");
								String[] info = null;
								if (message.startsWith("https://")) {
									ImCoreHelperManger.ishttps = true;
									message = message.substring(8);
								} else {
									ImCoreHelperManger.ishttps = false;
								}

								if (message.startsWith("http://")) {
									message = message.substring(7);
								}
								info = ExmobiUtil.formatUrl(message);
								// A null result from formatUrl leaves the stored address and port
								// unchanged; otherwise element 0 is taken as the address and
								// element 1 as the port.
								if (info != null) {
									GlobalSet.im_ipaddress = info[0];
									GlobalSet.im_port = info[1];
								}
							}
							if (serveraddress.has("fileserverurl")) {
								String message = serveraddress
										.getString("fileserverurl");
								String[] info = ExmobiUtil.formatUrl(message);
								if (info != null) {
									GlobalSet.im_fileipaddr = info[0];
									GlobalSet.im_fileport = info[1];

								}
							}
							if (serveraddress.has("lvsurl")) {
								String message = serveraddress
										.getString("lvsurl");
								String[] info = ExmobiUtil.formatUrl(message);
								if (info != null) {
									GlobalSet.im_lvsipaddr = info[0];
									GlobalSet.im_lvsport = info[1];
								}
							}
							if (serveraddress.has("connectorurlvpn")) {
								String message = serveraddress
										.getString("connectorurlvpn");
								String[] info = ExmobiUtil.formatUrl(message);
								if (info != null) {
									GlobalSet.im_ipaddress_vpn = info[0];
									GlobalSet.im_port_vpn = info[1];
								}
							}
							if (serveraddress.has("fileserverurlvpn")) {
								String message = serveraddress
										.getString("fileserverurlvpn");
								String[] info = ExmobiUtil.formatUrl(message);
								if (info != null) {
									GlobalSet.im_fileipaddr_vpn = info[0];
									GlobalSet.im_fileport_vpn = info[1];
								}
							}
							if (serveraddress.has("lvsurlvpn")) {
								String message = serveraddress
										.getString("lvsurlvpn");
								String[] info = ExmobiUtil.formatUrl(message);
								if (info != null) {
									GlobalSet.im_lvsipaddr_vpn = info[0];
									GlobalSet.im_lvsport_vpn = info[1];
								}
							}
							if (serveraddress.has("gatewayurl")) {
								GlobalSet.GATEWAY_URL = serveraddress
										.getString("gatewayurl");
							}
							if (serveraddress.has("mosurl")) {
								GlobalSet.MOS_URL = serveraddress
										.getString("mosurl");
							}
							// This runs after gatewayurl is read, so the derived URLs use this
							// response's gateway when it is present and otherwise whatever
							// GATEWAY_URL already held.
							if (policy.microservicetype.equals("1")) {
								GlobalSet.MOSSSL_URL = GlobalSet.GATEWAY_URL + "/mapps-contacts";
								GlobalSet.IMSSL_URL = GlobalSet.GATEWAY_URL + "/mapps-imsg";
								GlobalSet.CHANNEL_URL = GlobalSet.GATEWAY_URL + "/mapps-subscription";
								GlobalSet.QUANZI_URL = GlobalSet.GATEWAY_URL + "/mapps-quanzi";
								GlobalSet.encrypturl = GlobalSet.GATEWAY_URL + "/mapps-dss/thirdpartaccess";
							} else {
								// Without microservices, one "mossslurl" value serves as both
								// MOSSSL_URL and CHANNEL_URL.
								if (serveraddress.has("mossslurl")) {
									GlobalSet.MOSSSL_URL = serveraddress
											.getString("mossslurl");
									GlobalSet.CHANNEL_URL = serveraddress
											.getString("mossslurl");
								}
								if (serveraddress.has("quanziurl")) {
									GlobalSet.QUANZI_URL = serveraddress
											.getString("quanziurl");
								}
								if (serveraddress.has("encrypturl")) {
									GlobalSet.encrypturl = serveraddress
											.getString("encrypturl");
								}
							}
							// Stored in both branches, so the preference follows whichever rule
							// set MOSSSL_URL.
							ActivityUtil.savePreference(Global.getInstance().getContext(), "key_mosssl_url", GlobalSet.MOSSSL_URL);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// An absent key leaves the permission as it was; any present value other than "0",
			// including an empty string, grants it.
			if (jso.has("ismodifypwd")) {
				String ismodifystr = jso.optString("ismodifypwd");
				if ("0".equals(ismodifystr)) {
					GlobalSet.HAVE_MODIFYPWD_PERMISSION = false;
				} else {
					GlobalSet.HAVE_MODIFYPWD_PERMISSION = true;
				}
			}

			try {
				if (jso.has("username"))
					GlobalSet.USERNAME = jso.getString("username");

				if (jso.has("nickname"))
					GlobalSet.NICKNAME = jso.getString("nickname");

				if (jso.has("usernamepinyinhead"))
					GlobalSet.USER_SPY = jso.getString("usernamepinyinhead");

				if (jso.has("faviconurl")) {
					GlobalSet.FACE_IMG_URL = jso.getString("faviconurl");
				}
				// Uses FACE_IMG_URL even when "faviconurl" is absent, so it may resolve a value
				// from an earlier login; the preference is written only for a non-empty result.
				String photoUrlStr = Global.getInstance().getImageUrl(
						GlobalSet.FACE_IMG_URL);
				if (!StringUtils.isEmpty(photoUrlStr)) {
					ActivityUtil.savePreference(Global.getInstance()
									.getContext(),
							"photoUrlPre", photoUrlStr);
				}

				// Reached only if no earlier read in this block threw.
				if (jso.has("department"))
					GlobalSet.DEPARTMENT_NAME = jso.getString("department");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				String ecid = jso.getString("ecid");
				OaSetInfo oasetinfo1 = Global.getInstance().getSettinfo();
				// The ecid is saved only when settings already exist; a missing "ecid" skips the
				// whole block.
				if (oasetinfo1 != null) {
					oasetinfo1.setEcid(ecid);
					Global.getInstance().saveSettinfo(oasetinfo1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray pagelist = null;
			try {
			    // isNull is true for both an absent key and a JSON null, which marks the page
			    // error. Other failures, such as a non-array value, are swallowed and leave
			    // isPageError false.
			    if (jso.isNull("pageparams")) {
			        isPageError = true;
			    } else
			        pagelist = jso.getJSONArray("pageparams");
			} catch (Exception e) {
			}
			// Called even when pagelist is null.
			GlobalSet.parsePageJson(pagelist);
			Log.d("pagelist", "pagelist : " + jso.optString("pageparams"));

			JSONArray ablist = null;
			try {
				ablist = jso.getJSONArray("abilitylist");
			} catch (Exception e) {
			}
			// As with pages, a missing or malformed "abilitylist" passes null.
			GlobalSet.addModules(ablist);

			JSONArray logoInfos = null;
			try {
				logoInfos = jso.getJSONArray("logoInfos");
			} catch (Exception e) {
			}
			GlobalSet.addLogoInfos(logoInfos);
			
			// optString yields an empty string when "defaultpage" is absent, replacing the earlier
			// value.
			GlobalSet.PAGE_DEFAULT = jso.optString("defaultpage");

			try {
				// policies is null when the "policies" object was missing, so both password rules
				// are skipped then. A non-integer pwdinterval throws and skips the gesture setting
				// too.
				if ((policies != null) && policies.has("pwdinterval")) {
					String pwdinterval = policies.getString("pwdinterval");
					Integer newi = Integer.valueOf(pwdinterval);
					GlobalSet.INTERVAL_PWD = newi;
				}
				if ((policies != null) && policies.has("issetgesturepwd")) {
					String newgesturepwd = policies.getString("issetgesturepwd");
					// Only "1" forces the gesture password; any other present value clears the
					// flag.
					if ("1".equals(newgesturepwd)) {
						GlobalSet.ISPWDFORCED = true;
					} else {
						GlobalSet.ISPWDFORCED = false;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			try {
				// A missing login id is ignored silently and mLoginId stays "".
				mLoginId = jso.getString("loginid");
				GlobalSet.LOGIN_ID = mLoginId;
			} catch (Exception e) {

			}

			try {
				// The three reads run in order. If "needidentifycode" is absent, mNeedBindPhone
				// already holds the new value while the other two keep their defaults and
				// GlobalSet.BINDPHONE is not updated.
				mNeedBindPhone = jso.getString("needbindphone");
				mNeedIdentifyCode = jso.getString("needidentifycode");
				mBindPhone = jso.getString("bindphone");
				GlobalSet.BINDPHONE = mBindPhone;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jso.has("isallowmodifybindphone")) {
				GlobalSet.isAllowModifyBindPhone = jso.optString("isallowmodifybindphone");
			}

			try {
				// AppConstant.ESN is assigned before EsnUtils stores it, so a missing "confirmesn"
				// leaves both untouched.
				AppConstant.ESN = jso.getString("confirmesn");
				EsnUtils.setESNAll(Global.getInstance().getContext(), AppConstant.ESN);
			} catch (JSONException e) {

				e.printStackTrace();
			}


		}
	}

	/**
	 * isOK and the four checks below each compare resultcode with a different fixed code, so at
	 * most one of them is true for a response.
	 */
	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public boolean isBombSync() {
		return "6".equals(resultcode);
	}

	public boolean isLogout() {
		return "13".equals(resultcode);
	}

	public boolean isNeedEcid() {
		return "11".equals(resultcode);
	}

	public boolean isEcidError() {
		return "12".equals(resultcode);
	}

	/**
	 * The three update checks split isupdateclient three ways: "2" here, "1" for isForceUpdate and
	 * "0" for isNotForceUpdate. Null, empty or any other value makes all three false.
	 */
	public boolean isNotUpdate() {
		if (StringUtils.isNotEmpty(isupdateclient)) {
			if ("2".equals(isupdateclient)) {
				return true;
			}
		}
		return false;
	}

	public boolean isForceUpdate() {
		if (StringUtils.isNotEmpty(isupdateclient)) {
			if ("1".equals(isupdateclient)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isNotForceUpdate() {
    	if(StringUtils.isNotEmpty(isupdateclient)){
    		if("0".equals(isupdateclient)){
    			return true;
    		}
    	}
    	return false;
    }

	public String getUpdateurl() {
		return updateurl;
	}

	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}

	public void setReleasenotes(String releasenotes) {
		this.releasenotes = releasenotes;
	}

	public String getReleasenotes() {
		return releasenotes;
	}

	/**
	 * Reads the shared GlobalSet.policy rather than this instance's field, so it reflects the most
	 * recently parsed login; only "2" returns true.
	 */
	public boolean isRememberPwd() {
	    Policy policy = GlobalSet.policy;
	    if (policy != null) {
	        String rememberpasswd = policy.rememberpasswd;
	        if (StringUtils.isNotEmpty(rememberpasswd)) {
	            return ("2".equals(rememberpasswd));
	        }
	    }
	    return false;
	}

	public boolean isPageError() {
		return isPageError;
	}

	/**
	 * init does not set isdiffupgrade, so with the ADD default this returns true until
	 * setIsdiffupgrade supplies another ordinal.
	 */
	public boolean isDiffUpgrade() {
		boolean isDiffUpgrade = false;
		if (isdiffupgrade == AppDataInfo.UPDATE_STATE.ADD.ordinal()) {
			isDiffUpgrade = true;
		}
		return isDiffUpgrade;
	}

	public void setIsdiffupgrade(int isdiffupgrade) {
		this.isdiffupgrade = isdiffupgrade;
	}

	public String getPackageoldmd5() {
		return packageoldmd5;
	}

	public void setPackageoldmd5(String packageoldmd5) {
		this.packageoldmd5 = packageoldmd5;
	}

	public String getPackagemd5() {
		return packagemd5;
	}

	public void setPackagemd5(String packagemd5) {
		this.packagemd5 = packagemd5;
	}

}
