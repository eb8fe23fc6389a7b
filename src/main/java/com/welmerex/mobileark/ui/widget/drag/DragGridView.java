package com.welmerex.mobileark.ui.widget.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.adapter.app.AppGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * App grid whose cells can be reordered by dragging. A long press (the host calls
 * createDragItemViewImage) lifts the cell: every visible cell is kept as a bitmap, which the
 * adapter draws while isDrag is set, the lifted cell follows the finger and the cell under the
 * finger takes its place. On release the new order is saved (AppManager.saveAppsSortState) and the
 * dropped cell shows its delete icon.
 */
public class DragGridView extends GridView {

	/** True while a cell of a drag grid is being dragged; the adapters draw cached cells then. */
	public static boolean isDrag = false;

	/** Colour of the empty place left by the lifted cell. */
	public static int DragViewBGColor = Color.argb(0x33, 0x88, 0x88, 0x88);

	/** Bitmaps of the cells, by the app key hash of their item. */
	private final SparseArray<Bitmap> mBitmapCache = new SparseArray<Bitmap>();
	private Bitmap mDragBitmap;
	private int mDragPosition = INVALID_POSITION;
	private boolean mDragging = false;
	/** Last touch point in this view, and the offset of the touch within the lifted cell. */
	private float mTouchX, mTouchY;
	private float mOffsetX, mOffsetY;

	private NestedScrollView mScrollView;
	private int mTopbarHeight;
	private GridView mOtherGrid;

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The scroll view holding this grid; it is scrolled when a cell is dragged to its edge. */
	public void setScrollView(NestedScrollView scrollView) {
		mScrollView = scrollView;
	}

	/** Height of the top bar above the grid; dragging within that distance of an edge scrolls. */
	public void setmTopbarHeight(int topbarHeight) {
		mTopbarHeight = topbarHeight;
	}

	/** The other grid of the page; it takes no taps while a cell of this one is dragged. */
	public void setGridView(GridView gridView) {
		mOtherGrid = gridView;
	}

	/** The bitmap kept for the cell whose item has this key, or null. */
	public Bitmap getViewCacheBitmap(int key) {
		return mBitmapCache.get(key);
	}

	/**
	 * Lifts the cell view at position: caches every visible cell, hides the lifted one and lets it
	 * follow the finger until release.
	 */
	public void createDragItemViewImage(View view, int position) {
		if (view == null || position == INVALID_POSITION || !(getAdapter() instanceof DragGridBaseAdapter)) {
			return;
		}
		destroyBitmapQueue(true);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Bitmap bitmap = snapshot(child);
			if (bitmap != null) {
				mBitmapCache.put(keyOf(getFirstVisiblePosition() + i), bitmap);
			}
		}
		mDragBitmap = snapshot(view);
		mOffsetX = mTouchX - view.getLeft();
		mOffsetY = mTouchY - view.getTop();
		mDragPosition = position;
		mDragging = true;
		isDrag = true;
		if (mOtherGrid != null) {
			mOtherGrid.setEnabled(false);
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		((DragGridBaseAdapter) getAdapter()).setHideItem(position);
	}

	/**
	 * Recycles the cached cell bitmaps; with all, also the bitmap of the lifted cell.
	 */
	public void destroyBitmapQueue(boolean all) {
		for (int i = 0; i < mBitmapCache.size(); i++) {
			Bitmap bitmap = mBitmapCache.valueAt(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mBitmapCache.clear();
		if (all && mDragBitmap != null) {
			if (!mDragBitmap.isRecycled()) {
				mDragBitmap.recycle();
			}
			mDragBitmap = null;
		}
	}

	/**
	 * The grid sits in a scroll view: it takes the height of all its rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mTouchX = ev.getX();
		mTouchY = ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveTo((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			drop();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null && !mDragBitmap.isRecycled()) {
			canvas.drawBitmap(mDragBitmap, mTouchX - mOffsetX, mTouchY - mOffsetY, null);
		}
	}

	private void moveTo(int x, int y) {
		invalidate();
		int position = pointToPosition(x, y);
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		// The add cell (no item behind it) keeps its place at the end.
		if (position != INVALID_POSITION && position != mDragPosition && getAdapter().getItem(position) != null) {
			adapter.reorderItems(mDragPosition, position);
			mDragPosition = position;
			adapter.setHideItem(position);
		}
		autoScroll(y);
	}

	/** Scrolls the holding scroll view while the finger is near its top or bottom edge. */
	private void autoScroll(int y) {
		if (mScrollView == null) {
			return;
		}
		int[] grid = new int[2];
		int[] scroll = new int[2];
		getLocationOnScreen(grid);
		mScrollView.getLocationOnScreen(scroll);
		int yInScroll = grid[1] + y - scroll[1];
		int band = Math.max(mTopbarHeight, getHeight() / 10);
		if (yInScroll < band) {
			mScrollView.smoothScrollBy(0, -band / 2);
		} else if (yInScroll > mScrollView.getHeight() - band) {
			mScrollView.smoothScrollBy(0, band / 2);
		}
	}

	private void drop() {
		mDragging = false;
		isDrag = false;
		if (mOtherGrid != null) {
			mOtherGrid.setEnabled(true);
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		List<AppDataInfo> order = new ArrayList<AppDataInfo>();
		for (int i = 0; i < getAdapter().getCount(); i++) {
			Object item = getAdapter().getItem(i);
			if (item instanceof AppDataInfo) {
				order.add((AppDataInfo) item);
			}
		}
		AppManager.saveAppsSortState(order, getContext());
		adapter.setHideItem(INVALID_POSITION);
		adapter.setShowItemDelIcon(mDragPosition, true, true);
		// Recycled after the next layout, which replaces the cells drawn from the cache.
		post(new Runnable() {
			@Override
			public void run() {
				if (!mDragging) {
					destroyBitmapQueue(true);
				}
			}
		});
	}

	private int keyOf(int position) {
		ListAdapter adapter = getAdapter();
		Object item = position < adapter.getCount() ? adapter.getItem(position) : null;
		return item instanceof AppDataInfo ? ((AppDataInfo) item).getAppkeyHashcode()
				: AppGridAdapter.ADD_APP_KEY.hashCode();
	}

	private static Bitmap snapshot(View view) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
