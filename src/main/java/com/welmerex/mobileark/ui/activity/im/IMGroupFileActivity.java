/*
 * Supplies the file variant of the group media screen: the base class loads the group's messages
 * of body type 3, asks itemView for each row and calls open on a tap. open branches on the
 * message's download status. Status 2 opens the local file when one exists and otherwise shows the
 * three-argument download dialog. Status 1 does nothing, and any other status shows the
 * two-argument dialog.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;

/**
 * The files sent in a group ("group_id"), newest first, with sender and time. A tap opens a
 * downloaded file, as in the chat, or offers to download it.
 */
public class IMGroupFileActivity extends IMGroupMediaActivity {

	/** Body type of a file message. */
	private static final int TYPE_FILE = 3;

	public IMGroupFileActivity() {
		super(TYPE_FILE, R.string.im_groupfile_title, R.layout.mobark_activity_imgroup_file, R.id.imgroup_file_list,
				R.id.imgroup_file_tv_empty);
	}

	@Override
	protected void open(YuntxBaseMsg item) {
		String path = item.getLocalpath();
		if (item.getMediadownloadstatus() == 2) {
			// A status-2 message whose path is empty, or whose file has since gone, falls back to
			// the dialog instead of handing a missing file to Utils.openFile.
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				Utils.openFile(new File(path));
			} else {
				IMUtil.fileDoladDialog(IMGroupFileActivity.this, item, true);
			}
		} else if (item.getMediadownloadstatus() != 1) {
			IMUtil.fileDoladDialog(IMGroupFileActivity.this, item);
		}
	}

	@Override
	protected View itemView(YuntxBaseMsg item, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled row is reused as is, so both text views are set every time, not only on
			// inflation.
			view = LayoutInflater.from(this).inflate(R.layout.mobark_item_imgroup_file, parent, false);
		}
		((TextView) view.findViewById(R.id.imgroup_file_item_tv_name)).setText(item.getFilename());
		// An empty sender name falls back to the raw from value; the info line is the sender, two
		// spaces, then the formatted timestamp.
		String sender = TextUtils.isEmpty(item.getSendername()) ? item.getFrom() : item.getSendername();
		((TextView) view.findViewById(R.id.imgroup_file_item_tv_info)).setText(sender + "  "
				+ YuntxImUtil.changeTimeLongToString(item.getTimestamp()));
		return view;
	}
}
