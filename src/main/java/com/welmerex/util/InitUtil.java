package com.welmerex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.welmerex.im.fhim.FhGroupManger;
import com.welmerex.im.fhim.FhimMessageListenerHandlers;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imgroup.GroupChangedDescribe;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mplus.R;
import com.welmerex.rtc.SystemConfig;

/**
 * Start-up steps: what the app prepares at launch, the contact and IM logins after the user
 * logged in, and the client update check's outcome.
 */
public class InitUtil {

	/** At the splash screen, once the settings are complete: the data folders and settings. */
	public static void init() {
		Context context = Global.getInstance().getContext();
		Utils.initData(context);
		SystemConfig.instance().init(context);
	}

	/**
	 * At application start, on the main thread: loads the IM classes whose handlers must belong
	 * to the main thread.
	 */
	public static void initImClass() {
		MessageManger.init();
		GroupChangedDescribe.init();
		FhGroupManger.getInstance();
		FhimUtils.isGroup(0L);
		FhimMessageListenerHandlers.class.getName();
		SystemConfig.instance().init(Global.getInstance().getContext());
	}

	/** On the main screen: the IM data and client, then the IM login when IM is in use. */
	public static void initIm() {
		ImCoreHelperManger manager = ImCoreHelperManger.getInstance();
		manager.initImData();
		manager.initImsdk();
		if (ImCoreHelperManger.isFhim && !TextUtils.isEmpty(GlobalConfig.im_account)) {
			manager.imLogin();
		}
	}

	/** The contact login with the current account; the handler gets its result. */
	public static void initContact(Activity activity, Handler handler) {
		PersonInfo person = Global.getInstance().getPersonInfo();
		String username = person.getAccount() + "@" + Global.getInstance().getSettinfo().getEcid();
		com.welmerex.mos.contact.utils.ActivityUtil.executeLogInThread(activity, username, person.getPassword(),
				handler, GlobalSet.secrettoken);
	}

	/** The contacts and IM log in again (the reload button of the contacts). */
	public static void reLonginContactandIM(Activity activity, Handler handler, Handler imHandler) {
		initContact(activity, handler);
		ImCoreHelperManger.getInstance().imreLogin();
	}

	/** Copies the extras the current screen was started with (push or SSO data) onto it. */
	public static void setIntentExtras(Intent it, Context context) {
		if (context instanceof Activity) {
			Intent from = ((Activity) context).getIntent();
			if (from != null && from.getExtras() != null) {
				it.putExtras(from.getExtras());
			}
		}
	}

	/**
	 * After the login and the version check: a forced update only offers the download; an
	 * optional one may be skipped; otherwise (or when skipped) the main screen opens when toMain.
	 */
	public static void doUpdateClient(final LoginRsp loginRsp, final Activity activity, final boolean toMain) {
		if (loginRsp.isForceUpdate() || loginRsp.isNotForceUpdate()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.imcore_update_title)
					.setMessage(TextUtils.isEmpty(loginRsp.getReleasenotes()) ? "" : loginRsp.getReleasenotes())
					.setCancelable(false)
					.setPositiveButton(R.string.imcore_update_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (!TextUtils.isEmpty(loginRsp.getUpdateurl())) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loginRsp.getUpdateurl()));
								activity.startActivity(intent);
							}
							if (loginRsp.isForceUpdate()) {
								activity.finish();
							} else if (toMain) {
								openMain(activity);
							}
						}
					});
			if (loginRsp.isNotForceUpdate()) {
				builder.setNegativeButton(R.string.imcore_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (toMain) {
							openMain(activity);
						}
					}
				});
			}
			builder.show();
		} else if (toMain) {
			openMain(activity);
		}
	}

	private static void openMain(Activity activity) {
		Intent it = new Intent(activity, MainActivity.class);
		setIntentExtras(it, activity);
		activity.startActivity(it);
		activity.finish();
	}
}
