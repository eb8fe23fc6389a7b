/*
 * Reads configuration flags and values from string resources through the context held by Global,
 * all at once when the single instance is first built, so they stay fixed afterwards. Most flags
 * are true only for the text "true", but the comparison differs per field and one flag is
 * inverted.
 */
package com.welmerex.util;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mplus.R;

public class ConfigUtil {
	public final boolean VPN_HIDDEN = "true".equalsIgnoreCase(Global.getInstance().getContext().getResources().getString(R.string.vpn_ishidden)); /* VPN开关 */
	public final boolean VPN_SMS_ENABLED = "true".equalsIgnoreCase(Global.getInstance().getContext().getResources().getString(R.string.vpnSMSIsEnabled));  /*vpn短信开关*/
	public final boolean ALLOW_MESSAGE_LOGIN = "true".equalsIgnoreCase(Global.getInstance().getContext().getResources().getString(R.string.message_login)); /* 是否允许消息登录方式 */
	public final boolean ALLOW_RETRIEVE_PASSWORD = "true".equalsIgnoreCase(Global.getInstance().getContext().getResources().getString(R.string.password_forget_show));
	/**
	 * Unlike the fields above, this and the later equals checks are case-sensitive, so a resource
	 * of "TRUE" gives false here.
	 */
	public final boolean DISABLE_IP_PORT = "true".equals(Global.getInstance().getContext().getResources().getString(R.string.disable_ip_port));
	public final boolean ARK_VPN_SAME_ACCOUNT = "true".equals(Global.getInstance().getContext().getResources().getString(R.string.ark_vpn_same_account));
	/**
	 * Inverted: true only when the resource is exactly "false"; any other text, empty included,
	 * gives false.
	 */
	public final boolean ARK_ALLOW_WIFI_PROXY = "false".equals(Global.getInstance().getContext().getResources().getString(R.string.is_agent_forbidden));
	public final String PHONEHD_SCREEN_TYPE = Global.getInstance().getContext().getResources().getString(R.string.screen_orientation);
	public final boolean LOG_ENABLE_FILE = "true".equals(Global.getInstance().getContext().getResources().getString(R.string.is_log_file)); 
	public final boolean LOG_ENABLE_CONSOLE = "true".equals(Global.getInstance().getContext().getResources().getString(R.string.is_log_console)); 
	/**
	 * The resource holds seconds and is scaled to milliseconds, e.g. "30" becomes 30000; text that
	 * is not a whole number makes parseLong throw during construction, so getInstance throws.
	 */
	public final long RESPONSE_TOO_LONG_TIME = Long.parseLong(Global.getInstance().getContext().getResources().getString(R.string.response_wait_too_long_time)) * 1000; 
	/**
	 * False on any device ActivityUtil.isPad reports as a pad, whatever the resource says.
	 */
	public final boolean SHOW_SPECIFICATION = ActivityUtil.isPad(Global.getInstance().getContext()) ? false : "true".equals(Global.getInstance().getContext().getResources().getString(R.string.is_show_specification));
	public final boolean RETRIEVE_PASSWORD_BY_URL = "true".equalsIgnoreCase(Global.getInstance().getContext().getResources().getString(R.string.password_forget_by_url));
	public final String RETRIEVE_PASSWORD_URL = Global.getInstance().getContext().getResources().getString(R.string.password_forget_url);
	public final boolean PASSWORD_REMEMBER = "true".equalsIgnoreCase(Global.getInstance().getContext().getResources().getString(R.string.password_remember_show));
	
	private static ConfigUtil mInstance = null;
	private ConfigUtil() {
		
	}
	
	/**
	 * Synchronized so concurrent first calls build one instance; Global must already hold a
	 * context, since every field initializer reads through it.
	 */
	public static synchronized ConfigUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ConfigUtil();
		}
		return mInstance;
	}
}
