package com.welmerex.mobileark.pad.activity.contact;

import com.welmerex.mobileark.ui.activity.CustomGroupManageActivity;

/**
 * The custom group management screen on a pad: the same screen as on a phone, which the group
 * rows reach under this name when the device is a pad.
 */
public class GroupManagePadActivity extends CustomGroupManageActivity {
}
