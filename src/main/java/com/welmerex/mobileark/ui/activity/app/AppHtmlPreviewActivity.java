/*
 * Hosts an Html5Fragment that loads a web address, a local HTML file or raw page data, chosen in
 * onCreate from the launch extras. The static starters pack those extras. An AppDataInfo under
 * "info" takes priority, then "dataStr", then "url". The activity also handles runtime permissions
 * for the page: checkPermission stores one pending request in myPermission and mCallBack. The
 * permission callbacks, or a result with code 16061, re-check that request, answer the callback
 * and clear the pending state. Other activity results are forwarded to the fragment's ability
 * listener.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.mobileark.localability.JsActivityResults;
import com.welmerex.mobileark.localability.commonability.AbilityPermissionCallBack;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.welmerex.mplus.R;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.StringUtil;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class AppHtmlPreviewActivity extends BaseActivity {

	private AppDataInfo mAppDataInfo;

	private Button mAgreeButton;
	private FragmentTransaction mTransaction;

	private FragmentManager mManager;
	private Html5Fragment mFragment;
	/**
	 * Request code passed to PermissionsUtils.requestPermission. The grant and deny callbacks here
	 * do not check it.
	 */
	private final int PERMISSION_CODE = 1;

	private String mDataStr;
	private String mUrl = null;
	private boolean mHideBack;
	private boolean mHideClose;
	private boolean mHideMore;
	private String mTitle;
	/**
	 * Flags forwarded to Html5Fragment as strings. "0" is the default when a caller supplies none.
	 */
	private String mPasswordFlag = "0";
	private String mJsDnsFlag = "0";
	private ArrayList<String> mDnsList = new ArrayList<>();

	/**
	 * Launches for an app entry. onCreate derives the page address and button visibility from the
	 * AppDataInfo rather than from separate extras.
	 */
	public static void actionStart(Context context, AppDataInfo info) {

		Intent intent = new Intent(context, AppHtmlPreviewActivity.class);
		intent.putExtra("info", info);
		context.startActivity(intent);
	}

	/**
	 * Loads raw page data instead of an address, with back shown, close and more hidden, and an
	 * empty title.
	 */
	public static void loadData(String dataStr, Context context) {
		Intent intent = new Intent(context, AppHtmlPreviewActivity.class);
		intent.putExtra("dataStr", dataStr);
		intent.putExtra("hideBack", false);
		intent.putExtra("hideClose", true);
		intent.putExtra("hideMore", true);
		intent.putExtra("title", "");
		context.startActivity(intent);
	}

	/**
	 * Shortest form, reached through the overloads below: back and close shown, more hidden, empty
	 * title, both flags "0" and no DNS list.
	 */
	public static void actionStart(Context context, String url) {
		actionStart(context, url, false, false, true);
	}

	/**
	 * Hides back, close and more, sets jsdnsflag to "1", and can ask for the watermark overlay
	 * through "addWater".
	 */
	public static void actionStartWater(Context context, String url,boolean addWaterMask) {
		Intent intent = new Intent(context, AppHtmlPreviewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("hideBack", true);
		intent.putExtra("hideClose", true);
		intent.putExtra("hideMore", true);
		intent.putExtra("hideTitle", true);
		intent.putExtra("title", "");
		intent.putExtra("passwordflag", "0");
		intent.putExtra("jsdnsflag", "1");
		intent.putExtra("addWater", addWaterMask);
		context.startActivity(intent);
	}

	public static void actionStart(Context context, String url,
			boolean hideBack, boolean hideClose, boolean hideMore) {
		actionStart(context, url, hideBack, hideClose, hideMore, "");
	}

	public static void actionStart(Context context, String url,
			boolean hideBack, boolean hideClose, boolean hideMore, String title) {
		actionStart(context, url, hideBack, hideClose, hideMore, title, "0",
				"0", null);
	}

	public static void actionStart(Context context, String url,
			boolean hideBack, boolean hideClose, boolean hideMore,
			String title, String passwordflag, String jsdnsflag,
			ArrayList<String> dnslist) {
		Intent intent = new Intent(context, AppHtmlPreviewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("hideBack", hideBack);
		intent.putExtra("hideClose", hideClose);
		intent.putExtra("hideMore", hideMore);
		intent.putExtra("title", title);
		intent.putExtra("passwordflag", passwordflag);
		intent.putExtra("jsdnsflag", jsdnsflag);
		intent.putExtra("dnslist", dnslist);
		context.startActivity(intent);
	}

	/**
	 * Result-returning variant. The only result set in this class is 0, from the agree button
	 * shown for the login_specification_3 title.
	 */
	public static void actionStartResult(Activity activity, String url,
			boolean hideBack, boolean hideClose, boolean hideMore,
			String title, int requestCode) {
		actionStartResult(activity, url, hideBack, hideClose, hideMore, title,
				"0", "0", null,requestCode);
	}

	public static void actionStartResult(Activity activity, String url,
			boolean hideBack, boolean hideClose, boolean hideMore,
			String title, String passwordflag, String jsdnsflag,
			ArrayList<String> dnslist, int requestCode) {
		Intent intent = new Intent(activity, AppHtmlPreviewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("hideBack", hideBack);
		intent.putExtra("hideClose", hideClose);
		intent.putExtra("hideMore", hideMore);
		intent.putExtra("title", title);
		intent.putExtra("passwordflag", passwordflag);
		intent.putExtra("jsdnsflag", jsdnsflag);
		intent.putExtra("dnslist", dnslist);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reports the closed page by the "url" extra, which is null for screens started with
		// "info" or "dataStr".
		FHSpriteUtil.pageClosed(mUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For code 16061, re-checks the pending permission with isCallRequest true, so the stored
		// callback gets its final answer and the pending state is cleared.
		if (requestCode == 16061) {
			if (myPermission != null && mCallBack != null) {
				checkPermission(myPermission, true, mCallBack);
			}
		} else {
			// All other request codes are forwarded to the fragment's ability listener.
			if (mFragment != null) {
				JsActivityResults.onActivityResult(mFragment.mAbilityListener,
						requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag is already in place while the base onCreate runs.
		setHasUnifyTitle(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_app_html_preview);
		mAgreeButton = (Button) findViewById(R.id.agree_button);
		ImageView ivWater=findViewById(R.id.iv_watermask);
		boolean addWaterH5 = false;

		mAppDataInfo = (AppDataInfo) getIntent().getSerializableExtra("info");
		if(mAppDataInfo!=null) {
			// "1" locks portrait and "2" locks landscape; any other value leaves the orientation
			// unchanged.
			if (mAppDataInfo.orientation.equals("1")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (mAppDataInfo.orientation.equals("2")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			addWaterH5 = mAppDataInfo.showH5Watermark;
		}
		mUrl = getIntent().getStringExtra("url");
		mDataStr = getIntent().getStringExtra("dataStr");
		mHideBack = getIntent().getBooleanExtra("hideBack", false);
		mHideClose = getIntent().getBooleanExtra("hideClose", false);
		// When the extras are absent, back and close are shown and more is hidden.
		mHideMore = getIntent().getBooleanExtra("hideMore", true);
		boolean addWater=getIntent().getBooleanExtra("addWater",false);
		// The watermark is shown if the caller asked for it or if the app entry enables it.
		if(addWater || addWaterH5){
			ivWater.setVisibility(View.VISIBLE);
			Watermark.getInstance().show(this,GaeaMain.WATER_MASK_TEXT);
		}

		mTitle = getIntent().getStringExtra("title");
		// Set to empty when absent, so onBackPressed can compare it without a null check.
		if (mTitle == null) {
			mTitle = "";
		} else if (mTitle.equals(getString(R.string.login_specification_3))) {
			mAgreeButton.setVisibility(View.VISIBLE);
			mAgreeButton.setOnClickListener(v -> {
                Hawk.put("SP_AGREE_PROTOCOL",true);
				setResult(0);
				finish();
            });
		}

		mPasswordFlag = getIntent().getStringExtra("passwordflag");
		if (mPasswordFlag == null) {
			mPasswordFlag = "0";
		}

		mJsDnsFlag = getIntent().getStringExtra("jsdnsflag");
		if (mJsDnsFlag == null) {
			mJsDnsFlag = "0";
		}
		// May stay null; it is passed to the fragment unchanged.
		mDnsList = getIntent().getStringArrayListExtra("dnslist");

		mManager = getSupportFragmentManager();
		mTransaction = mManager.beginTransaction();
		if(mAppDataInfo!=null){
			if (mAppDataInfo.isLocalHtml5()) {
				if (mAppDataInfo.scheme != null
						&& mAppDataInfo.scheme.startsWith("http")) {
					// An http scheme is loaded directly as the address, ignoring the local files.
					// Every branch sets the fifth argument from GlobalSet.policy.html5back,
					// treating it as "1" when no policy is loaded.
					mFragment = Html5Fragment.getInstance(1002,
							mAppDataInfo.scheme, true, "1".equals(mAppDataInfo.hiddenTitleButton),
							"1".equals(GlobalSet.policy != null ? GlobalSet.policy.html5back : "1"),
							"1".equals(mAppDataInfo.hiddenBackButton),
							"1".equals(mAppDataInfo.hiddenCloseButton),
							"1".equals(mAppDataInfo.hiddenMenuButton), "", mAppDataInfo.passwordflag, mAppDataInfo.jsdnsflag, mAppDataInfo.dnslist);
				} else {
					String scheme = mAppDataInfo.scheme;
					if (scheme != null && !scheme.contains("?")) {
						scheme = String.format("%s?%s",
								mAppDataInfo.defaultHtmlName, mAppDataInfo.scheme);
					}
					mFragment = Html5Fragment.getInstance(
							1002,
							"file://"
									+ (scheme != null && scheme.length() >= 1 ? mAppDataInfo.indexHtml
											.replace(
													mAppDataInfo.defaultHtmlName,
													scheme)
											: mAppDataInfo.indexHtml), true,
							"1".equals(mAppDataInfo.hiddenTitleButton),
							"1".equals(GlobalSet.policy != null ? GlobalSet.policy.html5back : "1"),
							"1".equals(mAppDataInfo.hiddenBackButton),
							"1".equals(mAppDataInfo.hiddenCloseButton),
							"1".equals(mAppDataInfo.hiddenMenuButton), "", mAppDataInfo.passwordflag, mAppDataInfo.jsdnsflag, mAppDataInfo.dnslist);
				}

			} else {
				if (mAppDataInfo.scheme != null && mAppDataInfo.scheme.startsWith("http")) {
					mFragment = Html5Fragment.getInstance(1002,
							mAppDataInfo.scheme, true, "1".equals(mAppDataInfo.hiddenTitleButton),
							"1".equals(GlobalSet.policy != null ? GlobalSet.policy.html5back : "1"),
							"1".equals(mAppDataInfo.hiddenBackButton),
							"1".equals(mAppDataInfo.hiddenCloseButton),
							"1".equals(mAppDataInfo.hiddenMenuButton), "", mAppDataInfo.passwordflag, mAppDataInfo.jsdnsflag, mAppDataInfo.dnslist);
				} else {
					String html5Url = mAppDataInfo.html5url;
					// Falls back to homeurl_ when StringUtil.isNotEmpty rejects html5url.
					if (!StringUtil.isNotEmpty(html5Url))
						html5Url = mAppDataInfo.homeurl_;
					if (StringUtil.isNotEmpty(mAppDataInfo.scheme)) {
						int index = mAppDataInfo.scheme.indexOf("?");
						if (index == -1) {
							html5Url = new StringBuilder(html5Url).append("?")
									.append(mAppDataInfo.scheme).toString();
						} else if (index == 0) {
							if (html5Url.endsWith("/")) {
								html5Url = new StringBuilder(html5Url
										.substring(0,
												html5Url.lastIndexOf("/")))
										.append(mAppDataInfo.scheme)
										.toString();
							} else {
								html5Url = new StringBuilder(html5Url).append(
										mAppDataInfo.scheme).toString();
							}
						} else if (index > 0) {
							if (html5Url.endsWith("/")) {
								if (mAppDataInfo.scheme.startsWith("/")) {
									html5Url = new StringBuilder(html5Url)
											.append(mAppDataInfo.scheme
													.substring(1))
											.toString();
								} else {
									html5Url = new StringBuilder(html5Url)
											.append(mAppDataInfo.scheme)
											.toString();
								}
							} else {
								if (mAppDataInfo.scheme.startsWith("/")) {
									html5Url = new StringBuilder(html5Url)
											.append(mAppDataInfo.scheme)
											.toString();
								} else {
									html5Url = new StringBuilder(html5Url)
											.append("/")
											.append(mAppDataInfo.scheme)
											.toString();
								}
							}
						}
					}
					mFragment = Html5Fragment.getInstance(1002, html5Url, true, "1".equals(mAppDataInfo.hiddenTitleButton),
							"1".equals(GlobalSet.policy != null ? GlobalSet.policy.html5back : "1"),
							"1".equals(mAppDataInfo.hiddenBackButton),
							"1".equals(mAppDataInfo.hiddenCloseButton),
							"1".equals(mAppDataInfo.hiddenMenuButton), "", mAppDataInfo.passwordflag, mAppDataInfo.jsdnsflag, mAppDataInfo.dnslist);
				}
			}
		}else if(StringUtils.isNotEmpty(mDataStr)){
			// Without an app entry, non-empty page data wins over the url. It uses 1003 as the
			// first argument, along with the caller's button flags and title.
			mFragment = Html5Fragment.getInstance(1003,
					mDataStr, true, false,
					"1".equals(GlobalSet.policy != null ? GlobalSet.policy.html5back : "1"),mHideBack,mHideClose,mHideMore,mTitle,mPasswordFlag,mJsDnsFlag,mDnsList);
		}else {
			// Plain address. Here the fifth argument is fixed at true instead of following the
			// policy.
			mFragment = Html5Fragment.getInstance(1002,
					mUrl, true, false,
					true,
					mHideBack,mHideClose,mHideMore,mTitle,mPasswordFlag,mJsDnsFlag,mDnsList);
		}

		// Every branch above sets mFragment, and onBackPressed and onActivityResult rely on that.
		mTransaction.add(R.id.fl_app_html_preview_content, mFragment);
		mTransaction.commit();
	}

	/**
	 * Pending permission request. It is set only while a system request is outstanding and cleared
	 * whenever the callback is answered.
	 */
	private String[] myPermission = null;
	private AbilityPermissionCallBack mCallBack = null;

	public void checkPermission(String[] permission,
			AbilityPermissionCallBack callBack) {
		checkPermission(permission, false, callBack);
	}

	private void checkPermission(String[] permission, boolean isCallRequest,
			AbilityPermissionCallBack callBack) {

		boolean permit = PermissionsUtils.hasPermission(this,
				new String[][] { permission });

		if (permit) {
			callBack.onCallBack(true);
			myPermission = null;
			mCallBack = null;
		} else {

			// isCallRequest marks a re-check after the user has answered, so a permission that is
			// still missing is reported as false rather than requested again.
			if (isCallRequest) {
				callBack.onCallBack(false);
				myPermission = null;
				mCallBack = null;
			} else {
				myPermission = permission;
				mCallBack = callBack;
				PermissionsUtils.requestPermission(this, PERMISSION_CODE,
						new String[][] { permission });
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		super.onPermissionsDenied(requestCode, list);
		// If any permission was permanently denied, the request stays pending. Otherwise the
		// re-check reports false to the callback.
		if (!EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
			if (myPermission != null && mCallBack != null) {
				checkPermission(myPermission, true, mCallBack);
			}
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		super.onPermissionsGranted(requestCode, list);
		// Only answer once every pending permission is held; partial grants go to the denied path.
		if (myPermission != null && mCallBack != null
				&& PermissionsUtils.hasPermission(this, new String[][] { myPermission })) {
			checkPermission(myPermission, true, mCallBack);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on the agreement page. Elsewhere it goes to the page first, and the
		// activity finishes only when onCustomBackPressed returns false.
		if(mTitle.equals(getString(R.string.login_specification_3))){
			return;
		}
		if (!mFragment.onCustomBackPressed()) {
			finish();
		}
	}
}
