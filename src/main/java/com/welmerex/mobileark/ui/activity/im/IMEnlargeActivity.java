/*
 * Shows one chat text across the whole screen. actionStart puts the text in an extra and starts
 * the screen. onCreate renders the text with emoji as pictures, lets it scroll, and closes on a
 * tap on either the text or the background. It extends plain Activity rather than BaseActivity.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mplus.R;

/**
 * A chat text enlarged to the whole screen (opened by a double tap on the message), emoji shown
 * as pictures. A tap closes it.
 */
public class IMEnlargeActivity extends Activity {

	private static final String EXTRA_CONTENT = "content";

	public static void actionStart(Context context, String content) {
		Intent intent = new Intent(context, IMEnlargeActivity.class);
		intent.putExtra(EXTRA_CONTENT, content);
		// Starting from a context that is not an activity needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_im_enlarge);
		TextView contentTV = (TextView) findViewById(R.id.im_enlarge_tv_content);
		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		// The text is passed through EmojiConfigUtil so emoji codes appear as images.
		contentTV.setText(EmojiConfigUtil.getInstance(this).getEmojiString(content, 0, 36));
		// Lets long text scroll inside the TextView.
		contentTV.setMovementMethod(ScrollingMovementMethod.getInstance());
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		// The text view takes its own clicks, so it needs the close listener as well as the root.
		contentTV.setOnClickListener(close);
		findViewById(R.id.im_enlarge_root).setOnClickListener(close);
	}
}
