package com.welmerex.mobileark.ui.widget.msg;

import android.app.Activity;
import android.content.Context;

import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the favourite emoji panel: the entry that opens the favourites manager first, then
 * the emojis the user saved (SelfEmojiManager), in the order saved.
 */
public class FavoriteEmojiConfigUtil {

	/** Entries on one page: two rows of five. */
	public static final int PAGE_SIZE = 10;

	public List<List<FavoriteEmoji>> getFavoriteEmojiLists(Context context) {
		List<FavoriteEmoji> all = new ArrayList<FavoriteEmoji>();
		all.add(new FavoriteEmoji(R.drawable.mobark_emoji_favorite_manage, null, null));
		if (context instanceof Activity) {
			List<MediaItem> saved = SelfEmojiManager.getSelfEmojiManager((Activity) context)
					.getSelfEmojis();
			if (saved != null) {
				for (MediaItem item : new ArrayList<MediaItem>(saved)) {
					all.add(new FavoriteEmoji(0, item.mediaPath, item.thumbnailPath));
				}
			}
		}
		List<List<FavoriteEmoji>> pages = new ArrayList<List<FavoriteEmoji>>();
		for (int start = 0; start < all.size(); start += PAGE_SIZE) {
			pages.add(new ArrayList<FavoriteEmoji>(all.subList(start,
					Math.min(start + PAGE_SIZE, all.size()))));
		}
		return pages;
	}
}
