/*
 * Builds on the circle article list. It swaps in a head adapter for the person, fetches pages of
 * that person's posts instead of a circle's, and keeps a see-through top bar that fades in as the
 * list scrolls. The background picture lives in the CircleUtils cover cache under USER_BG_KEY plus
 * the user id. It is read there for the head and for the editor, and a picture returned by the
 * editor is saved there and redrawn in row 0. Without a person in the intent, the screen finishes
 * at once.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListWithHeadAdapter;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;

/**
 * A person's work-circle posts ("person_user_id": the WorkGroupPersoninfo), under a head with the
 * person's background, picture and name. The picture opens the person's contact card; on one's
 * own page the background can be changed (kept on this device per person).
 */
public class PersonCircleArticleActivity extends CircleArticleListActivity implements View.OnClickListener {

	public static final String PERSON_USER_INFO = "person_user_id";
	/**
	 * Request code for the background editor, checked in onActivityResult.
	 */
	private static final int REQUEST_USER_BG_EDIT = 17;
	/** Key prefix of the cached background, so it cannot meet a circle id. */
	private static final String USER_BG_KEY = "person_bg_";

	private WorkGroupPersoninfo userInfo;
	private CircleListWithHeadAdapter headAdapter;
	private RelativeLayout topbarLayout;
	private ImageView backIV;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_person_circle_article);
		// The list fields that the parent's list code works with are bound to this layout's own
		// views.
		refreshView = (MySwipeRefreshLayout) findViewById(R.id.mobark_person_circle_article_RefreshLayout);
		contentRV = (LoadingRecyclerView) findViewById(R.id.mobark_person_circle_article_RecyclerView);
		noArticleTV = (TextView) findViewById(R.id.mobark_circle_no_article_tv);
		topbarLayout = (RelativeLayout) findViewById(R.id.mobark_topbar_layout);
		backIV = (ImageView) findViewById(R.id.mobark_img_back);
		// The status bar is see-through here, so the top bar also covers it.
		topbarLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				CircleUtils.getStatusBarHeigh(this) + getResources().getDimensionPixelOffset(R.dimen.topbar_height)));
		topbarLayout.setBackgroundResource(R.color.white);
		// The bar starts fully see-through; fadeTopbar raises its alpha while the list scrolls.
		topbarLayout.setAlpha(0f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CircleUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
		CircleUtils.StatusBarLightMode(this);
		userInfo = (WorkGroupPersoninfo) getIntent().getSerializableExtra(PERSON_USER_INFO);
		// The fetch, the head and the background key all need userInfo, so without it the screen
		// closes.
		if (userInfo == null) {
			finish();
			return;
		}
		backIV.setOnClickListener(this);
		headAdapter = new CircleListWithHeadAdapter(this);
		headAdapter.setPersonInfo(userInfo);
		headAdapter.setUserBgImg(CircleUtils.getCircleCover(this, USER_BG_KEY + userInfo.userid));
		headAdapter.setOnPersonalHeadClickListener(new CircleListWithHeadAdapter.OnPersonalHeadClickListener() {
			@Override
			public void onPersonalHeadClick(View v) {
				EnterDetailInfo info = new EnterDetailInfo();
				info.mID = userInfo.memberid;
				PersonalInfoActivity.actionStart(PersonCircleArticleActivity.this, info);
			}

			@Override
			public void onPersonalBgClick(View v) {
				Intent intent = new Intent(PersonCircleArticleActivity.this, CircleBgEditActivity.class);
				intent.putExtra(CircleBgEditActivity.TYPE_EDIT_BG, CircleBgEditActivity.TYPE_USER_BG);
				intent.putExtra(CircleBgEditActivity.CIRCLE_BG_URL,
						CircleUtils.getCircleCover(PersonCircleArticleActivity.this, USER_BG_KEY + userInfo.userid));
				startActivityForResult(intent, REQUEST_USER_BG_EDIT);
			}
		});
		// Assigned before initList so the list is set up with the head adapter; circle tops are
		// hidden on a person's page.
		circleListAdapter = headAdapter;
		circleListAdapter.setIsShowCircleTop(false);
		initList();
		contentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				fadeTopbar(recyclerView);
			}
		});
	}

	/**
	 * The white top bar fades in while the head scrolls away, and the back arrow turns dark once
	 * the bar is there.
	 */
	private void fadeTopbar(RecyclerView recyclerView) {
		View first = recyclerView.getChildAt(0);
		if (first == null) {
			return;
		}
		boolean headShown = linearLayoutmanager.findFirstVisibleItemPosition() == 0;
		int range = Math.max(1, first.getHeight() - topbarLayout.getHeight());
		// While row 0, the head, is the first visible row, alpha is how far the head has scrolled
		// up, out of the distance it can move before only the bar is left. Example: a head 600 px
		// tall under a 200 px bar gives a range of 400; a top of -100 gives 0.25, and -400 or
		// beyond gives 1. Once the head has scrolled off, the bar is fully shown. Math.max(1, ...)
		// keeps the division off zero when the head is no taller than the bar.
		float alpha = headShown ? Math.min(1f, Math.max(0f, -first.getTop() / (float) range)) : 1f;
		topbarLayout.setAlpha(alpha);
		// The arrow switches at half opacity: the white arrow over the picture, the dark one over
		// the white bar.
		backIV.setImageResource(alpha < 0.5f ? R.drawable.mobark_circle_back_white : R.drawable.mobark_navbar_back);
	}

	@Override
	protected void requestArticles(Handler ok, Handler err, long ts) {
		// Pages through this user's posts by time stamp ts, using the parent's page and reply
		// limits.
		MAWorkGroupManager.getGroupPersonArticleListfromnet(ok, err, userInfo.userid, PAGE_LIMIT, ts, REPLYS_LIMIT);
	}

	@Override
	protected void openPerson(WorkGroupPersoninfo person) {
		// The same person's page is this one.
		if (person != null && !userInfo.userid.equalsIgnoreCase(person.userid)) {
			super.openPerson(person);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_USER_BG_EDIT && resultCode == RESULT_OK && data != null) {
			String url = data.getStringExtra(CircleBgEditActivity.CIRCLE_BACK_BG_URL);
			// Saved under the same key that onCreate reads, so the new picture also shows next
			// time. Only row 0, the head, is redrawn.
			CircleUtils.saveCircleCover(this, USER_BG_KEY + userInfo.userid, url);
			headAdapter.setUserBgImg(url);
			headAdapter.notifyItemChanged(0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mobark_img_back) {
			finish();
		}
	}
}
