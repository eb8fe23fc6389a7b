package com.welmerex.rtc.service;

import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.rtc.service.store.ContactDelegate;

/**
 * Gives the IM store the names of IM numbers from the contacts.
 */
public class DemoContactService implements ContactDelegate {

	public static final DemoContactService instance = new DemoContactService();

	private DemoContactService() {
	}

	/** The contact's name, or null when the number is not in the contacts. */
	@Override
	public String getUsername(int imId) {
		EnterDetailInfo info = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(imId + "");
		return info == null ? null : info.mName;
	}
}
