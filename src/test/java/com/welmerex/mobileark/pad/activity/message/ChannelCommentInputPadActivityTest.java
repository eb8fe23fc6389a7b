package com.welmerex.mobileark.pad.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Tablet comment input: blank text is not sent; a reply returns its trimmed text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChannelCommentInputPadActivityTest {

	@Test
	public void replyReturnsTrimmedTextAndBlankStays() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelCommentInputPadActivity.class);
		intent.putExtra("isReply", true);
		intent.putExtra("accepterName", "Li");
		ChannelCommentInputPadActivity activity = Robolectric
				.buildActivity(ChannelCommentInputPadActivity.class, intent).setup().get();
		EditText input = (EditText) activity.findViewById(R.id.pad_comment_et_input);
		assertEquals("回复 Li", input.getHint().toString());

		input.setText("   ");
		activity.findViewById(R.id.pad_comment_btn_send).performClick();
		assertFalse(activity.isFinishing());

		input.setText("  fine  ");
		activity.findViewById(R.id.pad_comment_btn_send).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		Intent data = Shadows.shadowOf(activity).getResultIntent();
		assertEquals("fine", data.getStringExtra(ChannelCommentInputPadActivity.RESULT_CONTENT));
		assertTrue(data.getBooleanExtra("isReply", false));
	}
}
