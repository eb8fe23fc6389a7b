/*
 * Lists the tablet's conversations from YuntxMsgManger's session notices and opens whatever a
 * tapped row points to. reload fetches the notices into mNotices and hands them to
 * ImMessageListAdapter. It runs on each resume, on each "com.fh.im.notice" broadcast while the
 * pane is resumed, and after a swipe action. A tap goes through open, which picks a perform method
 * from the notice's body type. A swiped row calls onDelete or onTop through OnDeleteListioner;
 * both close the swiped row, change the store and then reload.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.ClassifyActivity;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.delete.DelSlideListView;
import com.welmerex.mobileark.ui.widget.delete.OnDeleteListioner;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The left pane of the tablet's message tab: the conversation list (as IMFragment shows it on
 * phones, swiped rows offering stick and delete), kept fresh by the "com.fh.im.notice" broadcast.
 * The perform methods open what a notification or a list entry points to: reminders, system
 * messages, notices, a channel or a chat.
 */
public class MessagePadFragment extends Fragment implements OnDeleteListioner {

	private DelSlideListView listView;
	private TextView emptyTV;
	private ImMessageListAdapter mAdapter;
	/**
	 * Notices in row order. A tap's position indexes this list, so it must follow the order handed
	 * to the adapter.
	 */
	private final List<YuntxNoticeMsg> mNotices = new ArrayList<YuntxNoticeMsg>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.mobark_pad_fragment_message, container, false);
		listView = (DelSlideListView) root.findViewById(R.id.pad_message_list);
		emptyTV = (TextView) root.findViewById(R.id.pad_message_tv_empty);
		mAdapter = new ImMessageListAdapter(getActivity(), this);
		listView.setAdapter(mAdapter);
		listView.setDeleteListioner(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(mNotices.get(position));
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only between resume and pause; the reload on resume picks up
		// changes made while the pane was paused.
		getActivity().registerReceiver(mReceiver, new IntentFilter("com.fh.im.notice"));
		reload();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mReceiver);
		super.onPause();
	}

	private void reload() {
		mNotices.clear();
		mNotices.addAll(YuntxMsgManger.getInstance(getActivity()).getSessionNoticeList());
		mAdapter.addData(mNotices);
		// The empty text shows exactly when the store returned no sessions.
		emptyTV.setVisibility(mNotices.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void open(YuntxNoticeMsg notice) {
		// Body types 18, 19, 20 and 12 open system messages, a channel, reminders and notices;
		// every other type opens a chat.
		switch (notice.getMessagebodytype()) {
			case 18:
				performXtxx();
				break;
			case 19:
				// The notice's message id is passed on as the channel code.
				performChannel(notice.getMessageid());
				break;
			case 20:
				performDbtx();
				break;
			case 12:
				performNotice();
				break;
			default:
				// For a person, the name shown comes from ImMessageListAdapter.persondetail by
				// session id, or is the session id itself when no detail is stored. A group keeps
				// its session name, and only a group passes its session id again as the group id.
				boolean isGroup = notice.getIsgroup() == 1;
				String name = notice.getSessionname();
				if (!isGroup) {
					EnterDetailInfo person = ImMessageListAdapter.persondetail.get(notice.getSessionid());
					name = person != null ? person.mName : notice.getSessionid();
				}
				GoMessageChatActivityInfo info = new GoMessageChatActivityInfo(isGroup, "imfragment",
						notice.getSessionid(), name, isGroup ? notice.getSessionid() : "");
				// The chat opens under the notice's private flag.
				info.setIsPrivateMsg(notice.getPrivatemsg());
				performOpenChat(info);
				break;
		}
	}

	/** Opens the reminders (待办提醒). */
	public void performDbtx() {
		startActivity(new Intent(getActivity(), ClassifyActivity.class));
	}

	/** Opens the system messages. */
	public void performXtxx() {
		startActivity(new Intent(getActivity(), SysMsgActivity.class));
	}

	/** Opens the notices. */
	public void performNotice() {
		NoticeActivity.startThis(getActivity(), "push");
	}

	/** Opens the contents of the channel with this code. */
	public void performChannel(String channelCode) {
		Intent intent = new Intent(getActivity(), ContentListActivity.class);
		intent.putExtra("channelcode", channelCode);
		intent.putExtra("isAttended", true);
		startActivity(intent);
	}

	/** Opens the chat described by info. */
	public void performOpenChat(GoMessageChatActivityInfo info) {
		Intent intent = new Intent(getActivity(), MessageChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(MessageChatActivity.intentKey, info);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Every row can be swiped, whatever its position.
	 */
	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onDelete(int ID, YuntxNoticeMsg notice) {
		// deleteItem runs first to close the swiped row; then the store is changed and reload
		// redraws the list from the store.
		listView.deleteItem();
		ImMsgModify.delNoticeMsg(getActivity(), notice, 0, null);
		reload();
	}

	@Override
	public void onTop(int ID, YuntxNoticeMsg notice) {
		listView.deleteItem();
		// Toggles sticking: a notice at stick type 4 goes to 0 and any other goes to 4, stamped
		// with the current time.
		int stickType = notice.getStickType() == 4 ? 0 : 4;
		YuntxMsgManger.getInstance(getActivity()).setStickNotice(notice, System.currentTimeMillis(),
				stickType, 0, null);
		reload();
	}

	@Override
	public void onBack() {
		// a row swiped shut needs nothing
	}
}
