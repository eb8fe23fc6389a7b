package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.util.ViewUtil;

import java.util.List;

/** One page of the emoji panel: the pictures of the page's emojis, the delete key last. */
public class EmojiGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Emoji> mEmojis;

	public EmojiGridAdapter(Context context, List<Emoji> emojis) {
		mContext = context;
		mEmojis = emojis;
	}

	@Override
	public int getCount() {
		return mEmojis.size();
	}

	@Override
	public Emoji getItem(int position) {
		return mEmojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			iv = new ImageView(mContext);
			int size = ViewUtil.dip2px(mContext, 32f);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int pad = ViewUtil.dip2px(mContext, 4f);
			iv.setPadding(pad, pad, pad, pad);
		}
		Emoji emoji = getItem(position);
		iv.setImageResource(emoji.getId());
		iv.setContentDescription(emoji.getTxt());
		return iv;
	}
}
