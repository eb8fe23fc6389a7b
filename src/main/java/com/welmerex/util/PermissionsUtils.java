/*
 * Checks and requests Android run-time permissions given as one or more of the group arrays below.
 * missing collects the not-yet-granted permissions of all groups without duplicates, and the
 * request methods ask only for those, through the Activity or the Fragment so the answer reaches
 * that host. Below API 23 nothing is asked, since permissions are then granted at install.
 * getPermissionPrompt maps one permission back to its group's name for a settings prompt.
 */
package com.welmerex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permissions, by the groups Android shows to the user. The request methods return true
 * when everything is granted already; otherwise they ask, and the answer reaches the host's
 * onRequestPermissionsResult with the request code.
 */
public class PermissionsUtils {

	public static final String[] CALENDAR = { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };

	public static final String[] CAMERA = { Manifest.permission.CAMERA };

	public static final String[] CONTACTS = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.GET_ACCOUNTS };

	public static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	public static final String[] MICROPHONE = { Manifest.permission.RECORD_AUDIO };

	public static final String[] PHONE = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE };

	public static final String[] SENSORS = { Manifest.permission.BODY_SENSORS };

	public static final String[] SMS = { Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS };

	public static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** The permissions of the groups not granted yet. */
	private static String[] missing(Context context, String[]... groups) {
		List<String> list = new ArrayList<String>();
		// A null varargs array or null group adds nothing, and a permission already listed is
		// skipped, so passing LOCATION twice yields two entries, not four.
		if (groups != null) {
			for (String[] group : groups) {
				if (group == null) {
					continue;
				}
				for (String permission : group) {
					if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
							&& !list.contains(permission)) {
						list.add(permission);
					}
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/** Whether every permission of the groups is granted. */
	public static boolean hasPermission(Context context, String[]... groups) {
		// Below API 23 the answer is true without any check.
		return Build.VERSION.SDK_INT < 23 || missing(context, groups).length == 0;
	}

	public static boolean requestPermission(Activity activity, int requestCode, String[]... groups) {
		String[] need = missing(activity, groups);
		// The missing list is computed before the version check but only used on API 23 and up.
		if (Build.VERSION.SDK_INT < 23 || need.length == 0) {
			return true;
		}
		// Only the missing permissions are asked for, so the result callback lists those, not
		// every permission of the groups.
		ActivityCompat.requestPermissions(activity, need, requestCode);
		return false;
	}

	public static boolean requestPermission(Fragment fragment, int requestCode, String[]... groups) {
		// The fragment must be attached, since its activity is what the check runs against.
		String[] need = missing(fragment.getActivity(), groups);
		if (Build.VERSION.SDK_INT < 23 || need.length == 0) {
			return true;
		}
		// Asking through the fragment sends the answer to the fragment's
		// onRequestPermissionsResult rather than the activity's.
		fragment.requestPermissions(need, requestCode);
		return false;
	}

	public static boolean hasCameraPermission(Activity activity, int requestCode) {
		// May put up the system request; false means the answer comes later through the callback.
		return requestPermission(activity, requestCode, CAMERA);
	}

	public static boolean hasMicrophonePermission(Activity activity, int requestCode) {
		return requestPermission(activity, requestCode, MICROPHONE);
	}

	public static boolean hasMicrophonePermission(Fragment fragment, int requestCode) {
		return requestPermission(fragment, requestCode, MICROPHONE);
	}

	/**
	 * What to tell the user when permission was refused for good: { title, text asking to allow
	 * it in the settings }.
	 */
	public static String[] getPermissionPrompt(Context context, String permission) {
		int name;
		// The groups share no permission, so the order of these checks does not change the result.
		if (contains(CAMERA, permission)) {
			name = R.string.perm_name_camera;
		} else if (contains(MICROPHONE, permission)) {
			name = R.string.perm_name_microphone;
		} else if (contains(LOCATION, permission)) {
			name = R.string.perm_name_location;
		} else if (contains(STORAGE, permission)) {
			name = R.string.perm_name_storage;
		} else if (contains(PHONE, permission)) {
			name = R.string.perm_name_phone;
		} else if (contains(CONTACTS, permission)) {
			name = R.string.perm_name_contacts;
		} else if (contains(CALENDAR, permission)) {
			name = R.string.perm_name_calendar;
		} else if (contains(SMS, permission)) {
			name = R.string.perm_name_sms;
		} else {
			// Any permission outside the eight groups tested above, unknown strings included, gets
			// the sensors name.
			name = R.string.perm_name_sensors;
		}
		String permName = context.getString(name);
		// Both strings are formats that take the group's name as their argument.
		return new String[] { context.getString(R.string.perm_prompt_title, permName),
				context.getString(R.string.perm_prompt_text, permName) };
	}

	private static boolean contains(String[] group, String permission) {
		for (String p : group) {
			// A null permission matches nothing, since equals(null) is false.
			if (p.equals(permission)) {
				return true;
			}
		}
		return false;
	}
}
