/*
 * Lays out image thumbnails in a single horizontal row. `setImages` copies the URL list, and
 * `createDefaultItems` adds one ImageView per URL, tagged with its URL and sized from dimension
 * resources. `onMeasure` requests room for all items plus gaps and the full height offered.
 * `onLayout` places the items in one vertically centered row, spreads the leftover width evenly
 * between them, and starts loading each image through ImageLoader. Tapping an image opens the pad
 * or phone image viewer with the whole URL list and the tapped index.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.activity.app.AppImagesPadActivity;
import com.welmerex.mobileark.ui.activity.app.AppImagesActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class OverideLinearLayout extends LinearLayout {
	private static final String TAG = OverideLinearLayout.class.getCanonicalName();

	public OverideLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public OverideLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public OverideLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	// 存放URL
	private ArrayList<String> urls = new ArrayList<String>();

	/**
	 * The defaults below are replaced in `init` with values from dimension resources.
	 */
	private int mDefaultLineSpace = 10;
	protected int mDefaultItemHeight = 300;
	protected int mDefaultItemWidth = 600;

	private DisplayImageOptions options;
	protected ImageLoader imageLoader;

	protected void init(Context context) {
		// 设置排列方向
		setOrientation(LinearLayout.HORIZONTAL);
		Resources res = context.getResources();
		mDefaultItemWidth = res
				.getDimensionPixelSize(R.dimen.detail_img_width);
		mDefaultItemHeight = res
				.getDimensionPixelSize(R.dimen.detail_img_height);
		mDefaultLineSpace = res
				.getDimensionPixelSize(R.dimen.detail_img_space);
		// A missing URL shows the default work image, and loaded bitmaps are cached in memory and
		// on disk.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.mobark_work_img_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		imageLoader = ImageLoader.getInstance();
	}

	public void setImages(ArrayList<String> urls, Context context) {
		// A null list is ignored and the current URLs stay.
		if (urls != null) {
			this.urls.clear();
			this.urls.addAll(urls);
			createDefaultItems(context);
		}
	}

	public void createDefaultItems(Context context) {
		int itemWidth = mDefaultItemWidth;
		int itemHeight = mDefaultItemHeight;

		for (int i = 0; i < urls.size(); i++) {
			final String url = urls.get(i);
			ImageView item = new ImageView(context);
			if (i == 0) {
				item.requestFocus();
			}

			item.setBackgroundColor(getResources().getColor(R.color.white));
			item.setPadding(2, 2, 2, 2);
			item.setScaleType(ImageView.ScaleType.FIT_XY);
			item.setTag(url);
			LayoutParams lp = new LayoutParams(itemWidth, itemHeight);
			// View ids start at 1, one per position.
			item.setId(i + 1);
			addView(item, lp);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// `ActivityUtil.isPad` decides which viewer activity to start.
					if(ActivityUtil.isPad(context)){
						Intent in = new Intent(context,AppImagesPadActivity.class);
						// `indexOf` returns the first match, so if a URL appears twice, both
						// images open at the first one's index.
						in.putExtra("index_select", urls.indexOf(url));
						in.putExtra("imgs", urls);
						context.startActivity(in);
					}else{
						Intent in = new Intent(context, AppImagesActivity.class);
						in.putExtra("index_select", urls.indexOf(url));
						in.putExtra("imgs", urls);
						context.startActivity(in);
					}
				
				}
			});
		}
	}

	/**
	 * 取得列数
	 * 
	 * @return 图片数量
	 */
	private int getColumns() {
		// Every URL gets its own column.
		return urls.size();
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d(TAG, "onLayout...");

		int columns = getColumns();
		int parentWidth = r - l;
		int parentHight = b - t;
		int itemCount = getChildCount();
		int itemWidth = mDefaultItemWidth;
		int itemHight = mDefaultItemHeight;
		// a single column has no gap between items
		int spaceX = columns > 1 ? (parentWidth - columns * itemWidth - (getPaddingLeft() + getPaddingRight()))
				/ (columns - 1) : 0;

		int x = getPaddingLeft();
		int spaceY = mDefaultLineSpace;
		// Centers the single row vertically; a 400 px tall parent with 300 px items gives y = 50.
		int y = (parentHight - 1 * itemHight - 0 * spaceY) / 2;
		int startY = y;

		// Example of the horizontal spacing: parent 1000 px, 3 items 300 px wide, no padding gives
		// spaceX = (1000-900)/2 = 50, so items start at x = 0, 350 and 700.
		for (int i = 0; i < columns; i++) {
			y = startY;
			// The inner loop runs once because there is only one row, so `index` equals `i`.
			for (int j = 0; j < 1; j++) {
				int index = i * 1 + j;
				if (index >= itemCount) {
					break;
				}
				ImageView item = (ImageView) getChildAt(index);
				item.layout(x, y, x + itemWidth, y + itemHight);
				String imageUrl = (String) item.getTag();
				if (StringUtils.isNotEmpty(imageUrl)) {
					// Loading starts on every layout pass; the stored tag is first passed through
					// `Global.getInstance().getImageUrl`.
					imageLoader.displayImage(Global.getInstance().getImageUrl(imageUrl),item, options);
				}
				y += (itemHight + spaceY);
			}
			x += (itemWidth + spaceX);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asking for the largest height lets resolveSize hand back the full height the parent
		// offers. A parent that offers no bound gets one row of items.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? mDefaultItemHeight + getPaddingTop() + getPaddingBottom() : Integer.MAX_VALUE;
		int measuredHeight = resolveSize(height, heightMeasureSpec);

		int column = getColumns();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heigthMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heigthSize = MeasureSpec.getSize(heightMeasureSpec);

		// Requests the width of the items plus `mDefaultLineSpace` gaps and padding; 3 items 600
		// px wide with 10 px gaps and no padding ask for 1820. `onLayout` later recomputes the
		// gaps from the width actually given. One item needs no gap.
		if (column == 1) {
			int desiredWidth = mDefaultItemWidth * column + getPaddingLeft()
					+ getPaddingRight();
			setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
					measuredHeight);
		} else {

			int desiredWidth = mDefaultItemWidth * column
					+ mDefaultLineSpace * (column - 1) + getPaddingLeft()
					+ getPaddingRight();
			setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
					measuredHeight);
		}
	}
}
