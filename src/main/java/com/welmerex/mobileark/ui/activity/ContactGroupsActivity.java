package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The screens of contacts by group in an expandable list (the custom groups, the friend groups): a
 * title button that manages the groups, a text shown when there are none, a contact that opens the
 * person's card, and the groups read again whenever the contacts change (MemberHelper's observers).
 */
public abstract class ContactGroupsActivity<G> extends BaseActivity {

	protected ArrayList<G> groups = new ArrayList<G>();
	protected ExpandableListView groupList;
	protected TextView emptyText;
	protected final GroupsAdapter adapter = new GroupsAdapter();

	private final Observer contactObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						reload();
					}
				}
			});
		}
	};

	/** ctx must be an Activity when request is not 0, so the result can come back. */
	static void start(Context ctx, Class<? extends ContactGroupsActivity<?>> screen, int request) {
		Intent intent = new Intent(ctx, screen);
		if (request != 0 && ctx instanceof Activity) {
			((Activity) ctx).startActivityForResult(intent, request);
		} else {
			ctx.startActivity(intent);
		}
	}

	/** Sets the title, the manage button, the list and its empty text, then reads the groups. */
	protected void setUp(int title, int manage, View.OnClickListener onManage, int listId, int emptyId) {
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(title));
		showRightTxt(Utils.getString(manage));
		mobark_righttitle.setOnClickListener(onManage);
		groupList = (ExpandableListView) findViewById(listId);
		emptyText = (TextView) findViewById(emptyId);
		groupList.setAdapter(adapter);
		groupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				openChild(groupPosition, childPosition);
				return true;
			}
		});
		MemberHelper.getInstance(this).addObserver(contactObserver);
		reload();
	}

	/** Opens person's card; friend says the person is one of the user's friends. */
	protected void openCard(EnterDetailInfo person, boolean friend) {
		Intent intent = new Intent(this, PersonalInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("personDetailInfo", person);
		intent.putExtras(bundle);
		intent.putExtra("memberId", person.mID);
		intent.putExtra("photoUrl", person.mPhoto);
		if (friend) {
			intent.putExtra("isFriend", true);
		}
		startActivity(intent);
	}

	/** Shows the groups as they are now, or the empty text when there are none. */
	protected void showGroups() {
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Reads the groups again. */
	protected abstract void reload();

	protected abstract List<?> childrenOf(int groupPosition);

	protected abstract void openChild(int groupPosition, int childPosition);

	protected abstract View groupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	/** Fills view, a contact row whose header text shows and whose photo is hidden until it loads. */
	protected abstract void bindChild(View view, int groupPosition, int childPosition);

	@Override
	public void initHandler(android.os.Message msg) {
	}

	@Override
	protected void onDestroy() {
		MemberHelper.getInstance(this).deleteObserver(contactObserver);
		super.onDestroy();
	}

	protected class GroupsAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childrenOf(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childrenOf(groupPosition).get(childPosition);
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
			return groupView(groupPosition, isExpanded, convertView, parent);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.mobark_common_contact_item, parent, false);
			}
			convertView.findViewById(R.id.contact_alpha).setVisibility(View.GONE);
			convertView.findViewById(R.id.contact_img).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.contact_header).setVisibility(View.VISIBLE);
			bindChild(convertView, groupPosition, childPosition);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
