/*
 * Shows one row for each entry in the download manager's downloaded list. An entry is either an
 * AppDownloadItem (a download) or an AppDataInfo (an app offering install), and the row's label,
 * icon, progress ring and button actions are chosen by that type and by the download state. The
 * constructor registers two observers with the shared AppManager and AppDownloadManager instances,
 * and onDetach removes them. getView binds a ViewHolder through displayView, then through
 * doDownloadAction or doInstallAction, and then sets the cancel/delete, detail and expand
 * handlers. Redraws caused by download progress are throttled to at most one per 300 ms.
 */
package com.welmerex.mobileark.ui.adapter.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppDBUtil;
import com.welmerex.mobileark.biz.app.AppDownloadBiz;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.manager.TaskObserver;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.app.AppDownloadMActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.HoloCircularProgressBar;
import com.welmerex.mobileark.ui.widget.RoundImageView;
import com.welmerex.mplus.R;
import com.welmerex.util.FileUtils;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * App下载列表
 * 
 */
public class AppDownloadListAdapter extends AppBaseAdapter {
	/**
	 * TAG for log
	 */
	private static final String TAG = AppDownloadListAdapter.class
			.getSimpleName();
	/**
	 * 上下文
	 */
	protected Context mContext;
	/**
	 * layout布局maneger
	 */
	protected LayoutInflater inflater;
	/**
	 * 小件管理器
	 */
	private AppManager mWidgetManager;
	/**
	 * 小件下载管理器
	 */
	protected AppDownloadManager appDownManager;
	/**
	 * 数据监听
	 */
	private MyDataSetObserver mObserver;
	/**
	 * widget监听
	 */
	private MyAppDataObserver mAppObserver;
	/**
	 * 图片显示配置项
	 */
	private DisplayImageOptions options;
	/**
	 * 图片imageLoader
	 */
	protected ImageLoader imageLoader;
	/**
	 * 当前的View
	 */
	private View currentClickView;

	/**
	 * Time in milliseconds of the last redraw caused by progress, read and written only by
	 * MyDataSetObserver.onUpdateProgress. It starts at 0, so the first progress update always
	 * redraws.
	 */
	private long lastTime = 0;

	/**
	 * 构造器
	 * 
	 * @param c
	 *            上下文
	 * @param handler
	 *            处理
	 */
	public AppDownloadListAdapter(Context c, Handler handler) {
		this.mContext = c;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWidgetManager = AppManager.getInstance();
		appDownManager = AppDownloadManager.getInstance();
		mObserver = new MyDataSetObserver();
		mAppObserver = new MyAppDataObserver();
		// Both managers hold these observers until onDetach removes them, which keeps this adapter
		// and its context referenced until then.
		mWidgetManager.addObserver(mAppObserver);
		appDownManager.addObserver(mObserver);
		// An empty image URI falls back to the default work icon, and loaded bitmaps are cached in
		// memory and on disk and drawn with rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_work_icon_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// getCount and getItem both read the download manager's state at call time, so the count
		// must match the size of the downloaded list or get(position) can fail.
		return appDownManager.getAppDownloadedListCount();
	}

	@Override
	public Object getItem(int position) {
		return appDownManager.getAppDownloadedList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever entries are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		// The holder is built once per inflated row and kept as its tag. A recycled row may still
		// show another entry's state, so every field and listener is set again below.
		if (view == null) {
			view = inflater
					.inflate(R.layout.mobark_item_appdownloaded, null);
			vh = new ViewHolder();
			vh.mobark_app_list_item = view
					.findViewById(R.id.mobark_app_list_item);
			vh.mobark_app_downlayout = view
					.findViewById(R.id.mobark_app_downlayout);
			vh.arrow_imgview = (ImageView) view
					.findViewById(R.id.arrow_imgview);
			vh.mobark_app_btnborder = (RoundImageView) view
					.findViewById(R.id.mobark_app_btnborder);
			vh.mobark_app_logo = (ImageView) view
					.findViewById(R.id.mobark_app_logo);
			vh.mobark_app_name = (TextView) view
					.findViewById(R.id.mobark_app_name);
			vh.mobark_app_size = (TextView) view
					.findViewById(R.id.mobark_app_size);
			vh.mobark_app_version = (TextView) view
					.findViewById(R.id.mobark_app_version);
			vh.mobark_app_btnlayout = view
					.findViewById(R.id.mobark_app_btnlayout);
			vh.mobark_app_btn = (ImageView) view
					.findViewById(R.id.mobark_app_btn);
			vh.mobark_app_progress = (HoloCircularProgressBar) view
					.findViewById(R.id.mobark_app_progress);
			vh.mobark_app_state = (TextView) view
					.findViewById(R.id.mobark_app_state);
			vh.mobark_canceldownload_btn = (TextView) view
					.findViewById(R.id.mobark_canceldownload_btn);
			vh.mobark_appdetail_btn = (TextView) view
					.findViewById(R.id.mobark_appdetail_btn);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		// Anything that is not an AppDownloadItem is cast to AppDataInfo, so the list may hold
		// only these two types, and any other type would fail the cast.
		final Object obj = appDownManager.getAppDownloadedList().get(position);
		if (obj instanceof AppDownloadItem) {
			final AppDownloadItem appItem = (AppDownloadItem) obj;
			// A download item has only an image source, so its icon goes through as a URL for the
			// image loader, while the AppDataInfo branch passes a drawable loaded from a local
			// file.
			String hrefIcon = Global.getInstance().getImageUrl(
					appItem.getDefaultSrc_());
			displayView(vh, appItem.getName_(), null, hrefIcon,
					appItem.getVersion_(), appItem.getAppSizeDescription_());
			Log.d(TAG,appItem.getName_()+" downloadstate "+appItem.getDownloadState());
			doDownloadAction(vh, appItem);
		} else {
			final AppDataInfo app = (AppDataInfo) obj;
			Drawable icon = FileUtils.getDrawable(app.icon_, mContext);
			displayView(vh, app.name_, icon, null, app.version_,
					app.appSizeDescription_);
			// An AppDataInfo row always shows the install label, the install icon and the border,
			// with the progress ring hidden.
			vh.mobark_app_state.setText(R.string.app_install);
			vh.mobark_app_btn.setImageResource(R.drawable.mobark_work_install);
			vh.mobark_app_btnborder.setOutsideColor(mContext.getResources()
					.getColor(R.color.m_app_install));
			vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
			vh.mobark_app_progress.setVisibility(View.GONE);
			doInstallAction(vh.mobark_app_btnlayout, app);
		}
		// These handlers are set on every bind so that a recycled row acts on its current entry
		// and not on one it showed before.
		doCancelBtnListener(vh.mobark_canceldownload_btn, obj);
		doDetailBtnListener(vh.mobark_appdetail_btn, obj);
		initListener(view);
		return view;
	}

	protected void doDetailBtnListener(TextView mobark_appdetail_btn,
			final Object obj) {
		mobark_appdetail_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// For a download item, the full AppDataInfo is looked up in AppManager by id and
				// type. If none exists, a minimal one is built from the item, with its version
				// going to serversion_ and its default source going to artworkurl.
				AppDataInfo appInfo = null;
				if (obj instanceof AppDownloadItem) {
					AppDownloadItem appItem = (AppDownloadItem) obj;
					appInfo = AppManager.getInstance().getApp(
							appItem.getAppid_(), appItem.getApptype());
					if (appInfo == null) {
						appInfo = new AppDataInfo();
						appInfo.name_ = appItem.getName_();
						appInfo.appid_ = appItem.getAppid_();
						appInfo.serversion_ = appItem.getVersion_();
						appInfo.apptype = appItem.getApptype();
						appInfo.appSizeDescription_ = appItem
								.getAppSizeDescription_();
						appInfo.artworkurl = appItem.getDefaultSrc_();
					}
				} else {
					AppDataInfo app = (AppDataInfo) obj;
					appInfo = app;
				}
				Intent intent = new Intent(mContext, AppDetailActivity.class);
				// putExtra accepts the object only because AppDataInfo is Serializable or
				// Parcelable, and the detail screen reads it back under the key "app".
				intent.putExtra("app", appInfo);
				mContext.startActivity(intent);
			}

		});
	}

	/**
	 * 初始化监听
	 * 
	 * @param view
	 */
	protected void initListener(final View view) {
		// The views are looked up again by id instead of through the holder, and they are captured
		// so that the click acts on this row's own expandable area.
		final View mobark_app_list_item = view
				.findViewById(R.id.mobark_app_list_item);
		final View mobark_app_downlayout = view
				.findViewById(R.id.mobark_app_downlayout);
		final ImageView arrow_imgview = (ImageView) view
				.findViewById(R.id.arrow_imgview);
		mobark_app_list_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each click on the row toggles the action area open or closed, and the arrow
				// flips to match.
				if (mobark_app_downlayout.getVisibility() == View.VISIBLE) {
					arrow_imgview
							.setImageResource(R.drawable.mobark_work_arrow_down);
					mobark_app_downlayout.setVisibility(View.GONE);
				} else {
					arrow_imgview
							.setImageResource(R.drawable.mobark_work_arrow_up);
					mobark_app_downlayout.setVisibility(View.VISIBLE);
				}
				// This makes the list work like an accordion: opening a row collapses the one
				// clicked before it. currentClickView holds a view object, not a position, so
				// after recycling it may belong to a different entry.
				if (currentClickView != null
						&& !currentClickView.equals(view)) {
					View mobark_app_downlayout_current = currentClickView
							.findViewById(R.id.mobark_app_downlayout);
					ImageView arrow_imgview_current = (ImageView) currentClickView
							.findViewById(R.id.arrow_imgview);
					arrow_imgview_current
							.setImageResource(R.drawable.mobark_work_arrow_down);
					mobark_app_downlayout_current.setVisibility(View.GONE);
				}
				// The row just clicked is stored so the next click on another row can collapse it.
				currentClickView = view;
			}
		});
	}

	/**
	 * 下载程序
	 * 
	 * @param vh
	 */
	protected void doDownloadAction(ViewHolder vh, final AppDownloadItem appItem) {
		// A failed or suspended download shows the continue label and the start icon, with the
		// ring showing the saved progress.
		if (appItem.getDownloadState() == DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL
				|| appItem.getDownloadState() == DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
			vh.mobark_app_state.setText(R.string.app_continue);
			vh.mobark_app_btn.setImageResource(R.drawable.mobark_work_start);
			vh.mobark_app_progress.setVisibility(View.VISIBLE);
			vh.mobark_app_btnborder.setOutsideColor(mContext.getResources()
					.getColor(R.color.m_changestyle_workspace_circular_color));
			vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
			if (appItem.getProgressCount() > 0) {
				// The fraction is current progress over total, for example 30 of 120 giving 0.25,
				// passed through Utils.round before it sets the ring.
				float round = (float) Utils.round(
						appItem.getCurrentProgress()
								/ (float) appItem.getProgressCount(), 2, 1);
				vh.mobark_app_progress.setProgress(round);
			} else {
				// If no total is known yet, the ring shows a fixed 0.2 instead of dividing by
				// zero.
				vh.mobark_app_progress.setProgress(0.2f);
			}
			vh.mobark_app_btnlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Continuing first restarts the download, then marks the record as waiting in
					// the database, and then rescans the downloaded list so that row states
					// refresh.
					AppBiz.continueDownloadApp(mContext, appItem, true, true);
					AppDBUtil.getInstance().getDatabaseInstance()
							.waintAppDownload(appItem.getAppid_(),
									appItem.getApptype());
					AppDownloadManager.getInstance().searchDownloadedApp(
							mContext);
				}
			});
		} else if (appItem.getDownloadState() == DOWNLOAD_STATUS.DOWNLOAD_STATE_START
				|| appItem.getDownloadState() == DOWNLOAD_STATUS.DOWNLOAD_STATE_DOWNLOADING) {
			// Rows that are starting or downloading get their look from the live entry in the
			// active download list.
			doRefreshProgress(vh, appItem);
		} else {
			// Any other state shows the waiting label and the download icon, with the ring hidden,
			// and a click pauses the download.
			vh.mobark_app_progress.setVisibility(View.GONE);
			vh.mobark_app_state.setText(R.string.app_wait);
			vh.mobark_app_btn.setImageResource(R.drawable.mobark_work_download);
			vh.mobark_app_btnborder.setOutsideColor(mContext.getResources()
					.getColor(R.color.m_changestyle_workspace_circular_color));
			vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
			vh.mobark_app_btnlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AppDownloadBiz.pauseAppDownload(appItem, mContext);
				}
			});
		}
	}

	/**
	 * 刷新下载进度
	 * 
	 * @param vh
	 *            视图
	 * @param appItem
	 *            小件数据
	 */
	private void doRefreshProgress(ViewHolder vh, final AppDownloadItem appItem) {

		// The row is first drawn as waiting, and these defaults stay only if the item is not found
		// among the active downloads.
		vh.mobark_app_progress.setVisibility(View.GONE);
		vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
		vh.mobark_app_state.setText(R.string.app_wait);
		vh.mobark_app_btn.setImageResource(R.drawable.mobark_work_download);
		vh.mobark_app_btnlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppDownloadBiz.pauseAppDownload(appItem, mContext);
			}
		});
		ArrayList<AppDownloadItem> list = appDownManager.getDownloadList();
		// The live entry is found with equals, and its progress is used instead of the bound
		// item's, which may be stale.
		for (AppDownloadItem info : list) {
			Log.d(TAG,list.size()+","+info.getAppid_());
			if (info.equals(appItem)) {
				vh.mobark_app_progress.setVisibility(View.VISIBLE);
				vh.mobark_app_btnborder.setVisibility(View.INVISIBLE);
				// The percentage text and the stop icon appear only once a total is known. Before
				// that, the ring shows 0 and the waiting label stays.
				if (info.getProgressCount() > 0) {
					float round = (float) Utils.round(
							info.getCurrentProgress()
									/ (float) info.getProgressCount(), 2, 1);
					vh.mobark_app_progress.setProgress(round);
					vh.mobark_app_state.setText(info.getPercentage());
					vh.mobark_app_btn
							.setImageResource(R.drawable.mobark_work_stop);
				} else {
					vh.mobark_app_progress.setProgress(0);
				}
				break;
			}
		}
	}

	/**
	 * 小件安装
	 * 
	 * @param mobark_app_btnlayout
	 * @param app
	 */
	protected void doInstallAction(View mobark_app_btnlayout,
			final AppDataInfo app) {
		// On click, the app is installed by its id and type.
		mobark_app_btnlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.installAndroidApp(app.appid_, app.apptype, mContext);
			}
		});
	}

	/**
	 * 显示view数据
	 * 
	 * @param vh
	 *            viewholder
	 * @param icon
	 *            图标
	 * @param href
	 *            地址
	 * @param appName
	 *            小件名
	 * @param version
	 *            版本
	 * @param size
	 *            size大小
	 */
	protected void displayView(ViewHolder vh, String appName, Drawable icon,
			String href, String version, String size) {
		vh.mobark_app_name.setText(appName);
		// A drawable takes precedence over a URL. With neither, the logo is left untouched, so a
		// recycled row can keep the previous entry's image.
		if (icon == null) {
			if (StringUtils.isNotEmpty(href)) {
				imageLoader.displayImage(href, vh.mobark_app_logo, options);
			}
		} else {
			vh.mobark_app_logo.setImageDrawable(icon);
		}
		if (StringUtils.isNotEmpty(version)) {
			// A version such as "1.2" is shown as "V1.2 | " ahead of the size text, and an empty
			// version clears the field.
			vh.mobark_app_version.setText("V" + version + " | ");
		} else {
			vh.mobark_app_version.setText("");
		}
		vh.mobark_app_size.setText(size);
	}

	protected void doCancelBtnListener(final TextView mobark_canceldownload_btn,
			final Object obj) {
		// A download item gets a cancel button with a confirm dialog, and an AppDataInfo entry
		// gets a delete button instead.
		if (obj instanceof AppDownloadItem) {
			mobark_canceldownload_btn.setCompoundDrawablesWithIntrinsicBounds(
					null,
					mContext.getResources().getDrawable(
							R.drawable.mobark_down_cancel_selector), null, null);
			mobark_canceldownload_btn.setText(R.string.app_download_cancel);
			final AppDownloadItem appItem = (AppDownloadItem) obj;
			mobark_canceldownload_btn
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {

							String hrefIcon = Global.getInstance().getImageUrl(
									appItem.getDefaultSrc_());
							String name = appItem.getName_();
							CustomDialog.Builder customBuilder = new CustomDialog.Builder(
									mContext);
							customBuilder
									.setHrefIcon(hrefIcon)
									.setTitle(name)
									.setMessage(
											R.string.app_download_cancel_message)
									.setNegativeButton(
											R.string.item_ok,
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The confirm action sits in the dialog's negative
													// slot. It cancels the download, redraws this list,
													// refreshes the hosting screen's result when that
													// screen is AppDownloadMActivity, and notifies the
													// download manager's observers.
													AppDownloadBiz
															.cancelAppDownload(
																	appItem,
																	mContext);
													notifyDataSetChanged();
													if (mContext instanceof AppDownloadMActivity) {
														AppDownloadMActivity act = (AppDownloadMActivity) mContext;
														act.refreshResult();
													}
													AppDownloadManager
															.getInstance()
															.notifyObservers();
													dialog.dismiss();
												}
											})
									.setPositiveButton(
											R.string.item_cancel,
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();

						}
					});
		} else {
			final AppDataInfo app = (AppDataInfo) obj;
			mobark_canceldownload_btn.setCompoundDrawablesWithIntrinsicBounds(
					null,
					mContext.getResources().getDrawable(
							R.drawable.mobark_down_delete_selector), null,
					null);
			mobark_canceldownload_btn.setText(R.string.item_delete);
			mobark_canceldownload_btn
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Drawable icon = FileUtils.getDrawable(app.icon_,
									mContext);
							String name = app.name_;
							CustomDialog.Builder customBuilder = new CustomDialog.Builder(
									mContext);
							customBuilder
									.setIcon(icon)
									.setTitle(name)
									.setMessage(R.string.app_delete_message)
									.setNegativeButton(
											R.string.item_ok,
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Confirming removes the app through AppManager and
													// then runs the same refresh sequence as a cancel.
													AppManager.getInstance()
															.removeWidget(app,
																	mContext);
													notifyDataSetChanged();
													if (mContext instanceof AppDownloadMActivity) {
														AppDownloadMActivity act = (AppDownloadMActivity) mContext;
														act.refreshResult();
													}
													AppDownloadManager
															.getInstance()
															.notifyObservers();
													dialog.dismiss();
												}
											})
									.setPositiveButton(
											R.string.item_cancel,
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();
						}
					});
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mWidgetManager.removelObserver(mAppObserver);
		appDownManager.removelObserver(mObserver);
	}

	/**
	 * ViewHolder
	 * 
	 * 
	 */
	public class ViewHolder {
		public View mobark_app_list_item;
		public View mobark_app_downlayout;
		public ImageView arrow_imgview;
		public RoundImageView mobark_app_btnborder;
		public ImageView mobark_app_logo;
		public TextView mobark_app_name;
		public TextView mobark_app_size;
		public TextView mobark_app_version;
		public View mobark_app_btnlayout;
		public ImageView mobark_app_btn;
		public HoloCircularProgressBar mobark_app_progress;
		public TextView mobark_app_state;
		public TextView mobark_canceldownload_btn;
		public TextView mobark_appdetail_btn;
	}

	/**
	 * Listens to AppDownloadManager and turns download events into list redraws.
	 */
	private class MyDataSetObserver implements TaskObserver {
		@Override
		public void onUpdateProgress(AppDownloadItem widget) {
			// A redraw happens only if more than 300 ms have passed since the last one. For
			// example, with a redraw at 1000, an update at 1200 is dropped and one at 1301
			// redraws. Dropped updates are not replayed, so the final state depends on later
			// updates or on onFinishTask.
			long currentTime = System.currentTimeMillis();
			if((currentTime-lastTime)>300){
				notifyDataSetChanged();
				lastTime = currentTime;
			}
		}

		@Override
		public void onFinishTask(AppDownloadItem widget) {
			// A finished task always redraws, without the throttle.
			notifyDataSetChanged();
		}

		@Override
		public void onNewTask() {
			// A new task refreshes the hosting screen's result before the list redraws.
			if (mContext instanceof AppDownloadMActivity) {
				AppDownloadMActivity act = (AppDownloadMActivity) mContext;
				act.refreshResult();
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Listens to AppManager for changes to app data.
	 */
	private class MyAppDataObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// The downloaded list is rescanned before the redraw, so the count and entries reflect
			// the changed app data.
			appDownManager.searchDownloadedApp(mContext);
			if (mContext instanceof AppDownloadMActivity) {
				AppDownloadMActivity act = (AppDownloadMActivity) mContext;
				act.refreshResult();
			}
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			// Invalidation is passed straight on to the adapter's own observers.
			notifyDataSetInvalidated();
		}
	}

}
