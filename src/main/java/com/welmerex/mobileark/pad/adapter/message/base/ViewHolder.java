package com.welmerex.mobileark.pad.adapter.message.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holder of one list row for CommonBaseAdapter. The row view keeps its holder as tag, the views
 * found by id are cached, and the position is updated each time the row is bound again.
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private final View mConvertView;
	private int mPosition;
	private final int mLayoutId;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mViews = new SparseArray<View>();
		mPosition = position;
		mLayoutId = layoutId;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * Reuses the holder of convertView when it was made from the same layout, otherwise inflates
	 * a new row.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder.mLayoutId == layoutId) {
				holder.mPosition = position;
				return holder;
			}
		}
		return new ViewHolder(context, parent, layoutId, position);
	}

	/** The view with this id in the row, or null when the row's layout has none. */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}
}
