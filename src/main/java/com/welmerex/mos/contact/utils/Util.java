package com.welmerex.mos.contact.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.RefreshCommonContact;
import com.welmerex.util.ActivityManager;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.List;

/**
 * Text helpers of the contact screens, and the refresh calls that tell the contact screens to
 * reload after friends, groups or photos changed. The refreshes go to the contacts tab of the main
 * screen where it has the matching call, and to the observers of MemberHelper with one of the
 * REFRESH_ codes below.
 */
public class Util {

	public static final int REFRESH_FRIEND = 4;
	public static final int REFRESH_FRIEND_GROUP = 5;
	public static final int REFRESH_CUSTOM_GROUP = 6;
	public static final int REFRESH_PHOTO = 7;
	public static final int REFRESH_IM_CONNECT = 8;

	/** Whether the IM connection of the contact screens is up, as last reported by changeImConnect. */
	private static volatile boolean imConnected = true;

	private Util() {
	}

	public static short parseToShort(String value, short defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Short.parseShort(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * True when the text holds at least one Chinese (CJK) character.
	 */
	public static boolean isChinese(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a non-empty text of digits only.
	 */
	public static boolean isNumeric(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the text holds at least one digit.
	 */
	public static boolean isContainNumeric(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (Character.isDigit(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a non-empty text of Latin letters (a-z, A-Z) only.
	 */
	public static boolean isEnglish(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks which initial colours a name's head icon when the name ends in digits: the index
	 * lastChar moves back by the number of trailing digits of name, so the last initial that is
	 * no digit is used. Returns "index,lastString"; the index is lastChar when nothing is to skip,
	 * and never below 0 unless lastChar is.
	 */
	public static String getStringWithoutNumber(int lastChar, String name, String lastString, int lastStringLong) {
		int digits = 0;
		if (name != null) {
			String n = name.trim();
			for (int i = n.length() - 1; i >= 0 && Character.isDigit(n.charAt(i)); i--) {
				digits++;
			}
			if (digits == n.length()) {
				digits = 0;
			}
		}
		int index = lastChar;
		if (digits > 0 && lastChar - digits >= 0) {
			index = lastChar - digits;
		}
		return index + "," + lastString;
	}

	/**
	 * The initials of a name in lower case: the first pinyin letter of each Chinese character,
	 * other letters and digits as they are; "" for null.
	 */
	public static String getPinYinHeadChar(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			} catch (Exception e) {
				pinyin = null;
			}
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				sb.append(pinyin[0].charAt(0));
			} else if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * dip to pixels with the screen's density, rounded.
	 */
	public static int changeDipToPx(int dip) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	private static ContactsFragment contactsFragment() {
		Activity main = ActivityManager.getScreenManager().getMainActivity();
		if (main instanceof MainActivity) {
			Fragment fragment = ((MainActivity) main).getContactFragment();
			if (fragment instanceof ContactsFragment) {
				return (ContactsFragment) fragment;
			}
		}
		return null;
	}

	private static void notifyContactObservers(int code) {
		MemberHelper.getInstance(null).notifyObservers(code);
	}

	/**
	 * Asks the IM server which friends are online; handler gets the answer, or an empty message
	 * when the contacts tab is not there.
	 */
	public static void getOnLineRefresh(Handler handler) {
		ContactsFragment fragment = contactsFragment();
		if (fragment != null) {
			fragment.getOnLineRefresh(handler);
		} else if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/** As getOnLineRefresh; this build has no tablet screens of their own. */
	public static void getOnLineRefreshPad(Handler handler) {
		getOnLineRefresh(handler);
	}

	public static void refreshMyFriend() {
		notifyContactObservers(REFRESH_FRIEND);
	}

	public static void refreshMyFriendGroup() {
		notifyContactObservers(REFRESH_FRIEND_GROUP);
	}

	public static void refreshMyFriendGroupPad() {
		refreshMyFriendGroup();
	}

	/** A friend group was deleted. */
	public static void deleMyFriendGroup() {
		notifyContactObservers(REFRESH_FRIEND_GROUP);
	}

	/** The default friend group was renamed. */
	public static void reNameRootFriend() {
		notifyContactObservers(REFRESH_FRIEND_GROUP);
	}

	/** Friends moved between groups. */
	public static void refreshMyFriendGroupChangePhone() {
		notifyContactObservers(REFRESH_FRIEND);
	}

	public static void refreshMyCustomGroup() {
		notifyContactObservers(REFRESH_CUSTOM_GROUP);
	}

	/** Members were added to the custom group groupid; with no group, to the frequent contacts, read again. */
	public static void refreshMyCustomGroup(List<EnterDetailInfo> members, String groupid) {
		if (groupid == null) {
			ContactFrameworkManager.getContactInstance().sycFrequentcontact(AppConstant.getCurrentContactLoginName(),
					new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							EventBus.getDefault().post(new RefreshCommonContact());
						}
					});
		}
		notifyContactObservers(REFRESH_CUSTOM_GROUP);
	}

	/** A member's photo changed: the contacts tab and the observers reload it. */
	public static void refreshPhoto(String memberId, String photoUrl) {
		ContactsFragment fragment = contactsFragment();
		if (fragment != null) {
			fragment.refreshPhoto(memberId, photoUrl);
		}
		notifyContactObservers(REFRESH_PHOTO);
	}

	/** The photo of the IM account changed. */
	public static void refreshPhotoIm(String imAccount, EnterDetailInfo info) {
		notifyContactObservers(REFRESH_PHOTO);
	}

	/** The user's own photo changed. */
	public static void refreshMySelfPhoto() {
		ContactsFragment fragment = contactsFragment();
		if (fragment != null) {
			fragment.refreshMySlef();
		}
	}

	public static void refreshMySelfPhotoIM() {
		notifyContactObservers(REFRESH_PHOTO);
	}

	/**
	 * Records whether the IM connection of the contact screens is up, and tells the observers
	 * when it changes.
	 */
	public static void changeImConnect(boolean connected) {
		if (imConnected != connected) {
			imConnected = connected;
			notifyContactObservers(REFRESH_IM_CONNECT);
		}
	}

	public static boolean isImConnect() {
		return imConnected;
	}
}
