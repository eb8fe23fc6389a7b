/*
 * Binds group members to grid cells, followed by the action cells. setdata, setShowDeleteIcon and
 * setIsOwner each store their state and redraw the grid. getView resets every cell before filling
 * it. It shows the member's text head at once and loads the photo through Universal Image Loader.
 * When the photo arrives, it replaces the head only if the cell still expects that photo's URL.
 * The owner is found by comparing the group's owner field, ignoring case, with a member's username
 * or IM account.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;

/**
 * Member grid of the group info screen: one cell a member, then a "+" cell to add members and,
 * for the group's owner, a "-" cell to remove them. While the delete marks show, every member but
 * the owner carries one.
 */
public class IMGroupInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<IMGroupMemberInfo> members = new ArrayList<IMGroupMemberInfo>();
	private boolean showDeleteIcon = false;
	/**
	 * Also adds the "-" cell, through getCount.
	 */
	private boolean isOwner = false;
	/**
	 * Only its owner field is read here, to keep the delete mark off the owner.
	 */
	private GetIMGroupResponse.IMGroupInfo groupInfo;
	private DisplayImageOptions options;

	public IMGroupInfoAdapter(Context context, ArrayList<IMGroupMemberInfo> members) {
		inflater = LayoutInflater.from(context);
		setdata(members);
		// Photos get rounded corners of radius 10 and are cached in memory and on disk, so
		// scrolling back does not fetch them again.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	public void setdata(ArrayList<IMGroupMemberInfo> members) {
		// A null list becomes empty, so getCount and getItem need no null checks. The caller's
		// list itself is held, so its later changes show on the next redraw.
		this.members = members != null ? members : new ArrayList<IMGroupMemberInfo>();
		notifyDataSetChanged();
	}

	public void setShowDeleteIcon(boolean show) {
		showDeleteIcon = show;
		notifyDataSetChanged();
	}

	public boolean getShowDeleteIcon() {
		return showDeleteIcon;
	}

	/** isOwner: the user owns group, so the grid gets the remove cell. */
	public void setIsOwner(boolean isOwner, GetIMGroupResponse.IMGroupInfo group) {
		this.isOwner = isOwner;
		this.groupInfo = group;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 5 members with the owner as user gives 7 cells: positions 0 to 4 are members, 5
		// is "+" and 6 is "-". Without ownership there are 6 cells.
		return members.size() + (isOwner ? 2 : 1);
	}

	/** The member of a member cell; null for the add and remove cells. */
	@Override
	public Object getItem(int position) {
		return position < members.size() ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mobark_imgroup_info_grid_item, parent, false);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.member_img);
			holder.header = (TextView) convertView.findViewById(R.id.member_header);
			holder.name = (TextView) convertView.findViewById(R.id.member_name);
			holder.delete = (ImageView) convertView.findViewById(R.id.member_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every recycled cell is put back to the same start state: photo hidden, text head shown,
		// no delete mark. Without this it would keep the look of the member it showed before.
		holder.photo.setVisibility(View.INVISIBLE);
		// Clearing the tag makes a late load for the cell's earlier member fail the tag check in
		// onLoadingComplete.
		holder.photo.setTag(null);
		holder.header.setVisibility(View.VISIBLE);
		holder.delete.setVisibility(View.GONE);
		if (position >= members.size()) {
			// "+" adds members, "-" (owner only) removes them.
			boolean add = position == members.size();
			// The first cell after the members is "+". The one after it is a minus sign, and
			// getCount provides it only for the owner.
			holder.header.setText(add ? "+" : "\u2212");
			holder.header.setTextColor(0xFF888888);
			holder.header.setBackgroundResource(R.drawable.mobark_imgroup_grid_action_bg);
			holder.name.setText("");
			return convertView;
		}
		EnterDetailInfo info = members.get(position).info;
		if (info == null) {
			// An empty info lets the name and head be set without null checks.
			info = new EnterDetailInfo();
		}
		holder.name.setText(info.mName);
		IMUtil.setIconText(holder.header, info);
		// The owner never gets a delete mark, even while the marks show.
		if (showDeleteIcon && !isGroupOwner(info)) {
			holder.delete.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(info.mPhoto)) {
			holder.photo.setTag(info.mPhoto);
			ImageLoader.getInstance().displayImage(info.mPhoto, holder.photo, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// A recycled cell may by now expect another member's URL. Only a match
							// swaps the head for the photo.
							if (imageUri != null && imageUri.equals(holder.photo.getTag())) {
								holder.photo.setVisibility(View.VISIBLE);
								holder.header.setVisibility(View.INVISIBLE);
							}
						}
					});
		}
		return convertView;
	}

	/** Whether info is the group's owner, named by login name or IM account. */
	private boolean isGroupOwner(EnterDetailInfo info) {
		// Without group info or an owner, nobody counts as owner, so every member can get a delete
		// mark.
		if (groupInfo == null || TextUtils.isEmpty(groupInfo.owner)) {
			return false;
		}
		// equalsIgnoreCase returns false for a null argument, so a member missing one of the two
		// names is simply not matched on it.
		return groupInfo.owner.equalsIgnoreCase(info.username)
				|| groupInfo.owner.equalsIgnoreCase(info.im_account);
	}

	private static class ViewHolder {
		ImageView photo;
		TextView header;
		TextView name;
		ImageView delete;
	}
}
