package com.welmerex.mobileark.pad.fragment;

import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.message.MessagePadFragment;

/**
 * The message tab of a pad: the conversation list on the left, the chat it opens on the right.
 */
public class MessageIndexPadFragment extends IndexPadFragment {

	@Override
	protected Fragment newLeftFragment() {
		return new MessagePadFragment();
	}
}
