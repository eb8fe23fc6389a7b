/*
 * Lists friend categories as rows with the category name and a forward arrow and no photo, using
 * the shared CommonBaseAdapter for view recycling; getView adds nothing of its own.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.mplus.R;

import java.util.List;

public class GroupChatFriendsAdapter extends CommonBaseAdapter<FriendtypeHandleResponse.TypeInfo> {

	private Context context;
	
	public GroupChatFriendsAdapter(Context context, List<TypeInfo> datas) {
		super(context, R.layout.mobark_activity_groupchat_myfriend_select_item, datas);
		this.context = context;
	}
	
	@Override
	public void convert(ViewHolder holder, TypeInfo item) {
		ImageView photoImg=holder.getView(R.id.group_img);
		ImageView  arrowIV = holder.getView(R.id.into_member_select_img);
        photoImg.setVisibility(View.GONE);   
        arrowIV.setVisibility(View.VISIBLE);
		holder.setText(R.id.add_member_textView, item.typename); 
		holder.getView(R.id.add_member_textView).setVisibility(View.VISIBLE);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
}
