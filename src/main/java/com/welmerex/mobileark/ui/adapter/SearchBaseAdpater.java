/*
 * Base for search list adapters whose rows share one layout with a name block and a content block.
 * ViewHolder binds every row widget through ButterKnife when built from an inflated row.
 * changeItemView then shows the block that matches the row's SearchItemType. Because both blocks
 * live in one layout, the visibility it sets stays on a recycled row until it is called again.
 */
package com.welmerex.mobileark.ui.adapter;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mplus.R;

public abstract class SearchBaseAdpater extends BaseAdapter
{
    /**
     * Chooses which block of the shared row is visible; ITEM_APP hides both blocks.
     */
    enum SearchItemType{
        ITEM_NAME,ITEM_CONTENT,ITEM_APP
    }
    // 修改不同的item布局
    protected void changeItemView(SearchItemType tag, ViewHolder viewHolder)
    {
        // Every case sets both nameLay and contentLay, so a row never keeps the previous type's
        // visibility; other widgets are left untouched. tag must not be null, because switching on
        // a null enum throws NullPointerException.
        switch (tag)
        {
            case ITEM_NAME: {// 人员或部门
                viewHolder.nameLay.setVisibility(View.VISIBLE);
                viewHolder.contentLay.setVisibility(View.GONE);
            }
                // This break sits outside the braces but still ends the case; without it ITEM_NAME
                // would fall into ITEM_CONTENT and hide nameLay again.
                break;
            case ITEM_CONTENT: {// 聊天内容或群组
                viewHolder.nameLay.setVisibility(View.GONE);
                viewHolder.contentLay.setVisibility(View.VISIBLE);
                break;
            }
            case ITEM_APP: {
                viewHolder.nameLay.setVisibility(View.GONE);
                viewHolder.contentLay.setVisibility(View.GONE);
                break;
            }
            // Not reached for any of the three declared constants.
            default:
                break;
        }
    }
    static class ViewHolder
    {
        @BindView(R.id.contact_alpha)
        TextView  contactAlpha;
        @BindView(R.id.contact_type)
        TextView                    contactType;
        @BindView(R.id.contact_type_lay)
        LinearLayout             contactTypeLay;
        @BindView(R.id.contact_img)
        ImageView                contactImg;
        @BindView(R.id.contact_header)
        RoundCornerTextView     contactHeader;
        @BindView(R.id.group_img)
        NineGridImageView          groupImg;
        @BindView(R.id.group_search_num)
        TextView  groupSearchNum;
        @BindView(R.id.contact_name)
        TextView               contactName;
        @BindView(R.id.contact_department)
        TextView  contactDepartment;
        @BindView(R.id.name_lay)
        RelativeLayout             nameLay;
        @BindView(R.id.content_head_contact_name)
        RoundCornerTextView contentHeadContactName;
        @BindView(R.id.content_contact_img)
        ImageView         contentContactImg;
        @BindView(R.id.content_contact_im_message_time)
        TextView  contentContactImMessageTime;
        @BindView(R.id.content_contact_name)
        TextView               contentContactName;
        @BindView(R.id.content_contact_department)
        TextView  contentContactDepartment;
        @BindView(R.id.chat_content)
        TextView                 chatContent;
        @BindView(R.id.mobark_immessage_centerlayout)
        RelativeLayout             mobarkImmessageCenterlayout;
        @BindView(R.id.content_contact_time)
        TextView  contentContactTime;
        @BindView(R.id.content_lay)
        RelativeLayout             contentLay;
        @BindView(R.id.search_item)
        RelativeLayout             searchItem;

        /**
         * Binding happens here, so construction fails unless the given view contains every id
         * listed above.
         */
        ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
