/*
 * Builder holds the receivers, the share text and the listener. create inflates the layout, fills
 * the names line according to the type given to the Builder constructor, and wires the two buttons
 * on a new ContactForwardDialog whose content is 80% of the screen width. When a listener is set,
 * the buttons only call it and leave closing the dialog to the caller; without one, both buttons
 * just close it.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * Confirmation before forwarding or sharing to the chosen people and group chats. It names the
 * receivers (type 1: all of them; type 2: the first one, with "and others" when there are more,
 * and the shared content) and takes an optional note sent along.
 */
public class ContactForwardDialog extends Dialog {

	/**
	 * Send passes the note typed (may be empty); cancel passes nothing.
	 */
	public interface OnDialogClickListener {
		void onSendClick(View view, String message);

		void onCancelClick(View view);
	}

	public ContactForwardDialog(Context context) {
		super(context, R.style.mobark_custom_dialog);
	}

	public static class Builder {
		private final Context mContext;
		private final int mType;
		/**
		 * Both lists start empty so create can loop over them even when the setters are never
		 * called; a null passed to a setter keeps the current list.
		 */
		private ArrayList<YuntxGroupInfo> mGroupChatList = new ArrayList<YuntxGroupInfo>();
		private ArrayList<EnterDetailInfo> mPersonList = new ArrayList<EnterDetailInfo>();
		/**
		 * Used for type 2 only, like mName and mNameMore; type 1 builds the names from the two
		 * lists.
		 */
		private String mShareData;
		private String mName;
		private boolean mNameMore;
		private OnDialogClickListener mListener;

		/**
		 * type 1 forwards messages, type 2 shares a content.
		 */
		public Builder(Context context, int type) {
			mContext = context;
			mType = type;
		}

		public Builder setGroupChatList(ArrayList<YuntxGroupInfo> list) {
			if (list != null) {
				mGroupChatList = list;
			}
			return this;
		}

		public Builder setPersonList(ArrayList<EnterDetailInfo> list) {
			if (list != null) {
				mPersonList = list;
			}
			return this;
		}

		public Builder setShareData(String shareData) {
			mShareData = shareData;
			return this;
		}

		public Builder setName(String name) {
			mName = name;
			return this;
		}

		/**
		 * Adds "and others" after the name.
		 */
		public Builder setNameMore(boolean nameMore) {
			mNameMore = nameMore;
			return this;
		}

		public Builder setOnDialogClickListener(OnDialogClickListener listener) {
			mListener = listener;
			return this;
		}

		public ContactForwardDialog create() {
			final ContactForwardDialog dialog = new ContactForwardDialog(mContext);
			View layout = LayoutInflater.from(mContext).inflate(R.layout.mobark_dialog_contact_forward, null);
			TextView names = (TextView) layout.findViewById(R.id.mobark_forward_names);
			TextView content = (TextView) layout.findViewById(R.id.mobark_forward_content);
			final EditText message = (EditText) layout.findViewById(R.id.mobark_forward_message);

			// Any type other than 1 takes the second branch, so it behaves as type 2.
			if (mType == 1) {
				// Names are joined with the ideographic comma, people first, then group chats:
				// people A and B with group G give A、B、G.
				StringBuilder sb = new StringBuilder();
				for (EnterDetailInfo person : mPersonList) {
					if (sb.length() > 0) {
						sb.append("、");
					}
					sb.append(person.mName);
				}
				for (YuntxGroupInfo group : mGroupChatList) {
					if (sb.length() > 0) {
						sb.append("、");
					}
					sb.append(group.getName());
				}
				names.setText(sb.toString());
				content.setVisibility(View.GONE);
			} else {
				// A null name shows as empty, so with mNameMore set only the suffix appears.
				String name = mName == null ? "" : mName;
				if (mNameMore) {
					name = name + mContext.getString(R.string.mobark_forward_name_more);
				}
				names.setText(name);
				// An empty or null share text hides the content line instead of showing a blank
				// one.
				if (TextUtils.isEmpty(mShareData)) {
					content.setVisibility(View.GONE);
				} else {
					content.setVisibility(View.VISIBLE);
					content.setText(mShareData);
				}
			}

			layout.findViewById(R.id.mobark_forward_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onCancelClick(v);
					} else {
						dialog.dismiss();
					}
				}
			});
			layout.findViewById(R.id.mobark_forward_send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The note is read at click time, so the listener gets whatever was typed,
						// possibly an empty string.
						mListener.onSendClick(v, message.getText().toString());
					} else {
						dialog.dismiss();
					}
				}
			});
			// The width is 80% of the display width in pixels: 1080 px gives 864 px.
			dialog.setContentView(layout, new LinearLayout.LayoutParams(
					(int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8f),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
	}
}
