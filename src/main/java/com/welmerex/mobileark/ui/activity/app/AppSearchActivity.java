/*
 * Searches apps by keyword: the search button and the keyboard's search action both post
 * SEARCH_MSGNO to the handler, which checks the keyword and sends GetAppListForKeywordEvent. The
 * handler treats message SEARCH_RSP carrying a GetAppListForKeywordRsp as the reply. It stores the
 * apps in AppManager under RESULT_WIDGET, which the AppListRecyclerAdapter reads, then refreshes
 * the list and the empty view. The progress bar doubles as the flag for a request in flight.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.app.GetAppListForKeywordEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.GetAppListForKeywordRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.app.AppListRecyclerAdapter;
import com.welmerex.mobileark.ui.adapter.app.DetachAdapter;
import com.welmerex.mplus.R;
import com.welmerex.util.ViewUtil;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;

/**
 * Searches the store by keyword (GETAPPLISTFORKEYWORD). The results are AppManager's search list
 * (key 3), shown with the store's app rows, so they can be downloaded, updated or opened in detail.
 */
public class AppSearchActivity extends BaseActivity {

	/**
	 * Handler message that starts a search; it is local to this screen.
	 */
	private static final int SEARCH_MSGNO = 5001;
	/**
	 * Message number under which the handler expects the search reply.
	 */
	private static final int SEARCH_RSP = 1036;

	private EditText mKeyword;
	private RecyclerView mList;
	private TextView mEmpty;
	/**
	 * Held as a DetachAdapter so onDestroy can call onDetach; it is the same object as the
	 * AppListRecyclerAdapter set on the list.
	 */
	private DetachAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_search);
		// Results of an earlier search are not shown again.
		AppManager.getInstance().clear(AppManager.RESULT_WIDGET);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_appsearch);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		mKeyword = (EditText) findViewById(R.id.appsearch_keyword);
		mEmpty = (TextView) findViewById(R.id.appsearch_empty);
		mList = (RecyclerView) findViewById(R.id.appsearch_list);
		// Built on the RESULT_WIDGET key, so it shows exactly the list that addResultList fills
		// and clear empties.
		mAdapter = new AppListRecyclerAdapter(this, AppManager.RESULT_WIDGET);
		mList.setAdapter((AppListRecyclerAdapter) mAdapter);
		mList.setLayoutManager(new LinearLayoutManager(this));
		mList.setItemAnimator(new DefaultItemAnimator());
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		findViewById(R.id.appsearch_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both triggers go through the handler, so the keyword and progress checks apply
				// to each of them.
				getmHandler().sendEmptyMessage(SEARCH_MSGNO);
			}
		});
		mKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getmHandler().sendEmptyMessage(SEARCH_MSGNO);
					return true;
				}
				// Other editor actions are left to the default handling.
				return false;
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case SEARCH_MSGNO:
			String keyword = mKeyword.getText().toString().trim();
			// A blank keyword does nothing: "  " trims to "". While the progress bar is shown, a
			// request is taken as still running, so a second search is dropped.
			if (StringUtils.isEmpty(keyword) || isProgressBarShown()) {
				return;
			}
			ViewUtil.hideKeyboard(this);
			showProgressBar();
			sendHttpMsg(new GetAppListForKeywordEvent(keyword), new GetAppListForKeywordRsp());
			break;
		case SEARCH_RSP:
			// The bar is hidden for any reply, so later searches are not blocked by the check
			// above.
			hideProgressBar();
			// A message object of any other type leaves the list and the empty view unchanged.
			if (msg.obj instanceof GetAppListForKeywordRsp) {
				GetAppListForKeywordRsp rsp = (GetAppListForKeywordRsp) msg.obj;
				if (rsp.isOK()) {
					ArrayList<AppDataInfo> apps = rsp.getAppList();
					// A null list from the server is stored as an empty one, so the empty view
					// appears.
					AppManager.getInstance().addResultList(apps != null ? apps : new ArrayList<AppDataInfo>());
				} else {
					// On failure the earlier results are dropped and the server's message is
					// shown.
					AppManager.getInstance().clear(AppManager.RESULT_WIDGET);
					showToast(rsp.getResultmessage());
				}
				mList.getAdapter().notifyDataSetChanged();
				// The empty view follows the adapter's count after the update.
				mEmpty.setVisibility(mList.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter release whatever it holds on this screen.
		mAdapter.onDetach();
	}
}
