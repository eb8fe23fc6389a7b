package com.welmerex.mobileark.pad;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mobileark.pad.fragment.ContactIndexPadFragment;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mplus.R;

/**
 * The main screen of a pad: the tabs of the main screen, which other parts switch from code
 * (selectTab) and whose contacts tab they reach for refreshes (getContactFragment).
 */
public class MainPadActivity extends MainActivity {

	/**
	 * Shows the tab with this menu id and marks its button as selected.
	 */
	public void selectTab(String tabId) {
		showTab(tabId);
		ViewGroup group = (ViewGroup) findViewById(R.id.indexf_menugroup);
		if (group == null) {
			return;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View tab = group.getChildAt(i);
			Object tag = tab.getTag();
			tab.setSelected(tag != null && tag.equals(tabId));
		}
	}

	/**
	 * The contacts tab, or null when the menu has none.
	 */
	public Fragment getContactFragment() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ContactIndexPadFragment) {
				return fragment;
			}
		}
		return null;
	}
}
