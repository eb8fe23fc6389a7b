/*
 * Binds a short list of app entries to grid cells, showing each app's icon, name, an update or
 * install badge, and a download overlay whose click pauses or resumes that download. The
 * constructor registers two observers. One listens on AppManager and forwards its data set
 * changes. The other listens on AppDownloadManager and refreshes the grid on progress (at most
 * once per 300 ms), on a finished task and on a new task. getView reuses a ViewHolder kept in each
 * cell's tag; entries flagged isAdd are blanked, and the rest go through displayApp, which hands
 * any matching download to MainRefreshProgress. Overlay clicks change the shared pause and
 * continue counters in GlobalConfig and broadcast "changeOneTimeStatus" once either counter drops
 * to zero or below.
 */
package com.welmerex.mobileark.ui.adapter

import android.content.Context
import android.content.Intent
import android.database.DataSetObserver
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.welmerex.mobileark.biz.app.AppBiz
import com.welmerex.mobileark.biz.app.AppDownloadBiz
import com.welmerex.mobileark.biz.app.AppDownloadItem
import com.welmerex.mobileark.manager.AppDownloadManager
import com.welmerex.mobileark.manager.AppManager
import com.welmerex.mobileark.manager.TaskObserver
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS
import com.welmerex.mobileark.net.obj.AppDataInfo
import com.welmerex.mobileark.ui.widget.CirclePercentView
import com.welmerex.mos.contact.config.GlobalConfig
import com.welmerex.mplus.R
import com.welmerex.util.ActivityUtil
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class AppSimpleAdapter(private val mContext: Context) : BaseAdapter() {
    /**
     * Holds at most 16 entries on a tablet or 8 otherwise, as trimmed by setAppDataInfoList.
     */
    private var mAppDataInfoList: List<AppDataInfo> = ArrayList()
    private var isPad = false

    /**
     * Keeps only the head of the given list. For example, 20 entries on a phone keep the first 8,
     * and 5 entries keep all 5. Because subList is a view, later changes to the caller's list show
     * through here.
     */
    fun setAppDataInfoList(appDataInfoList: List<AppDataInfo>) {
        val shownum = if (isPad) 16 else 8
        this.mAppDataInfoList = appDataInfoList.subList(0,if (shownum > appDataInfoList.size) appDataInfoList.size else shownum)
        this.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mAppDataInfoList!!.size
    }

    override fun getItem(position: Int): Any {
        return mAppDataInfoList!![position]
    }

    /**
     * The position doubles as the id, so ids follow list order rather than app identity.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val vh:ViewHolder
        var cv = convertView
        if (cv == null) {
            // Chooses the tablet or phone cell layout from isPad, which init sets before any view
            // is built.
            cv = LayoutInflater.from(mContext).inflate(if (isPad) R.layout.mobark_pad_item_appgrid else R.layout.mobark_item_appgrid,null)
            vh = ViewHolder()
            vh.mMobarkGridItemLogo = cv.findViewById<View>(R.id.mobark_grid_item_logo) as ImageView
            vh.mMobarkGridItemU = cv.findViewById<View>(R.id.mobark_grid_item_u) as ImageView
            vh.mMobarkGridItemDelete = cv.findViewById<View>(R.id.mobark_grid_item_delete) as ImageView
            vh.mMobarkGridItemName = cv.findViewById<View>(R.id.mobark_grid_item_name) as TextView
            vh.ItemShadow = cv.findViewById<View>(R.id.shadow_back_progress) as FrameLayout
            vh.ItemProgress = cv.findViewById<View>(R.id.circle_percent_main) as CirclePercentView
            vh.ItemPause = cv.findViewById<View>(R.id.download_progress_pause) as ImageView

            // Stores the holder on the cell so that recycled views skip the findViewById lookups.
            cv.setTag(vh)
        } else {
            vh = cv.tag as ViewHolder
        }

        val appItem = mAppDataInfoList!![position]
        // The delete icon is hidden on every cell, whatever its entry type.
        vh.mMobarkGridItemDelete!!.setVisibility(View.GONE)
        if (!appItem.isAdd) {
            doNormalBiz(vh, appItem, position)
        } else {
            // Cancels any pending icon load first, so a late image meant for an earlier row cannot
            // land on this recycled placeholder cell.
            ImageLoader.getInstance().cancelDisplayTask(vh.mMobarkGridItemLogo)
            vh.mMobarkGridItemLogo!!.setImageDrawable(null)
            vh.mMobarkGridItemName!!.setText("")
            vh.mMobarkGridItemU!!.setVisibility(View.GONE)
            vh.ItemShadow!!.setVisibility(View.GONE)
            vh.ItemShadow!!.setOnClickListener(null)
        }
        return cv
    }

    private inner class MyAppDataObserver : DataSetObserver() {
        override fun onChanged() {
            this@AppSimpleAdapter.notifyDataSetChanged()
        }

        override fun onInvalidated() {
            this@AppSimpleAdapter.notifyDataSetInvalidated()
        }
    }

    /**
     * Each download event triggers a full grid redraw. Redraws for progress are throttled through
     * lastTime, which this adapter shares across all tasks.
     */
    private inner class MyDataSetObserver : TaskObserver {
        override fun onUpdateProgress(task: AppDownloadItem) {
            val currentTime = System.currentTimeMillis()
            // lastTime starts at 0, so the first progress event always redraws. With lastTime 800,
            // an event at 1000 (200 ms later) is skipped, and one at 1150 (350 ms later) redraws
            // and moves lastTime to 1150.
            if (currentTime - lastTime > 300) {
                notifyDataSetChanged()
                lastTime = currentTime
            }
        }

        override fun onFinishTask(task: AppDownloadItem) {
            notifyDataSetChanged()
            Log.d("一键更新","终于下载完了一个")
        }

        override fun onNewTask() {
            notifyDataSetChanged()
        }
    }

    /**
     * Caches the views of one inflated cell; the fields stay null until getView fills them.
     */
    inner class ViewHolder {
        var mMobarkGridItemLogo: ImageView? = null
        var mMobarkGridItemU: ImageView? = null
        var mMobarkGridItemDelete: ImageView? = null

        var mMobarkGridItemName: TextView? = null

        var ItemProgress: CirclePercentView? = null
        var ItemPause: ImageView? = null
        var ItemShadow: FrameLayout? = null
    }

    protected fun doNormalBiz(vh: ViewHolder, appItem: AppDataInfo, position: Int) {
        displayApp(vh, appItem, position)
    }

    protected fun displayApp(vh: ViewHolder, appItem: AppDataInfo, position: Int) {
        if (appItem.isSelfApp()) {
            val dsId = if (appItem.isSelfContactApp()) {
                R.drawable.mobark_txl_icon
            } else if (appItem.isSelfCircleApp()) {
                R.drawable.mobark_qz_icon
            } else {
                R.drawable.mobark_doc_icon
            }
            ImageLoader.getInstance().displayImage("drawable://$dsId", vh!!.mMobarkGridItemLogo,
                    options)
            vh!!.mMobarkGridItemU!!.setVisibility(View.GONE)
        } else {
            ImageLoader.getInstance().displayImage("file://" + appItem.icon_, vh!!.mMobarkGridItemLogo,
                    options)
            // The badge stays hidden when the app has neither an update nor a pending install, or
            // while a one-time update is running. Otherwise a pending install shows the install
            // badge in preference to the update badge.
            if(!appItem.hasUpdateVersion && !appItem.waitInstall){
                vh.mMobarkGridItemU!!.setVisibility(View.GONE)
            }else {
                if (appItem.getOneTimeUpdating()!!) {
                    //直接跳过不展示内容
                    vh.mMobarkGridItemU!!.setVisibility(View.GONE)
                } else {
                    //有更新才显示，不更新什么都不展示
                    if(appItem.waitInstall){
                        vh.mMobarkGridItemU!!.setImageResource(R.drawable.mobark_work_install_u)
                    }else{
                        vh.mMobarkGridItemU!!.setImageResource(R.drawable.mobark_work_update_u)
                    }
                    vh.mMobarkGridItemU!!.setVisibility(View.VISIBLE)
                }
            }
        }

        //然后，下载状态修改
        vh.ItemShadow!!.setVisibility(View.GONE)
        // Resets the overlay and its listener before the lookup, so a recycled cell does not keep
        // another app's progress or click action.
        vh.ItemShadow!!.setOnClickListener(null)
        // Any exception from the lookup or from MainRefreshProgress, such as a percentage text
        // that fails to parse, is printed and skipped, so the name below is still set.
        try {
            val appone =
                AppDownloadManager.getInstance().searchDownloadedAppById(mContext,appItem.appid_,appItem.apptype)

            //根据下载状态修改控件显示
            if(appone!=null){
                // An existing download record hides the badge and shows the overlay. A record
                // whose state is success hides the overlay again after MainRefreshProgress has
                // run.
                vh.mMobarkGridItemU!!.setVisibility(View.GONE)
                //展示半透明效果&&circle
                vh.ItemShadow!!.setVisibility(View.VISIBLE)
                Log.d("一键更新special","当前应用"+appone.getName_()+"的更新状态为："+appone.getDownloadState())
                if(appone.getProgressCount()>0){
                    // This ratio is only logged; the drawn percent comes from MainRefreshProgress.
                    var per = appone.getCurrentProgress().toFloat()/appone.getProgressCount().toFloat()
                    Log.d("一键更新special","在当前下载应用中，进度中"+appone.getName_()+"的进度为"+per)
                }

                MainRefreshProgress(vh!!.ItemShadow!!, vh!!.ItemProgress!!, appItem,vh!!)
                if(appone.getDownloadState()==DOWNLOAD_STATUS.DOWNLOAD_STATE_SUCCESS){
                    vh!!.ItemShadow!!.setVisibility(View.GONE)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        vh.mMobarkGridItemName!!.setText(appItem.name_)
    }


    /**
     * Finds the first AppDownloadItem with the same appid and apptype. It then shows either a
     * pause icon with a resume click, or the progress circle with a pause click. If nothing
     * matches, the overlay stays as displayApp left it.
     */
    private fun MainRefreshProgress(shadowlayout: FrameLayout, CirclePercent: CirclePercentView, appItem:AppDataInfo,vh:ViewHolder) {
        //遍历找出当前应用对应的下载项


        val listobj = appDownManager.getAppDownloadedList()
        for (info in listobj) {
            if(info is AppDownloadItem&&(info.getAppid_()==appItem.appid_ && info.getApptype()==appItem.apptype)) {

                Log.d("更网",info.getAppid_()+"以及"+info.getDownloadState())

                shadowlayout.setVisibility(View.VISIBLE)

                // A failed download and a suspended one are handled the same way: the pause icon
                // shows, and a click resumes the download.
                if(info.getDownloadState()==DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL||info.getDownloadState()==DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
                    vh?.ItemProgress?.setVisibility(View.GONE)
                    vh?.ItemPause?.setVisibility(View.VISIBLE)
                    shadowlayout?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            AppBiz.continueDownloadAppNoDataWarning(
                                mContext, info,
                                true, true
                            )

                            vh?.ItemProgress?.setVisibility(View.VISIBLE)
                            vh?.ItemPause?.setVisibility(View.GONE)
                            // These counters live in GlobalConfig and are shared with other code,
                            // so every overlay click in every cell shifts the same totals.
                            GlobalConfig.InContinueStateNumber++
                            GlobalConfig.InPauseStateNumber--
                            Log.d("一键更新kotlin","暂停点击变运动，其中继续的有"+GlobalConfig.InContinueStateNumber+"其中暂停的有"+GlobalConfig.InPauseStateNumber)

                            // Once no paused downloads remain by this count, the broadcast sets
                            // the one-time status to false.
                            if(GlobalConfig.InPauseStateNumber<=0){
                                val intent = Intent()
                                intent.setAction("changeOneTimeStatus")
                                intent.putExtra("status", false)
                                mContext.sendBroadcast(intent)
                                Log.d("一键更新kotlin","切换为false一键暂停")
                            }

                        }
                    })


                }else{
                    //设置进度值
                    vh?.ItemProgress?.setVisibility(View.VISIBLE)
                    if(vh?.ItemPause!=null){
                        vh?.ItemPause?.setVisibility(View.GONE)
                    }

                    // A zero total skips the division and draws 1 percent. A ratio of 1 or more
                    // hides the overlay instead of drawing the circle.
                    if (info.getProgressCount() > 0) {
                        val per = info.getCurrentProgress().toFloat() / info.getProgressCount()
                        Log.d("一键更新",info.getName_()+"的更新进度为:"+per)
                        if (per >= 1) {
                            Log.d("一键更新","下载进度到达1，故隐藏灰色背景")
                            vh?.ItemShadow?.setVisibility(View.GONE)
                        } else {
                            // Drops the last character of the percentage text and parses the rest
                            // as an Int; a text of "42%" gives 42.
                            var intl = info.getPercentage().substring(0,info.getPercentage().length-1).toInt()
                            CirclePercent?.setPercent(intl)
                        }
                        CirclePercent?.postInvalidate()
                    } else {
                        CirclePercent?.setPercent(1)
                    }

                    if(shadowlayout!=null){
                        // A click pauses the download, swaps the circle for the pause icon and
                        // moves one count from continue to pause.
                        shadowlayout.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                AppDownloadBiz.pauseAppDownload(info, mContext)
                                vh?.ItemProgress?.setVisibility(View.GONE)
                                vh?.ItemPause?.setVisibility(View.VISIBLE)

                                GlobalConfig.InContinueStateNumber--
                                GlobalConfig.InPauseStateNumber++
                                Log.d("一键更新kotlin","运动点击变暂停，其中继续的有"+GlobalConfig.InContinueStateNumber+"其中暂停的有"+GlobalConfig.InPauseStateNumber)

                                // Once no running downloads remain by this count, the broadcast
                                // sets the one-time status to true.
                                if(GlobalConfig.InContinueStateNumber<=0){
                                    val intent = Intent()
                                    intent.setAction("changeOneTimeStatus")
                                    intent.putExtra("status", true)
                                    mContext.sendBroadcast(intent)
                                    Log.d("一键更新kotlin","切换为true一键继续")
                                }

                            }

                        })
                    }

                }
                // Stops at the first match, so duplicate records for the same app are ignored.
                break
            }
        }

    }

    /**
     * All icon loads share these options: the default app drawable is shown while loading, on
     * failure and for an empty URI, and the corners are rounded with a radius of 10.
     */
    private val options = DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.mobark_work_app_default)
            .showImageOnLoading(R.drawable.mobark_work_app_default)
            .showImageOnFail(R.drawable.mobark_work_app_default).cacheInMemory(true)
            .cacheOnDisk(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(RoundedBitmapDisplayer(10)).build()

    private val mWidgetManager = AppManager.getInstance()
    private val mAppObserver = MyAppDataObserver()

    private val appDownManager = AppDownloadManager.getInstance()
    private val mObserver = MyDataSetObserver()

    /**
     * Time of the last progress-driven redraw, read and written only by MyDataSetObserver.
     */
    private var lastTime: Long = 0

    /**
     * Property initializers run in textual order, so this block must stay below the observer
     * fields. If it were moved above them, addObserver would receive observers that are still
     * null.
     */
    init {
        isPad = ActivityUtil.isPad(mContext)
        mWidgetManager.addObserver(mAppObserver)
        appDownManager.addObserver(mObserver)
    }
}
