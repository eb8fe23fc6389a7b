/*
 * Turns XML reply strings from the meeting server into SDK response objects. Each nested class
 * holds tag-name constants and one static parseXML that wraps the string in a byte stream and runs
 * an Android XmlPullParser event loop. On each START_TAG, the text of a known element is copied
 * into a result object created fresh for that call, and unknown tags are skipped. The list parsers
 * (MyMeetingList, HeartBeat, UserList) open a current item at an item's start tag and append it at
 * the matching end tag. Parser, IO and number errors are printed and swallowed, so the caller gets
 * the object as filled up to the failure.
 */
package com.obralio.meeting.sdk.common;

import android.util.Xml;

import com.obralio.meeting.sdk.heartbeat.HeartBeatResponse;
import com.obralio.meeting.sdk.login.LoginResponse;
import com.obralio.meeting.sdk.manage.ManageMtgResponse;
import com.obralio.meeting.sdk.manage.MeetingParamsResponse;
import com.obralio.meeting.sdk.manage.MtgInfo;
import com.obralio.meeting.sdk.manage.MyMeetingListResponse;
import com.obralio.meeting.sdk.mtg.MtgConfMode;
import com.obralio.meeting.sdk.mtg.MtgNetStatus;
import com.obralio.meeting.sdk.mtg.MtgUserInfo;
import com.obralio.meeting.sdk.user.UserInfo;
import com.obralio.meeting.sdk.user.UserListResponse;
import com.obralio.meeting.sdk.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML普通结果解析类
 */
public class XmlResultParser {
	/**
	 * Passed to String.split, so it is read as a regular expression. Split drops trailing empty
	 * strings, so "a,b," gives [a, b], while empty element text gives a one-element list holding
	 * "".
	 */
	public static String COMMA_SPLIT = ",";//逗号分隔符

	// 通用会议模式类定义
	public static class ConfMode {
		/**
		 * parseXML matches only TAG_confMode. The root and header elements pass through the loop
		 * without being read.
		 */
		private static String TAG_root = "MSG";
		private static String TAG_len = "len";
		private static String TAG_version = "version";
		private static String TAG_reserved = "reserved";
		private static String TAG_confMode = "confMode";

		/**
		 * Matches confMode at any depth, so if it appears twice the last value wins. Non-numeric
		 * text raises NumberFormatException, which ends the loop and returns the object with
		 * confMode left at its initial value.
		 */
		public static MtgConfMode parseXML(String response) {
			MtgConfMode mtgConfMode = new MtgConfMode();
			try {
				// The string is encoded with the platform default charset (UTF-8 on Android) and
				// decoded as UTF-8 by the parser.
				InputStream bIn = new ByteArrayInputStream(response.getBytes());
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(bIn, "utf-8");
				int eventCode = pullParser.getEventType();
				// nextText requires the current event to be a START_TAG whose content is text
				// only. An element that has child elements makes it throw XmlPullParserException,
				// which stops the whole parse.
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT: // 判断当前事件是否是文档开始事件
						break;
					case XmlPullParser.START_TAG:

						if (ConfMode.TAG_confMode.equals(pullParser.getName())) {
							mtgConfMode.confMode = Integer.valueOf(pullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					// After nextText the parser sits on the element's END_TAG, so this next()
					// moves past it to the following event.
					eventCode = pullParser.next();// 下一个事件
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return mtgConfMode;
		}
	}

	// 通用网络状态类定义
	public static class NetStatus {

		public static String TAG_ROOT = "MSG";
		public static String TAG_LEN = "len";
		public static String TAG_LATENCY = "latency";
		public static String TAG_SEND_DELAY = "send_delay";
		public static String TAG_RMT_DELAY = "rmt_delay";

		/**
		 * Reads three integer delays into one MtgNetStatus. For example,
		 * <latency>35</latency><send_delay>12</send_delay> gives latency 35 and sendDelay 12, and
		 * receiveDelay keeps its initial value.
		 */
		public static MtgNetStatus parseXML(String response) {
			MtgNetStatus mtgNetStatus= new MtgNetStatus();
			try {
				InputStream bIn = new ByteArrayInputStream(response.getBytes());
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(bIn, "utf-8");
				int eventCode = pullParser.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT: // 判断当前事件是否是文档开始事件
						break;
					case XmlPullParser.START_TAG:

						if (TAG_LATENCY.equals(pullParser.getName())) {
							// parseInt accepts only plain digits with an optional sign. Text such
							// as "35ms" throws, and the fields after it are then not read even if
							// present.
							mtgNetStatus.latency = Integer.parseInt(pullParser.nextText());
						} else if (TAG_SEND_DELAY.equals(pullParser.getName())) {
							mtgNetStatus.sendDelay = Integer.parseInt(pullParser.nextText());
						} else if (TAG_RMT_DELAY.equals(pullParser.getName())) {
							// The rmt_delay element is stored as receiveDelay.
							mtgNetStatus.receiveDelay = Integer.parseInt(pullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventCode = pullParser.next();// 下一个事件
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mtgNetStatus;
		}
	}

	// 通用会议中用户信息类定义
	public static class UserInfoInMtg {
		private static final String USER_NODE_ID = "userNodeID";
		private static final String USER_ID = "userID";
		private static final String USER_NAME = "username";
		private static final String DEVICE_TYPE = "deviceType";
		private static final String IS_LOCAL_USER = "isLocalUser";
		private static final String HAS_CAMERA = "hasCamera";// 是否有摄像头标识
		private static final String HAS_MIC = "hasMic";// 是否有音频设备标识
		/**
		 * parseXML never compares against TRUE_VALUE; isLocalUser is decided by LOCAL_USER alone.
		 */
		private static final String TRUE_VALUE = "1";
		private static final String LOCAL_USER = "1";

		/**
		 * Fills one MtgUserInfo from flat elements. Node id, account and name are kept as raw
		 * text; isLocalUser and deviceType are converted.
		 */
		public static MtgUserInfo parseXML(String response) {
			MtgUserInfo mtgUserInfo = new MtgUserInfo();
			try {
				InputStream bIn = new ByteArrayInputStream(response.getBytes());
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(bIn, "utf-8");
				int eventCode = pullParser.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT: // 判断当前事件是否是文档开始事件
						break;
					case XmlPullParser.START_TAG:

						if (USER_NODE_ID.equals(pullParser.getName())) {
							// The node id stays a string, so leading zeros and non-numeric ids are
							// kept unchanged.
							mtgUserInfo.nodeID = pullParser.nextText();
						} else if (USER_ID.equals(pullParser.getName())) {
							mtgUserInfo.account = pullParser.nextText();
						} else if (USER_NAME.equals(pullParser.getName())) {
							mtgUserInfo.userName = pullParser.nextText();
						} else if (IS_LOCAL_USER.equals(pullParser.getName())) {
							// The match is an exact string comparison: "1" gives true, while
							// "true", " 1" or an empty element (nextText returns "") give false.
							mtgUserInfo.isLocalUser = pullParser.nextText()
									.equals(LOCAL_USER);
						} else if (DEVICE_TYPE.equals(pullParser.getName())) {
							// If deviceType text is not an integer, parsing stops here, and any
							// elements after it are not read.
							mtgUserInfo.deviceType = Integer.parseInt(pullParser
									.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventCode = pullParser.next();// 下一个事件
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return mtgUserInfo;
		}
	}

	// 通用会议信息类定义
	public static class GetMeetingInfo {
		private static final String ROOT = "ConfParam";
		private static final String RETURNCODE = "return_code";
		private static final String MTGID = "conf_id";
		private static final String MTG_NAME = "conf_name";
		private static final String CREATOR_ACCOUNT = "convener";
		private static final String HOST_ACCOUNT = "host_id";
		private static final String PRESENTER_ACCOUNT = "pres_id";
		private static final String MTG_PWD = "conf_pass";
		private static final String HOST_PWD = "host_key";
		private static final String CREATE_TIME = "createTime";
		private static final String START_TIME = "conf_start_time";
		private static final String END_TIME = "conf_end_time";
		private static final String DURATION = "duration";
		private static final String MTG_CONTENT = "comments";
		private static final String ONLINE_NUM = "online_num";
		private static final String MTG_STATUS = "conf_status";
		private static final String IS_LOCKED = "lock_status";
		private static final String MAX_USER_NUM = "maxUserNum";
		private static final String USER_ACCOUNT_LIST = "userAccountlist";
		private static final String USER_REALNAME_LIST = "userNameList";
		private static final String JOIN_MTG_URL = "conf_join_url";
		private static final String SITEID = "site_id";
		private static final String WEB_SERVER_URL = "site_url";
		private static final String VA_SERVER_IP_LIST = "server_ip";

		/**
		 * Reads one flat ConfParam reply into meetingParams.mtgParams, plus the return code. Every
		 * recognised tag is matched at any depth, and a later duplicate overwrites an earlier one.
		 */
		public static MeetingParamsResponse parseXML(String response) {
			// The stream is built outside the try, so a null response throws NullPointerException
			// to the caller instead of being caught.
			InputStream bIn = new ByteArrayInputStream(
					response.getBytes());
			XmlPullParser pullParser;
			MeetingParamsResponse meetingParams = new MeetingParamsResponse();
			try {
				pullParser = Xml.newPullParser();
				pullParser.setInput(bIn, "utf-8");// 设置参数、编码
				int eventCode = pullParser.getEventType(); // 单档的状态

				while (eventCode != XmlPullParser.END_DOCUMENT) {// 如果xml没解析完，则循环
					switch (eventCode) {
					// 文档开始
					case XmlPullParser.START_DOCUMENT:
						break;
					// 开始元素
					case XmlPullParser.START_TAG:
						// The root element has no text of its own, so nextText must not be called
						// on it; breaking here leaves the parser on the tag and the loop's next()
						// walks into its children.
						if (ROOT.equals(pullParser.getName())) {
							break;
						}
						if (RETURNCODE.equals(pullParser.getName())) {
							meetingParams.errorCode = Integer
							.parseInt(pullParser.nextText());
							// The description is looked up from the numeric code just parsed. For
							// example, a return_code of 0 is mapped to whatever ErrorCodes holds
							// for 0.
							meetingParams.errorDesc = ErrorCodes.GetErrorDesc(meetingParams.errorCode);
						} else if (MTGID.equals(pullParser.getName())) {
							meetingParams.mtgParams.mtgId = pullParser.nextText();
						} else if (MTG_NAME.equals(pullParser.getName())) {
							meetingParams.mtgParams.mtgTitle = pullParser.nextText();
						} else if (CREATOR_ACCOUNT.equals(pullParser.getName())) {
							meetingParams.mtgParams.creatorAccount = pullParser.nextText();
						} else if (HOST_ACCOUNT.equals(pullParser.getName())) {
							meetingParams.mtgParams.hostAccount = pullParser.nextText();
						} else if (PRESENTER_ACCOUNT.equals(pullParser.getName())) {
							meetingParams.mtgParams.presenterAccount = pullParser
							.nextText();
						} else if (MTG_PWD.equals(pullParser.getName())) {
							meetingParams.mtgParams.mtgPwd = pullParser.nextText();
						} else if (HOST_PWD.equals(pullParser.getName())) {
							meetingParams.mtgParams.hostPwd = pullParser.nextText();
						} else if (CREATE_TIME.equals(pullParser.getName())) {
							// Only createTime is parsed as a number in this reply; conf_start_time
							// and conf_end_time are stored as the raw text below.
							meetingParams.mtgParams.createTime = Long.valueOf(pullParser
									.nextText());
						} else if (START_TIME.equals(pullParser.getName())) {
							meetingParams.mtgParams.startTime = pullParser.nextText();
						} else if (END_TIME.equals(pullParser.getName())) {
							meetingParams.mtgParams.endTime = pullParser.nextText();
						} else if (DURATION.equals(pullParser.getName())) {
							meetingParams.mtgParams.duration = Integer.valueOf(pullParser
									.nextText());
						} else if (MTG_CONTENT.equals(pullParser.getName())) {
							meetingParams.mtgParams.mtgContent = pullParser.nextText();
						} else if (ONLINE_NUM.equals(pullParser.getName())) {
							meetingParams.mtgParams.onLineNum = Integer.valueOf(pullParser
									.nextText());
						} else if (MTG_STATUS.equals(pullParser.getName())) {
							meetingParams.mtgParams.mtgStatus = Integer.valueOf(pullParser
									.nextText());
						} else if (IS_LOCKED.equals(pullParser.getName())) {
							// Any non-zero lock_status counts as locked: "0" gives false, and "1"
							// or "2" give true.
							meetingParams.mtgParams.isLocked = Integer.valueOf(pullParser.nextText()).intValue() != 0;
						} else if (MAX_USER_NUM.equals(pullParser.getName())) {
							meetingParams.mtgParams.maxUserNum = Integer.valueOf(pullParser
									.nextText());
						} else if (USER_ACCOUNT_LIST.equals(pullParser.getName())) {
							String userAccounts = pullParser.nextText();
							// For example, "u1,u2,u3" gives [u1, u2, u3]. Spaces are not trimmed,
							// so "u1, u2" gives "u1" and " u2".
							String[] userArray = userAccounts.split(COMMA_SPLIT);
							// Arrays.asList returns a fixed-size list backed by the array. Calling
							// add or remove on userAccountlist throws
							// UnsupportedOperationException.
							meetingParams.mtgParams.userAccountlist = Arrays.asList(userArray);
						} else if (USER_REALNAME_LIST.equals(pullParser.getName())) {
							String userRealNames = pullParser.nextText();
							String[] userArray = userRealNames.split(COMMA_SPLIT);
							meetingParams.mtgParams.userRealNamelist = Arrays.asList(userArray);
						} else if (JOIN_MTG_URL.equals(pullParser.getName())) {
							meetingParams.mtgParams.joinMtgUrl = pullParser.nextText();
						} else if (SITEID.equals(pullParser.getName())) {
							meetingParams.mtgParams.siteId = pullParser.nextText();
						} else if(WEB_SERVER_URL.equals(pullParser.getName())){
							meetingParams.mtgParams.webServerUrl = pullParser.nextText();
						}else if (VA_SERVER_IP_LIST.equals(pullParser.getName())) {
							// server_ip is kept as one unsplit string, unlike the two user lists
							// above.
							meetingParams.mtgParams.serverIPs = pullParser.nextText();
						}
						break;
						// 结束元素
					case XmlPullParser.END_TAG:
						break;
					}

					eventCode = pullParser.next();// 下一个事件
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return meetingParams;
		}
	}
	

	// 通用我的会议信息类定义
	public static class MyMeetingList {
		private static final String ROOT = "root";
		private static final String HEAD = "head";
		private static final String RETURNCODE = "returncode";
		private static final String MEETING = "meeting";
		private static final String MTGID = "mtgId";
		private static final String MTG_NAME = "mtgName";
		private static final String CREATOR_ACCOUNT = "creatorAccount";
		private static final String CREATOR_REALNAME = "name";
		private static final String HOST_ACCOUNT = "hostaccount";
		private static final String PRESENTER_ACCOUNT = "presaccount";
		private static final String MTG_PWD = "mtgPwd";
		private static final String HOST_PWD = "hostKey";
		private static final String CREATE_TIME = "createTime";
		private static final String START_TIME = "startTime";
		private static final String END_TIME = "endTime";
		private static final String DURATION = "duration";
		private static final String MTG_CONTENT = "comments";
		private static final String ONLINE_NUM = "online_num";
		private static final String MTG_STATUS = "mstate";
		private static final String MAX_USER_NUM = "maxUserNum";
		private static final String USER_ACCOUNT_LIST = "userAccountlist";
		private static final String USER_REALNAME_LIST = "userNameList";
		private static final String JOIN_MTG_URL = "conf_join_url";

		/**
		 * Builds one MtgInfo per meeting element and collects them in mtgInfoList. A meeting is
		 * added only when its closing tag is reached.
		 */
		public static MyMeetingListResponse parseXML(String response) {
			InputStream bIn = new ByteArrayInputStream(
					response.getBytes());
			XmlPullParser pullParser;
			MyMeetingListResponse myMeetingList = new MyMeetingListResponse();
			// Null whenever the parser is outside a meeting element. Meeting fields that appear
			// outside one are matched but skipped by the null checks below.
			MtgInfo mtgParams = null;
			try {
				pullParser = Xml.newPullParser();
				pullParser.setInput(bIn, "utf-8");// 设置参数、编码
				int eventCode = pullParser.getEventType(); // 单档的状态

				while (eventCode != XmlPullParser.END_DOCUMENT) {// 如果xml没解析完，则循环
					switch (eventCode) {
					// 文档开始
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (ROOT.equals(pullParser.getName())) {
							break;
						}
						if (HEAD.equals(pullParser.getName())) {
							break;
						}
						// The returncode element is read wherever it appears, inside or outside
						// head.
						if (RETURNCODE.equals(pullParser.getName())) {
							myMeetingList.errorCode =  Integer.parseInt(pullParser.nextText());
							myMeetingList.errorDesc = ErrorCodes.GetErrorDesc(myMeetingList.errorCode);
						} else if (MEETING.equals(pullParser.getName())) {
							// A new meeting start tag before the previous one has closed replaces
							// the open MtgInfo, and the replaced one is never added.
							mtgParams = new MtgInfo();

						} else if (MTGID.equals(pullParser.getName())) {
							// When mtgParams is null, nextText is not called. The parser stays on
							// the start tag, and the loop then visits the element's text event,
							// which no case handles.
							if(mtgParams!=null){
								mtgParams.mtgId = pullParser.nextText();
							}
						} else if (MTG_NAME.equals(pullParser.getName())) {
							if(mtgParams!=null){
								// The title, creator name, comments and real-name list pass
								// through Util.convertASCIIStr; ids, accounts, passwords and URLs
								// are stored as received.
								mtgParams.mtgTitle =  Util.convertASCIIStr(pullParser.nextText());
							}
						} else if (CREATOR_ACCOUNT.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.creatorAccount = pullParser.nextText();
							}
						} else if (CREATOR_REALNAME.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.creatorRealName = Util.convertASCIIStr(pullParser.nextText());
							}
							
						} else if (HOST_ACCOUNT.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.hostAccount = pullParser.nextText();
							}
						} else if (PRESENTER_ACCOUNT.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.presenterAccount = pullParser
								.nextText();
							}
						} else if (MTG_PWD.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.mtgPwd = pullParser.nextText();
							}
						} else if (HOST_PWD.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.hostPwd = pullParser.nextText();
							}
						} else if (CREATE_TIME.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.createTime = Long.valueOf(pullParser
								.nextText());
							}
						} else if (START_TIME.equals(pullParser.getName())) {
							if(mtgParams!=null){
								// Unlike GetMeetingInfo, start and end times are parsed here as
								// Long. Non-numeric text therefore aborts the parse, and the
								// meeting being built is lost.
								mtgParams.startTime = Long.valueOf(pullParser
								.nextText());
							}
						} else if (END_TIME.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.endTime = Long.valueOf(pullParser
								.nextText());
							}
						} else if (DURATION.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.duration = Integer.valueOf(pullParser
								.nextText());
							}
						} else if (MTG_CONTENT.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.mtgContent =  Util.convertASCIIStr(pullParser.nextText());
							}
						} else if (ONLINE_NUM.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.onLineNum = Integer.valueOf(pullParser
								.nextText());
							}
						} else if (MTG_STATUS.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.mtgStatus = Integer.valueOf(pullParser
								.nextText());
							}
						} else if (MAX_USER_NUM.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.maxUserNum = Integer.valueOf(pullParser
								.nextText());
							}
						} else if (USER_ACCOUNT_LIST.equals(pullParser.getName())) {
							if(mtgParams!=null){
								String userAccounts = pullParser.nextText();
								String[] userArray = userAccounts.split(COMMA_SPLIT);
								mtgParams.userAccountlist = Arrays
								.asList(userArray);
							}
						} else if (USER_REALNAME_LIST.equals(pullParser.getName())) {
							if(mtgParams!=null){
								// The conversion runs on the whole text first, and the comma split
								// is applied to its result.
								String userRealNames = Util.convertASCIIStr(pullParser.nextText());
								String[] userArray = userRealNames.split(COMMA_SPLIT);
								mtgParams.userRealNamelist = Arrays
								.asList(userArray);
							}
						} else if (JOIN_MTG_URL.equals(pullParser.getName())) {
							if(mtgParams!=null){
								mtgParams.joinMtgUrl = pullParser.nextText();
							}
						}
						break;
						// 结束元素
					case XmlPullParser.END_TAG:
						// A NumberFormatException inside a meeting skips this append. The returned
						// list then holds only the meetings closed before the failure.
						if (MEETING.equals(pullParser.getName())) {
							if(mtgParams!=null){
							myMeetingList.mtgInfoList.add(mtgParams);
							// Cleared so that meeting tags between two meeting elements cannot
							// write into an object already in the list.
							mtgParams = null;
							}
						}
						break;
					}

					eventCode = pullParser.next();// 下一个事件
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return myMeetingList;
		}
	}
	
	// 通用快速创建会议信息类定义
		public static class QuickMtg{
			private static final String ROOT = "root";
			private static final String CONF_ID = "conf_id";
			
			/**
			 * No return code is read. Success is set once the whole XML has been parsed, even when
			 * conf_id is missing, in which case mtgId keeps its initial value. If the XML fails to
			 * parse, errorCode and errorDesc keep the initial values of ManageMtgResponse.
			 */
			public static ManageMtgResponse parseXML(String strResponse){
				InputStream is = null;
				XmlPullParser parser = null;
				ManageMtgResponse createMtg = new ManageMtgResponse();
				is = new ByteArrayInputStream(strResponse.getBytes());
				
				try {
					parser = Xml.newPullParser();
					parser.setInput(is, "utf-8");// 设置参数、编码
					int eventCode = parser.getEventType(); // 单档的状态

					while (eventCode != XmlPullParser.END_DOCUMENT) {// 如果xml没解析完，则循环
						switch (eventCode) {
						// 文档开始
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if (ROOT.equals(parser.getName())) {
								break;
							} else if (CONF_ID.equals(parser.getName())) {
								// conf_id is matched at any depth; if it appears more than once,
								// the last value is kept.
								createMtg.mtgId = parser.nextText();
							}
							break;
							// 结束元素
						case XmlPullParser.END_TAG:
							break;
						}
						eventCode = parser.next();// 下一个事件
					}
					createMtg.errorCode = ErrorCodes.ERROR_CODE_OK;
					// The description is a fixed literal here rather than a lookup through
					// ErrorCodes.GetErrorDesc.
					createMtg.errorDesc = "成功";

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return createMtg;
			}
		}
	

	// 通用新建/删除/修改会议的接口结果解析类
	public static class ManageMtg {
		private static final String ROOT = "root";
		private static final String HEAD = "head";
		private static final String RETURNCODE = "returncode";
		private static final String MEETING = "meeting";
		private static final String MTGID = "mtgId";

		/**
		 * Reads the return code and the meeting id from a root/head reply. Both are optional: a
		 * missing returncode leaves errorCode at the value ManageMtgResponse starts with.
		 */
		public static ManageMtgResponse parseXML(String response) {
			InputStream bIn = new ByteArrayInputStream(
					response.getBytes());
			XmlPullParser pullParser;
			ManageMtgResponse createMtg = new ManageMtgResponse();
			try {
				pullParser = Xml.newPullParser();
				pullParser.setInput(bIn, "utf-8");// 设置参数、编码
				int eventCode = pullParser.getEventType(); // 单档的状态

				while (eventCode != XmlPullParser.END_DOCUMENT) {// 如果xml没解析完，则循环
					switch (eventCode) {
					// 文档开始
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (ROOT.equals(pullParser.getName())) {
							break;
						} else if (HEAD.equals(pullParser.getName())) {
							break;
						} else if (RETURNCODE.equals(pullParser.getName())) {
							// A non-numeric return code throws here, and a mtgId placed after it
							// in the document is then not read.
							createMtg.errorCode = Integer.parseInt(pullParser.nextText());
							createMtg.errorDesc = ErrorCodes.GetErrorDesc(createMtg.errorCode);
						} else if (MTGID.equals(pullParser.getName())) {
							// The id is stored whatever the return code says, so an error reply
							// that carries mtgId still fills it.
							createMtg.mtgId = pullParser.nextText();
						}

						break;
						// 结束元素
					case XmlPullParser.END_TAG:
						break;
					}
					eventCode = pullParser.next();// 下一个事件
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return createMtg;
		}
	}

	// 通用用户心跳接口结果解析类
	public static class HeartBeat {
		private static final String ONLINE = "online";
		private static final String USER = "user";
		private static final String USERACCOUNT = "userAccount";
		private static final String USERNAME = "userName";
		private static final String LA_CONFID = "la_confid";
		private static final String LA_HOSTNAME = "la_hostname";

		/**
		 * Reads the last-active meeting id and host name, plus a list of users with their online
		 * status. errorCode and errorDesc are never written, so they keep HeartBeatResponse's
		 * initial values.
		 */
		public static HeartBeatResponse parseXML(String strResponse) {
			InputStream is = null;
			XmlPullParser parser = null;
			HeartBeatResponse heartBeatRes = new HeartBeatResponse();
			UserInfo curUser = null;
			is = new ByteArrayInputStream(strResponse.getBytes());

			try {
				parser = Xml.newPullParser();
				parser.setInput(is, "utf-8");// 设置参数、编码
				int eventCode = parser.getEventType(); // 单档的状态

				while (eventCode != XmlPullParser.END_DOCUMENT) {// 如果xml没解析完，则循环

					switch (eventCode) {
					// 文档开始
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// la_confid and la_hostname are matched at any depth, even inside a user
						// element.
						if (LA_CONFID.equals(parser.getName())) {
							heartBeatRes.mtgId = parser.nextText();
						} else if (LA_HOSTNAME.equals(parser.getName())) {
							heartBeatRes.hostRealName = Util.convertASCIIStr(parser.nextText());
						} else if (USER.equals(parser.getName())) {
							// A user start tag seen while another user is still open replaces it,
							// and the earlier one is not added.
							curUser = new UserInfo();
						} else if (USERACCOUNT.equals(parser.getName())) {
							if (curUser != null)
								curUser.account = parser.nextText();
						} else if (USERNAME.equals(parser.getName())) {
							if (curUser != null)
								curUser.realName = Util.convertASCIIStr(parser.nextText());
						} else if (ONLINE.equals(parser.getName())
								&& curUser != null) {
							// A non-numeric online value aborts the loop, so that user and all
							// users after it are missing from userList.
							curUser.status = Integer.valueOf(parser.nextText());

						}
						break;
						// 结束元素
					case XmlPullParser.END_TAG:
						if (USER.equals(parser.getName())) {
							if (curUser != null)
								heartBeatRes.userList.add(curUser);
							// Reset outside the null check, so each closing user tag leaves no
							// open user behind.
							curUser = null;
						}
						break;
					}
					eventCode = parser.next();// 下一个事件
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return heartBeatRes;
		}
	}

	// 通用获取用户信息接口结果解析类
	public static class UserList {
		private static final String TOTAL = "total";
		private static final String USER = "user";
		private static final String USERACCOUNT = "userAccount";
		private static final String USERNAME = "userName";
		private static final String ONLINE = "online";

		/**
		 * Collects user elements into userList and reads the server's total count.
		 */
		public static UserListResponse parseXML(String strResponse) {
			InputStream is = null;
			XmlPullParser parser = null;
			UserListResponse responseObj = new UserListResponse();
			UserInfo curUser = null;
			is = new ByteArrayInputStream(strResponse.getBytes());
			// Success is set before parsing starts, so a reply that fails to parse still reports
			// OK together with the partial list.
			responseObj.errorCode = ErrorCodes.ERROR_CODE_OK;
			responseObj.errorDesc = ErrorCodes.GetErrorDesc(responseObj.errorCode);
			
			try {
				parser = Xml.newPullParser();
				parser.setInput(is, "utf-8");// 设置参数、编码
				int eventCode = parser.getEventType(); // 单档的状态

				while (eventCode != XmlPullParser.END_DOCUMENT) {// 如果xml没解析完，则循环

					switch (eventCode) {
					// 文档开始
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (TOTAL.equals(parser.getName())) {
							// total is copied from the reply, not counted, and may differ from
							// userList.size(); for example, a paged reply can report 40 while
							// carrying 10 user elements.
							responseObj.total = Integer.parseInt(parser
									.nextText());
						} else if (USER.equals(parser.getName())) {
							curUser = new UserInfo();
						} else if (USERACCOUNT.equals(parser.getName())) {
							if (curUser != null)
								curUser.account = parser.nextText();
						} else if (USERNAME.equals(parser.getName())) {
							// realName goes through Util.convertASCIIStr; the account is kept as
							// received.
							if (curUser != null)
								curUser.realName = Util.convertASCIIStr(parser.nextText());
						} else if (ONLINE.equals(parser.getName())
								&& curUser != null) {
							curUser.status = Integer.valueOf(parser.nextText());

						}
						break;
						// 结束元素
					case XmlPullParser.END_TAG:
						// The user is added only at its closing tag, so a reply cut off inside a
						// user element drops that user.
						if (USER.equals(parser.getName())) {
							if (curUser != null)
								responseObj.userList.add(curUser);
							curUser = null;
						}

						break;
					}
					eventCode = parser.next();// 下一个事件
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return responseObj;
		}
	}

	// 通用登录接口结果解析类
	public static class Login {
		private static final String USER_NAME = "username";

		private static final String USER_ACCOUNT = "useraccount";

		private static final String USER_TYPE = "usertype";

		private static final String RESULT = "result";

		/**
		 * Reads the login result code, the user's display name, account and user type from flat
		 * elements. With no result element, errorCode keeps LoginResponse's initial value.
		 */
		public static LoginResponse parseXML(String strResponse) {
			InputStream is = null;
			XmlPullParser parser = null;
			LoginResponse responseMsg = new LoginResponse();
			is = new ByteArrayInputStream(strResponse.getBytes());

			try {
				parser = Xml.newPullParser();
				parser.setInput(is, "utf-8");// 设置参数、编码
				int eventCode = parser.getEventType(); // 单档的状态

				while (eventCode != XmlPullParser.END_DOCUMENT) {// 如果xml没解析完，则循环

					switch (eventCode) {
					// 文档开始
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// The tag name is read once, before nextText moves the parser to the
						// END_TAG, whose name every comparison below relies on.
						String tagName = parser.getName();
						if (RESULT.equals(tagName)) {
							// Integer.valueOf throws on text such as "ok", and elements after the
							// result are then left unread.
							responseMsg.errorCode = Integer.valueOf(parser.nextText());
							responseMsg.errorDesc = ErrorCodes.GetErrorDesc(responseMsg.errorCode);
						} else if (USER_NAME.equals(tagName)) {
							responseMsg.realName = Util.convertASCIIStr(parser.nextText());
						}else if (USER_ACCOUNT.equals(tagName)) {
							responseMsg.account = parser.nextText();
						}else if (USER_TYPE.equals(tagName)) {
							// The user type is kept as the raw integer from the server, with no
							// range check.
							responseMsg.userType = Integer.valueOf(parser.nextText());
						}

						break;
						// 结束元素
					case XmlPullParser.END_TAG:

						break;
					}
					eventCode = parser.next();// 下一个事件
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return responseMsg;
		}
	}


}
