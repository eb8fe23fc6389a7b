package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.widget.ChatPopup;
import com.welmerex.util.IMUtil;

import java.io.File;

/**
 * Chat message list adapter. Each listener below captures the message and its ViewHolder when the
 * row is bound, so it acts on that row's item rather than on whatever the row shows later.
 */
public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg> implements
		SensorEventListener {

	/**
	 * One popup instance is shared by every row's listeners, so its item listener and contents are
	 * replaced on each long press.
	 */
	private ChatPopup mChatPopup;
	private Context context;

	/**
	 * Anchors the popup on the view given at construction, not on the view that got the long
	 * press, and sizes it from that view's width.
	 */
	private class OnImageRightLongClickListener implements OnLongClickListener
	{

		private View mView;
		private YuntxBaseMsg mItem;
		ViewHolder mHolder;
		
		public OnImageRightLongClickListener(View view,YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;
			this.mView = view;
		}
		
		@Override
		public boolean onLongClick(View v){
			// When isNotSupportClick is true no menu is shown, but true is still returned, so the
			// long press is consumed anyway.
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = mView.getWidth();
				// Set the item listener before showing, because the shared popup would otherwise
				// route menu actions to the message pressed last.
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if(mItem.getMessagestate() == -1)
				{
					mChatPopup.showFileAsDropUpPic(mView,view_width,false, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
				else
				{
					mChatPopup.showFileAsDropUpPic(mView,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
			}
			// Returning true marks the long press as handled, so Android does not also deliver a
			// click for this press.
			return true;
		}

	}

	private class OnImageLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnImageLeftLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if(mItem.getMessagestate() == -1)
				{
					mChatPopup.showFileAsDropUpPic(v,view_width,false, false, true,false);
				}
				else
				{
					mChatPopup.showFileAsDropUpPic(v,view_width,true, false, true,false);
				}
			}
			return true;
		}

	}

	private class OnImageClickListener implements OnClickListener
	{

		private YuntxBaseMsg mItem;
		public OnImageClickListener(YuntxBaseMsg item, ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public void onClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				//普通图片类型
				{
					// Only download status 2 opens the viewer and only -1 starts a download. Any
					// other status makes the tap do nothing.
					if (mItem.getMediadownloadstatus() == 2)
					{
						Intent showImage = new Intent(context, PhotoViewActivity.class);
						showImage.putExtra("IMG_PATH", mItem.getFilename());
						// The whole message travels in the Intent, so YuntxBaseMsg has to stay
						// Serializable or Parcelable for this putExtra to compile.
						showImage.putExtra("IMINFORM", mItem);
						showImage.putExtra("fromWhere", 3);
						context.startActivity(showImage);
						
					}
					else if (mItem.getMediadownloadstatus() == -1)
					{
						FhimUtils.downloadImage(mItem);
					}
				}
			}
		}

	}

	

	
	private class OnCloudFileRightLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnCloudFileRightLongClickListener(YuntxBaseMsg item, ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				// The containsKey check runs first and short-circuits, so get() is unboxed only
				// when an entry exists. A missing key is treated like false. Long.parseLong throws
				// if the message id is null or not numeric.
				if(!FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(mItem.getMessageid())) || !FhimMessageListener.fileDownloadingMap.get(Long.parseLong(mItem.getMessageid())))
				{
					// Multiply before dividing to keep precision in int math. For example, 300 * 2
					// / 3 = 200, whereas 2 / 3 alone would be 0.
					int view_width = v.getWidth()*2/3;
					
					mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
					// States 0 and 2 share a menu, -1 and 1 each get their own, and any other
					// state shows nothing even though the listener was already set and the press
					// is consumed.
					if(mItem.getMessagestate() == 0 || mItem.getMessagestate() == 2)
					{						
						mChatPopup.showFileAsDropUpPic(v,view_width,true, false, true,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,true);						
					}
					else if(mItem.getMessagestate() == -1)
					{
						mChatPopup.showFileAsDropUpPic(v,view_width,false, true, true,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,true);						
					}
					else if(mItem.getMessagestate() == 1)
					{
						mChatPopup.showAsDropUpPicOnlyDelYunTrans(v,view_width,true,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsSaveCloud()==1?true:false,true,mItem.getIsencrypt()==1?true:false);						
					}
				}
			}
			return true;
		}

	}

	
	private class OnFileRightLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		
		public OnFileRightLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				// Unlike the download checks, only the presence of an entry matters here. An entry
				// whose value is false still suppresses the menu.
				if(!FhimMessageListener.fileSendingMap.containsKey(Long.parseLong(mItem.getMessageid())))
				{
					int view_width = v.getWidth();
					mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
					if(mItem.getMessagestate() == -1)
					{
						mChatPopup.showOnlyDeleteAndMore(v,view_width,false);
					}
					else
					{
						// Status 2 and -1 get full menus, 0 and 1 get the reduced one, and any
						// other status shows nothing.
						if(mItem.getMediadownloadstatus()==2)
						{
							mChatPopup.showFileAsDropUpPic(v,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,mItem.getIsencrypt()==1?true:false);
						}
						else if(mItem.getMediadownloadstatus()==-1)
						{
							mChatPopup.showFileAsDropUpPic(v,view_width,false, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,true);
						}
						else if(mItem.getMediadownloadstatus() == 0 || mItem.getMediadownloadstatus() == 1)
						{
							mChatPopup.showAsDropUpPicOnlyDelYunTrans(v,view_width,false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsSaveCloud()==1?true:false,true,mItem.getIsencrypt()==1?true:false);
						}
					}
				}
			}
			return true;
		}

	}
	

	
	private class OnCloudFileLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnCloudFileLeftLongClickListener(YuntxBaseMsg item, ViewHolder holder) {
			

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				// Same rule as the right-side cloud listener: the menu is shown only when there is
				// no entry or the entry is false.
				if(!FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(mItem.getMessageid())) || !FhimMessageListener.fileDownloadingMap.get(Long.parseLong(mItem.getMessageid())))
				{
					int view_width = v.getWidth();
					
					mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
					if(mItem.getMediadownloadstatus() == 2)
					{
						mChatPopup.showFileAsDropUpPic(v,view_width,true, false, true,false,mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,false);
					}
					else
					{
						mChatPopup.showFileAsDropUpPic(v,view_width,false, false, true,false,mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,false);
					}
				}
			}
			return true;
		}

	}
	

	
	private class OnFileLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnFileLeftLongClickListener(YuntxBaseMsg item, ViewHolder holder) {
			

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				if(!FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(mItem.getMessageid())) || !FhimMessageListener.fileDownloadingMap.get(Long.parseLong(mItem.getMessageid())))
				{
					int view_width = v.getWidth();
					
					mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
					if(mItem.getMediadownloadstatus() == 2)
					{
						mChatPopup.showFileAsDropUpPic(v,view_width,true, false, true,false,mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,mItem.getIsencrypt()==1?true:false);
					}
					else
					{
						mChatPopup.showAsDropUpPicOnlyDelYunTrans(v,view_width,true,false,mItem.getIsSaveCloud()==1?true:false,mItem.getIsencrypt()==1?true:false,mItem.getIsencrypt()==1?true:false);
					}
				}
			}
			return true;
		}

	}
	
	private class OnEmojiFhRightLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnEmojiFhRightLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Any state other than 0 or 2 takes the first variant. This includes -1, 1 and
				// unknown values.
				if(mItem.getMessagestate() != 0 && mItem.getMessagestate() != 2)
				{
					mChatPopup.showVideoAsDropUpPic(v,view_width,false, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),false);
				}
				else
				{
					mChatPopup.showVideoAsDropUpPic(v,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),false);
				}
			}
			return true;
		}

	}
	

	
	
	private class OnEmojiFhLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnEmojiFhLeftLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				// Multiplying by 3 and dividing by 3 leaves the width unchanged. For example, 300
				// * 3 / 3 = 300.
				int view_width = v.getWidth()*3/3;
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Only state 2 gets the full menu. Every other state gets the delete-only popup.
				if(mItem.getMessagestate() == 2)
				{
					mChatPopup.showVideoAsDropUpPic(v,view_width,true, false, true,false,false);
			
				}
				else
				{
					mChatPopup.showAsDropUpPicOnlyDelete(v,view_width,true,false,false);
					
				}
			}
			return true;
		}

	}
	

	
	private class OnEmojiSelfRightLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnEmojiSelfRightLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if(mItem.getMessagestate() != 0 && mItem.getMessagestate() != 2)
				{
					mChatPopup.showVideoAsDropUpEmoji(v,view_width,false, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
				else
				{
					// getLocalpath must not be null here, because new File(null) throws a
					// NullPointerException.
					File file = new File(mItem.getLocalpath());
					if(file.exists()){
						mChatPopup.showVideoAsDropUpEmoji(v,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
					}else
					{
						mChatPopup.showVideoAsDropUpEmoji(v,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
						
					}
				}
			}
			return true;
		}

	}
	
	private class OnEmojiSelfLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnEmojiSelfLeftLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth()*3/3;
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if(mItem.getMediadownloadstatus() == 2)
				{
					mChatPopup.showVideoAsDropUpEmoji(v,view_width,true, false, true,false);
				}
				else
				{
					// A status other than 2 still gets the full menu when the local file exists.
					// Only a missing file falls back to delete-only.
					File file = new File(mItem.getLocalpath());
					if(file.exists()){
						mChatPopup.showVideoAsDropUpEmoji(v,view_width,true, false, true,false);
					}else
					{
						mChatPopup.showAsDropUpPicOnlyDelete(v,view_width,true,false,false);
						
					}
				}
			}
			return true;
		}

	}
	
	private class OnVideoRightLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		private View mView;
		ViewHolder mHolder;

		public OnVideoRightLongClickListener(View view,YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;
			this.mView = view;

		}
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// State 0 offers the revoke check, state 1 turns every option off, and every other
				// state takes the last branch.
				if (mItem.getMessagestate() == 0) 
				{
					// Anchors on the view captured at construction, while the width comes from the
					// pressed view.
					mChatPopup.showVideoAsDropUpPic(mView,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
				else if(mItem.getMessagestate() == 1)
				{
					mChatPopup.showVideoAsDropUpPic(mView,view_width,false, false, false,false);
				}
				else
				{
					mChatPopup.showVideoAsDropUpPic(mView,view_width,false, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
			}
			return true;
		}

	}
	
	private class OnBigVideoLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnBigVideoLeftLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				// Same 2/3 sizing as the cloud file menu. For example, a 240 px wide view gives
				// 160.
				int view_width = v.getWidth()*2/3;
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if(mItem.getMediadownloadstatus() == 2)
				{
					mChatPopup.showVideoAsDropUpPic(v,view_width,true, false, true,false);
					
				}
				else
				{
					mChatPopup.showAsDropUpPicOnlyDelete(v,view_width,true,false);
				}
			}
			return true;
		}

	}
	private class OnVideoLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnVideoLeftLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if(mItem.getMediadownloadstatus() == 2)
				{
					mChatPopup.showVideoAsDropUpPic(v,view_width,true, false, true,false);
					
				}
				else
				{
					mChatPopup.showAsDropUpPicOnlyDelete(v,view_width,true,false);
				}
			}
			return true;
		}

	}
	
	
	private class OnMapLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;
		private View mView;
		
		public OnMapLeftLongClickListener(View view,YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;
			this.mView = view;
		}
		
		@Override
		public boolean onLongClick(View v) 
		{
			if(!isNotSupportClick(mHolder, mItem))
			{
				// Like the right image listener, both the anchor and the width come from the
				// captured view.
				int view_width = mView.getWidth();
				
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if(mItem.getMessagestate() == -1)
				{
					// getFrom must not be null, since equals is called on it. Own messages always
					// get false for the second flag, and received ones always get true.
					if(mItem.getFrom().equals(IMUtil.getMineLoginName()))
					{
						mChatPopup.showAsDropUpPic(mView,view_width,true, false, false);
					}
					else
					{
						mChatPopup.showAsDropUpPic(mView,view_width,true, true, false);
					}
				}
				else if(mItem.getMessagestate() == 0)
				{
					// Only an own message in state 0 sets the third flag.
					if(mItem.getFrom().equals(IMUtil.getMineLoginName()))
					{
						mChatPopup.showAsDropUpPic(mView,view_width,false, false, true);
					}
					else
					{
						mChatPopup.showAsDropUpPic(mView,view_width,false, true, false);
					}
				}
				else
				{
					if(mItem.getFrom().equals(IMUtil.getMineLoginName()))
					{
						mChatPopup.showAsDropUpPic(mView,view_width,false, false, false);
					}
					else
					{
						mChatPopup.showAsDropUpPic(mView,view_width,false, true, false);
					}
				}
			}
			return true;
		}
	}
	
	private class OnMapLeftClickListener implements OnClickListener
	{
		/**
		 * This field shadows the adapter's mContext, so the detail screen starts from the context
		 * passed to this listener.
		 */
		private Context mContext;
		private double mLat;
		private double mLng;
		private String mAddress;
		ViewHolder mHolder;
		YuntxBaseMsg mItem;
		
		public OnMapLeftClickListener(Context context,double lat,double lng,String address,ViewHolder holder,YuntxBaseMsg item){
			mContext = context;
			mLat = lat;
			mLng = lng;
			mAddress	= address;
			this.mHolder = holder;
			this.mItem = item;
		}
		@Override
		public void onClick(View v) {
			if(!isNotSupportClick(mHolder, mItem))
			{
				// Coordinates and address are the values captured at construction, not values
				// re-read from the message at click time.
				DetailActivity.actionStart(mContext,mLat,mLng,mAddress);
			}
		}
	}
}
