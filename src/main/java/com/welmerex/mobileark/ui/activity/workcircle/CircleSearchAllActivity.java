/*
 * Runs one combined search for circles and posts and shows both in a single ListView. The circles
 * are rows built by hand inside a header LinearLayout; the posts come through
 * ArticleSearchAdapter. followList starts as a copy of the followed circles passed in and is the
 * only record here of what is followed. Follow and leave replies, and CircleFollowObject events
 * from circles opened from here, change it and then call showResult, which rebuilds the circle
 * rows so each button reads from it. finish returns followList under
 * CircleFollowActivity.BACK_LIST, and the activity stays on the event bus from onCreate until
 * onDestroy.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.ArticleSearchAdapter;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the work circles for circles and posts ("circle_tab_select_list": the circles followed
 * now). Found circles can be followed or left at once, or opened; found posts open their detail.
 * The followed circles as they stand go back under "back_list".
 */
public class CircleSearchAllActivity extends BaseActivity {

	private EditText searchInput;
	private TextView searchDele;
	private TextView noResultTV;
	private ListView resultList;
	private LinearLayout circleLayout;
	private ArticleSearchAdapter articleAdapter;
	/**
	 * Filled in place, so the adapter built on this list always sees the current results.
	 */
	private final List<WorkGroupArticleinfo> articles = new ArrayList<WorkGroupArticleinfo>();
	private final List<WorkGroupinfo> circles = new ArrayList<WorkGroupinfo>();
	/**
	 * Not final, because onCreate replaces it with a new ArrayList. Adding or removing here then
	 * leaves the passed list unchanged, though the circle objects are shared.
	 */
	private ArrayList<WorkGroupinfo> followList = new ArrayList<WorkGroupinfo>();
	/**
	 * The same placeholder is used for an empty cover address, while loading and on failure.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.mobark_circle_zhanwie)
			.showImageOnLoading(R.drawable.mobark_circle_zhanwie)
			.showImageOnFail(R.drawable.mobark_circle_zhanwie)
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_circle_search_all);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchDele = (TextView) findViewById(R.id.search_dele);
		noResultTV = (TextView) findViewById(R.id.no_search_result_text);
		resultList = (ListView) findViewById(R.id.search_add_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.circle_search_title);
		EventBus.getDefault().register(this);
		ArrayList<WorkGroupinfo> given = (ArrayList<WorkGroupinfo>) getIntent()
				.getSerializableExtra(WorkCircleFragment.CIRCLE_TAB_LIST);
		if (given != null) {
			followList = new ArrayList<WorkGroupinfo>(given);
		}
		circleLayout = new LinearLayout(this);
		circleLayout.setOrientation(LinearLayout.VERTICAL);
		// Added before setAdapter, which older Android versions require. It is also not
		// selectable, so taps on the header never reach the item listener.
		resultList.addHeaderView(circleLayout, null, false);
		articleAdapter = new ArticleSearchAdapter(this, articles);
		resultList.setAdapter(articleAdapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are subtracted. With one header, position 1 is article 0; the range
				// check drops anything outside the articles.
				int index = position - resultList.getHeaderViewsCount();
				if (index >= 0 && index < articles.size()) {
					Intent intent = new Intent(CircleSearchAllActivity.this, CircleDetailActivity.class);
					intent.putExtra("detail_circle_id", articles.get(index).id);
					startActivity(intent);
				}
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the keyboard's search action or an Enter key, and returns true so
				// the event is consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while there is text.
				searchDele.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		searchDele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText("") triggers afterTextChanged, which hides this button. The results are
				// then emptied and the no-result text hidden, leaving a blank screen.
				searchInput.setText("");
				circles.clear();
				articles.clear();
				showResult();
				noResultTV.setVisibility(View.GONE);
			}
		});
	}

	private void search() {
		// The keyword is trimmed. A blank keyword shows a toast and sends nothing.
		final String keyword = searchInput.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			showToast(Utils.getString(R.string.circle_search_empty));
			return;
		}
		showProgressBar();
		MAWorkGroupManager.getMixSearchfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressBar();
				// Both lists are cleared first, so a reply that is not a WorkGroupArticlesinfo
				// shows as no results.
				circles.clear();
				articles.clear();
				if (msg.obj instanceof WorkGroupArticlesinfo) {
					WorkGroupArticlesinfo result = (WorkGroupArticlesinfo) msg.obj;
					circles.addAll(result.mRecommendWorkGroupinfos);
					articles.addAll(result.workGroupArticleinfos);
				}
				// The adapter gets the keyword before showResult notifies it of the new articles.
				articleAdapter.setSearchData(keyword);
				showResult();
				// The no-result text is shown only when both circles and posts are empty.
				noResultTV.setVisibility(circles.isEmpty() && articles.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}, errorHandler, keyword);
	}

	/**
	 * Shared by search, follow and leave failures. It only hides progress and shows the message,
	 * so the lists and buttons stay as they were.
	 */
	private final Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressBar();
			if (msg.obj != null) {
				Toast.makeText(CircleSearchAllActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The found circles go above the posts, each with a follow / leave button.
	 */
	private void showResult() {
		// Rows are rebuilt from scratch on every call, so each follow label matches followList at
		// that moment.
		circleLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < circles.size(); i++) {
			final WorkGroupinfo circle = circles.get(i);
			View row = inflater.inflate(R.layout.mobark_workcirle_search_item, circleLayout, false);
			row.findViewById(R.id.rl_article).setVisibility(View.GONE);
			row.findViewById(R.id.blank).setVisibility(View.GONE);
			// The section title is shown only above the first circle row. With no circles the
			// header stays empty.
			row.findViewById(R.id.contact_type_lay).setVisibility(i == 0 ? View.VISIBLE : View.GONE);
			((TextView) row.findViewById(R.id.contact_type)).setText(R.string.circle_search_circles);
			((TextView) row.findViewById(R.id.tv_circle_name)).setText(circle.name);
			((TextView) row.findViewById(R.id.tv_circle_introduction)).setText(circle.remarks);
			ImageLoader.getInstance().displayImage(circle.cover, (ImageView) row.findViewById(R.id.circle_img), options);
			final TextView followTV = (TextView) row.findViewById(R.id.tv_circle_attention);
			// The label comes from followList, not from the circle's own followed field.
			followTV.setText(isFollowed(circle) ? R.string.work_circle_paid_attention
					: R.string.work_circle_list_head_pop_item_follow);
			followTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFollow(circle);
				}
			});
			row.findViewById(R.id.rl_circle_name).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CircleSearchAllActivity.this, CircleListActivity.class);
					intent.putExtra("circle_id", circle.id);
					startActivity(intent);
				}
			});
			circleLayout.addView(row);
		}
		articleAdapter.notifyDataSetChanged();
	}

	private boolean isFollowed(WorkGroupinfo circle) {
		return indexOfFollowed(circle.id) >= 0;
	}

	/**
	 * Linear search by id; returns -1 when the circle is not followed.
	 */
	private int indexOfFollowed(String id) {
		for (int i = 0; i < followList.size(); i++) {
			if (followList.get(i).id.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private void toggleFollow(final WorkGroupinfo circle) {
		showProgressBar();
		// followList at tap time decides whether this tap leaves or follows the circle.
		if (isFollowed(circle)) {
			MAWorkGroupManager.groupCancelFollowfromnet(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					hideProgressBar();
					// The search result's own field is updated as well. The entry is removed by id
					// because the stored object may be a different instance from the one coming
					// from the intent.
					circle.followed = "0";
					int index = indexOfFollowed(circle.id);
					if (index >= 0) {
						followList.remove(index);
					}
					showToast(Utils.getString(R.string.work_circle_list_follow_cancel_success));
					showResult();
				}
			}, errorHandler, circle.id);
		} else {
			MAWorkGroupManager.groupFollowfromnet(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					hideProgressBar();
					circle.followed = "1";
					// The search result object itself joins followList, so finish returns it. It
					// is only added when the id was absent, so there are no duplicates.
					followList.add(circle);
					showToast(Utils.getString(R.string.work_circle_list_follow_success));
					showResult();
				}
			}, errorHandler, circle.id);
		}
	}

	/**
	 * A circle opened from here may have been followed or left there.
	 */
	public void onEventMainThread(CircleFollowObject result) {
		if (result == null || result.circleInfo == null) {
			return;
		}
		int index = indexOfFollowed(result.circleInfo.id);
		// Same rule as CircleFollowActivity: type 1, or followed "0", means not followed. Here an
		// entry already listed is kept as it is, not replaced.
		boolean followed = result.type != 1 && !"0".equals(result.circleInfo.followed);
		if (!followed && index >= 0) {
			followList.remove(index);
		} else if (followed && index < 0) {
			followList.add(result.circleInfo);
		}
		// Rebuilds the circle rows so their follow buttons match the changed list.
		showResult();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Set in finish, so every way of closing, back included, returns RESULT_OK with the
		// current followed circles.
		intent.putExtra(CircleFollowActivity.BACK_LIST, followList);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so no event reaches a destroyed screen.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
