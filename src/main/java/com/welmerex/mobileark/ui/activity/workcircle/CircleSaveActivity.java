/*
 * Shows the user's saved work-circle posts through the list handling of CircleArticleListActivity.
 * initLayout binds the refresh layout, recycler view and empty text that the parent works with.
 * onCreate creates the adapter with circle tops hidden and then calls initList. requestArticles
 * fetches each page of saved posts, and onUnsaved drops a post as soon as it is unsaved.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.welmerex.mobileark.ui.adapter.workcircle.CircleListAdapter;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mplus.R;

/**
 * The work-circle posts the user has saved ("my favourites"); a post unsaved here leaves the
 * list.
 */
public class CircleSaveActivity extends CircleArticleListActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_circle_save);
		refreshView = (MySwipeRefreshLayout) findViewById(R.id.mobark_circle_save_RefreshLayout);
		contentRV = (LoadingRecyclerView) findViewById(R.id.mobark_circle_save_RecyclerView);
		noArticleTV = (TextView) findViewById(R.id.mobark_circle_no_article_tv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.circle_save_title);
		// The adapter is created and set up before initList is called.
		circleListAdapter = new CircleListAdapter(this);
		circleListAdapter.setIsShowCircleTop(false);
		initList();
	}

	@Override
	protected void requestArticles(Handler ok, Handler err, long ts) {
		// Passes ts together with the parent's PAGE_LIMIT and REPLYS_LIMIT, and fetches from the
		// saved-posts list instead of a circle's posts.
		MAWorkGroupManager.getGroupArticleFavListfromnet(ok, err, PAGE_LIMIT, ts, REPLYS_LIMIT);
	}

	@Override
	protected void onUnsaved(int position) {
		// This list shows only saved posts, so unsaving one removes its row at that position.
		removeArticle(position);
	}
}
