package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/** One page of the emoji panel: the pictures of the page's emojis, the delete key last. */
public class EmojiGridAdapter extends EmojiPageAdapter<Emoji> {

	public EmojiGridAdapter(Context context, List<Emoji> emojis) {
		super(context, emojis, 32f, 4f, ImageView.ScaleType.CENTER_INSIDE, Emoji::getId, Emoji::getTxt);
	}
}
