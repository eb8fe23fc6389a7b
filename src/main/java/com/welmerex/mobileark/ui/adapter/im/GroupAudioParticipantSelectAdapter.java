/*
 * Lists group members so the user can pick participants for an audio call, with a name filter and
 * checkbox selection. setParticipantList stores a full copy and a visible copy. setSearchData
 * rebuilds the visible copy from the full one, and getCount, getItem and getView read only the
 * visible copy. Selection is kept in a separate list, so it survives filtering. Every setter calls
 * notifyDataSetChanged so the list redraws, and the member given to setMyselfIMGroupMemberInfo is
 * shown disabled.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GroupAudioParticipantSelectAdapter extends BaseAdapter {

    private Context mContext;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    /**
     * The full list, the currently visible subset and the chosen members; the last is independent
     * of the other two.
     */
    private List<IMGroupMemberInfo> mOriginParticipantList = new ArrayList<>();
    private List<IMGroupMemberInfo> mParticipantList = new ArrayList<>();
    private List<IMGroupMemberInfo> mParticipantSelectedList = new ArrayList<>();

    private IMGroupMemberInfo mMyselfIMGroupMemberInfo;

    private String mSearchData;

    public GroupAudioParticipantSelectAdapter(Context context) {
        mContext = context;

        // A round display with the default icon for an empty URL, during loading and on failure,
        // cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default).showImageOnLoading(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(90)).build();

        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * getView compares rows against this exact reference on each bind, so it should be set before
     * the list is shown.
     */
    public void setMyselfIMGroupMemberInfo(IMGroupMemberInfo myselfIMGroupMemberInfo) {
        mMyselfIMGroupMemberInfo = myselfIMGroupMemberInfo;
    }

    /**
     * Any earlier search text is not reapplied here: the visible list shows every member until
     * setSearchData runs again, and existing selections are kept.
     */
    public void setParticipantList(List<IMGroupMemberInfo> participantList) {
        mOriginParticipantList.clear();
        mOriginParticipantList.addAll(participantList);

        mParticipantList.clear();
        mParticipantList.addAll(participantList);

        notifyDataSetChanged();
    }

    /**
     * contains and remove use IMGroupMemberInfo.equals; selecting an already-selected member
     * returns early without a redraw, and deselecting an absent one is a no-op.
     */
    public void setSelectParticipant(IMGroupMemberInfo imGroupMemberInfo, boolean selected) {
        if (selected) {
            if (mParticipantSelectedList.contains(imGroupMemberInfo)) {
                return;
            }
            mParticipantSelectedList.add(imGroupMemberInfo);
        } else {
            mParticipantSelectedList.remove(imGroupMemberInfo);
        }
        notifyDataSetChanged();
    }

    /**
     * The match is a case-sensitive substring test, so "an" matches "Dan" but not "ANNA"; a null
     * or empty search restores the full list.
     */
    public void setSearchData(String searchData) {
        mSearchData = searchData;

        mParticipantList.clear();

        if (StringUtils.isEmpty(mSearchData)) {
            mParticipantList.addAll(mOriginParticipantList);
        } else {
            for (IMGroupMemberInfo imContactAccountInfo : mOriginParticipantList) {
                if (imContactAccountInfo.info.mName.contains(searchData)) {
                    mParticipantList.add(imContactAccountInfo);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mParticipantList.size();
    }

    @Override
    public Object getItem(int position) {
        return mParticipantList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so the same member gets a different id
        // after a search.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_participant_select_item,
                    null);

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        IMGroupMemberInfo imGroupMemberInfo = mParticipantList.get(position);

        // The icon text is always set; the photo view sits over it and is made visible only when a
        // photo URL exists, and INVISIBLE keeps its space in the layout.
        IMUtil.setIconText(viewHolder.mPhotoCircleView, imGroupMemberInfo.info);

        boolean hasPhoto = !StringUtils.isEmpty(imGroupMemberInfo.info.mPhoto);
        if (hasPhoto) {
            mImageLoader
                    .displayImage(imGroupMemberInfo.info.mPhoto, viewHolder.mPhotoImageView, mOptions);
        }
        viewHolder.mPhotoImageView.setVisibility(hasPhoto ? View.VISIBLE : View.INVISIBLE);

        viewHolder.mNameTextView.setText(imGroupMemberInfo.info.mName);

        // This is a reference comparison: only the exact instance given to
        // setMyselfIMGroupMemberInfo is disabled. Its checkbox state is still read from the selection list.
        if (imGroupMemberInfo == mMyselfIMGroupMemberInfo) {
            viewHolder.mParticipantItemLayout.setEnabled(false);

            viewHolder.mCheckBox.setEnabled(false);
            viewHolder.mCheckBox.setChecked(mParticipantSelectedList.contains(imGroupMemberInfo));
        } else {
            // Enabled state is set in both branches because a recycled row may still be disabled
            // from showing the user's own entry.
            viewHolder.mParticipantItemLayout.setEnabled(true);

            viewHolder.mCheckBox.setEnabled(true);
            viewHolder.mCheckBox.setChecked(mParticipantSelectedList.contains(imGroupMemberInfo));
        }

        return convertView;
    }

    static class ViewHolder {

        @BindView(R.id.participant_item_layout)
        LinearLayout mParticipantItemLayout;

        @BindView(R.id.photo_circle_view)
        RoundCornerTextView mPhotoCircleView;

        @BindView(R.id.photo_image_view)
        ImageView mPhotoImageView;

        @BindView(R.id.check_box)
        CheckBox mCheckBox;

        @BindView(R.id.name_text_view)
        TextView mNameTextView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
