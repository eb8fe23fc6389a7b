/*
 * Shows one work-circle attachment and, when preview or open is tapped, asks the server for that
 * document's address and acts on the reply. onCreate reads the id, name and size from the intent.
 * onClick builds a GetDocDownloadUrlOrPreviewUrlEvent for a personal document, records in
 * wantDownload which button was tapped and sends the request. initHandler reads that flag again
 * when the reply comes, then either hands the download address to a viewing intent or passes the
 * preview addresses to DocFilePreviewActivity. The flag holds only the latest tap, and the reply
 * is read by it.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.net.event.mcm.GetDocDownloadUrlOrPreviewUrlEvent;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.rsp.mcm.GetDocDownloadUrlOrPreviewUrlRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.mcm.DocFilePreviewActivity;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A document attached to a work-circle post ("file_id", "file_name", "file_size" in bytes): its
 * name and size, "preview" (the cloud document service's preview pages) and "open" (its download
 * address, handed to the system). Attachments are personal cloud documents of their writer.
 */
public class CircleFileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys. FILE_SIZE is a string that is parsed as a byte count.
	 */
	public static final String FILE_ID = "file_id";
	public static final String FILE_NAME = "file_name";
	public static final String FILE_SIZE = "file_size";

	private String fileId;
	private TextView nameTV, sizeTV, previewTV, openTV;
	/** Whether the address asked for last is the download one. */
	private boolean wantDownload;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_circle_file);
		nameTV = (TextView) findViewById(R.id.mobark_circle_file_name);
		sizeTV = (TextView) findViewById(R.id.mobark_circle_file_size);
		previewTV = (TextView) findViewById(R.id.mobark_circle_file_preview);
		openTV = (TextView) findViewById(R.id.mobark_circle_file_open);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.circle_post_file);
		// This may be null; onClick then ignores every tap.
		fileId = getIntent().getStringExtra(FILE_ID);
		nameTV.setText(getIntent().getStringExtra(FILE_NAME));
		String size = getIntent().getStringExtra(FILE_SIZE);
		// A size such as "2048" is shown in Formatter's KB/MB form. A null or non-numeric value
		// throws NumberFormatException and is shown as given, so null shows as empty text.
		try {
			sizeTV.setText(Formatter.formatFileSize(this, Long.parseLong(size)));
		} catch (NumberFormatException e) {
			sizeTV.setText(size);
		}
		previewTV.setOnClickListener(this);
		openTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no id, no request is sent and no progress bar is shown.
		if (TextUtils.isEmpty(fileId)) {
			return;
		}
		GetDocDownloadUrlOrPreviewUrlEvent req = new GetDocDownloadUrlOrPreviewUrlEvent();
		// The document is asked for as a personal one, matching how attachments are kept as their
		// writer's personal documents.
		req.setType(DocumentList.FILE_TYPE.PERSON.getValue());
		req.setDocumentid(fileId);
		// Any view other than openTV, which here can only be previewTV, is taken as a preview
		// request.
		wantDownload = v == openTV;
		if (wantDownload) {
			req.setDownloadOp();
		} else {
			req.setPreviewOp();
		}
		showProgressBar();
		sendHttpMsg(req, new GetDocDownloadUrlOrPreviewUrlRsp());
	}

	@Override
	public void initHandler(Message msg) {
		// Only replies of this type are handled; other messages leave the progress bar showing.
		if (!(msg.obj instanceof GetDocDownloadUrlOrPreviewUrlRsp)) {
			return;
		}
		hideProgressBar();
		GetDocDownloadUrlOrPreviewUrlRsp rsp = (GetDocDownloadUrlOrPreviewUrlRsp) msg.obj;
		if (!rsp.isOK()) {
			showToast(rsp.getResultmessage());
			return;
		}
		// The flag as set by the latest tap decides how this reply is read.
		if (wantDownload) {
			if (TextUtils.isEmpty(rsp.getDocumenturl())) {
				showToast(R.string.circle_file_no_url);
				return;
			}
			try {
				// Any app that handles ACTION_VIEW for the address opens it. With none installed,
				// a toast is shown instead of a crash.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rsp.getDocumenturl())));
			} catch (ActivityNotFoundException e) {
				showToast(R.string.circle_file_no_app);
			}
		} else {
			String[] urls = rsp.getPreviewurl();
			if (urls == null || urls.length == 0) {
				showToast(R.string.doc_cannot_preview);
				return;
			}
			Intent intent = new Intent(this, DocFilePreviewActivity.class);
			// The addresses go under "url" as an ArrayList, in the array's order.
			intent.putExtra("url", new ArrayList<String>(Arrays.asList(urls)));
			startActivity(intent);
		}
	}
}
