/*
 * Shows the instant-messaging home screen: a swipe-to-delete list of sessions and notices, a
 * banner for login or network problems, a PC-online row, a connecting/loading strip, and title-bar
 * buttons for search, contacts and an add menu. Session lists are read from YuntxMsgManger on an
 * io thread and handed to ImMessageListAdapter on the main thread. A reload runs only when the
 * static fragmentlastmessageid differs from YuntxMsgManger.lastMessageId. Two broadcast receivers
 * and an EventBus subscriber feed outside events into the banner, the list and the projection
 * state. After reloads, checkImFlag recomputes unread state off the main thread and updates
 * MainActivity's IM badge.
 */
package com.welmerex.mobileark.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.syncml.pim.vcard.ScreenRecordEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.Logger.Log;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.TopRefreshInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.manager.ChannelMessageManager;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.ui.ChannelListActivity;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.retrofit.XWObserver;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.mobileark.receiver.NetCheckReceiver;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.service.NotifyService;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.mobileark.ui.activity.ContactsHomeActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.NewFriendActivity;
import com.welmerex.mobileark.ui.activity.SearchAllActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.NoNetTipActivity;
import com.welmerex.mobileark.ui.activity.im.PcOnlineActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticePublishActivity;
import com.welmerex.mobileark.ui.activity.im.remind.ClassifyActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleMessageActivity;
import com.welmerex.mobileark.ui.activity.workcircle.WorkCircleActivity;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.delete.DelSlideListView;
import com.welmerex.mobileark.ui.widget.delete.ListViewonSingleTapUpListenner;
import com.welmerex.mobileark.ui.widget.delete.OnDeleteListioner;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.push.util.PushAppInstall;
import com.welmerex.util.EventBusMap;
import com.welmerex.util.HolidaySkinHelper;
import com.welmerex.util.IMUtil;
import com.welmerex.util.ScanUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.gdy.mychat.wedgit.pullextend.ExtendLayout;
import com.gdy.mychat.wedgit.pullextend.ExtendListHeader;
import com.gdy.mychat.wedgit.pullextend.IExtendLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * IM主页Fragment
 */
public class IMFragment extends BaseFragment implements OnDeleteListioner, ListViewonSingleTapUpListenner, DialogInterface.OnCancelListener {
    private static final String TAG = IMFragment.class.getSimpleName();
    /**
     * Message code that onResume posts with a 200 ms delay. Pending copies are removed first, so
     * quick repeated resumes lead to a single onLoad.
     */
    private final int TRIGGER_SERACH = 16;
    private ChoicePopupWindow addPopWindow;
    private AllowBroadcast allowBr;
    private ArrayList<CMSChannelInfo> channellist;
    private ImMessageListAdapter imMessageListAdapter;
    private DelSlideListView mXListView;
    private IntentFilter intentFilter;
    private TextView noMesageView;
    /**
     * IM_REFRESH and GETAPPDOWNURL_MSGNO are handled both by the base handler in initHandler and
     * by mMessageFragmentHandler, and each does different work for them.
     */
    private static final int IM_REFRESH = 1;
    private static final int GETAPPDOWNURL_MSGNO = 2;
    private static final int HANDLER_IMMESSAGE = 8;
    public static final String SaveNoticeUuid = "savenoticeUuid";
    private static final int HANDLER_TABRED = 9;
    /**
     * Static and public, so it is shared and outlives this instance. Each reload replaces it on an
     * io thread. The item-click listener and gotoUnreadMessage read it by position, so it is
     * expected to match the list last given to the adapter.
     */
    public static List<YuntxNoticeMsg> noticeList = new ArrayList<YuntxNoticeMsg>();
    private View msgnote_layout;
    private TextView msgnote_content;
    private View msgnote_btn;
    private View view_pconline;
    private ImageView pcOnline_notdisturb;
    private PushAppInstall appPush;
    private View view_tx;
    private View view_tz;

    /**
     * Size of the last emitted list. Starting at -1 makes the first reload emit even an empty
     * list, so the empty view appears. For example, -1 with 0 sessions emits and stores 0; a later
     * reload that again finds 0 returns without emitting.
     */
    private int messageNumber = -1;
    /**
     * Static id of the last loaded message set. A reload runs only when this differs from
     * YuntxMsgManger.lastMessageId. The background task overwrites it before it queries.
     */
    private static String fragmentlastmessageid = "";
    /**
     * Starts two minutes in the future. With the two-minute check in getAllArkMessage, the first
     * refresh needs now - (T0 + 120000) >= 120000, which is at least four minutes after class load
     * at T0. After that, refreshes are at least two minutes apart.
     */
    private static long LastGetArkMessageTime = System.currentTimeMillis() + 2 * 60 * 1000;

    /**
     * True while a screen projection is running. onCreate seeds it from NotifyService.sIsRunning
     * and onScreenLogoutEvent updates it. initPopWindow reads it to choose between the stop item
     * and the scan projection item.
     */
    private boolean isScreenProjecting = false;

    /**
     * Only TRIGGER_SERACH is handled, and onLoad runs only if MainActivity currently shows this
     * fragment, so a delayed trigger after a tab switch does nothing. mActivity must be a
     * MainActivity for the cast to succeed.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TRIGGER_SERACH:
                    if (((MainActivity) mActivity).getCurrentFragment() instanceof IMFragment) {
                        onLoad();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"onCreate");
        // The adapter is created before super.onCreate and before any view exists, so initView can
        // attach it and the reloads can feed it later.
        imMessageListAdapter = new ImMessageListAdapter(mActivity, this);
        super.onCreate(savedInstanceState);
        intentFilter = new IntentFilter();
        intentFilter.addAction("allowchange");
        allowBr = new AllowBroadcast();
        // Registered on the fragment's context here and unregistered in onDestroy, giving one
        // AllowBroadcast per fragment lifetime.
        getContext().registerReceiver(allowBr, intentFilter);
        // Registers with event bus 1 so onScreenLogoutEvent receives ScreenRecordEvent posts,
        // including the stop event posted from this fragment's own menu.
        EventBusMap.get(1).register(this);
        isScreenProjecting = NotifyService.sIsRunning;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenLogoutEvent(ScreenRecordEvent screenRecordEvent) {
        // Status 0 marks projection as running; every other status marks it stopped.
        if (screenRecordEvent.status == 0) {
            isScreenProjecting = true;
        } else {
            isScreenProjecting = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("TAG","onCreateView："+ System.currentTimeMillis());
        android.util.Log.e("TAG","onCreateView："+ System.currentTimeMillis());
        View rootView = inflater.inflate(R.layout.mobark_fragment_im, container, false);
        // The notice receiver is registered with mActivity each time the view is created. It is
        // unregistered only in onDestroy, inside the try block.
        initNoticeBroadcast();
        noMesageView = (TextView) rootView.findViewById(R.id.nomessage_view);
        ExtendListHeader extendListHeader = (ExtendListHeader) rootView.findViewById(R.id.extend_header);
        // The header state listener only logs on RESET and ignores every other state.
        extendListHeader.setStateLayout(new ExtendLayout.StateLayout() {
            @Override
            public void onStateChange(IExtendLayout.State state) {
                switch (state) {
                    case RESET:
                        Log.d("San", "onStateChange:重置");

                        break;

                    default:
                        break;
                }

            }
        });
        // noMesageView must be found before this call, because the reloads started here call
        // showEmptyPicture on it.
        initPullView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG,"onViewCreated");
        // The three title-bar image views come from BaseFragment. The third always shows the add
        // icon and opens the pop menu. The second opens contacts and is hidden without the contact
        // module. The first opens search.
        showRightBtnLayout();
        mobark_img_third.setVisibility(View.VISIBLE);
        mobark_img_third.setImageResource(R.drawable.mobark_navbar_add);
        if (MenuUtil.isLicenseModule(Global.getInstance().getContext(), "contact")) {
            mobark_img_second.setImageResource(R.drawable.mobark_navbar_contact_selector);
        } else {
            mobark_img_second.setVisibility(View.GONE);
        }

        // Search shows when either the contact page or the contact module is licensed, so it can
        // stay visible while the contact button is hidden.
        if (MenuUtil.isLicensePage(mActivity, "contact")
                || MenuUtil.isLicenseModule(mActivity, "contact")
        ) {
            mobark_img_first.setVisibility(View.VISIBLE);
        }else{
            mobark_img_first.setVisibility(View.GONE);
        }
        // Holiday skin icons are applied only when the helper reports a valid skin and the host is
        // MainActivity.
        if (HolidaySkinHelper.getInstance(mActivity).checkValid()) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                changeSkin();
            }
        }
        viewAction();
    }

    public void changeSkin() {
        // Each icon is replaced only if the helper returns a drawable for it; otherwise the
        // default icon stays.
        if (HolidaySkinHelper.getInstance(mActivity).getAddImage(mActivity) != null)
            mobark_img_third.setImageDrawable(HolidaySkinHelper.getInstance(mActivity).getAddImage(mActivity));
        if (HolidaySkinHelper.getInstance(mActivity).getContactImage(mActivity) != null)
            mobark_img_second.setImageDrawable(HolidaySkinHelper.getInstance(mActivity).getContactImage(mActivity));
        if (HolidaySkinHelper.getInstance(mActivity).getSearchImage(mActivity) != null)
            mobark_img_first.setImageDrawable(HolidaySkinHelper.getInstance(mActivity).getSearchImage(mActivity));
    }

    @Override
    protected void showToast(String tip) {
        super.showToast(tip);
    }

    private void initPullView(View view) {
        // A fresh timestamp-based id makes it differ from fragmentlastmessageid, so the two
        // reloads below query instead of skipping.
        YuntxMsgManger.lastMessageId = "时间戳" + System.currentTimeMillis();
        // The order matters: banner and list views must be found and the adapter attached before
        // the reloads deliver data to them.
        initMsgNote(view);
        initView(view);
        // refreshImData always runs. refreshImData2 does anything only when MainActivity's current
        // fragment is this one.
        refreshImData();
        refreshImData2();
    }

    /**
     * 加载Online相关的view
     */
    private void setPcOnlineView() {
        Context context = Global.getInstance().getContext();
        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(context);
        // Defaults are not online and do-not-disturb on, so with nothing stored the row is hidden.
        // When online, the do-not-disturb icon follows the stored flag.
        boolean ispcOnline = sph.getBoolean(IMUtil.PCONLINE_ECISONLINE, false);
        boolean ispcNotdisturb = sph.getBoolean(IMUtil.PCONLINE_ECISNOTDISTURB, true);
        // view_pconline is null until initMsgNote runs, so calls made before the view exists
        // change nothing.
        if (view_pconline != null) {
            if (ispcOnline) {
                if (ispcNotdisturb) {
                    pcOnline_notdisturb.setVisibility(View.VISIBLE);
                } else {
                    pcOnline_notdisturb.setVisibility(View.GONE);
                }
                view_pconline.setVisibility(View.VISIBLE);
            } else {
                view_pconline.setVisibility(View.GONE);
            }
        }
    }

    private void initMsgNote(View rootView) {
        msgnote_layout = rootView.findViewById(R.id.msgnote_layout);
        msgnote_btn = rootView.findViewById(R.id.msgnote_btn);
        msgnote_content = (TextView) rootView.findViewById(R.id.msgnote_content);
        // When the view is built, the priority is: logged out by another device (with a re-login
        // button), then login failure, then broken network. onLoad checks the broken network first
        // instead.
        if (YuntxConstant.isLogedOutByOther) {
            showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedbyother_reminder), true);

        } else if (YuntxConstant.isLoinedFailed) {
            showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedfailed_reminder), false);

        } else if (YuntxConstant.isnetbroken) {
            showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);
            ImLogUtil.getInstance().getLogger().d("imfragment无网络状态2");
        } else {
            showMsgNote(false, "", false);
        }

        msgnote_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The logged-out flag is cleared before re-login, so a later onLoad does not show
                // that banner again unless another event sets the flag.
                YuntxConstant.isLogedOutByOther = false;
                ImCoreHelperManger.getInstance().imreLogin();
                showMsgNote(false, "", false);
            }

        });
        msgnote_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                /**
                 * 去无网络页面
                 */
                if (YuntxConstant.isnetbroken) {
                    Intent intent = new Intent(mActivity, NoNetTipActivity.class);
                    startActivity(intent);
                }
            }
        });
        view_pconline = rootView.findViewById(R.id.mobark_item_im_pcmdr);
        // The do-not-disturb icon is looked up inside the PC-online row, so the layout must
        // contain that row.
        pcOnline_notdisturb = (ImageView) view_pconline.findViewById(R.id.im_mdr_disturb);

        view_pconline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PcOnlineActivity.actionStart(getActivity());
            }
        });
    }

    /**
     * Hiding changes only the layout's visibility. The text and button keep their old state until
     * the next show overwrites them.
     */
    public void showMsgNote(boolean isShow, String str, boolean showbtn) {
        if (isShow) {
            msgnote_layout.setVisibility(View.VISIBLE);
            msgnote_content.setText(str);
            if (showbtn) {
                msgnote_btn.setVisibility(View.VISIBLE);
            } else {
                msgnote_btn.setVisibility(View.GONE);
            }
        } else {
            msgnote_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart visible:"+isVisible());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // onResume runs in this order: it may request a full message refresh, rechecks a broken
        // network, then schedules onLoad 200 ms later through the debounced TRIGGER_SERACH
        // message.
        getAllArkMessage();
        checkNetWork();
        handler.removeMessages(TRIGGER_SERACH);
        handler.sendEmptyMessageDelayed(TRIGGER_SERACH, 200);
        super.onResume();

    }

    private void getAllArkMessage() {
        // Runs only after the first successful login and only when two minutes have passed since
        // the last request. The timestamp is updated before the call, so the next request waits
        // two minutes whatever the call does.
        if (FhimMessageListener.isFirstLoginOk
                && (System.currentTimeMillis() - LastGetArkMessageTime >= 2 * 60 * 1000)) {
            LastGetArkMessageTime = System.currentTimeMillis();
            MainService.refreshMessages(mActivity, "100");
        }
    }

    private void checkNetWork() {
        // NetCheckReceiver is asked to recheck only when the network is already flagged as broken.
        if (YuntxConstant.isnetbroken) {
            NetCheckReceiver.checkNetWork(mActivity.getApplication());
        }
    }

    public void onLoad() {
        Log.d(TAG, "onLoad");
        setPcOnlineView();
        // Here a broken network takes priority over the login states, the reverse of initMsgNote.
        if (YuntxConstant.isnetbroken) {
            showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);
            ImLogUtil.getInstance().getLogger().d("imfragment无网络状态1");
        } else if (YuntxConstant.isLogedOutByOther) {
            showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedbyother_reminder), true);
        } else if (YuntxConstant.isLoinedFailed) {
            showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedfailed_reminder), false);
        } else {
            showMsgNote(false, "", false);
        }
        showImConnectingAndLoadingMessage();
        // IM_REFRESH goes to the base handler, whose initHandler calls refreshImData. checkImFlag
        // below updates the badge again on its own.
        getmHandler().sendEmptyMessage(IM_REFRESH);
        checkImFlag();
    }

    private void checkImFlag() {
        // Unread state is computed on the network thread and handed to refreshHandler, so
        // MainActivity.setIMFlag runs on the main thread. Without the im module, hasUnRead stays
        // false.
        ThreadManager.executeOnNetWorkThread(new Runnable() {
            @Override
            public void run() {
                TopRefreshInfo topInfo = new TopRefreshInfo();
                boolean hasUnRead = false;
                if (MenuUtil.isLicenseModule(mActivity, "im")) {
                    hasUnRead = IMUtil.hasUnRead(mActivity);
                }
                topInfo.isHide = !hasUnRead;
                Message msg = new Message();
                msg.what = HANDLER_TABRED;
                msg.obj = topInfo;
                refreshHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Only HANDLER_TABRED is handled. The TopRefreshInfo payload is cast, but toShowImFlag is
     * called without it.
     */
    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TopRefreshInfo obj = (TopRefreshInfo) msg.obj;
            switch (msg.what) {
                case HANDLER_TABRED:
                    toShowImFlag();
                    break;
                default:
                    break;
            }
        }
    };

    private void toShowImFlag() {
        // getActivity returns null once the fragment is detached, and then the badge update is
        // skipped.
        MainActivity ma = (MainActivity) getActivity();
        if (null != ma) {
            ma.setIMFlag();
        }
    }

    /**
     * Passed to ImMsgModify.delNoticeMsg and setStickNotice so they can post back. Both message
     * codes recheck the badge and reload the list.
     */
    Handler mMessageFragmentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case IM_REFRESH:
                    checkImFlag();
                    refreshImData();
                    break;
                case GETAPPDOWNURL_MSGNO:
                    checkImFlag();
                    refreshImData();
                    break;
            }
        }

    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void initHandler(Message msg) {
        // Handles messages from BaseFragment's handler (getmHandler). IM_REFRESH reloads the list,
        // GETAPPDOWNURL_MSGNO sends the download-URL request, and case 1028 handles a
        // GetAppDownloadUrlRsp carried in msg.obj.
        switch (msg.what) {
            case IM_REFRESH:
                refreshImData();
                break;
            case GETAPPDOWNURL_MSGNO:
                showProgressBar();
                GetAppDownloadUrlEvent appReq;
                // The request is sent only when appPush is set. The progress bar is shown before
                // this check.
                if (appPush != null) {
                    appReq = new GetAppDownloadUrlEvent(appPush.getAppid(), appPush.getAppType(), appPush.getAppVersion());
                    GetAppDownloadUrlRsp appRsp = new GetAppDownloadUrlRsp();
                    sendHttpMsg(appReq, appRsp);
                }
                break;
            case 1028:
                hideProgressBar();
                // On success with a URL, the app data is built from appPush (when set) plus the
                // response, then passed to AppBiz for download. On failure, a non-empty server
                // message is shown as a toast.
                if (msg.obj instanceof GetAppDownloadUrlRsp) {
                    GetAppDownloadUrlRsp cir = (GetAppDownloadUrlRsp) msg.obj;
                    if (cir.isOK()) {
                        if (cir.downloadurl != null) {
                            AppDataInfo item = new AppDataInfo();

                            if (appPush != null) {
                                item.appid_ = appPush.getAppid();
                                item.serversion_ = appPush.getAppVersion();
                            }
                            cir.parseAppDataInfo(item);
                            AppBiz.doDownloadApp(mActivity, item, true, false, true, true);
                        }
                    } else {
                        String resultmessage = cir.getResultmessage();
                        if (StringUtils.isNotEmpty(resultmessage)) {
                            Toast.makeText(mActivity, resultmessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void refreshImData2() {
        // Unlike refreshImData, the whole body, including the badge check, runs only when
        // MainActivity's current fragment is this one. Both list-related broadcasts call this
        // version.
        if (((MainActivity) mActivity).getCurrentFragment() instanceof IMFragment) {
            android.util.Log.e("TAG","refreshImData2:"+ System.currentTimeMillis());

        if (!fragmentlastmessageid.equals(YuntxMsgManger.lastMessageId)) {
            android.util.Log.e("TAG","equals:"+ System.currentTimeMillis());
            // Uses the same loading rules as refreshImData. An early return emits nothing, so the
            // adapter and the empty view keep their current state.
            Observable.create((ObservableOnSubscribe<List<YuntxNoticeMsg>>) e -> {
                android.util.Log.e("TAG","加载数据2:"+ System.currentTimeMillis());
                fragmentlastmessageid = YuntxMsgManger.lastMessageId;
                if (MenuUtil.isLicenseModule(mActivity, "im")) {
                    noticeList = YuntxMsgManger.getInstance(mActivity).getSessionNoticeList();
                    if (messageNumber == 0 && noticeList.size() == 0) {
                        return;
                    } else {
                        messageNumber = noticeList.size();
                    }
                } else {// 无im模块
                    noticeList = YuntxMsgManger.getInstance(mActivity).getSessionNoticeListExitImMessage();
                    if (messageNumber == 0 && noticeList.size() == 0) {
                        return;
                    } else {
                        messageNumber = noticeList.size();
                    }
                }
                e.onNext(noticeList);
                e.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new XWObserver<List<YuntxNoticeMsg>>() {
                        @Override
                        public void onNext(List<YuntxNoticeMsg> yuntxNoticeMsgs) {
                            super.onNext(yuntxNoticeMsgs);
                            showEmptyPicture(yuntxNoticeMsgs);
                            imMessageListAdapter.addData(yuntxNoticeMsgs);
                        }
                    });
        }

        checkImFlag();
    }
    }

    private void refreshImData() {
        // The query is skipped when the cached id equals YuntxMsgManger.lastMessageId. Code that
        // changes sessions must change that id for the list to reload.
        if (!fragmentlastmessageid.equals(YuntxMsgManger.lastMessageId)) {
            Observable.create((ObservableOnSubscribe<List<YuntxNoticeMsg>>) e -> {
                android.util.Log.e("TAG","加载数据:"+ System.currentTimeMillis());
                // The cached id is set on the io thread before the query. A later call that finds
                // the same lastMessageId therefore skips.
                fragmentlastmessageid = YuntxMsgManger.lastMessageId;
                // With the im module licensed, the full session list is read; otherwise
                // getSessionNoticeListExitImMessage is used.
                if (MenuUtil.isLicenseModule(mActivity, "im")) {
                    noticeList = YuntxMsgManger.getInstance(mActivity).getSessionNoticeList();
                    // Stops repeated empty emissions. Only when the previous emitted size was 0
                    // and the new list is also empty does it return without onNext.
                    if (messageNumber == 0 && noticeList.size() == 0) {
                        return;
                    } else {
                        messageNumber = noticeList.size();
                    }
                } else {// 无im模块
                    noticeList = YuntxMsgManger.getInstance(mActivity).getSessionNoticeListExitImMessage();
                    if (messageNumber == 0 && noticeList.size() == 0) {
                        return;
                    } else {
                        messageNumber = noticeList.size();
                    }
                }
                e.onNext(noticeList);
                e.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new XWObserver<List<YuntxNoticeMsg>>() {
                        @Override
                        public void onNext(List<YuntxNoticeMsg> yuntxNoticeMsgs) {
                            // Runs on the main thread: toggles the empty view, then gives the list
                            // to the adapter.
                            super.onNext(yuntxNoticeMsgs);
                            showEmptyPicture(yuntxNoticeMsgs);
                            imMessageListAdapter.addData(yuntxNoticeMsgs);
                        }
                    });
        }
        // Runs whether or not a reload was started.
        checkImFlag();
    }

    private void initView(View myview) {
        mXListView = (DelSlideListView) myview.findViewById(R.id.immessagelist_listview);
        mXListView.setAdapter(imMessageListAdapter);
        // The list view and the adapter both report delete and top actions to this fragment.
        mXListView.setDeleteListioner(this);
        mXListView.setSingleTapUpListenner(this);
        imMessageListAdapter.setOnDeleteListioner(this);
    }

    private void viewAction() {
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the static noticeList, the list last handed to the adapter.
                // Type 18 opens SysMsgActivity. Channel entries open the channel list for the
                // fixed session id checked below, or that channel's content otherwise. Types 20,
                // 11, 12 and 14 open their own screens, and any other type opens a chat.
                if (noticeList.get(position).getMessagebodytype() == 18) {
                    Intent it = new Intent(mActivity, SysMsgActivity.class);
                    startActivity(it);

                } else if (noticeList.get(position).getMessagebodytype() == ChannelMessageManager.BODYTYPE_CHANNEL) {
                    // 我的订阅号入口
                    if ("woshidingyuehao".equals(noticeList.get(position).getSessionid())) {
                        Intent it = new Intent(mActivity, ChannelListActivity.class);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(mActivity, ContentListActivity.class);
                        // The channel code comes from the message id and the channel head from the
                        // sender name.
                        it.putExtra("channelcode", noticeList.get(position).getMessageid());
                        it.putExtra("channelname", noticeList.get(position).getSessionname());
                        it.putExtra("channelhead", noticeList.get(position).getSendername());
                        it.putExtra("isAttended", true);
                        startActivity(it);
                    }

                } else if (noticeList.get(position).getMessagebodytype() == 20) {
                    Intent it = new Intent(mActivity, ClassifyActivity.class);
                    startActivity(it);

                } else if (noticeList.get(position).getMessagebodytype() == 11) {
                    Intent it = new Intent();
                    it.setClass(mActivity, NewFriendActivity.class);
                    startActivity(it);
                } else if (noticeList.get(position).getMessagebodytype() == 12) {
                    NoticeActivity.startThis(mActivity,null);
                }  else if (noticeList.get(position).getMessagebodytype() ==14) {
                    Intent intent = new Intent(mActivity, CircleMessageActivity.class);
                    startActivity(intent);
                } else {
                    String imAcount = "";
                    Intent it = new Intent();
                    it.setClass(mActivity, MessageChatActivity.class);
                    boolean isGroup;
                    GoMessageChatActivityInfo msgChatInfo;
                    // Only isgroup == 1 counts as a group; any other value opens a one-to-one
                    // chat.
                    if (noticeList.get(position).getIsgroup() == 1) {
                        isGroup = true;
                    } else {
                        isGroup = false;
                    }
                    // An empty session id leaves imAcount as an empty string.
                    if (noticeList.get(position).getSessionid().length() > 0) {
                        imAcount = noticeList.get(position).getSessionid();
                    }
                    String userOrGroupName;
                    String groupId;
                    if (isGroup) {
                        userOrGroupName = noticeList.get(position).getSessionname();
                        groupId = noticeList.get(position).getSessionid();
                    } else {
                        // For a person, the display name comes from the adapter's cached contact
                        // details and falls back to the account id when none is cached. Groups use
                        // the session name and pass the session id as the group id.
                        EnterDetailInfo enterDetailInfo = ImMessageListAdapter.persondetail.get(imAcount);
                        if (enterDetailInfo != null) {
                            userOrGroupName = enterDetailInfo.mName;
                        } else {
                            userOrGroupName = imAcount;
                        }
                        groupId = "";
                    }
                    boolean isDisturb = YuntxImUtil.IsNoDisturb(noticeList.get(position).getSessionid());
                    msgChatInfo = new GoMessageChatActivityInfo(isGroup, "imfragment", imAcount, userOrGroupName, groupId);
                    msgChatInfo.setDisturb(isDisturb);
                    // Online state is set only when the adapter's online map holds the account;
                    // otherwise msgChatInfo keeps its default.
                    if (ImMessageListAdapter.personOnlineMap.containsKey(imAcount)) {
                        msgChatInfo.setIsImState(ImMessageListAdapter.personOnlineMap.get(imAcount).isOnline ? GoMessageChatActivityInfo.ImState_online
                                : GoMessageChatActivityInfo.ImState_offline);
                    }
                    // Only privatemsg == 1 marks the chat as private.
                    if (noticeList.get(position).getPrivatemsg() == 1) {
                        msgChatInfo.setIsPrivateMsg(1);
                    }
                    Bundle mBundle = new Bundle();
                    // The whole GoMessageChatActivityInfo is passed as a Serializable extra under
                    // "msgChatInfo".
                    mBundle.putSerializable("msgChatInfo", msgChatInfo);
                    it.putExtras(mBundle);
                    startActivity(it);
                }
            }
        });
        mobark_img_second.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactsHomeActivity.actionStart(getActivity(), 0);
            }
        });
        mobark_img_first.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, SearchAllActivity.class));
            }
        });
        mobark_img_third.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initPopWindow(mobark_img_third);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // allowBr is unregistered outside the try. EventBus and the notice receiver are inside it,
        // so an exception there is printed and destruction continues.
        getContext().unregisterReceiver(allowBr);
        try {
            EventBusMap.get(1).unregister(this);
            mActivity.unregisterReceiver(noticeBroadcastReciver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSingleTapUp() {

    }

    @Override
    public boolean isCandelete(int position) {
        // Every row can be deleted.
        return true;
    }

    @Override
    public void onDelete(int ID, YuntxNoticeMsg notice) {
        // The listener callback passes the fragment's own list view to the overload below.
        onDelete(mXListView, ID, notice);
    }

    public void onDelete(DelSlideListView mXListView, int ID, final YuntxNoticeMsg notice) {
        // Types 11, 12, 14, 18, 19 and 20 are removed from the list at once and deleted in the
        // background without confirmation. Every other type asks first through an ActionSheet.
        if (notice.getMessagebodytype() == 11 || notice.getMessagebodytype() == 12
                || notice.getMessagebodytype() == 14 || notice.getMessagebodytype() == 18
                || notice.getMessagebodytype() == 19 || notice.getMessagebodytype() == 20) {
            mXListView.deleteItem();
            ThreadManager.executeOnSubThread(new Runnable() {

                @Override
                public void run() {
                    ImMsgModify.delNoticeMsg(mActivity, notice, 2, mMessageFragmentHandler);
                }
            });
            // 弹框提示
        } else {
            final ActionSheet menuView = new ActionSheet(getActivity());
            menuView.setTitle(Utils.getString(R.string.delete_tip));
            menuView.setCancelButtonTitle(Utils.getString(R.string.cancel));
            menuView.addItems(0, new String[]{Utils.getString(R.string.delete)});
            menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                @Override
                public void onItemClick(int itemPosition) {
                    if (itemPosition == 0) {
                        // On confirm, the io thread deletes the notice, clears the group or person
                        // chat history according to isgroup, and sends read and ack for the
                        // session. Only then does the main thread remove the row and close the
                        // sheet.
                        Observable.create((ObservableOnSubscribe<String>) e -> {
                            ImMsgModify.delNoticeMsg(mActivity, notice, 2, mMessageFragmentHandler);
                            if (notice.getIsgroup() == 1) {
                                IMUtil.delImGroupChatHistory(getActivity(), notice.getSessionid());// 删除已加入会话列表，需要同时删除消息记录
                            } else {
                                IMUtil.delImPersionChatHistory(getActivity(), notice.getSessionid());
                            }
                            //针对云消息进行已读和已收到确认
                            FhimUtils.setMsgReadandFhimAck(notice.getSessionid(), notice.getPrivatemsg());
                            e.onNext("");
                            e.onComplete();
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new XWObserver<String>() {
                                    @Override
                                    public void onNext(String s) {
                                        super.onNext(s);
                                        mXListView.deleteItem();
                                        menuView.dismissMenu();
                                    }
                                });
                    }

                }
            });
            menuView.setCancelableOnTouchMenuOutside(true);
            menuView.showMenu();
        }
        // The channel reset runs when onDelete is called, not from the sheet's callback.
        if (notice.getMessagebodytype() == ChannelMessageManager.BODYTYPE_CHANNEL) {
            ChannelDB.getInstance().resetLatestContentByCode(notice.getSessionid());
        }
    }

    @Override
    public void onTop(int ID, YuntxNoticeMsg notice) {
        mXListView.deleteItem();
        // Toggles pinning: a notice with stick type 4 gets 0, and any other type gets 4. The
        // current time is passed as the stick time.
        int stickType = 4;
        long sticktime = System.currentTimeMillis();
        if (notice.getStickType() == 4) {
            stickType = 0;
        }
        final int finalStickType = stickType;
        // The update runs on a sub thread and posts back through mMessageFragmentHandler.
        ThreadManager.executeOnSubThread(new Runnable() {

            @Override
            public void run() {
                YuntxMsgManger.getInstance(Global.getInstance().getContext()).setStickNotice(notice, sticktime, finalStickType, 2,
                        mMessageFragmentHandler);
            }
        });
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onCancel(DialogInterface arg0) {

    }

    public void refesMineHead() {
        // Both refresh helpers ignore calls made before onCreate has created the adapter.
        if (imMessageListAdapter != null) {
            imMessageListAdapter.refresh();
        }
    }

    public void refreshPhoto(String im_account, EnterDetailInfo enterDetailInfo) {
        // Passes updated contact details for one account to the adapter.
        if (imMessageListAdapter != null) {
            imMessageListAdapter.refreshPhoto(im_account, enterDetailInfo);
        }
    }

    /**
     * 初始化接收poll的广播
     */
    MyBroadcastReciver noticeBroadcastReciver;

    private void initNoticeBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // One receiver covers list reloads, banner changes, PC-online changes and the loading
        // strip. MyBroadcastReciver maps each action.
        intentFilter.addAction("com.fh.im.notice");
        intentFilter.addAction("im_isloginsuccessed");
        intentFilter.addAction("im_isloginedfailed");
        intentFilter.addAction("is_LogedOutByOther");
        intentFilter.addAction("im_isnetbroken");
        intentFilter.addAction("im_isnetconnect");
        intentFilter.addAction("im_ecispconlinechange");
        intentFilter.addAction("");
        intentFilter.addAction("com.fh.arkallmessage_action");
        intentFilter.addAction("im_connectingload");
        noticeBroadcastReciver = new MyBroadcastReciver();
        mActivity.registerReceiver(noticeBroadcastReciver, intentFilter);
    }

    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // New-notice and full-message broadcasts both reload through refreshImData2, which
            // does nothing unless this fragment is current.
            if (action.equals("com.fh.im.notice")) {
                refreshImData2();
            } else if (action.equals("is_LogedOutByOther")) {
                showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedbyother_reminder), true);
            } else if (action.equals("im_isloginedfailed")) {
                // A login failure shows the broken-network text instead when the network is
                // flagged as broken.
                if (!YuntxConstant.isnetbroken)
                    showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedfailed_reminder), false);
                else
                    showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);

            } else if (action.equals("im_isloginsuccessed")) {
                showMsgNote(false, "", false);
            } else if (action.equals("im_isnetbroken")) {
                showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);
                ImLogUtil.getInstance().getLogger().d("imfragment无网络状态3");
            } else if (action.equals("im_isnetconnect")) {
                showMsgNote(false, "", false);
            } else if (action.equals("im_ecispconlinechange")) {
                setPcOnlineView();
            } else if (action.equals("com.fh.arkallmessage_action")) {
                refreshImData2();
            } else if (action.equals("im_connectingload")) {
                showImConnectingAndLoadingMessage();
            }
        }
    }

    /************************************** imfragment的三个按钮 ***************************************/
    public void initPopWindow(View view) {
        // The scan item uses the bottom background. It switches to the top background when there
        // is no im module and the notice item is not added.
        Drawable scanDrawable = getResources()
                .getDrawable(R.drawable.mobark_pop_bg_bottom_click);
        if(!MenuUtil.isLicenseModule(mActivity, "im") && !"0".equals(GlobalSet.policy.hiddensendnotice)){
             scanDrawable = getResources()
                    .getDrawable(R.drawable.mobark_pop_bg_top_click);
        }


        ChoicePopupWindow.Builder builder = new ChoicePopupWindow.Builder(getActivity());
        builder.addItemNormal(getString(R.string.im_pop_scan), R.color.black, scanDrawable, 42,
                        getResources().getDrawable(R.drawable.mobark_pop_scan),
                        v -> ScanUtil.startScanQRCodeCamera(getActivity()));

        //投屏无需权限，所以判断条件仅限资源配置和服务器端配置
        if (Boolean.valueOf(getString(R.string.screen_replay_enable)) && "1".equals(GlobalSet.policy.screenreplay)) {
            final Drawable projectionDrawable = getResources().getDrawable(R.drawable.mobark_pop_bg_mid_click);
            if (isScreenProjecting) {
                builder.addItemWithDivLine(getString(R.string.im_message_screen_stop), R.color.black, projectionDrawable, 42,
                        getResources().getDrawable(R.drawable.mobark_screen_out),
                        v -> {
                            // Stopping posts a ScreenRecordEvent on bus 1. isScreenProjecting
                            // changes only when onScreenLogoutEvent receives an event.
                            ScreenRecordEvent screenRecordEvent = new ScreenRecordEvent(1, 0);
                            EventBusMap.get(1).post(screenRecordEvent);
                        }
                );
            } else {
                builder.addItemWithDivLine(getString(R.string.im_pop_projection), R.color.black, projectionDrawable, 42,
                        getResources().getDrawable(R.drawable.mobark_screen_scan),
                        v -> ScanUtil.startScanQRCodeCamera(getActivity()));
            }
        }

        Drawable noticeDrawable = null;
        // The notice item uses the middle background with the im module and the top one without
        // it. It is added only when hiddensendnotice equals "0".
        if (MenuUtil.isLicenseModule(mActivity, "im")) {
            noticeDrawable = getResources().getDrawable(R.drawable.mobark_pop_bg_mid_click);
        } else {
            noticeDrawable = getResources().getDrawable(
                    R.drawable.mobark_pop_bg_top_click);
        }
        if ("0".equals(GlobalSet.policy.hiddensendnotice)) {
            builder.addItemWithDivLine(getString(R.string.im_pop_notice), R.color.black, noticeDrawable, 42,
                    getResources().getDrawable(R.drawable.mobark_pop_xjtz),
                    v -> {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), NoticePublishActivity.class);
                        intent.putExtra("isto_notice", true);
                        startActivity(intent);
                    });
        }
        // The group-chat item exists only with the im module. It opens StartGroupChatActivity only
        // while the contact framework's login status is STATUS_OK.
        if (MenuUtil.isLicenseModule(mActivity, "im"))//有im才能发起群聊
            builder.addItemWithDivLine(getString(R.string.contact_launch_group), R.color.black, getResources().getDrawable(
                            R.drawable.mobark_pop_bg_top_click), 42,
                    getResources().getDrawable(R.drawable.mobark_pop_fqyl),
                    v -> {
                        if (ContactFrameworkManager.getContactInstance().getLoginstatus() == ContactFrameworkManager.STATUS_OK) {
                            Intent intent = new Intent(mActivity, StartGroupChatActivity.class);
                            intent.putExtra("is_check_active_user", true);
                            startActivity(intent);
                        }
                    });
        // The menu is rebuilt on every tap. Dismissing it restores the background through
        // backgroundAlpha(1f).
        addPopWindow = builder.showCancel(false).create(4);
        addPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        backgroundAlpha(0.5f);
        addPopWindow.showAsDropDown(view);
    }

    public void backgroundAlpha(float bgAlpha) {
        if (getActivity() instanceof MainActivity) {
            // Only exactly 1f removes the half background; any other value shows it. Hosts other
            // than MainActivity and WorkCircleActivity are left unchanged.
            if (bgAlpha == 1f) {
                ((MainActivity) getActivity()).showHalfBackground(false);
            } else {
                ((MainActivity) getActivity()).showHalfBackground(true);
            }
        } else if (getActivity() instanceof WorkCircleActivity) {
            if (bgAlpha == 1f) {
                ((WorkCircleActivity) getActivity()).showHalfBackground(false);
            } else {
                ((WorkCircleActivity) getActivity()).showHalfBackground(true);
            }
        }
    }

    public void showEmptyPicture(List<YuntxNoticeMsg> noticeList) {
        // A null list and an empty list both show the no-message view.
        if (noticeList == null || noticeList.size() == 0) {
            noMesageView.setVisibility(View.VISIBLE);
        } else {
            noMesageView.setVisibility(View.GONE);
        }
    }

    public void showImConnecting(final boolean isConnecting) {
        // Posting to the main handler makes this callable from any thread. Nothing happens when
        // the inherited loading strip view is null.
        ThreadManager.getMainHandler().post(() -> {
            ImLogUtil.getInstance().getLogger().d("mos联系人连接中imfragment："+isConnecting);
            if (im_loadingRl != null) {
                if (isConnecting) {
                    im_tv_loading.setText(Global.getInstance().getContext().getApplicationContext().getString(R.string.im_text_connectingmessage));
                    im_loadingRl.setVisibility(View.VISIBLE);
                } else {
                    im_loadingRl.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showImConnectingAndLoadingMessage() {
        // The strip is hidden first, then shown for connecting or for offline-message loading.
        // When both apply, the loading text wins because it is set last.
        if (im_loadingRl != null) {
            im_loadingRl.setVisibility(View.GONE);
            if (YuntxConstant.isNeedShowConnect && YuntxConstant.isImConnecting) {
                im_tv_loading.setText(Global.getInstance().getContext().getApplicationContext().getString(R.string.im_text_connectingmessage));
                im_loadingRl.setVisibility(View.VISIBLE);
            }
            // 拉取离线消息
            if (YuntxConstant.isNeedShowLoadMessage && YuntxConstant.isLoadOffMessage) {
                im_tv_loading.setText(Global.getInstance().getContext().getApplicationContext().getString(R.string.im_text_loadingmessage));
                im_loadingRl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 双击顶部tab,主页跳转到未读消息
     */
    @Override
    public void doubClick() {
        // The base double-click behaviour runs first, then the list scrolls to the next unread
        // session.
        super.doubClick();
        gotoUnreadMessage();

    }

    /**
     * 滚动到有未读消息的item，进入初始item
     */
    private void gotoUnreadMessage() {
        // A null or one-item list is left as it is.
        if (noticeList == null || noticeList.size() == 1) {
            return;
        }
        int firstVisiblePosition = mXListView.getFirstVisiblePosition();
        int lastVisiblePosition = mXListView.getLastVisiblePosition();
        // If the last row is visible, the list jumps back to the top. Example: 10 sessions with
        // rows 3 to 9 visible gives 9 + 1 == 10, so the selection goes to 0.
        if (lastVisiblePosition + 1 == noticeList.size()) {
            //已经滚动到最底部了，直接返回初始位置
            mXListView.setSelection(0);
            return;
        }
        for (int i = 0; i < noticeList.size(); i++) {
            // Only rows below the first visible row count. With rows 0 to 4 visible and unread
            // counts only at 0 and 6, the list jumps to 6. If none is found, it goes to the top.
            if (i > firstVisiblePosition && noticeList.get(i).getUnreadcount() > 0) {//滚动到第一条可见消息以下，如果有未读消息，滚动至该item
                mXListView.setSelection(i);
                return;
            }
        }
        //以上遍历未发现未读消息，直接返回初始位置
        mXListView.setSelection(0);
    }

    public void allowBroadcast(boolean one) {
        // Only true has an effect; false leaves the views as they are. The extra defaults to true
        // when absent, and the host must be a MainActivity.
        if (one) {
            view_pconline.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).hiddenButtonMenu(true);

        }
    }

    class AllowBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Responds only to the "allowchange" action registered in onCreate.
            if (intent.getAction().equals("allowchange")) {
                allowBroadcast(intent.getBooleanExtra("allow", true));
            }
        }
    }


}
