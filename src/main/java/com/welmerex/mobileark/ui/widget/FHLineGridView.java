package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.welmerex.mplus.R;

/**
 * Full-height grid with thin lines between its cells. When another grid is linked with
 * setGridView, this one takes the same number of columns so that the two line up.
 */
public class FHLineGridView extends GridView {

	private GridView mLinkedGrid;
	private final Paint mLinePaint = new Paint();

	public FHLineGridView(Context context) {
		this(context, null);
	}

	public FHLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(getResources().getColor(R.color.m_divider_line_color));
	}

	/**
	 * The grid shown together with this one.
	 */
	public void setGridView(GridView gridView) {
		mLinkedGrid = gridView;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mLinkedGrid != null && mLinkedGrid.getNumColumns() > 0 && mLinkedGrid.getNumColumns() != getNumColumns()) {
			setNumColumns(mLinkedGrid.getNumColumns());
		}
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		if (columns <= 0) {
			return;
		}
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View cell = getChildAt(i);
			// right edge of every cell but the last of a row, bottom edge of every cell
			if ((i + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
			canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
		}
	}
}
