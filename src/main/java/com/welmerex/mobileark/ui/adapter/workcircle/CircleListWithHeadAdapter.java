/*
 * Extends the circle article list adapter with one optional header row at position 0, moving every
 * article down one place while it is shown. getItemViewType picks the header kind from viewType
 * and userInfo: a horizontal recommendation strip, a topic banner, a personal banner or a circle
 * banner. onCreateRealViewHolder inflates the matching layout, and onBindRealViewHolder fills it
 * from data supplied through the setters, so those setters must run before the row is bound.
 * Positions past the header go to the parent with the header count subtracted. Taps on parts of
 * the header are passed to the registered listener interfaces.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class CircleListWithHeadAdapter extends CircleListAdapter {
	//个人头部
	private WorkGroupPersoninfo userInfo;
	/**
	 * Background URL for the personal header; when it is empty, the bundled personal background
	 * drawable is shown instead.
	 */
	private String userBgImg;
	//圈子头部
	private WorkGroupinfo circleInfo;
	/**
	 * Image URI shown as the circle background while circleInfo is still null; when this is null
	 * too, the bundled default background is used.
	 */
	private String circleImgCache;
	private OnCircleHeadClickListener circleHeadListener;
	private OnPersonalHeadClickListener personalHeadListener;
	//圈子推荐
	private CircleListHomeAdapter circleListHomeAdapter;
	/**
	 * Source list for the recommendation strip. The inner adapter is given the same object, so
	 * clearing it in place empties both. A null or empty list hides the home header entirely.
	 */
	private ArrayList<WorkGroupinfo> circleRecommendList = new ArrayList<WorkGroupinfo>();
	/**
	 * Selects the header kind. TYPE_CIRCLE_LSIT_HOME_HEAD and TYPE_CIRCLE_LSIT_TOPIC pick those
	 * headers. Any other value, including the 0 left by the one-argument constructor, gives a
	 * personal or circle header depending on userInfo.
	 */
	private int viewType;
	public static final int TYPE_CIRCLE_LSIT_HOME_HEAD = 4;
	public static final int TYPE_CIRCLE_LSIT_TOPIC = 5;
	private CircleListHomeAdapter.OnCircleHeadClickListener circleHeadClickListener;
	/**
	 * Horizontal manager of the recommendation list most recently attached; setHomeHeadPosition
	 * scrolls it back to the start.
	 */
	private LinearLayoutManager layoutManager;

	/**
	 * Pixel height forced on the banner images of the circle, personal and topic headers; it is
	 * computed once in the constructor.
	 */
	private float bgImgHeight;
	private Context context;
	
	/**
	 * Circle avatar options: the image is cropped to a circle, and the same placeholder is shown
	 * while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()     
			.showImageForEmptyUri(R.drawable.mobark_circle_zhanwie)     
			.showImageOnLoading(R.drawable.mobark_circle_zhanwie)         
			.showImageOnFail(R.drawable.mobark_circle_zhanwie)          
			.cacheInMemory(true)           
			.cacheOnDisk(true)             
			.displayer(new CircleBitmapDisplayer())
			.build(); 
	
	/**
	 * Background options with caching only, so no placeholder is drawn while a background loads.
	 */
	private DisplayImageOptions circleBgOptions = new DisplayImageOptions.Builder()     
			.cacheInMemory(true)           
			.cacheOnDisk(true)             
			.build(); 
	/**
	 * 个人
	 * */
	public final int TYPE_PERSON_CIRCLE_ARTICLE_LSIT_HEAD = 2;
	/**
	 * 圈子
	 * */
	public final int TYPE_CIRCLE_LSIT_HEAD = 3;
	/**
	 * On HD phones the banner is a fixed 240dp. Otherwise it keeps a 375:200 ratio to the window
	 * width, so a 750px-wide window gives 750 * 200 / 375 = 400px.
	 */
	public CircleListWithHeadAdapter(Context context) {
		super(context);
		if(ActivityUtil.isPhoneHD(Global.getInstance().getContext())){
			bgImgHeight = Utils.dp2px(240, Global.getInstance().getContext());
		}else{
			bgImgHeight = ViewUtil.getWindowWidth(context) * 200 / 375 ;
		}
		this.context = context;
	}

	/**
	 * Uses the same height rule as the other constructor, and also stores the header kind and the
	 * recommendation list as given.
	 */
	public CircleListWithHeadAdapter(Context context, int Type, ArrayList<WorkGroupinfo> circleRecommendList) {
		super(context);
		this.viewType = Type;
		if(ActivityUtil.isPhoneHD(Global.getInstance().getContext())){
			bgImgHeight = Utils.dp2px(240, Global.getInstance().getContext());
		}else{
			bgImgHeight = ViewUtil.getWindowWidth(context) * 200 / 375 ;
		}
		this.context = context;
		this.circleRecommendList = circleRecommendList;
	}
	@Override
	public int getRealItemCount() {
		// Adds the header row, so a list with 10 articles reports 11 items, or 10 when the home
		// header is hidden.
		return super.getRealItemCount() + getHeadViewCount();
	}
	@Override
	public int getHeadViewCount() {
		int count;
		// Only the home header can disappear, and only when there are no recommendations; the
		// other kinds always reserve row 0, even before their data is set.
		if(viewType == TYPE_CIRCLE_LSIT_HOME_HEAD && (circleRecommendList == null || circleRecommendList.size() == 0)){
			count = 0;
		}else{
			count = 1;
		}
		return count;
	}
	public void setCircleRecommendList(ArrayList<WorkGroupinfo> list){
		// Rebuilds the inner adapter only if one already exists and the list is a different
		// object. On the next bind the holder still shows the old adapter, so the new one is
		// attached with a fresh layout manager. If no inner adapter exists yet, the first
		// home-header bind builds it from this list.
		if(circleListHomeAdapter != null && list != circleRecommendList){
			circleListHomeAdapter = new CircleListHomeAdapter(list);
			circleListHomeAdapter.setOnCircleHeadRecClickListener(circleHeadClickListener);
		}
		circleRecommendList = list;
	}

	public void setNoCircleRecommendList(){
		// Empties the shared list in place, so the inner adapter sees it as empty and
		// getHeadViewCount drops to 0 for the home header; no notify call is made here.
		circleRecommendList.clear();
	}
	
	/**
	 * layoutManager is created only when the home header is first bound; before that there is
	 * nothing to scroll.
	 */
	public void setHomeHeadPosition(){
		if (layoutManager != null) layoutManager.scrollToPosition(0);
	}
	public void setPersonInfo(WorkGroupPersoninfo userInfo){
		this.userInfo = userInfo;
	}
	public void setUserBgImg(String userBgImg){
		this.userBgImg = userBgImg;
	}
	public void setCircleImgCache(String circleImgCache){
		this.circleImgCache = circleImgCache;
	}
	public void setCircleInfo(WorkGroupinfo circleInfo){
		this.circleInfo = circleInfo;
	}
	public void setOnCircleHeadClickListener(OnCircleHeadClickListener listener){
		circleHeadListener = listener;
	}
	public void setOnPersonalHeadClickListener(OnPersonalHeadClickListener listener){
		personalHeadListener = listener;
	}

	public void setOnCircleCoverClickListerner(CircleListHomeAdapter.OnCircleHeadClickListener circleHeadClickListener){
		this.circleHeadClickListener = circleHeadClickListener;
	}

	public void notifyRecHeadDataSetChanged(){
		// Needs circleListHomeAdapter to exist, which happens on the first home-header bind.
		circleListHomeAdapter.notifyDataSetChanged();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if(TYPE_PERSON_CIRCLE_ARTICLE_LSIT_HEAD == viewType){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_layout_person_circle_article_head, parent, false);
			holder = new PersonCircleArticleListHeadHolder(view);
		}else if(TYPE_CIRCLE_LSIT_HEAD == viewType){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_layout_circle_list_head, parent, false);
			holder = new CircleListHeadHolder(view);
		}else if(TYPE_CIRCLE_LSIT_HOME_HEAD == viewType){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_layout_circle_home_head, parent, false);
			holder = new CircleListHomeHeadHolder(view);
		}else if(TYPE_CIRCLE_LSIT_TOPIC == viewType){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_layout_circle_topic_list_head, parent, false);
			holder = new CircleTopicListHeadHolder(view);
		}else{
			holder = super.onCreateRealViewHolder(parent, viewType);
		}
		return holder;
	}
	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header rows sit below getHeadViewCount. With a header present, position 0 is the header
		// and position 1 binds the parent's article 0.
		if(position < getHeadViewCount()) {
			if(getItemViewType(position) == TYPE_CIRCLE_LSIT_HEAD){
				final CircleListHeadHolder headHolder = (CircleListHeadHolder)holder;
				// Forces the banner height computed in the constructor.
				if(headHolder.circleBgIV.getLayoutParams()!=null){
					ViewGroup.LayoutParams lp = headHolder.circleBgIV.getLayoutParams();
					lp.height = (int) bgImgHeight;
					headHolder.circleBgIV.setLayoutParams(lp);
				}
				
				circleBgOptions = new DisplayImageOptions.Builder()     
						.cacheInMemory(true)           
						.cacheOnDisk(true)            
						.build(); 
				if(circleInfo==null){ // 显示默认背景或者缓存图片
					if (circleImgCache != null) {
						imageLoader.displayImage(circleImgCache, headHolder.circleBgIV ,circleBgOptions);
					} else {
						imageLoader.displayImage("drawable://"+ R.drawable.mobark_circle_list_bg,headHolder.circleBgIV, circleBgOptions);
					}
				}else{
					imageLoader.displayImage(circleInfo.cover, headHolder.circleHeadIV, circleOptions);
					// The view tag remembers the last background URL loaded, so rebinding the same
					// circle does not reload it. An empty URL falls back to the default drawable
					// and leaves the tag unchanged.
					if(!circleInfo.bgImg.equals(headHolder.circleBgIV.getTag())){
						if(!TextUtils.isEmpty(circleInfo.bgImg)){
							imageLoader.displayImage(circleInfo.bgImg, headHolder.circleBgIV ,circleBgOptions);
							headHolder.circleBgIV.setTag(circleInfo.bgImg);
						}else{
							imageLoader.displayImage("drawable://"+ R.drawable.mobark_circle_list_bg,headHolder.circleBgIV, circleBgOptions);
						}
					}
					headHolder.ciecleNameTV.setText(circleInfo.name);
					headHolder.ciecleAdministratorTV.setText(circleInfo.getAdministrator().name);
					headHolder.ciecleMemberTV.setText(circleInfo.follows);
					// The article count is shown in parentheses, so 12 becomes (12).
					headHolder.ciecleArticleTV.setText("" + "(" +circleInfo.articlenum +")");
					headHolder.ciecleIntroduceTV.setText(circleInfo.remarks);

					// A followed value of "1" shows the followed label with no icon. Any other
					// value, including null, shows the follow label with the add icon.
					if("1".equals(circleInfo.followed)){
						headHolder.circleFollowTV.setText(Utils.getString(R.string.work_circle_paid_attention));
						headHolder.circleFollowTV.setCompoundDrawables(null, null, null, null);
					}else{
						headHolder.circleFollowTV.setText(Utils.getString(R.string.work_circle_list_head_pop_item_follow));
						Drawable drawable = context.getResources().getDrawable(R.drawable.mobark_circle_detial_add);
						// Drawables passed to setCompoundDrawables need explicit bounds, here
						// their minimum size, or they are not drawn.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						headHolder.circleFollowTV.setCompoundDrawablePadding(ViewUtil.dip2px(context, 3));
						headHolder.circleFollowTV.setCompoundDrawables(drawable, null, null, null);
					}

					headHolder.circleBgIV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only the circle's administrator can trigger the background callback,
							// matched against the logged-in account ignoring case; taps by other
							// users do nothing.
							if(Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleInfo.getAdministrator().userid)){
								if(circleHeadListener != null){
									circleHeadListener.onCircleBgClick(v);
								}
							}
						}
					});
					headHolder.memberLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(circleHeadListener != null){
								circleHeadListener.onMemberClick(v);
							}
						}
					});
					headHolder.adminLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(circleHeadListener != null){
								circleHeadListener.onAdminClick(v);
							}
						}
					});
					headHolder.circleFollowTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(circleHeadListener != null){
								circleHeadListener.onFollowClick(v);
							}
						}
					});   
				}
			}else if(getItemViewType(position) == TYPE_PERSON_CIRCLE_ARTICLE_LSIT_HEAD){
				final PersonCircleArticleListHeadHolder headHolder = (PersonCircleArticleListHeadHolder)holder;
				if(headHolder.personalCircleArticleIV.getLayoutParams()!=null){
					ViewGroup.LayoutParams lp = headHolder.personalCircleArticleIV.getLayoutParams();
					lp.height = (int) bgImgHeight;
					headHolder.personalCircleArticleIV.setLayoutParams(lp);
				}
				circleBgOptions = new DisplayImageOptions.Builder()     
						.cacheInMemory(true)           
						.cacheOnDisk(true)            
						.build(); 
				// The background click is wired only when the header shows the logged-in user's
				// own profile.
				if(Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(userInfo.userid)){
					headHolder.personalCircleArticleIV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(personalHeadListener != null){
								personalHeadListener.onPersonalBgClick(v);
							}
						}
					});
				}
				if(!TextUtils.isEmpty(userBgImg)){
					imageLoader.displayImage(userBgImg, headHolder.personalCircleArticleIV ,circleBgOptions);
				}else{
					imageLoader.displayImage("drawable://"+ R.drawable.mobark_person_article_list_my_bg ,headHolder.personalCircleArticleIV, circleBgOptions);
				}
				headHolder.nameTV.setText(userInfo.name);
				IMUtil.setIconText(headHolder.headTV,userInfo.jianpin,userInfo.name);
				// Both branches start with the text avatar visible and the image hidden. With a
				// photo URL, the image replaces the text only once the photo has finished loading,
				// so a failed or cancelled load keeps the text avatar.
				if (TextUtils.isEmpty(userInfo.photo)){
					headHolder.headIV.setVisibility(View.GONE);
					headHolder.headTV.setVisibility(View.VISIBLE);
				}else{
					headHolder.headIV.setVisibility(View.GONE);
					headHolder.headTV.setVisibility(View.VISIBLE);
					imageLoader.displayImage(userInfo.photo, headHolder.headIV, options,new ImageLoadingListener(){
						@Override
						public void onLoadingStarted(String imageUri,View view)
						{
						}

						@Override
						public void onLoadingFailed(String imageUri,View view,FailReason failReason)
						{
						}

						@Override
						public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage)
						{
							headHolder.headIV.setVisibility(View.VISIBLE);
							if(headHolder!=null){
								headHolder.headTV.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,View view)
						{
						}
					});
				}
				// Tapping either the photo or the text avatar raises the same callback.
				headHolder.headIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(personalHeadListener != null){
							personalHeadListener.onPersonalHeadClick(v);
						}
					}
				});
				headHolder.headTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(personalHeadListener != null){
							personalHeadListener.onPersonalHeadClick(v);
						}
					}
				});
			} else if(getItemViewType(position) == TYPE_CIRCLE_LSIT_HOME_HEAD){
				// The inner adapter is built on the first bind or after a new list is set. A holder
				// not yet showing it gets a layout manager and the adapter; otherwise it is refreshed.
				final CircleListHomeHeadHolder headHolder = (CircleListHomeHeadHolder)holder;
				if(circleListHomeAdapter == null){
					circleListHomeAdapter = new CircleListHomeAdapter(circleRecommendList);
					circleListHomeAdapter.setOnCircleHeadRecClickListener(circleHeadClickListener);
				}
				if(headHolder.circleBgRV.getAdapter() != circleListHomeAdapter){
					layoutManager = new LinearLayoutManager(context);
					layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
					headHolder.circleBgRV.setLayoutManager(layoutManager);
					headHolder.circleBgRV.setAdapter(circleListHomeAdapter);
				}else{
					circleListHomeAdapter.notifyDataSetChanged();
				}
			} else if (getItemViewType(position) == TYPE_CIRCLE_LSIT_TOPIC) {
				CircleTopicListHeadHolder headHolder = (CircleTopicListHeadHolder) holder;
				if(headHolder.circleBgIV.getLayoutParams()!=null){
					ViewGroup.LayoutParams lp = headHolder.circleBgIV.getLayoutParams();
					lp.height = (int) bgImgHeight;
					headHolder.circleBgIV.setLayoutParams(lp);
				}
				// The topic name and article count come from setTopicHead; a name Travel with 3
				// articles shows #Travel# and (3).
				headHolder.topicName.setText("#" +topicName+"#");
				headHolder.articleSize.setText("(" + topicSize +")");
			}

		} else{
			// Article rows are passed to the parent with their indexes shifted back by the header
			// count.
			super.onBindRealViewHolder(holder, position - getHeadViewCount());
		}
	}
	private String topicName;
	private int topicSize;
	/**
	 * Must be called before the topic header is bound, since onBindRealViewHolder reads these two
	 * fields.
	 */
	public void setTopicHead(String topicName, int articleSize){
		this.topicName = topicName;
		this.topicSize = articleSize;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		if(position < getHeadViewCount()) {
			if(viewType == TYPE_CIRCLE_LSIT_HOME_HEAD){
				type = TYPE_CIRCLE_LSIT_HOME_HEAD;
			}else if(viewType == TYPE_CIRCLE_LSIT_TOPIC){
				type = TYPE_CIRCLE_LSIT_TOPIC;
			} else{
				type = userInfo != null ? TYPE_PERSON_CIRCLE_ARTICLE_LSIT_HEAD : TYPE_CIRCLE_LSIT_HEAD;
			}
		}else{
			type = super.getItemViewType(position);
		}
		return type;
	}

	/**
	 * Views of the topic header: the banner image, the topic title and the article count.
	 */
	public static class CircleTopicListHeadHolder extends RecyclerView.ViewHolder {
		public ImageView circleBgIV;
		public TextView topicName;
		public TextView articleSize;


		public CircleTopicListHeadHolder(View itemView) {
			super(itemView);
			circleBgIV = (ImageView)itemView.findViewById(R.id.mobark_iv_circle_bg);
			topicName = (TextView)itemView.findViewById(R.id.topic_name);
			articleSize = (TextView)itemView.findViewById(R.id.mobark_circle_head_article_textview);
		}
	}

	/**
	 * Holds the horizontal RecyclerView that shows the recommended circles.
	 */
	public static class CircleListHomeHeadHolder extends RecyclerView.ViewHolder {
		public RecyclerView circleBgRV;

		public CircleListHomeHeadHolder(View itemView) {
			super(itemView);
			circleBgRV = (RecyclerView)itemView.findViewById(R.id.mobark_circle_list_home_head);
		}
	}

	/**
	 * Views of the circle header: banner, avatar, name, counts, introduction, follow button, and
	 * the member and admin areas that take click listeners.
	 */
	public static class CircleListHeadHolder extends RecyclerView.ViewHolder {
		public ImageView circleBgIV;
		public ImageView circleHeadIV;
		public TextView ciecleNameTV;
		public TextView ciecleMemberTV;
		public TextView ciecleArticleTV;
		public TextView ciecleAdministratorTV;
		public TextView circleFollowTV;
		public TextView ciecleIntroduceTV;
		public LinearLayout memberLayout;
		public LinearLayout adminLayout;
		public LinearLayout allArticleLayout;


		public CircleListHeadHolder(View itemView) {
			super(itemView);
			circleBgIV = (ImageView)itemView.findViewById(R.id.mobark_iv_circle_bg);
			circleHeadIV = (ImageView)itemView.findViewById(R.id.mobark_circle_head_image);
			ciecleNameTV = (TextView)itemView.findViewById(R.id.mobark_circle_head_name_textview);
			circleFollowTV = (TextView)itemView.findViewById(R.id.tv_circle_attention);
			ciecleIntroduceTV = (TextView)itemView.findViewById(R.id.mobark_circle_head_introduction_textview);
			ciecleMemberTV = (TextView)itemView.findViewById(R.id.mobark_circle_head_member_textview);
			ciecleArticleTV = (TextView)itemView.findViewById(R.id.mobark_circle_head_article_textview);
			ciecleAdministratorTV = (TextView)itemView.findViewById(R.id.mobark_circle_head_administrator_textview);
			memberLayout = (LinearLayout) itemView.findViewById(R.id.member_ll);
			adminLayout = (LinearLayout) itemView.findViewById(R.id.admin_ll);
			allArticleLayout = (LinearLayout) itemView.findViewById(R.id.mobark_circle_list_all_article);
		}
	}

	/**
	 * Views of the personal header: the banner, the photo avatar with its text fallback, and the
	 * name.
	 */
	public static class PersonCircleArticleListHeadHolder extends RecyclerView.ViewHolder {
		public ImageView personalCircleArticleIV;
		public ImageView headIV;
		public TextView headTV;
		public TextView nameTV;
		public PersonCircleArticleListHeadHolder(View itemView) {
			super(itemView);
			personalCircleArticleIV = (ImageView)itemView.findViewById(R.id.mobark_iv_person_circle_article_bg);
			headIV = (ImageView)itemView.findViewById(R.id.mobark_person_circle_article_head_imageview);
			headTV = (TextView)itemView.findViewById(R.id.mobark_person_circle_article_head);
			nameTV = (TextView)itemView.findViewById(R.id.mobark_person_circle_article_name);
		}
	}
	/**
	 * Callbacks from the circle header. onCircleBgClick fires only for the circle's administrator;
	 * the others fire for any user once circle data is bound.
	 */
	public interface OnCircleHeadClickListener {
		public void onCircleBgClick(View v);
		public void onMemberClick(View v);
		public void onAdminClick(View v);
		public void onFollowClick(View v);
	}
	/**
	 * Callbacks from the personal header. onPersonalHeadClick fires from either the photo or the
	 * text avatar, and onPersonalBgClick fires only on the logged-in user's own header.
	 */
	public interface OnPersonalHeadClickListener {
		public void onPersonalHeadClick(View v);
		public void onPersonalBgClick(View v);
	}
}
