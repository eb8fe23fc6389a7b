package com.welmerex.mobileark.ui.activity.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.fragment.app.WorkSpackFragment;
import com.welmerex.mplus.R;

/**
 * The workbench (WorkSpackFragment, with its back button) as a screen of its own, as H5 pages open
 * it through the bridge.
 */
public class WorkSpaceActivity extends BaseActivity {

	/**
	 * Opens the workbench from activity, with the given intent flags (0 for none).
	 */
	public static void startSelf(Activity activity, int flags) {
		Intent intent = new Intent(activity, WorkSpaceActivity.class);
		intent.addFlags(flags);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			WorkSpackFragment fragment = new WorkSpackFragment();
			Bundle args = new Bundle();
			args.putBoolean("isShowleftBtn", true);
			fragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.ws_content, fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_workspace);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
