package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;

import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the built-in stickers. The codes are those of R.array.im_fhemoji_codes; each has a
 * drawable named code + "android", which is also how the chat finds the picture of a received
 * sticker.
 */
public class FhEmojiConfigUtil {

	/** Stickers on one page: two rows of five. */
	public static final int PAGE_SIZE = 10;

	public List<List<FhEmoji>> getFhEmojiLists(Context context) {
		List<FhEmoji> all = new ArrayList<FhEmoji>();
		for (String code : context.getResources().getStringArray(R.array.im_fhemoji_codes)) {
			int resId = context.getResources().getIdentifier(code + "android", "drawable",
					context.getPackageName());
			if (resId != 0) {
				all.add(new FhEmoji(code, resId));
			}
		}
		List<List<FhEmoji>> pages = new ArrayList<List<FhEmoji>>();
		for (int start = 0; start < all.size(); start += PAGE_SIZE) {
			pages.add(new ArrayList<FhEmoji>(all.subList(start, Math.min(start + PAGE_SIZE, all.size()))));
		}
		return pages;
	}
}
