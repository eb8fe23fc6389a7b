/*
 * Receives content shared from other apps and sends it into an existing chat. onCreate filters the
 * local session list down to chat sessions with a private flag of 0 and lists them by name. A tap
 * calls share with that session's id. share collects the incoming stream URIs and, when there are
 * none, sends the shared text instead. Otherwise toPath turns each URI into a file path, copying
 * content URIs into the cache, and each file is sent as an image or a file message by its MIME
 * type. A toast reports whether anything was sent, and the screen then finishes.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares what another app sent (ACTION_SEND or ACTION_SEND_MULTIPLE, the extras of the first
 * intent) into a chat: the recent chats are listed and the chosen one gets the text
 * (EXTRA_TEXT) or the files (EXTRA_STREAM), pictures as image messages and anything else as
 * files.
 */
public class ImShareActivity extends BaseActivity {

	/** Rows of the recent list that are no chats: new friends, notices, circle, system, channel, reminders. */
	private static final int[] NOT_CHATS = { 11, 12, 14, 18, 19, 20 };

	private ListView listView;
	private TextView emptyTV;
	/**
	 * Built once in onCreate; the adapter and the click listener index it by the same positions.
	 */
	private final List<YuntxNoticeMsg> mChats = new ArrayList<YuntxNoticeMsg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_share_title));
		for (YuntxNoticeMsg notice : YuntxMsgManger.getInstance(this).getSessionNoticeList()) {
			// A session is kept only if isChat accepts it and its private flag is 0.
			if (isChat(notice) && notice.getPrivatemsg() == 0) {
				mChats.add(notice);
			}
		}
		listView.setEmptyView(emptyTV);
		listView.setAdapter(new ChatAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into mChats because ChatAdapter draws mChats in
				// order.
				share(mChats.get(position).getSessionid());
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		// sending goes through the IM core
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_im_share);
		listView = (ListView) findViewById(R.id.im_share_list);
		emptyTV = (TextView) findViewById(R.id.im_share_tv_empty);
	}

	private static boolean isChat(YuntxNoticeMsg notice) {
		for (int type : NOT_CHATS) {
			if (notice.getMessagebodytype() == type) {
				return false;
			}
		}
		// A session without an id cannot be sent to, so it is dropped even if its body type is a
		// chat type.
		return !TextUtils.isEmpty(notice.getSessionid());
	}

	private String chatName(YuntxNoticeMsg notice) {
		// For a one-to-one chat the contact directory's name wins; groups, and people not found or
		// without a name, use the session name, then the bare session id.
		if (notice.getIsgroup() != 1) {
			EnterDetailInfo person = ContactFrameworkManager.getContactInstance()
					.getMemberByIMAccountUNControl(notice.getSessionid());
			if (person != null && !TextUtils.isEmpty(person.mName)) {
				return person.mName;
			}
		}
		return TextUtils.isEmpty(notice.getSessionname()) ? notice.getSessionid()
				: notice.getSessionname();
	}

	@SuppressWarnings("deprecation")
	private void share(String sessionId) {
		Intent intent = getIntent();
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// ACTION_SEND_MULTIPLE carries a list of streams, while any other action is read as a
		// single stream; a missing extra leaves uris empty.
		if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
			ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (list != null) {
				uris.addAll(list);
			}
		} else {
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri != null) {
				uris.add(uri);
			}
		}
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		boolean sent = false;
		// Text is sent only when no stream came with it, so a share that carries both text and
		// files sends only the files.
		if (uris.isEmpty() && !TextUtils.isEmpty(text)) {
			ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account, sessionId,
					text, "", 0);
			sent = true;
		}
		for (Uri uri : uris) {
			String path = toPath(uri);
			// A URI that cannot be turned into a readable path is skipped, and the remaining URIs
			// are still sent.
			if (path == null) {
				continue;
			}
			String type = getContentResolver().getType(uri);
			if (type == null) {
				type = intent.getType();
			}
			if (type != null && type.startsWith("image/")) {
				ImCoreHelperManger.getInstance().sendMessage_Image(GlobalConfig.im_account,
						sessionId, path, false, 0);
			} else {
				ImCoreHelperManger.getInstance().sendMessage_File(GlobalConfig.im_account,
						sessionId, path, false);
			}
			sent = true;
		}
		// sent is true if the text or at least one stream went out; a share whose streams were all
		// skipped reports nothing sent.
		showToast(sent ? R.string.im_share_sent : R.string.im_share_nothing);
		finish();
	}

	/** A file path for uri: its own for file:, else a copy kept in the cache. */
	private String toPath(Uri uri) {
		// A file URI is used in place, but first resolved with getCanonicalPath so "..", "." and
		// symbolic links cannot point a path back into this app's own data directory.
		if ("file".equals(uri.getScheme())) {
			try {
				String path = new File(uri.getPath()).getCanonicalPath();
				String own = new File(getApplicationInfo().dataDir).getCanonicalPath();
				// Both checks are needed: equals refuses the data directory itself, and the
				// separator suffix refuses what lies under it without refusing a sibling whose
				// name merely begins with the same text.
				if (path.equals(own) || path.startsWith(own + File.separator)) {
					return null;
				}
				return path;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		String name = null;
		Cursor cursor = null;
		try {
			// Content URIs only offer a stream, so the display name is queried to name the copy; a
			// failed or empty query leaves name null.
			cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (TextUtils.isEmpty(name)) {
			// Without a display name the copy is named from the current time in milliseconds.
			name = "share_" + System.currentTimeMillis();
		}
		File dir = new File(getCacheDir(), "imshare");
		dir.mkdirs();
		// getName keeps only the last path segment of the provider's name, so a name such as
		// "a/b.pdf" becomes "b.pdf" inside imshare. A later share with the same name overwrites
		// the earlier copy.
		File out = new File(dir, new File(name).getName());
		InputStream in = null;
		OutputStream os = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			os = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop; each chunk is written
			// with its real length n, so a short last chunk adds no padding.
			while ((n = in.read(buffer)) > 0) {
				os.write(buffer, 0, n);
			}
			// The copy is complete only if no exception was thrown; any failure returns null and
			// the URI is skipped.
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed whether the copy succeeded or not; an exception while
			// closing in is caught before os.close runs.
			try {
				if (in != null) {
					in.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rows show only the chat name from chatName, looked up again on each getView.
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mChats.size();
		}

		@Override
		public YuntxNoticeMsg getItem(int position) {
			return mChats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(ImShareActivity.this).inflate(R.layout.mobark_item_im_share,
						parent, false);
			}
			((TextView) view.findViewById(R.id.im_share_item_tv_name)).setText(chatName(getItem(position)));
			return view;
		}
	}
}
