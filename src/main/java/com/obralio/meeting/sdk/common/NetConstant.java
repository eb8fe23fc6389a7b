/*
 * Holds the request paths of the conference server and the key names sent with them. Each nested
 * class groups the keys for one request.
 */
package com.obralio.meeting.sdk.common;

public class NetConstant {
	/**
	 * Holds no host, and every path below starts with "/", so a full address needs the host placed
	 * between the prefix and the path.
	 */
	public static final String HTTP_PREFIX = "http://";
	public static final String LOGIN_URL = "/conference/userLogin.do";
	public static class Login {
		/**
		 * These keys are public static but not final, so any code can reassign them at run time.
		 */
		public static String USERACCOUNT = "useraccount";
		public static String PASSWORD = "password";
	}
	
	public static final String GET_PARAM_URL = "/conference/getConfParam.do";
	
	public static final String MANAGE_MTG_URL = "/conference/manageConference.do";
	public static class ManageMtg {
		public static String USERACCOUNT = "useraccount";
		public static String ACTION = "action";
		public static String XML = "xml";
	}
	
	public static final String GET_MTG_LIST_URL = "/conference/queryConferenceList.do";
	
	public static final String CREATE_IMMEDIATE_MTG_URL = "/conference/quickMeeting.do";
	
	public static final String GET_USERLIST_URL = "/conference/getUserList.do";
	public static class GetUserList {
		public static String USERACCOUNT = "useraccount";
	}
	
	public static final String LOCK_MTG_URL = "/conference/confLock.do";
	
	public static final String HEARTBEAT_URL = "/conference/consoleHeartbeat.do";
	public static class HeartBeat {
		public static String USERACCOUNT = "useraccount";
		public static String STATUS = "status";
	}
	
	public static class MyMeetingList {
		/**
		 *创建用户的帐号 
		 */
		public static String USERACCOUNT = "useraccount";
	}
	
	public static class GetMeetingInfo {
		/**
		 * The only key here that is not "useraccount"; it names the meeting by "conf_id".
		 */
		public static String MTGID = "conf_id";
	}
	
	public static final String EXTEND_MTG_URL = "/conference/extendConf.do";
	
	public static final String SEND_INVITATION_EMAIL_URL = "/conference/sendEmailToServer.do";
	
	public static final String INVITE_USERS_URL = "/conference/notifyConf.do";
}
