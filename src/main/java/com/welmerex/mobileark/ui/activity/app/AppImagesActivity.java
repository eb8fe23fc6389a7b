/*
 * Shows a list of image addresses in a ViewPager, one full-size picture per page, starting at a
 * chosen page and titling the screen with the page number and the count. onCreate reads the intent
 * extras and builds the shared load options. It then fills mPager, which is assigned only in
 * findAllButton, so that method must already have run during super.onCreate. Pages are created and
 * removed on demand by the inner adapter, and the page-change listener keeps the title in step
 * with swiping.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * The pictures of an app full size, one a page, opened at "index_select" of the "imgs" addresses;
 * the title shows which one of how many.
 */
public class AppImagesActivity extends BaseActivity {

	/**
	 * Starts as an empty list, so getCount and showIndex still work when the "imgs" extra is
	 * missing.
	 */
	private ArrayList<String> mUrls = new ArrayList<String>();
	private ViewPager mPager;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("imgs");
		if (urls != null) {
			mUrls = urls;
		}
		int index = getIntent().getIntExtra("index_select", 0);
		// A missing address or a failed load shows the default picture; caching in memory and on
		// disk keeps pages from being loaded again each time they are re-created.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_work_img_default)
				.showImageOnFail(R.drawable.mobark_work_img_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		mPager.setAdapter(new ImagesAdapter());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// An out-of-range index is ignored and the pager stays on page 0: with 3 addresses and
		// index 5, the title reads "1/3".
		if (index >= 0 && index < mUrls.size()) {
			mPager.setCurrentItem(index, false);
		}
		// Set directly because an index of 0 or an ignored index changes no page, so the listener
		// would never set the title.
		showIndex(mPager.getCurrentItem());
	}

	private void showIndex(int position) {
		// For position 1 of 4 addresses this gives "2/4"; with no addresses the plain app_images
		// title is used.
		setTitle(mUrls.isEmpty() ? getString(R.string.app_images) : (position + 1) + "/" + mUrls.size());
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_appimages);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		mPager = (ViewPager) findViewById(R.id.appimages_pager);
	}

	@Override
	public void initHandler(Message msg) {
	}

	/**
	 * The view of each page is itself the key object that instantiateItem returns, which
	 * isViewFromObject relies on.
	 */
	private class ImagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for each page, with no recycling; destroyItem removes it
			// again when the pager drops the page.
			ImageView image = new ImageView(AppImagesActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The same address rule as the thumbnails of OverideLinearLayout.
			ImageLoader.getInstance().displayImage(Global.getInstance().getImageUrl(mUrls.get(position)), image, mOptions);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
