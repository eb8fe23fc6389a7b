package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.contact.BaseContactActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.ArrayList;

/**
 * Picking people for the frequent contacts (or a custom group) where the organisation is shown
 * as a tree: the start-group-chat picker, which then fetches the organisation itself, in the mode
 * named by type.
 */
public class AddContactActivity extends StartGroupChatActivity {

	/** Request code of the pick; the caller's onActivityResult reads it back. */
	public static final int REQUEST_ADD_CONTACT = 1001;

	/**
	 * @param type                   the picking mode ("contactFre" for frequent contacts)
	 * @param selectList             people ticked at first; null for none
	 * @param customGroupId          the custom group whose members are picked; null for the
	 *                               frequent contacts
	 * @param isDepartmentSelectable departments may be ticked as a whole
	 * @param personDisplayInfo      which detail shows under a name (0 the department)
	 */
	public static void startThisForResult(Activity context, String type, ArrayList<EnterDetailInfo> selectList,
			String customGroupId, boolean isDepartmentSelectable, int personDisplayInfo) {
		Intent intent = new Intent(context, AddContactActivity.class);
		intent.putExtra(BaseContactActivity.COME_FROM_TYPE, type);
		if (selectList != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(SELECT_LIST, selectList);
			intent.putExtras(bundle);
		}
		if (customGroupId != null) {
			intent.putExtra("customgroupid", customGroupId);
		}
		intent.putExtra(BaseContactActivity.IS_DEPARTMENT_SELECTABLE, isDepartmentSelectable);
		intent.putExtra(BaseContactActivity.PERSON_DISPLAY_INFO, personDisplayInfo);
		context.startActivityForResult(intent, REQUEST_ADD_CONTACT);
	}
}
