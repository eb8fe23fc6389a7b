/*
 * Holds one work-group article and fills it from either a streaming JsonReader or the app's Reader
 * mapping object. Both parse paths turn relative cover, snapshot, video and image paths into full
 * URLs by prefixing Constants.WGFILEURL. Both also copy any embedded userInfo records into the
 * person map shared through MAWorkGroupManager. The author, administrator, @-target and
 * assist-user getters then resolve stored ids against that same map. Names therefore resolve only
 * for users loaded by some parse before the getter runs; others get a placeholder built from the
 * id.
 */
package com.welmerex.mos.workgroup.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkGroupArticleinfo implements Serializable {

	public String id;
	/**
	 * Defaults to "0"; the Reader parse forces any value other than "1" back to "0", while the
	 * JsonReader parse stores whatever string arrives.
	 */
	public String top = "0";
	/**
	 * Wraps a single image URL; both parse paths use it for "images" entries that arrive as
	 * objects rather than plain strings.
	 */
	public static final class Imageurl {

		public String url;

		/**
		 * If the reader is null or has no "url" field, url keeps its previous value. A value
		 * starting with "http" is kept as is; a leading slash is dropped before prefixing, so
		 * "/a/b.png" becomes WGFILEURL + "a/b.png" and "a/b.png" gives the same result.
		 */
		public Imageurl parseReader(Reader reader) {
			if (reader != null && reader.hasReturnField("url")) {
				url = (String) reader.getPrimitiveObject("url");
				if (!TextUtils.isEmpty(url)) {
					if (!url.startsWith("http")) {
						if (url.startsWith("/")) {
							url = Constants.WGFILEURL + url.substring(1);
						} else {
							url = Constants.WGFILEURL + url;
						}
					}
				}
			}
			return this;
		}

		@SuppressLint("NewApi")
		public Imageurl parseReader(JsonReader reader) throws Exception {
			if (reader != null) {
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equalsIgnoreCase("url")) {
						url = reader.nextString();
						if (!TextUtils.isEmpty(url)) {
							if (!url.startsWith("http")) {
								if (url.startsWith("/")) {
									url = Constants.WGFILEURL + url.substring(1);
								} else {
									url = Constants.WGFILEURL + url;
								}
							}
						}
					} else {
						reader.skipValue();
					}

				}
				reader.endObject();
			}

			return this;
		}

	}

	public String groupId;
	public String groupName;
	public String groupType;
	public String video;
	public String videoDuration;
	/** 文章类型**/
	public String type;
	/** 文章主题**/
	public String subject;

	/**
	 * Lazily built and cached by getSubjectSpan; transient, so it is not serialized and is rebuilt
	 * on the first call after deserialization.
	 */
	private transient SpannableString subjectSpan;
	/** 简介**/
	public String shortSubject;
	public SpannableString shortSubjectSpan;
	/** 正文内容**/
	public String content = "";

	/** 作者ID**/
	private String author_id = "";
	private String author_name;
	/** 封面图片url**/
	public String cover;

	/** 快照图片url**/
	public String snapshot;

	/** 来源应用ID**/
	public String shareAppId = "";
	public String shareAppName = "";
	private String administrator = "";
	public String location;
	public String gps;
	public String mars;
	public String followids;
	public String followdepids;
	/** 是否收藏**/
	public String isfav = "0";
	/** 点赞数**/
	public String likes;
	/** 是否已经点赞*/
	public String liked = "0";
	public String reply;
	/** 是否可评论 0表示允许评论，1表示不允许评论（默认允许评论）**/
	public String reply_options = "0";
	/**
	 * pt and ts are filled through StringUtils.ObjtoLong, from a JSON string in one parse path and
	 * from the mapped raw value in the other.
	 */
	public long pt = 0;
	public long ts = 0;
	public String ft;
	public boolean isSeeAll = true;// 控制content的收缩与展开
	/** 图片url**/
	public List<String> urlslist = new ArrayList<String>();
	/** 文档附件**/
	public List<DocumentList> attchlist = new ArrayList<DocumentList>();
	/** 文章可见设置**/
	public String articlePrivacyOptions = "";
	/** 群组可见设置**/
	public String groupPrivacyOptions = "";
	/** 文章艾特对象**/
	public List<String> articleAts = new ArrayList<String>();
	/** 文章助阅对象**/
	public List<String> assistUsers = new ArrayList<String>();
	/** 文章标记**/
	public List<String> articleMarks = new ArrayList<String>();
	public List<Object> followsinfolist = new ArrayList<Object>();
	public List<Object> followdepslist = new ArrayList<Object>();

	/**
	 * Stays null until an "rl" field is parsed, so callers must handle null as well as an empty
	 * list.
	 */
	public List<WorkGroupArticleReplayinfo> workGroupArticleReplayinfos;

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public void setAdministrator(String administrator) {
		this.administrator = administrator;
	}

	/**
	 * Returns a person, not the id. It looks up author_id in the shared person map; on a miss it
	 * builds a new placeholder whose userid and name are both the raw id, so "u42" shows as "u42".
	 * The placeholder is not stored in the map, so each miss creates a fresh object.
	 */
	public WorkGroupPersoninfo getAuthor_id() {
		WorkGroupPersoninfo personinfo = null;
		personinfo = MAWorkGroupManager.getInstance().getPersoninfoMap()
				.get(author_id);
		if (personinfo == null) {
			personinfo = new WorkGroupPersoninfo();
			personinfo.userid = author_id;
			personinfo.name = author_id;
		}
		return personinfo;

	}

	/**
	 * Same lookup and fallback as the author getter. With the default empty administrator, the
	 * placeholder has an empty userid and name.
	 */
	public WorkGroupPersoninfo getAdministrator() {
		WorkGroupPersoninfo personinfo = null;
		personinfo = MAWorkGroupManager.getInstance().getPersoninfoMap()
				.get(administrator);
		if (personinfo == null) {
			personinfo = new WorkGroupPersoninfo();
			personinfo.userid = administrator;
			personinfo.name = administrator;
		}
		return personinfo;

	}

	/**
	 * Keeps the order and any duplicates of articleAts, resolving each id separately; an empty
	 * articleAts gives an empty list.
	 */
	public List<WorkGroupPersoninfo> getAtInfoList() {
		List<WorkGroupPersoninfo> infoList = new ArrayList<WorkGroupPersoninfo>();
		for (int i = 0; i < articleAts.size(); i++) {
			WorkGroupPersoninfo personinfo = null;
			personinfo = MAWorkGroupManager.getInstance().getPersoninfoMap()
					.get(articleAts.get(i));
			if (personinfo == null) {
				personinfo = new WorkGroupPersoninfo();
				personinfo.userid = articleAts.get(i);
				personinfo.name = articleAts.get(i);
			}
			infoList.add(personinfo);
		}
		return infoList;

	}

	/**
	 * Same per-id resolution as the @-target list, applied to assistUsers.
	 */
	public List<WorkGroupPersoninfo> getAssistUsersList() {
		List<WorkGroupPersoninfo> infoList = new ArrayList<WorkGroupPersoninfo>();
		for (int i = 0; i < assistUsers.size(); i++) {
			WorkGroupPersoninfo personinfo = null;
			personinfo = MAWorkGroupManager.getInstance().getPersoninfoMap()
					.get(assistUsers.get(i));
			if (personinfo == null) {
				personinfo = new WorkGroupPersoninfo();
				personinfo.userid = assistUsers.get(i);
				personinfo.name = assistUsers.get(i);
			}
			infoList.add(personinfo);
		}
		return infoList;
	}

	
	/**
	 * Builds the span once and reuses it afterwards. If subject is empty, nothing is cached and
	 * null is returned, so a later call retries. A cached span is not rebuilt when subject
	 * changes.
	 */
	public SpannableString getSubjectSpan(Context context){
		if (subjectSpan == null) {
			if(!TextUtils.isEmpty(subject)){	
				subjectSpan = EmojiConfigUtil
						.getInstance(context)
						.getAlignEmojiString(subject, 0,
								20);
			}
		}
		return subjectSpan;
	}
	
	/**
	 * Expects the reader to be positioned at the start of an object and consumes the whole object;
	 * keys are matched case-insensitively. Unlike the Reader variant, parse errors are not caught
	 * and propagate to the caller. A JSON null in a string field makes nextString throw.
	 */
	public WorkGroupArticleinfo parseReader(JsonReader reader) throws Exception {
		if (reader != null) {
			reader.beginObject();
			while (reader.hasNext()) {

				String name = reader.nextName();
				if ("ts".equalsIgnoreCase(name)) {
					// The value arrives as a JSON string or number; nextString returns either as
					// text before it is converted to a long.
					ts = StringUtils.ObjtoLong(reader.nextString());
				} else if (name.equalsIgnoreCase("id")) {
					id = reader.nextString();
				} else if (name.equalsIgnoreCase("type")) {
					type = reader.nextString();
				} else if (name.equalsIgnoreCase("top")) {
					top = reader.nextString();
				} else if (name.equalsIgnoreCase("cover")) {
					cover = reader.nextString();
					if (!TextUtils.isEmpty(cover)) {
						if (!cover.startsWith("http")) {
							// Only the "http" check applies here; a leading slash is kept, unlike
							// the Imageurl path.
							cover = Constants.WGFILEURL + cover;
						}
					}
				} else if (name.equalsIgnoreCase("author_id")) {
					author_id = reader.nextString();
				} else if (name.equalsIgnoreCase("author_name")) {
					author_name = reader.nextString();
				} else if (name.equalsIgnoreCase("subject")) {
					subject = reader.nextString();
				} else if (name.equalsIgnoreCase("content")) {
					content = reader.nextString();
				} else if (name.equalsIgnoreCase("shareAppId")) {
					shareAppId = reader.nextString();
				} else if (name.equalsIgnoreCase("shareAppName")) {
					shareAppName = reader.nextString();
				} else if (name.equalsIgnoreCase("location")) {
					location = reader.nextString();
				} else if (name.equalsIgnoreCase("gps")) {
					gps = reader.nextString();
				} else if (name.equalsIgnoreCase("mars")) {
					mars = reader.nextString();
				} else if (name.equalsIgnoreCase("pt")) {
					pt = StringUtils.ObjtoLong(reader.nextString());
				} else if (name.equalsIgnoreCase("reply")) {
					reply = reader.nextString();
				} else if (name.equalsIgnoreCase("likes")) {
					likes = reader.nextString();
				} else if (name.equalsIgnoreCase("groupId")) {
					groupId = reader.nextString();
				} else if (name.equalsIgnoreCase("groupid")) {
					groupId = reader.nextString();
				} else if (name.equalsIgnoreCase("groupName")) {
					groupName = reader.nextString();
				} else if (name.equalsIgnoreCase("groupType")) {
					groupType = reader.nextString();
				} else if (name.equalsIgnoreCase("isfav")) {
					isfav = reader.nextString();
				} else if (name.equalsIgnoreCase("videoDuration")) {
					videoDuration = reader.nextString();
				} else if (name.equalsIgnoreCase("video")) {
					// Same relative-to-absolute rule as cover.
					video = reader.nextString();
					if (!TextUtils.isEmpty(video)) {
						if (!video.startsWith("http")) {
							video = Constants.WGFILEURL + video;
						}
					}
				} else if (name.equalsIgnoreCase("snapshot")) {
					snapshot = reader.nextString();
					if (!TextUtils.isEmpty(snapshot)) {
						if (!snapshot.startsWith("http")) {
							snapshot = Constants.WGFILEURL + snapshot;
						}
					}
				} else if (name.equalsIgnoreCase("ft")) {
					ft = reader.nextString();
				} else if (name.equalsIgnoreCase("administrator")) {
					administrator = reader.nextString();
				} else if (name.equalsIgnoreCase("liked")) {
					liked = reader.nextString();
				} else if (name.equalsIgnoreCase("reply_options")) {
					reply_options = reader.nextString();
				} else if (name.equalsIgnoreCase("images")) {
					// Replaces any previous list. Each element may be a plain string or an object
					// with a "url" key, and peek decides which reader call to use. Values starting
					// with "http", "local" or "app_local" are kept, so "local/x.jpg" stays
					// unchanged. Empty or null entries are still added.
					urlslist = new ArrayList<String>();
					reader.beginArray();
					while (reader.hasNext()) {
						String url;
						url = reader.peek() == JsonToken.BEGIN_OBJECT ? new Imageurl().parseReader(reader).url : reader.nextString();
						if (!TextUtils.isEmpty(url)) {
							if (!url.startsWith("http") && !url.startsWith("local") && !url.startsWith("app_local")) {
								url = Constants.WGFILEURL + url;
							}
						}
						urlslist.add(url);
						Log.d(url);
					}
					reader.endArray();

				} else if (name.equalsIgnoreCase("rl")) {
					// A fresh reply list is created for each "rl" key. Each element is parsed by
					// WorkGroupArticleReplayinfo, which must consume the whole element so the
					// array loop stays aligned.
					workGroupArticleReplayinfos = new ArrayList<WorkGroupArticleReplayinfo>();
					reader.beginArray();
					while (reader.hasNext()) {
						WorkGroupArticleReplayinfo reply;
						reply = new WorkGroupArticleReplayinfo();
						reply.parseReader(reader);
						workGroupArticleReplayinfos.add(reply);
					}
					reader.endArray();
				} else if (name.equalsIgnoreCase("userInfo")) {
					// Person records are not kept on the article. They go into the shared map,
					// replacing any entry with the same userid, and entries with an empty userid
					// are dropped. The getters above depend on this.
					reader.beginArray();
					while (reader.hasNext()) {
						WorkGroupPersoninfo item = new WorkGroupPersoninfo();
						item.parseReader(reader);
						if (StringUtil.areNotEmpty(item.userid)) {
							MAWorkGroupManager.getInstance().getPersoninfoMap()
									.put(item.userid, item);
						}
					}
					reader.endArray();

				} else if (name.equalsIgnoreCase("attachments")) {
					// Each WorkGroupDocinfo is copied field by field into a DocumentList and
					// appended to the existing attchlist. The list is never cleared, so parsing
					// twice into one instance duplicates the attachments.
					reader.beginArray();
					while (reader.hasNext()) {
						WorkGroupDocinfo item = new WorkGroupDocinfo();
						item.parseReader(reader);
						DocumentList ditem = new DocumentList();
						ditem.setSize(item.fileSize);
						ditem.setDocumentname(item.fileName);
						ditem.setDocumentid(item.fileId);
						ditem.setArticleId(item.articleId);
						ditem.setSequ(item.sequ);
						ditem.setType(item.type);
						attchlist.add(ditem);
					}
					reader.endArray();
				} else if (name.equalsIgnoreCase("groupPrivacyOptions")) {
					groupPrivacyOptions = reader.nextString();
				} else if (name.equalsIgnoreCase("articlePrivacyOptions")) {
					articlePrivacyOptions = reader.nextString();
				} else if (name.equalsIgnoreCase("articleAts")) {
					// Appends to articleAts rather than replacing it; articleMarks and assistUsers
					// below behave the same way.
					reader.beginArray();
					while (reader.hasNext()) {
						String at = reader.nextString();
						articleAts.add(at);
					}
					reader.endArray();
				} else if (name.equalsIgnoreCase("articleMarks")) {
					reader.beginArray();
					while (reader.hasNext()) {
						String mark = reader.nextString();
						articleMarks.add(mark);
					}
					reader.endArray();
				} else if (name.equalsIgnoreCase("assistUsers")) {
					reader.beginArray();
					while (reader.hasNext()) {
						String mark = reader.nextString();
						assistUsers.add(mark);
					}
					reader.endArray();
				} else {
					// Skipping unknown values, including whole nested objects or arrays, keeps the
					// reader on the next key.
					reader.skipValue();
				}

			}
			reader.endObject();
		}

		return this;
	}

	/**
	 * Every exception is caught and logged, so a partially filled object can be returned. id,
	 * type, top, author_id, subject, location, mars, cover and pt are assigned without a
	 * hasReturnField check, so each takes whatever getPrimitiveObject returns even when the field
	 * is absent.
	 */
	public WorkGroupArticleinfo parseReader(Reader reader) {

		if (reader != null) {
			try {
				id = (String) reader.getPrimitiveObject("id");
				type = (String) reader.getPrimitiveObject("type");
				top = (String) reader.getPrimitiveObject("top");
				// Normalizes top so callers only see "1" or "0"; null or any other value becomes
				// "0".
				if(!"1".equals(top)){
					top = "0";
				}
				author_id = (String) reader.getPrimitiveObject("author_id");
				if (reader.hasReturnField("author_name"))
					author_name = (String) reader
							.getPrimitiveObject("author_name");
				subject = (String) reader.getPrimitiveObject("subject");
				if (reader.hasReturnField("content"))
					content = (String) reader.getPrimitiveObject("content");
				if (reader.hasReturnField("shareAppId"))
					shareAppId = (String) reader.getPrimitiveObject("shareAppId");
				if (reader.hasReturnField("shareAppName"))
					shareAppName = (String) reader.getPrimitiveObject("shareAppName");
				
				
				location = (String) reader.getPrimitiveObject("location");
				mars = (String) reader.getPrimitiveObject("mars");

				
				cover = (String) reader.getPrimitiveObject("cover");
				if (!TextUtils.isEmpty(cover)) {
					if (!cover.startsWith("http")) {
						cover = Constants.WGFILEURL + cover;
					}
				}
				if (reader.hasReturnField("snapshot")) {
					snapshot = (String) reader
							.getPrimitiveObject("snapshot");
					if (!TextUtils.isEmpty(snapshot)) {
						if (!snapshot.startsWith("http")) {
							snapshot = Constants.WGFILEURL + snapshot;
						}
					}
				}
				if (reader.hasReturnField("administrator"))
					administrator = (String) reader
							.getPrimitiveObject("administrator");

				// Only "1" survives; anything else, null included, becomes "0". liked and
				// reply_options follow the same rule.
				if (reader.hasReturnField("isfav")) {
					isfav = (String) reader.getPrimitiveObject("isfav");
					if (!"1".equals(isfav))
						isfav = "0";
				}
				pt = StringUtils.ObjtoLong(reader.getPrimitiveObject("pt"));
				if (reader.hasReturnField("ts"))
					ts = StringUtils.ObjtoLong(reader.getPrimitiveObject("ts"));

				// "groupId" takes precedence; "groupid" is read only when the first is absent.
				// groupName follows the same pattern.
				if (reader.hasReturnField("groupId")) {
					groupId = (String) reader.getPrimitiveObject("groupId");
				} else if (reader.hasReturnField("groupid")) {
					groupId = (String) reader.getPrimitiveObject("groupid");
				}

				if (reader.hasReturnField("groupName")) {
					groupName = (String) reader.getPrimitiveObject("groupName");
				} else if (reader.hasReturnField("groupname")) {
					groupName = (String) reader.getPrimitiveObject("groupname");
				}

				if (reader.hasReturnField("groupType")) {
					groupType = (String) reader.getPrimitiveObject("groupType");
				}
				
				if (reader.hasReturnField("gps")) {
					gps = (String) reader.getPrimitiveObject("gps");
				}
				
				if (reader.hasReturnField("reply")) {
					reply = (String) reader.getPrimitiveObject("reply");
				}
				
				if (reader.hasReturnField("likes")) {
					likes = (String) reader.getPrimitiveObject("likes");
				}


				if (reader.hasReturnField("videoDuration")) {
					videoDuration = (String) reader.getPrimitiveObject("videoDuration");
				}
				
				if (reader.hasReturnField("video")) {
					video = (String) reader.getPrimitiveObject("video");
					if (!TextUtils.isEmpty(video)) {
						if (!video.startsWith("http")) {
							video = Constants.WGFILEURL + video;
						}
					}
				}
				
				if (reader.hasReturnField("ft")) {
					// ft may be mapped as a Long or a String; a Long is turned into decimal text,
					// so 1700L becomes "1700". Any other type leaves ft unchanged.
					if(reader.getPrimitiveObject("ft") instanceof Long){
						ft = Long.toString((Long) reader.getPrimitiveObject("ft"));
					}else if (reader.getPrimitiveObject("ft") instanceof String ){
						ft = (String) reader.getPrimitiveObject("ft");
					}
				}

				if (reader.hasReturnField("liked")) {
					liked = (String) reader.getPrimitiveObject("liked");
					if (!"1".equals(liked))
						liked = "0";
				}

				if (reader.hasReturnField("reply_options")) {
					reply_options = (String) reader.getPrimitiveObject("reply_options");
					if (!"1".equals(reply_options))
						reply_options = "0";
				}	

				if (reader.hasReturnField("images")) {
					// Extracts the "url" of each entry through Imageurl. The list is replaced only
					// when the result is non-empty, so an empty or null result keeps the previous
					// urlslist. The prefix rule matches the JsonReader path.
					List<String> imagelist = reader.getListObjects("images", "url",Imageurl.class);
					if (imagelist != null && imagelist.size() > 0) {
						urlslist = new ArrayList<String>();
						for (String u : imagelist) {
							String url = u;
							if (!TextUtils.isEmpty(url)) {
								if (!url.startsWith("http") && !url.startsWith("local") && !url.startsWith("app_local")) {
									url = Constants.WGFILEURL + url;
								}
							}
							urlslist.add(url);
							Log.d(url);
						}
					}

				}
				if (reader.hasReturnField("rl")) {
					// Assigned directly, so this can replace an earlier list with whatever
					// getListObjects returns.
					workGroupArticleReplayinfos = reader.getListObjects("rl", "rl", WorkGroupArticleReplayinfo.class);
				}
				if (reader.hasReturnField("groupPrivacyOptions"))
					groupPrivacyOptions = (String) reader.getPrimitiveObject("groupPrivacyOptions");

				if (reader.hasReturnField("articlePrivacyOptions"))
					articlePrivacyOptions = (String) reader
							.getPrimitiveObject("articlePrivacyOptions");

				if(reader.hasReturnField("userInfo")){
					// Same shared-map update as the JsonReader path: entries with an empty userid
					// are dropped, and others overwrite earlier records with that id.
					List<WorkGroupPersoninfo> plist =reader.getListObjects("userInfo", "userInfo", WorkGroupPersoninfo.class);
					if(plist != null ){
						for(WorkGroupPersoninfo p : plist){
							if (StringUtil.areNotEmpty(p.userid)) {
								MAWorkGroupManager.getInstance().getPersoninfoMap()
										.put(p.userid, p);
							}
							
						}
					}
				}
				
				if (reader.hasReturnField("attachments")) {
					// Appended to attchlist as in the JsonReader path, using the same six-field
					// copy into DocumentList.
					List<WorkGroupDocinfo> plist = reader.getListObjects("attachments", "attachments", WorkGroupDocinfo.class);
					if (plist != null) {
						for (WorkGroupDocinfo item : plist) {
							DocumentList ditem = new DocumentList();
							ditem.setSize(item.fileSize);
							ditem.setDocumentname(item.fileName);
							ditem.setDocumentid(item.fileId);
							ditem.setArticleId(item.articleId);
							ditem.setSequ(item.sequ);
							ditem.setType(item.type);
							attchlist.add(ditem);
						}

					}
				}
				if (reader.hasReturnField("articleAts")){
					// Replaced only when the mapped list is non-empty. Unlike the JsonReader path,
					// a later parse therefore overwrites rather than appends.
					List<String> atList = reader.getListObjects("articleAts", "articleAts", String.class);
					if (atList != null && atList.size() > 0 ) {
						articleAts = new ArrayList<String>();
						for (String at : atList) {
							articleAts.add(at);
						}
					}
				}
				if (reader.hasReturnField("articleMarks")){
					List<String> markList = reader.getListObjects("articleMarks", "articleMarks", String.class);
					if (markList != null && markList.size() > 0) {
						articleMarks = new ArrayList<String>();
						for (String mark : markList) {
							articleMarks.add(mark);
						}
					}
				}
				if (reader.hasReturnField("assistUsers")){
					List<String> markList = reader.getListObjects("assistUsers", "assistUsers", String.class);
					if (markList != null && markList.size() > 0) {
						assistUsers = new ArrayList<String>();
						for (String mark : markList) {
							assistUsers.add(mark);
						}
					}
				}
			} catch (Exception e) {
				// Fields reached before the failing step keep their new values, and later ones
				// keep their earlier values.
				Log.e(this.getClass().getSimpleName()+".parseReader(): " + e.getMessage());
			}
		}

		return this;
	}

}
