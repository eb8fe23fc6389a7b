/*
 * Draws up to nine pictures as square tiles inside a centred square. setImageBitmaps keeps a
 * filtered list and setGap the spacing; each sets state and redraws. Each onDraw works out
 * columns, rows and cell size from the list size and the view size. It crops every picture to its
 * centred square and scales it into its cell, with a gap around and between cells.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Group head picture: up to nine member pictures in a square. One picture fills it; two to four
 * go in a 2x2 grid and five to nine in a 3x3 grid, a short first row being centred.
 */
public class NineGridImageView extends View {

	private static final int MAX_SIZE = 9;

	private final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private int mGap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Rect mSrc = new Rect();
	private final RectF mDst = new RectF();

	public NineGridImageView(Context context) {
		this(context, null);
	}

	public NineGridImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NineGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NineGridImageView);
		// The fallback of 2 passed to getDimension comes back unchanged, so without the attribute
		// the gap is 2 pixels, not 2 dp.
		mGap = (int) typedArray.getDimension(R.styleable.NineGridImageView_imgGap, 2f);
		typedArray.recycle();
	}

	/**
	 * Shows these pictures, at most nine; null entries are skipped.
	 */
	public void setImageBitmaps(List<Bitmap> bitmaps) {
		mBitmaps.clear();
		if (bitmaps != null) {
			for (Bitmap b : bitmaps) {
				// Drawing a recycled bitmap throws, so recycled entries are left out here. Once
				// nine are kept, later entries are ignored even if valid.
				if (b != null && !b.isRecycled() && mBitmaps.size() < MAX_SIZE) {
					mBitmaps.add(b);
				}
			}
		}
		invalidate();
	}

	public void setGap(int gap) {
		mGap = gap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = mBitmaps.size();
		if (n == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(width, height);
		// Worked case: n=5 gives 3 columns and 2 rows; in a 100 px square with gap 2, each cell is
		// (100 - 4*2)/3 = 30.67 px.
		int columns = n == 1 ? 1 : (n <= 4 ? 2 : 3);
		int rows = (n + columns - 1) / columns;
		float cell = (size - (columns + 1) * mGap) / (float) columns;
		// Centres the block of rows vertically inside the square. Two rows of 30.67 plus three
		// gaps take 67.33 px, so 16.33 px is left above and below.
		float top0 = getPaddingTop() + (height - size) / 2f + (size - rows * cell - (rows + 1) * mGap) / 2f;
		float left0 = getPaddingLeft() + (width - size) / 2f;
		// The first row takes the remainder. For n=5 that is 5 - 1*3 = 2 pictures, shifted right
		// by (3-2)*(30.67+2)/2 = 16.33 px to sit centred.
		int firstRow = n - (rows - 1) * columns;
		int index = 0;
		for (int row = 0; row < rows; row++) {
			int inRow = row == 0 ? firstRow : columns;
			float offset = (columns - inRow) * (cell + mGap) / 2f;
			for (int col = 0; col < inRow; col++) {
				Bitmap b = mBitmaps.get(index++);
				float left = left0 + offset + mGap + col * (cell + mGap);
				float top = top0 + mGap + row * (cell + mGap);
				// Takes the centred square of the source so pictures are cropped, not stretched:
				// 200x100 gives side 100, sx 50, sy 0.
				int side = Math.min(b.getWidth(), b.getHeight());
				int sx = (b.getWidth() - side) / 2;
				int sy = (b.getHeight() - side) / 2;
				mSrc.set(sx, sy, sx + side, sy + side);
				mDst.set(left, top, left + cell, top + cell);
				canvas.drawBitmap(b, mSrc, mDst, mPaint);
			}
		}
	}
}
