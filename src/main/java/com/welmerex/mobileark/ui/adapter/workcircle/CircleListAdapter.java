/*
 * Binds a list of work-circle posts into RecyclerView rows and forwards every tap on a row to one
 * OnCircleItemClickListener together with the row position. onBindRealViewHolder runs initViews
 * and then initEvents on each bind: initViews fills the header, counters and up to three replies,
 * and calls initTypeArticle, which reads the post's numeric type, fills one content block and
 * hides the others. initEvents then attaches new listeners that capture the position of that bind.
 * Four adapter-wide flags, set in the constructor or the setters, decide whether the source line,
 * the pinned marker, the saved icon and active reply and like counters are shown. Screen-derived
 * sizes are computed once in the constructor and reused by the image, video and long-article
 * layouts.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.activity.selector.FileHelper;
import com.welmerex.mobileark.ui.widget.CircleImageGridView;
import com.welmerex.mobileark.ui.widget.ExpandTextView;
import com.welmerex.mobileark.ui.widget.PartClickableTextView;
import com.welmerex.mobileark.ui.widget.WorkCircleVideoView;
import com.welmerex.mobileark.ui.widget.circleat.ClickAtUserSpan;
import com.welmerex.mobileark.ui.widget.circleat.SpanAtUserCallBack;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.IMUtil;
import com.welmerex.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies rows to its parent adapter through the Real-prefixed hooks, so the count, view type,
 * holder creation and binding below cover only the post rows.
 */
public class CircleListAdapter extends BaseLoadingRecylerAdapter {

    /**
     * Indexed directly by the bind position. setdatas replaces this reference with the caller's
     * list, so the list starts empty and later edits to the caller's list show up here.
     */
    private List<WorkGroupArticleinfo> list = new ArrayList<WorkGroupArticleinfo>();
    private Context context;

    /**
     * Only view type this adapter reports; onCreateRealViewHolder inflates a row only for this
     * value.
     */
    private final int TYPE_CIRCLE_LIST_ITEM = 1;

    /**
     * May stay null; every callback below checks it before calling, so taps are simply dropped
     * when no listener is set.
     */
    private OnCircleItemClickListener onCircleItemClickListener;
    // 是否有微圈会话来源
    private boolean isShowCircleFrom = true;
    // 是否支持置顶
    private boolean isShowCircleTop = true;
    // 是否支持收藏
    private boolean isShowCircleSave = false;
    // 是否支持点赞和评论
    private boolean isCanReplyAndLike = false;

    /**
     * Avatar options: RoundedBitmapDisplayer(90) rounds corners with a 90-pixel radius, the
     * default icon is used for an empty URI, while loading and on failure, and results are cached
     * in memory and on disk.
     */
    protected DisplayImageOptions options;
    /**
     * Link-share thumbnail options, with the link background as the placeholder in every state.
     */
    protected DisplayImageOptions shareOptions;
    /**
     * HTML-share card image options, with the H5 default image as the placeholder.
     */
    protected DisplayImageOptions htmlShareOptions;
    /**
     * Long-article cover options; the long-article icon is also what shows when no cover URL is
     * given.
     */
    protected DisplayImageOptions LongArticleOptions;
    protected ImageLoader imageLoader;
    /**
     * Read once in the constructor, so every row uses the window size as it was at construction.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Height of one image-grid row, a third of the screen width, so square cells fit three across.
     */
    private int oneImgHeight;
    /**
     * Video width used on devices where ActivityUtil.isPhoneHD is true; initLongArticle also sizes
     * its card from it.
     */
    private int padVideoWidth;
    private int padVideoHeight;

    /**
     * All display options and sizes are built here rather than per bind, so a bind only reads
     * them.
     */
    public CircleListAdapter(Context context, boolean isShowCircleFrom,
            boolean isShowCircleTop, boolean isShowCircleSave,
            boolean isCanReplyAndLike) {
        this.context = context;
        this.isShowCircleFrom = isShowCircleFrom;
        this.isShowCircleTop = isShowCircleTop;
        this.isShowCircleSave = isShowCircleSave;
        this.isCanReplyAndLike = isCanReplyAndLike;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .showImageOnLoading(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(90)).build();
        shareOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_circle_link_bg)
                .showImageOnLoading(R.drawable.mobark_circle_link_bg)
                .showImageOnFail(R.drawable.mobark_circle_link_bg)
                .cacheInMemory(true).cacheOnDisk(true).build();
        htmlShareOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_info_h5_imgdefault)
                .showImageOnLoading(R.drawable.mobark_info_h5_imgdefault)
                .showImageOnFail(R.drawable.mobark_info_h5_imgdefault)
                .cacheInMemory(true).cacheOnDisk(true).build();
        LongArticleOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.circle_long_article_icon)
                .showImageOnLoading(R.drawable.circle_long_article_icon)
                .showImageOnFail(R.drawable.circle_long_article_icon)
                .cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();
        screenWidth = ViewUtil.getWindowWidth(context);
        screenHeight = ViewUtil.getWindowHeight(context);
        oneImgHeight = screenWidth / 3;
        // In landscape (width greater than height) the video takes the full screen height as its
        // width. In portrait it is the width minus 128dp: for example 1080 px wide at density 3
        // gives 1080 − 384 = 696.
        padVideoWidth = screenWidth > screenHeight ? screenHeight
                : screenWidth - ViewUtil.dip2px(context, 128f);
        // Keeps a 668:376 aspect ratio with integer division: a width of 696 gives 696 × 376 / 668
        // = 391.
        padVideoHeight = padVideoWidth * 376 / 668;
    }

    /**
     * Defaults: source line and pinned marker shown, saved icon off, replies and likes enabled.
     */
    public CircleListAdapter(Context context) {
        this(context, true, true, false, true);
    }

    public void setOnCircleItemClickListener(
            OnCircleItemClickListener onCircleItemClickListener) {
        this.onCircleItemClickListener = onCircleItemClickListener;
    }

    /**
     * Stores the reference only and does not refresh the view, so the caller must notify the
     * adapter. Passing null makes getRealItemCount throw a NullPointerException.
     */
    public void setdatas(List<WorkGroupArticleinfo> list) {
        this.list = list;
    }

    /**
     * 设置是否有微圈会话来源
     * 
     * @param isShowCircleFrom
     */
    public void setIsShowCircleFrom(boolean isShowCircleFrom) {
        this.isShowCircleFrom = isShowCircleFrom;
    }

    /**
     * 设置是否支持置顶
     * 
     * @param isShowCircleTop
     */
    public void setIsShowCircleTop(boolean isShowCircleTop) {
        this.isShowCircleTop = isShowCircleTop;
    }

    /**
     * 设置是否支持收藏
     * 
     * @param isShowCircleSave
     */
    public void setIsShowCircleSave(boolean isShowCircleSave) {
        this.isShowCircleSave = isShowCircleSave;
    }

    /**
     * 设置是否支持点赞和评论
     * 
     * @param isCanReplyAndLike
     */
    public void setIsCanReplyAndLike(boolean isCanReplyAndLike) {
        this.isCanReplyAndLike = isCanReplyAndLike;
    }

    @Override
    public int getRealItemCount() {
        return list.size();
    }

    @Override
    public int getRealItemViewType(int position) {
        return TYPE_CIRCLE_LIST_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent,
            int viewType) {
        CircleListItemHolder holder = null;
        if (viewType == TYPE_CIRCLE_LIST_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.mobark_item_circle_list, parent, false);
            holder = new CircleListItemHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder,
            final int position) {
        final CircleListItemHolder circleholder = (CircleListItemHolder) holder;
        final WorkGroupArticleinfo item = list.get(position);
        initViews(circleholder, item, position);
        initEvents(circleholder, item, position);
    }

    /**
     * Resets every part of a recycled row from the model, because a holder keeps the state of the
     * post it showed before.
     */
    public void initViews(final CircleListItemHolder circleholder,
            WorkGroupArticleinfo item, final int position) {
        circleholder.timeTV.setText(CircleUtils.getCircledate(item.pt));// 时间
        // 会话来源
        if (TextUtils.isEmpty(item.groupName) || !isShowCircleFrom) {
            circleholder.fromLayoutLL.setVisibility(View.GONE);
        } else {
            circleholder.fromLayoutLL.setVisibility(View.VISIBLE);
            circleholder.fromTV.setText(item.groupName);
        }
        // Content blocks come from the type switch before the pinned, saved, author and counter
        // parts are set.
        initTypeArticle(item, circleholder, position);
        // Pinned only when top is exactly "1" and pinning is enabled; any other value, including
        // null, hides the marker.
        if ("1".equals(item.top) && isShowCircleTop) {
            circleholder.topIV.setVisibility(View.VISIBLE);
        } else {
            circleholder.topIV.setVisibility(View.GONE);
        }
        // With saving disabled the more icon is left as it is, so it shows the layout's own image.
        if (isShowCircleSave) {// 是否收藏
            if ("1".equals(item.isfav)) {
                circleholder.moreIV.setImageResource(R.drawable.mobark_circle_save);
            } else {
                circleholder.moreIV.setImageResource(R.drawable.mobark_circle_unsave);
            }
        }
        if ("1".equals(item.articlePrivacyOptions)) {
            circleholder.nameTV.setText(item.getAuthor_id().nickName);
            circleholder.nameTV.setTextColor(context.getResources().getColor(
                    R.color.circle_text_nickname));
            imageLoader.displayImage(
                    "drawable://" + item.getAuthor_id().nickNamePhoto,
                    circleholder.headIV, options);
            circleholder.nickName.setVisibility(View.VISIBLE);
            circleholder.headIV.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the text avatar's space, so the header layout does
            // not shift between the two avatar forms.
            circleholder.headTV.setVisibility(View.INVISIBLE);
        } else {
            // Real-name branch: the nickname label is hidden and the name is shown in black.
            circleholder.nickName.setVisibility(View.GONE);
            circleholder.nameTV.setText(item.getAuthor_id().name);// 名字
            circleholder.nameTV.setTextColor(context.getResources().getColor(
                    R.color.black));
            // 头像
            circleholder.headIV.setTag(item.getAuthor_id().photo);
            // The text avatar is always filled from jianpin and name, so something is shown while
            // the photo loads or when there is none.
            IMUtil.setIconText(circleholder.headTV,
                    item.getAuthor_id().jianpin, item.getAuthor_id().name);
            if (TextUtils.isEmpty(item.getAuthor_id().photo)) {
                circleholder.headIV.setVisibility(View.INVISIBLE);
                circleholder.headTV.setVisibility(View.VISIBLE);
            } else {
                // Both branches start with the text avatar visible. The photo replaces it only
                // once its load completes.
                circleholder.headIV.setVisibility(View.INVISIBLE);
                circleholder.headTV.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.getAuthor_id().photo,
                        circleholder.headIV, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                // Compares the tag set at bind time with the URL that just
                                // finished. If the recycled row now points at another photo, the
                                // late result does not change visibility.
                                if (view.getTag().toString().equals(imageUri)) {
                                    circleholder.headIV
                                            .setVisibility(View.VISIBLE);
                                    if (circleholder != null) {
                                        circleholder.headTV
                                                .setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
            }
        }
        // 评论数和点赞数
        if (item.reply != null && !"0".equals(item.reply)) {
            circleholder.commentCountTV.setText(item.reply);
        } else {
            if (isCanReplyAndLike) {// 可以回复和评论在设评论数为“评论”汉字
                circleholder.commentCountTV
                        .setText(R.string.work_circle_reply);
            } else {
                circleholder.commentCountTV.setText("0");
            }
        }

        // Same rule for likes: a real count is shown as is, otherwise the like label or "0".
        if (item.likes != null && !"0".equals(item.likes)) {
            circleholder.likesCountTV.setText(item.likes);
        } else {
            if (isCanReplyAndLike) {// 可以回复和评论在设评论数为“赞”汉字
                circleholder.likesCountTV.setText(R.string.work_circle_like);
            } else {
                circleholder.likesCountTV.setText("0");
            }
        }
        // 置灰评论和点赞按钮（包括点赞和评论数以及对应的点击事件置灰）
        if (isCanReplyAndLike) {
            circleholder.commentCountTV.setAlpha(1.0f);
            circleholder.likesCountTV.setAlpha(1.0f);
        } else {
            circleholder.commentCountTV.setAlpha(0.4f);
            circleholder.likesCountTV.setAlpha(0.4f);
        }
        Drawable drawable;// 是否点赞了
        // The filled icon and highlight colour appear only when liked is "1" and liking is
        // enabled. A liked post in a read-only list shows the plain grey icon.
        if ("1".equals(list.get(position).liked) && isCanReplyAndLike) {
            drawable = context.getResources().getDrawable(
                    R.drawable.mobark_circle_follows_selected);
            circleholder.likesCountTV.setTextColor(context.getResources()
                    .getColor(R.color.m_changestyle_font_color));
        } else {
            drawable = context.getResources().getDrawable(
                    R.drawable.mobark_circle_follows);
            circleholder.likesCountTV.setTextColor(context.getResources()
                    .getColor(R.color.text_gray_circle));
        }
        // setCompoundDrawables draws with the drawable's bounds, so without this call the icon has
        // zero size and is not drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        circleholder.likesCountTV.setCompoundDrawables(drawable, null, null,
                null);
        // 是否有回复
        circleholder.commentListLL.removeAllViews();
        if (item.workGroupArticleReplayinfos == null
                || item.workGroupArticleReplayinfos.size() == 0) {
            circleholder.commmentTopLineV.setVisibility(View.GONE);
            circleholder.commentListLL.setVisibility(View.GONE);
        } else {
            circleholder.commmentTopLineV.setVisibility(View.VISIBLE);
            circleholder.commentListLL.setVisibility(View.VISIBLE);
            // Adds one text view per reply and stops after the third when more exist.
            for (int i = 0; i < item.workGroupArticleReplayinfos.size(); i++) {
                WorkGroupArticleReplayinfo commentItem = item.workGroupArticleReplayinfos
                        .get(i);
                PartClickableTextView textView = new PartClickableTextView(
                        context);

                String fromUser = null;
                String toUser = null;
                int fromUserColor;
                int toUserColor;
                // nicknameReply "0" means the replier's real name in the message colour; any other
                // value uses the nickname in the nickname colour.
                if ("0".equals(commentItem.nicknameReply)) {// 真实名字
                    fromUser = commentItem.getRuid().name;
                    fromUserColor = context.getResources().getColor(
                            R.color.circle_message_tv_color);
                } else {// 是否匿名 0-真实 1-匿名
                    fromUser = commentItem.getRuid().nickName;
                    fromUserColor = context.getResources().getColor(
                            R.color.circle_text_nickname);
                }
                // Same choice for the user being replied to, read from originalNicknameReply and
                // the ouid person.
                if ("0".equals(commentItem.originalNicknameReply)) {// 真实名字
                    toUser = commentItem.getOuid().name;
                    toUserColor = context.getResources().getColor(
                            R.color.circle_message_tv_color);
                } else {// 是否匿名 0-真实 1-匿名
                    toUser = commentItem.getOuid().nickName;
                    toUserColor = context.getResources().getColor(
                            R.color.circle_text_nickname);
                }

                // Builds the "from reply to: content" text with its mention spans and stores it on
                // the reply model, so it is rebuilt and overwritten on every bind.
                item.workGroupArticleReplayinfos.get(i).emojiContent = textView
                        .getSpannable(context, fromUser, fromUserColor, context.getString(R.string.work_circle_item_reply), toUser, toUserColor, commentItem.rpcontent, commentItem.getReplyAtInfoList());
                textView.setText(item.workGroupArticleReplayinfos.get(i).emojiContent);
                // Right padding of 8dp and half-dp vertical padding keep successive reply lines
                // close together.
                textView.setPadding(0, ViewUtil.dip2px(context, 0.5f),
                        ViewUtil.dip2px(context, 8f),
                        ViewUtil.dip2px(context, 0.5f));
                // Copies the loop index into a final local so each reply's callbacks report their
                // own index, not the final loop value.
                final int commentPosition = i;
                // The text view splits taps into the replier name, the replied-to name, the
                // content and any mentioned user, and each goes to its own callback.
                textView.setOnPartClickListener(new PartClickableTextView.OnPartClickListener() {

                    @Override
                    public void onFirstClick(View v) {
                        if (onCircleItemClickListener != null) {
                            onCircleItemClickListener.onCommentFromClick(v,
                                    position, commentPosition);
                        }
                    }

                    @Override
                    public void onSecondClick(View v) {
                        if (onCircleItemClickListener != null) {
                            onCircleItemClickListener.onCommentToClick(v, position,
                                    commentPosition);
                        }
                    }

                    @Override
                    public void onContentClick(View v) {
                        // 此处点击回复项范围为内容，中间，冒号以后
                        if (onCircleItemClickListener != null) {
                            onCircleItemClickListener.onCommentClick(v,
                                    position, commentPosition);
                        }
                    }

                    @Override
                    public void onAtSubjectClick(View v, WorkGroupPersoninfo userModel) {
                        if (onCircleItemClickListener != null) {
                            onCircleItemClickListener.onAtSubjectClick(v, userModel);
                        }
                    }
                });
                circleholder.commentListLL.addView(textView);
                // With four or more replies, a "more comments" line is added after the third reply
                // (i == 2) and the loop ends. For example, 5 replies show indices 0–2 plus the
                // more line, while exactly 3 show all three and no more line.
                if (i == 2 && item.workGroupArticleReplayinfos.size() >= 4) {
                    TextView bottomTV = new TextView(context);
                    bottomTV.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    bottomTV.setText(R.string.work_circle_item_more_comment);
                    bottomTV.setGravity(Gravity.LEFT);
                    bottomTV.setTextColor(context.getResources().getColor(
                            R.color.circle_message_tv_color));
                    bottomTV.setPadding(0, ViewUtil.dip2px(context, 5f),
                            ViewUtil.dip2px(context, 8f),
                            ViewUtil.dip2px(context, 0.5f));
                    circleholder.commentListLL.addView(bottomTV);
                    break;
                }
            }
        }
    }

    /**
     * Sets the listeners again on each bind. Each one captures the position and holder of this
     * bind, which replaces the listeners from the row's earlier use.
     */
    public void initEvents(final CircleListItemHolder circleholder,
            WorkGroupArticleinfo item, final int position) {
        // 事件
        circleholder.fromTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCircleItemClickListener != null) {
                    onCircleItemClickListener.onCircleFromClick(v, position);
                }
            }
        });
        /* 点击菜单 */
        circleholder.moreIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onCircleItemClickListener != null) {
                    onCircleItemClickListener.onMoreClick(v, position);
                }
            }

        });
        // 评论
        circleholder.commentCountTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onCircleItemClickListener != null) {
                    // Passes the counter's bottom edge in its parent's coordinates, so the
                    // listener can place an input near the tapped row.
                    onCircleItemClickListener.onCommentCountClick(v, position,
                            v.getBottom());
                }
            }
        });
        // 点赞
        circleholder.likesCountTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onCircleItemClickListener != null) {
                    onCircleItemClickListener.onLikesCountClick(v, position);
                }
            }
        });
        // 位置
        circleholder.locationTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onCircleItemClickListener != null) {
                    onCircleItemClickListener.onLocationClick(v, position);
                }
            }
        });
        // 头像
        circleholder.headIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onCircleItemClickListener != null) {
                    onCircleItemClickListener.onHeadClick(v, position);
                }
            }
        });
        // 头像
        circleholder.headTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onCircleItemClickListener != null) {
                    onCircleItemClickListener.onHeadClick(v, position);
                }
            }
        });
        // 名字
        circleholder.nameTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCircleItemClickListener != null) {
                    onCircleItemClickListener.onHeadClick(v, position);
                }
            }
        });
        // subject
        circleholder.subjectTV.setOnSeeAllClickListener(new ExpandTextView.OnSeeAllClickListener() {

            @Override
            public void onSeeAllClick(boolean isSeeAll) {
                list.get(position).isSeeAll = isSeeAll;
            }
        });
        // shareLayout
        circleholder.shareLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onCircleItemClickListener != null) {
                    onCircleItemClickListener.onShareClick(v, position);
                }
            }
        });
        // HtmlShareLayout
        circleholder.htmlShareLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onCircleItemClickListener != null) {
                    onCircleItemClickListener.onHtmlShareClick(v, position);
                }
            }
        });
        // 视频
        circleholder.videoWCV
                .setOnVideoClickListener(new WorkCircleVideoView.OnVideoClickListener() {

                    // Before playback starts, an empty path is reported.
                    @Override
                    public void onVideoBeforePlayClick(View v) {

                        if (onCircleItemClickListener != null) {
                            onCircleItemClickListener.onPlayVieoClick(v, "",
                                    position);
                        }
                    }

                    @Override
                    public void onVideoPlayingClick(View v, String shortViewPath) {

                        // During playback the short video path is reported, and the view is then
                        // reset to the post's snapshot.
                        if (onCircleItemClickListener != null) {
                            onCircleItemClickListener.onPlayVieoClick(v,
                                    shortViewPath, position);
                        }
                        circleholder.videoWCV.showVideo(item.snapshot);
                    }
                });
        // 点击内容
        circleholder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onItemClick(v, position);
                }
            }
        });

        // imageGridView
        circleholder.imageGV
                .setOnTouchInvalidPositionListener(new CircleImageGridView.OnTouchInvalidPositionListener() {
                    @Override
                    public boolean onTouchInvalidPosition(int motionEvent) {
                        return false;
                    }
                });
    }

    /**
     * 设置微圈类型和相关显示，1-普通文字；2-文字图片；3-文字视频；4-文字地址；5-分享；6-图片文字视频
     * 
     * @param item
     * @param circleholder
     * @param position
     */
    public void initTypeArticle(WorkGroupArticleinfo item,
            CircleListItemHolder circleholder, int position) {
        if (item == null || TextUtils.isEmpty(item.type)) {
            return;
        }
        int type;
        try {
            // A type that is not an integer, such as "2a", also returns early and changes nothing.
            type = Integer.parseInt(item.type);
        } catch (Exception e) {
            return;
        }
        // Each case fills the blocks for its type and sets every remaining block to GONE, because
        // a recycled holder may still show blocks from another type.
        switch (type) {
        case 1:// 1.普通文字 content
            initSubject(item, circleholder, position);
            initTopic(item, circleholder, position);
            // Plain text never shows a location, even when the post has one.
            circleholder.locationTV.setVisibility(View.GONE);
            circleholder.imageGV.setVisibility(View.GONE);
            circleholder.videoWCV.setVisibility(View.GONE);
            circleholder.shareLL.setVisibility(View.GONE);
            circleholder.htmlShareLayout.setVisibility(View.GONE);
            circleholder.fileLL.setVisibility(View.GONE);
            circleholder.longArticleLay.setVisibility(View.GONE);
            break;

        case 2:// 2.图片文字 pictures
            initSubject(item, circleholder, position);
            initTopic(item, circleholder, position);
            initLocation(item, circleholder);
            initImages(item, circleholder);
            circleholder.videoWCV.setVisibility(View.GONE);
            circleholder.shareLL.setVisibility(View.GONE);
            circleholder.htmlShareLayout.setVisibility(View.GONE);
            circleholder.fileLL.setVisibility(View.GONE);
            circleholder.longArticleLay.setVisibility(View.GONE);
            break;

        // Types 3 and 6 share one path: only the video is shown, and the image grid is hidden for
        // type 6 too.
        case 3:// 3.文字视频 videos
        case 6:// 6.图片文字视频
            initSubject(item, circleholder, position);
            initTopic(item, circleholder, position);
            initLocation(item, circleholder);
            initVideo(item, circleholder);
            circleholder.imageGV.setVisibility(View.GONE);
            circleholder.shareLL.setVisibility(View.GONE);
            circleholder.htmlShareLayout.setVisibility(View.GONE);
            circleholder.fileLL.setVisibility(View.GONE);
            circleholder.longArticleLay.setVisibility(View.GONE);
            break;

        case 4:// 4.文字带地址 location
            initSubject(item, circleholder, position);
            initTopic(item, circleholder, position);
            initLocation(item, circleholder);
            circleholder.imageGV.setVisibility(View.GONE);
            circleholder.videoWCV.setVisibility(View.GONE);
            circleholder.shareLL.setVisibility(View.GONE);
            circleholder.htmlShareLayout.setVisibility(View.GONE);
            circleholder.fileLL.setVisibility(View.GONE);
            circleholder.longArticleLay.setVisibility(View.GONE);
            break;

        case 5:// 5.分享
            initSubject(item, circleholder, position);
            initTopic(item, circleholder, position);
            initLocation(item, circleholder);
            initShare(item, circleholder);
            circleholder.imageGV.setVisibility(View.GONE);
            circleholder.videoWCV.setVisibility(View.GONE);
            circleholder.htmlShareLayout.setVisibility(View.GONE);
            circleholder.fileLL.setVisibility(View.GONE);
            circleholder.longArticleLay.setVisibility(View.GONE);
            break;
        case 7: // 7.转发html5页面链接
            initSubject(item, circleholder, position);
            initTopic(item, circleholder, position);
            initLocation(item, circleholder);
            initHtmlShare(item, circleholder);
            circleholder.imageGV.setVisibility(View.GONE);
            circleholder.videoWCV.setVisibility(View.GONE);
            circleholder.shareLL.setVisibility(View.GONE);
            circleholder.fileLL.setVisibility(View.GONE);
            circleholder.longArticleLay.setVisibility(View.GONE);
            break;
        case 8: // 8.带附件
            initSubject(item, circleholder, position);
            initTopic(item, circleholder, position);
            initLocation(item, circleholder);
            initFile(item, circleholder, position);
            circleholder.imageGV.setVisibility(View.GONE);
            circleholder.videoWCV.setVisibility(View.GONE);
            circleholder.shareLL.setVisibility(View.GONE);
            circleholder.htmlShareLayout.setVisibility(View.GONE);
            circleholder.longArticleLay.setVisibility(View.GONE);
            break;
        // Long articles do not use initSubject or initTopic. initLongArticle writes its own
        // subject line, and topics and location are hidden.
        case 9: // 9.长文
            initLongArticle(item, circleholder);
            circleholder.topicRecycle.setVisibility(View.GONE);
            circleholder.locationTV.setVisibility(View.GONE);
            circleholder.imageGV.setVisibility(View.GONE);
            circleholder.videoWCV.setVisibility(View.GONE);
            circleholder.shareLL.setVisibility(View.GONE);
            circleholder.htmlShareLayout.setVisibility(View.GONE);
            circleholder.fileLL.setVisibility(View.GONE);
            break;
        // Unknown numeric types show only the subject text, with topics, location and all content
        // blocks hidden.
        default: // 其他类型只显示文字
            initSubject(item, circleholder, position);
            circleholder.topicRecycle.setVisibility(View.GONE);
            circleholder.locationTV.setVisibility(View.GONE);
            circleholder.imageGV.setVisibility(View.GONE);
            circleholder.videoWCV.setVisibility(View.GONE);
            circleholder.shareLL.setVisibility(View.GONE);
            circleholder.htmlShareLayout.setVisibility(View.GONE);
            circleholder.fileLL.setVisibility(View.GONE);
            circleholder.longArticleLay.setVisibility(View.GONE);
            break;
        }
    }

    public void initSubject(WorkGroupArticleinfo item,
            CircleListItemHolder circleholder, final int position) {
        if (TextUtils.isEmpty(item.subject)) {
            circleholder.subjectTV.setVisibility(View.GONE);
        } else {
            circleholder.subjectTV.setVisibility(View.VISIBLE);
            SpannableString span = item.getSubjectSpan(context);
            // Subject span drawn in black with no underline, so plain text does not look like a
            // link yet still reports taps.
            ClickableSpan otherSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(context.getResources().getColor(
                            R.color.black));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (onCircleItemClickListener != null) {
                        onCircleItemClickListener.onSubjectClick(widget,
                                position);
                    }
                }
            };
            // indexStart is where the next mention search begins. positionStart is where the next
            // plain-text range begins, just past the last accepted mention.
            int indexStart = 0;
            int indexEnd = 0;
            int lenght = item.subject.length();
            int positionStart = 0;
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < item.getAtInfoList().size(); i++) {
                // Searches from indexStart, so two entries with the same name match successive
                // occurrences. The +1 makes index point just after the '@'. A name that is not
                // found gives 0, which the index > 0 test below skips.
                int index = item.subject.indexOf("@" + item.getAtInfoList().get(i).name, indexStart) + 1;
                if (index < 0 && indexStart > 0) {
                    index = item.subject.indexOf(item.getAtInfoList().get(i).name);
                    if (map.containsKey(index + "")) {
                        int newStart;
                        if (indexStart < lenght) {
                            newStart = Integer.parseInt(map.get(index + ""));
                        } else {
                            newStart = lenght - 1;
                        }
                        if (newStart != indexStart) {
                            indexStart = newStart;
                            i--;
                            continue;
                        }
                    }
                }
                if (index > 0) {
                    map.put(index + "", index + "");
                    int matchStart = index - 1;
                    indexEnd = index + item.getAtInfoList().get(i).name.length();
                    // @用户名后需跟\u2005或位于末尾才算有效
                    if ("@".equals(item.subject.substring(matchStart, index))
                            && (indexEnd + 1 <= lenght || indexEnd == lenght)
                            && (indexEnd == lenght || "\u2005".equals(item.subject.substring(indexEnd, indexEnd + 1)))) {
                        // Later searches start past this mention, so the same text is not matched
                        // again by a later entry.
                        if (indexEnd > indexStart) {
                            indexStart = indexEnd;
                        }
                        SpanAtUserCallBack spanAtUserCallBack = new SpanAtUserCallBack() {
                            @Override
                            public void onClick(View view,
                                    WorkGroupPersoninfo userModel) {
                                if (onCircleItemClickListener != null) {
                                    onCircleItemClickListener.onAtSubjectClick(view, userModel);
                                }
                                // Clears the press highlight so tapping a mention leaves no
                                // coloured background.
                                if (view instanceof TextView) {
                                    ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                                }
                            }
                        };
                        ClickAtUserSpan clickAtUserSpan = new ClickAtUserSpan(context, item.getAtInfoList().get(i), context.getResources().getColor(R.color.circle_message_tv_color), spanAtUserCallBack);
                        span.setSpan(clickAtUserSpan, matchStart, indexEnd == lenght ? lenght : indexEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        ClickableSpan betweenAt = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(context.getResources().getColor(R.color.black));
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                if (onCircleItemClickListener != null) {
                                    onCircleItemClickListener.onSubjectClick(widget, position);
                                }
                            }
                        };
                        // Makes the text between the previous mention and this one, [0, 3) in the
                        // example, report onSubjectClick.
                        span.setSpan(betweenAt, positionStart, matchStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        // Moves past the separator, so the next plain range starts at 8 in the
                        // example.
                        positionStart = indexEnd == lenght ? lenght : indexEnd + 1;
                    }
                }
            }
            // Makes the tail after the last mention clickable as subject text: [8, 10) in the
            // example, or the whole subject when no mention matched.
            span.setSpan(otherSpan, positionStart, item.subject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Clickable spans respond to taps only when the text view uses LinkMovementMethod.
            circleholder.subjectTV.setMovementMethod(LinkMovementMethod.getInstance());
            circleholder.subjectTV.setText(span, item.isSeeAll);
        }
    }

    /**
     * 设置微圈的话题
     * 
     * @param model
     * @param circleholder
     * @param position
     */
    public void initTopic(WorkGroupArticleinfo model,
            CircleListItemHolder circleholder, final int position) {
        if (model.articleMarks.size() == 0) {
            circleholder.topicRecycle.setVisibility(View.GONE);
        } else {
            circleholder.topicRecycle.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are created on each bind, so no topic state carries
            // over from the row's previous post.
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            circleholder.topicRecycle.setLayoutManager(layoutManager);
            TopicAdapter topicAdapter = new TopicAdapter(context);
            topicAdapter.setEdit(false);
            topicAdapter.setData(model.articleMarks);
            circleholder.topicRecycle.setAdapter(topicAdapter);
            topicAdapter
                    .setOnItemClickListener(new TopicAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(View v, int topicPosition) {
                            // Reports the row position together with the index of the tapped
                            // topic.
                            if (onCircleItemClickListener != null) {
                                onCircleItemClickListener.onTopicClick(v,
                                        position, topicPosition);
                            }
                        }
                    });
        }
    }

    public void initLocation(WorkGroupArticleinfo item,
            CircleListItemHolder circleholder) {
        // The location line appears only when the post has non-empty location text.
        if (!TextUtils.isEmpty(item.location)) {
            circleholder.locationTV.setText(item.location);
            circleholder.locationTV.setVisibility(View.VISIBLE);
        } else {
            circleholder.locationTV.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the image grid from the image count. Four images use 2 columns at two thirds of the
     * screen width, and any other count uses 3 columns at full width.
     */
    public void initImages(WorkGroupArticleinfo item,
            CircleListItemHolder circleholder) {
        if (item.urlslist != null) {
            circleholder.imageGV.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = circleholder.imageGV.getLayoutParams();
            if (item.urlslist.size() == 4) {
                circleholder.imageGV.setNumColumns(2);
                lp.width = screenWidth * 2 / 3;
            } else {
                lp.width = screenWidth;
                circleholder.imageGV.setNumColumns(3);
            }
            // Rows are the image count rounded up to a multiple of three: with a third-width row
            // of 360, 4 images give (4 + 2) / 3 = 2 rows, 720 px, and 1 image gives 360. An empty
            // but non-null list leaves the grid visible with zero height.
            lp.height = oneImgHeight * ((item.urlslist.size() + 2) / 3);
            circleholder.imageGV.setLayoutParams(lp);
            circleholder.imageGV.setScreenWidth(screenWidth);
            // The grid receives the screen width before its data, since it also sizes its cells.
            circleholder.imageGV.setDatas(item.urlslist);
        } else {
            circleholder.imageGV.setVisibility(View.GONE);
        }
    }

    public void initVideo(WorkGroupArticleinfo item,
            CircleListItemHolder circleholder) {
        if (TextUtils.isEmpty(item.video)) {
            circleholder.videoWCV.setVisibility(View.GONE);
        } else {
            // On devices where isPhoneHD is true the video gets the fixed pad size with 52dp side
            // padding. On others its layout parameters are left as they are.
            if (ActivityUtil.isPhoneHD(context)) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        padVideoWidth, padVideoHeight);
                circleholder.videoWCV.setLayoutParams(lp);
                circleholder.videoWCV.setPadding(ViewUtil.dip2px(context, 52f),
                        0, ViewUtil.dip2px(context, 52f),
                        ViewUtil.dip2px(context, 5f));
            }
            circleholder.videoWCV.setVisibility(View.VISIBLE);
            // Shows the snapshot and duration; playback begins only through the video view's own
            // click handling.
            circleholder.videoWCV.showVideo(item.snapshot);
            circleholder.videoWCV.setVideoDuration(item.videoDuration);
        }
    }

    public void initShare(WorkGroupArticleinfo item,
            CircleListItemHolder circleholder) {
        // A share with empty content hides the whole card.
        if (TextUtils.isEmpty(item.content)) {
            circleholder.shareLL.setVisibility(View.GONE);
        } else {
            circleholder.shareLL.setVisibility(View.VISIBLE);
            // Only the first line of the content becomes the card text.
            circleholder.shareContentTV.setText(item.content.split("\n")[0]);
            // The first URL supplies the thumbnail; with no URLs the link background image is set
            // directly.
            if (item.urlslist != null && item.urlslist.size() != 0) {
                imageLoader.displayImage(item.urlslist.get(0),
                        circleholder.shareIV, shareOptions);
            } else {
                circleholder.shareIV
                        .setImageResource(R.drawable.mobark_circle_link_bg);
            }
        }
    }
    
    /**
     * 处理html分享卡片
     * @param item
     * @param circleholder
     */
    public void initHtmlShare(WorkGroupArticleinfo item, CircleListItemHolder circleholder) {
        if (TextUtils.isEmpty(item.content)) {
            circleholder.htmlShareLayout.setVisibility(View.GONE);
        } else {//按\r\n分行
            circleholder.htmlShareLayout.setVisibility(View.VISIBLE);
            String[] htmlShareContent = item.content.split("\r\n");
            circleholder.htmlTitleTV.setText(htmlShareContent[0]);
            // With fewer than three lines htmlDescTV is cleared in this bind.
            if (htmlShareContent.length > 2) {
                StringBuilder desc = new StringBuilder(htmlShareContent[2]);
                for (int i = 3; i < htmlShareContent.length; i++) {
                    desc.append("\r\n").append(htmlShareContent[i]);
                }
                circleholder.htmlDescTV.setText(desc);
            } else {
                circleholder.htmlDescTV.setText("");
            }
            // The source line shows the shared app's name.
            circleholder.htmlFromTV.setText(item.shareAppName);
            if (item.urlslist != null && item.urlslist.size() != 0) {
                CircleUtils.setHtmlImageURL(item.urlslist.get(0), circleholder.htmlShareIV, htmlShareOptions);
            } else {
                circleholder.htmlShareIV.setImageResource(R.drawable.mobark_info_h5_imgdefault);
            }
        }
    }

    
    /**
     * 处理文件信息
     *
     * @param item
     * @param circleholder
     */
    public void initFile(WorkGroupArticleinfo item,
            CircleListItemHolder circleholder, final int position) {
        circleholder.fileLL.setVisibility(View.VISIBLE);
        circleholder.fileLL.removeAllViews();
        if (item.attchlist != null && item.attchlist.size() != 0) {
            for (int i = 0; i < item.attchlist.size(); i++) {
                final DocumentList fileInfo = item.attchlist.get(i);
                View view = LayoutInflater.from(context).inflate(
                        R.layout.mobark_item_workcircle_file, null);
                ImageView fileIconIV = (ImageView) view
                        .findViewById(R.id.mobark_circle_file_item_icon);
                TextView fileNameTV = (TextView) view
                        .findViewById(R.id.mobark_circle_file_item_name);
                TextView fileSizeTV = (TextView) view
                        .findViewById(R.id.mobark_circle_file_item_size);
                // The icon is chosen from the file name, and the size text comes from the numeric
                // size field.
                fileIconIV.setImageResource(FileHelper.getImageByName(fileInfo.getDocumentname()));
                fileNameTV.setText(fileInfo.getDocumentname());
                // A size that does not parse as a long throws NumberFormatException out of this
                // bind.
                fileSizeTV.setText(FileHelper.FormetFileSize(Long.parseLong(fileInfo.getSize())));
                // Captured as a final value so each attachment reports its own index together with
                // the row position.
                final int filePosition = i;
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (onCircleItemClickListener != null) {
                            onCircleItemClickListener.onFileClick(v,
                                    position, filePosition);
                        }
                    }
                });
                // The row is inflated without a parent, so it gets LinearLayout layout parameters
                // only when addView adds it. That is why they are read after this call.
                circleholder.fileLL.addView(view);
                // Every attachment except the last gets a bottom margin, which leaves space
                // between rows but none under the last one.
                if (i != item.attchlist.size() - 1) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                    lp.bottomMargin = context.getResources()
                            .getDimensionPixelOffset(R.dimen.work_cirle_file_margin);
                }
            }
        }
    }

    /**
     * 长文页面
     */
    public void initLongArticle(WorkGroupArticleinfo item,
            CircleListItemHolder circleholder) {
        // On isPhoneHD devices the cover height is the pad video height minus 40dp (391 − 120 =
        // 271 at density 3), and the card is 118dp wider than the pad video.
        if (ActivityUtil.isPhoneHD(context)) {
            LinearLayout.LayoutParams coverlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    padVideoHeight - ViewUtil.dip2px(context, 40f));
            circleholder.longArticleCover.setLayoutParams(coverlp);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) circleholder.longArticleLay.getLayoutParams();
            lp.width = padVideoWidth + ViewUtil.dip2px(context, 118f);
            circleholder.longArticleLay.setLayoutParams(lp);
        }
        // The subject view shows a fixed "sent an article" text, and the post's subject becomes
        // the card title instead.
        circleholder.subjectTV.setVisibility(View.VISIBLE);
        circleholder.subjectTV.setText(context.getString(R.string.work_circle_send_article), item.isSeeAll);
        circleholder.longArticleLay.setVisibility(View.VISIBLE);
        // The cover comes from the first URL. Without one the options' empty-URI image is shown.
        CircleUtils.setHtmlImageURL(item.urlslist != null && item.urlslist.size() != 0 ? item.urlslist.get(0) : null,
                circleholder.longArticleCover, LongArticleOptions);
        circleholder.longArticleTitle.setText(item.subject);
    }

    /**
     * Looks up every child view once when the holder is created, so binds only read these fields.
     * topicRecycle is private but still reachable from the outer adapter, since the holder is a
     * nested class.
     */
    public static class CircleListItemHolder extends RecyclerView.ViewHolder {
        // head
        public ImageView headIV;
        public TextView headTV;
        public TextView nameTV;
        public TextView nickName;
        public TextView timeTV;
        // subject
        public TextView fromTV;
        public LinearLayout fromLayoutLL;
        public ExpandTextView subjectTV;

        // 话题
        private RecyclerView topicRecycle;
        public TextView locationTV;
        public TextView commentCountTV;
        public TextView likesCountTV;
        public ImageView moreIV;
        // Content
        public WorkCircleVideoView videoWCV;
        public CircleImageGridView imageGV;
        // comment
        public View commmentTopLineV;
        public LinearLayout commentListLL;

        public LinearLayout shareLL;
        public TextView shareContentTV;
        public ImageView shareIV;

        public ImageView topIV;

        // html分享卡片
        public LinearLayout htmlShareLayout;
        public ImageView htmlShareIV;
        public TextView htmlTitleTV;
        public TextView htmlDescTV;
        public TextView htmlFromTV;

        // 附件
        public LinearLayout fileLL;
        // 长文
        public LinearLayout longArticleLay;
        public ImageView longArticleCover;
        public TextView longArticleTitle;

        public CircleListItemHolder(View itemView) {
            super(itemView);
            headIV = (ImageView) itemView
                    .findViewById(R.id.mobark_circle_item_head_imageview);
            headTV = (TextView) itemView
                    .findViewById(R.id.mobark_circle_item_head);
            nameTV = (TextView) itemView
                    .findViewById(R.id.mobark_circle_item_name);
            nickName = (TextView) itemView
                    .findViewById(R.id.mobark_circle_item_nickname);
            timeTV = (TextView) itemView
                    .findViewById(R.id.mobark_circle_item_time);
            fromTV = (TextView) itemView
                    .findViewById(R.id.mobark_circle_item_from);
            fromLayoutLL = (LinearLayout) itemView
                    .findViewById(R.id.mobark_circle_item_from_layout);
            subjectTV = (ExpandTextView) itemView
                    .findViewById(R.id.mobark_circle_item_subject);
            topicRecycle = (RecyclerView) itemView.findViewById(R.id.mobark_circle_topic);
            locationTV = (TextView) itemView
                    .findViewById(R.id.mobark_circle_item_location);
            commentCountTV = (TextView) itemView
                    .findViewById(R.id.mobark_circle_item_comment_count);
            likesCountTV = (TextView) itemView
                    .findViewById(R.id.mobark_circle_item_likes_count);
            moreIV = (ImageView) itemView
                    .findViewById(R.id.mobark_circle_item_more);
            videoWCV = (WorkCircleVideoView) itemView
                    .findViewById(R.id.mobark_circle_item_video);
            imageGV = (CircleImageGridView) itemView
                    .findViewById(R.id.mobark_circle_item_image);
            commmentTopLineV = itemView
                    .findViewById(R.id.mobark_circle_item_comment_line);
            commentListLL = (LinearLayout) itemView
                    .findViewById(R.id.mobark_circle_item_comment_list);

            shareLL = (LinearLayout) itemView
                    .findViewById(R.id.mobark_circle_share_layout);
            shareContentTV = (TextView) itemView
                    .findViewById(R.id.mobark_circle_share_content);
            shareIV = (ImageView) itemView
                    .findViewById(R.id.mobark_circle_share_image);

            topIV = (ImageView) itemView.findViewById(R.id.mobark_circle_item_top);

            htmlShareLayout = (LinearLayout) itemView.findViewById(R.id.mobark_circle_html_share_layout);
            htmlShareIV = (ImageView) itemView.findViewById(R.id.mobark_circle_html_share_image);
            htmlTitleTV = (TextView) itemView.findViewById(R.id.mobark_circle_html_share_title);
            htmlDescTV = (TextView) itemView.findViewById(R.id.mobark_circle_html_share_desc);
            htmlFromTV = (TextView) itemView.findViewById(R.id.mobark_circle_html_share_from);

            // 附件
            fileLL = (LinearLayout) itemView.findViewById(R.id.mobark_circle_item_file);
            //长文
            longArticleLay = (LinearLayout) itemView.findViewById(R.id.mobark_circle_long_article_layout);
            longArticleCover = (ImageView) itemView.findViewById(R.id.mobark_circle_long_article_cover);
            longArticleTitle = (TextView) itemView.findViewById(R.id.mobark_circle_long_article_title);
        }
    }

    /**
     * Callbacks for taps inside a row; each one receives the position as it was when the row was
     * last bound.
     */
    public interface OnCircleItemClickListener {
        void onCircleFromClick(View v, int position);

        void onMoreClick(View v, int position);

        /**
         * itemBottom is the comment counter's bottom edge in its parent's coordinates.
         */
        void onCommentCountClick(View v, int position, int itemBottom);

        void onLikesCountClick(View v, int position);

        void onLocationClick(View v, int position);

        void onSubjectClick(View v, int position);

        /**
         * shortViewPath is empty before playback and holds the short video path once playing.
         */
        void onPlayVieoClick(View v, String shortViewPath, int position);

        void onHeadClick(View v, int position);

        /**
         * topicPosition is the index within the post's topic marks.
         */
        void onTopicClick(View v, int position, int topicPosition);

        void onShareClick(View v, int position);
        
        // html5页面分享点击事件
        void onHtmlShareClick(View v, int position);

        // 评论内容点击事件
        void onCommentClick(View v, int position, int commentPosition);

        /**
         * Tap on the replier's name in the reply at commentPosition.
         */
        void onCommentFromClick(View v, int position, int commentPosition);

        /**
         * Tap on the name of the user being replied to in the reply at commentPosition.
         */
        void onCommentToClick(View v, int position, int commentPosition);

        //附件点击事件
        void onFileClick(View v, int position, int filePosition);
        /**
         * Reports mention taps from both the post subject and the reply lines, with the mentioned
         * person but no row position.
         */
        void onAtSubjectClick(View view, WorkGroupPersoninfo userModel);
    }
}
