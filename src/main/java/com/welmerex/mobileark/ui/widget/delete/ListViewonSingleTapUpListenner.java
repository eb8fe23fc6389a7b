package com.welmerex.mobileark.ui.widget.delete;

/**
 * A plain tap on the list (no swipe).
 */
public interface ListViewonSingleTapUpListenner {
	void onSingleTapUp();
}
