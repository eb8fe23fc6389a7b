/*
 * Shows and edits one IM group's settings: its name, member count, notice, no-disturb and stick
 * toggles, a member preview grid, and actions to add or remove members, transfer ownership,
 * convert a discussion to a group, clear history, exit or dissolve. onCreate runs initData, which
 * reads the local group record and wires the grid and toggles, then sysImMember posts 10015 so
 * mHandler loads members (a worker thread when online, the local store otherwise) and later posts
 * 1024 to build header bitmaps into the static groupHeaderHashMap. Server calls report back as
 * message codes on mHandler, groupNoticeHandler or mImGroupHandler. Every closing path sets a
 * result carrying either "msgChatInfo" or "todeleteandclose" before finishing.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.GroupRefreshEvent;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.GroupSelectPersonOptionActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.adapter.IMGroupInfoAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ActionSheet.MenuItemClickListener;
import com.welmerex.mobileark.ui.widget.ActionSheetDialog;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.FHGridView;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields and helpers not declared here, such as backImage, mobark_img_first, setTitle,
 * showProgressBar and the disturb-button helpers, are inherited from BaseActivity.
 * initButtonCallBack and initLayout are its overrides. initData uses views bound in
 * initButtonCallBack, so those views must be found before onCreate reaches initData.
 */
public class IMGroupInfoActivity extends BaseActivity {


    /**
     * Shared loader singleton; the background threads in the 1024 handler and in initData call its
     * blocking loadImageSync to fetch member photos.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built at the end of onCreate: the default icon for empty, failed and loading images, memory
     * and disk caching, and rounded display with radius 90.
     */
    private DisplayImageOptions options;

    private FHGridView gridview;
    private RelativeLayout msnSend;
    private LinearLayout phoneCall;
    private TextView mobileark_message_groupout;

    private TextView mobileark_message_group_name;
    // 群人数
    private TextView message_group_numb_name;

    /**
     * No-disturb switch: checked corresponds to the group record's disturb value "1", and it is
     * sent to the server as 1, otherwise 0.
     */
    private ToggleButton ring_tb;
    // 消息置顶
    private ToggleButton stick_tb;
    // 转让管理员
    private RelativeLayout relayout_transfer_manager;
    // 讨论组转群
    private RelativeLayout relayout_discuss_to_group;
    // 删除全部聊天记录
    private TextView mobileark_message_note;
    // 半宽分割线
    private View transfer_half_line;
    // 全宽分割线
    private View transfer_all_line;
    // name后面的箭头
    private ImageView mobileark_namearrow;

    // 群公告layout
    private RelativeLayout group_chat_notice_lay;
    // 群公告content
    private TextView group_chat_notice_content;
    // 图片
    private RelativeLayout group_chat_image_lay;
    // 文件
    private RelativeLayout group_chat_file_lay;
    // 全部群成员
    private RelativeLayout member_all_numb_rl;

    /**
     * Notice text shown in group_chat_notice_content. It is replaced with the edited text as soon
     * as the notice editor returns, before the server confirms; groupNoticeHandler copies it into
     * the view on success.
     */
    private String new_group_notice;

    /**
     * Created in initData with at most max members. Grid clicks and several listeners dereference
     * it, so it exists only when initData found the group.
     */
    private IMGroupInfoAdapter adapter;

    /**
     * Local record of this group. It is null when the lookup in initData fails, and in that case
     * initData finishes the activity. Most click handlers and message cases read fields from it
     * without a null check.
     */
    private GetIMGroupResponse.IMGroupInfo groupInfos;

    /**
     * Built in initData as the login account, "@", and the enterprise id from the settings.
     */
    private String loginusername = "";

    /**
     * imgroupname holds the confirmed name. newimgroupname holds a rename that has been sent but
     * not yet confirmed; it is cleared on failure (10008), and every display step prefers it when
     * it is non-empty.
     */
    private String imgroupname = "";
    private String newimgroupname = "";

    /**
     * True when the group's owner field is the current user's IM account. It is set in initData
     * and recomputed from false in refreshChangeOwner. It decides the exit label, which admin rows
     * are shown, rename rights, and how many grid cells are left for members.
     */
    private boolean isowner = false;

    /**
     * Title text: the group chat label, followed by the member count in parentheses once a count
     * is known.
     */
    private String titleinfo = "";

    /**
     * Set after the user clears the local chat history. The mobark_img_first button returns a
     * result only when this is true, so the chat screen can tell that its messages are gone.
     */
    private boolean deleteImGroupChatHistory = false;

    /**
     * Instance list that the 1024 case clears; the background threads fill their own local lists
     * instead and publish those.
     */
    private ArrayList<Bitmap> groupHeaderImg = new ArrayList<Bitmap>();
    /**
     * Static map from group id to up to nine member bitmaps, used as pieces of a group avatar. A
     * group with exactly one member maps to null, and a group with no members gets no entry. It is
     * written both by background threads and by the main thread.
     */
    public static HashMap<String, ArrayList<Bitmap>> groupHeaderHashMap = new HashMap<String, ArrayList<Bitmap>>();

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult:
     * ADDIMGROUPMEMBER for the contact picker, DELETEIMGROUPMEMBER for the member picker.
     */
    public final static int ADDIMGROUPMEMBER = 1111;
    public final static int DELETEIMGROUPMEMBER = 1114;

    /**
     * Key used for groupHeaderHashMap. It starts as a single space and is replaced by
     * groupInfos.group_id once a 1024 message carries at least one member.
     */
    private String groupId=" ";
    private GoMessageChatActivityInfo mGoMessageChatActivityInfo;

    /**
     * Time of the last progress-bar show; sysImMember compares against it to throttle the spinner.
     */
    private long lastProgressTime = 0;


    /**
     * Bound to the looper of the thread that creates the activity. It receives only the result of
     * changeGroupNotice: 10007 means the notice was saved and the stored text is shown, 10008
     * means failure. mHandler uses the same two codes for renaming, so the handler passed to a
     * call decides what a code means.
     */
    private Handler groupNoticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 10007:
                group_chat_notice_content.setText(new_group_notice);
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_change_notice),
                        Toast.LENGTH_SHORT).show();
                break;
            case 10008:
                Toast.makeText(
                        IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_change_notice_error),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Main-thread dispatcher for results posted by ImCoreHelperManger, YuntxGroupChange and
     * IMUtil, and for the internal 10015 and 1024 steps. Many cases end by refetching group
     * details or calling sysImMember so the grid and count reflect the server.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
            case 10014: // 获取自己加入的所有群信息错误
                Toast.makeText(IMGroupInfoActivity.this, Utils.getString(R.string.toast_im_group_getallgrouperror),
                        Toast.LENGTH_SHORT).show();
                break;
            // Even on failure the member list is reloaded, so the grid shows whatever the local or
            // online source has.
            case 1081: // 获取群内成员错误
                sysImMember();
                Toast.makeText(
                        IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_getgroupdetailerror),
                        Toast.LENGTH_SHORT).show();
                break;
            case 10012: // 邀请群人员错误
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_invitepersonerror),
                        Toast.LENGTH_SHORT).show();
                break;
            case 10011: // 邀请群人员成功
                // The id is passed twice, as the group to fetch and as a tag, and becomes "" when
                // groupInfos is null. This code is also reached from mImGroupHandler case 9 after
                // members are added.
                ImCoreHelperManger.getInstance().getGroupDetail(
                        groupInfos == null ? "" : groupInfos.im_groupid,
                        mHandler,
                        groupInfos == null ? "" : groupInfos.im_groupid);
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_invitepersonsuc),
                        Toast.LENGTH_SHORT).show();
                break;
            // Member removal succeeded: refetch group details so the member count and list update.
            case 10001:
                ImCoreHelperManger.getInstance().getGroupDetail(
                        groupInfos == null ? "" : groupInfos.im_groupid,
                        mHandler,
                        groupInfos == null ? "" : groupInfos.im_groupid);
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_delmembersuc),
                        Toast.LENGTH_SHORT).show();
                break;
            case 10002:
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_delmembererror),
                        Toast.LENGTH_SHORT).show();
                // Redraws the grid with its unchanged data, which also drops any delete-mode icons
                // the adapter draws.
                adapter.notifyDataSetChanged();
                break;
            // Dissolving succeeded. Local cleanup is passed code 7 together with mImGroupHandler,
            // whose case 7 sets the todeleteandclose result and finishes.
            case 10003:
                YuntxGroupChange.exitImGroup(getApplicationContext(),
                        mGoMessageChatActivityInfo.getUserOrGroupName(),
                        mGoMessageChatActivityInfo.getGroupID(), 7,
                        mImGroupHandler);
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_delgroupsuc),
                        Toast.LENGTH_SHORT).show();
                break;
            case 10004:
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_delgrouperror),
                        Toast.LENGTH_SHORT).show();
                break;
            // Quitting succeeded: local cleanup runs with code 0 and no handler, and this case
            // closes the screen itself with the todeleteandclose result.
            case 10005:
                YuntxGroupChange.exitImGroup(getApplicationContext(),
                        mGoMessageChatActivityInfo.getUserOrGroupName(),
                        mGoMessageChatActivityInfo.getGroupID(), 0, null);
                Intent toclose = new Intent();
                toclose.putExtra("todeleteandclose",
                        true);
                setResult(RESULT_OK, toclose);
                finish();
                break;
            case 10006:
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_exiterror),
                        Toast.LENGTH_SHORT).show();
                break;
            case 10007:
                // Rename succeeded. The new name is picked the same way as in initData, then
                // pushed into the view, the chat info returned on close, and the group record.
                String name;
                if (TextUtils.isEmpty(newimgroupname)) {
                    name = imgroupname;
                } else {
                    name = newimgroupname;
                }
                mobileark_message_group_name.setText(name);
                if (mGoMessageChatActivityInfo != null)
                    mGoMessageChatActivityInfo.setUserOrGroupName(name);
                if (groupInfos != null)
                    groupInfos.name = name;

                // The title becomes the label plus the count: for example, count "12" gives the
                // label followed by "(12)". setTitle is not called here; the 10015 reload started
                // by sysImMember below applies the title.
                if (groupInfos != null && !TextUtils.isEmpty(groupInfos.count)) {
                    if (TextUtils.isEmpty(titleinfo)) {
                        titleinfo = Utils.getString(R.string.im_group_chatmessage);
                    }
                    titleinfo = Utils.getString(R.string.im_group_chatmessage)
                            + "(" + groupInfos.count + ")";

                    message_group_numb_name.setText(groupInfos.count
                            + " 人 ");
                }

                ImCoreHelperManger.getInstance().getGroupDetail(
                        groupInfos == null ? "" : groupInfos.im_groupid,
                        mHandler,
                        groupInfos == null ? "" : groupInfos.im_groupid);
                sysImMember();

                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_changenamesuc),
                        Toast.LENGTH_SHORT).show();
                break;
            case 10008:
                // Rename failed: the pending name is dropped so later displays fall back to the
                // confirmed imgroupname.
                titleinfo = Utils.getString(R.string.im_group_chatmessage);
                newimgroupname = "";
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_group_changenameerror),
                        Toast.LENGTH_SHORT).show();
                break;
            case 10009:
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_settingsuc),
                        Toast.LENGTH_SHORT).show();
                // Re-enables the toggle that the no-disturb listener disabled while the request
                // was running.
                ring_tb.setEnabled(true);
                break;
            case 10010:
                // msg.obj may carry server error text. An empty value or the literal "null" is
                // dropped, so the toast shows only the base message.
                String erromsg = (String) msg.obj;
                if (TextUtils.isEmpty(erromsg) || "null".equals(erromsg)) {
                    erromsg = "";
                }
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_settingerror)
                                + erromsg,
                        Toast.LENGTH_SHORT).show();
                ring_tb.setEnabled(true);
                break;
            case 1024:
                // Delayed step posted by 10015 with the freshly loaded members. It replaces the
                // static detailInfos and starts building avatar pieces for groupHeaderHashMap.
                // groupInfos is non-null here because 10015 posts 1024 only when groupInfos is
                // set.
                detailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;
                groupHeaderImg.clear();
                if (detailInfos.size() > 0) {
                    groupId = groupInfos.group_id;
                }
                if (detailInfos.size() > 1) {
                    // The member list, result list and key are copied into finals so the thread
                    // does not read fields that later reloads on the main thread replace.
                    final ArrayList<IMGroupMemberInfo> members = new ArrayList<IMGroupMemberInfo>(detailInfos);
                    final ArrayList<Bitmap> headerImg = new ArrayList<Bitmap>();
                    final String headerGroupId = groupId;
                    new Thread() {
                        @Override
                        public void run() {
                            ArrayList<IMGroupMemberInfo> detailInfos = members;
                            ArrayList<Bitmap> groupHeaderImg = headerImg;
                            String groupId = headerGroupId;
                            // At most the first ten members are examined, and at most nine bitmaps
                            // are kept. With 25 members, indexes 0 to 9 are visited, and the tenth
                            // usable image is dropped by the size check.
                            int headerLength = 0;
                            if (detailInfos.size() >= 10) {
                                headerLength = 10;
                            } else {
                                headerLength = detailInfos.size();
                            }
                            for (int i = 0; i < headerLength; i++) {
                                // Members without mShortNamePY are skipped entirely: no bitmap is
                                // made and nothing is saved for them.
                                if (!TextUtils.isEmpty(detailInfos.get(i).info.mShortNamePY)) {
                                    if (!TextUtils.isEmpty(detailInfos.get(i).info.mPhoto)) {
                                        // A member with a photo URL: the image is loaded
                                        // synchronously on this worker thread and saved per member
                                        // through saveGroupPuzzle. It is added to the list only if
                                        // it is non-null, not already present, and there are fewer
                                        // than nine images.
                                        Bitmap loadedImage = imageLoader.loadImageSync(detailInfos.get(i).info.mPhoto);
                                        YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
                                        mYuntxGroupPersionInfo.setGroupid(groupId);
                                        mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
                                        mYuntxGroupPersionInfo.bitmap = loadedImage;
                                        YuntxMsgManger.getInstance(getApplicationContext()).saveGroupPuzzle(mYuntxGroupPersionInfo, 0, null);
                                        if (groupHeaderImg.size() < 9 && !groupHeaderImg.contains(loadedImage) && loadedImage != null) {
                                            groupHeaderImg.add(loadedImage);
                                        }
                                    } else {
                                        // A member without a photo gets a text avatar. The view is
                                        // measured with UNSPECIFIED specs, laid out at its
                                        // measured size, and its drawing cache is read as the
                                        // bitmap, so no parent layout is needed. Members without
                                        // an im_account get no avatar at all.
                                        RoundCornerTextView mImageView = new RoundCornerTextView(getApplicationContext());
                                        mImageView.setDrawingCacheEnabled(true);
                                        mImageView.setGravity(Gravity.CENTER);
                                        if (!TextUtils.isEmpty(detailInfos.get(i).info.im_account)) {
                                            mImageView.setPadding(5, 5, 5, 5);
                                            mImageView.setTextColor(Color.parseColor("#ffffff"));
                                            mImageView.setTextSize(15);
                                            IMUtil.setIconText(mImageView, detailInfos.get(i).info);
                                            mImageView.measure(
                                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                                            mImageView.layout(0, 0, mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());
                                            Bitmap bitmap = mImageView.getDrawingCache();
                                            YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
                                            mYuntxGroupPersionInfo.setGroupid(groupId);
                                            mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
                                            mYuntxGroupPersionInfo.bitmap = bitmap;
                                            YuntxMsgManger.getInstance(getApplicationContext()).saveGroupPuzzle(mYuntxGroupPersionInfo, 0, null);
                                            if (groupHeaderImg.size() < 9 && !groupHeaderImg.contains(bitmap) && bitmap != null) {
                                                groupHeaderImg.add(bitmap);
                                            }
                                        }

                                    }
                                }
                            }
                            // Publishes the finished list under the group id, replacing any
                            // earlier list for that group.
                            groupHeaderHashMap.put(groupId, groupHeaderImg);
                        }
                    }.start();
                }
                // A single member is recorded as a null entry. An empty list leaves the map
                // unchanged.
                if (detailInfos.size() == 1) {
                    groupHeaderHashMap.put(groupId, null);
                }
                break;
            case 1080:
                // Resets the title to the bare label, then appends the record's count when one
                // exists.
                titleinfo = Utils.getString(R.string.im_group_chatmessage);
                if (groupInfos != null && !TextUtils.isEmpty(groupInfos.count)) {
                    titleinfo = Utils.getString(R.string.im_group_chatmessage)
                            + "(" + groupInfos.count + ")";
                    message_group_numb_name.setText(groupInfos.count
                            + " 人 ");
                }
                setTitle(titleinfo);
                break;
            // Loads members for the grid only when the record and its count exist; otherwise it
            // just hides the progress bar. The online branch breaks out early, so the local branch
            // after it runs only in offline mode.
            case 10015: { // 加载群成员
                if (groupInfos != null && !TextUtils.isEmpty(groupInfos.count)) {
                    titleinfo = Utils.getString(R.string.im_group_chatmessage);
                    if (GlobalConfig.mdatatypeisonline) {
                        // The worker prepares its own Looper so IMUtil can deliver its reply.
                        // Looper.loop keeps the thread alive until the callback, which runs on the
                        // main looper, quits that looper as its first step.
                        new Thread() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                final Looper workerLooper = Looper.myLooper();
                                Handler callback = new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        workerLooper.quit();
                                        hideProgressBar();
                                        // Member cells per grid: 5, or 8 on HD screens, minus one
                                        // for the owner. The grid click handler treats the last
                                        // cell (two for owners) as add or remove buttons. On HD,
                                        // for example, an owner sees 7 members plus 2 buttons and
                                        // others see 8 plus 1, filling the 9 columns set in
                                        // initButtonCallBack.
                                        int max = 5;
                                        if (ActivityUtil.isPhoneHD(IMGroupInfoActivity.this)) {
                                            max = 8;
                                        }
                                        if (isowner) {
                                            max--;
                                        }
                                        switch (msg.what) {
                                        case 1: {
                                            detailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;
                                            Log.d("detailInfos size() = " + detailInfos.size());
                                            // Any pending 1024 is cancelled before a new one is
                                            // posted 800 ms later, so reloads within that window
                                            // build avatars only once, from the newest list.
                                            mHandler.removeMessages(1024);
                                            Message detailMsg = new Message();
                                            detailMsg.obj = detailInfos;
                                            detailMsg.what = 1024;
                                            mHandler.sendMessageDelayed(detailMsg, 800);
                                            if (adapter != null) {
                                                ArrayList<IMGroupMemberInfo> detailInfosforshow = new ArrayList<IMGroupMemberInfo>();
                                                if (detailInfos != null) {
                                                    for (int i = 0; i < detailInfos.size() && i < max; i++) {
                                                        detailInfosforshow.add(detailInfos.get(i));
                                                    }
                                                }
                                                adapter.setdata(detailInfosforshow);
                                                adapter.setShowDeleteIcon(false);
                                            }
                                            // Here the title and the count label use the size of
                                            // the loaded list, not the record's count string.
                                            if (groupInfos != null && !TextUtils.isEmpty(groupInfos.count)
                                                    && detailInfos != null && detailInfos.size() > 0) {
                                                titleinfo = Utils.getString(R.string.im_group_chatmessage)
                                                        + "(" + detailInfos.size() + ")";
                                                message_group_numb_name.setText(detailInfos.size()
                                                        + " 人 ");
                                            }
                                            setTitle(titleinfo);
                                            break;
                                        }
                                        case 2: {
                                            // Default toast text, used when the failure callback
                                            // carries no message.
                                            String err = "\u4eba\u5458\u4fe1\u606f\u83b7\u53d6\u5931\u8d25";
                                            if (msg.obj != null) {
                                                err = (String) msg.obj;
                                            }
                                            Toast.makeText(IMGroupInfoActivity.this, err, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                        default:
                                            break;
                                        }
                                    }
                                };
                                // Replies arrive on the callback: what 1 carries the member list,
                                // what 2 an optional error string.
                                IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(getApplicationContext(),
                                        groupInfos.group_id, callback);
                                Looper.loop();
                            }
                        }.start();
                        break;
                    }
                    hideProgressBar();
                    // Offline mode reads members synchronously from the local store, then follows
                    // the same steps as the online success path.
                    detailInfos = getmember(groupInfos.group_id);
                    mHandler.removeMessages(1024);
                    Message detailMsg = new Message();
                    detailMsg.obj = detailInfos;
                    detailMsg.what = 1024;
                    mHandler.sendMessageDelayed(detailMsg, 800);
                    if (adapter != null) {
                        ArrayList<IMGroupMemberInfo> detailInfosforshow = new ArrayList<IMGroupMemberInfo>();
                        int max = 5;
                        if (ActivityUtil.isPhoneHD(IMGroupInfoActivity.this)) {
                            max = 8;
                        }
                        if (isowner) {
                            max--;
                        }
                        if (detailInfos != null) {
                            for (int i = 0; i < detailInfos.size() && i < max; i++) {
                                detailInfosforshow.add(detailInfos.get(i));
                            }
                        }
                        adapter.setdata(detailInfosforshow);
                        adapter.setShowDeleteIcon(false);
                    }
                    if (groupInfos != null && !TextUtils.isEmpty(groupInfos.count)) {
                        titleinfo = Utils.getString(R.string.im_group_chatmessage)
                                + "(" + detailInfos.size() + ")";
                        message_group_numb_name.setText(detailInfos.size()
                                + " 人 ");
                    }
                    setTitle(titleinfo);
                    break;
                }
                hideProgressBar();
                break;
            }
            case 10018:
                // Refreshes the count label from the record and reloads the members. This case
                // assumes groupInfos is set.
                message_group_numb_name.setText(groupInfos.count
                        + " 人 ");
                sysImMember();
                break;
            case 10021 :
                // The discussion was converted to a group: this screen closes without setting a
                // result.
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.im_groupmessage_distogroup),
                        Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 10022 :
                String erromsg_disToGroup = (String) msg.obj;
                if (TextUtils.isEmpty(erromsg_disToGroup) || "null".equals(erromsg_disToGroup)) {
                    erromsg_disToGroup = "";
                }
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.im_groupmessage_distogrouperror) + erromsg_disToGroup,
                        Toast.LENGTH_SHORT).show();
                break;
            case 10019 :
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_settingsuc),
                        Toast.LENGTH_SHORT).show();
                // Ownership changed: refreshChangeOwner re-reads the record and rebuilds
                // owner-dependent UI.
                refreshChangeOwner();
                break;
            case 10020 :
                String erromsg_changeowner = (String) msg.obj;
                if (TextUtils.isEmpty(erromsg_changeowner) || "null".equals(erromsg_changeowner)) {
                    erromsg_changeowner = "";
                }
                Toast.makeText(IMGroupInfoActivity.this,
                        Utils.getString(R.string.toast_im_settingerror) + erromsg_changeowner,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLeftBtnLayout();
        initData();
        initNoticeBroadcast();
        initCallback();
        sysImMember();
        setTitle(titleinfo);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default)
                .showImageOnLoading(R.drawable.mobark_icon_default).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(90))
                .build();
        initEventBus();

    }


    /**
     * Registration lets onEventMainThread receive GroupRefreshEvent; onDestroy unregisters it.
     */
    private void initEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(noticeBroadcastReciver);
        EventBus.getDefault().unregister(this);
        if (detailInfos != null) {
            detailInfos.clear();
        }
        super.onDestroy();
    }

    // 删除广播接收
    private MyBroadcastReciver noticeBroadcastReciver;

    /**
     * Listens for the "im_groupdisdeldis" broadcast so the screen reacts when its group is removed
     * elsewhere.
     */
    private void initNoticeBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("im_groupdisdeldis");
        noticeBroadcastReciver = new MyBroadcastReciver();
        registerReceiver(noticeBroadcastReciver, intentFilter);

    }

    private void sysImMember() {
        // 3秒内只显示一次进度条
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastProgressTime > 3000) {
            lastProgressTime = nowTime;
            showProgressBar();
        }

        Message message = new Message();
        message.what = 10015;
        mHandler.sendMessage(message);
    }

    /**
     * An empty group id returns an empty list without querying; otherwise the result comes
     * straight from IMUtil.
     */
    private ArrayList<IMGroupMemberInfo> getmember(String groupid) {
        ArrayList<IMGroupMemberInfo> members = new ArrayList<IMGroupMemberInfo>();
        if (!TextUtils.isEmpty(groupid)) {
            members = IMUtil.getAllIMGroupMemberByGroupId(
                    getApplicationContext(), groupid);
        }
        return members;
    }

    /**
     * Wires the header and row buttons. Several listeners dereference groupInfos and adapter,
     * which exist only when initData found the group.
     */
    private void initCallback() {
        mobileark_message_group_name.setClickable(true);

        mobileark_message_group_name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves delete mode before opening another screen, so the grid is normal on
                // return.
                if (adapter.getShowDeleteIcon()){
                    adapter.setShowDeleteIcon(false);
                }

                // Renaming is offered only to the owner or for FHISDISCUSS groups, the same rule
                // refresButton uses for the arrow. The reply is handled under 1112 in
                // onActivityResult.
                if (isowner||YuntxGroupInfo.FHISDISCUSS.equals(groupInfos.isdiscuss)){
                    Intent it = new Intent(IMGroupInfoActivity.this,
                            IMGroupInfoSetNameActivity.class);
                    it.putExtra("type", "imgrouppersonal");
                    it.putExtra("imgroupname", mobileark_message_group_name
                            .getText());
                    startActivityForResult(it, 1112);
                }
            }
        });

        group_chat_notice_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the notice editor with the current text and owner flag; the edited text
                // comes back under request 1113.
                Intent intent = new Intent(IMGroupInfoActivity.this,
                        IMGroupNoticeActivity.class);
                intent.putExtra("type", "imgrouppersonal");
                intent.putExtra("isowner", isowner);
                intent.putExtra("groupNotice", group_chat_notice_content.getText());
                startActivityForResult(intent, 1113);
            }
        });

        mobileark_message_groupout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter.getShowDeleteIcon()){
                    adapter.setShowDeleteIcon(false);
                }
                // Owners dissolve the group through delGroup (results 10003 or 10004); others
                // leave through quitTheGroup (results 10005 or 10006). Each message names a
                // discussion or a group based on isdiscuss. The negative button confirms and the
                // positive button cancels.
                if (isowner) {// 群主
                    CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                            IMGroupInfoActivity.this);
                    customBuilder
                            .setIconVisible(false)
                            .setMessageTxtGravity(Gravity.CENTER)
                            .setMessage(
                                    String.format(
                                            Utils.getString(R.string.im_dialog_dismigroup),
                                            YuntxGroupInfo.FHISDISCUSS
                                                    .equals(groupInfos
                                                            .isdiscuss) ? Utils
                                                    .getString(R.string.changemessage_discuss_low)
                                                    : Utils.getString(R.string.changemessage_group_low)))
                            .setNegativeButton(
                                    Utils.getString(R.string.im_dialog_ensure),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            ImCoreHelperManger.getInstance()
                                                    .delGroup(
                                                            groupInfos.group_id,
                                                            mHandler);

                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    Utils.getString(R.string.im_dialog_cancle),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();

                } else {
                    CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                            IMGroupInfoActivity.this);
                    customBuilder
                            .setIconVisible(false)
                            .setTitleVisible(false)
                            .setMessageTxtGravity(Gravity.CENTER)
                            .setMessage(
                                    String.format(
                                            Utils.getString(R.string.im_dialog_exitgroup),
                                            YuntxGroupInfo.FHISDISCUSS
                                                    .equals(groupInfos
                                                            .isdiscuss) ? Utils
                                                    .getString(R.string.changemessage_discuss_low)
                                                    : Utils.getString(R.string.changemessage_group_low)))
                            .setNegativeButton(
                                    Utils.getString(R.string.im_dialog_ensure),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            ImCoreHelperManger.getInstance()
                                                    .quitTheGroup(
                                                            groupInfos.group_id,
                                                            mHandler);
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    Utils.getString(R.string.im_dialog_cancle),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();

                }
            }

        });

        mobileark_message_note.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog actionDialog = new ActionSheetDialog(
                        IMGroupInfoActivity.this);
                actionDialog.addButton(
                        Utils.getString(R.string.im_delallchatmessage),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletes local history by group name and im_groupid, then sets
                                // the flag that lets the header button report the deletion.
                                IMUtil.delImGroupChatHistory(
                                        getApplicationContext(),
                                        groupInfos.name, groupInfos.im_groupid);

                                deleteImGroupChatHistory = true;
                                Toast.makeText(
                                        IMGroupInfoActivity.this,
                                        Utils.getString(R.string.toast_im_delcomplete),
                                        Toast.LENGTH_SHORT).show();
                                actionDialog.dismiss();
                            }
                        });
                actionDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });

        mobark_img_first.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // Acts only after history was cleared. It returns the chat info with the current
                // no-disturb state and the deletion flag; otherwise the tap does nothing.
                if (deleteImGroupChatHistory) {

                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("msgChatInfo",
                            mGoMessageChatActivityInfo);
                    mGoMessageChatActivityInfo.setDisturb(ring_tb.isChecked());
                    intent.putExtras(mBundle);
                    intent.putExtra("deleteImGroupChatHistory",
                            deleteImGroupChatHistory);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        backImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns the chat info unchanged; unlike onBackPressed, it does not copy
                // ring_tb's state into it first.
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("msgChatInfo",
                        mGoMessageChatActivityInfo);
                intent.putExtras(mBundle);
                setResult(RESULT_OK, intent);
                finish();

            }

        });

        relayout_discuss_to_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });

        relayout_transfer_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned person is read in onActivityResult case 4 from the
                // "transferManager" extra.
                IMTransferManagerActivity.startThisForResult(
                        IMGroupInfoActivity.this, mGoMessageChatActivityInfo);
            }
        });

        group_chat_image_lay
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(IMGroupInfoActivity.this,
                                IMGroupImageActivity.class);
                        intent.putExtra("group_id",
                                groupInfos.group_id);
                        startActivity(intent);
                    }
                });

        group_chat_file_lay
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(IMGroupInfoActivity.this,
                                IMGroupFileActivity.class);
                        intent.putExtra("group_id",
                                groupInfos.group_id);
                        startActivity(intent);
                    }
                });

        // Opens the member picker with the delete request code, so on return whatever is in
        // selectPersonList is removed, whatever the result code.
        member_all_numb_rl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(IMGroupInfoActivity.this,
                        GroupSelectPersonOptionActivity.class);
                startActivityForResult(it, DELETEIMGROUPMEMBER);
            }
        });
    }

    /**
     * A single-item sheet; choosing item 0 asks the server to convert this discussion, which
     * reports 10021 or 10022 to mHandler.
     */
    public void showActionSheet() {
        ActionSheet menuView = new ActionSheet(this);
        menuView.setTitle(Utils.getString(R.string.im_message_discuss_to_group_note));
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
        menuView.addItems(new String[] { Utils
                .getString(R.string.im_message_discuss_to_group) });
        menuView.setItemClickListener(new MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                switch (itemPosition) {
                    case 0:
                        ImCoreHelperManger.getInstance().changeDiscussToGroup(Global.getInstance().getContext(), groupInfos.group_id, groupInfos, mHandler);
                        break;
                    default:
                        break;
                }
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * Reads the login identity, the chat info and the local group record, then fills the views and
     * builds the grid and toggles. A missing record refreshes the group list and closes the
     * screen.
     */
    private void initData() {

        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        OaSetInfo info = Global.getInstance().getSettinfo();
        loginusername = personInfo.getAccount() + "@" + info.getEcid();



        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        // Precondition: the starting intent must carry extras holding a "msgChatInfo"
        // serializable, since nothing here handles a missing one.
        if (mGoMessageChatActivityInfo == null){
            mGoMessageChatActivityInfo = (GoMessageChatActivityInfo) mBundle
                    .getSerializable("msgChatInfo");
        }

        groupInfos = IMUtil.getIMGroupByIMGroupId(getApplicationContext(),
                mGoMessageChatActivityInfo.getGroupID());

        if (groupInfos != null) {
            // Sets the toggle before its listener is attached, so this does not send a request.
            boolean isNodisturb = "1".equals(groupInfos.disturb) ? true : false;
            ring_tb.setChecked(isNodisturb);
            message_group_numb_name.setText(groupInfos.count
                    + " 人 ");
            // With no group_id, only a refresh of all groups is requested; name, owner and member
            // setup are skipped, and the name falls back to the chat info below.
            if (TextUtils.isEmpty(groupInfos.group_id)) { // 为空时
                ImCoreHelperManger.getInstance().getAllGroup(mHandler,
                        groupInfos.group_id);

            } else {
                imgroupname = groupInfos.name;
                // Offline mode loads members now and requests group details. It then builds header
                // bitmaps in the background from every member with a photo, keyed by the first
                // member's mGroupID, or a single space when there are none. Unlike the 1024 path,
                // there is no ten-member cap and no text avatars.
                if (!GlobalConfig.mdatatypeisonline) {
                    detailInfos = IMUtil.getAllIMGroupMemberByGroupId(getApplicationContext(), groupInfos.group_id);
                    ImCoreHelperManger.getInstance().getGroupDetail(groupInfos.group_id, mHandler, groupInfos.group_id);
                    String groupId=" ";
                    if (detailInfos.size() > 0) {
                        groupId = detailInfos.get(0).info.mGroupID;
                    }
                    final ArrayList<IMGroupMemberInfo> photoMembers = new ArrayList<IMGroupMemberInfo>(detailInfos);
                    final ArrayList<Bitmap> headerImg = new ArrayList<Bitmap>();
                    final String headerGroupId = groupId;
                    new Thread() {
                        @Override
                        public void run() {
                            for (int i = 0; i < photoMembers.size(); i++) {
                                if (!TextUtils.isEmpty(photoMembers.get(i).info.mPhoto)) {
                                    Bitmap loadedImage = imageLoader.loadImageSync(photoMembers.get(i).info.mPhoto);
                                    if (headerImg.size() < 9 && !headerImg.contains(loadedImage) && loadedImage != null) {
                                        headerImg.add(loadedImage);
                                    }
                                }
                            }
                            groupHeaderHashMap.put(headerGroupId, headerImg);
                        }
                    }.start();
                }
                String owner = groupInfos.owner;
                // Ownership means the owner field matches the logged-in IM account; an empty owner
                // leaves isowner false.
                if (!TextUtils.isEmpty(owner) && IMUtil.isSelfimAcount(owner)) {
                    isowner = true;
                }

                if (!TextUtils.isEmpty(groupInfos.count)) {
                    if (TextUtils.isEmpty(titleinfo)) {
                        titleinfo = Utils.getString(R.string.im_group_chatmessage);
                    }
                    titleinfo = Utils.getString(R.string.im_group_chatmessage)
                            + "(" + groupInfos.count + ")";

                    message_group_numb_name.setText(groupInfos.count
                            + " 人 ");
                }

            }

            // When the record gave no name, for example because group_id was empty, the name the
            // chat screen passed in is used.
            if (TextUtils.isEmpty(imgroupname)) {
                imgroupname = mGoMessageChatActivityInfo.getUserOrGroupName();
            }
            String name;
            if (TextUtils.isEmpty(newimgroupname)) {
                name = imgroupname;
            } else {
                name = newimgroupname;
            }
            mobileark_message_group_name.setText(name);

            new_group_notice = YuntxImUtil.getGroupNotice(groupInfos.group_id);
            group_chat_notice_content.setText(new_group_notice);

            ArrayList<IMGroupMemberInfo> detailInfosforshow = new ArrayList<IMGroupMemberInfo>();
            // Same cell budget as the 10015 handler: 5, or 8 on HD, minus one for the owner.
            int max = 5;
            if (ActivityUtil.isPhoneHD(IMGroupInfoActivity.this)){
                max = 8;
            }
            if (isowner){
                max--;
            }
            if (detailInfos != null) {
                for (int i = 0; i < detailInfos.size(); i++) {
                    if (i < max){
                        detailInfosforshow.add(detailInfos.get(i));
                    }else {
                        break;
                    }

                }
            }
            adapter = new IMGroupInfoAdapter(IMGroupInfoActivity.this,
                    detailInfosforshow);
            // Button labels and admin rows are set from isowner before the adapter is attached and
            // told the owner state.
            refresButton();
            gridview.setAdapter(adapter);
            adapter.setShowDeleteIcon(false);
            adapter.setIsOwner(isowner, groupInfos);

            gridview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // count becomes the index of the first action cell. A non-owner with 5 visible
                    // members has 6 children, so count is 5 and position 5 is "+". An owner with 4
                    // members has 6 children, so count is 4: position 4 is "+" and 5 is "-".
                    int count = parent.getChildCount();
                    if (isowner) {
                        count -= 2;
                    } else {
                        count--;
                    }
                    // With no members, any tap goes straight to the contact picker, passing the
                    // (empty) list as the default selection.
                    if (detailInfos == null || detailInfos.size() <= 0) {
                        Intent it = new Intent(IMGroupInfoActivity.this,
                                StartGroupChatActivity.class);
                        it.putExtra("type", "imgrouppersonal");
                        it.putExtra("is_check_active_user", true);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(
                                "default_select_list",
                                detailInfos);
                        it.putExtras(bundle);
                        startActivityForResult(it, ADDIMGROUPMEMBER);
                        if (adapter.getShowDeleteIcon()) {
                            adapter.setShowDeleteIcon(false);
                        }
                        return;
                    }else{
                        if (adapter.getShowDeleteIcon() && position < count) {
                            Intent it = new Intent(IMGroupInfoActivity.this,
                                    GroupSelectPersonOptionActivity.class);

                            startActivity(it);
                        } else if (position == count) { // +

                            Intent it = new Intent(IMGroupInfoActivity.this,
                                    StartGroupChatActivity.class);
                            it.putExtra("type", "imgrouppersonal");
                            // isdiscuss "0" or "3" marks a discussion chat. The static
                            // default-person list is filled with all current members so the picker
                            // starts with them; the picked contacts are read back from
                            // StartGroupChatActivity in onActivityResult.
                            it.putExtra(
                                    "is_discuss_chat",
                                    "0".equalsIgnoreCase(groupInfos.isdiscuss)
                                            || "3".equalsIgnoreCase(groupInfos.isdiscuss) ? true
                                            : false);
                            it.putExtra("is_check_active_user", true);
                            StartGroupChatActivity.groupChatDefaultPerson = new ArrayList<EnterDetailInfo>();
                            for (IMGroupMemberInfo item : detailInfos) {
                                StartGroupChatActivity.groupChatDefaultPerson
                                        .add(item.info);
                            }

                            startActivityForResult(it, ADDIMGROUPMEMBER);

                            if (adapter.getShowDeleteIcon()) {
                                adapter.setShowDeleteIcon(false);
                            }
                        }else if (position == (count + 1)) { //-
                            // The remove cell opens the picker in delete mode; its choices arrive
                            // through the static selectPersonList.
                            Intent it = new Intent(IMGroupInfoActivity.this,
                                    GroupSelectPersonOptionActivity.class);
                            it.putExtra("action", "delete");
                            startActivityForResult(it, DELETEIMGROUPMEMBER);
                        } else {
                            Intent it = new Intent(IMGroupInfoActivity.this,
                                    GroupSelectPersonOptionActivity.class);

                            startActivity(it);
                        }
                    }
                }
            });

            ring_tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                // The toggle is disabled until mHandler gets 10009 or 10010. The flag is written
                // locally and sent to the server as "1"/"0" and 1/0. The earlier setChecked with
                // the same value does not change state, so it does not trigger this listener.
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    ring_tb.setEnabled(false);
                    if (groupInfos != null
                            && !TextUtils.isEmpty(groupInfos.group_id)) {
                        IMUtil.setImGroupIsDisturb(getApplicationContext(),
                                groupInfos.name, groupInfos.im_groupid,
                                ring_tb.isChecked() ? "1" : "0", mHandler);
                        ImCoreHelperManger.getInstance().changeNoDisturb(
                                groupInfos.im_groupid,
                                ring_tb.isChecked() ? 1 : 0, mHandler, true);
                    } else {
                        Toast.makeText(
                                IMGroupInfoActivity.this,
                                Utils.getString(R.string.toast_im_settingerror),
                                Toast.LENGTH_SHORT).show();
                    }

                    // Shows or hides the title-bar no-disturb marker to match the new state.
                    hideDisturbImage(isChecked);
                }
            });
            // Stick state is stored through ImMsgModify. setStick_tb runs after this listener is
            // attached, so when the stored session is stuck, the listener fires once and writes
            // true back.
            stick_tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (groupInfos != null
                            && !TextUtils.isEmpty(groupInfos.group_id)) {
                        ImMsgModify.setNoticeStick(groupInfos.group_id, groupInfos.name, isChecked);
                    } else {
                        Toast.makeText(IMGroupInfoActivity.this,
                                Utils.getString(R.string.toast_im_settingerror),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });
            if (groupInfos != null) {
                boolean isNodisturb1 = "1".equals(groupInfos.disturb) ? true : false;
                ring_tb.setChecked(isNodisturb1);
                hideDisturbImage(isNodisturb1);
            }
            setStick_tb();
        } else {
            // The group is unknown locally: a refresh of all groups is requested without a
            // callback, and the screen closes.
            ImCoreHelperManger.getInstance().getAllGroup(null, null);
            Toast.makeText(this, Utils.getString(R.string.im_dialog_groupnotexit),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void hideDisturbImage(boolean isNoDisturb) {
        if (isNoDisturb) {
            showDisturbBtnLayout();
        } else {
            hideDisturbBtnLayout();
        }

    }

    @Override
    public void initHandler(Message msg) {

    }

    /**
     * Binds the views used by initData and initCallback. HD screens get a 9-column grid to match
     * the 8-cell budget plus buttons.
     */
    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        gridview = (FHGridView) findViewById(R.id.mobileark_group_grid);
        if (ActivityUtil.isPhoneHD(IMGroupInfoActivity.this)){
            gridview.setNumColumns(9);
        }
        msnSend = (RelativeLayout) findViewById(R.id.mobileark_msn_send);
        phoneCall = (LinearLayout) findViewById(R.id.mobileark_phone_call);
        mobileark_message_group_name = (TextView) findViewById(R.id.mobileark_message_group_name);
        mobileark_message_groupout = (TextView) findViewById(R.id.mobileark_message_groupout);

        ring_tb = (ToggleButton) findViewById(R.id.ring_tb);
        stick_tb = (ToggleButton) findViewById(R.id.stick_tb);

        mobileark_message_note = (TextView) findViewById(R.id.mobileark_message_note);

        group_chat_notice_lay = (RelativeLayout) $(R.id.group_chat_notice_lay);
        group_chat_notice_content = (TextView) $(R.id.group_chat_notice_content);
        relayout_discuss_to_group = (RelativeLayout) $(R.id.relayout_discuss_to_group);
        relayout_transfer_manager = (RelativeLayout) $(R.id.relayout_transfer_manager);
        transfer_half_line = findViewById(R.id.transfer_half_line);
        transfer_all_line = findViewById(R.id.transfer_all_line);
        mobileark_namearrow = (ImageView) findViewById(R.id.mobileark_namearrow);
        group_chat_image_lay = (RelativeLayout) findViewById(R.id.group_chat_image_lay);
        group_chat_file_lay = (RelativeLayout) findViewById(R.id.group_chat_file_lay);
        member_all_numb_rl = (RelativeLayout) findViewById(R.id.member_all_numb_rl);

        message_group_numb_name = (TextView) findViewById(R.id.mobileark_message_group_numb_name);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_imgroupinfo);
    }

    /**
     * Routes each sub-screen's reply by request code. Most branches start a server call whose
     * outcome comes back as a message to mHandler or groupNoticeHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 4:
            if (data == null || resultCode != RESULT_OK) {
                return;
            }

            // A returned person becomes the new owner through changeGroupOwner; success (10019)
            // triggers refreshChangeOwner.
            EnterDetailInfo personDetailInfo = (EnterDetailInfo)data.getSerializableExtra("transferManager");
            if (personDetailInfo != null) {
                ImCoreHelperManger.getInstance().changeGroupOwner(
                        getBaseContext(), groupInfos.group_id,
                        personDetailInfo.im_account, personDetailInfo.mName, groupInfos,
                        mHandler);

            }
            break;
        case 11:
            // An OK from request 11 is passed up and this screen closes with it.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            break;
        case ADDIMGROUPMEMBER:
            if (data == null || resultCode != RESULT_OK) {
                return;
            }
            new ArrayList<EnterDetailInfo>();
            // The chosen contacts are read from StartGroupChatActivity's static list rather than
            // from the intent, although the intent must still be non-null and the result OK.
            ArrayList<EnterDetailInfo> addFrenContacts = StartGroupChatActivity.groupChatSelectPerson;
            if (addFrenContacts == null || addFrenContacts.size() < 1) {
                return;
            }


            // Each contact contributes its im_account: three picks give a three-element array.
            // mImGroupHandler case 9 later posts 10011 to refresh.
            int nember = addFrenContacts.size();
            String members[] = new String[nember];
            for (int i = 0; i < nember; i++) {
                members[i] = addFrenContacts.get(i).im_account;
            }

            ImCoreHelperManger.getInstance().addGroupMember(mGoMessageChatActivityInfo.getGroupID(), "", 1, members,mImGroupHandler, mHandler);

            // Both static picker lists are emptied so the next picker session starts fresh.
            if (StartGroupChatActivity.groupChatSelectPerson != null) {
                StartGroupChatActivity.groupChatSelectPerson.clear();
                StartGroupChatActivity.groupChatDefaultPerson.clear();
            }
            break;
        case 1112:
            if (data == null) {
                return;
            }
            String newname = data.getStringExtra("imgroupnewname");

            // The result code is not consulted; any non-empty name that differs from the confirmed
            // one is stored as pending and sent, with 10007 or 10008 coming back.
            if (!TextUtils.isEmpty(newname) && !imgroupname.equals(newname)) {
                newimgroupname = newname;
                ImCoreHelperManger.getInstance().changeGroupName(
                        getBaseContext(), groupInfos.group_id, newname, groupInfos,
                        mHandler);
            }
            break;

        case 1113:
            if (data == null || resultCode != RESULT_OK) {
                return;
            }
            String groupNoticeEdit = data.getStringExtra("groupNoticeEdit");
            if(groupNoticeEdit!=null){
                // The edited notice is kept locally and in the record before the server confirms;
                // groupNoticeHandler reports the outcome.
                new_group_notice = groupNoticeEdit;
                groupInfos.declared = new_group_notice;
                ImCoreHelperManger.getInstance().changeGroupNotice(
                        getBaseContext(), groupInfos.group_id,
                        groupNoticeEdit, groupInfos, groupNoticeHandler);
            }

            break;
        case DELETEIMGROUPMEMBER:

            ArrayList<IMGroupMemberInfo> selectPersonList = IMGroupInfoActivity.selectPersonList;
            if (selectPersonList != null) {
                String deletearray = "";
                // Accounts are joined with commas, for example "a,b,c"; an empty selection gives
                // "" and no request. The list is cleared afterwards whatever the result code.
                for (int i = 0; i < selectPersonList.size(); i++) {
                    deletearray += selectPersonList.get(i).info.im_account;
                    if (i < selectPersonList.size() - 1) {
                        deletearray += ",";
                    }
                }
                if (deletearray.length() >= 1) {
                    ImCoreHelperManger.getInstance().removeGroupMember(
                            groupInfos.group_id, deletearray, mHandler);
                }
            }
            if (IMGroupInfoActivity.selectPersonList != null) {
                IMGroupInfoActivity.selectPersonList.clear();
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onBackPressed() {

        // setResult must come before super.onBackPressed, because that call finishes the activity,
        // and a result set after finishing is not delivered. The current no-disturb state is
        // copied into the returned chat info.
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("msgChatInfo",
                mGoMessageChatActivityInfo);
        mGoMessageChatActivityInfo.setDisturb(ring_tb.isChecked());
        intent.putExtras(mBundle);
        setResult(RESULT_OK, intent);
        // 注意顺序
        super.onBackPressed();
        finish();
    };

    /**
     * Static list of the latest loaded members. Loads replace it, grid clicks read it, and
     * onDestroy clears it.
     */
    public static ArrayList<IMGroupMemberInfo> detailInfos = new ArrayList<IMGroupMemberInfo>();

    /**
     * Static list of members chosen for removal. This class reads it and clears it after the
     * member picker returns.
     */
    public static ArrayList<IMGroupMemberInfo> selectPersonList = new ArrayList<IMGroupMemberInfo>();

    /**
     * Created without a Looper argument, so it uses the looper of the thread creating the
     * activity. Code 7 closes with todeleteandclose after dissolving; code 9 forwards 10011 to
     * mHandler so details are refetched and success is shown.
     */
    Handler mImGroupHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 7:

                Intent close = new Intent();
                close.putExtra("todeleteandclose", true);
                setResult(RESULT_OK, close);
                finish();
                break;

            case 9:
                Message message = new Message();
                message.what = 10011;
                mHandler.sendMessage(message);
                break;

            default:
                break;
            }
        };
    };

    /**
     * Re-reads the record after an ownership change; a missing record leaves everything as is.
     * isowner is reset before rechecking, so losing ownership clears it, and the adapter, count,
     * buttons and member grid are all rebuilt.
     */
    private void refreshChangeOwner(){
        GetIMGroupResponse.IMGroupInfo group = IMUtil.getIMGroupByIMGroupId(getApplicationContext(),
                mGoMessageChatActivityInfo.getGroupID());
        if (group == null) {
            return;
        }
        groupInfos = group;
        isowner = false;
        if (!TextUtils.isEmpty(groupInfos.owner)
                && IMUtil.isSelfimAcount(groupInfos.owner)) {
            isowner = true;
        }

        adapter.setIsOwner(isowner, groupInfos);
        if (groupInfos != null) {
            message_group_numb_name.setText(groupInfos.count
                    + " 人 ");
        }
        refresButton();
        sysImMember();
    }

    /**
     * Owners get the dissolve-and-exit label; every other member gets the exit label.
     */
    private void refresButton() {
        // 所有群都可以退群，群主退群解散群

        if (isowner) {// 群主
            mobileark_message_groupout.setText(Utils.getString(R.string.im_groupinfo_delandexit));
        }else if(YuntxGroupInfo.ISDISCUSS.equals(groupInfos.isdiscuss)){// 讨论组 非创建人
            mobileark_message_groupout.setText(Utils.getString(R.string.im_groupinfo_exitgroup));
        } else if (isowner) { // 长群,是群主
            mobileark_message_groupout.setText(Utils.getString(R.string.im_groupinfo_delandexit));
        } else {// 长群,不是群主
            mobileark_message_groupout.setText(Utils.getString(R.string.im_groupinfo_exitgroup));
        }

        // Owners of FHISDISCUSS groups see the convert row, its notify view and the half divider;
        // owners of other groups see the full divider instead. The transfer row shows for any
        // owner. For non-owners both rows are hidden and the dividers keep their state.
        if (isowner){
            if (YuntxGroupInfo.FHISDISCUSS.equals(groupInfos.isdiscuss)){

                relayout_discuss_to_group.setVisibility(View.VISIBLE);
                findViewById(R.id.mobileark_group_discussnotify).setVisibility(View.VISIBLE);
                findViewById(R.id.relayout_discuss_to_group).setVisibility(View.VISIBLE);
                transfer_half_line.setVisibility(View.VISIBLE);
                transfer_all_line.setVisibility(View.GONE);

            } else{
                relayout_discuss_to_group.setVisibility(View.GONE);
                transfer_half_line.setVisibility(View.GONE);
                transfer_all_line.setVisibility(View.VISIBLE);
            }
            relayout_transfer_manager.setVisibility(View.VISIBLE);
        }else {
            relayout_discuss_to_group.setVisibility(View.GONE);
            relayout_transfer_manager.setVisibility(View.GONE);
        }

        // The name arrow follows the same rule as the rename click handler: owner or FHISDISCUSS.
        if (isowner||YuntxGroupInfo.FHISDISCUSS.equals(groupInfos.isdiscuss)){
            mobileark_namearrow.setVisibility(View.VISIBLE);
        }else{
            mobileark_namearrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up this group's session entry (type 0); any non-zero stick type counts as stuck.
     */
    private void setStick_tb(){
        YuntxNoticeMsg yuntxNoticeMsg = YuntxMsgManger.getInstance(Global
                .getInstance().getContext()).getSessionNoticeById(groupInfos.group_id, 0);
        if (yuntxNoticeMsg != null && yuntxNoticeMsg.getStickType() != 0) {
            // 置顶
            stick_tb.setChecked(true);
        } else {
            stick_tb.setChecked(false);
        }
    }

    /**
     * Reacts only to events for this chat's group id, re-reading ownership and members.
     */
    public void onEventMainThread(GroupRefreshEvent groupRefreshEvent){
        if (groupRefreshEvent.groupId.equals(mGoMessageChatActivityInfo.getGroupID())){
            refreshChangeOwner();
        }
    }

    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A removal broadcast matching this group sets the todeleteandclose result and shows
            // IMUtil's deleted-group dialog; this method does not finish the screen. The match
            // uses groupInfos.im_groupid when the record exists, and otherwise the chat info's
            // group id.
            if (intent.getAction().equals(
                    "im_groupdisdeldis")) {

                String groupid = intent.getStringExtra("groupid");

                if (groupInfos != null) {
                    if (groupInfos != null
                            && groupInfos.im_groupid != null
                            && groupInfos.im_groupid.equals(groupid)) {

                        Intent close = new Intent();
                        close.putExtra("todeleteandclose",
                                true);
                        IMGroupInfoActivity.this.setResult(RESULT_OK, close);
                        IMUtil.delGroupDialog(context, null);
                    }
                } else if (mGoMessageChatActivityInfo != null
                        && mGoMessageChatActivityInfo.getGroupID() != null
                        && mGoMessageChatActivityInfo.getGroupID().equals(
                                groupid)) {
                    Intent close = new Intent();
                    close.putExtra("todeleteandclose",
                            true);
                    IMGroupInfoActivity.this.setResult(RESULT_OK, close);
                    IMUtil.delGroupDialog(context, null);
                }
            }

        }
    }
}
