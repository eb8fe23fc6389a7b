/*
 * Binds a list of application categories to list rows, showing each category's name and a rounded
 * logo loaded through Universal Image Loader. The constructor builds one set of display options
 * that every row reuses. setData and clear replace the backing list. getView inflates a pad or
 * phone row layout once per recycled view, caches its two child views in a ViewHolder tag, and
 * then fills them from the category at that position.
 */
package com.welmerex.mobileark.ui.adapter.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.ApplicationCategory;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class AppCategoryAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context mContext;
    /**
     * The adapter owns this list; setData copies elements into it, so adding to or removing from
     * the caller's list later does not change the rows.
     */
    private ArrayList<ApplicationCategory> fCategoryList = new ArrayList<ApplicationCategory>();


    public AppCategoryAdapter(Context c) {
        this.mContext = c;

        // The same default drawable covers an empty URI, a failed load and the loading state, so a
        // recycled row shows it rather than the previous row's logo while a new image arrives;
        // images are stretched to the view, decoded as RGB_565, cached in memory and on disk, and
        // drawn with corners rounded by 10 pixels.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_work_app_default)
                .showImageOnFail(R.drawable.mobark_work_app_default)
                .showImageOnLoading(R.drawable.mobark_work_app_default)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * This method does not call notifyDataSetChanged, so the caller must do that for the list to
     * redraw.
     */
    public void setData(ArrayList<ApplicationCategory> fCategorylist) {
        fCategoryList.clear();
        fCategoryList.addAll(fCategorylist);
    }

    public void clear() {
        fCategoryList.clear();
    }

    @Override
    public int getCount() {
        return fCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return fCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Rows are inflated only when there is no recycled view, and the holder tag saves repeated
        // findViewById calls on reuse.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The pad or phone layout is chosen at inflate time; both layouts must contain
            // category_name and category_item_logo, or the holder fields are null.
            if (ActivityUtil.isPad(mContext)) {
                convertView = vi.inflate(R.layout.mobark_pad_item_categorylist, null);
            } else {
                convertView = vi.inflate(R.layout.mobark_item_categorylist, null);
            }
            vh = new ViewHolder();
            vh.appc_item_name = (TextView) convertView.findViewById(R.id.category_name);
            vh.appc_item_logo = (ImageView) convertView.findViewById(R.id.category_item_logo);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ApplicationCategory fileCategory = fCategoryList.get(position);
        vh.appc_item_name.setText(fileCategory.getAppcategory());
        String artworkrul = fileCategory.getArtworkrul();
        // StringUtils.isNotEmpty is false for both null and "", so either value takes the fixed
        // drawable URI. displayImage runs in both branches so that a recycled ImageView is always
        // reassigned. Otherwise the artwork path is made into a full URL by Global.
        if(StringUtils.isNotEmpty(artworkrul)){
            imageLoader.displayImage(Global.getInstance()
                    .getImageUrl(artworkrul), vh.appc_item_logo, options);
        }else{
            imageLoader.displayImage("drawable://2130839380", vh.appc_item_logo, options);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView appc_item_name;
        ImageView appc_item_logo;
    }
}
