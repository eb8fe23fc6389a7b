/*
 * Binds each category row of a list: it shows the category name, hides the top divider only on the
 * first row, and fills the row's nested grid with that category's apps through a new
 * AppCategoryGridViewAdapter. Taps in the grid go to the abstract onItemClickListener that
 * subclasses implement. Long presses give the pressed position to the grid adapter and redraw the
 * grid. Each bind builds a new grid adapter and new listeners.
 */
package com.welmerex.mobileark.ui.adapter

import android.view.View
import android.widget.AdapterView
import android.widget.GridView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmerex.mobileark.net.obj.AppCategoryData
import com.welmerex.mobileark.net.obj.AppDataInfo
import com.welmerex.mplus.R

abstract class AppWorkCategoryAdapter(layoutResId: Int, data: MutableList<AppCategoryData>?) : BaseQuickAdapter<AppCategoryData, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: AppCategoryData?) {
        helper?.setText(R.id.app_module_txt, item?.category)
        val gridView = helper?.getView<GridView>(R.id.app_module_grid)
        val adapter = AppCategoryGridViewAdapter(mContext, item?.appDataList, item?.category)
        val position = helper?.adapterPosition
        val length = mData.size
        if (position == 0) {
            helper?.setVisible(R.id.head_devide_view, false)
        } else {
            helper?.setVisible(R.id.head_devide_view, true)
        }
        gridView?.adapter = adapter
        gridView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (item == null) return
                // A tap at or past the end of the app list gives a null appDataInfo instead of an
                // index error.
                val appDataInfo = if (position >= item.appDataList.size) null else item.appDataList[position]
                val isAdd = AppCategoryGridViewAdapter.DEFALUT_CATEGORY.equals(item.category) || AppCategoryGridViewAdapter.MY_APPLICATION.equals(item.category) || (appDataInfo != null && appDataInfo.isAdd)
                // The last argument is true only for a tap on the last index when the category or
                // the tapped item qualifies. For example, with five apps in MY_APPLICATION, a tap
                // at position 4 passes true and a tap at position 2 passes false.
                onItemClickListener(appDataInfo, position, item.category, isAdd && position == item.appDataList.size - 1)
            }
        }
        gridView?.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                // Returning true consumes the long press, so no tap follows it.
                adapter.longClickPostion = position
                adapter.notifyDataSetChanged()
                return true
            }
        }
    }

    abstract fun onItemClickListener(appDataInfo: AppDataInfo?, position: Int, category: String, isAdd: Boolean)
}
