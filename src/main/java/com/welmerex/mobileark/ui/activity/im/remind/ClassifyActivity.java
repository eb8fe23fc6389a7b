/*
 * Shows per-app reminder statistics from RemindDb in a list, and lets the user open one app's
 * pending reminders or start a remote check. updateUI clears outdated entries, reloads the
 * statistics and toggles the empty text. It runs on create, when the opened reminder screen
 * returns, and on the INIT handler message. The third navbar button sends a check-events request.
 * The 262162 handler branch reads a CheckEventsRsp and, on success, updates the database, runs a
 * MainService task and posts INIT.
 */
package com.welmerex.mobileark.ui.activity.im.remind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.net.event.CheckEventsEvent;
import com.welmerex.mobileark.net.obj.RemindEventStatisticInfo;
import com.welmerex.mobileark.net.rsp.CheckEventsRsp;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.remind.ClassifyAdapter;
import com.welmerex.mplus.R;

import java.util.ArrayList;

public class ClassifyActivity extends BaseActivity {
    /**
     * Handler message code that reloads the list through updateUI; the successful check branch
     * posts it.
     */
    public static final int INIT = 9;
    /**
     * Request code passed to RemindUndoActivity; onActivityResult does not look at it.
     */
    public static final int INTENT_REQUEST = 1;
    private ClassifyAdapter mClassifyAdapter;
    @BindView(R.id.list_view_classify)
    ListView mListViewClassify;
    @BindView(R.id.text_view_empty)
    TextView mTextViewEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.imfragment_willtodo_title);
        updateUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Refreshes for every request and result code, because the reminder screen can delete
        // reminders while it is open.
        super.onActivityResult(requestCode, resultCode, data);
        updateUI();
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case INIT:
                updateUI();
                break;
            // Expects a CheckEventsRsp in msg.obj; any other object only hides the progress bar.
            case 262162:
                hideProgressBar();
                if (msg.obj instanceof CheckEventsRsp) {
                    CheckEventsRsp rsp2 = (CheckEventsRsp) msg.obj;
                    if (rsp2.isOK()) {
                        // On success the database gets updateEventType(null), a MainService task
                        // with type 3 runs, and INIT reloads the list; on failure the server's
                        // message is shown.
                        RemindDb.getInstance().updateEventType(null);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 3);
                        MainService.doTask(ClassifyActivity.this,
                                "200", bundle);
                        getmHandler().sendEmptyMessage(INIT);
                    } else {
                        showToast(rsp2.getResultmessage());
                    }
                }
                break;
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_classify);
        // Fills the @BindView fields, so mListViewClassify and mTextViewEmpty can be used only
        // after this call.
        ButterKnife.bind(this);
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();
        showThirdBtnLayout(R.drawable.mobark_navbar_dbtx_selector);
        // The adapter must exist before updateUI runs, since updateUI pushes data into it and
        // calls notifyDataSetChanged.
        mClassifyAdapter = new ClassifyAdapter(this);
        mListViewClassify.setAdapter(mClassifyAdapter);
        mListViewClassify
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        RemindEventStatisticInfo remindEventStatisticInfo = (RemindEventStatisticInfo) mClassifyAdapter
                                .getItem(position);
                        // A null item opens nothing and leaves the list as it is.
                        if (remindEventStatisticInfo != null) {
                            RemindUndoActivity
                                    .startActivityForResult(
                                            ClassifyActivity.this,
                                            remindEventStatisticInfo.appid,
                                            remindEventStatisticInfo.appname,
                                            INTENT_REQUEST);
                            // Reloads right after launching; onActivityResult reloads again when
                            // that screen returns.
                            updateUI();
                        }
                    }
                });

    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        mobark_img_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible progress bar acts as a guard, so taps while a request is pending
                // send nothing more.
                if (!isProgressBarShown()) {
                    CheckEventsEvent event = new CheckEventsEvent();
                    CheckEventsRsp rsp = new CheckEventsRsp();
                    sendHttpMsg(event, rsp);
                    showProgressBar();
                }
            }
        });
    }

    private void updateUI() {
        // Clears outdated entries first, so the statistics query reads the database after that
        // cleanup.
        RemindDb.getInstance().clearOutdated();
        ArrayList<RemindEventStatisticInfo> list = RemindDb.getInstance()
                .queryRemindStatistic();
        // A null or empty result shows the empty text and clears the adapter's data.
        if (list != null && !list.isEmpty()) {
            mTextViewEmpty.setVisibility(View.GONE);
            mClassifyAdapter.setDataList(list);
            mClassifyAdapter.notifyDataSetChanged();
        } else {
            mTextViewEmpty.setVisibility(View.VISIBLE);
            mClassifyAdapter.setDataList(new ArrayList<RemindEventStatisticInfo>());
            mClassifyAdapter.notifyDataSetChanged();
        }
    }
}
