package com.welmerex.mobileark.ui.adapter;

import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Pages of a ViewPager given as ready-made views, one view a page: the pager adapter of
 * ui.widget.msg, also taking the pages one by one.
 */
public class ViewPagerAdapter extends com.welmerex.mobileark.ui.widget.msg.ViewPagerAdapter {

	public ViewPagerAdapter(List<View> views) {
		super(views);
	}

	public ViewPagerAdapter(View... views) {
		super(Arrays.asList(views));
	}
}
