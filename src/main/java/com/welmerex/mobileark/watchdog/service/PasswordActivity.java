/*
 * Full-screen lock screen that starts LockService, shows a shaking image and a message with the
 * app's label highlighted, and closes when the button is pressed. Leaving it any other way also
 * finishes it. onPause closes it unless the button set mFinish, and Back sends the user to the
 * home screen first.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

/**
 * 密码锁屏界面
 *
 */
public class PasswordActivity extends BaseActivity {
	private static final String TAG = "PasswordActivity";
	/**
	 * Set only by the button, so onPause can tell a deliberate close from the activity being
	 * covered.
	 */
	private boolean mFinish = false;
    private EditText passwordEditText;
    private Button okButton;
    private TextView tv;
    private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If LockService is already running, this only delivers another start command, and its
		// onCreate does not run again.
		startService(new Intent(this, LockService.class));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.password);
		setSwipeBackEnable(false);
		
		passwordEditText = (EditText) this.findViewById(R.id.edit_text);
		okButton = (Button) this.findViewById(R.id.button);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "password submitted");
				mFinish = true;
				finish();
			}
		});
		
		tv = (TextView) this.findViewById(R.id.watch_dog_text_mplus);
		String pkgName = getApplicationName(); 
				
		String beginStr = Utils.getString(R.string.contact_contact);
		String endStr = Utils.getString(R.string.contact_contact_admin);
		// Example: for the label "Mail", the value is beginStr, then "Mail" in quotes, then
		// endStr.
		String value = beginStr + "\""+pkgName+"\""+endStr;
		
		SpannableStringBuilder style=new SpannableStringBuilder(value);
		// Colours a fixed range from index 3 to pkgName.length()+5, exclusive; a 4-character label
		// gives 3 to 9. The value must be at least that long or setSpan throws
		// IndexOutOfBoundsException.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#3188ff")),3,pkgName.length()+5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		tv.setText(style);
		
        imageView=(ImageView)this.findViewById(R.id.watch_dog_img);
        Animation hyperspaceJumpAnimation= AnimationUtils.loadAnimation(this, R.anim.mobark_watchdog_shake);
        imageView.startAnimation(hyperspaceJumpAnimation);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any pause not caused by the button, such as switching apps, finishes the screen.
		if (!mFinish) {
			this.finish();
		}
	}

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 拦截back按键
			// Opens the home screen in a new task and closes this screen instead of returning to
			// the previous app.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	/**
	 * Returns the label of this app itself, because the lookup uses getPackageName(), its own
	 * package.
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

}
