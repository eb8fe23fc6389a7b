/*
 * Builder records rows as Item entries, and create turns them into a vertical LinearLayout inside
 * a ScrollView set as the content of a new ChoicePopupWindow. Each row's click listener closes
 * that pop-up before running the row's action. The height wraps the content unless there are more
 * rows than maxVisibleItems. In that case create adds up the pixel heights of the first
 * maxVisibleItems rows, plus the cancel row, and fixes the height to that total, so the remaining
 * rows scroll.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu of the title bar's "+" button: rows with an icon and a text, each with its own
 * background, optionally separated by lines, and an optional cancel row. A tap on a row closes the
 * menu and runs the row's action.
 */
public class ChoicePopupWindow extends PopupWindow {

	public ChoicePopupWindow(Context context) {
		super(context);
	}

	public static class Builder {

		/**
		 * Action of a row.
		 */
		public interface OnItemClickListener {
			void onItemClick(View v);
		}

		private final Context mContext;
		private final List<Item> mItems = new ArrayList<Item>();
		/**
		 * The cancel row is shown unless showCancel(false) is called.
		 */
		private boolean mShowCancel = true;

		private static class Item {
			String text;
			int colorRes;
			Drawable background;
			int heightDp;
			Drawable icon;
			OnItemClickListener listener;
			/**
			 * When true, a 1-pixel line goes above the row unless it is the list's first child.
			 */
			boolean divLine;
		}

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * A row: text in the given colour resource, on the given background, heightDp tall, with
		 * the icon on its left.
		 */
		public Builder addItemNormal(String text, int colorRes, Drawable background, int heightDp,
									 Drawable icon, OnItemClickListener listener) {
			return addItem(text, colorRes, background, heightDp, icon, listener, false);
		}

		/**
		 * The same, with a line above the row.
		 */
		public Builder addItemWithDivLine(String text, int colorRes, Drawable background, int heightDp,
										  Drawable icon, OnItemClickListener listener) {
			return addItem(text, colorRes, background, heightDp, icon, listener, true);
		}

		/**
		 * Rows keep the order in which they are added; a null icon, background or listener is
		 * accepted and skipped in create.
		 */
		private Builder addItem(String text, int colorRes, Drawable background, int heightDp,
								Drawable icon, OnItemClickListener listener, boolean divLine) {
			Item item = new Item();
			item.text = text;
			item.colorRes = colorRes;
			item.background = background;
			item.heightDp = heightDp;
			item.icon = icon;
			item.listener = listener;
			item.divLine = divLine;
			mItems.add(item);
			return this;
		}

		public Builder showCancel(boolean show) {
			mShowCancel = show;
			return this;
		}

		/**
		 * Builds the menu; at most maxVisibleItems rows show at once, further rows scroll.
		 */
		public ChoicePopupWindow create(int maxVisibleItems) {
			final ChoicePopupWindow popup = new ChoicePopupWindow(mContext);
			// Pixel sizes below are dp times density, truncated: at density 2.0 the 14 dp left
			// padding is 28 px.
			float density = mContext.getResources().getDisplayMetrics().density;
			LinearLayout list = new LinearLayout(mContext);
			list.setOrientation(LinearLayout.VERTICAL);
			list.setBackgroundResource(R.drawable.mobark_dialog_bg);
			int height = 0;
			int shown = 0;
			for (final Item item : mItems) {
				// Checking the child count keeps a line off the very top even when the first row
				// asks for one.
				if (item.divLine && list.getChildCount() > 0) {
					View line = new View(mContext);
					line.setBackgroundColor(mContext.getResources().getColor(R.color.m_divider_line_color));
					list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
				TextView row = new TextView(mContext);
				row.setText(item.text);
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				row.setTextColor(mContext.getResources().getColor(item.colorRes));
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding((int) (14 * density), 0, (int) (18 * density), 0);
				row.setCompoundDrawablePadding((int) (10 * density));
				if (item.icon != null) {
					int size = (int) (20 * density);
					// setCompoundDrawables uses the drawable's bounds as set, so the icon is given
					// a 20 dp square first: 60 px at density 3.0.
					item.icon.setBounds(0, 0, size, size);
					row.setCompoundDrawables(item.icon, null, null, null);
				}
				if (item.background != null) {
					row.setBackgroundDrawable(item.background);
				}
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The pop-up closes before the action runs, so an action that opens
						// another dialog or screen does so after the menu is gone.
						popup.dismiss();
						if (item.listener != null) {
							item.listener.onItemClick(v);
						}
					}
				});
				int rowHeight = (int) (item.heightDp * density);
				list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
				// Only the first maxVisibleItems rows count toward the fixed height: with
				// maxVisibleItems 3, rows of 48 dp at density 2.0 and no lines, height is 3 × 96 =
				// 288 px.
				if (shown < maxVisibleItems) {
					height += rowHeight + (item.divLine ? 1 : 0);
					shown++;
				}
			}
			if (mShowCancel) {
				TextView cancel = new TextView(mContext);
				cancel.setText(R.string.cancel);
				cancel.setGravity(Gravity.CENTER);
				cancel.setTextColor(mContext.getResources().getColor(R.color.m_font_color_normal));
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});
				int rowHeight = (int) (42 * density);
				list.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
				// The cancel row's 42 dp is added whenever it is shown, so in the example above
				// the fixed height becomes 288 + 84 = 372 px.
				height += rowHeight;
			}
			ScrollView scroll = new ScrollView(mContext);
			scroll.addView(list);
			popup.setContentView(scroll);
			popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			// When the rows fit (count at or below maxVisibleItems), WRAP_CONTENT lets the list
			// size itself and the computed height is not used.
			popup.setHeight(mItems.size() > maxVisibleItems ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			popup.setBackgroundDrawable(new ColorDrawable(0));
			return popup;
		}
	}
}
