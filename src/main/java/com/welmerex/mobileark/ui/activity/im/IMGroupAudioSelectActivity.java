/*
 * Lets the user pick group members for a group voice call, then starts the call with the picked
 * members. onCreate resolves the group from the intent's chat info. Offline, members are read at
 * once; online, a message to mHandler starts a worker thread whose main-thread callback stores the
 * fetched list and reruns initView. initView always puts the current user in the photo grid, gives
 * the full member list to the list adapter, and lets taps toggle other members in and out of the
 * grid up to its maximum size. The search box filters the adapter, and the OK button hands the
 * grid's members to the call screen.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welmerex.Logger.Log;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.util.ImActivitUtil;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.im.GroupAudioParticipantSelectAdapter;
import com.welmerex.mobileark.ui.adapter.im.GroupAudioPhotoAdapter;
import com.welmerex.mobileark.ui.widget.grid.PhotoGridGroupView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;

public class IMGroupAudioSelectActivity extends BaseActivity {
    private static final String TAG = IMGroupAudioSelectActivity.class.getSimpleName();
    @BindView(R.id.group_photo_group_view)
    PhotoGridGroupView mPhotoGridGroupView;
    @BindView(R.id.participant_list_view)
    ListView mParticipantListView;
    @BindView(R.id.ok_text_view)
    TextView mOkTextView;
    @BindView(R.id.search_groupchat_select_dele)
    TextView mSearchGroupchatSelectDele;
    @BindView(R.id.search_groupchat_select_input)
    EditText mSearchGroupchatSelectInput;
    private GoMessageChatActivityInfo mGoMessageChatActivityInfo;
    private GetIMGroupResponse.IMGroupInfo mGroupInfos;
    /**
     * Starts empty so initView can run before members are known; the local lookup or the online
     * fetch replaces the whole list.
     */
    private ArrayList<IMGroupMemberInfo> mDetailInfos = new ArrayList<IMGroupMemberInfo>();
    private GroupAudioParticipantSelectAdapter mGroupAudioParticipantSelectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        showLeftBtnLayout();
        setTitle(R.string.select_participant);
        // initData must run first: it creates the list adapter and fills mDetailInfos, and
        // initView reads both. In online mode initView runs here with the empty list and runs
        // again once the fetch returns.
        initData();
        initView();
    }

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_imgroup_video_select);
        // Views are bound before initSearchView, which sets listeners on the bound search fields.
        ButterKnife.bind(this);
        initSearchView();

    }

    private void initSearchView() {
        mSearchGroupchatSelectInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean handler = false;
            // Either the keyboard's send action or a hardware Enter key triggers a search.
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // the soft keyboard's send action may come without a key event
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    String searchData = mSearchGroupchatSelectInput.getText().toString();
                    // An empty query only shows a toast and leaves the current filter as it was.
                    if (TextUtils.isEmpty(searchData)) {
                        showToast(Utils.getString(R.string.contact_search_not_empty));
                    } else {
                        // The clear button is shown only while a filter is active.
                        mSearchGroupchatSelectDele.setVisibility(View.VISIBLE);
                        mGroupAudioParticipantSelectAdapter.setSearchData(searchData);
                        ViewUtil.hideKeyboard(mSearchGroupchatSelectInput);
                    }
                    handler = true;
                }else{
                    // Key-down of Enter is consumed too, so the search runs just once, on key-up.
                    handler=true;
                }

            }
            return handler;

        });
        // Clearing empties the box, restores the hint, hides the button and resets the adapter
        // filter to an empty string.
        mSearchGroupchatSelectDele.setOnClickListener(view -> {
            mSearchGroupchatSelectInput.setText("");
            mSearchGroupchatSelectInput.setHint(Utils.getString(R.string.mobark_search_text));
            mSearchGroupchatSelectDele.setVisibility(View.GONE);
            mGroupAudioParticipantSelectAdapter.setSearchData("");
        });
        ViewUtil.hideKeyboard(mSearchGroupchatSelectInput);

    }

    private void initData() {
        // The chat info is read from the intent only if it is not already set.
        if (mGoMessageChatActivityInfo == null) {
            mGoMessageChatActivityInfo = (GoMessageChatActivityInfo) getIntent().getSerializableExtra("INTENT_KEY_MSG_CHAT_INFO");
        }
        mGroupAudioParticipantSelectAdapter = new GroupAudioParticipantSelectAdapter(IMGroupAudioSelectActivity.this);
        mGroupInfos = IMUtil.getIMGroupByIMGroupId(getApplicationContext(), mGoMessageChatActivityInfo.getGroupID());
        if (mGroupInfos == null || TextUtils.isEmpty(mGroupInfos.group_id)) {
            // 如果群不存在,则刷新一下群数据,再返回
            ImCoreHelperManger.getInstance().getAllGroup(null, null);
            Toast.makeText(IMGroupAudioSelectActivity.this,
                    Utils.getString(R.string.im_dialog_groupnotexit), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // In online mode the member load is deferred to mHandler with the progress bar
            // showing; offline, members come from local data and a group detail request is sent
            // with mHandler as its handler.
            if (GlobalConfig.mdatatypeisonline) {
                showProgressBar();
                Message msg = new Message();
                msg.what = 10015;
                mHandler.sendMessage(msg);
            } else {
                mDetailInfos = IMUtil.getAllIMGroupMemberByGroupId(getApplicationContext(), mGroupInfos.group_id);
                ImCoreHelperManger.getInstance().getGroupDetail(mGroupInfos.group_id, mHandler,
                        mGroupInfos.group_id);
            }
        }
    }

    private void initView() {
        GroupAudioPhotoAdapter groupAudioPhotoAdapter = new GroupAudioPhotoAdapter(IMGroupAudioSelectActivity.this);
        mPhotoGridGroupView.setAdapter(groupAudioPhotoAdapter);
        // Only the entry whose account matches the logged-in user goes into the grid; it is also
        // marked as self in the adapter, and the button count is refreshed.
        for (IMGroupMemberInfo imGroupMemberInfo : mDetailInfos) {
            if (IMUtil.getMineLoginName().equals(imGroupMemberInfo.info.im_account)) {
                mPhotoGridGroupView.addData(imGroupMemberInfo);
                mGroupAudioParticipantSelectAdapter.setMyselfIMGroupMemberInfo(imGroupMemberInfo);
                updateParticipantNum();
            }
        }
        // The adapter gets every member, the current user included.
        mGroupAudioParticipantSelectAdapter.setParticipantList(mDetailInfos);
        mParticipantListView.setAdapter(mGroupAudioParticipantSelectAdapter);
        mParticipantListView.setOnItemClickListener((adapterView, view, i, l) -> {
            IMGroupMemberInfo imGroupMemberInfo = (IMGroupMemberInfo) mGroupAudioParticipantSelectAdapter.getItem(i);
            // Taps on the user's own row are ignored, so they can never leave their own call.
            if (IMUtil.getMineLoginName().equals(imGroupMemberInfo.info.im_account)) {
                return;
            }
            // While the grid is at its maximum size, taps that would add a member are refused;
            // deselecting still works.
            if (!mPhotoGridGroupView.containData(imGroupMemberInfo)
                    && mPhotoGridGroupView.getChildCount() >= mPhotoGridGroupView.getMaxSize()) {
                Toast.makeText(IMGroupAudioSelectActivity.this, R.string.alert_max_participants, Toast.LENGTH_LONG).show();
            } else {
                // A member already in the grid is deselected and removed, and the layout is
                // resized for the smaller count.
                if (mPhotoGridGroupView.containData(imGroupMemberInfo)) {
                    mGroupAudioParticipantSelectAdapter.setSelectParticipant(imGroupMemberInfo, false);
                    mPhotoGridGroupView.removeData(imGroupMemberInfo);
                    changeRowColumn(mPhotoGridGroupView.getChildCount());
                } else {
                    mGroupAudioParticipantSelectAdapter.setSelectParticipant(imGroupMemberInfo, true);
                    // The layout is resized for the count after the add, before the add happens;
                    // with 3 in the grid it is sized for 4.
                    changeRowColumn(mPhotoGridGroupView.getChildCount() + 1);
                    mPhotoGridGroupView.addData(imGroupMemberInfo);
                }
                updateParticipantNum();
            }
        });

    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10015:
                    // The online fetch runs only if the group has a non-empty count; otherwise the
                    // progress bar is hidden and no members are loaded.
                    if (mGroupInfos != null && !TextUtils.isEmpty(mGroupInfos.count)) {
                        if (GlobalConfig.mdatatypeisonline) {
                            new Thread() {
                                @Override
                                public void run() {
                                    // The worker prepares its own Looper and loops at the end, so
                                    // the thread stays alive until the main-thread callback quits
                                    // it.
                                    Looper.prepare();
                                    final Looper workerLooper = Looper.myLooper();
                                    Handler callback = new Handler(Looper.getMainLooper()) {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            hideProgressBar();
                                            // The worker's looper is quit before the switch, so
                                            // the thread ends whatever the reply was.
                                            workerLooper.quit();
                                            switch (msg.what) {
                                                case 1:
                                                    // what 1 carries the member list; initView rebuilds
                                                    // the grid and list from it.
                                                    mDetailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;
                                                    Log.d(TAG, "mDetailInfos size() = " + mDetailInfos.size());
                                                    initView();
                                                    break;
                                                case 2:
                                                    // This default text is used when the failure reply
                                                    // carries no message.
                                                    String errorMsg = "人员信息获取失败";
                                                    if (msg.obj != null) {
                                                        errorMsg = (String) msg.obj;
                                                    }
                                                    Toast.makeText(IMGroupAudioSelectActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                                                    break;
                                            }
                                        }
                                    };
                                    IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(IMGroupAudioSelectActivity.this
                                            .getApplicationContext(), mGroupInfos.group_id, callback);
                                    Looper.loop();
                                }
                            }.start();
                        }
                    } else {
                        hideProgressBar();
                    }
                    break;

            }
        }
    };

    /**
     * Past the grid's maximum column count the grid switches to 2 rows of 4 columns; otherwise it
     * uses one row with one column per member. If that maximum were 4, a total of 5 would give
     * 2×4, 3 would give 1×3, and 0 would give 1×1.
     */
    private void changeRowColumn(int total) {
        if (total > mPhotoGridGroupView.getMaxColumnCount()) {
            mPhotoGridGroupView.setRowColumn(2, 4);
        } else {
            mPhotoGridGroupView.setRowColumn(1, total > 0 ? total : 1);
        }
    }


    private void updateParticipantNum() {
        String strCodeFromat = getString(R.string.start_group_chat);
        // The count shown is the grid's child count, which includes the current user.
        mOkTextView.setText(String.format(strCodeFromat, mPhotoGridGroupView.getChildCount()));
    }

    @OnClick(R.id.ok_text_view)
    public void onViewClicked() {
        // If starting the call throws, a toast says audio is unavailable and the activity stays
        // open, because finish is only reached after a successful start.
        try {
            ImActivitUtil.startGroupVoiceCallActivity(IMGroupAudioSelectActivity.this, mGoMessageChatActivityInfo, mPhotoGridGroupView.getDatas(), false, null);
            finish();
        } catch (Exception e) {
            showToast(Utils.getString(R.string.audio_not_canuse));
        }

    }
}
