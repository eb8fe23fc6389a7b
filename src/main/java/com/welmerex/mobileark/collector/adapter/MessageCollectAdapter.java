/*
 * Binds a list of saved chat messages into a RecyclerView, one card per CollectItem, with a shared
 * header (avatar or initials, sender name, relative time) and a body that depends on the message
 * kind. getRealItemViewType maps each item's type string to one of seven view-type constants.
 * onCreateRealViewHolder builds a CollectViewHolder whose body view is created once for that type,
 * and onBindRealViewHolder casts the body back using the same type and fills it. Picture, video
 * and file bodies ask CollectFileManager for a local copy and start downloads through it, posting
 * progress back onto the host activity's UI thread.
 */
package com.welmerex.mobileark.collector.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.welmerex.im.imout.FhimMessageToOut;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mediaselector.ui.VideoPreviewActivity;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.collector.adapter.childview.AudioChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.BaseChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.FileChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.LocationChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.PicChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.ShareChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.TextChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.VideoChildViewHolder;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.collector.ui.MessageCollectActivity;
import com.welmerex.mobileark.collector.ui.MessageCollectDetailActivity;
import com.welmerex.mobileark.collector.ui.MessageCollectSearchActivity;
import com.welmerex.mobileark.collector.util.CollectFileManager;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.activity.selector.FileHelper;
import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.RoundImageView;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mplus.R;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Row creation, binding and counting go through the getReal* and on*Real* hooks of the base
 * adapter rather than the plain RecyclerView methods.
 */
public class MessageCollectAdapter extends BaseLoadingRecylerAdapter {
    private BaseActivity mContext;
    /**
     * Search keyword to highlight in text bodies and file names; an empty value turns highlighting
     * off.
     */
    private String colorSpan = "";
    /**
     * View-type ids 1 to 7; each selects both the body layout built in CollectViewHolder and the
     * branch taken in onBindRealViewHolder, so the two must stay in step.
     */
    public static final int TEXT = 1;
    public static final int PIC = 2;
    public static final int VIDEO = 3;
    public static final int FILE = 4;
    public static final int AUDIO = 5;
    public static final int LOCATION = 6;
    public static final int SHARE = 7;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's own list and sees
     * any change made to it on the next count or bind.
     */
    private ArrayList<CollectItem> items = new ArrayList<>();

    /**
     * The host must be a BaseActivity because bind code uses its runOnUiThread, lifecycle checks
     * and showToast, and long clicks cast it to one of the two collect activities.
     */
    public MessageCollectAdapter(BaseActivity context, String colorSpan, ArrayList<CollectItem> items) {
        this.mContext = context;
        this.colorSpan = colorSpan;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, and the body view is chosen here by viewType, so a
        // holder can only ever show one message kind.
        return new CollectViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.mobark_collect_item_base, null), viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder was created for the type that getRealItemViewType returns for this position,
        // which is what makes the vContent casts below hold.
        final CollectViewHolder viewHolder = (CollectViewHolder) holder;
        final CollectItem item = items.get(position);
        // With a photo path the avatar image is loaded and the initials view is hidden. INVISIBLE
        // rather than GONE keeps both views' space, so the header layout does not shift between
        // rows.
        if (StringUtil.isNotEmpty(item.photo)) {
            Glide.with(mContext).load(GlobalSet.MOSSSL_URL + "/files" + item.photo).error(R.drawable.mobark_img_small_default)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade().into(viewHolder.ivHead);
            viewHolder.ivHead.setVisibility(View.VISIBLE);
            viewHolder.tvHead.setVisibility(View.INVISIBLE);
        } else {
            // With no photo, IMUtil fills the text avatar from the item's jianPin and display
            // name.
            IMUtil.setIconText(viewHolder.tvHead, item.jianPin, item.displayName);
            viewHolder.ivHead.setVisibility(View.INVISIBLE);
            viewHolder.tvHead.setVisibility(View.VISIBLE);
        }
        viewHolder.tvName.setText(item.displayName);
        // createTime is epoch milliseconds as a string. It is parsed to a long, formatted to a
        // date string, parsed back to a Date and then turned into a relative chat-style label.
        viewHolder.tvTime.setText(DateUtil.generateTimeDescriptionforimchat(DateUtil.parseDate(YuntxImUtil.changeTimeLongToString(Long.parseLong(item.createTime)))));
        // The same mapping that chose the body layout picks the branch, so each case casts
        // vContent to the holder class it created.
        int type = getRealItemViewType(position);
        switch (type) {
            case TEXT:
                final TextChildViewHolder textChileViewHolder = (TextChildViewHolder) viewHolder.vContent;
                SpannableString content = EmojiConfigUtil.getInstance(mContext).getEmojiString(item.content, 0, 18);
                // Only the first occurrence is coloured. For example, keyword "ab" in content
                // "xabyab" gives start 1 and colours indices 1 to 3. The index is taken from the
                // raw content and applied to the emoji-converted string.
                if (StringUtil.isNotEmpty(colorSpan) && item.content.contains(colorSpan)) {
                    int start = item.content.indexOf(colorSpan);
                    content.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))), start, start + colorSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((TextView) textChileViewHolder.getRootView()).setText(content);
                // Listeners are set again on every bind because holders are recycled; each one
                // captures this bind's position and item.
                textChileViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen for a result with request code 1, passing the
                        // adapter position so the host can tell which row came back.
                        MessageCollectDetailActivity.startThisForResult(mContext, 1, position,item);
                    }
                });
                break;
            case PIC:
                PicChildViewHolder picChileViewHolder = (PicChildViewHolder) viewHolder.vContent;
                // The preview is loaded from the server's image path built from item.title,
                // whether or not a local copy exists.
                Glide.with(mContext).load(GlobalSet.MOSSSL_URL + "/imgd/" + item.title).error(R.drawable.mobark_img_small_default)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade().into((ImageView) picChileViewHolder.getRootView());
                // If no local copy of the picture exists, a background download is started with no
                // listener work; later binds find the file through getFile.
                if (CollectFileManager.getInstance(mContext).getFile(item) == null) {
                    CollectFileManager.getInstance(mContext).doDownload(item, new CollectFileManager.CollectDownloadListener() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
                picChileViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets two URLs built from item.content, one under the files
                        // path and one under the image path.
                        PhotoViewActivity.startThisWithUrls(mContext, GlobalSet.MOSSSL_URL + "/files" + item.content, GlobalSet.MOSSSL_URL + "/imgd/" + item.content);
                    }
                });
                break;
            case VIDEO:
                final VideoChildViewHolder videoChileViewHolder = (VideoChildViewHolder) viewHolder.vContent;
                // A cached local thumbnail is preferred. Otherwise a thumbnail download is queued
                // and the remote image is shown meanwhile, so a later bind can use the local file.
                File thumbFile = CollectFileManager.getInstance(mContext).getThumbFile(item);
                if (thumbFile == null) {
                    CollectFileManager.getInstance(mContext).doDownloadThumb(item, new CollectFileManager.CollectDownloadListener() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                    Glide.with(mContext).load(GlobalSet.MOSSSL_URL + "/imgd/" + item.title).error(R.drawable.mobark_img_small_default)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade().into(videoChileViewHolder.imageView);
                } else {
                    Glide.with(mContext).load(thumbFile).error(R.drawable.mobark_img_small_default)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade().into(videoChileViewHolder.imageView);
                }
                // Short clips hide both info labels. Other videos show them, with the formatted
                // duration written into tvSize and the formatted byte size into tvLength; missing
                // values become empty text so a recycled holder does not keep the last row's
                // values.
                if ("smallvideo".equals(item.type)) {
                    videoChileViewHolder.tvSize.setVisibility(View.GONE);
                    videoChileViewHolder.tvLength.setVisibility(View.GONE);
                } else {
                    videoChileViewHolder.tvSize.setVisibility(View.VISIBLE);
                    videoChileViewHolder.tvLength.setVisibility(View.VISIBLE);
                    if (StringUtil.isNotEmpty(item.timeLength)) {
                        videoChileViewHolder.tvSize.setText(DateUtil.timeFormat(item.timeLength));
                    } else {
                        videoChileViewHolder.tvSize.setText("");
                    }
                    if (StringUtil.isNotEmpty(item.fileSize)) {
                        videoChileViewHolder.tvLength.setText(FileHelper.FormetVideoFileSize(Long.parseLong(item.fileSize)));
                    } else {
                        videoChileViewHolder.tvLength.setText("");
                    }
                }

                // Every bind resets the body to the idle state, with the progress ring hidden and
                // the play button shown, whatever state the recycled holder was left in.
                videoChileViewHolder.roundProgressBar.setVisibility(View.GONE);
                videoChileViewHolder.button.setVisibility(View.VISIBLE);
                videoChileViewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // A video that is already downloaded plays at once from its local path.
                        // Otherwise the button is hidden and a 0 to 100 progress ring is shown
                        // while the file downloads, and the video plays when the download
                        // finishes.
                        if (CollectFileManager.getInstance(mContext).getFile(item) != null) {
                            MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
                            mediaItem.mediaPath = CollectFileManager.getInstance(mContext).getFile(item).getPath();
                            mediaItem.thumbnailPath = GlobalSet.MOSSSL_URL + "/imgd/" + item.title;
                            VideoPreviewActivity.startThisForPlayVideo(mContext, mediaItem);
                        } else {
                            v.setVisibility(View.GONE);
                            videoChileViewHolder.roundProgressBar.setVisibility(View.VISIBLE);
                            videoChileViewHolder.roundProgressBar.setMax(100);

                            CollectFileManager.getInstance(mContext).doDownload(item, new CollectFileManager.CollectDownloadListener() {

                                @Override
                                public void onProgress(final int progress) {
                                    // Download callbacks are posted to the UI thread before
                                    // touching views. Progress is skipped once the activity is
                                    // destroyed, and finish and failure are also skipped while it
                                    // is finishing.
                                    if (mContext != null && !mContext.isDestroyed()) {
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                videoChileViewHolder.roundProgressBar.setProgress(progress);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // On success the button comes back and playback starts from
                                    // the file CollectFileManager now returns for the item.
                                    if (mContext != null && !mContext.isFinishing() && !mContext.isDestroyed()) {
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                videoChileViewHolder.roundProgressBar.setVisibility(View.GONE);
                                                v.setVisibility(View.VISIBLE);
                                                MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
                                                mediaItem.mediaPath = CollectFileManager.getInstance(mContext).getFile(item).getPath();
                                                mediaItem.thumbnailPath = GlobalSet.MOSSSL_URL + "/imgd/" + item.title;
                                                VideoPreviewActivity.startThisForPlayVideo(mContext, mediaItem);
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onFailed() {
                                    // On failure the idle state is restored and a download-failed
                                    // toast is shown.
                                    if (mContext != null && !mContext.isFinishing() && !mContext.isDestroyed()) {
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                videoChileViewHolder.roundProgressBar.setVisibility(View.GONE);
                                                v.setVisibility(View.VISIBLE);
                                                mContext.showToast(R.string.im_chatmessage_filedownloadfail);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            case FILE:
                final FileChildViewHolder fileChileViewHolder = (FileChildViewHolder) viewHolder.vContent;
                // The file name is highlighted the same way as text content: only the first
                // keyword match, with indices taken from item.title.
                SpannableString fileName = new SpannableString(item.title);
                if (StringUtil.isNotEmpty(colorSpan) && item.title.contains(colorSpan)) {
                    int start = item.title.indexOf(colorSpan);
                    fileName.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),
                            start, start + colorSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                fileChileViewHolder.tvFileName.setText(fileName);
                fileChileViewHolder.tvFileSize.setText(FileHelper.FormetVideoFileSize(Long.parseLong(item.fileSize)));
                // The status line reads downloaded or not downloaded, depending only on whether
                // CollectFileManager has a local file for the item.
                fileChileViewHolder.tvState.setText(CollectFileManager.getInstance(mContext).getFile(item) == null ? R.string.im_chatmessage_filenodownload : R.string.im_chatmessage_filehasdowned);
                // The icon comes from the text after the last dot. For "report.pdf" the suffix is
                // "pdf". With no dot, lastIndexOf returns -1, so the start is 0 and the whole
                // title is used as the suffix.
                int resid = FileHelper.getImageBySuffix(item.title.substring(item.title.lastIndexOf(".") + 1, item.title.length()));
                // A fileSource of "2" overrides the extension icon with a fixed one.
                if (item.fileSource.equals("2")) {
                    resid = R.drawable.mobark_info_ypfile;
                }
                // The vEncrypt marker shows when imGroup is set and is not the literal string
                // "null", or when imAccount is set.
                if ((StringUtil.isNotEmpty(item.imGroup) && !"null".equals(item.imGroup)) || StringUtil.isNotEmpty(item.imAccount)) {
                    fileChileViewHolder.vEncrypt.setVisibility(View.VISIBLE);
                } else {
                    fileChileViewHolder.vEncrypt.setVisibility(View.GONE);
                }
                fileChileViewHolder.ivFileHead.setImageResource(resid);
                // The progress bar is hidden on each bind and only appears after a confirmed
                // download starts.
                fileChileViewHolder.progressBar.setVisibility(View.GONE);
                fileChileViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A downloaded file opens straight away. Otherwise a confirmation dialog
						// is shown first.
						if (CollectFileManager.getInstance(mContext).getFile(
								item) != null) {
							Utils.openFile(CollectFileManager.getInstance(
									mContext).getFile(item));
						} else {
							CustomDialog.Builder builder = new CustomDialog.Builder(
									mContext);
							// The negative button carries the confirming label and starts the
							// download; the positive button only dismisses the dialog.
							CustomDialog dialog = builder
									.setIconVisible(false)
									.setTitle(
											Utils.getString(R.string.more_about_upload_title))
									.setTitleInCenter(true)
									.setMessage(
											R.string.imutils_dialog_yesornodownload)
									.setMessageTxtGravity(Gravity.CENTER)
									.setNegativeButton(
											Utils.getString(R.string.imutils_dialog_yes),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Confirming shows a 0 to 100 progress bar, starts
													// the download, and dismisses the dialog immediately
													// rather than waiting for the transfer.
													fileChileViewHolder.progressBar
															.setVisibility(View.VISIBLE);
													fileChileViewHolder.progressBar
															.setMax(100);
													 CollectFileManager.getInstance(mContext).doDownload(
				                                                item, new CollectFileManager.CollectDownloadListener() {

				                                            @Override
				                                            public void onProgress(final int progress) {
				                                                if (mContext != null && !mContext.isDestroyed()) {
				                                                    mContext.runOnUiThread(new Runnable() {
				                                                        @Override
				                                                        public void run() {
				                                                        	// Each progress tick also rewrites the status line
				                                                        	// to downloading.
				                                                        	fileChileViewHolder.progressBar.setProgress(progress);
				                                                        	fileChileViewHolder.tvState.setText(R.string.im_chatmessage_fileisdowning);
				                                                        }
				                                                    });
				                                                }
				                                            }

				                                            @Override
				                                            public void onFinish() {
				                                                // After a finish callback, the file is checked to be
				                                                // both returned by CollectFileManager and present on
				                                                // disk before it is opened. If either check fails,
				                                                // the row is marked failed and a toast is shown.
				                                                if (mContext != null && !mContext.isFinishing() && !mContext.isDestroyed()) {
				                                                    mContext.runOnUiThread(new Runnable() {
				                                                        @Override
				                                                        public void run() {
				                                                        	fileChileViewHolder.progressBar.setVisibility(View.GONE);
				                                                        	if ( CollectFileManager.getInstance(mContext).getFile(item) != null && CollectFileManager.getInstance(mContext).getFile(item).exists()){
				    															 Utils.openFile(CollectFileManager.getInstance(mContext).getFile(item));
				    															 fileChileViewHolder.tvState.setText(R.string.im_chatmessage_filehasdowned);
				     														} else {
				     															fileChileViewHolder.tvState.setText(R.string.im_chatmessage_filedownloadfail);
				     															mContext.showToast(R.string.im_chatmessage_filedownloadfail);
				     														}
				                                                        }
				                                                    });
				                                                }
				                                            }

				                                            @Override
				                                            public void onFailed() {
				                                                // A failure callback hides the progress bar, marks
				                                                // the row failed and shows a toast, but only while
				                                                // the activity is still alive.
				                                                if (mContext != null && !mContext.isFinishing() && !mContext.isDestroyed()) {
				                                                    mContext.runOnUiThread(new Runnable() {
				                                                        @Override
				                                                        public void run() {
				                                                        	fileChileViewHolder.progressBar.setVisibility(View.GONE);
				                                                        	fileChileViewHolder.tvState.setText(R.string.im_chatmessage_filedownloadfail);
				 															mContext.showToast(R.string.im_chatmessage_filedownloadfail);
				                                                        }
				                                                    });
				                                                }
				                                            }
				                                        });

													dialog.dismiss();
												}
											})
									.setPositiveButton(
											Utils.getString(R.string.more_about_upload_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create();
							dialog.show();
						}

					}

				});
                break;
            case AUDIO:
                AudioChildViewHolder audioChileViewHolder = (AudioChildViewHolder) viewHolder.vContent;
                // The length label is timeLength with the localized seconds suffix appended;
                // clicking opens the same detail screen as text items.
                audioChileViewHolder.tvLength.setText(item.timeLength + Utils.getString(R.string.exmobi_recordlist_second));
                audioChileViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageCollectDetailActivity.startThisForResult(mContext, 1, position,item);
                    }
                });
                break;
            case LOCATION:
                final LocationChildViewHolder locationChileViewHolder = (LocationChildViewHolder) viewHolder.vContent;
                try {
                    // The content is JSON shaped as
                    // {"location":{"param":{"longitude","latitude","address"}}}. Literal
                    // backslash-n pairs are removed before parsing. On any parse error this child
                    // view is cleared and its click listener is removed for this bind.
                    JSONObject locJson = new JSONObject(item.content.replace("\\n", "")).getJSONObject("location").getJSONObject("param");
                    final String lng = locJson.getString("longitude");
                    final String lat = locJson.getString("latitude");
                    final String address = locJson.getString("address");
                    locationChileViewHolder.textView.setText(address);
                    // The preview is a static map image centred on the longitude and latitude at
                    // zoom 17, with both values inserted as the raw strings from the JSON.
                    String url = "http://api.map.baidu.com/staticimage?width=560&height=250&center=" + lng + "," + lat + "&zoom=17";
                    // Location and share previews use DiskCacheStrategy.NONE, so they are fetched
                    // again rather than read from Glide's disk cache; other images in this adapter
                    // cache the transformed result.
                    Glide.with(mContext).load(url).error(R.drawable.mobark_img_small_default)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade().into(locationChileViewHolder.imageView);
                    locationChileViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The coordinates stay strings until the click, where they are parsed
                            // to doubles in latitude, longitude order.
                            DetailActivity.actionStart(mContext, Double.parseDouble(lat), Double.parseDouble(lng),
                                    address);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    locationChileViewHolder.textView.setText("");
                    Glide.clear(locationChileViewHolder.imageView);
                    locationChileViewHolder.imageView.setImageResource(R.drawable.mobark_img_small_default);
                    // The listener is cleared so a recycled holder does not keep opening the
                    // previous item's location.
                    locationChileViewHolder.getRootView().setOnClickListener(null);
                }
                break;
            case SHARE:
                final ShareChildViewHolder shareChildViewHolder = (ShareChildViewHolder) viewHolder.vContent;
                try {
                    // The content is JSON with an appshare object holding param; a missing
                    // appshare or param throws and sends the bind to the catch block.
                    final JSONObject shareObject = new JSONObject(item.content);
                    final JSONObject shareParam = shareObject.getJSONObject("appshare").getJSONObject("param");
                    // get throws if imgUrl is missing, which also lands in the catch block. The
                    // text fields use optString, so missing keys show as empty text.
                    Glide.with(mContext).load(shareParam.get("imgUrl")).error(R.drawable.mobark_img_small_default)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade().into(shareChildViewHolder.imageView);
                    shareChildViewHolder.tvTitle.setText(shareParam.optString("title"));
                    shareChildViewHolder.tvContent.setText(shareParam.optString("desc"));
                    shareChildViewHolder.tvFrom.setText(shareParam.optString("username"));
                    shareChildViewHolder.tvType.setText(shareParam.optString("appname"));
                    shareChildViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click hands the whole raw JSON content, not the parsed param, to
                            // FhimMessageToOut.
                            FhimMessageToOut.onClickAllShare(mContext,item.content);
                        }
                    });
                } catch (Exception e) {
                    // Every share view is reset and the listener removed, so a malformed item
                    // never shows or opens a previous row's share.
                    e.printStackTrace();
                    Glide.clear(shareChildViewHolder.imageView);
                    shareChildViewHolder.imageView.setImageResource(R.drawable.mobark_img_small_default);
                    shareChildViewHolder.tvTitle.setText("");
                    shareChildViewHolder.tvContent.setText("");
                    shareChildViewHolder.tvFrom.setText("");
                    shareChildViewHolder.tvType.setText("");
                    shareChildViewHolder.getRootView().setOnClickListener(null);
                }
                break;
        }

        // The long-click listener is set on the body view for every message kind and opens a popup
        // anchored on the whole card for this position.
        viewHolder.vContent.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Any host that is not MessageCollectActivity is cast to
                // MessageCollectSearchActivity, so the adapter assumes it is hosted by one of
                // these two.
                if(mContext instanceof MessageCollectActivity){
                    ((MessageCollectActivity) mContext).showTitlePopup(viewHolder.rootView, position);
                }else{
                    ((MessageCollectSearchActivity) mContext).showTitlePopup(viewHolder.rootView, position);
                }
                // Returning true reports the long click as consumed.
                return true;
            }
        });

    }

    @Override
    public int getRealItemViewType(int position) {
        int type;
        String msgType = items.get(position).type;
        // Switching on a String compares with equals. "emoji" and "image" share the picture body,
        // and "video" and "smallvideo" share the video body, which then tells them apart by
        // item.type.
        switch (msgType) {
            case "txt":
                type = TEXT;
                break;
            case "emoji":
            case "image":
                type = PIC;
                break;
            case "video":
            case "smallvideo":
                type = VIDEO;
                break;
            case "file":
                type = FILE;
                break;
            case "voice":
                type = AUDIO;
                break;
            case "loc":
                type = LOCATION;
                break;
            case "share":
                type = SHARE;
                break;
            // Any unrecognised type string falls back to the text body, which shows item.content.
            default:
                type = TEXT;
        }

        return type;
    }

    @Override
    public int getRealItemCount() {
        // Counts only the collected items, read from the shared list on each call.
        return items.size();
    }

    /**
     * The holder keeps the common header views plus one body holder, and that body view becomes
     * part of the row for the holder's whole life.
     */
    public static class CollectViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tvHead;
        public RoundImageView ivHead;
        public TextView tvName;
        public TextView tvTime;
        public BaseChildViewHolder vContent;

        /**
         * type must be one of the view-type constants, since ChildViewHolderFactory builds the
         * body from it and onBindRealViewHolder later casts vContent by the same value.
         */
        public CollectViewHolder(Context context, View itemView, int type) {
            super(itemView);
            ivHead = (RoundImageView) itemView.findViewById(R.id.iv_collect_head);
            tvHead = (TextView) itemView.findViewById(R.id.tv_collect_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_collect_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_collect_time);
            rootView = itemView.findViewById(R.id.root_collect);
            vContent = ChildViewHolderFactory.getChileViewHolder(context, type);
            LinearLayout content = (LinearLayout) itemView.findViewById(R.id.ll_collect_content);
            // The body's root view is appended into the content container once, at construction;
            // binding only fills it and never swaps it.
            content.addView(vContent.getRootView());
        }
    }

}
