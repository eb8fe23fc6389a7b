/*
 * Keeps the list of share apps shown in the panel, always in the order of ALL. add sorts, remove
 * keeps the relative order, and addAll copies ALL. A tap runs share: it asks the panel's listener
 * for a ShareInfo, closes the panel and hands the info to the app. WeChat goes through its SDK,
 * and its answer comes back later as a broadcast. The receiver registered in the constructor
 * matches that broadcast to mPendingCallBackId. QQ, QZone and Weibo get a plain-text send intent
 * aimed at their package and are reported done once the app starts.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welmerex.mobileark.model.ShareInfo;
import com.welmerex.mobileark.sharestore.shareAppConstants;
import com.welmerex.mobileark.ui.widget.ShareLinearLayout;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The outside apps of the share panel (WeChat friend, WeChat moments, QQ, QZone, Weibo), named
 * as H5 pages name them ("menuItem:share:appMessage", ...); pages may hide or show them. A tap
 * asks the panel's OnShareListener for what to share and hands it to the app; the outcome is
 * reported to the ThirdShareCallBack with the page's callback id: 1 done, 0 cancelled, -1 failed.
 */
public class ShareAdapter extends BaseAdapter {

	/**
	 * code 1 success, 0 cancelled, -1 failed; arg is the callback id (Integer) of the page.
	 */
	public interface ThirdShareCallBack {
		void onCallBack(int code, String msg, Object arg);
	}

	public static final String WECHAT_FRIEND = "menuItem:share:appMessage";
	public static final String WECHAT_TIMELINE = "menuItem:share:timeline";
	public static final String QQ = "menuItem:share:qq";
	public static final String QZONE = "menuItem:share:QZone";
	public static final String WEIBO = "menuItem:share:sinaWeibo";

	/**
	 * Fixes both which names are accepted and the order they are shown in.
	 */
	private static final List<String> ALL = Arrays.asList(WECHAT_FRIEND, WECHAT_TIMELINE, QQ, QZONE, WEIBO);

	private final Context mContext;
	private final ShareLinearLayout mLayout;
	/**
	 * Starts with all five apps shown.
	 */
	private final ArrayList<String> mItems = new ArrayList<String>(ALL);
	private ThirdShareCallBack mCallBack;
	/** Callback id of the WeChat share waiting for its answer. */
	private int mPendingCallBackId = -1;

	public ShareAdapter(Context context, ShareLinearLayout layout) {
		mContext = context;
		mLayout = layout;
		// Turns the WeChat answer broadcast into a report for the share that is waiting.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Any action other than the two known ones counts as failure, for example
				// ERR_AUTH_DENIED.
				if ("ErrCode.ERR_OK".equals(action)) {
					report(1, mContext.getString(R.string.mobark_share_done), mPendingCallBackId);
				} else if ("ErrCode.ERR_USER_CANCEL".equals(action)) {
					report(0, mContext.getString(R.string.mobark_share_cancelled), mPendingCallBackId);
				} else {
					report(-1, mContext.getString(R.string.mobark_share_failed), mPendingCallBackId);
				}
				// Cleared so a later answer is not reported against this share's page.
				mPendingCallBackId = -1;
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ErrCode.ERR_OK");
		filter.addAction("ErrCode.ERR_USER_CANCEL");
		filter.addAction("ErrCode.ERR_AUTH_DENIED");
		mContext.registerReceiver(receiver, filter);
		// The owner of the panel unregisters it when it goes away.
		mLayout.initReceiver(receiver);
	}

	public void setThirdShareCallBack(ThirdShareCallBack callBack) {
		mCallBack = callBack;
	}

	/** Shows these apps (names as above); unknown names are ignored. */
	public void add(List<String> names) {
		for (String name : names) {
			// Unknown names and names already shown are skipped, then sort restores ALL's order.
			// Example: with [QQ] shown, add([WEIBO, WECHAT_FRIEND]) gives [WECHAT_FRIEND, QQ,
			// WEIBO].
			if (ALL.contains(name) && !mItems.contains(name)) {
				mItems.add(name);
			}
		}
		sort();
		notifyDataSetChanged();
	}

	public void addAll() {
		mItems.clear();
		mItems.addAll(ALL);
		notifyDataSetChanged();
	}

	public void remove(List<String> names) {
		// Names not shown have no effect. The rest keep their order, so no sort is needed.
		mItems.removeAll(names);
		notifyDataSetChanged();
	}

	public void removeAll() {
		mItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * Walks ALL and keeps the names that are shown, so the result follows ALL's order.
	 */
	private void sort() {
		ArrayList<String> sorted = new ArrayList<String>();
		for (String name : ALL) {
			if (mItems.contains(name)) {
				sorted.add(name);
			}
		}
		mItems.clear();
		mItems.addAll(sorted);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: View.inflate(mContext, R.layout.mobark_share_linearlayout_bottom_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_share_item_bottom);
		TextView label = (TextView) view.findViewById(R.id.tv_share_item_bottom);
		final String name = mItems.get(position);
		if (WECHAT_FRIEND.equals(name)) {
			icon.setImageResource(R.drawable.mobark_share_wechat);
			label.setText(R.string.mobark_share_wechat);
		} else if (WECHAT_TIMELINE.equals(name)) {
			icon.setImageResource(R.drawable.mobark_share_timeline);
			label.setText(R.string.mobark_share_timeline);
		} else if (QQ.equals(name)) {
			icon.setImageResource(R.drawable.mobark_share_qq);
			label.setText(R.string.mobark_share_qq);
		} else if (QZONE.equals(name)) {
			icon.setImageResource(R.drawable.mobark_share_qzone);
			label.setText(R.string.mobark_share_qzone);
		} else {
			icon.setImageResource(R.drawable.mobark_share_weibo);
			label.setText(R.string.mobark_share_weibo);
		}
		// Set again on every bind, because a recycled view would otherwise keep the listener for
		// the name it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(name);
			}
		});
		return view;
	}

	private void share(String name) {
		// The panel's listener decides what is shared, asked with the THIRD_APP type and the app's
		// name.
		ShareInfo info = mLayout.mOnShareListener != null
				? mLayout.mOnShareListener.getShareInfo(ShareLinearLayout.BOTTOM_TYPE.THIRD_APP, name) : null;
		// The panel closes before the null check, so a tap with nothing to share still closes it
		// and reports nothing.
		closePanel();
		if (info == null) {
			return;
		}
		if (WECHAT_FRIEND.equals(name) || WECHAT_TIMELINE.equals(name)) {
			shareToWeChat(info, WECHAT_TIMELINE.equals(name));
		} else if (QQ.equals(name)) {
			shareByIntent(info, "com.tencent.mobileqq");
		} else if (QZONE.equals(name)) {
			shareByIntent(info, "com.qzone");
		} else {
			shareByIntent(info, "com.sina.weibo");
		}
	}

	private void shareToWeChat(ShareInfo info, boolean timeline) {
		IWXAPI api = WXAPIFactory.createWXAPI(mContext.getApplicationContext(), shareAppConstants.WX_APP_ID, true);
		api.registerApp(shareAppConstants.WX_APP_ID);
		if (!api.isWXAppInstalled()) {
			report(-1, mContext.getString(R.string.mobark_share_not_installed), info.callBackId);
			return;
		}
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = info.link;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = info.title;
		message.description = info.desc;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time makes each request's transaction distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// Set before sendReq so that the answer broadcast finds the id. There is a single pending
		// id, so a second WeChat share before the first answer replaces it.
		mPendingCallBackId = info.callBackId;
		if (!api.sendReq(req)) {
			mPendingCallBackId = -1;
			report(-1, mContext.getString(R.string.mobark_share_failed), info.callBackId);
		}
	}

	/** QQ, QZone and Weibo take the text and link through the system's share action. */
	private void shareByIntent(ShareInfo info, String packageName) {
		StringBuilder text = new StringBuilder();
		// Joins the non-empty parts with newlines. Example: title "A", empty desc and link "L"
		// give "A\nL".
		for (String part : new String[]{info.title, info.desc, info.link}) {
			if (!TextUtils.isEmpty(part)) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(part);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, info.title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		intent.setPackage(packageName);
		// Starting an activity from a Context that is not an Activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// No activity in that package handles the send action, which is reported as the app not
		// being installed.
		if (intent.resolveActivity(mContext.getPackageManager()) == null) {
			report(-1, mContext.getString(R.string.mobark_share_not_installed), info.callBackId);
			return;
		}
		mContext.startActivity(intent);
		// Done is reported as soon as the app opens, since what happens inside it is not seen
		// here.
		report(1, mContext.getString(R.string.mobark_share_done), info.callBackId);
	}

	private void closePanel() {
		// Clicking the panel's cancel view lets the panel run its own closing path.
		View cancel = mLayout.findViewById(R.id.tv_share_cancel);
		if (cancel != null) {
			cancel.performClick();
		}
	}

	private void report(int code, String msg, int callBackId) {
		if (mCallBack != null) {
			// The callback id reaches the callback boxed as an Integer in arg.
			mCallBack.onCallBack(code, msg, callBackId);
		}
	}
}
