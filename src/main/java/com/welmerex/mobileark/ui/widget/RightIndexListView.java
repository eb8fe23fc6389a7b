/*
 * Adapts the side bar's letter callback to a one-method listener. Each chosen letter is passed on,
 * and the end of a touch is ignored.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Letter index on the right of the common-contacts list; reports the letter touched.
 */
public class RightIndexListView extends SideBar {

	public interface OnRightIndexChangeListener {
		void onRightIndexChanged(String s);
	}

	public RightIndexListView(Context context) {
		this(context, null);
	}

	public RightIndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRightIndexChangeListener(final OnRightIndexChangeListener listener) {
		setOnTouchingLetterChangedListener(new OnChooseLetterChangedListener() {
			@Override
			public void onChooseLetter(String s) {
				// A null listener is accepted; letters are then dropped.
				if (listener != null) {
					listener.onRightIndexChanged(s);
				}
			}

			@Override
			public void onNoChooseLetter() {
			}
		});
	}
}
