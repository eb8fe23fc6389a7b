/*
 * Wraps the meeting server's HTTP interface for an Android client: logging in, listing users and
 * meetings, creating and deleting meetings, building a MeetingService to join a meeting, and
 * sending a periodic heartbeat. A successful Login caches the server's LoginResponse, and every
 * account-based call reads the account from that cache, so those calls must come after Login has
 * reported success. Request calls use an AsyncHttpClient and report through listener callbacks,
 * while the heartbeat runs on a java.util.Timer thread and uses a shared blocking client. Joining
 * a meeting first fetches the meeting's parameters, then checks the password against them before
 * the caller receives a MeetingService.
 */
package com.obralio.meeting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.obralio.meeting.sdk.common.ErrorCodes;
import com.obralio.meeting.sdk.common.NetConstant;
import com.obralio.meeting.sdk.common.TypeCodes;
import com.obralio.meeting.sdk.common.XmlBuilder;
import com.obralio.meeting.sdk.common.XmlResultParser;
import com.obralio.meeting.sdk.heartbeat.HeartBeatListener;
import com.obralio.meeting.sdk.heartbeat.HeartBeatResponse;
import com.obralio.meeting.sdk.login.LoginListener;
import com.obralio.meeting.sdk.login.LoginRequest;
import com.obralio.meeting.sdk.login.LoginResponse;
import com.obralio.meeting.sdk.manage.CreateMeetingRequest;
import com.obralio.meeting.sdk.manage.ManageMtgListener;
import com.obralio.meeting.sdk.manage.ManageMtgResponse;
import com.obralio.meeting.sdk.manage.MeetingParamsListener;
import com.obralio.meeting.sdk.manage.MeetingParamsResponse;
import com.obralio.meeting.sdk.manage.MeetingServiceListener;
import com.obralio.meeting.sdk.manage.MeetingServiceRequest;
import com.obralio.meeting.sdk.manage.ModifyMeetingRequest;
import com.obralio.meeting.sdk.manage.MtgInfo;
import com.obralio.meeting.sdk.manage.MyMeetingListListener;
import com.obralio.meeting.sdk.manage.MyMeetingListResponse;
import com.obralio.meeting.sdk.manage.SendEmailListener;
import com.obralio.meeting.sdk.manage.SendEmailRequest;
import com.obralio.meeting.sdk.manage.TouristInfo;
import com.obralio.meeting.sdk.user.UserListListener;
import com.obralio.meeting.sdk.user.UserListResponse;
import com.obralio.meeting.sdk.util.Util;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;

/**
 * 会议管理服务 <p>
 */
public class ManageService {
	private static final String TAG = ManageService.class.getSimpleName();
	
	/**
	 * Period between heartbeat runs in milliseconds, passed to Timer.schedule, so 2000 gives one
	 * request every two seconds.
	 */
	private static final int HEARTBAET_TIME = 2000;
	
	/**
	 * Static, so every ManageService instance shares one client; it is created lazily by the first
	 * HeartBeatTask run and is never replaced.
	 */
	private static SyncHttpClient heartBeatClient;
	
	/**
	 * Non-null means logged in: only Login assigns it, and only when the server answers
	 * ERROR_CODE_OK; Logout sets it back to null.
	 */
	private LoginResponse loginResponse;
	/**
	 * Receives heartbeat results; these callbacks run on the Timer thread, not on the thread that
	 * called startHeartBeat.
	 */
	private HeartBeatListener listener;
	/**
	 * Last MeetingService built by MakeMeetingService; its IsInMeeting result blocks a second join
	 * and selects the heartbeat status.
	 */
	private MeetingService meetingService;
	
	private Context context;
	private String serverAddr;
	/**
	 * The timer and task are always replaced as a pair, because a cancelled Timer cannot schedule
	 * again and a TimerTask can be scheduled only once.
	 */
	private Timer heartBeatTimer = new Timer();
	private TimerTask heartBeatTask = new HeartBeatTask();
	
	/**
	 * 会议管理服务 <P>
	 *
	 * @param serverAddr 会议服务器地址
	 */
	public ManageService(String serverAddr, Context context) {
		Log.i(TAG, "会议服务器地址 : " + serverAddr);
		this.serverAddr = serverAddr;
		this.context = context;
	}
	
	/**
	 *  登录 <P>
	 *  
	 *  @param loginRequest 登录信息
	 *  @param listener 登录回调
	 */
	public void Login(LoginRequest loginRequest, final LoginListener listener) {
		Log.i(TAG, "登录 : " + loginRequest);
		// A second Login while already logged in sends no request and hands back the cached
		// response, even if the new request names a different account.
		if (loginResponse != null && loginResponse.errorCode == ErrorCodes.ERROR_CODE_OK) {
			Log.w(TAG, "已登录");
			if (listener != null) {
				listener.onSuccess(loginResponse);
			}
			return;
		}
		
		final LoginResponse response = new LoginResponse();
		// Parameter errors are delivered through onSuccess with an error code set, not through
		// onError, which is kept for transport failures.
		if (loginRequest == null) {
			Log.e(TAG, "登录参数loginRequest为空");
			if (listener != null) {
				response.errorCode = ErrorCodes.ERROR_CODE_PARAM_EMPTY;
				response.errorDesc = "参数为空";
				listener.onSuccess(response);
			}
			return;
		}
		// Only the password is encoded before sending; the account goes into the query string
		// unchanged.
		String pwd = Util.encodePwd(loginRequest.password);
		RequestParams params = new RequestParams();
		params.add(NetConstant.Login.USERACCOUNT, loginRequest.account);
		params.add(NetConstant.Login.PASSWORD, pwd);
		
		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = "http://" + serverAddr + "/conference/userLogin.do";
		client.get(strUrl, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseString = new String(responseBody);
				Log.i(TAG, "Login success, status code:" + statusCode);
				Log.d(TAG, "Login response body : " + responseString);
				// Parsing happens on the success path only, so a reply with an HTTP success status
				// but an error code in its XML still arrives through onSuccess.
				LoginResponse response = XmlResultParser.Login.parseXML(responseString);				
				Log.d(TAG, response.toString());
				
				// A failed login leaves the cache untouched, so a caller that was not logged in
				// stays logged out and later account-based calls keep returning
				// ERROR_CODE_NO_LOGIN.
				if (response.errorCode == ErrorCodes.ERROR_CODE_OK) {
					loginResponse = response;
				}
				if (listener != null) {
					listener.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Transport failures forward the HTTP status code and the throwable's message to
				// onError; no response is parsed here.
				Log.e(TAG, "Login failure, status code:" + statusCode + ", error:" + error.getMessage());
				if (listener != null) {
					listener.onError(statusCode, error.getMessage());
				}
			}
		});
	}
	
	/**
	 * 退出登录 <P>
	 * 	
	 * */
	public void Logout() {
		Log.i(TAG, "退出登录");
		// Both the task and the timer are cancelled, and clearing the cache makes any run already
		// in progress return early and makes the next Login contact the server.
		heartBeatTask.cancel();
		heartBeatTimer.cancel();
		loginResponse = null;
	}
	
	/**
	 * 开启心跳 <P>
	 * 	开启后，每间隔2s请求一次心跳
	 * */
	public void startHeartBeat() {
		Log.i(TAG, "开启心跳");
		// The timer is set only at its declaration and here, both times to a new Timer, so this
		// branch runs on every call and a start after Logout or stopHeartBeat works.
		if (heartBeatTimer != null) {
			heartBeatTimer.cancel();
			heartBeatTimer = new Timer();
			heartBeatTask = new HeartBeatTask();
		}
		// Zero delay sends the first heartbeat at once, then one every HEARTBAET_TIME
		// milliseconds.
		heartBeatTimer.schedule(heartBeatTask, 0, HEARTBAET_TIME);
	}
	
	/**
	 * 停止心跳 <P>
	 * 
	 */
	public void stopHeartBeat() {
		Log.i(TAG, "停止心跳");
		// Only the timer is cancelled; the cached login stays, and startHeartBeat can restart
		// because it builds a fresh timer and task.
		heartBeatTimer.cancel();
	}
	
	/**
	 * 设置心跳监听 <P>
	 * 	收到心跳后，会回调该接口。
	 * @param listener 心跳回调
	 */
	public void SetHeartBeatListener(HeartBeatListener listener) {
		Log.i(TAG, "设置心跳监听");
		this.listener = listener;
	}
	
	/**
	 * 获取用户列表信息 <p>
	 * 
	 * @param listener 获取用户回调
	 */
	public void GetUserList(final UserListListener listener) {
		Log.i(TAG, "获取用户列表信息");
		final UserListResponse response = new UserListResponse();
		// Every account-based call begins with this check, and it reports ERROR_CODE_NO_LOGIN
		// through onSuccess rather than onError.
		if (loginResponse == null) {
			Log.e(TAG, "未登录，请先登录！");
			if (listener != null) {
				response.errorCode = ErrorCodes.ERROR_CODE_NO_LOGIN;
				response.errorDesc = "未登录";
				listener.onSuccess(response);
			}
			return;
		}
		
		RequestParams params = new RequestParams();
		// The request identifies the user only by the account cached at login.
		params.add(NetConstant.GetUserList.USERACCOUNT, loginResponse.account);

		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = "http://" + serverAddr + "/conference/getUserList.do";
		client.get(strUrl, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseString = new String(responseBody);
				Log.i(TAG, "GetUserList success, status code:" + statusCode);
				Log.d(TAG, "GetUserList response body : " + responseString);
				UserListResponse response = XmlResultParser.UserList.parseXML(responseString);				
				Log.d(TAG, response.toString());
				if (listener != null) {
					listener.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e(TAG, "GetUserList failure, status code:" + statusCode + ", error:" + error.getMessage());
				if (listener != null) {
					listener.onError(statusCode, error.getMessage());
				}
			}
		});
	}

	/**
	 * 创建会议 <p>
	 * 
	 * @param createMeetingRequest 创建会议的参数
	 * @param listener 创建会议回调
	 */
	@Deprecated
	public void CreateMeeting(final CreateMeetingRequest createMeetingRequest, final ManageMtgListener listener) {
		Log.i(TAG, "创建会议 : " + createMeetingRequest);
		final ManageMtgResponse response = new ManageMtgResponse();
		if (loginResponse == null) {
			Log.e(TAG, "未登录，请先登录！");
			if (listener != null) {
				response.errorCode = ErrorCodes.ERROR_CODE_NO_LOGIN;
				response.errorDesc = "未登录";
				listener.onSuccess(response);
			}
			return;
		}
		
		if (createMeetingRequest == null) {
			Log.e(TAG, "创建会议参数createMeetingRequest为空");
			if (listener != null) {
				response.errorCode = ErrorCodes.ERROR_CODE_PARAM_EMPTY;
				response.errorDesc = "参数为空";
				listener.onSuccess(response);
			}
			return;
		}
		
		// Fills empty fields of the caller's own request object before it is serialized, so the
		// caller sees the defaults after this call returns.
		CheckCreateMeetingRequest(createMeetingRequest, loginResponse);
		
		RequestParams params = new RequestParams();
		params.add(NetConstant.ManageMtg.USERACCOUNT, loginResponse.account);
		// 1: 创建会议
		params.add(NetConstant.ManageMtg.ACTION, String.valueOf(TypeCodes.MeetingAction.ACTION_CREATE));
		// Serialized after the defaults are applied, so generated values such as the host password
		// are the ones sent to the server.
		params.add(NetConstant.ManageMtg.XML, XmlBuilder.CreateMeetingXml.buildXML(createMeetingRequest));
		
		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = "http://" + serverAddr + "/conference/manageConference.do";
		client.get(strUrl, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseString = new String(responseBody);
				Log.i(TAG, "CreateMeeting success, status code:" + statusCode);
				Log.d(TAG, "CreateMeeting response body : " + responseString);
				ManageMtgResponse response = XmlResultParser.ManageMtg.parseXML(responseString);				
				if (listener != null) {
					listener.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e(TAG, "CreateMeeting failure, status code:" + statusCode + ", error:" + error.getMessage());
				if (listener != null) {
					listener.onError(statusCode, error.getMessage());
				}
			}
		});
	}

	/**
	 * 创建会议 <p>
	 * 创建会议的管理员显示为当前登录用户
	 * @param mtgInfo 创建会议的参数
	 * @param listener 创建会议回调
	 */
	public void CreateMeeting(final MtgInfo mtgInfo, final ManageMtgListener listener) {
		Log.i(TAG, "创建会议 : " + mtgInfo);
		ManageMtgResponse response = new ManageMtgResponse();
		if (loginResponse == null) {
			Log.e(TAG, "未登录，请先登录！");
			if (listener != null) {
				response.errorCode = ErrorCodes.ERROR_CODE_NO_LOGIN;
				response.errorDesc = "未登录";
				listener.onSuccess(response);
			}
			return;
		}
		
		if (mtgInfo == null) {
			Log.e(TAG, "创建会议参数createMeetingRequest为空");
			if (listener != null) {
				response.errorCode = ErrorCodes.ERROR_CODE_PARAM_EMPTY;
				response.errorDesc = "参数为空";
				listener.onSuccess(response);
			}
			return;
		}
		
		// Same defaults as the deprecated overload, applied to MtgInfo and its userAccountlist.
		CheckCreateMeetingRequest(mtgInfo, loginResponse);
		
		RequestParams params = new RequestParams();
		params.add(NetConstant.ManageMtg.USERACCOUNT, loginResponse.account);
		// 1: 创建会议
		params.add(NetConstant.ManageMtg.ACTION, String.valueOf(TypeCodes.MeetingAction.ACTION_CREATE));
		params.add(NetConstant.ManageMtg.XML, XmlBuilder.CreateMeetingXml.buildXML(mtgInfo));
		
		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = "http://" + serverAddr + "/conference/manageConference.do";
		client.get(strUrl, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseString = new String(responseBody);
				Log.i(TAG, "CreateMeeting success, status code:" + statusCode);
				Log.d(TAG, "CreateMeeting response body : " + responseString);
				ManageMtgResponse response = XmlResultParser.ManageMtg.parseXML(responseString);				
				if (listener != null) {
					listener.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e(TAG, "CreateMeeting failure, status code:" + statusCode + ", error:" + error.getMessage());
				if (listener != null) {
					listener.onError(statusCode, error.getMessage());
				}
			}
		});
	}

	/**
	 * 游客模式创建会议 <p>
	 *
	 * @param touristAccount 游客账号
	 * @param listener 创建会议回调
	 */
	public void CreateMeetingByTourist(String touristAccount, final ManageMtgListener listener) {
		Log.i(TAG, "创建会议 : " + touristAccount);
		// No login or null check here: the tourist account is sent as given, and the cached login
		// is neither read nor changed.
		RequestParams params = new RequestParams();
		params.add(NetConstant.ManageMtg.USERACCOUNT, touristAccount);

		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = "http://" + serverAddr + "/conference/quickMeeting.do";
		client.get(strUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				String responseString = new String(responseBody);
				Log.i(TAG, "CreateMeeting success, status code:" + statusCode);
				Log.d(TAG, "CreateMeeting response body : " + responseString);
				// Quick-meeting replies use their own parser but produce the same
				// ManageMtgResponse type as the other meeting-management calls.
				ManageMtgResponse response = XmlResultParser.QuickMtg.parseXML(responseString);
				if (listener != null) {
					listener.onSuccess(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				Log.e(TAG, "CreateMeeting failure, status code:" + statusCode + ", error:" + error.getMessage());
				if (listener != null) {
					listener.onError(statusCode, error.getMessage());
				}
			}
		});
	}
	
	/**
	 * 创建立即会议 <p>
	 * 
	 * @param listener 创建会议回调
	 */
	private void ImmediateMeeting(ManageMtgListener listener) {
		Log.i(TAG, "创建立即会议");
	}
	
	/**
	 * 发送入会邀请邮件 <p>
	 * 
	 * @param listener 发送邮件回调
	 */
	private void SendInvitationEmail(SendEmailRequest sendEmailRequest, SendEmailListener listener) {
		Log.i(TAG, "发送入会邀请邮件 : " + sendEmailRequest);
	}
	
	/**
	 * 修改会议 <p>
	 * 
	 * @param modifyMeetingRequest 修改会议的参数
	 * @param listener 修改会议回调
	 */
	private void ModifyMeeting(ModifyMeetingRequest modifyMeetingRequest, ManageMtgListener listener) {
		Log.i(TAG, "修改会议 : " + modifyMeetingRequest);
	}
	
	/**
	 * 删除会议 <P>
	 * 
	 * @param mtgId 会议Id
	 * @param listener 删除会议回调
	 */
	public void DeleteMeeting(String mtgId, final ManageMtgListener listener) {
		Log.i(TAG, "删除会议 : " + mtgId);
		final ManageMtgResponse response = new ManageMtgResponse();
		if (loginResponse == null) {
			Log.e(TAG, "未登录，请先登录！");
			if (listener != null) {
				response.errorCode = ErrorCodes.ERROR_CODE_NO_LOGIN;
				response.errorDesc = "未登录";
				listener.onSuccess(response);
			}
			return;
		}
		
		// Null and empty ids are both rejected before any request is made.
		if (mtgId == null || mtgId.isEmpty()) {
			Log.e(TAG, "删除会议参数mtgId为空");
			if (listener != null) {
				response.errorCode = ErrorCodes.ERROR_CODE_PARAM_EMPTY;
				response.errorDesc = "参数为空";
				listener.onSuccess(response);
			}
			return;
		}
		
		RequestParams params = new RequestParams();
		params.add(NetConstant.ManageMtg.USERACCOUNT, loginResponse.account);
		// 3: 删除会议
		params.add(NetConstant.ManageMtg.ACTION, String.valueOf(TypeCodes.MeetingAction.ACTION_DELETE));
		// The delete action sends only the meeting id inside the XML payload, beside the caller's
		// account.
		params.add(NetConstant.ManageMtg.XML, XmlBuilder.DeleteMeetingXml.buildXML(mtgId));
		
		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = "http://" + serverAddr + "/conference/manageConference.do";
		client.get(strUrl, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseString = new String(responseBody);
				Log.i(TAG, "DeleteMeeting success, status code:" + statusCode);
				Log.d(TAG, "DeleteMeeting response body : " + responseString);
				ManageMtgResponse response = XmlResultParser.ManageMtg.parseXML(responseString);				
				if (listener != null) {
					listener.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e(TAG, "DeleteMeeting failure, status code:" + statusCode + ", error:" + error.getMessage());
				if (listener != null) {
					listener.onError(statusCode, error.getMessage());
				}
			}
		});
	}
	
	/**
	 * 获取我的会议列表 <P>
	 * 
	 * @param listener 获取会议回调
	 */
	public void GetMyMeetingList(final MyMeetingListListener listener) {
		Log.i(TAG, "获取我的会议列表");
		final MyMeetingListResponse response = new MyMeetingListResponse();
		if (loginResponse == null) {
			Log.e(TAG, "未登录，请先登录！");
			if (listener != null) {
				response.errorCode = ErrorCodes.ERROR_CODE_NO_LOGIN;
				response.errorDesc = "未登录";
				listener.onSuccess(response);
			}
			return;
		}
		
		RequestParams params = new RequestParams();
		// The list is requested for the cached account only; there is no paging or filter
		// parameter.
		params.add(NetConstant.MyMeetingList.USERACCOUNT, loginResponse.account);

		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = "http://" + serverAddr + "/conference/queryConferenceList.do";
		client.get(strUrl, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseString = new String(responseBody);
				Log.i(TAG, "GetMyMeetingList success, status code:" + statusCode);
				Log.d(TAG, "GetMyMeetingList response body : " + responseString);
				MyMeetingListResponse response = XmlResultParser.MyMeetingList.parseXML(responseString);				
				if (listener != null) {
					listener.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e(TAG, "GetMyMeetingList failure, status code:" + statusCode + ", error:" + error.getMessage());
				if (listener != null) {
					listener.onError(statusCode, error.getMessage());
				}
			}
		});
	}
	
	/**
	 * 获取会议信息 <P>
	 * 
	 * @param mtgId 会议Id
	 * @param listener 获取会议回调
	 */
	private void GetMeetingParams(String mtgId, final MeetingParamsListener listener) {
		// Needs no login, which lets the tourist join path call it through MakeMeetingService with
		// only a meeting id.
		Log.i(TAG, "获取会议信息 : " + mtgId);
		final MeetingParamsResponse response = new MeetingParamsResponse();
		if (mtgId == null || mtgId.isEmpty()) {
			Log.e(TAG, "获取会议参数mtgId为空");
			if (listener != null) {
				response.errorCode = ErrorCodes.ERROR_CODE_PARAM_EMPTY;
				response.errorDesc = "参数为空";
				listener.onSuccess(response);
			}
			return;
		}
		
		RequestParams params = new RequestParams();
		params.add(NetConstant.GetMeetingInfo.MTGID, mtgId);
		
		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = "http://" + serverAddr + "/conference/getConfParam.do";
		client.get(strUrl, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseString = new String(responseBody);
				Log.i(TAG, "GetMeetingInfo success, status code:" + statusCode);
				Log.d(TAG, "GetMeetingInfo response body : " + responseString);
				MeetingParamsResponse response = XmlResultParser.GetMeetingInfo.parseXML(responseString);				
				if (listener != null) {
					listener.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e(TAG, "GetMeetingInfo failure, status code:" + statusCode + ", error:" + error.getMessage());
				if (listener != null) {
					listener.onError(statusCode, error.getMessage());
				}
			}
		});
	}
	
	/**
	 * 创建会议服务 <P>
	 * 创建会议服务的管理员为当前登录用户
	 * @param meetingServiceRequest 创建会议服务参数
	 * @param listener 会议服务创建回调
	 */
	public void CreateMeetingService(MeetingServiceRequest meetingServiceRequest, final MeetingServiceListener listener) {
		Log.i(TAG, "创建会议 : " + meetingServiceRequest);
		// Unlike the management calls, every early failure here, including not being logged in, is
		// reported through onError with an ErrorCodes value.
		if (loginResponse == null) {
			Log.e(TAG, "未登录，请先登录！");
			if (listener != null) {
				listener.onError(ErrorCodes.ERROR_CODE_NO_LOGIN, "未登录");
			}
			return;
		}
		
		if (meetingServiceRequest == null || TextUtils.isEmpty(meetingServiceRequest.mtgId)) {
			Log.e(TAG, "创建会议服务参数为空");
			if (listener != null) {
				listener.onError(ErrorCodes.ERROR_CODE_PARAM_EMPTY, "参数为空");
			}
			return;
		}
		
		// One meeting at a time: if the last built service reports it is still in a meeting, no
		// new one is built.
		if ((meetingService != null) && (meetingService.IsInMeeting())) {
			Log.e(TAG, "会议中，请先退出会议，再入会。");
			if (listener != null) {
				listener.onError(ErrorCodes.ERROR_CODE_INMEETING, "已经在会议中");
			}
			return;
		}
		
		// Passes the cached login so the meeting service runs under the logged-in user's account
		// and name.
		MakeMeetingService(meetingServiceRequest, loginResponse, listener);
	}
	
	/**
	 * 游客模式创建会议服务 <P>
	 * 创建会议服务的管理员显示为当前游客
	 * 
	 * @param	  touristInfo 游客信息
	 * @param meetingServiceRequest 创建会议服务参数
	 * @param listener 会议服务创建回调
	 */
	public void CreateMeetingServiceByTourist(TouristInfo touristInfo, MeetingServiceRequest meetingServiceRequest,
			final MeetingServiceListener listener) {
		Log.i(TAG, "游客模式创建会议 : " + touristInfo);
		// A tourist needs a non-empty real name; the id is not checked here.
		if ((touristInfo == null) || TextUtils.isEmpty(touristInfo.realName)) {
			Log.e(TAG, "创建会议参数为空");
			if (listener != null) {
				listener.onError(ErrorCodes.ERROR_CODE_PARAM_EMPTY, "参数为空");
			}
			return;
		}
		
		if ((meetingServiceRequest == null) || TextUtils.isEmpty(meetingServiceRequest.mtgId)) {
			Log.e(TAG, "创建会议参数为空");
			if (listener != null) {
				listener.onError(ErrorCodes.ERROR_CODE_PARAM_EMPTY, "参数为空");
			}
			return;
		}
		
		if ((meetingService != null) && (meetingService.IsInMeeting())) {
			Log.e(TAG, "会议中，请先退出会议，再入会。");
			if (listener != null) {
				listener.onError(ErrorCodes.ERROR_CODE_INMEETING, "已经在会议中");
			}
			return;
		}
		
		// A LoginResponse built only for this join, carrying the tourist id as the account; the
		// cached loginResponse field is left unchanged, so heartbeats and account-based calls
		// still see the previous login state.
		LoginResponse fakeLoginResponse = new LoginResponse();
		fakeLoginResponse.account = touristInfo.id;
		fakeLoginResponse.realName = touristInfo.realName;
		MakeMeetingService(meetingServiceRequest, fakeLoginResponse, listener);
	}
	
	private void MakeMeetingService(final MeetingServiceRequest meetingServiceRequest, final LoginResponse loginResponse,
			final MeetingServiceListener listener) {
		
		// Fetches the meeting's parameters first, then decides in the callback whether the caller
		// may join.
		MeetingParamsListener meetingParamsListener = new MeetingParamsListener() {
			@Override
			public void onSuccess(MeetingParamsResponse response) {
				if (response.errorCode == ErrorCodes.ERROR_CODE_OK) {
					// Built from the context, the identity given (real or tourist), the request
					// and the fetched meeting parameters.
					meetingService = new MeetingService(context, loginResponse, meetingServiceRequest, response.mtgParams);
					if (listener != null) {
						// 会议无密码，或输入的是会议密码或主持人密码时才允许入会
						if (TextUtils.isEmpty(response.mtgParams.mtgPwd)
								|| response.mtgParams.mtgPwd.equals(meetingServiceRequest.mtgPwd)
								|| response.mtgParams.hostPwd.equals(meetingServiceRequest.mtgPwd)) {
							// Example: meeting password "a" and host password "b" let a request
							// with "b" or "a" join; with no request password the caller gets
							// ERROR_CODE_PWD_EMPTY, and with "c" it gets ERROR_CODE_PWD.
							listener.onSuccess(meetingService);
						} else {
							if (TextUtils.isEmpty(meetingServiceRequest.mtgPwd)) {
								listener.onError(ErrorCodes.ERROR_CODE_PWD_EMPTY, "密码为空，请输入密码");
							} else {
								listener.onError(ErrorCodes.ERROR_CODE_PWD, "会议密码不正确");
							}
						}
					}
				} else {
					if (listener != null) {
						// A server-side error keeps the server's own code and description.
						listener.onError(response.errorCode, response.errorDesc);
					}
				}
			}
			
			@Override
			public void onError(int statusCode, String errorDesc) {
				if (listener != null) {
					// Transport failures are mapped to ERROR_CODE_NETWORK, so the HTTP status from
					// the params request does not reach the caller.
					listener.onError(ErrorCodes.ERROR_CODE_NETWORK, errorDesc);
				}
			}
		};
		// The meeting id was checked as non-empty by both callers before this point.
		GetMeetingParams(meetingServiceRequest.mtgId, meetingParamsListener);
	}
	
	@Deprecated
	private void CheckCreateMeetingRequest(CreateMeetingRequest createMeetingRequest, LoginResponse loginResponse) {
		// Each default applies only when the field is empty or zero, so values the caller set are
		// never overwritten.
		if (TextUtils.isEmpty(createMeetingRequest.mtgTitle)) {
			createMeetingRequest.mtgTitle = loginResponse.realName + "的会议";
		}
		
		if (TextUtils.isEmpty(createMeetingRequest.hostPwd)) {
			// nextInt(899999) returns 0 to 899998, so the generated host password is a six-digit
			// number from 100000 to 999998.
			int pwd = (new SecureRandom().nextInt(899999)) + 100000;
			createMeetingRequest.hostPwd = String.valueOf(pwd);
		}
		
		// Creator, host and presenter all fall back to the logged-in account.
		if (TextUtils.isEmpty(createMeetingRequest.creatorAccount)) {
			createMeetingRequest.creatorAccount = loginResponse.account;
		}
		
		if (TextUtils.isEmpty(createMeetingRequest.hostAccount)) {
			createMeetingRequest.hostAccount = loginResponse.account;
		}
		
		if (TextUtils.isEmpty(createMeetingRequest.presenterAccount)) {
			createMeetingRequest.presenterAccount = loginResponse.account;
		}
		
		// Zero means unset; the start time then becomes the current time in epoch milliseconds.
		if (createMeetingRequest.startTime == 0) {
			long time = Calendar.getInstance().getTimeInMillis();
			createMeetingRequest.startTime = time;
		}
		
		// Zero means unset and becomes 120, in whatever unit the server reads for duration.
		if (createMeetingRequest.duration == 0) {
			createMeetingRequest.duration = 120;
		}
		
		// The contains check keeps the logged-in account from appearing twice in the participant
		// list.
		if (!createMeetingRequest.userlist.contains(loginResponse.account)) {
			createMeetingRequest.userlist.add(loginResponse.account);
		}
	}

	/**
	 * Same defaulting rules as the CreateMeetingRequest overload, applied to MtgInfo; it also
	 * changes the caller's object in place.
	 */
	private void CheckCreateMeetingRequest(MtgInfo mtgInfo, LoginResponse loginResponse) {
		if (TextUtils.isEmpty(mtgInfo.mtgTitle)) {
			mtgInfo.mtgTitle = loginResponse.realName + "的会议";
		}

		if (TextUtils.isEmpty(mtgInfo.hostPwd)) {
			int pwd = (new SecureRandom().nextInt(899999)) + 100000;
			mtgInfo.hostPwd = String.valueOf(pwd);
		}

		if (TextUtils.isEmpty(mtgInfo.creatorAccount)) {
			mtgInfo.creatorAccount = loginResponse.account;
		}

		if (TextUtils.isEmpty(mtgInfo.hostAccount)) {
			mtgInfo.hostAccount = loginResponse.account;
		}

		if (TextUtils.isEmpty(mtgInfo.presenterAccount)) {
			mtgInfo.presenterAccount = loginResponse.account;
		}

		if (mtgInfo.startTime == 0) {
			long time = Calendar.getInstance().getTimeInMillis();
			mtgInfo.startTime = time;
		}

		if (mtgInfo.duration == 0) {
			mtgInfo.duration = 120;
		}

		if (!mtgInfo.userAccountlist.contains(loginResponse.account)) {
			mtgInfo.userAccountlist.add(loginResponse.account);
		}
	}
	
	/**
	 * One heartbeat request per timer tick, reporting the user's status for the cached account.
	 */
	private class HeartBeatTask extends TimerTask {
		@Override
		public void run() {
			// Reads the field once so that a Logout on another thread during this run cannot leave
			// later steps holding a null login.
			final LoginResponse currentLogin = loginResponse;
			if (currentLogin == null) {
				return;
			}
			
			// 1: 在控制台，2: 在会议中
			int userStatus = TypeCodes.UserStatus.STATUS_ONLINE;
			// Status is STATUS_MEETING only while the last built meeting service says it is in a
			// meeting; otherwise it is STATUS_ONLINE.
			if ((meetingService != null) && (meetingService.IsInMeeting())) {
				userStatus = TypeCodes.UserStatus.STATUS_MEETING;
			}

			String account = currentLogin.account;
			Log.d(TAG, "HeartBeat, account:" + account + ", status:" + userStatus);
			// A login with a null or empty account sends nothing; the run ends and the next tick
			// tries again.
			if ((account == null) || account.isEmpty()) {
				Log.e(TAG, "account is empty");
				return;
			}

			RequestParams params = new RequestParams();
			params.add(NetConstant.HeartBeat.USERACCOUNT, account);
			params.add(NetConstant.HeartBeat.STATUS, String.valueOf(userStatus));

			// Creating the client lazily here means the first tick builds it; the field is static,
			// so later instances reuse it.
			if (heartBeatClient == null) {
				heartBeatClient = new SyncHttpClient();
			}
			String strUrl = "http://" + serverAddr + "/conference/consoleHeartbeat.do";
			// The blocking client runs the request and its callbacks on the timer thread, so each
			// run finishes before the timer starts the next one.
			heartBeatClient.get(strUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String responseString = new String(responseBody);
					Log.i(TAG, "HeartBeat success, status code:" + statusCode);
					Log.d(TAG, "HeartBeat response body : " + responseString);
					HeartBeatResponse response = XmlResultParser.HeartBeat.parseXML(responseString);				
					// The listener is read at callback time, so a listener set through
					// SetHeartBeatListener while heartbeats are running is used from the next
					// response on.
					if (listener != null) {
						listener.onSuccess(response);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.e(TAG, "HeartBeat failure, status code:" + statusCode + ", error:" + error.getMessage());
					if (listener != null) {
						listener.onError(statusCode, error.getMessage());
					}
				}
			});
		}
	}
}
