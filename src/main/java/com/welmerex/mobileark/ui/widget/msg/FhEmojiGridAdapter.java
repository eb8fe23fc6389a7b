/*
 * Shows each sticker's drawable, fitted into 56 dp rows without padding, with its code as the
 * description.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/** One page of the sticker panel. */
public class FhEmojiGridAdapter extends EmojiPageAdapter<FhEmoji> {

	public FhEmojiGridAdapter(Context context, List<FhEmoji> emojis) {
		super(context, emojis, 56f, 0f, ImageView.ScaleType.FIT_CENTER, FhEmoji::getResId, FhEmoji::getImg);
	}
}
