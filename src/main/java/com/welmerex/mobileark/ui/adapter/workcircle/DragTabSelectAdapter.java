/*
 * Backs a RecyclerView of tabs in which adapter position 0 is a header bar and each later position
 * p shows list element p - 1, so getItemCount is list.size() + 1. Tapping the header's edit text
 * flips the shared isEdit flag and redraws every row. In edit mode rows show delete icons, and
 * taps go to onlistDeleteClick instead of onItemClick. The first two list elements and the last
 * one are styled apart from the rest and never get a delete icon. Drag support comes through
 * reorderItems, setHideItem and onItemSelected, and reorderItems keeps selectPosition, a list
 * index, pointing at the same element.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.DragRecyclerView;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;

public class DragTabSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements DragRecyclerView.DragRecycleViewBaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this initial list with the caller's list, so reorderItems and
	 * changeListItem change the caller's list and getDataList returns that same list.
	 */
	private ArrayList<WorkGroupinfo> list = new ArrayList<WorkGroupinfo>();
	private final int TYPE_LIST_BAR = 1;
	private final int TYPE_LIST = 2;
	private final int TYPE_OTHER_LIST_BAR = 3;
	private final int TYPE_OTHER_LIST = 4;

	/**
	 * Shared by every row. The header click and onItemSelected change it and then call
	 * notifyDataSetChanged, while setEdit changes it without a refresh.
	 */
	private boolean isEdit = false;
	/**
	 * Holds an adapter position, not a list index, and that row is drawn INVISIBLE; -1 matches no
	 * position, so no row is hidden.
	 */
	private int mHidePosition = -1;
	/**
	 * List index of the highlighted tab, compared against position - 1 when binding; starts at 0.
	 */
	private int selectPosition;

	public DragTabSelectAdapter(Context context, ArrayList<WorkGroupinfo> list) {
		this.selectPosition = 0;
		this.context = context;
		this.list = list;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	private OnBarClickListener onBarClickListener;

	public static interface OnBarClickListener {
		public void onEditClick(View v);

		public void onDoneClick(View v);
	}

	public void setOnBarClickListener(OnBarClickListener listener) {
		this.onBarClickListener = listener;
	}

	private OnListClickListener onListClickListener;

	public static interface OnListClickListener {
		public void onItemClick(View v, int position);

		public void onlistDeleteClick(View v, int position);

		public void onOtherAddClick(View v);
	}

	public void setOnListClickListener(OnListClickListener listener) {
		this.onListClickListener = listener;
	}

	/**
	 * Stores a list index without refreshing rows, so the caller must notify the adapter for the
	 * highlight to move.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public class ListBarHolder extends RecyclerView.ViewHolder {
		public TextView listTypeTV;
		public TextView tabEditTV;

		public ListBarHolder(View itemView) {
			super(itemView);
			listTypeTV = (TextView) itemView
					.findViewById(R.id.mobark_type_textview);
			tabEditTV = (TextView) itemView
					.findViewById(R.id.mobark_edit_textview);
		}
	}

	public class CircleTabHolder extends RecyclerView.ViewHolder {
		public TextView tabTV;
		public ImageView deleIV;

		public CircleTabHolder(View itemView) {
			super(itemView);
			tabTV = (TextView) itemView.findViewById(R.id.mobark_tab_textview);
			deleIV = (ImageView) itemView
					.findViewById(R.id.mobark_dele_imageview);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		RecyclerView.ViewHolder holder = null;
		// getItemViewType only returns TYPE_LIST_BAR or TYPE_LIST, so these two cases cover every
		// row.
		switch (viewType) {
		case TYPE_LIST_BAR:
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.mobark_item_circle_listbar, parent, false);
			holder = new ListBarHolder(view);
			break;
		case TYPE_LIST:
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.mobark_item_circle_tab, parent, false);
			holder = new CircleTabHolder(view);
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		int viewType = getItemViewType(position);
		switch (viewType) {
		case TYPE_LIST_BAR:
			ListBarHolder firstbarholder = (ListBarHolder) holder;
			firstbarholder.listTypeTV
					.setText(R.string.work_circle_listbar_follow);
			firstbarholder.tabEditTV.setVisibility(View.VISIBLE);
			// Each tap flips isEdit, calls onDoneClick when leaving edit mode or onEditClick when
			// entering it, then redraws all rows so the tabs and this label pick up the new mode.
			firstbarholder.tabEditTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isEdit) {
						isEdit = false;
						if (null != onBarClickListener) {
							onBarClickListener.onDoneClick(v);
						}
						notifyDataSetChanged();
					} else {
						isEdit = true;
						if (null != onBarClickListener) {
							onBarClickListener.onEditClick(v);
						}
						notifyDataSetChanged();
					}
				}
			});
			if (isEdit) {
				firstbarholder.tabEditTV
						.setText(R.string.work_circle_tab_listbar_done);
			} else {
				firstbarholder.tabEditTV
						.setText(R.string.work_circle_tab_listbar_edit);
			}
			break;
		case TYPE_LIST:
			final CircleTabHolder listHolder = (CircleTabHolder) holder;
			// Position 0 is the header, so a tab row reads list element position - 1.
			WorkGroupinfo item = list.get(position - 1);
			// The selected tab is highlighted only outside edit mode; in edit mode it falls
			// through to the ordinary styling.
			if (position - 1 == selectPosition && !isEdit) {
				listHolder.tabTV.setTextColor(context.getResources().getColor(
						R.color.m_changestyle_font_color));
				listHolder.tabTV.setCompoundDrawables(null, null, null, null);
				listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3),
						ViewUtil.dip2px(context, 6),
						ViewUtil.dip2px(context, 3),
						ViewUtil.dip2px(context, 6));
				listHolder.tabTV
						.setBackgroundResource(R.drawable.circle_top_followed_button);
			} else {
				// This test runs before the last-row test, so with two list elements position 2 is
				// both a fixed tab and the last tab, and it gets the plain style rather than the
				// new-group icon.
				if (position == 1 || position == 2) {
					listHolder.tabTV.setTextColor(context.getResources()
							.getColor(R.color.black));
					listHolder.tabTV.setCompoundDrawables(null, null, null,
							null);
					listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3),
							ViewUtil.dip2px(context, 6),
							ViewUtil.dip2px(context, 3),
							ViewUtil.dip2px(context, 6));
					listHolder.tabTV
							.setBackgroundResource(R.drawable.circle_top_followed_button);
				} else if (position == list.size()) {
					listHolder.tabTV.setTextColor(context.getResources()
							.getColor(R.color.black));
					Drawable drawable_new = context.getResources()
							.getDrawable(R.drawable.mobark_circle_top_new);
					// setCompoundDrawables draws with the drawable's current bounds, so they are
					// set to its minimum size here; without bounds the icon would not be drawn at
					// any size.
					drawable_new.setBounds(0, 0,
							drawable_new.getMinimumWidth(),
							drawable_new.getMinimumHeight());
					listHolder.tabTV.setCompoundDrawables(drawable_new, null,
							null, null);
					// A negative compound padding of 3dp pulls the text that far into the icon's
					// space.
					listHolder.tabTV.setCompoundDrawablePadding(ViewUtil.dip2px(
							context, -3));
					// Right padding is 0 here, unlike the 3dp used by the other styles.
					listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3),
							ViewUtil.dip2px(context, 6), 0,
							ViewUtil.dip2px(context, 6));
					listHolder.tabTV
							.setBackgroundResource(R.drawable.circle_new_group_dotted_box);
				} else {
					listHolder.tabTV.setTextColor(context.getResources()
							.getColor(R.color.black));
					listHolder.tabTV.setCompoundDrawables(null, null, null,
							null);
					listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3),
							ViewUtil.dip2px(context, 6),
							ViewUtil.dip2px(context, 3),
							ViewUtil.dip2px(context, 6));
					listHolder.tabTV
							.setBackgroundResource(R.drawable.circle_top_followed_button);
				}
			}
			listHolder.tabTV.setText(item.name);
			// In edit mode only tabs other than the first two and the last get a delete icon;
			// list.size() is the adapter position of the last element.
			if (isEdit && position != 1 && position != 2
					&& position != list.size()) {
				listHolder.deleIV.setVisibility(View.VISIBLE);
				// The red icon marks a tab whose administrator userid matches the current account,
				// ignoring case; every other tab gets the grey icon.
				if (Global
						.getInstance()
						.getPersonInfo()
						.getAccount()
						.equalsIgnoreCase(
								item.getAdministrator().userid)) {
					listHolder.deleIV
							.setImageResource(R.drawable.mobark_circle_remove_red);
				} else {
					listHolder.deleIV
							.setImageResource(R.drawable.mobark_circle_remove_grey);
				}
				listHolder.tabTV.setTextColor(context.getResources().getColor(
						R.color.black));
				listHolder.tabTV.setCompoundDrawables(null, null, null, null);
				listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3),
						ViewUtil.dip2px(context, 6),
						ViewUtil.dip2px(context, 3),
						ViewUtil.dip2px(context, 6));
			} else if (isEdit
					&& (position == 1 || position == 2 || position == list
							.size())) {
				// In edit mode the fixed tabs are greyed and get no delete icon. The last one
				// switches to the alternate new-group icon with 3dp padding on every side.
				listHolder.tabTV.setTextColor(context.getResources().getColor(
						R.color.gray));
				listHolder.deleIV.setVisibility(View.GONE);
				if (position == list.size()) {
					Drawable drawable_new = context.getResources()
							.getDrawable(R.drawable.mobark_circle_top_new_on);
					drawable_new.setBounds(0, 0,
							drawable_new.getMinimumWidth(),
							drawable_new.getMinimumHeight());
					listHolder.tabTV.setCompoundDrawables(drawable_new, null,
							null, null);
					listHolder.tabTV.setCompoundDrawablePadding(ViewUtil.dip2px(
							context, -3));
					listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3),
							ViewUtil.dip2px(context, 6),
							ViewUtil.dip2px(context, 3),
							ViewUtil.dip2px(context, 6));
				}

			} else {
				// Hiding the icon here matters because a recycled holder may still show it from an
				// edit-mode binding.
				listHolder.deleIV.setVisibility(View.GONE);
			}
			// Only the last tab gets a 10dp bottom margin. The else branch resets it to 0 because
			// a recycled holder may keep the margin from an earlier last-row binding. The cast
			// requires the tab text to sit in a RelativeLayout.
			if (position == list.size()) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listHolder.tabTV
						.getLayoutParams();
				params.bottomMargin = ViewUtil.dip2px(context, 10);
				listHolder.tabTV.setLayoutParams(params);

			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listHolder.tabTV
						.getLayoutParams();
				params.bottomMargin = ViewUtil.dip2px(context, 0);
				listHolder.tabTV.setLayoutParams(params);
			}
			// Returning true consumes every touch on the row, so the view's own touch handling
			// does not run. On ACTION_UP the listener reports the list index to onItemClick, or to
			// onlistDeleteClick in edit mode.
			listHolder.itemView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!isEdit) {
							if (null != onListClickListener) {
								onListClickListener.onItemClick(v,
										position - 1);
							}
						} else {
							if (null != onListClickListener) {
								onListClickListener.onlistDeleteClick(v,
										position - 1);
							}
						}
					}
					return true;
				}
			});
			listHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isEdit) {
						if (null != onListClickListener) {
							onListClickListener.onItemClick(v, position - 1);
						}
					} else {
						if (null != onListClickListener) {
							onListClickListener
									.onlistDeleteClick(v, position - 1);
						}
					}
				}
			});
			// Both branches are needed because a recycled holder may have been hidden while bound
			// to an earlier position.
			if (position == mHidePosition) {
				listHolder.itemView.setVisibility(View.INVISIBLE);
			} else {
				listHolder.itemView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is only the adapter position, so it changes when a tab moves.
		return (long) position;
	}

	@Override
	public int getItemCount() {
		// The extra row is the header bar, so an empty list still shows one row.
		return list.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_LIST_BAR;
		} else {
			return TYPE_LIST;
		}
	}

	/**
	 * Takes adapter positions and converts them to list indices. Example: from 4 to 2 becomes 3 to
	 * 1; swaps (3,2) then (2,1) move the item to index 1 and shift the former indices 1 and 2
	 * right by one. The selection follows the moved item, or shifts with the items it passes.
	 */
	public void reorderItems(int from, int to) {
		// Callers must pass adapter positions of tab rows, from 1 to list.size(). Passing the
		// header position 0 gives index -1, and list.get throws an index exception.
		from = from - 1;
		to = to - 1;
		WorkGroupinfo temp = list.get(from);
		if (from < to) {
			for (int i = from; i < to; i++) {
				Collections.swap(list, i, i + 1);
			}
		} else if (from > to) {
			for (int i = from; i > to; i--) {
				Collections.swap(list, i, i - 1);
			}
		}
		// Example with selection 1: moving 0 to 2 passes it, so 0 < 1 <= 2 drops it to 0. Moving 3
		// to 1 gives 1 <= 1 < 3 and raises it to 2. Moving index 1 carries the selection to the
		// target index.
		if (from == selectPosition) {
			selectPosition = to;
		} else if (from < selectPosition && selectPosition <= to) {
			selectPosition--;
		} else if (to <= selectPosition && selectPosition < from) {
			selectPosition++;
		}
		// The swaps already carried temp to index to, so this set keeps the same element there.
		// Rows are not refreshed here, so the caller must notify the adapter.
		list.set(to, temp);
	}

	/**
	 * Takes an adapter position; passing -1 shows every row again.
	 */
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	@Override
	public void onItemSelected(int hidePosition) {
		if (!isEdit) {
			isEdit = true;
			notifyDataSetChanged();
		}

	}

	/**
	 * Takes a list index, unlike setHideItem's adapter position: element changePosition appears at
	 * adapter position changePosition + 1.
	 */
	public void changeListItem(int changePosition, WorkGroupinfo info) {
		list.set(changePosition, info);
		notifyDataSetChanged();
	}

	public ArrayList<WorkGroupinfo> getDataList() {
		return list;
	}
}
