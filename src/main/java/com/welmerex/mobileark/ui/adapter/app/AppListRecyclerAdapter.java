/*
 * Binds the app store list rows, and one adapter serves both a RecyclerView and a ListView. Row
 * data come from the AppManager singleton, filtered by the app type given to the constructor. Each
 * bind first loads the icon and fills in the name, install count, size and stars. It then picks
 * the action button state. A locally known app goes through a version check to an open, uninstall
 * or update button. Any other app goes through the download manager's records to a download,
 * continue, wait, progress or install button. The constructor registers observers on AppManager
 * and AppDownloadManager that redraw the whole list, and onDetach must be called to remove them.
 */
package com.welmerex.mobileark.ui.adapter.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welmerex.Logger.Log;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppDBUtil;
import com.welmerex.mobileark.biz.app.AppDownloadBiz;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.manager.TaskObserver;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.pad.fragment.app.AppStoreListPadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.HoloCircularProgressBar;
import com.welmerex.mobileark.ui.widget.RoundImageView;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * 应用列表适配器，也可作为ListView的适配器
 * 包含了动画
 * 自定义绑定数据
 */
public class AppListRecyclerAdapter extends RecyclerView.Adapter<AppListRecyclerAdapter.SmartViewHolder> implements ListAdapter, DetachAdapter, AdapterView.OnItemClickListener {
    /**
     * Tag used by the Log.d calls in doDownloadAction and installCompleted.
     */
    private static final String TAG = "AppListRecyclerAdapter";
    private LayoutInflater inflate;

    /**
     * Passed to AppManager.size and AppManager.get so the adapter only counts and shows apps of
     * this type; the constructor always overwrites the default 2.
     */
    private short mApptype = 2; // 应用类型
    /**
     * Highest position that has already faded in; -1 means none has, so position 0 still animates.
     * refresh resets it.
     */
    private int mLastPosition = -1; // 最后一个的位置
    // 是否开启动画
    private boolean mOpenAnimationEnable = true;
    // 应用管理类
    private AppManager mWidgetManager;
    private AppDownloadManager appDownManager;
    private MyDataSetObserver mObserver;
    private MyAppDataObserver mAppObserver;
    private Context mContext;

    /**
     * The observers are registered here, so the managers keep a reference to this adapter until
     * onDetach runs. ispad is read once here and fixes the row layout for the adapter's whole
     * life.
     */
    public AppListRecyclerAdapter(Activity activity, short mApptype) {
        // RecyclerView.Adapter's getItemId and final hasStableIds also satisfy ListAdapter's
        // methods of the same names, so a ListView sees id -1 (NO_ID) and no stable ids.
        setHasStableIds(false);
        mContext = activity;
        this.mApptype = mApptype;
        inflate = LayoutInflater.from(mContext);
        mWidgetManager = AppManager.getInstance();
        appDownManager = AppDownloadManager.getInstance();
        mObserver = new MyDataSetObserver();
        mAppObserver = new MyAppDataObserver();
        mWidgetManager.addObserver(mAppObserver);
        appDownManager.addObserver(mObserver);
        ispad = ActivityUtil.isPad(mContext);
    }
    /**
     * 添加动画
     *
     * @param holder
     * @param postion
     */
    private void addAnimate(SmartViewHolder holder, int postion) {
        // Only rows beyond the furthest one seen fade in. With mLastPosition at 5, scrolling back
        // to row 3 shows no fade, while row 6 fades in and becomes the new mark.
        if (mOpenAnimationEnable && mLastPosition < postion) {
            holder.itemView.setAlpha(0);
            holder.itemView.animate().alpha(1).start();
            mLastPosition = postion;
        }
    }

    /**
     * Set in the constructor; chooses between the pad and phone row layouts in onCreateViewHolder.
     */
    private boolean ispad ;
    /**
     * 创建视图
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView and ListView add the row themselves. The
        // adapter is passed in as the holder's item click listener.
        return new SmartViewHolder(inflate.inflate(ispad?R.layout.mobark_pad_item_applist:R.layout.mobark_item_applist, parent, false), this);
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(SmartViewHolder holder, int position) {
        // A position at or past getItemCount passes null instead of calling getItem.
        onBindViewHolder(holder, position < getItemCount() ? getItem(position) : null, position);
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param appItem
     * @param position
     */
    protected void onBindViewHolder(SmartViewHolder holder, final AppDataInfo appItem, final int position) {

        // An empty artworkurl loads the default drawable directly, and a failed URL load falls
        // back to the same drawable. DiskCacheStrategy.SOURCE caches the downloaded original
        // rather than resized copies.
        Glide.with(mContext)
                .load(StringUtils.isNotEmpty(appItem.artworkurl) ? Global.getInstance().getImageUrl(appItem.artworkurl) : R.drawable.mobark_work_app_default)
                .error(R.drawable.mobark_work_app_default)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.mobark_app_logo)
        ;

        String name = appItem.name_;
        if (name != null)
            holder.mobark_app_name.setText(name);

        // The size line reads "<count><installed label>  |  <size>"; for example, count 12 and
        // size "3.5MB" give "12" + label + "  |  3.5MB". A null installedCount shows "0", and an
        // empty size drops the separator.
        if (appItem.installedCount != null) {
            if (appItem.appSizeDescription_.length() > 0)
                holder.mobark_app_size.setText(appItem.installedCount
                        + Utils.getString(R.string.app_installed_count)
                        + "  |  " + appItem.appSizeDescription_);
            else
                holder.mobark_app_size.setText(appItem.installedCount
                        + Utils.getString(R.string.app_installed_count));
        } else {
            if (appItem.appSizeDescription_.length() > 0)
                holder.mobark_app_size.setText("0"
                        + Utils.getString(R.string.app_installed_count)
                        + "  |  " + appItem.appSizeDescription_);
            else
                holder.mobark_app_size.setText("0"
                        + Utils.getString(R.string.app_installed_count));
        }

        // Re-enabled on every bind because holders are recycled between rows in different states.
        holder.mobark_app_btnlayout.setClickable(true);

        // 星级
        int cont = Utils.parseToInt(appItem.starnumber, 0);
        holder.mobark_app_star.setProgress(cont);

        // Looks up the locally held record for this app. A non-null result sends the row to the
        // installed branch; null sends it to the download branch.
        AppDataInfo appItemInfo = mWidgetManager.getAppByAppInfo(appItem);

        // Shown by default; the progress paths later hide it while a download is drawing.
        holder.mobark_app_btnborder.setVisibility(View.VISIBLE);

        if (appItemInfo != null)// 本地已有该应用信息，为null时走下载流程
        {
            // An app found locally starts with no progress ring; doRefreshProgress in
            // installCompleted may show it again for an update download.
            holder.mobark_app_progress.setVisibility(View.GONE);

            installCompleted(appItemInfo, appItem, holder, position);

        } else {
            /**
             * 下载操作
             */
            doDownloadAction(holder, appItem);
        }

    }

    /**
     * Also backs the ListView getCount and isEmpty, so both widgets see the same per-type count.
     */
    @Override
    public int getItemCount() {
        return mWidgetManager.size(mApptype);
    }

    @Override
    public void onViewAttachedToWindow(SmartViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // RecyclerView rows fade in here when attached; the ListView path calls addAnimate from
        // getView instead.
        addAnimate(holder, holder.getLayoutPosition());
    }
    /**
     * 刷新数据
     */
    public AppListRecyclerAdapter refresh(Collection<AppDataInfo> collection) {

        // After the redraw request, the mark is reset so every row fades in again on its next
        // attach.
        notifyDataSetChanged();
        mLastPosition = -1;

        return this;

    }

    /**
     * 加入数据
     *
     * @param collection
     * @return
     */
    public AppListRecyclerAdapter loadmore(Collection<AppDataInfo> collection) {

        // Keeps mLastPosition, so only rows further down than any seen so far fade in.
        notifyDataSetChanged();

        return this;

    }

    /**
     * Every row is enabled, so a ListView treats all rows as clickable and has no separators.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * ListView path: a recycled convertView carries its holder in its tag; a new one is built
     * through onCreateViewHolder and tagged. Binding and animation then reuse the RecyclerView
     * code.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SmartViewHolder holder = null;
        if (convertView != null) {
            holder = (SmartViewHolder) convertView.getTag();
        } else {
            holder = onCreateViewHolder(parent, getItemViewType(position));
            convertView = holder.itemView;
            convertView.setTag(holder);

        }
        onBindViewHolder(holder, position);
        addAnimate(holder, position);
        return convertView;
    }


    /**
     * Observers that a ListView registers are not stored; the notify calls in this class go to
     * RecyclerView's own observer list.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return getItemCount();
    }


    /**
     * A single view type means every convertView has the same layout, so the holder cast in
     * getView holds.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * 获得listitem实体
     *
     * @param position
     * @return
     */
    @Override
    public AppDataInfo getItem(int position) {
        // Resolves the position within the list of apps of mApptype held by AppManager.
        return mWidgetManager.get(position, mApptype);
    }
    /**
     * 获取指定应用下载状态并赋值
     *
     * @param vh
     * @param appItem
     */
    private void doDownloadAction(SmartViewHolder vh, AppDataInfo appItem) {
        // Looks up the stored download record for this app by id and type; null means the app was
        // never queued.
        final AppDownloadItem app = appDownManager.searchDownloadedAppById(
                mContext, appItem.appid_, appItem.apptype);
        if (app != null) {
            // A failed or suspended download shows "continue", the start icon and the saved
            // progress ring.
            if (app.getDownloadState() == DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL
                    || app.getDownloadState() == DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
                // 可继续下载
                vh.mobark_app_state.setText(R.string.app_continue);
                vh.mobark_app_btn.setImageResource(R.drawable.mobark_work_start);
                vh.mobark_app_progress.setVisibility(View.VISIBLE);
                vh.mobark_app_btnborder
                        .setOutsideColor(mContext.getResources().getColor(
                                R.color.m_changestyle_workspace_circular_color));
                vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
                // The fraction of bytes done: 350 of 1000 gives 0.35, which Utils.round brings to
                // two decimals. A record with no total shows a fixed 0.20.
                if (app.getProgressCount() > 0) {
                    float fraction = (float) app.getCurrentProgress()
                            / app.getProgressCount();
                    float progress = (float) Utils.round(fraction, 2, 1);
                    Log.d(TAG, "" + progress);
                    vh.mobark_app_progress.setProgress(progress);
                } else {
                    vh.mobark_app_progress.setProgress((float) 0.20);
                }
                vh.mobark_app_btnlayout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                // Resumes the download, marks it as waiting in the database, then
                                // rescans the stored downloads so the manager's list matches. The
                                // observers then redraw the rows.
                                AppBiz.continueDownloadApp(mContext, app, true, true);
                                AppDBUtil.getInstance().getDatabaseInstance()
                                        .waintAppDownload(app.getAppid_(),
                                                app.getApptype());
                                AppDownloadManager.getInstance()
                                        .searchDownloadedApp(mContext);
                            }
                        });
            } else {
                // 等待下载
                // A running download (7 or 2) then draws its progress over this look.
                vh.mobark_app_state.setText(R.string.app_wait);
                vh.mobark_app_btn.setImageResource(R.drawable.mobark_work_download);
                vh.mobark_app_btnborder
                        .setOutsideColor(mContext.getResources().getColor(
                                R.color.m_changestyle_workspace_circular_color));
                // In the waiting look, a tap pauses the queued download.
                vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        AppDownloadBiz.pauseAppDownload(app, mContext);
                    }
                });
                // Only a started or running download looks for a live task; any other state hides
                // the ring and keeps the border.
                if (app.getDownloadState() == DOWNLOAD_STATUS.DOWNLOAD_STATE_START
                        || app.getDownloadState() == DOWNLOAD_STATUS.DOWNLOAD_STATE_DOWNLOADING) {
                    // 刷新进度条
                    doRefreshProgress(vh, appItem);
                } else {
                    vh.mobark_app_progress.setVisibility(View.GONE);
                    vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // No record at all: a plain download button whose tap queues a new download.
            vh.mobark_app_state.setText(R.string.app_download);
            vh.mobark_app_btn.setImageResource(R.drawable.mobark_work_download);
            vh.mobark_app_btnborder
                    .setOutsideColor(mContext.getResources().getColor(
                            R.color.m_changestyle_workspace_circular_color));
            vh.mobark_app_progress.setVisibility(View.GONE);
            btnOnDownloadListener(appItem, vh);
        }
    }

    /**
     * 刷新进度
     *
     * @param vh
     * @param appItem
     */
    private void doRefreshProgress(SmartViewHolder vh, final AppDataInfo appItem) {
        // Hidden first, so it stays hidden when no live task in the download list matches this
        // app.
        vh.mobark_app_progress.setVisibility(View.GONE);
        ArrayList<AppDownloadItem> downloadingApps = appDownManager.getDownloadList();
        for (final AppDownloadItem info : downloadingApps) {
            // A task matches on both app id and app type, the same pair used by
            // searchDownloadedAppById.
            if (info.getAppid_().equals(appItem.appid_) && info.getApptype().equals(appItem.apptype)) {
                vh.mobark_app_progress.setVisibility(View.VISIBLE);
                vh.mobark_app_btnborder.setVisibility(View.INVISIBLE);
                // A task with a known total shows its fraction, its percentage text and a stop
                // icon whose tap pauses the task. A task with no total shows an empty ring.
                if (info.getProgressCount() > 0) {
                    float fraction = (float) info.getCurrentProgress() / info.getProgressCount();

                    float progress = (float) Utils.round(fraction, 2, 1);
                    vh.mobark_app_progress.setProgress(progress);
                    vh.mobark_app_state.setText(info.getPercentage());
                    vh.mobark_app_btn.setImageResource(R.drawable.mobark_work_stop);
                    vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            AppDownloadBiz.pauseAppDownload(info,
                                    mContext);
                        }
                    });
                } else {
                    vh.mobark_app_progress.setProgress(0);
                }
                // Finished means a nonzero total fully received. The row switches to the install
                // look, and a tap hands the app id and type to Utils.installAndroidApp.
                if (info.getProgressCount() != 0
                        && info.getCurrentProgress() == info
                        .getProgressCount()) {
                    vh.mobark_app_progress.setVisibility(View.GONE);
                    vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
                    vh.mobark_app_state.setText(R.string.app_install);
                    vh.mobark_app_btn
                            .setImageResource(R.drawable.mobark_work_install);
                    vh.mobark_app_btnborder
                            .setOutsideColor(mContext.getResources()
                                    .getColor(R.color.m_app_install));
                    // A non-clickable icon does not consume touches, so taps on it reach the
                    // button layout's listener.
                    vh.mobark_app_btn.setClickable(false);
                    vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Utils.installAndroidApp(appItem.appid_, appItem.apptype, v.getContext());
                        }
                    });
                }
                // Only the first matching task is drawn.
                break;
            }
        }
    }

    /**
     * 安装后
     *
     * @param appItem
     * @param appInfoInServer
     * @param vh
     */
    private void installCompleted(final AppDataInfo appItem,
                                  final AppDataInfo appInfoInServer, SmartViewHolder vh, final int position) {
        // A local record flagged waitInstall shows the install label, but a tap opens the app
        // through Utils.openEmpApp.
        if (appItem.waitInstall) {
            vh.mobark_app_state.setText(R.string.app_install);
            vh.mobark_app_btn.setImageResource(R.drawable.mobark_work_install);
            vh.mobark_app_btnborder.setOutsideColor(mContext.getResources()
                    .getColor(R.color.m_app_install));
            vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.openEmpApp(appItem, v.getContext(), false);
                }
            });
        } else {
            // 判断版本号是否一致
            Log.d(TAG, appItem.version_ + ",s_version:"
                    + appInfoInServer.serversion_);
            // The local version equals the server version, so the button offers uninstall.
            if (appItem.version_.equals(appInfoInServer.serversion_)) {
                doUnInstall(appItem, vh, position);
            } else {
                // Versions differ, but the server marks no update as needed, so the row still
                // offers uninstall.
                if (appInfoInServer.isNotNeedUpdate()) {
                    doUnInstall(appItem, vh, position);
                } else {
                    // Forced and normal updates differ only in the log line; both get the same
                    // update button and dialog.
                    if (appInfoInServer.isForcedUpdate()) {// 强制更新
                        Log.d("AppListAdapter", "强制更新:" + appInfoInServer.appid_);
                    } else {// 更新
                        Log.d("AppListAdapter", "更新:" + appInfoInServer.appid_);
                    }
                    vh.mobark_app_state.setText(R.string.app_update);
                    vh.mobark_app_btn
                            .setImageResource(R.drawable.mobark_work_update);
                    vh.mobark_app_btnborder.setOutsideColor(mContext
                            .getResources().getColor(R.color.m_app_update));
                    vh.mobark_app_btnlayout
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // The dialog's negative button carries the "ok" label and
                                    // starts the update, while the positive button carries
                                    // "cancel" and only closes the dialog.
                                    new CustomDialog.Builder(mContext)
                                            .setIconVisible(false)
                                            .setTitle(R.string.app_update_tip)
                                            .setMessage(
                                                    R.string.app_update_message)
                                            .setNegativeButton(
                                                    R.string.app_update_ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            // The analytics event is tagged with the pad
                                                            // fragment's name or the phone activity's name,
                                                            // depending on the device type.
                                                            MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_UPDATE", UAANickNames.MP_APP_UPDATE,ActivityUtil.isPad(Global.getInstance().getContext())?AppStoreListPadFragment.class.getSimpleName():AppStoreActivity.class.getSimpleName());
                                                            // appItem.$Extends2(appInfoInServer) runs before the
                                                            // download starts, and the download is then
                                                            // requested with isUpdate true.
                                                            appItem.$Extends2(appInfoInServer);
                                                            doDownloadAction(appItem, true);
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setPositiveButton(
                                                    R.string.app_update_cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                }
                            });
                }
                // Runs for every version mismatch, including the no-update branch. A live download
                // task for this app therefore replaces the button with its progress.
                doRefreshProgress(vh, appItem);
            }
        }
    }

    /**
     * The tap uninstalls through the current foreground activity, then redraws the row at the
     * position captured when it was bound.
     */
    private void doUnInstall(final AppDataInfo appItem, SmartViewHolder vh, final int position) {
        vh.mobark_app_state.setText(R.string.app_uninstall);
        vh.mobark_app_btn.setImageResource(R.drawable.mobark_work_unload);
        vh.mobark_app_btnborder.setOutsideColor(mContext.getResources()
                .getColor(R.color.m_app_uninstall));
        vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.uninstallApp(ActivityManager.getScreenManager().currentActivity(), appItem,null, true);

                notifyItemChanged(position);
            }
        });
    }

    /**
     * 下载按钮的操作事件
     *
     * @param appInfoInServer
     * @param vh
     */
    private void btnOnDownloadListener(
            final AppDataInfo appInfoInServer, SmartViewHolder vh) {
        // The tap logs the install event, queues a download with isUpdate false and, inside
        // AppStoreActivity, refreshes the download count badge. The row then updates when the
        // download manager's observer callback fires.
        vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_INSTALL", UAANickNames.MP_APP_INSTALL,ActivityUtil.isPad(Global.getInstance().getContext())?AppStoreListPadFragment.class.getSimpleName():AppStoreActivity.class.getSimpleName());
                doDownloadAction(appInfoInServer, false);
                // 更新下载图标对应的数字
                if (mContext instanceof AppStoreActivity) {
                    AppStoreActivity appStoreAct = (AppStoreActivity) mContext;
                    appStoreAct.refreshDownloadAppNum();
                }
            }
        });
    }

    /**
     * 下载更新操作
     *
     * @param isUpdate
     * @param appItem
     */
    private void doDownloadAction(final AppDataInfo appItem, boolean isUpdate) {
        // Both the new-download and update paths call AppBiz.downloadApp with the same fixed
        // flags; only isUpdate varies.
        AppBiz.downloadApp(appItem, mContext, true, isUpdate, true, true);
    }

    /**
     * Must be called when the list goes away; otherwise both managers keep notifying this adapter
     * and hold its Activity context.
     */
    @Override
    public void onDetach() {
        mWidgetManager.removelObserver(mAppObserver);
        appDownManager.removelObserver(mObserver);
    }

    /**
     * Holder taps arrive here with a null parent. The chosen app goes to AppDetailActivity as the
     * "app" extra, and a null item or negative position does nothing.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        if (position>=0){
            AppDataInfo item = getItem(position);
            if (item !=null){
                Intent it =new Intent(mContext, AppDetailActivity.class);
                it.putExtra("app",item);
                mContext.startActivity(it);
            }
        }
    }

    /**
     * Caches the row's views once per inflated row and turns taps on the whole row into
     * onItemClick calls on the adapter.
     */
    protected static class SmartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mobark_app_logo;
        public TextView mobark_app_name;
        public RatingBar mobark_app_star;
        public TextView mobark_app_size;
        public RoundImageView mobark_app_btnborder;
        public View mobark_app_btnlayout;
        public ImageView mobark_app_btn;
        public TextView mobark_app_state;
        public HoloCircularProgressBar mobark_app_progress;
        private final AdapterView.OnItemClickListener mListener;

        public SmartViewHolder(View itemView, AdapterView.OnItemClickListener mListener) {
            super(itemView);
            mobark_app_logo = (ImageView) itemView.findViewById(R.id.mobark_app_logo);
            mobark_app_name = (TextView) itemView.findViewById(R.id.mobark_app_name);
            mobark_app_star = (RatingBar) itemView.findViewById(R.id.mobark_app_star);
            mobark_app_size = (TextView) itemView.findViewById(R.id.mobark_app_size);
            mobark_app_btnborder = (RoundImageView) itemView.findViewById(R.id.mobark_app_btnborder);
            mobark_app_btnlayout = itemView.findViewById(R.id.mobark_app_btnlayout);
            mobark_app_btn = (ImageView) itemView.findViewById(R.id.mobark_app_btn);
            mobark_app_state = (TextView) itemView.findViewById(R.id.mobark_app_state);
            mobark_app_progress = (HoloCircularProgressBar) itemView.findViewById(R.id.mobark_app_progress);
            itemView.setOnClickListener(this);
            this.mListener = mListener;
            // Rows without a background get the theme's selectableItemBackground for pressed
            // feedback. Padding is saved first because setting a background drawable can replace
            // the view's padding, and restoring it keeps the layout's spacing.
            if (itemView.getBackground() == null) {
                TypedValue typedValue = new TypedValue();
                final Resources.Theme theme = itemView.getContext().getTheme();
                int top = itemView.getPaddingTop();
                int bottom = itemView.getPaddingBottom();
                int left = itemView.getPaddingLeft();
                int right = itemView.getPaddingRight();

                if (theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)) {
                    itemView.setBackgroundResource(typedValue.resourceId);
                }
                itemView.setPadding(left, top, right, bottom);
            }

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition returns -1 while the row is being removed or the data is
                // pending layout, and such taps are dropped. getItemId is -1 since ids are not
                // stable.
                final int position = getAdapterPosition();
                if (position >= 0) {
                    mListener.onItemClick(null, v, position, getItemId());
                }
            }
        }
    }

    /**
     * Receives download task events from AppDownloadManager and redraws the list.
     */
    private class MyDataSetObserver implements TaskObserver {
        private long lastTime = 0;

        @Override
        public void onUpdateProgress(AppDownloadItem task) {
            long currentTime = System.currentTimeMillis();
            // Throttles progress redraws to at most one per 300 ms. Updates at t, t+100 and t+350
            // redraw at t and t+350 only, and a skipped update is not replayed.
            if (currentTime - lastTime > 300) {
                AppListRecyclerAdapter.this.notifyDataSetChanged();
                lastTime = currentTime;
            }
        }

        @Override
        public void onFinishTask(final AppDownloadItem task) {

            // Not throttled, so the final state of a task is always drawn even if its last
            // progress update was skipped.
            AppListRecyclerAdapter.this.notifyDataSetChanged();
        }

        /**
         * A new task changes the number of downloads, so the AppStoreActivity badge is refreshed
         * before the redraw.
         */
        @Override
        public void onNewTask() {
            // 更新下载图标对应的数字
            if (mContext instanceof AppStoreActivity) {
                AppStoreActivity appStoreAct = (AppStoreActivity) mContext;
                appStoreAct.refreshDownloadAppNum();
            }
            AppListRecyclerAdapter.this.notifyDataSetChanged();
        }

    }

    /**
     * Registered on AppManager; any change to or invalidation of the app data redraws every row.
     */
    private class MyAppDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            AppListRecyclerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            AppListRecyclerAdapter.this.notifyDataSetChanged();
        }
    }
}
