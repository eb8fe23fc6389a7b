/*
 * Holds references to the views of one grid item. All nine fields start null, and nothing in this
 * class assigns them.
 */
package com.welmerex.mobileark.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.welmerex.mobileark.ui.widget.CirclePercentView

/**
 * 此类用于临时保持grid中item里的视图
 */
 class ViewHolder
{
    internal var deskTopGridItemIcon: ImageView? = null

    internal var deskTopGridItemName: TextView? = null

    internal var circlePercent: CirclePercentView? = null

    internal var itemProgress: CirclePercentView?= null

    internal var itemPause: ImageView?= null

    internal var itemShadow: FrameLayout?= null

    internal var deskTopGridItemDeleteIcon: ImageView? = null

    internal var emp_grid_item_u: ImageView? = null

    internal var module_grid_item_delete: View? = null

}
