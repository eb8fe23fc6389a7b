/*
 * Shows one chat on a tablet and sends text to it. newInstance stores the chat in the arguments,
 * and onCreateView reads them before anything else, so the fragment has to be created through
 * newInstance. While the pane is resumed, each resume and each "com.fh.im.notice" broadcast runs
 * reload, which fetches the page again from YuntxMsgManger and redraws it. A sent message
 * therefore appears only once such a reload runs. sessionId and the chat's private flag pick the
 * same conversation for sending and for fetching.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mplus.R;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat pane of the tablet (ARG_CHAT_INFO, the chat as GoMessageChatActivityInfo): the last
 * PAGE messages, oldest at the top, each with its sender, and a line to send text. New messages
 * arrive with the "com.fh.im.notice" broadcast.
 */
public class MessageChatPadFragment extends Fragment {

	public static final String ARG_CHAT_INFO = "msgChatInfo";
	/** Messages shown. */
	private static final int PAGE = 50;

	private GoMessageChatActivityInfo mChatInfo;
	private ListView listView;
	private EditText inputET;
	/**
	 * The page on screen, replaced on each reload; MessageAdapter reads it directly.
	 */
	private final List<YuntxBaseMsg> mMessages = new ArrayList<YuntxBaseMsg>();
	private final MessageAdapter mAdapter = new MessageAdapter();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	public static MessageChatPadFragment newInstance(GoMessageChatActivityInfo info) {
		MessageChatPadFragment fragment = new MessageChatPadFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_CHAT_INFO, info);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mChatInfo = (GoMessageChatActivityInfo) getArguments().getSerializable(ARG_CHAT_INFO);
		View root = inflater.inflate(R.layout.mobark_pad_fragment_message_chat, container, false);
		((TextView) root.findViewById(R.id.pad_chat_tv_title)).setText(mChatInfo.getUserOrGroupName());
		listView = (ListView) root.findViewById(R.id.pad_chat_list);
		listView.setAdapter(mAdapter);
		inputET = (EditText) root.findViewById(R.id.pad_chat_et_input);
		((Button) root.findViewById(R.id.pad_chat_btn_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or space-only text is not sent. The input is cleared only after a send, so
				// rejected text stays in the box.
				String text = inputET.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account,
							sessionId(), text, "", mChatInfo.getIsPrivateMsg());
					inputET.setText("");
				}
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so it is held only while
		// the pane is resumed. The reload here picks up messages that arrived while the pane was
		// paused.
		getActivity().registerReceiver(mReceiver, new IntentFilter("com.fh.im.notice"));
		reload();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mReceiver);
		super.onPause();
	}

	private String sessionId() {
		// Group chats are keyed by group id, person chats by the other person's IM account.
		return mChatInfo.isGroup() ? mChatInfo.getGroupID() : mChatInfo.getImAccount();
	}

	private void reload() {
		YuntxMsgManger store = YuntxMsgManger.getInstance(getActivity());
		// Asks the store with 0 and PAGE, from the group or the person list as the chat requires,
		// under the chat's private flag.
		List<YuntxBaseMsg> page = mChatInfo.isGroup()
				? store.getGroupMessageList(sessionId(), 0, PAGE, mChatInfo.getIsPrivateMsg())
				: store.getPerSionMessageList(sessionId(), 0, PAGE, mChatInfo.getIsPrivateMsg());
		mMessages.clear();
		mMessages.addAll(page);
		// The page is reversed so that, as the class comment states, the oldest message is at the
		// top. Selecting the last row then scrolls to the newest.
		Collections.reverse(mMessages);
		mAdapter.notifyDataSetChanged();
		listView.setSelection(mAdapter.getCount() - 1);
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public YuntxBaseMsg getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row handed back by the list is reused; a new row is inflated only when none is
			// given.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.mobark_pad_item_message_chat,
						parent, false);
			}
			YuntxBaseMsg msg = getItem(position);
			// The raw from field stands in when no sender name is stored.
			String sender = TextUtils.isEmpty(msg.getSendername()) ? msg.getFrom() : msg.getSendername();
			((TextView) view.findViewById(R.id.pad_chat_item_tv_sender)).setText(sender);
			((TextView) view.findViewById(R.id.pad_chat_item_tv_text)).setText(EmojiConfigUtil
					.getInstance(getActivity()).getEmojiString(YuntxImUtil.getMsgReplyText(msg), 0, 18));
			return view;
		}
	}
}
