/*
 * A Fragment whose view, built in onCreateView, holds the list and the adapter that reload() later
 * fills, so reload works only after onCreateView has set mAdapter and emptyTV. onResume calls
 * reload, so every return to the pane clears outdated rows and reads the database again. Paging is
 * left to the adapter: the scroll listener only asks it for its next page and redraws.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.ui.adapter.remind.RemindAdapter;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * The reminders of one app (ARG_APP_ID; all apps when empty) in the tablet's message pane, as
 * RemindUndoActivity shows them on phones: outdated ones are dropped, ten rows at a time are
 * shown and scrolling to the end shows ten more.
 */
public class RemindUndoPadFragment extends Fragment {

	/**
	 * Argument key; the stored value may be null or empty, and reload treats both as "all apps".
	 */
	public static final String ARG_APP_ID = "appid";

	private RemindAdapter mAdapter;
	private TextView emptyTV;

	/**
	 * Passing the app id through arguments rather than a field lets it survive when the system
	 * re-creates the fragment.
	 */
	public static RemindUndoPadFragment newInstance(String appId) {
		RemindUndoPadFragment fragment = new RemindUndoPadFragment();
		Bundle args = new Bundle();
		args.putString(ARG_APP_ID, appId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.mobark_pad_fragment_remind, container, false);
		ListView listView = (ListView) root.findViewById(R.id.pad_remind_list);
		emptyTV = (TextView) root.findViewById(R.id.pad_remind_tv_empty);
		mAdapter = new RemindAdapter(getActivity());
		mAdapter.setFragment(this);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only once scrolling has stopped, the last row is on screen and the
				// adapter reports more; with 10 rows, a last visible position of 9 passes since 9
				// >= 10 - 1.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= mAdapter.getCount() - 1
						&& mAdapter.hasMore()) {
					mAdapter.setNum();
					// Without notifyDataSetChanged the list would keep drawing the old row count
					// after setNum.
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		reload();
	}

	/** Reads the reminders again from RemindDb. */
	public void reload() {
		// getArguments() is null when the fragment was built without newInstance; that case also
		// falls back to all reminders.
		String appId = getArguments() == null ? null : getArguments().getString(ARG_APP_ID);
		// Outdated rows are removed before the query so neither query returns them.
		RemindDb.getInstance().clearOutdated();
		ArrayList<RemindEventInfo> list = appId == null || appId.length() == 0
				? RemindDb.getInstance().queryAllRemind()
				: RemindDb.getInstance().queryRemindInfoByAppId(appId);
		mAdapter.setData(list);
		mAdapter.notifyDataSetChanged();
		// Checked after setData so the empty text matches the rows just loaded.
		emptyTV.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
