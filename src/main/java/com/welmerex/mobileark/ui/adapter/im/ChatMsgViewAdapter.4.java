package com.welmerex.mobileark.ui.adapter.im;
import android.hardware.SensorEventListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.activity.selector.FileHelper;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mplus.R;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;

public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg>
        implements SensorEventListener {

    /**
     * Empty or null for a one-to-one chat; read receipts depend on this.
     */
    private String mGroupId;

	private class OnResendClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;

		public OnResendClickListener(YuntxBaseMsg item) {
			this.mItem = item;
		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored while the adapter reports clicks as unsupported.
			if (isNotSupportClick()) {
				return;
			}

			resendMessage(mItem);

		}

	}

	private class OnEmojiFHClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnEmojiFHClickListener(YuntxBaseMsg item, ViewHolder holder) {
			this.mItem = item;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {
			if (isNotSupportClick(mHolder, mItem)) {
				return;
			}
		}

	}

	private void bindEmojiSelfLeft(final ViewHolder holder,
                                   final YuntxBaseMsg item) {

		RelativeLayout ll_message_short_view = (RelativeLayout) holder
				.getView(R.id.ll_message_emoji_view);

		final Button mobark_downEmoji = (Button) holder.getView(R.id.mobark_downEmoji);

		RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder
				.getView(R.id.mobark_short_video_progress);
		// The download button is visible by default and the checks below hide it.
		mobark_downEmoji.setVisibility(View.VISIBLE);

		// Only a non-empty local file counts as downloaded; a zero-length file still shows the
		// button.
		if (new File(item.getLocalpath()).exists()
				&& new File(item.getLocalpath()).length() > 0) {
			mobark_downEmoji.setVisibility(View.GONE);
			mobark_short_video_progress.setVisibility(View.GONE);
		}

		// Status 1 is a running download, so the progress ring replaces the button.
		if (item.getMediadownloadstatus() == 1) {
			mobark_downEmoji.setVisibility(View.GONE);
			mobark_short_video_progress.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setProgress((int) item.getProgress());
		} else if (item.getMediadownloadstatus() == 2
				&& !new File(item.getLocalpath()).exists()

		) {
			// The status says downloaded but the local file is gone. The image file name is parsed
			// from the remote content. The button stays visible only if the GIF first-frame file
			// for that name still exists.
			IMCommNormalMessage msg = new IMCommNormalMessage();
			msg.content = item.getRemotepath();
			ImageContent file = ContentParser.getImage((msg));

			if (new File(IMUtil.getGifFirstFrameSavePath(item.getSessionid(),
					file.filename)).exists()) {
			} else {
				mobark_downEmoji.setVisibility(View.GONE);
			}

		}

		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		// For this emoji type the failure icon follows the download status, not the message state.
		if (item.getMediadownloadstatus() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		
		mobark_downEmoji.setOnClickListener(new OnEmojiSelfClickListener(item,
				mobark_short_video_progress, mobark_downEmoji, holder));

		ll_message_short_view.setOnClickListener(new OnEmojiSelfClickListener(
				item, mobark_short_video_progress, mobark_downEmoji, holder));

		ll_message_short_view
				.setOnLongClickListener(new OnEmojiSelfLeftLongClickListener(
						item, holder));


		// The image is bound last, after the button and ring visibility is settled.
		bindEmojiSelfImage(holder,item, mobark_downEmoji);
	}

	private void bindEmojiFhLeft(ViewHolder holder, YuntxBaseMsg item) {

		RelativeLayout ll_message_fhemoji_view = (RelativeLayout) holder
				.getView(R.id.ll_message_emoji_view);
		
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		// For this emoji type the failure icon follows the message state (-1), not the download
		// status.
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
			
		} else {
			ivFail.setVisibility(View.GONE);
			
		}
		
		ll_message_fhemoji_view.setOnClickListener(new OnEmojiFHClickListener(
				item, holder));

		ll_message_fhemoji_view
				.setOnLongClickListener(new OnEmojiFhLeftLongClickListener(
						item, holder));
		

		bindEmojiFhImage(holder, item);

	}

	private void bindEmojiFhRight(ViewHolder holder, YuntxBaseMsg item) {

		RelativeLayout ll_message_fhemoji_view = (RelativeLayout) holder
				.getView(R.id.ll_message_emoji_view);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		// Tapping the failure icon resends the message.
		ivFail.setOnClickListener(new OnResendClickListener(item));

		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		if (item != null) {
			// Read status is shown only when no group id is set, that is, in a one-to-one chat.
			if (TextUtils.isEmpty(mGroupId)) {
				setMessageRead(tvRead, item.getOtherIsRead(), item);
			}
			
		}

		ll_message_fhemoji_view.setOnClickListener(new OnEmojiFHClickListener(
				item, holder));

		ll_message_fhemoji_view
				.setOnLongClickListener(new OnEmojiFhRightLongClickListener(
						item, holder));


		bindEmojiFhImage(holder, item);
	}

	private void bindFileRight(ViewHolder holder, final YuntxBaseMsg item) {

		LinearLayout llFile = (LinearLayout) holder.getView(R.id.ll_message_file);
		ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		TextView tvFileName = (TextView) holder.getView(R.id.tv_message_file_name);
		TextView tvFileSize = (TextView) holder.getView(R.id.tv_message_file_size);
		final TextView tvFileState = (TextView) holder.getView(R.id.tv_message_file_state);
		final ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);

		ImageView iv_message_encryptfile_icon = (ImageView) holder
				.getView(R.id.iv_message_privatefile_icon);
		final ImageView iv_cancel = (ImageView) holder.getView(R.id.iv_cancel);
		final ImageView iv_send_failed = (ImageView) holder.getView(R.id.iv_send_failed);

		String fileName = item.getFilename();
		String fileSize = item.getFilelength();

		if (StringUtils.areNotEmpty(fileName)) {
			tvFileName.setText(fileName);
			// The suffix is everything after the last dot, so "report.final.pdf" gives "pdf". A
			// name with no dot gives -1 + 1 = 0, and the whole name is used as the suffix.
			ivPreview.setImageResource(FileHelper.getImageBySuffix(fileName
					.substring(fileName.lastIndexOf(".") + 1, fileName.length())));
		} else {
			tvFileName.setText("");
		}

		if (item.getIsencrypt() == 1) {
			iv_message_encryptfile_icon.setVisibility(View.VISIBLE);
		} else {
			iv_message_encryptfile_icon.setVisibility(View.GONE);
		}

		// An empty or non-numeric length shows "0B" instead of failing the bind.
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
		// Holders are recycled, and the branches below only ever turn these icons on. Both are
		// reset first so an icon left over from an earlier row does not show.
		iv_cancel.setVisibility(View.GONE);
		iv_send_failed.setVisibility(View.GONE);
		// Download status 0 means no transfer has started, so only the not-downloaded text is
		// shown.
		if (item.getMediadownloadstatus() != 0) {

			// State 1 is a transfer in progress. Comparing the sender with our own login name
			// picks the downloading or sending text. Only our own sends get a cancel icon.
			// getFrom() must not be null here.
			if (item.getMessagestate() == 1) {
				if (!item.getFrom().equals(IMUtil.getMineLoginName())) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_fileisdowning));
				} else {

					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_fileissending));
					iv_cancel.setVisibility(View.VISIBLE);
				}
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			} else if (item.getMessagestate() == -1) {
				if (item.getMediadownloadstatus() == -2) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filecancel));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				} else {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filesendfail));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				}
			} else if (item.getMessagestate() != -1) {
				if (item.getMediadownloadstatus() == 1
						|| item.getMediadownloadstatus() == 0) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_fileissending));
					pbLoading.setVisibility(View.VISIBLE);
					pbLoading.setProgress((int) item.getProgress());
					iv_cancel.setVisibility(View.VISIBLE);
				} else if (item.getMediadownloadstatus() == 2) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filehassend));
					pbLoading.setVisibility(View.GONE);
				} else if (item.getMediadownloadstatus() == -2) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filecancel));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				} else {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filesendfail));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				}
			}
		} else {
			tvFileState.setText(Utils
					.getString(R.string.im_chatmessage_filenodownload));
			pbLoading.setVisibility(View.GONE);
		}

		// a tracked send (running or cancelled) overrides the stored state
		if (FhimMessageListener.fileSendingMap.containsKey(Long.parseLong(item
				.getMessageid()))) {
			// Entries in fileSendingMap are written only by the cancel (false) and retry (true)
			// buttons. So a false entry means the user cancelled and a true entry means a resend
			// is running. Either one replaces whatever the stored state produced above.
			// getMessageid() must parse as a long, or this throws NumberFormatException during
			// binding.
			if (!FhimMessageListener.fileSendingMap.get(Long.parseLong(item
					.getMessageid()))) {
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filecancel));
				pbLoading.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);
				iv_send_failed.setVisibility(View.VISIBLE);
				// A cancelled entry keeps the cancel text. It switches to the send-failed text
				// only when the message state is -1 and the download status is not -2.
				if (item.getMediadownloadstatus() == -2) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filecancel));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				} else if (item.getMessagestate() == -1) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filesendfail));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				}
			} else {
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_fileissending));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		}
		iv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The false entry is written before the transfer is stopped. Any rebind from now
				// on shows the cancelled state even before the stored message is updated.
				FhimMessageListener.fileSendingMap.put(
						Long.parseLong(item.getMessageid()), false);
				iv_cancel.setVisibility(View.GONE);
				iv_send_failed.setVisibility(View.VISIBLE);
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filecancel));
				pbLoading.setVisibility(View.GONE);

				// The remote path holds the serialized content, and the document's file id is
				// parsed from it to stop that transfer.
				IMCommNormalMessage msg = new IMCommNormalMessage();
				msg.content = item.getRemotepath();
				DocumentContent doc = (DocumentContent) ContentParser
						.getDocument(msg);
				ImCoreHelperManger.getInstance().stopSendMessage_File(doc.fileid);

				MessageManger.getInstance().updateMsgAftersendResult_File(
						item, YuntxImUtil.isGroupMessage(item
								.getSessionid()),
						5010);

			}
		});

		iv_send_failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The true entry makes later rebinds show the sending state. The message is
				// reloaded from storage by id, and that stored copy is what gets resent.
				FhimMessageListener.fileSendingMap.put(
						Long.parseLong(item.getMessageid()), true);
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_fileissending));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
				YuntxBaseMsg baseMsg = ImMsgModify.getImMessageByMessageid(
						Global.getInstance().getContext(), YuntxImUtil
								.isGroupMessage(item.getSessionid()), item
								.getMessageid());

				ImCoreHelperManger.getInstance().sendMessage_ResendFile(item.getFrom(),
						item.getSessionid(), baseMsg);
			}
		});

		llFile.setOnClickListener(new OnFileRightClickListener(item, holder));

		llFile.setOnLongClickListener(new OnFileRightLongClickListener(item,
				holder));
	}

	private void bindCloudFileRight(ViewHolder holder, final YuntxBaseMsg item) {

		LinearLayout llFile = (LinearLayout) holder.getView(R.id.ll_message_file);
		ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		TextView tvFileName = (TextView) holder.getView(R.id.tv_message_file_name);
		TextView tvFileSize = (TextView) holder.getView(R.id.tv_message_file_size);
		final TextView tvFileState = (TextView) holder.getView(R.id.tv_message_file_state);
		final ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);

		ImageView iv_message_encryptfile_icon = (ImageView) holder
				.getView(R.id.iv_message_privatefile_icon);
		final ImageView iv_cancel = (ImageView) holder.getView(R.id.iv_cancel);
		final ImageView iv_send_failed = (ImageView) holder.getView(R.id.iv_send_failed);

		String fileName = item.getFilename();
		String fileSize = item.getFilelength();

		if (StringUtils.areNotEmpty(fileName)) {
			tvFileName.setText(fileName);
			ivPreview.setImageResource(R.drawable.mobark_info_ypfile);
		} else {
			tvFileName.setText("");
		}

		if (item.getIsencrypt() == 1) {
			iv_message_encryptfile_icon.setVisibility(View.VISIBLE);
		} else {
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
		// Three passes run in order, each overriding the previous one: message state, then
		// download status, then the fileSendingMap entry.
		if (item.getMessagestate() == 1) {

			if (!item.getFrom().equals(IMUtil.getMineLoginName())) {
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_fileisdowning));
			} else {

				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_fileissending));
			}
			pbLoading.setVisibility(View.VISIBLE);
			pbLoading.setProgress((int) item.getProgress());

		} else if (item.getMessagestate() == -1) {

			tvFileState.setText(Utils
					.getString(R.string.im_chatmessage_filesendfail));
			pbLoading.setVisibility(View.GONE);

			iv_send_failed.setVisibility(View.VISIBLE);

		} else if (item.getMessagestate() != -1) {
			if (item.getRemotepath() != null) {
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filehassend));
				// A progress of 0 or 100 counts as idle and shows the sent text. Anything in
				// between, for example 37, shows the downloading text with the bar at 37.
				if (item.getProgress() == 0 || item.getProgress() == 100) {

					pbLoading.setVisibility(View.GONE);

				} else {

					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_fileisdowning));
					pbLoading.setVisibility(View.VISIBLE);
					pbLoading.setProgress((int) item.getProgress());
				}
			} else {
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filehassend));
				pbLoading.setVisibility(View.GONE);
			}

		}

		// Download status 1 overrides the message-state text with a running download and a cancel
		// icon. Status -2 falls back to the sent text with no retry icon.
		if (item.getMediadownloadstatus() == 1) {
			tvFileState.setText(Utils
					.getString(R.string.im_chatmessage_fileisdowning));
			pbLoading.setVisibility(View.VISIBLE);
			pbLoading.setProgress((int) item.getProgress());
			iv_cancel.setVisibility(View.VISIBLE);
		} else if (item.getMediadownloadstatus() == -2) {
			tvFileState.setText(Utils
					.getString(R.string.im_chatmessage_filehassend));
			pbLoading.setVisibility(View.GONE);

			iv_send_failed.setVisibility(View.GONE);
		}

		if (FhimMessageListener.fileSendingMap.containsKey(Long.parseLong(item
				.getMessageid()))) {
			if (!FhimMessageListener.fileSendingMap.get(Long.parseLong(item
					.getMessageid()))) {
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filehassend));
				pbLoading.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);

			} else {
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_fileisdowning));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		}
		iv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marking the download false before stopping it keeps a rebind from showing it as
				// running.
				FhimMessageListener.fileDownloadingMap.put(
						Long.parseLong(item.getMessageid()), false);

				FhimUtils.stopYunpanDownload(item);

				iv_cancel.setVisibility(View.GONE);
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filehassend));
				pbLoading.setVisibility(View.GONE);
			}
		});

		iv_send_failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On this row the retry icon does two jobs. A failed send (state -1) resends the
				// whole message, and any other state restarts the cloud download.
				if (item.getMessagestate() == -1) {
					resendMessage(item);
				} else {
					FhimMessageListener.fileDownloadingMap.put(
							Long.parseLong(item.getMessageid()), true);
					FhimUtils.downloadYunPanUrl(item);
					iv_cancel.setVisibility(View.VISIBLE);
					iv_send_failed.setVisibility(View.GONE);
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filehassend));
					pbLoading.setVisibility(View.VISIBLE);
					pbLoading.setProgress((int) item.getProgress());
				}

			}
		});

		llFile.setOnClickListener(new OnCloudFileRightClickListener(item,
				holder));

		llFile.setOnLongClickListener(new OnCloudFileRightLongClickListener(
				item, holder));
	}

}
