/*
 * Serves a fixed list of views as pages, adding a page's view to the pager when it is needed and
 * removing it when it is dropped.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Pages of a ViewPager given as ready-made views, one view a page. */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem hands back the view itself as the page key, so identity is the test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view frees it from the container, so the same view can be added again when
		// its page comes back.
		container.removeView((View) object);
	}
}
