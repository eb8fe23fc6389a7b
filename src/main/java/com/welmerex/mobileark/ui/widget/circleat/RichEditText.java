package com.welmerex.mobileark.ui.widget.circleat;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An edit text with @mentions. A mention is "@" + the person's name + U+2005, the form the
 * work-circle lists look for when they make mentions clickable. The people mentioned are kept in
 * the user-model list (the caller's list, see RichEditBuilder): a person is added when inserted
 * and dropped as soon as the mention is no longer in the text. Typing a single "@" tells the jump
 * listener, which opens a contact picker; deleting backwards at the end of a mention removes the
 * whole mention.
 */
public class RichEditText extends EditText {

	/** Separator after a mentioned name. */
	public static final String AT_END = "\u2005";

	public interface OnEditTextUtilJumpListener {
		void notifyAt();
	}

	public interface OnTextWatchListener {
		void afterTextChanged(Editable s);
	}

	private List<EnterDetailInfo> userModels = new ArrayList<EnterDetailInfo>();
	private OnEditTextUtilJumpListener editTextAtUtilJumpListener;
	private OnTextWatchListener onTextWatchListener;
	private boolean atTyped = false;
	private boolean inserting = false;

	public RichEditText(Context context) {
		super(context);
		init();
	}

	public RichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only one typed "@" counts; a mention inserted here is longer than one character.
				if (!inserting && count == 1 && before == 0 && s.charAt(start) == '@') {
					atTyped = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				dropRemovedUsers(s.toString());
				colorMentions(s);
				if (onTextWatchListener != null) {
					onTextWatchListener.afterTextChanged(s);
				}
				if (atTyped) {
					atTyped = false;
					if (editTextAtUtilJumpListener != null) {
						editTextAtUtilJumpListener.notifyAt();
					}
				}
			}
		});
	}

	/** The list that holds the mentioned people; it is kept, not copied. */
	public void setUserModels(List<EnterDetailInfo> userModels) {
		this.userModels = userModels;
	}

	public void setEditTextAtUtilJumpListener(OnEditTextUtilJumpListener listener) {
		this.editTextAtUtilJumpListener = listener;
	}

	public void setOnTextWatchListener(OnTextWatchListener listener) {
		this.onTextWatchListener = listener;
	}

	/**
	 * Inserts a mention of the person at the cursor and adds the person to the user models.
	 */
	public void resolveAtResult(EnterDetailInfo userModel) {
		if (userModel == null || TextUtils.isEmpty(userModel.mName)) {
			return;
		}
		boolean known = false;
		for (EnterDetailInfo info : userModels) {
			if (TextUtils.equals(info.username, userModel.username)) {
				known = true;
				break;
			}
		}
		if (!known) {
			userModels.add(userModel);
		}
		SpannableString mention = new SpannableString(mentionOf(userModel));
		mention.setSpan(new MentionSpan(mentionColor()), 0, mention.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Editable text = getText();
		int index = getSelectionStart();
		if (index < 0 || index > text.length()) {
			index = text.length();
		}
		inserting = true;
		text.insert(index, mention);
		inserting = false;
		setSelection(Math.min(index + mention.length(), getText().length()));
	}

	/**
	 * As resolveAtResult, after removing the "@" the user typed just before the cursor.
	 */
	public void resolveAtResultByEnterAt(EnterDetailInfo userModel) {
		int index = getSelectionStart();
		Editable text = getText();
		if (index > 0 && index <= text.length() && text.charAt(index - 1) == '@') {
			text.delete(index - 1, index);
		}
		resolveAtResult(userModel);
	}

	/**
	 * The mentioned people whose mention is still in the text, in the order they were added.
	 */
	public List<EnterDetailInfo> getRealUserList() {
		String text = getText().toString();
		List<EnterDetailInfo> list = new ArrayList<EnterDetailInfo>();
		for (EnterDetailInfo info : userModels) {
			if (text.contains(mentionOf(info))) {
				list.add(info);
			}
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL && deleteMentionBeforeCursor()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		return connection == null ? null : new MentionInputConnection(connection);
	}

	private static String mentionOf(EnterDetailInfo info) {
		return "@" + info.mName + AT_END;
	}

	private int mentionColor() {
		return getResources().getColor(R.color.circle_message_tv_color);
	}

	/**
	 * If the cursor (with nothing selected) sits right after a mention, deletes that mention.
	 */
	private boolean deleteMentionBeforeCursor() {
		int start = getSelectionStart();
		if (start <= 0 || start != getSelectionEnd()) {
			return false;
		}
		Editable text = getText();
		for (EnterDetailInfo info : userModels) {
			String mention = mentionOf(info);
			int from = start - mention.length();
			if (from >= 0 && mention.contentEquals(text.subSequence(from, start))) {
				text.delete(from, start);
				return true;
			}
		}
		return false;
	}

	private void dropRemovedUsers(String text) {
		for (int i = userModels.size() - 1; i >= 0; i--) {
			if (!text.contains(mentionOf(userModels.get(i)))) {
				userModels.remove(i);
			}
		}
	}

	/**
	 * Colours every mention of a known person, also ones set with setText (a draft).
	 */
	private void colorMentions(Editable s) {
		for (MentionSpan span : s.getSpans(0, s.length(), MentionSpan.class)) {
			s.removeSpan(span);
		}
		String text = s.toString();
		int color = mentionColor();
		for (EnterDetailInfo info : userModels) {
			String mention = mentionOf(info);
			int from = text.indexOf(mention);
			while (from >= 0) {
				s.setSpan(new MentionSpan(color), from, from + mention.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				from = text.indexOf(mention, from + mention.length());
			}
		}
	}

	private static class MentionSpan extends ForegroundColorSpan {
		MentionSpan(int color) {
			super(color);
		}
	}

	/**
	 * Soft keyboards delete through the input connection, not through key events.
	 */
	private class MentionInputConnection extends InputConnectionWrapper {

		MentionInputConnection(InputConnection target) {
			super(target, true);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
					&& deleteMentionBeforeCursor()) {
				return true;
			}
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			if (beforeLength == 1 && afterLength == 0 && deleteMentionBeforeCursor()) {
				return true;
			}
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}
}
