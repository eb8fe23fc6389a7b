package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.util.ViewUtil;

import java.util.List;

/** One page of the sticker panel. */
public class FhEmojiGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<FhEmoji> mEmojis;

	public FhEmojiGridAdapter(Context context, List<FhEmoji> emojis) {
		mContext = context;
		mEmojis = emojis;
	}

	@Override
	public int getCount() {
		return mEmojis.size();
	}

	@Override
	public FhEmoji getItem(int position) {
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
			int size = ViewUtil.dip2px(mContext, 56f);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		FhEmoji emoji = getItem(position);
		iv.setImageResource(emoji.getResId());
		iv.setContentDescription(emoji.getImg());
		return iv;
	}
}
