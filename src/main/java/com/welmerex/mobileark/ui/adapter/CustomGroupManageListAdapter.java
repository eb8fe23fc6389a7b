/*
 * Backs a list of custom groups that can be reordered by dragging, deleted or renamed. The drag
 * hooks it overrides move items in mDataList or its snapshot mCopyList. They also record which
 * slot is hidden, the drag direction and the row height, and getView reads these to hide the
 * dragged slot and slide its neighbours by one row. delPosition marks the one row showing its
 * delete button. Close and delete taps set it and hand deletion to the hosting activity, while
 * otherClick and centerClick first clear it. A centre tap with no delete button showing opens a
 * rename dialog and passes the new name to the activity.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.activity.contact.GroupManagePadActivity;
import com.welmerex.mobileark.ui.activity.CustomGroupManageActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.response.GetCustomGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomGroupManageListAdapter extends DragListAdapter {
	private List<GetCustomGroupResponse.CustomGroupData> mDataList;
	private Context mContext;
	/**
	 * -1 means no row shows its delete button.
	 */
	private int delPosition = -1;
	/**
	 * Slot whose content is hidden during a drag unless mShowItem is true.
	 */
	private int mInvisilePosition = -1;
	private boolean isChanged = true;
	private boolean mShowItem = false;
	/**
	 * Snapshot of mDataList holding the same group objects, filled by copyList and written back by
	 * pastList.
	 */
	private ArrayList<GetCustomGroupResponse.CustomGroupData> mCopyList = new ArrayList<>();
	private class ViewHolder{
		View viewLeftDel;
		View viewRightDel ;
		TextView edGroupName ;
	}
	private boolean isSameDragDirection = true;
	/**
	 * -1 means no shift; 1 slides rows after mInvisilePosition up, 0 slides rows before it down.
	 */
	private int mLastFlag = -1;
	private int mDragPosition = -1;
	/**
	 * Distance in pixels each neighbouring row slides, one row height.
	 */
	private int mHeight;

	public CustomGroupManageListAdapter(Context context){
		super(context);
		this.mContext=context;
	}

	/**
	 * The list is kept by reference, so exchange, addDragItem and pastList change the caller's
	 * list.
	 */
	public void setData(ArrayList<GetCustomGroupResponse.CustomGroupData> customGroupDatalist) {
		mDataList=customGroupDatalist;
	}

	@Override
	public void showDropItem(boolean show)
	{
		mShowItem = show;
	}
	@Override
	public void setInvisiblePosition(int position)
	{
		mInvisilePosition = position;
	}
	@Override
	public void refreshList()
	{
		// Clears the delete state before redrawing, so no row keeps its delete button.
		delPosition = -1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row and holder are built on each call, so state from another position never
		// carries over.
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(mContext).inflate(R.layout.drag_list_item, null);;
		initItemView(position, view, holder);
		if(isChanged)
		{
			// The hidden slot keeps its space but shows a transparent background and no close
			// button.
			if(position == mInvisilePosition && !mShowItem)
			{
				view.findViewById(R.id.drag_item_layout).setBackgroundColor(Color.TRANSPARENT);
				view.findViewById(R.id.drag_item_close_layout).setVisibility(View.INVISIBLE);
			}
			// Example: mInvisilePosition 2, mLastFlag 1, mHeight 80 moves rows 3 and later up 80
			// px and leaves rows 0 to 2 in place.
			if(mLastFlag!= -1){
				if(mLastFlag == 1)
				{
					if(position>mInvisilePosition)
					{
						Animation animation = getFromSelfAnimation(0,-mHeight);
						view.startAnimation(animation);
					}
				}
				else if(mLastFlag == 0)
				{
					if(position<mInvisilePosition)
					{
						Animation animation = getFromSelfAnimation(0,mHeight);
						view.startAnimation(animation);
					}
				}
			}
		}
		return view;
	}

	/**
	 * mDataList must be set and position below its size.
	 */
	private void initItemView(final int position, View convertView, ViewHolder holder) {
		if(convertView!=null){
			if(convertView.getTag()!=null){
				holder = (ViewHolder)convertView.getTag();
			}else{
				holder.viewLeftDel = convertView.findViewById(R.id.drag_item_close_layout);
				holder.viewRightDel = convertView.findViewById(R.id.drag_item_delete_layout);
				holder.edGroupName = (TextView)convertView.findViewById(R.id.et_group_name);
				convertView.setTag(holder);
			}

			final View viewLeft = holder.viewLeftDel;
			final View viewRight = holder.viewRightDel;
			final TextView etName = holder.edGroupName;
			etName.setText(mDataList.get(position).cgroupname);
			// Only the row in delete state swaps its close control for the delete control.
			if (position == delPosition){
				viewLeft.setVisibility(View.GONE);
				viewRight.setVisibility(View.VISIBLE);
			}
			viewLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// If another row already shows a delete button, delete state is cleared and
					// the list redrawn before this row takes it.
					if (delPosition == -1) {
						viewLeft.setVisibility(View.GONE);
						viewRight.setVisibility(View.VISIBLE);
						setDelPosition(position);
					} else {
						setDelPosition(-1);
						notifyDataSetChanged();
						viewLeft.setVisibility(View.GONE);
						viewRight.setVisibility(View.VISIBLE);
						setDelPosition(position);
					}
				}

			});

			viewRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String mid = Global.getInstance().getPersonInfo().getAccount()
							.toLowerCase()
							+ "@"
							+ Global.getInstance().getSettinfo().getEcid();
					// delPosition is set to this row before the host's delete window opens; the
					// host is cast to the pad or phone activity based on ActivityUtil.isPad.
					setDelPosition(position);
					if(ActivityUtil.isPad(mContext)) {
						((GroupManagePadActivity) mContext).showDeleteWindow();
					}else{
						((CustomGroupManageActivity) mContext).showDeleteWindow();
					}
				}
			});
		}
	}

	@Override
	public boolean otherClick() {
		// Returns false when the tap was used to close a delete button, true when nothing needed
		// closing.
		boolean flag = true;
		if (delPosition != -1) {
			setDelPosition(-1);
			notifyDataSetChanged();
			flag = false;
		}
		return flag;
	}

	@Override
	public void centerClick(final int position) {
		// A tap while a delete button shows only closes it; otherwise the rename dialog opens with
		// the current name.
		final String mTypeId = mDataList.get(position).cgroupid;
		final String mTypeName = mDataList.get(position).cgroupname;

		if (delPosition != -1) {
			setDelPosition(-1);
			notifyDataSetChanged();
		} else {
			final CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
			customBuilder.setTitle(Utils.getString(R.string.mobark_group_rename));
			customBuilder.usedByGroup(true, mTypeName);
			customBuilder.setIconVisible(false);
			customBuilder.setNegativeButton(Utils.getString(R.string.cancel),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((CustomGroupManageActivity)mContext).hiddenSoftInput();;
				}
			});

			customBuilder.setPositiveButton(Utils.getString(R.string.mobileark_ok_string),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					// An empty name shows a toast and returns before dismiss, so the dialog stays
					// open.
					if(StringUtils.isEmpty(customBuilder.editText.getText().toString())){
						Toast.makeText(mContext,Utils.getString(R.string.mobark_group_name_not_empty), Toast.LENGTH_LONG).show();
						return;
					}
					dialog.dismiss();
					((CustomGroupManageActivity)mContext).showModifyOption(position, mTypeId, customBuilder.editText.getText().toString());
					((CustomGroupManageActivity)mContext).hiddenSoftInput();;
				}
			}).create().show();
		}
	}

	@Override
	public void exchange(int oldPosition, int newPosition) {
		@SuppressWarnings("unchecked")
		GetCustomGroupResponse.CustomGroupData movedItem = getItem(oldPosition);
		// The item is inserted at its target, then its old slot removed. For example, [A,B,C] moved from 0 to 2
		// gives [B,C,A].
		if (oldPosition < newPosition) {
			// The target index is one higher because the item's old, earlier slot still holds it
			// until the removal.
			mDataList.add(newPosition + 1, movedItem);
			mDataList.remove(oldPosition);
		} else {
			// Moving up, the insertion pushes the old item one place right. [A,B,C] from 2 to 0
			// becomes [C,A,B,C], and removing index 3 leaves [C,A,B].
			mDataList.add(newPosition, movedItem);
			mDataList.remove(oldPosition + 1);
		}
		isChanged = true;
	}

	@Override
	public void exchangeCopy(int oldPosition, int newPosition) {
		@SuppressWarnings("unchecked")
		GetCustomGroupResponse.CustomGroupData movedItem = (GetCustomGroupResponse.CustomGroupData) getCopyItem(oldPosition);
		if (oldPosition < newPosition) {
			mCopyList.add(movedItem);
			mCopyList.remove(oldPosition);
		} else {
			// Same upward move as in exchange, applied to the snapshot.
			mCopyList.add(newPosition, movedItem);
			mCopyList.remove(oldPosition + 1);
		}
		isChanged = true;
	}

	/**
	 * A null list or a position at or past the end is ignored.
	 */
	private void removeItem(int position) {
		if (mDataList != null) {
			int size = mDataList.size();
			if (size > position) {
				mDataList.remove(position);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public Object getCopyItem(int position) {
		return mCopyList.get(position);
	}

	@Override
	public int getCount() {
		// An unset list counts as empty.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public GetCustomGroupResponse.CustomGroupData getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when it moves.
		return position;
	}

	@Override
	public void addDragItem(int beforePosition, Object dragObject) {
		// The item at beforePosition is removed, and the dragged object is appended at the end.
		mDataList.remove(beforePosition);
		mDataList.add((GetCustomGroupResponse.CustomGroupData)dragObject);
	}

	@Override
	public void copyList() {
		// Clearing first keeps the snapshot from growing across drags.
		mCopyList.clear();
		Iterator<GetCustomGroupResponse.CustomGroupData> iterator;
		for (iterator = mDataList.iterator(); iterator.hasNext();) {
			GetCustomGroupResponse.CustomGroupData group = iterator.next();
			mCopyList.add(group);
		}
	}

	@Override
	public void pastList() {
		// Writes the snapshot back into the shared list, undoing exchange calls made since
		// copyList.
		mDataList.clear();
		Iterator<GetCustomGroupResponse.CustomGroupData> iterator;
		for (iterator = mCopyList.iterator(); iterator.hasNext();) {
			Object group = iterator.next();
			mDataList.add((GetCustomGroupResponse.CustomGroupData)group);
		}
	}

	@Override
	public void setIsSameDragDirection(boolean isSame) {
		this.isSameDragDirection = isSame;
	}

	@Override
	public void setLastFlag(int lastFlag) {
		mLastFlag = lastFlag;
	}

	@Override
	public void setHeight(int height) {
		this.mHeight = height;
	}


	@Override
	public void setCurrentDragPosition(int currentPosition) {
		this.mDragPosition = currentPosition;
	}

	/**
	 * Slides the view from its own place by x and y pixels over 100 ms, and fillAfter holds it at
	 * the offset after the animation.
	 */
	private Animation getFromSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, x,Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, y);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}


	@Override
	public int getDelPosition() {
		return delPosition;
	}

	/**
	 * Called from the click handlers as well as by callers, so every route shares one delete-state
	 * slot.
	 */
	@Override
	public void setDelPosition(int delPosition) {
		this.delPosition = delPosition;
	}

}
