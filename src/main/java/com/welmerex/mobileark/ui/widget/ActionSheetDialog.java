/*
 * Builds a full-width pop-up from an inflated layout with its title hidden, lets callers append
 * text buttons to a vertical container, and dims the host window while it shows. Showing through
 * showAtLocation lowers the window alpha, and the dismiss listener set in the constructor sets it
 * back to 1. Both go through setBackgroundAlpha, which acts only when the context is an Activity.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.mplus.R;

/**
 * Bottom pop-up with buttons added by the caller and a cancel button. While it shows, the screen
 * behind is dimmed; a touch outside or cancel closes it.
 */
public class ActionSheetDialog extends PopupWindow {

	private Context mContext;
	private LinearLayout mButtons;

	public ActionSheetDialog(Context context) {
		super(context);
		mContext = context;
		// Inflated with no parent, so the root's own layout params are not used; the size comes
		// from setWidth and setHeight below.
		View root = LayoutInflater.from(context).inflate(R.layout.mobark_action_sheet, null);
		root.findViewById(R.id.mobark_action_sheet_title).setVisibility(View.GONE);
		mButtons = (LinearLayout) root.findViewById(R.id.mobark_action_sheet_items);
		root.findViewById(R.id.mobark_action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background drawable, together with the focusable and outside-touchable
		// flags, lets a touch outside close the pop-up.
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.mobark_AnimBottom);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
	}

	/**
	 * Adds a button; its listener decides whether the dialog closes.
	 */
	public void addButton(String text, View.OnClickListener listener) {
		// A 1-pixel divider goes before every button but the first: with three buttons the
		// container holds button, line, button, line, button.
		if (mButtons.getChildCount() > 0) {
			View line = new View(mContext);
			line.setBackgroundColor(mContext.getResources().getColor(R.color.m_divider_line_color));
			mButtons.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		TextView button = new TextView(mContext);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		button.setTextColor(mContext.getResources().getColor(R.color.m_warn_color));
		button.setBackgroundResource(R.drawable.mobark_dialog_btn_bg);
		button.setOnClickListener(listener);
		// 50 dp in pixels, truncated by the cast: at density 3.0 this is 150 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				mContext.getResources().getDisplayMetrics());
		mButtons.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Dimming happens here, not in the constructor, so the screen is dimmed only once the
		// pop-up is shown; the dismiss listener undoes it.
		setBackgroundAlpha(0.5f);
		super.showAtLocation(parent, gravity, x, y);
	}

	private void setBackgroundAlpha(float alpha) {
		// A context that is not an Activity has no window to dim, so nothing happens.
		if (mContext instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
			lp.alpha = alpha;
			((Activity) mContext).getWindow().setAttributes(lp);
		}
	}
}
