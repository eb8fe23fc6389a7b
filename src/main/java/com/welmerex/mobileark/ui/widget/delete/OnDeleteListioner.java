package com.welmerex.mobileark.ui.widget.delete;

import com.welmerex.im.iminfo.YuntxNoticeMsg;

/**
 * Actions of the buttons a conversation row shows when swiped open.
 */
public interface OnDeleteListioner {
	/** Whether the row at this position may be swiped open. */
	boolean isCandelete(int position);

	/** The row's delete button. */
	void onDelete(int ID, YuntxNoticeMsg notice);

	/** The row's stick-to-top button. */
	void onTop(int ID, YuntxNoticeMsg notice);

	/** An open row was swiped shut. */
	void onBack();
}
