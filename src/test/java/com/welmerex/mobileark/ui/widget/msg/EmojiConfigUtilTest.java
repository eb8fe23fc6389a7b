package com.welmerex.mobileark.ui.widget.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The emoji table: panel pages end with the delete key, known tokens become pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmojiConfigUtilTest {

	private EmojiConfigUtil util() {
		return EmojiConfigUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void everyPageEndsWithTheDeleteKey() {
		List<List<Emoji>> pages = util().getEmojiLists();
		assertTrue(pages.size() > 0);
		for (List<Emoji> page : pages) {
			assertTrue(page.size() <= EmojiConfigUtil.PAGE_SIZE + 1);
			Emoji last = page.get(page.size() - 1);
			assertEquals(R.drawable.mobark_face_del_ico_dafeult, last.getId());
			assertEquals("", last.getTxt());
		}
		assertEquals("[微笑]", pages.get(0).get(0).getTxt());
	}

	@Test
	public void onlyKnownTokensFromStartBecomePictures() {
		SpannableString s = util().getEmojiString("hi[微笑]x[nope]", 0, 20);
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(2, s.getSpanStart(spans[0]));
		assertEquals(6, s.getSpanEnd(spans[0]));

		SpannableString later = util().getEmojiString("[微笑][微笑]", 4, 20);
		ImageSpan[] laterSpans = later.getSpans(0, later.length(), ImageSpan.class);
		assertEquals(1, laterSpans.length);
		assertEquals(4, later.getSpanStart(laterSpans[0]));

		assertEquals(0, util().getEmojiString(null, 0, 20).length());
	}

	@Test
	public void addedEmojiCoversItsWholeToken() {
		SpannableString s = util().addEmoji(R.drawable.mobark_emoji_01, "[微笑]");
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0, s.getSpanStart(spans[0]));
		assertEquals(4, s.getSpanEnd(spans[0]));
	}
}
