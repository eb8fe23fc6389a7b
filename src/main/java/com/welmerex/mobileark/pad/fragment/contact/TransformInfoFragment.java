package com.welmerex.mobileark.pad.fragment.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.contact.BaseContactActivity;
import com.welmerex.mplus.R;

/**
 * Right-hand pane of a pad for forwarding a message to a chat: shows the message given in the
 * "message" argument (a YuntxBaseMsg) and opens the picker of people and groups that forwards it.
 */
public class TransformInfoFragment extends Fragment {

	private YuntxBaseMsg message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			message = (YuntxBaseMsg) getArguments().getSerializable("message");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mobark_pad_fragment_transform_info, container, false);
		TextView content = (TextView) view.findViewById(R.id.transform_info_content);
		content.setText(message != null && message.getText() != null ? message.getText() : "");
		view.findViewById(R.id.transform_info_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forward();
			}
		});
		return view;
	}

	/** Opens the forward picker with the message, as the phone's share does. */
	private void forward() {
		if (message == null || getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), StartGroupChatActivity.class);
		intent.putExtra(BaseContactActivity.COME_FROM_TYPE, StartGroupChatActivity.FORWARD_TO_IM);
		intent.putExtra(BaseContactActivity.FORWARD_DATA_TYPE, BaseContactActivity.FORWARD_DATA_IM_MESSAGE);
		intent.putExtra(BaseContactActivity.FORWARD_DATA, message);
		startActivity(intent);
	}
}
