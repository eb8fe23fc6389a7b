/*
 * Runs the app side of instant messaging on top of the shared IMCommService connection. It builds
 * outgoing IMCommNormalMessage objects for text, media, documents and batches, and turns
 * connection events into NotifierManager notifications. onCreate must run first because it builds
 * the managers and starts a 2-second timer loop. setMyImNo must then succeed before sending, since
 * it opens the per-account database and sets the storage folders the send and download paths use.
 * Media and document sends pass through stages (existence check, optional EncryptAgent encryption,
 * upload, then sendMsg), and each stage starts from the previous stage's callback. Every send path
 * draws local sequence numbers from the shared counter mLocalMsgSeq.
 */
package com.welmerex.rtc.service.store.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.db.DbAccess;
import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.iminfo.EncryptAgent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.util.ImActivitUtil;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommDownloadListener;
import com.welmerex.imsdk.network.IMCommEventListener;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.IMCommUploadListener;
import com.welmerex.imsdk.network.impl.IMUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.store.ContactDelegate;
import com.welmerex.rtc.service.store.DocumentDownloadListener;
import com.welmerex.rtc.service.store.DocumentTransferStatus;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreListener;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.rtc.service.store.dataobj.content.LocationContent;
import com.welmerex.rtc.service.store.dataobj.content.MediaContent;
import com.welmerex.rtc.service.store.dataobj.content.VoiceContent;
import com.welmerex.util.FileUtils;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Registers itself as the IMCommService event listener in login and unregisters in logout. Between
 * those calls the IMComm_* methods below receive socket events and pass them on to NotifierManager
 * and the managers.
 */
public class IMStoreServiceImpl implements IMCommEventListener {

	private static final String TAG = "StoreImpl";

	private enum DelayCode {
		processMsgs
	}

	/**
	 * Account number set by setMyImNo and sent by login. It is also the sender id of every
	 * outgoing message and the reference for DialogKey.getPeerId. logout resets it to 0.
	 */
	int mImNo;
	String mImSec;
	Context mContext;
	/**
	 * At most one database is open at a time. setMyImNo closes the previous account's database
	 * before opening the new one, in a folder named after the account number.
	 */
	DbAccess mImDb;
	public IMCommService mCommService;

	DialogManager mDialogMng;
	MsgManager mMsgMng;
	GroupManager mGroupMng;
	MediaManager mMediaMng;
	DocumentManager mDocMng;
	ConnectivityMng mConnectivityMng;
	HistoryDataClean mHistoryClean;

	ContactDelegate mContactDelegate;

	NotifierManager mNotifier;
	/**
	 * Message with the highest msgid seen so far, from either offline sync or live delivery. Its
	 * id is also written to SystemConfig as LOCMAX_MESSAGEID.
	 */
	IMCommNormalMessage mLastReceivedMsg;

	/**
	 * The four storage paths stay null until setMyImNo has run. Helpers such as getMediaStorePath
	 * and getTmpFilename build on them.
	 */
	String mMediaStorePath;
	String mDocStorePath;
	String mTmpStorePath;
	String mImageCachePath;
	/**
	 * Counter that keeps temporary names distinct within one millisecond. For example, two calls
	 * at clock value 5000 give ".../5000-1" and ".../5000-2".
	 */
	long mTmpFileSeq = 1;

	private List<IMCommNormalMessage> mDelayedProcessMsgs = new ArrayList<IMCommNormalMessage>();
	/**
	 * Self-rescheduling timer. removeMessages(1) drops any duplicate pending tick so only one
	 * chain runs, and the next tick is queued 2000 ms after onTimer returns. A slow tick therefore
	 * stretches the period rather than piling up ticks. The no-argument Handler binds to the
	 * Looper of the thread that constructs this object.
	 */
	Handler mTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				removeMessages(1);

				onTimer();

				mTimerHandler.sendEmptyMessageDelayed(1, 2000);
			}

			super.handleMessage(msg);
		};
	};
	/**
	 * Runs a Runnable carried in msg.obj; the cast happens outside the try, so callers must always
	 * post a Runnable. Pending messages with the same what are removed first, so of several posts
	 * with one code only the one being handled runs. Exceptions from the Runnable are printed so
	 * the handler keeps working.
	 */
	public Handler mDelayedHandler = new Handler() {
		public void handleMessage(Message msg) {
			removeMessages(msg.what);

			Runnable r = (Runnable) (msg.obj);
			try {
				r.run();
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	};

	public IMStoreServiceImpl(Context context) {
		mContext = context;
	}

	/**
	 * Seeds the sequence counter at ten times the current clock. For example, a clock of 1000 ms
	 * gives 10000. Later starts therefore begin above earlier ones as long as no more than ten
	 * sends per millisecond were made in between.
	 */
	public void onCreate() {
		mLocalMsgSeq = System.currentTimeMillis() * 10;

		mCommService = IMCommService.instance;
		mNotifier = new NotifierManager(mContext);
		mDialogMng = new DialogManager(this);
		mMsgMng = new MsgManager(this);
		mGroupMng = new GroupManager(this);
		mMediaMng = new MediaManager(this);
		mDocMng = new DocumentManager(this);

		// The first tick arrives 2 s later. If onCreate runs on the handler's thread,
		// ConnectivityMng and HistoryDataClean are built below before onTimer first touches them.
		mTimerHandler.sendEmptyMessageDelayed(1, 2000);
		mConnectivityMng = new ConnectivityMng(this);
		mHistoryClean = new HistoryDataClean(this);
	}

	/*******************************************************************************
	 * 一般事件获取
	 *******************************************************************************/
	private void onTimer() {
		try {
			mMsgMng.onTimer();
			mConnectivityMng.onTimer();
			mDialogMng.onTimer();
			mHistoryClean.onTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*******************************************************************************
	 * 配置实现IMStoreService 中的功能
	 *******************************************************************************/

	public void setContactDelegate(ContactDelegate delegate) {
		mContactDelegate = delegate;
	}

	/**
	 * Returns null when no ContactDelegate has been set, so receiverName on outgoing messages can
	 * be null.
	 */
	public String getUsername(int imId) {
		if (mContactDelegate == null) {
			return null;
		} else {
			return mContactDelegate.getUsername(imId);
		}
	}

	/**
	 * Switches the store to a new account. It returns false if the database cannot be opened; in
	 * that case dialogs, groups and storage paths are left as they were. The order matters: the
	 * tables are created by IMDatabaseDDL before DialogManager and GroupManager read from them,
	 * and the folders are created before startup cleanup runs.
	 */
	public boolean setMyImNo(int imno, String imsec) {
		Log.i(TAG, "setMyimno, imno=" + imno);
		mImNo = imno;
		mImSec = imsec;

		if (mImDb != null) {
			mImDb.close();
			mImDb = null;
		}

		// The account number becomes the database folder name; for example, 1234 gives the folder
		// "1234".
		String folderName = mImNo + "";
		mImDb = new DbAccess(folderName, "im.db", mContext);
		if (!mImDb.open()) {
			return false;
		}

		IMDatabaseDDL.initIMDB(mImDb);

		mDialogMng.loadRecentDialogs();
		mGroupMng.loadGroups();

		File dirFile = mContext.getExternalFilesDir("im/media");
		dirFile.mkdirs();
		mMediaStorePath = dirFile.getAbsolutePath();

		dirFile = mContext.getExternalFilesDir("im/doc");
		dirFile.mkdirs();
		mDocStorePath = dirFile.getAbsolutePath();

		dirFile = mContext.getExternalFilesDir("im/tmp");
		dirFile.mkdirs();
		mTmpStorePath = dirFile.getAbsolutePath();

		dirFile = mContext.getExternalFilesDir("im/imgcache");
		dirFile.mkdirs();
		mImageCachePath = dirFile.getAbsolutePath();

		mHistoryClean.cleanOnStatup();
		return true;
	}

	public int getMyImNo() {
		return mImNo;
	}

	public void setIMServerAddress(String ip, int port, int sslPort,
			boolean isSSL) {
		mCommService.setIMServerAddress(ip, port, sslPort, isSSL);
	}

	/**
	 * Drops any earlier session first, then registers this object before login so that the login
	 * result callback reaches IMComm_onLoginResult.
	 */
	public void login() {
		mCommService.logout();
		mCommService.setEventListener(this);
		mCommService.login(mImNo, mImSec);
	}

	public void onAppBecomeForeground() {
		mConnectivityMng.onAppBecomeForeground();
	}

	public void onAppBecomeBackground() {
		mConnectivityMng.onAppBecomeBackground();
	}

	public String getTmpStorePath() {
		return mTmpStorePath;
	}

	public String getImageCachePath() {
		return mImageCachePath;
	}

	/**
	 * Builds a unique path under the tmp folder from the current time and mTmpFileSeq, e.g.
	 * "<tmp>/1700-3". The file itself is not created here.
	 */
	public String getTmpFilename() {
		return mTmpStorePath + "/" + System.currentTimeMillis() + "-"
				+ mTmpFileSeq++;
	}

	/**
	 * Online means the websocket is up and no kickoff has been received since the last connect
	 * attempt or successful login.
	 */
	public boolean isOnline() {
		return !mIsKickoff && mCommService.isWebsocketConnected();
	}

	/**
	 * Set by IMComm_onKickOff; cleared by IMComm_onConnecting and by a login result of 200.
	 */
	boolean mIsKickoff;

	public void setIsKickoff(boolean kickoff) {
		mIsKickoff = kickoff;
	}

	/**
	 * Stops event delivery by clearing the listener and resets the account number. The open
	 * database and the storage paths are kept until the next setMyImNo.
	 */
	public void logout() {
		Log.d(TAG, "logout");
		mCommService.logout();
		mCommService.setEventListener(null);
		mImNo = 0;
	}

	public List<RecentDialog> getRecentDialogs() {
		return mDialogMng.getRecentDialogs();
	}

	public void addListener(IMStoreListener listener) {
		mNotifier.addListener(listener);
	}

	public void removeListener(IMStoreListener listener) {
		mNotifier.removeListener(listener);
	}

	public List<IMCommNormalMessage> getHistoryMessagesOfDialog(
			String sessionKey, long minId) {

		return mMsgMng.getHistoryMessagesOfDialog(sessionKey, minId);
	}

	public List<IMCommNormalMessage> getNewestMessagesOfDialog(
			String sessionKey, long count) {
		return mMsgMng.getNewestMessagesOfDialog(sessionKey, count);
	}

	public IMCommNormalMessage getLastReceivedMsg() {
		return mLastReceivedMsg;
	}

	public void removeUnUnsedDialog() {
		mDialogMng.removeUnUnsedDialog();
	}

	/**
	 * Deletes the dialog entry and its stored messages, then notifies listeners once both are
	 * gone.
	 */
	public void removeDialog(String key) {
		mDialogMng.removeDialog(key);
		mMsgMng.removeMsgsInDialog(key);

		mNotifier.notifyDialogChanged();
	}

	public String getMediaStoreUrl(String fileid) {
		return "file://" + mMediaStorePath + "/" + fileid;
	}

	public String getMediaStorePath(String fileid) {
		return mMediaStorePath + "/" + fileid;
	}

	/**
	 * Returns null when sending is possible; otherwise it returns a text reason for the first
	 * failed check, in the order socket, SD card, network.
	 */
	public String checkSendMsgCondition(Context context) {
		if (!mCommService.isWebsocketConnected()) {
			return "未连接到IM服务器";
		} else if (!IMUtil.isSdCardAvailable()) {
			return "大容量存储暂不可用！";
		} else if (!IMUtil.isNetWorkAvalible(context)) {
			return "没有可用的网络连接";
		} else {
			return null;
		}
	}

	/**
	 * Local sequence counter shared by all send paths and the batch builder. Each single message
	 * takes one value and each batch item takes one.
	 */
	long mLocalMsgSeq;

	/**
	 * Builds a text-style message stamped in milliseconds with a fresh localseq and returns it at
	 * once. msgid stays 0 until the server callback supplies the real id. When
	 * YuntxConstant.isLogSuc is false, nothing is sent and isimconnect is set to false so the
	 * caller can show the message as not delivered.
	 */
	public IMCommNormalMessage sendTextMessageToUser(final DialogKey dialog,
			String mimeType, String content, String userdata) {
		final IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = 0;

		// 消息本地的发送序号
		msg.localseq = mLocalMsgSeq++;

		// 消息发送者uid
		msg.sender = mImNo;

		// 消息发送者姓名c
		msg.senderName = GlobalConfig.user_displayname;

		// 消息接收者uid,单聊时有效
		msg.receiver = dialog.isGroup ? 0 : dialog.getPeerId(mImNo);

		// 消息接收者姓名c,单聊时有效
		msg.receiverName = getUsername(msg.receiver);

		// 消息接收群,群聊议题有效
		msg.group = dialog.isGroup ? dialog.getGroupId() : 0;

		// 消息接收群,群聊议题有效
		msg.groupName = dialog.isGroup ? FhimUtils
				.getGroupNameFromDB(FhimUtils.getLocStringGroupId(dialog
						.getGroupId())) : null;

		// 消息的发送时间戳,单位为毫秒
		msg.time = System.currentTimeMillis();

		// 消息媒体类型（txt表示文本，image表示图片)，etype
		msg.mime = mimeType;

		// 消息内容,eco
		msg.content = content;

		// 消息是否已阅,false-未阅读，true-已阅读
		msg.readed = true;

		msg.userdata = userdata;

		// 消息所属子公司的id，ecid
		msg.ecid = Global.getInstance().getSettinfo().getEcid();

		// 是否为私聊消息
		msg.privatemsg = dialog.isPrivate;

		// 消息是否加密
		msg.isencrypt = dialog.isEncrypt ? 1 : 0;
		msg.terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;
		// Sending depends only on the YuntxConstant.isLogSuc flag and not on the websocket state;
		// checkSendMsgCondition covers that separately.
		if (YuntxConstant.isLogSuc) {
			mCommService.sendMsg(msg, new IMCommCallbacks.SendMsgCallback() {
				@Override
				public void onResult(int result, String resultmsg, long msgid) {
					msg.msgid = msgid;
					mNotifier.notifyMsgSent(msg, result, resultmsg);
				}
			});
		} else {
			msg.isimconnect = false;
		}
		return msg;
	}

	/**
	 * Same construction as sendTextMessageToUser, but content for which
	 * ImActivitUtil.isLocalMessageType returns true is never sent. That content is returned marked
	 * isimconnect=false, just like an offline send.
	 */
	public IMCommNormalMessage sendYunCallTextMessageToUser(
			final DialogKey dialog, String mimeType, String content,
			String userdata) {
		final IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = 0;

		// 消息本地的发送序号
		msg.localseq = mLocalMsgSeq++;

		// 消息发送者uid
		msg.sender = mImNo;

		// 消息发送者姓名c
		msg.senderName = GlobalConfig.user_displayname;

		// 消息接收者uid,单聊时有效
		msg.receiver = dialog.isGroup ? 0 : dialog.getPeerId(mImNo);

		// 消息接收者姓名c,单聊时有效
		msg.receiverName = getUsername(msg.receiver);

		// 消息接收群,群聊议题有效
		msg.group = dialog.isGroup ? dialog.getGroupId() : 0;

		// 消息接收群,群聊议题有效
		msg.groupName = dialog.isGroup ? FhimUtils
				.getGroupNameFromDB(FhimUtils.getLocStringGroupId(dialog
						.getGroupId())) : null;

		// 消息的发送时间戳,单位为毫秒
		msg.time = System.currentTimeMillis();

		// 消息媒体类型（txt表示文本，image表示图片)，etype
		msg.mime = mimeType;

		// 消息内容,eco
		msg.content = content;

		// 消息是否已阅,false-未阅读，true-已阅读
		msg.readed = true;

		msg.userdata = userdata;

		// 消息所属子公司的id，ecid
		msg.ecid = Global.getInstance().getSettinfo().getEcid();

		// 是否为私聊消息
		msg.privatemsg = dialog.isPrivate;

		// 消息是否加密
		msg.isencrypt = dialog.isEncrypt ? 1 : 0;
		msg.terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;
		if (YuntxConstant.isLogSuc && !ImActivitUtil.isLocalMessageType(content)) {
			mCommService.sendMsg(msg, new IMCommCallbacks.SendMsgCallback() {
				@Override
				public void onResult(int result, String resultmsg, long msgid) {
					msg.msgid = msgid;
					mNotifier.notifyMsgSent(msg, result, resultmsg);
				}
			});
		} else {
			msg.isimconnect = false;
		}
		return msg;
	}

	/**
	 * Copies the image into the media store first through setMediaContent, then reads only its
	 * dimensions. If the file cannot be opened it returns null, although the store copy has
	 * already been made. The upload itself uses the original path.
	 */
	public IMCommNormalMessage sendImageFileToUser(DialogKey destImUser,
			String filepath) {

		ImageContent image = new ImageContent();
		setMediaContent(filepath, image);

		BufferedInputStream fis = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(
					new File(filepath)));

			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds makes decodeStream fill outWidth and outHeight without loading
			// the pixels, so large images are cheap to measure.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fis, null, options);
			image.width = options.outWidth;
			image.height = options.outHeight;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		return sendSmallFileToUser(destImUser, filepath, "image", image);
	}

	/**
	 * With empty content, the image is measured and described afresh. With given content (for
	 * example a forwarded image), its fields are reused and only filename is replaced by the local
	 * file's name. Either way the thumbnail path is passed on to sendSmallImageFileToUser.
	 */
	public IMCommNormalMessage sendImageFileToUser(DialogKey destImUser,
			String filepath, String smallImage, String content) {

		ImageContent image = new ImageContent();
		setMediaContent(filepath, image, smallImage);

		if (TextUtils.isEmpty(content)) {
			BufferedInputStream fis = null;
			try {
				fis = new BufferedInputStream(new FileInputStream(new File(
						filepath)));

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(fis, null, options);
				image.width = options.outWidth;
				image.height = options.outHeight;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
			content = image.toString();
			return sendSmallImageFileToUser(destImUser, filepath, smallImage,
					"image", content);
		} else {
			final IMCommNormalMessage msg = new IMCommNormalMessage();
			msg.content = content;
			// ContentParser reads the image fields from msg.content, so this throwaway message
			// only serves as a carrier for parsing the given content.
			ImageContent imageTrans = ContentParser.getImage(msg);
			imageTrans.filename = image.filename;
			content = imageTrans.toString();
			return sendSmallImageFileToUser(destImUser, filepath, smallImage,
					"image", content);
		}
	}

	/**
	 * Emoji variant of the thumbnail image send. The content is built or reused as in the image
	 * overload above, and the message goes out with mime "emoji" and localEmoji as the small file.
	 */
	public IMCommNormalMessage sendEmojiImageFileToUser(DialogKey destImUser,
			String filepath, String localEmoji, String content) {

		ImageContent image = new ImageContent();
		setMediaContent(filepath, image, localEmoji);

		if (TextUtils.isEmpty(content)) {
			BufferedInputStream fis = null;
			try {
				fis = new BufferedInputStream(new FileInputStream(new File(
						filepath)));

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(fis, null, options);
				image.width = options.outWidth;
				image.height = options.outHeight;
				content = image.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			final IMCommNormalMessage msg = new IMCommNormalMessage();
			msg.content = content;
			ImageContent imageTrans = ContentParser.getImage(msg);
			imageTrans.filename = image.filename;
			content = imageTrans.toString();
		}
		return sendSmallEmojiFileToUser(destImUser, filepath, localEmoji,
				"emoji", content);
	}

	/**
	 * Sends a built-in emoji by code only. No file is copied or uploaded, and the code is used
	 * both as emoji code and as filename.
	 */
	public IMCommNormalMessage sendEmojiImageFileToUser(DialogKey destImUser,
			String emojiCode) {

		ImageContent image = new ImageContent();
		image.setFileEmojicode(emojiCode);
		image.setFilename(emojiCode);
		return sendFhEmojiFileToUser(destImUser, "emoji", image);
	}

	// filepath是一个jpg等格式的图片文件
	public IMCommNormalMessage sendLocationToUser(DialogKey destImUser,
			LocationContent content, String filepath) {

		// The location snapshot image is copied and measured like a picture. Its size goes into
		// imagewidth and imageheight, and the message is sent with mime "loc".
		setMediaContent(filepath, content);

		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(new File(filepath)));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			content.imagewidth = options.outWidth;
			content.imageheight = options.outHeight;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return sendSmallFileToUser(destImUser, filepath, "loc", content);
	}

	public IMCommNormalMessage sendVoiceFileToUser(DialogKey destImUser,
			int voiceseconds, String filepath) {

		// voicelen carries the caller's duration in seconds; the file is uploaded as mime "voice".
		VoiceContent content = new VoiceContent();
		setMediaContent(filepath, content);

		File f = new File(filepath);
		content.filename = f.getName();
		content.voicelen = voiceseconds;
		return sendSmallFileToUser(destImUser, filepath, "voice", content);
	}

	public DocumentTransferStatus getDocTransferStatus(String mediaid) {
		return mDocMng.getDocTransferStatus(mediaid);
	}

	/**
	 * Returns null only when the file is missing; otherwise the message is returned before any
	 * upload finishes. Empty content means a new document: a fresh UUID file id, the size, the
	 * name and the MD5 are generated. Non-empty content is reused as given. Plain documents are
	 * first checked with docExists: a 200 sends only the message, and anything else uploads the
	 * file. Encrypted documents are always encrypted and uploaded without that check.
	 */
	public IMCommNormalMessage sendDocumentToUser(DialogKey destImUser,
			final String filepath, String userdata, String content) {

		File f = new File(filepath);
		if (!f.exists()) {
			return null;
		}

		final IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = 0;

		// 消息本地的发送序号
		msg.localseq = mLocalMsgSeq++;

		// 消息发送者uid
		msg.sender = mImNo;

		// 消息发送者姓名c
		msg.senderName = GlobalConfig.user_displayname;

		// 消息接收者uid,单聊时有效
		msg.receiver = destImUser.isGroup ? 0 : destImUser.getPeerId(mImNo);

		// 消息接收者姓名c,单聊时有效
		msg.receiverName = getUsername(msg.receiver);

		// 消息接收群,群聊议题有效
		msg.group = destImUser.isGroup ? destImUser.getGroupId() : 0;

		// 消息接收群,群聊议题有效
		msg.groupName = destImUser.isGroup ? FhimUtils
				.getGroupNameFromDB(FhimUtils.getLocStringGroupId(destImUser
						.getGroupId())) : null;

		// 消息的发送时间戳,单位为毫秒
		msg.time = System.currentTimeMillis();

		// 消息媒体类型（txt表示文本，image表示图片)，etype
		msg.mime = "file";

		// 消息是否已阅,false-未阅读，true-已阅读
		msg.readed = true;

		msg.userdata = userdata;

		msg.ecid = Global.getInstance().getSettinfo().getEcid();

		// 消息是否加密
		msg.isencrypt = destImUser.isEncrypt ? 1 : 0;
		msg.terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;
		DocumentContent doc = new DocumentContent();
		if (TextUtils.isEmpty(content)) {
			// 消息内容,eco
			doc.fileid = IMUtil.newUUID();
			doc.setDocumentSize(f.length());
			doc.filename = f.getName();
			doc.filemd5 = FileUtils.getBigFileMD5(filepath);
			msg.content = doc.toString();
		} else {
			msg.content = content;
		}
		// The content is parsed back into a DocumentContent, so both branches above give the later
		// upload the same object type to work with.
		doc = ContentParser.getDocument(msg);
		final DocumentContent finalDoc = doc;
		if (YuntxConstant.isLogSuc) {
			if (msg.isencrypt == 0) {
				final IMCommNormalMessage message = msg;
				mCommService.docExists(doc.fileid,
						new IMCommCallbacks.DocExistsCallback() {

							@Override
							public void onResult(int result, String resuleMsg) {
								// A 200 means the server already holds this file id, so only the
								// message is sent. The file is checked again here because it may
								// have been removed while the query was pending.
								if (result == 200) {
									sendMsg(message);
								} else {
									File file = new File(filepath);
									if (!file.exists()) {
										mNotifier.notifyToast("文件不存在");
									} else {
										sendDocument(finalDoc, message, file,
												false, 0);
									}
								}
							}
						});
			} else {
				// The encryption key is chosen by the group id for group messages and by the
				// receiver id for one-to-one messages.
				EncryptAgent instance = EncryptAgent.getInstance();
				boolean isGroup = msg.group != 0;
				String peerAccount = (msg.group == 0) ? msg.receiver + ""
						: msg.group + "";
				final IMCommNormalMessage message = msg;
				instance.encryptFile(isGroup, peerAccount, filepath,
						new FhImDataEncryptListener() {

							@Override
							public void onFinish(String path) {
								sendDocument(finalDoc, message, new File(path),
										false, 0);
							}

							@Override
							public void onFailed(String msg) {
								// When encryption fails, the message is reported as sent with code
								// 5015 and the agent's text, and no upload happens.
								mNotifier.notifyMsgSent(message,
										5015, msg);
							}
						});
			}
		} else {
			msg.isimconnect = false;
		}

		return msg;
	}

	/**
	 * Resumes an interrupted document upload. It reuses the old message id as localseq so
	 * listeners can match the new progress to the old entry. It takes the content from the remote
	 * path and continues from getLoadedsize bytes. It skips the existence check, and it returns
	 * null if the local file is gone.
	 */
	public IMCommNormalMessage resendDocumentToUser(final DialogKey destImUser,
			final String filepath, String userdata, final YuntxBaseMsg baseMsg) {

		File f = new File(filepath);
		if (!f.exists()) {
			return null;
		}

		final IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = 0;

		// 消息本地的发送序号
		msg.localseq = Long.parseLong(baseMsg.getMessageid());

		// 消息发送者uid
		msg.sender = mImNo;

		// 消息发送者姓名c
		msg.senderName = GlobalConfig.user_displayname;

		// 消息接收者uid,单聊时有效
		msg.receiver = destImUser.isGroup ? 0 : destImUser.getPeerId(mImNo);

		// 消息接收者姓名c,单聊时有效
		msg.receiverName = getUsername(msg.receiver);

		// 消息接收群,群聊议题有效
		msg.group = destImUser.isGroup ? destImUser.getGroupId() : 0;

		// 消息接收群,群聊议题有效
		msg.groupName = destImUser.isGroup ? FhimUtils
				.getGroupNameFromDB(FhimUtils.getLocStringGroupId(destImUser
						.getGroupId())) : null;

		// 消息的发送时间戳,单位为毫秒
		msg.time = System.currentTimeMillis();

		// 消息媒体类型（txt表示文本，image表示图片)，etype
		msg.mime = "file";

		// 消息是否已阅,false-未阅读，true-已阅读
		msg.readed = true;

		msg.userdata = userdata;

		msg.ecid = Global.getInstance().getSettinfo().getEcid();

		// 消息是否加密
		msg.isencrypt = destImUser.isEncrypt ? 1 : 0;
		msg.terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;

		// getRemotepath is expected to hold the serialized DocumentContent; ContentParser reads
		// the file id and other fields from it below.
		msg.content = baseMsg.getRemotepath();
		final DocumentContent doc = ContentParser.getDocument(msg);

		if (YuntxConstant.isLogSuc) {
			if (msg.isencrypt == 0) {
				sendDocument(doc, msg, f, true, baseMsg.getLoadedsize());
			} else {
				EncryptAgent instance = EncryptAgent.getInstance();
				boolean isGroup = msg.group != 0;
				String peerAccount = (msg.group == 0) ? msg.receiver + ""
						: msg.group + "";
				final IMCommNormalMessage message = msg;
				instance.encryptFile(isGroup, peerAccount, filepath,
						new FhImDataEncryptListener() {

							@Override
							public void onFinish(String path) {
								sendDocument(doc, message, new File(path),
										true, baseMsg.getLoadedsize());
							}

							@Override
							public void onFailed(String msg) {
								mNotifier.notifyMsgSent(message,
										5015, msg);
							}
						});
			}
		} else {
			msg.isimconnect = false;
		}

		return msg;
	}

	/**
	 * Forwards an existing document whose content already describes it. The server is asked
	 * whether the file id exists, and the file is uploaded only if not. Messages marked encrypted
	 * are not forwarded: nothing is sent, and the message is returned as built.
	 */
	public IMCommNormalMessage sendTansDocumentToUser(final DialogKey destImUser,
			final String filepath, String content, String userdata) {

		final IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = 0;

		// 消息本地的发送序号
		msg.localseq = mLocalMsgSeq++;

		// 消息发送者uid
		msg.sender = mImNo;

		// 消息发送者姓名c
		msg.senderName = GlobalConfig.user_displayname;

		// 消息接收者uid,单聊时有效
		msg.receiver = destImUser.isGroup ? 0 : destImUser.getPeerId(mImNo);

		// 消息接收者姓名c,单聊时有效
		msg.receiverName = getUsername(msg.receiver);

		// 消息接收群,群聊议题有效
		msg.group = destImUser.isGroup ? destImUser.getGroupId() : 0;

		// 消息接收群,群聊议题有效
		msg.groupName = destImUser.isGroup ? FhimUtils
				.getGroupNameFromDB(FhimUtils.getLocStringGroupId(destImUser
						.getGroupId())) : null;

		// 消息的发送时间戳,单位为毫秒
		msg.time = System.currentTimeMillis();

		// 消息媒体类型（txt表示文本，image表示图片)，etype
		msg.mime = "file";

		// 消息是否已阅,false-未阅读，true-已阅读
		msg.readed = true;

		msg.userdata = userdata;

		msg.ecid = Global.getInstance().getSettinfo().getEcid();

		// 消息是否加密
		msg.isencrypt = destImUser.isEncrypt ? 1 : 0;
		msg.content = content;
		msg.terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;
		if (YuntxConstant.isLogSuc) {
			// 加密消息不转发
			if (msg.isencrypt != 1) {
				// The file is looked for at filepath only when the server lacks this file id. If
				// it is missing, a toast is shown instead of a send result.
				final DocumentContent doc = ContentParser.getDocument(msg);
				mCommService.docExists(doc.fileid,
						new IMCommCallbacks.DocExistsCallback() {

							@Override
							public void onResult(int result, String resuleMsg) {
								if (result == 200) {
									sendMsg(msg);
								} else {
									File file = new File(filepath);
									if (!file.exists()) {
										mNotifier.notifyToast("文件不存在");
									} else {
										sendDocument(doc, msg, file, false, 0);
									}
								}
							}
						});
			}
		} else {
			msg.isimconnect = false;
		}
		return msg;
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 */
	public void sendMsg(final IMCommNormalMessage msg) {
		mCommService.sendMsg(msg, new IMCommCallbacks.SendMsgCallback() {
			@Override
			public void onResult(int result, String resultmsg, long msgid) {
				msg.msgid = msgid;
				mNotifier.notifyMsgSent(msg, result, resultmsg);
			}
		});
	}

	/**
	 * 发送文件
	 * 
	 * @param doc
	 *            文件实体
	 * @param msg
	 *            消息结构体
	 * @param file
	 *            被发送文件
	 * @param isContinueUpload
	 *            是否继续上传
	 * @param continueBytes
	 *            继续上传长度
	 */
	private void sendDocument(final DocumentContent doc,
			final IMCommNormalMessage msg, final File file,
			boolean isContinueUpload, long continueBytes) {
		msg.content = doc.toString();
		sendDocumentToUser_onSendMsgOK(msg, doc, file.getAbsolutePath(),
				isContinueUpload, continueBytes);
	}

	/**
	 * Uploads the document under doc.fileid, forwarding progress to listeners. On 200, msgid is
	 * first set to localseq and the message is sent; that send's callback then replaces msgid with
	 * the server id. Any other code is reported as a failed send with that code.
	 */
	private void sendDocumentToUser_onSendMsgOK(
			final IMCommNormalMessage msg, final DocumentContent doc,
			final String filepath, boolean isContinueUpload, long continueBytes) {

		// upload doc
		mCommService.uploadDocument(msg, doc.fileid, filepath,
				isContinueUpload, continueBytes, new IMCommUploadListener() {
					public void onUploadProcess(final String docid,
							final long totalbytes, final long byteswritten) {
						mNotifier.notifyMsgSendProgress(msg, docid, totalbytes,
								byteswritten);
					}

					public void onUploadFinished(String docid, int errcode,
							String errmsg, String[] slice) {
						if (errcode == 200) {
							msg.msgid = msg.localseq;
							onSendFileToUser_FileOK(msg);
						} else {
							mNotifier.notifyMsgSent(msg, errcode, "上传文件失败");
						}
					}
				});
	}

	/**
	 * Hashes and slices the source through IMUtil.getFileMD5AndSliceStrings. The returned id
	 * becomes the store file name, so identical content is stored once and the copy is skipped if
	 * it already exists. If no id comes back, the content object is left unchanged. The size is
	 * read from the store copy.
	 */
	private void setMediaContent(String filepath, MediaContent content) {
		// open src file
		File src = new File(filepath);
		List<String> slices = new ArrayList<String>();
		String fileid = IMUtil.getFileMD5AndSliceStrings(src, slices);
		if (fileid != null) {
			File storeFile = new File(mMediaStorePath, fileid);
			if (!storeFile.exists()) {
				IMUtil.copyFile(src, storeFile);
			}

			content.setFileId(fileid);
			content.setFilename(src.getName());
			content.setFilesize(storeFile.length());
			content.setFileSlices(IMUtil.join(slices, " ,"));
		}
	}

	/**
	 * Same as the two-argument version, and it also computes slice strings for the smallImage
	 * file. It stores those slices through setFileFirstfirsSlices; the second id is only used to
	 * check that slicing worked.
	 */
	private void setMediaContent(String filepath, MediaContent content,
			String smallImage) {
		// open src file
		File src = new File(filepath);
		List<String> slices = new ArrayList<String>();
		String fileid = IMUtil.getFileMD5AndSliceStrings(src, slices);
		if (fileid != null) {
			File storeFile = new File(mMediaStorePath, fileid);

			if (!storeFile.exists()) {
				IMUtil.copyFile(src, storeFile);
			}
			content.setFileId(fileid);
			content.setFilename(src.getName());
			content.setFilesize(storeFile.length());
			content.setFileSlices(IMUtil.join(slices, ","));

			if (!TextUtils.isEmpty(smallImage)) {
				File bigImageSrc = new File(smallImage);
				List<String> slicesFrame = new ArrayList<String>();
				String fileidFrame = IMUtil.getFileMD5AndSliceStrings(
						bigImageSrc, slicesFrame);
				if (fileidFrame != null) {
					content.setFileFirstfirsSlices(IMUtil.join(slicesFrame,
							","));
				}
			}
		}
	}

	/**
	 * Shared builder for measured media (image, location, voice). Unlike the text path, time is in
	 * seconds here; for example, 12,345,678 ms gives 12,345. Plain files go straight to upload
	 * without an existence check. Encrypted files are encrypted first and the encrypted path is
	 * uploaded. The message is returned before the upload finishes.
	 */
	private IMCommNormalMessage sendSmallFileToUser(final DialogKey destImUser,
			String filepath, String mimeType, Object contentInfo) {
		final IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = 0;

		// 消息本地的发送序号
		msg.localseq = mLocalMsgSeq++;

		// 消息发送者uid
		msg.sender = mImNo;

		// 消息发送者姓名
		msg.senderName = GlobalConfig.user_displayname;
		// 消息接收者uid
		msg.receiver = destImUser.isGroup ? 0 : destImUser.getPeerId(mImNo);

		// 消息接收者姓名
		msg.receiverName = getUsername(msg.receiver);

		// 消息接收群
		msg.group = destImUser.isGroup ? destImUser.getGroupId() : 0;

		// 消息接收群
		msg.groupName = destImUser.isGroup ? FhimUtils
				.getGroupNameFromDB(FhimUtils.getLocStringGroupId(destImUser
						.getGroupId())) : null;

		// 消息的发送时间戳,单位为秒
		msg.time = System.currentTimeMillis() / 1000;

		// 消息媒体类型（txt表示文本，image表示图片)
		msg.mime = mimeType;

		// 消息内容
		msg.content = contentInfo.toString();

		// 未阅标志
		msg.readed = true;

		msg.userdata = "";

		msg.ecid = Global.getInstance().getSettinfo().getEcid();

		// 消息是否为私聊
		msg.privatemsg = destImUser.isPrivate;

		// 消息是否加密
		msg.isencrypt = destImUser.isEncrypt ? 1 : 0;
		msg.terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;
		// Without YuntxConstant.isLogSuc, nothing is uploaded; the stored copy from
		// setMediaContent remains and the message is returned marked isimconnect=false.
		if (YuntxConstant.isLogSuc) {
			if (msg.isencrypt == 0) {
				startSend(msg, filepath);
			} else {
				EncryptAgent instance = EncryptAgent.getInstance();
				boolean isGroup = destImUser.isGroup;
				String peerAccount = destImUser.isGroup ? msg.group + ""
						: msg.receiver + "";
				instance.encryptFile(isGroup, peerAccount, filepath,
						new FhImDataEncryptListener() {

							@Override
							public void onFinish(String path) {
								startSend(msg, path);

							}

							@Override
							public void onFailed(String msg1) {
								mNotifier.notifyMsgSent(msg,
										5015, msg1);
							}
						});
			}
		} else {
			msg.isimconnect = false;
		}

		return msg;
	}

	/**
	 * Picks one of four routes. Without a thumbnail, a plain image is checked by hash and uploaded
	 * only if the server lacks it, and an encrypted one is encrypted and uploaded. With a
	 * thumbnail, the thumbnail is uploaded first and startSmallImageSend then sends the original.
	 * For a plain image with a thumbnail, the hash check runs first.
	 */
	private IMCommNormalMessage sendSmallImageFileToUser(
			final DialogKey destImUser, final String filepath,
			final String smallImage, String mimeType, String content) {

		final IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = 0;

		// 消息本地的发送序号
		msg.localseq = mLocalMsgSeq++;

		// 消息发送者uid
		msg.sender = mImNo;

		// 消息发送者姓名
		msg.senderName = GlobalConfig.user_displayname;
		// 消息接收者uid
		msg.receiver = destImUser.isGroup ? 0 : destImUser
				.getPeerId(mImNo);

		// 消息接收者姓名
		msg.receiverName = getUsername(msg.receiver);

		// 消息接收群
		msg.group = destImUser.isGroup ? destImUser.getGroupId() : 0;

		// 消息接收群
		msg.groupName = destImUser.isGroup ? FhimUtils
				.getGroupNameFromDB(FhimUtils.getLocStringGroupId(destImUser
						.getGroupId())) : null;

		// 消息的发送时间戳,单位为秒
		msg.time = System.currentTimeMillis() / 1000;

		// 消息媒体类型（txt表示文本，image表示图片)
		msg.mime = mimeType;

		// 消息内容
		msg.content = content;

		// 未阅标志
		msg.readed = true;

		msg.userdata = "";

		msg.ecid = Global.getInstance().getSettinfo().getEcid();

		// 消息是否为私聊
		msg.privatemsg = destImUser.isPrivate;

		// 消息是否加密
		msg.isencrypt = destImUser.isEncrypt ? 1 : 0;
		msg.terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;
		if (YuntxConstant.isLogSuc) {

			if (TextUtils.isEmpty(smallImage)) {
				if (msg.isencrypt == 0) {
					ImageContent image = ContentParser.getImage(msg);
					// mediaExists is asked about image.hash parsed from the content. A 200 skips
					// every upload and sends only the message.
					mCommService.mediaExists(image.hash,
							new IMCommCallbacks.DocExistsCallback() {

								@Override
								public void onResult(int result,
										String resuleMsg) {
									if (result == 200) {
										sendMsg(msg);
									} else {
										File file = new File(filepath);
										if (!file.exists()) {
											mNotifier.notifyToast("文件不存在");
										} else {
											startSend(msg, filepath);
										}
									}
								}
							});
				} else {
					EncryptAgent instance = EncryptAgent.getInstance();
					boolean isGroup = destImUser.isGroup;
					String peerAccount = destImUser.isGroup ? msg.group + ""
							: msg.receiver + "";
					instance.encryptFile(isGroup, peerAccount, filepath,
							new FhImDataEncryptListener() {

								@Override
								public void onFinish(String path) {
									startSend(msg, path);
								}

								@Override
								public void onFailed(String msg1) {
									mNotifier.notifyMsgSent(msg,
											5015, msg1);
								}
							});
				}
			} else {
				if (msg.isencrypt == 0) {
					ImageContent image = ContentParser.getImage(msg);
					mCommService.mediaExists(image.hash,
							new IMCommCallbacks.DocExistsCallback() {

								@Override
								public void onResult(int result,
										String resuleMsg) {
									if (result == 200) {
										sendMsg(msg);
									} else {
										File file = new File(filepath);
										if (!file.exists()) {
											mNotifier.notifyToast("文件不存在");
										} else {
											startSmallImageSend(msg, smallImage,
													destImUser, filepath);
										}
									}
								}
							});
				} else {
					// For encrypted messages with a thumbnail, the existence check is skipped. The
					// thumbnail upload starts at once, and only the original is encrypted later in
					// startSmallImageSend.
					startSmallImageSend(msg, smallImage, destImUser, filepath);
				}
			}
		} else {
			msg.isimconnect = false;
		}
		return msg;
	}

	/**
	 * Mirrors sendSmallImageFileToUser, with localEmoji in the role of the thumbnail file; the
	 * four routes are the same.
	 */
	private IMCommNormalMessage sendSmallEmojiFileToUser(
			final DialogKey destImUser, final String filepath,
			final String localEmoji, String mimeType, String content) {

		final IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = 0;

		// 消息本地的发送序号
		msg.localseq = mLocalMsgSeq++;

		// 消息发送者uid
		msg.sender = mImNo;

		// 消息发送者姓名
		msg.senderName = GlobalConfig.user_displayname;
		// 消息接收者uid
		msg.receiver = destImUser.isGroup ? 0 : destImUser
				.getPeerId(mImNo);

		// 消息接收者姓名
		msg.receiverName = getUsername(msg.receiver);

		// 消息接收群
		msg.group = destImUser.isGroup ? destImUser.getGroupId() : 0;

		// 消息接收群
		msg.groupName = destImUser.isGroup ? FhimUtils
				.getGroupNameFromDB(FhimUtils.getLocStringGroupId(destImUser
						.getGroupId())) : null;

		// 消息的发送时间戳,单位为秒
		msg.time = System.currentTimeMillis() / 1000;

		// 消息媒体类型（txt表示文本，image表示图片)
		msg.mime = mimeType;

		// 消息内容
		msg.content = content;

		// 未阅标志
		msg.readed = true;

		msg.userdata = "";

		msg.ecid = Global.getInstance().getSettinfo().getEcid();

		// 消息是否为私聊
		msg.privatemsg = destImUser.isPrivate;

		// 消息是否加密
		msg.isencrypt = destImUser.isEncrypt ? 1 : 0;
		msg.terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;
		if (YuntxConstant.isLogSuc) {

			if (TextUtils.isEmpty(localEmoji)) {
				if (msg.isencrypt == 0) {
					ImageContent image = ContentParser.getImage(msg);
					mCommService.mediaExists(image.hash,
							new IMCommCallbacks.DocExistsCallback() {

								@Override
								public void onResult(int result,
										String resuleMsg) {
									if (result == 200) {
										sendMsg(msg);
									} else {
										File file = new File(filepath);
										if (!file.exists()) {
											mNotifier.notifyToast("文件不存在");
										} else {
											startSend(msg, filepath);
										}
									}
								}
							});
				} else {
					EncryptAgent instance = EncryptAgent.getInstance();
					boolean isGroup = destImUser.isGroup;
					String peerAccount = destImUser.isGroup ? msg.group + ""
							: msg.receiver + "";
					instance.encryptFile(isGroup, peerAccount, filepath,
							new FhImDataEncryptListener() {

								@Override
								public void onFinish(String path) {
									startSend(msg, path);
								}

								@Override
								public void onFailed(String msg1) {
									mNotifier.notifyMsgSent(msg,
											5015, msg1);
								}
							});
				}
			} else {
				if (msg.isencrypt == 0) {
					ImageContent image = ContentParser.getImage(msg);
					mCommService.mediaExists(image.hash,
							new IMCommCallbacks.DocExistsCallback() {

								@Override
								public void onResult(int result,
										String resuleMsg) {
									if (result == 200) {
										sendMsg(msg);
									} else {
										File file = new File(filepath);
										if (!file.exists()) {
											mNotifier.notifyToast("文件不存在");
										} else {
											startSmallImageSend(msg, localEmoji,
													destImUser, filepath);
										}
									}
								}
							});
				} else {
					startSmallImageSend(msg, localEmoji, destImUser, filepath);
				}
			}
		} else {
			msg.isimconnect = false;
		}
		return msg;
	}

	/**
	 * Sends a code-only emoji without upload or encryption. The message goes to the server at
	 * once, and YuntxConstant.isLogSuc is not consulted here.
	 */
	private IMCommNormalMessage sendFhEmojiFileToUser(DialogKey destImUser,
			String mimeType, Object contentInfo) {
		final IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = 0;

		// 消息本地的发送序号
		msg.localseq = mLocalMsgSeq++;

		// 消息发送者uid
		msg.sender = mImNo;

		// 消息发送者姓名
		msg.senderName = GlobalConfig.user_displayname;
		// 消息接收者uid
		msg.receiver = destImUser.isGroup ? 0 : destImUser.getPeerId(mImNo);

		// 消息接收者姓名
		msg.receiverName = getUsername(msg.receiver);

		// 消息接收群
		msg.group = destImUser.isGroup ? destImUser.getGroupId() : 0;

		// 消息接收群
		msg.groupName = destImUser.isGroup ? FhimUtils
				.getGroupNameFromDB(FhimUtils.getLocStringGroupId(destImUser
						.getGroupId())) : null;

		// 消息的发送时间戳,单位为秒
		msg.time = System.currentTimeMillis() / 1000;

		// 消息媒体类型（txt表示文本，image表示图片)
		msg.mime = mimeType;

		// 消息内容
		msg.content = contentInfo.toString();

		// 未阅标志
		msg.readed = true;

		msg.userdata = "";

		msg.ecid = Global.getInstance().getSettinfo().getEcid();

		// 消息是否为私聊
		msg.privatemsg = destImUser.isPrivate;

		// 消息是否加密
		msg.isencrypt = destImUser.isEncrypt ? 1 : 0;
		msg.terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;

		onSendFileToUser_FileOK(msg);

		return msg;
	}

	/**
	 * Uploads one media file and, on success, patches the content with the server task id as hash
	 * and the returned slices. For example, slices {"a","b"} become "a,b". Only then is the
	 * message sent. Any file under the tmp folder is deleted once the upload ends, whether it
	 * succeeded or not.
	 */
	private void startSend(final IMCommNormalMessage msg,
			final String filepathForSend) {

		mCommService.uploadMedia(filepathForSend, new IMCommUploadListener() {
			public void onUploadProcess(String taskid, long totalbytes,
					long byteswritten) {
				mNotifier.notifyMsgSendProgress(msg, taskid, totalbytes,
						byteswritten);
			}

			public void onUploadFinished(String taskid, int errcode,
					String errmsg, String[] slice) {
				Log.d(TAG, "onUploadFinished taskId=" + taskid + ", result="
						+ errcode + ", err=" + errmsg);

				if (filepathForSend.startsWith(mTmpStorePath)) {
					File tmpFile = new File(filepathForSend);
					tmpFile.delete();
				}

				if (errcode == 200) {
					// ContentParser.getMimeType gives a numeric type. Types 2 and 13 are patched
					// as images and 4 as voice; the default branch returns without sending and
					// without notifying listeners.
					int mimeType = ContentParser.getMimeType(msg);
					switch (mimeType) {
					case 2:
						ImageContent imageInstance = ImageContent
								.parseContent(msg.content);
						imageInstance.hash = taskid;

						// 图片的分片信息,用","切分开
						imageInstance.imageslices = IMUtil.join(slice, ",");
						msg.content = imageInstance.toString();
						break;

					case 4:
						VoiceContent voiceInstance = VoiceContent
								.parseContent(msg.content);
						voiceInstance.hash = taskid;
						voiceInstance.voiceslices = IMUtil.join(slice, ",");
						msg.content = voiceInstance.toString();
						break;

					case 13:
						ImageContent file = ContentParser.getImage(msg);
						file.hash = taskid;
						file.imageslices = IMUtil.join(slice, ",");
						msg.content = file.toString();
						break;
					default:
						// 其他类型上传后不发送消息
						return;
					}

					onSendFileToUser_FileOK(msg);
				} else {
					// Failed uploads reach listeners through notifyMsgSent with the upload error
					// code, so the message can be shown as failed.
					mNotifier.notifyMsgSent(msg, errcode, "上传文件失败");
				}
			}
		});
	}

	/**
	 * Uploads the thumbnail without progress reports and without writing its task id or slices
	 * into the content. After a 200 for types 2 or 13, it starts the upload of the original
	 * through startSend, encrypting it first when the message is encrypted. Other types stop here.
	 */
	private void startSmallImageSend(final IMCommNormalMessage msg,
			final String filepathForSend, final DialogKey destImUser,
			final String filepath) {

		mCommService.uploadMedia(filepathForSend, new IMCommUploadListener() {
			public void onUploadProcess(String taskid, long totalbytes,
					long byteswritten) {
			}

			public void onUploadFinished(String taskid, int errcode,
					String errmsg, String[] slice) {
				Log.d(TAG, "onUploadFinished taskId=" + taskid + ", result="
						+ errcode + ", err=" + errmsg);

				if (filepathForSend.startsWith(mTmpStorePath)) {
					File tmpFile = new File(filepathForSend);
					tmpFile.delete();
				}
				if (errcode == 200) {
					int mimeType = ContentParser.getMimeType(msg);
					switch (mimeType) {
					case 2:
					case 13:
						// 缩略图上传成功后再上传原图
						if (msg.isencrypt == 0) {
							startSend(msg, filepath);
						} else {
							EncryptAgent instance = EncryptAgent
									.getInstance();
							boolean isGroup = destImUser.isGroup;
							String peerAccount = destImUser.isGroup ? msg.group
									+ ""
									: msg.receiver + "";
							instance.encryptFile(isGroup, peerAccount, filepath,
									new FhImDataEncryptListener() {

										@Override
										public void onFinish(String path) {
											startSend(msg, path);
										}

										@Override
										public void onFailed(String msg1) {
											mNotifier.notifyMsgSent(msg,
													5015, msg1);
										}
									});
						}
						break;
					default:
						break;
					}

				} else {
					mNotifier.notifyMsgSent(msg, errcode, "上传文件失败");
				}
			}
		});
	}

	/**
	 * Splits a name into base and extension around a trailing "(n)" and returns n, or -1. For
	 * example, "report(3).pdf" gives ["report", ".pdf"] and 3. "report.pdf" gives ["report",
	 * ".pdf"] and -1. "a(x).pdf" fails to parse and falls back to ["a(x)", ".pdf"] and -1.
	 * "readme" gives ["readme", ""]. A "(" at index 0 does not count, because bStart must be
	 * greater than 0.
	 */
	private static int getFilenameSuffixNumber(String filename, String[] basename) {
		int bStart = filename.lastIndexOf('(');
		int bEnd = filename.lastIndexOf(").");
		int num = -1;

		// bEnd is the index of ')' in ")."; substring(bEnd + 1) therefore keeps the leading dot of
		// the extension.
		if (bStart > 0 && bEnd > 0 && bEnd > bStart) {
			String str = filename.substring(bStart + 1, bEnd);

			try {
				basename[0] = filename.substring(0, bStart);
				basename[1] = filename.substring(bEnd + 1);
				num = Integer.parseInt(str);
			} catch (Exception e) {
				bEnd = filename.lastIndexOf('.');
				basename[0] = filename.substring(0,
						bEnd > 0 ? bEnd : filename.length());
				basename[1] = filename.substring(bEnd > 0 ? bEnd : filename
						.length());
				num = -1;
			}
		} else {
			bEnd = filename.lastIndexOf('.');
			basename[0] = filename.substring(0, bEnd > 0 ? bEnd
					: filename.length());
			basename[1] = filename.substring(bEnd > 0 ? bEnd : filename
					.length());
			num = -1;
		}
		return num;
	}

	/**
	 * Returns filename unchanged if it is free in savePath. Otherwise it tries base(1)ext up to
	 * base(99)ext and returns the first free one. Any existing number is stripped and ignored, so
	 * "report(3).pdf" is followed by "report(1).pdf" if that is free. After 99 taken names, a
	 * fixed marker name is returned as is.
	 */
	private String getNotUsedFilename(String savePath, String filename) {
		File f = new File(savePath, filename);
		if (f.exists()) {
			String str[] = new String[2];
			getFilenameSuffixNumber(filename, str);

			for (int i = 1; i < 100; ++i) {
				String tmp = str[0] + "(" + i + ")" + str[1];
				File sfSqliteFile = new File(savePath, tmp);
				if (!sfSqliteFile.exists()) {
					filename = tmp;
					return filename;
				}
			}

			filename = str[0] + "(太多了)" + str[1];
		}
		return filename;
	}

	/*******************************************************************************
	 * hanlde event from other module
	 *******************************************************************************/

	// 收取文件
	public void downloadDocument(final YuntxBaseMsg notice,
			final String savaPath, final DocumentContent doc,
			DocumentDownloadListener downloadListener) {
		// Marks the message id as downloading in FhimMessageListener.fileDownloadingMap before
		// starting; this method does not clear the mark. Data is written to savaPath plus
		// ".downloading" and only moved to savaPath on success. For example, "/d/a.pdf" downloads
		// to "/d/a.pdf.downloading".
		FhimMessageListener.fileDownloadingMap.put(
				Long.parseLong(notice.getMessageid()), true);

		final String localFilepath = savaPath;
		final String tmpFilepath = localFilepath + ".downloading";
		final DocumentDownloadListener listener = downloadListener;
		mCommService.downloadDocument(Long.parseLong(notice.getMessageid()),
				doc.fileid, doc.filesize, doc.slicenum, tmpFilepath,
				new IMCommDownloadListener() {

					@Override
					public void onDownloadProcess(final String docid,
							final long totalbytes, final long byteswritten) {
						listener.DownloadProgress(doc.fileid, doc.filename,
								localFilepath, doc.filesize, byteswritten);
					}

					@Override
					public void onDownloadFinished(final String docid,
							final int errcode, final String errmsg) {
						if (errcode == 200) {
							// Plain files are renamed into place. Encrypted files are first
							// renamed to the ".downloadingenc" name, e.g.
							// "/d/a.pdf.downloadingenc", and then decrypted into savaPath.
							if (notice.getIsencrypt() == 0) {
								new File(tmpFilepath).renameTo(new File(
										localFilepath));
								if (listener != null) {
									listener.DocumentDownloadListener_onDownloadResult(
											errcode, docid, doc.filename,
											doc.filesize);
								}
							} else {
								// 加密文件
								String tmpEncryptedFilepath = tmpFilepath
										+ "enc";
								new File(tmpFilepath).renameTo(new File(
										tmpEncryptedFilepath));
								// The key id is the group id parsed from the session id for group
								// messages and the sender otherwise. When the sender is the
								// current login name, the group id from the session id is passed
								// instead of keyId.
								String keyId = "";
								if (YuntxImUtil.isGroupMessage(notice
										.getSessionid())) {
									keyId = FhimUtils
											.getLongGroupId(notice
													.getSessionid()) + "";
								} else {
									keyId = notice.getFrom();

								}
								EncryptAgent.getInstance()
										.decryptFile(
												YuntxImUtil
														.isGroupMessage(notice
																.getSessionid()),
												notice.getFrom()
														.equals(com.welmerex.util.IMUtil
																.getMineLoginName()) ? FhimUtils
														.getLongGroupId(notice
																.getSessionid()) + ""
														: keyId,
												tmpEncryptedFilepath,
												localFilepath,
												new FhImDataEncryptListener() {

													@Override
													public void onFinish(
															String path) {
														if (listener != null) {
															listener.DocumentDownloadListener_onDownloadResult(
																	errcode,
																	docid,
																	doc.filename,
																	doc.filesize);
														}
													}

													@Override
													public void onFailed(
															String msg) {
														if (listener != null) {
															// Decryption failure reaches the listener as code
															// 5015, not as the download's 200.
															listener.DocumentDownloadListener_onDownloadResult(
																	5015,
																	docid,
																	doc.filename,
																	doc.filesize);
														}
													}

												});
							}
						} else {
							if (listener != null) {
								listener.DocumentDownloadListener_onDownloadResult(
										errcode, docid, doc.filename,
										doc.filesize);
							}
						}
					}
				});
	}

	/**
	 * Cancels the transfer by file id and records 5014 in DocumentManager, so getDocTransferStatus
	 * reflects the cancellation.
	 */
	public void cancelDownloadDocument(DocumentContent doc) {
		mCommService.cancelDocDownload(doc.fileid);
		mDocMng.setDownloadResult(doc.fileid, 5014);
	}

	/**
	 * Upload counterpart of the cancel above; it records 5010.
	 */
	public void cancelUploadDocument(DocumentContent doc) {
		mCommService.cancelDocUpload(doc.fileid);
		mDocMng.setUploadResult(doc.fileid, 5010);
	}

	/**
	 * Cancels by message id only; unlike the DocumentContent overloads, nothing is recorded in
	 * DocumentManager.
	 */
	public void cancelUploadDocument(String messageid) {

		mCommService.cancelDocUpload(messageid);

	}

	public void cancelDownloadDocument(String messageid) {

		mCommService.cancelDocDownload(messageid);

	}

	/*****************************************************************************************************/
	// media file
	public void downloadMedia(IMCommNormalMessage msg1,
			final String filePath, String fileId,
			long filesize, String slices,
			final IMStoreCallback.DownloadCallback callback) {
		// Reports 200 at once, without network, when a non-empty file already exists at filePath.
		// Otherwise it downloads into a fresh temporary file in the tmp folder, such as
		// "tmp123.download". If that file cannot be created, it reports 5009.
		final IMCommNormalMessage msg = msg1;

		final String mediaPath = filePath;
		final File mediaFile = new File(mediaPath);
		if (mediaFile.exists() && mediaFile.length() > 0) {
			callback.onFinished(200, "already in store");
		} else {
			File tmpFolder = new File(mTmpStorePath);
			File tmpFile = null;
			try {
				tmpFile = File.createTempFile("tmp", ".download", tmpFolder);
			} catch (IOException e) {
				e.printStackTrace();
				callback.onFinished(5009,
						"create tmp file fail");
				return;
			}

			final String tmpFilePath = tmpFile.getAbsolutePath();

			// The slice hashes arrive as one comma-joined string; for example, "h1,h2" becomes two
			// hashes for the download request.
			String[] hashs = slices.split(",");
			mCommService.downloadMedia(fileId, filesize, hashs, tmpFilePath,
					new IMCommDownloadListener() {

						@Override
						public void onDownloadProcess(String taskId,
								long totalBytes, long writtenBytes) {
							Log.d(TAG, "file " + taskId + " download "
									+ writtenBytes + "bytes");
							callback.onProgress(msg, taskId, totalBytes,
									writtenBytes);
						}

						@Override
						public void onDownloadFinished(String taskid,
								int errcode, String errmsg) {
							// 下载成功
							if (errcode == 200) {
								onDownloadFileOK(msg, mediaPath, tmpFilePath,
										new FhImDataEncryptListener() {

											@Override
											public void onFinish(String path) {
												// onDownloadFileOK reports its status code as a
												// string, e.g. "200" or "5015", which is turned back
												// into the integer code here with an empty message.
												callback.onFinished(
														Integer.valueOf(path),
														"");
											}

											@Override
											public void onFailed(String msg) {
												callback.onFinished(
														Integer.valueOf(msg), "");

											}
										});
							} else {
								// 下载失败
								callback.onFinished(errcode, errmsg);
							}
						}
					});
		}
	}

	/**
	 * Moves a finished temporary download into mediaPath. The old target is deleted first so the
	 * rename can succeed; a failed rename reports 5009. Encrypted files are decrypted from the
	 * temporary file into mediaPath. The key id is the group id for group messages; otherwise it
	 * is the receiver when this login sent the message and the sender when it was received.
	 */
	private void onDownloadFileOK(IMCommNormalMessage msg, String mediaPath,
			String tmpFilePath, final FhImDataEncryptListener listener) {
		File mediaFile = new File(mediaPath);
		File tmpFile = new File(tmpFilePath);
		if (mediaFile.exists()) {
			mediaFile.delete();
		}

		if (msg.isencrypt == 0) {
			if (!tmpFile.renameTo(mediaFile)) {
				listener.onFailed(5009 + "");
			} else {
				listener.onFinish(200 + "");
			}
		} else {
			// 加密文件
			String peerAccount;
			if ((msg.sender + "")
					.equals(com.welmerex.util.IMUtil.getMineLoginName())) {
				peerAccount = msg.receiver + "";
			} else {
				peerAccount = msg.sender + "";
			}
			EncryptAgent instance = EncryptAgent.getInstance();
			boolean isGroup = msg.group != 0;
			instance.decryptFile(isGroup,
					(msg.group == 0) ? peerAccount : msg.group + "",
					tmpFilePath, mediaPath, new FhImDataEncryptListener() {

						@Override
						public void onFinish(String path) {
							listener.onFinish(200 + "");
						}

						@Override
						public void onFailed(String msg1) {
							listener.onFailed(5015 + "");
						}
					});
		}
	}

	/**
	 * Final stage of every file send: the message is sent and the server-assigned msgid is stored
	 * before listeners are told.
	 */
	private void onSendFileToUser_FileOK(final IMCommNormalMessage msg) {
		mCommService.sendMsg(msg, new IMCommCallbacks.SendMsgCallback() {
			@Override
			public void onResult(int result, String resultmsg, long msgid) {
				msg.msgid = msgid;
				mNotifier.notifyMsgSent(msg, result, resultmsg);
			}
		});
	}

	public void setMsgReaded(final long msgid) {
		mMsgMng.setMsgReaded(msgid);
	}

	public void setDialogReaded(String sessionid) {
		mDialogMng.setDialogReaded(sessionid);
	}

	/**
	 * Forwards the status query; the callback is given the caller's own ids array alongside the
	 * per-id results. A null callback drops the result.
	 */
	public void getOnlineStatus(final int[] ids,
			final IMStoreCallback.GetOnlineStatusCallback callback) {
		mCommService.getOnlineStatus(ids,
				new IMCommCallbacks.GetOnlineStatusCallback() {

					@Override
					public void onResult(int result, String message,
							int[] online_status, int[] presence_int,
							String[] presence_str) {
						if (callback != null)
							callback.onResult(result, message, ids,
									online_status, presence_int, presence_str);
					}
				});
	}

	public void setMaxSecondsInBackground(int seconds) {
		mConnectivityMng.setMaxSecondsInBackground(seconds);
	}

	/*******************************************************************************
	 * 注册实现IMCommEventListener中的接口函数, 负责把底层事件换成IMStoreListener里的事件处理, 需要执行的动作
	 *******************************************************************************/

	@Override
	public void IMComm_onConnecting() {
		// A new connection attempt clears the kickoff flag, so isOnline can become true again once
		// the socket is up.
		System.out.println("====connecting");
		mIsKickoff = false;
		mNotifier.notifyConnecting();
	}

	@Override
	public void IMComm_onConnectResult(boolean success) {

		System.out.println("====connect result " + success);
		mNotifier.notifyConnectResult(success);

	}

	@Override
	public void IMComm_onConnectionClosed() {
		System.out.println("====connection closed");
		mNotifier.notifyConnectionClosed();
		mConnectivityMng.onConnectionClosed();

	}

	@Override
	public void IMComm_onLoginResult(int result, String message) {

		// Listeners hear every login result. Only a 200 clears the kickoff flag, starts offline
		// message sync, refreshes online status and tells ConnectivityMng the connection is up.
		mNotifier.notifyLoginResult(result, message);

		if (result == 200) {
			mIsKickoff = false;
			mMsgMng.syncOfflineMsg();

			mNotifier.notifyOnlineStatusChanged();
			mConnectivityMng.onConnected();
		}
	}

	@Override
	public void IMComm_onKickOff(String reason) {
		System.out.println("====kickoff");
		// After a kickoff, isOnline stays false even while the websocket remains connected.
		mIsKickoff = true;
		mNotifier.notifyKickoff(reason);
	}

	public void IMComm_onNormalMessage(IMCommNormalMessage msg) {
		System.out.println("fhimOnMessage10");
		// Listeners are notified before processMsg marks the message read or updates
		// mLastReceivedMsg.
		mNotifier.notifyNewMsgWithMsg(msg);
		processMsg(msg);
	}

	@Override
	public void IMComm_onGroupMemberChanged(long groupid) {
		// Only positive group ids trigger a sync, and the sync covers the whole group list rather
		// than the one group.
		if (groupid > 0) {
			mGroupMng.startSyncFromServer();
		}
	}

	public void IMComm_onOnlineStatusChanged() {
		System.out.println("fhimOnMessage11");
		mNotifier.notifyOnlineStatusChanged();
	}

	public void IMComm_onMsgReaded(int whoRead, long[] msgids) {
		// Each id is marked read locally, then listeners get one notification for the whole array.
		for (int i = 0; i < msgids.length; i++) {
			mMsgMng.setMsgReaded(msgids[i]);
		}
		mNotifier.notifyMsgReadedChanged(whoRead, msgids);
	}

	public void IMComm_onInputStatusChanged(int who, int status) {
		mNotifier.notifyMsgInput(who, status);
	}

	public void IMComm_onSeltOtherStatus(int pc, int mobile, int mobileforward) {
		mNotifier.notifySeltStatus(pc, mobile, mobileforward);

	}

	public void IMComm_onHeartbeat() {
		mConnectivityMng.onReceiveHeartbeat();
	}

	/**
	 * Keeps the highest msgid across the current value and the batch. For example, current 50 and
	 * a batch of 40, 70, 60 leave 70. An empty batch with no earlier message creates a blank
	 * placeholder so later reads of mLastReceivedMsg find an object. Listeners always get the
	 * batch afterwards.
	 */
	void processOfflineMsgs(List<IMCommNormalMessage> msgs) {

		for (IMCommNormalMessage msg : msgs) {
			if (mLastReceivedMsg == null) {
				mLastReceivedMsg = msg;
			}
			if (msg.msgid > mLastReceivedMsg.msgid) {
				mLastReceivedMsg = msg;
			}
		}

		if (msgs.size() == 0 && mLastReceivedMsg == null) {
			mLastReceivedMsg = new IMCommNormalMessage();
		}

		// The string of a long is never empty, so the only real condition is that the id is not 0;
		// an id of 0 is never persisted.
		if (StringUtils.isNotEmpty(mLastReceivedMsg.msgid + "")
				&& !"0".equals(mLastReceivedMsg.msgid + "")) {
			SystemConfig.instance().setStrConfig(
					SystemConfig.SysCfgItems.LOCMAX_MESSAGEID,
					mLastReceivedMsg.msgid + "");
		}

		mNotifier.notifyGetOfflineMsgs(msgs);
	}

	/**
	 * Single-message form of the maximum rule in processOfflineMsgs. A message with a lower id
	 * than the stored one leaves it unchanged, but the stored id is still written again.
	 */
	private void setLastReceivedMsg(IMCommNormalMessage msg) {
		if (mLastReceivedMsg == null) {
			mLastReceivedMsg = msg;
		}
		if (msg.msgid > mLastReceivedMsg.msgid) {
			mLastReceivedMsg = msg;
		}
		if (StringUtils.isNotEmpty(mLastReceivedMsg.msgid + "")
				&& !"0".equals(mLastReceivedMsg.msgid + "")) {
			SystemConfig.instance().setStrConfig(
					SystemConfig.SysCfgItems.LOCMAX_MESSAGEID,
					mLastReceivedMsg.msgid + "");
		}
	}

	private void processMsg(IMCommNormalMessage msg) {

		// Messages this account sent from a mobile terminal are marked read on arrival.
		if (msg.sender == mImNo && msg.terminalType == IMCommNormalMessage.TERMINALTYPE_MOBILE) {
			msg.readed = true;
		}
		setLastReceivedMsg(msg);
		Log.e("StoreImpl", "save=============end");
	}

	/*******************************************************************************
	 * discussion group relative process
	 *******************************************************************************/

	public List<GroupEntity> getGroups() {
		return mGroupMng.getGroups();
	}

	public GroupEntity getGroupInfo(long groupId) {
		return mGroupMng.getGroupInfo(groupId);
	}

	/**
	 * The callback gets the group id rather than the server text; a null callback is allowed.
	 */
	public void reqSetGroupProp(final long groupId, String name, String prop,
			final IMStoreCallback.SetGroupNameCallback callback) {

		mCommService.setGroupProp(groupId, name, prop,
				new IMCommCallbacks.SetGroupNameCallback() {
					@Override
					public void onResult(int result, String msg) {
						if (callback != null)
							callback.onResult(result, groupId);
					}
				});
	}

	public void reqSetGroupOwner(final long groupId, String name,
			String owner, String prop,
			final IMStoreCallback.SetGroupNameCallback callback) {

		mCommService.setGroupOwner(groupId, name, owner, prop,
				new IMCommCallbacks.SetGroupNameCallback() {
					@Override
					public void onResult(int result, String msg) {
						if (callback != null)
							callback.onResult(result, groupId);
					}
				});
	}
	
	/**
	 * Issues the same setGroupOwner request as reqSetGroupOwner, with the same arguments and
	 * callback handling.
	 */
	public void reqDisToGroup(final long groupId, String name,
			String owner, String prop,
			final IMStoreCallback.SetGroupNameCallback callback) {

		mCommService.setGroupOwner(groupId, name, owner, prop,
				new IMCommCallbacks.SetGroupNameCallback() {
					@Override
					public void onResult(int result, String msg) {
						if (callback != null)
							callback.onResult(result, groupId);
					}
				});
	}

	/**
	 * After a 200, only this group's details are refreshed from the server.
	 */
	public void reqAddGroupMember(final long groupId, final int[] members,
			final IMStoreCallback.GroupAddMemberCallback callback) {

		mCommService.addGroupMember(groupId, members,
				new IMCommCallbacks.AddGroupMemberCallback() {
					@Override
					public void onResult(int result, String msg) {
						if (callback != null)
							callback.onGroupAddMember(result, groupId);

						if (result == 200) {
							mGroupMng.getGroupInfoFromServerAnve(groupId);
						}
					}
				});
	}

	/**
	 * After a 200, the full group list is re-synced if this account is among the removed members.
	 * Otherwise only this group is refreshed.
	 */
	public void reqRemoveGroupMember(final long groupId, final int[] members,
			final IMStoreCallback.GroupRemoveMemberCallback callback) {

		mCommService.removeGroupMember(groupId, members,
				new IMCommCallbacks.RemoveGroupMemberCallback() {
					@Override
					public void onResult(int result, String msg) {
						if (callback != null)
							callback.onGroupRemoveMember(result, groupId);

						if (result == 200) {
							// 自己被移出群时重新同步群列表
							if (IMUtil.containsValue(members,
									IMStoreServiceImpl.this.mImNo)) {
								mGroupMng.startSyncFromServer();
							} else {
								mGroupMng.getGroupInfoFromServerAnve(groupId);
							}
						}
					}
				});
	}

	public void reqDeleteGroup(final long groupId,
			final IMStoreCallback.DeleteGroupCallback callback) {
		mCommService.deleteGroup(groupId,
				new IMCommCallbacks.DeleteGroupCallback() {

					@Override
					public void onResult(int result, String msg) {
						if (callback != null)
							callback.onResult(result, groupId);
						if (result == 200) {
							// A deleted group disappears from the local list through a full
							// re-sync rather than a local removal.
							mGroupMng.startSyncFromServer();
						}
					}
				});
	}


	public void reqSetGroupBlockStatus(final long groupId,
			final int blockStatus,
			final IMStoreCallback.SetGroupBlockStatusCallback callback) {
		mCommService.setGroupBlockStatus(groupId, blockStatus,
				new IMCommCallbacks.SetGroupBlockStatusCallback() {

					@Override
					public void onResult(int result, String msg) {
						// The local block status changes only after the server accepts it. The
						// callback is invoked without a null check, so callers must pass one.
						if (result == 200) {
							mGroupMng.setGroupBlockStatus(groupId, blockStatus);
						}
						callback.onResult(result, groupId);
					}
				});
	}

	public int getGroupBlockStatus(long groupId) {
		return mGroupMng.getGroupBlockStatus(groupId);
	}

	public void reqCreateGroup(boolean autoName, String name, int[] members,
			int type, String prop, String otherUser,
			final IMStoreCallback.GroupCreateCallback callback) {

		// The callback is required and is called before the new group's details are fetched on
		// success.
		mCommService.createGroup(autoName, name, members, type, prop, otherUser,
				new IMCommCallbacks.CreateGroupCallback() {

					@Override
					public void onResult(int result, String msg, long groupId) {
						callback.onGroupCreateResult(result, groupId);

						if (result == 200) {
							mGroupMng.getGroupInfoFromServerAnve(groupId);
						}
					}
				});
	}

	public void getGroups(final IMCommCallbacks.GetGroupsCallback callback) {
		mCommService.getGroups(callback);
	}

	public void getGroupDetail(final long groupId,
			final IMCommCallbacks.GetGroupInfoCallback callback) {
		mCommService.getGroupInfo(groupId, callback);
	}

	public void sendInputStatus(final int peerId, final boolean isOk,
			final IMCommCallbacks.InputStatusCallback callback) {
		mCommService.sendInputStatus(peerId, isOk, callback);
	}

	public void setSeltMsgRead(final long[] msgids,
			final IMCommCallbacks.SetMsgReadedCallback callback) {
		// Null or empty id arrays are ignored, and in that case the callback is never invoked.
		if (msgids != null && msgids.length > 0) {
			mCommService.setMsgReaded(msgids, callback);
		}
	}

	public void docExists(final String fileid,
			final IMCommCallbacks.DocExistsCallback callback) {
		mCommService.docExists(fileid, callback);
	}

	/**
	 * Static map from dialog key text plus message id to the localseq given to that batch item by
	 * getmsgContents; it is shared by all instances and read back in asySetContent.
	 */
	private static HashMap<String, Long> moreMessageLocal = new HashMap<String, Long>();
	private static List<YuntxBaseMsg> moreBaseMsgsList = new ArrayList<YuntxBaseMsg>();
	/**
	 * Per-dialog count of batch items still outstanding, set to the batch size by
	 * sendMoreMessageToUser and lowered by changeMoreMessage.
	 */
	private HashMap<String, Integer> moreMessageHasDo = new HashMap<String, Integer>();
	private HashMap<String, String> moreMessageContent = new HashMap<String, String>();
	private HashMap<String, IMCommNormalMessage> moreMessageIMComm = new HashMap<String, IMCommNormalMessage>();

	/**
	 * Lowers the outstanding count on the UI thread, but never below 1. For example, 3 goes to 2
	 * and then 1, and at 1 the check 1 - 1 > 0 fails, so it stays 1.
	 */
	private void changeMoreMessage(final String dialog) {
		IMCommService.instance.runOnUI(new Runnable() {
			@Override
			public void run() {
				if (moreMessageHasDo.containsKey(dialog)) {
					Integer gg = moreMessageHasDo.get(dialog);
					if (gg - 1 > 0) {
						moreMessageHasDo.put(dialog, new Integer(gg - 1));
					}
				}
			}
		});
	}

	/**
	 * 批量发送消息
	 * 
	 * @param dialog
	 * @param baseMsgsList
	 * @return
	 */
	public IMCommNormalMessage sendMoreMessageToUser(final DialogKey dialog,
			List<YuntxBaseMsg> baseMsgsList) {
		// Sends a list of stored messages as one batch envelope with localseq 0. Each item gets
		// its own localseq inside msgContents. The batch result reaches listeners through
		// notifyMoreMsgSent with the server's array.
		final IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = 0;

		// 消息本地的发送序号
		msg.localseq = 0;

		// 消息发送者uid
		msg.sender = mImNo;

		// 消息发送者姓名
		msg.senderName = GlobalConfig.user_displayname;

		// 消息接收者uid
		msg.receiver = dialog.isGroup ? 0 : dialog.getPeerId(mImNo);

		// 消息接收者姓名
		msg.receiverName = getUsername(msg.receiver);

		// 消息接收群
		msg.group = dialog.isGroup ? dialog.getGroupId() : 0;

		// 消息接收群
		msg.groupName = dialog.isGroup ? FhimUtils
				.getGroupNameFromDB(FhimUtils.getLocStringGroupId(dialog
						.getGroupId())) : null;

		// 消息的发送时间戳,单位为毫秒
		msg.time = System.currentTimeMillis();

		// 未阅标志
		msg.readed = true;

		// 消息是否为私聊
		msg.privatemsg = dialog.isPrivate;
		/**
		 * 组消息
		 */
		msg.msgContents = getmsgContents(dialog, baseMsgsList);
		// Without YuntxConstant.isLogSuc, the envelope is not sent and is marked
		// isimconnect=false, but the bookkeeping below still runs.
		msg.terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;
		if (YuntxConstant.isLogSuc) {
			mCommService.sendMoreMsg(msg, new IMCommCallbacks.SendMoreMsgCallback() {

				@Override
				public void onResult(int result, String resultmsg, long msgid,
						JsonArray msgArray) {
					msg.msgid = msgid;
					mNotifier.notifyMoreMsgSent(msg, result, resultmsg,
							msgArray);

				}
			});
		} else {
			msg.isimconnect = false;
		}
		// Per-dialog bookkeeping is keyed by dialog.toString(). A second batch to the same dialog
		// replaces the first one's count and envelope, and the static list is replaced outright.
		moreMessageHasDo.put(dialog.toString(), baseMsgsList.size());
		moreMessageIMComm.put(dialog.toString(), msg);
		moreBaseMsgsList = baseMsgsList;
		asySetContent(dialog, baseMsgsList);
		return msg;
	}

	/**
	 * Must run after getmsgContents, because it reads the localseq stored under dialog text plus
	 * message id. Only text items (body type 1) are processed; other types are skipped.
	 */
	private void asySetContent(DialogKey dialog, List<YuntxBaseMsg> baseMsgsList) {
		String target = dialog.isGroup ? "g" + dialog.getGroupId() : ""
				+ dialog.getPeerId(mImNo);

		for (YuntxBaseMsg baseMsg : baseMsgsList) {
			switch (baseMsg.getMessagebodytype()) {
			case 1: {
				// 文本
				Long localseq = moreMessageLocal
						.get(dialog.toString() + baseMsg.getMessageid());
				StringBuilder msgContent = new StringBuilder(256);
				msgContent.append("{").append("localseq:").append(localseq);
				msgContent.append(",")
						.append("mime:")
						.append(getMessageType(baseMsg.getMessagebodytype()));
				msgContent.append(",").append("content:")
						.append(Utils.base64Encode(setMoreMessageContent(baseMsg)));
				msgContent.append(",").append("userdata:")
						.append(baseMsg.getUserdata());
				msgContent.append(",").append("isencrypt:")
						.append(0);
				msgContent.append(",").append("msgid:")
						.append(baseMsg.getMessageid());
				msgContent.append("}");
			}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Builds the batch array one item per message. For two items it gives
	 * [{localseq:N,mime:"txt",content:"...",userdata:"",isencrypt:0},{localseq:N+1,...}]. Keys are
	 * written without quotes, while values go through gson.toJson, which quotes and escapes them.
	 * Content is the base64 of setMoreMessageContent, and isencrypt is always 0.
	 */
	private String getmsgContents(DialogKey dialog, List<YuntxBaseMsg> list) {
		StringBuilder msgContent = new StringBuilder(256);
		msgContent.append("[");
		for (int i = 0; i < list.size(); i++) {
			StringBuilder msgContents = new StringBuilder(256);
			// Each item uses up one value of the shared counter. The value stored in
			// moreMessageLocal is mLocalMsgSeq - 1, which is exactly the one just appended.
			msgContents.append("{").append("localseq:").append(mLocalMsgSeq++);

			moreMessageLocal.put(dialog.toString()
					+ list.get(i).getMessageid(), mLocalMsgSeq - 1);
			msgContents.append(","
					+ "mime:"
					+ IMCommNormalMessage.gson.toJson(getMessageType(list
							.get(i).getMessagebodytype())));
			msgContents.append(","
					+ "content:"
					+ IMCommNormalMessage.gson
							.toJson(Utils
									.base64Encode(setMoreMessageContent(list.get(i)))));

			msgContents.append(","
					+ "userdata:"
					+ (TextUtils.isEmpty(list.get(i).getUserdata()) ? IMCommNormalMessage.gson
							.toJson("") : IMCommNormalMessage.gson.toJson(list
							.get(i).getUserdata())));

			msgContents.append(",").append("isencrypt:")
					.append(0);
			msgContents.append("}");
			// A comma follows every item except the last, so the closing bracket does not follow a
			// separator.
			if (i != list.size() - 1) {
				msgContents.append(",");
			}
			msgContent.append(msgContents);
		}
		msgContent.append("]");
		return msgContent.toString();
	}

	// 更新
	public void changgeContent(DialogKey dialog, YuntxBaseMsg baseMsg,
			String content) {

		String moreContent = moreMessageContent.get(dialog.toString());
		JsonElement jelement = new JsonParser().parse(moreContent);
		JsonObject jobject = jelement.getAsJsonObject();
		JsonArray jarray = jobject.getAsJsonArray();
	}

	/**
	 * Only body types 1 and 25 return false; every other type, known or not, returns true.
	 */
	private boolean needEncrypt(int mime) {
		boolean needEncrypted = true;
		if (1 == mime || 25 == mime) {
			needEncrypted = false;
		}
		return needEncrypted;
	}

	/**
	 * Text types 1 and 25 return the message text. The listed media types return the remote path.
	 * Any other type returns an empty string, which then becomes an empty base64 payload.
	 */
	private String setMoreMessageContent(YuntxBaseMsg baseMsg) {
		String content = "";

		switch (baseMsg.getMessagebodytype()) {
		case 1: {

			content = baseMsg.getText();
		}
			break;

		case 2: {

			content = baseMsg.getRemotepath();
		}
			break;

		case 3: {

			content = baseMsg.getRemotepath();
		}
			break;

		case 4: {

			content = baseMsg.getRemotepath();
		}
			break;

		case 13: {

			content = baseMsg.getRemotepath();
		}
			break;

		case 15: {

			content = baseMsg.getRemotepath();
		}
			break;

		case 16: {

			content = baseMsg.getRemotepath();
		}
			break;

		case 17: {

			content = baseMsg.getRemotepath();
		}
			break;

		case 21: {

			content = baseMsg.getRemotepath();
		}
			break;

		case 22: {

			content = baseMsg.getRemotepath();
		}
			break;
		case 25: {

			content = baseMsg.getText();
		}
			break;

		default:
			break;
		}
		return content;
	}

	// 获取消息类型
	private String getMessageType(int type) {
		String msgTpye = "txt";
		switch (type) {
		case 1: {
			msgTpye = "txt";
		}
			break;
		case 2: {
			msgTpye = "image";
		}
			break;
		case 3: {
			msgTpye = "file";
		}
			break;
		case 4: {
			msgTpye = "voice";
		}
			break;
		case 13: {
			msgTpye = "file";
		}
			break;
		case 15: {
			msgTpye = "file";
		}
			break;
		case 16: {
			msgTpye = "cloudfile";
		}
			break;
		case 17: {
			msgTpye = "share";
		}
			break;
		case 21: {
			msgTpye = "emoji";
		}
			break;
		case 22: {
			msgTpye = "emoji";
		}
			break;
		case 25: {
			msgTpye = "txt";
		}
			break;

		default:
			break;
		}
		return msgTpye;
	}
}
