package com.welmerex.mobileark.pad.fragment;

import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.more.MorePadFragment;

/**
 * The more tab of a pad: the more list on the left, the page it opens on the right.
 */
public class MoreIndexPadFragment extends IndexPadFragment {

	@Override
	protected Fragment newLeftFragment() {
		return new MorePadFragment();
	}
}
