/*
 * Takes the NotifyEventInfo parcelled in EXTRA_NOTICE and fills the views found in initLayout. It
 * then looks up that notice's attachments in NotifyDb by noticeuuid, and finally writes the notice
 * back with updateNotify.
 */
package com.welmerex.mobileark.ui.activity.im.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.net.obj.AttachmentInfo;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.notice.NoticeGridAdapter;
import com.welmerex.mplus.R;
import com.welmerex.util.DateUtil;

import java.util.List;

/**
 * One notice: title, source, time, the whole text and its attachments (NoticeGridAdapter).
 * Showing it marks it read in NotifyDb.
 */
public class NoticeDetailActivity extends BaseActivity {

	public static final String EXTRA_NOTICE = "notice";

	private TextView titleTV;
	private TextView infoTV;
	private TextView contentTV;
	private GridView filesGV;

	public static void startThis(Context context, NotifyEventInfo notice) {
		Intent intent = new Intent(context, NoticeDetailActivity.class);
		// The notice travels as a Parcelable, matching getParcelableExtra in onCreate.
		intent.putExtra(EXTRA_NOTICE, notice);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_notice_detail_title));
		NotifyEventInfo notice = getIntent().getParcelableExtra(EXTRA_NOTICE);
		// Without a notice in the intent the screen closes before it touches any view or NotifyDb.
		if (notice == null) {
			finish();
			return;
		}
		titleTV.setText(notice.title);
		// The info line is the source, two spaces, then the time: noticeTime passes through
		// DateUtil.getTimeFormat1 and then generateDateForMessages.
		infoTV.setText(notice.source + "  "
				+ DateUtil.generateDateForMessages(DateUtil.getTimeFormat1(notice.noticeTime)));
		contentTV.setText(notice.content);
		List<AttachmentInfo> files = NotifyDb.getInstance().queryAttachments(notice.noticeuuid);
		// With no attachments the grid is set to GONE, so it takes up no space in the layout.
		if (files.isEmpty()) {
			filesGV.setVisibility(View.GONE);
		} else {
			filesGV.setAdapter(new NoticeGridAdapter(this, files));
		}
		// This is the last step and is reached only after a valid notice has been shown.
		NotifyDb.getInstance().updateNotify(notice);
	}

	@Override
	public void initHandler(Message msg) {
		// the notice comes with the intent
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_notice_detail);
		titleTV = (TextView) findViewById(R.id.notice_detail_tv_title);
		infoTV = (TextView) findViewById(R.id.notice_detail_tv_info);
		contentTV = (TextView) findViewById(R.id.notice_detail_tv_content);
		filesGV = (GridView) findViewById(R.id.notice_detail_gv_files);
	}
}
