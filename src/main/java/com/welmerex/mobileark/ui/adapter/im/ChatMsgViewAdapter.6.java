package com.welmerex.mobileark.ui.adapter.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.YuntxImUtil;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 
 * @description: 聊天会话消息列表的适配器
 *
 */
public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg> implements SensorEventListener{

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsImage;
	private String mGroupId;
	/**
	 * Reference size in pixels: image and map previews use it as their longest side or base width.
	 */
	private int mImageWidth;

	/**
	 * 语音和视频消息左侧长按处理
	 *
	 */
	private class OnVoiceAndVideoLongLeftClickListener implements
			View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnVoiceAndVideoLongLeftClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}
		/**
		 * The long press returns true even when the message can't be clicked, so it is always
		 * consumed and never falls through to a click.
		 */
		@Override
		public boolean onLongClick(View v) {
			// 消息撤回或带删除后，不支持点击
			if (isNotSupportClick(mHolder, mItem)) {

			} else {
				int width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(
						mContext, mItem, mHolder));
				// Left-side popups pass true to showOnlyDelete, right-side ones pass false.
				mChatPopup.showOnlyDelete(v, width, true);
			}
			return true;
		}
	}

	/**
	 * 未知消息右边长按处理
	 *
	 */
	private class OnUnKnowLongRightClickListener implements
			View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnUnKnowLongRightClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			// 消息撤回或带删除后，不支持点击
			if (isNotSupportClick(mHolder, mItem)) {

			} else {
				int width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(
						mContext, mItem, mHolder));
				mChatPopup.showOnlyDelete(v, width, false);
			}
			return true;
		}
	}

	/**
	 * 未知消息左边长按处理
	 *
	 */
	private class OnUnKnowLongLeftClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnUnKnowLongLeftClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			// 消息撤回或带删除后，不支持点击
			if (isNotSupportClick(mHolder, mItem)) {

			} else {
				int width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(
						mContext, mItem, mHolder));
				mChatPopup.showOnlyDelete(v, width, true);
			}
			return true;
		}
	}
	
	/**
	 * 位置左边单击事件处理
	 *
	 */
	private class OnMapLeftClickListener implements View.OnClickListener {

		private Context mContext;
		private double mLat;
		private double mLng;
		private String mAddress;
		ViewHolder mHolder;
		YuntxBaseMsg mItem;

		public OnMapLeftClickListener(Context mContext, double mLat,
				double mLng, String mAddress, ViewHolder holder,
				YuntxBaseMsg item) {
			this.mContext = mContext;
			this.mLat = mLat;
			this.mLng = mLng;
			this.mAddress = mAddress;
			mHolder = holder;
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			// 消息撤回或带删除后，不支持点击
			if (isNotSupportClick(mHolder, mItem)) {

			} else
				DetailActivity.actionStart(mContext, mLat, mLng, mAddress);
		}
	}

	/**
	 * Opens a downloaded image full screen, or retries the download when it failed.
	 */
	private class OnImageClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnImageClickListener(YuntxBaseMsg item, ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public void onClick(View v) {
			// 消息撤回或带删除后，不支持点击
			if (isNotSupportClick(mHolder, mItem)) {

			} else
				if (mItem.getMediadownloadstatus() == 2) {//下载完成
					Intent intent = new Intent(context, PhotoViewActivity.class);
					intent.putExtra("IMG_PATH", mItem.getFilename());
					intent.putExtra("IMINFORM", mItem);
					intent.putExtra("fromWhere", 3);
					context.startActivity(intent);
				}else if(mItem.getMediadownloadstatus() == -1){//下载失败
					FhimUtils.downloadImage(mItem);
				}
		}
	}

	/**
	 * Resends a failed outgoing message when its fail icon is tapped.
	 */
	private class OnResendClickListener implements View.OnClickListener{
		private YuntxBaseMsg mItem;
		public OnResendClickListener(YuntxBaseMsg item){
			mItem = item;
		}
		@Override
		public void onClick(View v) {
			// Uses the no-argument isNotSupportClick, unlike the other listeners that pass holder
			// and item.
			if (!isNotSupportClick()) {
				resendMessage(mItem);
			}
		}
		
	}

	/**
	 * 左边大视频消息绑定
	 */
	private void bindBigVideoLeft(ViewHolder holder, YuntxBaseMsg item) {
		RelativeLayout ll_message_short_view = (RelativeLayout) holder.getView(R.id.ll_message_short_view);
		Button mobark_playVideo = (Button) holder.getView(R.id.mobark_playVideo);
		RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder
				.getView(R.id.mobark_short_video_progress);
		mobark_short_video_progress.setVisibility(View.VISIBLE);
		mobark_playVideo.setVisibility(View.GONE);
		mobark_playVideo.setOnClickListener(new OnBigVideoLeftClickListener(item,
				mobark_short_video_progress, mobark_playVideo, holder));
		ll_message_short_view.setOnLongClickListener(new OnBigVideoLeftLongClickListener(item, holder));
		// Order matters: progress is shown by default, state 2 switches to the play button, and a
		// running download (status 1) then overrides that and shows progress again.
		if (item.getMessagestate() == 2) {
			mobark_playVideo.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setVisibility(View.GONE);
		}
		// 下载中显示进度
		if (item.getMediadownloadstatus() == 1) {
			mobark_playVideo.setVisibility(View.GONE);
			mobark_short_video_progress.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setProgress((int) item.getProgress());
		}
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		// The fail icon here follows the download status, not the message state used by the image
		// bindings.
		if (item.getMediadownloadstatus() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		bindVideoImage(holder, item);
	}

	/**
	 * 左边图片消息绑定
	 */
	private void bindImageLeft(ViewHolder holder, YuntxBaseMsg item) {
		ImageView ivImage = (ImageView) holder.getView(R.id.iv_message_image);
		TextView tvProgress = (TextView) holder.getView(R.id.tv_message_progress);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		// Status 1 is a running download. The progress text hides itself once progress reaches
		// 100.
		if (1 == item.getMediadownloadstatus()) {
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
			param.width = mImageWidth;
			ivImage.setLayoutParams(param);
			if (tvProgress != null) {
				tvProgress.setVisibility(View.VISIBLE);
				tvProgress.setText(item.getProgress() + "%");
				if (item.getProgress() >= 100.0F) {
					tvProgress.setVisibility(View.GONE);
				}
			}
		} else if (tvProgress != null) {
			tvProgress.setVisibility(View.GONE);
		}
		// bindImage runs after the width is forced, so a decoded thumbnail replaces that width
		// with its own scaled size.
		bindImage(holder, item);
		ivImage.setOnClickListener(new OnImageClickListener(item, holder));
		ivImage.setOnLongClickListener(new OnImageLeftLongClickListener(item, holder));
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
	}

	/**
	 * 右边图片消息绑定
	 */
	private void bindImageRight(ViewHolder holder, YuntxBaseMsg item) {
		LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_all_content);
		ImageView ivImage = (ImageView) holder.getView(R.id.iv_message_image);
		TextView tvProgress = (TextView) holder.getView(R.id.tv_message_progress);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		if (tvProgress != null) {
			// Message state 0 never shows progress. State -1 hides the progress text and shows the
			// fail icon instead, and a failed download (-1) or progress at 100 hides it as well.
			if (item.getMessagestate() != 0) {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
				param.width = mImageWidth;
				ivImage.setLayoutParams(param);
				if (item.getMessagestate() == -1) {
					tvProgress.setVisibility(View.GONE);
				} else {
					tvProgress.setVisibility(View.VISIBLE);
				}
				tvProgress.setText(item.getProgress() + "%");
				if (item.getProgress() >= 100.0F || item.getMediadownloadstatus() == -1) {
					tvProgress.setVisibility(View.GONE);
				}
			} else {
				tvProgress.setVisibility(View.GONE);
			}
		}
		bindImage(holder, item);
		ivImage.setOnClickListener(new OnImageClickListener(item, holder));
		ivImage.setOnLongClickListener(new OnImageRightLongClickListener(linearLayout, item, holder));
		ivFail.setOnClickListener(new OnResendClickListener(item));
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		// The read mark is set only when no group id is set.
		if (item != null && TextUtils.isEmpty(mGroupId)) {
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
	}

	/**
	 * 按缩略图比例设置图片大小，无缩略图时显示加载中或失败图
	 */
	@SuppressLint("NewApi")
	private void bindImage(ViewHolder holder, YuntxBaseMsg item) {
		ImageView ivImage = (ImageView) holder.getView(R.id.iv_message_image);
		if (ivImage != null) {
			ivImage.setVisibility(View.VISIBLE);
		}
		String path = IMUtil.getImageSavePath(IMUtil.getImFileChatId(item));
		Bitmap bitmap = null;
		// Only the "small_" thumbnail in the chat's image folder is decoded here, not the full
		// image.
		if (new File(path + "small_" + item.getFilename()).exists()) {
			bitmap = BitmapFactory.decodeFile(path + "small_" + item.getFilename());
		}
		if (bitmap != null) {
			// The longer side of the thumbnail is fitted to mImageWidth and the other side is
			// scaled to keep the aspect ratio. With mImageWidth 240, a 400x300 thumbnail gives
			// 240x180 and a 300x400 one gives 180x240. Multiplying before dividing keeps integer
			// precision.
			if (bitmap.getWidth() >= bitmap.getHeight()) {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
				param.width = mImageWidth;
				param.height = mImageWidth * bitmap.getHeight() / bitmap.getWidth();
				ivImage.setLayoutParams(param);
			} else if (bitmap.getWidth() < bitmap.getHeight()) {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
				param.height = mImageWidth;
				param.width = mImageWidth * bitmap.getWidth() / bitmap.getHeight();
				ivImage.setLayoutParams(param);
			}
			ivImage.setImageBitmap(bitmap);
		} else {
			// With no thumbnail the size returns to wrap_content, so a size left from an earlier
			// bind doesn't stretch the placeholder. Download status -1 shows the failed image;
			// every other status shows the loading image.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
			param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			ivImage.setLayoutParams(param);
			if (item.getMediadownloadstatus() == -1) {
				ivImage.setImageResource(R.drawable.mobark_info_picturefailed);
			} else {
				ivImage.setImageResource(R.drawable.mobark_info_pictureloading);
			}
		}
	}

	private void bindMapLeft(ViewHolder holder, YuntxBaseMsg item) {
		bindMap(holder, item);
	}

	/**
	 * 右边位置消息绑定
	 */
	private void bindMapRight(ViewHolder holder, YuntxBaseMsg item) {
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		// The spinner shows only for message states 1 and 3; every other state hides it.
		if (item.getMessagestate() != 1 && item.getMessagestate() != 3) {
			pbLoading.setVisibility(View.GONE);
		} else {
			pbLoading.setVisibility(View.VISIBLE);
		}
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		if (item != null && TextUtils.isEmpty(mGroupId)) {
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
		bindMap(holder, item);
		ivFail.setOnClickListener(new OnResendClickListener(item));
	}

	/**
	 * 位置消息绑定：解析经纬度和地址，加载静态地图
	 */
	private void bindMap(ViewHolder holder, YuntxBaseMsg item) {
		LinearLayout ll_all_content = (LinearLayout) holder.getView(R.id.ll_all_content);
		ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		RelativeLayout rl_message_map = (RelativeLayout) holder.getView(R.id.rl_message_map);
		TextView tvAddress = (TextView) holder.getView(R.id.tv_message_address);
		RelativeLayout rl_right_empty = (RelativeLayout) holder.getView(R.id.rl_right_empty);
		setMoveMoreChoseView(rl_right_empty);
		String lat = "";
		String lng = "";
		String address = item.getText();
		String[] latLng = YuntxImUtil.getLocationLatandlng(item.getUserdata());
		// A non-empty array from getLocationLatandlng is read as [lat, lng, address], so at least
		// three entries are expected.
		if (latLng != null && latLng.length > 0) {
			lat = latLng[0];
			lng = latLng[1];
			address = latLng[2];
		} else if (StringUtils.areNotEmpty(address)) {
			// 文本格式中解析：=纬度,经度&...(地址)
			int latStart = address.indexOf("=");
			int latEnd = address.indexOf(",");
			int lngEnd = address.indexOf("&");
			int adressStart = address.indexOf("(");
			lat = address.substring(latStart + 1, latEnd);
			lng = address.substring(latEnd + 1, lngEnd);
			address = address.substring(adressStart + 1, address.length() - 1);
		}
		// The static map takes its center as lng,lat, the reverse of the parsed order. 375x250
		// keeps the same 3:2 ratio as the frame set below.
		String url = "http://api.map.baidu.com/staticimage?width=375&height=250&center=" + lng + "," + lat
				+ "&zoom=17";
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl_message_map.getLayoutParams();
		param.width = mImageWidth;
		// With mImageWidth 300 the map frame is 300x200. On HD phones only the width grows, to
		// 450x200, and the requested image becomes 560x250 to roughly match.
		param.height = mImageWidth * 2 / 3;
		if (ActivityUtil.isPhoneHD(Global.getInstance().getContext())) {
			param.width = mImageWidth * 3 / 2;
			url = "http://api.map.baidu.com/staticimage?width=560&height=250&center=" + lng + "," + lat
					+ "&zoom=17";
		}
		rl_message_map.setLayoutParams(param);
		tvAddress.setText(address);
		mImageLoader.displayImage(url, ivPreview, mOptionsImage);
		ivPreview.setOnClickListener(new OnMapLeftClickListener(mContext, Double.valueOf(lat),
				Double.valueOf(lng), address, holder, item));
		ivPreview.setOnLongClickListener(new OnMapLeftLongClickListener(ll_all_content, item, holder));
	}

	private void bindTextLeft(ViewHolder holder, YuntxBaseMsg item) {
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		bindText(holder, item);
		tvText.setOnClickListener(new OnTextClickListener(item.getText(), holder, item));
		tvText.setOnLongClickListener(new OnTextLeftLongClickListener(tvText, item, holder));
	}

	/**
	 * 左边未知消息绑定
	 */
	private void bindUnKnowLeft(ViewHolder holder, YuntxBaseMsg item) {
		LinearLayout view1 = (LinearLayout) holder.getView(R.id.ll_content);
		// The empty area beside the bubble is set up only when the sender is not the own account.
		if (!item.getFrom().equals(GlobalConfig.im_account)) {
			RelativeLayout rl_right_empty = (RelativeLayout) holder.getView(R.id.rl_right_empty);
			setMoveMoreChoseView(rl_right_empty);
		}
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		tvText.setText(item.getText());
		// A tap only runs isNotSupportClick; unknown messages have no other tap action.
		tvText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNotSupportClick(holder, item);
			}
		});
		tvText.setOnLongClickListener(new OnUnKnowLongLeftClickListener(item, holder));
	}

	/**
	 * 右边未知消息绑定
	 */
	private void bindUnKnowRight(ViewHolder holder, YuntxBaseMsg item) {
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		// Unknown outgoing messages never show the spinner or the fail icon, whatever their state.
		pbLoading.setVisibility(View.GONE);
		ivFail.setVisibility(View.GONE);
		if (item != null && TextUtils.isEmpty(mGroupId)) {
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
		tvText.setText(item.getText());
		tvText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNotSupportClick(holder, item);
			}
		});
		tvText.setOnLongClickListener(new OnUnKnowLongRightClickListener(item, holder));
	}

	/**
	 * 左边回复消息绑定
	 */
	private void bindReplyLeft(ViewHolder holder, YuntxBaseMsg item) {
		RelativeLayout allRelativeLayout = (RelativeLayout) holder.getView(R.id.reply_allcontent);
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		bindText(holder, item);
		tvText.setOnClickListener(new OnTextClickListener(item.getText(), holder, item));
		// The bubble, the text and the quoted content all share one long-press handler that is
		// anchored on the whole reply block, so the popup always lines up with the full bubble.
		allRelativeLayout.setOnLongClickListener(new OnTextLeftLongClickListener(allRelativeLayout, item, holder));
		tvText.setOnLongClickListener(new OnTextLeftLongClickListener(allRelativeLayout, item, holder));
		bindReplyText(holder, item);
		TextView upReplyTitle = (TextView) holder.getView(R.id.tv_message_reply_title);
		TextView upReplyContent = (TextView) holder.getView(R.id.tv_message_reply_content);
		upReplyTitle.setText(YuntxImUtil.getReplyTitle(item.getUserdata()));
		upReplyContent.setOnLongClickListener(new OnTextLeftLongClickListener(allRelativeLayout, item, holder));
		// Tapping the quoted content passes this message's own text, the same as the main text
		// tap.
		upReplyContent.setOnClickListener(new OnReplyTextClickListener(item.getText(), holder, item));
	}

	/**
	 * 右边回复消息绑定
	 */
	private void bindReplyRight(ViewHolder holder, YuntxBaseMsg item) {
		RelativeLayout allRelativeLayout = (RelativeLayout) holder.getView(R.id.reply_allcontent);
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		if (item.getMessagestate() != 1 && item.getMessagestate() != 3) {
			pbLoading.setVisibility(View.GONE);
		} else {
			pbLoading.setVisibility(View.VISIBLE);
		}
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		if (item != null && TextUtils.isEmpty(mGroupId)) {
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
		bindText(holder, item);
		tvText.setOnClickListener(new OnTextClickListener(item.getText(), holder, item));
		allRelativeLayout.setOnLongClickListener(new OnTextRightLongClickListener(allRelativeLayout, item, holder));
		tvText.setOnLongClickListener(new OnTextRightLongClickListener(allRelativeLayout, item, holder));
		ivFail.setOnClickListener(new OnResendClickListener(item));
		bindReplyText(holder, item);
		TextView upReplyTitle = (TextView) holder.getView(R.id.tv_message_reply_title);
		TextView upReplyContent = (TextView) holder.getView(R.id.tv_message_reply_content);
		upReplyTitle.setText(YuntxImUtil.getReplyTitle(item.getUserdata()));
		upReplyContent.setOnLongClickListener(new OnTextRightLongClickListener(allRelativeLayout, item, holder));
		upReplyContent.setOnClickListener(new OnReplyTextClickListener(item.getText(), holder, item));
	}

	private void bindVoiceAndVideoTextLeft(ViewHolder holder, YuntxBaseMsg item) {
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		bindVoiceAndVideoCallText(holder, item);
		tvText.setOnClickListener(new OnVoiceAndVideoTextClickListener(item, holder));
		tvText.setOnLongClickListener(new OnVoiceAndVideoLongLeftClickListener(item, holder));
	}

	private void bindVoiceAndVideoTextRight(ViewHolder holder, YuntxBaseMsg item) {
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		bindVoiceAndVideoCallText(holder, item);
		tvText.setOnClickListener(new OnVoiceAndVideoTextClickListener(item, holder));
		tvText.setOnLongClickListener(new OnVoiceAndVideoLongRightClickListener(item, holder));
	}

	/**
	 * 右边文本消息绑定
	 */
	private void bindTextRight(ViewHolder holder, YuntxBaseMsg item) {
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		// The visibility updates are skipped when the layout lacks the spinner or the fail icon.
		if (pbLoading != null) {
			if (item.getMessagestate() != 1 && item.getMessagestate() != 3) {
				pbLoading.setVisibility(View.GONE);
			} else {
				pbLoading.setVisibility(View.VISIBLE);
			}
		}
		if (ivFail != null) {
			if (item.getMessagestate() == -1) {
				ivFail.setVisibility(View.VISIBLE);
			} else {
				ivFail.setVisibility(View.GONE);
			}
		}
		if (item != null && TextUtils.isEmpty(mGroupId)) {
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
		bindText(holder, item);
		tvText.setOnClickListener(new OnTextClickListener(item.getText(), holder, item));
		tvText.setOnLongClickListener(new OnTextRightLongClickListener(tvText, item, holder));
		ivFail.setOnClickListener(new OnResendClickListener(item));
	}

}
