/*
 * Shows the header of a voice or video call: the other party's name, department, avatar, call
 * state and signal icon, plus a one-row photo grid of the group members taking part. A single
 * inflated layout holds both a voice panel and a video panel, and setCallType decides which one is
 * visible; setState and setSignalState write only to the panel for the current call type.
 * isIncoming or isOutGoing fills the header and starts the entry animation. For group calls,
 * getImGroupInfo loads members either on a worker thread (online) or directly (offline). The
 * members then go into two shared lists that feed the grid and OnInitCallListener.
 */
package com.welmerex.mobileark.ui.widget.voip;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.yuntx.voip.BaseVoIPHelper.CallType;
import com.welmerex.mobileark.ui.adapter.im.GroupAudioPhotoAdapter;
import com.welmerex.mobileark.ui.widget.grid.PhotoGridGroupView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.voip.model.VoipMsgPushModel;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.IMVoIPUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class VoipHeadInfoView extends RelativeLayout{

    private RelativeLayout voipHeadLayout;
    private ImageView voipHeadIV;
    private TextView voipHeadTV;
    private TextView voipNameTV;
    private TextView voipDepartmentTV;
    private TextView voipStateTV;
    private LinearLayout videoInfoLayout;
    private TextView videoNameTV;
    private TextView videoDepartmentTV;
    private TextView videoStateTV;
    private ImageView cameraIV;
    /**
     * Called from the camera icon's click handler set up in initEvent; when it is null, clicks do
     * nothing.
     */
    private OnCameraChangeListener mOnCameraChangeListener;
    private LinearLayout voipInfoLayout;
    /**
     * Stays null until setCallType or isIncoming runs. While it is null, setState, setSignalState
     * and the voice slide animation do nothing.
     */
    protected CallType mCallType;
    private PhotoGridGroupView mPhotoGridGroupView;
    private OnInitCallListener mOnInitCallListener;
    private View mParticipantsLayout;
    private GetIMGroupResponse.IMGroupInfo mGroupInfos;
    /**
     * Invited members only; this list is what the photo grid shows and what sets its column count.
     */
    private ArrayList<IMGroupMemberInfo> mDetailInfos=new ArrayList<IMGroupMemberInfo>();
    /**
     * Invited members plus the caller (matched by VoipMsgPushModel.calling); passed to
     * OnInitCallListener and returned by getParticipantList.
     */
    private ArrayList<IMGroupMemberInfo> mAllDetailInfos=new ArrayList<IMGroupMemberInfo>();
    private VoipMsgPushModel mVoipMsgPushModel;
    private Context context;
    public VoipHeadInfoView(Context context,AttributeSet attrs) {
        this(context, attrs,0);
    }
    public VoipHeadInfoView(Context context) {
        this(context, null);
    }
    /**
     * initView must run before initEvent, because initEvent attaches a listener to cameraIV, which
     * initView looks up.
     */
    public VoipHeadInfoView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        this.context=context;
        initView(context);
        initEvent();
    }
    /**
     * Bound to the main looper, so group-member results are handled on the UI thread.
     * getImGroupInfo posts code 10015 here, and it is also the reply target given to
     * getGroupDetail.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10015:
                {
                    // Besides the online flag checked in getImGroupInfo, this requires a non-empty
                    // member count; otherwise nothing is loaded and OnInitCall never fires.
                    if(mGroupInfos!=null && !TextUtils.isEmpty(mGroupInfos.count) && GlobalConfig.mdatatypeisonline){

                        new Thread() {
                            @Override
                            public void run() {
                                // The worker thread needs its own looper so that Looper.loop below
                                // keeps it alive until a result arrives.
                                Looper.prepare();
                                final Looper workerLooper = Looper.myLooper();
                                // This local handler hides the outer mHandler and is also bound to
                                // the main looper, so the grid and list updates below run on the
                                // UI thread. It quits the worker's looper to let the thread end.
                                Handler mHandler = new Handler(Looper.getMainLooper()) {
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 1: {

                                                ArrayList<IMGroupMemberInfo> lstDeptOrGroupInfo = (ArrayList<IMGroupMemberInfo>) msg.obj;

                                                GroupAudioPhotoAdapter mGroupAudioPhotoAdapter = new GroupAudioPhotoAdapter(context);
                                                mPhotoGridGroupView.setAdapter(mGroupAudioPhotoAdapter);

                                                for (IMGroupMemberInfo imGroupMemberInfo : lstDeptOrGroupInfo) {

                                                    // Invitees go into both lists. The contains checks
                                                    // stop duplicates if the same member arrives more
                                                    // than once.
                                                    if(mVoipMsgPushModel.inviteids.contains(imGroupMemberInfo.info.im_account) && !mDetailInfos.contains(imGroupMemberInfo)){
                                                        mDetailInfos.add(imGroupMemberInfo);
                                                        mAllDetailInfos.add(imGroupMemberInfo);
                                                    }
                                                    // The caller is added only to the full list, so it
                                                    // is reported to the listener but not shown in the
                                                    // grid.
                                                    if(mVoipMsgPushModel.calling.equals(imGroupMemberInfo.info.im_account) &&!mAllDetailInfos.contains(imGroupMemberInfo)){
                                                        mAllDetailInfos.add(imGroupMemberInfo);
                                                    }
                                                }
                                                // One row with one column per invitee, e.g. 3
                                                // invitees give 1x3. With none it falls back to 1
                                                // column so the grid never gets zero columns.
                                                // initView caps columns at 6.
                                                mPhotoGridGroupView.setRowColumn(1, mDetailInfos.size() > 0 ? mDetailInfos.size() : 1);
                                                mPhotoGridGroupView.setDatas(mDetailInfos);
                                                workerLooper.quit();
                                                break;
                                            }
                                            // Failure path: shows msg.obj as the toast text when
                                            // it is present, otherwise a built-in default.
                                            case 2:
                                                String msgString = "人员信息获取失败";
                                                if (msg.obj != null) {
                                                    msgString = (String)msg.obj;
                                                }
                                                Toast.makeText(context, msgString, Toast.LENGTH_LONG).show();
                                                workerLooper.quit();
                                                break;
                                        }

                                        // Runs after every message this handler receives,
                                        // including the failure case, so the listener may get an
                                        // empty or partial list.
                                        if(null!=mOnInitCallListener) {
                                            mOnInitCallListener.OnInitCall(mAllDetailInfos);
                                        }
                                    }
                                };
                                IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(context.getApplicationContext(), mGroupInfos.group_id, mHandler);
                                Looper.loop();
                            }
                        }.start();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    public void setOnCameraChangeListener(OnCameraChangeListener OnCameraChangeListener){
        this.mOnCameraChangeListener=OnCameraChangeListener;
    }
    public void setOnInitCallListener(OnInitCallListener OnInitCallListener){
        this.mOnInitCallListener=OnInitCallListener;
    }

    /**
     * Only VIDEO and VOICE switch panels; any other value, including null, leaves visibility
     * unchanged.
     */
    public void setCallType(CallType type){
        this.mCallType=type;
        if(CallType.VIDEO.equals(mCallType)){
            videoInfoLayout.setVisibility(View.VISIBLE);
            voipInfoLayout.setVisibility(View.GONE);
        }else if(CallType.VOICE.equals(mCallType)){
            voipInfoLayout.setVisibility(View.VISIBLE);
            videoInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both panels get the same text, so switching call type later still shows it.
     */
    public void setDepartment(CharSequence str){
        videoDepartmentTV.setText(str);
        voipDepartmentTV.setText(str);
    }
    public void setName(CharSequence str){
        videoNameTV.setText(str);
        voipNameTV.setText(str);
    }
    /**
     * Shows the text avatar at once and hides the image. The image takes its place only when
     * loading succeeds, so an empty url or a failed load leaves the text avatar visible.
     */
    public void setHead(String url,String name,String pinyin){
        voipHeadIV.setVisibility(View.INVISIBLE);
        IMUtil.setIconText(voipHeadTV, pinyin, name);
        voipHeadTV.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(url)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(90))
                    .build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(url,voipHeadIV, options
                    , new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            voipHeadTV.setVisibility(View.INVISIBLE);
                            voipHeadIV.setVisibility(View.VISIBLE);
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    });
        }
	
    }
    
    public void setState(CharSequence str){
        if(CallType.VIDEO.equals(mCallType)){
            videoStateTV.setText(str);
        }else if(CallType.VOICE.equals(mCallType)){
            voipStateTV.setText(str);
        }
    }

    /**
     * Same routing as the CharSequence overload, but takes a string resource id.
     */
    public void setState(int resid){
        if(CallType.VIDEO.equals(mCallType)){
            videoStateTV.setText(resid);
        }else if(CallType.VOICE.equals(mCallType)){
            voipStateTV.setText(resid);
        }

    }

    public void initView(Context contex){
        // Inflated without a parent and then added to this view as its single child, so all
        // lookups below run on the inflated tree.
        View view=View.inflate(contex, R.layout.mobark_layout_voip_head_info, null);
        voipInfoLayout=(LinearLayout) view.findViewById(R.id.mobark_voip_info_layout);
        voipHeadLayout=(RelativeLayout) view.findViewById(R.id.mobark_voip_head_layout);
        voipHeadIV=(ImageView) view.findViewById(R.id.mobark_voip_img_head);
        voipHeadTV=(TextView)view.findViewById(R.id.mobark_voip_tv_head);
        voipNameTV=(TextView) view.findViewById(R.id.mobark_voip_tv_name);
        voipDepartmentTV=(TextView) view.findViewById(R.id.mobark_voip_tv_department);
        voipStateTV=(TextView) view.findViewById(R.id.mobark_voip_tv_state);

        videoInfoLayout=(LinearLayout) view.findViewById(R.id.mobark_video_info_layout);
        videoNameTV=(TextView) view.findViewById(R.id.mobark_video_tv_name);
        videoDepartmentTV=(TextView) view.findViewById(R.id.mobark_video_tv_department);
        videoStateTV=(TextView) view.findViewById(R.id.mobark_video_tv_state);
        cameraIV=(ImageView) view.findViewById(R.id.mobark_video_iv_camera);
        mParticipantsLayout = view.findViewById(R.id.participants_layout);
        mPhotoGridGroupView=(PhotoGridGroupView)view.findViewById(R.id.group_photo_group_view);

        mPhotoGridGroupView.setMaxRowCount(1);
        // Limits the participant grid to one row of at most six photos.
        mPhotoGridGroupView.setMaxColumnCount(6);
        this.addView(view);

    }

    public void initEvent(){
        cameraIV.setOnClickListener(view -> {
            if( mOnCameraChangeListener!=null){
                mOnCameraChangeListener.onCameraSwitch(view);
            }
        });
    }

    public interface OnCameraChangeListener{
        void onCameraSwitch(View view);
    }

    public interface OnInitCallListener{
        void OnInitCall(ArrayList<IMGroupMemberInfo> list);
    }
    
    public void isIncoming(VoipMsgPushModel pushModel) {
        // A meetingtype of "2" means video; any other value, including null, is treated as voice.
        mCallType="2".equals(pushModel.meetingtype)?CallType.VIDEO:CallType.VOICE;
        setCallType(mCallType);
        // Flag 3 slides the voice head down from 200 dp above, the same as flag 1 for outgoing
        // calls.
        doAnimation(3);
        if (CallType.VIDEO.equals(mCallType)) {
            setState(R.string.im_video_calling);
        } else {
            setState(R.string.im_voip_calling);
        }
        setName(pushModel.dispalyname);
        // Without a loginid there is no avatar URL, so setHead shows only the text avatar built
        // from name and jianpin.
        if (StringUtils.isNotEmpty(pushModel.loginid)) {
            setHead(IMVoIPUtil.getHeadImgUrl(pushModel.loginid), pushModel.dispalyname, pushModel.jianpin);
        } else {
            setHead(null,pushModel.dispalyname,pushModel.jianpin);
        }
        setDepartment(pushModel.depname);
        // Only group calls carry a groupid; one-to-one calls skip the participant grid entirely.
        if(StringUtils.isNotEmpty(pushModel.groupid)){
            getImGroupInfo(pushModel);
        }


    }

    public void isOutGoing(CallType callType, String nameString,
                           EnterDetailInfo enterDetailInfo) {
        setCallType(callType);
        doAnimation(1);
        setName(nameString);
        if(enterDetailInfo!=null){
            setHead(enterDetailInfo.mPhoto, enterDetailInfo.mName,
                    enterDetailInfo.mShortNamePY);
            // The regex matches a single backslash, and the last path segment is used:
            // "Sales\East\Team2" gives "Team2". A department made only of backslashes splits to an
            // empty array, which is why the length check is needed.
            String [] depNames=enterDetailInfo.mDepartment.split("\\\\");
            if(depNames.length>0){
                setDepartment(depNames[depNames.length-1]);
            }
        }
    }
    
    /**
     * Flags: 1 and 3 slide the voice head in from 200 dp above, 2 slides it up out of view, 4 does
     * nothing, 5 fades the video info out and then hides this whole view, 6 shows this view and
     * fades the video info in. Work is posted to a Handler created on the calling thread, so that
     * thread needs a looper.
     */
    public void doAnimation(final int flag){
        if(flag!=4){//移动某个view
            new Handler().post(new Runnable() {
                public void run() {
                    if (flag==5) {
                        AlphaAnimation mHideAnimation = new AlphaAnimation(1.0f,0.0f);
                        mHideAnimation.setDuration(500);
                        mHideAnimation.setFillAfter(true);
                        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override    
                            public void onAnimationStart(Animation animation) {  
                            }    
                            @Override    
                            public void onAnimationRepeat(Animation animation) {    
                            }    
                            @Override    
                            public void onAnimationEnd(Animation animation) {  
                                setVisibility(View.INVISIBLE);
                            }
                        });  
                        videoInfoLayout.startAnimation(mHideAnimation);

                    }else if (flag==6) {
                        setVisibility(View.VISIBLE);
                        AlphaAnimation mShowAnimation = new AlphaAnimation(0.0f,1.0f);
                        mShowAnimation.setDuration(500);
                        mShowAnimation.setFillAfter(true);
                        videoInfoLayout.startAnimation(mShowAnimation);
                    }else {
                        // Flags not listed above keep both values at 0, which gives a translation
                        // that does not move.
                        int fromY=0;
                        int toY=0;
                        if(flag==1){
                            fromY=-ViewUtil.dip2px(context, 200);
                        }else if(flag==2){
                            toY=-ViewUtil.dip2px(context, 200);
                        }else if(flag==3){
                            fromY=-ViewUtil.dip2px(context, 200);
                        }
                        TranslateAnimation bottomAnimation=new TranslateAnimation(0,0,fromY,toY);
                        // fillAfter keeps the head at its end position; after flag 2 it stays 200
                        // dp up, off its laid-out spot.
                        bottomAnimation.setFillAfter(true);
                        bottomAnimation.setDuration(1000);
                        // The slide only affects the voice layout; video calls only use the fade
                        // flags.
                        if(CallType.VOICE.equals(mCallType)){
                            voipHeadLayout.startAnimation(bottomAnimation);
                        }
                    }
                }
            });

        }

    }

    /**
     * Three bands: at most 30 is good, 31 to 90 is mid, above 90 is bad. For example, 45 picks the
     * mid icon. The icon goes on the left of the state text of the current panel.
     */
    public void setSignalState(int lastFractionLost) {
        if (lastFractionLost <= 30) {
            if (CallType.VIDEO.equals(mCallType)) {
                videoStateTV.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.mobark_video_signal_good), null, null, null);
            } else if (CallType.VOICE.equals(mCallType)) {
                voipStateTV.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.mobark_im_voip_signal_good), null, null, null);
            }
        } else if (lastFractionLost <= 90) {
            if (CallType.VIDEO.equals(mCallType)) {
                videoStateTV.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.mobark_video_signal_mid), null, null, null);
            } else if (CallType.VOICE.equals(mCallType)) {
                voipStateTV.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.mobark_im_voip_signal_mid), null, null, null);
            }
        } else {
            if (CallType.VIDEO.equals(mCallType)) {
                videoStateTV.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.mobark_video_signal_bad), null, null, null);
            } else if (CallType.VOICE.equals(mCallType)) {
                voipStateTV.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.mobark_im_voip_signal_bad), null, null, null);
            }
        }
    }
    
    //获得全部的与会人员列表
    public ArrayList<IMGroupMemberInfo> getParticipantList(){
        // Returns the field itself, so callers see later additions and removals made by this view.
        return mAllDetailInfos;
    }

    /**
     * Must be called before the member handler runs, since both the online and offline paths read
     * mVoipMsgPushModel.inviteids and calling. The participant row is made visible first, even if
     * the group lookup fails.
     */
    public void getImGroupInfo(VoipMsgPushModel pushModel) {
        this.mVoipMsgPushModel=pushModel;
        this.mParticipantsLayout.setVisibility(View.VISIBLE);
        // Local lookup by IM group id; a null result or empty group_id counts as an unknown group.
        mGroupInfos =IMUtil.getIMGroupByIMGroupId(context.getApplicationContext(), pushModel.groupid);
        if(mGroupInfos !=null && !TextUtils.isEmpty(mGroupInfos.group_id)) {
            if(GlobalConfig.mdatatypeisonline) {
                Message message = new Message();
                message.what = 10015;

                // Sent rather than handled here, so in online mode OnInitCall fires later, after
                // this method returns.
                mHandler.sendMessage(message);
            }else {
                // Offline, members are read locally and OnInitCall fires synchronously within this
                // call. Invitees are added to both lists without a duplicate check, and the
                // caller goes only into mAllDetailInfos.
                ArrayList<IMGroupMemberInfo> lstDeptOrGroupInfo = IMUtil.getAllIMGroupMemberByGroupId(context.getApplicationContext(), mGroupInfos.group_id);
                for (IMGroupMemberInfo imGroupMemberInfo : lstDeptOrGroupInfo) {

                    if(mVoipMsgPushModel.inviteids.contains(imGroupMemberInfo.info.im_account)){
                        mDetailInfos.add(imGroupMemberInfo);
                        mAllDetailInfos.add(imGroupMemberInfo);
                    }
                    if(mVoipMsgPushModel.calling.equals(imGroupMemberInfo.info.im_account) &&!mAllDetailInfos.contains(imGroupMemberInfo)){
                        mAllDetailInfos.add(imGroupMemberInfo);
                    }
                }
                // Same grid sizing as the online path: one row, one column per invitee, at least
                // one.
                GroupAudioPhotoAdapter mGroupAudioPhotoAdapter = new GroupAudioPhotoAdapter(context);
                mPhotoGridGroupView.setAdapter(mGroupAudioPhotoAdapter);
                mPhotoGridGroupView.setRowColumn(1, mDetailInfos.size() > 0 ? mDetailInfos.size() : 1);
                mPhotoGridGroupView.setDatas(mDetailInfos);
                if(null!=mOnInitCallListener) {
                    mOnInitCallListener.OnInitCall(mAllDetailInfos);
                }
                // mHandler is passed as the reply target; its switch only acts on code 10015.
                ImCoreHelperManger.getInstance().getGroupDetail(mGroupInfos.group_id, mHandler, mGroupInfos.group_id);
            }
        }else {
            // Asks for the full group list to be refreshed, then tells the user the group does not
            // exist.
            ImCoreHelperManger.getInstance().getAllGroup(null,null);
            Toast.makeText(context, Utils.getString(R.string.im_dialog_groupnotexit), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Matches by IM account and removes only the first match from both lists and from the grid,
     * then shrinks the grid to the remaining invitee count, with a minimum of one column.
     */
    public void removeParticipant(String imAccount){
        IMGroupMemberInfo tempmemberInfo = null;
        for (IMGroupMemberInfo imGroupMemberInfo : mAllDetailInfos) {
            if(imGroupMemberInfo.info.im_account.equals(imAccount)){
                tempmemberInfo =imGroupMemberInfo;
                break;
            }
        }
        // If no member matched, tempmemberInfo is still null here, so this removes a null entry
        // only if one is present.
        mAllDetailInfos.remove(tempmemberInfo);
        mDetailInfos.remove(tempmemberInfo);
        mPhotoGridGroupView.removeData(tempmemberInfo);

        mPhotoGridGroupView.setRowColumn(1, mDetailInfos.size() > 0 ? mDetailInfos.size() : 1);
    }
}
