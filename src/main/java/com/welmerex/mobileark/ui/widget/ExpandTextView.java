package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mplus.R;

/**
 * Text that is cut to a few lines when long, with a "full text" / "collapse" switch under it.
 * The switch reports the new state, so the caller can keep it with its item.
 */
public class ExpandTextView extends LinearLayout {

	/** Lines shown while collapsed. */
	public static final int MAX_LINES = 6;

	/**
	 * Called when the switch is tapped; isSeeAll is the new state.
	 */
	public interface OnSeeAllClickListener {
		void onSeeAllClick(boolean isSeeAll);
	}

	private TextView mContent;
	private TextView mSwitch;
	private boolean mSeeAll;
	private OnSeeAllClickListener mListener;

	public ExpandTextView(Context context) {
		this(context, null);
	}

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mContent = new TextView(context);
		mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mContent.setTextColor(getResources().getColor(R.color.m_font_color_normal));
		mSwitch = new TextView(context);
		mSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mSwitch.setTextColor(getResources().getColor(R.color.m_dialog_title_color));
		mSwitch.setVisibility(GONE);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSeeAll = !mSeeAll;
				applyState();
				if (mListener != null) {
					mListener.onSeeAllClick(mSeeAll);
				}
			}
		});
	}

	public void setOnSeeAllClickListener(OnSeeAllClickListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the text, open in full (isSeeAll) or cut to MAX_LINES.
	 */
	public void setText(CharSequence text, boolean isSeeAll) {
		mSeeAll = isSeeAll;
		mContent.setMaxLines(Integer.MAX_VALUE);
		mContent.setText(text);
		mContent.post(new Runnable() {
			@Override
			public void run() {
				if (mContent.getLineCount() > MAX_LINES) {
					mSwitch.setVisibility(VISIBLE);
				} else {
					mSwitch.setVisibility(GONE);
				}
				applyState();
			}
		});
		applyState();
	}

	public void setMovementMethod(MovementMethod movement) {
		mContent.setMovementMethod(movement);
	}

	private void applyState() {
		mContent.setMaxLines(mSeeAll ? Integer.MAX_VALUE : MAX_LINES);
		mSwitch.setText(mSeeAll ? R.string.mobark_text_collapse : R.string.mobark_text_see_all);
	}
}
