/*
 * Keeps one store app's page in step with the server and with local install and download state.
 * onCreate takes the app from the intent or the local app list, binds what it has, registers two
 * observers and asks for details and the first page of comments. Replies arrive in initHandler by
 * msg.what. bindApp fills the fixed parts, and bindAction picks the single button action from the
 * download list and the installed app. The observers call bindAction again on each download or
 * app-list change until onDestroy unregisters them. Comments are paged into an adapter whose rows
 * are copied into a plain layout.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppDownloadBiz;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.manager.TaskObserver;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.app.GetAppDetailsReq;
import com.welmerex.mobileark.net.event.app.GetAppEvaluationEvent;
import com.welmerex.mobileark.net.obj.AppCommentInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.GetAppDetailsRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppEvaluationRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.app.AppCommentsListAdapter;
import com.welmerex.mobileark.ui.widget.HoloCircularProgressBar;
import com.welmerex.mobileark.ui.widget.OverideLinearLayout;
import com.welmerex.mobileark.ui.widget.RoundImageView;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import org.apache.commons.lang.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Details of one store app: icon, name, stars, version and size, the install / update / download
 * button (with the download's progress), pictures, description, update log and the users'
 * comments, with a way to write one. Started with the app itself ("app") or with its "appid" and
 * "apptype"; the server's details (GETAPPDETAILS) and comments (GETAPPEVALUATION) fill the page.
 */
public class AppDetailActivity extends BaseActivity {

	/**
	 * Reply kinds that initHandler compares with msg.what.
	 */
	private static final int DETAIL_RSP = 12289;
	private static final int EVALUATION_RSP = 1016;
	private static final int REQUEST_COMMENT = 1;
	/**
	 * Comments per page; page numbers start at 1.
	 */
	private static final int COMMENT_PAGE_SIZE = 10;

	/**
	 * Null when the page was opened by id for an app missing from the local list, until the
	 * details reply arrives; bindApp is only called once it is set.
	 */
	private AppDataInfo mApp;
	private String mAppId;
	private String mAppType;

	private ImageView mLogo;
	private TextView mName;
	private RatingBar mStar;
	private TextView mInfo;
	private View mBtnLayout;
	private RoundImageView mBtnBorder;
	private ImageView mBtn;
	private TextView mState;
	private HoloCircularProgressBar mProgress;
	private OverideLinearLayout mImages;
	private View mImagesTitle;
	private TextView mDesc;
	private TextView mUpdateLog;
	private LinearLayout mComments;
	private TextView mCommentMore;

	private AppCommentsListAdapter mCommentAdapter;
	/**
	 * Next page to fetch; the "more" link raises it, and page 1 means the list starts over.
	 */
	private int mCommentPage = 1;

	private final DownloadObserver mDownloadObserver = new DownloadObserver();
	private final AppObserver mAppObserver = new AppObserver();
	/**
	 * Time of the last progress redraw, used to allow one per 300 ms; 0 lets the first one
	 * through.
	 */
	private long mLastProgressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_detail);
		Object app = getIntent().getSerializableExtra("app");
		if (app instanceof AppDataInfo) {
			mApp = (AppDataInfo) app;
			mAppId = mApp.appid_;
			mAppType = mApp.apptype;
		} else {
			mAppId = getIntent().getStringExtra("appid");
			mAppType = getIntent().getStringExtra("apptype");
			// Null for an app that is not in the local list.
			mApp = AppManager.getInstance().getApp(mAppId, mAppType);
		}
		mCommentAdapter = new AppCommentsListAdapter(this);
		if (mApp != null) {
			bindApp();
		}
		// Registered before the requests so any later change redraws the button; onDestroy removes
		// both.
		AppManager.getInstance().addObserver(mAppObserver);
		AppDownloadManager.getInstance().addObserver(mDownloadObserver);
		requestDetails();
		requestComments();
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_appdetail);
	}

	/**
	 * bindApp and bindAction write to these views, so they must be found before either runs.
	 */
	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		mLogo = (ImageView) findViewById(R.id.appdetail_logo);
		mName = (TextView) findViewById(R.id.appdetail_name);
		mStar = (RatingBar) findViewById(R.id.appdetail_star);
		mInfo = (TextView) findViewById(R.id.appdetail_info);
		mBtnLayout = findViewById(R.id.mobark_app_btnlayout);
		mBtnBorder = (RoundImageView) findViewById(R.id.mobark_app_btnborder);
		mBtn = (ImageView) findViewById(R.id.mobark_app_btn);
		mState = (TextView) findViewById(R.id.mobark_app_state);
		mProgress = (HoloCircularProgressBar) findViewById(R.id.mobark_app_progress);
		mImages = (OverideLinearLayout) findViewById(R.id.appdetail_images);
		mImagesTitle = findViewById(R.id.appdetail_images_title);
		mDesc = (TextView) findViewById(R.id.appdetail_desc);
		mUpdateLog = (TextView) findViewById(R.id.appdetail_updatelog);
		mComments = (LinearLayout) findViewById(R.id.appdetail_comments);
		mCommentMore = (TextView) findViewById(R.id.appdetail_comment_more);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		findViewById(R.id.appdetail_comment_write).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No comment can be written before the app is known.
				if (mApp == null) {
					return;
				}
				Intent intent = new Intent(AppDetailActivity.this, AppCommentActivity.class);
				intent.putExtra("appInfo", mApp);
				startActivityForResult(intent, REQUEST_COMMENT);
			}
		});
		mCommentMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is raised before the request; its reply adds the comments after those
				// already shown.
				mCommentPage++;
				requestComments();
			}
		});
	}

	private void requestDetails() {
		GetAppDetailsReq req = new GetAppDetailsReq();
		req.setAppid_(mAppId);
		req.setApptype(mAppType);
		// The locally known version is sent, or null when the app is unknown.
		req.setVersion(mApp != null ? mApp.version_ : null);
		showProgressBar();
		sendHttpMsg(req, new GetAppDetailsRsp());
	}

	private void requestComments() {
		GetAppEvaluationEvent req = new GetAppEvaluationEvent();
		req.appid = mAppId;
		req.appType = mAppType;
		// The server version, or an empty string when it is not known.
		req.appversion = mApp != null && mApp.serversion_ != null ? mApp.serversion_ : "";
		req.pageIndex = mCommentPage;
		req.pageSize = COMMENT_PAGE_SIZE;
		sendHttpMsg(req, new GetAppEvaluationRsp());
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case DETAIL_RSP:
			// Only the details request shows the progress bar, so only its reply hides it.
			hideProgressBar();
			if (msg.obj instanceof GetAppDetailsRsp) {
				GetAppDetailsRsp rsp = (GetAppDetailsRsp) msg.obj;
				if (rsp.isOK() && rsp.getAppDetail() != null) {
					AppDataInfo detail = rsp.getAppDetail();
					AppDataInfo local = AppManager.getInstance().getApp(detail.appid_, detail.apptype);
					// The installed version stays the local one; the server's is serversion_.
					if (local != null) {
						detail.version_ = local.version_;
					}
					// The server copy replaces mApp; e.g. installed 1.2 and server 1.3 keep
					// version_ 1.2 beside serversion_ 1.3, which bindAction shows as an update.
					mApp = detail;
					bindApp();
				} else {
					showToast(rsp.getResultmessage());
				}
			}
			break;
		case EVALUATION_RSP:
			if (msg.obj instanceof GetAppEvaluationRsp) {
				GetAppEvaluationRsp rsp = (GetAppEvaluationRsp) msg.obj;
				if (rsp.isOK()) {
					// Page 1 starts the list over; later pages append.
					if (mCommentPage == 1) {
						mCommentAdapter.clearCommentInfos();
					}
					mCommentAdapter.addData(withoutEmpty(rsp.getCommentinfos()));
					// The more link shows only while the reply says more pages exist.
					mCommentMore.setVisibility(rsp.isHasMore() ? View.VISIBLE : View.GONE);
					bindComments();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null list gives an empty list, and null entries are dropped so the adapter only gets real
	 * comments.
	 */
	private static ArrayList<AppCommentInfo> withoutEmpty(ArrayList<AppCommentInfo> list) {
		ArrayList<AppCommentInfo> result = new ArrayList<AppCommentInfo>();
		if (list != null) {
			for (AppCommentInfo info : list) {
				if (info != null) {
					result.add(info);
				}
			}
		}
		return result;
	}

	private void bindApp() {
		// Blank artwork or a failed load falls back to the default icon.
		if (StringUtils.isNotEmpty(mApp.artworkurl)) {
			Glide.with(this).load(Global.getInstance().getImageUrl(mApp.artworkurl))
					.error(R.drawable.mobark_work_app_default).into(mLogo);
		} else {
			mLogo.setImageResource(R.drawable.mobark_work_app_default);
		}
		mName.setText(mApp.name_);
		// Star count read from text, with 0 as the fallback passed to parseToInt.
		mStar.setProgress(Utils.parseToInt(mApp.starnumber, 0));
		StringBuilder info = new StringBuilder();
		// Server version first, installed one otherwise; parts are joined with a bar only between
		// present ones, so version 2.1, size 5MB and no date give "V2.1  |  5MB".
		String version = StringUtils.isNotEmpty(mApp.serversion_) ? mApp.serversion_ : mApp.version_;
		if (StringUtils.isNotEmpty(version)) {
			info.append('V').append(version);
		}
		if (StringUtils.isNotEmpty(mApp.appSizeDescription_)) {
			info.append(info.length() > 0 ? "  |  " : "").append(mApp.appSizeDescription_);
		}
		if (StringUtils.isNotEmpty(mApp.date_)) {
			info.append(info.length() > 0 ? "  |  " : "").append(mApp.date_);
		}
		mInfo.setText(info.toString());
		mDesc.setText(mApp.description_);
		mUpdateLog.setText(mApp.updatelog);
		if (mApp.screenshoturls != null && mApp.screenshoturls.length > 0) {
			// Old pictures are removed first, since bindApp runs again when the details reply
			// arrives.
			mImages.removeAllViews();
			mImages.setImages(new ArrayList<String>(Arrays.asList(mApp.screenshoturls)), this);
			mImagesTitle.setVisibility(View.VISIBLE);
			mImages.setVisibility(View.VISIBLE);
		} else {
			mImagesTitle.setVisibility(View.GONE);
			mImages.setVisibility(View.GONE);
		}
		bindAction();
	}

	private void bindComments() {
		// All rows are rebuilt from the adapter each time, and each row is a new view because no
		// old view is passed in.
		mComments.removeAllViews();
		for (int i = 0; i < mCommentAdapter.getCount(); i++) {
			mComments.addView(mCommentAdapter.getView(i, null, mComments));
		}
	}

	/**
	 * The button follows the app's state: a running or paused download, an installed app with a
	 * newer server version (update), a downloaded Android package (install), an installed app
	 * (remove), or none of these (download).
	 */
	private void bindAction() {
		if (mApp == null) {
			return;
		}
		mProgress.setVisibility(View.GONE);
		mBtnBorder.setVisibility(View.VISIBLE);
		// An unfinished download is checked first and wins over any installed state; only a
		// finished or absent download lets the installed app decide.
		final AppDataInfo local = AppManager.getInstance().getAppByAppInfo(mApp);
		final AppDownloadItem download = AppDownloadManager.getInstance().searchDownloadedAppById(this,
				mApp.appid_, mApp.apptype);
		if (download != null && download.getDownloadState() != DOWNLOAD_STATUS.DOWNLOAD_STATE_SUCCESS) {
			// the downloading list's entry is the one that gets the progress
			int live = AppDownloadManager.getInstance().getDownloadList().indexOf(download);
			bindDownload(live < 0 ? download : AppDownloadManager.getInstance().getItem(live));
		} else if (local == null) {
			showAction(R.string.app_download, R.drawable.mobark_work_download,
					R.color.m_changestyle_workspace_circular_color, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppBiz.downloadApp(mApp, AppDetailActivity.this, true, false, true, true);
						}
					});
		} else if (local.waitInstall) {
			showAction(R.string.app_install, R.drawable.mobark_work_install, R.color.m_app_install,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.installAndroidApp(local.appid_, local.apptype, AppDetailActivity.this);
						}
					});
		} else if (StringUtils.isNotEmpty(mApp.serversion_) && !mApp.serversion_.equals(local.version_)
				&& !mApp.isNotNeedUpdate()) {
			// Any difference between the server and installed version strings counts, not only a
			// higher one: server 1.3 or server 1.1 against installed 1.2 both show update.
			showAction(R.string.app_update, R.drawable.mobark_work_update, R.color.m_app_update,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							local.$Extends2(mApp);
							AppBiz.downloadApp(local, AppDetailActivity.this, true, true, true, true);
						}
					});
		} else {
			showAction(R.string.app_uninstall, R.drawable.mobark_work_unload, R.color.m_app_uninstall,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.uninstallApp(AppDetailActivity.this, local, null, true);
						}
					});
		}
	}

	private void bindDownload(final AppDownloadItem download) {
		int state = download.getDownloadState();
		if (state == DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL || state == DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
			// Paused or failed: continue from where it stopped.
			showAction(R.string.app_continue, R.drawable.mobark_work_start,
					R.color.m_changestyle_workspace_circular_color, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppBiz.continueDownloadApp(AppDetailActivity.this, download, true, true);
						}
					});
			showProgress(download);
		} else if (state == DOWNLOAD_STATUS.DOWNLOAD_STATE_START || state == DOWNLOAD_STATUS.DOWNLOAD_STATE_DOWNLOADING) {
			// Downloading: the ring shows the progress, a tap pauses.
			showAction(0, R.drawable.mobark_work_stop, R.color.m_changestyle_workspace_circular_color,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppDownloadBiz.pauseAppDownload(download, AppDetailActivity.this);
						}
					});
			// Text 0 above leaves the state label alone, so it gets the percentage here; the
			// border is hidden so the ring is seen.
			mState.setText(download.getPercentage());
			mBtnBorder.setVisibility(View.INVISIBLE);
			showProgress(download);
		} else {
			// Any other unfinished state shows wait, and a tap there also pauses.
			showAction(R.string.app_wait, R.drawable.mobark_work_download,
					R.color.m_changestyle_workspace_circular_color, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppDownloadBiz.pauseAppDownload(download, AppDetailActivity.this);
						}
					});
		}
	}

	private void showProgress(AppDownloadItem download) {
		mProgress.setVisibility(View.VISIBLE);
		// Fraction done, e.g. 30 of 120 gives 0.25; a count of 0 gives 0 instead of dividing by
		// zero.
		if (download.getProgressCount() > 0) {
			mProgress.setProgress(download.getCurrentProgress() / (float) download.getProgressCount());
		} else {
			mProgress.setProgress(0f);
		}
	}

	private void showAction(int text, int icon, int color, View.OnClickListener listener) {
		// Text 0 keeps the label's current text.
		if (text != 0) {
			mState.setText(text);
		}
		mBtn.setImageResource(icon);
		mBtnBorder.setOutsideColor(getResources().getColor(color));
		// The listener is replaced on each call, so only the latest state's action runs on a tap.
		mBtnLayout.setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The comment just written is added locally from the "star" and "message" extras and the
		// current time, without asking the server again.
		if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK && data != null) {
			AppCommentInfo mine = new AppCommentInfo();
			mine.setLoginid(Global.getInstance().getPersonInfo().getAccount());
			mine.setStarnumber(data.getStringExtra("star"));
			mine.setCommentinfo(data.getStringExtra("message"));
			mine.setCommenttime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
			mCommentAdapter.addMineData(mine);
			bindComments();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered so download and app-list changes no longer call bindAction on a finished
		// page.
		AppManager.getInstance().removelObserver(mAppObserver);
		AppDownloadManager.getInstance().removelObserver(mDownloadObserver);
		super.onDestroy();
	}

	private class DownloadObserver implements TaskObserver {
		@Override
		public void onUpdateProgress(AppDownloadItem task) {
			long now = System.currentTimeMillis();
			// Progress redraws closer than 300 ms to the last one are dropped: updates at t, t+100
			// and t+350 ms redraw at t and t+350.
			if (now - mLastProgressTime > 300) {
				mLastProgressTime = now;
				bindAction();
			}
		}

		@Override
		public void onFinishTask(AppDownloadItem task) {
			// Finish and new task always redraw, so the final state is never dropped by the
			// throttle.
			bindAction();
		}

		@Override
		public void onNewTask() {
			bindAction();
		}
	}

	private class AppObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Any change in the app list redraws the button.
			bindAction();
		}
	}
}
