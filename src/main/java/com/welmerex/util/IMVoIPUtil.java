/*
 * Helpers for IM voice and video calls. They take the last segment of a string, join a display
 * name, and build an avatar URL from the global server settings. They also check the call policy,
 * hash a password with SHA-1 to uppercase hex, and send a call notice through ImCoreHelperManger
 * to the other party of a call.
 */
package com.welmerex.util;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.util.ImActivitUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.voip.model.VoipMsgPushModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IMVoIPUtil {

	/**
	 * 获取最后一段文本
	 * 
	 * @param source
	 * @param marker
	 * @return
	 */
	public static String getLastwords(String source, String marker) {
		try {
			// TextUtils.split treats marker as a regular expression and keeps trailing empty
			// strings, so "a/b/c" with "/" gives "c" and "a/b/" gives "".
			String[] sourceWords = TextUtils.split(source, marker);
			int position = sourceWords.length - 1;
			// An empty source yields an empty array. position is then clamped to 0, indexing
			// fails, and the catch returns null, as it also does for a null source.
			if (position < 0) {
				position = 0;
			}
			String lastwords = sourceWords[position];
			return lastwords;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 得到 voip 的用户的昵称
	 * @param name
	 * @param workNum
	 * @param departmentName
	 * @return
	 */
	public static String getVoIPNickName(String name,String workNum,String departmentName){
		// "\\" is a single backslash, so "N", "7", "D" give N\7\D.
		return name + "\\" + workNum + "\\" + departmentName;
	}
	
	public static final String KEY_VOIP_SERVER_ADDR = "key_voip_server_addr";
	public static final String KEY_MOSSSL_URL = "key_mosssl_url";
	
	public static String getHeadImgUrl(String headImgPath){
		String sslurl = "https://" + Global.getInstance().getSettinfo().getIp()
				+ ":" + Global.getInstance().getSettinfo().getPort();
		String url = sslurl
				+ "/getUserAvatar?ecId="
				+ Global.getInstance().getSettinfo().getEcid()
				+ "&logId="
				+ headImgPath
				+ "&serverIp="
				+ Global.getInstance().getSettinfo().getIp()
				+ "&serverPort="
				+ Global.getInstance().getSettinfo().getPort();
		return url;
	}
	
	/**
	 * 判断是否显示VOIP按钮
	 * 
	 */
	public static boolean isShowVoipUI(Context context) {
		boolean flag = false;
		// True only when the voice or video chat policy equals "1" and the device is not a pad.
		if (("1".equals(GlobalSet.policy.voicechat) ||
				"1".equals(GlobalSet.policy.videochat)) &&
				!ActivityUtil.isPad(context)) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * SHA1加密
	 * 
	 * @param pwd
	 * @return
	 */
	public static String authPassword(String pwd) {
		String passwordSHA1 = "";
		try {
			// Digests the bytes of pwd in the platform default charset. The result is 40 uppercase
			// hex characters, or "" if SHA1 is unavailable.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(pwd.getBytes());
			byte[] resb = md.digest();
			passwordSHA1 = IMVoIPUtil.bytes2Hex(resb);
			passwordSHA1 = passwordSHA1.toUpperCase();
		} catch (NoSuchAlgorithmException e) {
		}
		return passwordSHA1;
	}
	
	public static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF makes the byte unsigned: -1 gives "ff", and 10 gives "a", which is
			// padded to "0a".
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}
	
	/**
	 * 发送消息
	 * 
	 * @param title
	 * @param content
	 */
	public static void sendIMMessage(String title, String content,
			VoipMsgPushModel pushModel) {
		// Any meetingtype other than VIDEO, including null, sends a voice-call message.
		if (VoipMsgPushModel.MeetingType.VIDEO.equals(pushModel.meetingtype)) {
			// The second argument is the other party. If the own account "A" calls "B", it is "B";
			// if "B" calls "A", it is also "B".
			ImCoreHelperManger
					.getInstance()
					.sendMessage_VideoCall(
							pushModel.calling,
							pushModel.calling
									.equals(GlobalConfig.im_account) ? pushModel.called
									: pushModel.calling,
							ImActivitUtil.getVoipIMMessage(title, content), 0);
		} else {
			ImCoreHelperManger
					.getInstance()
					.sendMessage_VoiceCall(
							pushModel.calling,
							pushModel.calling
									.equals(GlobalConfig.im_account) ? pushModel.called
									: pushModel.calling,
							ImActivitUtil.getVoipIMMessage(title, content), 0);

		}
	}
}
