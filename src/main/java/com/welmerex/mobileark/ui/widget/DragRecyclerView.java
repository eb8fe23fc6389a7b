package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * List whose rows between a start and an end position can be reordered by a long press and a
 * drag. The adapter moves its data (reorderItems) and hides the dragged row's place
 * (onItemSelected / setHideItem).
 */
public class DragRecyclerView extends RecyclerView {

	/**
	 * Adapter side of the drag.
	 */
	public interface DragRecycleViewBaseAdapter {
		/** Moves the item at adapter position from to adapter position to. */
		void reorderItems(int from, int to);

		/** The drag ended; -1 shows every row again. */
		void setHideItem(int hidePosition);

		/** A drag started on this row. */
		void onItemSelected(int hidePosition);
	}

	private int mStartPosition = 0;
	private int mEndPosition = Integer.MAX_VALUE;
	private boolean mIsDrag = false;

	public DragRecyclerView(Context context) {
		this(context, null);
	}

	public DragRecyclerView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new ItemTouchHelper(new DragCallback()).attachToRecyclerView(this);
	}

	/**
	 * Only rows from start to end (adapter positions, both included) can be dragged or dropped on.
	 */
	public void setStartAndEndPosition(int start, int end) {
		mStartPosition = start;
		mEndPosition = end;
	}

	public boolean getIsDrag() {
		return mIsDrag;
	}

	private boolean inRange(int position) {
		return position >= mStartPosition && position <= mEndPosition;
	}

	private class DragCallback extends ItemTouchHelper.Callback {
		@Override
		public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
			if (!inRange(viewHolder.getAdapterPosition())) {
				return makeMovementFlags(0, 0);
			}
			int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			return makeMovementFlags(dragFlags, 0);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
			int from = source.getAdapterPosition();
			int to = target.getAdapterPosition();
			if (!inRange(to) || !(getAdapter() instanceof DragRecycleViewBaseAdapter)) {
				return false;
			}
			((DragRecycleViewBaseAdapter) getAdapter()).reorderItems(from, to);
			getAdapter().notifyItemMoved(from, to);
			return true;
		}

		@Override
		public void onSwiped(ViewHolder viewHolder, int direction) {
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
				mIsDrag = true;
				if (getAdapter() instanceof DragRecycleViewBaseAdapter) {
					((DragRecycleViewBaseAdapter) getAdapter()).onItemSelected(viewHolder.getAdapterPosition());
				}
			}
		}

		@Override
		public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			mIsDrag = false;
			if (getAdapter() instanceof DragRecycleViewBaseAdapter) {
				((DragRecycleViewBaseAdapter) getAdapter()).setHideItem(-1);
			}
		}
	}
}
