package com.welmerex.mobileark.ui.adapter.app;

import android.widget.BaseAdapter;

/**
 * Base of the app list adapters that observe AppManager and AppDownloadManager. Subclasses
 * unregister their observers in onDetach and call this one first.
 */
public abstract class AppBaseAdapter extends BaseAdapter implements DetachAdapter {

	/**
	 * Tells the views still showing this adapter that its data is no longer valid: after the
	 * host is gone the managers stop reporting changes to it.
	 */
	@Override
	public void onDetach() {
		notifyDataSetInvalidated();
	}
}
