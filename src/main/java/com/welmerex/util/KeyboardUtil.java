/*
 * Puts a KeyboardView in a popup and types into the given EditText itself: each key code goes
 * through handleKey, which edits the field's text at the cursor or changes the keyboard's state.
 * Two flags, which layout is up and whether shift is on, last as long as the popup, so switching
 * to digits and back keeps the shift state.
 */
package com.welmerex.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.welmerex.mplus.R;

/**
 * The app's own keyboard for the login password, so the system keyboard never sees it: letters
 * and digits (key -2 switches), shift (-1), delete (-5) and done (-3, closes it).
 */
public class KeyboardUtil extends PopupWindow {

	private final EditText mEditText;
	private final KeyboardView mKeyboardView;
	private final Keyboard mLetters;
	private final Keyboard mNumbers;
	private boolean mShowingNumbers;
	private boolean mUpper;

	public KeyboardUtil(Activity activity, EditText editText) {
		super(activity);
		mEditText = editText;
		mLetters = new Keyboard(activity, R.xml.exmobi_english);
		mNumbers = new Keyboard(activity, R.xml.exmmobi_number);
		mKeyboardView = new KeyboardView(activity, null);
		mKeyboardView.setKeyboard(mLetters);
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				handleKey(primaryCode);
			}

			@Override
			public void onPress(int primaryCode) {
			}

			@Override
			public void onRelease(int primaryCode) {
			}

			@Override
			public void onText(CharSequence text) {
				mEditText.getText().insert(mEditText.getSelectionStart(), text);
			}

			@Override
			public void swipeLeft() {
			}

			@Override
			public void swipeRight() {
			}

			@Override
			public void swipeDown() {
			}

			@Override
			public void swipeUp() {
			}
		});
		setContentView(mKeyboardView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFDBDDE2")));
		// Left unfocusable so input focus stays with the EditText whose text the keys edit;
		// touches outside the popup are still reported to it.
		setFocusable(false);
		setOutsideTouchable(true);
	}

	private void handleKey(int code) {
		Editable editable = mEditText.getText();
		// getSelectionStart gives -1 when the field has no cursor; clamping to 0 sends such input
		// to the front and makes delete do nothing.
		int start = Math.max(mEditText.getSelectionStart(), 0);
		if (code == -3) {
			hideKeyboard();
		} else if (code == -5) {
			// Only the one character before the cursor is removed, and nothing at position 0.
			if (start > 0) {
				editable.delete(start - 1, start);
			}
		} else if (code == -1) {
			mUpper = !mUpper;
			// setShifted changes how the letter keys are drawn and invalidateAllKeys redraws them;
			// mUpper alone decides the case typed.
			mLetters.setShifted(mUpper);
			mKeyboardView.invalidateAllKeys();
		} else if (code == -2) {
			mShowingNumbers = !mShowingNumbers;
			mKeyboardView.setKeyboard(mShowingNumbers ? mNumbers : mLetters);
		} else if (code > 0) {
			// Any positive code is taken as the character itself, e.g. 97 types "a", or "A" while
			// shift is on, on either layout.
			char c = (char) code;
			editable.insert(start, String.valueOf(mUpper ? Character.toUpperCase(c) : c));
		}
	}

	/** Shows the keyboard at the bottom of the window of parent. */
	public void showKeyboard(View parent, String returnKeyType, String keyText) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void hideKeyboard() {
		if (isShowing()) {
			dismiss();
		}
	}
}
