/*
 * Static helpers for the chat layer: they build and parse the JSON "userdata" strings carried by
 * messages (location, @-mentions, replies, video thumbnails, file prompts, group names, group
 * to-dos), look up names and do-not-disturb flags, send refresh broadcasts, and write scaled image
 * copies into per-session folders. Contact and group lookups go to the contact framework or the
 * message database on first use and land in static HashMaps that later calls read back, so a
 * cached entry lasts for the life of the process. Almost every JSON reader catches its own
 * exceptions and falls back to an empty string, false, null or a fixed default, so callers never
 * see a parse error. The refresh helpers create Handlers and show Toasts, so they need a thread
 * that has a Looper.
 */
package com.welmerex.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxImUserStateInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.fragment.ContactIndexPadFragment;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.utils.FileUtil;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
* @file YuntxImUtil
* @brief 消息工具类
*/
public class YuntxImUtil {

	/**
	 * Read once, when the class loads. Every method that uses mContext depends on Global already
	 * holding a context at that moment.
	 */
	public static Context mContext = Global.getInstance().getContext();

	/**
	 * Holds the DATE_MODIFIED value, in seconds, of the newest gallery image that
	 * getRecentlyPhotoPath saw. It lets that method skip a photo it has already returned.
	 */
	public static long lastImageTime = 0;		// 最近一次检测到的图片修改时间(秒)

	public static final String NoPersionInfomPhoto = "\u65e0\u6b64\u4eba";


	/**
	 * Created on the first md5 call and reused after that. Each digest() call resets it, so no
	 * state carries over from one hash to the next.
	 */
	private static MessageDigest md = null;

	public static HashMap<String, String> fileDownLoadHahmap = new HashMap<String, String>();

	/**
	 * Private map from a key to a float, with nothing in this class reading or writing it.
	 */
	private static HashMap<String, Float> msgDownloadReceive = new HashMap<String, Float>();

	/**
	 * 本地缓存的联系人信息
	 */
	private static HashMap<String, EnterDetailInfo> personDetailHashmap = new HashMap<String, EnterDetailInfo>();
	/**
	 * 本地存放群名称
	 */
	public static HashMap<String, String> groupNameHashmap = new HashMap<String, String>();
	/**
	 * 本地存放群@ 信息
	 */
	public static HashMap<String, String> atmeGroupHashmap = new HashMap<String, String>();

	/**
	 * Public map shared with other classes in the same way as atmeGroupHashmap.
	 */
	public static HashMap<String, String> replyMeGroupHashmap = new HashMap<String, String>();

	public static HashMap<String, String> isGroupHashmap = new HashMap<String, String>();

	/**
	 * Public map with no reads or writes in this class. Its contents are managed by other code.
	 */
	public static HashMap<String, String> noticeDisturbMap = new HashMap<String, String>();

	private static final String TAG = YuntxImUtil.class.getSimpleName();

	/**
	 * 根据im账号获取用户名
	 *
	 */
	public static String getImAcountName(String imacount) {
		// The name stays "" only on the empty-account path, which replaces it with the resource
		// string. Every other path returns either a contact's mName or the no-name string.
		String name = "";
		EnterDetailInfo mpersondetail = null;
		if(StringUtils.isEmpty(imacount)){
			name = Utils.getString(R.string.imutils_text_noname);
		} else {
			// A failed lookup still stores null under the key, so containsKey turns true and the
			// lookup below is skipped on later calls.
			if (!personDetailHashmap.containsKey(imacount)) {
				mpersondetail = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(imacount);
				personDetailHashmap.put(imacount, mpersondetail);
			}
			mpersondetail = personDetailHashmap.get(imacount);
			// A cached null leads to a fresh lookup on every call. The result of that retry is not
			// written back into the cache.
			if (mpersondetail == null) {
				mpersondetail = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(imacount);
				if(mpersondetail == null){
					return Utils.getString(R.string.imutils_text_noname);
				}
			}
			name = mpersondetail.mName;
		}
		return name;
	}

	/**
	 * 消息对象转成公告对象
	 *
	 */
	public static YuntxNoticeMsg msgChangtoNotice(YuntxBaseMsg im, boolean isGroup) {
		// Copies identity, sender, body type, state and text from the message. Both ordertime and
		// timestamp take the message timestamp. The unread count, the no-disturb flag and the
		// draft start cleared, and callers set them afterwards.
		YuntxNoticeMsg mYuntxNoticeMsg = new YuntxNoticeMsg();
		mYuntxNoticeMsg.setSessionid(im.getSessionid());
		mYuntxNoticeMsg.setMessageid(im.getMessageid());
		mYuntxNoticeMsg.setSessionname(im.getSessionname());
		mYuntxNoticeMsg.setFrom(im.getFrom());
		mYuntxNoticeMsg.setSendername(im.getSendername());
		if (isGroup) {
			mYuntxNoticeMsg.setIsgroup(1);
		} else {
			mYuntxNoticeMsg.setIsgroup(0);
		}
		mYuntxNoticeMsg.setIsnodisturb(0);
		mYuntxNoticeMsg.setMessagebodytype(im.getMessagebodytype());
		mYuntxNoticeMsg.setMessagestate(im.getMessagestate());
		mYuntxNoticeMsg.setText(im.getText());
		mYuntxNoticeMsg.setDraft(null);
		mYuntxNoticeMsg.setOrdertime(im.getTimestamp());
		mYuntxNoticeMsg.setTimestamp(im.getTimestamp());
		mYuntxNoticeMsg.setUnreadcount(0);
		mYuntxNoticeMsg.setPrivatemsg(im.getPrivatemsg());

		return mYuntxNoticeMsg;
	}

	/**
	 * 把时间戳转成String
	 *
	 */
	public static String changeTimeLongToString(long time) {
		// Builds a new formatter on each call because SimpleDateFormat holds mutable state. Time
		// is in milliseconds since the epoch and is formatted in the device time zone; for example
		// 0 becomes "1970-01-01 08:00:00" on a UTC+8 device.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

	/**
	 * 发送消息刷新的广播
	 *
	 */
	public static void sendBroadCastRefresh(Context context) {
		Intent intent = new Intent();
		// The action string must match the filter of whichever receiver listens for message-list
		// refreshes.
		intent.setAction("com.fh.im.notice");
		context.sendBroadcast(intent);
	}

	/**
	 * 发送消息发送结果刷新的广播
	 *
	 */
	public static void sendBroadCastRefreshSendResult(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.fh.send_notice_action");
		context.sendBroadcast(intent);
	}

	/**
	 * 发送文件刷新的广播
	 *
	 */
	public static void sendBroadCastfileFresh(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.fh.file_notice_action");
		context.sendBroadcast(intent);
	}

	/** 根据文件大小计算语音文件时长(秒) */
	public static String getAudioLength(String recordAudioPath) {
		// Appends a double-quote mark to the second count, so a 20-second clip reads 20".
		return YuntxImUtil.calculateVoiceTime(recordAudioPath) + "\"";
	}

	/**
	 * Estimates the clip length from file size alone, counting 650 bytes per second and clamping
	 * the result to 1..60. A missing file returns 0.
	 */
	public static int calculateVoiceTime(String file) {
		File _file = new File(file);
		if (!_file.exists()) {
			return 0;
		} else {
			// The division is on longs, so it truncates before Math.ceil runs. For example 1299
			// bytes gives 1, 13000 bytes gives 20, and 100000 bytes gives 153, which is clamped to
			// 60.
			int size = (int) Math.ceil(_file.length() / 650L);
			if (size > 60) {
				size = 60;
			} else if (size < 1) {
				size = 1;
			}
			return size;
		}
	}

	/**
	 * 获取现在时间
	 */
	public static String getnowTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       //设置日期格式
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		return formatter.format(curDate);
	}

	/**
	 *
	 * 得到文件的扩展名
	 *
	 * */
	public static String getExtensionName(String filename) {
		// Returns the text after the last dot. "a.tar.gz" gives "gz", "name." gives "" because the
		// dot is the last character, and ".profile" gives "profile" because a dot at index 0 still
		// counts.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return "";
	}

	/**
	 * Hashes text.getBytes() in the platform default charset and returns uppercase hex. It returns
	 * "" if no MD5 provider exists, and a null argument throws NullPointerException.
	 */
	public static String md5(String text) {
		if (md == null) {
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		String hash = "";

		if (md != null) {
			md.update(text.getBytes());
			byte[] digest = md.digest();
			hash = byte2hex(digest);
		}
		return hash;
	}

	/**
	 * Masks each byte to 0..255 and writes it as two hex digits, padding single digits with a
	 * zero. For example -1 becomes "ff" and 10 becomes "0a"; the whole string is uppercased at the
	 * end, so "ff0a" ends as "FF0A".
	 */
	public static String byte2hex(byte[] b) {
		String hs = "";

		for (int n = 0; n < b.length; n++) {
			String stmp = (Integer.toHexString(b[n] & 0XFF));

			if (stmp.length() == 1) {
				hs += ("0" + stmp);
			} else {
				hs += stmp;
			}

			if (n < b.length - 1) {
				hs = new StringBuffer(hs).toString();
			}

		}

		hs = hs.toUpperCase();

		return hs;
	}

	/**
	 * 判断是否是群聊
	 *
	 */
	public static boolean isGroupMessage(String sessionid) {

		// A session id that starts with a lowercase "g" is treated as a group. A null id throws
		// NullPointerException.
		return sessionid.startsWith("g");
	}

	/*
	 * 从数据库获取群名称，已获取过的从缓存读取
	 *
	 */

	public static String getGroupNameFromDB(String groupid) {
		// Only found names go into groupNameHashmap. An unknown group returns "" and is queried
		// again on the next call, while a cached name is never re-read from the database.
		String groupName = "";
		YuntxGroupInfo mYuntxGroupInfo = null;
		if(!groupNameHashmap.containsKey(groupid)){
			mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext)
					.getGroupByGroupId(groupid);
			if (mYuntxGroupInfo != null) {
				groupName = mYuntxGroupInfo.getName();
				groupNameHashmap.put(groupid, groupName);
			}
		}else {
			groupName = groupNameHashmap.get(groupid);
		}
		return groupName;
	}

	/**
	 * 判断当前会话是否是免打扰
	 *
	 */
	public static boolean IsNoDisturb(String sessionId) {

		boolean isNoDisturb = false;
		YuntxGroupInfo mYuntxGroupInfo = null;
		// Groups read the flag from the database on every call, with no cache. Single chats read
		// the listener's shared map, and only the exact value "1" counts as muted.
		if (isGroupMessage(sessionId)) {
			mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext).getGroupByGroupId(sessionId);
			if (mYuntxGroupInfo != null) {
				if (mYuntxGroupInfo.getIsnodisturb() == 1)
					isNoDisturb = true;
			}
		} else {
			if ("1".equals(FhimMessageListener.imPersionDisturbMap.get(sessionId))) {
				isNoDisturb = true;
			} else {
				isNoDisturb = false;
			}
		}

		return isNoDisturb;
	}

	/**
	 * 获取位置信息的json格式
	 * {"location":{"type":"0","param":{"latitude":"444","longitude":"12222","address":"..."}}}
	 */


	public static String getLoacationJsondate(String type, String latitude, String longitude,
											  String address) {
		// Builds the nested structure shown in the javadoc. All four values are stored as given,
		// and any JSON failure returns "" rather than partial JSON.
		JSONObject jsonlocation = new JSONObject();

		try {
			JSONObject json = new JSONObject();
			json.put("type", type);

			JSONObject paramjson = new JSONObject();
			paramjson.put("latitude", latitude);
			paramjson.put("longitude", longitude);
			paramjson.put("address", address);

			json.put("param", paramjson);
			jsonlocation.put("location", json);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return jsonlocation.toString();
	}

	/**
	 * {"atinfo":{"type":"1","param":{"userinfos":[{"account":"...","nickname":"..."}]}}}

	 * 获取@ 回复json数据
	 */
	@SuppressWarnings("null")
	public static String getAtandReplyJsondate(HashMap<String, String> atmap, String type, String text, YuntxBaseMsg msg) {
		// The "atinfo" part is built only when atmap has entries, and "reply" only when msg is
		// non-null. If neither applies the result is "{}". A null atmap or text throws inside the
		// try, so the method returns "".
		JSONObject alljson = new JSONObject();
		try{
			if (!atmap.isEmpty()) {
				JSONObject json = new JSONObject();
				json.put("type", type);
				JSONObject paramjson = new JSONObject();
				JSONObject atparamjson = null;

				JSONArray ja0 = new JSONArray();
				String key;
				String val;
				String valmiddle;

				for (Iterator<String> iter = atmap.keySet().iterator(); iter.hasNext();) {
					key = iter.next();
					valmiddle = atmap.get(key);
					val = valmiddle.replaceAll("\u2005","");
					val = val.replaceAll("@","");
					if(text.contains(valmiddle)){
						atparamjson = new JSONObject();
						atparamjson.put("account", key);
						atparamjson.put("nickname", val);
						ja0.put(atparamjson);
					}
				}

				paramjson.put("userinfos", ja0);
				json.put("param", paramjson);
				alljson.put("atinfo", json);
			}
			if(msg != null){
				JSONObject jsonreply = new JSONObject();
				jsonreply.put("msgid", msg.getMessageid());
				jsonreply.put("sender", msg.getFrom());
				jsonreply.put("sendername", msg.getSendername());
				// The timestamp is stored as a string. getReplyTitle parses it back with
				// Long.parseLong.
				jsonreply.put("timestamp", "" + msg.getTimestamp());
				// The quoted content is encrypted with the same helper that getReplyContnet uses
				// to decrypt it, so both sides must stay on the same key.
				jsonreply.put("content", YuntxImUtil.encrypt(YuntxImUtil.getMsgReplyText(msg)));

				alljson.put("reply", jsonreply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return alljson.toString();
	}

	/**
	 * 获取回复的头部信息内容 名字加时间
	 *
	 */
	public static String getReplyTitle(String userData){
		String title = "";
		if (TextUtils.isEmpty(userData)) {
			title = "";
		} else {
			try {
				// optJSONObject returns null when "reply" is absent, while the getString calls
				// below throw when a key is missing. The catch then keeps whatever part of the
				// title was already built.
				JSONObject replyInfo = new JSONObject(userData).optJSONObject("reply");
				if (replyInfo != null && !TextUtils.isEmpty(replyInfo.toString())) {
					if(StringUtils.isNotEmpty(replyInfo.getString("sendername"))){
						title = replyInfo.getString("sendername");
					}
					if(StringUtils.isNotEmpty(replyInfo.getString("timestamp"))){
						// Takes the stored milliseconds through the "yyyy-MM-dd HH:mm:ss" text of
						// changeTimeLongToString and back into a Date for DateUtil. For example,
						// sender "Ann" gives "Ann <time description> :".
						title = title + " " + DateUtil.generateTimeDescriptionforimchat(DateUtil.parseDate(changeTimeLongToString(Long.parseLong(replyInfo.getString("timestamp")))))+" :";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return title;
	}
	/**
	 * 获取回复的文本内容
	 *
	 */
	public static String getReplyContnet(String userData){
		String content = "";
		if (TextUtils.isEmpty(userData)) {
			content = "";
		} else {
			try {
				JSONObject replyInfo = new JSONObject(userData).optJSONObject("reply");
				if (replyInfo != null && !TextUtils.isEmpty(replyInfo.toString())) {
					if(StringUtils.isNotEmpty(replyInfo.getString("content"))){
						// A decryption failure leaves "" from decrypt, and that result is still
						// wrapped in quotes below.
						content = decrypt(replyInfo.getString("content"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The quotes are added even when nothing was found, so any non-empty userData yields
			// at least the two quote characters.
			content = "“"+content+"”";
		}
		return content;
	}
	/**
	 * 获取回复消息的id
	 *
	 */
	public static String getReplyMessageId(String userData){
		String messageid = "";
		if (TextUtils.isEmpty(userData)) {
			messageid = "";
		} else {
			try {
				JSONObject replyInfo = new JSONObject(userData).optJSONObject("reply");
				if (replyInfo != null && !TextUtils.isEmpty(replyInfo.toString())) {
					if(StringUtils.isNotEmpty(replyInfo.getString("msgid"))){
						messageid = replyInfo.getString("msgid");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return messageid;
	}

	public static boolean isReplySelf(String msg) {
		boolean isReply = false;
		if (TextUtils.isEmpty(msg)) {
			return isReply;
		}
		try {
			JSONObject replyInfo = new JSONObject(msg).optJSONObject("reply");
			if (replyInfo != null && !TextUtils.isEmpty(replyInfo.toString())) {
				// The sender must equal the logged-in account exactly. A missing "sender" key
				// throws, and the catch turns that into false.
				if(StringUtils.isNotEmpty(replyInfo.getString("sender")) && IMUtil.getMineLoginName().equals(replyInfo.get("sender"))){
					isReply = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isReply;

	}
	/**
	 * 加密
	 *
	 * */
	public static String encrypt(String sSrc){
		String sEncrypt = "";
		try {
			// Delegates to KAesUtil with a fixed key literal. Any failure is printed and turns
			// into "", so callers cannot tell an empty input from an error.
			sEncrypt = KAesUtil.encrypt(sSrc, "YOUR_AES_KEY_16B");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return  sEncrypt;
	}

	/**
	 * 解密
	 *
	 * */
	public static String decrypt(String sSrc){
		String sDecrypt = "";
		try {
			// Uses the same fixed key as encrypt. An undecryptable input gives "".
			sDecrypt = KAesUtil.decrypt(sSrc, "YOUR_AES_KEY_16B");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return  sDecrypt;
	}
	/**
	 * 获取消息的文本信息
	 *
	 */
	public static String getMsgReplyText(YuntxBaseMsg msg){
		// Body types 16 and 3 append the file name to the text. Type 22 is replaced by a localized
		// label, and every other type uses the text as it is.
		String content = msg.getText();
		if(msg.getMessagebodytype() == 16 || msg.getMessagebodytype() == 3){
			content = msg.getText() +msg.getFilename();
		}else if(msg.getMessagebodytype() == 22){
			content = Utils.getString(R.string.im_messagetype_huowa);
		}
		return content;
	}

	public static String getatString(HashMap<String, String> atmap, String text) {
		String atString = "";

		String key;
		String val;

		for (Iterator<String> iter = atmap.keySet().iterator(); iter.hasNext();) {
			key = iter.next();
			val = atmap.get(key);
			if(text.contains(val)){
				atString = atString + val + ",,,"+key+";;;";
			}
		}


		return atString;
	}

	/**
	 * 获取视频消息的json格式
	 * {"smallvideo":{"type":"0","param":{"thumb":"adfasdfgeweradfasdgxggasdf"}}}
	 */


	public static String getsmallvideoJsondate(String type, String smallImgPath) {

		// The argument is stored under "thumb" exactly as passed. No file is read and no encoding
		// is done here.
		String base64String = smallImgPath;
		JSONObject jsonsmallvideo = new JSONObject();

		try {
			JSONObject json = new JSONObject();
			json.put("type", type);

			JSONObject paramjson = new JSONObject();
			paramjson.put("thumb", base64String);
			json.put("param", paramjson);
			jsonsmallvideo.put("smallvideo", json);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return jsonsmallvideo.toString();
	}
	/**
	 * 视频消息 获取缩略图
	 *{"smallvideo":{"type":"0","param":{"thumb":"adfasdfgeweradfasdgxggasdf"}}
	 */
	public static String getSmallVideoString(String msg){
		// Returns "" when the "smallvideo" object or its "param" is missing. Because the "param"
		// lookup uses getJSONObject, a missing "param" throws and is caught rather than reaching
		// the null check.
		String base64String = new String();
		if(!StringUtils.isEmpty(msg)){
			try {
				JSONObject location = new JSONObject(msg).optJSONObject("smallvideo");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					JSONObject param = location.getJSONObject("param");
					if (param != null && !TextUtils.isEmpty(param.toString())) {
						base64String = param.getString("thumb");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return base64String;
	}

	/**
	 * 获取上传文件的终端类型
	 *{"sendfile":{"type":"0","param":{"terminaltype":"2"}}}
	 */
	public static String getSendFileString(String msg){
		String base64String = "";
		if(!StringUtils.isEmpty(msg)){
			try {
				// Reads "sendfile"."param"."terminaltype" as written by setFileFromUserData. The
				// result is "" when any level is missing.
				JSONObject location = new JSONObject(msg).optJSONObject("sendfile");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					JSONObject param = location.getJSONObject("param");
					if (param != null && !TextUtils.isEmpty(param.toString())) {
						base64String = param.getString("terminaltype");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return base64String;
	}

	/**
	 * 视频消息 获取缩略图
	 *{"video":{"type":"","param":{"time":"20","thumb":"..."}}}
	 */
	public static String getBigVideoString(String msg){
		String base64String = "";
		if(!StringUtils.isEmpty(msg)){
			try {
				JSONObject location = new JSONObject(msg).optJSONObject("video");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					JSONObject param = location.getJSONObject("param");
					if (param != null && !TextUtils.isEmpty(param.toString())) {
						base64String = param.getString("thumb");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return base64String;
	}

	/**
	 * 视频消息 获取时长
	 */
	public static String getBigVideoTime(String msg){
		// Defaults to "0" so that callers parsing a number get zero when the "time" field is
		// absent.
		String videoTime = "0";
		if(!StringUtils.isEmpty(msg)){
			try {
				JSONObject location = new JSONObject(msg).optJSONObject("video");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					JSONObject param = location.getJSONObject("param");
					if (param != null && !TextUtils.isEmpty(param.toString())) {
						videoTime = param.getString("time");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return videoTime;
	}

	/**
	 * 判断文本是否是位置链接文本
	 */
	public static boolean isLocationText(String msg) {
		// A plain substring test on a fixed prefix text. A null msg throws NullPointerException.
		return msg.contains("我在这里，点击查看：http://api.map.baidu.com/geocoder?");
	}

	/**
	 * 判断userdata是否包含位置信息
	 */
	public static boolean isLocationMessage(String msg) {
		boolean isLocation = false;
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject friend = new JSONObject(msg).optJSONObject("location");
				// Any object under "location" counts, even "{}", because its toString is never
				// empty.
				if (friend != null && !TextUtils.isEmpty(friend.toString())) {
					isLocation = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isLocation;
	}

	/**
	 * 获取位置信息 依次为纬度 经度 地址
	 */
	public static String[] getLocationLatandlng(String msg) {
		// Returns null for empty input. Otherwise it returns a 3-element array [latitude,
		// longitude, address], which stays all nulls unless the type is "0" and both coordinates
		// are non-empty.
		String[] latandlng;
		if (StringUtils.isEmpty(msg)) {
			latandlng = null;
		} else {
			latandlng = new String[3];
			if (!TextUtils.isEmpty(msg)) {
				try {
					// Uses getJSONObject, so JSON without "location" throws here and the array
					// comes back holding only nulls.
					JSONObject location = new JSONObject(msg).getJSONObject("location");
					if (location != null && !TextUtils.isEmpty(location.toString())) {
						String type = location.getString("type");
						if ("0".equals(type)) {
							JSONObject param = location.getJSONObject("param");
							if (param != null && !TextUtils.isEmpty(param.toString())) {
								String lat = param.getString("latitude");
								String lnt = param.getString("longitude");
								String adr = param.getString("address");
								if (StringUtils.isNotEmpty(lat) && StringUtils.isNotEmpty(lnt)) {
									latandlng[0] = lat;
									latandlng[1] = lnt;
									latandlng[2] = adr;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return latandlng;
	}

	/**
	 * 判断userdata是否是好友消息
	 */
	public static boolean jsonisfriend(String msg) {
		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			try {
				// A presence test only. Any "friend" object makes this true, whatever its type.
				JSONObject friend = new JSONObject(msg).optJSONObject("friend");
				if (friend != null && !TextUtils.isEmpty(friend.toString())) {
					isfriend = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isfriend;
	}

	public static boolean jsonisfriendType(String msg) {
		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			try {
				// Same presence test as jsonisfriend, applied to the "friendtype" key.
				JSONObject friend = new JSONObject(msg).optJSONObject("friendtype");
				if (friend != null && !TextUtils.isEmpty(friend.toString())) {
					isfriend = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isfriend;
	}

	/**
	 * 判断userdata是否包含回复信息
	 */
	public static boolean isReplyJson(String msg) {
		boolean isReply = false;
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject ishas = new JSONObject(msg).optJSONObject("reply");
				if (ishas != null && !TextUtils.isEmpty(ishas.toString())) {
					isReply = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isReply;
	}

	/**
	 * 判断userdata是否是公告
	 */
	public static boolean jsonisGonggao(String msg) {
		boolean isGonggao = false;
		if (!TextUtils.isEmpty(msg)) {
			try {
				// Presence of a "notice" object marks the userdata as an announcement.
				JSONObject ishas = new JSONObject(msg).optJSONObject("notice");
				if (ishas != null && !TextUtils.isEmpty(ishas.toString())) {
					isGonggao = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isGonggao;
	}

	/**
	 * 好友消息 type为2
	 */
	public static boolean jsonisdeletefriend(String msg) {
		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject friend = new JSONObject(msg).optJSONObject("friend");
				if (friend != null && !TextUtils.isEmpty(friend.toString())) {
					// getString throws when "type" is missing, which the catch turns into false.
					// Only the string "2" matches; a numeric 2 also matches, because getString
					// converts numbers to text.
					String type = friend.getString("type");
					if ("2".equals(type)) {
						isfriend = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isfriend;
	}

	/**
	 * 好友消息 type为1
	 */
	public static boolean jsonisacceptfriend(String msg) {
		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject friend = new JSONObject(msg).optJSONObject("friend");
				if (friend != null && !TextUtils.isEmpty(friend.toString())) {
					// Same check as jsonisdeletefriend, but matching the type "1".
					String type = friend.getString("type");
					if ("1".equals(type)) {
						isfriend = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isfriend;
	}

	/**
	 * 好友消息 type为3
	 */
	public static boolean jsonisrejcedfriend(String msg) {
		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject friend = new JSONObject(msg).optJSONObject("friend");
				if (friend != null && !TextUtils.isEmpty(friend.toString())) {
					// Same check as jsonisdeletefriend, but matching the type "3".
					String type = friend.getString("type");
					if ("3".equals(type)) {
						isfriend = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isfriend;
	}

	/**
	 * 判断是否@了自己或@了所有人
	 */
	public static boolean jsonisatself(String msg) {
		boolean isatme = false;
		if (TextUtils.isEmpty(msg)) {
			return isatme;
		}
		try {
			JSONObject atinfo = new JSONObject(msg).optJSONObject("atinfo");
			// If "atinfo" is absent, atinfo is null and this call throws. The catch then returns
			// false.
			JSONObject param = atinfo.optJSONObject("param");
			if (atinfo != null && !TextUtils.isEmpty(param.toString())
					&& StringUtils.isNotEmpty(param.getString("userinfos"))) {
				// "userinfos" is read back as text and parsed again as an array. An entry counts
				// when its account is the logged-in user or the literal "all", and one match is
				// enough.
				JSONArray ja0 = new JSONArray(param.getString("userinfos"));
				for (int i = 0; i < ja0.length(); i++) {
					JSONObject userinfos = new JSONObject(ja0.get(i).toString());
					if (IMUtil.getMineLoginName().equals(userinfos.get("account"))) {
						isatme = true;
					}
					if ("all".equals(userinfos.get("account"))) {
						isatme = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isatme;
	}

	/**
	 * 记录有未读@我消息的群及消息id
	 */
	public static void getAtme(List<YuntxNoticeMsg> msglist) {
		// Scans notices with unread messages and records, per group session, the id of the last
		// unread message that mentions the user.
		if (msglist != null && msglist.size() > 0) {
			for (int i = 0; i < msglist.size(); i++) {
				int unReadNum = msglist.get(i).getUnreadcount();
				if (unReadNum > 0) {
					List<YuntxBaseMsg> yuntxBaseList = YuntxMsgManger.getInstance(mContext)
							.getGroupMsgUnreadList(msglist.get(i).getSessionid(), 0);
					if (yuntxBaseList != null && yuntxBaseList.size() > 0) {
						YuntxBaseMsg yuntxBasemsg = whichJsonatme(yuntxBaseList);
						if (yuntxBasemsg != null
								&& StringUtils.isEmpty(atmeGroupHashmap.get(yuntxBasemsg.getSessionid()))) {
							atmeGroupHashmap.put(yuntxBasemsg.getSessionid(), yuntxBasemsg.getMessageid());
						}
					}
				}
			}
		}
	}

	/**
	 * Stops at the first message that mentions the user. Null or empty lists give false.
	 */
	public static boolean isJsonatme(List<YuntxBaseMsg> msglist) {
		boolean isatme = false;
		if (msglist != null && msglist.size() > 0) {
			for (int i = 0; i < msglist.size(); i++) {
				if (jsonisatself(msglist.get(i).getUserdata())) {
					return true;
				}
			}
		}
		return isatme;
	}

	/**
	 * 返回列表中最后一条@我的消息
	 */
	public static YuntxBaseMsg whichJsonatme(List<YuntxBaseMsg> msglist) {
		// Keeps overwriting on each match, so the returned message is the last mention in list
		// order, or null if there is none.
		YuntxBaseMsg yuntxBasemsg = null;
		if (msglist != null && msglist.size() > 0) {
			for (int i = 0; i < msglist.size(); i++) {
				if (jsonisatself(msglist.get(i).getUserdata())) {
					yuntxBasemsg = msglist.get(i);
				}
			}
		}
		return yuntxBasemsg;
	}

	/**
	 * 添加上传文件的位置 转发用
	 *{sendfile":{"type":0,"param":{"terminaltype":2}}
	 */
	public static String setFileFromUserData(String oldUserdata) {

		// Merges a "sendfile" marker with terminaltype "2" into the existing userdata and replaces
		// any earlier "sendfile". Unparsable input is returned unchanged instead of being
		// overwritten.
		JSONObject jsonnew = new JSONObject();
		if(StringUtils.isNotEmpty(oldUserdata)){
			try {
				jsonnew = new JSONObject(oldUserdata);
			} catch (Exception e) {
				e.printStackTrace();
				return oldUserdata;
			}
		}
		try {
			JSONObject json = new JSONObject();
			json.put("type", "0");
			JSONObject paramjson = new JSONObject();
			paramjson.put("terminaltype", "2");
			json.put("param", paramjson);
			jsonnew.put("sendfile", json);
		} catch (Exception e) {
			e.printStackTrace();
			return oldUserdata;
		}
		oldUserdata = jsonnew.toString();

		return oldUserdata;
	}
	/**
	 * 获取文件下载监听的json格式
	 * {"prompt": {"type" : "0","param": {"terminaltype":"2"}}}
	 */
	public static String setfileDownloadData(String type, String userData, boolean isFirstSend) {

		JSONObject json = new JSONObject();
		JSONObject prompt = new JSONObject();
		try {
			JSONObject paramjson = new JSONObject();
			// With empty userData, "param" stays an empty object. A first send stamps "2";
			// otherwise the terminaltype is copied from the message's own "sendfile" marker, which
			// can be "".
			if(StringUtils.isNotEmpty(userData)) {
				if (isFirstSend) {
					paramjson.put("terminaltype", "2");
				} else {
					paramjson.put("terminaltype", fileDownloadDataFrom(userData));
				}
			}
			prompt.put("param", paramjson);
			prompt.put("type", type);
			json.put("prompt", prompt);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return json.toString();
	}
	/**
	 * 判断当前userdata是否是prompt标记
	 *
	 */
	public static boolean isFileDownloadData(String msg) {
		boolean isFiledownload = false;
		if(TextUtils.isEmpty(msg)){
			return isFiledownload;
		}
		try {
			JSONObject json = new JSONObject(msg);
			// Requires a "prompt" object of type "0". Every such prompt ends up true, whatever its
			// terminaltype.
			if (!json.has("prompt")) {
				return isFiledownload;
			}
			JSONObject prompt = json.optJSONObject("prompt");
			if (prompt != null && !TextUtils.isEmpty(prompt.toString())) {
				String type = prompt.getString("type");
				if ("0".equals(type)) {
					JSONObject param = prompt.optJSONObject("param");
					if(param != null && !TextUtils.isEmpty(param.toString())){
						isFiledownload = "2".equals(param.getString("terminaltype"));
					}
					isFiledownload = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isFiledownload;
	}
	/**
	 * 获取到提示标记是在谁的设备里面的文件
	 *
	 */
	public static String fileDownloadDataFrom(String msg) {
		// Returns the terminaltype from a "sendfile" marker of type "0", or "" when the marker,
		// the type or the param does not match.
		String isFileFrom = "";
		if(TextUtils.isEmpty(msg)){
			return isFileFrom;
		}
		try {
			JSONObject json = new JSONObject(msg);
			if (!json.has("sendfile")) {
				return isFileFrom;
			}
			JSONObject prompt = json.optJSONObject("sendfile");
			if (prompt != null && !TextUtils.isEmpty(prompt.toString())) {
				String type = prompt.getString("type");
				if ("0".equals(type)) {
					JSONObject param = prompt.optJSONObject("param");
					if(param != null && !TextUtils.isEmpty(param.toString())){
						isFileFrom =param.getString("terminaltype");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isFileFrom;
	}

	/**
	 * 判断当前userdata是否是其他终端的prompt标记
	 *
	 */
	public static boolean isFileDownloadDataFromOther(String msg) {
		// True when a type-"0" prompt names a terminaltype other than "2", or has no "param"
		// object at all. For example terminaltype "1" gives true and "2" gives false. An empty or
		// missing terminaltype throws or is skipped, leaving false.
		boolean isFiledownload = false;
		if(TextUtils.isEmpty(msg)){
			return isFiledownload;
		}
		try {
			JSONObject json = new JSONObject(msg);
			if (!json.has("prompt")) {
				return isFiledownload;
			}
			JSONObject prompt = json.optJSONObject("prompt");
			if (prompt != null && !TextUtils.isEmpty(prompt.toString())) {
				String type = prompt.getString("type");
				if ("0".equals(type)) {
					JSONObject param = prompt.optJSONObject("param");
					if(param != null && !TextUtils.isEmpty(param.toString())){
						if(StringUtils.isNotEmpty(param.getString("terminaltype"))){
							isFiledownload = !"2".equals(param.getString("terminaltype"));
						}
					}else{
						isFiledownload = true;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isFiledownload;
	}

	/*
	 * 刷新contact左侧群组 平板
	 *
	 */
	public static void refreshContactGroup(){
		// Runs only on pads, and does nothing on phones. It assumes the main activity is a
		// MainPadActivity whose contact fragment is already created, since the casts and calls
		// here are not guarded.
		if (ActivityUtil.isPad(mContext)) {
			// pad
			ActivityManager activityManager = ActivityManager.getScreenManager();
			MainPadActivity mainActivity = (MainPadActivity) activityManager.getMainActivity();
			ContactIndexPadFragment contactFragment = (ContactIndexPadFragment) mainActivity
					.getContactFragment();
			if (contactFragment.getContactFragment()!= null) {
				contactFragment.getContactFragment().refreshGroupToLeft();
			}
		}
	}
	/*
	 * 刷新contact中的酷应用
	 *
	 */

	public static void refreshContactGroupPuzzle(){
		// Follows the same pad-only path as refreshContactGroup, but refreshes the group puzzle
		// view instead.
		if (ActivityUtil.isPad(mContext)) {
			// pad
			ActivityManager activityManager = ActivityManager.getScreenManager();
			MainPadActivity mainActivity = (MainPadActivity) activityManager.getMainActivity();
			ContactIndexPadFragment contactFragment = (ContactIndexPadFragment) mainActivity
					.getContactFragment();
			if (contactFragment.getContactFragment()!= null) {
				contactFragment.getContactFragment().refreshGroupPuzzle();
			}
		}
	}
	/**
	 * 刷新联系人中的我的好友
	 *
	 */

	public static void refreshMyFriendPad(){
		if (ActivityUtil.isPad(mContext)) {
			// pad
			ActivityManager activityManager = ActivityManager.getScreenManager();
			MainPadActivity mainActivity = (MainPadActivity) activityManager.getMainActivity();
			final ContactIndexPadFragment contactFragment = (ContactIndexPadFragment) mainActivity
					.getContactFragment();
			if (contactFragment.getContactFragment()!= null) {
				// On pads the friend list is refreshed right away and again when
				// Util.getOnLineRefreshPad posts a message to this handler.
				contactFragment.getContactFragment().refreshMyFriend();
				Util.refreshMyFriendGroupPad();
				// The handler binds to the calling thread's Looper, so this method must run on a
				// thread that has one, normally the main thread.
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						contactFragment.getContactFragment()
								.refreshMyFriend();

					}
				};
				Util.getOnLineRefreshPad(handler);
			}
		}else {
			// On phones an immediate refresh happens only in offline data mode. The handler then
			// rebuilds the friend groups and the list once the online refresh reports back.
			if(!GlobalConfig.mdatatypeisonline){
				Util.refreshMyFriend();
			}

			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Util.refreshMyFriendGroup();
					Util.deleMyFriendGroup();
					Util.reNameRootFriend();
					Util.refreshMyFriend();

				}
			};
			Util.getOnLineRefresh(handler);
		}
	}


	/**
	 * Re-encodes the bitmap as JPEG, lowering quality by 10 until the bytes fit in sizekb
	 * kilobytes or quality drops below 0. It returns a newly decoded bitmap, or null for null
	 * input.
	 */
	public static Bitmap compressImage(Bitmap image, int sizekb) {
		Bitmap bitmap = null;
		if (image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int options = 100;
			// Kilobytes use integer division, so 1023 bytes count as 0 KB. With sizekb 100 and a
			// 300 KB image, the tries run at 100, 90, 80 and so on, and the last one can be
			// quality 0.
			while (baos.toByteArray().length / 1024 > sizekb && options >= 0) { // 循环判断如果压缩后图片是否大于sizekb,大于继续压缩
				baos.reset(); // 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10; // 每次都减少10
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
			bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		}
		return bitmap;
	}

	/**
	 * 复制图片并保存到本地
	 *
	 */

	public static String saveImageLocal(String sessionid, String fileUri) {
		return saveImageLocal(sessionid, fileUri, false);
	}

	/**
	 * Copies the file into the session's image folder and returns the destination path. The md5
	 * flag, when the source exists, prefixes a millisecond timestamp so that repeated saves get
	 * distinct names.
	 */
	public static String saveImageLocal(String sessionid, String fileUri, boolean md5) {
		String savedImaPath = "";
		File file = new File(fileUri);

		String imagepahth = IMUtil.getImageSavePath(sessionid);
		String destPath = "";
		// The folder and the file name are joined directly, so the folder returned by IMUtil must
		// already end with a separator.
		destPath = imagepahth + file.getName();

		if (md5 && file.exists()) {
			destPath = imagepahth + System.currentTimeMillis() + file.getName();
		}

		File pfile = new File(imagepahth);
		if (!pfile.exists()) {
			pfile.mkdirs();
		}

		File destfile = new File(destPath);
		// An existing destination is not copied over. Its path is still returned, so the caller
		// gets the older file.
		if (!destfile.exists()) {
			FileUtil.copyFile(file, destfile);
		}
		savedImaPath = destPath;
		return savedImaPath;
	}

	/**
	 * 生成聊天小图，失败返回null
	 *
	 */
	public static String createSmallImage(String imagePath, String chatID) {
		String smalldestPath = null;
		File attach = new File(imagePath);
		// The "small_" name is shared with createSmallVideoImage and createVideolImage, so the
		// same chat and file name reuse whichever thumbnail was written first.
		smalldestPath = IMUtil.getImageSavePath(chatID) + "small_" + attach.getName();
		File file = new File(smalldestPath);
		// A non-empty file from an earlier call is reused as is. A zero-length file left by a
		// failed run fails this test and is rebuilt.
		if(file.exists() && file.length() > 0){
			Log.d("tupiansize","tupiansize3");
		}else{
			com.welmerex.loc.utils.FileUtil.createFile(smalldestPath);
			FileOutputStream out = null;
			FileInputStream ins = null;
			try {
				Log.d("tupiansize4","" + attach.length());
				// The scaled bitmap is written as PNG, and a PNG ignores the quality value.
				Bitmap bitmap = IMUtil.getimage(imagePath,200f,50);
				out = new FileOutputStream(smalldestPath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();

				// The in-memory JPEG encoding only feeds the size log below. It does not change
				// the saved file.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Log.d("tupiansize","" + baos.toByteArray().length);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure returns null, so callers must check for it before using the path.
				smalldestPath = null;
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException ex) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
					}
				}
			}
		}

		return smalldestPath;

	}
	/**
	 * 生成上传用的小图，失败返回空串
	 */
	public static String createUploadSmallImage(String imagePath, String chatID) {
		String smalldestPath = "";
		File attach = new File(imagePath);
		// Uses its own "uploadsmall_" prefix, so the upload copy never collides with the chat
		// thumbnails.
		smalldestPath = IMUtil.getImageSavePath(chatID) + "uploadsmall_" + attach.getName();
		File file = new File(smalldestPath);
		if(file.exists() && file.length() > 0){
			Log.d("tupiansize","tupiansize3");
		}else{
			com.welmerex.loc.utils.FileUtil.createFile(smalldestPath);
			FileOutputStream out = null;
			FileInputStream ins = null;
			try {
				Log.d("tupiansize4","" + attach.length());
				Bitmap bitmap = IMUtil.getimage(imagePath,40f,2);
				out = new FileOutputStream(smalldestPath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Log.d("tupiansize","" + baos.toByteArray().length);
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike createSmallImage, a failure here returns "" instead of null.
				smalldestPath = "";

			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException ex) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
					}
				}
			}
		}

		return smalldestPath;
	}
	/**
	 * 生成小视频缩略图，失败返回空串
	 */
	public static String createSmallVideoImage(String imagePath, String chatID) {
		String smalldestPath = null;
		File attach = new File(imagePath);
		// Shares the "small_" name with createSmallImage. Failure returns "".
		smalldestPath = IMUtil.getImageSavePath(chatID) + "small_" + attach.getName();
		File file = new File(smalldestPath);
		if(file.exists() && file.length() > 0){
			Log.d("tupiansize","tupiansize3");
		}else{
			com.welmerex.loc.utils.FileUtil.createFile(smalldestPath);
			FileOutputStream out = null;
			FileInputStream ins = null;
			try {
				Log.d("tupiansize4","" + attach.length());
				Bitmap bitmap = IMUtil.getimage(imagePath,50f,5);
				out = new FileOutputStream(smalldestPath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Log.d("tupiansize","" + baos.toByteArray().length);
			} catch (Exception e) {
				e.printStackTrace();
				smalldestPath = "";
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException ex) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
					}
				}
			}
		}

		return smalldestPath;
	}

	/**
	 * 生成视频缩略图，失败返回null
	 */
	public static String createVideolImage(String imagePath, String chatID) {
		String smalldestPath = null;
		File attach = new File(imagePath);
		// Same caching and naming as createSmallImage, with different scaling arguments. Failure
		// returns null.
		smalldestPath = IMUtil.getImageSavePath(chatID) + "small_" + attach.getName();
		File file = new File(smalldestPath);
		if(file.exists() && file.length() > 0){
			Log.d("tupiansize","tupiansize3");
		}else{
			com.welmerex.loc.utils.FileUtil.createFile(smalldestPath);
			FileOutputStream out = null;
			FileInputStream ins = null;
			try {
				Log.d("tupiansize4","" + attach.length());
				Bitmap bitmap = IMUtil.getimage(imagePath,280f,12);
				out = new FileOutputStream(smalldestPath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Log.d("tupiansize","" + baos.toByteArray().length);
			} catch (Exception e) {
				e.printStackTrace();
				smalldestPath = null;
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException ex) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
					}
				}
			}
		}

		return smalldestPath;
	}

	/**
	 * 生成频道页用的小图，存放在原图同目录，失败返回null
	 */
	public static String createSmallImageChannel(String imagePath) {
		String smalldestPath = null;
		File attach = new File(imagePath);
		// Writes the thumbnail next to the original, so the original's parent folder must be
		// writable.
		smalldestPath = attach.getParentFile() +"/"+ "small_" + attach.getName();
		File file = new File(smalldestPath);
		if(file.exists() && file.length() > 0){
			Log.d("tupiansize","tupiansize3");
		}else{
			com.welmerex.loc.utils.FileUtil.createFile(smalldestPath);
			FileOutputStream out = null;
			FileInputStream ins = null;
			try {
				Log.d("tupiansize4","" + attach.length());
				Bitmap bitmap = IMUtil.getimage(imagePath,400f,80);
				out = new FileOutputStream(smalldestPath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Log.d("tupiansize","" + baos.toByteArray().length);
			} catch (Exception e) {
				e.printStackTrace();
				smalldestPath = null;
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException ex) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
					}
				}
			}
		}

		return smalldestPath;
	}



	/**
	 * 消息id为空时提示初始化错误并返回false
	 *
	 */

	public static boolean imisSendfailed(YuntxBaseMsg msg) {
		// Returns true when the message id is present. An empty id shows a Toast and returns
		// false, so this must run on a thread with a Looper.
		boolean issuc = true;

		if (StringUtils.isEmpty(msg.getMessageid())) {
			issuc = false;
			Toast.makeText(mContext, Utils.getString(R.string.toast_im_initerror), Toast.LENGTH_LONG)
					.show();
		}


		return issuc;
	}

	public static void setImuserState(String imaccount, boolean ecuserState) {
		// Records the state only once the adapter's shared map exists. Earlier updates are
		// dropped, and each call replaces the account's entry with a new state object.
		if (ImMessageListAdapter.personOnlineMap != null) {
			YuntxImUserStateInfo yuntxImUserStateInfo = new YuntxImUserStateInfo();

			yuntxImUserStateInfo.isOnline = ecuserState;

			ImMessageListAdapter.personOnlineMap.put(imaccount,
					yuntxImUserStateInfo);
		}
	}

	/**
	 * Grabs the sync frame closest to 1 microsecond into the video, which is in practice the first
	 * keyframe. Any failure returns null, and the retriever is released in every case.
	 */
	private static Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// On API 14 and newer, setDataSource is called with an empty header map.
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null)
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 获取视频缩略图路径，存在小图时优先使用小图
	 */
	public static String getThumbnailPath(String sessionid, String fileName) {
		String recordDir = IMUtil.getImFileSavePath(sessionid);
		// Drops the last four characters, assuming an extension such as ".mp4": "clip.mp4" becomes
		// "clip". A name shorter than four characters throws.
		String baseName = fileName.substring(0, fileName.length() - 4);
		String thuumbnailPath = (recordDir + "/" + baseName + ".jpg").replace("//", "/");
		String newSmallPath = (IMUtil.getImageSavePath(sessionid) + "/small_" + baseName + ".jpg").replace("//", "/");
		// The order of checks decides the result. An existing "small_" image always wins;
		// otherwise an existing .jpg next to the video is used. If neither exists, the small path
		// is returned even though no file is there.
		if (!new File(thuumbnailPath).exists()) {
			thuumbnailPath = newSmallPath;
		}
		if(!"".equals(newSmallPath) && new File(newSmallPath).exists()){
			thuumbnailPath = newSmallPath;
		}

		return thuumbnailPath;
	}


	/**
	 * 获取小视频文件路径
	 */
	public static String getSmallVideoPath(String sessionid, String fileName) {
		String recordDir = IMUtil.getImFileSavePath(sessionid);
		// Uses the same four-character trim as getThumbnailPath, so "clip.avi" maps to "clip.mp4".
		String baseName = fileName.substring(0, fileName.length() - 4);
		return (recordDir + "/" + baseName + ".mp4").replace("//", "/");
	}

	/**
	 * @brief 设置groupname userData存放格式 只对群消息生效
	 * @{"groupmessage":{"type":"","param":{"groupname":"..."}}}
	 */
	public static String setGroupUserData(String oldUserdata, String sessionId) {
		// Non-group sessions get their userdata back untouched. For groups the name comes from
		// getGroupNameFromDB and is "" when the group is unknown.
		if(isGroupMessage(sessionId)){
			String groupName = getGroupNameFromDB(sessionId);
			JSONObject jsonnew = new JSONObject();
			if(StringUtils.isNotEmpty(oldUserdata)){
				try {
					jsonnew = new JSONObject(oldUserdata);
				} catch (Exception e) {
					e.printStackTrace();
					return oldUserdata;
				}
			}

			try {
				JSONObject oldRroup = jsonnew.optJSONObject("groupmessage");
				if (oldRroup != null && !TextUtils.isEmpty(oldRroup.toString())) {
					JSONObject param = oldRroup.optJSONObject("param");
					if (param != null && !TextUtils.isEmpty(param.toString())) {
						// An existing "groupmessage" param that already has "groupname" is updated
						// in place, and its other keys survive.
						if(param.has("groupname")){
							param.put("groupname", groupName);
							jsonnew.put("groupmessage", oldRroup);
							oldUserdata = jsonnew.toString();
							return oldUserdata;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Otherwise a fresh "groupmessage" with an empty type replaces any earlier value
				// under that key.
				JSONObject json = new JSONObject();
				json.put("type", "");
				JSONObject paramjson = new JSONObject();
				paramjson.put("groupname", groupName);
				json.put("param", paramjson);
				jsonnew.put("groupmessage", json);
			} catch (Exception e) {
				e.printStackTrace();
				return oldUserdata;
			}
			oldUserdata = jsonnew.toString();
		}

		return oldUserdata;
	}

	/**
	 * 获取群名字
	 *
	 */

	public static String getGroupnameByJson(String msg) {
		// Returns "" when the "groupmessage" object, its param or the name is missing.
		String groupname = "";
		if(!StringUtils.isEmpty(msg)){
			try {
				JSONObject location = new JSONObject(msg).optJSONObject("groupmessage");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					JSONObject param = location.optJSONObject("param");
					if (param != null && !TextUtils.isEmpty(param.toString())) {
						groupname = param.getString("groupname");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return groupname;
	}

	/**
	 * 获取群声明中的公告部分
	 *
	 */

	public static String getGroupNotice(String groupId) {
		String notice = "";

		GetIMGroupResponse.IMGroupInfo groupInfo = IMUtil.getIMGroupByIMGroupId(mContext, groupId);
		if (groupInfo != null && !StringUtils.isEmpty(groupInfo.declared)) {
			// The group declaration holds the notice and the to-do split by the last "####". For
			// example "Meet at 9####call" gives the notice "Meet at 9", while "####call" gives ""
			// because the marker sits at index 0.
			if (!groupInfo.declared.contains("####")) {
				notice = groupInfo.declared;
			} else {
				int end = groupInfo.declared.lastIndexOf("####");
				if(end > 0){
					notice = groupInfo.declared.substring(0, end);
				}
			}

		}
		return notice;
	}

	/**
	 * 获取群声明中的待办部分
	 *
	 */
	public static String getGroupTodo(String declaration) {
		String todo = "";

		if (!StringUtils.isEmpty(declaration)) {
			// Takes the text after the last "####": "Meet at 9####call" gives "call". A
			// declaration without the marker gives "".
			int end = declaration.lastIndexOf("####");
			todo = end < 0 ? "" : declaration.substring(end + 4, declaration.length());
		}
		return todo;
	}

	/**
	 * 获取待办
	 *
	 */

	public static String getGroupTodoByGroupId(String groupId) {
		String todo = "";

		YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext)
				.getGroupByGroupId(groupId);

		if (mYuntxGroupInfo != null) {
			  // The stored to-do is Base64 text. If it decodes to JSON with an "appevent", its
			  // "summary" is returned.
			  todo = Utils.base64Decode(mYuntxGroupInfo.getGrouptodo());
			try {
				// Non-JSON text throws and is caught, so the decoded text itself is returned. JSON
				// without "appevent" returns the whole JSON string.
				if(StringUtils.isNotEmpty(todo)){
					JSONObject json = new JSONObject(todo);

					if (json != null) {
						JSONObject location = json.optJSONObject("appevent");

						if (location != null
								&& !TextUtils.isEmpty(location.toString())) {
							todo = location.getString("summary");
						}
					}
				}




			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return todo;
	}

	/**
	 * 获取待办appid
	 *
	 */
	public static String getGroupTodoAppId(String groupId) {
		String todo = getGroupTodoJson(groupId);
		try {
			JSONObject location = new JSONObject(todo).optJSONObject("appevent");
			if (location != null && !TextUtils.isEmpty(location.toString())) {
				// Pads read "appid_apad" and phones read "appid_aphone". On any failure the result
				// is the raw decoded JSON, or "".
				if (ActivityUtil.isPad(Global.getInstance().getContext())) {
					todo = location.getString("appid_apad");
				} else {
					todo = location.getString("appid_aphone");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return todo;
	}

	/**
	 * 获取待办跳转链接
	 *
	 */
	public static String getGroupTodoScheme(String groupId) {
		String todo = getGroupTodoJson(groupId);
		try {
			JSONObject location = new JSONObject(todo).optJSONObject("appevent");
			if (location != null && !TextUtils.isEmpty(location.toString())) {
					// On failure, or when "appevent" is missing, the raw decoded JSON comes back
					// rather than "".
					todo = location.getString("scheme");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return todo;
	}

	/**
	 * 获取待办跳转类型
	 *
	 */
	public static String getGroupTodoType(String groupId) {
		String todo = getGroupTodoJson(groupId);
		String type = "";
		try {
			JSONObject location = new JSONObject(todo).optJSONObject("appevent");
			if (location != null && !TextUtils.isEmpty(location.toString())) {
				type = location.getString("type");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Maps the stored type to a jump type: "0" becomes "2", "1" stays "1", and anything else,
		// including a missing or unparsable type, becomes "4".
		if ( "0".equals(type)) {
			type = "2";
		} else if ( "1".equals(type)) {
			type = "1";
		}else{
			type = "4";
		}
		return type;
	}
	/**
	 * 获取待办JSON
	 *
	 */

	public static String getGroupTodoJson(String groupId) {
		String todo = "";

		YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext)
				.getGroupByGroupId(groupId);
		if (mYuntxGroupInfo != null) {
			// Base64-decodes the stored to-do. It returns "" when the group is not in the
			// database.
			todo = Utils.base64Decode(mYuntxGroupInfo.getGrouptodo());
		}

		return todo;
	}
	/**
	 * @brief
	 * @{"smallvideo":{"type":"0","param":{"thumb":"adfasdfgeweradfasdgxggasdf"}}}
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		if(bitmap == null){
			return "";
		}
		String base64String ="";
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// The PNG bytes are Base64-encoded with DEFAULT flags, which insert a line break every 76
		// characters. The result is wrapped in the "smallvideo" structure with type "0".
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		base64String = Base64.encodeToString(bytes,Base64.DEFAULT);
		JSONObject jsonsmallvideo = new JSONObject();

		try {
			JSONObject json = new JSONObject();
			json.put("type", "0");

			JSONObject paramjson = new JSONObject();
			paramjson.put("thumb", base64String);
			json.put("param", paramjson);
			jsonsmallvideo.put("smallvideo", json);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return jsonsmallvideo.toString();
	}

	/**
	 * @brief  { "video" :  { "type" : "",  //保留字段默认为空 "param" : {  "time"  :  "20", // 视频的时长 单位秒 "thumb" : "adfasdfgeweradfasdgxggasdf"  //视频的缩略图  } }}
	 */
	public static String vedioBitmaptoString(Bitmap bitmap,String duration) {
		String base64String ="";
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// The bitmap must not be null, because compress runs before any check or try. The duration
		// is stored as passed, in seconds per the javadoc.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		base64String = Base64.encodeToString(bytes,Base64.DEFAULT);
		JSONObject jsonsmallvideo = new JSONObject();

		try {
			JSONObject json = new JSONObject();
			json.put("type", "");

			JSONObject paramjson = new JSONObject();
			paramjson.put("thumb", base64String);
			paramjson.put("time", duration);
			json.put("param", paramjson);
			jsonsmallvideo.put("video", json);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return jsonsmallvideo.toString();
	}

	/**
	 * base64字符串转成图片，失败返回null
	 */
	public static Bitmap stringToBitmap(String st) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// Bad Base64 or undecodable image bytes are swallowed, and the method returns null.
			bitmapArray = Base64.decode(st, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * 获取相册中最新的一张图片路径，两分钟之前的或已获取过的返回空串
	 */

	public static String getRecentlyPhotoPath(Context context) {
		String filePath = "";
		// Picks the newest image by DATE_ADDED from external storage and returns its path only if
		// it is new and recent.
		String searchPath = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		Uri uri= MediaStore.Files.getContentUri("external");

		String[] projection = new String[]{MediaStore.MediaColumns._ID,MediaStore.MediaColumns.DATA,MediaStore.MediaColumns.DATE_MODIFIED};
		String sortOrder = MediaStore.MediaColumns.DATE_ADDED + " DESC";

		Cursor cursor = context.getContentResolver().query(uri
				, projection, searchPath, null, sortOrder);
		if (cursor != null &&cursor.moveToFirst() ) {
			filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
			Long imageTime = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
			// DATE_MODIFIED is in seconds, so the current time is divided by 1000 before
			// comparing. For example, now 1000 and imageTime 900 gives 100, which is within 120
			// and is kept. An image seen on the previous call is also cleared.
			if(lastImageTime == imageTime || (System.currentTimeMillis()/1000 - imageTime) > 2*60){
				filePath = "";
			}

			// Updated even when the path is cleared, so the same photo is never returned twice in
			// a row.
			lastImageTime = imageTime;
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return filePath;
	}

	/**
	 * 获取相机目录中最新一张照片的id
	 */

	public static String getRecentlyPhotoId(Context context) {
		String filePath = "";
		// Limits the search to paths containing "/DCIM/Camera/". It returns the _ID of the most
		// recently added entry as text, or "".
		String searchPath = MediaStore.MediaColumns.DATA + " LIKE '%/DCIM/Camera/%' ";
		Uri uri= MediaStore.Files.getContentUri("external");

		String[] projection = new String[]{MediaStore.MediaColumns._ID};
		String sortOrder = MediaStore.MediaColumns.DATE_ADDED + " DESC";

		Cursor cursor = context.getContentResolver().query(uri
				, projection, searchPath, null, sortOrder);
		if (cursor != null &&cursor.moveToFirst() ) {
			filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return filePath;
	}



}
