/*
 * Lists pending reminders from RemindDb, either all of them or one app's as chosen in a drop-down,
 * and lets the user open, delete or refresh them. Most work goes through initHandler. INIT reloads
 * the list for selectedAppId, INIT_MSGLIST asks MainService to fetch messages, and STOP_REFRESH
 * ends the pull-to-refresh. CHECKEVENTINFO sends a check request, and the 262163 branch acts on
 * the CheckEventInfoRsp it finds. An EventRefreshRemind from the EventBus posts INIT and, 300 ms
 * later, STOP_REFRESH. onCreate registers a broadcast receiver and the EventBus subscription, and
 * onDestroy releases both.
 */
package com.welmerex.mobileark.ui.activity.im.remind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.CheckEventInfoEvent;
import com.welmerex.mobileark.net.event.CheckEventsEvent;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.rsp.CheckEventInfoRsp;
import com.welmerex.mobileark.net.rsp.CheckEventsRsp;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.service.event.EventRefreshRemind;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.remind.RemindAdapter;
import com.welmerex.mobileark.ui.widget.LineTextView;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.UAANickNames;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemindUndoActivity extends BaseActivity {

    /**
     * Intent extra keys; startActivityForResult writes both and onCreate reads them for the filter
     * and the title.
     */
    public static final String INTENT_SELECTED_APP_NAME = "INTENT_SELECTED_APP_NAME";
    public static final String INTENT_SELECTED_APP_ID = "INTENT_SELECTED_APP_ID";

    public static final int INIT = 9;
    public static final int EVENT_LISTNO = 20007;
    public static final int INIT_MSGLIST = 16;
    /**
     * Handler code that shows noteView only while the adapter is empty.
     */
    public static final int INIT_NOTEVIEW = 17;
    public static final int CHECKEVENTINFO = 18;
    /**
     * Handler code that ends the pull-to-refresh and stamps the refresh time; onEvent posts it 300
     * ms after INIT.
     */
    public static final int STOP_REFRESH = 19;
    private ArrayList<RemindEventInfo> list;
    private RemindAdapter adapter;
    private XListView imRemindList;
    private MyBroadcastReciver noticeBroadcastReciver;
    private TextView noteView;

    private TitlePopup titlePopup;
    private RelativeLayout rlRemindSelect;
    private ScrollView svRemindSelect;
    private LinearLayout llRemindSelect;
    private TextView tvRemindSelect;
    private View vGray;

    /**
     * An empty id selects every app: INIT then uses queryAllRemind, and the drop-down's first item
     * carries this empty id. Any other id filters by app.
     */
    private String selectedAppId = "";

    /**
     * Puts the app id and name into the intent so onCreate can filter the list and set the title.
     */
    public static void startActivityForResult(Activity activity, String appId,
                                              String appName, int requestCode) {
        Intent intent = new Intent(activity, RemindUndoActivity.class);
        intent.putExtra(INTENT_SELECTED_APP_ID, appId);
        intent.putExtra(INTENT_SELECTED_APP_NAME, appName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Listens only for the refresh action string; onDestroy unregisters this receiver.
     */
    private void initNoticeBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fh.refresh.action");
        noticeBroadcastReciver = new MyBroadcastReciver();
        registerReceiver(noticeBroadcastReciver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String strTitle = this.getString(R.string.imfragment_willtodo_title);
        // With an intent present, both extras replace the default empty id and the default title.
        if (intent != null) {
            selectedAppId = intent.getStringExtra(INTENT_SELECTED_APP_ID);
            strTitle = intent.getStringExtra(INTENT_SELECTED_APP_NAME);
        }
        setTitle(strTitle);
        // INIT is posted rather than handled directly, so the list loads from the database after
        // onCreate returns.
        getmHandler().sendEmptyMessage(INIT);
        initNoticeBroadcast();
        // Registering lets onEvent receive EventRefreshRemind; onDestroy unregisters before the
        // activity goes away.
        EventBus.getDefault().register(this);
        refresh();
    }

    public void refresh() {
        imRemindList.beginRefesh();
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();
        adapter = new RemindAdapter(this);
        imRemindList.setAdapter(adapter);
        // Sets the first refresh time shown; STOP_REFRESH later uses the same format.
        imRemindList.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        rlRemindSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle: a visible drop-down is hidden, and otherwise the drop-down is
                // rebuilt from the database each time it opens.
                if (svRemindSelect.getVisibility() == View.VISIBLE) {
                    hideSelect();
                } else {
                    // Removing the old rows first keeps items from piling up across openings; the
                    // first row, with an empty id, stands for all apps.
                    llRemindSelect.removeAllViews();
                    llRemindSelect.addView(getNewSelectItem("", getResources()
                            .getString(R.string.remind_select_all)));
                    HashMap<String, String> selectValues = RemindDb
                            .getInstance().getAppIdAndNames();
                    // Rows follow HashMap iteration order, which is not sorted by name or id.
                    Iterator<Map.Entry<String, String>> iter = selectValues
                            .entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String appId = entry.getKey();
                        String appName = entry.getValue();
                        llRemindSelect
                                .addView(getNewSelectItem(appId, appName));
                    }
                    svRemindSelect.setVisibility(View.VISIBLE);
                    svRemindSelect.bringToFront();
                    vGray.setVisibility(View.VISIBLE);
                    vGray.bringToFront();
                }
            }
        });
        // Tapping the gray overlay closes the drop-down the same way the toggle does.
        vGray.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSelect();
            }
        });
        initPopWindow();
    }

    private void hideSelect() {
        svRemindSelect.setVisibility(View.GONE);
        vGray.setVisibility(View.GONE);
    }

    /**
     * Builds one drop-down row 38 dp high with padding and keeps the app id as its tag. The row
     * whose id equals selectedAppId is drawn in the highlight color.
     */
    private View getNewSelectItem(final String appId, final String appName) {
        LineTextView tvSelectItem = new LineTextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ActivityUtil.dip2px(getApplicationContext(), 38));
        tvSelectItem.setLayoutParams(layoutParams);
        int paddingV = ActivityUtil.dip2px(getApplicationContext(), 1.5f);
        int paddingH = ActivityUtil.dip2px(getApplicationContext(), 12);
        tvSelectItem.setPadding(paddingH, paddingV, paddingH, paddingV);
        tvSelectItem.setText(appName);
        tvSelectItem.setTag(appId);
        tvSelectItem.setTextSize(13);
        tvSelectItem.setGravity(Gravity.CENTER_VERTICAL);
        tvSelectItem.setBackgroundResource(R.drawable.mobark_btn_white_gray);
        if (appId.equals(selectedAppId)) {
            tvSelectItem.setTextColor(getResources().getColor(
                    R.color.m_changestyle_font_color));
        }
        tvSelectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the choice, shows its name in the selector, closes the drop-down, and
                // posts INIT so the list is queried again for that app.
                selectedAppId = appId;
                tvRemindSelect.setText(appName);
                hideSelect();
                getmHandler().sendEmptyMessage(INIT);
            }
        });
        return tvSelectItem;
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();

        // Load-more is off; the scroll listener below grows the visible rows through the adapter
        // instead.
        imRemindList.setPullLoadEnable(false);
        imRemindList.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull only starts a message fetch through the handler; the list itself is
                // reloaded elsewhere.
                getmHandler().sendEmptyMessage(INIT_MSGLIST);
            }

            @Override
            public void onLoadMore() {

            }
        });

        imRemindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MobileArkUAAAgent
                        .getInstance(RemindUndoActivity.this)
                        .onEvent("MP_EVENT_CLICK",
                                UAANickNames.MP_EVENT_CLICK,
                                "RemindUndoActivity");
                doReadDetail(position, view, parent);
            }
        });
        imRemindList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> parent,
                                           View view, final int position, long id) {
                final AdapterView<?> mParent = parent;
                final int mPosition = position;
                // The popup is shared, so each long press replaces its listener with one bound to
                // the pressed position.
                titlePopup
                        .setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

                            @Override
                            public void onItemClick(int pos) {
                                // Item 0 deletes the pressed reminder and item 1 calls
                                // deleteRemind(null). Any index then reloads, runs the MainService
                                // task and dismisses the popup.
                                if (pos == 0) {
                                    RemindDb db = RemindDb.getInstance();
                                    db.deleteRemind((RemindEventInfo) mParent
                                            .getItemAtPosition(mPosition));
                                } else if (pos == 1) {
                                    RemindDb.getInstance().deleteRemind(null);
                                }
                                getmHandler().sendEmptyMessage(INIT);

                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 3);
                                MainService
                                        .doTask(RemindUndoActivity.this,
                                                "200",
                                                bundle);
                                titlePopup.dismiss();
                            }
                        });
                titlePopup.show(view);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        imRemindList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last row visible, the adapter shows more rows if
                // it has them, or else a toast says there are no more. Example: with getCount 20,
                // this fires when the last visible position is 19.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (adapter.hasMore()) {
                            adapter.setNum();
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(
                                    RemindUndoActivity.this,
                                    getResources().getString(
                                            R.string.remind_list_no_more),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        mobark_img_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar acts as a guard, so only one check-events request is sent until
                // the bar is hidden.
                if (!isProgressBarShown()) {
                    CheckEventsEvent event = new CheckEventsEvent();
                    CheckEventsRsp rsp = new CheckEventsRsp();
                    sendHttpMsg(event, rsp);
                    showProgressBar();
                }
            }
        });
    }

    /**
     * Reloads from the database at once and ends the pull-to-refresh 300 ms later through
     * STOP_REFRESH.
     */
    public void onEvent(EventRefreshRemind eventRefreshRemind) {
        getmHandler().sendEmptyMessage(INIT);
        getmHandler().sendEmptyMessageDelayed(STOP_REFRESH, 300);
    }

    @Override
    protected void onDestroy() {
        // Releases both registrations made in onCreate before the base class tears down.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(noticeBroadcastReciver);
        super.onDestroy();
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case INIT:
                // Clears outdated entries before querying, so the list reflects the database after
                // cleanup.
                RemindDb.getInstance().clearOutdated();
                if (selectedAppId.equals("")) {
                    list = RemindDb.getInstance().queryAllRemind();
                } else {
                    list = RemindDb.getInstance().queryRemindInfoByAppId(
                            selectedAppId);
                }
                adapter.setData(list);
                adapter.notifyDataSetChanged();
                break;

            case INIT_MSGLIST:
                // This branch only starts the fetch and leaves the list as it is.
                MainService.refreshMessages(this, "103");
                break;

            case INIT_NOTEVIEW:
                if (adapter.getCount() == 0) {
                    noteView.setVisibility(View.VISIBLE);
                } else {
                    noteView.setVisibility(View.GONE);
                }
                break;
            case STOP_REFRESH:
                // Guarded so a STOP_REFRESH that arrives with no refresh running leaves the shown
                // refresh time unchanged.
                if (imRemindList.isRefreshing()) {
                    imRemindList.onRefreshComplete();
                    imRemindList.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                }
                break;

            case 262162:
                hideProgressBar();
                // Expects a CheckEventsRsp in msg.obj. On success it updates the database, runs
                // the MainService task and reloads; otherwise it shows the server's message.
                if (msg.obj instanceof CheckEventsRsp) {
                    CheckEventsRsp rsp2 = (CheckEventsRsp) msg.obj;
                    if (rsp2.isOK()) {
                        RemindDb.getInstance().updateEventType(null);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 3);
                        MainService.doTask(RemindUndoActivity.this,
                                "200", bundle);
                        getmHandler().sendEmptyMessage(INIT);
                    } else {
                        showToast(rsp2.getResultmessage());
                    }
                }
                break;
            case CHECKEVENTINFO:
                // Sends the check for the tapped reminder; both request and response are built
                // from msg.obj, which doReadDetail sets to a RemindEventInfo.
                showProgressBar();
                CheckEventInfoEvent req = new CheckEventInfoEvent(
                        (RemindEventInfo) msg.obj);
                CheckEventInfoRsp rsp = new CheckEventInfoRsp(
                        (RemindEventInfo) msg.obj);
                sendHttpMsg(req, rsp);
                break;
            // Checks the flags in order. Installation needed starts a download and logs an install
            // event. Otherwise a permitted app gets result code "0" and goes to doCheckAppBiz.
            // Otherwise the note flag shows the message. An OK response with none of these flags
            // only hides the progress bar.
            case 262163:
                hideProgressBar();
                CheckEventInfoRsp checkrsp = (CheckEventInfoRsp) msg.obj;
                if (checkrsp.isOK()) {
                    if (checkrsp.isNeedInstallation()) {
                        AppBiz.doDownloadApp(RemindUndoActivity.this,
                                checkrsp.getAppInfo(), true, false, true, true);
                        MobileArkUAAAgent
                                .getInstance(Global.getInstance().getContext())
                                .onEvent("MP_APP_INSTALL",
                                        UAANickNames.MP_APP_INSTALL,
                                        getClass().getSimpleName());
                    } else if (checkrsp.isAppPermit()) {
                        // 检测成功
                        checkrsp.setResultcode("0");
                        AppBiz.doCheckAppBiz(RemindUndoActivity.this, checkrsp,
                                checkrsp.getAppInfo());
                    } else if (checkrsp.isNeedNote()) {
                        Toast.makeText(RemindUndoActivity.this,
                                checkrsp.getResultmessage(), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // A failed check shows the server's result message.
                    Toast.makeText(RemindUndoActivity.this,
                            checkrsp.getResultmessage(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    /**
     * Does nothing while progress is shown, so taps cannot queue a second check. For a
     * RemindEventInfo it posts CHECKEVENTINFO, updates that event in the database, hides the row's
     * unread icon and runs the MainService task with type 3.
     */
    private void doReadDetail(int position, View view, AdapterView<?> parent) {
        if (!isProgressBarShown()) {

            Object obj = parent.getItemAtPosition(position);

            if (obj != null && obj instanceof RemindEventInfo) {
                Message msg = new Message();
                msg.what = CHECKEVENTINFO;
                msg.obj = obj;
                getmHandler().sendMessage(msg);
                RemindDb db = RemindDb.getInstance();
                db.updateEventType((RemindEventInfo) obj);
                // Changes the tapped row's own view, so the icon disappears without reloading the
                // adapter.
                ImageView flag = ((ImageView) view
                        .findViewById(R.id.iv_remind_unread));
                if (flag.getVisibility() == View.VISIBLE) {
                    flag.setVisibility(View.GONE);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                MainService.doTask(RemindUndoActivity.this,
                        "200", bundle);
            }

        }
    }

    @Override
    public void initLayout() {
        // Looks up every view that other methods use; findAllButton and the handler depend on
        // these fields being set.
        setContentView(R.layout.mobark_activity_remind);
        noteView = (TextView) findViewById(R.id.note_view);
        imRemindList = (XListView) findViewById(R.id.im_remind_list);

        rlRemindSelect = (RelativeLayout) findViewById(R.id.rl_remind_select);
        svRemindSelect = (ScrollView) findViewById(R.id.sv_remind_select);
        llRemindSelect = (LinearLayout) findViewById(R.id.ll_remind_select);
        tvRemindSelect = (TextView) findViewById(R.id.tv_remind_select);
        vGray = findViewById(R.id.v_remind_gray);
    }

    private void initPopWindow() {
        // Converts 180 by 41 dp to pixels for the popup used by the long-press menu.
        int dip2pxW = ActivityUtil.dip2px(this, 180);
        int dip2pxH = ActivityUtil.dip2px(this, 41);
        // 实例化标题栏弹窗
        titlePopup = new TitlePopup(RemindUndoActivity.this, dip2pxW, dip2pxH);
    }

    /**
     * The refresh action shows the install-finished toast; any other action starts a list refresh.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.fh.refresh.action")) {
                RemindUndoActivity.this.showToast(getResources().getString(
                        R.string.remind_list_finish_install));
            } else {
                refresh();
            }

        }
    }
}
