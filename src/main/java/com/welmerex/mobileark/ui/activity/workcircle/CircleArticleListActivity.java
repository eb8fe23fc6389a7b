/*
 * Base for screens that show posts page by page and act on them. initList wires the list, the
 * refresh and load-more callbacks and the click handlers, then asks for the first page. request
 * passes a timestamp to the subclass's requestArticles: 0 starts over, and the ts from the last
 * reply asks for the next page. The reply replaces or extends circleList, which the adapter
 * shares, and stores the new ts. The detail screen is opened for result, and its changed or
 * deleted post is applied at detailPosition. Save, unsave and delete go through MAWorkGroupManager
 * and update the row in place.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mediaselector.ui.RealTimeVideoActivity;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mobileark.ui.widget.NoAlphaItemAnimator;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.IntentLinkUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of work-circle posts (a person's posts, the saved ones): pull to refresh, load the
 * next page, open a post's detail (and take back what changed there), its circle, topics,
 * people, files, place, video and shared links, and save, unsave or delete it from its "more"
 * menu (delete only for one's own posts). Subclasses say which posts and set up the views.
 */
public abstract class CircleArticleListActivity extends BaseActivity {

	/**
	 * Request code of the detail screen, matched in onActivityResult.
	 */
	public static final int REQUEST_CIRCLE_ARTICLE_DETAIL = 16;
	/**
	 * Page size passed to the list with each reply's post count, and again on failure.
	 */
	protected static final int PAGE_LIMIT = 10;
	/** The lists ask for no replies. */
	protected static final int REPLYS_LIMIT = 0;

	protected MySwipeRefreshLayout refreshView;
	protected LoadingRecyclerView contentRV;
	protected LinearLayoutManager linearLayoutmanager;
	protected TextView noArticleTV;
	protected CircleListAdapter circleListAdapter;
	/**
	 * Handed to the adapter in initList, so the adapter reads this same list. Positions here leave
	 * out the head rows.
	 */
	protected final List<WorkGroupArticleinfo> circleList = new ArrayList<WorkGroupArticleinfo>();

	/**
	 * Cursor of the last page received; LoadMore asks for the posts after it.
	 */
	private long ts = 0;
	/**
	 * True while the pending request starts over, so that its reply replaces the list instead of
	 * adding to it.
	 */
	private boolean isRefresh = false;
	/**
	 * Row whose detail screen is open, used when that screen returns.
	 */
	private int detailPosition = 0;

	/** Asks for the page of posts after ts (0 for the first page). */
	protected abstract void requestArticles(Handler ok, Handler err, long ts);

	/** The first page has come; subclasses may show what it brings besides the posts. */
	protected void onFirstPage(WorkGroupArticlesinfo info) {
	}

	/** The post was unsaved from its menu. */
	protected void onUnsaved(int position) {
		// By default the post stays in the list and only its saved mark is cleared; a subclass can
		// override this.
		circleList.get(position).isfav = "0";
		notifyItemChanged(position);
	}

	/**
	 * Call once the views and circleListAdapter exist: wires the list and asks for the first
	 * page.
	 */
	protected void initList() {
		// Expects contentRV, refreshView, noArticleTV and circleListAdapter to be set already;
		// these calls throw on a null.
		contentRV.setItemAnimator(new NoAlphaItemAnimator());
		linearLayoutmanager = new LinearLayoutManager(this);
		contentRV.setLayoutManager(linearLayoutmanager);
		circleListAdapter.setdatas(circleList);
		circleListAdapter.setIsCanReplyAndLike(false);
		contentRV.setAdapter(circleListAdapter);
		contentRV.initRefreshAndLoadMore(refreshView);
		contentRV.pauseScrollImageLoading();
		contentRV.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {
			@Override
			public void Refresh() {
				// Pull to refresh always starts again from the first page.
				request(0);
			}

			@Override
			public void LoadMore() {
				// Loading more continues after the ts of the last reply.
				request(ts);
			}
		});
		circleListAdapter.setOnCircleItemClickListener(itemClickListener);
		circleListAdapter.setOnItemClickListener(new BaseLoadingRecylerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				openDetail(position);
			}
		});
		showProgressBar();
		request(0);
	}

	private void request(long fromTs) {
		// Recorded when the request is sent, so the reply handler knows which kind of request it
		// answers.
		isRefresh = fromTs == 0;
		contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
		requestArticles(requestSuccessHandler, requestErrorHandler, fromTs);
	}

	private final Handler requestSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressBar();
			// A reply of another type is ignored, but it still hides the progress bar.
			if (msg.obj instanceof WorkGroupArticlesinfo) {
				WorkGroupArticlesinfo info = (WorkGroupArticlesinfo) msg.obj;
				contentRV.setRequestSuccess(info.workGroupArticleinfos.size(), PAGE_LIMIT);
				// A first page replaces the list and updates the empty notice, and onFirstPage
				// runs only for it. Later pages only append.
				if (isRefresh) {
					isRefresh = false;
					circleList.clear();
					circleList.addAll(info.workGroupArticleinfos);
					noArticleTV.setVisibility(circleList.isEmpty() ? View.VISIBLE : View.GONE);
					onFirstPage(info);
				} else {
					circleList.addAll(info.workGroupArticleinfos);
				}
				circleListAdapter.notifyDataSetChanged();
				// Stored after the rows, so the next LoadMore asks for the page after this one.
				ts = info.ts;
			}
		}
	};

	protected final Handler requestErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressBar();
			if (msg.obj != null) {
				Toast.makeText(CircleArticleListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
			// The list is told that the load failed, and circleList keeps what it already had.
			contentRV.setRequestFail(PAGE_LIMIT);
			circleListAdapter.notifyDataSetChanged();
		}
	};

	/** A failed save, unsave or delete only says why; the list's load state is left alone. */
	private final Handler actionErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				Toast.makeText(CircleArticleListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void openDetail(int position) {
		// Remembered so that onActivityResult knows which row the returned post belongs to.
		detailPosition = position;
		Intent intent = new Intent(this, CircleDetailActivity.class);
		intent.putExtra("detail_circle_id", circleList.get(position).id);
		startActivityForResult(intent, REQUEST_CIRCLE_ARTICLE_DETAIL);
	}

	protected void openPerson(WorkGroupPersoninfo person) {
		Intent intent = new Intent(this, PersonCircleArticleActivity.class);
		intent.putExtra(PersonCircleArticleActivity.PERSON_USER_INFO, person);
		startActivity(intent);
	}

	private final CircleListAdapter.OnCircleItemClickListener itemClickListener = new CircleListAdapter.OnCircleItemClickListener() {

		@Override
		public void onCircleFromClick(View v, int position) {
			Intent intent = new Intent(CircleArticleListActivity.this, CircleListActivity.class);
			intent.putExtra("circle_id", circleList.get(position).groupId);
			startActivity(intent);
		}

		@Override
		public void onMoreClick(View v, int position) {
			showActionSheet(position);
		}

		@Override
		public void onCommentCountClick(View v, int position, int itemBottom) {
			openDetail(position);
		}

		@Override
		public void onLikesCountClick(View v, int position) {
			openDetail(position);
		}

		@Override
		public void onLocationClick(View v, int position) {
			WorkGroupArticleinfo item = circleList.get(position);
			// A post without coordinates does nothing. Otherwise getCoordinate turns mars into an
			// array, and its first two values go to the map screen with the place name.
			if (!TextUtils.isEmpty(item.mars)) {
				double[] location = CircleUtils.getCoordinate(item.mars);
				DetailActivity.actionStart(CircleArticleListActivity.this, location[0], location[1], item.location);
			}
		}

		@Override
		public void onSubjectClick(View v, int position) {
			openDetail(position);
		}

		@Override
		public void onPlayVieoClick(View v, String shortViewPath, int position) {
			Intent intent = new Intent(CircleArticleListActivity.this, RealTimeVideoActivity.class);
			intent.putExtra("video_url", circleList.get(position).video);
			intent.putExtra("snapshot", circleList.get(position).snapshot);
			startActivity(intent);
		}

		@Override
		public void onHeadClick(View v, int position) {
			openDetail(position);
		}

		@Override
		public void onTopicClick(View v, int position, int topicPosition) {
			Intent intent = new Intent(CircleArticleListActivity.this, TopicCircleArticleActivity.class);
			intent.putExtra(TopicCircleArticleActivity.PERSON_USER_INFO, circleList.get(position).getAuthor_id());
			intent.putExtra(TopicCircleArticleActivity.TOPIC_ID, circleList.get(position).articleMarks.get(topicPosition));
			startActivity(intent);
		}

		@Override
		public void onShareClick(View v, int position) {
			// The shared link is the second line of the content.
			String[] shareurl = circleList.get(position).content.split("\n");
			if (shareurl.length > 1) {
				AppHtmlPreviewActivity.actionStart(CircleArticleListActivity.this, shareurl[1], false, true, true);
			}
		}

		@Override
		public void onHtmlShareClick(View v, int position) {
			// Here the content is split on CR LF line breaks; with fewer than two lines, no link
			// opens.
			String[] shareurl = circleList.get(position).content.split("\r\n");
			if (shareurl.length > 1) {
				IntentLinkUtil.toLinkActivity(CircleArticleListActivity.this, shareurl[1], 3);
			}
		}

		@Override
		public void onCommentClick(View v, int position, int commentPosition) {
			openDetail(position);
		}

		@Override
		public void onCommentFromClick(View v, int position, int commentPosition) {
			openDetail(position);
		}

		@Override
		public void onCommentToClick(View v, int position, int commentPosition) {
			openDetail(position);
		}

		@Override
		public void onFileClick(View v, int position, int filePosition) {
			Intent intent = new Intent(CircleArticleListActivity.this, CircleFileActivity.class);
			// The file screen gets the attachment's id, name and size, taken from attchlist at the
			// tapped position.
			intent.putExtra(CircleFileActivity.FILE_ID, circleList.get(position).attchlist.get(filePosition).getDocumentid());
			intent.putExtra(CircleFileActivity.FILE_NAME, circleList.get(position).attchlist.get(filePosition).getDocumentname());
			intent.putExtra(CircleFileActivity.FILE_SIZE, circleList.get(position).attchlist.get(filePosition).getSize());
			startActivity(intent);
		}

		@Override
		public void onAtSubjectClick(View view, WorkGroupPersoninfo userModel) {
			openPerson(userModel);
		}
	};

	/**
	 * Save or unsave the post, and for the writer also delete it.
	 */
	private void showActionSheet(final int position) {
		final WorkGroupArticleinfo item = circleList.get(position);
		// The post counts as saved only when isfav is exactly "1".
		final boolean isSave = "1".equals(item.isfav);
		// The logged-in account is compared with the author's userid ignoring case; only on a
		// match is delete offered.
		final boolean isAuthor = Global.getInstance().getPersonInfo().getAccount()
				.equalsIgnoreCase(item.getAuthor_id().userid);
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		String save = isSave ? Utils.getString(R.string.work_circle_item_save_cancel)
				: Utils.getString(R.string.work_circle_item_save);
		// Item 0 is always save or unsave; item 1, delete, exists only for the author.
		if (isAuthor) {
			menuView.addItems(1, new String[] { save, Utils.getString(R.string.work_circle_item_delete) });
		} else {
			menuView.addItems(new String[] { save });
		}
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					if (isSave) {
						MAWorkGroupManager.groupArticleUNFavfornet(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// Goes through onUnsaved so that a subclass decides what unsaving
								// does to its list.
								onUnsaved(position);
								showToast(Utils.getString(R.string.work_circle_item_save_cancel_success));
							}
						}, actionErrorHandler, item.id);
					} else {
						MAWorkGroupManager.groupArticleFavfornet(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// The post object is changed in place, and then only its row is
								// redrawn.
								item.isfav = "1";
								notifyItemChanged(position);
								showToast(Utils.getString(R.string.work_circle_item_save_success));
							}
						}, actionErrorHandler, item.id);
					}
				} else if (itemPosition == 1 && isAuthor) {
					// Delete needs a second confirmation before anything is sent.
					confirmDelete(item);
				}
				// The menu closes on every choice without waiting for the server.
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	private void confirmDelete(final WorkGroupArticleinfo item) {
		// The negative button deletes and the positive button cancels.
		new CustomDialog.Builder(this).setIconVisible(false).setTitle(R.string.app_update_tip)
				.setTitleInCenter(true).setMessageTxtGravity(Gravity.CENTER)
				.setMessage(R.string.work_circle_dialog_delete_article)
				.setNegativeButton(R.string.work_circle_dialog_delete_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MAWorkGroupManager.groupArticleDelfromnet(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// The row is looked up again when the reply comes, since the list
								// may have been refreshed in the meantime. A post no longer
								// present gives -1, which removeArticle ignores.
								removeArticle(circleList.indexOf(item));
							}
						}, actionErrorHandler, item.id);
					}
				})
				.setPositiveButton(R.string.work_circle_dialog_delete_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	protected void removeArticle(int position) {
		// Positions out of range, such as -1 from indexOf, are ignored.
		if (position < 0 || position >= circleList.size()) {
			return;
		}
		circleList.remove(position);
		// Adapter positions add the head row count: one head row and list position 2 make adapter
		// position 3. The rows after it are rebound so that their positions stay right.
		circleListAdapter.notifyItemRemoved(circleListAdapter.getHeadViewCount() + position);
		circleListAdapter.notifyItemRangeChanged(circleListAdapter.getHeadViewCount() + position,
				circleList.size() + circleListAdapter.getHeadViewCount());
		// The empty notice shows again when the last post goes.
		if (circleList.isEmpty()) {
			noArticleTV.setVisibility(View.VISIBLE);
		}
	}

	/** List positions leave out the head rows; adapter positions count them. */
	protected void notifyItemChanged(int position) {
		circleListAdapter.notifyItemChanged(circleListAdapter.getHeadViewCount() + position);
	}

	/**
	 * The detail screen hands back the changed post through CircleDetailActivity's static field,
	 * or result code 3 when the post was deleted there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The position is checked against the current size because the list may have shrunk while
		// the detail screen was open.
		if (requestCode == REQUEST_CIRCLE_ARTICLE_DETAIL && detailPosition < circleList.size()) {
			// The changed post comes back through a static field, not through the intent.
			WorkGroupArticleinfo result = CircleDetailActivity.requestResultForBack;
			if (resultCode == RESULT_OK && result != null) {
				// Replies from the detail screen are dropped before the post goes into the list.
				if (result.workGroupArticleReplayinfos != null) {
					result.workGroupArticleReplayinfos.clear();
				}
				// The row keeps its own isSeeAll state instead of taking the detail screen's.
				result.isSeeAll = circleList.get(detailPosition).isSeeAll;
				circleList.set(detailPosition, result);
				notifyItemChanged(detailPosition);
			} else if (resultCode == CircleDetailActivity.DETAIL_CIRCLE_RESULT_DELETE) {
				removeArticle(detailPosition);
			}
			// Cleared whatever the result code, so a later return cannot pick up this post again.
			CircleDetailActivity.requestResultForBack = null;
		}
	}

	@Override
	public void initHandler(Message msg) {
	}
}
