/*
 * Inspects the "sysnotice" object inside an IM message's userdata JSON to decide which app module
 * a system message belongs to, and forwards messages or events to those modules. Each predicate
 * returns false for empty userdata, unparsable JSON or a missing key, and prints any exception
 * rather than throwing it. The send and action methods are thin hand-offs to the channel,
 * work-circle, favorites, VoIP, file and collection features, most of them using the global
 * application context.
 */
package com.welmerex.im.imout;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.yuntx.voip.VoipPushManager;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.channel.manager.ChannelMessageManager;
import com.welmerex.mobileark.collector.util.CollectIMTransformer;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.ui.activity.mcm.fileexplorer.FolderExplorerActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleMessageManager;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IntentLinkUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class FhimMessageToOut {
	/**
	 * Returns true when userdata holds a non-null "sysnotice" object, whatever keys it has. It
	 * also rewrites every ",}" to "}" in the message's userdata field, so the repaired JSON stays
	 * on the message for later parsing.
	 */
	public static boolean isSysnotice(IMCommNormalMessage imCommNormalMessages) {
		boolean isNeed = false;
		if (StringUtils.isEmpty(imCommNormalMessages.userdata)) {
			return isNeed;
		}
		try {
			{
				if (imCommNormalMessages.userdata != null
						&& imCommNormalMessages.userdata.contains(",}")) {
					imCommNormalMessages.userdata = imCommNormalMessages.userdata
							.replace(",}", "}");
				}

				JSONObject json = new JSONObject(imCommNormalMessages.userdata);

				JSONObject sysnotice = json.optJSONObject("sysnotice");
				if (sysnotice != null
						&& !TextUtils.isEmpty(sysnotice.toString())) {
					isNeed = true;
					return isNeed;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isNeed;
	}

	/**
	 * True when sysnotice has a non-empty "channel" value. optString yields "" for a missing key,
	 * so that case returns false without an exception.
	 */
	public static boolean needToChannel(IMCommNormalMessage imCommNormalMessages) {
		boolean isNeed = false;
		if (StringUtils.isEmpty(imCommNormalMessages.userdata)) {
			return isNeed;
		}
		try {
			{
				JSONObject json = new JSONObject(imCommNormalMessages.userdata);
				JSONObject sysnotice = json.optJSONObject("sysnotice");
				if (sysnotice != null
						&& !TextUtils.isEmpty(sysnotice.toString())) {
					String channel = sysnotice.optString("channel");
					if (StringUtil.isNotEmpty(channel)) {
						isNeed = true;
						return isNeed;
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isNeed;
	}
	
	/**
	 * Same test as needToChannel, but on the "qzevent" key.
	 */
	public static boolean needToQuanzi(IMCommNormalMessage imCommNormalMessages) {
		boolean isNeed = false;
		if (StringUtils.isEmpty(imCommNormalMessages.userdata)) {
			return isNeed;
		}
		try {
			{
				JSONObject json = new JSONObject(imCommNormalMessages.userdata);
				JSONObject sysnotice = json.optJSONObject("sysnotice");
				if (sysnotice != null
						&& !TextUtils.isEmpty(sysnotice.toString())) {
					String channel = sysnotice.optString("qzevent");
					if (StringUtil.isNotEmpty(channel)) {
						isNeed = true;
						return isNeed;
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isNeed;
	}
	/**
	 * 
	 * @param imCommNormalMessages
	 * @return 是否是个人收藏的消息
	 */
	public static boolean needToMyFavorites(
			IMCommNormalMessage imCommNormalMessages) {
		// Same test, on the "myfavorites" key.
		boolean isNeed = false;
		if (StringUtils.isEmpty(imCommNormalMessages.userdata)) {
			return isNeed;
		}
		try {
			{
				JSONObject json = new JSONObject(imCommNormalMessages.userdata);
				JSONObject sysnotice = json.optJSONObject("sysnotice");
				if (sysnotice != null
						&& !TextUtils.isEmpty(sysnotice.toString())) {
					String channel = sysnotice.optString("myfavorites");
					if (StringUtil.isNotEmpty(channel)) {
						isNeed = true;
						return isNeed;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isNeed;
	}
	public static boolean needToVoip(IMCommNormalMessage imCommNormalMessages) {
		boolean isNeed = false;
		if (StringUtils.isEmpty(imCommNormalMessages.userdata)) {
			return isNeed;
		}
		try {
			{
				JSONObject json = new JSONObject(imCommNormalMessages.userdata);
				JSONObject sysnotice = json.optJSONObject("sysnotice");
				if (sysnotice != null
						&& !TextUtils.isEmpty(sysnotice.toString())) {
					// getString throws when "xw_avs" is missing, and the catch turns that into
					// false.
					String voip = sysnotice
							.getString("xw_avs");
					if (StringUtil.isNotEmpty(voip)) {
						isNeed = true;
						return isNeed;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isNeed;
	}

	public static boolean isImPersionDisturb(
			IMCommNormalMessage imCommNormalMessages) {
		boolean isNeed = false;
		if (StringUtils.isEmpty(imCommNormalMessages.userdata)) {
			return isNeed;
		}
		try {
			{
				JSONObject json = new JSONObject(imCommNormalMessages.userdata);
				JSONObject sysnotice = json.optJSONObject("sysnotice");
				if (sysnotice != null
						&& !TextUtils.isEmpty(sysnotice.toString())) {
					// The "undisturb" value is Base64-decoded and parsed as a second JSON object.
					// Its "imaccount" and "flag" are stored in
					// FhimMessageListener.imPersionDisturbMap as a side effect. If any step
					// throws, the map is left unchanged and false is returned.
					String undisturb = sysnotice
							.getString("undisturb");
					if (StringUtil.isNotEmpty(undisturb)) {
						undisturb = Utils.base64Decode(undisturb);
						json = new JSONObject(undisturb);
						String imaccount = json.getString("imaccount");
						String flag = json.getString("flag");
						FhimMessageListener.imPersionDisturbMap.put(imaccount,
								flag);
						isNeed = true;
						return isNeed;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isNeed;
	}

    public static void sendToChannel(List<YuntxBaseMsg> yuntxBaseMsgList) {
        ChannelMessageManager.getInstance(Global.getInstance().getContext()).onNewMessage(yuntxBaseMsgList);
    }
    
    public static void sendToQuanzi(List<String> quanziList) {
    	 // Circle messages are dropped on tablet devices.
    	 if (!ActivityUtil.isPad(Global.getInstance().getContext())) {
    	        CircleMessageManager.getInstance(Global.getInstance().getContext()).onNewMessage(quanziList);
    	 }
      }

    public static void sendToMyFavorites(List<String> quanziList) {
    	// The list is not used; the call only refreshes the custom group.
    	Util.refreshMyCustomGroup();
    }
    
    public static void sendToVoip(List<String> voipList) {
		VoipPushManager.getInstance(Global.getInstance().getContext()).onNewMessage(voipList);
	}
	public static void onClickAllShare(Context context,String userData) {
		// userData is passed unchanged to IntentLinkUtil.toLinkActivity, which picks the activity
		// to open.
		IntentLinkUtil.toLinkActivity(context, userData);
	}

	/**
	 * 拉取消息完毕时需要做的处理
	 */
	public static void imInitOk() {
		// Runs the post-login work against the main activity held by the screen manager.
		MainService.doAfterLoginImmediately(ActivityManager.getScreenManager().getMainActivity());
	}
	
	/**
	 * 文件另存
	 */
	public static void fileCopyTo(Activity activity, String sourcePath) {
		FolderExplorerActivity.saveAs(activity, sourcePath);
	}

    public static void messageCollect(Activity activity, YuntxBaseMsg imMsg) {
        CollectIMTransformer.doAdd(activity, imMsg);
    }
}
