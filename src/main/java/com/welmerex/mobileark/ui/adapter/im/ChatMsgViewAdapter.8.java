package com.welmerex.mobileark.ui.adapter.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.imout.FhimMessageToOut;
import com.welmerex.mcm.DocBiz;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.IMEnlargeActivity;
import com.welmerex.mobileark.ui.activity.im.ImTransVoiceToTextActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.mobileark.ui.activity.navigation.Navigator;
import com.welmerex.mobileark.ui.widget.ChatPopup;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.wx.mediacenter.ffmpeg.FFMpegAgent;

import java.io.File;

/**
 * Chat message list adapter. Each inner listener captures one message and its ViewHolder when the
 * row is bound. The long-click listeners install a new CommonOnItemOnClickListener on the shared
 * mChatPopup before showing it, so a popup item always acts on the message that was last
 * long-pressed.
 */
public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg>
		implements SensorEventListener {
	private Context context;
	private ClipboardManager mClipboardManager;
	private MessageChatPadFragment mFragment;
	private ChatPopup mChatPopup;
	private MessageChatActivity mActivity;

	private class OnShareLeftClickListener implements View.OnClickListener {

		ViewHolder mHolder;
		YuntxBaseMsg mItem;

		private String mUrl, mFrom;
		public OnShareLeftClickListener(Context context, String url, String from,
				ViewHolder holder, YuntxBaseMsg item) {
			mContext = context;
			mUrl = url;
			mFrom = from;
			mHolder = holder;
			mItem = item;
		}

		private Context mContext;

		@Override
		public void onClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				DocBiz.forwardShareDetailActivity(mContext,
						mFragment, mUrl, mFrom);
			}
		}
	}

	private class OnShareLeftLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;
		boolean mIsRight;
		
		public OnShareLeftLongClickListener(YuntxBaseMsg item, ViewHolder holder, boolean isRight) {
			mItem = item;
			mHolder = holder;
			mIsRight = isRight;
		}

		@Override
		public boolean onLongClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = v.getWidth();

				// The handler is set before the popup is shown, so the menu never fires against
				// the previous message.
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if ("1".equals(mItem.getText())){
					mChatPopup.showAsDropUp(v, mWidth, false,
							!mIsRight,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}else{
					mChatPopup.showAsDropUp(v, mWidth, false,
							!mIsRight,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
				
			}
			// Returning true consumes the long press, so the view's short click is not also
			// delivered. Every long-click listener here does the same.
			return true;
		}
	}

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

			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				mChatPopup.showOnlyDelete(v, mWidth, true);
			}
			return true;
		}
	}

	private class OnUnKnowLongRightClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnUnKnowLongRightClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				int mWidth = v.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				mChatPopup.showOnlyDelete(v, mWidth, false);

			}
			return true;
		}
	}

	private class OnVoiceAndVideoLongLeftClickListener implements
			View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnVoiceAndVideoLongLeftClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = v.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				mChatPopup.showOnlyDelete(v, mWidth, true);
			}
			return true;
		}
	}

	private class OnAllShareLeftLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnAllShareLeftLongClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {

				int mWidth = v.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// The two menus differ only in whether messagestate is -1.
				if (mItem.getMessagestate() != -1) {
					mChatPopup
							.showFileAsDropUpPicReply(v, mWidth, true, false,
									true, false,false, true);
				} else {
					mChatPopup
							.showFileAsDropUpPicReply(v, mWidth, false, false,
									true, false,false, false);
				}

			}

			return true;
		}
	}

	private class OnVoiceAndVideoLongRightClickListener implements
			View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnVoiceAndVideoLongRightClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = v.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				mChatPopup.showOnlyDelete(v, mWidth, false);

			}

			return true;
		}
	}

	private class OnAllShareRightLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnAllShareRightLongClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = v.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if (mItem.getMessagestate() != -1) {
					mChatPopup.showFileAsDropUpPicReply(v, mWidth, true, false,
							false,
							IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),false, true);
				} else {
					mChatPopup.showFileAsDropUpPicReply(v, mWidth, false,
							true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem), false, false);
				}
			}
			return true;
		}
	}

	private class OnAllShareClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnAllShareClickListener(YuntxBaseMsg item, ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public void onClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				FhimMessageToOut.onClickAllShare(mContext,
						mItem.getUserdata());
			}
		}
	}

	private class OnTextLeftLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;
		private View mView;

		public OnTextLeftLongClickListener(View view, YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
			mView = view;
		}

		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = mView.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// 如果是解密失败可以看到，问题数据点击删除功能
				if (mItem.getDecryptErr() == 1) {
					mChatPopup.showOnlyDeleteDecodeMore(mView, mWidth, true);
				} else {
					mChatPopup
							.showAsDropUp(mView, mWidth, false, true, false, mItem.getMessagebodytype() == 1);
				}

			}
			return true;
		}
	}

	private class OnTextRightLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		private View mView;

		public OnTextRightLongClickListener(View view, YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;

			mView = view;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = mView.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if (mItem.getDecryptErr() == 1) {
					mChatPopup.showOnlyDeleteDecodeMore(v, mWidth, false);
				} else {
					if (mItem.getMessagestate() == -1) {
						mChatPopup.showAsDropUp(mView, mWidth, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),
								 mItem.getMessagebodytype() == 1);
					} else {
						mChatPopup.showAsDropUp(mView, mWidth, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),
								 mItem.getMessagebodytype() == 1);
					}
				}
			}

			return true;
		}
	}

	private class OnTextClickListener implements View.OnClickListener {

		/**
		 * Window in milliseconds for a second tap to count as a double tap.
		 */
		private static final int DOUBLE_CLICK_TIME = 350;

		private String strContent = "";
		private boolean waitDouble = true;
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

			}
		};

		ViewHolder mHolder;
		YuntxBaseMsg mItem;

		public OnTextClickListener(String textContent, ViewHolder holder,
				YuntxBaseMsg item) {
			strContent = textContent;
			mHolder = holder;
			mItem = item;
		}

		@Override
		public void onClick(final View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				// A first tap arms a 350 ms timer. For example, taps at 0 and 200 ms open
				// IMEnlargeActivity. A single tap at 0 leaves the timer to reset waitDouble at 350
				// ms.
				if (waitDouble) {// 第一次单击不会执行onclick()
					waitDouble = false;
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(DOUBLE_CLICK_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (!waitDouble) {// 大于350ms，则判定为单击
								waitDouble = true;
								Message msg = handler.obtainMessage();
								msg.obj = v;
								handler.sendMessage(msg);
							}
						}
					}.start();
				} else {
					waitDouble = true;
					IMEnlargeActivity.actionStart(context, strContent);
				}
			}

		}

	}

	private class OnEmojiSelfClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		private RoundProgressBar mroundProgressBar;
		private Button mdownEmoji;
		ViewHolder mHolder;

		public OnEmojiSelfClickListener(YuntxBaseMsg item,
				RoundProgressBar roundProgressBar, Button mobark_downEmoji,
				ViewHolder holder) {
			mItem = item;
			mroundProgressBar = roundProgressBar;
			mdownEmoji = mobark_downEmoji;
			mHolder = holder;
		}

		@Override
		public void onClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				String filePath = mItem.getLocalpath();
				// A status of 1 only swaps the button for the progress bar. Every other status
				// opens the image if the file exists, or starts a download if it does not.
				if (mItem.getMediadownloadstatus() == 2) {
					// getLocalpath() must not be null here, because new File(null) throws.
					File file = new File(filePath);
					if (file.exists()) {
						Intent intent = new Intent(context,
								PhotoViewActivity.class);
						intent.putExtra("IMINFORM", mItem);
						intent.putExtra("fromWhere", 4);
						// Request code 26 with fromWhere 4 is what this screen passes to
						// PhotoViewActivity for emoji images.
						mActivity.startActivityForResult(intent,
								26);
					} else {
						FhimUtils.downloadImage(mItem);
						mdownEmoji.setVisibility(View.GONE);
						mroundProgressBar.setVisibility(View.VISIBLE);
					}
				} else if (mItem.getMediadownloadstatus() == 1) {
					mdownEmoji.setVisibility(View.GONE);
					mroundProgressBar.setVisibility(View.VISIBLE);
				} else {
					File file = new File(filePath);
					if (file.exists()) {
						Intent intent = new Intent(context,
								PhotoViewActivity.class);
						intent.putExtra("IMINFORM", mItem);
						intent.putExtra("fromWhere", 4);
						mActivity.startActivityForResult(intent,
								26);
					} else {
						FhimUtils.downloadImage(mItem);
						mdownEmoji.setVisibility(View.GONE);
						mroundProgressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private class OnEmojiFHClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnEmojiFHClickListener(YuntxBaseMsg item, ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public void onClick(View v) {
			if (isNotSupportClick(mHolder, mItem)) {
			}
		}
	}

	/**
	 * Dispatches a ChatPopup item by its index, 0 to 13, for the captured message. Every path
	 * dismisses the popup.
	 */
	private class CommonOnItemOnClickListener implements ChatPopup.OnItemOnClickListener {

		private YuntxBaseMsg mItem;
		private Context mContext;
		private ViewHolder mHolder;

		public CommonOnItemOnClickListener(Context context, YuntxBaseMsg item,
				ViewHolder holder) {
			mContext = context;
			mItem = item;
			mHolder = holder;
		}

		@SuppressLint("NewApi")
		@Override
		public void onItemClick(int position) {
			if (position == 0) {
				mClipboardManager.setText(mItem.getText());
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext,
						Utils.getString(R.string.im_chatmessage_hascopy), 0)
						.show();
			} else if (position == 1) {
				resendMessage(mItem);
			} else if (position == 2) {
				// Only the message id travels in the broadcast. The delete itself is left to the
				// receiver of this action.
				Intent intent = new Intent();
				intent.setAction("delete_imnotice_action");
				intent.putExtra("msgid", mItem.getMessageid());
				mContext.sendBroadcast(intent);

			} else if (position == 3) {
				// context must be an Activity for the cast below, or a ClassCastException is
				// thrown. Request code 19 carries the forward result back.
				Intent intent = new Intent(context,
						StartGroupChatActivity.class);
				intent.putExtra("type", "forward_to_im");
				intent.putExtra("forward_data_type", "forward_data_im_message");
				intent.putExtra("forward_data", mItem);
				((Activity) context).startActivityForResult(intent,
						19);
			} else if (position == 4) {
				int type = mItem.getMessagebodytype();
				if (type == 13) {
					mItem.getLocalpath();
				} else if (type == 3) {
					mItem.getLocalpath();
				} else if (type == 2) {
					mItem.getLocalpath();
				} else if (type == 15) {
					mItem.getLocalpath();
				}

				// If the message is not yet saved to the cloud, only types 3 and 16 act and other
				// types do nothing. If it is saved, the personal document list opens instead.
				if (mItem.getIsSaveCloud() == 0) {
					if (type == 3) {
						FhimUtils.imFileDocExists(mItem);
					} else if (type == 16) {
						FhimUtils.cloudFileSaveToCloud(mItem);
					}
				} else {
					Intent intent = new Intent(context,
							EnterpriseDocActivity.class);
					intent.putExtra("type", DocumentList.FILE_TYPE.PERSON.getValue());
					intent.putExtra("appid", "im");
					context.startActivity(intent);
				}
			}
			else if(position == 5){
				
				ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(mItem.getSessionid(),mItem.getMessageid(),mItem.getPrivatemsg());
			}
			else if(position == 6){
				// An empty thumbnail path means there is no earlier transcription, so the audio
				// must be converted first. Otherwise that path is passed straight through as
				// "result".
				if (TextUtils.isEmpty(mItem.getThumbnaillocalpath())) {
					// The filename is concatenated into a space-separated command line. It must be
					// a bare name with no directory part and no whitespace, or it would split into
					// extra arguments or point outside the audio directory.
					if (!isPlainFileName(mItem.getFilename())) {
						// Dismissed here because this return skips the dismiss at the end of the
						// method.
						mChatPopup.dismiss();
						return;
					}
					// The .amr file becomes a .wav at 16000 Hz, 12.2k bitrate, mono. The output
					// path is the input path with ".amr" replaced, so "x.amr" becomes "x.wav" in
					// the same session directory.
					String txt = "ffmpeg -i " + IMUtil.getAudioSavePath(mItem.getSessionid()) + mItem.getFilename() + " -ar 16000 -ab 12.2k -ac 1 " + (IMUtil.getAudioSavePath(mItem.getSessionid()) + mItem.getFilename()).replace(".amr", ".wav");
					final String cmd = txt;
					// ffmpeg runs off the UI thread. Only a result of 0 opens the transcription
					// screen. Any other result does nothing visible.
					new Thread() {
						@Override
						public void run() {
							super.run();
							int result = FFMpegAgent.executeCommandLine(cmd);

							if (result == 0) {
								Intent intent = new Intent(mActivity, ImTransVoiceToTextActivity.class);
								intent.putExtra("msgId", mItem.getMessageid());
								intent.putExtra("mItem", mItem);
								intent.putExtra("voiceName", IMUtil.getAudioSavePath(mItem.getSessionid()) + mItem.getFilename());
								mActivity.startActivity(intent);
							}
						}
					}.start();
				} else {
					Intent intent = new Intent(mActivity, ImTransVoiceToTextActivity.class);
					intent.putExtra("result", mItem.getThumbnaillocalpath());
					mActivity.startActivity(intent);
				}
				
			}
			else if(position == 7){
				
				mActivity.showMoreView();
				isNotSupportClick(mHolder, mItem);
			}
			else if(position == 8){
				mActivity.addSelfEmoji(mItem.getLocalpath());
			}
			else if(position == 9){
				Intent intent = new Intent();
				intent.setAction("redecode_msg_action");
				intent.putExtra("msgid", mItem.getMessageid());
				mContext.sendBroadcast(intent);
			}
			else if(position == 10){
				// getLocalpath() must not be null, because new File(null) throws. A missing file
				// shows a toast instead of copying.
				File file = new File(mItem.getLocalpath());
				if(!file.exists()){
					Toast.makeText(
							mContext,
							mActivity.getApplicationContext().getString(
									R.string.notice_attach_file_notexist),
							Toast.LENGTH_LONG).show();
					
				}else{
					FhimMessageToOut.fileCopyTo(mActivity, mItem.getLocalpath());
				}
				
			}else if(position == 11){
				Intent intent = new Intent();
				// Like delete and redecode, reply is requested by a broadcast that carries only
				// the message id.
				intent.setAction("reply_msg_action");
				intent.putExtra("msgid", mItem.getMessageid());
				mContext.sendBroadcast(intent);
			}else if(position == 12){
				
				FhimMessageToOut.messageCollect(mActivity,
						mItem);
			}else if(position == 13){
				
				Navigator.navigateToBigBang(mContext, mItem.getText());
			}
			// Reached by every index, including ones that match no branch, so unknown indexes just
			// close the popup.
			mChatPopup.dismiss();
		}

		/**
		 * Returns true only for a non-empty name with no path separator and no whitespace. For
		 * example, "a.amr" passes, while "d/a.amr" and "a b.amr" fail.
		 */
		private boolean isPlainFileName(String name) {
			// Comparing with File.getName() rejects any name with a directory part, because
			// getName() keeps only the last segment.
			if (TextUtils.isEmpty(name) || !name.equals(new File(name).getName())) {
				return false;
			}
			for (int i = 0; i < name.length(); i++) {
				if (Character.isWhitespace(name.charAt(i))) {
					return false;
				}
			}
			return true;
		}
	}
}
