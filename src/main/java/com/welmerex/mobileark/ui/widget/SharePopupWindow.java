/*
 * Shows a ShareLinearLayout in a PopupWindow anchored to the bottom of the screen. Builder.create
 * inflates the popup layout, makes the panel's cancel dismiss the window, and passes on the share
 * listener. It then stores the panel in a fresh Builder on the popup, so the popup's add, remove,
 * initBottom and similar methods all forward to that panel. A popup made directly with the
 * constructor has no mBuilder, so those methods work only on popups from create. Lifting a finger
 * at or beyond the edge of the content view also dismisses it.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welmerex.mobileark.ui.adapter.ShareAdapter;
import com.welmerex.mplus.R;

import java.util.List;

/**
 * Description:外部app分享弹窗
 */
public class SharePopupWindow extends PopupWindow
{

	/**
	 * Set only by Builder.create, and it holds this popup's own panel even after the creating
	 * builder moves on to a later panel.
	 */
	private Builder mBuilder;
	
	public SharePopupWindow(Context context)
	{
		super(context);
	}
	
	public void add(List<String> list)
	{
		mBuilder.mShareLinearlayout.add(list);
	}
	
	public void addAll()
	{
		mBuilder.mShareLinearlayout.addAll();
	}
	
	public void remove(List<String> list)
	{
		mBuilder.mShareLinearlayout.remove(list);
	}
	
	public void removeAll()
	{
		mBuilder.mShareLinearlayout.removeAll();
	}
	
	public void hideFX()
	{
		mBuilder.mShareLinearlayout.hideFx();
	}
	
	public void initBottom(ShareLinearLayout.BOTTOM_TYPE ... type)
	{
		mBuilder.mShareLinearlayout.initBottom(type);
	}
	
	public void setThirdShareCallBack(ShareAdapter.ThirdShareCallBack callBack)
	{
		mBuilder.mShareLinearlayout.setThirdShareCallBack(callBack);
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y)
	{
		super.showAtLocation(parent, gravity, x, y);
		
	}
	
	
	@Override
	public void dismiss()
	{
		super.dismiss();
	}
	
	public void show(View parent)
	{
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public BroadcastReceiver getReceiver()
	{
		// Checks the panel for null, but mBuilder itself must already be set by create.
		return mBuilder.mShareLinearlayout != null ? mBuilder.mShareLinearlayout.getReceiver() : null;
	}
	
	
	/**
	 * Description Builder类
	 */
	public static class Builder
	{
		private Context mContext;
		
		/**
		 * Replaced on every create call. Each popup keeps a reference to the layout it was created
		 * with.
		 */
		public ShareLinearLayout mShareLinearlayout;
		
		public Builder(Context context)
		{
			mContext = context;
		}
		
		@SuppressLint("InflateParams")
		public SharePopupWindow create(ShareLinearLayout.OnShareListener sharelistener)
		{
			final SharePopupWindow mPopupWindow = new SharePopupWindow(mContext);
			
			final View view = LayoutInflater.from(mContext).inflate(R.layout.mobark_share_popup_window, null);
			
			mShareLinearlayout = (ShareLinearLayout) view.findViewById(R.id.sll_share);
			// Every bottom action and the cancel text end in onCancel, so each of them closes the
			// popup.
			mShareLinearlayout.setOnCancelListener(new ShareLinearLayout.OnShareCancelListener()
			{
				@Override
				public void onCancel()
				{
					mPopupWindow.dismiss();
				}
			});
			mShareLinearlayout.setOnShareListener(sharelistener);
			
			// 在内容区域外抬起手指时关闭弹窗
			view.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// On ACTION_UP, a point on or past any edge dismisses the popup. For example,
					// with left 0 and right 1080, x = 1080 dismisses. Every event is consumed by
					// returning true.
					int height = view.getTop();
					int bottom = view.getBottom();
					int left = view.getLeft();
					int right = view.getRight();
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (x <= left || x >= right || y >= bottom || y <= height)
						{
							mPopupWindow.dismiss();
						}
					}
					view.performClick();
					return true;
				}
			});
			
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mPopupWindow.setContentView(view);
			mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable and outside-touchable together let a touch outside the window reach the
			// popup so it can dismiss.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.mobark_AnimBottom);
			mPopupWindow.setBackgroundDrawable(null);
			mPopupWindow.update();
			
			// Links the popup to its own layout; the delegating methods depend on it.
			Builder own = new Builder(mContext);
			own.mShareLinearlayout = mShareLinearlayout;
			mPopupWindow.mBuilder = own;
			
			return mPopupWindow;
		}
	}
}
