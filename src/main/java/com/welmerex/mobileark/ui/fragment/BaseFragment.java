/*
 * Provides the shared lifecycle for the app's support fragments. It keeps the attaching Activity
 * and builds the HTTP handler and a main-thread Handler in onCreate. In onViewCreated it binds the
 * title-bar views and titles the page from the menu named by the "menuid" argument, applying any
 * valid holiday skin on top. onResume repeats that menu lookup and tells the IM store the app is
 * in the foreground; onResume, onHiddenChanged and onPause report visible page changes to the
 * analytics agent. sendHttpMsg turns each HTTP response into a Message for the fragment's Handler,
 * which subclasses consume through initHandler(Message). Permission results pass through
 * EasyPermissions, and a permanently denied permission opens a settings dialog.
 */
package com.welmerex.mobileark.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.HttpHandler;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.widget.AppSettingsDialog;
import com.welmerex.mobileark.ui.widget.FhProgressDialog;
import com.welmerex.mplus.R;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.HolidaySkinHelper;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.UAANickNames;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
	protected View titleBar;
	protected TextView titleText;
	protected ImageView titleImage;
	public Activity mActivity;
	protected ImageView mobark_img_first;
	protected ImageView mobark_img_second;
	protected ImageView mobark_img_third;
	protected ImageView backImage;

	protected TextView circleTitle;
	protected ImageView circleArrow;
	protected RelativeLayout circleRL;
	protected RelativeLayout im_loadingRl;
	protected TextView im_tv_loading;

	/**
	 * The progress helpers create this dialog once and reuse it afterwards.
	 */
	public FhProgressDialog masklayout = null;
	/** 网络请求handler **/
	private HttpHandler httpMsgHandler;
	/**主线程使用的handlermsg**/
	private Handler mHandler;
	protected String html5Url;//如果是H5菜单，保存H5的uri
	protected boolean isPaused = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on onAttach having already set mActivity.
		httpMsgHandler = new HttpHandler(mActivity);
		initHandler();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Subclasses supply the content view; initTopBar then looks up the title-bar ids inside
		// whatever view they return.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The views are bound before the menu title is applied, because setImageOrStringTitle
		// writes to them.
		initTopBar(view);
		if (getArguments() != null) {
			String menuid = getArguments().getString("menuid");
			if (StringUtils.isNotEmpty(menuid)) {
				Log.d(getClass().getSimpleName(), "menu_id:" + menuid);
				Menu menu = MenuUtil.getMenuById(mActivity, menuid);
				if (menu != null && menu.isHtml5()) {
					html5Url = menu.getParam();
				}
				if (menu != null) {
					setImageOrStringTitle(menu);
				}
			}
		}
	}

	protected void setImageOrStringTitle(Menu menu) {
		// getIdentifier returns 0 when no drawable matches the menu's head icon name, which
		// selects the text title instead.
		int iconId = getResources().getIdentifier(menu.getHeadIcon(), "drawable", AppConstant.packageName);
		if (iconId != 0) {
			if (titleText != null)titleText.setVisibility(View.GONE);
			if (titleImage != null){
				titleImage.setVisibility(View.VISIBLE);
				titleImage.setImageResource(iconId);
			}
		} else {
			setTitle(menu.getHeadTitle());
		}
		// A valid skin overrides the menu's choice. A background image wins over a background
		// colour, a title image wins over a title colour, and the title colour also tints
		// circleTitle. These calls need titleBar, titleText, titleImage and circleTitle to exist
		// in the layout.
		if (HolidaySkinHelper.getInstance(mActivity).checkValid()) {
			// 设置头部的背景
			if (HolidaySkinHelper.getInstance(mActivity).getHeadBackgroundImage(mActivity) != null) {
				titleBar.setBackground(HolidaySkinHelper.getInstance(mActivity).getHeadBackgroundImage(mActivity));
			} else if (HolidaySkinHelper.getInstance(mActivity).getHeadBackgroundColor() != 0) {
				titleBar.setBackgroundColor(HolidaySkinHelper.getInstance(mActivity).getHeadBackgroundColor());
			}
			if (HolidaySkinHelper.getInstance(mActivity).getTitleImage(mActivity) != null) {
				titleText.setVisibility(View.GONE);
				titleImage.setVisibility(View.VISIBLE);
				titleImage.setImageDrawable(HolidaySkinHelper.getInstance(mActivity).getTitleImage(mActivity));
			} else if (HolidaySkinHelper.getInstance(mActivity).getTitleColor() != 0) {
				titleText.setVisibility(View.VISIBLE);
				titleImage.setVisibility(View.GONE);
				titleText.setTextColor(HolidaySkinHelper.getInstance(mActivity).getTitleColor());
			}
			if (HolidaySkinHelper.getInstance(mActivity).getTitleColor() != 0) {
				circleTitle.setTextColor(HolidaySkinHelper.getInstance(mActivity).getTitleColor());
			}
		}
	}

	/**
	 * The null checks let layouts without a text or image title still call this.
	 */
	public void setTitle(String title) {
		if (titleText != null){
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}
		if (titleImage != null){
			titleImage.setVisibility(View.GONE);
		}
	}

	/**
	 * findViewById yields null for any id the subclass layout lacks. The show and hide helpers
	 * below use these fields without checks, so call them only when the layout has those views.
	 */
	protected void initTopBar(View view) {
		backImage = (ImageView) view.findViewById(R.id.mobark_img_backmenu);
		titleText = (TextView) view.findViewById(R.id.mobark_maintitle);
		titleImage = (ImageView)view.findViewById(R.id.mobark_img_maintitle);
		mobark_img_first = (ImageView) view.findViewById(R.id.mobark_img_first);
		mobark_img_second = (ImageView) view.findViewById(R.id.mobark_img_second);
		mobark_img_third = (ImageView)view.findViewById(R.id.mobark_img_third);
		im_loadingRl = (RelativeLayout) view.findViewById(R.id.mobark_im_loadrl);
		im_tv_loading = (TextView)view.findViewById(R.id.mobark_im_loading);
		circleRL = (RelativeLayout) view.findViewById(R.id.mobark_circle_RL);
		circleArrow = (ImageView)view.findViewById(R.id.mobark_circle_arrow);
		circleTitle = (TextView)view.findViewById(R.id.mobark_circle_follow);
		titleBar = view.findViewById(R.id.mobark_topbar_layout);
	}

	protected void showRightBtnLayout() {
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
	}

	protected void hideRightBtnLayout() {
		mobark_img_first.setVisibility(View.GONE);
		mobark_img_second.setVisibility(View.GONE);
		
	}
	protected void showThirdBtnLayout(){
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	protected void hideThirdTtnLayout(){
		mobark_img_third.setVisibility(View.GONE);
	}
	protected void showLeftBtnLayout() {
		backImage.setVisibility(View.VISIBLE);
	}

	protected void showToast(String tip) {
		if (StringUtils.isNotEmpty(tip) && mActivity != null) {
			Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Read through isDefaultBack(). onCustomBackPressed returns false unless a subclass overrides
	 * it.
	 */
	private boolean isDefaultBack = true;// 菜单back是否按默认处理，true默认处理，false不处理
	/** 设置菜单back是否按默认处理 */
	protected void setDefaultBack(boolean isDefault) {
		isDefaultBack = isDefault;
	}

	public boolean isDefaultBack() {
		return isDefaultBack;
	}

	public boolean onCustomBackPressed() {
		return false;
	}

	private void initHandler() {
		// The handler holds the fragment only weakly, so queued messages do not keep it alive.
		// Messages still queued or arriving after onDestroy are dropped.
		mHandler = newHandler(this);
	}

	/**
	 * The method is static so the anonymous Handler subclass holds no implicit reference to the
	 * fragment and reaches it only through the WeakReference. The implicit no-argument Handler
	 * constructor binds to the looper of the thread running onCreate.
	 */
	private static Handler newHandler(BaseFragment owner) {
		return new MyHandler(owner) {
			@Override
			public void handleMessage(Message msg) {
				// Dispatches to the abstract initHandler(Message), not to the private no-argument
				// initHandler above.
				Fragment fragment = mFragmentReference.get();
				if (fragment != null) {
					((BaseFragment) fragment).initHandler(msg);
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		// A null token removes every pending message and runnable on this Handler.
		mHandler.removeCallbacksAndMessages(null);
		((MyHandler) mHandler).mFragmentReference.clear();
		super.onDestroy();
	}

	static class MyHandler extends android.os.Handler {
		WeakReference<Fragment> mFragmentReference;

		MyHandler(Fragment fragment) {
			mFragmentReference = new WeakReference<>(fragment);
		}
	}

	public abstract void initHandler(Message msg);

	@Override
	public void onResume() {
		// Repeating the lookup reapplies the title and skin on every resume, not only when the
		// view is created.
		if (getArguments() != null) {
			String menuid = getArguments().getString("menuid");
			if (StringUtils.isNotEmpty(menuid)) {
				Log.d(getClass().getSimpleName(), "menu_id:" + menuid);
				Menu menu = MenuUtil.getMenuById(mActivity, menuid);
				if (menu != null && menu.isHtml5()) {
					html5Url = menu.getParam();
				}
				if (menu != null) {
					setImageOrStringTitle(menu);
				}
			}
		}
		// Any exception from the IM store notification is swallowed so it cannot stop the resume.
		try {
			IMStoreService.instance.onAppBecomeForeground();
		}catch (Exception e) {
		}
		if (isVisible()) {
			MobileArkUAAAgent.getInstance(mActivity).onResume(getClass().getSimpleName());
		}
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// A fragment shown again by a hide/show transaction gets no onResume, so the page view is
		// reported here as well.
		if (!hidden && isVisible()) {
			MobileArkUAAAgent.getInstance(mActivity).onResume(getClass().getSimpleName());
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		if (isVisible()) {
			// A pause is reported only for pages that have a non-empty nickname.
			String activityLabel = UAANickNames.getInstance().getViewName(getClass().getSimpleName());
			if (activityLabel != null && activityLabel.length() > 0) {
				MobileArkUAAAgent.getInstance(mActivity).onPause(getClass().getSimpleName(), activityLabel);
			}
		}
		super.onPause();
	}

	public Handler getmHandler(){
		return mHandler;
	}

	public boolean isProgressDialogShow() {
		return masklayout != null && masklayout.isShowing();
	}

	/**
	 * 显示loading框
	 */
	public void showProgressBar() {
		// Nothing happens when there is no activity or it is finishing; a dialog already showing
		// is left as is.
		if (mActivity != null && !mActivity.isFinishing()) {
			if (masklayout == null)
				masklayout = new FhProgressDialog(mActivity);
			if (!masklayout.isShowing())
				masklayout.show();
		}
	}

	/**
	 * 显示loading框
	 */
	public void showProgressBarWithParam(String info) {
		if (masklayout == null) {
			masklayout = new FhProgressDialog(mActivity);
		}
		// A dialog already showing is not shown again, so its text stays as it was.
		if (!masklayout.isShowing()) {
			masklayout.show(info);
		}
	}

	/**
	 * 隱藏Loading
	 */
	public void hideProgressBar() {
		// Any exception from dismiss is printed and swallowed.
		try {
			if (masklayout != null && masklayout.isShowing()) {
				masklayout.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送http msg,返回的msg将由默认handler处理
	 * 
	 * @param req
	 * @param rsp
	 */
	public void sendHttpMsg(BaseRequest req, ResponseMsg rsp) {
		// Passing null sends the reply to the fragment's own Handler, so it reaches
		// initHandler(Message).
		sendHttpMsg(req, rsp, null);
	}

	/**
	 * 发送http msg
	 * 
	 * @param msg
	 * @param msgHandler
	 *            指定接收消息的handler，如何设置为null，将使用默认handler
	 */
	public void sendHttpMsg(BaseRequest msg, final ResponseMsg rspMsg, final Handler msgHandler) {
		try {
			LightHttpClient client = new LightHttpClient();
			client.sendHttpMsg(msg, rspMsg, new LightHttpClient.HttpClientListener() {
				@Override
				public void onReceiveRsp(boolean result) {
					// The reply's what is the response's message number and its obj is the same
					// rspMsg object. The boolean result is not forwarded, so the receiver must
					// tell success from failure through rspMsg itself.
					Message replyMsg = Message.obtain();
					replyMsg.what = rspMsg.getMsgno();
					replyMsg.obj = rspMsg;
					if (msgHandler == null) {
						mHandler.sendMessage(replyMsg);
					} else {
						msgHandler.sendMessage(replyMsg);
					}
				}
			});
		} catch (Exception e) {
			// If creating or sending the request throws, the error is only logged and no reply
			// Message is sent from here.
			Log.e(getClass().getName(), "", e);
			return;
		}
	}
	/**
	 * Empty hook for subclasses to override.
	 */
	public void doubClick(){

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions maps the result to onPermissionsGranted or onPermissionsDenied on this
		// fragment.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Only a permanently denied permission opens the settings dialog. Its title and rationale
		// are elements 0 and 1 of the prompt for the first denied permission.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			String[] prompt = PermissionsUtils.getPermissionPrompt(getContext(),perms.get(0));
			new AppSettingsDialog.Builder(this).setTitle(prompt[0])
					.setRationale(prompt[1]).build().show();
		}
	}

	/**
	 * find view
	 */
	public <T extends View> T $(View containerView, int viewId) {
		// The cast is unchecked, so a mismatched T throws ClassCastException at the caller. A null
		// container searches the fragment's root view, which exists only after onCreateView has
		// returned one.
		return (T) (containerView == null ? getView().findViewById(viewId) : containerView.findViewById(viewId));
	}
}
