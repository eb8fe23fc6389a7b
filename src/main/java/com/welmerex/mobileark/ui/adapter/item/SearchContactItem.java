/*
 * Renders one search-result row from layout_search_item2 for contact, chat, notice or cloud-file
 * data, using the item's data type to choose the branch and to cast the data object. getView
 * inflates a new row or reuses a recycled one, keeps a ViewHolder in the view's tag, and then lets
 * updateViewHodler set the fields for the current data. Rows are recycled, so each branch sets the
 * visibility of fields that other branches may have changed. Each branch also cancels any pending
 * image load on the shared image view. Contact and chat rows get their avatar from loadPhoto,
 * while notice and file rows show fixed icons.
 */
package com.welmerex.mobileark.ui.adapter.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.SpanStringUtil;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.apache.commons.lang.StringUtils;

public class SearchContactItem extends SearchItem {

    /**
     * The data object must match the type later passed to setDataType, because updateViewHodler
     * casts it without checking. Until setDataType is called, the type stays ITEM_DATA_NONE, so
     * the switch takes its default branch and leaves the row as it was.
     */
    public SearchContactItem(Context context, Object data, View.OnClickListener listener) {
        super(context, data, listener);
    }

    /**
     * Returns ITEM_TYPE_CONTACT (1). A convertView given back to getView must come from this
     * class, because its tag is cast to this ViewHolder.
     */
    @Override
    public int getItemType() {
        return ITEM_TYPE_CONTACT;
    }

    @Override
    public View getView(int position, View convertView) {
        ViewHolder holder;
        // For a fresh row, the layout is inflated without a parent, the holder binds its views
        // once, and the holder is stored as the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_search_item2, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This runs for new and recycled rows alike, because a recycled row still shows the
        // previous item's data.
        updateViewHodler(holder);
        return convertView;
    }

    private void updateViewHodler(ViewHolder holder) {
        switch (getDataType()) {
            case ITEM_DATA_CONTACT: {
                EnterDetailInfo contact = (EnterDetailInfo) mObjectData;
                // INVISIBLE hides the time but keeps its space in the layout, unlike GONE.
                holder.searchTime.setVisibility(View.INVISIBLE);
                loadPhoto(contact, holder);
                // getContactSpannableString is called twice with the shared keyword: with "title"
                // for the name line and with an empty string for the content line.
                CharSequence spanTitle = SpanStringUtil
                        .getContactSpannableString("title", contact, mSearchData);
                holder.searchName.setText(spanTitle);
                CharSequence spanContent = SpanStringUtil
                        .getContactSpannableString("", contact, mSearchData);
                holder.searchContent.setText(spanContent);
                holder.searchDepartment.setText(contact.full_name);
                holder.searchDepartment.setVisibility(View.VISIBLE);
                // File size is shown only for cloud files; every other branch hides it with GONE.
                holder.searchFileSize.setVisibility(View.GONE);
                break;
            }
            case ITEM_DATA_CHAT: {
                EnterDetailInfo chat = (EnterDetailInfo) mObjectData;
                holder.searchDepartment.setVisibility(View.INVISIBLE);
                loadPhoto(chat, holder);
                holder.searchName.setText(chat.mName);
                CharSequence spanContent = SpanStringUtil
                        .getChatSpannableString(chat, mSearchData);
                holder.searchContent.setText(spanContent);
                // chatTime is shown as stored, without date formatting.
                holder.searchTime.setText(chat.chatTime);
                holder.searchTime.setVisibility(View.VISIBLE);
                holder.searchFileSize.setVisibility(View.GONE);
                break;
            }
            case ITEM_DATA_NOTICE: {
                NotifyEventInfo notice = (NotifyEventInfo) mObjectData;
                holder.searchDepartment.setVisibility(View.INVISIBLE);
                holder.searchCircleView.setVisibility(View.INVISIBLE);
                // Any pending load is cancelled before the fixed icon is set, so an earlier
                // displayImage on this reused row cannot replace the icon later.
                imageLoader.cancelDisplayTask(holder.searchImageView);
                holder.searchImageView.setImageResource(R.drawable.mobark_info_icon_tz);
                holder.searchImageView.setVisibility(View.VISIBLE);
                CharSequence strTitle = SpanStringUtil
                        .getHtmlString(notice.title, mSearchData, mContext);
                holder.searchName.setText(strTitle);
                CharSequence strContent = SpanStringUtil
                        .getHtmlString(notice.content, mSearchData, mContext);
                holder.searchContent.setText(strContent);
                // noticeTime is parsed to a date and then formatted for display.
                holder.searchTime.setText(
                        DateUtil.generateTimeForMessages(DateUtil.parseDate(notice.noticeTime)));
                holder.searchTime.setVisibility(View.VISIBLE);
                holder.searchFileSize.setVisibility(View.GONE);
                break;
            }
            case ITEM_DATA_CLOUD_FILE: {
                DocumentList document = (DocumentList) mObjectData;
                holder.searchDepartment.setVisibility(View.INVISIBLE);
                holder.searchCircleView.setVisibility(View.INVISIBLE);
                // The icon is chosen from the document's type string through getEMPIcoName and
                // then loaded as a drawable.
                String icoName = Utils.getEMPIcoName(document.getType());
                Drawable icon = FileUtils.getDrawable(icoName, mContext);
                imageLoader.cancelDisplayTask(holder.searchImageView);
                holder.searchImageView.setImageDrawable(icon);
                holder.searchImageView.setVisibility(View.VISIBLE);
                String strFileName = document.getDocumentname();
                // The type is appended only when it is non-empty. For example, name "report" with
                // type "pdf" becomes "report.pdf", while an empty type leaves "report".
                if (StringUtils.isNotEmpty(document.getType())) {
                    strFileName = strFileName + "." + document.getType();
                }
                CharSequence strTitle = SpanStringUtil
                        .getHtmlString(strFileName, mSearchData, mContext);
                holder.searchName.setText(strTitle);

                // The content line shows the creation time exactly as returned.
                holder.searchContent.setText(document.getCreatetime());

                holder.searchTime.setVisibility(View.GONE);

                String fileSize = document.getNetSize();
                // The size line is shown only when getNetSize returns a non-empty string;
                // otherwise it is removed with GONE.
                if (StringUtils.isEmpty(fileSize)) {
                    holder.searchFileSize.setVisibility(View.GONE);
                } else {
                    holder.searchFileSize.setText(fileSize);
                    holder.searchFileSize.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Group chats get the fixed group icon with the circle view hidden. Other contacts get a
     * header drawn on the circle view through setHeader, with the image view hidden. If the
     * contact has a photo, an asynchronous load reveals the image view once it completes. Unlike
     * in SearchContentItem, the circle view is not hidden after the load.
     */
    private void loadPhoto(EnterDetailInfo contact, ViewHolder holder) {
        // Cancelling first stops a load started for this row's previous contact from landing on
        // the current one.
        imageLoader.cancelDisplayTask(holder.searchImageView);
        if (contact.isGroupChat) {
            holder.searchCircleView.setVisibility(View.INVISIBLE);
            holder.searchImageView.setImageResource(R.drawable.mobark_info_icon_qz);
            holder.searchImageView.setVisibility(View.VISIBLE);
        } else {
            holder.searchImageView.setVisibility(View.INVISIBLE);
            ActivityUtil
                    .setHeader("search", new Node(), contact, holder.searchCircleView);
            holder.searchCircleView.setVisibility(View.VISIBLE);
            // When mPhoto is empty, the image view stays invisible and only the circle header is
            // seen.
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

                            // Only completion reveals the view. On failure the options set the
                            // default icon, but the view stays invisible, so the circle header
                            // remains.
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            }
        }
    }

    /**
     * Each field is bound by ButterKnife.bind from the id in its annotation, so every id must
     * exist in layout_search_item2.
     */
    static class ViewHolder {

        @BindView(R.id.search_circle_view)
        RoundCornerTextView searchCircleView;
        @BindView(R.id.search_image_view)
        ImageView searchImageView;
        @BindView(R.id.search_name)
        TextView searchName;
        @BindView(R.id.search_department)
        TextView searchDepartment;
        @BindView(R.id.search_time)
        TextView searchTime;
        @BindView(R.id.search_content)
        TextView searchContent;
        @BindView(R.id.search_file_size)
        TextView searchFileSize;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
