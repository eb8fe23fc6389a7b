/*
 * Renders contact, group or discussion search results on layout_search_item1. Its getView reuses
 * rows and holders the same way as the contact item. updateViewHodler first cancels any pending
 * image load on the row, then chooses a branch by data type. For contacts it shows a circle header
 * and swaps in the photo once it loads. Groups and discussions share one branch: it draws cached
 * member bitmaps in the nine-grid view when they exist, falls back to a fixed icon otherwise, and
 * shows the member count.
 */
package com.welmerex.mobileark.ui.adapter.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.SpanStringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SearchContentItem extends SearchItem {

    public SearchContentItem(Context context, Object data, View.OnClickListener listener) {
        super(context, data, listener);
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_CONTENT;
    }

    @Override
    public View getView(int position, View convertView) {
        ViewHolder holder;
        // A new row is inflated without a parent and its holder is stored as the tag; a recycled
        // row must have been made here, since its tag is cast to this ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_search_item1, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        updateViewHodler(holder);
        return convertView;
    }

    private void updateViewHodler(final ViewHolder holder) {
        // Cancelling before the switch covers every data type, so a load started for a previous
        // item cannot finish onto this row.
        imageLoader.cancelDisplayTask(holder.searchImageView);
        switch (getDataType()) {
            case ITEM_DATA_CONTACT: {
                EnterDetailInfo contact = (EnterDetailInfo) mObjectData;
                // The count and the nine-grid view belong to group rows, so they are hidden for
                // contacts.
                holder.searchNum.setVisibility(View.INVISIBLE);
                holder.searchCircularImageView.setVisibility(View.INVISIBLE);
                holder.searchImageView.setVisibility(View.INVISIBLE);
                ActivityUtil
                        .setHeader("search", new Node(), (EnterDetailInfo) mObjectData,
                                holder.searchCircleView);
                holder.searchCircleView.setVisibility(View.VISIBLE);
                // With no photo, the image view stays invisible and the circle header is the only
                // avatar.
                if (!TextUtils.isEmpty(contact.mPhoto)) {
                    imageLoader.displayImage(contact.mPhoto, holder.searchImageView, options,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
                                    // Reveals the photo and hides the circle header. This depends
                                    // on the cancel at the top, which stops a stale load from
                                    // changing a row that was re-bound meanwhile.
                                    view.setVisibility(View.VISIBLE);
                                    holder.searchCircleView.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                }
                CharSequence spanTitle = SpanStringUtil
                        .getContactSpannableString("title", contact, mSearchData);
                holder.searchName.setText(spanTitle);
                holder.searchDepartment.setText(contact.full_name);
                holder.searchDepartment.setVisibility(View.VISIBLE);
                break;
            }
            // Discussions and groups both carry GetIMGroupResponse.IMGroupInfo data and are drawn
            // the same way.
            case ITEM_DATA_DISCUSS:
            case ITEM_DATA_GROUP: {
                GetIMGroupResponse.IMGroupInfo group = (GetIMGroupResponse.IMGroupInfo) mObjectData;
                holder.searchImageView.setVisibility(View.INVISIBLE);
                holder.searchCircleView.setVisibility(View.INVISIBLE);
                holder.searchDepartment.setVisibility(View.INVISIBLE);
                // The static map is keyed by group_id; null means no header bitmaps are cached for
                // this group.
                ArrayList<Bitmap> headerBitmaps = IMGroupInfoActivity.groupHeaderHashMap
                        .get(group.group_id);
                if (headerBitmaps != null) {
                    holder.searchCircularImageView.setImageBitmaps(headerBitmaps);
                    holder.searchCircularImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.searchCircularImageView.setVisibility(View.INVISIBLE);
                    holder.searchImageView.setVisibility(View.VISIBLE);
                    holder.searchImageView.setImageResource(R.drawable.mobark_info_icon_qz);
                }
                // The group name is styled with the shared keyword mSearchData.
                CharSequence strContent = SpanStringUtil.getSpanableString(group.name, mSearchData);
                holder.searchName.setText(strContent);
                holder.searchNum.setText(group.count);
                holder.searchNum.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    static class ViewHolder {

        @BindView(R.id.search_image_view)
        ImageView searchImageView;
        @BindView(R.id.search_circle_view)
        RoundCornerTextView searchCircleView;
        @BindView(R.id.search_circular_image_view)
        NineGridImageView searchCircularImageView;
        @BindView(R.id.search_num)
        TextView searchNum;
        @BindView(R.id.search_name)
        TextView searchName;
        @BindView(R.id.search_department)
        TextView searchDepartment;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
