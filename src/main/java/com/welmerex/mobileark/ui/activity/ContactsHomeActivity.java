/*
 * Hosts a ContactsFragment in the center frame, passing isShowleftBtn as true, and exposes
 * showHalfBackground so the half background view can be shown or hidden.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mplus.R;

public class ContactsHomeActivity extends BaseActivity {
	private View halfBackView;

	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException.
	 */
	public static void actionStart(Context context, int request) {
		Intent starter = new Intent(context, ContactsHomeActivity.class);
		((Activity) context).startActivityForResult(starter, request);
	}
	
	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_contactshome);
		
		halfBackView = findViewById(R.id.half_background);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the fragment, and returning
		// here avoids adding a second copy on top of it.
		if (fragmentManager.findFragmentById(R.id.center_frame) != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ContactsFragment fragment = new ContactsFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowleftBtn", true);
		fragment.setArguments(bundle);
		fragmentTransaction.add(R.id.center_frame, fragment);
		// commitAllowingStateLoss does not throw if the state was already saved, but the add can
		// then be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * True shows the view; false uses GONE, so the view takes no layout space.
	 */
	public void showHalfBackground(boolean isBlack){
		if(isBlack){
			halfBackView.setVisibility(View.VISIBLE);
		}else{
			halfBackView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
