/*
 * Adapts a list of app entries to a drag-reorderable grid, and may add one trailing "add" cell.
 * When mCategory equals the default category label, getCount reports one more cell than the list
 * holds, and that last position renders as the add entry. While the static DragGridView.isDrag
 * flag is set, getView returns cached bitmaps from the grid, keyed by each app key's hash code,
 * and draws the hidden position as a colored placeholder. mHidePosition and mShowPosition are set
 * by the drag callbacks and read on every redraw. Reordering mutates the held list in place, and
 * deletion goes to AppUtils.uninstallApp with this adapter passed along.
 */
package com.welmerex.mobileark.ui.adapter.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.widget.drag.DragGridBaseAdapter;
import com.welmerex.mobileark.ui.widget.drag.DragGridView;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.List;

public class AppGridAdapter extends BaseAdapter implements DragGridBaseAdapter {

    private static final String TAG = AppGridAdapter.class.getSimpleName();
    /**
     * Its hash code stands in for an app key when looking up the add cell's cached drag bitmap. It
     * is built at class load from Global's context, so that context must exist before this class
     * is first touched.
     */
    public static final String ADD_APP_KEY = Global.getInstance().getContext().getPackageName()
            + ".AppGridAdapter.AddIcon";
    /**
     * Category label that enables the trailing add cell. Both constructors compare mCategory to it
     * by equals.
     */
    private static final String DEFALUT_CATEGORY = "未分类";
    private LayoutInflater inflater;
    protected Context mContext;
    private List<AppDataInfo> mAppDataInfos;
    /**
     * Position drawn as a blank placeholder during a drag, or -1 for none. It is set through
     * setHideItem.
     */
    private int mHidePosition = -1;
    /**
     * Position whose delete icon is visible, or -1 for none. survivePosition treats any other
     * value as edit mode.
     */
    private int mShowPosition = -1;
    private DragGridView mDragGridView = null;
    private boolean isPad = false;
    private boolean showAnima = false;
    /**
     * One holder shared by every getView call. Its fields are reassigned from the freshly inflated
     * view on each call, so it carries nothing from one cell to the next.
     */
    final ViewHolder vh = new ViewHolder();
    protected DisplayImageOptions options;
    private String mCategory;

    public AppGridAdapter(Context c, GridView appGrid) {
        // The workbench grid: the installed apps, then the add entry.
        mAppDataInfos = AppManager.getInstance().getInstalledWidgets();
        mCategory = DEFALUT_CATEGORY;
        mContext = c;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDragGridView = (DragGridView) appGrid;

        isPad = ActivityUtil.isPad(mContext);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_work_app_default)
                .showImageOnLoading(R.drawable.mobark_work_app_default)
                .showImageOnFail(R.drawable.mobark_work_app_default)
                .cacheInMemory(true).cacheOnDisk(true).cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedBitmapDisplayer(10)).build();
    }

    /**
     * The list is held by reference, so reorderItems reorders the caller's list directly.
     */
    public AppGridAdapter(Context c, GridView appGrid, String category,
            List<AppDataInfo> mAppDataInfos) {
        this.mAppDataInfos = mAppDataInfos;
        mCategory = category;
        mContext = c;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDragGridView = (DragGridView) appGrid;

        isPad = ActivityUtil.isPad(mContext);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_work_app_default)
                .showImageOnLoading(R.drawable.mobark_work_app_default)
                .showImageOnFail(R.drawable.mobark_work_app_default)
                .cacheInMemory(true).cacheOnDisk(true).cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedBitmapDisplayer(10)).build();
    }

    @Override
    public int getCount() {
        // Example: with 5 apps in the default category the grid has 6 cells and position 5 is the
        // add entry. In any other category it has 5 cells.
        int size = mAppDataInfos.size();
        // 支持未分类
        if (DEFALUT_CATEGORY.equals(mCategory)) {
            size = size + 1;
        }

        return size;
    }

    @Override
    public AppDataInfo getItem(int position) {
        AppDataInfo appItem = null;
        // Any position at or past the list size, such as the add cell, yields null.
        if (position >= mAppDataInfos.size()) {
            appItem = null;
        } else {
            appItem = mAppDataInfos.get(position);
        }
        return appItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        AppDataInfo appItem = getItem(position);
        // isDrag is static on DragGridView, so this branch follows a drag in whichever grid set
        // the flag.
        if (DragGridView.isDrag) {
            /**
             * 拖动的时候获取图片bitmap，并且拖动图标与被拖动对象同尺寸
             */
            Bitmap bitmap = mDragGridView
                    .getViewCacheBitmap(appItem != null ? appItem
                            .getAppkeyHashcode() : ADD_APP_KEY.hashCode());
            // A recycled bitmap is treated the same as no cached bitmap.
            if (null != bitmap && !bitmap.isRecycled()) {
                /**
                 * 取复制的图
                 */
                if (position == mHidePosition) {
                    /**
                     * 被拖动item的位置设置成和拖动样式一样的大小
                     */
                    TextView textView = new TextView(mContext);
                    textView.setLayoutParams(new AbsListView.LayoutParams(bitmap
                            .getWidth(), bitmap.getHeight()));
                    textView
                            .setBackgroundColor(DragGridView.DragViewBGColor);
                    textView.setTag("textView");
                    return textView;
                } else {
                    /**
                     * 和普通item一样的样式
                     */
                    ImageView imageView = new ImageView(mContext);
                    imageView.setImageBitmap(bitmap);
                    imageView.setTag("imageView");
                    imageView.setVisibility(View.VISIBLE);
                    return imageView;
                }
            } else {
                /**
                 * 没有缓存的图
                 */
                if (position == mHidePosition) {
                    /**
                     * View的位置设置成一样的大小
                     */
                    TextView textView = new TextView(mContext);
                    // With no cached bitmap, the placeholder takes its size from the recycled cell
                    // view instead, or fills the column when there is no recycled view.
                    textView.setLayoutParams(convertView != null
                            ? new AbsListView.LayoutParams(convertView.getWidth(), convertView.getHeight())
                            : new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                    AbsListView.LayoutParams.WRAP_CONTENT));
                    textView
                            .setBackgroundColor(DragGridView.DragViewBGColor);
                    textView.setTag("textView");
                    return textView;
                } else {
                    /**
                     * 和普通item一样的样式
                     */
                    view = inflater
                            .inflate(isPad ? R.layout.mobark_pad_item_appgrid
                                    : R.layout.mobark_item_appgrid, null);
                    view.setVisibility(View.VISIBLE);
                }
            }

        } else {
            view = inflater.inflate(!isPad ? R.layout.mobark_item_appgrid
                    : R.layout.mobark_pad_item_appgrid, null);
            // The scale-in plays only on the cell named by setShowItemDelIcon, and only when that
            // call passed anima true.
            if (showAnima && (mShowPosition == position)) {
                addAnimatorToView(view, position);
            }
        }

        vh.deskTopGridItemIcon = (ImageView) view
                .findViewById(R.id.mobark_grid_item_logo);
        vh.deskTopGridItemDeleteIcon = (ImageView) view
                .findViewById(R.id.mobark_grid_item_delete);
        vh.deskTopGridItemName = (TextView) view
                .findViewById(R.id.mobark_grid_item_name);
        vh.emp_grid_item_u = view.findViewById(R.id.mobark_grid_item_u);

        if (DEFALUT_CATEGORY.equals(mCategory)) {

            // Only the last position in the default category is the add cell. Example: a count of
            // 6 binds positions 0 to 4 as apps and position 5 as add.
            if (position < (getCount() - 1)) {
                doNormalBiz(vh, appItem, position);
            } else {
                // 添加入口
                vh.deskTopGridItemIcon.setImageResource(isPad ? R.drawable.pad_mplus_appadd : R.drawable.mobark_work_app_add);
                vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
                vh.emp_grid_item_u.setVisibility(View.GONE);
                vh.deskTopGridItemName.setText(R.string.app_add);
                view.clearAnimation();
            }
        } else {
            doNormalBiz(vh, appItem, position);
        }
        return view;
    }

    /**
     * Subclass hook for binding a regular app cell. The default simply calls displayApp.
     */
    protected void doNormalBiz(ViewHolder vh, AppDataInfo appItem,
            int position) {
        displayApp(vh, appItem, position);
    }

    protected void displayApp(ViewHolder vh, AppDataInfo appItem, int position) {
        if (appItem.isSelfApp()) {
            int logoId = R.drawable.mobark_doc_icon;
            if (appItem.isSelfContactApp()) {
                logoId = R.drawable.mobark_txl_icon;
            } else if (appItem.isSelfCircleApp()) {
                logoId = R.drawable.mobark_qz_icon;
            }

            ImageLoader.getInstance().displayImage("drawable://" + logoId,
                    vh.deskTopGridItemIcon, options);
            vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
            vh.emp_grid_item_u.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(
                    "file://" + appItem.icon_, vh.deskTopGridItemIcon, options);
            // The update marker shows only when the entry has a newer version available.
            if (appItem.hasUpdateVersion) {
                vh.emp_grid_item_u.setVisibility(View.VISIBLE);
            } else {
                vh.emp_grid_item_u.setVisibility(View.GONE);
            }
            // Only the cell at mShowPosition shows the delete icon, and every other app cell hides
            // it.
            if (mShowPosition == position) {
                if (!appItem.isSelfApp()) {
                    vh.deskTopGridItemDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    mShowPosition = -1;
                    vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
                }
            } else {
                vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
            }
        }

        vh.deskTopGridItemName.setText(appItem.name_);
    }

    /**
     * Views looked up in one inflated grid cell.
     */
    private static class ViewHolder {
        ImageView deskTopGridItemIcon;

        ImageView deskTopGridItemDeleteIcon;

        TextView deskTopGridItemName;

        View emp_grid_item_u;
    }

    /**
     * The swaps bubble the moved item step by step, shifting everything in between by one.
     * Example: moving from 1 to 3 in [A,B,C,D] swaps (1,2) to give [A,C,B,D], then (2,3) to give
     * [A,C,D,B]. The final set writes B at index 3, where it already sits. Both positions must lie
     * inside the list, and no redraw is triggered here.
     */
    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        AppDataInfo app = getItem(oldPosition);
        List<AppDataInfo> list = mAppDataInfos;

        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        list.set(newPosition, app);
    }

    @Override
    public void setHideItem(int hidePosition) {
        // Redraws at once so the placeholder moves to the new hidden position.
        mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    /**
     * 设置删除的位置
     */
    @Override
    public void setShowItemDelIcon(int showPosition, boolean notify) {
        // Same as the three-argument form with the scale animation off.
        setShowItemDelIcon(showPosition, notify, false);
    }

    @Override
    public void setShowItemDelIcon(int showPosition, boolean notify,
            boolean anima) {
        mShowPosition = showPosition;
        showAnima = anima;
        // Passing notify false lets the caller change the position without redrawing the grid yet.
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getmShowPosition() {
        return mShowPosition;
    }

    @Override
    public void setDelItem(AppDataInfo appItem) {

        doDeleteAction(appItem);

    }

    private void doDeleteAction(AppDataInfo appItem) {
        // Passes this adapter along together with the entry to remove.
        AppUtils.uninstallApp(mContext, appItem, this, true);
    }

    /**
     * 动画
     */
    private void addAnimatorToView(View convertView, int pos) {
        // Both axes scale together from 1.30 down to 1.00 in 0.05 steps, linearly over 200 ms, so
        // the cell shrinks back to normal size.
        final ObjectAnimator animatorX = ObjectAnimator.ofFloat(convertView,
                "scaleX", 1.30f, 1.25f, 1.20f, 1.15f, 1.10f, 1.05f, 1.00f);

        final ObjectAnimator animatorY = ObjectAnimator.ofFloat(convertView,
                "scaleY", 1.30f, 1.25f, 1.20f, 1.15f, 1.10f, 1.05f, 1.00f);

        final AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animatorX, animatorY);
        animSetXY.setInterpolator(new LinearInterpolator());
        animSetXY.setDuration(200).start();
    }

    /**
     * Whether an item currently shows its delete icon (edit mode).
     * 
     * @return true if a delete position is set
     */
    public boolean survivePosition() {
        // Only -1 counts as no delete position.
        return mShowPosition != -1;
    }
}
