/*
 * Builder collects an optional title and rationale, and build fills any that are null with default
 * strings. show puts them in a CustomDialog with two buttons. The positive button only closes the
 * dialog; the negative one closes it and opens the system app-details screen for this package.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.welmerex.mplus.R;

/**
 * Shown when a permission was denied for good: explains why it is needed and offers to open the
 * app's page in the system settings, where it can be granted.
 */
public class AppSettingsDialog {

	private final Context mContext;
	private final String mTitle;
	private final String mRationale;

	private AppSettingsDialog(Context context, String title, String rationale) {
		mContext = context;
		mTitle = title;
		mRationale = rationale;
	}

	public void show() {
		new CustomDialog.Builder(mContext)
				.setIconVisible(false)
				.setTitle(mTitle)
				.setMessage(mRationale)
				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.mobark_permission_to_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The package: URI built from this app's package name selects its own
						// details page.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", mContext.getPackageName(), null));
						// Starting an activity from a context that is not an Activity needs
						// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
						if (!(mContext instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						mContext.startActivity(intent);
					}
				})
				.create().show();
	}

	public static class Builder {
		private final Context mContext;
		private String mTitle;
		private String mRationale;

		public Builder(Activity activity) {
			mContext = activity;
		}

		public Builder(Fragment fragment) {
			// The fragment's host activity becomes the context; it is read once, when the builder
			// is made.
			mContext = fragment.getActivity();
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setRationale(String rationale) {
			mRationale = rationale;
			return this;
		}

		public AppSettingsDialog build() {
			// Only null counts as unset; an empty string set by the caller is kept as is.
			String title = mTitle != null ? mTitle : mContext.getString(R.string.mobark_permission_title);
			String rationale = mRationale != null ? mRationale : mContext.getString(R.string.mobark_permission_rationale);
			return new AppSettingsDialog(mContext, title, rationale);
		}
	}
}
