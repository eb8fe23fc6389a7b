package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmerex.util.ViewUtil;

import java.io.File;
import java.util.List;

/** One page of the favourite emoji panel: the manager entry's icon or a saved emoji's thumbnail. */
public class FavoriteEmojiGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<FavoriteEmoji> mEmojis;

	public FavoriteEmojiGridAdapter(Context context, List<FavoriteEmoji> emojis) {
		mContext = context;
		mEmojis = emojis;
	}

	@Override
	public int getCount() {
		return mEmojis.size();
	}

	@Override
	public FavoriteEmoji getItem(int position) {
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
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		FavoriteEmoji emoji = getItem(position);
		if (emoji.getmId() != 0) {
			Glide.clear(iv);
			iv.setImageResource(emoji.getmId());
		} else {
			String path = TextUtils.isEmpty(emoji.getThumbnailPath()) ? emoji.getImgPath()
					: emoji.getThumbnailPath();
			Glide.with(mContext).load(new File(path)).into(iv);
		}
		return iv;
	}
}
