/*
 * Binds each custom group as a named row in the shared select-item layout, hiding the photo and
 * showing the arrow image.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mos.contact.response.GetCustomGroupResponse;
import com.welmerex.mplus.R;

import java.util.List;

public class CustomGroupSelectAdapter extends CommonBaseAdapter<GetCustomGroupResponse.CustomGroupData> {

	private Context context;

	public CustomGroupSelectAdapter(Context context,
			List<GetCustomGroupResponse.CustomGroupData> listData) {
		super(context, R.layout.mobark_activity_groupchat_myfriend_select_item, listData);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, GetCustomGroupResponse.CustomGroupData item) {
		ImageView photoImg = holder.getView(R.id.group_img);
		ImageView arrowIV = holder.getView(R.id.into_member_select_img);
		photoImg.setVisibility(View.GONE);
		arrowIV.setVisibility(View.VISIBLE);
		// The name view is made visible explicitly because the same layout is also used for
		// contact rows.
		holder.setText(R.id.add_member_textView, item.cgroupname);
		holder.getView(R.id.add_member_textView).setVisibility(View.VISIBLE);
	}

	/**
	 * Defers fully to the base adapter, which calls convert for each row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}


}
