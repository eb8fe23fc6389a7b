package com.welmerex.mobileark.ui.widget.circleat;

import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.List;

/**
 * Sets up a RichEditText for @mentions: the list that holds the mentioned people (the caller
 * keeps it and reads it when sending), what to do when "@" is typed, and the text watcher.
 */
public class RichEditBuilder {

	private RichEditText editText;
	private List<EnterDetailInfo> userModels;
	private RichEditText.OnEditTextUtilJumpListener editTextAtUtilJumpListener;
	private RichEditText.OnTextWatchListener onTextWatchListener;

	public RichEditBuilder setEditText(RichEditText editText) {
		this.editText = editText;
		return this;
	}

	public RichEditBuilder setUserModels(List<EnterDetailInfo> userModels) {
		this.userModels = userModels;
		return this;
	}

	public RichEditBuilder setEditTextAtUtilJumpListener(
			RichEditText.OnEditTextUtilJumpListener editTextAtUtilJumpListener) {
		this.editTextAtUtilJumpListener = editTextAtUtilJumpListener;
		return this;
	}

	public RichEditBuilder setOnTextWatchListener(RichEditText.OnTextWatchListener onTextWatchListener) {
		this.onTextWatchListener = onTextWatchListener;
		return this;
	}

	/**
	 * Hands everything set to the edit text.
	 */
	public RichEditText builder() {
		if (userModels != null) {
			editText.setUserModels(userModels);
		}
		editText.setEditTextAtUtilJumpListener(editTextAtUtilJumpListener);
		editText.setOnTextWatchListener(onTextWatchListener);
		return editText;
	}
}
