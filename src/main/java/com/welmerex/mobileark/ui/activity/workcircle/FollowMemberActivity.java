/*
 * Shows a circle's followers in a paged list, with a second list for search results, and lets the
 * current user remove followers, grant or revoke the "20" role, or hand over the administrator
 * role. onCreate requests the first page of 30 into requestMemberSuccessHandler, which fills
 * personinfos or searchInfo depending on whether a search term is set. The pull-to-load listeners
 * then fetch later pages into requestAddSuccessHandler, using the offsets personTs and searchTs.
 * Actions picked in the ActionSheet are sent to the server, and the local lists are patched only
 * when a success handler runs. A result from TransferAdminActivity triggers a cancel-follow for
 * the current user, and finish reports RESULT_OK if anything changed.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.FollowMemberAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupFollowusersResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowMemberActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key for the WorkGroupinfo; onCreate dereferences its administrator at once, so
	 * callers must always supply it.
	 */
	public static final String CIRCLEINFO = "circleInfo";
	private XListView personContact;
	private XListView searchContact;
	private FollowMemberAdapter followMemberAdapter;
	private FollowMemberAdapter searchAdapter;
	/**
	 * Backing list of followMemberAdapter; it grows with each loaded page and is patched in place
	 * by remove and role changes.
	 */
	private List<WorkGroupPersoninfo> personinfos = new ArrayList<WorkGroupPersoninfo>();
	private List<WorkGroupPersoninfo> circleAdd = new ArrayList<WorkGroupPersoninfo>();
	private List<WorkGroupPersoninfo> searchInfo = new ArrayList<WorkGroupPersoninfo>();
	private List<WorkGroupPersoninfo> searchAdd = new ArrayList<WorkGroupPersoninfo>();
	/**
	 * User ids whose role is "20", collected from every main-list page; managerSheet builds the
	 * comma-joined id list it sends from this list.
	 */
	private List<String> assistList = new ArrayList<String>();
	private EditText searchInput;
	private TextView searchDele;
	/**
	 * Cleared once a main-list page returns fewer than 30 rows; the load-more listener then shows
	 * a "no more" toast instead of requesting.
	 */
	private boolean hasMore = true;
	private boolean searchHasMore = true;
	/**
	 * Page size sent with every request; the handlers compare against the literal 30 instead, so
	 * both must stay equal.
	 */
	private final int loadSize = 30;
	private TextView noSearchResult;
	/**
	 * Offset of the next main-list page, advanced by 30 per full page: after a full first page it
	 * is 30, so the next request starts at row 30.
	 */
	private int personTs = 0;
	/**
	 * Offset of the next search page; each new search resets it to 0 before its first request.
	 */
	private int searchTs = 0;
	private String adminId = "";// 转让人id
	private boolean isAdmin = false;
	private boolean isAssist = false;
	/**
	 * Single in-flight guard shared by both lists: set false when a load-more is sent, and set
	 * back to true by the add or error handler.
	 */
	private boolean onLoadMoreComplete = true;
	/** True when the pending load-more request was sent for the search list. */
	private boolean loadMoreIsSearch = false;
	private String circleId;
	private WorkGroupinfo circleInfo;
	private TextView no_search_result_text_center;
	private TextView no_search_result_text_right;
	private String removeId = "";
	private String transId = "";
	/**
	 * Current search term; empty means the unfiltered list. It is also passed on main-list
	 * load-more requests.
	 */
	private String searchDate = "";
	/**
	 * Set by every confirmed server-side change; finish turns it into RESULT_OK for the caller.
	 */
	private boolean isChange = false;
	/**
	 * Says which list is active; requestMemberSuccessHandler sets it for a non-empty term, and
	 * only the clear button resets it.
	 */
	private boolean isSearch = false;
	/**
	 * Row action for the main list. On the administrator's row it opens the transfer screen; on
	 * other rows it opens the manager sheet only if the user is admin or the target's role is
	 * "10".
	 */
	private FollowMemberAdapter.attentionCallBack attentionCallBack = new FollowMemberAdapter.attentionCallBack() {
		@Override
		public void click(View v, int position) {
			// Here position indexes personinfos directly, with no minus-one shift as in the
			// item-click listeners.
			if (personinfos.get(position).userid
					.equals(circleInfo.getAdministrator().userid)) {
				Intent intent = new Intent(FollowMemberActivity.this,
						TransferAdminActivity.class);
				intent.putExtra("circle_id", circleId);
				startActivityForResult(intent, REQUEST_TRANSFER_ADMIN);
			} else if (isAdmin
					|| "10".equals(personinfos.get(position).roles)) {
				managerSheet(personinfos.get(position));
			}
		}
	};
	/**
	 * Same rules as attentionCallBack, applied to rows of searchInfo.
	 */
	private FollowMemberAdapter.attentionCallBack searchCallBack = new FollowMemberAdapter.attentionCallBack() {
		@Override
		public void click(View v, int position) {
			if (searchInfo.get(position).userid
					.equals(circleInfo.getAdministrator().userid)) {
				Intent intent = new Intent(FollowMemberActivity.this,
						TransferAdminActivity.class);
				intent.putExtra("circle_id", circleId);
				startActivityForResult(intent, REQUEST_TRANSFER_ADMIN);
			} else if (isAdmin
					|| "10".equals(searchInfo.get(position).roles)) {
				managerSheet(searchInfo.get(position));
			}
		}
	};
	/**
	 * Chosen by managerSheet when the sheet opens and read by transAssist when the server answers,
	 * so it reflects the most recently opened sheet.
	 */
	private boolean isGive = false;
	public static final int REQUEST_TRANSFER_ADMIN = 21;

	/**
	 * Handles first-page results for both the initial load and each new search; every call builds
	 * a fresh adapter for the list it fills.
	 */
	private Handler requestMemberSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				// Only ever sets isSearch here; returning to the main list relies on the clear
				// button.
				if (!"".equals(searchDate))
					isSearch = true;
				hideProgressBar();
				if (((GetGroupFollowusersResponse) msg.obj)
						.getWorkGroupPersoninfoData().size() > 0) {
					if (isSearch) {
						personContact.setVisibility(View.GONE);
						searchContact.setVisibility(View.VISIBLE);
						searchInfo.clear();
						searchInfo = (ArrayList) ((GetGroupFollowusersResponse) msg.obj)
								.getWorkGroupPersoninfoData();
						noSearchResult.setVisibility(View.GONE);
						no_search_result_text_center
								.setVisibility(View.GONE);
						no_search_result_text_right
								.setVisibility(View.GONE);
						// Marks isAssist when the current account, compared case-insensitively,
						// appears in the results with role "20"; the flag is passed into the new
						// adapter.
						for (int i = 0; i < searchInfo.size(); i++) {
							if (searchInfo
									.get(i)
									.userid
									.equalsIgnoreCase(
											Global.getInstance()
													.getPersonInfo()
													.getAccount())) {
								if ("20".equals(searchInfo.get(i).roles))
									isAssist = true;
								break;
							}
						}
						searchAdapter = new FollowMemberAdapter(
								FollowMemberActivity.this, searchInfo,
								searchCallBack, isAdmin, isAssist);
						// A page under 30 is taken as the last one: 12 results disable pull-load,
						// while exactly 30 move searchTs from 0 to 30 and keep pull-load on.
						if (searchInfo.size() < 30) {
							searchContact.setPullLoadEnable(false);
							searchHasMore = false;
						} else {
							searchTs += 30;
							searchContact.setPullLoadEnable(true);
							searchHasMore = true;
						}
						searchContact.setAdapter(searchAdapter);
						searchAdapter.notifyDataSetChanged();
					} else {
						personContact.setVisibility(View.VISIBLE);
						personinfos.clear();
						personinfos = (ArrayList) ((GetGroupFollowusersResponse) msg.obj)
								.getWorkGroupPersoninfoData();
						noSearchResult.setVisibility(View.GONE);
						no_search_result_text_center
								.setVisibility(View.GONE);
						no_search_result_text_right
								.setVisibility(View.GONE);
						// Every "20" member is added to assistList, and isAssist is set if that
						// member is the current account.
						for (int i = 0; i < personinfos.size(); i++) {
							if ("20".equals(personinfos.get(i).roles)) {
								assistList.add(personinfos.get(i).userid);
								if (personinfos
										.get(i)
										.userid
										.equalsIgnoreCase(
												Global.getInstance()
														.getPersonInfo()
														.getAccount()))
									isAssist = true;
							}

						}
						followMemberAdapter = new FollowMemberAdapter(
								FollowMemberActivity.this, personinfos,
								attentionCallBack, isAdmin, isAssist);
						if (personinfos.size() < 30) {
							personContact.setPullLoadEnable(false);
							hasMore = false;
						} else {
							personTs += 30;
							personContact.setPullLoadEnable(true);
							hasMore = true;
						}
						personContact.setAdapter(followMemberAdapter);
						followMemberAdapter.notifyDataSetChanged();
					}
				} else {
					// No rows came back: both lists are hidden and a three-part message is shown,
					// with the typed term in the middle.
					personContact.setVisibility(View.GONE);
					searchContact.setVisibility(View.GONE);
					noSearchResult.setVisibility(View.VISIBLE);
					no_search_result_text_center.setVisibility(View.VISIBLE);
					no_search_result_text_right.setVisibility(View.VISIBLE);
					searchDele.setVisibility(View.VISIBLE);
					noSearchResult
							.setText(Utils
									.getString(R.string.contact_search_not_result));
					no_search_result_text_center.setText(searchInput.getText()
							.toString());
					no_search_result_text_right
							.setText(Utils
									.getString(R.string.contact_search_not_result_right));
				}
			} else {
				// A null response only hides the progress bar and leaves the lists unchanged.
				hideProgressBar();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Appends load-more pages, using loadMoreIsSearch to pick the list. A page of 1–29 rows is
	 * appended and ends paging; exactly 30 rows are appended and advance the offset; 0 rows only
	 * clear the has-more flag.
	 */
	private Handler requestAddSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				if (!loadMoreIsSearch) {
					circleAdd.clear();
					circleAdd = (ArrayList) ((GetGroupFollowusersResponse) msg.obj)
							.getWorkGroupPersoninfoData();
					for (int i = 0; i < circleAdd.size(); i++) {
						if ("20".equals(circleAdd.get(i).roles))
							assistList.add(circleAdd.get(i).userid);
					}
					// Example: with personTs at 30, a page of 12 adds 12 rows, leaves personTs at
					// 30 and disables pull-load.
					if (circleAdd.size() > 0 && circleAdd.size() < 30) {
						personinfos.addAll(circleAdd);
						followMemberAdapter.notifyDataSetChanged();
						hasMore = false;
						personContact.setPullLoadEnable(false);
					} else if (circleAdd.size() > 0
							&& circleAdd.size() == 30) {
						personTs += 30;
						personinfos.addAll(circleAdd);
						followMemberAdapter.notifyDataSetChanged();
						hasMore = true;
					} else {
						// Pull-load stays enabled after an empty page, so the next pull reaches
						// the listener's "no more" branch, which disables it.
						hasMore = false;
					}
					// Stopping the footer and releasing the guard lets the next pull send a
					// request.
					personContact.stopLoadMore();
					onLoadMoreComplete = true;
				} else {
					searchAdd.clear();
					searchAdd = (ArrayList) ((GetGroupFollowusersResponse) msg.obj)
							.getWorkGroupPersoninfoData();
					if (searchAdd.size() > 0 && searchAdd.size() < 30) {
						searchInfo.addAll(searchAdd);
						searchAdapter.notifyDataSetChanged();
						searchHasMore = false;
						searchContact.setPullLoadEnable(false);
					} else if (searchAdd.size() > 0
							&& searchAdd.size() == 30) {
						searchTs += 30;
						searchInfo.addAll(searchAdd);
						searchAdapter.notifyDataSetChanged();
						searchHasMore = true;
					} else {
						searchHasMore = false;
					}
					searchContact.stopLoadMore();
					onLoadMoreComplete = true;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared error path for every request. It toasts msg.obj, so the request layer must always
	 * supply a message object, and it stops the footer of the list chosen by isSearch.
	 */
	private Handler requestErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressBar();
			Toast.makeText(FollowMemberActivity.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
			if (!isSearch) {
				personContact.stopLoadMore();
				onLoadMoreComplete = true;
			} else {
				searchContact.stopLoadMore();
				onLoadMoreComplete = true;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared by remove and set-role requests, which msg.what tells apart. The affected id comes
	 * from removeId or transId, stored before each request was sent.
	 */
	private Handler requestRemoveSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.WG_GROUP_REMOVE_FOLLOW_OK) {
				isChange = true;
				removeMember(removeId);
			} else if (msg.what == Constants.WG_GROUP_SET_ASSIST_OK) {
				isChange = true;
				transAssist(transId);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The current user has left the circle, so their own row is dropped and admin mode is turned
	 * off in the adapters.
	 */
	private Handler requestCancleFollowSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressBar();

			isChange = true;
			deleteMyInfo();
			super.handleMessage(msg);
		}
	};

	/**
	 * Admin mode is turned off in the adapters before branching. Code 110703 reopens the transfer
	 * screen, 110702 also removes the user's own row, and every other code only toasts msg.obj.
	 */
	private Handler requestCancleFollowErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressBar();
			refressAdapter();
			if (msg.arg1 == 110703) {
				Intent intent = new Intent(FollowMemberActivity.this,
						TransferAdminActivity.class);
				intent.putExtra("circle_id", circleId);
				startActivityForResult(intent, REQUEST_TRANSFER_ADMIN);
			} else if (msg.arg1 == 110702) {
				isChange = true;
				deleteMyInfo();
				Toast.makeText(FollowMemberActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 110705 || msg.arg1 == 110701) {
				Toast.makeText(FollowMemberActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(FollowMemberActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The list views are used at the end of this method, so they must already be bound by then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader();
		showProgressBar();

		Intent intent = getIntent();
		circleId = intent.getStringExtra("circle_id");
		circleInfo = (WorkGroupinfo) intent.getSerializableExtra(CIRCLEINFO);

		// The user counts as admin when the circle administrator's userid matches the logged-in
		// account, ignoring case.
		if (circleInfo
				.getAdministrator()
				.userid
				.equalsIgnoreCase(Global.getInstance().getPersonInfo()
						.getAccount())) {
			isAdmin = true;
		}

		// First unfiltered page: empty term, offset 0.
		MAWorkGroupManager.getGroupFollowusersfromnet(
				requestMemberSuccessHandler, requestErrorHandler, "", loadSize,
				0, circleId);

		// Pull-to-refresh is off; the main list only loads more.
		personContact.setPullRefreshEnable(false);
		personContact.setXListViewListener(new MyXListViewListener());

		// The search list's load-more stays off until a full search page arrives.
		searchContact.setPullLoadEnable(false);
		searchContact.setXListViewListener(new searchXListViewListener());
	}

	private void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.circle_follow_member));
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		this.setContentView(R.layout.mobark_workcircle_follow_member);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		personContact = (XListView) this.$(R.id.person_xlist);
		searchContact = (XListView) this.$(R.id.search_xlist);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchDele = (TextView) findViewById(R.id.search_dele);
		noSearchResult = (TextView) findViewById(R.id.no_search_result_text);
		no_search_result_text_center = (TextView) findViewById(R.id.no_search_result_text_center);
		no_search_result_text_right = (TextView) findViewById(R.id.no_search_result_text_right);

		personContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The list position is shifted down by one, so position 1 maps to personinfos
				// index 0; rows whose active is "-1" only show a toast.
				if (personinfos.get(position - 1).active.equals("-1")) {
					Toast.makeText(FollowMemberActivity.this,
							R.string.circle_follow_member_delete,
							Toast.LENGTH_SHORT).show();
				} else {
					EnterDetailInfo info = new EnterDetailInfo();
					info.mID = personinfos.get(position - 1).memberid;
					PersonalInfoActivity.actionStart(FollowMemberActivity.this,
							info);
				}
			}
		});

		searchContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (searchInfo.get(position - 1).active.equals("-1")) {
					Toast.makeText(FollowMemberActivity.this,
							R.string.circle_follow_member_delete,
							Toast.LENGTH_SHORT).show();
				} else {
					EnterDetailInfo info = new EnterDetailInfo();
					info.mID = searchInfo.get(position - 1).memberid;
					PersonalInfoActivity.actionStart(FollowMemberActivity.this,
							info);
				}
			}
		});

		searchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Either the IME send action or an Enter key event starts a search.
						// Returning false lets the editor's default handling still run.
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							if (TextUtils.isEmpty(searchInput.getText()
									.toString())) {
								showToast(Utils
										.getString(R.string.contact_search_not_empty));
							} else {
								// 请求后台
								showProgressBar();
								// Resetting the offset makes each new search start at its first
								// page; requestMemberSuccessHandler then replaces the search
								// adapter.
								searchTs = 0;
								searchDate = searchInput.getText()
										.toString();
								MAWorkGroupManager
										.getGroupFollowusersfromnet(
												requestMemberSuccessHandler,
												requestErrorHandler, searchDate,
												loadSize, searchTs, circleId);
							}
						}
						return false;
					}
				});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// This watcher only toggles the clear button and hides the no-result texts;
				// switching back to the main list happens only in the clear button.
				if (!TextUtils.isEmpty(searchInput.getText().toString())) {
					searchDele.setVisibility(View.VISIBLE);
				} else {
					searchDele.setVisibility(View.GONE);
					no_search_result_text_center.setVisibility(View.GONE);
					no_search_result_text_right.setVisibility(View.GONE);
					noSearchResult.setVisibility(View.GONE);
				}
			}
		});

		searchDele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// searchInfo is kept as it is; the next search replaces it wholesale.
				searchInput.setText("");
				searchDate = "";
				searchInput.setHint(Utils
						.getString(R.string.mobark_search_text));
				searchDele.setVisibility(View.GONE);
				no_search_result_text_center.setVisibility(View.GONE);
				no_search_result_text_right.setVisibility(View.GONE);
				noSearchResult.setVisibility(View.GONE);
				personContact.setVisibility(View.VISIBLE);
				searchContact.setVisibility(View.GONE);

				isSearch = false;
			}
		});

		personContact.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolling either list hides the keyboard, and both listeners pass personContact
				// as the view.
				ViewUtil.hideKeyboard(personContact);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		searchContact.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ViewUtil.hideKeyboard(personContact);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 确认移除关注成员的对话框
	 * 
	 * @param userId
	 */
	public void showActionSheet(final String userId) {
		// The negative button carries the confirm label and sends the removal, while the positive
		// button only dismisses. removeId is stored first so the success handler knows which row
		// to drop.
		new CustomDialog.Builder(FollowMemberActivity.this)
				.setIconVisible(false)
				.setTitle(R.string.app_update_tip).setTitleInCenter(true)
				.setMessageTxtGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
				.setMessage(R.string.do_not_remove_follow_circle)
				.setNegativeButton(R.string.work_circle_dialog_delete_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								removeId = userId;
								MAWorkGroupManager.groupRemoveFollowfromnet(
										requestRemoveSuccessHandler,
										requestErrorHandler, circleId, userId);
								showProgressBar();
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.work_circle_dialog_delete_cancel,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * ActionSheet
	 * 
	 * @param personinfo
	 */
	public void managerSheet(final WorkGroupPersoninfo personinfo) {
		// Item 0 is always removal. Admins get a second item, which revokes when the target
		// already has role "20" and grants otherwise.
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));
		if (isAdmin) {
			if ("20".equals(personinfo.roles)) {
				menuView.addItems(new String[] {
						Utils.getString(R.string.work_circle_remove_attention),
						Utils.getString(R.string.work_circle_cancel_manager) });
				isGive = false;
			} else {
				menuView.addItems(new String[] {
						Utils.getString(R.string.work_circle_remove_attention),
						Utils.getString(R.string.work_circle_give_manager) });
				isGive = true;
			}
		} else {
			menuView.addItems(new String[] { Utils
					.getString(R.string.work_circle_remove_attention) });
		}

		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					showActionSheet(personinfo.userid);
				} else if (itemPosition == 1) {
					transId = personinfo.userid;
					String userIds = "";
					// The server receives the whole set of "20" ids, so granting and revoking both
					// send a full replacement list.
					if (!isGive) {
						// Revoke: the member is dropped from a copy of assistList, and the rest
						// are sent comma-joined. From [a, b], revoking b sends "a".
						List<String> rest = new ArrayList<String>(assistList);
						for (int i = 0; i < rest.size(); i++) {
							if (personinfo.userid.equalsIgnoreCase(rest
									.get(i))) {
								rest.remove(i);
								break;
							}
						}
						for (int i = 0; i < rest.size(); i++) {
							if (i < rest.size() - 1)
								userIds += rest.get(i) + ",";
							else
								userIds += rest.get(i);
						}
					} else {
						// A grant is refused while assistList already holds more than 2 ids.
						// Otherwise the existing ids plus the new one are sent: [a, b] plus c
						// gives "a,b,c".
						if(assistList.size() > 2)
						{
							showToast("管理员数量超限");
							return;
						}
						for (int i = 0; i < assistList.size(); i++) {
							userIds += assistList.get(i) + ",";
						}
						userIds += personinfo.userid;
					}
					MAWorkGroupManager.groupSetAssstfromnet(
							requestRemoveSuccessHandler, requestErrorHandler,
							circleId, userIds);
					showProgressBar();
				}
				// The menu is dismissed after every item, including the refused grant, which
				// returns before this line.
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * 移除成员
	 * 
	 * @param removeId
	 */
	private void removeMember(String removeId) {
		// The first row whose userid exactly matches (case-sensitive) is dropped from the main
		// list; in search mode it is also dropped from searchInfo, so both adapters are notified.
		if (!isSearch) {
			for (int i = 0; i < personinfos.size(); i++) {
				if (personinfos.get(i).userid.equals(removeId)) {
					personinfos.remove(i);
					break;
				}
			}
			followMemberAdapter.notifyDataSetChanged();
		} else {
			for (int i = 0; i < personinfos.size(); i++) {
				if (personinfos.get(i).userid.equals(removeId)) {
					personinfos.remove(i);
					break;
				}
			}
			for (int i = 0; i < searchInfo.size(); i++) {
				if (searchInfo.get(i).userid.equals(removeId)) {
					searchInfo.remove(i);
					break;
				}
			}
			followMemberAdapter.notifyDataSetChanged();
			searchAdapter.notifyDataSetChanged();
		}
		hideProgressBar();
	}

	/**
	 * 设置/取消管理员
	 * 
	 * @param removeId
	 */
	private void transAssist(String removeId) {
		// The granted id is added to assistList only after the server confirms. A revoked id is
		// likewise removed from assistList only after the server confirms.
		if (isGive)
			assistList.add(removeId);
		else {
			for (int i = 0; i < assistList.size(); i++) {
				if (removeId.equalsIgnoreCase(assistList.get(i))) {
					assistList.remove(i);
					break;
				}
			}
		}
		// The role is set to "20" for a grant or "10" for a revoke on the first matching row; in
		// search mode the search copy is updated too.
		if (!isSearch) {
			for (int i = 0; i < personinfos.size(); i++) {
				if (personinfos.get(i).userid.equals(removeId)) {
					if (isGive) {
						personinfos.get(i).roles = "20";
					} else {
						personinfos.get(i).roles = "10";
					}
					break;
				}
			}
			followMemberAdapter.notifyDataSetChanged();
		} else {
			for (int i = 0; i < personinfos.size(); i++) {
				if (personinfos.get(i).userid.equals(removeId)) {
					if (isGive) {
						personinfos.get(i).roles = "20";
					} else {
						personinfos.get(i).roles = "10";
					}
					break;
				}
			}
			for (int i = 0; i < searchInfo.size(); i++) {
				if (searchInfo.get(i).userid.equals(removeId)) {
					if (isGive) {
						searchInfo.get(i).roles = "20";
					} else {
						searchInfo.get(i).roles = "10";
					}
					break;
				}
			}
			followMemberAdapter.notifyDataSetChanged();
			searchAdapter.notifyDataSetChanged();
		}
		hideProgressBar();
	}

	/**
	 * Load-more for the main list. It passes searchDate, which is empty whenever the main list is
	 * showing.
	 */
	private class MyXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			if (hasMore) {
				// While a request is in flight, another pull is ignored and this listener does not
				// stop the footer.
				if (onLoadMoreComplete) {
					MAWorkGroupManager.getGroupFollowusersfromnet(
							requestAddSuccessHandler, requestErrorHandler,
							searchDate, loadSize, personTs, circleId);
					onLoadMoreComplete = false;
					loadMoreIsSearch = false;
				}
			} else {
				showToast(Utils
						.getString(R.string.contact_search_no_more));
				personContact.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * Load-more for the search list. It uses searchTs and marks the request so the add handler
	 * appends to searchInfo.
	 */
	private class searchXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			if (searchHasMore) {
				if (onLoadMoreComplete) {
					MAWorkGroupManager.getGroupFollowusersfromnet(
							requestAddSuccessHandler, requestErrorHandler,
							searchDate, loadSize, searchTs, circleId);
					onLoadMoreComplete = false;
					loadMoreIsSearch = true;
				}
			} else {
				showToast(Utils
						.getString(R.string.contact_search_no_more));
				searchContact.setPullLoadEnable(false);
			}
		}
	}

	@Override
	public void finish() {
		// Only confirmed changes produce RESULT_OK; otherwise no result is set here.
		if (isChange)
			setResult(RESULT_OK);
		super.finish();
	}

	private void deleteMyInfo() {
		String myId = Global.getInstance().getPersonInfo().getAccount();
		// searchAdapter is created only when a search returns rows, so it is touched only in
		// search mode. Matching by account ignores case, unlike removeMember.
		if (isSearch) {
			for (int i = 0; i < searchInfo.size(); i++) {
				if (myId.equalsIgnoreCase(searchInfo.get(i).userid)) {
					searchInfo.remove(i);
					break;
				}
			}
			searchAdapter.isAdmin(false);
			searchAdapter.notifyDataSetChanged();
		}
		for (int i = 0; i < personinfos.size(); i++) {
			if (myId.equalsIgnoreCase(personinfos.get(i).userid)) {
				personinfos.remove(i);
				break;
			}
		}

		followMemberAdapter.isAdmin(false);
		followMemberAdapter.notifyDataSetChanged();
	}

	private void refressAdapter() {
		// Turns off admin mode in the adapters without removing any rows; the search adapter is
		// skipped outside search mode, as in deleteMyInfo.
		if (isSearch) {
			searchAdapter.isAdmin(false);
			searchAdapter.notifyDataSetChanged();
		}
		followMemberAdapter.isAdmin(false);
		followMemberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_TRANSFER_ADMIN:
			// After a handover, the new administrator id is stored, isAdmin is cleared, and the
			// current user's follow is cancelled; the cancel handlers then update the lists.
			if (resultCode == RESULT_OK && null != data) {
				showProgressBar();

				adminId = data.getStringExtra("trans_id");
				circleInfo.setAdministrator(adminId);
				isAdmin = false;
				isChange = true;
				MAWorkGroupManager.groupCancelFollowfromnet(
						requestCancleFollowSuccessHandler,
						requestCancleFollowErrorHandler, circleId);
			}
			break;
		default:
			break;
		}
	}
}
