/*
 * Forwards chat content to a set of people and group chats by handing it to ImCoreHelperManger,
 * one send per recipient, or one batched call for a list of messages. sendMessageToIM picks a
 * sender from the message's body type. The file-based senders look for the local file, fall back
 * to the source session's save folder, copy it into the target session's folder and show a toast
 * when it is missing. Video senders copy and send on a new thread whose Looper stays alive for
 * about ten seconds. RESULT_OK and RESULT_FAIL reflect only these local checks, not delivery.
 */
package com.welmerex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.ForwardVideoItem;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.utils.FileUtil;
import com.welmerex.mplus.R;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ContactForwardHelper {

	public static final int RESULT_OK = 1;
	public static final int RESULT_FAIL = 2;
	public static final String RESULT = "result";
	
	private static ContactForwardHelper instance;
	
	private Context context;
	
	/**
	 * The context is set only when the instance is first created and is later used for toasts; a
	 * context passed on later calls is ignored.
	 */
	public static ContactForwardHelper getInstance(Context context) {
		if(instance == null) {
			instance = new ContactForwardHelper();
			instance.context = context;
			}
		return instance;
	}
	
	/**
	 * People's im_account values come first, then group ids, in one list passed with the whole
	 * message list to a single sendMessage_MoreToMore call; nothing is dispatched by type here and
	 * the result is always RESULT_OK.
	 */
	public int sendIMMoreMessageToIM(List<YuntxBaseMsg> yuntxBaseMsgList,
			List<EnterDetailInfo> personList,
			List<YuntxGroupInfo> groupchatList) {
		int result = RESULT_OK;
		
		List<String> imAcountList=new ArrayList<String>();
		
		for (EnterDetailInfo item : personList) {
			imAcountList.add(item.im_account);
		}
		
		for (YuntxGroupInfo item : groupchatList) {
			imAcountList.add(item.getGroupid());
		}
		
		ImCoreHelperManger.getInstance().sendMessage_MoreToMore(yuntxBaseMsgList, imAcountList);
		
		return result;
	}
	
	
	/**
	 * Every recipient is tried even after a failure, and one failing send makes the whole result
	 * RESULT_FAIL; e.g. with three people where the second's file is missing, all three are
	 * attempted and RESULT_FAIL is returned.
	 */
	public int sendIMMessageToIM(YuntxBaseMsg yuntxBaseMsg,List<EnterDetailInfo> personList,
			List<YuntxGroupInfo> groupchatList) {
		int result = RESULT_OK;
		for (EnterDetailInfo item : personList) {
			int currentResult = sendMessageToIM(yuntxBaseMsg, item.im_account);
			if(currentResult == RESULT_FAIL) {
				result = RESULT_FAIL;
			}
		}
		
		for (YuntxGroupInfo item : groupchatList) {
			int currentResult = sendMessageToIM(yuntxBaseMsg, item.getGroupid());
			if(currentResult == RESULT_FAIL) {
				result = RESULT_FAIL;
			}
		}
		
		return result;
	}
	
	/**
	 * Uses the plain-text overload, which sends empty userdata and always returns RESULT_OK, so
	 * this does too.
	 */
	public int sendTextMessageToIM(String data,
			List<EnterDetailInfo> personList,
			List<YuntxGroupInfo> groupchatList) {
		int result = RESULT_OK;
		
		for (EnterDetailInfo item : personList) {
			int currentResult = sendTextMessage(data, item.im_account);
			if(currentResult == RESULT_FAIL) {
				result = RESULT_FAIL;
			}
		}
		
		for (YuntxGroupInfo item : groupchatList) {
			int currentResult = sendTextMessage(data, item.getGroupid());
			if(currentResult == RESULT_FAIL) {
				result = RESULT_FAIL;
			}
		}
		
		return result;
	}

	/**
	 * This method, sendChannelMessageToIM and sendHtml5MessageToIM have the same body: one
	 * sendMessage_Share per recipient with the same shareMsg and data, always returning RESULT_OK.
	 */
	public int sendCircleMessageToIM(String shareMsg,String data, List<EnterDetailInfo> personList,
			List<YuntxGroupInfo> groupchatList) {
		int result = RESULT_OK;
		for (EnterDetailInfo item : personList) {
			ImCoreHelperManger.getInstance().sendMessage_Share(item.im_account,shareMsg,data);
		}
		
		for (YuntxGroupInfo item : groupchatList) {
			ImCoreHelperManger.getInstance().sendMessage_Share(item.getGroupid(),shareMsg,data);
		}
		
		return result;
	}
	
	public int sendChannelMessageToIM(String shareMsg,String data,
			List<EnterDetailInfo> personList,
			List<YuntxGroupInfo> groupchatList) {
		int result = RESULT_OK;
		for (EnterDetailInfo item : personList) {
                  ImCoreHelperManger.getInstance().sendMessage_Share(item.im_account, shareMsg, data);
		}
		
		for (YuntxGroupInfo item : groupchatList) {
                  ImCoreHelperManger.getInstance().sendMessage_Share(item.getGroupid(), shareMsg, data);
		}
		
		return result;
	}
	
	public int sendHtml5MessageToIM(String shareMsg,String data,
			List<EnterDetailInfo> personList,
			List<YuntxGroupInfo> groupchatList) {
		int result = RESULT_OK;
		for (EnterDetailInfo item : personList) {
			ImCoreHelperManger.getInstance().sendMessage_Share(item.im_account,shareMsg,data);
		}
		
		for (YuntxGroupInfo item : groupchatList) {
			ImCoreHelperManger.getInstance().sendMessage_Share(item.getGroupid(),shareMsg,data);
		}
		
		return result;
	}
	
	/**
	 * data is passed straight through as the image path; unlike sendImageMessage there is no
	 * existence check or toast here.
	 */
	public int sendImageMessageToIM(String data,
			List<EnterDetailInfo> personList,
			List<YuntxGroupInfo> groupchatList) {
		int result = RESULT_OK;
		
		for (EnterDetailInfo item : personList) {
			ImCoreHelperManger.getInstance().sendMessage_Image(GlobalConfig.im_account,item.im_account, data, true, 0);
		}
		
		for (YuntxGroupInfo item : groupchatList) {
			ImCoreHelperManger.getInstance().sendMessage_Image(GlobalConfig.im_account,item.getGroupid(), data, true, 0);
		}
		
		return result;
	}

	/**
	 * Uses the path-based sendVideoMessage and drops its result, so a missing file shows a toast
	 * but this still returns RESULT_OK.
	 */
	public int sendVideoMessageToIM(ForwardVideoItem forwardVideoItem,
			List<EnterDetailInfo> personList,
			List<YuntxGroupInfo> groupchatList) {
		int result = RESULT_OK;
		for (EnterDetailInfo item : personList) {
			sendVideoMessage(forwardVideoItem.filePath, forwardVideoItem.thumbnailPath,item.im_account);
		}
		
		for (YuntxGroupInfo item : groupchatList) {
			sendVideoMessage(forwardVideoItem.filePath, forwardVideoItem.thumbnailPath,item.getGroupid());
		}
		
		return result;
	}
	

	/**
	 * A body type that no case matches keeps the starting RESULT_FAIL and sends nothing.
	 */
	public int sendMessageToIM(YuntxBaseMsg yuntxBaseMsg, String sessionid) {
		int result = RESULT_FAIL;
		// dispatch on the message body type
		switch (yuntxBaseMsg.getMessagebodytype()) {
		case 1:
			result = sendTextMessage(yuntxBaseMsg, sessionid);

			break;
		case 2:
			result = sendImageMessage(yuntxBaseMsg, sessionid);
			break;
		case 3:
			result = sendFileMessage(yuntxBaseMsg, sessionid);
			break;
		case 4:
			result = sendVoiceMessage(yuntxBaseMsg, sessionid);
			break;
		case 13:
			result = sendVideoMessage(yuntxBaseMsg, sessionid);
			break;
		case 15:
			result = sendBigVideoMessage(yuntxBaseMsg, sessionid);
			break;
		case 16:
			result = sendCloudFileMessage(yuntxBaseMsg, sessionid);
			break;
		case 17:
			result = sendAllShareMessage(yuntxBaseMsg, sessionid);
			break;
		case 21:
			result = sendSelfEmoji(yuntxBaseMsg, sessionid);
			break;
		case 22:
			result = sendFhEmoji(yuntxBaseMsg, sessionid);
			break;
		case 25:
			// Sent as ordinary text with its userdata cleared; the change is made on the caller's
			// own message object.
			yuntxBaseMsg.setUserdata("");
			result = sendTextMessage(yuntxBaseMsg, sessionid);
			break;
		}
		return result;
	}

	/**
	 * Both text overloads return RESULT_OK unconditionally, since the outcome of sendMessage_Txt
	 * isn't checked.
	 */
	private int sendTextMessage(YuntxBaseMsg yunmsg, String sessionid) {
		int result = RESULT_OK;
		
		ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account, sessionid,
				yunmsg.getText(),yunmsg.getUserdata(),0);
		return result;
	}

	private int sendTextMessage(String text, String sessionid) {
		int result = RESULT_OK;
		
		ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account, sessionid,
				text,"",0);
		return result;
	}

	private int sendImageMessage(YuntxBaseMsg yunmsg, String sessionid) {
		String imagefilePath = getImageFilePath(yunmsg);
		File file = new File(imagefilePath);
		int result = RESULT_OK;
		
		if(file.exists()){
			ImCoreHelperManger.getInstance().sendMessage_Image(GlobalConfig.im_account, sessionid, imagefilePath,
					true,0,yunmsg.getRemotepath());
		}else{
			showToast(Utils.getString(R.string.contact_file_not_exit));
			result = RESULT_FAIL;
		}
		
		return result;
	}

	private int sendFileMessage(YuntxBaseMsg yunmsg, String sessionid) {
		
		
		// No existence check: the local and remote paths go to sendMessage_FileTrans as they are,
		// and the result is always RESULT_OK.
		String filePath = yunmsg.getLocalpath();
		File file = new File(filePath);
		int result = RESULT_OK;
		ImCoreHelperManger.getInstance().sendMessage_FileTrans(GlobalConfig.im_account, sessionid,filePath,yunmsg.getRemotepath());
		return result;
	}

	private int sendVoiceMessage(YuntxBaseMsg yunmsg, String sessionid) {
		String audiofilePath = getAudioFilePath(yunmsg);
		File file = new File(audiofilePath);
		int result = RESULT_OK;
		
		if(file.exists()){
			// The file is copied into the target session's audio folder under the message's
			// filename, and only when not already there, so forwarding twice to one session reuses
			// the first copy.
			String sendFilePath = IMUtil.getAudioSavePath(sessionid) + yunmsg.getFilename();
			File destfile = new File(sendFilePath);
			if(!destfile.exists()){
				FileUtil.copyFile(file, destfile);
			}
			
			// The last character of the duration string is dropped before parsing, e.g. "15s"
			// gives 15; an empty or non-numeric remainder throws.
			ImCoreHelperManger.getInstance().sendMessage_Voice(GlobalConfig.im_account,sessionid,
					Integer.parseInt(yunmsg.getDuration().substring(0,
							yunmsg.getDuration().length() - 1)), sendFilePath,0);	
		}else{
			showToast(Utils.getString(R.string.contact_file_not_download));
			result = RESULT_FAIL;
		}
		
		return result;
	}

	private int sendVideoMessage(YuntxBaseMsg yunmsg, String sessionid) {
		String filePath = yunmsg.getLocalpath();
		String thumbnailPath = yunmsg.getThumbnaillocalpath();

		// With no stored thumbnail path, the thumbnail is looked for in the source session's
		// folder under the message's filename.
		if (thumbnailPath == null) {
			thumbnailPath = YuntxImUtil.getThumbnailPath(
					yunmsg.getSessionid(), yunmsg.getFilename());
		}

		File thumbnailFile = new File(thumbnailPath);
		File file = new File(filePath);
		int result = RESULT_OK;
		if(file.exists()){
			// Target paths are built in the destination session from the message's filename;
			// filePath and thumbnailPath are reassigned to them, so final copies are made for the
			// runnable to capture.
			File destfile = new File(YuntxImUtil.getThumbnailPath(sessionid, yunmsg.getFilename()));
			thumbnailPath = YuntxImUtil
			.getThumbnailPath(sessionid, yunmsg.getFilename());
			// Static field shared with VideoPlayFullScreenActivity; each forward overwrites it
			// with the newest target thumbnail path.
			VideoPlayFullScreenActivity.thumbnailVideoPath = thumbnailPath;
			filePath = YuntxImUtil.getSmallVideoPath(sessionid, yunmsg.getFilename());
			
			final File filePathFile = new File(filePath);
			final String filePath2 = filePath;
			final String thumbnailPath2 = thumbnailPath;
			
			new Thread(new Runnable() {
				public void run() {
					// prepare lets code called on this thread create Handlers. loop() then runs what is
					// queued, such as a failed send's toast, and returns soon after, ending the thread.
					Looper.prepare();
					// Both copies depend on the target thumbnail alone: if it already exists, the
					// video is not copied either.
					if(!destfile.exists()){
						FileUtil.copyFile(thumbnailFile, destfile);
						FileUtil.copyFile(file,filePathFile);
					}
					ImCoreHelperManger.getInstance().sendMessage_ShortVideo(GlobalConfig.im_account, sessionid,filePath2
							,thumbnailPath2,yunmsg.getRemotepath());
					quitLooperLater();
					Looper.loop();
				}
			}).start(); // 转换文件放线程做
		}
		else{
			showToast(Utils.getString(R.string.contact_file_not_download));
			result = RESULT_FAIL;
		}
		
		// RESULT_OK here means only that the source file existed; copying and sending finish later
		// on the thread.
		return result;
	}
	/**
	 * Works like the message-based version, but target names come from the video file's own name,
	 * the given thumbnail is always the copy source, and no remote path is sent.
	 */
	private int sendVideoMessage(String filePath,String thumbnailPath, String sessionid) {
		
		File thumbnailFile = new File(thumbnailPath);
		File file = new File(filePath);
		int result = RESULT_OK;
		if(file.exists()){
			File destfile = new File(YuntxImUtil.getThumbnailPath(sessionid, file.getName()));
			thumbnailPath =  YuntxImUtil.getThumbnailPath(sessionid, file.getName());
			VideoPlayFullScreenActivity.thumbnailVideoPath = thumbnailPath;
			final File filePathFile = new File(YuntxImUtil.getSmallVideoPath(sessionid, file.getName()));
			filePath = YuntxImUtil.getSmallVideoPath(sessionid, file.getName());
			final String filePath2 = filePath;
			final String thumbnailPath2 = thumbnailPath;
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					if(!destfile.exists()){
						FileUtil.copyFile(thumbnailFile, destfile);
						FileUtil.copyFile(file,filePathFile);
					}
					ImCoreHelperManger.getInstance().sendMessage_ShortVideo(GlobalConfig.im_account, sessionid,filePath2
							,thumbnailPath2);
					quitLooperLater();
					Looper.loop();
				}
			}).start(); // 转换文件放线程做
		}
		else{
			showToast(Utils.getString(R.string.contact_file_not_download));
			result = RESULT_FAIL;
		}
		
		return result;
	}

	private int sendBigVideoMessage(YuntxBaseMsg yunmsg,
			final String sessionid) {
		String filePath = yunmsg.getLocalpath();
		boolean fileExists = false;
		int result = RESULT_OK;
		File videoFile = new File(filePath);
		if (videoFile.exists()) {
			fileExists = true;
		}

		// 如果再转发的是自己发送的视频//
		if (!fileExists && yunmsg.getFrom().equals(IMUtil.getMineLoginName())) {
			videoFile = new File(
					AppConstant.getMediaCenterRootPath(Global.getInstance().getContext())
							+ yunmsg.getFilename());
			if (videoFile.exists()) {
				fileExists = true;
				filePath = AppConstant.getMediaCenterRootPath(Global.getInstance().getContext())
						+ yunmsg.getFilename();
			}
		}
		final String threadFilePath = filePath;
		if (fileExists) {
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					// The .jpg path is the video path with .MP4 or .mp4 replaced, e.g. /x/a.mp4
					// becomes /x/a.jpg.
					YuntxImUtil.createVideolImage(
							threadFilePath.replace(".MP4", ".jpg").replace(
									".mp4", ".jpg"), sessionid);
					// The thumbnail passed is small_ plus the filename with its extension swapped
					// to .jpg in the source session's image folder, e.g. small_a.jpg for a.mp4,
					// when that file exists, and otherwise the message's stored thumbnail path.
					ImCoreHelperManger.getInstance().sendMessage_Video(
									GlobalConfig.im_account,
							sessionid,
							threadFilePath,
							(new File(IMUtil.getImageSavePath(yunmsg
									.getSessionid())
									+ "small_"
									+ yunmsg.getFilename().replace(".MP4", ".jpg")
											.replace(".mp4", ".jpg")).exists()) ? IMUtil.getImageSavePath(yunmsg
									.getSessionid())
									+ "small_"
									+ yunmsg.getFilename().replace(".MP4", ".jpg")
											.replace(".mp4", ".jpg")
									: yunmsg.getThumbnaillocalpath(),
							yunmsg.getDuration(), 
							true,
							yunmsg.getRemotepath());
					quitLooperLater();
					Looper.loop();
				}
			}).start();
		} else {
			showToast(Utils.getString(R.string.contact_file_not_download));
			result = RESULT_FAIL;
		}
		return result;
	}


	private int sendCloudFileMessage(YuntxBaseMsg yunmsg, String sessionid) {
		int result = RESULT_OK;
		// Only the remote path and userdata are forwarded, so no local file is needed and the
		// result is always RESULT_OK.
		ImCoreHelperManger.getInstance().sendMessage_cloudfile(GlobalConfig.im_account, sessionid,
				yunmsg.getRemotepath(),yunmsg.getUserdata(),0);
		return result;

	}

	private int sendAllShareMessage(YuntxBaseMsg yunmsg, String sessionid) {
		int result = RESULT_OK;
		// The target comes first, and the message's text and userdata fill the shareMsg and data
		// slots.
		ImCoreHelperManger.getInstance().sendMessage_Share(sessionid, yunmsg.getText(), yunmsg.getUserdata());
		return result;
	}

	

	private int sendSelfEmoji(YuntxBaseMsg yunmsg, String sessionid) {
		String emojiFilePath = "";
		if (!StringUtil.isEmpty(yunmsg.getLocalpath())) {
			emojiFilePath = yunmsg.getLocalpath();
		}
		// When the local path is empty or missing, the file is looked up in the source session's
		// image folder. A non-empty path first resets the filename to that path's last segment.
		if (TextUtils.isEmpty(emojiFilePath) || !(new File(emojiFilePath)).exists()) {
			if (!TextUtils.isEmpty(emojiFilePath)) {
				yunmsg.setFilename(new File(emojiFilePath).getName());
			}
			emojiFilePath = IMUtil.getImageSavePath(yunmsg.getSessionid())
					+ yunmsg.getFilename();
		}
		File file = new File(emojiFilePath);
		int result = RESULT_OK;
		if(file.exists()){
			// Copied into the target session's image folder only when not already there.
			String sendFilePath = IMUtil.getImageSavePath(sessionid) + yunmsg.getFilename();
			File destfile = new File(sendFilePath);
			if(!destfile.exists()){
				FileUtil.copyFile(file, destfile);
			}
			// The first-frame image is looked for in the source session; when it is absent, the
			// message's stored thumbnail path is sent instead.
			String imgPath = IMUtil.getGifFirstFrameSavePath(yunmsg.getSessionid(), yunmsg.getFilename());
			File imgFile = new File(imgPath);
			if(!imgFile.exists()){
				imgPath = yunmsg.getThumbnaillocalpath();
			}
			ImCoreHelperManger.getInstance().sendMessage_emoji(GlobalConfig.im_account,sessionid, sendFilePath,
					yunmsg.getRemotepath(),imgPath, 0,yunmsg.getRemotepath());
		}else{
			showToast(Utils.getString(R.string.contact_file_not_download));
			result = RESULT_FAIL;
		}
		
		return result;
	}
	
	private int sendFhEmoji(YuntxBaseMsg yunmsg, String sessionid) {
		// The remote path is wrapped as a message's content so ContentParser.getImage can read it;
		// only the parsed emojicode is sent.
		IMCommNormalMessage message = new IMCommNormalMessage();
		message.content = yunmsg.getRemotepath();
		ImageContent file = ContentParser.getImage(message);
		int result = RESULT_OK;
		ImCoreHelperManger.getInstance().sendMessage_FhEmoji(GlobalConfig.im_account,sessionid, file.emojicode, 0);
		return result;
	}

	/**
	 * Prefers the message's local path when it is set and exists; otherwise the image folder of
	 * the chat id from IMUtil.getImFileChatId plus the filename. The returned path may not exist,
	 * so callers check.
	 */
	private String getImageFilePath(YuntxBaseMsg currItem) {
		String filePath = "";
		if (!StringUtil.isEmpty(currItem.getLocalpath())) {
			filePath = currItem.getLocalpath();
		}
		if (TextUtils.isEmpty(filePath) || !(new File(filePath)).exists()) {
			
			String sessionid = IMUtil.getImFileChatId(currItem);
			filePath = IMUtil.getImageSavePath(sessionid)
					+ currItem.getFilename();
		}
		return filePath;
	}
	
	/**
	 * Same fallback as getImageFilePath, but in the audio folder of the message's own session id.
	 */
	private String getAudioFilePath(YuntxBaseMsg currItem) {
		String filePath = "";
		if (!StringUtil.isEmpty(currItem.getLocalpath())) {
			filePath = currItem.getLocalpath();
		}
		if (TextUtils.isEmpty(filePath) || !(new File(filePath)).exists()) {

			filePath = IMUtil.getAudioSavePath(currItem.getSessionid())
					+ currItem.getFilename();
		}		
		return filePath;
	}

	/**
	 * Ends this thread's loop once a toast made on it has had time to show and hide.
	 */
	public static void quitLooperLater() {
		// The Handler binds to the calling thread's Looper, so Looper.prepare must already have
		// run there; after 10000 ms run executes on that thread, and quitting its Looper lets the
		// blocked Looper.loop return.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Looper.myLooper().quit();
			}
		}, 10000);
	}

	private void showToast(String prompt){
		// Null or empty prompts are skipped.
		if(StringUtils.isNotEmpty(prompt)){
			Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
		}
	}
}
