/*
 * Browses external storage from its root and collects the chosen file paths in the static
 * SelectedFiles list. onCreate clears that list, reads the limits from the intent into
 * SelectedFiles and mMaxLength, and opens the root. open refills mEntries, which FileAdapter
 * draws, with an up row and the visible children, folders first. A tap opens a folder or goes up,
 * or calls toggle to add or remove a file within the limits, and updateSendButton keeps the count
 * on the send text. send returns the paths as a JSON array string under the caller's key and
 * clears the list. Back climbs one folder, or at the root clears the list and leaves.
 */
package com.welmerex.mobileark.ui.activity.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * File picker over the phone's storage: folders are opened, files are ticked (within the size and
 * count limits the caller gives), and "send" returns the paths as a JSON array under the result
 * key the caller chose.
 */
public class HomeActivity extends BaseActivity {

	/**
	 * Intent keys for the caller's result key and limits, all of them passed as strings.
	 */
	private static final String EXTRA_RESULT_KEY = "result_key";
	private static final String EXTRA_MAX_SIZE = "max_size";
	private static final String EXTRA_MAX_COUNT = "max_count";
	private static final String EXTRA_MAX_LENGTH = "max_length";

	private String mResultKey;
	/** Largest file in bytes; -1 for no limit. */
	private long mMaxLength = -1;
	/**
	 * Top of the browsable tree: open adds no up row here, and back leaves the screen from here.
	 */
	private File mRoot;
	private File mCurrent;
	/**
	 * Rows of the current folder in the order shown; a null entry stands for the up row.
	 */
	private final List<File> mEntries = new ArrayList<File>();
	private FileAdapter mAdapter;
	private TextView mPath;

	/**
	 * maxSize: largest file in MB, "-1" or empty for no limit.
	 */
	public static void actionStart(Activity context, int requestCode, String resultKey, String maxSize) {
		// Leaves the count and byte limits unset by passing "-1".
		actionStart(context, requestCode, resultKey, maxSize, "-1", "-1");
	}

	/**
	 * maxSize: largest file in MB ("-1" for none); maxCount: most files ("-1" for none);
	 * maxLength: largest file in bytes ("-1" for none, else it takes precedence over maxSize).
	 */
	public static void actionStart(Activity context, int requestCode, String resultKey, String maxSize,
								   String maxCount, String maxLength) {
		Intent it = new Intent(context, HomeActivity.class);
		it.putExtra(EXTRA_RESULT_KEY, resultKey);
		it.putExtra(EXTRA_MAX_SIZE, maxSize);
		it.putExtra(EXTRA_MAX_COUNT, maxCount);
		it.putExtra(EXTRA_MAX_LENGTH, maxLength);
		context.startActivityForResult(it, requestCode);
	}

	/**
	 * A null or non-numeric value falls into the catch and reads as -1, meaning no limit; "  5 "
	 * reads as 5.
	 */
	private static long parse(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_selector_title);
		mResultKey = getIntent().getStringExtra(EXTRA_RESULT_KEY);
		// The list is static and outlives this screen, so choices from an earlier run are dropped
		// first.
		SelectedFiles.files.clear();
		SelectedFiles.maxFileSize = parse(getIntent().getStringExtra(EXTRA_MAX_SIZE));
		SelectedFiles.maxFileCount = (int) parse(getIntent().getStringExtra(EXTRA_MAX_COUNT));
		long maxLength = parse(getIntent().getStringExtra(EXTRA_MAX_LENGTH));
		// A byte limit wins over the MB limit. max_length "500000" gives 500000 bytes. With
		// max_length "-1" and max_size "2", the limit is 2 * 1024 * 1024 = 2097152 bytes. With
		// both unset, mMaxLength stays -1.
		if (maxLength > 0) {
			mMaxLength = maxLength;
		} else if (SelectedFiles.maxFileSize > 0) {
			mMaxLength = SelectedFiles.maxFileSize * 1024 * 1024;
		}

		mPath = (TextView) findViewById(R.id.mobark_selector_path);
		ListView list = (ListView) findViewById(R.id.mobark_selector_list);
		mAdapter = new FileAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = mEntries.get(position);
				if (file == null) {
					open(mCurrent.getParentFile());
				} else if (file.isDirectory()) {
					open(file);
				} else {
					toggle(file);
				}
			}
		});
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Shows a count of zero on the send text and disables it before anything is chosen.
		updateSendButton();
		mRoot = Environment.getExternalStorageDirectory();
		open(mRoot);
	}

	private void open(File dir) {
		if (dir == null) {
			return;
		}
		mCurrent = dir;
		mPath.setText(dir.getAbsolutePath());
		mEntries.clear();
		// The up row is added only below the root, and only when a parent exists.
		if (!dir.equals(mRoot) && dir.getParentFile() != null) {
			mEntries.add(null);
		}
		// listFiles returns null for a folder that cannot be read, and then only the up row is
		// shown.
		File[] children = dir.listFiles();
		if (children != null) {
			List<File> visible = new ArrayList<File>();
			for (File child : children) {
				if (!child.isHidden()) {
					visible.add(child);
				}
			}
			File[] sorted = visible.toArray(new File[0]);
			// Folders sort before files, and names then compare ignoring case, so "b.txt" follows
			// "A.txt".
			Arrays.sort(sorted, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			mEntries.addAll(Arrays.asList(sorted));
		}
		mAdapter.notifyDataSetChanged();
	}

	private void toggle(File file) {
		String path = file.getAbsolutePath();
		if (SelectedFiles.files.contains(path)) {
			SelectedFiles.files.remove(path);
		} else {
			// Limits apply only when adding, so a ticked file can always be unticked. A refused
			// file leaves the list and the view unchanged.
			if (mMaxLength > 0 && file.length() > mMaxLength) {
				showToast(getString(R.string.mobark_selector_too_big, FileHelper.FormetFileSize(mMaxLength)));
				return;
			}
			// With maxFileCount 3 and three paths chosen, a fourth is refused; 0 or -1 means no
			// limit.
			if (SelectedFiles.maxFileCount > 0 && SelectedFiles.files.size() >= SelectedFiles.maxFileCount) {
				showToast(getString(R.string.mobark_selector_too_many, SelectedFiles.maxFileCount));
				return;
			}
			SelectedFiles.files.add(path);
		}
		mAdapter.notifyDataSetChanged();
		updateSendButton();
	}

	private void updateSendButton() {
		showRightTxt(getString(R.string.mobark_selector_send, SelectedFiles.files.size()));
		mobark_righttitle.setEnabled(!SelectedFiles.files.isEmpty());
	}

	private void send() {
		if (SelectedFiles.files.isEmpty()) {
			return;
		}
		JSONArray array = new JSONArray();
		// Paths go out in the order they were ticked.
		for (String path : SelectedFiles.files) {
			array.put(path);
		}
		Intent data = new Intent();
		data.putExtra(mResultKey, array.toString());
		setResult(Activity.RESULT_OK, data);
		// Cleared after the result is built, so the next run starts empty.
		SelectedFiles.files.clear();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back climbs one folder while below the root; only at the root does it clear the choices
		// and close.
		if (mCurrent != null && !mCurrent.equals(mRoot) && mCurrent.getParentFile() != null) {
			open(mCurrent.getParentFile());
		} else {
			SelectedFiles.files.clear();
			super.onBackPressed();
		}
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_file_selector);
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return mEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row view when one is passed in. Each branch sets the icon, name, info and
			// tick box visibility, so a reused row shows nothing stale.
			View view = convertView != null ? convertView
					: LayoutInflater.from(HomeActivity.this).inflate(R.layout.mobark_item_file_selector, parent, false);
			ImageView icon = (ImageView) view.findViewById(R.id.mobark_selector_item_icon);
			TextView name = (TextView) view.findViewById(R.id.mobark_selector_item_name);
			TextView info = (TextView) view.findViewById(R.id.mobark_selector_item_info);
			CheckBox check = (CheckBox) view.findViewById(R.id.mobark_selector_item_check);
			File file = mEntries.get(position);
			// The up row and folders show the folder icon and no tick box; only files can be
			// ticked.
			if (file == null) {
				icon.setImageResource(R.drawable.mobark_selector_folder);
				name.setText(R.string.mobark_selector_up);
				info.setText("");
				check.setVisibility(View.GONE);
			} else if (file.isDirectory()) {
				icon.setImageResource(R.drawable.mobark_selector_folder);
				name.setText(file.getName());
				info.setText("");
				check.setVisibility(View.GONE);
			} else {
				icon.setImageResource(FileHelper.getImageByName(file.getName()));
				name.setText(file.getName());
				info.setText(FileHelper.FormetFileSize(file.length()));
				check.setVisibility(View.VISIBLE);
				check.setChecked(SelectedFiles.files.contains(file.getAbsolutePath()));
			}
			return view;
		}
	}
}
