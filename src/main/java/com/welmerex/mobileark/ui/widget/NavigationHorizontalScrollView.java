/*
 * Shows a horizontally scrolling row of tabs that works like a breadcrumb trail. The constructor
 * creates `container`, which holds one TextView per tab. `initdata` rebuilds the row from a list,
 * `addView` appends one tab, and `removeAfterView` trims the tail. The last tab is grey (#9e9e9e)
 * and earlier tabs use the theme font color; every tab after the first gets an arrow drawable on
 * its left. A tab click reports that tab's index to the registered listener, and a delayed
 * `fullScroll` keeps the newest tab in view.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.ContactsListActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ViewUtil;

import java.util.List;

public class NavigationHorizontalScrollView extends HorizontalScrollView {
	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// `container` is the scroll view's only direct child, as HorizontalScrollView requires,
		// and every tab is added to it.
		container = new LinearLayout(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		container.setPadding(ViewUtil.dip2px(getContext(), 15), 0, ViewUtil.dip2px(getContext(), 3), 0);
		addView(container);
		setHorizontalScrollBarEnabled(false);
	}

	LinearLayout container;

	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}

	private OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	/**
	 * Discards all tabs and rebuilds them. For tabs A, B, C: A has no arrow, B and C have arrows,
	 * and only C is grey. An empty list leaves the row empty.
	 */
	public void initdata(List<ContactsListActivity.TabBean> data) {
		container.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			TextView textView = new TextView(getContext());
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			if (i == 0) {
				textView.setText(data.get(i).groupName);
			} else {
				textView.setText(data.get(i).groupName);
				Drawable left = getResources().getDrawable(R.drawable.mobark_contactmenu_arrow);
				left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
				textView.setCompoundDrawables(left, null, null, null);
				textView.setCompoundDrawablePadding(ViewUtil.dip2px(getContext(), 7));
			}
			if (i == data.size() - 1) {
				textView.setTextColor(Color.parseColor("#9e9e9e"));
			} else {
				textView.setTextColor(getResources().getColor(R.color.m_changestyle_font_color));
			}
			textView.setPadding(0, 0, ViewUtil.dip2px(getContext(), 7), 0);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// Copies the loop index per iteration so each tab's listener reports its own position.
			final int position = i;
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onItemClick(view, position);
					}
				}
			});
			container.addView(textView);
			// Posted once per tab with a 200 ms delay, so the new children have been laid out
			// before the row scrolls to its right end.
			postDelayed(new Runnable() {
				public void run() {
					fullScroll(FOCUS_RIGHT);
				}
			}, 200);
		}
	}

	/**
	 * Takes a TabBean rather than a View, so it overloads ViewGroup.addView instead of replacing
	 * it. It first gives the current last tab the normal color, because the new tab becomes the
	 * grey one.
	 */
	public void addView(ContactsListActivity.TabBean tab) {
		View v = container.getChildAt(container.getChildCount() - 1);
		if (v instanceof TextView) {
			((TextView) v).setTextColor(getResources().getColor(R.color.m_changestyle_font_color));
		}

		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		textView.setTextColor(Color.parseColor("#9e9e9e"));
		Drawable left = getResources().getDrawable(R.drawable.mobark_contactmenu_arrow);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		textView.setCompoundDrawables(left, null, null, null);
		textView.setCompoundDrawablePadding(ViewUtil.dip2px(getContext(), 7));
		textView.setPadding(0, 0, ViewUtil.dip2px(getContext(), 7), 0);
		textView.setText(tab.groupName);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// Reads the child count before the add, which equals the new tab's index; with 3 tabs
		// already shown the new tab reports 3.
		final int position = container.getChildCount();
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemClick(view, position);
				}
			}
		});
		container.addView(textView);
		postDelayed(new Runnable() {
			public void run() {
				fullScroll(FOCUS_RIGHT);
			}
		}, 200);
	}

	/**
	 * Keeps tabs 0 to position-1 and drops the rest; with 5 tabs and position 2, tabs 2 to 4 go
	 * and 2 remain. A position at or past the count removes nothing. At least one tab must remain,
	 * because the new last tab is then cast and turned grey.
	 */
	public void removeAfterView(int position) {
		if (position < container.getChildCount()) {
			container.removeViews(position, container.getChildCount() - position);
		}
		TextView v = (TextView) container.getChildAt(container.getChildCount() - 1);
		v.setTextColor(Color.parseColor("#9e9e9e"));
	}
}
