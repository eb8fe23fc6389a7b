package com.welmerex.mos.workgroup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.workgroup.database.WorkGroupDB;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.request.WorkGroupRequest;
import com.welmerex.mos.workgroup.request.WorkGroupUploadRequest;
import com.welmerex.mos.workgroup.response.GetGroupArticleLikeListResponse;
import com.welmerex.mos.workgroup.response.GetGroupArticleMoreReplyResponse;
import com.welmerex.mos.workgroup.response.GetGroupDetailResponse;
import com.welmerex.mos.workgroup.response.GetGroupFollowusersResponse;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;
import com.welmerex.mos.workgroup.response.GetPersonMoreResponse;
import com.welmerex.mos.workgroup.response.GetWorkGroupMsgListResponse;
import com.welmerex.mos.workgroup.response.GroupBackgroundMaterialResponse;
import com.welmerex.mos.workgroup.response.GroupFollowEditResponse;
import com.welmerex.mos.workgroup.response.MixSearchResponse;
import com.welmerex.mos.workgroup.response.WorkGroupArticleDetailResponse;
import com.welmerex.mos.workgroup.response.WorkGroupArticleListResponse;
import com.welmerex.mos.workgroup.response.WorkGroupResponse;
import com.welmerex.mos.workgroup.response.WorkGroupUploadResponse;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.welmerex.mos.connect.Constants.*;

/**
 * The work circles: the local data (WorkGroupDB and the map of the people the articles name) and
 * the calls of the work circle server. Each call runs on its own thread and answers with one
 * message: to the success handler with the OK code of mos.connect.Constants for the call and the
 * call's result as obj, or to the error handler with the call's ERROR code, the error text as obj
 * and the server's numeric error code (e.g. 110501, circle gone) as arg1.
 */
public class MAWorkGroupManager {

	private static MAWorkGroupManager instance;

	private final HashMap<String, WorkGroupPersoninfo> personinfoMap = new HashMap<String, WorkGroupPersoninfo>();
	private Context context;

	private MAWorkGroupManager() {
	}

	public static synchronized MAWorkGroupManager getInstance() {
		if (instance == null) {
			instance = new MAWorkGroupManager();
		}
		return instance;
	}

	/**
	 * Points the calls at the work circle server of the login (GlobalSet.QUANZI_URL: API at
	 * "/api", files under "/files/") and loads the people known from earlier runs.
	 */
	public synchronized void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (!TextUtils.isEmpty(GlobalSet.QUANZI_URL)) {
			String base = GlobalSet.QUANZI_URL.endsWith("/") ? GlobalSet.QUANZI_URL.substring(0, GlobalSet.QUANZI_URL.length() - 1)
					: GlobalSet.QUANZI_URL;
			Constants.WGURL = base + "/api";
			Constants.WGFILEURL = base + "/files/";
		}
		if (personinfoMap.isEmpty()) {
			for (WorkGroupPersoninfo p : WorkGroupDB.getInstance().getWorkGroupPersoninfos()) {
				if (!TextUtils.isEmpty(p.userid)) {
					personinfoMap.put(p.userid, p);
				}
			}
		}
	}

	/**
	 * Forgets the data of the user at logout; the database is closed.
	 */
	public static synchronized void cleaninit() {
		if (instance != null) {
			instance.personinfoMap.clear();
			WorkGroupDB.getInstance().closedb();
		}
		instance = null;
	}

	public HashMap<String, WorkGroupPersoninfo> getPersoninfoMap() {
		return personinfoMap;
	}

	public ArrayList<WorkGroupArticleinfo> getGroupArticleDrafinfos() {
		return WorkGroupDB.getInstance().getGroupArticleDrafinfos();
	}

	public void insertorUpdataGroupArticleDrafinfo(WorkGroupArticleinfo draft) {
		WorkGroupDB.getInstance().insertorUpdataGroupArticleDrafinfo(draft);
	}

	public void insertGroupArticleinfos(ArrayList<WorkGroupArticleinfo> list) {
		WorkGroupDB.getInstance().insertGroupArticleinfos(list);
		savePersons();
	}

	public ArrayList<WorkGroupArticleinfo> getLastestGroupArticleinfos() {
		return WorkGroupDB.getInstance().getLastestGroupArticleinfos();
	}

	public void insertWorkGroupinfos(ArrayList<WorkGroupinfo> list) {
		WorkGroupDB.getInstance().insertWorkGroupinfos(list);
	}

	public ArrayList<WorkGroupinfo> getWorkGroupinfos() {
		return WorkGroupDB.getInstance().getWorkGroupinfos();
	}

	public void insertWorkRecinfos(ArrayList<WorkGroupinfo> list) {
		WorkGroupDB.getInstance().insertWorkRecinfos(list);
	}

	public ArrayList<WorkGroupinfo> getWorkRecinfos() {
		return WorkGroupDB.getInstance().getWorkRecinfos();
	}

	private void savePersons() {
		ArrayList<WorkGroupPersoninfo> persons;
		synchronized (personinfoMap) {
			persons = new ArrayList<WorkGroupPersoninfo>(personinfoMap.values());
		}
		if (!persons.isEmpty()) {
			WorkGroupDB.getInstance().insertPersoninfos(persons);
		}
	}

	// ---------------------------------------------------------------- server calls

	/** Turns a successful reply into the obj of the success message. */
	private interface Result<T extends WorkGroupResponse> {
		Object of(T response);
	}

	private static final Result<WorkGroupResponse> NO_RESULT = new Result<WorkGroupResponse>() {
		@Override
		public Object of(WorkGroupResponse response) {
			return null;
		}
	};

	private static <T extends WorkGroupResponse> WorkGroupRequest<T> request(String method, Class<T> responseClass) {
		WorkGroupRequest<T> req = new WorkGroupRequest<T>(method, responseClass);
		try {
			req.put("userid", Global.getInstance().getPersonInfo().getAccount());
			req.put("ecid", Global.getInstance().getSettinfo().getEcid());
		} catch (Exception e) {
			Log.e("MAWorkGroupManager: no user: " + e.getMessage());
		}
		return req;
	}

	private static WorkGroupRequest<WorkGroupResponse> request(String method) {
		return request(method, WorkGroupResponse.class);
	}

	private static <T extends WorkGroupResponse> void call(final Handler ok, final Handler err, final int okWhat,
			final int errWhat, final WorkGroupRequest<T> req, final Result<? super T> result) {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					T response = new DefaultFhClient(Constants.WGURL, null, null, "json", false).execute(req);
					if (response != null && response.isWgOk()) {
						msg.what = okWhat;
						msg.obj = result.of(response);
						if (ok != null) {
							ok.sendMessage(msg);
						}
						return;
					}
					msg.what = errWhat;
					msg.obj = errorText(response);
					msg.arg1 = errorCode(response);
				} catch (Exception e) {
					msg.what = errWhat;
					msg.obj = e.getMessage() != null ? e.getMessage() : defaultError();
				}
				if (err != null) {
					err.sendMessage(msg);
				}
			}
		}.start();
	}

	private static String defaultError() {
		return Global.getInstance().getContext().getString(R.string.mobark_contact_servernotfound_text);
	}

	private static String errorText(WorkGroupResponse response) {
		if (response == null) {
			return defaultError();
		}
		if (!TextUtils.isEmpty(response.getMessage())) {
			return response.getMessage();
		}
		if (!TextUtils.isEmpty(response.getMsg())) {
			return response.getMsg();
		}
		return defaultError();
	}

	private static int errorCode(WorkGroupResponse response) {
		if (response != null && response.getCode() != null) {
			try {
				return Integer.parseInt(response.getCode().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	private static final Result<WorkGroupArticleListResponse> ARTICLES = new Result<WorkGroupArticleListResponse>() {
		@Override
		public Object of(WorkGroupArticleListResponse response) {
			return response.getArticles();
		}
	};

	/**
	 * A page of articles of the circle groupId (of every followed circle when null), after ts,
	 * each with up to replyLimit replies: a WorkGroupArticlesinfo (2020 / 2021).
	 */
	public static void getGroupArticleListfromnet(Handler ok, Handler err, String groupId, int limit, long ts, int replyLimit) {
		call(ok, err, WG_GROUP_ARTICLELIST_GET_OK, WG_GROUP_ARTICLELIST_GET_ERROR, request("mapps.wg.article.list", WorkGroupArticleListResponse.class).put("groupId", groupId)
				.put("limit", limit).put("ts", ts).put("replyLimit", replyLimit), ARTICLES);
	}

	/**
	 * A page of the hottest articles, after heat and ts (2022 / 2023).
	 */
	public static void getGroupArticleHotListfromnet(Handler ok, Handler err, int limit, long ts, int replyLimit, long heat) {
		call(ok, err, WG_GROUP_ARTICLEHOTLIST_GET_OK, WG_GROUP_ARTICLEHOTLIST_GET_ERROR, request("mapps.wg.article.hotlist", WorkGroupArticleListResponse.class).put("limit", limit)
				.put("ts", ts).put("replyLimit", replyLimit).put("heat", heat), ARTICLES);
	}

	/**
	 * A page of the articles of a topic (2100 / 2101).
	 */
	public static void getGroupTopicArticleListfromnet(Handler ok, Handler err, String topicId, int limit, long ts,
			int replyLimit) {
		call(ok, err, WG_GROUP_TOPIC_ARTICLELIST_GET_OK, WG_GROUP_TOPIC_ARTICLELIST_GET_ERROR, request("mapps.mark.article.list", WorkGroupArticleListResponse.class).put("topicId", topicId)
				.put("limit", limit).put("ts", ts).put("replyLimit", replyLimit), ARTICLES);
	}

	/**
	 * A page of the articles written by the user userId, after ts: a WorkGroupArticlesinfo
	 * (2024 / 2025).
	 */
	public static void getGroupPersonArticleListfromnet(Handler ok, Handler err, String userId, int limit, long ts,
			int replyLimit) {
		call(ok, err, WG_GROUP_ARTICLEUSERLIST_GET_OK, WG_GROUP_ARTICLEUSERLIST_GET_ERROR, request("mapps.wg.article.userlist", WorkGroupArticleListResponse.class)
				.put("authorId", userId).put("limit", limit).put("ts", ts).put("replyLimit", replyLimit), ARTICLES);
	}

	/**
	 * A page of the articles the user saved, after ts: a WorkGroupArticlesinfo (2048 / 2049).
	 */
	public static void getGroupArticleFavListfromnet(Handler ok, Handler err, int limit, long ts, int replyLimit) {
		call(ok, err, WG_GROUP_ARTICLEFAVLIST_GET_OK, WG_GROUP_ARTICLEFAVLIST_GET_ERROR, request("mapps.wg.article.favlist", WorkGroupArticleListResponse.class).put("limit", limit)
				.put("ts", ts).put("replyLimit", replyLimit), ARTICLES);
	}

	/**
	 * The articles and circles matching keyword: a WorkGroupArticlesinfo with the articles in
	 * workGroupArticleinfos and the circles in mRecommendWorkGroupinfos (2078 / 2079).
	 */
	public static void getMixSearchfromnet(Handler ok, Handler err, String keyword) {
		call(ok, err, WG_MIX_SEARCH_GET_OK, WG_MIX_SEARCH_GET_ERROR, request("mapps.wg.mix.search", MixSearchResponse.class).put("keyword", keyword), ARTICLES);
	}

	/**
	 * A circle with the first page of its articles: a GetGroupDetailResponse (2004 / 2005).
	 */
	public static void getGroupDetailfornet(Handler ok, Handler err, String groupId, int limit, int replyLimit) {
		call(ok, err, WG_GROUP_DETAIL_GET_OK, WG_GROUP_DETAIL_GET_ERROR, request("mapps.wg.group.detail", GetGroupDetailResponse.class).put("groupId", groupId)
				.put("limit", limit).put("replyLimit", replyLimit), new Result<GetGroupDetailResponse>() {
					@Override
					public Object of(GetGroupDetailResponse response) {
						return response;
					}
				});
	}

	/**
	 * An article with its first replyLimit replies: a WorkGroupArticleinfo (2026 / 2027).
	 */
	public static void getGroupArticleDetailfornet(Handler ok, Handler err, String articleId, int replyLimit) {
		call(ok, err, WG_GROUP_ARTICLEDETAIL_GET_OK, WG_GROUP_ARTICLEDETAIL_GET_ERROR, request("mapps.wg.article.detail", WorkGroupArticleDetailResponse.class)
				.put("articleId", articleId).put("replyLimit", replyLimit), new Result<WorkGroupArticleDetailResponse>() {
					@Override
					public Object of(WorkGroupArticleDetailResponse response) {
						return response.getArticle();
					}
				});
	}

	/**
	 * More replies of an article after ts: a GetGroupArticleMoreReplyResponse (2028 / 2029).
	 */
	public static void getGroupArticleMoreReplyfornet(Handler ok, Handler err, String articleId, int limit, long ts) {
		call(ok, err, WG_GROUP_ARTICLEMOREREPLY_GET_OK, WG_GROUP_ARTICLEMOREREPLY_GET_ERROR, request("mapps.wg.article.morereply", GetGroupArticleMoreReplyResponse.class)
				.put("articleId", articleId).put("limit", limit).put("ts", ts), new Result<GetGroupArticleMoreReplyResponse>() {
					@Override
					public Object of(GetGroupArticleMoreReplyResponse response) {
						return response;
					}
				});
	}

	/**
	 * Who liked an article, after ts: a GetGroupArticleLikeListResponse (2030 / 2031).
	 */
	public static void getGroupArticleLikeListfornet(Handler ok, Handler err, String articleId, int limit, long ts) {
		call(ok, err, WG_GROUP_ARTICLELIKELIST_GET_OK, WG_GROUP_ARTICLELIKELIST_GET_ERROR, request("mapps.wg.article.likelist", GetGroupArticleLikeListResponse.class)
				.put("articleId", articleId).put("limit", limit).put("ts", ts), new Result<GetGroupArticleLikeListResponse>() {
					@Override
					public Object of(GetGroupArticleLikeListResponse response) {
						return response;
					}
				});
	}

	public static void groupArticleFavfornet(Handler ok, Handler err, String articleId) {
		call(ok, err, WG_GROUP_ARTICLEFAV_OK, WG_GROUP_ARTICLEFAV_ERROR, request("mapps.wg.article.fav").put("articleId", articleId), NO_RESULT);
	}

	public static void groupArticleUNFavfornet(Handler ok, Handler err, String articleId) {
		call(ok, err, WG_GROUP_ARTICLEUNFAV_OK, WG_GROUP_ARTICLEUNFAV_ERROR, request("mapps.wg.article.unfav").put("articleId", articleId), NO_RESULT);
	}

	public static void groupArticleTopfromnet(Handler ok, Handler err, String articleId) {
		call(ok, err, WG_GROUP_ARTICLETOP_OK, WG_GROUP_ARTICLETOP_ERROR, request("mapps.wg.article.top").put("articleId", articleId), NO_RESULT);
	}

	public static void groupArticleUNTopfromnet(Handler ok, Handler err, String articleId) {
		call(ok, err, WG_GROUP_ARTICLEUNTOP_OK, WG_GROUP_ARTICLEUNTOP_ERROR, request("mapps.wg.article.untop").put("articleId", articleId), NO_RESULT);
	}

	/**
	 * Replies to an article, or (replyTo not null) to the reply replyTo, showing the nickname
	 * and naming the people of ats (comma separated): the id of the new reply (2040 / 2041).
	 */
	public static void getGroupArticleReplyfromnet(Handler ok, Handler err, String articleId, String replyTo,
			String content, String nickname, String ats) {
		call(ok, err, WG_GROUP_ARTICLEREPLY_OK, WG_GROUP_ARTICLEREPLY_ERROR, request("mapps.wg.article.reply").put("articleId", articleId).put("replyId", replyTo)
				.put("content", content).put("nicknameReply", nickname).put("replyAts", ats), new Result<WorkGroupResponse>() {
					@Override
					public Object of(WorkGroupResponse response) {
						return response.getId();
					}
				});
	}

	public static void groupArticleDelReplyfromnet(Handler ok, Handler err, String articleId, String replyId) {
		call(ok, err, WG_GROUP_ARTICLDELREPLY_OK, WG_GROUP_ARTICLDELREPLY_ERROR, request("mapps.wg.article.delreply").put("articleId", articleId).put("replyId", replyId),
				NO_RESULT);
	}

	public static void groupArticleLikefromnet(Handler ok, Handler err, String articleId) {
		call(ok, err, WG_GROUP_ARTICLLIKE_OK, WG_GROUP_ARTICLLIKE_ERROR, request("mapps.wg.article.like").put("articleId", articleId), NO_RESULT);
	}

	public static void groupArticleUNLikefromnet(Handler ok, Handler err, String articleId) {
		call(ok, err, WG_GROUP_ARTICLUNLIKE_OK, WG_GROUP_ARTICLUNLIKE_ERROR, request("mapps.wg.article.unlike").put("articleId", articleId), NO_RESULT);
	}

	/**
	 * Deletes an article on the server and here (2058 / 2059).
	 */
	public static void groupArticleDelfromnet(Handler ok, Handler err, final String articleId) {
		call(ok, err, WG_GROUP_ARTICLE_DEL_OK, WG_GROUP_ARTICLE_DEL_ERROR, request("mapps.wg.article.del").put("articleId", articleId), new Result<WorkGroupResponse>() {
			@Override
			public Object of(WorkGroupResponse response) {
				WorkGroupDB.getInstance().deleteGroupArticleinfobyId(articleId);
				return null;
			}
		});
	}

	/**
	 * Closes an article to comments (2088 / 2089).
	 */
	public static void groupBackgroundSetfornet(Handler ok, Handler err, String articleId) {
		call(ok, err, WG_GROUP_REPLY_OPTION_OK, WG_GROUP_REPLY_OPTION_ERROR, request("mapps.wg.reply.option").put("articleId", articleId).put("replyOptions", "1"),
				NO_RESULT);
	}

	/**
	 * Sets the background picture of a circle (imgPath on the file server) (2086 / 2087).
	 */
	public static void groupBackgroundSetfornet(Handler ok, Handler err, String groupId, String imgPath) {
		call(ok, err, WG_GROUP_BG_SETIMG_GET_OK, WG_GROUP_BG_SETIMG_GET_ERROR, request("mapps.wg.bg.setimg").put("groupId", groupId).put("imgPath", imgPath), NO_RESULT);
	}

	/**
	 * Sets the background picture of the user's own page (2084 / 2085).
	 */
	public static void groupArticleBackgroundSetfornet(Handler ok, Handler err, String imgPath) {
		call(ok, err, WG_GROUP_USERBG_SETIMG_GET_OK, WG_GROUP_USERBG_SETIMG_GET_ERROR, request("mapps.wg.userbg.setimg").put("imgPath", imgPath), NO_RESULT);
	}

	/**
	 * The background pictures offered: a GroupBackgroundMaterialResponse (2082 / 2083).
	 */
	public static void getGroupBackgroundMaterialfromnet(Handler ok, Handler err) {
		call(ok, err, WG_GROUP_BG_IMAGES_GET_OK, WG_GROUP_BG_IMAGES_GET_ERROR, request("mapps.wg.bg.images", GroupBackgroundMaterialResponse.class),
				new Result<GroupBackgroundMaterialResponse>() {
					@Override
					public Object of(GroupBackgroundMaterialResponse response) {
						return response;
					}
				});
	}

	public static void groupFollowfromnet(Handler ok, Handler err, String groupId) {
		call(ok, err, WG_GROUP_FOLLOW_OK, WG_GROUP_FOLLOW_ERROR, request("mapps.wg.group.follow").put("groupId", groupId), NO_RESULT);
	}

	public static void groupCancelFollowfromnet(Handler ok, Handler err, String groupId) {
		call(ok, err, WG_GROUP_CANCELFOLLOW_OK, WG_GROUP_CANCELFOLLOW_ERROR, request("mapps.wg.group.cancelfollow").put("groupId", groupId), NO_RESULT);
	}

	/**
	 * Creates a circle followed and run by the user (groupPrivacyOptions "1" private): the new
	 * WorkGroupinfo, as the reply gives it ("group") or else made of what was sent and the reply's
	 * id (2006 / 2007).
	 */
	public static void groupCreatefromnet(Handler ok, Handler err, final String name, final String remarks,
			final String groupPrivacyOptions) {
		call(ok, err, WG_GROUP_CREATE_OK, WG_GROUP_CREATE_ERROR, request("mapps.wg.group.create", GetGroupDetailResponse.class).put("name", name)
				.put("remarks", remarks).put("groupPrivacyOptions", groupPrivacyOptions),
				new Result<GetGroupDetailResponse>() {
					@Override
					public Object of(GetGroupDetailResponse response) {
						WorkGroupinfo group = response.getWorkGroupData();
						if (group == null) {
							String me = Global.getInstance().getPersonInfo().getAccount();
							group = new WorkGroupinfo();
							group.id = response.getId();
							group.name = name;
							group.remarks = remarks;
							group.groupPrivacyOptions = groupPrivacyOptions;
							group.setCreator(me);
							group.setAdministrator(me);
							group.followed = "1";
							group.follows = "1";
						}
						return group;
					}
				});
	}

	/**
	 * Renames a circle and sets its remarks (2008 / 2009).
	 */
	public static void groupEditfromnet(Handler ok, Handler err, String groupId, String name, String remarks) {
		call(ok, err, WG_GROUP_EDIT_OK, WG_GROUP_EDIT_ERROR, request("mapps.wg.group.edit").put("groupId", groupId).put("name", name)
				.put("remarks", remarks), NO_RESULT);
	}

	/**
	 * Hands the circle over to the user userId as its administrator (2056 / 2057).
	 */
	public static void groupPasstofromnet(Handler ok, Handler err, String groupId, String userId) {
		call(ok, err, WG_GROUP_PASSTO_GET_OK, WG_GROUP_PASSTO_GET_ERROR, request("mapps.wg.group.passto").put("groupId", groupId).put("toUserid", userId),
				NO_RESULT);
	}

	/**
	 * Sets the nickname the user comments under in circles (2096 / 2097).
	 */
	public static void groupNickSetfromnet(Handler ok, Handler err, String nickname) {
		call(ok, err, WG_GROUP_NICKSET_GET_OK, WG_GROUP_NICKSET_GET_ERROR, request("mapps.wg.group.nickset").put("nickname", nickname), NO_RESULT);
	}

	public static void groupDeletfromnet(Handler ok, Handler err, String groupId) {
		call(ok, err, WG_GROUP_DELETE_OK, WG_GROUP_DELETE_ERROR, request("mapps.wg.group.delete").put("groupId", groupId), NO_RESULT);
	}

	/**
	 * The followers of a circle whose names match search ("" for all), limit from offset: a
	 * GetGroupFollowusersResponse (20780 / 2081).
	 */
	public static void getGroupFollowusersfromnet(Handler ok, Handler err, String search, int limit, int offset,
			String groupId) {
		call(ok, err, WG_GROUP_FOLLOWUSERS_GET_OK, WG_GROUP_FOLLOWUSERS_GET_ERROR, request("mapps.wg.group.followusers", GetGroupFollowusersResponse.class)
				.put("groupId", groupId).put("search", search).put("limit", limit).put("offset", offset),
				new Result<GetGroupFollowusersResponse>() {
					@Override
					public Object of(GetGroupFollowusersResponse response) {
						return response;
					}
				});
	}

	/**
	 * Removes a follower from a circle (2098 / 2099).
	 */
	public static void groupRemoveFollowfromnet(Handler ok, Handler err, String groupId, String userId) {
		call(ok, err, WG_GROUP_REMOVE_FOLLOW_OK, WG_GROUP_REMOVE_FOLLOW_ERROR, request("mapps.wg.group.removefollow").put("groupId", groupId).put("followUserid", userId),
				NO_RESULT);
	}

	/**
	 * Makes the users (comma separated ids) the assistants of a circle (2102 / 2103).
	 */
	public static void groupSetAssstfromnet(Handler ok, Handler err, String groupId, String userIds) {
		call(ok, err, WG_GROUP_SET_ASSIST_OK, WG_GROUP_SET_ASSIST_ERROR, request("mapps.wg.group.addassist").put("groupId", groupId).put("userids", userIds),
				NO_RESULT);
	}

	/**
	 * A page of the user's circle messages of a type ("0" all, "1" to "4" one kind), before ts:
	 * a GetWorkGroupMsgListResponse (20706 / 2077). The messages are also stored.
	 */
	public static void geWorkGroupMsgListfornet(Handler ok, Handler err, String type, int limit, long ts) {
		call(ok, err, WG_MSG_LIST_GET_OK, WG_MSG_LIST_GET_ERROR, request("mapps.wg.msg.list", GetWorkGroupMsgListResponse.class).put("type", type)
				.put("limit", limit).put("ts", ts), new Result<GetWorkGroupMsgListResponse>() {
					@Override
					public Object of(GetWorkGroupMsgListResponse response) {
						WorkGroupDB.getInstance().insertWorkGroupMessageinfos(
								new ArrayList<com.welmerex.mos.workgroup.model.WorkGroupMessageinfo>(response.mWorkGroupMessageinfo));
						return response;
					}
				});
	}

	/**
	 * The user's counts: a GetPersonMoreResponse (2070 / 2071).
	 */
	public static void getGroupPersonMorefornet(Handler ok, Handler err) {
		call(ok, err, WG_PERSON_MORE_GET_OK, WG_PERSON_MORE_GET_ERROR, request("mapps.wg.person.more", GetPersonMoreResponse.class),
				new Result<GetPersonMoreResponse>() {
					@Override
					public Object of(GetPersonMoreResponse response) {
						return response;
					}
				});
	}

	/**
	 * The followed circles and up to recommendLimit recommended ones: a
	 * GetGroupMyfollowAndRecommendResponse (2054 / 2055). The recommended ones are stored.
	 */
	public static void getMyFollowAndRecommendGroupfromnet(Handler ok, Handler err, int recommendLimit, long ts) {
		call(ok, err, WG_GROUP_CONCERNALL_GET_OK, WG_GROUP_CONCERNALL_GET_ERROR, request("mapps.wg.group.concernall", GetGroupMyfollowAndRecommendResponse.class)
				.put("limit", recommendLimit).put("ts", ts), new Result<GetGroupMyfollowAndRecommendResponse>() {
					@Override
					public Object of(GetGroupMyfollowAndRecommendResponse response) {
						getInstance().insertWorkRecinfos(response.getRecommendWorkGroupinfos());
						return response;
					}
				});
	}

	/**
	 * The followed circles: a List of WorkGroupinfo (2018 / 2019).
	 */
	public static void getMyFollowGroupfromnet(Handler ok, Handler err) {
		call(ok, err, WG_GROUP_MYFOLLOW_OK, WG_GROUP_MYFOLLOW_ERROR, request("mapps.wg.group.myfollow", GroupFollowEditResponse.class),
				new Result<GroupFollowEditResponse>() {
					@Override
					public Object of(GroupFollowEditResponse response) {
						return response.getMyfollowWorkGroupinfos();
					}
				});
	}

	public static void groupMultiFileUploadfornet(Handler ok, Handler err, String path) {
		groupMultiFileUploadfornet(ok, err, Collections.singletonList(path));
	}

	/**
	 * Uploads the files to the circle file server: an ArrayList of UploadFileinfo in the same
	 * order (2068 / 2069).
	 */
	public static void groupMultiFileUploadfornet(Handler ok, Handler err, List<String> paths) {
		call(ok, err, WG_MULTIFILESERVICE_FILE_UPLOAD_OK, WG_MULTIFILESERVICE_FILE_UPLOAD_ERROR, new WorkGroupUploadRequest(paths), new Result<WorkGroupUploadResponse>() {
			@Override
			public Object of(WorkGroupUploadResponse response) {
				return response.getFiles();
			}
		});
	}

	/**
	 * Publishes an article to the circle groupId (2052 / 2053). images are file server paths
	 * (comma separated), the attachments go as a JSON array of {fileId, fileName, fileSize},
	 * ats and marks (topics) comma separated.
	 */
	public static void otherPublishfornet(Handler ok, Handler err, String groupId, String top, String subject, String type,
			String images, String location, String gps, String mars, String snapshot, String video, String followIds,
			String followDepIds, String content, String replyOptions, String shareAppId, String shareAppName,
			List<DocumentList> attachments, String privacyOptions, String ats, String marks) {
		JSONArray files = new JSONArray();
		if (attachments != null) {
			for (DocumentList doc : attachments) {
				try {
					JSONObject file = new JSONObject();
					file.put("fileId", doc.getDocumentid());
					file.put("fileName", doc.getDocumentname());
					file.put("fileSize", doc.getSize());
					files.put(file);
				} catch (Exception e) {
					Log.e("MAWorkGroupManager.otherPublishfornet(): " + e.getMessage());
				}
			}
		}
		call(ok, err, WG_ARTICLE_PUBLISH_OK, WG_ARTICLE_PUBLISH_ERROR, request("mapps.wg.article.publish").put("groupId", groupId).put("top", top)
				.put("subject", subject).put("type", type).put("images", images).put("location", location).put("gps", gps)
				.put("mars", mars).put("snapshot", snapshot).put("video", video).put("followids", followIds)
				.put("followdepids", followDepIds).put("content", content).put("replyOptions", replyOptions)
				.put("shareAppId", shareAppId).put("shareAppName", shareAppName).put("attachments", files.toString())
				.put("articlePrivacyOptions", privacyOptions).put("articleAts", ats).put("articleMarks", marks),
				new Result<WorkGroupResponse>() {
					@Override
					public Object of(WorkGroupResponse response) {
						return response.getId();
					}
				});
	}
}
