package com.welmerex.mobileark.pad.fragment.more;

import android.content.Intent;

import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;
import com.welmerex.mobileark.ui.fragment.MoreFragment;

/**
 * The "more" list in the left pane of a pad's more tab: the phone's more page, with the entries
 * that pushes and links open from code.
 */
public class MorePadFragment extends MoreFragment {

	/**
	 * Opens the feedback page (a feedback answer arrived).
	 */
	public void selectAboutShowSuggestion() {
		if (getActivity() != null) {
			startActivity(new Intent(getActivity(), MineFeedbackActivity.class));
		}
	}

	/**
	 * Opens the system messages (a system message arrived).
	 */
	public void performSysmsgClick() {
		if (getActivity() != null) {
			startActivity(new Intent(getActivity(), SysMsgActivity.class));
		}
	}
}
