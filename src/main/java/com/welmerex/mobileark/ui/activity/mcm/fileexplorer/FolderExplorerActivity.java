/*
 * Walks the device's folders with one list. mFolders and the adapter's labels are kept index for
 * index, so a clicked position maps to the folder to open, including an up row to the parent.
 * mCurrent is the folder shown; saveHere copies the source file into it and closes the screen on
 * success. Browsing starts at the external storage directory, or at the app's files folder when
 * that is missing or not a directory, and never goes above it.
 */
package com.welmerex.mobileark.ui.activity.mcm.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * "Save as" for a received file: browses the folders of the device storage, and the right button
 * copies the file ("sourcePath") into the open folder.
 */
public class FolderExplorerActivity extends BaseActivity {

	private static final String EXTRA_SOURCE = "sourcePath";

	private File mRoot;
	private File mCurrent;
	private String mSourcePath;
	private final ArrayList<File> mFolders = new ArrayList<File>();
	private ArrayAdapter<String> mAdapter;
	private TextView mPathText;

	/**
	 * Lets the user choose a folder for a copy of the file at sourcePath.
	 */
	public static void saveAs(Activity activity, String sourcePath) {
		Intent intent = new Intent(activity, FolderExplorerActivity.class);
		intent.putExtra(EXTRA_SOURCE, sourcePath);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.folder_save_here);
		mSourcePath = getIntent().getStringExtra(EXTRA_SOURCE);
		File storage = Environment.getExternalStorageDirectory();
		mRoot = storage != null && storage.isDirectory() ? storage : getFilesDir();
		// showFolder uses mPathText and mAdapter, so findAllButton must already have run.
		showFolder(mRoot);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_folder_explorer);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		mPathText = (TextView) findViewById(R.id.folder_path);
		ListView list = (ListView) findViewById(R.id.folder_list);
		// Starts empty; showFolder fills it with folder names.
		mAdapter = new ArrayAdapter<String>(this, R.layout.mobark_item_mcm_home, new ArrayList<String>());
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(mFolders.get(position));
			}
		});
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		showRightTxt(getString(R.string.folder_save_here));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveHere();
			}
		});
	}

	/**
	 * Lists the sub folders of folder, with the parent first unless folder is the root.
	 */
	private void showFolder(File folder) {
		mCurrent = folder;
		mPathText.setText(folder.getAbsolutePath());
		mFolders.clear();
		mAdapter.clear();
		// No up row at the root, nor at a top folder with no parent, so browsing stays below
		// mRoot.
		if (!folder.equals(mRoot) && folder.getParentFile() != null) {
			mFolders.add(folder.getParentFile());
			mAdapter.add(getString(R.string.folder_up));
		}
		// Only visible folders are listed; listFiles gives null for an unreadable folder, which
		// leaves just the up row.
		File[] children = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory() && !file.isHidden();
			}
		});
		if (children != null) {
			Arrays.sort(children, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Sorted by name ignoring case, so "music" comes before "Pictures".
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File child : children) {
				mFolders.add(child);
				mAdapter.add(child.getName());
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void saveHere() {
		File source = mSourcePath != null ? new File(mSourcePath) : null;
		if (source == null || !source.isFile()) {
			showToast(R.string.folder_save_failed);
			return;
		}
		try {
			// Copies into mCurrent under the source's own name, overwriting a file of that name
			// there; a missing source was refused above.
			FileUtils.copyFileToDirectory(source, mCurrent);
			showToast(getString(R.string.folder_saved, new File(mCurrent, source.getName()).getAbsolutePath()));
			// The screen closes only after a successful copy; after a failure it stays open so
			// another folder can be chosen.
			finish();
		} catch (IOException e) {
			showToast(R.string.folder_save_failed);
		}
	}

	@Override
	public void initHandler(Message msg) {
	}
}
