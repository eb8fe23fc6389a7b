/*
 * Shows the favourites page, where the manager entry gets its drawable and each saved emoji gets a
 * picture loaded from its file.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/** One page of the favourite emoji panel: the manager entry's icon or a saved emoji's thumbnail. */
public class FavoriteEmojiGridAdapter extends EmojiPageAdapter<FavoriteEmoji> {

	public FavoriteEmojiGridAdapter(Context context, List<FavoriteEmoji> emojis) {
		// The functions are null because bind below is overridden and never reads them.
		super(context, emojis, 56f, 0f, ImageView.ScaleType.CENTER_CROP, null, null);
	}

	@Override
	protected void bind(ImageView iv, FavoriteEmoji emoji) {
		if (emoji.getmId() != 0) {
			// Clearing Glide first stops a pending load, started when this recycled cell held a
			// saved emoji, from covering the manager icon.
			Glide.clear(iv);
			iv.setImageResource(emoji.getmId());
		} else {
			// The thumbnail is used when present, otherwise the full picture's path.
			String path = TextUtils.isEmpty(emoji.getThumbnailPath()) ? emoji.getImgPath()
					: emoji.getThumbnailPath();
			Glide.with(mContext).load(new File(path)).into(iv);
		}
	}
}
