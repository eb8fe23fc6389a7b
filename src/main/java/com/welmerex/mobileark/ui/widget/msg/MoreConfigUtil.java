package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the actions of the "more" panel from the licence and the policy. MsgRelativeLayout
 * finds an action's listener by its index, and MessageChatActivity adds one listener for each
 * action under the same conditions and in the same order, so the two lists must stay in step.
 */
public class MoreConfigUtil {

	/** Actions on one page: two rows of four. */
	public static final int PAGE_SIZE = 8;

	/**
	 * @param isPad         whether the panel belongs to the pad layout; both layouts offer the
	 *                      same actions
	 * @param isPrivateMsg  1 for a private (burn after reading) chat, which offers only pictures
	 *                      and the camera
	 * @param isGroupMsg    whether the chat is a group chat
	 */
	public List<List<More>> getMoreLists(Context context, boolean isPad, int isPrivateMsg,
			boolean isGroupMsg) {
		List<More> mores = new ArrayList<More>();
		boolean common = isPrivateMsg == 0;
		if (!MenuUtil.isLicenseModule(context, "disableimfile")) {
			mores.add(more(context, R.drawable.mobark_im_more_picture, R.string.im_more_picture));
			mores.add(more(context, R.drawable.mobark_im_more_camera, R.string.im_more_camera));
			if (!GlobalSet.policy.hideVedio && common) {
				mores.add(more(context, R.drawable.mobark_im_more_video, R.string.im_more_video));
			}
			if ("1".equals(GlobalSet.policy.imsendfile) && common) {
				mores.add(more(context, R.drawable.mobark_im_more_file, R.string.im_more_file));
			}
			if ("1".equals(GlobalSet.policy.imencryptfile) && common
					&& IMUtil.isEncryptMsg(isPrivateMsg)) {
				mores.add(more(context, R.drawable.mobark_im_more_encryptfile,
						R.string.im_more_encryptfile));
			}
			if ("1".equals(GlobalSet.policy.imdiskfile) && common) {
				if (MenuUtil.isLicenseModule(context, "content")
						|| MenuUtil.isLicensePage(Global.getInstance().getContext(), "content")) {
					mores.add(more(context, R.drawable.mobark_im_more_disk, R.string.im_more_disk));
				}
			}
		}
		if ("1".equals(GlobalSet.policy.impositioning) && common) {
			mores.add(more(context, R.drawable.mobark_im_more_location, R.string.im_more_location));
		}
		if ("1".equals(GlobalSet.policy.privatemsg) && common && !isGroupMsg) {
			mores.add(more(context, R.drawable.mobark_im_more_private, R.string.im_more_private));
		}
		if (common && "1".equals(GlobalSet.policy.voicechat) && !isGroupMsg) {
			mores.add(more(context, R.drawable.mobark_im_more_voicecall, R.string.im_more_voicecall));
		}
		if (common && "1".equals(GlobalSet.policy.videochat) && !isGroupMsg) {
			mores.add(more(context, R.drawable.mobark_im_more_videocall, R.string.im_more_videocall));
		}
		if (common && "1".equals(GlobalSet.policy.voicechat) && isGroupMsg) {
			mores.add(more(context, R.drawable.mobark_im_more_voicecall,
					R.string.im_more_groupvoicecall));
		}

		List<List<More>> pages = new ArrayList<List<More>>();
		for (int start = 0; start < mores.size(); start += PAGE_SIZE) {
			pages.add(new ArrayList<More>(mores.subList(start,
					Math.min(start + PAGE_SIZE, mores.size()))));
		}
		return pages;
	}

	private static More more(Context context, int icon, int name) {
		return new More(icon, context.getString(name));
	}
}
