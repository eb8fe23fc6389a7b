package com.welmerex.mobileark.ui.adapter.im;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.widget.ChatPopup;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.welmerex.util.YuntxImUtil;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13_.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13_.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * ChatMsgViewAdapter class 聊天界面的消息适配器
 * 
 */
public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg>
        implements SensorEventListener {
    private MessageChatPadFragment mFragment;
    private String mMineLoginName;
    private String mGroupId;

    private MessageChatActivity mActivity;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsHead;
    private DisplayImageOptions mOptionsImage;
    private DisplayImageOptions mOptionsShareImage;
    private ChatPopup mChatPopup;
    private ClipboardManager mClipboardManager;

    private int mImageWidth;// 图片最大的宽度
    private MediaPlayer mMediaPlayer;

    /**
     * volatile covers only the map reference; the HashMap itself is not synchronized.
     */
    private volatile HashMap<String, AnimationDrawable> mAudioAnimMap;
    private HashMap<String, SpannableString> mEmojiTextMap;

    private int mAudioMaxWidth;
    private int mAudioMinWidth;

    /**
     * persondetail缓存列表 查询的个人信息增量更新
     */
    public static HashMap<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>();

    /**
     * Sets up loaders, size limits, caches and the popup for one chat. imid becomes mGroupId, and
     * an empty or null value means a chat without a group.
     */
    private void initData(final Context context,
            final MessageChatPadFragment fragment, final String imid) {
        mFragment = fragment;
        mMineLoginName = IMUtil.getMineLoginName();
        mGroupId = imid;

        mImageLoader = ImageLoader.getInstance();
        // All three option sets cache in memory and on disk and use one placeholder for empty,
        // failed and loading states. Only heads are drawn rounded.
        mOptionsHead = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default)
                .showImageOnLoading(R.drawable.mobark_icon_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer()).build();
        mOptionsImage = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_img_default)
                .showImageOnFail(R.drawable.mobark_img_default)
                .showImageOnLoading(R.drawable.mobark_img_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        mOptionsShareImage = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_info_share_imgdefault)
                .showImageOnFail(R.drawable.mobark_info_share_imgdefault)
                .showImageOnLoading(R.drawable.mobark_info_share_imgdefault)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        DisplayMetrics mDisplayMetrics = context.getResources()
                .getDisplayMetrics();
        // Images are limited to 3/5 of the screen width, halved on devices isPhoneHD reports as
        // HD. A 1080 px screen gives 648 px, or 324 px on HD. Integer division truncates.
        mImageWidth = mDisplayMetrics.widthPixels * 3 / 5;
        if (ActivityUtil.isPhoneHD(Global.getInstance().getContext())) {
            mImageWidth = mImageWidth / 2;
        }


        // The audio bubble width ranges from 1/6 to 1/2 of the width getScreenWidthSzie returns. A
        // 1080 px result gives a minimum of 180 px and a maximum of 540 px.
        mAudioMaxWidth = getScreenWidthSzie(context) / 2;
        mAudioMinWidth = getScreenWidthSzie(context) / 6;
        mMediaPlayer = new MediaPlayer();
        mAudioAnimMap = new HashMap<String, AnimationDrawable>();
        mEmojiTextMap = new HashMap<String, SpannableString>();

        // 提供最新的个人信息数据
        persondetail = new HashMap<String, EnterDetailInfo>();

        // The popup size is given in dp and converted to pixels for this device.
        mChatPopup = new ChatPopup(context, ViewUtil.dip2px(context, 140f),
                ViewUtil.dip2px(context, 41f));
        mClipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

    }

    /**
     * The list is shown in reverse, so position 0 is the last element of mData. With 5 messages,
     * position 0 gives id 4 and position 4 gives id 0.
     */
    @Override
    public long getItemId(int position) {
        // 倒序显示,把p转成数组索引
        return mData.size() - 1 - position;
    }

    @Override
    public YuntxBaseMsg getItem(int position) {
        // A position at or past the list size gives i < 0, and null is returned instead of an
        // exception.
        int i = mData.size() - 1 - position;
        YuntxBaseMsg ret = null;
        if (mData != null && i >= 0) {
            // 倒序显示,把p转成数组索引
            ret = mData.get(i);
        }
        return ret;
    }

    /*** msgID 进行定位 */
    @Override
    public int getPositionByMessageId(String msgID) {
        // Scans mData in stored order and returns the reversed adapter position of the first
        // match. Null message ids are skipped, and -1 means no match.
        int i = 0;
        int len = mData.size();
        for (i = 0; i < len; i++) {
            YuntxBaseMsg msg = mData.get(i);
            String m = msg.getMessageid();
            if (m != null && m.equals(msgID)) {
                // 倒序显示,把p转成数组索引
                return mData.size() - 1 - i;
            }

        }
        return -1;
    }

    @Override
    public void convert(ViewHolder holder, final YuntxBaseMsg item) {
        // The view type comes from the holder's position, so it matches the layout that was
        // inflated for that row.
        int type = getItemViewType(holder.getPosition());
        switch (type) {
            // 左侧消息Item就是发向我们的消息，也就是其他人--或者我自己电脑的
            case 0:// 接收到语音消息
                bindAudioLeft(holder, item);
                break;
            // 右侧消息Item就是我们发出的消息
            case 1:// 发送语音消息
                bindAudioRight(holder, item);
                break;
            case 2:// 接收到文件消息
                bindFileLeft(holder, item);
                break;
            case 3:// 发送到文件消息
                bindFileRight(holder, item);
                break;
            case 4:// 接收到图片消息
                bindImageLeft(holder, item);
                break;
            case 5:// 发送到图片消息
                bindImageRight(holder, item);
                break;
            case 6:// 接收到位置消息
                bindMapLeft(holder, item);
                break;
            case 7:// 发送到位置消息
                bindMapRight(holder, item);
                break;
            case 8:// 接收到文本消息
                bindTextLeft(holder, item);
                break;
            case 9:// 发送到文本消息
                bindTextRight(holder, item);
                break;
            case 10:// 接收到分享消息
                bindShareLeft(holder, item);
                break;
            case 11:// 发送到分享消息
                bindShareRight(holder, item);
                break;
            case 15:// 视频消息-右
                bindVideoRight(holder, item);
                break;
            case 14:// 视频消息-左
                bindVideoLeft(holder, item);
                break;
            case 16:// 大视频消息-左
                bindBigVideoLeft(holder, item);
                break;
            case 17:// 大视频消息-右
                bindBigVideoRight(holder, item);
                break;
            case 18:
                bindCloudFileLeft(holder, item);
                break;
            case 19:
                bindCloudFileRight(holder, item);
                break;
            case 20:
                bindAllShareLeft(holder, item);
                break;
            case 21:
                bindAllShareRight(holder, item);
                break;
            case 22:
                bindEmojiSelfLeft(holder, item);
                break;
            case 23:
                bindEmojiSelfRight(holder, item);
                break;
            case 24:
                bindEmojiFhLeft(holder, item);
                break;
            case 25:
                bindEmojiFhRight(holder, item);
                break;
            // Types 26 and 28 share a binder, as do 27 and 29. They all use the plain text
            // layouts.
            case 26:
            case 28:
                bindVoiceAndVideoTextLeft(holder, item);
                break;
            case 27:
            case 29:
                bindVoiceAndVideoTextRight(holder, item);
                break;
            case 30:
                bindUnKnowLeft(holder, item);
                break;
            case 31:
                bindUnKnowRight(holder, item);
                break;
            case 32:
                bindReplyLeft(holder, item);
                break;
            case 33:
                bindReplyRight(holder, item);
                break;
            // Types 12, 13 and 34 have no binder. They are the header and revoke rows, handled
            // below through tvTip.
            default:
                break;
        }

        TextView tvTime = (TextView) holder.getView(R.id.tv_message_time);
        TextView tvTip = (TextView) holder.getView(R.id.tv_message_tip);
        // 时间--前后相差不到1分钟的消息不显示时间

        int position = holder.getPosition();
        long timestamp = item.getTimestamp();
        long curMessageTime = timestamp;

        long lastMessageTime = 0;
        if (position == 0) {
            // The first row gets a predecessor exactly one minute older, so the gap is never below
            // 60000 ms and its time is always shown.
            lastMessageTime = item.getTimestamp() - 1 * 60 * 1000;
        } else {
            // Adapter position p shows mData index size-1-p, so the row above it (p-1) is index
            // size-p. With 5 messages at position 2, the current row is index 2 and the row above
            // is index 3.
            lastMessageTime = mData.get(mData.size() - position)
                    .getTimestamp();
        }

        // The time is hidden when this message is less than 60000 ms after the row above it, so
        // timestamps must be in milliseconds.
        if (curMessageTime - lastMessageTime < 1 * 60 * 1000) {
            tvTime.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(YuntxImUtil
                    .changeTimeLongToString(curMessageTime))) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(DateUtil.generateTimeDescriptionforimchat(
                        DateUtil.parseDate(YuntxImUtil
                                .changeTimeLongToString(curMessageTime))));
            }
        }
        // 人员状态修改,消息提示
        if (type == 12) {
            if (item.getFrom().equals(mMineLoginName)) {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(item.getText() == null ? "" : item.getText());
            } else {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(item.getText() == null ? "" : item.getText());
            }
        } else if (type == 34) {
            // The revoke notice is built from two string resources joined together. The edit link
            // hands the revoked item to revokeMessageEdit.
            tvTip.setText(Utils.getString(R.string.im_message_revise_you) + Utils
                    .getString(R.string.im_message_revise_message));
            TextView tvEdit = (TextView) holder.getView(R.id.tv_message_edit);
            tvEdit = (TextView) holder.getView(R.id.tv_message_edit);
            tvEdit.setText(Utils.getString(R.string.im_message_revise_edit));
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.revokeMessageEdit(item);
                }
            });
        } else if (type == 13) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(item.getText() == null ? "" : item.getText());
        } else {
            tvTip.setVisibility(View.GONE);
            // 头像
            TextView tvHead = (TextView) holder.getView(R.id.tv_message_head);
            ImageView ivHead = (ImageView) holder.getView(R.id.iv_message_head);
            // 名字
            final TextView tvName = (TextView) holder
                    .getView(R.id.tv_message_name);
            if (!persondetail.containsKey(item.getFrom())) {
                if (GlobalConfig.mdatatypeisonline) {
                    // 在线查询人员信息，结果返回后刷新列表
                    ArrayList<EnterDetailInfo> dlist = ContactFrameworkManager
                            .getContactInstance()
                            .getMembersByIMAccounts_OnLinetype(
                                    item.getFrom(),
                                    Global.getInstance().getPersonInfo()
                                            .getAccount()
                                            + "@"
                                            + Global.getInstance().getSettinfo()
                                                    .getEcid(), new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            switch (msg.what) {
                                                // Only messages with what 1111 carry results. Other
                                                // codes are ignored, and the entry stays as it was.
                                                case 1111:
                                                    ArrayList<EnterDetailInfo> infos = (ArrayList<EnterDetailInfo>) msg.obj;
                                                    if (infos != null && infos.size() > 0) {
                                                        // The result is cached under the record's own
                                                        // im_account. notifyDataSetChanged rebinds the rows
                                                        // so the new name and photo appear.
                                                        persondetail.put(infos.get(0).im_account, infos.get(0));
                                                        ChatMsgViewAdapter.this.notifyDataSetChanged();
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                    // A non-empty synchronous result is cached at once. If it is empty, the
                    // fallback below stores a not-found placeholder.
                    if (dlist != null && dlist.size() > 0) {
                        persondetail.put(item.getFrom(), dlist.get(0));
                    }
                } else {
                    String account = item.getFrom();
                    EnterDetailInfo personDetailInfo = null;
                    personDetailInfo = ContactFrameworkManager
                            .getContactInstance()
                            .getMemberByIMAccountUNControl(account);
                    if (personDetailInfo == null) {
                        personDetailInfo = new EnterDetailInfo();
                        // A null local lookup is cached as a not-found placeholder so later binds
                        // take the online retry branch.
                        personDetailInfo.mPhoto = "无此人";// 标记为查无此人
                    }
                    persondetail.put(item.getFrom(), personDetailInfo);
                }

            } else {
                // Entries marked with the not-found value are queried online again on every bind,
                // whatever the data mode, until a real record replaces them.
                if ("无此人".equals(persondetail.get(item.getFrom()).mPhoto)) {
                    // 在线查询人员信息，结果返回后刷新列表
                    ArrayList<EnterDetailInfo> dlist = ContactFrameworkManager
                            .getContactInstance()
                            .getMembersByIMAccounts_OnLinetype(
                                    item.getFrom(),
                                    Global.getInstance().getPersonInfo()
                                            .getAccount()
                                            + "@"
                                            + Global.getInstance().getSettinfo()
                                                    .getEcid(), new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            switch (msg.what) {
                                                case 1111:
                                                    ArrayList<EnterDetailInfo> infos = (ArrayList<EnterDetailInfo>) msg.obj;
                                                    if (infos != null && infos.size() > 0) {
                                                        persondetail.put(infos.get(0).im_account, infos.get(0));
                                                        ChatMsgViewAdapter.this.notifyDataSetChanged();
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                    if (dlist != null && dlist.size() > 0) {
                        persondetail.put(item.getFrom(), dlist.get(0));
                    }
                }
            }
            // From here on personDetailInfo is never null. A missing entry becomes a placeholder
            // with the not-found marker, so the next bind queries online again.
            EnterDetailInfo personDetailInfo = persondetail.get(item.getFrom());
            // 增加容错返回机制，查询人员信息失败时提供默认可用数据
            if (personDetailInfo == null) {
                personDetailInfo = new EnterDetailInfo();
                personDetailInfo.im_account = item.getFrom();
                personDetailInfo.mPhoto = "无此人";// 标记为查无此人
                persondetail.put(item.getFrom(), personDetailInfo);
            }
            // A message from my own account to itself with a terminal type other than 2 gets a
            // fixed computer icon. This head has a long-click listener but no click listener.
            if (item.getFrom().equals(mMineLoginName)
                    && item.getFrom().equals(item.getTo())
                    && item.getTerminaltype() != 2) {
                ivHead.setVisibility(View.VISIBLE);
                tvHead.setVisibility(View.INVISIBLE);
                ivHead.setBackgroundResource(R.drawable.mobark_icon_computer);
                ivHead.setOnLongClickListener(new OnHeadLongClickListener(
                        mContext, item, holder));
            } else if (TextUtils.isEmpty(personDetailInfo.mPhoto)) {
                // 没有头像地址,需要显示首字
                tvHead.setVisibility(View.VISIBLE);
                ivHead.setVisibility(View.INVISIBLE);
                IMUtil.setIconText(tvHead, personDetailInfo);
                tvHead.setOnClickListener(
                        new OnHeadClickListener(mContext, item, holder));
                tvHead.setOnLongClickListener(new OnHeadLongClickListener(
                        mContext, item, holder));

            } else {
                // Senders marked not found get the default icon, with click and long-click still
                // attached.
                if ("无此人".equals(personDetailInfo.mPhoto)) {
                    // 查无此人，显示默认头像
                    ivHead.setVisibility(View.VISIBLE);
                    tvHead.setVisibility(View.INVISIBLE);
                    ivHead.setBackgroundResource(R.drawable.mobark_icon_default);
                    ivHead.setOnClickListener(
                            new OnHeadClickListener(mContext, item, holder));
                    ivHead.setOnLongClickListener(new OnHeadLongClickListener(
                            mContext, item, holder));
                } else {
                    // The initials are shown first and swapped for the image only when loading
                    // completes. If loading never completes, the initials stay.
                    tvHead.setVisibility(View.VISIBLE);
                    ivHead.setVisibility(View.INVISIBLE);
                    IMUtil.setIconText(tvHead, personDetailInfo);
                    // 头像加载完成后再替换首字显示
                    final TextView fTvHead = tvHead;
                    final ImageView fIvHead = ivHead;
                    mImageLoader.fhIMDisplayImage2(personDetailInfo.mPhoto, fIvHead, mOptionsHead, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String url, View v, Bitmap loadingbmp) {
                            fIvHead.setVisibility(View.VISIBLE);
                            fTvHead.setVisibility(View.INVISIBLE);
                        }
                    }, true);
                    // 头像点击监听
                    ivHead.setOnClickListener(
                            new OnHeadClickListener(mContext, item, holder));
                    ivHead.setOnLongClickListener(new OnHeadLongClickListener(
                            mContext, item, holder));
                }
            }

            // The name is shown only for other people's messages inside a group; an empty or null
            // mGroupId hides it.
            if (item.getFrom().equals(mMineLoginName)
                    || mGroupId == null || mGroupId.length() <= 0) {
                // 如果是我们发出去的消息，不显示名字，只对最左侧消息进行名字显示设置
                tvName.setVisibility(View.GONE);
            } else {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(personDetailInfo.mName);
            }
            final CheckBox moreChose = (CheckBox) holder.getView(R.id.more_check);
            // Views are recycled, so the checkbox is set from mMoreChoseMap on every bind rather
            // than kept from an earlier row.
            if(mActivity.isMoreChose) { // 设置是否显示多选
                moreChose.setVisibility(View.VISIBLE);
                if(mMoreChoseMap.containsKey(item.getMessageid())) {
                    moreChose.setChecked(true);
                } else {
                    moreChose.setChecked(false);
                }
            } else {
                moreChose.setVisibility(View.GONE);
            }
            // 设置是否选中
            moreChose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(moreChose.isChecked()){
                        mMoreChoseMap.put(item.getMessageid(), item);
                    } else {
                        if(mMoreChoseMap.containsKey(item.getMessageid())) {
                            mMoreChoseMap.remove(item.getMessageid());
                        }
                    }
                    setChoseDoButton();
                }
            });
        }

        // Every bind sets the background explicitly, so a recycled view never keeps a highlight
        // from another message.
        try {
            RelativeLayout parentView = (RelativeLayout) holder
                    .getView(R.id.parent_view);
            // Layouts without parent_view return null here and are left unchanged. Any exception
            // is only printed, so the row still displays.
            if (parentView != null) {
                if (IMUtil.checkMessage
                        .equals(item.getMessageid())) {
                    parentView.setBackgroundColor(mContext.getResources()
                            .getColor(R.color.msg_clickcolor));
                } else {
                    parentView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 消息条目的布局类型总数
    @Override
    public int getViewTypeCount() {
        // getItemViewType must stay within 0..34. Android's list adapter contract requires view
        // types below this count, and a new type needs this number raised.
        return 35;
    }

    @Override
    public int getItemLayoutIdByItemViewType(int type) {
        // An unlisted type leaves the layout id at 0.
        int itemLayoutId = 0;
        switch (type) {
            case 0:// 接收到语音消息
                itemLayoutId = R.layout.mobark_phone_item_message_audio_left;
                break;
            case 1:// 发送语音消息
                itemLayoutId = R.layout.mobark_phone_item_message_audio_right;
                break;
            case 2:// 接收到文件消息
                itemLayoutId = R.layout.mobark_phone_item_message_file_left;
                break;
            case 3:// 发送到文件消息
                itemLayoutId = R.layout.mobark_phone_item_message_file_right;
                break;
            case 4:// 接收到图片消息
                itemLayoutId = R.layout.mobark_phone_item_message_image_left;
                break;
            case 5:// 发送到图片消息
                itemLayoutId = R.layout.mobark_phone_item_message_image_right;
                break;
            case 6:// 接收到位置消息
                itemLayoutId = R.layout.mobark_phone_item_message_map_left;
                break;
            case 7:// 发送到位置消息
                itemLayoutId = R.layout.mobark_phone_item_message_map_right;
                break;
            case 8:// 接收到文本消息
                itemLayoutId = R.layout.mobark_phone_item_message_text_left;
                break;
            case 9:// 发送到文本消息
                itemLayoutId = R.layout.mobark_phone_item_message_text_right;
                break;
            case 10:// 接收到分享消息
                itemLayoutId = R.layout.mobark_phone_item_message_share_left;
                break;
            case 11:// 发送到分享消息
                itemLayoutId = R.layout.mobark_phone_item_message_share_right;
                break;
            // Types 12 and 13 share one header layout.
            case 12:// 提示信息
                itemLayoutId = R.layout.mobark_phone_item_message_header;
                break;
            case 13:
                itemLayoutId = R.layout.mobark_phone_item_message_header;
                break;
            case 14:// 视频消息-左
                itemLayoutId = R.layout.mobark_phone_item_message_video_left;
                break;
            case 15:// 视频消息-右
                itemLayoutId = R.layout.mobark_phone_item_message_video_right;
                break;
            case 16:// 大视频消息-左
                itemLayoutId = R.layout.mobark_phone_item_message_bigvideo_left;
                break;
            case 17:// 大视频消息-右
                itemLayoutId = R.layout.mobark_phone_item_message_bigvideo_right;
                break;
            case 18:
                itemLayoutId = R.layout.mobark_phone_item_message_cloudfile_left;
                break;
            case 19:
                itemLayoutId = R.layout.mobark_phone_item_message_cloudfile_right;
                break;
            case 20:
                itemLayoutId = R.layout.mobark_phone_item_message_allshare_left;
                break;
            case 21:
                itemLayoutId = R.layout.mobark_phone_item_message_allshare_right;
                break;
            case 22:
                itemLayoutId = R.layout.mobark_phone_item_message_emojiself_left;
                break;
            case 23:
                itemLayoutId = R.layout.mobark_phone_item_message_emojiself_right;
                break;
            // Types 24 and 25 reuse the emojiself layouts of 22 and 23.
            case 24:
                itemLayoutId = R.layout.mobark_phone_item_message_emojiself_left;
                break;
            case 25:
                itemLayoutId = R.layout.mobark_phone_item_message_emojiself_right;
                break;
            // Types 26 to 31 all reuse the plain text left and right layouts.
            case 26:
                itemLayoutId = R.layout.mobark_phone_item_message_text_left;
                break;
            case 27:
                itemLayoutId = R.layout.mobark_phone_item_message_text_right;
                break;
            case 28:
                itemLayoutId = R.layout.mobark_phone_item_message_text_left;
                break;
            case 29:
                itemLayoutId = R.layout.mobark_phone_item_message_text_right;
                break;
            case 30:
                itemLayoutId = R.layout.mobark_phone_item_message_text_left;
                break;
            case 31:
                itemLayoutId = R.layout.mobark_phone_item_message_text_right;
                break;
            case 32:
                itemLayoutId = R.layout.mobark_phone_item_message_replytext_left;
                break;
            case 33:
                itemLayoutId = R.layout.mobark_phone_item_message_replytext_right;
                break;
            case 34:
                itemLayoutId = R.layout.mobark_phone_item_message_revoke;
                break;
            default:
                break;
        }
        return itemLayoutId;
    }
}
