/*
 * Lists Filter entries by their filter text. The row whose position equals selectPosition is drawn
 * in the highlight color and every other row in black. setSelected only stores the index, so rows
 * change color after the adapter redraws.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.welmerex.mobileark.net.obj.workcircle.Filter;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.List;

public class FilterAdapter extends CommonBaseAdapter<Filter> {
	private int selectPosition = 0;
	private List<Filter> items;
	private Context context;

	public FilterAdapter(Context context, List<Filter> list) {
		super(context, R.layout.mobark_circle_message_top_item, list);
		this.context = context;
	}
	
	@Override
	public void convert(ViewHolder holder, Filter item) {
		// Compares the position the holder reports with selectPosition; the text is the same
		// either way and only the color changes.
		int position = holder.getPosition();
		TextView tv_item = (TextView) holder.getView(R.id.filter_item);  
		if (selectPosition == position) {
			tv_item.setText(item.filter);
			tv_item.setTextColor(Color.parseColor(Utils.getString(R.color.circle_message_tv_color)));  
		} else {
			tv_item.setText(item.filter);
			tv_item.setTextColor(Color.parseColor(Utils.getString(R.color.black)));  
		}
		super.convert(holder, item);
	}

	public void setSelected(int position) {
		selectPosition = position;
	}
}
