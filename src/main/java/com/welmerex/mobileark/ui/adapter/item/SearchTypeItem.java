package com.welmerex.mobileark.ui.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mplus.R;

/**
 * Section title of the search list ("contacts", "groups", ...); the data is the title text.
 */
public class SearchTypeItem extends SearchItem {

	public SearchTypeItem(Context context, Object data, View.OnClickListener listener) {
		super(context, data, listener);
	}

	@Override
	public int getItemType() {
		return ITEM_TYPE_TITLE;
	}

	@Override
	public View getView(int position, View convertView) {
		TextView title;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_search_type, null);
			title = (TextView) convertView.findViewById(R.id.search_type_name);
			convertView.setTag(title);
		} else {
			title = (TextView) convertView.getTag();
		}
		title.setText(mObjectData == null ? "" : mObjectData.toString());
		convertView.setOnClickListener(onClickListener);
		// A title row without a listener must not take the list's item clicks.
		convertView.setClickable(onClickListener != null);
		return convertView;
	}
}
