/*
 * Builds the rows of the conversation list from the YuntxNoticeMsg items kept in mData. addData
 * replaces the items, then lookUpPeople fills the static persondetail cache for one-to-one chats
 * whose person is missing or marked NOT_FOUND, either at once from the local contacts or through
 * the online lookup, which is handed mPersonHandler to cache the details it delivers and redraw.
 * getView reads that cache to pick each row's name and head: an entry icon, the group icon, the
 * person's photo, a text head, or the default icon. Taps on the swiped-open "stick" and "delete"
 * buttons go to the OnDeleteListioner with the row's position and item.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.im.iminfo.YuntxImUserStateInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.delete.OnDeleteListioner;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The conversation list of the message tab: one row per chat or entry (new friends, notices,
 * work circle, system messages, channels, reminders), with head, name, last message or draft,
 * time, unread count and no-disturb mark; stuck chats have a tinted row. A row swiped open (see
 * DelSlideListView) shows "stick" and "delete", handed to the OnDeleteListioner.
 */
public class ImMessageListAdapter extends BaseAdapter {

	/** Details of the people of one-to-one chats, by IM account; shared with the chat screen. */
	public static HashMap<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>();

	/** Online state by IM account, as last reported (YuntxImUtil.setImuserState). */
	public static HashMap<String, YuntxImUserStateInfo> personOnlineMap = new HashMap<String, YuntxImUserStateInfo>();

	/** A cached detail whose photo holds this marks a person that was not found. */
	private static final String NOT_FOUND = "无此人";

	private final Context mContext;
	/**
	 * Owned by the adapter: addData copies the caller's items in, so later changes to the caller's
	 * list show only after another addData.
	 */
	private final List<YuntxNoticeMsg> mData = new ArrayList<YuntxNoticeMsg>();
	private OnDeleteListioner mOnDeleteListioner;

	/** Details looked up online arrive here (what 1111, a list of details). */
	private final Handler mPersonHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Both the what code and the object type are checked, so any other message, or a
			// non-list object, is ignored. Each detail replaces the cached entry for its account,
			// including a NOT_FOUND mark, and the redraw then shows the new names and heads.
			if (msg.what == Constants.ONLINE_IMMEMBER_OK && msg.obj instanceof List) {
				for (EnterDetailInfo info : (List<EnterDetailInfo>) msg.obj) {
					persondetail.put(info.im_account, info);
				}
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * The listener may be null; the stick and delete buttons then do nothing.
	 */
	public ImMessageListAdapter(Context context, OnDeleteListioner listener) {
		mContext = context;
		mOnDeleteListioner = listener;
	}

	public void setOnDeleteListioner(OnDeleteListioner listener) {
		mOnDeleteListioner = listener;
	}

	/** Shows these chats in place of the old ones, after looking up the people not known yet. */
	public void addData(List<YuntxNoticeMsg> notices) {
		// The order matters: the people are looked up before notifyDataSetChanged, so details
		// found in the local contacts already show in the first drawing.
		mData.clear();
		if (notices != null) {
			mData.addAll(notices);
		}
		lookUpPeople();
		notifyDataSetChanged();
	}

	/** Redraws the list, e.g. after the own head changed. */
	public void refresh() {
		notifyDataSetChanged();
	}

	/** Takes a changed detail (new photo) of im_account and redraws. */
	public void refreshPhoto(String im_account, EnterDetailInfo enterDetailInfo) {
		if (!TextUtils.isEmpty(im_account) && enterDetailInfo != null) {
			persondetail.put(im_account, enterDetailInfo);
			notifyDataSetChanged();
		}
	}

	/**
	 * A row is a person's chat when it is not a group (isgroup other than 1) and its body type has
	 * no entry icon.
	 */
	private static boolean isPersonChat(YuntxNoticeMsg notice) {
		return notice.getIsgroup() != 1 && specialIcon(notice.getMessagebodytype()) == 0;
	}

	private void lookUpPeople() {
		ArrayList<String> unknown = new ArrayList<String>();
		for (YuntxNoticeMsg notice : mData) {
			String account = notice.getSessionid();
			// Skips groups, entries, empty session ids and accounts already queued, so each
			// account is asked for once; rows with sessions a, b, a where both are unknown give
			// the list [a, b].
			if (!isPersonChat(notice) || TextUtils.isEmpty(account) || unknown.contains(account)) {
				continue;
			}
			EnterDetailInfo known = persondetail.get(account);
			// Missing people and people marked NOT_FOUND are asked for again on every addData.
			if (known == null || NOT_FOUND.equals(known.mPhoto)) {
				unknown.add(account);
			}
		}
		if (unknown.isEmpty()) {
			return;
		}
		List<EnterDetailInfo> found;
		// In online mode the accounts are joined with commas, e.g. "a,b", and sent with the own
		// account joined to the ecid by "@"; whatever the call returns at once is cached below as
		// well.
		if (GlobalConfig.mdatatypeisonline) {
			found = ContactFrameworkManager.getContactInstance().getMembersByIMAccounts_OnLinetype(
					TextUtils.join(",", unknown),
					Global.getInstance().getPersonInfo().getAccount() + "@"
							+ Global.getInstance().getSettinfo().getEcid(), mPersonHandler);
		} else {
			found = ContactFrameworkManager.getContactInstance().getMembersByIMAccountsUNControl(unknown);
		}
		// A null result leaves the cache as it was.
		if (found != null) {
			for (EnterDetailInfo info : found) {
				persondetail.put(info.im_account, info);
			}
		}
	}

	/** Icon of the entries that are no chats, 0 for chats. */
	private static int specialIcon(int bodyType) {
		// Any body type without a case returns 0 and is drawn and looked up as a chat.
		switch (bodyType) {
			case 11:
				return R.drawable.mobark_im_list_newfriend;
			case 12:
				return R.drawable.mobark_im_list_notice;
			case 14:
				return R.drawable.mobark_im_list_circle;
			case 18:
				return R.drawable.mobark_im_list_sysmsg;
			case 19:
				return R.drawable.mobark_im_list_channel;
			case 20:
				return R.drawable.mobark_im_list_remind;
			default:
				return 0;
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public YuntxNoticeMsg getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not follow an item across addData calls.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.mobark_item_im_message, parent, false);
		}
		// A recycled row may still be scrolled open from a swipe; scrolling back to 0 shows every
		// bound row closed.
		view.scrollTo(0, 0);
		final YuntxNoticeMsg notice = getItem(position);

		// The content fills the row; the buttons lie past its right edge until the row is swiped.
		View content = view.findViewById(R.id.im_message_item_content);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
		// Before the first layout the parent's width is 0 and the layout width is kept; it is set
		// only when it differs, to avoid needless layout passes.
		if (parent.getWidth() > 0 && lp.width != parent.getWidth()) {
			lp.width = parent.getWidth();
			content.setLayoutParams(lp);
		}
		content.setBackgroundResource(notice.getStickType() != 0 ? R.color.mobark_im_stick_bg : R.color.white);

		ImageView headIV = (ImageView) view.findViewById(R.id.im_message_item_iv_head);
		TextView headTV = (TextView) view.findViewById(R.id.im_message_item_tv_head);
		TextView nameTV = (TextView) view.findViewById(R.id.im_message_item_tv_name);
		// The session name is the default; for a person's chat a cached name replaces it.
		int icon = specialIcon(notice.getMessagebodytype());
		String name = notice.getSessionname();
		if (icon != 0) {
			headIV.setVisibility(View.VISIBLE);
			headTV.setVisibility(View.GONE);
			headIV.setImageResource(icon);
		} else if (notice.getIsgroup() == 1) {
			headIV.setVisibility(View.VISIBLE);
			headTV.setVisibility(View.GONE);
			headIV.setImageResource(R.drawable.mobark_im_list_group);
		} else {
			EnterDetailInfo person = persondetail.get(notice.getSessionid());
			// A cached name is used only when the person was found and the name is not empty.
			if (person != null && !NOT_FOUND.equals(person.mPhoto) && !TextUtils.isEmpty(person.mName)) {
				name = person.mName;
			}
			// Three cases: a found person with a photo shows the image, a found person without one
			// shows a text head, and an unknown or NOT_FOUND person shows the default icon.
			if (person != null && !TextUtils.isEmpty(person.mPhoto) && !NOT_FOUND.equals(person.mPhoto)) {
				headIV.setVisibility(View.VISIBLE);
				headTV.setVisibility(View.GONE);
				IMUtil.setimage(person.mPhoto, headIV);
			} else if (person != null && !NOT_FOUND.equals(person.mPhoto)) {
				headIV.setVisibility(View.GONE);
				headTV.setVisibility(View.VISIBLE);
				IMUtil.setIconText(headTV, person);
			} else {
				headIV.setVisibility(View.VISIBLE);
				headTV.setVisibility(View.GONE);
				headIV.setImageResource(R.drawable.mobark_icon_default);
			}
		}
		// With no name at all, the session id is shown instead.
		nameTV.setText(TextUtils.isEmpty(name) ? notice.getSessionid() : name);

		TextView textTV = (TextView) view.findViewById(R.id.im_message_item_tv_text);
		// A draft wins over the last message: the draft label gets the warning colour, and because
		// the span is exclusive at both ends, the draft text appended after it keeps the normal
		// colour.
		if (!TextUtils.isEmpty(notice.getDraft())) {
			SpannableStringBuilder draft = new SpannableStringBuilder(mContext.getString(R.string.im_message_draft));
			draft.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.m_warn_color)),
					0, draft.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			draft.append(EmojiConfigUtil.getInstance(mContext).getEmojiString(notice.getDraft(), 0, 16));
			textTV.setText(draft);
		} else {
			textTV.setText(EmojiConfigUtil.getInstance(mContext).getEmojiString(notice.getText(), 0, 16));
		}

		TextView timeTV = (TextView) view.findViewById(R.id.im_message_item_tv_time);
		// A timestamp of 0 or less shows no time; otherwise the formatted string is parsed back
		// into a date to get the chat-style description.
		String time = notice.getTimestamp() > 0 ? YuntxImUtil.changeTimeLongToString(notice.getTimestamp()) : "";
		timeTV.setText(TextUtils.isEmpty(time) ? ""
				: DateUtil.generateTimeDescriptionforimchat(DateUtil.parseDate(time)));

		TextView unreadTV = (TextView) view.findViewById(R.id.im_message_item_tv_unread);
		int unread = notice.getUnreadcount();
		if (unread > 0) {
			unreadTV.setVisibility(View.VISIBLE);
			// The count is capped for display: 7 shows "7", 150 shows "99+".
			unreadTV.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			unreadTV.setVisibility(View.GONE);
		}
		view.findViewById(R.id.im_message_item_iv_disturb).setVisibility(
				notice.getIsnodisturb() == 1 ? View.VISIBLE : View.GONE);

		TextView topTV = (TextView) view.findViewById(R.id.im_message_item_tv_top);
		// Stuck rows offer "unstick" in place of "stick"; the listener decides what the tap does.
		topTV.setText(notice.getStickType() != 0 ? R.string.im_message_untop : R.string.im_message_top);
		// The listeners are set on every bind, so a recycled row reports its current position and
		// notice, not those of the row it showed before.
		topTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onTop(position, notice);
				}
			}
		});
		view.findViewById(R.id.im_message_item_tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position, notice);
				}
			}
		});
		return view;
	}
}
