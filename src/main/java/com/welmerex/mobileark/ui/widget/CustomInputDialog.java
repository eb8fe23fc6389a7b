package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation with a title and a line of description, used by the document lists; built on the
 * app's CustomDialog without its icon.
 */
public class CustomInputDialog {

	public static class Builder {
		private final CustomDialog.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new CustomDialog.Builder(context);
			mBuilder.setIconVisible(false);
		}

		public Builder setTitle(String title) {
			mBuilder.setTitle(title);
			return this;
		}

		public Builder setDesc(String desc) {
			mBuilder.setMessage(desc);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mBuilder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mBuilder.setNegativeButton(text, listener);
			return this;
		}

		public CustomDialog create() {
			return mBuilder.create();
		}
	}
}
