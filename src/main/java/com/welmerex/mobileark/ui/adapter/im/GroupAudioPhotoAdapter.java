/*
 * Builds one view per group member for a photo grid. generateDataView overrides the
 * PhotoGridImageViewAdapter method and inflates a new item layout on every call, without reusing
 * views. It binds a ViewHolder, sets the member's icon text through IMUtil, and loads the photo
 * over it when a URL is present. The image options match the participant list: round display,
 * default icon on empty URL, loading or failure, cached in memory and on disk.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mobileark.ui.widget.grid.PhotoGridImageViewAdapter;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.commons.lang.StringUtils;

public class GroupAudioPhotoAdapter extends PhotoGridImageViewAdapter<IMGroupMemberInfo> {

    private Context mContext;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public GroupAudioPhotoAdapter(Context context) {
        mContext = context;

        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default).showImageOnLoading(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(90)).build();

        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View generateDataView(Context context, IMGroupMemberInfo imGroupMemberInfo) {

        // Inflates with the adapter's stored context, not the context argument, and keeps the
        // holder only locally because the view is never reused.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_photo_list_item,
                null);

        ViewHolder viewHolder = new ViewHolder(convertView);

        IMUtil.setIconText(viewHolder.mPhotoCircleView, imGroupMemberInfo.info);
        boolean hasPhoto = !StringUtils.isEmpty(imGroupMemberInfo.info.mPhoto);
        if (hasPhoto) {
            mImageLoader
                    .displayImage(imGroupMemberInfo.info.mPhoto, viewHolder.mPhotoImageView, mOptions);
        }
        // INVISIBLE rather than GONE keeps the image view's space, so the icon text underneath
        // stays laid out the same.
        viewHolder.mPhotoImageView.setVisibility(hasPhoto ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder {

        @BindView(R.id.photo_circle_view)
        RoundCornerTextView mPhotoCircleView;

        @BindView(R.id.photo_image_view)
        ImageView mPhotoImageView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
