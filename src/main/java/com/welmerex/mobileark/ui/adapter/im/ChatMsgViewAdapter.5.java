package com.welmerex.mobileark.ui.adapter.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.welmerex.Logger.Log;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.imout.FhimMessageToOut;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mediaselector.util.BitmapCache;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.activity.selector.FileHelper;
import com.welmerex.mplus.R;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Binds the right- and left-aligned chat rows for shares, videos and emojis. Views come from a
 * recycled ViewHolder, so each bind must set every visibility and image it relies on, or the
 * previous row's state shows through.
 */
public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg> implements SensorEventListener {
    private Context context;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsShareImage;

    private int mImageWidth;
    private String mGroupId;
    public BitmapCache mBitmapCache;

    /**
     * Keyed by message id and static, so every adapter instance shares it. bindVideoLeft reads it
     * to decide whether a received video shows its play button.
     */
    public static HashMap<String, Boolean> isPlayVideo = new HashMap<String, Boolean>();
    /**
     * Also keyed by message id; in this file it is only read for logging.
     */
    public static HashMap<String, Boolean> isPlaying = new HashMap<String, Boolean>();

    /**
     * Resend is ignored whenever isNotSupportClick() reports true.
     */
    private class OnResendClickListener implements View.OnClickListener {
        private YuntxBaseMsg mItem;

        public OnResendClickListener(YuntxBaseMsg item) {
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            if (!isNotSupportClick()) {
                resendMessage(mItem);
            }
        }
    }

    /**
     * Hands the raw userdata JSON string on unparsed; the holder and item are passed to
     * isNotSupportClick so it can judge this row.
     */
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
                FhimMessageToOut.onClickAllShare(mContext, mItem.getUserdata());
            }
        }
    }

    private void bindAllShareRight(final ViewHolder holder, YuntxBaseMsg item) {
        LinearLayout llShare = holder.getView(R.id.ll_message_allshare);
        ImageView ivPreview = holder.getView(R.id.iv_message_preview);
        TextView tvShareName = holder.getView(R.id.tv_message_share_name);
        TextView tvShareContent = holder.getView(R.id.tv_message_share_content);
        TextView tvShareFrom = holder.getView(R.id.tv_message_share_from);
        TextView tvShareType = holder.getView(R.id.tv_message_share_type);
        TextView tvRead = holder.getView(R.id.tv_message_read);
        ImageView ivFail = holder.getView(R.id.iv_message_fail);

        String imageUrl = "";
        String shareName = "";
        String shareContent = "";
        String shareUsernName = "";
        String shareAppName = "";
        // All five keys are required. getString throws on the first missing one, which leaves the
        // fields read before it filled and the rest "". Empty userdata leaves every field "", so
        // no image branch below matches.
        try {

            if (!TextUtils.isEmpty(item.getUserdata())) {
                JSONObject jsonObject = new JSONObject(item.getUserdata());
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


        // "http" also covers "https". "app_local:" does not start with "local", so the two later
        // branches never overlap.
        if (imageUrl.startsWith("http")) {

            mImageLoader.fhIMDisplayImage(imageUrl, ivPreview, mOptionsShareImage);

        } else if (imageUrl.startsWith("local")) {
            // substring(6) drops the first six characters, "local" plus one separator, and any
            // extension is stripped. For example, "local:abc.png" gives "abc".
            ivPreview.setImageResource(Utils.getImageResource(
                    imageUrl.contains(".") ? imageUrl.substring(6, imageUrl.lastIndexOf(".")) : imageUrl.substring(6, imageUrl.length())));

        } else if (imageUrl.startsWith("app_local:")) {
            String mamimageurl = AppUtils.getAppImageAbsolutePath(imageUrl);
            if (StringUtil.isNotEmpty(mamimageurl)) {
                mamimageurl = "file://" + mamimageurl;
                mImageLoader.displayImage(mamimageurl, ivPreview, mOptionsShareImage);

            }
        }

        tvShareName.setText(shareName);
        // Fake bold is set on the title view's own paint, so only this text is affected.
        TextPaint paint = tvShareName.getPaint();
        paint.setFakeBoldText(true);
        if (TextUtils.isEmpty(shareContent)) {
            tvShareContent.setVisibility(View.GONE);
        } else {
            tvShareContent.setVisibility(View.VISIBLE);
            tvShareContent.setText(shareContent);
        }
        tvShareFrom.setText(shareUsernName);
        tvShareType.setText(shareAppName);


        // State -1 marks a failed send. The icon shown here also carries the resend listener set
        // at the end.
        if (item.getMessagestate() == -1) {
            ivFail.setVisibility(View.VISIBLE);
        } else {
            ivFail.setVisibility(View.GONE);
        }
        // Read status is shown only when mGroupId is empty.
        if(item != null && TextUtils.isEmpty(mGroupId)){
            setMessageRead(tvRead, item.getOtherIsRead(),item);
        }



        llShare.setOnClickListener(new OnAllShareClickListener(item, holder));
        llShare.setOnLongClickListener(new OnAllShareRightLongClickListener(item, holder));
        ivFail.setOnClickListener(new OnResendClickListener(item));
    }

    /**
     * Defaults to progress visible and play hidden, and state 0 or 2 flips that. The listeners and
     * state handling run only when a thumbnail path exists. The resend listener is set either way.
     */
    private void bindVideoRight(ViewHolder holder, YuntxBaseMsg item) {
        LinearLayout ll_message_content = (LinearLayout) holder.getView(R.id.ll_message_content);
        RelativeLayout ll_message_short_view = (RelativeLayout) holder.getView(R.id.ll_message_short_view);
        ImageView video_img = (ImageView) holder.getView(R.id.video_img);
        Button mobark_playVideo = (Button) holder.getView(R.id.mobark_playVideo);
        RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder.getView(R.id.mobark_short_video_progress);
        RelativeLayout mobark_video_play_lay = (RelativeLayout) holder.getView(R.id.mobark_video_play_lay);
        VideoView mobark_video_view = (VideoView) holder.getView(R.id.mobark_video_view);
        ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
        TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);


        mobark_short_video_progress.setVisibility(View.VISIBLE);
        mobark_playVideo.setVisibility(View.GONE);

        String shortViewPath = item.getLocalpath();


        String thumbnailPath = item.getThumbnaillocalpath();


        if (!TextUtils.isEmpty(thumbnailPath)) {
            String path = thumbnailPath;

            // decodeFile returns null for a missing or undecodable file; the view then keeps
            // whatever image it already had.
            Bitmap bmpout= BitmapFactory.decodeFile(path);
            if(bmpout!=null){
                video_img.setImageBitmap(bmpout);
            }

            mobark_playVideo.setOnClickListener(new OnVideoRightClickListener(video_img, item, mobark_short_video_progress, mobark_playVideo, ll_message_short_view, mobark_video_play_lay, mobark_video_view, shortViewPath, holder));
            ll_message_short_view.setOnLongClickListener(new OnVideoRightLongClickListener(ll_message_content, item, holder));

            if (item.getMessagestate() == 0 || item.getMessagestate() == 2) {
                mobark_short_video_progress.setVisibility(View.GONE);
                mobark_video_play_lay.setVisibility(View.GONE);
                mobark_playVideo.setVisibility(View.VISIBLE);
                mobark_short_video_progress.setVisibility(View.GONE);
                ll_message_short_view.setVisibility(View.VISIBLE);
            }

            if(item != null && TextUtils.isEmpty(mGroupId)){
                setMessageRead(tvRead, item.getOtherIsRead(),item);
            }


            if (item.getMessagestate() == -1) {
                ivFail.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE in the other binders, keeps the icon's space in the
                // layout.
                ivFail.setVisibility(View.INVISIBLE);
            }

        }


        ivFail.setOnClickListener(new OnResendClickListener(item));
    }

    /**
     * Both play and progress start visible. The download check runs after the state check, so an
     * active download (status 1) always wins and shows progress.
     */
    private void bindBigVideoRight(ViewHolder holder, YuntxBaseMsg item) {
        LinearLayout ll_message_content = (LinearLayout) holder.getView(R.id.ll_message_content);
        RelativeLayout ll_message_short_view = (RelativeLayout) holder.getView(R.id.ll_message_short_view);
        Button mobark_playVideo = (Button) holder.getView(R.id.mobark_playVideo);
        RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder.getView(R.id.mobark_short_video_progress);
        TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);


        mobark_short_video_progress.setVisibility(View.VISIBLE);
        mobark_playVideo.setVisibility(View.VISIBLE);

        mobark_playVideo.setOnClickListener(new OnBigVideoClickListener(item, mobark_short_video_progress, mobark_playVideo, holder));
        ll_message_short_view.setOnLongClickListener(new OnVideoRightLongClickListener(ll_message_content, item, holder));


        if (item.getMessagestate() == 0) {
            mobark_short_video_progress.setVisibility(View.GONE);
            ll_message_short_view.setVisibility(View.VISIBLE);
            mobark_playVideo.setVisibility(View.VISIBLE);
        }
        if (item.getMediadownloadstatus() == 1) {
            mobark_playVideo.setVisibility(View.GONE);
            mobark_short_video_progress.setVisibility(View.VISIBLE);
            // Progress is truncated to an int before display.
            mobark_short_video_progress.setProgress((int) item.getProgress());
        }
        if(item != null && TextUtils.isEmpty(mGroupId)){
            setMessageRead(tvRead, item.getOtherIsRead(),item);
        }


        ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);

        if (item.getMessagestate() == -1) {
            ivFail.setVisibility(View.VISIBLE);
        } else {
            ivFail.setVisibility(View.GONE);
        }

        bindVideoImage(holder, item);
        ivFail.setOnClickListener(new OnResendClickListener(item));
    }

    /**
     * The checks are ordered so later ones override earlier ones. bindEmojiSelfImage runs last and
     * has the final say over the download button.
     */
    private void bindEmojiSelfRight(ViewHolder holder, YuntxBaseMsg item) {
        RelativeLayout ll_message_short_view = (RelativeLayout) holder.getView(R.id.ll_message_emoji_view);
        Button mobark_downEmoji = (Button) holder.getView(R.id.mobark_downEmoji);
        RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder.getView(R.id.mobark_short_video_progress);
        TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);


        mobark_short_video_progress.setVisibility(View.VISIBLE);
        mobark_downEmoji.setVisibility(View.VISIBLE);

        mobark_downEmoji.setOnClickListener(new OnEmojiSelfClickListener(item, mobark_short_video_progress, mobark_downEmoji, holder));
        ll_message_short_view.setOnClickListener(new OnEmojiSelfClickListener(item, mobark_short_video_progress, mobark_downEmoji, holder));
        ll_message_short_view.setOnLongClickListener(new OnEmojiSelfRightLongClickListener(item, holder));


        if (item.getMessagestate() == 0 || item.getMessagestate() == 2) {
            if (new File(item.getLocalpath()).exists() && (new File(item.getLocalpath()).length() > 0)) {
                mobark_downEmoji.setVisibility(View.GONE);
                mobark_short_video_progress.setVisibility(View.GONE);
            }

            // In state 0 or 2 the progress ring is hidden whether or not the file is present.
            mobark_short_video_progress.setVisibility(View.GONE);
            ll_message_short_view.setVisibility(View.VISIBLE);
            // With no local file, the download button stays only if a saved first frame exists.
            if (!new File(item.getLocalpath()).exists()) {
                IMCommNormalMessage msg = new IMCommNormalMessage();
                msg.content = item.getRemotepath();
                ImageContent file = ContentParser.getImage(msg);
                // no local file and no saved first frame either: hide the download button
                if (!new File(IMUtil.getGifFirstFrameSavePath(item.getSessionid(), file.filename)).exists()) {
                    mobark_downEmoji.setVisibility(View.GONE);
                }
            }

        }

        // An active download overrides the state-based visibility above.
        if (item.getMediadownloadstatus() == 1) {
            mobark_downEmoji.setVisibility(View.GONE);
            mobark_short_video_progress.setVisibility(View.VISIBLE);
            mobark_short_video_progress.setProgress((int) item.getProgress());
        }

        if(item != null && TextUtils.isEmpty(mGroupId)){
            setMessageRead(tvRead, item.getOtherIsRead(),item);
        }


        ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);

        if (item.getMessagestate() == -1) {
            ivFail.setVisibility(View.VISIBLE);
        } else {
            ivFail.setVisibility(View.GONE);
        }
        ivFail.setOnClickListener(new OnResendClickListener(item));
        bindEmojiSelfImage(holder, item, mobark_downEmoji);
    }

    /**
     * Scales the thumbnail so its longer side equals mImageWidth, using integer division. With
     * mImageWidth 300, a 640x480 frame becomes 300x225, and 480x640 becomes 225x300.
     */
    @SuppressLint("NewApi")
    private void bindVideoImage(ViewHolder holder, YuntxBaseMsg item) {
        int width = 250;
        int height = 200;
        ImageView video_img = (ImageView) holder.getView(R.id.video_img);
        video_img.setVisibility(View.VISIBLE);
        String thumbnailPath = item.getThumbnaillocalpath();
        Bitmap bitmap = null;

        // Only an existing file is decoded; otherwise the placeholder branch runs.
        if (new File(thumbnailPath).exists()) {
            bitmap = BitmapFactory.decodeFile(thumbnailPath);
        }

        if (bitmap != null) {
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) video_img.getLayoutParams();
                param.width = mImageWidth;
                param.height = mImageWidth * bitmap.getHeight() / bitmap.getWidth();
                width = mImageWidth;
                height = mImageWidth * bitmap.getHeight() / bitmap.getWidth();
                video_img.setLayoutParams(param);
            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) video_img.getLayoutParams();
                param.height = mImageWidth;
                param.width = mImageWidth * bitmap.getWidth() / bitmap.getHeight();
                height = mImageWidth;
                width = mImageWidth * bitmap.getWidth() / bitmap.getHeight();
                video_img.setLayoutParams(param);
            }

            if (bitmap != null) {
                video_img.setImageBitmap(bitmap);
            }

        } else {
            // With no bitmap the image wraps its placeholder, while the overlay below keeps the
            // 250x200 defaults.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) video_img.getLayoutParams();
            param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            video_img.setLayoutParams(param);

            // Download status -1 shows the failed image; any other status shows the loading image.
            if (item.getMediadownloadstatus() == -1) {
                video_img.setImageResource(R.drawable.mobark_info_picturefailed);
            } else {
                video_img.setImageResource(R.drawable.mobark_info_pictureloading);
            }
        }
        // The size-and-duration overlay is sized to match the image it covers.
        LinearLayout ll_fileandtimesize = (LinearLayout) holder.getView(R.id.ll_fileandtimesize);
        RelativeLayout.LayoutParams paramll = (RelativeLayout.LayoutParams) ll_fileandtimesize.getLayoutParams();
        paramll.width = width;
        paramll.height = height;
        ll_fileandtimesize.setLayoutParams(paramll);

        TextView fileSize = (TextView) holder.getView(R.id.tv_video_filesize);
        TextView TimeLength = (TextView) holder.getView(R.id.tv_video_time);
        // filelength must be a decimal string, because parseLong throws otherwise.
        fileSize.setText(FileHelper.FormetVideoFileSize(Long.parseLong(item.getFilelength())));
        TimeLength.setText(DateUtil.timeFormat(item.getDuration()));
        if (!TextUtils.isEmpty(thumbnailPath)) {
        }


    }

    /**
     * Size comes from the ImageContent parsed from remotepath, not from the local file. The longer
     * side is scaled to mImageWidth, as in bindVideoImage.
     */
    @SuppressLint("NewApi")
    private void bindEmojiSelfImage(ViewHolder holder, YuntxBaseMsg item, Button mobark_downEmoji) {
        int width = 250;
        int height = 200;
        IMCommNormalMessage msg = new IMCommNormalMessage();
        msg.content = item.getRemotepath();
        ImageContent file = ContentParser.getImage(msg);
        GifImageView emoji_img = (GifImageView) holder.getView(R.id.emoji_img);
        emoji_img.setVisibility(View.VISIBLE);

        // Clears the bitmap, background and drawable left over from a recycled row before a new
        // image is set.
        emoji_img.setImageBitmap(null);
        emoji_img.setBackground(null);
        emoji_img.setImageDrawable(null);

        if (file.width >= file.height) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) emoji_img.getLayoutParams();
            param.width = mImageWidth;
            param.height = mImageWidth * file.height / file.width;

            width = mImageWidth;
            height = mImageWidth * file.height / file.width;
            emoji_img.setLayoutParams(param);
        } else if (file.width < file.height) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) emoji_img.getLayoutParams();
            param.height = mImageWidth;
            param.width = mImageWidth * file.width / file.height;

            height = mImageWidth;
            width = mImageWidth * file.width / file.height;
            emoji_img.setLayoutParams(param);
        }
        // show the full emoji if downloaded, otherwise its saved first frame, otherwise a placeholder
        if (new File(item.getLocalpath()).exists() && (new File(item.getLocalpath()).length() > 0)) {
            String path = item.getLocalpath();
            Uri uri = Uri.fromFile(new File(path));
            emoji_img.setImageURI(uri);
            mobark_downEmoji.setVisibility(View.GONE);
        } else if (new File(IMUtil.getGifFirstFrameSavePath(item.getSessionid(), file.filename)).exists() && (new File(IMUtil.getGifFirstFrameSavePath(item.getSessionid(), file.filename)).length() > 0)) {
            String path = IMUtil.getGifFirstFrameSavePath(item.getSessionid(), file.filename);
            Uri uri = Uri.fromFile(new File(path));
            emoji_img.setImageURI(uri);
        } else {
            if (item.getMediadownloadstatus() == -1) {
                emoji_img.setBackgroundResource(R.drawable.mobark_info_picturefailed);
                emoji_img.setImageResource(R.drawable.mobark_info_picturefailed);
            }

            // This check runs after the -1 check and decides the final image. Status 2 shows the
            // failed image; otherwise the loading image shows and the button becomes invisible.
            if (item.getMediadownloadstatus() == 2) {
                emoji_img.setBackgroundResource(R.drawable.mobark_info_picturefailed);
                emoji_img.setImageResource(R.drawable.mobark_info_picturefailed);
            } else {
                emoji_img.setBackgroundResource(R.drawable.mobark_info_pictureloading);
                emoji_img.setImageResource(R.drawable.mobark_info_pictureloading);
                mobark_downEmoji.setVisibility(View.INVISIBLE);
            }
        }

        LinearLayout ll_fileandtimesize = (LinearLayout) holder.getView(R.id.ll_fileandtimesize);
        RelativeLayout.LayoutParams paramll = (RelativeLayout.LayoutParams) ll_fileandtimesize.getLayoutParams();
        paramll.width = width;
        paramll.height = height;
        ll_fileandtimesize.setLayoutParams(paramll);
        TextView fileSize = (TextView) holder.getView(R.id.tv_emoji_filesize);
        // Once downloaded, the size text is set but hidden. When not downloaded, it is shown only
        // at 500 * 1024 = 512000 bytes or more. Below that threshold, visibility is left as the
        // recycled view had it.
        if (new File(item.getLocalpath()).exists() && (new File(item.getLocalpath()).length() > 0)) {
            fileSize.setVisibility(View.INVISIBLE);
            fileSize.setText(FileHelper.FormetFileSize(Long.parseLong(item.getFilelength())));
        } else if (Long.parseLong(item.getFilelength()) >= 500 * 1024) {
            fileSize.setVisibility(View.VISIBLE);
            fileSize.setText(FileHelper.FormetFileSize(Long.parseLong(item.getFilelength())));
        }
    }

    /**
     * Built-in emojis use a fixed square of half mImageWidth, for example 150x150 when mImageWidth
     * is 300.
     */
    @SuppressLint("NewApi")
    private void bindEmojiFhImage(ViewHolder holder, YuntxBaseMsg item) {
        int halfWidth = mImageWidth * 1 / 2;
        int halfHeight = mImageWidth * 1 / 2;
        IMCommNormalMessage msg = new IMCommNormalMessage();
        msg.content = item.getRemotepath();
        ImageContent file = ContentParser.getImage(msg);
        GifImageView emoji_img = (GifImageView) holder.getView(R.id.emoji_img);
        emoji_img.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) emoji_img.getLayoutParams();
        param.width = mImageWidth * 1 / 2;
        param.height = mImageWidth * 1 / 2;

        emoji_img.setLayoutParams(param);
        // built-in emoji drawables are named "<emojicode>android"
        int resourcesId = context.getResources().getIdentifier(file.emojicode + "android", "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        emoji_img.setImageResource(resourcesId);
    }

    /**
     * The thumbnail loads through mBitmapCache, and the callback skips null bitmaps or views.
     * Listeners and play-state handling apply only when a thumbnail path exists.
     */
    private void bindVideoLeft(ViewHolder holder, YuntxBaseMsg item) {
        RelativeLayout ll_message_short_view = (RelativeLayout) holder.getView(R.id.ll_message_short_view);
        ImageView video_img = (ImageView) holder.getView(R.id.video_img);
        Button mobark_playVideo = (Button) holder.getView(R.id.mobark_playVideo);
        RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder.getView(R.id.mobark_short_video_progress);
        VideoView mobark_video_view = (VideoView) holder.getView(R.id.mobark_video_view);
        RelativeLayout mobark_video_play_lay = (RelativeLayout) holder.getView(R.id.mobark_video_play_lay);

        String shortViewPath = item.getLocalpath();

        final String thumbnailPath = item.getThumbnaillocalpath();
        if (!TextUtils.isEmpty(thumbnailPath)) {

            mBitmapCache.displayBmp(video_img, thumbnailPath, new BitmapCache.ImageCallback() {

                @Override
                public void imageLoad(boolean success, ImageView imageView, Bitmap bitmap, Object... params) {
                    if (bitmap != null && imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });


            mobark_playVideo.setOnClickListener(new OnVideoLeftClickListener(video_img, item, mobark_short_video_progress, mobark_playVideo, ll_message_short_view, mobark_video_play_lay, mobark_video_view, shortViewPath, holder));
            ll_message_short_view.setOnLongClickListener(new OnVideoLeftLongClickListener(item, holder));

            if (item.getMessagestate() == 2) {
                Log.e("isPlaying", "item.getMessageid()==:" + item.getMessageid() + "isPlaying===:" + String.valueOf(isPlaying.get(item.getMessageid())));
                // containsKey comes first because get on an absent id returns null, and unboxing
                // null would throw.
                if (isPlayVideo.containsKey(item.getMessageid())) {
                    if (isPlayVideo.get(item.getMessageid())) {
                        mobark_short_video_progress.setVisibility(View.GONE);
                        mobark_playVideo.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
