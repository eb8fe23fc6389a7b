/*
 * Builds a full-screen black pager in code, with one PhotoView per path and a tappable page label
 * at the bottom. The pager's current position drives the label through onPageSelected and
 * showPage. The path list read in onCreate is shared by the adapter, the label and the page
 * chooser, so the activity finishes at once when that list is missing or empty. The chooser works
 * in 1-based page numbers, and getSelectPage converts them back to the pager's 0-based index.
 */
package com.welmerex.photoview.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmerex.mobileark.ui.widget.PhotoView;
import com.welmerex.mplus.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through pictures (extra {@link #EXTRA_PATHS}: paths or URLs; {@link #EXTRA_INDEX}: the
 * 0-based page to open on). Tapping the page number opens a {@link PopwindowView} to jump to a page.
 */
public class ViewPagerActivity extends Activity {

	public static final String EXTRA_PATHS = "paths";
	public static final String EXTRA_INDEX = "index";

	private ViewPager mPager;
	private TextView mPageText;
	private ArrayList<String> mPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPaths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
		// Every later step indexes mPaths, so an empty or absent list ends the activity before any
		// view is built. The return keeps the rest of onCreate from running after finish.
		if (mPaths == null || mPaths.isEmpty()) {
			finish();
			return;
		}
		final FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mPager = new ViewPager(this);
		root.addView(mPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mPageText = new TextView(this);
		mPageText.setTextColor(Color.WHITE);
		mPageText.setTextSize(16);
		// 12 dp converted to pixels; on a screen of density 2.0 the padding is 24 px.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mPageText.setPadding(pad, pad, pad, pad);
		root.addView(mPageText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		mPageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chooser gets the page count and the current page as 1-based numbers, so
				// pager item 0 of 5 paths is passed as page 1.
				PopwindowView pop = new PopwindowView(ViewPagerActivity.this, mPaths.size(), mPager.getCurrentItem() + 1);
				pop.showAtLocation(root, Gravity.BOTTOM, 0, 0);
				pop.setSelectItem(mPager.getCurrentItem() + 1);
			}
		});
		mPager.setAdapter(new PhotoAdapter());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		// An out-of-range start index, such as 7 with 5 paths, falls back to the first page.
		if (index < 0 || index >= mPaths.size()) {
			index = 0;
		}
		mPager.setCurrentItem(index);
		// Sets the label for the opening page directly, so it is right even if no page change is
		// reported for it.
		showPage(index);
	}

	/** Goes to page (1-based), as chosen in the PopwindowView. */
	public void getSelectPage(int page) {
		// Page numbers outside 1..size are ignored; page 3 selects pager item 2.
		if (page >= 1 && page <= mPaths.size()) {
			mPager.setCurrentItem(page - 1);
		}
	}

	private void showPage(int position) {
		// position is 0-based, so item 0 of 5 is shown as page 1 of 5 through the string
		// resource's two arguments.
		mPageText.setText(getString(R.string.imcore_page_of, position + 1, mPaths.size()));
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView view = new PhotoView(ViewPagerActivity.this);
			String path = mPaths.get(position);
			// A path containing "://" is handed to Glide as a URL string; anything else is loaded
			// as a local file.
			if (path.contains("://")) {
				Glide.with(ViewPagerActivity.this).load(path).into(view);
			} else {
				Glide.with(ViewPagerActivity.this).load(new File(path)).into(view);
			}
			// The page must be added to the container here; the returned view is the key that
			// isViewFromObject compares and destroyItem removes.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
