/*
 * Lets a ListView carry its rows when its adapter is a DragListAdapter; any other adapter leaves
 * mAdapter null, and the long press is then not consumed. The long-press listener starts a drag by
 * recording the source row and telling the adapter which row to hide and how tall it is. While a
 * drag is active, onTouchEvent consumes move, up and cancel events. The end step asks the adapter
 * to exchange the rows and to show every row again. mDragSrcPosition doubles as the drag flag:
 * INVALID_POSITION means no drag, and touches then go straight to ListView.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welmerex.mobileark.ui.adapter.DragListAdapter;

/**
 * List whose rows can be reordered: a long press picks a row up (it is hidden in place while
 * carried), moving the finger follows it over the others and lifting drops it at the row under
 * the finger, where the adapter's exchange moves it.
 */
public class DragListView extends ListView {

	private DragListAdapter mAdapter;
	private int mDragSrcPosition = INVALID_POSITION;
	private int mDragPosition = INVALID_POSITION;
	private float mLastY;

	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter == null) {
					return false;
				}
				mDragSrcPosition = position;
				mDragPosition = position;
				mAdapter.copyList();
				mAdapter.setCurrentDragPosition(position);
				mAdapter.setHeight(view.getHeight());
				mAdapter.setInvisiblePosition(position);
				mAdapter.showDropItem(false);
				mAdapter.notifyDataSetChanged();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof DragListAdapter ? (DragListAdapter) adapter : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragSrcPosition == INVALID_POSITION || mAdapter == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE: {
				int position = pointToPosition((int) ev.getX(), y);
				if (position != INVALID_POSITION && position != mDragPosition) {
					// This is true when the finger and the target row move the same way; for
					// example, the finger moving down (y > mLastY) onto a row below mDragPosition
					// gives true.
					mAdapter.setIsSameDragDirection(y > mLastY == position > mDragPosition);
					mDragPosition = position;
					mAdapter.setCurrentDragPosition(position);
				}
				// scroll when carried near the top or bottom edge
				if (y < getHeight() / 6) {
					smoothScrollBy(-20, 0);
				} else if (y > getHeight() * 5 / 6) {
					smoothScrollBy(20, 0);
				}
				mLastY = y;
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// A cancel has no drop target, so the rows keep their order and are only shown
				// again.
				int target = ev.getActionMasked() == MotionEvent.ACTION_UP ? pointToPosition((int) ev.getX(), y) : INVALID_POSITION;
				if (target != INVALID_POSITION && target != mDragSrcPosition) {
					mAdapter.exchange(mDragSrcPosition, target);
				}
				mAdapter.setInvisiblePosition(INVALID_POSITION);
				mAdapter.showDropItem(true);
				mAdapter.notifyDataSetChanged();
				mDragSrcPosition = INVALID_POSITION;
				mDragPosition = INVALID_POSITION;
				// Passing ListView a cancelled copy ends the gesture it began on the down event,
				// since the consumed moves and this up never reached it.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
}
