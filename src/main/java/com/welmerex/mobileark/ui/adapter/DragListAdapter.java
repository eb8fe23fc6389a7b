package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.GroupManageActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a DragListView: the user's friend groups, read from the local friend tables. A long
 * press carries a row to another place; a row's left button turns on its delete button (one row
 * at a time), which asks the GroupManageActivity to delete it; a tap renames the group. The
 * default group (the one whose id is the user's own name) cannot be deleted. Subclasses show
 * other rows through the same calls.
 */
public class DragListAdapter extends BaseAdapter {

	private Context mContext;
	private List<TypeInfo> mDataList = new ArrayList<TypeInfo>();
	/** Snapshot taken when a drag starts (copyList) and put back by pastList. */
	private List<TypeInfo> mCopyList = new ArrayList<TypeInfo>();
	/** Row whose delete button shows; -1 for none. */
	private int delPosition = -1;
	/** Row carried by the finger, drawn as an empty place while carried; -1 for none. */
	private int mInvisilePosition = -1;
	private boolean mShowItem = false;
	private boolean isSameDragDirection = true;
	/** 1: rows below the carried one slide up; 0: rows above slide down; -1: no slide. */
	private int mLastFlag = -1;
	private int mDragPosition = -1;
	private int mHeight;

	public DragListAdapter(Context context) {
		mContext = context;
		loadGroups();
	}

	/** account@ecid of the user in lower case: the id of the default friend group. */
	private static String myUsername() {
		return Global.getInstance().getPersonInfo().getAccount().toLowerCase() + "@"
				+ Global.getInstance().getSettinfo().getEcid().toLowerCase();
	}

	private void loadGroups() {
		if (mContext == null) {
			return;
		}
		// Sets up the friend tables' context before they are read.
		ImFriendsManger.getInstance(mContext);
		List<TypeInfo> groups = FriendHelper.queryIMTypeInfos();
		mDataList.clear();
		if (groups != null) {
			mDataList.addAll(groups);
		}
	}

	public void showDropItem(boolean show) {
		mShowItem = show;
	}

	public void setInvisiblePosition(int position) {
		mInvisilePosition = position;
	}

	/** Reads the groups again (one was added, renamed or deleted) and leaves delete mode. */
	public void refreshList() {
		loadGroups();
		delPosition = -1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.drag_list_item, null);
		final View viewLeft = view.findViewById(R.id.drag_item_close_layout);
		final View viewRight = view.findViewById(R.id.drag_item_delete_layout);
		TextView etName = (TextView) view.findViewById(R.id.et_group_name);
		final TypeInfo info = mDataList.get(position);
		etName.setText(info.typename);
		boolean isDefault = myUsername().equalsIgnoreCase(info.typeid);
		viewLeft.setVisibility(isDefault ? View.INVISIBLE : View.VISIBLE);
		viewRight.setVisibility(View.GONE);
		if (position == delPosition) {
			viewLeft.setVisibility(View.GONE);
			viewRight.setVisibility(View.VISIBLE);
		}
		viewLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delPosition != -1) {
					// Another row is in delete mode: it goes back first.
					setDelPosition(-1);
					notifyDataSetChanged();
				}
				viewLeft.setVisibility(View.GONE);
				viewRight.setVisibility(View.VISIBLE);
				setDelPosition(position);
			}
		});
		viewRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDelPosition(position);
				((GroupManageActivity) mContext).showDeleteWindow();
			}
		});
		if (position == mInvisilePosition && !mShowItem) {
			view.findViewById(R.id.drag_item_layout).setBackgroundColor(Color.TRANSPARENT);
			viewLeft.setVisibility(View.INVISIBLE);
			etName.setVisibility(View.INVISIBLE);
		}
		if (mInvisilePosition != -1 && mLastFlag != -1) {
			if (mLastFlag == 1 && position > mInvisilePosition && position <= mDragPosition) {
				view.startAnimation(getFromSelfAnimation(0, -mHeight));
			} else if (mLastFlag == 0 && position < mInvisilePosition && position >= mDragPosition) {
				view.startAnimation(getFromSelfAnimation(0, mHeight));
			}
		}
		return view;
	}

	/**
	 * A tap outside the rows: leaves delete mode. True when nothing was in delete mode, so the
	 * caller may go on with its own action.
	 */
	public boolean otherClick() {
		if (delPosition != -1) {
			setDelPosition(-1);
			notifyDataSetChanged();
			return false;
		}
		return true;
	}

	/** A tap on a row: leaves delete mode, or else asks for the group's new name. */
	public void centerClick(final int position) {
		if (delPosition != -1) {
			setDelPosition(-1);
			notifyDataSetChanged();
			return;
		}
		final TypeInfo info = mDataList.get(position);
		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		customBuilder.setTitle(Utils.getString(R.string.mobark_group_rename));
		customBuilder.usedByGroup(true, info.typename);
		customBuilder.setIconVisible(false);
		customBuilder.setNegativeButton(Utils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		customBuilder.setPositiveButton(Utils.getString(R.string.mobileark_ok_string),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = customBuilder.editText.getText().toString();
						if (StringUtils.isEmpty(name)) {
							Toast.makeText(mContext, Utils.getString(R.string.mobark_group_name_not_empty),
									Toast.LENGTH_LONG).show();
							return;
						}
						dialog.dismiss();
						TypeInfo renamed = new TypeInfo();
						renamed.typeid = info.typeid;
						renamed.typename = name;
						// Flag "2" updates the group; the reply (1093/1094, arg1 2) reaches the
						// screen's handler, which reads the groups again.
						FriendHelper.handleFriendType(((BaseActivity) mContext).getmHandler(), myUsername(),
								renamed, "2");
					}
				}).create().show();
	}

	/** Moves the row at oldPosition to newPosition. */
	public void exchange(int oldPosition, int newPosition) {
		if (oldPosition < 0 || oldPosition >= mDataList.size() || newPosition < 0
				|| newPosition >= mDataList.size()) {
			return;
		}
		TypeInfo item = mDataList.remove(oldPosition);
		mDataList.add(newPosition, item);
	}

	/** As exchange, on the snapshot. */
	public void exchangeCopy(int oldPosition, int newPosition) {
		if (oldPosition < 0 || oldPosition >= mCopyList.size() || newPosition < 0
				|| newPosition >= mCopyList.size()) {
			return;
		}
		TypeInfo item = mCopyList.remove(oldPosition);
		mCopyList.add(newPosition, item);
	}

	public Object getCopyItem(int position) {
		return mCopyList.get(position);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The dragged row leaves beforePosition and goes last. */
	public void addDragItem(int beforePosition, Object dragObject) {
		mDataList.remove(beforePosition);
		mDataList.add((TypeInfo) dragObject);
	}

	public void copyList() {
		mCopyList.clear();
		mCopyList.addAll(mDataList);
	}

	public void pastList() {
		mDataList.clear();
		mDataList.addAll(mCopyList);
	}

	public void setIsSameDragDirection(boolean isSame) {
		isSameDragDirection = isSame;
	}

	public void setLastFlag(int lastFlag) {
		mLastFlag = lastFlag;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setCurrentDragPosition(int currentPosition) {
		mDragPosition = currentPosition;
	}

	/** Slides a row by x, y pixels in 100 ms and leaves it there. */
	private Animation getFromSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, x,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, y);
		go.setInterpolator(new AccelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		return go;
	}

	public int getDelPosition() {
		return delPosition;
	}

	public void setDelPosition(int delPosition) {
		this.delPosition = delPosition;
	}
}
