package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.enterprise.FrequentContactHelper;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.request.BaseContactRequest;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetFieldattrsResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.response.GetOnlineImMemberResponse;
import com.welmerex.mos.contact.response.GetOrgCustomFieldsResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.IMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one entry of the screens to the enterprise contacts: the contact login and data sync, the
 * online queries of the contact server (mos), and the reads of the local contacts database.
 *
 * <p>Login status ({@link #getLoginstatus()}): {@link #STATUS_NONE} not logged in,
 * {@link #STATUS_LOGGING} login running, {@link #STATUS_OK} logged in, {@link #STATUS_FAILED}
 * login failed, {@link #STATUS_OFFLINE} login failed but the local data can be shown,
 * {@link #STATUS_SYNCING} the data are being refreshed.</p>
 *
 * <p>The online calls run on a background thread and answer through the given Handler with the
 * codes of {@link Constants} (ok code, error code = ok + 1; obj is the result or the error
 * text). The local reads use the contacts database of {@link MemberHelper#getDBPath()}; a missing
 * database or table gives empty results, never an exception. Tables read:
 * org_member (member_id, username, display_name, pinyin, jianpin, sex, photo, mobile, mail, title,
 * im_account, signature, contactlevel, sub_accountid, group_id, user_id, has_privilege, sequ; one row per
 * department of a member, the main department first), org_group (group_id, parent_id, name,
 * full_name, pinyin, member_count, sequ), org_member_expend (member_id, attribute_key,
 * attribute_value, attribute_remark) and org_fieldattrs (the columns of
 * {@link GetFieldattrsResponse.FieldattrsData}).</p>
 */
public class ContactFrameworkManager {

	private static final String TAG = "ContactFrameworkManager";

	public static final int STATUS_NONE = 0;
	public static final int STATUS_LOGGING = 1;
	public static final int STATUS_OK = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_OFFLINE = 4;
	public static final int STATUS_SYNCING = 5;

	/** Broadcast sent when a data sync ends; extra "syncdatechange" tells whether data changed. */
	public static final String ACTION_DATA_CHANGE = "contact.datachange.notify";

	/** Answer of {@link #tosyncdata}: arg2 1 success, -1 failure. */
	public static final int SYNC_RESULT = -1;

	private static final String MEMBER_COLUMNS = "member_id,username,display_name,pinyin,jianpin,sex,photo,"
			+ "mobile,mail,title,im_account,signature,contactlevel,sub_accountid,group_id,user_id,has_privilege,"
			+ "(SELECT full_name FROM org_group g WHERE g.group_id=org_member.group_id)";
	private static final String GROUP_COLUMNS = "group_id,parent_id,name,full_name,pinyin,member_count";
	/** The tables the sync writes, as "name (columns)". */
	private static final String[] ORG_TABLES = {
			"org_group (group_id TEXT,parent_id TEXT,name TEXT,full_name TEXT,pinyin TEXT,member_count TEXT,sequ INTEGER)",
			"org_member (member_id TEXT,username TEXT,display_name TEXT,pinyin TEXT,jianpin TEXT,sex TEXT,photo TEXT,"
					+ "mobile TEXT,mail TEXT,title TEXT,im_account TEXT,signature TEXT,contactlevel TEXT,sub_accountid TEXT,"
					+ "group_id TEXT,user_id TEXT,has_privilege TEXT,sequ INTEGER)",
			"org_fieldattrs (fieldname TEXT,fieldcode TEXT,fieldattr TEXT,fieldorder INTEGER,fieldgroup INTEGER,"
					+ "fieldpro TEXT,valuetype TEXT,defaultvalue TEXT)" };

	private static ContactFrameworkManager instance;

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	/** Members met in online answers, by IM account; the local lookups fall back to it. */
	private final Map<String, EnterDetailInfo> mOnlineMembers = Collections
			.synchronizedMap(new HashMap<String, EnterDetailInfo>());

	private Context mContext;
	private String mUsername;
	private volatile boolean hasinit;
	private volatile int mLoginStatus = STATUS_NONE;
	private volatile boolean mDataOnSync;
	private volatile Calendar mLastSyncTime;

	private ContactFrameworkManager() {
	}

	public static synchronized ContactFrameworkManager getContactInstance() {
		if (instance == null) {
			instance = new ContactFrameworkManager();
		}
		if (!instance.hasinit && !TextUtils.isEmpty(GlobalSet.MOSSSL_URL)) {
			Context context = Global.getInstance().getContext();
			if (context != null) {
				instance.init(context, AppConstant.getCurrentContactLoginName(), GlobalSet.MOSSSL_URL);
			}
		}
		return instance;
	}

	/**
	 * Points the contact clients at the contact server serverUrl (e.g. https://host/mapps-contacts):
	 * the API at serverUrl + "/mos/api", photos at + "/mos/files", the IM API at + "/imsg/api".
	 */
	public synchronized void init(Context context, String username, String serverUrl) {
		if (context != null) {
			mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			new FrequentContactHelper(mContext);
			new FriendHelper(mContext);
			MemberHelper.getInstance(mContext);
		}
		mUsername = username;
		if (!TextUtils.isEmpty(serverUrl)) {
			String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
			Constants.MOSURL = base + "/mos/api";
			Constants.PHOTOMOSURL = base + "/mos/files";
			Constants.IMURL = base + "/imsg/api";
			hasinit = true;
		}
	}

	public boolean isHasinit() {
		return hasinit;
	}

	private Context context() {
		if (mContext == null) {
			Context c = Global.getInstance().getContext();
			if (c != null) {
				mContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
				new FrequentContactHelper(mContext);
				new FriendHelper(mContext);
			}
		}
		return mContext;
	}

	private String username() {
		return TextUtils.isEmpty(mUsername) ? AppConstant.getCurrentContactLoginName() : mUsername;
	}

	/* ------------------------------------------------------------------ */
	/* login and sync                                                      */
	/* ------------------------------------------------------------------ */

	public int getLoginstatus() {
		if (mLoginStatus == STATUS_NONE && !TextUtils.isEmpty(GlobalConfig.mSessionId)) {
			return STATUS_OK;
		}
		return mLoginStatus;
	}

	public void setLoginstatus(int status) {
		mLoginStatus = status;
	}

	/** Time of the last successful sync, null before the first one. */
	public Calendar getLastSyncTime() {
		return mLastSyncTime;
	}

	public boolean isdataonsync() {
		return mDataOnSync;
	}

	/**
	 * Refreshes the contact data: the contact login first when needLogin (or when not logged in),
	 * then the friends, the organisation when the update check tells of new data, and the frequent
	 * contacts. The handler gets {@link #SYNC_RESULT} with arg2 1 on success and
	 * -1 on failure (obj the error text); a {@link #ACTION_DATA_CHANGE} broadcast follows.
	 */
	public void tosyncdata(final Handler handler, final boolean needLogin) {
		if (mDataOnSync) {
			return;
		}
		mDataOnSync = true;
		final Context context = context();
		final String user = username();
		if (needLogin || getLoginstatus() != STATUS_OK) {
			mLoginStatus = STATUS_LOGGING;
			String password = Global.getInstance().getPersonInfo() == null ? null
					: Global.getInstance().getPersonInfo().getPassword();
			ActivityUtil.executeLogInThread(context, user, password, new Handler(android.os.Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == Constants.LOGIN_OK) {
						mLoginStatus = STATUS_SYNCING;
						syncAfterLogin(handler, user, msg.arg1 == 1);
					} else {
						mLoginStatus = hasLocalData() ? STATUS_OFFLINE : STATUS_FAILED;
						finishSync(handler, false, msg.obj instanceof String ? (String) msg.obj : null);
					}
				}
			}, GlobalSet.secrettoken);
		} else {
			mLoginStatus = STATUS_SYNCING;
			syncAfterLogin(handler, user, false);
		}
	}

	private void syncAfterLogin(final Handler handler, final String user, boolean cleanData) {
		if (cleanData) {
			cleanLocalDatabase();
		}
		final Context context = context();
		if (queryIMFriendInfos().isEmpty()) {
			// no friends here yet (a new user on this device, wiped data): the friend sync starts over
			ActivityUtil.setPreference(context, Constants.FRIENDMAXTIMESTAMP, "0", false);
		}
		ImFriendsManger.getInstance(context).getFriendAndFriendgroup();
		// the update check answers the server's data version: the organisation is read again when it moved on
		ActivityUtil.executeUpdataCheckThread(context, user, new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				final String version = msg.what == Constants.GET_CHECK_OK ? String.valueOf(msg.obj) : null;
				final String checkError = version == null && msg.obj instanceof String ? (String) msg.obj : null;
				mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						String seen = ActivityUtil.getPreference(context, Constants.NEW_MEMBER_VERSION, "0", false);
						boolean ok = version != null;
						if (ok && (!version.equals(seen) || getAllFieldattrs().isEmpty())) {
							ok = saveOrganisation(user);
							if (ok) {
								ActivityUtil.setPreference(context, Constants.NEW_MEMBER_VERSION, version, false);
							}
						}
						final boolean synced = ok;
						FrequentContactHelper.getIMFrequentcontacts(new Handler(android.os.Looper.getMainLooper()) {
							@Override
							public void handleMessage(Message msg) {
								// the frequent contacts are a part of the data only: their failure does not fail the sync
								if (!synced) {
									mLoginStatus = hasLocalData() ? STATUS_OFFLINE : STATUS_FAILED;
								}
								finishSync(handler, synced, synced ? null : checkError);
							}
						}, user);
					}
				});
			}
		});
	}

	/**
	 * Reads the organisation online (with local data: online.get from the top, department by
	 * department) and the fields of the member cards (getfield.list), and writes them as
	 * org_group, org_member and org_fieldattrs. False when a read or the write fails.
	 */
	private boolean saveOrganisation(String user) {
		List<String[]> groups = new ArrayList<String[]>();
		List<String[]> members = new ArrayList<String[]>();
		List<GetOrgCustomFieldsResponse.FieldattrsData> fields;
		try {
			if (!GlobalConfig.mdatatypeisonline) {
				walk(user, null, null, groups, members);
			}
			ContactRequest<GetOrgCustomFieldsResponse> request = new ContactRequest<GetOrgCustomFieldsResponse>(
					Constants.METHOD_ONLINEVIEW_SEARCH, GetOrgCustomFieldsResponse.class);
			request.put("username", user);
			GetOrgCustomFieldsResponse response = client().execute(request);
			if (!isOk(response) || response.getAllGroupData() == null) {
				throw new ApiException(errorOf(response, response == null ? null : response.getMessage()));
			}
			fields = response.getAllGroupData();
		} catch (Exception e) {
			Log.e(TAG + ".saveOrganisation(): " + errorText(e));
			return false;
		}
		BasicDataBase db = BasicDataBase.getInstance(context(), GlobalConfig.dbkey);
		if (!db.open(GlobalConfig.mDataFileName, true, MemberHelper.getDBPath())) {
			return false;
		}
		boolean ok = true;
		db.mDataBase.beginTransaction();
		try {
			for (String table : ORG_TABLES) {
				ok &= db.executeUpdate("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
				ok &= db.executeUpdate("CREATE TABLE " + table);
			}
			for (String[] group : groups) {
				ok &= db.executeUpdate("INSERT INTO org_group (" + GROUP_COLUMNS + ",sequ) VALUES (?,?,?,?,?,?,?)", group);
			}
			for (String[] member : members) {
				ok &= db.executeUpdate("INSERT INTO org_member (member_id,username,display_name,jianpin,photo,mobile,"
						+ "mail,title,signature,im_account,group_id,has_privilege,sequ) VALUES (?,?,?,?,?,?,?,?,?,?,?,'1',?)",
						member);
			}
			for (GetOrgCustomFieldsResponse.FieldattrsData f : fields) {
				ok &= db.executeUpdate("INSERT INTO org_fieldattrs VALUES (?,?,?,?,?,?,?,?)", new String[] { f.fieldname,
						f.fieldcode, f.fieldattr, String.valueOf(f.fieldorder), String.valueOf(f.fieldgroup), f.fieldpro,
						f.valuetype, f.defaultvalue });
			}
			if (ok) {
				db.mDataBase.setTransactionSuccessful();
			}
		} finally {
			db.mDataBase.endTransaction();
		}
		return ok;
	}

	/** Adds the departments and members under groupId (full name fullName) to groups and members, depth first. */
	private void walk(String user, String groupId, String fullName, List<String[]> groups, List<String[]> members)
			throws Exception {
		GetOnlineGroupOrMemberResponse response = onlineGet(user, groupId, 0, 0);
		if (!isOk(response)) {
			if (groupId == null) {
				throw new ApiException(errorOf(response, response == null ? null : response.getMessage()));
			}
			return; // a department the user may not see
		}
		for (GetOnlineGroupOrMemberResponse.GroupOrMemberData d : response.getAllGroupOrMemberData()) {
			String sequ = String.valueOf(groups.size() + members.size());
			if ("1".equals(d.type)) {
				String full = fullName == null ? d.displayname : fullName + EnterDetailInfo.DEPARTMENT_SPLIT + d.displayname;
				String[] group = { d.contactid, groupId, d.displayname, full, d.jianpin, null, sequ };
				groups.add(group);
				int before = members.size();
				walk(user, d.contactid, full, groups, members);
				group[5] = String.valueOf(members.size() - before);
			} else {
				members.add(new String[] { d.contactid, d.username, d.displayname, d.jianpin, d.photo, d.mobile, d.mail,
						d.title, d.signature, d.im_account, groupId, sequ });
			}
		}
	}

	private void finishSync(Handler handler, boolean ok, String error) {
		mDataOnSync = false;
		if (ok) {
			mLoginStatus = STATUS_OK;
			mLastSyncTime = Calendar.getInstance();
		}
		if (handler != null) {
			Message msg = handler.obtainMessage(SYNC_RESULT);
			msg.arg2 = ok ? 1 : -1;
			msg.obj = error;
			handler.sendMessage(msg);
		}
		Context context = context();
		if (context != null) {
			Intent intent = new Intent(ACTION_DATA_CHANGE);
			intent.setPackage(context.getPackageName());
			intent.putExtra("syncdatechange", ok);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Forgets the contact data of loginName (the local database of the current user) and the
	 * login state, e.g. at logout.
	 */
	public void cleanData(Context context, String loginName) {
		if (context != null && mContext == null) {
			mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		cleanLocalDatabase();
		MAContactManager.cleaninit();
		mOnlineMembers.clear();
		mLoginStatus = STATUS_NONE;
		mLastSyncTime = null;
		mDataOnSync = false;
	}

	private void cleanLocalDatabase() {
		try {
			Context context = context();
			if (context != null) {
				BasicDataBase.getInstance(context, GlobalConfig.dbkey).close();
			}
			File file = new File(MemberHelper.getDBPath() + GlobalConfig.mDataFileName);
			if (file.exists() && !file.delete()) {
				Log.e(TAG + ".cleanData(): cannot delete " + file);
			}
		} catch (Exception e) {
			Log.e(TAG + ".cleanData(): " + e.getMessage());
		}
	}

	private boolean hasLocalData() {
		try {
			return new File(MemberHelper.getDBPath() + GlobalConfig.mDataFileName).exists();
		} catch (Exception e) {
			return false;
		}
	}

	/* ------------------------------------------------------------------ */
	/* online queries                                                      */
	/* ------------------------------------------------------------------ */

	/** A contact server request of one API method answered by responseClass. */
	static class ContactRequest<T extends FhContactResponse> extends BaseContactRequest<T> {
		private final Class<T> mResponseClass;

		ContactRequest(String method, Class<T> responseClass) {
			super(method);
			mResponseClass = responseClass;
		}

		@Override
		public Class<T> getResponseClass() {
			return mResponseClass;
		}
	}

	/** Answer holding a list of members under "list" (search answers). */
	public static class MemberListResponse extends FhContactResponse {
		private static final long serialVersionUID = 1L;
		private List<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
		private String message;

		@SuppressWarnings("unchecked")
		@Override
		public MemberListResponse parseReader(Reader reader) {
			if (reader != null) {
				Object c = reader.getPrimitiveObject("code");
				code = c == null ? null : String.valueOf(c);
				message = text(reader);
				try {
					List<EnterDetailInfo> list = (List<EnterDetailInfo>) reader.getListObjects("list", "member",
							EnterDetailInfo.class);
					if (list != null) {
						members = list;
					}
				} catch (Exception e) {
					Log.e(TAG + ".MemberListResponse: " + e.getMessage());
				}
			}
			return this;
		}

		public List<EnterDetailInfo> getMembers() {
			return members;
		}

		public String getMessage() {
			return message;
		}
	}

	/** Answer holding one member, under "member" or at the top level (member view answers). */
	public static class MemberViewResponse extends FhContactResponse {
		private static final long serialVersionUID = 1L;
		private EnterDetailInfo member;
		private String message;

		@Override
		public MemberViewResponse parseReader(Reader reader) {
			if (reader != null) {
				Object c = reader.getPrimitiveObject("code");
				code = c == null ? null : String.valueOf(c);
				message = text(reader);
				try {
					if (reader.hasReturnField("member")) {
						List<?> list = reader.getListObjects("member", null, EnterDetailInfo.class);
						if (list != null && !list.isEmpty() && list.get(0) instanceof EnterDetailInfo) {
							member = (EnterDetailInfo) list.get(0);
						}
					} else if (reader.hasReturnField("member_id")) {
						member = new EnterDetailInfo().parseReader(reader);
					}
				} catch (Exception e) {
					Log.e(TAG + ".MemberViewResponse: " + e.getMessage());
				}
			}
			return this;
		}

		public EnterDetailInfo getMember() {
			return member;
		}

		public String getMessage() {
			return message;
		}
	}

	private static String text(Reader reader) {
		Object m = reader.getPrimitiveObject("message");
		if (m == null) {
			m = reader.getPrimitiveObject("error_message");
		}
		return m == null ? null : String.valueOf(m);
	}

	private static boolean isOk(FhContactResponse response) {
		return response != null && "1".equals(response.getCode());
	}

	private static String errorOf(FhContactResponse response, String message) {
		if (!TextUtils.isEmpty(message)) {
			return message;
		}
		return response == null ? null : response.getMsg();
	}

	private DefaultFhClient client() {
		return new DefaultFhClient(Constants.MOSURL, null, null, "json", false);
	}

	private static void send(Handler handler, int what, int arg1, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.arg1 = arg1;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	private static String errorText(Exception e) {
		return e instanceof ApiException ? ((ApiException) e).getErrMsg() : e.getMessage();
	}

	/**
	 * The groups and members under groupId (null: the top level) read online. Answer 1105 with a
	 * List of {@link GetOnlineGroupOrMemberResponse.GroupOrMemberData} and the user's departments in its
	 * data (groupId, groupfullid, groupname); 1106 on failure, arg1 1117 when the user may not see that group.
	 */
	public void getOnlineGroupOrMember(final Handler handler, final String username, final String groupId,
			final int start, final int count) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					GetOnlineGroupOrMemberResponse response = onlineGet(username, groupId, start, count);
					if (isOk(response)) {
						Message msg = handler.obtainMessage(Constants.ONLINE_GET_OK,
								new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>(
										response.getAllGroupOrMemberData()));
						msg.getData().putString("groupId", response.groupId);
						msg.getData().putString("groupfullid", response.groupfullid);
						msg.getData().putString("groupname", response.groupname);
						handler.sendMessage(msg);
					} else {
						boolean noPrivilege = response != null
								&& String.valueOf(Constants.ONLINE_GET_ERROR_NOPRIVILEGE).equals(response.getCode());
						send(handler, Constants.ONLINE_GET_ERROR,
								noPrivilege ? Constants.ONLINE_GET_ERROR_NOPRIVILEGE : 0,
								errorOf(response, response == null ? null : response.getMessage()));
					}
				} catch (Exception e) {
					send(handler, Constants.ONLINE_GET_ERROR, 0, errorText(e));
				}
			}
		});
	}

	private GetOnlineGroupOrMemberResponse onlineGet(String username, String groupId, int start, int count)
			throws Exception {
		ContactRequest<GetOnlineGroupOrMemberResponse> request = new ContactRequest<GetOnlineGroupOrMemberResponse>(
				Constants.METHOD_ONLINE_GET, GetOnlineGroupOrMemberResponse.class);
		request.put("username", username);
		if (!TextUtils.isEmpty(groupId)) {
			request.put("contactid", groupId);
		}
		if (count > 0) {
			request.put("start", String.valueOf(start));
			request.put("count", String.valueOf(count));
		}
		return client().execute(request);
	}

	/** Online member search over every contact; answer 1109 with a List of EnterDetailInfo, 1110. */
	public void getOnlineSearch(Handler handler, String username, int pageSize, int page, String keyword) {
		search(Constants.METHOD_ONLINE_SEARCH, handler, username, pageSize, page, keyword, null, null);
	}

	/** As {@link #getOnlineSearch} limited to the members whose field fieldcode holds value. */
	public void getOnlineSearch(Handler handler, String username, int pageSize, int page, String keyword,
			String fieldcode, String value) {
		search(Constants.METHOD_ONLINE_SEARCH, handler, username, pageSize, page, keyword, fieldcode, value);
	}

	/** Online search of the organization's members only; answers as {@link #getOnlineSearch}. */
	public void getOnlineSearchOlnyOrg(Handler handler, String username, int pageSize, int page, String keyword) {
		search(Constants.METHOD_ONLINE_SEARCH_OLNYORG, handler, username, pageSize, page, keyword, null, null);
	}

	private void search(final String method, final Handler handler, final String username, final int pageSize,
			final int page, final String keyword, final String fieldcode, final String value) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ContactRequest<MemberListResponse> request = new ContactRequest<MemberListResponse>(method,
							MemberListResponse.class);
					request.put("username", username);
					request.put("keyword", keyword == null ? "" : keyword);
					request.put("pagesize", String.valueOf(pageSize));
					request.put("pageno", String.valueOf(page));
					if (!TextUtils.isEmpty(fieldcode)) {
						request.put("fieldcode", fieldcode);
						request.put("fieldvalue", value == null ? "" : value);
					}
					MemberListResponse response = client().execute(request);
					if (isOk(response)) {
						for (EnterDetailInfo m : response.getMembers()) {
							m.mDepartment = m.full_name;
						}
						remember(response.getMembers());
						send(handler, Constants.ONLINE_SEARCH_OK, 0, new ArrayList<EnterDetailInfo>(response.getMembers()));
					} else {
						send(handler, Constants.ONLINE_SEARCH_ERROR, 0,
								errorOf(response, response == null ? null : response.getMessage()));
					}
				} catch (Exception e) {
					send(handler, Constants.ONLINE_SEARCH_ERROR, 0, errorText(e));
				}
			}
		});
	}

	/** The details of one member read online; answer 1107 with the EnterDetailInfo, 1108. */
	public void getOnlineMember(Handler handler, String username, String memberId, String fieldcode) {
		getOnlineMember(handler, username, memberId, fieldcode, null);
	}

	/** As {@link #getOnlineMember(Handler, String, String, String)}, by login name when loginId is given. */
	public void getOnlineMember(final Handler handler, final String username, final String memberId,
			final String fieldcode, final String loginId) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					EnterDetailInfo member = fetchMember(username, memberId, fieldcode, loginId);
					send(handler, Constants.ONLINEVIEW_GET_OK, 0, member);
				} catch (Exception e) {
					send(handler, Constants.ONLINEVIEW_GET_ERROR, 0, errorText(e));
				}
			}
		});
	}

	private EnterDetailInfo fetchMember(String username, String memberId, String fieldcode, String loginId)
			throws Exception {
		ContactRequest<MemberViewResponse> request = new ContactRequest<MemberViewResponse>(
				Constants.METHOD_ONLINEVIEW_GET, MemberViewResponse.class);
		request.put("username", username);
		if (!TextUtils.isEmpty(memberId)) {
			request.put("member_id", memberId);
		}
		if (!TextUtils.isEmpty(loginId)) {
			request.put("loginid", loginId);
		}
		if (!TextUtils.isEmpty(fieldcode)) {
			request.put("fieldcode", fieldcode);
		}
		MemberViewResponse response = client().execute(request);
		if (!isOk(response)) {
			throw new ApiException(errorOf(response, response == null ? null : response.getMessage()));
		}
		EnterDetailInfo member = response.getMember();
		if (member != null) {
			remember(Collections.singletonList(member));
		}
		return member;
	}

	/** The IM members of accounts (comma separated) read online; answer 1111 with a List of SimpleIMMemberData, 1112. */
	public void getOnlineImMember(final Handler handler, final String username, final String accounts) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<GetOnlineImMemberResponse.SimpleIMMemberData> list = fetchImMembers(username, accounts);
					send(handler, Constants.ONLINE_IMMEMBER_OK, 0, list);
				} catch (Exception e) {
					send(handler, Constants.ONLINE_IMMEMBER_ERROR, 0, errorText(e));
				}
			}
		});
	}

	private List<GetOnlineImMemberResponse.SimpleIMMemberData> fetchImMembers(String username, String accounts)
			throws Exception {
		ContactRequest<GetOnlineImMemberResponse> request = new ContactRequest<GetOnlineImMemberResponse>(
				Constants.METHOD_ONLINE_IMMEMBER, GetOnlineImMemberResponse.class);
		request.put("username", username);
		request.put("im_accounts", accounts == null ? "" : accounts);
		GetOnlineImMemberResponse response = client().execute(request);
		if (!isOk(response)) {
			throw new ApiException(errorOf(response, response == null ? null : response.getMessage()));
		}
		List<GetOnlineImMemberResponse.SimpleIMMemberData> list = new ArrayList<GetOnlineImMemberResponse.SimpleIMMemberData>(
				response.getAllMembersData());
		List<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
		for (GetOnlineImMemberResponse.SimpleIMMemberData data : list) {
			members.add(toMember(data));
		}
		remember(members);
		return list;
	}

	/** The member of one online IM answer entry. */
	public static EnterDetailInfo toMember(GetOnlineImMemberResponse.SimpleIMMemberData data) {
		EnterDetailInfo member = new EnterDetailInfo();
		member.im_account = data.im_account == null ? "" : data.im_account;
		member.username = data.username == null ? "" : data.username;
		member.mName = data.displayname;
		member.mShortNamePY = data.jianpin;
		member.mPhoto = data.photo;
		member.mbigPhoto = TextUtils.isEmpty(data.bigphoto) ? data.photo : Constants.PHOTOMOSURL + data.bigphoto;
		member.mID = data.member_id;
		member.sub_accountid = data.sub_accountid == null ? "" : data.sub_accountid;
		member.full_name = data.full_name == null ? "" : data.full_name;
		member.mDepartment = member.full_name;
		member.activeuser = data.activeuser;
		return member;
	}

	/**
	 * The members of the IM accounts (comma separated). With online contact data the handler gets
	 * 1111 with an ArrayList of EnterDetailInfo (1112 on failure) and an empty list is returned; with
	 * local data the found members are returned and also posted to the handler as 1111.
	 */
	public ArrayList<EnterDetailInfo> getMembersByIMAccounts_OnLinetype(final String accounts, final String username,
			final Handler handler) {
		if (GlobalConfig.mdatatypeisonline) {
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						ArrayList<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
						for (GetOnlineImMemberResponse.SimpleIMMemberData data : fetchImMembers(username, accounts)) {
							members.add(toMember(data));
						}
						send(handler, Constants.ONLINE_IMMEMBER_OK, 0, members);
					} catch (Exception e) {
						send(handler, Constants.ONLINE_IMMEMBER_ERROR, 0, errorText(e));
					}
				}
			});
			return new ArrayList<EnterDetailInfo>();
		}
		ArrayList<EnterDetailInfo> members = getMembersByIMAccountsUNControl(splitAccounts(accounts));
		send(handler, Constants.ONLINE_IMMEMBER_OK, 0, new ArrayList<EnterDetailInfo>(members));
		return members;
	}

	private static List<String> splitAccounts(String accounts) {
		List<String> list = new ArrayList<String>();
		if (accounts != null) {
			for (String a : accounts.split(",")) {
				if (a.trim().length() > 0) {
					list.add(a.trim());
				}
			}
		}
		return list;
	}

	/** The custom fields of the organization read online; answer 1136 with a List of FieldattrsData, 1137. */
	public void getOrgCustomFields(final Handler handler, final String username) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ContactRequest<GetOrgCustomFieldsResponse> request = new ContactRequest<GetOrgCustomFieldsResponse>(
							Constants.METHOD_ONLINEVIEW_SEARCH, GetOrgCustomFieldsResponse.class);
					request.put("username", username);
					GetOrgCustomFieldsResponse response = client().execute(request);
					if (isOk(response)) {
						List<GetOrgCustomFieldsResponse.FieldattrsData> list = response.getAllGroupData();
						send(handler, Constants.ORGCUSTOMFIELDS_GET_OK, 0,
								list == null ? new ArrayList<GetOrgCustomFieldsResponse.FieldattrsData>() : list);
					} else {
						send(handler, Constants.ORGCUSTOMFIELDS_GET_ERROR, 0,
								errorOf(response, response == null ? null : response.getMessage()));
					}
				} catch (Exception e) {
					send(handler, Constants.ORGCUSTOMFIELDS_GET_ERROR, 0, errorText(e));
				}
			}
		});
	}

	/**
	 * Reads the own photo again after it was changed: the local record is updated and the handler
	 * gets 1076 with the new photo address (1077 on failure).
	 */
	public void updatePhoto(final String loginName, final Handler handler) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					EnterDetailInfo me = fetchMember(loginName, GlobalConfig.memeberId, null, loginName);
					String photo = me == null ? null : me.mPhoto;
					if (photo == null) {
						photo = "";
					}
					if (me != null && !TextUtils.isEmpty(me.mID)) {
						BasicDataBase db = openDatabase();
						if (db != null) {
							String path = photo.startsWith(Constants.PHOTOMOSURL)
									? photo.substring(Constants.PHOTOMOSURL.length()).replace("_min.", ".")
									: photo;
							db.executeUpdate("UPDATE org_member SET photo=? WHERE member_id=?", new String[] { path, me.mID });
						}
					}
					send(handler, Constants.UPDATEPHOTO_OK, 0, photo);
				} catch (Exception e) {
					send(handler, Constants.UPDATEPHOTO_ERROR, 0, errorText(e));
				}
			}
		});
	}

	/* ------------------------------------------------------------------ */
	/* frequent contacts, custom groups and friends                        */
	/* ------------------------------------------------------------------ */

	/** Reads the frequent contacts from the server; answer 1054 (obj the list when online), 1055. */
	public void sycFrequentcontact(String username, Handler handler) {
		context();
		FrequentContactHelper.getIMFrequentcontacts(handler, username);
	}

	/** Adds members to the frequent contacts; answer 1056, 1057. */
	public void addFrequentcontact(String username, ArrayList<EnterDetailInfo> members, Handler handler) {
		context();
		FrequentContactHelper.addIMFrequentcontacts(handler, username, join(members, false));
	}

	/** Removes members from the frequent contacts; answer 1058, 1059. */
	public void deleteFrequentcontact(String username, ArrayList<EnterDetailInfo> members, Handler handler) {
		context();
		FrequentContactHelper.deleteIMFrequentcontacts(handler, username, join(members, false));
	}

	public ArrayList<EnterDetailInfo> getAllIMFrequentcontactsMembers() {
		context();
		return FrequentContactHelper.queryAllIMFrequentcontactsMembersOnline();
	}

	public ArrayList<EnterDetailInfo> getAllIMFrequentcontactsMembersOnline() {
		context();
		return FrequentContactHelper.queryAllIMFrequentcontactsMembersOnline();
	}

	public void getCustomGroups(Handler handler, String username, String flag) {
		FrequentContactHelper.getCustomGroups(handler, username, flag);
	}

	public void getCustomGroupsMembersInside(Handler handler, String username, String groupId) {
		FrequentContactHelper.getCustomGroupsMembersInside(handler, username, groupId);
	}

	public void customGroupsAdd(Handler handler, String username, String name, String flag) {
		FrequentContactHelper.customGroupsAdd(handler, username, name, flag);
	}

	public void customGroupsModify(Handler handler, String username, String groupId, String name) {
		FrequentContactHelper.customGroupsModify(handler, username, groupId, name);
	}

	public void customGroupsDelete(Handler handler, String username, String groupId) {
		FrequentContactHelper.customGroupsDelete(handler, username, groupId);
	}

	/** Adds (type "2") or removes (type "3") members of a custom group, by their login names. */
	public void customGroupsMemberHandle(String username, List<EnterDetailInfo> members, Handler handler,
			String groupId, String type) {
		FrequentContactHelper.customGroupsMemberHandle(handler, username, groupId, join(members, true), type);
	}

	/** Member ids (or login names, falling back to the member id) joined with ",". */
	static String join(List<EnterDetailInfo> members, boolean loginNames) {
		StringBuilder sb = new StringBuilder();
		if (members != null) {
			for (EnterDetailInfo m : members) {
				if (m == null) {
					continue;
				}
				String id = loginNames && !TextUtils.isEmpty(m.username) ? m.username : m.mID;
				if (TextUtils.isEmpty(id)) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(id);
			}
		}
		return sb.toString();
	}

	public ArrayList<FriendtypeHandleResponse.TypeInfo> queryIMTypeInfos() {
		context();
		return FriendHelper.queryIMTypeInfos();
	}

	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMFriendInfos(String typeId) {
		context();
		return FriendHelper.queryIMFriendInfosByFriendType(typeId);
	}

	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMFriendInfos() {
		context();
		return FriendHelper.queryIMFriendInfos();
	}

	public GetMyFriendResponse.FriendInfo queryIMFriendInfo(String username) {
		context();
		return FriendHelper.queryIMFriendInfo(username);
	}

	public void getMyFriends(Handler handler, String username, String timestamp) {
		context();
		FriendHelper.getMyFriends(handler, username, timestamp);
	}

	/* ------------------------------------------------------------------ */
	/* local data                                                          */
	/* ------------------------------------------------------------------ */

	private BasicDataBase openDatabase() {
		Context context = context();
		if (context == null) {
			return null;
		}
		try {
			BasicDataBase db = BasicDataBase.getInstance(context, GlobalConfig.dbkey);
			return db.open(GlobalConfig.mDataFileName, false, MemberHelper.getDBPath()) ? db : null;
		} catch (Exception e) {
			Log.e(TAG + ".openDatabase(): " + e.getMessage());
			return null;
		}
	}

	/** The data rows of a query (the column row dropped); empty when there is no database. */
	private List<String[]> query(String sql, String... args) {
		BasicDataBase db = openDatabase();
		if (db == null) {
			return Collections.emptyList();
		}
		ArrayList<String[]> rows = db.executeQuery(sql, args == null || args.length == 0 ? null : args);
		if (rows == null || rows.size() < 2) {
			return Collections.emptyList();
		}
		return rows.subList(1, rows.size());
	}

	/** Address of a stored photo path: the thumbnail (mPhoto) or the photo itself (big). */
	static String photoUrl(String path, boolean big) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		String url = Constants.PHOTOMOSURL + path;
		int dot = url.lastIndexOf('.');
		if (big || dot <= url.lastIndexOf('/')) {
			return url;
		}
		return url.substring(0, dot) + "_min" + url.substring(dot);
	}

	/** A member of one org_member row of {@link #MEMBER_COLUMNS}. */
	static EnterDetailInfo toMember(String[] row) {
		EnterDetailInfo member = new EnterDetailInfo();
		member.mID = row[0];
		member.username = row[1] == null ? "" : row[1];
		member.mName = row[2];
		member.mPinYin = row[3];
		member.mShortNamePY = row[4];
		if (!TextUtils.isEmpty(row[5])) {
			try {
				member.mSex = Short.parseShort(row[5]);
			} catch (NumberFormatException e) {
				member.mSex = 0;
			}
		}
		member.mPhoto = photoUrl(row[6], false);
		member.mbigPhoto = photoUrl(row[6], true);
		member.mMobile = row[7];
		if (!TextUtils.isEmpty(row[7])) {
			member.mPhones.add(row[7]);
		}
		if (!TextUtils.isEmpty(row[8])) {
			member.mEmails.add(row[8]);
		}
		member.mTitle = row[9];
		member.im_account = row[10] == null ? "" : row[10];
		member.signature = row[11] == null ? "" : row[11];
		if (!TextUtils.isEmpty(row[12])) {
			member.contactlevel = row[12];
		}
		member.sub_accountid = row[13] == null ? "" : row[13];
		member.mGroupID = row[14];
		member.userID = row[15];
		String[] columns = MEMBER_COLUMNS.split(",");
		for (int i = 0; i < 17; i++) {
			member.valueMap.put(columns[i], row[i]);
		}
		member.mDepartment = row[17] == null ? "" : row[17];
		return member;
	}

	private ArrayList<EnterDetailInfo> members(String where, String... args) {
		ArrayList<EnterDetailInfo> result = new ArrayList<EnterDetailInfo>();
		HashSet<String> ids = new HashSet<String>();
		for (String[] row : query("SELECT " + MEMBER_COLUMNS + " FROM org_member " + where, args)) {
			EnterDetailInfo member = toMember(row);
			// one row per department of a member: the first row stands for the member
			if (member.mID == null || ids.add(member.mID)) {
				result.add(member);
			}
		}
		return result;
	}

	private EnterDetailInfo firstMember(String where, String... args) {
		ArrayList<EnterDetailInfo> list = members(where + " LIMIT 1", args);
		return list.isEmpty() ? null : list.get(0);
	}

	private void remember(List<EnterDetailInfo> members) {
		if (members == null) {
			return;
		}
		for (EnterDetailInfo m : members) {
			if (m != null && !TextUtils.isEmpty(m.im_account)) {
				mOnlineMembers.put(m.im_account.toLowerCase(), m);
			}
		}
	}

	/** The member of an IM account: the local data first, then the members met online; or null. */
	public EnterDetailInfo getMemberByIMAccount(String imAccount) {
		if (TextUtils.isEmpty(imAccount)) {
			return null;
		}
		EnterDetailInfo member = firstMember("WHERE lower(im_account)=? ORDER BY rowid", imAccount.toLowerCase());
		if (member == null) {
			member = mOnlineMembers.get(imAccount.toLowerCase());
		}
		return member;
	}

	/** As {@link #getMemberByIMAccount} whatever the contact level of the member. */
	public EnterDetailInfo getMemberByIMAccountUNControl(String imAccount) {
		return getMemberByIMAccount(imAccount);
	}

	/** The members of the IM accounts that are known; unknown accounts are left out. */
	public ArrayList<EnterDetailInfo> getMembersByIMAccountsUNControl(List<String> imAccounts) {
		ArrayList<EnterDetailInfo> result = new ArrayList<EnterDetailInfo>();
		if (imAccounts != null) {
			HashSet<String> seen = new HashSet<String>();
			for (String account : imAccounts) {
				if (account == null || !seen.add(account.toLowerCase())) {
					continue;
				}
				EnterDetailInfo member = getMemberByIMAccount(account);
				if (member != null) {
					result.add(member);
				}
			}
		}
		return result;
	}

	public EnterDetailInfo getMemberByMemberID(String memberId) {
		if (TextUtils.isEmpty(memberId)) {
			return null;
		}
		EnterDetailInfo member = firstMember("WHERE member_id=? ORDER BY rowid", memberId);
		if (member == null) {
			synchronized (mOnlineMembers) {
				for (EnterDetailInfo m : mOnlineMembers.values()) {
					if (memberId.equals(m.mID)) {
						return m;
					}
				}
			}
		}
		return member;
	}

	public EnterDetailInfo getMemberByUserID(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		return firstMember("WHERE user_id=? ORDER BY rowid", userId);
	}

	public EnterDetailInfo getMemberByUsername(String username) {
		if (TextUtils.isEmpty(username)) {
			return null;
		}
		return firstMember("WHERE lower(username)=? ORDER BY rowid", username.toLowerCase());
	}

	/** The extended fields of a member. */
	public List<EnterDetailInfo.ExpendField> getMemberExpendByMemberID(String memberId) {
		List<EnterDetailInfo.ExpendField> result = new ArrayList<EnterDetailInfo.ExpendField>();
		if (TextUtils.isEmpty(memberId)) {
			return result;
		}
		for (String[] row : query("SELECT attribute_key,attribute_value,attribute_remark FROM org_member_expend"
				+ " WHERE member_id=?", memberId)) {
			EnterDetailInfo.ExpendField field = new EnterDetailInfo.ExpendField();
			field.attributeKey = row[0];
			field.attributeValue = row[1];
			field.attributeRemark = row[2];
			result.add(field);
		}
		return result;
	}

	private static GetGroupResponse.GroupData toGroup(String[] row) {
		GetGroupResponse.GroupData group = new GetGroupResponse.GroupData();
		group.group_id = row[0];
		group.mParentgroupId = row[1];
		group.mName = row[2];
		group.mFullName = row[3];
		group.mPinYin = row[4];
		group.mCountAll = row[5] == null ? "0" : row[5];
		return group;
	}

	/** The departments of a member, the main department first. */
	public List<GetGroupResponse.GroupData> getGroupInfoByMemberID(String memberId) {
		ArrayList<GetGroupResponse.GroupData> result = new ArrayList<GetGroupResponse.GroupData>();
		if (TextUtils.isEmpty(memberId)) {
			return result;
		}
		for (String[] row : query("SELECT g.group_id,g.parent_id,g.name,g.full_name,g.pinyin,g.member_count"
				+ " FROM org_member m JOIN org_group g ON g.group_id=m.group_id WHERE m.member_id=? ORDER BY m.rowid",
				memberId)) {
			GetGroupResponse.GroupData group = toGroup(row);
			boolean known = false;
			for (GetGroupResponse.GroupData g : result) {
				known |= g.group_id != null && g.group_id.equals(group.group_id);
			}
			if (!known) {
				result.add(group);
			}
		}
		return result;
	}

	/** The groups directly under groupId; null gives the top groups. */
	public ArrayList<GetGroupResponse.GroupData> getChildGroupsByGroupID(String groupId) {
		ArrayList<GetGroupResponse.GroupData> result = new ArrayList<GetGroupResponse.GroupData>();
		List<String[]> rows = TextUtils.isEmpty(groupId)
				? query("SELECT " + GROUP_COLUMNS + " FROM org_group WHERE parent_id IS NULL OR parent_id=''"
						+ " OR parent_id='0' OR parent_id='-1' OR parent_id NOT IN (SELECT group_id FROM org_group)"
						+ " ORDER BY sequ")
				: query("SELECT " + GROUP_COLUMNS + " FROM org_group WHERE parent_id=? ORDER BY sequ", groupId);
		for (String[] row : rows) {
			result.add(toGroup(row));
		}
		return result;
	}

	/** The members whose department is groupId. */
	public ArrayList<EnterDetailInfo> getChildMembersByGroupID(String groupId) {
		if (TextUtils.isEmpty(groupId)) {
			return new ArrayList<EnterDetailInfo>();
		}
		return members("WHERE group_id=? ORDER BY sequ, upper(jianpin)", groupId);
	}

	public int getALLMembersCount() {
		List<String[]> rows = query("SELECT count(DISTINCT member_id) FROM org_member");
		if (rows.isEmpty() || rows.get(0)[0] == null) {
			return 0;
		}
		try {
			return Integer.parseInt(rows.get(0)[0]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Name of the organization: the server's, else the name of the first top group. */
	public String getOrgName() {
		if (!TextUtils.isEmpty(GlobalConfig.mOrgName)) {
			return GlobalConfig.mOrgName;
		}
		ArrayList<GetGroupResponse.GroupData> top = getChildGroupsByGroupID(null);
		return top.isEmpty() || top.get(0).mName == null ? "" : top.get(0).mName;
	}

	/** The field attributes of the member details. */
	public ArrayList<GetFieldattrsResponse.FieldattrsData> getAllFieldattrs() {
		ArrayList<GetFieldattrsResponse.FieldattrsData> result = new ArrayList<GetFieldattrsResponse.FieldattrsData>();
		for (String[] row : query("SELECT fieldname,fieldcode,fieldattr,fieldorder,fieldgroup,fieldpro,valuetype,"
				+ "defaultvalue FROM org_fieldattrs ORDER BY fieldgroup, fieldorder")) {
			GetFieldattrsResponse.FieldattrsData field = new GetFieldattrsResponse.FieldattrsData();
			field.fieldname = row[0];
			field.fieldcode = row[1];
			field.fieldattr = row[2];
			field.fieldorder = toInt(row[3]);
			field.fieldgroup = toInt(row[4]);
			field.fieldpro = row[5] == null ? "0" : row[5];
			field.valuetype = row[6];
			field.defaultvalue = row[7] == null ? "" : row[7];
			result.add(field);
		}
		return result;
	}

	private static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Local members whose name, pinyin, short pinyin, login name or mobile holds keyword: page
	 * (from 0) of count members. type is not used (all members are searched).
	 */
	public ArrayList<EnterDetailInfo> getSomeMemberByKeyWord(String keyword, int type, int page, int count) {
		if (TextUtils.isEmpty(keyword)) {
			return new ArrayList<EnterDetailInfo>();
		}
		String like = "%" + keyword.replace("%", "").replace("_", "") + "%";
		int size = count > 0 ? count : 20;
		int offset = Math.max(page, 0) * size;
		return members("WHERE display_name LIKE ? OR pinyin LIKE ? OR jianpin LIKE ? OR username LIKE ?"
				+ " OR mobile LIKE ? GROUP BY member_id ORDER BY upper(jianpin) LIMIT ? OFFSET ?",
				like, like, like, like, like, String.valueOf(size), String.valueOf(offset));
	}

	/** The IM groups (not discussion groups) the user belongs to. */
	public ArrayList<GetIMGroupResponse.IMGroupInfo> getAllIMGroups() {
		return imGroups(false);
	}

	/** The discussion groups the user belongs to. */
	public ArrayList<GetIMGroupResponse.IMGroupInfo> getAllIMDiscussGroups() {
		return imGroups(true);
	}

	private ArrayList<GetIMGroupResponse.IMGroupInfo> imGroups(boolean discuss) {
		ArrayList<GetIMGroupResponse.IMGroupInfo> result = new ArrayList<GetIMGroupResponse.IMGroupInfo>();
		Context context = context();
		if (context == null) {
			return result;
		}
		try {
			YuntxMsgManger store = YuntxMsgManger.getInstance(context);
			List<YuntxGroupInfo> groups = discuss ? store.getGroupDiscussList() : store.getGroupList();
			if (groups != null) {
				for (YuntxGroupInfo g : groups) {
					result.add(IMUtil.getMosGroupByGroupInfo(g));
				}
			}
		} catch (Exception e) {
			Log.e(TAG + ".imGroups(): " + e.getMessage());
		}
		return result;
	}
}
