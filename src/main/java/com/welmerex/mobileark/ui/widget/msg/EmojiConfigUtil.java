package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji table: the tokens of R.array.im_emoji_texts, in order, stand for the drawables of
 * EMOJI_IDS. Builds the pages of the emoji panel and turns the tokens of a text into pictures.
 */
public class EmojiConfigUtil {

	/** Emojis on one page of the panel; the delete key comes after them. */
	public static final int PAGE_SIZE = 20;

	/** Picture size of addEmoji, in dp. */
	private static final int INPUT_SIZE_DP = 22;

	private static final int[] EMOJI_IDS = { R.drawable.mobark_emoji_01,
			R.drawable.mobark_emoji_02, R.drawable.mobark_emoji_03,
			R.drawable.mobark_emoji_04, R.drawable.mobark_emoji_05,
			R.drawable.mobark_emoji_06, R.drawable.mobark_emoji_07,
			R.drawable.mobark_emoji_08, R.drawable.mobark_emoji_09,
			R.drawable.mobark_emoji_10, R.drawable.mobark_emoji_11,
			R.drawable.mobark_emoji_12, R.drawable.mobark_emoji_13,
			R.drawable.mobark_emoji_14, R.drawable.mobark_emoji_15,
			R.drawable.mobark_emoji_16, R.drawable.mobark_emoji_17,
			R.drawable.mobark_emoji_18, R.drawable.mobark_emoji_19,
			R.drawable.mobark_emoji_20 };

	/** A token: "[" and "]" around text without brackets. */
	private static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static EmojiConfigUtil sInstance;

	private final Context mContext;
	private final HashMap<String, Integer> mEmojiMap = new HashMap<String, Integer>();
	private final List<Emoji> mEmojis = new ArrayList<Emoji>();

	private EmojiConfigUtil(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String[] texts = mContext.getResources().getStringArray(R.array.im_emoji_texts);
		int count = Math.min(texts.length, EMOJI_IDS.length);
		for (int i = 0; i < count; i++) {
			mEmojiMap.put(texts[i], EMOJI_IDS[i]);
			mEmojis.add(new Emoji(EMOJI_IDS[i], texts[i]));
		}
	}

	public static synchronized EmojiConfigUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EmojiConfigUtil(context);
		}
		return sInstance;
	}

	/** The pages of the panel: PAGE_SIZE emojis each, closed by the delete key. */
	public List<List<Emoji>> getEmojiLists() {
		List<List<Emoji>> pages = new ArrayList<List<Emoji>>();
		for (int start = 0; start < mEmojis.size(); start += PAGE_SIZE) {
			int end = Math.min(start + PAGE_SIZE, mEmojis.size());
			List<Emoji> page = new ArrayList<Emoji>(mEmojis.subList(start, end));
			page.add(new Emoji(R.drawable.mobark_face_del_ico_dafeult, ""));
			pages.add(page);
		}
		return pages;
	}

	/** The token txt shown as the picture id, ready to insert into the input. */
	public SpannableString addEmoji(int id, String txt) {
		SpannableString span = new SpannableString(txt);
		span.setSpan(newSpan(id, INPUT_SIZE_DP, ImageSpan.ALIGN_BOTTOM), 0, txt.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * text with each known token from index start on shown as its picture, sizeDp high and wide,
	 * sitting on the bottom of the line.
	 */
	public SpannableString getEmojiString(String text, int start, int sizeDp) {
		return emojiString(text, start, sizeDp, ImageSpan.ALIGN_BOTTOM);
	}

	/** As getEmojiString, with the pictures sitting on the text's baseline. */
	public SpannableString getAlignEmojiString(String text, int start, int sizeDp) {
		return emojiString(text, start, sizeDp, ImageSpan.ALIGN_BASELINE);
	}

	private SpannableString emojiString(String text, int start, int sizeDp, int align) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		if (start < 0 || start >= span.length()) {
			return span;
		}
		Matcher matcher = TOKEN.matcher(span);
		matcher.region(start, span.length());
		while (matcher.find()) {
			Integer id = mEmojiMap.get(matcher.group());
			if (id != null) {
				span.setSpan(newSpan(id, sizeDp, align), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	private ImageSpan newSpan(int id, int sizeDp, int align) {
		Drawable drawable = mContext.getResources().getDrawable(id);
		int size = (int) (sizeDp * mContext.getResources().getDisplayMetrics().density + 0.5f);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, align);
	}
}
