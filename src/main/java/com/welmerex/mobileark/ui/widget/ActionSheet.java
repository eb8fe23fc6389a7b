package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mplus.R;

/**
 * Menu that rises from the bottom of the screen: an optional title, a list of items and a cancel
 * button under them. A click on an item closes the sheet and reports the item's position, in the
 * order the items were added.
 */
public class ActionSheet extends Dialog {

	/**
	 * Receives the position of the clicked item.
	 */
	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private Context mContext;
	private View mRoot;
	private TextView mTitle;
	private LinearLayout mItemLayout;
	private TextView mCancel;
	private MenuItemClickListener mItemClickListener;
	/** Items in the plain text colour instead of the accent colour. */
	private boolean mPlainColor = false;

	public ActionSheet(Context context) {
		super(context, R.style.mobark_custom_dialog);
		mContext = context;
		mRoot = LayoutInflater.from(context).inflate(R.layout.mobark_action_sheet, null);
		mTitle = (TextView) mRoot.findViewById(R.id.mobark_action_sheet_title);
		mItemLayout = (LinearLayout) mRoot.findViewById(R.id.mobark_action_sheet_items);
		mCancel = (TextView) mRoot.findViewById(R.id.mobark_action_sheet_cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setContentView(mRoot);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mobark_AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * Text above the items; a null or empty title hides it.
	 */
	public void setTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setText(title);
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	public void setCancelButtonTitle(String title) {
		mCancel.setText(title);
	}

	/**
	 * true shows the items in the plain text colour; call it before adding them.
	 */
	public void setColor(boolean plain) {
		mPlainColor = plain;
	}

	public void addItems(String[] titles) {
		addItems(-1, titles);
	}

	/**
	 * Adds items; the one at warnIndex (a destructive choice such as delete) is shown in red, -1
	 * for none.
	 */
	public void addItems(int warnIndex, String[] titles) {
		if (titles == null) {
			return;
		}
		for (int i = 0; i < titles.length; i++) {
			final int position = mItemLayout.getChildCount();
			if (position > 0) {
				View line = new View(mContext);
				line.setBackgroundColor(mContext.getResources().getColor(R.color.m_divider_line_color));
				mItemLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView item = new TextView(mContext);
			item.setText(titles[i]);
			item.setGravity(Gravity.CENTER);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			int color = i == warnIndex ? R.color.m_warn_color
					: (mPlainColor ? R.color.m_font_color_normal : R.color.m_dialog_title_color);
			item.setTextColor(mContext.getResources().getColor(color));
			item.setBackgroundResource(R.drawable.mobark_dialog_btn_bg);
			final int itemPosition = countItems();
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissMenu();
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(itemPosition);
					}
				}
			});
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
					mContext.getResources().getDisplayMetrics());
			mItemLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	private int countItems() {
		int n = 0;
		for (int i = 0; i < mItemLayout.getChildCount(); i++) {
			if (mItemLayout.getChildAt(i) instanceof TextView) {
				n++;
			}
		}
		return n;
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Whether a touch outside the sheet closes it (as a cancel).
	 */
	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	public void showMenu() {
		show();
	}

	public void dismissMenu() {
		if (isShowing()) {
			dismiss();
		}
	}
}
