/*
 * Builds two parallel lists from the local friend tables: groups holds each friend group, and
 * friends holds that group's members at the same index. reload fills both and then calls
 * showGroups. childrenOf, groupView and bindChild all read friends by group position, so the two
 * lists must keep the same length and order. A friend click looks the person up locally before
 * opening the card, and each row swaps its initials for a rounded photo once that photo loads.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends by friend group, from the local friend tables. A friend opens the person's
 * card; the title button opens the friend group management. The list reads the tables again
 * whenever friends or friend groups change (MemberHelper's observers).
 */
public class MyFriendActivity extends ContactGroupsActivity<TypeInfo> {

	/**
	 * friends.get(i) holds the members of groups.get(i); reload fills both together.
	 */
	private final List<List<FriendInfo>> friends = new ArrayList<List<FriendInfo>>();

	/** ctx must be an Activity when request is not 0, so the result can come back. */
	public static void actionStart(Context ctx, int request) {
		start(ctx, MyFriendActivity.class, request);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_my_friend);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called only for its effect; the returned instance is not kept.
		ImFriendsManger.getInstance(this);
		setUp(R.string.contact_my_friend, R.string.friendgroupmanager_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupManageActivity.startThis(MyFriendActivity.this);
			}
		}, R.id.my_friend_list, R.id.my_friend_empty);
	}

	@Override
	protected void reload() {
		// Both lists are cleared together so positions still line up afterwards.
		groups.clear();
		friends.clear();
		List<TypeInfo> stored = FriendHelper.queryIMTypeInfos();
		if (stored != null) {
			for (TypeInfo group : stored) {
				// A group with no stored members still gets an empty list, keeping the indexes
				// aligned: three stored groups always give three member lists.
				List<FriendInfo> members = FriendHelper.queryIMFriendInfosByFriendType(group.typeid);
				groups.add(group);
				friends.add(members != null ? members : new ArrayList<FriendInfo>());
			}
		}
		showGroups();
	}

	@Override
	protected List<FriendInfo> childrenOf(int groupPosition) {
		return friends.get(groupPosition);
	}

	/** Opens the card of the friend as one of the user's friends. */
	@Override
	protected void openChild(int groupPosition, int childPosition) {
		FriendInfo friend = friends.get(groupPosition).get(childPosition);
		// A friend known to the local contacts opens with that record; otherwise the card is built
		// from the request fields.
		EnterDetailInfo person = MemberHelper.getInstance(this).getMemberByUsername(friend.reqloginid);
		if (person == null) {
			person = new EnterDetailInfo();
			person.mID = friend.reqmemberid;
			person.username = friend.reqloginid;
			person.mName = friend.reqname;
			person.mShortNamePY = friend.reqjianpin;
			person.mPhoto = friend.reqphoto;
			person.im_account = friend.reqimaccount;
			person.mMobile = friend.reqmobile;
		}
		openCard(person, true);
	}

	/**
	 * Shared by every row: photos are cached in memory and on disk and drawn with rounded corners
	 * of radius 10.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();

	@Override
	protected View groupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.mobark_my_friend_group_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.friend_group_name);
		TextView count = (TextView) convertView.findViewById(R.id.friend_group_count);
		List<FriendInfo> members = friends.get(groupPosition);
		// The count reads online over total, e.g. 2 of 5 members online shows "2/5".
		int online = 0;
		for (FriendInfo f : members) {
			if (f.isonline) {
				online++;
			}
		}
		name.setText(groups.get(groupPosition).typename);
		count.setText(online + "/" + members.size());
		name.setSelected(isExpanded);
		return convertView;
	}

	@Override
	protected void bindChild(View convertView, int groupPosition, int childPosition) {
		final FriendInfo friend = friends.get(groupPosition).get(childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.contact_name);
		TextView state = (TextView) convertView.findViewById(R.id.contact_department);
		final TextView header = (TextView) convertView.findViewById(R.id.contact_header);
		final ImageView photo = (ImageView) convertView.findViewById(R.id.contact_img);
		name.setText(friend.reqname);
		state.setText(Utils.getString(friend.isonline ? R.string.contact_friend_online
				: R.string.contact_friend_offline));
		IMUtil.setIconText(header, friend.reqjianpin, friend.reqname);
		// The tag records which photo this recycled row wants now, so a load finishing for an
		// earlier photo no longer matches.
		photo.setTag(friend.reqphoto);
		// The initials show until the photo loads, and they stay for friends with no photo.
		photo.setVisibility(View.INVISIBLE);
		header.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(friend.reqphoto)) {
			ImageLoader.getInstance().displayImage(friend.reqphoto, photo, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The photo replaces the initials only when this row still wants that
							// address.
							if (imageUri != null && imageUri.equals(photo.getTag())) {
								photo.setVisibility(View.VISIBLE);
								header.setVisibility(View.INVISIBLE);
							}
						}
					});
		}
	}
}
