package com.welmerex.mobileark.pad;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mplus.R;

/**
 * Base of the fragments shown in a pad's left pane. Besides what BaseFragment offers, it can open
 * a page in the right pane of the two-pane screen it sits in.
 */
public abstract class BasePadFragment extends BaseFragment {

	/**
	 * Shows the fragment in the right pane (R.id.mobark_pad_right_frame) of the enclosing two-pane
	 * fragment, or of the activity when there is none; back returns to the previous page.
	 */
	public void pushToRightFrame(Fragment fragment) {
		FragmentManager fm = null;
		Fragment parent = getParentFragment();
		while (parent != null) {
			View view = parent.getView();
			if (view != null && view.findViewById(R.id.mobark_pad_right_frame) != null) {
				fm = parent.getChildFragmentManager();
				break;
			}
			parent = parent.getParentFragment();
		}
		if (fm == null && getActivity() != null && getActivity().findViewById(R.id.mobark_pad_right_frame) != null) {
			fm = getActivity().getSupportFragmentManager();
		}
		if (fm == null) {
			return;
		}
		fm.beginTransaction().replace(R.id.mobark_pad_right_frame, fragment)
				.addToBackStack(null).commitAllowingStateLoss();
	}
}
