/*
 * Fills one grid page of an emoji panel with a square-cornered picture cell per item. Subclasses
 * set the row height, padding and scale type, and either pass functions that read an item's
 * drawable and description or override bind.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.util.ViewUtil;

import java.util.List;
import java.util.function.Function;

/**
 * One page of an emoji panel's grid: a picture of each of the page's items, in rows sizeDp high; by
 * default the drawable named by picture, described by text.
 */
public class EmojiPageAdapter<T> extends BaseAdapter {

	protected final Context mContext;
	private final List<T> mEmojis;
	private final float sizeDp;
	private final float paddingDp;
	private final ImageView.ScaleType scaleType;
	/**
	 * The picture and text functions are read only by the default bind, so they may be null when a
	 * subclass overrides bind, as the favourite panel does.
	 */
	private final Function<T, Integer> picture;
	private final Function<T, String> text;

	EmojiPageAdapter(Context context, List<T> emojis, float sizeDp, float paddingDp, ImageView.ScaleType scaleType,
			Function<T, Integer> picture, Function<T, String> text) {
		mContext = context;
		mEmojis = emojis;
		this.sizeDp = sizeDp;
		this.paddingDp = paddingDp;
		this.scaleType = scaleType;
		this.picture = picture;
		this.text = text;
	}

	@Override
	public int getCount() {
		return mEmojis.size();
	}

	@Override
	public T getItem(int position) {
		return mEmojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the page's order and carry no meaning of
		// their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// A recycled cell was sized, scaled and padded when it was first made, so only a fresh
		// ImageView gets that setup; sizeDp and paddingDp are converted to pixels through
		// ViewUtil.dip2px.
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			iv = new ImageView(mContext);
			int size = ViewUtil.dip2px(mContext, sizeDp);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			iv.setScaleType(scaleType);
			int pad = ViewUtil.dip2px(mContext, paddingDp);
			iv.setPadding(pad, pad, pad, pad);
		}
		// Binding runs for fresh and recycled cells alike, so a reused cell always shows the item
		// at the current position and not the one it held before.
		bind(iv, getItem(position));
		return iv;
	}

	/** Shows emoji in iv. */
	protected void bind(ImageView iv, T emoji) {
		iv.setImageResource(picture.apply(emoji));
		iv.setContentDescription(text.apply(emoji));
	}
}
