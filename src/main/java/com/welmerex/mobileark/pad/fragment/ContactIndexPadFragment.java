package com.welmerex.mobileark.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mplus.R;

/**
 * The contacts tab of a pad: the contacts list (ContactsFragment) in its pane, which the
 * refreshes of friends and groups reach through getContactFragment.
 */
public class ContactIndexPadFragment extends IndexPadFragment {

	public ContactIndexPadFragment() {
		super(R.layout.mobark_pad_fragment_contact_index, R.id.pad_contact_left_frame);
	}

	@Override
	protected Fragment newLeftFragment() {
		ContactsFragment contactFragment = new ContactsFragment();
		Bundle args = new Bundle();
		args.putBoolean("isShowleftBtn", false);
		contactFragment.setArguments(args);
		return contactFragment;
	}

	/** The contacts list of the tab; null until the tab's view is made. */
	public ContactsFragment getContactFragment() {
		return (ContactsFragment) getLeftFragment();
	}
}
