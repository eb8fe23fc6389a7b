/*
 * Defines the numeric result codes of the meeting service and SDK, each with a readable Chinese
 * description. A static map ties every code constant to its description, and GetErrorDesc looks a
 * description up by number. The map is filled once, when the class is initialized, and only read
 * after that.
 */
package com.obralio.meeting.sdk.common;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodes {
	/**
	 * Codes fall into separate ranges: small values such as 97 to 106, 200 and 500 to 602, an
	 * eight-digit 88888888, and nine-digit values starting with 87 or 9. They are compared only as
	 * whole numbers, never by range.
	 */
	public static final int ERROR_CODE_NOACTIVE = 870002008; //帐号未激活
	public static final int ERROR_CODE_INVALID_PASSWD = 870002033; //密码不正确
	public static final int ERROR_CODE_OK = 0; // 成功状态
	public static final int ERROR_CODE_UNKNOWN = -1; // 未知错误
	public static final int ERROR_CODE_XML_PARAM = 97; // XML参数错误
	public static final int ERROR_CODE_ACTION_PARAM = 98; // ACTION参数错误
	public static final int ERROR_CODE_ACCOUNT_PARAM = 99; // 帐号参数错误
	public static final int ERROR_CODE_PARAM_EMPTY = 502; // 参数为空
	public static final int ERROR_CODE_PWD_EMPTY = 503; // 密码为空
	public static final int ERROR_CODE_PWD = 504; // 会议密码不正确
	public static final int ERROR_CODE_ACCOUNT_ALREADY_LOGIN = 200; //该账号已在其他地方登陆，请联系管理员修改密码
	/**
	 * 服务器内部处理错误，比如数据库错误等
	 */
	public static final int ERROR_CODE_INNER_OPERATE = 100; 
	public static final int ERROR_CODE_NO_MTG = 101; // 会议不存在
	public static final int ERROR_CODE_MTG_END = 103; //会议已结束
	public static final int ERROR_CODE_MAX_USER_LIMIT = 105;// 会议已达人数上限
	public static final int ERROR_CODE_MAX_RESOURCE_LIMIT = 106;//总在线人数达到上限
	public static final int ERROR_CODE_USERACCOUNT_ALREADY_EXISTS = 88888888;// 账号已存在
	public static final int ERROR_CODE_ACCOUNT_NOEXIST = 870002002;// 帐号不存在
	public static final int ERROR_CODE_TIMEOUT = 900000000; // 连接服务器超时
	public static final int ERROR_CODE_NETWORK = 910000000; // 网络异常
	public static final int ERROR_CODE_INMEETING = 500; // 已经在会议中
	public static final int ERROR_CODE_CONFEXPIRE = 900002010;//会议帐号已过期
	public static final int ERROR_CODE_CONFNOEXIST = 900002011;  //会议的创建用户已不存在
	public static final int ERROR_CODE_NO_LOGIN = 501; // 未登录
	public static final int ERROR_CODE_JNI_INIT_FAIL = 600;  //jni初始化失败
	public static final int ERROR_CODE_NO_SUPPORT_RESOLUTION = 601; //摄像头不支持该分辨率
	/**
	 * The limits here, 10 and 30, match TypeCodes.FrameRate MIN_FRAME_RATE and MAX_FRAME_RATE.
	 */
	public static final int ERROR_CODE_FRAME_RATE= 602;  //码率设置错，必须大于等于10小于等于30
	/**
	 * The *_DESC strings are the texts GetErrorDesc returns; a code has a description only if the
	 * static block pairs them.
	 */
	public static final String ERROR_ACTION_PARAM_DESC = "ACTION参数错误";
	public static final String ERROR_ACCOUNT_PARAM_DESC = "账号参数错误";
	public static final String ERROR_XML_PARAM_DESC = "XML参数错误";
	public static final String ERROR_ACCOUNT_ALREADY_LOGIN_DESC = "该账号已在其他地方登陆，请联系管理员修改密码";
	public static final String ERROR_UNKNOWN_DESC = "未知错误";
	public static final String ERROR_OK_DESC = "成功";
	public static final String ERROR_INNER_OPERATE_DESC = "服务器内部处理错误，比如数据库错误等";
	public static final String ERROR_TIMEOUT_DESC = "连接服务器超时";
	public static final String ERROR_NETWORK_DESC = "网络异常";
	public static final String ERROR_NO_MTG_DESC = "会议不存在";
	public static final String ERROR_MAX_USER_LIMIT_DESC = "会议达到人数上限";
	public static final String ERROR_MAX_RESOURCE_LIMIT_DESC = "总在线人数达到上限";
	public static final String ERROR_INMEETING_DESC = "已经在会议中";
	public static final String ERROR_NO_LOGIN_DESC = "未登录";
	public static final String ERROR_PARAM_EMPTY_DESC = "参数为空";
	public static final String ERROR_PWD_EMPTY_DESC = "密码为空，请输入密码";
	public static final String ERROR_USERACCOUNT_ALREADY_EXISTS_DESC = "账号已存在";
	public static final String ERROR_PWD_DESC = "会议密码不正确";
	public static final String ERROR_MTG_END_DESC = "会议已结束";
	public static final String ERROR_CONFEXPIRE_DESC = "会议帐号已过期";
	public static final String ERROR_CONFNOEXIST_DESC = "会议的创建人帐号已不存在";
	public static final String ERROR_JNI_INIT_FAIL_DESC = "jni初始化失败";
	public static final String ERROR_INVALID_PASSWD_DESC = "密码不正确";
	public static final String ERROR_NOACTIVE_DESC = "帐号未激活";
	public static final String ERROR_ACCOUNT_NOEXIST_DESC = "帐号不存在";
	public static final String ERROR_NO_SUPPORT_RESOLUTION_DESC = "摄像头不支持该分辨率";
	public static final String ERROR_FRAME_RATE_DESC = "码率设置错误，必须大于等于10小于等于30";
	
	/**
	 * Keyed by the boxed code. All 27 code values are distinct, so no put in the static block
	 * overwrites another entry.
	 */
	private static final Map<Integer, String> errors = new HashMap<Integer, String>();
	static { 
		// Every code constant above is entered exactly once. A newly added code also needs a put
		// here, or GetErrorDesc returns null for it.
		errors.put(ERROR_CODE_OK, ERROR_OK_DESC);
		errors.put(ERROR_CODE_UNKNOWN, ErrorCodes.ERROR_UNKNOWN_DESC);
		errors.put(ERROR_CODE_XML_PARAM, ERROR_XML_PARAM_DESC);
		errors.put(ERROR_CODE_ACTION_PARAM, ERROR_ACTION_PARAM_DESC);
		errors.put(ERROR_CODE_ACCOUNT_PARAM, ERROR_ACCOUNT_PARAM_DESC);
		errors.put(ERROR_CODE_INNER_OPERATE, ERROR_INNER_OPERATE_DESC);
		errors.put(ERROR_CODE_ACCOUNT_NOEXIST, ERROR_ACCOUNT_NOEXIST_DESC);
		errors.put(ERROR_CODE_NOACTIVE, ERROR_NOACTIVE_DESC);
		errors.put(ERROR_CODE_INVALID_PASSWD, ERROR_INVALID_PASSWD_DESC);
		errors.put(ERROR_CODE_USERACCOUNT_ALREADY_EXISTS, ERROR_USERACCOUNT_ALREADY_EXISTS_DESC);
		errors.put(ERROR_CODE_TIMEOUT, ErrorCodes.ERROR_TIMEOUT_DESC);
		errors.put(ERROR_CODE_CONFEXPIRE, ErrorCodes.ERROR_CONFEXPIRE_DESC);
		errors.put(ERROR_CODE_CONFNOEXIST, ErrorCodes.ERROR_CONFNOEXIST_DESC);
		errors.put(ERROR_CODE_NETWORK, ErrorCodes.ERROR_NETWORK_DESC);
		errors.put(ERROR_CODE_INMEETING, ERROR_INMEETING_DESC);
		errors.put(ERROR_CODE_NO_LOGIN, ERROR_NO_LOGIN_DESC);
		errors.put(ERROR_CODE_PARAM_EMPTY, ERROR_PARAM_EMPTY_DESC);
		errors.put(ERROR_CODE_NO_MTG, ERROR_NO_MTG_DESC);
		errors.put(ERROR_CODE_MTG_END, ERROR_MTG_END_DESC);
		errors.put(ERROR_CODE_MAX_USER_LIMIT, ERROR_MAX_USER_LIMIT_DESC);
		errors.put(ERROR_CODE_MAX_RESOURCE_LIMIT, ERROR_MAX_RESOURCE_LIMIT_DESC);
		errors.put(ERROR_CODE_JNI_INIT_FAIL, ERROR_JNI_INIT_FAIL_DESC);
		errors.put(ERROR_CODE_PWD_EMPTY, ERROR_PWD_EMPTY_DESC);
		errors.put(ERROR_CODE_PWD, ERROR_PWD_DESC);
		errors.put(ERROR_CODE_NO_SUPPORT_RESOLUTION, ERROR_NO_SUPPORT_RESOLUTION_DESC);
		errors.put(ERROR_CODE_FRAME_RATE, ERROR_FRAME_RATE_DESC);
		errors.put(ERROR_CODE_ACCOUNT_ALREADY_LOGIN, ERROR_ACCOUNT_ALREADY_LOGIN_DESC);
	}
	/**
	 * Plain map lookup with no fallback. GetErrorDesc(504) returns ERROR_PWD_DESC, while an
	 * unlisted code such as 1 returns null rather than ERROR_UNKNOWN_DESC, so callers must handle
	 * null.
	 */
	public static String GetErrorDesc(int errCode){
		return errors.get(errCode);
	}

}
