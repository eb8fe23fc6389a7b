package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import java.util.Observable;
import java.util.Observer;

/**
 * The user's friends by friend group, from the local friend tables. A friend opens the person's
 * card; the title button opens the friend group management. The list reads the tables again
 * whenever friends or friend groups change (MemberHelper's observers).
 */
public class MyFriendActivity extends BaseActivity {

	private ExpandableListView friendList;
	private TextView emptyText;
	private FriendAdapter adapter;
	private final List<TypeInfo> groups = new ArrayList<TypeInfo>();
	private final List<List<FriendInfo>> friends = new ArrayList<List<FriendInfo>>();

	private final Observer contactObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						loadFriends();
					}
				}
			});
		}
	};

	/** ctx must be an Activity when request is not 0, so the result can come back. */
	public static void actionStart(Context ctx, int request) {
		Intent intent = new Intent(ctx, MyFriendActivity.class);
		if (request != 0 && ctx instanceof Activity) {
			((Activity) ctx).startActivityForResult(intent, request);
		} else {
			ctx.startActivity(intent);
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_my_friend);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.contact_my_friend));
		showRightTxt(Utils.getString(R.string.friendgroupmanager_title));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupManageActivity.startThis(MyFriendActivity.this);
			}
		});
		friendList = (ExpandableListView) findViewById(R.id.my_friend_list);
		emptyText = (TextView) findViewById(R.id.my_friend_empty);
		adapter = new FriendAdapter(this);
		friendList.setAdapter(adapter);
		friendList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				openFriend(friends.get(groupPosition).get(childPosition));
				return true;
			}
		});
		ImFriendsManger.getInstance(this);
		MemberHelper.getInstance(this).addObserver(contactObserver);
		loadFriends();
	}

	private void loadFriends() {
		groups.clear();
		friends.clear();
		List<TypeInfo> stored = FriendHelper.queryIMTypeInfos();
		if (stored != null) {
			for (TypeInfo group : stored) {
				List<FriendInfo> members = FriendHelper.queryIMFriendInfosByFriendType(group.typeid);
				groups.add(group);
				friends.add(members != null ? members : new ArrayList<FriendInfo>());
			}
		}
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Opens the card of friend as one of the user's friends. */
	private void openFriend(FriendInfo friend) {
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
		Intent intent = new Intent(this, PersonalInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("personDetailInfo", person);
		intent.putExtras(bundle);
		intent.putExtra("memberId", person.mID);
		intent.putExtra("photoUrl", person.mPhoto);
		intent.putExtra("isFriend", true);
		startActivity(intent);
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	protected void onDestroy() {
		MemberHelper.getInstance(this).deleteObserver(contactObserver);
		super.onDestroy();
	}

	private class FriendAdapter extends BaseExpandableListAdapter {

		private final LayoutInflater inflater;
		private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();

		FriendAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return friends.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return friends.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mobark_my_friend_group_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.friend_group_name);
			TextView count = (TextView) convertView.findViewById(R.id.friend_group_count);
			List<FriendInfo> members = friends.get(groupPosition);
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
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mobark_common_contact_item, parent, false);
			}
			final FriendInfo friend = friends.get(groupPosition).get(childPosition);
			convertView.findViewById(R.id.contact_alpha).setVisibility(View.GONE);
			TextView name = (TextView) convertView.findViewById(R.id.contact_name);
			TextView state = (TextView) convertView.findViewById(R.id.contact_department);
			final TextView header = (TextView) convertView.findViewById(R.id.contact_header);
			final ImageView photo = (ImageView) convertView.findViewById(R.id.contact_img);
			name.setText(friend.reqname);
			state.setText(Utils.getString(friend.isonline ? R.string.contact_friend_online
					: R.string.contact_friend_offline));
			IMUtil.setIconText(header, friend.reqjianpin, friend.reqname);
			header.setVisibility(View.VISIBLE);
			photo.setVisibility(View.INVISIBLE);
			photo.setTag(friend.reqphoto);
			if (!TextUtils.isEmpty(friend.reqphoto)) {
				ImageLoader.getInstance().displayImage(friend.reqphoto, photo, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (imageUri != null && imageUri.equals(photo.getTag())) {
									photo.setVisibility(View.VISIBLE);
									header.setVisibility(View.INVISIBLE);
								}
							}
						});
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
