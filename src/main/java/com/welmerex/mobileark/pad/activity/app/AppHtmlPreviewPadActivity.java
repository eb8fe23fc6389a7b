package com.welmerex.mobileark.pad.activity.app;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;

/**
 * An H5 page on a pad (the pad workbench's banner links): the preview screen, whose fragment
 * takes the pad layout.
 */
public class AppHtmlPreviewPadActivity extends AppHtmlPreviewActivity {

	/**
	 * Opens url with the back and close buttons and without the more button, as
	 * AppHtmlPreviewActivity.actionStart(context, url) does on a phone.
	 */
	public static void actionStart(Context context, String url) {
		Intent intent = new Intent(context, AppHtmlPreviewPadActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("hideBack", false);
		intent.putExtra("hideClose", false);
		intent.putExtra("hideMore", true);
		intent.putExtra("title", "");
		intent.putExtra("passwordflag", "0");
		intent.putExtra("jsdnsflag", "0");
		context.startActivity(intent);
	}
}
