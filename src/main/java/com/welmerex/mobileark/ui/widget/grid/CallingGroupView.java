/*
 * Lays out a list of data items as equal-sized child views in a grid of mRowCount rows by
 * mColumnCount columns, with mGap between cells and at the edges. Each view comes from the adapter
 * given to setAdapter. setDatas and addData add items to mDataList and child views in the same
 * order, and removeData relies on an item's list index matching its child index. onMeasure sizes
 * every child to one cell, capping the height at 1.5 times the width. onLayout then places full
 * rows left to right, centres any partial last row, and centres the whole block vertically.
 */
package com.welmerex.mobileark.ui.widget.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

public class CallingGroupView<T> extends RelativeLayout {

    private static final String TAG = CallingGroupView.class.getSimpleName();

    private Context mContext;
    private int mGap;
    // Maximum Number Restriction
    private int mRowCount = 1;
    private int mColumnCount = 1;
    /**
     * Cap on the items setDatas keeps; with no setter, at most the first 6 items are shown, and a
     * value of 0 or less would turn the cap off.
     */
    private int mMaxSize = 6;
    /**
     * Items in the same order as the child views; removeData treats an item's index here as its
     * child index.
     */
    private List<T> mDataList = new ArrayList<>();
    /**
     * Image width and height
     */
    int imageWidth, imageHeight;
    /**
     * Size chosen in the last onMeasure; layoutChildrenView reads parentHeight to centre the rows
     * vertically.
     */
    private int parentHeight;
    private int parentWidth;
    private CallingGridImageViewAdapter<T> mAdapter;


    public CallingGroupView(Context context) {
        this(context,null);
    }

    public CallingGroupView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CallingGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gap is read from the first attribute of the NineGridImageView styleable, defaulting to 8
        // px and truncated to int.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NineGridImageView);
        mGap = (int) typedArray.getDimension(0, 8f);
        //noinspection ResourceType
        typedArray.recycle();
    }

    /**
     * Changing the grid shape requests a layout so the cell sizes are recomputed; both counts must
     * be at least 1, since measuring divides by them.
     */
    public void setRowColumn(int rowCount, int columnCount) {
        mRowCount = rowCount;
        mColumnCount = columnCount;
        requestLayout();
    }

    public void setRowCount(int rowCount) {
        mRowCount = rowCount;
        requestLayout();
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
        requestLayout();
    }

    /**
     * This is the only context passed to the adapter; the constructor's context is not stored, so
     * set it before setDatas or addData.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Log.i(TAG, "onMeasure");
        parentWidth = measureWidth(widthMeasureSpec);
        parentHeight = measureHeight(heightMeasureSpec);
        // The width is split after mColumnCount + 1 gaps, one on each edge and one between each
        // pair of cells; e.g. 600 px, 3 columns, gap 8 gives (600 - 32) / 3 = 189.
        imageWidth = (parentWidth - (mColumnCount + 1) * mGap) / mColumnCount;
        imageHeight = (parentHeight - (mRowCount + 1) * mGap) / mRowCount;
        // With 400 px and 1 row, (400 - 16) / 1 = 384 exceeds 189 * 3 / 2 = 283, so each cell
        // becomes 189 x 283.
        if (imageHeight > imageWidth * 3 / 2) {
            imageHeight = imageWidth * 3 / 2;
        }

        final int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            final View child = getChildAt(i);
            // Every child is forced to exactly one cell, whatever its own layout params ask for.
            child.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        }
        // This view's size comes only from the specs, never from its children.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        layoutChildrenView();
    }

    //布局
    private void layoutChildrenView() {
        Log.i(TAG, "layoutChildrenView");
        final int childrenCount = getChildCount();
        // Count of children that fill complete rows; e.g. 5 children in 3 columns gives 5 - 2 = 3.
        final int fullNum = childrenCount - childrenCount % mColumnCount;//满行图片数量

        // 上下居中显示，若想靠上显示，则可以屏蔽这两句
        int offsetY = (parentHeight - mGap - (imageHeight + mGap) * mRowCount) / 2;
        if (offsetY <= 0) {
            offsetY = 0;
        }

        for (int i = 0; i < fullNum; i++) {//满行图片布局
            final View childrenView = getChildAt(i);
            final int rowNum = i / mColumnCount;
            final int columnNum = i % mColumnCount;
            // Each cell is preceded by one gap per column up to and including its own, so column 0
            // still gets a left-edge gap.
            final int left = imageWidth * columnNum + mGap * (columnNum + 1);
            final int top = imageHeight * rowNum + mGap * (rowNum + 1) + offsetY;
            final int right = left + imageWidth;
            final int bottom = top + imageHeight;
            childrenView.layout(left, top, right, bottom);
        }

        final int lastLineCnt = childrenCount % mColumnCount;//非满行图片数量
        // A short last row is shifted right by half the width of its missing cells: 2 of 3 cells
        // at width 189 with gap 8 gives 197 * 1 / 2 = 98. When the last row is full, lastLineCnt
        // is 0 and the loop below does not run.
        final int offsetX = (imageWidth + mGap) * (mColumnCount - lastLineCnt) / 2;//非满行图片左右居中显示的偏移量

        for (int i = fullNum; i < childrenCount; i++) {//非满行图片布局
            final View childrenView = getChildAt(i);
            final int rowNum = i / mColumnCount;
            final int columnNum = i % mColumnCount;
            final int left = imageWidth * columnNum + mGap * (columnNum + 1) + offsetX;
            final int top = imageHeight * rowNum + mGap * (rowNum + 1) + offsetY;
            final int right = left + imageWidth;
            final int bottom = top + imageHeight;
            childrenView.layout(left, top, right, bottom);
        }
    }

    /**
     * Null or empty input hides the view with GONE and returns before clearing, so the existing
     * items and views stay. The raw list's elements are taken as T without a check.
     */
    public void setDatas(List dataList) {

        if (dataList == null || dataList.isEmpty()) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        List lists = dataList;
        if (mMaxSize > 0 && lists.size() > mMaxSize) {
            lists = lists.subList(0, mMaxSize);
        }
        mDataList.clear();
        mDataList.addAll(lists);
        removeAllViews();
        final int dataCnt = mDataList.size();

        for (int index = 0; index < dataCnt; index++) {
            View iv = createDataView(mDataList.get(index));
            // A null view ends the loop, so later items get no view even though mDataList already
            // holds them.
            if (iv == null) {
                return;
            }
            addView(iv);
        }
    }

    /**
     * Add image ImageView
     * @param data
     */
    public void addData(T data) {

        // Appends with no size cap and no duplicate check; when no view is produced, the item is
        // not recorded either.
        View iv = createDataView(data);
        if (iv == null) {
            return;
        }
        addView(iv);
        mDataList.add(data);
    }

    /**
     * 删除图片
     * @param data
     */
    public void removeData(T data) {

        // indexOf compares with equals and finds the first match; the child at that same index is
        // removed together with the item.
        int index = mDataList.indexOf(data);
        if (index >= 0) {
            this.removeViewAt(index);
            mDataList.remove(index);
        }
    }

    /**
     * Returns null and logs an error when no adapter is set.
     */
    private View createDataView(T data) {

        View view = null;
        if (mAdapter != null) {

            view = mAdapter.generateDataView(mContext, data);
        } else {
            Log.e("NineGirdImageView", "Your must set a CallingGridImageViewAdapter for NineGirdImageView");
        }
        return view;
    }

    public void setAdapter(CallingGridImageViewAdapter adapter) {
        // The raw adapter is cast to the item type T without a check.
        mAdapter = (CallingGridImageViewAdapter<T>) adapter;
    }

    /**
     * Does not request a layout; the new gap applies on the next measure pass.
     */
    public void setGap(int gap) {
        mGap = gap;
    }

    /**
     * EXACTLY uses the given size, AT_MOST takes the smaller of 200 px and the limit, and
     * UNSPECIFIED gives 200 px; measureHeight follows the same rule.
     */
    private int measureWidth(int measureSpec) {

        int result = 0;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 200;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {

        int result = 0;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 200;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
}
