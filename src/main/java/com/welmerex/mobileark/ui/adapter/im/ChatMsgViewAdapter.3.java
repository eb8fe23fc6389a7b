package com.welmerex.mobileark.ui.adapter.im;
import android.hardware.SensorEventListener;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.imout.FhimMessageToOut;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.activity.selector.FileHelper;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg>
		implements SensorEventListener {
	/**
	 * Shared across all adapter instances, and rewritten each time a view type is computed.
	 */
	public static Long lastNoticetime = 0l;
	public static boolean isLastOtherNotice = false;
	private String mMineLoginName;
	private String mGroupId;
	private DisplayImageOptions mOptionsShareImage;
	private ImageLoader mImageLoader;
	/**
	 * Resends the bound message on click unless isNotSupportClick() blocks it.
	 */
	private class OnResendClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		public OnResendClickListener(YuntxBaseMsg item) {
			mItem = item;
		}

		@Override
		public void onClick(View arg0) {
			if(!isNotSupportClick())
				resendMessage(mItem);
		}
		
	}
	
	//分享消息整体点击事件
	private class OnAllShareClickListener implements View.OnClickListener {
		
		private YuntxBaseMsg mItem;
		ViewHolder mHolder;
		
		public OnAllShareClickListener(YuntxBaseMsg item, ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}
		
		@Override
		public void onClick(View arg0) {
			if(isNotSupportClick(mHolder, mItem))
				return;
			FhimMessageToOut.onClickAllShare(mContext,mItem.getUserdata());
		}
		
	}
	
	@Override
	public int getItemViewType(int position) {
		if (mData != null && mData.size() > 0) {
			// Every call, for any position, refreshes these statics from mData.get(0), whichever
			// row is being typed.
			lastNoticetime = mData.get(0).getTimestamp();
		}
		if (!mData.get(0).getFrom()
				.equals(IMUtil.getMineLoginName())) {
			isLastOtherNotice = true;
		} else {
			isLastOtherNotice = false;
		}
		int itemType;
		// 如果消息发送人是自己， 并且终端类型为2 或者 是自己发给自己的消息则 显示在右侧，否则在左侧
		YuntxBaseMsg item = mData.get(mData.size() -1- position);
		// A message goes on the right only when it is from the current login and either came from
		// terminal type 2 or is not addressed to that same login. A message to oneself from
		// another terminal type goes on the left.
		if (item.getFrom().equals(mMineLoginName)
				&& (item.getTerminaltype() == 2 || (item.getFrom().equals(
						mMineLoginName) && !item.getFrom().equals(item.getTo())))) {
			// Right-side view types are mostly odd and left-side ones even. Type 12 (body type 10)
			// is the same on both sides, and body types 23 and 24 share one type per side. Any new
			// body type needs a distinct value on each side.
			switch (item.getMessagebodytype()) {
			case 1:
				if (item.getText() != null
						&& YuntxImUtil.isLocationText(item.getText())
						|| YuntxImUtil.isLocationMessage(item.getUserdata())) {
					itemType = 7;
				}else{
					if(IMUtil.isFileShare(item.getText())){
						itemType = 11;
					}else{
						itemType = 9;
					}
				}
				break;
			case 2:
				itemType = 5;
				break;
			case 3:
				itemType = 3;
				break;

			case 4:
				itemType = 1;
				break;
			case 10:
				itemType = 12;
				break;
			case 15:
				itemType = 17;
				break;
			case 13:
				itemType = 15;
				break;
			case 16:
				itemType = 19;
				break;
			case 17:
				itemType = 21;
				break;
			case 21:
				itemType = 23;
				break;
			case 22:
				itemType = 25;
				break;
			case 23:
				itemType = 27;
				break;
			case 24:
				itemType = 27;
				break;
			case 25:
				itemType = 33;
				break;
			case 26:
				itemType = 34;
				break;
			default:
				itemType = 31;
				// The unknown-type fallback overwrites the message text in place, so the item
				// itself changes, not just its row.
				item.setText(Utils.getString(R.string.im_chatmessage_nothastype));
				break;
			}
		} else {
			switch (item.getMessagebodytype()) {
			case 1:
				// Left-side location messages are recognised by this literal text prefix or by
				// location userdata. The right side uses YuntxImUtil.isLocationText instead.
				if (item.getText()
						.contains(
								"我在这里，点击查看：http://api.map.baidu.com/geocoder?")
						|| YuntxImUtil.isLocationMessage(item
								.getUserdata())) {
					itemType = 6;
				}else{
					if(IMUtil.isFileShare(item.getText())){
						itemType = 10;
					}else{
						// Only left-side text can become a file-download row (type 13). The right
						// side has no such branch.
						if (YuntxImUtil.isFileDownloadData(item.getUserdata())){
							itemType = 13;
						}else{
							itemType = 8;
						}
					}
				}
				
				break;
			case 2:
				itemType = 4;
				break;
			case 3:
				itemType = 2;
				break;

			case 4:
				itemType = 0;
				break;
			case 10:
				itemType = 12;
				break;
			case 13:
				itemType = 14;
				break;
			case 15:
				itemType = 16;
				break;
			case 16:
				itemType = 18;
				break;
			case 17:
				itemType = 20;
				break;
			case 21:
				itemType = 22;
				break;
			case 22:
				itemType = 24;
				break;
			case 23:
				itemType = 26;
				break;
			case 24:
				itemType = 26;
				break;
			// Body type 26 has a right-side type (34) but no left-side case, so incoming type 26
			// falls to the unsupported default.
			case 25:
				itemType = 32;
				break;
			default:
				itemType = 30;
				item.setText(Utils.getString(R.string.im_chatmessage_nothastype));
				break;
			}
		}
		return itemType;
	}
	private void bindAudioLeft(ViewHolder holder,YuntxBaseMsg item){
		LinearLayout llAudio = (LinearLayout) holder.getView(R.id.ll_message_audio);
		TextView tvDuration = (TextView) holder.getView(R.id.tv_message_duration);
		ImageView ivUnread = (ImageView) holder.getView(R.id.iv_message_unread);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		if(llAudio != null){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llAudio.getLayoutParams();
			if(layoutParams != null){
				// The block width scales with the duration text through getAudioBlockSize. New
				// params are built when the view has none yet.
				layoutParams.width = getAudioBlockSize(item.getDuration(), mContext);
			}else{
				layoutParams = new LinearLayout.LayoutParams(getAudioBlockSize(item.getDuration(), mContext),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			llAudio.setLayoutParams(layoutParams);
		}
		tvDuration.setText(item.getDuration());
		if (item.getIsplay() == 1) {
			ivUnread.setVisibility(View.GONE);
		} else {
			// A duration of exactly 0" never shows the unread dot, even if the message is
			// unplayed.
			if("0\"".equals(item.getDuration())){
				ivUnread.setVisibility(View.GONE);
			}else{
				ivUnread.setVisibility(View.VISIBLE);
			}
		}
		
		handleAudioPlay(holder, item, false);
		llAudio.setOnLongClickListener(new OnAudioLeftLongClickListener(item, holder));
		if(item.getMessagestate() == -1){
			ivFail.setVisibility(View.VISIBLE);
		}else{
			ivFail.setVisibility(View.GONE);
		}
	}
	
	 private void bindAudioRight(ViewHolder holder,YuntxBaseMsg item){
		RelativeLayout llAudio = (RelativeLayout) holder.getView(R.id.ll_message_audio);
		TextView tvDuration = (TextView) holder.getView(R.id.tv_message_duration);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		if(llAudio != null){
			// The audio block is a RelativeLayout, but its params are cast to
			// LinearLayout.LayoutParams, so its parent must be a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llAudio.getLayoutParams();
			if(layoutParams != null){
				layoutParams.width = getAudioBlockSize(item.getDuration(), mContext);
			}else{
				layoutParams = new LinearLayout.LayoutParams(getAudioBlockSize(item.getDuration(), mContext),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			llAudio.setLayoutParams(layoutParams);
		}
		tvDuration.setText(item.getDuration());
		// Message state 1 shows the sending spinner, and -1 shows the fail icon.
		if (1 == item.getMessagestate()) {
			pbLoading.setVisibility(View.VISIBLE);
		} else {
			pbLoading.setVisibility(View.GONE);
		}
		
		handleAudioPlay(holder, item, true);
		llAudio.setOnLongClickListener(new OnAudioRightLongClickListener(item, holder));
		if(item.getMessagestate() == -1){
			ivFail.setVisibility(View.VISIBLE);
		}else{
			ivFail.setVisibility(View.GONE);
		}
		// Read receipts are shown only in one-to-one chats, where mGroupId is empty.
		if(item != null && TextUtils.isEmpty(mGroupId)){
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
		// Tapping the fail icon resends through OnResendClickListener.
		ivFail.setOnClickListener(new OnResendClickListener(item));
	}

	private void bindFileLeft(ViewHolder holder,YuntxBaseMsg item){
		LinearLayout llFile = (LinearLayout) holder.getView(R.id.ll_message_file);
		RelativeLayout rl_right_empty = (RelativeLayout) holder.getView(R.id.rl_right_empty);
	   ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		TextView tvFileName = (TextView) holder.getView(R.id.tv_message_file_name);
		TextView tvFileSize = (TextView) holder.getView(R.id.tv_message_file_size);
		TextView tvFileState = (TextView) holder.getView(R.id.tv_message_file_state);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView iv_message_encryptfile_icon = (ImageView) holder.getView(R.id.iv_message_privatefile_icon); 
		ImageView iv_cancel = (ImageView)holder.getView(R.id.iv_cancel);
		ImageView iv_send_failed = (ImageView)holder.getView(R.id.iv_send_failed);
		setMoveMoreChoseView(rl_right_empty);
		String fileName = item.getFilename();
		String fileSize = item.getFilelength();
		if (StringUtils.areNotEmpty(fileName)) {
			if(tvFileName != null){
				tvFileName.setText(fileName);
			}
			if(ivPreview != null){
				// Icon comes from the text after the last dot, so "report.pdf" gives "pdf". A name
				// without a dot gives the whole name, since lastIndexOf returns -1 and -1 + 1 is
				// 0.
				ivPreview.setImageResource(FileHelper.getImageBySuffix(fileName
						.substring(fileName.lastIndexOf(".") + 1,
								fileName.length())));
			}
		} else {
			if(tvFileName != null){
				tvFileName.setText("");
			}
		}
		if(iv_message_encryptfile_icon != null){
			if(item.getIsencrypt() == 1){
				//加密文件
				iv_message_encryptfile_icon.setVisibility(View.VISIBLE);
			}else{
				//非加密文件
				iv_message_encryptfile_icon.setVisibility(View.GONE);
			}
		}

		if (StringUtils.areNotEmpty(fileSize)) {
			try {
				// A non-numeric length is shown as "0B" instead of throwing.
				tvFileSize.setText(FileHelper.FormetFileSize(Long
						.parseLong(fileSize)));
			} catch (NumberFormatException e) {
				tvFileSize.setText("0B");
			}
		} else {
			tvFileSize.setText("0B");
		}

		// Both buttons are reset first because holder views are recycled and may still show the
		// previous row's state.
		iv_cancel.setVisibility(View.GONE);
		iv_send_failed.setVisibility(View.GONE);
		// Download status 1 is in progress with a cancel button, 2 is done, -1 is failed. -2 and
		// every other value show not downloaded.
		if (item.getMediadownloadstatus() == 1) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
			pbLoading.setVisibility(View.VISIBLE);
			pbLoading.setProgress((int) item.getProgress());
			iv_cancel.setVisibility(View.VISIBLE);
		} else if (item.getMediadownloadstatus() == 2) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filehasdowned));
			pbLoading.setVisibility(View.GONE);
		} else if (item.getMediadownloadstatus() == -1) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filedownloadfail));
			pbLoading.setVisibility(View.GONE);
			iv_send_failed.setVisibility(View.GONE);
		}else if (item.getMediadownloadstatus() == -2) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
			pbLoading.setVisibility(View.GONE);
		} else {
			// 文件未下载
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
			pbLoading.setVisibility(View.GONE);
		}
		// Runs after the status branches, so an entry in fileDownloadingMap overrides the stored
		// download status: false shows not downloaded, true shows in progress. The message id must
		// parse as a long.
		if(FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(item.getMessageid()))){
			if(!FhimMessageListener.fileDownloadingMap.get(Long.parseLong(item.getMessageid()))){
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
				pbLoading.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);
			}else{
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		}
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the download as stopped in the shared map before cancelling, so a rebind
				// during cancellation already shows not downloaded. 5010 is the result code passed
				// for this cancel.
				FhimMessageListener.fileDownloadingMap.put(Long.parseLong(item.getMessageid()), false);
				FhimUtils.cancelDownloadDocument(item.getMessageid());
				MessageManger.getInstance().updateMsgAftersendResult_File(item, YuntxImUtil.isGroupMessage(item.getSessionid()), 5010);
				iv_cancel.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_filecancel));
				pbLoading.setVisibility(View.GONE);
			}
		});
		iv_send_failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FhimMessageListener.fileDownloadingMap.put(Long.parseLong(item.getMessageid()), true);
				FhimUtils.downloadDoc(item);
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		});

		llFile.setOnClickListener(new OnFileLeftClickListener(item, holder));
		llFile.setOnLongClickListener(new OnFileLeftLongClickListener(item, holder));
	}

	private void bindCloudFileLeft(ViewHolder holder,YuntxBaseMsg item){
		LinearLayout llFile = (LinearLayout) holder.getView(R.id.ll_message_file);
		RelativeLayout rl_right_empty = (RelativeLayout) holder.getView(R.id.rl_right_empty);
		setMoveMoreChoseView(rl_right_empty);
		ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		TextView tvFileName = (TextView) holder.getView(R.id.tv_message_file_name);
		TextView tvFileSize = (TextView) holder.getView(R.id.tv_message_file_size);
		TextView tvFileState = (TextView) holder.getView(R.id.tv_message_file_state);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView iv_message_encryptfile_icon = (ImageView) holder.getView(R.id.iv_message_privatefile_icon); 
		ImageView iv_cancel = (ImageView)holder.getView(R.id.iv_cancel);
		ImageView iv_send_failed = (ImageView)holder.getView(R.id.iv_send_failed);
		String fileName = item.getFilename();
		String fileSize = item.getFilelength();
		if (StringUtils.areNotEmpty(fileName)) {
			tvFileName.setText(fileName);
			ivPreview.setImageResource(R.drawable.mobark_info_ypfile);
		} else {
			tvFileName.setText("");
		}
		if(item.getIsencrypt() == 1){
			//加密文件
			iv_message_encryptfile_icon.setVisibility(View.VISIBLE);
		}else{
			//非加密文件
			iv_message_encryptfile_icon.setVisibility(View.GONE);
		}

		if (StringUtils.areNotEmpty(fileSize)) {
			try {
				tvFileSize.setText(FileHelper.FormetFileSize(Long
						.parseLong(fileSize)));
			} catch (NumberFormatException e) {
				tvFileSize.setText("0B");
			}
		} else {
			tvFileSize.setText("0B");
		}

		iv_cancel.setVisibility(View.GONE);
		iv_send_failed.setVisibility(View.GONE);
		if (item.getMediadownloadstatus() == 1) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
			pbLoading.setVisibility(View.VISIBLE);
			pbLoading.setProgress((int) item.getProgress());
			iv_cancel.setVisibility(View.VISIBLE);
		} else if (item.getMediadownloadstatus() == 2) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filehasdowned));
			pbLoading.setVisibility(View.GONE);
		} else if (item.getMediadownloadstatus() == -1) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filedownloadfail));
			pbLoading.setVisibility(View.GONE);
			iv_send_failed.setVisibility(View.GONE);
		}else if (item.getMediadownloadstatus() == 5014) {
			tvFileState.setText(R.string.im_chatmessage_filenodownload);
			pbLoading.setVisibility(View.GONE);
		} else {
			// 文件未下载
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
			pbLoading.setVisibility(View.GONE);
		}
		if(FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(item.getMessageid()))){
			if(!FhimMessageListener.fileDownloadingMap.get(Long.parseLong(item.getMessageid()))){
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
				pbLoading.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);
			}else{
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		}
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cloud cancel stops the cloud download and shows not downloaded. It does not
				// report a result code through MessageManger.
				FhimMessageListener.fileDownloadingMap.put(Long.parseLong(item.getMessageid()), false);
				FhimUtils.stopYunpanDownload(item);
				iv_cancel.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
				pbLoading.setVisibility(View.GONE);
			}
		});
		iv_send_failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FhimMessageListener.fileDownloadingMap.put(Long.parseLong(item.getMessageid()), true);
				FhimUtils.downloadYunPanUrl(item);
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		});

		llFile.setOnClickListener(new OnCloudFileLeftClickListener(item, holder));
		llFile.setOnLongClickListener(new OnCloudFileLeftLongClickListener(item, holder));
	}
	private void bindAllShareLeft(ViewHolder holder,YuntxBaseMsg item){
		LinearLayout llShare = (LinearLayout) holder.getView(R.id.ll_message_allshare);
		RelativeLayout rl_right_empty = (RelativeLayout) holder.getView(R.id.rl_right_empty);
		setMoveMoreChoseView(rl_right_empty);
		ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		TextView tvShareName = (TextView) holder.getView(R.id.tv_message_share_name);
		TextView tvShareContent = (TextView) holder.getView(R.id.tv_message_share_content);
		TextView tvShareFrom = (TextView) holder.getView(R.id.tv_message_share_from);
		TextView tvShareType = (TextView) holder.getView(R.id.tv_message_share_type);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		String imageUrl = "";
		String shareName = "";
		String shareContent = "";
		String shareUsernName = "";
		String shareAppName = "";
		try {
			if(!TextUtils.isEmpty(item.getUserdata())){
				JSONObject jsonObject = new JSONObject(item.getUserdata());
				// All five fields are required. A missing key throws and leaves the fields read
				// before it set and the rest empty.
				JSONObject appShare = jsonObject.getJSONObject("appshare");
				JSONObject param = appShare.getJSONObject("param");
				imageUrl = param.getString("imgUrl");
				shareName = param.getString("title");
				shareContent = param.getString("desc");
				shareUsernName = param.getString("username");
				shareAppName = param.getString("appname");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			if(imageUrl.startsWith("http")){
				mImageLoader.fhIMDisplayImage(imageUrl, ivPreview, mOptionsShareImage);
			}else if(imageUrl.startsWith("local")){
				// Drops the first six characters and any extension, so "local:share.png" gives the
				// resource name "share".
				ivPreview.setImageResource(Utils.getImageResource(imageUrl.contains(".")?
						imageUrl.substring(6,imageUrl.lastIndexOf(".")):imageUrl.substring(6,imageUrl.length())));
			}else  if(imageUrl.startsWith("app_local:")){
					String mamimageurl=AppUtils.getAppImageAbsolutePath(imageUrl);
					// When the app path cannot be resolved, the preview is left as it was.
					if(StringUtil.isNotEmpty(mamimageurl)){
						mamimageurl = "file://" + mamimageurl;
						mImageLoader.displayImage(mamimageurl, ivPreview, mOptionsShareImage);
					}
				}
		tvShareName.setText(shareName);
		TextPaint paint = tvShareName.getPaint();
		paint.setFakeBoldText(true);
		// An empty description hides the content line rather than leaving a blank gap.
		if(TextUtils.isEmpty(shareContent)){
			tvShareContent.setVisibility(View.GONE);
		}else{
			tvShareContent.setVisibility(View.VISIBLE);
			tvShareContent.setText(shareContent);
		}
		tvShareFrom.setText(shareUsernName);
		tvShareType.setText(shareAppName);
		if(item.getMessagestate() == -1){
			ivFail.setVisibility(View.VISIBLE);
		}else{
			ivFail.setVisibility(View.GONE);
		}
		llShare.setOnClickListener(new OnAllShareClickListener(item, holder));
		llShare.setOnLongClickListener(new OnAllShareLeftLongClickListener(item, holder));
	}
}
