package com.welmerex.mcm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;

/**
 * Opening, forwarding and deleting downloaded cloud documents.
 */
public class DocBiz {

	private DocBiz() {
	}

	/**
	 * True when documentid has a finished download whose file is still there.
	 */
	public static boolean isDownloadDocExist(String documentid, Context context) {
		return findDownloadedFile(documentid, context) != null;
	}

	/**
	 * Opens the downloaded file of documentid with an app that shows its type.
	 */
	public static void doOpenDocument(String documentid, Context context) {
		File file = findDownloadedFile(documentid, context);
		if (file != null) {
			openFile(file, context);
		}
	}

	public static void doOpenFile(DocDownloadItem item, Context context) {
		File file = item.getLocalPath() == null ? null : new File(item.getLocalPath());
		if (file == null || !file.exists()) {
			file = findDownloadedFile(item.getDocumentid(), context);
		}
		if (file != null) {
			openFile(file, context);
		}
	}

	/**
	 * Deletes the downloaded file of the item (the database record is removed by the caller).
	 */
	public static boolean deleteDocFile(Context context, DocDownloadItem item) {
		boolean deleted = false;
		if (!TextUtils.isEmpty(item.getLocalPath())) {
			File file = new File(item.getLocalPath());
			deleted = !file.exists() || file.delete();
		}
		File other = findDownloadedFile(item.getDocumentid(), context);
		if (other != null) {
			deleted = other.delete() && (deleted || TextUtils.isEmpty(item.getLocalPath()));
		}
		return deleted;
	}

	/**
	 * Offers the local file to other apps (send chooser).
	 */
	public static void forwardDoc(Context context, String localPath) {
		File file = new File(localPath);
		if (!file.exists()) {
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType(mimeType(file));
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		Intent chooser = Intent.createChooser(send, file.getName());
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startSafely(context, chooser);
	}

	/**
	 * Opens the page of a shared document (its share link) in the browser. fragment (the chat
	 * screen of tablets) and from (where the share was made) are not needed for that.
	 */
	public static void forwardShareDetailActivity(Context context, Object fragment, String url, String from) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startSafely(context, view);
	}

	private static File findDownloadedFile(String documentid, Context context) {
		if (TextUtils.isEmpty(documentid)) {
			return null;
		}
		ArrayList<DocFinishItem> items = McmDbUtil.getInstance(context).getFinishItems("1", documentid);
		for (DocFinishItem item : items) {
			if (!TextUtils.isEmpty(item.getLocalPath())) {
				File file = new File(item.getLocalPath());
				if (file.exists()) {
					return file;
				}
			}
		}
		return null;
	}

	private static void openFile(File file, Context context) {
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.fromFile(file), mimeType(file));
		view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startSafely(context, view);
	}

	private static String mimeType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		}
		return type == null ? "*/*" : type;
	}

	private static void startSafely(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			android.util.Log.e("DocBiz", "no app for " + intent + ": " + e.getMessage());
		}
	}
}
