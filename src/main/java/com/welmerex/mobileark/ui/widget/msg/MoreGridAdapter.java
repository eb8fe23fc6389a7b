/*
 * Fills one page of the "more" panel, inflating the item layout for each action and setting its
 * icon and name.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mplus.R;

import java.util.List;

/** One page of the "more" panel: each action's icon with its name below. */
public class MoreGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<More> mMores;

	public MoreGridAdapter(Context context, List<More> mores) {
		mContext = context;
		mMores = mores;
	}

	@Override
	public int getCount() {
		return mMores.size();
	}

	@Override
	public More getItem(int position) {
		return mMores.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, in the order MoreConfigUtil built the actions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A layout is inflated only when no view is handed back; a returned view came from this
		// adapter and already has both child views.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.mobark_im_more_item, parent, false);
		}
		// Icon and name are set on every call, so a recycled view shows the action at this
		// position.
		More more = getItem(position);
		((ImageView) view.findViewById(R.id.iv_more_item_icon)).setImageResource(more.getIcon());
		((TextView) view.findViewById(R.id.tv_more_item_name)).setText(more.getName());
		return view;
	}
}
