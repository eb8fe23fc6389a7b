package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * Pages through the pictures of a post being written, starting at the one tapped; the title says
 * which of how many. Paths are files on the device ("isLocal") or addresses.
 */
public class PicturePreviewActivity extends BaseActivity {

	public static final String PATHS = "paths";
	public static final String SELECTED_PATHS = "selected_paths";
	public static final String POSITION = "position";
	public static final String IS_LOCAL = "is_local";

	private ViewPager pager;
	/**
	 * Starts empty, so a missing extra gives zero pages rather than a null list.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private boolean isLocal;
	/**
	 * Loading and failure show the same placeholder; pictures are cached in memory and on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.mobark_circle_image_loading)
			.showImageOnFail(R.drawable.mobark_circle_image_loading)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Opens the preview of paths at position; the selected pictures are passed along with them.
	 */
	public static void actionStart(Activity context, ArrayList<String> paths, ArrayList<String> selectedPaths,
			int position, int request, boolean isLocal) {
		Intent intent = new Intent(context, PicturePreviewActivity.class);
		intent.putStringArrayListExtra(PATHS, paths);
		intent.putStringArrayListExtra(SELECTED_PATHS, selectedPaths);
		intent.putExtra(POSITION, position);
		intent.putExtra(IS_LOCAL, isLocal);
		context.startActivityForResult(intent, request);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_picture_preview);
		pager = (ViewPager) findViewById(R.id.mobark_picture_preview_pager);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		ArrayList<String> given = getIntent().getStringArrayListExtra(PATHS);
		if (given != null) {
			// A copy, so the intent's list is not shared with the pager.
			paths = new ArrayList<String>(given);
		}
		isLocal = getIntent().getBooleanExtra(IS_LOCAL, false);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, as instantiateItem returns it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(PicturePreviewActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Each page gets a new ImageView and starts its load. destroyItem removes that
				// view again, so only the pages the pager keeps around stay alive.
				ImageLoader.getInstance().displayImage(uriOf(paths.get(position)), imageView, options);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		int position = getIntent().getIntExtra(POSITION, 0);
		// An out-of-range position is ignored and the pager stays on the first page; for example,
		// position 5 with 3 paths shows 1/3.
		if (position >= 0 && position < paths.size()) {
			pager.setCurrentItem(position);
		}
		// For position 0 the pager is already on that page and no page change fires, so the title
		// is also set here directly.
		showTitle(pager.getCurrentItem());
	}

	private String uriOf(String path) {
		if (isLocal && !path.startsWith("file://")) {
			return "file://" + path;
		}
		return path;
	}

	private void showTitle(int position) {
		// Positions count from zero, so the second of four pictures shows 2/4.
		setTitle((position + 1) + "/" + paths.size());
	}

	@Override
	public void initHandler(Message msg) {
	}
}
