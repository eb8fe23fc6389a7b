/*
 * Shows one category of apps as a grid, each cell holding an icon, an update or install badge, a
 * download overlay and a delete button. At construction the adapter registers observers with the
 * AppManager and AppDownloadManager singletons, which redraw the grid when apps change or
 * downloads progress; onDetach removes them. getView routes each cell either to the add tile or to
 * displayApp. displayApp loads the icon, sets the badge, and hands downloading apps to
 * MainRefreshProgress. Pause and resume clicks there update the shared GlobalConfig counters, and
 * a "changeOneTimeStatus" broadcast goes out once either counter drops to zero or below.
 */
package com.welmerex.mobileark.ui.adapter

import android.content.Context
import android.content.Intent
import android.database.DataSetObserver
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.welmerex.mobileark.biz.app.AppBiz
import com.welmerex.mobileark.biz.app.AppDownloadBiz
import com.welmerex.mobileark.biz.app.AppDownloadItem
import com.welmerex.mobileark.biz.app.AppUtils
import com.welmerex.mobileark.manager.AppDownloadManager
import com.welmerex.mobileark.manager.AppManager
import com.welmerex.mobileark.manager.TaskObserver
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS
import com.welmerex.mobileark.model.Global
import com.welmerex.mobileark.net.LightHttpClient
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent
import com.welmerex.mobileark.net.obj.AppDataInfo
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp
import com.welmerex.mobileark.ui.adapter.app.AppBaseAdapter
import com.welmerex.mobileark.ui.widget.CirclePercentView
import com.welmerex.mos.contact.config.GlobalConfig
import com.welmerex.mplus.R
import com.welmerex.util.ActivityUtil
import com.welmerex.util.Glide3Utils

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * appDataInfo may be null, which gives an empty grid. category decides whether the last cell is
 * always the add tile or only items flagged isAdd are.
 */
class AppCategoryGridViewAdapter(
        context: Context,
        appDataInfo: List<AppDataInfo>?,
        category: String?
) : AppBaseAdapter() {
    protected var mContext: Context
    /**
     * Null is treated as an empty list by getCount and getItem.
     */
    private var mAppDataInfos: List<AppDataInfo>?
    var longClickPostion = -1
    /**
     * Compared with DEFALUT_CATEGORY and MY_APPLICATION to choose how cells are rendered and
     * whether the delete button can appear.
     */
    private val mCategory: String?
    private val mWidgetManager: AppManager
    /**
     * Kept in a field so onDetach can unregister the same instance that init registered.
     */
    private val mAppObserver: MyAppDataObserver
    private val appDownManager: AppDownloadManager
    /**
     * Also kept for onDetach; it receives download progress, finish and new-task callbacks.
     */
    private val mObserver: MyDataSetObserver
    private var inflater: LayoutInflater
    /**
     * Chooses the cell layout, the page size in setAppDataInfoList and the add-tile drawable.
     */
    private var isPad: Boolean

    //定义一个事件记录下载进度的频次
    private var lastTime: Long = 0

    /**
     * Replaces the data with only the first page of apps and redraws. For example, 20 apps on a
     * pad keep 16, and 5 apps on a phone keep all 5.
     */
    fun setAppDataInfoList(appDataInfoList: List<AppDataInfo>) {

        //将app分页时的数量，平板时默认为16，否则默认为8
        var appPageRange: Int = if (isPad) 16 else 8
        //确保在分页范围不超出app的总个数
        if (appPageRange > appDataInfoList.size) {
            //将appPageRange的值设置为app总数
            appPageRange = appDataInfoList.size
        }
        // appPageRange is never above the list size here, so subList stays in range even for an
        // empty list, where it gives 0 items.
        val subApplist: List<AppDataInfo> = appDataInfoList.subList(0, appPageRange)

        this.mAppDataInfos = subApplist
        this.notifyDataSetChanged()
    }

    /**
     * Reuses the recycled cell's ViewHolder from its tag when one is given. Otherwise it inflates
     * the pad or phone layout and binds all views once.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val appItem = getItem(position)
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater
                    .inflate(if (isPad) R.layout.mobark_pad_item_appgrid else R.layout.mobark_item_appgrid, null)
            holder = ViewHolder()
            view.setTag(holder)
            holder.deskTopGridItemIcon = view.findViewById<View>(R.id.mobark_grid_item_logo) as ImageView
            holder.deskTopGridItemDeleteIcon = view.findViewById<View>(R.id.mobark_grid_item_delete) as ImageView
            holder.deskTopGridItemName = view.findViewById<View>(R.id.mobark_grid_item_name) as TextView
            holder.itemShadow = view.findViewById<View>(R.id.shadow_back_progress) as FrameLayout
            // itemProgress and circlePercent are bound to the same view id, so both refer to one
            // CirclePercentView.
            holder.itemProgress = view.findViewById<View>(R.id.circle_percent_main) as CirclePercentView
            holder.itemPause = view.findViewById<View>(R.id.download_progress_pause) as ImageView
            holder.circlePercent = view.findViewById<View>(R.id.circle_percent_main) as CirclePercentView
            holder.emp_grid_item_u = view.findViewById<View>(R.id.mobark_grid_item_u) as ImageView
            holder.module_grid_item_delete = view.findViewById(R.id.mobark_grid_item_delete)
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // In these two categories the last position is always the add tile, whatever item it
        // holds. With count 5, positions 0 to 3 are apps and 4 is the add tile. In other
        // categories only items whose isAdd is true become add tiles.
        if (DEFALUT_CATEGORY == mCategory || MY_APPLICATION == mCategory) {
            if (position < count - 1) {
                doNormalBiz(holder, appItem, position)
            } else {
                // convertView is null for a freshly inflated cell, so clearAnimation only acts on
                // recycled cells.
                addApplication(holder, convertView)
            }
        } else {
            if (appItem != null && appItem.isAdd) {
                addApplication(holder, convertView)
            } else {
                doNormalBiz(holder, appItem, position)
            }
        }
        return view
    }


    /**
     * 自定义的进度更新函数
     */
    private fun MainRefreshProgress(shadowlayout: FrameLayout?, circlePercent: CirclePercentView, appItem: AppDataInfo, vh: ViewHolder) {
        // Finds the first AppDownloadItem whose appid_ and apptype both match the shown app and
        // sets the overlay from its state, then stops at the break. If nothing matches, the views
        // are left as displayApp set them.
        var listobj = appDownManager.appDownloadedList
        for (info in listobj) {
            if (info !is AppDownloadItem || info.appid_ != appItem.appid_ || info.apptype != appItem.apptype) {
                continue
            }
            //找到了该应用在后台的下载信息
            Log.d("更网", info.appid_ + "以及" + info.downloadState)
            shadowlayout!!.visibility = View.VISIBLE
            // A failed or suspended download shows the pause icon. Clicking resumes it, moves one
            // from the pause count to the continue count, and broadcasts status false once no
            // paused downloads remain by that count.
            if (info.downloadState == DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL || info.downloadState == DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
                //说明当前应用的下载状态是暂停，应显示暂停图标，点击后变成进度
                vh.itemProgress?.visibility = View.GONE
                vh.itemPause?.visibility = View.VISIBLE
                // Each refresh sets a new click listener, replacing the one from the previous bind
                // of this recycled cell.
                shadowlayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View?) {
                        AppBiz.continueDownloadAppNoDataWarning(mContext, info, true, true)
                        vh.itemProgress?.visibility = View.VISIBLE
                        vh.itemPause?.visibility = View.GONE
                        GlobalConfig.InContinueStateNumber++
                        GlobalConfig.InPauseStateNumber--
                        Log.d("一键更新kotlin", "暂停点击变运动，其中继续的有" + GlobalConfig.InContinueStateNumber + "其中暂停的有" + GlobalConfig.InPauseStateNumber)
                        //当暂停中的数量小于等于0的时候发起切换事件
                        if (GlobalConfig.InPauseStateNumber <= 0) {
                            var intent: Intent = Intent()
                            intent.setAction("changeOneTimeStatus")
                            intent.putExtra("status", false)
                            mContext.sendBroadcast(intent)

                            Log.d("一键更新kotlin", "切换为false一键暂停")
                        }
                    }
                })
            } else {
                vh.itemProgress?.visibility = View.VISIBLE
                vh.itemPause?.visibility = View.GONE
                // The progress ratio is currentProgress / progressCount, for example 50 / 100 =
                // 0.5. Below 1, the ring shows percentage with its last character cut off, so
                // "42%" becomes 42. At 1 or more the shadow is hidden instead.
                if (info.progressCount > 0) {
                    val progress = info.currentProgress.toFloat() / info.progressCount
                    Log.d("一键更新", info.name_ + "的更新进度为:" + progress)
                    if (progress >= 1) {
                        Log.d("一键更新", "下载进度到达1，故隐藏灰色背景")
                        //下载完成，直接隐藏
                        vh.itemShadow?.visibility = View.GONE
                    } else {
                        //正在下载过程中，显示进度
                        val ciclep = Integer.parseInt(info.percentage.substring(0, info.percentage.length - 1))
                        circlePercent.setPercent(ciclep)
                    }
                    // Requests a redraw of the ring, and it may be called off the main thread.
                    circlePercent.postInvalidate()
                } else {
                    //没有获取到progressCount时，默认给circlePercent设置1
                    circlePercent.setPercent(1)
                }

                //这里是点击进度按钮让其暂停的操作
                shadowlayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View?) {
                        AppDownloadBiz.pauseAppDownload(info, mContext)
                        vh.itemProgress?.visibility = View.GONE
                        vh.itemPause?.visibility = View.VISIBLE
                        GlobalConfig.InContinueStateNumber--
                        GlobalConfig.InPauseStateNumber++
                        Log.d("一键更新kotlin", "运动点击变暂停，其中继续的有" + GlobalConfig.InContinueStateNumber + "其中暂停的有" + GlobalConfig.InPauseStateNumber)
                        //当继续中的数量小于等于0的时候发起切换事件
                        if (GlobalConfig.InContinueStateNumber <= 0) {
                            var intent: Intent = Intent()
                            intent.setAction("changeOneTimeStatus")
                            intent.putExtra("status", true)
                            mContext.sendBroadcast(intent)
                            Log.d("一键更新kotlin", "切换为true一键继续")

                        }

                    }
                })
            }
            break  //找打之后，直接跳出循环

        }

    }

    /**
     * Turns a cell into the add tile: add icon, "add" label, and both the badge and the delete
     * icon hidden. The shadow and progress views are not touched here.
     */
    private fun addApplication(holder: ViewHolder, convertView: View?) {
        holder.deskTopGridItemIcon
                ?.setImageResource(if (isPad) R.drawable.pad_mplus_appadd else R.drawable.mobark_work_app_add)
        holder.deskTopGridItemDeleteIcon?.visibility = View.GONE
        holder.emp_grid_item_u?.visibility = View.GONE
        holder.deskTopGridItemName?.setText(R.string.app_add)
        convertView?.clearAnimation()
    }

    /**
     * Positions at or beyond the list size, such as position == size, give null instead of
     * throwing.
     */
    override fun getItem(position: Int): AppDataInfo? {
        return if (position < (mAppDataInfos?.size ?: 0)) {
            mAppDataInfos?.get(position)
        } else {
            null
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mAppDataInfos?.size ?: 0
    }

    /**
     * Only delegates to displayApp and is kept as a separate protected step.
     */
    protected fun doNormalBiz(vh: ViewHolder, appItem: AppDataInfo?, position: Int) {
        displayApp(vh, appItem, position)
    }

    /**
     * Binds one app cell in order: icon, badge, download overlay, delete button and name. Each
     * later step may override the visibility an earlier step set.
     */
    protected fun displayApp(vh: ViewHolder, appItem: AppDataInfo?, position: Int) {
        // A null item has no cell to draw, so binding stops here.
        if (appItem == null) {
            throw NullPointerException()
        }

        // Built-in apps use a bundled drawable picked by their kind and never show a badge or
        // delete icon.
        if (appItem.isSelfApp()) {
            // 设置内置应用的默认图标
            val icon = if (appItem.isSelfContactApp()) {
                R.drawable.mobark_txl_icon
            } else if (appItem.isSelfCircleApp()) {
                R.drawable.mobark_qz_icon
            } else {
                R.drawable.mobark_doc_icon
            }
            Glide3Utils.loadBitmap(mContext, vh.deskTopGridItemIcon, icon)
            vh.deskTopGridItemDeleteIcon?.visibility = View.GONE
            vh.emp_grid_item_u?.visibility = View.GONE
        } else {
            // Icon source by priority: the remote artworkurl first, then a local file at icon_,
            // and otherwise ask the server for the image address.
            if (!TextUtils.isEmpty(appItem.artworkurl)) {// 若有头像地址则去加载显示
                Glide3Utils.loadBitmap(
                        mContext, vh.deskTopGridItemIcon, Global.getInstance().getImageUrl(appItem.artworkurl)
                )
            } else {
                val file = File(appItem.icon_)
                if (file.exists()) {
                    Glide3Utils.loadBitmap(
                            mContext, vh.deskTopGridItemIcon, appItem.icon_
                    )
                } else {// 向服务器接口请求头像地址重新保存
                    // The request identifies the app by id, version and type, so the response can
                    // carry its artworkurl.
                    val cReq = CheckAppInfoReqEvent()
                    cReq.appid_ = appItem.appid_
                    cReq.appVersion = appItem.version_
                    cReq.apptype = appItem.apptype

                    val cRsp = CheckAppInfoRsp()
                    LightHttpClient().sendHttpMsg(cReq, cRsp, object : LightHttpClient.HttpClientListener {

                        // On success, a background thread downloads the image and writes it to the
                        // icon_ path. The cell is not redrawn here; the saved file is picked up by
                        // the file-exists branch on a later bind.
                        override fun onReceiveRsp(result: Boolean) {
                            if (!result) return
                            Thread(Runnable {
                                try {
                                val url = Global.getInstance().getImageUrl(cRsp.artworkurl)
                                val httpurlcon: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
                                try {
                                httpurlcon.setRequestMethod("GET")

                                // Only a 200 response is saved. Other codes leave no file, so the
                                // server is asked again on the next bind.
                                if (httpurlcon.getResponseCode() == 200) {
                                    val input = httpurlcon.getInputStream()
                                    try {
                                    // The directory is the part before the last "/", so
                                    // "/a/b/c.png" gives "/a/b", which is created when missing.
                                    val dirPath = appItem.icon_.substring(0, appItem.icon_.lastIndexOf("/"))
                                    val dirFile = File(dirPath)
                                    if (!dirFile.exists()) {
                                        dirFile.mkdirs()

                                    }
                                    val fileDest = File(appItem.icon_)
                                    if (fileDest.exists() == false) {
                                        fileDest.createNewFile()
                                    } else {
                                        // A file with the same name is replaced, so a broken
                                        // earlier icon does not survive.
                                        fileDest.delete()//存在同名文件则删除
                                        fileDest.createNewFile()
                                    }
                                    val fos = FileOutputStream(fileDest)
                                    var temp = ByteArray(1024)
                                    var len = -1

                                    // Copies in 1024-byte chunks. A read or write error is
                                    // logged and the partial file removed, and both streams are
                                    // still closed in finally.
                                    try {
                                        len = input.read(temp)
                                        while (len != -1) {
                                            fos.write(temp, 0, len)
                                            len = input.read(temp)
                                        }
                                    } catch (e: Exception) {
                                        Log.e("error", e.toString())
                                        fileDest.delete()
                                    } finally {
                                        input.close()
                                        fos.close()
                                    }
                                    } finally {
                                        input.close()
                                    }
                                }
                                } finally {
                                    httpurlcon.disconnect()
                                }
                                } catch (e: Exception) {
                                    // Any failure while connecting or writing is only logged, and
                                    // the cell keeps whatever icon it had.
                                    Log.e("error", e.toString())
                                }
                            }).start()

                        }
                    })
                }
            }

            //显示应用更新版本图标
            if (!appItem.hasUpdateVersion && !appItem.waitInstall) {
                vh.emp_grid_item_u?.visibility = View.GONE
            } else {
                // During a one-time update the badge stays hidden, even when an update or install
                // is pending.
                if (appItem.getOneTimeUpdating()) {
                    vh.emp_grid_item_u?.visibility = View.GONE
                } else {
                    // A waiting install takes priority over an available update.
                    if (appItem.waitInstall) {
                        vh.emp_grid_item_u?.setImageResource(R.drawable.mobark_work_install_u)
                        vh.emp_grid_item_u?.visibility = View.VISIBLE
                    } else {
                        vh.emp_grid_item_u?.setImageResource(R.drawable.mobark_work_update_u)
                        // The update badge also needs the global AppManager.hasUpdate flag;
                        // without it the badge stays hidden.
                        if (AppManager.hasUpdate) {
                            vh.emp_grid_item_u?.visibility = View.VISIBLE
                        } else {
                            vh.emp_grid_item_u?.visibility = View.GONE
                            Log.d("swx111", "visible " + appItem)
                        }

                    }
                }
            }

            vh.deskTopGridItemDeleteIcon?.visibility = View.GONE
        }
        // Any exception while checking the download is printed and skipped, so the name and
        // buttons below are still bound.
        try {
            // An app found in the download manager hides its badge and gets the grey shadow before
            // MainRefreshProgress sets the ring or pause icon.
            val appone = AppDownloadManager.getInstance().searchDownloadedAppById(mContext, appItem.appid_, appItem.apptype)
            if (appone != null) {
                //当前应用处在下载中时隐藏右上角的更新图标
                vh.emp_grid_item_u?.visibility = View.GONE
                //如果当前的这个应用正在下载中间的话，要给background添加上灰色的背景
                vh.itemShadow?.visibility = View.VISIBLE
                Log.d("一键更新special", "当前应用" + appone.name_ + "的更新状态为：" + appone.downloadState)
                if (appone.progressCount > 0) {
                    val progress = appone.currentProgress.toFloat() / appone.progressCount
                    Log.d("一键更新special", "在当前下载应用中，进度中" + appone.name_ + "的进度为" + progress)
                }
                //刷新下载进度显示
                MainRefreshProgress(vh.itemShadow ?: throw NullPointerException(), vh.itemProgress ?: throw NullPointerException(), appItem, vh)
                //下载状态为6时移除灰色的阴影
                if (appone.downloadState == DOWNLOAD_STATUS.DOWNLOAD_STATE_SUCCESS) {
                    // This runs after MainRefreshProgress, which makes the shadow visible, so a
                    // finished download ends without a shadow.
                    vh.itemShadow?.visibility = View.GONE
                }
            } else {
                //不在下载中时隐藏灰色的阴影
                vh.itemShadow?.visibility = View.GONE

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //绑定能移除的删除按钮，并设置他的显隐
        if (longClickPostion == position) {
            // The delete button shows only on the long-pressed position and only in the default
            // category.
            if (DEFALUT_CATEGORY == mCategory) {
                vh.module_grid_item_delete?.visibility = View.VISIBLE
            } else {
                vh.module_grid_item_delete?.visibility = View.GONE
            }
        } else {
            vh.module_grid_item_delete?.visibility = View.GONE
        }

        // Tapping delete uninstalls this item through AppUtils. The listener is set on every bind,
        // so a recycled cell always acts on its current app.
        vh.module_grid_item_delete?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 标记为卸载操作
                AppUtils.uninstallApp(mContext, appItem, null, true)
            }
        })

        // A long press on the shadow shows the delete button for any non-null category, unlike the
        // bind rule above. It returns false, so the long click is not consumed.
        vh.itemShadow!!.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(it: View?): Boolean {
                if (mCategory != null) {
                    vh.module_grid_item_delete?.visibility = View.VISIBLE
                }

                return false
            }
        })
        // The name is set last and applies to every app cell.
        vh.deskTopGridItemName?.text = appItem.name_
    }

    /**
     * No position equals -1, so every delete button is hidden on the next bind. Redrawing is left
     * to the caller.
     */
    fun setShowItemDelIcon() {
        longClickPostion = -1
    }

    /**
     * Passes AppManager changes and invalidations straight on as a redraw of this adapter.
     */
    private inner class MyAppDataObserver : DataSetObserver() {
        override fun onChanged() {
            this@AppCategoryGridViewAdapter.notifyDataSetChanged()
        }

        override fun onInvalidated() {
            this@AppCategoryGridViewAdapter.notifyDataSetInvalidated()
        }
    }

    /**
     * Unregisters both observers that init added. Until this runs, the manager singletons keep
     * referencing this adapter and its Context.
     */
    override fun onDetach() {
        super.onDetach()
        mWidgetManager.removelObserver(mAppObserver)
        appDownManager.removelObserver(mObserver)
    }

    /**
     * Turns download events into redraws. Only progress updates are throttled.
     */
    private inner class MyDataSetObserver : TaskObserver {
        override fun onUpdateProgress(task: AppDownloadItem) {
            val currentTime = System.currentTimeMillis()
            // Progress redraws at most once every 300 ms. If the last redraw was at 1000, an
            // update at 1200 is dropped, and one at 1350 redraws and sets lastTime to 1350.
            // lastTime starts at 0, so the first update always redraws.
            if ((currentTime - this@AppCategoryGridViewAdapter.lastTime) > 300) {
                this@AppCategoryGridViewAdapter.notifyDataSetChanged()
                this@AppCategoryGridViewAdapter.lastTime = currentTime
            }
        }

        /**
         * A finished task always redraws, so the cell leaves the throttled progress state right
         * away.
         */
        override fun onFinishTask(task: AppDownloadItem) {
            this@AppCategoryGridViewAdapter.notifyDataSetChanged()
            Log.d("一键更新", "终于下载完了一个")
        }

        /**
         * A new task always redraws so its cell gets the shadow immediately.
         */
        override fun onNewTask() {
            this@AppCategoryGridViewAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Category names compared with mCategory; they must match the category strings the caller
     * passes in.
     */
    companion object {
        val DEFALUT_CATEGORY = "未分类"
        val MY_APPLICATION = "我的应用"
    }

    /**
     * Observers are registered here, so callbacks can trigger redraws from construction until
     * onDetach.
     */
    init {
        mAppDataInfos = appDataInfo
        mContext = context
        mCategory = category
        mWidgetManager = AppManager.getInstance()
        mAppObserver = MyAppDataObserver()
        mWidgetManager.addObserver(mAppObserver)
        appDownManager = AppDownloadManager.getInstance()
        mObserver = MyDataSetObserver()
        appDownManager.addObserver(mObserver)
        // Uses the given Context's inflater for every cell that getView creates.
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        isPad = ActivityUtil.isPad(mContext)
    }
}
