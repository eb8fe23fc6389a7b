package com.welmerex.mobileark.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mplus.R;

/**
 * A tab of a pad: a list on the left (made once and found again when the tab is made anew), by
 * default beside the page it opens on the right.
 */
public abstract class IndexPadFragment extends Fragment {

	private static final String TAG_LEFT = "pad_left";

	private final int layout;
	private final int leftFrame;
	private Fragment leftFragment;

	protected IndexPadFragment() {
		this(R.layout.mobark_pad_fragment_index, R.id.mobark_pad_left_frame);
	}

	protected IndexPadFragment(int layout, int leftFrame) {
		this.layout = layout;
		this.leftFrame = leftFrame;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Fragment existing = getChildFragmentManager().findFragmentByTag(TAG_LEFT);
		if (existing != null) {
			leftFragment = existing;
		} else {
			leftFragment = newLeftFragment();
			if (leftFragment.getArguments() == null) {
				leftFragment.setArguments(getArguments());
			}
			getChildFragmentManager().beginTransaction().replace(leftFrame, leftFragment, TAG_LEFT).commit();
		}
	}

	/** The list on the left, new; without arguments of its own, it gets the tab's. */
	protected abstract Fragment newLeftFragment();

	/** The list on the left; null until the tab's view is made. */
	public Fragment getLeftFragment() {
		return leftFragment;
	}
}
