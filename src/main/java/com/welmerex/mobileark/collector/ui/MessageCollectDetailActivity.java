/*
 * Shows one collected message, either as emoji-converted text or as a voice clip with a play
 * button, a progress bar and an elapsed-time label. The item arrives as a parcelable extra and is
 * read once in onCreate. A voice clip plays from CollectFileManager's local copy, or is downloaded
 * first and then played. Progress is driven by a chain of REFRESH_PROGRESS messages on the
 * activity handler, each re-posting itself every 250 ms while playing is true; currentPlayTime and
 * totalPlayTime are milliseconds shared by the handler and playAudio. Delete removes nothing here:
 * the activity finishes with RESULT_OK and its launch intent, and the caller does the deletion.
 */
package com.welmerex.mobileark.collector.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.collector.util.CollectFileManager;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.ActionSheetDialog;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mplus.R;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.YuntxImUtil;

import java.io.File;

public class MessageCollectDetailActivity extends BaseActivity {

    /**
     * Read from the "ITEM" extra in onCreate; every later step assumes it is non-null and that its
     * type and createTime are set.
     */
    private CollectItem mItem;

    private ImageView ivHead;

    private TextView tvHead;
    private TextView tvContent;

    private TextView tvVoiceTime;
    private ProgressBar pbVoice;

    private ImageView ivPlay;

    /**
     * One player is created per activity and reused for every play through reset in playAudio; it
     * is released only in onDestroy.
     */
    private MediaPlayer mMediaPlayer;


    /**
     * The what value of the progress tick message, used both to post ticks and to cancel pending
     * ones.
     */
    private int REFRESH_PROGRESS = 1;

    /**
     * Keeps the tick chain alive: initHandler re-posts only while this is true, so clearing it
     * stops updates after the next tick.
     */
    private boolean playing = false;

    /**
     * Clip length in milliseconds, from timeLength in seconds; it stays 0 when the item has no
     * length, which also makes the progress bar's max 0.
     */
    private int totalPlayTime = 0;

    /**
     * Elapsed time in milliseconds, estimated by counting ticks rather than read from the player;
     * playAudio resets it to 0.
     */
    private int currentPlayTime = 0;

    @Override
    public void initHandler(Message msg) {
        if (msg.what == REFRESH_PROGRESS) {

            // Clamp so that the last tick, including the one sent on completion, shows the full
            // length instead of overshooting it.
            if (currentPlayTime > totalPlayTime) {
                currentPlayTime = totalPlayTime;
            }

            // Whole seconds padded to two digits: 3250 ms gives 3 and shows 00:03, while 12000 ms
            // shows 00:12.
            int showTime = currentPlayTime / 1000;
            if (showTime < 10) {
                tvVoiceTime.setText("00:0" + showTime);
            } else {
                tvVoiceTime.setText("00:" + showTime);
            }
            pbVoice.setProgress(currentPlayTime);
            // Advances by the same 250 ms as the posting delay, so the estimate keeps pace with
            // real time.
            currentPlayTime += 250;

            if (playing) {
                getmHandler().sendEmptyMessageDelayed(REFRESH_PROGRESS, 250);
            }
        }
    }

    /**
     * Passes the list position along with the item; because delete returns this same intent, the
     * caller gets the position back in onActivityResult.
     */
    public static void startThisForResult(Activity activity, int reqCode, int pos, CollectItem item) {
        Intent intent = new Intent(activity, MessageCollectDetailActivity.class);
        intent.putExtra("position", pos);
        intent.putExtra("ITEM", item);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_message_collect_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItem = getIntent().getParcelableExtra("ITEM");

        mMediaPlayer = new MediaPlayer();


        ivHead = (ImageView) findViewById(R.id.iv_collect_head);
        tvHead = (TextView) findViewById(R.id.tv_collect_head);
        tvContent = (TextView) findViewById(R.id.tv_collect_detail);

        tvVoiceTime = (TextView) findViewById(R.id.tv_collect_detail_time);
        ivPlay = (ImageView) findViewById(R.id.iv_collect_detail_play);
        pbVoice = (ProgressBar) findViewById(R.id.pb_collect_detail);

        showLeftBtnLayout();
        setTitle(R.string.collect_title_detail);
        showThirdBtnLayout(R.drawable.mobark_navback_more);

        // Example: a timeLength of "7" gives 7000, so the bar runs from 0 to 7000 in 250 ms steps;
        // a non-numeric value throws NumberFormatException here.
        if (StringUtil.isNotEmpty(mItem.timeLength)) {
            totalPlayTime = Integer.parseInt(mItem.timeLength) * 1000;
        }
        pbVoice.setMax(totalPlayTime);

        // With a photo path, the avatar image is loaded from the server's files path and the text
        // avatar is hidden; without one, a text avatar is drawn from jianPin and displayName.
        if (StringUtil.isNotEmpty(mItem.photo)) {
            Glide.with(this)
                    .load(GlobalSet.MOSSSL_URL + "/files" + mItem.photo)
                    .error(R.drawable.mobark_img_small_default)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(false)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .crossFade()
                    .into(ivHead);

            ivHead.setVisibility(View.VISIBLE);
            tvHead.setVisibility(View.INVISIBLE);
        } else {

            IMUtil.setIconText(tvHead, mItem.jianPin, mItem.displayName);
            ivHead.setVisibility(View.INVISIBLE);
            tvHead.setVisibility(View.VISIBLE);
        }

        TextView tvName = (TextView) findViewById(R.id.tv_collect_name);
        tvName.setText(mItem.displayName);

        TextView tvTime = (TextView) findViewById(R.id.tv_collect_time);
        // createTime must be a numeric string; it becomes a long, then a date string, is parsed
        // back into a date and is then described for display.
        tvTime.setText(DateUtil.generateTimeDescriptionforimchat(DateUtil
                .parseDate(YuntxImUtil.changeTimeLongToString(Long.parseLong(mItem.createTime)))));

        // The delete option hands the decision back to the caller: it returns RESULT_OK with the
        // launching intent, and the caller uses that intent's position extra to delete the item.
        mobark_img_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ActionSheetDialog actionDialog = new ActionSheetDialog(MessageCollectDetailActivity.this);
                actionDialog.addButton(getResources().getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionDialog.dismiss();

                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
                actionDialog.showAtLocation(tvContent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Text items hide the voice area and show their content with emoji converted; every other
        // type is handled as a voice clip.
        if (mItem.type.equals("txt")) {

            findViewById(R.id.ll_collect_detail).setVisibility(View.GONE);
            tvContent.setText(EmojiConfigUtil.getInstance(this).getEmojiString(mItem.content, 0, 18));
        } else {
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A selected button means playing, so a tap while selected stops the player
                    // and clears playing to end the tick chain.
                    if (ivPlay.isSelected()) {
                        playing = false;
                        mMediaPlayer.stop();
                    } else {
                        File file = CollectFileManager.getInstance(MessageCollectDetailActivity.this).getFile(mItem);
                        // No local copy yet: show the spinner, download, and start playback on the
                        // UI thread once the file is saved.
                        if (file == null) {
                            showProgressBar();
                            CollectFileManager.getInstance(MessageCollectDetailActivity.this).doDownload(mItem, new CollectFileManager.CollectDownloadListener() {
                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onFinish() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressBar();
                                            playAudio(CollectFileManager.getInstance(MessageCollectDetailActivity.this).getFile(mItem));
                                        }
                                    });
                                }

                                @Override
                                public void onFailed() {

                                    // Posted to the UI thread, so this deselection runs after the
                                    // toggle below has already selected the button.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressBar();
                                            showToast(R.string.im_chatmessage_filedownloadfail);
                                            ivPlay.setSelected(false);
                                        }
                                    });
                                }
                            });
                        } else {
                            playAudio(file);
                        }
                    }
                    // Runs after every branch, so the button shows the playing state during a
                    // download; the failure paths undo it later.
                    ivPlay.setSelected(!ivPlay.isSelected());
                }
            });
        }
    }

    /**
     * Starts a clip from the beginning and restarts the tick chain; it is called from the tap
     * handler or after a download finishes.
     */
    private void playAudio(File file) {

        playing = true;
        currentPlayTime = 0;
        try {
            // reset returns the reused player to its idle state, so a new data source can be set
            // after an earlier play or stop.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(file.getPath());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A final tick so the label and bar reach the full length; playing is then
                    // cleared so that tick does not re-post.
                    getmHandler().sendEmptyMessage(REFRESH_PROGRESS);
                    playing = false;
                    ivPlay.setSelected(false);
                }
            });


            // Cancels any pending tick first, so repeated plays never run two chains at once,
            // which would advance the time twice as fast.
            getmHandler().removeMessages(REFRESH_PROGRESS);
            getmHandler().sendEmptyMessageDelayed(REFRESH_PROGRESS, 250);

        } catch (Exception e) {
            playing = false;
            // Posted so it runs after the tap handler's toggle.
            ivPlay.post(new Runnable() {
                @Override
                public void run() {
                    ivPlay.setSelected(false);
                }
            });
            showToast(R.string.collect_play_failed);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only an active clip is stopped; playing and the button are reset so the ticks stop and a
        // later tap starts a fresh play.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            playing = false;
            ivPlay.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaPlayer.release();
    }
}
