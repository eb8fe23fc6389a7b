/*
 * Runs a group call screen: onCreate reads the call direction, call id, chat info and participant
 * list from the launching Intent, builds one VoipVideoView tile per participant, registers for
 * call events, then accepts the incoming call or places a new one through the BaseVoIPHelper
 * singleton. Tiles live both in the CallingGroupView grid and in mVoipVideoViewTable keyed by IM
 * account, a table also handed to the helper. Call events update the status line, start a
 * per-second call clock once answered, and drop tiles as members leave or time out. Buttons route
 * through onViewClicked to mute, camera, speaker and hang-up requests on the helper, and every
 * exit goes through back().
 */
package com.welmerex.mobileark.ui.activity.im.voip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.yuntx.voip.BaseVoIPHelper;
import com.welmerex.im.yuntx.voip.OnCallEventNotifyListener;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.VoipVideoView;
import com.welmerex.mobileark.ui.widget.grid.CallingGroupView;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.voiceassistant.VoiceAssistantData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;

public class IMGroupVoIPCallActivity extends BaseActivity {

    private static final String TAG = IMGroupVoIPCallActivity.class.getSimpleName();

    @BindView(R.id.calling_group_view)
    CallingGroupView mCallingGroupView;

    @BindView(R.id.video_surface_view)
    SurfaceView surfaceView;

    @BindView(R.id.silence_text_view)
    TextView mSilenceTextView;

    @BindView(R.id.camera_text_view)
    TextView mCameraTextView;

    @BindView(R.id.speaker_text_view)
    TextView mSpeakerTextView;

    @BindView(R.id.switch_image_view)
    ImageView mSwitchImageView;

    @BindView(R.id.close_image_view)
    ImageView mCloseImageView;

    @BindView(R.id.add_image_view)
    ImageView mAddImageView;

    @BindView(R.id.status_text_view)
    TextView mStatusTextView;

    /**
     * Read from the intent; true means the call was received and is accepted by id instead of
     * placed.
     */
    protected boolean mIncomingCall = false;

    /**
     * Taken from the intent for incoming calls; for outgoing calls set from makeCall's return
     * value and again by onCallMake.
     */
    protected String mCallId;

    private GoMessageChatActivityInfo mGoMessageChatActivityInfo;

    /**
     * Maps IM account to that member's tile; leave and timeout handling removes through this
     * table, so an account with no entry leaves the grid unchanged.
     */
    Hashtable<String, VoipVideoView> mVoipVideoViewTable = new Hashtable<>();

    ArrayList<IMGroupMemberInfo> mParticpantList;

    private DisplayImageOptions mOptions;

    private ImageLoader mImageLoader;

    /**
     * Camera index passed to selectCamera; starts at 1 and is flipped between 1 and 0 by the
     * switch button.
     */
    private int cameraIndex = 1;

    /**
     * Elapsed call time in milliseconds, advanced only by callTimeHandler.
     */
    private long callTime = 0;

    /**
     * Set on the first onCallAnswered; keeps the clock from starting twice and decides whether
     * closing leaves or cancels the call.
     */
    private boolean isCalling = false;

    /**
     * Clock that ticks once per second while a call is connected. callTime is in milliseconds and
     * is shown as seconds. Each tick schedules the next one, so back() or onDestroy stops it.
     */
    private Handler callTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            callTime += 1000;
            mStatusTextView.setText(DateUtil.timeFormat(callTime / 1000));
            callTimeHandler.sendEmptyMessageDelayed(0, 1000);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG , "onCreate");

        this.setWindowFlags();

        super.onCreate(savedInstanceState);

        // initView reads the participant list set by initData, and initEvent registers the
        // listener before initCall starts the call, so the first call events reach this screen.
        initData();
        initView();
        initEvent();
        initCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void startWakeUp() {
        //唤醒暂停
        try {
            // The wake-up service class is looked up by name at run time; if it cannot be found
            // the exception is printed, and the voice assistant flag is turned off in either case.
            Intent intent = new Intent(this, Class.forName("voiceassistant.WakeUpService"));
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VoiceAssistantData.setAL(false);
    }


    @Override
    public void onDestroy() {
        Log.i(TAG , "onDestroy");
        // Stopping the clock and detaching the listener keeps later ticks and call events from
        // touching this screen's views; the result is RESULT_CANCELED whatever happened.
        callTimeHandler.removeMessages(0);
        BaseVoIPHelper.getInstance().setOnCallEventNotifyListener(null);
        setResult(RESULT_CANCELED);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed, so the screen is left through the close button or a
        // call event; repeated presses and other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void initHandler(Message msg) {

    }

    public void initData(){

        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            back();
        }else{
            // Avatars show the default icon while loading, on failure and for an empty URI, and
            // are cached in memory and on disk.
            mOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.mobark_icon_default)
                    .showImageOnLoading(R.drawable.mobark_icon_default)
                    .showImageOnFail(R.drawable.mobark_icon_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
                    .build();
            mImageLoader = ImageLoader.getInstance();

            Intent intent = this.getIntent();

            mIncomingCall = intent.getBooleanExtra("INTENT_KEY_MSG_CALL_TYPE", false);

            // The call id is read only for incoming calls; outgoing calls get it from makeCall.
            if(mIncomingCall){
                mCallId = intent.getStringExtra("INTENT_KEY_MSG_CALL_ID");
            }

            mGoMessageChatActivityInfo = (GoMessageChatActivityInfo) intent.getSerializableExtra("INTENT_KEY_MSG_CHAT_INFO");

            mParticpantList = (ArrayList<IMGroupMemberInfo>) intent.getSerializableExtra("INTENT_KEY_MSG_PARTICIPNAT_LIST");
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_im_group_voip_call);
        ButterKnife.bind(this);
    }

    public void initView(){

        // The speaker button starts selected; the speaker click handler then sets its selected
        // state to match the helper's loudspeaker status.
        mSpeakerTextView.setSelected(true);
        VoipVideoView mySelfView = null;
        // Other members' tiles are added to the grid in list order with the waiting indicator
        // shown; the local user's tile is held back and, when present, appended last.
        for(IMGroupMemberInfo imGroupMemberInfo : mParticpantList){
            VoipVideoView voipVideoView = new VoipVideoView(this);
            // The local user is matched by IM account; if several entries match, only the last
            // becomes mySelfView.
            if (IMUtil.getMineLoginName().equals(imGroupMemberInfo.info.im_account)) {
                voipVideoView.showViewByViewMode(2);
                voipVideoView.setWaitingShow(false);
                voipVideoView.setTag(imGroupMemberInfo);
                mySelfView = voipVideoView;
            } else {
                voipVideoView.showViewByViewMode(2);
                voipVideoView.setWaitingShow(true);
                voipVideoView.setTag(imGroupMemberInfo);
                // The grid shape is set for the count including the new tile before it is added:
                // with 2 tiles present, changeRowColumn(3) gives 2 rows by 2 columns.
                changeRowColumn(mCallingGroupView.getChildCount() + 1);
                mCallingGroupView.addView(voipVideoView);
            }
            // Every participant, the local user included, is keyed by account; a repeated account
            // replaces the earlier table entry.
            mVoipVideoViewTable.put(imGroupMemberInfo.info.im_account, voipVideoView);
            loadPhoto(imGroupMemberInfo, voipVideoView);
        }

        if(mySelfView != null){
            changeRowColumn(mCallingGroupView.getChildCount() + 1);
            mCallingGroupView.addView(mySelfView);
            // The local tile and the surface view are registered with the helper only when the
            // local user appears in the participant list.
            BaseVoIPHelper.getInstance().setMainGL(mySelfView, surfaceView);
            BaseVoIPHelper.getInstance().setGlDisplayWindow(mySelfView, null);
        }

        BaseVoIPHelper.getInstance().setMVoipViewList(mVoipVideoViewTable);
    }

    public void initEvent(){

        BaseVoIPHelper.getInstance().setOnCallEventNotifyListener(new OnCallEventNotifyListener() {
            @Override
            public void onCallMake(String callID) {
                Log.i(TAG , "onCallMake : callId = " + callID);
                mCallId = callID;
            }

            @Override
            public void onCallProceeding(String callID) {
                Log.i(TAG , "onCallProceeding : callId = " + callID);
                mStatusTextView.setText(R.string.im_voip_wait);
            }

            @Override
            public void onCallAlerting(String callID) {
                Log.i(TAG , "onCallAlerting : callId = " + callID);
                mStatusTextView.setText(R.string.im_voip_wait);
            }

            @Override
            public void onCallAnswered(String callID) {
                Log.i(TAG , "onCallAnswered : callId = " + callID);
                // The clock starts on the first answered event only; further answers just log.
                if (!isCalling) {
                    isCalling = true;
                    mStatusTextView.setText(DateUtil.timeFormat(callTime));
                    callTimeHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }

            @Override
            public void onMakeCallFailed(String callID, int reason) {
                Log.i(TAG , "onMakeCallFailed : callId = " + callID + "; reason = " + reason);
                back();
            }

            @Override
            public void onCallReleased(String callID) {
                Log.i(TAG , "onCallReleased : callId = " + callID);
                back();
            }

            @Override
            public void onCallMemberTimeout(String callID, String account) {
                Log.i(TAG , "onCallMemberTimeout : callId = " + callID + "; account = " + account);
                // Removing from the table first means a second leave or timeout for the same
                // account skips the grid update.
                VoipVideoView voipVideoView = mVoipVideoViewTable.remove(account);
                if(voipVideoView != null){
                    mCallingGroupView.removeView(voipVideoView);
                    changeRowColumn(mCallingGroupView.getChildCount());
                }

                // This check runs even when no tile was removed; once a single tile remains, this
                // side leaves the call and closes the screen.
                if(mCallingGroupView.getChildCount() == 1){
                    BaseVoIPHelper.getInstance().leaveCall(mCallId);
                    back();
                }
            }

            @Override
            public void onCallMemberLeave(String callID, String account) {
                Log.i(TAG , "onCallMemberLeave : callId = " + callID + "; account = " + account);
                // A member leaving is handled exactly like a timeout.
                onCallMemberTimeout(callID, account);
            }

            @Override
            public void onCallVideoStatus(String callID, String account, boolean enable) {
                Log.i(TAG , "onCallVideoStatus : callId = " + callID + "; account = " + account + "; isOpen = " + enable);
                // The camera button mirrors what the helper reports for whichever account the
                // event names; the click handler only sends the request and leaves the button
                // state to this callback.
                mCameraTextView.setSelected(enable);
            }

            @Override
            public void onCallAudioStatus(String callID, String account, boolean enable) {
                Log.i(TAG , "onCallAudioStatus : callId = " + callID + "; account = " + account + "; isOpen = " + enable);
                // Selected means muted, hence the inversion of enable.
                mSilenceTextView.setSelected(!enable);
            }
        });
    }

    public void initCall() {
        // Incoming calls are accepted by the id from the intent; outgoing ones are placed as VOICE
        // calls with the participant list, and the returned id is kept for later leave and cancel
        // calls.
        if (mIncomingCall) {
            BaseVoIPHelper.getInstance().acceptCall(mCallId);
        } else {
            BaseVoIPHelper.getInstance().setPhoneInfo();
            mCallId = BaseVoIPHelper.getInstance().makeCall(BaseVoIPHelper.CallType.VOICE, "", mGoMessageChatActivityInfo, mParticpantList);
        }
    }

    public void back(){
        // Removing pending ticks before finish stops the clock from updating the status text after
        // the screen closes.
        callTimeHandler.removeMessages(0);
        finish();
    }

    /**
     * Maps a tile count to a grid shape: 1 gives 1x1, 2 gives 1x2, 3 or 4 give 2x2, 5 or 6 give
     * 3x2; any other count, 0 included, keeps the 1x1 defaults.
     */
    private void changeRowColumn(int total) {
        int row = 1;
        int column = 1;
        switch (total) {
            case 1:
                row = 1;
                column = 1;
                break;
            case 2:
                row = 1;
                column = 2;
                break;
            case 3:
            case 4:
                row = 2;
                column = 2;
                break;
            case 5:
            case 6:
                row = 3;
                column = 2;
                break;
        }
        Log.i(TAG, "changeRowColumn : " + row + "-" + column);
        mCallingGroupView.setRowColumn(row, column);
    }

    private void loadPhoto(IMGroupMemberInfo imGroupMemberInfo, VoipVideoView voipVideoView) {
        //设置文字头像
        IMUtil.setIconText(voipVideoView.getMTextView(),
                imGroupMemberInfo.info);
        // The text avatar is always set; the image view is made visible and loaded only when a
        // photo URL is present.
        if (!StringUtils.isEmpty(imGroupMemberInfo.info.mPhoto)) {
            voipVideoView.getImageView().setVisibility(View.VISIBLE);
            mImageLoader.displayImage(imGroupMemberInfo.info.mPhoto,
                    voipVideoView.getImageView(),
                    mOptions);
        }
    }

    @OnClick({R.id.close_image_view, R.id.silence_text_view, R.id.camera_text_view,
            R.id.speaker_text_view, R.id.switch_image_view, R.id.add_image_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_image_view:
                Log.i(TAG , "onCloseClick");

                // An answered call is left, otherwise it is cancelled; the screen closes in both
                // cases.
                if (isCalling) {
                    BaseVoIPHelper.getInstance().leaveCall(mCallId);
                } else {
                    BaseVoIPHelper.getInstance().cancelCall(mCallId);
                }
                back();
                break;
            case R.id.silence_text_view:
                Log.i(TAG , "onSilenceClick");
                // Asks for the opposite of the current mute state; the button itself is updated by
                // onCallAudioStatus.
                BaseVoIPHelper.getInstance().setMute(!mSilenceTextView.isSelected());
                break;
            case R.id.camera_text_view:
                Log.i(TAG , "onCameraClick");
                // Asks for the opposite of the current camera state; onCallVideoStatus updates the
                // button.
                BaseVoIPHelper.getInstance().controlLocalVideoEnable(!mCameraTextView.isSelected());
                break;
            case R.id.speaker_text_view:
                Log.i(TAG , "onSpeakerClick");
                // Speaker state is read from the helper rather than the button, then the button is
                // set to the new state directly.
                boolean isSpeakerOpen = BaseVoIPHelper.getInstance().getLoudSpeakerStatus();
                BaseVoIPHelper.getInstance().enableLoudSpeaker(!isSpeakerOpen);
                mSpeakerTextView.setSelected(!isSpeakerOpen);
                break;
            case R.id.switch_image_view:
                Log.i(TAG , "onCameraSwitchClick");
                try {
                    // cameraIndex is flipped before selectCamera, so if that call throws the video
                    // alert is shown and the index stays flipped.
                    if (cameraIndex == 1) {
                        cameraIndex = 0;
                    } else {
                        cameraIndex = 1;
                    }
                    BaseVoIPHelper.getInstance().selectCamera(cameraIndex);
                } catch (Exception e) {
                    showVideoAlert();
                }
                break;
            case R.id.add_image_view:
                break;
        }
    }
}
