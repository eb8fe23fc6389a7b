/*
 * Shows a swipeable introduction of text pages and, on the last one, a start button that records
 * the guide as seen and hands over to WelcomeActivity. The pager adapter builds each page from
 * PAGE_TEXTS, so the page count and the page that carries the button both follow that array's
 * length.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mplus.R;

/**
 * Introduction pages shown on the first start, when the settings ask for the guide. The last page
 * starts the app: the guide is marked as seen and the start-up runs again.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * One page per entry, in order; adding an entry adds a page and moves the start button onto
	 * it.
	 */
	private static final int[] PAGE_TEXTS = {R.string.mobark_guide_page1, R.string.mobark_guide_page2,
			R.string.mobark_guide_page3};

	public static void actionStart(Activity context) {
		context.startActivity(new Intent(context, GuideActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		ViewPager pager = (ViewPager) findViewById(R.id.mobark_guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGE_TEXTS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// A page object is the view itself, as instantiateItem returns the page it added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.mobark_guide_page, container, false);
				((TextView) page.findViewById(R.id.mobark_guide_text)).setText(PAGE_TEXTS[position]);
				View start = page.findViewById(R.id.mobark_guide_start);
				// Only the last page shows the start button, e.g. position 2 with three texts; the
				// others hide it with GONE.
				if (position == PAGE_TEXTS.length - 1) {
					start.setVisibility(View.VISIBLE);
					start.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startApp();
						}
					});
				} else {
					start.setVisibility(View.GONE);
				}
				// The pager does not add pages itself, so the page joins the container here, and
				// destroyItem removes it again.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private void startApp() {
		OaSetInfo info = Global.getInstance().getSettinfo();
		// showGuide is set false and saved before leaving, so the saved settings no longer ask for
		// the guide.
		info.setShowGuide(false);
		Global.getInstance().saveSettinfo(info);
		Intent it = new Intent(this, WelcomeActivity.class);
		// If WelcomeActivity is still in the task, CLEAR_TOP closes what lies above it; finish()
		// closes the guide in any case.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_guide);
	}
}
