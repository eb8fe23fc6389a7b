/*
 * Measures and empties three cache folders: the internal cache directory, the external cache
 * directory, and the image loader's disk cache when the loader is initialised. Both sizing and
 * deleting run on plain background threads. Each thread reports back through the base activity's
 * handler, MSG_SIZE with the byte total as a Long or MSG_CLEARED. initHandler then updates the
 * size label or, after a clear, hides the progress bar, shows a toast and measures again.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mplus.R;

import java.io.File;

/**
 * Shows how much room the caches take (downloaded pictures and the app's cache folder) and
 * empties them on request.
 */
public class ClearStorageActivity extends BaseActivity {

	/**
	 * Codes for initHandler; MSG_SIZE carries the total in msg.obj as a boxed Long.
	 */
	private static final int MSG_SIZE = 1;
	private static final int MSG_CLEARED = 2;

	private TextView mSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_clear_storage_title);
		mSize = (TextView) findViewById(R.id.mobark_clear_storage_size);
		findViewById(R.id.mobark_clear_storage_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive slot holds cancel and the negative slot holds OK, so only the
				// negative button runs clear.
				new CustomDialog.Builder(ClearStorageActivity.this)
						.setIconVisible(false)
						.setTitle(R.string.mobark_clear_storage_title)
						.setMessage(R.string.mobark_clear_storage_confirm)
						.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.item_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								clear();
							}
						}).create().show();
			}
		});
		countSize();
	}

	private File[] cacheDirs() {
		// getExternalCacheDir can return null when shared storage is unavailable, and imageCache
		// is null before the loader is initialised; sizeOf and deleteContents return at once on
		// null entries.
		File imageCache = ImageLoader.getInstance().isInited()
				? ImageLoader.getInstance().getDiskCache().getDirectory() : null;
		return new File[]{getCacheDir(), getExternalCacheDir(), imageCache};
	}

	private void countSize() {
		new Thread() {
			@Override
			public void run() {
				long size = 0;
				for (File dir : cacheDirs()) {
					size += sizeOf(dir);
				}
				// The worker thread must not touch mSize, so the sum is posted to the handler
				// instead.
				getmHandler().obtainMessage(MSG_SIZE, size).sendToTarget();
			}
		}.start();
	}

	private void clear() {
		showProgressBar();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		new Thread() {
			@Override
			public void run() {
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().clearDiskCache();
				}
				// The image disk folder is also in cacheDirs, so anything clearDiskCache left
				// there is removed too; the folders themselves stay.
				for (File dir : cacheDirs()) {
					deleteContents(dir);
				}
				getmHandler().sendEmptyMessage(MSG_CLEARED);
			}
		}.start();
	}

	/**
	 * Recursive byte count: 0 for null or missing, the length for a file, the sum of the children
	 * for a directory. An unreadable directory (listFiles null) counts as 0. Example: a folder
	 * with files of 100 and 250 bytes and an empty subfolder gives 350.
	 */
	static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * Removes everything below dir but not dir itself. Subdirectories are emptied before their own
	 * delete because File.delete does not remove a non-empty directory. Failed deletes are
	 * ignored.
	 */
	static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteContents(child);
				}
				child.delete();
			}
		}
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
			case MSG_SIZE:
				mSize.setText(ActivityUtil.formatSize((Long) msg.obj));
				break;
			case MSG_CLEARED:
				hideProgressBar();
				showToast(R.string.mobark_clear_storage_done);
				// Measures again so the label shows what remains after the clear.
				countSize();
				break;
			default:
				break;
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_clear_storage);
	}
}
