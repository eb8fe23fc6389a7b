package com.welmerex.mobileark.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mplus.R;

/**
 * The contacts tab of a pad: the contacts list (ContactsFragment) in its pane, which the
 * refreshes of friends and groups reach through getContactFragment.
 */
public class ContactIndexPadFragment extends Fragment {

	private static final String TAG_CONTACTS = "pad_contacts";

	private ContactsFragment contactFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobark_pad_fragment_contact_index, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Fragment existing = getChildFragmentManager().findFragmentByTag(TAG_CONTACTS);
		if (existing instanceof ContactsFragment) {
			contactFragment = (ContactsFragment) existing;
		} else {
			contactFragment = new ContactsFragment();
			Bundle args = new Bundle();
			args.putBoolean("isShowleftBtn", false);
			contactFragment.setArguments(args);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.pad_contact_left_frame, contactFragment, TAG_CONTACTS).commit();
		}
	}

	/** The contacts list of the tab; null until the tab's view is made. */
	public ContactsFragment getContactFragment() {
		return contactFragment;
	}
}
