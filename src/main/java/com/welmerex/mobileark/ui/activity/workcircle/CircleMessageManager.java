package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.workcircle.CirclePushEvent;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.YuntxImUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * Work-circle notices that arrive as IM system messages (userdata {"sysnotice":{"qzevent":...}}).
 * A "passto" event (group id under "groupid") means a circle was handed over to this user: a
 * CirclePushEvent with that id goes out on the event bus and a toast names the circle. Any other
 * event means there is something new in the circles: the message list gets its circle message
 * entry (type 14, the notice's title as text), the circle tab gets its red dot (kept for the next
 * start when there is no main screen) and an open circle message screen reloads.
 */
public class CircleMessageManager {

	public static final String EVENT_PASSTO = "passto";
	/** The session id of the circle message entry in the message list. */
	static final String SESSION_ID = "quanzi";

	private static CircleMessageManager mInstance;
	private final Context mContext;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private CircleMessageManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Only the context of the first call is kept.
	 */
	public static CircleMessageManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (CircleMessageManager.class) {
				if (mInstance == null) {
					mInstance = new CircleMessageManager(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Takes the userdata of each notice; entries that are no circle notice are skipped.
	 */
	public void onNewMessage(List<String> quanziList) {
		String title = null;
		for (String userdata : quanziList) {
			try {
				JSONObject sysnotice = new JSONObject(userdata).optJSONObject("sysnotice");
				if (sysnotice == null) {
					continue;
				}
				String event = sysnotice.optString("qzevent");
				if (TextUtils.isEmpty(event)) {
					continue;
				}
				if (EVENT_PASSTO.equals(event)) {
					onAdministratorPassed(sysnotice.optString("groupid"));
				} else {
					title = sysnotice.optString("title");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (title != null) {
			onNewCircleContent(title);
		}
	}

	private void onAdministratorPassed(final String groupId) {
		if (TextUtils.isEmpty(groupId)) {
			return;
		}
		CirclePushEvent event = new CirclePushEvent();
		event.id = groupId;
		EventBus.getDefault().post(event);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (WorkGroupinfo info : WorkCircleFragment.circleSelectList) {
					if (groupId.equals(info.id)) {
						Toast.makeText(mContext, String.format(
								mContext.getString(R.string.work_circle_administrator_toast), info.name),
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		});
	}

	private void onNewCircleContent(String title) {
		YuntxNoticeMsg notice = new YuntxNoticeMsg();
		notice.setSessionid(SESSION_ID);
		notice.setMessageid(SESSION_ID);
		notice.setSessionname(mContext.getString(R.string.work_circle_message));
		notice.setMessagebodytype(14);
		notice.setText(title);
		notice.setOrdertime(System.currentTimeMillis());
		notice.setTimestamp(notice.getOrdertime());
		YuntxMsgManger.getInstance(mContext).updateNoticeMessage(notice, false, 0, null, 0);
		YuntxImUtil.sendBroadCastRefresh(mContext);
		Activity main = ActivityManager.getScreenManager().getMainActivity();
		if (main instanceof MainActivity) {
			((MainActivity) main).setCircleFlag(true);
		} else {
			CircleUtils.saveCircleHasUnRead(mContext, true);
		}
		final Activity top = ActivityManager.getScreenManager().currentActivity();
		if (top instanceof CircleMessageActivity) {
			top.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((CircleMessageActivity) top).refresh();
				}
			});
		}
	}
}
