/*
 * Binds each article found by a search to a shared row layout and highlights the search term in
 * the author name and the article text. convert first looks up every row view into fields and
 * calls articleShow to reset them to the article layout. It then fills in the author, time, text
 * and image from the article. setSearchData supplies the term that later convert calls highlight.
 * The first row also shows a section label, and only the last row of the constructor's list shows
 * the trailing blank view.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;
import java.util.List;

public class ArticleSearchAdapter extends CommonBaseAdapter<WorkGroupArticleinfo> {

    private static final int TYPE_CIRCLE = 1;

    private static final int TYPE_CIRCLE_ARTICLE = 2;

    private ImageLoader imageLoader;
    private Context context;
    private List<WorkGroupArticleinfo> item;
    /**
     * Term highlighted by convert, set through setSearchData; author names are matched
     * case-sensitively, the article text case-insensitively.
     */
    public String searchData = "";

    /**
     * Row views are kept in fields rather than locals; every convert call reassigns all of them
     * from its holder before use, so they refer to the row being bound.
     */
    private TextView contactAlpha, circleName, circleIntroduction, circleAttention, articleTitle, articleTime, articleDetail, contactType, weblink, h5Link, attachmentLink;
    private ImageView articleImg,circleImg;
    private View divider, blank;
    private RelativeLayout articleLay, circleLay;
    private LinearLayout contactTypeLay;

    /**
     * The same link background drawable stands in while loading, for an empty URI and on failure;
     * loaded images are cached both in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.mobark_circle_link_bg)
            .showImageOnLoading(R.drawable.mobark_circle_link_bg)
            .showImageOnFail(R.drawable.mobark_circle_link_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    
    /**
     * Keeps its own reference to the list so convert can tell which position is last; the base
     * adapter receives the same list together with the row layout.
     */
    public ArticleSearchAdapter(Context context, List<WorkGroupArticleinfo> item) {
        super(context, R.layout.mobark_workcirle_search_item, item);
        imageLoader = ImageLoader.getInstance();
        this.context = context;
        this.item = item;
    }

    /**
     * Fills one row. articleShow must run after the views are looked up and before the per-type
     * code, because the type branches only switch extra views on or shorten the text and would
     * otherwise inherit settings made for another article on the same views.
     */
    @Override
    public void convert(ViewHolder holder, WorkGroupArticleinfo item) {
        final int position = holder.getPosition();
        contactAlpha  = holder.getView(R.id.contact_alpha);
        contactTypeLay = holder.getView(R.id.contact_type_lay);
        contactType  = holder.getView(R.id.contact_type);
        circleName = holder.getView(R.id.tv_circle_name);
        circleIntroduction = holder.getView(R.id.tv_circle_introduction);
        circleAttention = holder.getView(R.id.tv_circle_attention);
        circleLay = holder.getView(R.id.rl_circle_name);
        circleImg = holder.getView(R.id.circle_img);
        articleTitle = holder.getView(R.id.tv_article_title);
        articleTime = holder.getView(R.id.tv_article_time);
        articleDetail = holder.getView(R.id.tv_article_detail);
        articleLay = holder.getView(R.id.rl_article);
        articleImg = holder.getView(R.id.img_article);
        blank = holder.getView(R.id.blank);
        weblink = holder.getView(R.id.tv_article_webLink);
        h5Link = holder.getView(R.id.tv_article_h5);
        attachmentLink=holder.getView(R.id.tv_article_attachment);
        divider = holder.getView(R.id.divider2);
        
        articleImg.setScaleType(ScaleType.CENTER_CROP);
        
        articleShow();
        // Only position 0 shows the section label with the article heading; every other row hides
        // the whole label area that articleShow made visible.
        if (position == 0) {
            contactAlpha.setVisibility(View.GONE);
            contactType.setVisibility(View.VISIBLE);
            contactType.setText(Utils.getString(R.string.work_circle_article));
        } else {
            contactAlpha.setVisibility(View.GONE);
            contactTypeLay.setVisibility(View.GONE);
        }
        
        // When articlePrivacyOptions is "1" the nickname is shown in the nickname colour,
        // otherwise the real name in black; in both cases the first occurrence of the term is
        // coloured.
        if("1".equals(item.articlePrivacyOptions)){
            articleTitle.setTextColor(context.getResources().getColor(R.color.circle_text_nickname));
            if(item.getAuthor_id().nickName != null && item.getAuthor_id().nickName.contains(searchData)){
                int index = item.getAuthor_id().nickName.indexOf(searchData);
                int len = searchData.length();
                int textColor = context.getResources().getColor(R.color.m_changestyle_font_color);
                SpannableString spanString = new SpannableString(item.getAuthor_id().nickName);
                ForegroundColorSpan span = new ForegroundColorSpan(textColor);
                // The span starts at the first match and covers the term's length, e.g. nickname
                // "abcde" with term "cd" gives index 2 and colours characters 2 up to 4.
                spanString.setSpan(span, index, index + len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                articleTitle.setText(spanString);
            }else{
                articleTitle.setText(item.getAuthor_id().nickName);
            }
        }else{
            articleTitle.setTextColor(context.getResources().getColor(R.color.black));
            if(item.getAuthor_id().name != null && item.getAuthor_id().name.contains(searchData)){
                int index = item.getAuthor_id().name.indexOf(searchData);
                int len = searchData.length();
                int textColor = context.getResources().getColor(R.color.m_changestyle_font_color);
                SpannableString spanString = new SpannableString(item.getAuthor_id().name);
                ForegroundColorSpan span = new ForegroundColorSpan(textColor);
                spanString.setSpan(span, index, index + len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                articleTitle.setText(spanString);
            }else{
                articleTitle.setText(item.getAuthor_id().name);
            }
        }
        articleTime.setText(CircleUtils.getCircledate(item.pt));
        //变色
        if(item.subject != null && item.subject.toLowerCase().contains(searchData.toLowerCase())){
            // Newlines become spaces without changing the length, so the index found on the
            // lowercase copy also fits the displayed text.
            String showContent = item.subject.replace("\n", " ");
            int index = showContent.toLowerCase().indexOf(searchData.toLowerCase());
            int len = searchData.length();
            int textColor = context.getResources().getColor(R.color.m_changestyle_font_color);
            SpannableString spanString = null;
            // A match at index 15 or later is brought into view by keeping only the text from 10
            // characters before it, prefixed with "..."; the match then starts at 3 + 10 = 13,
            // e.g. a match at 40 keeps the text from 30 and colours from 13.
            if (index >= 15) {
                spanString = new SpannableString("..."+showContent.substring(index-10));
                index = 13;
                ForegroundColorSpan span = new ForegroundColorSpan(textColor);
                spanString.setSpan(span, index, index + len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }else{
                spanString = new SpannableString(showContent);
                ForegroundColorSpan span = new ForegroundColorSpan(textColor);
                spanString.setSpan(span, index, index + len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            articleDetail.setText(spanString);
        }else{
            articleDetail.setText(item.subject);
        }

        // The image source depends on the type code: cover for "1", "4", "6" and "8", snapshot for
        // "3", and the first urlslist entry for "2", "5", "7" and "9"; any other code leaves the
        // path empty, so the placeholder is shown.
        String imgPath = "";
        if(item.type.equals("1") || item.type.equals("4") || item.type.equals("6")){
            imgPath = item.cover;
        }else if(item.type.equals("2")){
            imgPath = item.urlslist.get(0);
        }else if(item.type.equals("5")){
            weblink.setVisibility(View.VISIBLE);
            articleDetail.setLines(1);
            if (item.subject == null || item.subject.equals("")) {
                articleDetail.setVisibility(View.GONE);
            } 
            if (item.urlslist != null && item.urlslist.size() != 0) {
                imgPath = item.urlslist.get(0);
                articleImg.setScaleType(ScaleType.FIT_CENTER);  
            }
        }else if(item.type.equals("3")){
            imgPath = item.snapshot;
        }else if(item.type.equals("7")){
            h5Link.setVisibility(View.VISIBLE);
            articleDetail.setLines(1);
            h5Link.setText(item.shareAppName);
            if(item.subject == null || item.subject.equals("")){
                articleDetail.setVisibility(View.GONE);
            }
            
            if (item.urlslist != null && item.urlslist.size()>0) {
                imgPath = item.urlslist.get(0);
                articleImg.setScaleType(ScaleType.FIT_CENTER);  
            }
        }else if(item.type.equals("8")){
            attachmentLink.setVisibility(View.VISIBLE);
            articleDetail.setLines(1);
            if(item.subject == null || item.subject.equals("")){
                articleDetail.setVisibility(View.GONE);
            }
            imgPath = item.cover;//附件显示填充的文档图标
            articleImg.setScaleType(ScaleType.FIT_CENTER);
        }else if (item.type.equals("9")) {
            if(item.urlslist.size()>0){
                imgPath = item.urlslist.get(0);
            }
        }
       
        // An empty path sets the link background directly instead of going through the loader.
        if(TextUtils.isEmpty(imgPath)){
            articleImg.setImageResource(R.drawable.mobark_circle_link_bg);
        }else{
            CircleUtils.setHtmlImageURL(imgPath, articleImg, options);
        }
        
        // Compares with the constructor's list size; articleShow hid blank earlier in this call,
        // so only the last row keeps it visible.
        if (position == this.item.size() - 1) {
            blank.setVisibility(View.VISIBLE);
        }

        super.convert(holder, item);
    }
    
    @Override
    public void addAll(Collection<WorkGroupArticleinfo> items) {
        super.addAll(items);
    }
    
    /**
     * Stores the term for later convert calls; rows already bound keep their old highlighting
     * until they are bound again.
     */
    public void setSearchData(String searchData){
        this.searchData = searchData;
    }

    /**
     * Resets a row to the article layout: the article views are shown; the circle views, the
     * divider, the blank and the three link labels are hidden; and the text goes back to two
     * lines.
     */
    private void articleShow() {
        contactType.setVisibility(View.VISIBLE);
        contactTypeLay.setVisibility(View.VISIBLE);
        articleTitle.setVisibility(View.VISIBLE);
        articleTime.setVisibility(View.VISIBLE);
        articleImg.setVisibility(View.VISIBLE);
        articleDetail.setVisibility(View.VISIBLE);
        articleLay.setVisibility(View.VISIBLE);
        circleLay.setVisibility(View.GONE);
        circleName.setVisibility(View.GONE);
        circleIntroduction.setVisibility(View.GONE);
        circleAttention.setVisibility(View.GONE);
        circleImg.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        blank.setVisibility(View.GONE);
        weblink.setVisibility(View.GONE);
        attachmentLink.setVisibility(View.GONE);
        h5Link.setVisibility(View.GONE);
        articleDetail.setLines(2);
    }

}
