package com.welmerex.mobileark.ui.adapter.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.ui.VideoPreviewActivity;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.widget.ChatPopup;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Adapter for chat message rows. Each listener captures the message and view holder it was bound
 * with, and every handler first calls isNotSupportClick with them, doing nothing when it returns
 * true.
 */
public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg>
        implements SensorEventListener {
	/**
	 * Static, so one cache keyed by IM account (the value of getFrom()) is shared by all adapter
	 * instances. Lookups that miss here make the online head click and the long-click mention do
	 * nothing.
	 */
	public static HashMap<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>();
	private MessageChatActivity mActivity;
	private String mGroupId;
	private String groupId;
	private ChatPopup mChatPopup;
	private Context context;

	private class OnHeadClickListener implements View.OnClickListener {

		private Context mContext;
		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnHeadClickListener(Context context, YuntxBaseMsg item, ViewHolder holder) {

			mContext = context;
			mItem = item;
			mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				EnterDetailInfo personDetailInfo = null;
				personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(
						mItem.getFrom());
				// Two ways to open the profile. When contact data is not online, it comes from the
				// local contact framework and always opens. Otherwise it comes only from
				// persondetail and needs an entry.
				if (!GlobalConfig.mdatatypeisonline) {

					// An entry with an empty mID is passed as null, so PersonalInfoActivity gets
					// no detail object.
					if (personDetailInfo != null && StringUtils.isEmpty(personDetailInfo.mID)) {
						personDetailInfo = null;
					}
					Intent intent = new Intent(context.getApplicationContext(), PersonalInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("personDetailInfo", personDetailInfo);

					// fromchat is 1 when groupId is empty and 2 otherwise. This checks groupId,
					// not mGroupId.
					if (TextUtils.isEmpty(groupId)) {
						bundle.putInt("fromchat", 1);
					} else {
						bundle.putInt("fromchat", 2);
					}

					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					EnterDetailInfo entity = null;
					if (persondetail != null) {

						if (!mItem.getFrom().equalsIgnoreCase(
								GlobalConfig.im_account)) {
							entity = persondetail.get(mItem.getFrom());
						}
					}

					// Returns without opening anything when the sender is not cached.
					personDetailInfo = persondetail.get(mItem.getFrom());
					if (personDetailInfo == null) {
						return;
					}
					// The next call casts context to Activity and starts for result with request
					// code 9528. Whatever handles that result must use the same code, and context
					// must be an Activity.
					Intent intent = new Intent(context.getApplicationContext(), PersonalInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("personDetailInfo", StringUtils.isEmpty(personDetailInfo.mID) ? null : personDetailInfo);
					bundle.putSerializable("memberId", personDetailInfo.mID);
					bundle.putSerializable("im_account", personDetailInfo.im_account);
					bundle.putSerializable("photoUrl", personDetailInfo.mPhoto);

					if (TextUtils.isEmpty(groupId)) {
						bundle.putInt("fromchat", 1);
					} else {
						bundle.putInt("fromchat", 2);
					}
					intent.putExtras(bundle);
					((Activity) context).startActivityForResult(intent, 9528);

				}
			}
		}
	}

	private class OnHeadLongClickListener implements View.OnLongClickListener {

		private Context mContext;
		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnHeadLongClickListener(Context context, YuntxBaseMsg item,
				ViewHolder holder) {

			mContext = context;
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				// Long-press on a head only acts in a group chat (mGroupId non-empty) with an
				// attached activity. It passes the cached sender's account and name to
				// setEditViewat, and never for the current user's own messages.
				if (mGroupId != null && mGroupId.length() > 0
						&& mActivity != null) {

					if (persondetail.get(mItem.getFrom()) != null) {

						if (!mItem.getFrom().equals(
								IMUtil.getMineLoginName())) {
							String im_account = mItem.getFrom();
							mActivity.setEditViewat(
									persondetail.get(im_account).im_account,
									persondetail.get(im_account).mName);
						}
					}
				}
			}
			// Always returns true to consume the long press, so no click follows, even when
			// nothing was done.
			return true;
		}
	}

	private class OnAudioLeftLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnAudioLeftLongClickListener(YuntxBaseMsg item,
				ViewHolder holder) {

			mItem = item;
			mHolder = holder;

		}

		@Override
		public boolean onLongClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				int width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// For received voice messages, message state 0 or 2 selects the first flag false
				// and any other state selects true. Only this first flag differs between the two
				// branches.
				if (mItem.getMessagestate() == 0 || mItem.getMessagestate() == 2) {

					mChatPopup.showVioceAsDropUpPic(v, width, false, true, false);
				} else {
					mChatPopup.showVioceAsDropUpPic(v, width, true, true, false);
				}
			}
			return true;
		}
	}

	private class OnAudioRightLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnAudioRightLongClickListener(YuntxBaseMsg item,
				ViewHolder holder) {

			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				int width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));

				// For sent voice messages, state -1 sets the first flag. The last flag comes from
				// IMUtil.isShowRevokeView for the same state and message.
				if (mItem.getMessagestate() == -1) {

					mChatPopup.showVioceAsDropUpPic(v, width, true, false, IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				} else {

					mChatPopup.showVioceAsDropUpPic(v, width, false, false, IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
			}
			return true;
		}
	}

	private class OnVideoLeftClickListener implements View.OnClickListener {

		private ImageView m_video_img;
		private YuntxBaseMsg mItem;
		private RoundProgressBar mroundProgressBar;
		private RelativeLayout mll_message_short_view;
		private RelativeLayout m_video_play_lay;
		private VideoView mvideo_view;
		private String mshortViewPath;
		private Button mplayVideo;
		ViewHolder mHolder;

		public OnVideoLeftClickListener(ImageView video_img, YuntxBaseMsg item,
				RoundProgressBar roundProgressBar, Button mobark_playVideo,
				RelativeLayout ll_message_short_view,
				RelativeLayout mobark_video_play_lay,
				VideoView mobark_video_view,
				String shortViewPath, ViewHolder holder) {

			this.mItem = item;
			this.m_video_img = video_img;
			this.mroundProgressBar = roundProgressBar;
			this.mll_message_short_view = ll_message_short_view;
			this.m_video_play_lay = mobark_video_play_lay;
			this.mvideo_view = mobark_video_view;
			this.mshortViewPath = shortViewPath;
			this.mplayVideo = mobark_playVideo;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				// Only a download status of 2 with the file on disk plays the clip. Any other
				// status, or a missing file, shows the progress ring, hides the play button and
				// requests a download again.
				if (mItem.getMediadownloadstatus() == 2) {
					// 点击视频小图标
					MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
					mediaItem.thumbnailPath = YuntxImUtil.getThumbnailPath(
							mItem.getSessionid(), mItem.getFilename());
					mediaItem.mediaPath = mshortViewPath;
					if (new File(mshortViewPath).exists()) {
						VideoPreviewActivity.startThisForPlayVideo(
								(Activity) mContext, mediaItem);
					} else {
						mroundProgressBar.setVisibility(View.VISIBLE);
						mplayVideo.setVisibility(View.GONE);
						ImCoreHelperManger.getInstance().downloadDocument(mItem);
					}
				} else {
					mroundProgressBar.setVisibility(View.VISIBLE);
					mplayVideo.setVisibility(View.GONE);
					ImCoreHelperManger.getInstance().downloadDocument(mItem);
				}
			}

		}
	}

	private class OnVideoRightClickListener implements View.OnClickListener {

		private ImageView m_video_img;
		private YuntxBaseMsg mItem;
		private RoundProgressBar mroundProgressBar;
		private RelativeLayout mll_message_short_view;
		private RelativeLayout m_video_play_lay;
		private VideoView mvideo_view;
		private String mshortViewPath;
		private Button mplayVideo;
		ViewHolder mHolder;

		public OnVideoRightClickListener(ImageView video_img, YuntxBaseMsg item,
				RoundProgressBar roundProgressBar, Button mobark_playVideo,
				RelativeLayout ll_message_short_view,
				RelativeLayout mobark_video_play_lay,
				VideoView mobark_video_view,
				String shortViewPath, ViewHolder holder) {

			this.mItem = item;
			this.m_video_img = video_img;
			this.mroundProgressBar = roundProgressBar;
			this.mll_message_short_view = ll_message_short_view;
			this.m_video_play_lay = mobark_video_play_lay;
			this.mvideo_view = mobark_video_view;
			this.mshortViewPath = shortViewPath;
			this.mplayVideo = mobark_playVideo;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				// On the sending side, only states 0 and 2 react. Other states ignore the click.
				if (mItem.getMessagestate() == 0
						|| mItem.getMessagestate() == 2) {
					// 点击视频小图标
					MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
					mediaItem.thumbnailPath = YuntxImUtil.getThumbnailPath(
							mItem.getSessionid(), mItem.getFilename());
					mediaItem.mediaPath = mshortViewPath;
					if (new File(mshortViewPath).exists()) {
						VideoPreviewActivity.startThisForPlayVideo(
								(Activity) mContext, mediaItem);
					} else {
						mroundProgressBar.setVisibility(View.VISIBLE);
						mplayVideo.setVisibility(View.GONE);
						ImCoreHelperManger.getInstance().downloadDocument(mItem);
					}
				}
			}
		}
	}

	private class OnBigVideoLeftClickListener implements View.OnClickListener {

		MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
		private YuntxBaseMsg mItem;
		private RoundProgressBar mroundProgressBar;
		private Button mplayVideo;
		ViewHolder mHolder;

		public OnBigVideoLeftClickListener(YuntxBaseMsg item,
				RoundProgressBar roundProgressBar, Button mobark_playVideo, ViewHolder holder) {

			this.mItem = item;
			this.mroundProgressBar = roundProgressBar;
			this.mplayVideo = mobark_playVideo;
			// The media item is filled once, when the listener is built. Later changes to the
			// message's local path or thumbnail are not picked up until a new listener is created.
			this.mediaItem.mediaPath = item.getLocalpath();
			this.mediaItem.thumbnailPath = item.getThumbnaillocalpath();
			this.mediaItem.duration = item.getDuration();
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				String filePath = mItem.getLocalpath();
				// Download status 2 with an existing file plays the video. Status 1 only switches
				// to the progress ring. Every other case, including status 2 with the file gone,
				// opens the download dialog.
				if (mItem.getMediadownloadstatus() == 2) {
					// 点击视频大图标
					File sendfile = new File(filePath);
					if (sendfile.exists()) {
						VideoPreviewActivity.startThisForPlayVideo(
								mActivity, mediaItem);
					} else {
						IMUtil.videlFileDoladDialog(mContext, mItem);
					}
				} else {
					if (mItem.getMediadownloadstatus() == 1) {
						mplayVideo.setVisibility(View.GONE);
						mroundProgressBar.setVisibility(View.VISIBLE);
					} else {
						IMUtil.videlFileDoladDialog(mContext, mItem);
					}

				}

			}
		}
	}

	private class OnBigVideoClickListener implements View.OnClickListener {

		MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
		private YuntxBaseMsg mItem;
		private RoundProgressBar mroundProgressBar;
		private Button mplayVideo;
		ViewHolder mHolder;

		public OnBigVideoClickListener(YuntxBaseMsg item,
				RoundProgressBar roundProgressBar, Button mobark_playVideo, ViewHolder holder) {

			this.mItem = item;
			this.mroundProgressBar = roundProgressBar;
			this.mplayVideo = mobark_playVideo;
			// The preview path defaults to the media-center root plus the file name, not the
			// message's local path. The click still checks the local path for existence first.
			this.mediaItem.mediaPath = AppConstant
					.getMediaCenterRootPath(Global.getInstance().getContext())
					+ mItem.getFilename();
			this.mediaItem.thumbnailPath = item.getThumbnaillocalpath();
			this.mediaItem.duration = item.getDuration();
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				String filePath = mItem.getLocalpath();
				if (mItem.getMediadownloadstatus() == 2) {
					// 点击视频大图标
					File sendfile = new File(filePath);
					if (sendfile.exists()) {
						VideoPreviewActivity.startThisForPlayVideo(
								mActivity, mediaItem);
					} else {
						// When the local file is missing, a copy under the media-center root with
						// the same file name is played instead.
						File mediacenterfile = new File(
								AppConstant.getMediaCenterRootPath(Global
										.getInstance().getContext())
										+ mItem.getFilename());
						if (mediacenterfile.exists()) {
							mediaItem.mediaPath = AppConstant.getMediaCenterRootPath(Global
											.getInstance().getContext())
									+ mItem.getFilename();
							VideoPreviewActivity.startThisForPlayVideo(
									mActivity, mediaItem);
						} else {
							IMUtil.videlFileDoladDialog(mContext, mItem);
						}

					}
				} else {
					if (mItem.getMediadownloadstatus() == 1) {
						mplayVideo.setVisibility(View.GONE);
						mroundProgressBar.setVisibility(View.VISIBLE);
					} else {
						// Unlike the left-side listener, this also switches to the progress ring
						// right after showing the dialog.
						IMUtil.videlFileDoladDialog(mContext, mItem);
						mplayVideo.setVisibility(View.GONE);
						mroundProgressBar.setVisibility(View.VISIBLE);
					}

				}

			}
		}
	}

	private class OnFileLeftClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnFileLeftClickListener(YuntxBaseMsg item, ViewHolder holder) {

			this.mItem = item;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				String filePath = mItem.getLocalpath();
				// Skips the click while fileDownloadingMap marks this message id as downloading.
				// Long.parseLong throws NumberFormatException if the message id is not numeric,
				// and a present key with a null value would throw when unboxed.
				if (FhimMessageListener.fileDownloadingMap
						.containsKey(Long.parseLong(mItem.getMessageid()))
						&& FhimMessageListener.fileDownloadingMap.get(
								Long.parseLong(mItem.getMessageid())) == true) {
					return;
				}
				// Status 2 opens the local file, or offers a re-download (third argument true) if
				// it is gone. Status 1 does nothing. Any other status offers the download dialog.
				if (mItem.getMediadownloadstatus() == 2) {

					File sendfile = new File(filePath);
					if (sendfile.exists()) {
						Utils.openFile(sendfile);
					} else {
						IMUtil.fileDoladDialog(mContext, mItem, true);
					}
				} else if (mItem.getMediadownloadstatus() != 1) {

					IMUtil.fileDoladDialog(mContext, mItem);
				}
			}
		}
	}

	private class OnCloudFileLeftClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnCloudFileLeftClickListener(YuntxBaseMsg item, ViewHolder holder) {

			this.mItem = item;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				String filePath = mItem.getLocalpath();
				if (FhimMessageListener.fileDownloadingMap
						.containsKey(Long.parseLong(mItem.getMessageid())) && FhimMessageListener.fileDownloadingMap.get(
								Long.parseLong(mItem.getMessageid())).booleanValue()) {
					return;
				}
				if (mItem.getMediadownloadstatus() == 2) {

					File sendfile = new File(filePath);
					if (sendfile.exists()) {
						Utils.openFile(sendfile);
					} else {
						FhimUtils.yunPanfileDoladDialog(mContext, mItem);
					}
				} else if (mItem.getMediadownloadstatus() != 1) {

					FhimUtils.yunPanfileDoladDialog(mContext, mItem);
				}
			}
		}
	}

	private class OnFileRightClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnFileRightClickListener(YuntxBaseMsg item, ViewHolder holder) {

			this.mItem = item;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				// Download status 0 always goes to the download dialog, before any sending or
				// state checks.
				if (mItem.getMediadownloadstatus() == 0) {
					IMUtil.fileDoladDialog(mContext, mItem);
				} else {

					// Ignores clicks while the message id is in fileSendingMap or the message
					// state is -1.
					if (FhimMessageListener.fileSendingMap
							.containsKey(Long.parseLong(mItem.getMessageid())) || mItem.getMessagestate() == -1) {
						return;
					}

					// State 0 with a remote path opens the local file when it exists and status is
					// 2. If the local file is missing it offers a re-download and stops.
					if (mItem.getMessagestate() == 0) {
						if (mItem.getRemotepath() != null) {
							File sendfile = new File(mItem.getLocalpath());
							if (sendfile.exists()) {
								if (mItem.getMediadownloadstatus() == 2) {
									String filePath = mItem.getLocalpath();
									File file = new File(filePath);
									if (file.exists()) {

										Utils.openFile(file);
									}
								}
							} else {

								IMUtil.fileDoladDialog(mContext, mItem, true);
								return;
							}
						}
					}

					// No remote path means the file exists only locally, so it is opened directly
					// when present. The checks below still run afterwards.
					if (mItem.getRemotepath() == null) {
						String filePath = mItem.getLocalpath();
						File file = new File(filePath);
						if (file.exists()) {

							Utils.openFile(file);
						}
					}

					// State 2 with status 2 opens the file again if present, or offers a
					// re-download.
					if (mItem.getMediadownloadstatus() == 2
							&& mItem.getMessagestate() == 2) {

						File sendfile = new File(mItem.getLocalpath());
						if (sendfile.exists()) {
							if (mItem.getMediadownloadstatus() == 2) {
								String filePath = mItem.getLocalpath();
								File file = new File(filePath);
								if (file.exists()) {

									Utils.openFile(file);
								}
							}
						} else {

							IMUtil.fileDoladDialog(mContext, mItem, true);
						}
						return;
					}
				}
			}
		}
	}

	private class OnCloudFileRightClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnCloudFileRightClickListener(YuntxBaseMsg item, ViewHolder holder) {

			this.mItem = item;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				// Same in-progress guard as the left-side file click. Here the Boolean is read
				// with booleanValue().
				if (FhimMessageListener.fileDownloadingMap
						.containsKey(Long.parseLong(mItem.getMessageid())) && FhimMessageListener.fileDownloadingMap.get(
								Long.parseLong(mItem.getMessageid())).booleanValue()) {
					return;
				}

				// State 0 with a remote path: a missing local file offers the cloud download. An
				// existing file opens only at status 2. Status -2 offers the download again, and
				// any other status does nothing.
				if (mItem.getMessagestate() == 0 && mItem.getRemotepath() != null) {
					if (!new File(mItem.getLocalpath()).exists()) {

						FhimUtils.yunPanfileDoladDialog(mContext, mItem);
						return;

					} else {

						if (mItem.getMediadownloadstatus() == 2) {
							String filePath = mItem.getLocalpath();
							File file = new File(filePath);
							if (file.exists()) {

								Utils.openFile(file);
							}
						} else {
							if (mItem.getMediadownloadstatus() == -2) {

								FhimUtils.yunPanfileDoladDialog(mContext, mItem);
								return;
							}
						}
					}
				} else {

					String filePath = mItem.getLocalpath();
					File file = new File(filePath);
					if (file.exists()) {

						Utils.openFile(file);
					} else {

						// In every other case a missing local file can only be fetched when a
						// remote path exists. Otherwise the click does nothing.
						if (mItem.getRemotepath() != null) {

							FhimUtils.yunPanfileDoladDialog(
									mContext, mItem);
						} else {
							return;
						}
					}
				}
			}
		}
	}

}
