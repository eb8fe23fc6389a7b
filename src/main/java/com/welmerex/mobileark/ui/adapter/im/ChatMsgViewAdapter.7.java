package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.util.ImActivitUtil;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mcm.DocBiz;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.activity.im.IMEnlargeActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.widget.ChatPopup;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.MyURLSpan;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Chat list adapter that binds each message kind into its row and plays voice clips, keeping at
 * most one clip's animation tied to the row now showing that clip.
 */
public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg> implements
    SensorEventListener {
  public static HashMap<String, Boolean> isPlaying = new HashMap<String, Boolean>();
  
  private MediaPlayer mMediaPlayer;

  private static MediaPlayer mMediaPlayer1 = new MediaPlayer();
  private String mGroupId;
  private MessageChatActivity mActivity;
  private Context context;

  private HashMap<String, SpannableString> mEmojiTextMap;

  private int mAudioMinWidth;
  private int mAudioMaxWidth;

  private ViewHolder reViewHolder = null;
  private boolean isme = false;

  private volatile HashMap<String, AnimationDrawable> mAudioAnimMap;

  private String mPlayingPath = "";
  private ChatPopup mChatPopup;

  private class OnShareLeftClickListener implements View.OnClickListener {
    private Context mContext;
    private String mUrl;
    private String mFrom;
    ViewHolder mHolder;
    YuntxBaseMsg mItem;

    public OnShareLeftClickListener(Context context, String url, String from,
      ViewHolder holder, YuntxBaseMsg item) {
      mContext = context;
      mUrl = url;
      mFrom = from;
      mHolder = holder;
      mItem = item;
    }

    @Override
    public void onClick(View v) {

      if (isNotSupportClick(mHolder, mItem))
        return;

      DocBiz.forwardShareDetailActivity(mContext, mFragment,
        mUrl, mFrom);
    }
  }

  private void bindText(ViewHolder h, YuntxBaseMsg item) {

    LinearLayout layout = (LinearLayout) h.getView(R.id.ll_content);

    if (!item.getFrom().equals(GlobalConfig.im_account)) {
      RelativeLayout rl_right_empty = (RelativeLayout) h.getView(R.id.rl_right_empty);
      setMoveMoreChoseView(rl_right_empty);
    }

    TextView tvText = (TextView) h.getView(R.id.tv_message_text);
    if (tvText != null) {
      tvText.setMovementMethod(LinkMovementMethod.getInstance());

      SpannableString spannableString;
      if (item.getText() != null && item.getText().contains("[")
          && !item.getText().equals(Utils.getString(R.string.im_encrypt_message_failed))) {
        // Emoji spans are cached by message id, so each message is parsed once; a text that
        // changes under the same id keeps its old spans.
        if (mEmojiTextMap.containsKey(item.getMessageid())) {
          spannableString = mEmojiTextMap.get(item.getMessageid());
        }
        else {
          spannableString = EmojiConfigUtil.getInstance(mContext).getEmojiString(
            item.getText().endsWith("\n") ? item.getText().substring(0,
              item.getText().length() - 1) : item.getText(), 0, 22);
          mEmojiTextMap.put(item.getMessageid(), spannableString);
        }
        tvText.setText(spannableString);
      }
      else {
        tvText.setText(item.getText().endsWith("\n") ? item.getText().substring(0,
          item.getText().length() - 1) : item.getText());
      }

      // Matches 11-digit numbers, 7–8 digit numbers, the listed short service numbers, and
      // area-code forms with an optional extension, such as 010-12345678-123.
      String regex =
          "(([0-9]{11})|(([0-9]{7,8})|10086|10010|10000|95566|95533|95599|95588|([0-9]{4}|[0-9]{3})-([0-9]{7,8})|([0-9]{4}|[0-9]{3})-([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})|([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})))";
      Pattern p = Pattern.compile(regex);
      Linkify.addLinks(tvText, Linkify.WEB_URLS);
      // The empty scheme makes each phone match a URLSpan whose URL is the bare digits.
      Linkify.addLinks(tvText, p, "");

      CharSequence text = tvText.getText();

      if (text instanceof Spannable) {
        int end = text.length();
        Spannable sp = (Spannable) tvText.getText();
        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
        // Every URLSpan, web or phone, is copied at the same start and end as a MyURLSpan, so taps
        // go through the chat popup instead of the default link action.
        spannableString = new SpannableString(text);
        for (int i = 0; i < urls.length; i++) {
          MyURLSpan myURLSpan = new MyURLSpan(urls[i].getURL(), mChatPopup, mContext);
          spannableString.setSpan(myURLSpan, sp.getSpanStart(urls[i]),
            sp.getSpanEnd(urls[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Text is only replaced when at least one link was found, so plain messages keep the text
        // set above.
        if (urls.length > 0)
          tvText.setText(spannableString);
      }
    }
  }

  private void bindReplyText(ViewHolder h, YuntxBaseMsg item) {

    TextView tvText = (TextView) h.getView(R.id.tv_message_reply_content);
    String replyCn = YuntxImUtil.getReplyContnet(item.getUserdata());

    if (replyCn != null && replyCn.contains("[")
        && !replyCn.equals(Utils.getString(R.string.im_encrypt_message_failed))) {
      EmojiConfigUtil emojiUtil = EmojiConfigUtil.getInstance(mContext);
      replyCn =
          (replyCn.endsWith("\n") ? replyCn.substring(0, replyCn.length() - 1) : replyCn);

      // Reply previews are parsed on every bind and, unlike message text, are not cached.
      SpannableString spannableString = emojiUtil.getEmojiString(replyCn, 0, 22);
      tvText.setText(spannableString);
    }
    else {
      tvText.setText(replyCn.endsWith("\n") ? replyCn.substring(0, replyCn.length() - 1)
        : replyCn);
    }
  }

  private void bindVoiceAndVideoCallText(ViewHolder h, YuntxBaseMsg item) {

    LinearLayout layout = (LinearLayout) h.getView(R.id.ll_content);

    if (!item.getFrom().equals(GlobalConfig.im_account)) {
      RelativeLayout rl_right_empty = (RelativeLayout) h.getView(R.id.rl_right_empty);
      setMoveMoreChoseView(rl_right_empty);
    }

    ProgressBar pbLoading = (ProgressBar) h.getView(R.id.pb_message_loading);
    ImageView ivFail = (ImageView) h.getView(R.id.iv_message_fail);
    if (pbLoading != null) {
      pbLoading.setVisibility(View.GONE);
    }
    if (ivFail != null) {
      ivFail.setVisibility(View.GONE);
    }

    TextView tvText = (TextView) h.getView(R.id.tv_message_text);
    // Body type 23 is shown as a voice call and every other type as a video call; sending state
    // never applies, so the spinner and failure icon are hidden.
    if (item.getMessagebodytype() == 23) {
      ImActivitUtil.showVoipVoiceMessage(mContext, tvText, item.getRemotepath(),
        item.getFrom().equals(
          IMUtil.getMineLoginName()));
    } else {
      ImActivitUtil.showVoipVideoMessage(mContext, tvText, item.getRemotepath(),
        item.getFrom().equals(
          IMUtil.getMineLoginName()));
    }
  }

  private void bindShareLeft(ViewHolder h, YuntxBaseMsg item) {
    bindShare(h, item, false);

  }

  private void bindShareRight(ViewHolder h, YuntxBaseMsg item) {
    bindShare(h, item, true);

  }

  private void bindShare(ViewHolder h, YuntxBaseMsg item, boolean isRight) {
    RelativeLayout rlShare = (RelativeLayout) h.getView(R.id.rl_message_share);
    TextView tvName = (TextView) h.getView(R.id.tv_message_share_name);
    TextView tvSource = (TextView) h.getView(R.id.tv_message_share_source);

    // 文件信息
    Map<String, String> fileInfo = IMUtil.getSharedFile(item.getText());
    tvName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    tvName.setText(fileInfo.get("fileName"));
    tvSource.setText(Utils.getString(R.string.im_chatmessage_sharefrom)
        + fileInfo.get("fileFrom") + Utils.getString(R.string.im_chatmessage_sshare)
        + (org.apache.commons.lang.StringUtils.isNotEmpty(fileInfo.get("filePassword")) ? "\n"
            + Utils.getString(R.string.im_chatmessage_ssharepassword)
            + fileInfo.get("filePassword") : ""));

    if (isRight) {
      TextView tvRead = (TextView) h.getView(R.id.tv_message_read);
      if (item != null && TextUtils.isEmpty(mGroupId)) {
        setMessageRead(tvRead, item.getOtherIsRead(), item);
      }

      ImageView ivFail = (ImageView) h.getView(R.id.iv_message_fail);
      // A message state of -1 marks a failed send and shows the failure icon.
      if (item.getMessagestate() == -1) {// 消息发送失败
        ivFail.setVisibility(View.VISIBLE);
      }
      else {
        ivFail.setVisibility(View.GONE);
      }
    }
    // 文本内容点击
    rlShare.setOnClickListener(new OnShareLeftClickListener(mContext, fileInfo
      .get("fileUrl"), fileInfo.get("fileFrom"), h, item));
    rlShare.setOnLongClickListener(new OnShareLeftLongClickListener(item, h, isRight));
  }

  private void bindRevokeSelf(ViewHolder holder, YuntxBaseMsg item) {
  }

  // audioTime ends with the seconds mark, which is cut off before parsing
  public int getAudioBlockSize(String audioTime, Context mContext2) {
    int audiosize;

    if (audioTime != null) {
      int iduration =
          Utils.parseToInt(audioTime.substring(0, audioTime.length() - 1), 0);
      if (iduration == 0) {
        iduration = 1;
      }
      // Under 10 seconds the width grows by 1/20 of the range per second; with min 60 and max 200,
      // 5 seconds gives 140*5/20+60 = 95.
      if (iduration < 10) {
        audiosize =
            (mAudioMaxWidth - mAudioMinWidth) * iduration / 20
                + mAudioMinWidth;
      } else {
        // From 10 seconds on, growth slows to 1/104 of the range per second: 10 seconds gives
        // 52*140/104+60 = 130, and 62 seconds gives exactly mAudioMaxWidth.
        audiosize =
            (iduration - 10 + 52) * (mAudioMaxWidth - mAudioMinWidth)
                / 104
                + mAudioMinWidth;
      }

    }
    else {
      audiosize = mAudioMinWidth;
    }
    return audiosize;
  }

  private void handleAudioPlay(final ViewHolder holder,
    final YuntxBaseMsg notice, final boolean isMine) {
    ViewGroup llAudio;
    if (isMine) {
      llAudio = (RelativeLayout) holder.getView(R.id.ll_message_audio);
    }
    else {
      llAudio = (LinearLayout) holder.getView(R.id.ll_message_audio);
    }

    final ImageView ivUnread =
        (ImageView) holder.getView(R.id.iv_message_unread);
    final View vPlay = holder.getView(R.id.v_message_play);

    if ("".equals(mPlayingPath)) {
      stopVoicePlayAnim(mPlayingPath);
    }

    // Rows are recycled, so when a row is rebound to the clip that is playing, the old animation
    // is stopped and a new one is started on this row's view.
    if (!"".equals(mPlayingPath) && reViewHolder != null && notice != null
        && mPlayingPath.equals(notice.getLocalpath())) {
      stopVoicePlayAnim(mPlayingPath);
      reViewHolder = holder;
      vPlay.setBackgroundResource(isMine ? R.anim.mobark_tt_voice_play_mine : R.anim.mobark_tt_voice_play_other);
      AnimationDrawable animationDrawable =
          (AnimationDrawable) vPlay.getBackground();
      mAudioAnimMap.put(mPlayingPath, animationDrawable);
      animationDrawable.start();
    }

    llAudio.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {

        if (isNotSupportClick(holder, notice))
          return;
    	  requestAudioFocus();
    	  initAudioModel();
        reViewHolder = holder;
        isme = isMine;
        
        if (!isMine && !YuntxImUtil.isGroupMessage(notice.getSessionid())) {
          FhimUtils.sendOtherMessagereadNow("" + notice.getSessionid(),
            "" + notice.getMessageid(), 0);
        }

        // The previous clip's animation is stopped before anything else, so a second tap on the
        // same clip leaves it stopped.
        stopVoicePlayAnim(mPlayingPath);
        if (notice.getIsplay() == 0) {
          YuntxMsgManger.getInstance(mContext).updateMsgAudioIsPaly(
            notice.getMessageid(), 1, 0, null);
          ivUnread.setVisibility(android.view.View.GONE);
          notice.setIsplay(1);
        }
        final String pathextra = notice.getLocalpath();
        File file = new File(pathextra);
        if (!file.exists())
          return;

        try {
          final String path = pathextra;
          // Tapping the clip that is playing stops it and clears mPlayingPath; tapping a different
          // clip stops the current one and falls through to start the new one.
          if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            resetAudioMode();
            if (path.equals(mPlayingPath)) {
              mPlayingPath = "";
              return;
            }
          }

          if (mMediaPlayer1.isPlaying()) {
            mMediaPlayer1.stop();
            resetAudioMode();
            if (path.equals(mPlayingPath)) {
              mPlayingPath = "";
              return;
            }
          }
          // A zero-length clip uses the same seconds-mark format as getAudioBlockSize and is never
          // played.
          if (notice.getDuration().equals("0\"")) {
        	  mPlayingPath = "";
          }
          else if (!new File(pathextra).exists()) {
        	  mPlayingPath = "";
          }
          else {
        	  registerSensor();
            vPlay.setBackgroundResource(isMine ? R.anim.mobark_tt_voice_play_mine : R.anim.mobark_tt_voice_play_other);
            final AnimationDrawable animationDrawable = (AnimationDrawable) vPlay.getBackground();
            // The animation is registered under the path before playback starts, so
            // stopVoicePlayAnim(path) can reach it from the completion listener or from a rebind.
            mAudioAnimMap.put(path, animationDrawable);
            mPlayingPath = path;
            animationDrawable.start();
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

              @Override
              public void onCompletion(MediaPlayer arg0) {
                mPlayingPath = "";
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
                stopVoicePlayAnim(path);
                mAudioAnimMap.remove(path);
                resetAudioMode();
              }
            });
          }

        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }
 

  /**
   * Empty or unknown paths do nothing; frame 0 is selected so the icon rests on its first frame,
   * and the entry is removed so the map holds only running animations.
   */
  public void stopVoicePlayAnim(String path) {
    if (!TextUtils.isEmpty(path) && mAudioAnimMap.containsKey(path)) {
      AnimationDrawable anim = mAudioAnimMap.get(path);
      if (anim != null) {
        anim.stop();
        anim.selectDrawable(0);
        mAudioAnimMap.remove(path);
      }
    }
  }

  public void setMessageRead(TextView mtvread, int messageread,
    YuntxBaseMsg notice) {

    if (mtvread != null) {
      // 发给自己的消息不显示已读未读
      if (notice != null && notice.getFrom().equals(notice.getTo())
          && notice.getFrom().equals(IMUtil.getMineLoginName())) {
        mtvread.setVisibility(View.GONE);
      }
      else {
        // 0 hides the label, 1 shows unread, 2 shows read; any other value leaves the view as it
        // was.
        if (messageread == 0) {
          mtvread.setVisibility(View.GONE);
        }
        else if (messageread == 2) {
          mtvread.setVisibility(View.VISIBLE);
          mtvread.setText(R.string.im_message_read);
          mtvread.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
        else if (messageread == 1) {
          mtvread.setVisibility(View.VISIBLE);
          mtvread.setText(R.string.im_message_unread);
          mtvread
              .setTextColor(mContext.getResources().getColor(
                R.color.m_changestyle_font_color));
        }
      }
    }
  }

  @Override
  public void setMdataProgress(String msg_id, float fileSize) {
    // Null data or an empty id is ignored; the search runs from the newest end, and only the first
    // match is updated.
    if (mData == null || !StringUtil.isNotEmpty(msg_id)) {
      return;
    }
    for (int i = mData.size() - 1; i >= 0; i--) {
      if (msg_id.equals(mData.get(i).getMessageid())) {
        mData.get(i).setProgress(fileSize);
        return;
      }
    }
  }

  private class OnReplyTextClickListener implements View.OnClickListener {

    private final static int DOUBLE_CLICK_TIME = 350;
    private String strContent = "";

    public OnReplyTextClickListener(String str, ViewHolder h,
      YuntxBaseMsg item) {
      strContent = str;
      mHolder = h;
      mItem = item;
    }

    private boolean waitDouble = true;

    ViewHolder mHolder;
    YuntxBaseMsg mItem;

    private Handler handler = new Handler() {
      public void handleMessage(Message msg) {
        mActivity.gotoReplyMessage(mItem);
      }
    };

    @Override
    public void onClick(View v) {

      if (isNotSupportClick(mHolder, mItem))
        return;

      // The first tap opens a 350 ms window; if no second tap comes, the single-tap action is
      // posted through the handler, which runs it on the thread that created the handler.
      if (waitDouble) {
        waitDouble = false;
        new Thread() {
          @Override
          public void run() {
            try {
              sleep(DOUBLE_CLICK_TIME);
            }
            catch (InterruptedException e) {
              e.printStackTrace();
            }
            if (!waitDouble) {
              waitDouble = true;
              Message ms = handler.obtainMessage();
              ms.obj = v;
              handler.sendMessage(ms);
            }
          }
        }.start();
      }
      else {
        // A second tap inside the window resets the flag, so the waiting thread posts nothing, and
        // opens the enlarged text instead.
        waitDouble = true;
        IMEnlargeActivity.actionStart(context, strContent);
        // 双击事件
      }
    }

  }

  public void resendMessage(YuntxBaseMsg baseMsg) {
    // Only body type 1 may be resent while the network is down; every other type shows a toast
    // instead.
    if (baseMsg.getMessagebodytype() != 1 && YuntxConstant.isnetbroken) {
      Toast.makeText(mContext, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), Toast.LENGTH_LONG).show();
    }
    else {
      Intent intent = new Intent();
      // The resend itself is done by whoever receives this broadcast, keyed by msgid.
      intent.setAction("resend_imnotice_action");
      intent.putExtra("msgid", baseMsg.getMessageid());
      intent.putExtra("msgcontent", baseMsg.getText());
      mContext.sendBroadcast(intent);
    }
  }

  private class OnResendClickListener implements View.OnClickListener {

    private YuntxBaseMsg mItem;

    public OnResendClickListener(YuntxBaseMsg baseMsg) {
      mItem = baseMsg;

    }

    @Override
    public void onClick(View v) {

      if (isNotSupportClick())
        return;
      resendMessage(mItem);

    }

  }
  
  private void setMoveMoreChoseView(RelativeLayout view){
	  if(view != null){
		  // In multi-select mode the spacer is removed (GONE); otherwise it stays INVISIBLE and
		  // keeps its space.
		  if(mActivity.isMoreChose){
			  view.setVisibility(View.GONE);
		  }else{
			  view.setVisibility(View.INVISIBLE);
		  }
	  }
  }
  
  /**
   * In multi-select mode a tap toggles the row's selection in mMoreChoseMap and returns true, so
   * callers skip their normal action.
   */
  private boolean isNotSupportClick(ViewHolder h, YuntxBaseMsg item) {

    boolean tag = false;

    if (mActivity.isMoreChose) {
      tag = true;
      CheckBox cb = (CheckBox) h.getView(R.id.more_check);
      if (mActivity.isMoreChose) {
        cb.setVisibility(View.VISIBLE);

        if (mMoreChoseMap.containsKey(item.getMessageid())) {
          cb.setChecked(false);
          mMoreChoseMap.remove(item.getMessageid());
        }
        else {
          cb.setChecked(true);
          mMoreChoseMap.put(item.getMessageid(), item);
        }
        setChoseDoButton();
      }
    }

    return tag;
  }
  
  /**
   * Same test without toggling a selection, for listeners that hold no row.
   */
  private boolean isNotSupportClick() {

    boolean tag = false;

    if (mActivity.isMoreChose) {
      tag = true;
    } 

    return tag;
  }
  
  private void setChoseDoButton(){
	  if(mMoreChoseMap != null){
		  mActivity.setChoseDoButton();
	  }
  }
   
  private class OnVoiceAndVideoTextClickListener implements View.OnClickListener {
   private YuntxBaseMsg item = null;
   private boolean waitDouble = true;
   private final static int DOUBLE_CLICK_TIME = 350;
   
   public OnVoiceAndVideoTextClickListener(YuntxBaseMsg item, ViewHolder holder)
   {
       this.item = item;
       mHolder = holder;
   }
   
   ViewHolder mHolder;

   private Handler handler = new Handler() {
     @Override
     public void handleMessage(Message msg) {
     	mActivity.showVoiceCallChose();
     } 
};


public void onClick(View v) {

 if (isNotSupportClick(mHolder, item))
   return;

 // Same 350 ms double-tap window as the reply listener; only a single tap has an action, and a
 // double tap is consumed.
 if (waitDouble) {
   waitDouble = false;
   new Thread() {
     public void run() {
       try {
         sleep(DOUBLE_CLICK_TIME);
       }
       catch (InterruptedException e) {
         e.printStackTrace();
       }
       if (!waitDouble) {
         waitDouble = true;
         Message ms = handler.obtainMessage();
         ms.obj = v;
         handler.sendMessage(ms); // 单击
       }
     }
   }.start();
 }
 else {
   waitDouble = true;
   // 双击事件
 }
}
  };
}
