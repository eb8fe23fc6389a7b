package com.welmerex.sso_v2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welmerex.mobileark.model.GlobalSet;

/**
 * Single sign-on (version 2) for other apps: an app signed with this app's certificate that starts
 * this one for result with the extra "action_issso" 1 gets the outcome of the login back as the
 * activity result, with "resultcode" ("0" logged in, "1" failed), "resultmessage", and on success
 * "loginid" and "token". Any other caller gets nothing back; the login goes on as the app's own.
 */
public class SSOLoginEvents {

	public static final String EXTRA_ISSSO = "action_issso";
	public static final int SSO_V2 = 1;

	private SSOLoginEvents() {
	}

	/**
	 * True when context is the login screen of an SSO request, started for result by an app with
	 * the same signing certificate as this one.
	 */
	public static boolean isSSORequest(Context context) {
		if (!(context instanceof Activity)) {
			return false;
		}
		Intent intent = ((Activity) context).getIntent();
		String caller = ((Activity) context).getCallingPackage();
		return intent != null && intent.getIntExtra(EXTRA_ISSSO, -1) == SSO_V2 && caller != null
				&& context.getPackageManager().checkSignatures(context.getPackageName(), caller) == PackageManager.SIGNATURE_MATCH;
	}

	/**
	 * Hands the login to the requesting app and closes the login screen. False, and nothing
	 * done, when the login was no SSO request.
	 */
	public static boolean loginSuccess(Context context) {
		if (!isSSORequest(context)) {
			return false;
		}
		Activity activity = (Activity) context;
		Intent data = new Intent();
		data.putExtra("resultcode", "0");
		data.putExtra("resultmessage", "");
		data.putExtra("loginid", GlobalSet.LOGIN_ID);
		data.putExtra("token", GlobalSet.secrettoken);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
		return true;
	}

	/**
	 * Tells the requesting app that the login failed; the login screen stays for another try.
	 */
	public static void loginFailed(Context context, String message) {
		if (!isSSORequest(context)) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("resultcode", "1");
		data.putExtra("resultmessage", message == null ? "" : message);
		((Activity) context).setResult(Activity.RESULT_CANCELED, data);
	}
}
