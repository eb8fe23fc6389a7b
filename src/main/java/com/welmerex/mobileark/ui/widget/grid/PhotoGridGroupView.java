/*
 * Shows data items as square child views whose cell size is fixed by mMaxColumnCount, so cells
 * keep the same size whatever the current row and column counts. Each view comes from the adapter
 * given to setAdapter. setDatas, addData and removeData keep mDataList in the same order as the
 * children, and addData skips items that are already present. onMeasure sizes every child to one
 * square cell. onLayout centres the mRowCount by mColumnCount block inside the mMaxRowCount by
 * mMaxColumnCount area, and also centres a partial last row.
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

public class PhotoGridGroupView<T> extends RelativeLayout {

    private Context mContext;
    private int mGap;
    // Maximum Number Restriction
    private int mRowCount = 1;
    /**
     * Slot counts used only for sizing and centring: cells are sized as if mMaxColumnCount columns
     * fill the width, and the offsets centre the actual rows and columns inside this area.
     */
    private int mMaxRowCount = 2;
    private int mColumnCount = 1;
    private int mMaxColumnCount = 4;
    /**
     * setDatas keeps only the first mMaxSize items, and 0 or less turns the cap off; addData is
     * not limited by it.
     */
    private int mMaxSize = 6;
    /**
     * Items in the same order as the children; getDatas hands out this very list.
     */
    private ArrayList<T> mDataList = new ArrayList<>();
    /**
     * Image width and height
     */
    int imageWidth, imageHeight;
    private int parentHeight;
    private int parentWidth;
    private PhotoGridImageViewAdapter<T> mAdapter;


    public PhotoGridGroupView(Context context) {
        this(context,null);
    }

    public PhotoGridGroupView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PhotoGridGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gap is read from the first attribute of the NineGridImageView styleable, defaulting to 8
        // px and truncated to int.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NineGridImageView);
        mGap = (int) typedArray.getDimension(0, 8f);
        //noinspection ResourceType
        typedArray.recycle();
    }

    public int getMaxRowCount() {
        return mMaxRowCount;
    }

    /**
     * Unlike the row and column setters, the max setters do not request a layout; new values apply
     * on the next measure and layout pass.
     */
    public void setMaxRowCount(int maxRowCount) {
        mMaxRowCount = maxRowCount;
    }

    public int getMaxColumnCount() {
        return mMaxColumnCount;
    }

    public void setMaxColumnCount(int maxColumnCount) {
        mMaxColumnCount = maxColumnCount;
    }

    public int getMaxSize() {
        return mMaxSize;
    }

    /**
     * Applies only to later setDatas calls; items already shown are not trimmed.
     */
    public void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
    }

    /**
     * The current grid shape drives placement and centring; mColumnCount must be at least 1, since
     * the layout divides by it.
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
     * This is the only context the adapter receives; the constructor's context is not stored.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        parentWidth = measureWidth(widthMeasureSpec);
        parentHeight = measureHeight(heightMeasureSpec);

        // Square cell from mMaxColumnCount + 1 gaps: 600 px, 4 columns, gap 8 gives (600 - 40) / 4
        // = 140. The height spec has no effect on cell size.
        imageWidth = (parentWidth - (mMaxColumnCount + 1) * mGap) / mMaxColumnCount;
        imageHeight = imageWidth;

        final int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            final View child = getChildAt(i);
            // Every child is forced to exactly one square cell.
            child.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildrenView();
    }

    //布局
    private void layoutChildrenView() {
        if( null == mDataList ){
            return;
        }
        final int childrenCount = getChildCount();
        //图片居中，计算水平偏移量
        final int offsetX1;
        // Centres fewer columns within the max-column width: 2 of 4 columns with 140 px cells and
        // gap 8 gives 2 * 148 / 2 = 148.
        if (mColumnCount >= mMaxColumnCount) {
            offsetX1 = 0;
        } else {
            offsetX1 = (mMaxColumnCount - mColumnCount) * (imageWidth + mGap) / 2;
        }
        //图片居中，计算垂直偏移量
        final int offsetY1;
        // Uses imageWidth, which equals imageHeight since cells are square: 1 of 2 rows gives 148
        // / 2 = 74.
        if (mRowCount >= mMaxRowCount) {
            offsetY1 = 0;
        } else {
            offsetY1 = (mMaxRowCount - mRowCount) * (imageWidth + mGap) / 2;
        }

        // Count of children filling complete rows; e.g. 3 children in 2 columns gives 3 - 1 = 2.
        final int fullNum = childrenCount - childrenCount % mColumnCount;//满行图片数量
        for (int i = 0; i < fullNum; i++) {//满行图片布局
            final View childrenView = getChildAt(i);
            final int rowNum = i / mColumnCount;
            final int columnNum = i % mColumnCount;
            // Each cell is preceded by one gap per column up to its own, plus the block-centring
            // offset.
            final int left = imageWidth * columnNum + mGap * (columnNum + 1) + offsetX1;
            final int top = imageHeight * rowNum + mGap * (rowNum + 1) + offsetY1;
            final int right = left + imageWidth;
            final int bottom = top + imageHeight;
            childrenView.layout(left, top, right, bottom);
        }

        final int lastLineCnt = childrenCount % mColumnCount;//非满行图片数量
        // A short last row is shifted by half the width of its missing cells on top of offsetX1: 1
        // of 2 cells gives 148 / 2 = 74, so its left edge is 0 + 8 + 74 + 148 = 230.
        final int offsetX = (imageWidth + mGap) * (mColumnCount - lastLineCnt) / 2;//非满行图片左右居中显示的偏移量
        for (int i = fullNum; i < childrenCount; i++) {//非满行图片布局
            final View childrenView = getChildAt(i);
            final int rowNum = i / mColumnCount;
            final int columnNum = i % mColumnCount;
            final int left = imageWidth * columnNum + mGap * (columnNum + 1) + offsetX + offsetX1;
            final int top = imageHeight * rowNum + mGap * (rowNum + 1) + offsetY1;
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
     * Returns the list itself, not a copy; changing it changes what containData, addData and
     * removeData see, without touching the children.
     */
    public ArrayList<T> getDatas(){
        return mDataList;
    }

    /**
     * Compares with equals, the same test addData uses to skip duplicates.
     */
    public boolean containData(T data){
        return mDataList.contains(data);
    }

    /**
     * Add image ImageView
     *
     * @param data
     */
    public void addData(T data) {
        // Items already present (by equals) are ignored; an item is recorded only when the adapter
        // produced a view for it, and mMaxSize does not apply here.
        if( !mDataList.contains(data) ){
            View iv = createDataView(data);
            if (iv == null) {
                return;
            }
            mDataList.add(data);
            addView(iv);
        }

    }

    public void removeData(T data) {

        // The index is read before removal so the child at that position can be removed; remove
        // drops the first equal item, the same one indexOf found.
        int index = mDataList.indexOf(data);
        mDataList.remove(data);
        if (index >= 0) {
            this.removeViewAt(index);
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

    /**
     * The raw adapter is stored in the typed field through an unchecked conversion.
     */
    public void setAdapter(PhotoGridImageViewAdapter adapter) {
        mAdapter = adapter;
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
