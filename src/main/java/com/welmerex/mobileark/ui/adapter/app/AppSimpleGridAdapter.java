/*
 * Backs a grid of installed apps whose entries live in the shared AppManager singleton rather than
 * in the adapter. The constructor calls loadApps to refill the manager's installed-widget list,
 * and getCount, getItem and getView then read from the manager by position, always passing the
 * selector 1. Because the list is shared, loadApps changes what every other reader of the manager
 * sees. loadApps does not call notifyDataSetChanged, so a caller that reloads later must notify
 * the adapter itself.
 */
package com.welmerex.mobileark.ui.adapter.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;

public class AppSimpleGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private AppManager mAppManager;

    public AppSimpleGridAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAppManager = AppManager.getInstance();
        // Loading here means the first getCount the grid makes already reflects the refreshed
        // list.
        loadApps();
    }

    /**
     * Clears and refills the same list object instead of replacing it, so anyone holding the
     * manager's list sees the new contents; the sort state is then set using the global context,
     * not the adapter's.
     */
    public void loadApps() {
        mAppManager.getInstalledWidgets().clear();
        mAppManager.getInstalledWidgets().addAll(AppUtils.getAllAppDataInfo(false));
        AppManager.initAppsSortState(mAppManager.getInstalledWidgets(), Global.getInstance().getContext());
    }

    @Override
    public int getCount() {
        // getCount and getItem both pass the selector 1, so they index the same collection; if one
        // changes, the other must match or getView can read past the end.
        return mAppManager.size(1);
    }

    @Override
    public Object getItem(int position) {
        return mAppManager.get(position, 1);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not stay attached to an app across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Both the pad and phone layouts must contain all four ids, because the holder looks each
        // one up without checking for null.
        if (null == convertView) {
            if(ActivityUtil.isPad(mContext)) {
                convertView = mLayoutInflater.inflate(R.layout.mobark_pad_item_appgrid, null);
            }else{
                convertView = mLayoutInflater.inflate(R.layout.mobark_item_appgrid, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.mIvLogo = (ImageView) convertView.findViewById(R.id.mobark_grid_item_logo);
            viewHolder.mIvDelete = (ImageView) convertView
                    .findViewById(R.id.mobark_grid_item_delete);
            viewHolder.mIvUpdate = (ImageView) convertView.findViewById(R.id.mobark_grid_item_u);
            viewHolder.mTvName = (TextView) convertView.findViewById(R.id.mobark_grid_item_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // These are hidden on every bind, not only on inflate, because a recycled view may arrive
        // with them visible.
        viewHolder.mIvDelete.setVisibility(View.GONE);
        viewHolder.mIvUpdate.setVisibility(View.GONE);

        AppDataInfo appInfo = mAppManager.get(position, 1);
        viewHolder.mTvName.setText(appInfo.name_);

        if (appInfo.isSelfApp()) {
            viewHolder.mIvLogo.setImageResource(R.drawable.mobark_doc_icon);
        } else {
            // decodeFile returns null when the path is missing or cannot be decoded, which
            // switches to the bundled default icon.
            Bitmap bitmap = BitmapFactory.decodeFile(appInfo.icon_);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mobark_work_app_default);
            }
            if (bitmap != null) {
                viewHolder.mIvLogo.setImageBitmap(bitmap);
            }
        }
        return convertView;
    }

    /**
     * Caches the four view lookups so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        ImageView mIvLogo;
        ImageView mIvDelete;
        ImageView mIvUpdate;
        TextView mTvName;
    }
}
