/*
 * Shows a bottom share panel with two parts: a grid of share targets filled by ShareAdapter inside
 * a horizontal scroll area, and a row of built-in actions (copy, browser, IM forward, IM share,
 * work circle) with a cancel text. The child layout and the adapter are created only in
 * onFinishInflate, so add, remove, setThirdShareCallBack and initBottom need the view to have been
 * inflated from XML first. Each action uses mpShareInfo if it is already set and otherwise asks
 * OnShareListener for it, tagged with its BOTTOM_TYPE. After acting it clears mpShareInfo and
 * calls the cancel listener. continueShare lets a caller supply the info later and replays the
 * last pressed action through mpShareView.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.ShareInfo;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.fragment.contact.TransformInfoFragment;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivity;
import com.welmerex.mobileark.ui.adapter.ShareAdapter;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;

import java.util.List;

/**
 * @todo 分享base类
 */

public class ShareLinearLayout extends LinearLayout
{
	private LinearLayout llBottom;
	private TextView mTvHead;
	private View divideLine;
	private HorizontalScrollView mSsvContent;
	private GridView mGvContent;
	private TextView mTvCancel;
	
	private ShareAdapter mAdapter;
	
	/**
	 * Asked for share data whenever an action runs with mpShareInfo null; the action handlers call
	 * it without a null check, so it must be set before any bottom item is tapped.
	 */
	public OnShareListener mOnShareListener;
	/**
	 * Called after every bottom action, even when no share data was produced; only the cancel text
	 * checks it for null.
	 */
	private OnShareCancelListener mOnCancelListener;
	private BasePadFragment basePadFragment;
	private Context mContext;
	
	private BroadcastReceiver mReceiver;
	
	/**
	 * Pending share data. Null means the next action asks mOnShareListener; each action that uses
	 * it sets it back to null, so the following tap asks again.
	 */
	public ShareInfo mpShareInfo;
	/**
	 * Last bottom item view that was clicked, kept so continueShare can click it again.
	 */
	public View mpShareView;
	
	public ShareLinearLayout(Context context)
	{
		super(context);
		mContext = context;
	}
	
	public ShareLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	@SuppressLint("NewApi")
	public ShareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setBasePadFragment(BasePadFragment basePadFragment){
		this.basePadFragment = basePadFragment;
	}
	
	public void setOnCancelListener(OnShareCancelListener listener)
	{
		mOnCancelListener = listener;
	}
	
	public void setOnShareListener(OnShareListener listener)
	{
		mOnShareListener = listener;
	}
	
	/**
	 * Because mpShareInfo is set before the replayed click, the handler finds it non-null and
	 * skips the listener. This needs a bottom item to have been tapped already so that mpShareView
	 * is set.
	 */
	public void continueShare(ShareInfo info)
	{
		mpShareInfo = info;
		mpShareView.performClick();
	}
	
	/**
	 * mAdapter exists only after onFinishInflate has run initEvent.
	 */
	public void setThirdShareCallBack(ShareAdapter.ThirdShareCallBack callBack)
	{
		mAdapter.setThirdShareCallBack(callBack);
	}
	
	/**
	 * Each change to the adapter's items is followed by drawGV, so the grid's width and column
	 * count keep matching the item count.
	 */
	public void add(List<String> list)
	{
		mAdapter.add(list);
		drawGV();
	}
	
	public void addAll()
	{
		mAdapter.addAll();
		drawGV();
	}
	
	public void remove(List<String> list)
	{
		mAdapter.remove(list);
		drawGV();
	}
	
	public void removeAll()
	{
		mAdapter.removeAll();
		drawGV();
	}
	
	public void hideCancel()
	{
		mTvCancel.setVisibility(GONE);
	}
	
	public void showCancel()
	{
		mTvCancel.setVisibility(VISIBLE);
	}
	
	/**
	 * @todo 隐藏顶部标题
	 */
	public void hideFx()
	{
		// INVISIBLE rather than GONE, so the title keeps its space in the layout.
		mTvHead.setVisibility(INVISIBLE);
	}
	
	/**
	 * @todo 初始化底部
	 */
	public void initBottom(BOTTOM_TYPE...params)
	{
		for (BOTTOM_TYPE type : params)
		{
			switch (type)
			{
			case COPY:
			{
				ViewHolder holder = new ViewHolder();
				holder.ivItem.setImageResource(R.drawable.mobark_share_bottom_copy);
				holder.tvItem.setText(R.string.share_copy);
				holder.itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mpShareView = v;
						if(mpShareInfo == null)
						{
							mpShareInfo = mOnShareListener.getShareInfo(BOTTOM_TYPE.COPY, null);
						}

						if(mpShareInfo != null)
						{
							ActivityUtil.copyToClipboard(mContext, mpShareInfo.link);
							Toast.makeText(mContext, Utils.getString(R.string.doc_share_fx_copied), Toast.LENGTH_SHORT).show();
							mpShareInfo = null;
						}
						
						mOnCancelListener.onCancel();
					}
				});
				llBottom.addView(holder.itemView);
				break;
			}
			case BROWSER:
			{
				ViewHolder holder = new ViewHolder();
				holder.tvItem.setText(R.string.share_llq);
				holder.ivItem.setImageResource(R.drawable.mobark_share_bottom_browser);
				holder.itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						mpShareView = view;
						if(mpShareInfo == null)
						{
							mpShareInfo = mOnShareListener.getShareInfo(BOTTOM_TYPE.BROWSER, null);
						}

						if (mpShareInfo != null)
						{
							// An empty link returns before mpShareInfo is cleared and before
							// onCancel, so the panel stays open and still holds the info for the
							// next tap.
							if(StringUtil.isEmpty(mpShareInfo.link))
							{
								return;
							}
							Uri content_url = Uri.parse(mpShareInfo.link);
							
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(content_url);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							String scheme = content_url.getScheme();
							boolean isScheme = false;
							if (scheme != null)
							{
								if (scheme.startsWith("file"))
								{
									isScheme = true;
								}
							}
							
							// 本地文件交给系统浏览器打开
							if (isScheme)
							{
								intent.setClassName("com.android.browser",
										"com.android.browser.BrowserActivity");
							} else
							{
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
							}
							try
							{
								// If no activity matches, the exception is caught and printed, and
								// mpShareInfo is still cleared below.
								mContext.startActivity(intent);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							mpShareInfo = null;
						}
						
						mOnCancelListener.onCancel();
					}
				});
				llBottom.addView(holder.itemView);
				break;
			}
			case IM_FORWARD:
			{
				ViewHolder holder = new ViewHolder();
				if(MenuUtil.isLicenseModule(mContext, "im"))
				{
					holder.tvItem.setText(R.string.share_im_old);
					holder.ivItem.setImageResource(R.drawable.mobark_share_bottom_im_old);
					holder.itemView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							mpShareView = v;
							if(mpShareInfo == null)
							{
								mpShareInfo = mOnShareListener.getShareInfo(BOTTOM_TYPE.IM_FORWARD, null);
							}

							if(mpShareInfo != null)
							{
								// On a pad the message goes to a TransformInfoFragment pushed into
								// the right frame; without setBasePadFragment nothing is shown,
								// but the info is still cleared.
								if(ActivityUtil.isPad(getContext())){
									TransformInfoFragment transInfoF = new TransformInfoFragment();
									YuntxBaseMsg notice = new YuntxBaseMsg();
									notice.setText(mpShareInfo.content);
									notice.setMessagebodytype(1);
									Bundle bundle = new Bundle();
									bundle.putSerializable("message", notice);
									transInfoF.setArguments(bundle);
									if(basePadFragment!=null)
										basePadFragment.pushToRightFrame(transInfoF);
								}else{
									// On a phone the same text message is passed as forward_data
									// to StartGroupChatActivity.
									YuntxBaseMsg notice = new YuntxBaseMsg();
									notice.setText(mpShareInfo.content);
									notice.setMessagebodytype(1);
									Intent intent = new Intent(mContext,StartGroupChatActivity.class);
									intent.putExtra("type", "forward_to_im");
									intent.putExtra("forward_data_type", "forward_data_im_message");
									intent.putExtra("forward_data", notice);
									mContext.startActivity(intent);
								}
								
								mpShareInfo = null;
							}
							
							mOnCancelListener.onCancel();
						}
					});
					llBottom.addView(holder.itemView);
				}
				break;
			}
			case IM_SHARE:
			{
				ViewHolder holder = new ViewHolder();
				if(MenuUtil.isLicenseModule(mContext, "im"))
				{
					holder.tvItem.setText(R.string.share_im_new);
					holder.ivItem.setImageResource(R.drawable.mobark_share_bottom_im_new);
					holder.itemView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							mpShareView = v;
							if(mpShareInfo == null)
							{
								mpShareInfo = mOnShareListener.getShareInfo(BOTTOM_TYPE.IM_SHARE, null);
							}

							if(mpShareInfo != null)
							{
								Intent intent = new Intent(mContext,StartGroupChatActivity.class);
								intent.putExtra("type", "forward_to_im");
								// Unlike IM_FORWARD, the ShareInfo type and content are passed as
								// they are, without wrapping them in a message.
								intent.putExtra("forward_data_type", mpShareInfo.type);
								intent.putExtra("forward_data", mpShareInfo.content);
								mContext.startActivity(intent);
								
								mpShareInfo = null;
							}
							mOnCancelListener.onCancel();
						}
					});
					llBottom.addView(holder.itemView);
				}
				break;
			}
			case WORK_CIRCLE:
			{
				ViewHolder holder = new ViewHolder();
				// The licence check uses the global context, not the context of this view.
				if(MenuUtil.isLicensePage(Global.getInstance().getContext(), "quanzi") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "quanzi")){
					holder.tvItem.setText(R.string.share_work_circle);
					holder.ivItem.setImageResource(R.drawable.mobark_share_bottom_work_circle);
					holder.itemView.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							mpShareView = v;
							if(mpShareInfo == null)
							{
								mpShareInfo = mOnShareListener.getShareInfo(BOTTOM_TYPE.WORK_CIRCLE, null);
							}
							
							if(mpShareInfo != null)
							{
								// Starts from whatever activity ActivityManager reports as
								// current, passing the title, desc, appName, imgUrl and link of
								// the share data.
								ShowWorkCirleActivity.actionStart(ActivityManager.getScreenManager().currentActivity(),7,10009,mpShareInfo.title,mpShareInfo.desc,mpShareInfo.appName,"channel",mpShareInfo.imgUrl,mpShareInfo.link);
								mpShareInfo = null;
							}
							
							mOnCancelListener.onCancel();
						}
					});
					llBottom.addView(holder.itemView);
				}
			}
				break;
			}
		}
	}
	
	/**
	 * @todo 底部元素布局
	 */
	private class ViewHolder
	{
		public View itemView;
		public ImageView ivItem;
		public TextView tvItem;
		
		public ViewHolder()
		{
			itemView = View.inflate(mContext, R.layout.mobark_share_linearlayout_bottom_item, null);
			ivItem = (ImageView) itemView.findViewById(R.id.iv_share_item_bottom);
			tvItem = (TextView) itemView.findViewById(R.id.tv_share_item_bottom);
		}
	}
	
	/**
	 * initLayout must run before initEvent, because initEvent sets the adapter on mGvContent and
	 * drawGV reads mSsvContent and divideLine. A layout built only through a constructor never
	 * gets here, so those fields stay null.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		initData();
		initLayout();
		initEvent();
	}
	
	/**
	 * Only stores the receiver for getReceiver; this class does not register it.
	 */
	public void initReceiver(BroadcastReceiver receiver)
	{
		mReceiver = receiver;
	}
	
	public BroadcastReceiver getReceiver()
	{
		return mReceiver;
	}
	
	private void initEvent()
	{
		mAdapter = new ShareAdapter(mContext, this);
		mGvContent.setAdapter(mAdapter);
		drawGV();
		
		mTvCancel.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (mOnCancelListener != null)
				{
					mOnCancelListener.onCancel();
				}
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private void initLayout()
	{
		// attachToRoot is true, so the layout's children are added to this view, and the lookups
		// below search this view.
		View view = LayoutInflater.from(mContext).inflate(R.layout.mobark_share_linearlayout, this, true);
		mTvCancel = (TextView) view.findViewById(R.id.tv_share_cancel);
		mGvContent = (GridView) view.findViewById(R.id.gv_share_content);
		mSsvContent = (HorizontalScrollView) view.findViewById(R.id.ssv_share_content);
		divideLine = view.findViewById(R.id.share_divideline);
		mTvHead = (TextView) view.findViewById(R.id.tv_share_top_head);
		llBottom = (LinearLayout) view.findViewById(R.id.ll_share_bottom);
	}
	
	private void initData()
	{
	}
	
	
	/**
	 * 添加外部分享回调接口
	 */
	public interface OnShareListener
	{
		/**
		 * Returning null skips the action, but the panel is still cancelled. This class always
		 * passes null as the second argument.
		 */
		ShareInfo getShareInfo(BOTTOM_TYPE bottomType, String str);
	}
	
	/**
	 * 取消窗口
	 */
	public interface OnShareCancelListener
	{
		void onCancel();
	}
	
	/**
	 * Sizes the grid as a single row with one column per adapter item. For example, 4 items give a
	 * grid 4 × 58dp + 3 × 20dp = 292dp wide with 4 columns. With 0 items the width and column count are both
	 * 0.
	 */
	private void drawGV()
	{
		LinearLayout.LayoutParams params = new LayoutParams(mAdapter.getCount() * ActivityUtil.dip2px(mContext, 58) + Math.max(mAdapter.getCount() - 1, 0) * ActivityUtil.dip2px(mContext, 20), LayoutParams.WRAP_CONTENT);
		mGvContent.setLayoutParams(params);
		mGvContent.setColumnWidth(ActivityUtil.dip2px(mContext, 58)); // 设置列表项宽 
		mGvContent.setHorizontalSpacing(ActivityUtil.dip2px(mContext,20)); // 设置列表项水平间距 
		mGvContent.setVerticalSpacing(0);
		mGvContent.setStretchMode(GridView.NO_STRETCH);
		// With NO_STRETCH and one column per item, all items stay in a single row inside the
		// horizontal scroll view. For example, 2 items give a 136dp grid, but the scroll area is
		// hidden below.
		mGvContent.setNumColumns(mAdapter.getCount());
		//不超过两项时隐藏滚动区域和分割线
		if(mAdapter.getCount() <= 2){
			mSsvContent.setVisibility(View.GONE);
			divideLine.setVisibility(View.GONE);
		}else{
			mSsvContent.setVisibility(View.VISIBLE);
			divideLine.setVisibility(View.VISIBLE);
		}
	}
	
	public enum BOTTOM_TYPE
	{
		THIRD_APP, COPY, BROWSER, IM_FORWARD, IM_SHARE, WORK_CIRCLE
	}
	
}
