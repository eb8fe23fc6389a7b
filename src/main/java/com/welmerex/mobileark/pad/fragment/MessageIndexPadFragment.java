package com.welmerex.mobileark.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mobileark.pad.fragment.message.MessagePadFragment;
import com.welmerex.mplus.R;

/**
 * The message tab of a pad: the conversation list on the left, the chat it opens on the right.
 */
public class MessageIndexPadFragment extends Fragment {

	private static final String TAG_LEFT = "pad_message_left";

	private Fragment leftFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobark_pad_fragment_index, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Fragment existing = getChildFragmentManager().findFragmentByTag(TAG_LEFT);
		if (existing != null) {
			leftFragment = existing;
		} else {
			leftFragment = new MessagePadFragment();
			leftFragment.setArguments(getArguments());
			getChildFragmentManager().beginTransaction()
					.replace(R.id.mobark_pad_left_frame, leftFragment, TAG_LEFT).commit();
		}
	}

	/** The conversation list; null until the tab's view is made. */
	public Fragment getLeftFragment() {
		return leftFragment;
	}
}
