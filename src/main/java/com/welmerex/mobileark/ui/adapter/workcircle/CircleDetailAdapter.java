/*
 * Drives a RecyclerView for one work-circle article: a single header row for the article when
 * headItem is set, followed by either its comment rows or its like rows depending on
 * isShowComment, or one placeholder row when there are no comments, no likes or commenting is
 * forbidden. Callers store data through the setters and then refresh the adapter. Binding a header
 * row runs initViews, which picks a content section in initTypeArticle, and then initEvents. Every
 * user action is forwarded to one OnCircleItemClickListener. For type "9" articles the header
 * holder is cached in longArticleholder, and the webViewFresh flag stops its HTML from loading
 * again once the web view has finished.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mediaselector.ui.VideoPreviewActivity;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.activity.selector.FileHelper;
import com.welmerex.mobileark.ui.widget.CircleImageGridView;
import com.welmerex.mobileark.ui.widget.PartClickableTextView;
import com.welmerex.mobileark.ui.widget.PartClickableTextView.OnPartClickListener;
import com.welmerex.mobileark.ui.widget.WorkCircleVideoView;
import com.welmerex.mobileark.ui.widget.WorkCircleVideoView.OnVideoClickListener;
import com.welmerex.mobileark.ui.widget.circleat.ClickAtUserSpan;
import com.welmerex.mobileark.ui.widget.circleat.SpanAtUserCallBack;
import com.welmerex.mobileark.ui.widget.richeditor.RichEditor;
import com.welmerex.mos.workgroup.model.WorkGroupArticleLikeinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.IMUtil;
import com.welmerex.util.MyURLSpan;
import com.welmerex.util.MyURLSpan.OnInterceptionListener;
import com.welmerex.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions start with an optional header (see getHeadViewCount), followed by comment or like
 * rows. Comment and like positions are turned into list indexes by subtracting the header count.
 */
public class CircleDetailAdapter extends BaseLoadingRecylerAdapter {

	/**
	 * View type ids. The long-article type inflates the same header layout and holder class as
	 * TYPE_CIRCLE_DETAIL_HEAD. It is kept separate so onCreateRealViewHolder can hand back the
	 * cached long-article holder.
	 */
	private final int TYPE_CIRCLE_DETAIL_HEAD = 1;
	private final int TYPE_CIRCLE_DETAIL_COMMENT_ITEM = 2;
	private final int TYPE_CIRCLE_DETAIL_LIKES_ITEM = 3;
	private final int TYPE_CIRCLE_DETAIL_COMMENT_FORBIDDEN = 4;
	private final int TYPE_CIRCLE_DETAIL_LONG_ARTICL= 5;

	private Context context;
	/**
	 * Height of one image-grid row, set to a third of the window width. For a 1080 px wide window
	 * it is 360 px.
	 */
	private int oneImgHeight;
	private int screenWidth;
	/**
	 * Avatar options that draw the loaded bitmap with rounded corners (radius 90 px), using the
	 * default icon while loading, on failure and for empty URIs.
	 */
	private DisplayImageOptions options;
	protected DisplayImageOptions shareOptions,htmlShareOptions;
	/**
	 * Article shown in the header row. When it is null there is no header row and getHeadViewCount
	 * returns 0.
	 */
	private WorkGroupArticleinfo headItem;
	/**
	 * The setters store the caller's list reference, so later changes to that list show up on the
	 * next refresh.
	 */
	private List<WorkGroupArticleReplayinfo> commentList = new ArrayList<WorkGroupArticleReplayinfo>();
	private List<WorkGroupArticleLikeinfo> likesList = new ArrayList<WorkGroupArticleLikeinfo>();
	private ImageLoader imageLoader;
	private OnCircleItemClickListener onCircleItemClickListener;
	/**
	 * Selects which tab the rows below the header show: true for comments, false for likes. The
	 * header's tab indicator follows this flag too.
	 */
	private boolean isShowComment = true;
	private boolean isNoCommentData = false;
	private boolean isForbiddenComment = false;
	private boolean isNoLikeData = false;
	/**
	 * The smaller of window width and height, so the long-article cover height is based on the
	 * short side in either orientation.
	 */
	private int longArticleWidth;
	private int longArticleHeight;
	private int padVideoWidth;
	private int padVideoHeight;
	/**
	 * True means the next long-article bind loads the HTML again. It is set true when a new
	 * long-article holder is created and set false once that holder's web view reports 100%
	 * progress.
	 */
	public boolean webViewFresh=true;
	
	/**
	 * The one long-article header holder. It is kept across view recycling so its loaded web view
	 * can be handed back without reloading.
	 */
	RecyclerView.ViewHolder longArticleholder ;

	/**
	 * Computes every size once from the window metrics, so a later rotation is not reflected until
	 * a new adapter is made. Example: a 1080 px wide screen where 128 dp is 384 px gives
	 * padVideoWidth 696 and padVideoHeight 696*376/668 = 391.
	 */
	public CircleDetailAdapter(Context context) {
		super();
		this.context = context;
		oneImgHeight = ViewUtil.getWindowWidth(context)/3;
		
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
		.cacheInMemory(true).cacheOnDisk(true)
		.build();
		
		htmlShareOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.mobark_info_h5_imgdefault)
		.showImageOnLoading(R.drawable.mobark_info_h5_imgdefault)
		.showImageOnFail(R.drawable.mobark_info_h5_imgdefault)
		.cacheInMemory(true).cacheOnDisk(true)
		.build();
		screenWidth = ViewUtil.getWindowWidth(context);
		longArticleHeight = ViewUtil.getWindowHeight(context);
		// Example: in landscape at 1920x1080 this gives 1080, the same value as in portrait.
		longArticleWidth = screenWidth>longArticleHeight?longArticleHeight:screenWidth;
		padVideoWidth = screenWidth-ViewUtil.dip2px(context, 128);
		padVideoHeight = padVideoWidth*376/668;
		imageLoader = ImageLoader.getInstance();
		
		// Stable ids require getItemId below. Those ids are derived from position only.
		setHasStableIds(true);

	}

	/**
	 * Position 0 maps to 10000, position 3 to 10003. The id follows the position, not the comment
	 * or like shown there.
	 */
	@Override
	public long getItemId(int position) {
		return position+10000;
	}

	/**
	 * Only stores the article; the RecyclerView is not notified. Passing null removes the header
	 * row.
	 */
	public void setDatas(WorkGroupArticleinfo item) {
		headItem = item;
	}

	/**
	 * In comment mode without a placeholder flag, getRealItemCount calls size() on this list, so
	 * it must not be null there.
	 */
	public void setCommentList(List<WorkGroupArticleReplayinfo> commentList) {
		this.commentList = commentList;
	}

	/**
	 * Read by getRealItemCount in like mode unless isNoLikeData is set, so it must not be null
	 * there.
	 */
	public void setLikeList(List<WorkGroupArticleLikeinfo> likesList) {
		this.likesList = likesList;
	}

	public void setOnHeadClickListener(OnCircleItemClickListener l) {
		onCircleItemClickListener = l;
	}

	public void setIsShowComment(boolean isShowComment) {
		this.isShowComment = isShowComment;
	}
	
	/**
	 * When true, a single comment-type row shows its "no comment" layout instead of data.
	 */
	public void setIsNoCommentData(boolean isNoCommentData){
		this.isNoCommentData = isNoCommentData; 
	}
	
	/**
	 * Takes precedence over isNoCommentData: it yields one row of the forbidden type in comment
	 * mode.
	 */
	public void setIsForbiddenComment(boolean isForbiddenComment){
		this.isForbiddenComment = isForbiddenComment;
	}
	
	public void setIsNoLikeData(boolean isNoLikeData){
		this.isNoLikeData = isNoLikeData;
	}

	public boolean getIsShowComment() {
		return isShowComment;
	}

	/**
	 * Example: with a header and the comment tab showing 5 comments the count is 6. With
	 * isNoCommentData or isForbiddenComment it is 2, the header plus one placeholder row. With no
	 * header and no likes in like mode it is 1.
	 */
	@Override
	public int getRealItemCount() {
		int itemCount = 0;
		if (isShowComment) {
			if (isNoCommentData || isForbiddenComment) {
				itemCount = getHeadViewCount()+1;
			}else{
				itemCount = getHeadViewCount()+commentList.size();
			}
		} else {
			if (isNoLikeData) {
				itemCount = getHeadViewCount()+1;
			}else{
				itemCount = getHeadViewCount()+likesList.size();
			}
		}
		return itemCount;
	}

	/**
	 * Header positions return the long-article type only when the article type string is exactly
	 * "9". Below the header, forbidden comments win over everything else. The "no data"
	 * placeholders reuse the comment or like item type, because those layouts contain their own
	 * empty-state views.
	 */
	@Override
	public int getRealItemViewType(int position) {
		if (position < getHeadViewCount()) {
			if(headItem != null && "9".equals(headItem.type)){
				return TYPE_CIRCLE_DETAIL_LONG_ARTICL;
			}
			return TYPE_CIRCLE_DETAIL_HEAD;
		}else{
			if (isShowComment) {
				if (isForbiddenComment) {
					return TYPE_CIRCLE_DETAIL_COMMENT_FORBIDDEN;
				}
				return TYPE_CIRCLE_DETAIL_COMMENT_ITEM;
			}else{
				return TYPE_CIRCLE_DETAIL_LIKES_ITEM;
			}
		}
	}

	/**
	 * Returns null for any view type not listed.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		switch (viewType) {
		case TYPE_CIRCLE_DETAIL_HEAD:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_detail_head, parent, false);
			holder = new CircleDetailHeadHolder(view);
			break;

		case TYPE_CIRCLE_DETAIL_COMMENT_ITEM:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_detail_comment, parent, false);
			holder = new CircleDetailCommentItemHolder(view);
			break;

		case TYPE_CIRCLE_DETAIL_LIKES_ITEM:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_detail_likes, parent, false);
			holder = new CircleDetailLikesItemHolder(view);
			break;
		case TYPE_CIRCLE_DETAIL_COMMENT_FORBIDDEN:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_detail_comment_forbidden, parent, false);
			holder = new CircleForbiddenCommentItemHolder(view);
			break;
		case TYPE_CIRCLE_DETAIL_LONG_ARTICL:
			// A view can have only one parent, so the cached holder is reused only when its view
			// is detached. Reuse keeps the web view's loaded page, and webViewFresh stays false,
			// so initLongArticle skips the reload.
			if (longArticleholder != null && longArticleholder.itemView.getParent() == null) {
				holder = longArticleholder;
				break;
			}
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_detail_head, parent, false);
			longArticleholder = new CircleDetailHeadHolder(view);
			// A freshly inflated web view is empty, so the next bind must load the HTML.
			webViewFresh = true;
			holder = longArticleholder;
			break;
		default:
			break;
		}
		
		return holder;
	}

	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
		final CircleDetailHeadHolder circleholder;
		// Both header view types are built as CircleDetailHeadHolder, so this cast holds for
		// ordinary and long-article headers.
		if (position < getHeadViewCount()) {
			circleholder = (CircleDetailHeadHolder) holder;

			initViews(circleholder, headItem,position);
			initEvents(circleholder,headItem,position);
		} else {
			if (isShowComment) {
				if (isForbiddenComment) {
					// The forbidden layout is static, so there is nothing to bind.
					return;
				}
				final CircleDetailCommentItemHolder commentItemHolder = (CircleDetailCommentItemHolder) holder;
				// The placeholder row leaves the comment views as inflated. No list index is read,
				// because commentList may be empty here.
				if (isNoCommentData) {
					commentItemHolder.noCommentLayout.setVisibility(View.VISIBLE);
				}else{
					commentItemHolder.noCommentLayout.setVisibility(View.GONE);
								
				// Example: with a header present, adapter position 3 reads commentList index 2.
				// All click callbacks below report this list index, not the adapter position.
				final int listPosition = position-getHeadViewCount();
				WorkGroupArticleReplayinfo item = commentList.get(listPosition);
				
				// A value of "1" shows the replier by nickname, with a nickname colour and
				// nickname avatar resource. Any other value shows the real name, with a letter
				// icon or photo.
				if ("1".equals(item.nicknameReply)) {
					commentItemHolder.nameTV.setText(item.getRuid().nickName);
					commentItemHolder.nameTV.setTextColor(context.getResources().getColor(R.color.circle_text_nickname));
					commentItemHolder.headIV.setImageResource(item.getRuid().nickNamePhoto);
					commentItemHolder.headIV.setVisibility(View.VISIBLE);
					commentItemHolder.nickName.setVisibility(View.VISIBLE);
					commentItemHolder.headTV.setVisibility(View.GONE);
				}else{
					commentItemHolder.nickName.setVisibility(View.GONE);
					commentItemHolder.nameTV.setText(item.getRuid().name);
					commentItemHolder.nameTV.setTextColor(context.getResources().getColor(R.color.black));
					
					// The letter icon is filled in first. It stays visible when there is no photo,
					// and the load listener swaps it for the photo once the image arrives.
					IMUtil.setIconText(commentItemHolder.headTV, item.getRuid().jianpin, item.getRuid().name);
					if (TextUtils.isEmpty(item.getRuid().photo)) {
						commentItemHolder.headIV.setVisibility(View.GONE);
						commentItemHolder.headTV.setVisibility(View.VISIBLE);
					}else{
						imageLoader.displayImage(item.getRuid().photo, commentItemHolder.headIV, options, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								commentItemHolder.headIV.setVisibility(View.VISIBLE);
								if (commentItemHolder!=null) {
									commentItemHolder.headTV.setVisibility(View.GONE);
								}
							}
						}); 
					}
				}
				String secondName;
				int secondColor;
				// The replied-to user is shown by real name only for "0". Any other value,
				// including null, shows the nickname in the nickname colour.
				if ("0".equals(item.originalNicknameReply)) {
					secondName = item.getOuid().name;
					secondColor = context.getResources().getColor(R.color.circle_message_tv_color);
				}else{
					secondName = item.getOuid().nickName;
					secondColor = context.getResources().getColor(R.color.circle_text_nickname);
				}
				
				commentItemHolder.dateTV.setText(CircleUtils.getCircledate(item.rt));
				
				commentItemHolder.contentTV.setContentPadding(0, ViewUtil.dip2px(context, 8), 0, 0);
				// The first-name slot is passed empty, so the text is built from the reply word,
				// the replied-to name in its colour, the reply content and its @-mention list.
				commentItemHolder.contentTV.setText(commentItemHolder.contentTV.getSpannable(context,"",-1, context.getString(R.string.work_circle_item_reply),
						secondName, secondColor,commentList.get(listPosition).rpcontent,commentList.get(listPosition).getReplyAtInfoList()));
				
				// Content taps and taps on the replied-to name both refer to the same comment
				// index. Taps on the first-name part are ignored, and @-mention taps pass the
				// mentioned person.
				commentItemHolder.contentTV.setOnPartClickListener(new OnPartClickListener() {

					@Override
					public void onContentClick(View v) {
						if (onCircleItemClickListener != null) {
							onCircleItemClickListener.onCommentItemClick(v, listPosition);
						}
					}

					@Override
					public void onFirstClick(View v) {
						
					}

					@Override
					public void onSecondClick(View v) {
						if (onCircleItemClickListener != null) {
							onCircleItemClickListener.onCommentToItemClick(v, listPosition);
						}
					}

					@Override
					public void onAtSubjectClick(View v, WorkGroupPersoninfo userModel) {
						if(onCircleItemClickListener != null){
							onCircleItemClickListener.onAtSubjectClick(v, userModel);
						}
						
					}
				});

				// The avatar image, letter icon and name all report the comment author via
				// onCommentFromItemClick, so the three behave the same.
				commentItemHolder.headIV.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (onCircleItemClickListener != null) {
							onCircleItemClickListener.onCommentFromItemClick(v, listPosition);
						}

					}
				});

				commentItemHolder.headTV.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (onCircleItemClickListener != null) {
							onCircleItemClickListener.onCommentFromItemClick(v, listPosition);
						}

					}
				});

				commentItemHolder.nameTV.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (onCircleItemClickListener != null) {
							onCircleItemClickListener.onCommentFromItemClick(v, listPosition);
						}

					}
				});

				// A tap anywhere on the comment row reports the same event as tapping the content
				// text.
				commentItemHolder.commentLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (onCircleItemClickListener != null) {
							onCircleItemClickListener.onCommentItemClick(v, listPosition);
						}

					}
				});
				}
			} else {
				final CircleDetailLikesItemHolder likesItemHolder = (CircleDetailLikesItemHolder) holder;
				// The like placeholder works like the comment one: only noLikeLayout is toggled
				// and likesList is not read.
				if (isNoLikeData) {
					likesItemHolder.noLikeLayout.setVisibility(View.VISIBLE);
				}else{
					likesItemHolder.noLikeLayout.setVisibility(View.GONE);
				
				// The adapter position is turned into a likesList index by subtracting the header
				// row.
				final int listPosition = position-getHeadViewCount();
				WorkGroupArticleLikeinfo item = likesList.get(listPosition);

				// Same avatar fallback as comments: the letter icon is shown until a photo loads,
				// or stays shown when there is no photo URL.
				IMUtil.setIconText(likesItemHolder.headTV, item.getLuid().jianpin, item.getLuid().name);
				
				if (TextUtils.isEmpty(item.getLuid().photo)) {
					likesItemHolder.headIV.setVisibility(View.GONE);
					likesItemHolder.headTV.setVisibility(View.VISIBLE);
				}else{
					imageLoader.displayImage(item.getLuid().photo, likesItemHolder.headIV, options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							likesItemHolder.headIV.setVisibility(View.VISIBLE);
							if (likesItemHolder!=null) {
								likesItemHolder.headTV.setVisibility(View.GONE);
							}
						}
					});
				}

				likesItemHolder.nameTV.setText(likesList.get(listPosition).getLuid().name);

				// The like row reports its likesList index, not its adapter position.
				likesItemHolder.lieksLL.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (onCircleItemClickListener != null) {
							onCircleItemClickListener.onLikesItemClick(v, listPosition);
						}

					}
				});
				}
			}
		}

	}

	/**
	 * The header row exists only while an article is set, so it is at most one row.
	 */
	@Override
	public int getHeadViewCount() {
		return headItem != null ? 1 : 0;
	}

	/**
	 * Binds the header in this order: time, source group, favourite icon, the type-specific
	 * section, reply and like counts, author, then the tab indicator. item must be non-null,
	 * because its fields are read directly.
	 */
	public void initViews(final CircleDetailHeadHolder circleholder,final WorkGroupArticleinfo item, int position) {

		circleholder.timeTV.setText(CircleUtils.getCircledate(item.pt));
		// An empty group name hides the whole source row.
		if(TextUtils.isEmpty(item.groupName)){
			circleholder.fromLayoutLL.setVisibility(View.GONE);
		}else{
			circleholder.fromLayoutLL.setVisibility(View.VISIBLE);
			circleholder.fromTV.setText(item.groupName);
		}

		// "1" shows the saved icon; any other value shows the unsaved icon.
		if ("1".equals(item.isfav)) {
			circleholder.moreIV.setImageResource(R.drawable.mobark_circle_save);
		}else{
			circleholder.moreIV.setImageResource(R.drawable.mobark_circle_unsave);
		}

		initTypeArticle(item,circleholder);

		// Example: a reply label followed by a space and the count, such as the label then " 12".
		circleholder.commentCountTV.setText(context.getResources().getString(R.string.work_circle_reply) + " " + item.reply);
		circleholder.likesCountTV.setText(context.getResources().getString(R.string.work_circle_like) + " " + item.likes);

		// "1" shows the author anonymously by nickname. Here the letter icon is made INVISIBLE
		// rather than GONE, so it keeps its space under the nickname avatar.
		if ("1".equals(item.articlePrivacyOptions)) {
			circleholder.nameTV.setText(item.getAuthor_id().nickName);
			circleholder.nameTV.setTextColor(context.getResources().getColor(R.color.circle_text_nickname));
			circleholder.nickName.setVisibility(View.VISIBLE);
			circleholder.headIV.setImageResource(item.getAuthor_id().nickNamePhoto);
			circleholder.headIV.setVisibility(View.VISIBLE);
			circleholder.headTV.setVisibility(View.INVISIBLE);
		}else{
			circleholder.nickName.setVisibility(View.GONE);
			circleholder.nameTV.setText(item.getAuthor_id().name);
			circleholder.nameTV.setTextColor(context.getResources().getColor(R.color.black));
			IMUtil.setIconText(circleholder.headTV, item.getAuthor_id().jianpin, item.getAuthor_id().name);
			if (TextUtils.isEmpty(item.getAuthor_id().photo)) {
				circleholder.headIV.setVisibility(View.GONE);
				circleholder.headTV.setVisibility(View.VISIBLE);
			}else{
				// With a photo URL, the letter icon is shown first and the image stays hidden
				// until onLoadingComplete swaps them. On a failed load the letter icon remains.
				circleholder.headIV.setVisibility(View.GONE);
				circleholder.headTV.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.getAuthor_id().photo, circleholder.headIV, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						circleholder.headIV.setVisibility(View.VISIBLE);
						if (circleholder!=null) {
							circleholder.headTV.setVisibility(View.INVISIBLE);
						}
					}
				});
			}

		}

		// The selected tab gets the header title colour and its underline image; the other tab is
		// grey with its underline hidden.
		if (isShowComment) {
			circleholder.commentBottomIV.setVisibility(View.VISIBLE);
			circleholder.likesBottomIV.setVisibility(View.GONE);
			circleholder.commentCountTV.setTextColor(context.getResources().getColor(R.color.m_header_title_color));
			circleholder.likesCountTV.setTextColor(context.getResources().getColor(R.color.text_gray_circle));
		}else{
			circleholder.commentBottomIV.setVisibility(View.GONE);
			circleholder.likesBottomIV.setVisibility(View.VISIBLE);
			circleholder.commentCountTV.setTextColor(context.getResources().getColor(R.color.text_gray_circle));
			circleholder.likesCountTV.setTextColor(context.getResources().getColor(R.color.m_header_title_color));
		}
	}
	/**
	 * position is the header's adapter position, captured in every listener. The holder and item
	 * are also captured, so a reused holder gets new listeners on each bind.
	 */
	public void initEvents(final CircleDetailHeadHolder circleholder,final WorkGroupArticleinfo item, final int position){
		circleholder.fromTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onCircleFromClick(v, position);
				}

			}
		});

		circleholder.moreIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onMoreClick(v, position);
				}

			}
		});

		circleholder.commentCountTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener != null) {
					// Also passes the count view's bottom edge, as given by getBottom() relative
					// to its parent, as the third argument.
					onCircleItemClickListener.onCommentCountClick(v, position,v.getBottom());
				}

			}
		});

		circleholder.likesCountTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onLikesCountClick(v, position);
				}

			}
		});

		circleholder.locationTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onLocationClick(v, position);
				}

			}
		});
		circleholder.headIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onHeadClick(v, position);
				}

			}
		});
		circleholder.headTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onHeadClick(v, position);
				}

			}
		});

		circleholder.nameTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onHeadClick(v, position);
				}

			}
		});
		circleholder.shareLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onShareClick(v, position);
				}

			}
		});
		
		circleholder.htmlShareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onHtmlShareClick(v, position);
				}

			}
		});
		circleholder.subjectTV.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onSubjectLongClick(v);
				}
				// Returning true consumes the long press, so no further long-click handling or
				// context menu follows.
				return true;
			}
		});
		// Before playback, an already saved copy at the target save path opens directly in
		// VideoPreviewActivity. That path casts context, so the constructor must receive an
		// Activity. Otherwise the listener is asked to fetch the video, with an empty path.
		circleholder.videoWCV.setOnVideoClickListener(new OnVideoClickListener() {
			
			@Override
			public void onVideoPlayingClick(View v, String path) {
				if (onCircleItemClickListener != null) {
					onCircleItemClickListener.onPlayVieoClick(v, path);
				}
				// After reporting a play click, the video view is reset to show the snapshot
				// image.
				circleholder.videoWCV.showVideo(item.snapshot);
			}
			
			@Override
			public void onVideoBeforePlayClick(View v) {
				if (CircleUtils.checkFileIsExist(CircleUtils.getVideoTargetSavePath(item.video))) {
					MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
					mediaItem.mediaPath = CircleUtils.getVideoTargetSavePath(item.video);
					VideoPreviewActivity.startThisForPlayVideo((Activity)context, mediaItem);
				}else{
					if (onCircleItemClickListener != null) {
						onCircleItemClickListener.onPlayVieoClick(v, "");
					}
				}
			}
		});
		// A tap on the header's free area goes to mListener, which is not the
		// OnCircleItemClickListener.
		circleholder.itemView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(v, position);
				}
			}
		});
	}
	
	/**
	 * Maps the numeric article type to one content section and hides the other sections.
	 * Visibility must be set both ways because header holders are reused between articles. A
	 * missing or non-numeric type returns early, which leaves whatever sections the previous bind
	 * showed.
	 */
	public void initTypeArticle(WorkGroupArticleinfo item, CircleDetailHeadHolder circleholder) {
		if (item == null || TextUtils.isEmpty(item.type)) {
			return;
		}
		int type = 0;
		
		try {
			type = Integer.parseInt(item.type);
		} catch (Exception e) {
			return;
		}
		
		switch (type) {
		// Type 1 shows only the subject text.
		case 1:{
			initSubject(item, circleholder);
			
			circleholder.locationTV.setVisibility(View.GONE);
			circleholder.imageGV.setVisibility(View.GONE);
			circleholder.videoWCV.setVisibility(View.GONE);
			circleholder.shareLL.setVisibility(View.GONE);
			circleholder.htmlShareLayout.setVisibility(View.GONE);
			circleholder.fileLL.setVisibility(View.GONE);
			circleholder.longArticleLay.setVisibility(View.GONE);
		}break;
		// Type 2 adds location and the image grid.
		case 2:{
			initSubject(item, circleholder);
			initLocation(item, circleholder);
			initImages(item, circleholder);
			
			circleholder.videoWCV.setVisibility(View.GONE);
			circleholder.shareLL.setVisibility(View.GONE);
			circleholder.htmlShareLayout.setVisibility(View.GONE);
			circleholder.fileLL.setVisibility(View.GONE);
			circleholder.longArticleLay.setVisibility(View.GONE);
		}break;
		// Types 3 and 6 are bound the same way: subject, location and video.
		case 3:
		case 6:{
			initSubject(item, circleholder);
			initLocation(item, circleholder);
			initVideo(item, circleholder);
			
			circleholder.imageGV.setVisibility(View.GONE);
			circleholder.shareLL.setVisibility(View.GONE);
			circleholder.htmlShareLayout.setVisibility(View.GONE);
			circleholder.fileLL.setVisibility(View.GONE);
			circleholder.longArticleLay.setVisibility(View.GONE);
		}break;
		case 4:{
			initSubject(item, circleholder);
			initLocation(item, circleholder);
			
			circleholder.imageGV.setVisibility(View.GONE);
			circleholder.videoWCV.setVisibility(View.GONE);
			circleholder.shareLL.setVisibility(View.GONE);
			circleholder.htmlShareLayout.setVisibility(View.GONE);
			circleholder.fileLL.setVisibility(View.GONE);
			circleholder.longArticleLay.setVisibility(View.GONE);
		}break;
		// Type 5 shows a link card taken from the content's first line and first image URL.
		case 5:{
			initSubject(item, circleholder);
			initLocation(item, circleholder);
			initShare(item, circleholder);
			
			circleholder.imageGV.setVisibility(View.GONE);
			circleholder.videoWCV.setVisibility(View.GONE);
			circleholder.htmlShareLayout.setVisibility(View.GONE);
			circleholder.fileLL.setVisibility(View.GONE);
			circleholder.longArticleLay.setVisibility(View.GONE);
		}break;
		// Type 7 shows an HTML share card whose content is split on CRLF lines.
		case 7:{
			initSubject(item, circleholder);
			initLocation(item, circleholder);
			initHtmlShare(item, circleholder);
			
			circleholder.imageGV.setVisibility(View.GONE);
			circleholder.videoWCV.setVisibility(View.GONE);
			circleholder.shareLL.setVisibility(View.GONE);
			circleholder.fileLL.setVisibility(View.GONE);
			circleholder.longArticleLay.setVisibility(View.GONE);
		}break;
		// Type 8 lists attachment rows.
		case 8:{
			initSubject(item, circleholder);
			initLocation(item, circleholder);
			initFile(item, circleholder);
			
			circleholder.imageGV.setVisibility(View.GONE);
			circleholder.videoWCV.setVisibility(View.GONE);
			circleholder.shareLL.setVisibility(View.GONE);
			circleholder.htmlShareLayout.setVisibility(View.GONE);
			circleholder.longArticleLay.setVisibility(View.GONE);
		}break;
		// Type 9 does not call initSubject. initLongArticle hides the subject itself and shows the
		// title inside the long-article block instead.
		case 9:{
			initLongArticle(item, circleholder);
			
			circleholder.locationTV.setVisibility(View.GONE);
			circleholder.imageGV.setVisibility(View.GONE);
			circleholder.videoWCV.setVisibility(View.GONE);
			circleholder.shareLL.setVisibility(View.GONE);
			circleholder.htmlShareLayout.setVisibility(View.GONE);
			circleholder.fileLL.setVisibility(View.GONE);
		}break;
		// Unknown type numbers fall back to the subject, hiding location, images, video, both
		// share cards and the long-article block.
		default:
			initSubject(item, circleholder);
			
			circleholder.locationTV.setVisibility(View.GONE);
			circleholder.imageGV.setVisibility(View.GONE);
			circleholder.videoWCV.setVisibility(View.GONE);
			circleholder.shareLL.setVisibility(View.GONE);
			circleholder.htmlShareLayout.setVisibility(View.GONE);
			circleholder.longArticleLay.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Starts from item.getSubjectSpan and adds a clickable span for each @-mention, in
	 * getAtInfoList order. getAtInfoList must return a non-null list.
	 */
	public void initSubject(WorkGroupArticleinfo item, CircleDetailHeadHolder circleholder) {
		if (TextUtils.isEmpty(item.subject)) {
			circleholder.subjectTV.setVisibility(View.GONE);
		}else{
			circleholder.subjectTV.setVisibility(View.VISIBLE);
			circleholder.subjectTV.setMovementMethod(LinkMovementMethod.getInstance());
				
			SpannableString span = item.getSubjectSpan(context);
			
			// mathStart and mathEnd bound the span being added. indexStart is where the next
			// "@name" search begins, so a repeated name matches its next occurrence rather than
			// the first one again.
			int mathStart = 0;
			int mathEnd = 0;
			int indexEnd = 0;
			int indexStart = 0;
			int lenght = item.subject.length();
			Map<String,String> map = new HashMap<String,String>();
			for (int i = 0; i < item.getAtInfoList().size(); i++) {
				// The result is the offset just after '@'. When "@name" is not found, indexOf
				// returns -1, giving 0, and the index>0 test below skips that entry.
				int index = item.subject.indexOf("@"+item.getAtInfoList().get(i).name, indexStart)+1;
				if (index<0 && indexStart>0) {
					index = item.subject.indexOf(item.getAtInfoList().get(i).name);
					if (map.containsKey(index+"")) {
						if (indexStart<lenght) {
							int tmp = Integer.parseInt(map.get(index+""));
							if (tmp != indexStart) {
								indexStart = tmp;
								// 在本次这个偏移处
								i--;
								continue;
							}
						}else{
							indexStart = lenght-1;
							// 在本次这个偏移处
							i--;
							continue;
						}
					}
				}
				if (index>0) {
					// Records each matched offset as a string key with the same string value.
					map.put(index+"", index+"");
					mathStart = index-1;
					indexEnd = index+item.getAtInfoList().get(i).name.length();
					
					// Checks that the character just before the name really is '@'.
					String suffix = item.subject.substring(mathStart,index);
					if("@".equals(suffix)){
						boolean isWhiteSpace = false;
						// Keeps the following substring call within the text: it reads one
						// character only when the name does not end the text.
						if (indexEnd+1<=lenght || indexEnd==lenght) {
							if (indexEnd!=lenght) {
								isWhiteSpace = "\u2005".equals(item.subject.substring(indexEnd, indexEnd+1));
							}
							
							// A mention counts only when the name is followed by U+2005 or ends
							// the text. This stops "@Ann" from matching inside "@Anna".
							if (isWhiteSpace || indexEnd == lenght) {
								//定位到当前确定的@用户
								indexStart = indexEnd>indexStart?indexEnd:indexStart;
								
								SpanAtUserCallBack spanAtUserCallBack = new SpanAtUserCallBack() {
		
									@Override
									public void onClick(View view, WorkGroupPersoninfo userModel) {
										if (onCircleItemClickListener != null) {
											onCircleItemClickListener.onAtSubjectClick(view, userModel);
										}
										// Setting highlight colour 0 (fully transparent) removes
										// the tap highlight that LinkMovementMethod would
										// otherwise leave on the TextView.
										if (view instanceof TextView) {
											((TextView)view).setHighlightColor(0);
										}
									}
								};
								ClickAtUserSpan clickAtUserSpan = new ClickAtUserSpan(context, item.getAtInfoList().get(i), context.getResources().getColor(R.color.circle_message_tv_color), spanAtUserCallBack);
								
								//当前确定的是否在文本最后一位
								if (indexEnd == lenght) {
									// A mention at the very end has no trailing separator to
									// include, so the span stops at the text length.
									mathEnd = lenght;
								}else{
									mathEnd = indexEnd+1;
								}
								// The span covers the '@', the name and, when present, the
								// trailing U+2005.
								span.setSpan(clickAtUserSpan, mathStart, mathEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							}
						}
					}
				}				
			}
			circleholder.subjectTV.setText(span);
			// The text is read back from the TextView so that URLSpans already present in it can
			// be found below.
			CharSequence charSequence = circleholder.subjectTV.getText();
			if(charSequence instanceof Spannable){
				int end = charSequence.length();
				Spannable sp = (Spannable) charSequence;

				// Each URLSpan gets a MyURLSpan over the same range. That span asks the listener's
				// isInterceptionTextClick on each use, and a missing listener answers false. The
				// SpannableString copy keeps the existing spans, including the @-mention spans.
				URLSpan[] urls= sp.getSpans(0, end, URLSpan.class);
				SpannableString spannableString=new SpannableString(charSequence);
				for(int i=0;i<urls.length;i++){
					MyURLSpan myURLSpan=new MyURLSpan(urls[i].getURL(), null, context);
					myURLSpan.setOnInterceptionListener(new OnInterceptionListener() {

						@Override
						public boolean isInterception() {
							return onCircleItemClickListener != null?onCircleItemClickListener.isInterceptionTextClick():false;
						}
					});
					spannableString.setSpan(myURLSpan, sp.getSpanStart(urls[i]), sp.getSpanEnd(urls[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				}
				// The text is replaced only when at least one link was found.
				if (urls.length > 0) {
					circleholder.subjectTV.setText(spannableString);
				}
			}
		}
	}
	
	/**
	 * Builds a horizontal, non-editable TopicAdapter from articleMarks, which must be non-null. A
	 * topic tap reports both the header position and the topic's index.
	 */
	public void initTopic(WorkGroupArticleinfo item, CircleDetailHeadHolder circleholder, final int position) {
		if (item.articleMarks.size() == 0) {
			circleholder.topicRecycle.setVisibility(View.GONE);
		}else{
			circleholder.topicRecycle.setVisibility(View.VISIBLE);
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			circleholder.topicRecycle.setLayoutManager(layoutManager);
			TopicAdapter topicAdapter = new TopicAdapter(context);
			topicAdapter.setEdit(false);
			topicAdapter.setData(item.articleMarks);
			circleholder.topicRecycle.setAdapter(topicAdapter);
			topicAdapter.setOnItemClickListener(new TopicAdapter.OnItemClickListener() {
				
				@Override
				public void onItemClick(View v, int topicPosition) {
					if (onCircleItemClickListener != null) {
						onCircleItemClickListener.onTopicClick(v, position, topicPosition);
					}
				}
			});
		}
	}
	
	/**
	 * Hides the location row when the text is empty, so reused holders do not keep an old
	 * location.
	 */
	public void initLocation(WorkGroupArticleinfo item, CircleDetailHeadHolder circleholder) {
		if (!TextUtils.isEmpty(item.location)) {
			circleholder.locationTV.setText(item.location);
			circleholder.locationTV.setVisibility(View.VISIBLE);
		}
		else {
			circleholder.locationTV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Four images use 2 columns at two-thirds width; any other count uses 3 columns at full width.
	 * The height is one grid row per started group of three: ceil(n/3) rows. Example: 5 images on
	 * a 1080 px screen give (5+2)/3 = 2 rows, so 720 px. 4 images also give 2 rows of 2. An empty
	 * non-null list gives height 0 while the grid stays visible.
	 */
	public void initImages(WorkGroupArticleinfo item, CircleDetailHeadHolder circleholder) {
		ViewGroup.LayoutParams lp = circleholder.imageGV.getLayoutParams();
		if (item.urlslist != null) {
			circleholder.imageGV.setVisibility(View.VISIBLE);
			if (item.urlslist.size() == 4) {
				lp.width = screenWidth*2/3;
				circleholder.imageGV.setNumColumns(2);
			}else{
				lp.width = screenWidth;
				circleholder.imageGV.setNumColumns(3);
			}
			lp.height = oneImgHeight*((item.urlslist.size()+2)/3);
			circleholder.imageGV.setLayoutParams(lp);
				
			circleholder.imageGV.setScreenWidth(screenWidth);
			circleholder.imageGV.setDatas(item.urlslist);
			
		} else {
			circleholder.imageGV.setVisibility(View.GONE);
		}
	}
	
	public void initVideo(WorkGroupArticleinfo item, CircleDetailHeadHolder circleholder) {
		if (TextUtils.isEmpty(item.video)) {
			circleholder.videoWCV.setVisibility(View.GONE);
		} else {
			// On devices that ActivityUtil.isPhoneHD reports as large, the video gets the fixed
			// size computed in the constructor and 52 dp side padding. Otherwise the size from the
			// layout is kept.
			if (ActivityUtil.isPhoneHD(context)) {
				// pad 
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(padVideoWidth,padVideoHeight);
				circleholder.videoWCV.setLayoutParams(lp);
				circleholder.videoWCV.setPadding(ViewUtil.dip2px(context, 52), 0, ViewUtil.dip2px(context, 52), ViewUtil.dip2px(context, 5));
			}
			circleholder.videoWCV.setVisibility(View.VISIBLE);
			circleholder.videoWCV.showVideo(item.snapshot);
			circleholder.videoWCV.setVideoDuration(item.videoDuration);
		}
	}
	
	public void initShare(WorkGroupArticleinfo item, CircleDetailHeadHolder circleholder) {
		if (TextUtils.isEmpty(item.content)) {
			circleholder.shareLL.setVisibility(View.GONE);
		} else {
			circleholder.shareLL.setVisibility(View.VISIBLE);
			// Only the first line of the content is shown as the link text.
			String[] shareContent = item.content.split("\n");
			circleholder.shareContentTV.setText(shareContent[0]);
			
			// The first image URL becomes the thumbnail. Without one, the link placeholder
			// drawable is set directly.
			if (item.urlslist != null && item.urlslist.size()!=0) {
				imageLoader.displayImage(item.urlslist.get(0),circleholder.shareIV, shareOptions);
			}else{
				circleholder.shareIV.setImageResource(R.drawable.mobark_circle_link_bg);
			}
		}
	}
	
	public void initHtmlShare(WorkGroupArticleinfo item, CircleDetailHeadHolder circleholder) {
		if (TextUtils.isEmpty(item.content)) {
			circleholder.htmlShareLayout.setVisibility(View.GONE);
		} else {
			circleholder.htmlShareLayout.setVisibility(View.VISIBLE);
			String[] htmlShareContent = item.content.split("\r\n");
			
			circleholder.htmlTitleTV.setText(htmlShareContent[0]);
			
			if (htmlShareContent.length>2) {
				StringBuilder desc = new  StringBuilder(htmlShareContent[2]);
				for (int i = 3; i < htmlShareContent.length; i++) {
					desc.append("\r\n");
					desc.append(htmlShareContent[i]);
				}
				circleholder.htmlDescTV.setText(desc);
			}
			
			circleholder.htmlFromTV.setText(item.shareAppName);
			
			if (item.urlslist != null && item.urlslist.size()!=0) {
				CircleUtils.setHtmlImageURL(item.urlslist.get(0), circleholder.htmlShareIV, htmlShareOptions);
			}else{
				circleholder.htmlShareIV.setImageResource(R.drawable.mobark_info_h5_imgdefault);
			}
		}
	}
	
	/**
	 * Rebuilds the attachment rows on every bind. removeAllViews keeps a reused holder from
	 * showing the previous article's files. An empty or null list leaves the container visible but
	 * empty.
	 */
	public void initFile(WorkGroupArticleinfo item, CircleDetailHeadHolder circleholder) {
		circleholder.fileLL.setVisibility(View.VISIBLE);
		circleholder.fileLL.removeAllViews();
		if(item.attchlist == null || item.attchlist.size() == 0){
			return;
		}
		for (int i = 0; i < item.attchlist.size(); i++) {
			DocumentList fileInfo = item.attchlist.get(i);
			// Inflated without a parent, so the row gets default LinearLayout params from addView
			// below. Those params are the ones the margin code reads.
			View view = LayoutInflater.from(context).inflate(R.layout.mobark_item_workcircle_file, null);
			ImageView fileIconIV = (ImageView) view.findViewById(R.id.mobark_circle_file_item_icon);
			TextView fileNameTV = (TextView) view.findViewById(R.id.mobark_circle_file_item_name);
			TextView fileSizeTV = (TextView) view.findViewById(R.id.mobark_circle_file_item_size);
			fileIconIV.setImageResource(FileHelper.getImageByName(fileInfo.getDocumentname()));
			fileNameTV.setText(fileInfo.getDocumentname());
			// The size string is parsed as a long number, so a non-numeric size throws
			// NumberFormatException here.
			fileSizeTV.setText(FileHelper.FormetFileSize(Long.parseLong(fileInfo.getSize())));
			
			// Taps report the attachment's index in attchlist, not an adapter position.
			final int filePosition = i;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onCircleItemClickListener != null) {
						onCircleItemClickListener.onFileClick(v, filePosition);
					}
				}
			});
			circleholder.fileLL.addView(view);
			// Every row but the last gets a bottom margin, so there is spacing between files and
			// none after the final one.
			if (i != item.attchlist.size()-1) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
				lp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.work_cirle_file_margin);
			}
		}
	}
	/**
	 * Does nothing while webViewFresh is false, so rebinding the cached holder keeps the already
	 * loaded page. Example cover height: a short side of 1080 px gives 1080*165/329 = 541 px.
	 */
	public  void initLongArticle(WorkGroupArticleinfo item, CircleDetailHeadHolder circleholder) {
		if (webViewFresh) {
			circleholder.longArticleLay.setVisibility(View.VISIBLE);
			if (item.urlslist != null && item.urlslist.size()!=0) {
				CircleUtils.setHtmlImageURL(item.urlslist.get(0), circleholder.longArticleCover, shareOptions);
			}else{
				circleholder.longArticleCover.setImageResource(R.drawable.mobark_circle_link_bg);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,longArticleWidth*165/329);
			circleholder.longArticleCover.setLayoutParams(lp);
			circleholder.longArticleTitle.setText(item.subject);
			circleholder.subjectTV.setVisibility(View.GONE);
			circleholder.webView.setVisibility(View.VISIBLE);
			// Loads the article content as HTML into the editor's web view. When loading reaches
			// 100%, the holder's chrome client clears webViewFresh.
			circleholder.webView.setHtml(item.content);
		}
	}
	
	/**
	 * Holds every view a header may need; initTypeArticle decides which sections are visible. The
	 * same class serves ordinary and long-article headers. As an inner class it can write the
	 * adapter's webViewFresh.
	 */
	public class CircleDetailHeadHolder extends RecyclerView.ViewHolder {
		public ImageView headIV;
		public TextView headTV;
		public TextView nameTV;
		public TextView nickName;
		public TextView timeTV;
		public TextView fromTV;
		public LinearLayout fromLayoutLL;
		public TextView subjectTV;
		private RecyclerView topicRecycle;
		public TextView locationTV;
		public TextView commentCountTV;
		public TextView likesCountTV;
		public ImageView moreIV;
		public WorkCircleVideoView videoWCV;
		public CircleImageGridView imageGV;
		public ImageView commentBottomIV;
		public ImageView likesBottomIV;
		public LinearLayout shareLL;
		public TextView shareContentTV;
		public ImageView shareIV;
		public LinearLayout htmlShareLayout;
		public ImageView htmlShareIV;
		public TextView htmlTitleTV;
		public TextView htmlDescTV;
		public TextView htmlFromTV;
		public LinearLayout fileLL;
		public RichEditor webView;
		public RelativeLayout longArticleLay;
		public ImageView longArticleCover;
		public TextView longArticleTitle;

		public CircleDetailHeadHolder(View itemView) {
			super(itemView);
			headIV = (ImageView) itemView.findViewById(R.id.mobark_circle_item_head_imageview);
			headTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_head);
			nameTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_name);
			nickName = (TextView) itemView.findViewById(R.id.mobark_circle_item_nickname);
			timeTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_time);
			fromTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_from);
			fromLayoutLL = (LinearLayout) itemView.findViewById(R.id.mobark_circle_item_from_layout);
			subjectTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_subject);
			topicRecycle = (RecyclerView) itemView.findViewById(R.id.mobark_circle_topic);
			locationTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_location);
			commentCountTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_comment_count);
			likesCountTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_likes_count);
			moreIV = (ImageView) itemView.findViewById(R.id.mobark_circle_item_more);
			videoWCV = (WorkCircleVideoView) itemView.findViewById(R.id.mobark_circle_item_video);
			imageGV = (CircleImageGridView) itemView.findViewById(R.id.mobark_circle_item_image);
			commentBottomIV = (ImageView) itemView.findViewById(R.id.mobark_circle_detail_comment_count_bottom);
			likesBottomIV = (ImageView) itemView.findViewById(R.id.mobark_circle_detail_likes_count_bottom);
			shareLL = (LinearLayout)itemView.findViewById(R.id.mobark_circle_share_layout);
			shareContentTV = (TextView)itemView.findViewById(R.id.mobark_circle_share_content);
			shareIV=(ImageView)itemView.findViewById(R.id.mobark_circle_share_image);
			htmlShareLayout = (LinearLayout) itemView.findViewById(R.id.mobark_circle_html_share_layout);
			htmlShareIV=(ImageView)itemView.findViewById(R.id.mobark_circle_html_share_image);
			htmlTitleTV=(TextView)itemView.findViewById(R.id.mobark_circle_html_share_title);
			htmlDescTV=(TextView)itemView.findViewById(R.id.mobark_circle_html_share_desc);
			htmlFromTV=(TextView)itemView.findViewById(R.id.mobark_circle_html_share_from);
			fileLL = (LinearLayout)itemView.findViewById(R.id.mobark_circle_item_file);
			webView = (RichEditor) itemView.findViewById(R.id.long_article_detail);
			longArticleLay = (RelativeLayout) itemView.findViewById(R.id.long_article_lay);
			longArticleCover = (ImageView) itemView.findViewById(R.id.long_article_cover);
			longArticleTitle =  (TextView) itemView.findViewById(R.id.long_article_title) ;
			
			// JavaScript is enabled and cached content is preferred over the network, via
			// LOAD_CACHE_ELSE_NETWORK.
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// Returning true consumes every touch, so the web view does not scroll or react to
			// taps and the outer list handles the gestures.
			webView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				
					// Once the page reports full progress, further long-article binds skip
					// reloading until a new holder is inflated.
					if (newProgress >= 100) {
						webViewFresh = false;
					}
				}
			});
		}
	}

	/**
	 * One layout holds both a real comment row and the "no comment" placeholder, which is toggled
	 * by noCommentLayout.
	 */
	public class CircleDetailCommentItemHolder extends RecyclerView.ViewHolder {
		public LinearLayout commentLayout;
		public RelativeLayout noCommentLayout;
		public ImageView headIV;
		public TextView headTV;
		public TextView nameTV;
		public TextView nickName;
		public TextView dateTV;
		public PartClickableTextView contentTV;

		public CircleDetailCommentItemHolder(View itemView) {
			super(itemView);
			commentLayout = (LinearLayout) itemView.findViewById(R.id.mobark_circle_detail_item_comment_layout);
			noCommentLayout = (RelativeLayout) itemView.findViewById(R.id.mobark_circle_detail_item_no_comment_layout);
			headIV = (ImageView) itemView.findViewById(R.id.mobark_circle_detail_comment_item_imageview);
			headTV = (TextView) itemView.findViewById(R.id.mobark_circle_detail_comment_item_head);
			nameTV = (TextView) itemView.findViewById(R.id.mobark_circle_detail_item_name);
			nickName = (TextView) itemView.findViewById(R.id.mobark_circle_item_nickname);
			dateTV = (TextView) itemView.findViewById(R.id.mobark_circle_detail_item_date);
			contentTV = (PartClickableTextView) itemView.findViewById(R.id.mobark_circle_detail_item_content);
			
		}
	}

	/**
	 * Like-row views, with noLikeLayout as the empty-state placeholder in the same layout.
	 */
	public class CircleDetailLikesItemHolder extends RecyclerView.ViewHolder {
		public RelativeLayout noLikeLayout;
		public ImageView headIV;
		public TextView headTV;
		public TextView nameTV;
		public LinearLayout lieksLL;

		public CircleDetailLikesItemHolder(View itemView) {
			super(itemView);
			noLikeLayout = (RelativeLayout) itemView.findViewById(R.id.mobark_circle_detail_item_no_like_layout);
			headIV = (ImageView) itemView.findViewById(R.id.mobark_circle_detail_like_item_imageview);
			headTV = (TextView) itemView.findViewById(R.id.mobark_circle_detail_like_item_head);
			nameTV = (TextView) itemView.findViewById(R.id.mobark_circle_detail_item_name);
			lieksLL = (LinearLayout) itemView.findViewById(R.id.mobark_circle_detail_item_likes_layout);
			
		}
	}

	/**
	 * Holds no views, because the forbidden-comment row is static.
	 */
	public class CircleForbiddenCommentItemHolder extends RecyclerView.ViewHolder {


		public CircleForbiddenCommentItemHolder(View itemView) {
			super(itemView);

		}
	}

	/**
	 * Header callbacks receive the header's adapter position. Comment and like callbacks receive
	 * list indexes, onFileClick receives the attachment index, and onTopicClick receives the
	 * header position followed by the topic index.
	 */
	public interface OnCircleItemClickListener {

		public void onCircleFromClick(View v, int position);
		
		public void onLocationClick(View v, int position);
		
		public void onMoreClick(View v, int position);
		
		/**
		 * y is the bottom edge of the comment-count view, from getBottom().
		 */
		public void onCommentCountClick(View v, int position,int y);
		
		public void onLikesCountClick(View v, int position);
		
		public void onShareClick(View v, int position);
		
		public void onHtmlShareClick(View v, int position);
		
		public void onHeadClick(View v, int position);
		
		public void onSubjectLongClick(View v);
		
		public void onCommentItemClick(View v, int position);

		public void onCommentToItemClick(View v, int position);

		public void onCommentFromItemClick(View v, int position);

		public void onLikesItemClick(View v, int position);
		
		/**
		 * path is the video path when called after playback; it is empty when no saved copy exists
		 * before playback.
		 */
		public void onPlayVieoClick(View v, String path);

		public void onFileClick(View v, int position);
		
		public void onTopicClick(View v, int idNum, int position);
		
		public void onAtSubjectClick(View v, WorkGroupPersoninfo userModel);
		
		/**
		 * Consulted by every link span built in initSubject, each time it is used. With no
		 * listener set, the answer is false.
		 */
		public boolean isInterceptionTextClick();
	}



}
