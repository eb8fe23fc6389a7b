/*
 * Lists the members of the group held in IMGroupInfoActivity.detailInfos, sorted by pinyin short
 * name, with a letter side bar for jumping to a section. Without an "action" extra, tapping a
 * member opens their profile. With the extra, the screen becomes a multi-select delete picker. Its
 * Delete button passes the chosen members back through the static
 * IMGroupInfoActivity.selectPersonList before finishing. The same "action" extra is checked in
 * onCreate, initData, setHeader and the row listener, so the mode is fixed for the screen's
 * lifetime.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.adapter.IMGroupContactInfoAdapter;
import com.welmerex.mobileark.ui.widget.SideBar;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupSelectPersonOptionActivity extends BaseActivity {

    private RecyclerView contentLV;
    private IMGroupContactInfoAdapter contentAdapter;
    private ArrayList<IMGroupMemberInfo> allPersonList = new ArrayList<IMGroupMemberInfo>(); // 全部的人
    /**
     * Members ticked in delete mode, matched by username. Its order is the order of ticking, not
     * the list order.
     */
    private ArrayList<IMGroupMemberInfo> selectPersonList = new ArrayList<IMGroupMemberInfo>();// 选取的人
    private LinearLayoutManager manager;
    private SideBar sideBar;
    private Button startChatBN;
    private View counterbar;

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void initLayout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobark_activity_groupchat_select_person);
        findAllButton();
        initId();
        setHeader();
        if (getIntent() != null) {
            // The static list is shared, not copied, so the sort in initData reorders
            // IMGroupInfoActivity.detailInfos itself.
            allPersonList = IMGroupInfoActivity.detailInfos;
            if (getIntent().hasExtra("action")) {
                setTitle(getResources().getString(R.string.delete) + getResources().getString(R.string.im_groupinfo_groupmember));
                counterbar.setVisibility(View.VISIBLE);
            } else {
                setTitle(R.string.im_groupinfo_groupmember);
            }
        }
        initData();

    }

    private void initData() {
        // Members with an empty or null short name sort before all others, and the rest compare
        // case-insensitively. For example, "ZS" against "ls" compares "zs" to "ls" and places "ls"
        // first, while "" against "ls" returns -1.
        Collections.sort(allPersonList, new Comparator<IMGroupMemberInfo>() {
            @Override
            public int compare(IMGroupMemberInfo lhs, IMGroupMemberInfo rhs) {
                if (!TextUtils.isEmpty(lhs.info.mShortNamePY)) {
                    if (!TextUtils.isEmpty(rhs.info.mShortNamePY)) {
                        return lhs.info.mShortNamePY.toLowerCase().compareTo(rhs.info.mShortNamePY.toLowerCase());
                    } else {
                        return 1;
                    }
                } else {
                    if (!TextUtils.isEmpty(rhs.info.mShortNamePY)) {
                        return -1;
                    } else {
                        return 0;
                    }
                }


            }
        });
        contentAdapter = new IMGroupContactInfoAdapter(this, -1, -1);
        contentAdapter.setPersonData(allPersonList);// 设置数据
        // hassplit is read after setPersonData has been given the list, and each of its characters
        // becomes one side-bar letter; "ABZ" gives {"A","B","Z"}. With one character or fewer, the
        // side bar keeps its own letters.
        if (contentAdapter.hassplit.length() > 1) {
            String[] strSplit = new String[contentAdapter.hassplit.length()];
            for(int i=0;i<contentAdapter.hassplit.length();i++)
            {
                strSplit[i] = contentAdapter.hassplit.charAt(i) + "";
            }
            sideBar.letters = strSplit;
        }
        sideBar.setVisibility(View.VISIBLE);
        manager = new LinearLayoutManager(this);
        contentLV.setLayoutManager(manager);
        contentLV.setAdapter(contentAdapter);
        if (getIntent().hasExtra("action"))
            contentAdapter.setCheckType("delete");
        // The logged-in user's ID is passed to the adapter along with the member list.
        contentAdapter.setMyId(GlobalSet.LOGIN_ID);
        startChatBN.setText(getResources().getText(R.string.delete));
        // The button starts disabled and is only enabled once at least one member is ticked.
        startChatBN.setEnabled(false);
        contentAdapter.setOnRightButtonCLickListener(new IMGroupContactInfoAdapter.OnRightButtonCLickListener() {
            @Override
            public void onPersonRightClick(View v, int position) {
                IMGroupMemberInfo sinfo = null;
                sinfo = (IMGroupMemberInfo) contentAdapter.getItemObject(position);
                // In view mode the tap opens PersonalInfoActivity. memberId falls back to "" when
                // the member has no info.
                if (!getIntent().hasExtra("action")) {
                    if (null != sinfo) {
                        Intent it = new Intent(GroupSelectPersonOptionActivity.this, PersonalInfoActivity.class);
                        it.putExtra("personDetailInfo", sinfo.info);
                        it.putExtra("memberId", sinfo.info!=null?sinfo.info.mID:"");
                        startActivity(it);
                    }
                } else {
                    // The loop rebuilds idlist from the members that stay selected and notes where
                    // the tapped member sits, if it is already selected. For example, with A and B
                    // selected, tapping B leaves idlist [A] and dp 1, so B is removed and the
                    // button reads "( 1 )".
                    ArrayList<String> idlist = new ArrayList<String>();
                    if (null == sinfo)
                        return;
                    int dp = -1;
                    boolean isneedadd = true;
                    for (int sp = 0; sp < selectPersonList.size(); sp++) {
                        IMGroupMemberInfo in = selectPersonList.get(sp);
                        if (in.info.username.equals(sinfo.info.username)) {
                            isneedadd = false;
                            dp = sp;
                        } else {
                            idlist.add(in.info.mID);
                        }
                    }
                    // The checkbox icon is switched directly on v, so the view the adapter reports
                    // must be an ImageView.
                    if (isneedadd) {
                        idlist.add(sinfo.info.mID);
                        selectPersonList.add(sinfo);
                        ((ImageView) v).setImageResource(R.drawable.mobark_checkbox_on);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.mobark_checkbox);
                        if (dp > -1)
                            selectPersonList.remove(dp);
                    }
                    // The adapter gets the new ID list and is reloaded with the full member list
                    // so its checkboxes match the selection.
                    contentAdapter.setSelectPersonId(idlist);
                    contentAdapter.setPersonData(allPersonList);
                    if (idlist.size() > 0) {
                        startChatBN.setEnabled(true);
                        startChatBN.setText(
                                getResources().getText(R.string.delete) + "( " + idlist.size() + " )");
                    } else {
                        startChatBN.setEnabled(false);
                        startChatBN.setText(getResources().getText(R.string.delete));
                    }
                }
            }

        });
        startChatBN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // The selection is passed back only through this static field. The finish()
                // override sets RESULT_OK again with a fresh empty Intent, so the result carries
                // no extras.
                IMGroupInfoActivity.selectPersonList = selectPersonList;
                setResult(RESULT_OK, it);
                finish();

            }
        });

        // 字母搜索部分
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnChooseLetterChangedListener() {
            @Override
            public void onChooseLetter(String s) {
                // Only the first character of the letter is used. -1 means no member starts with
                // it, and then nothing scrolls; otherwise the matching row is placed at the top.
                int i = contentAdapter.getFirstPositionByChar(s.charAt(0));
                if (i != -1) {
                    manager.scrollToPositionWithOffset(i, 0);
                }
            }

            @Override
            public void onNoChooseLetter() {

            }
        });

    }

    private void setHeader() {
        mobark_righttitle.setVisibility(View.GONE);
        if (getIntent() != null && getIntent().hasExtra("action")) {
            mobark_cancle.setVisibility(View.VISIBLE);
            mobark_cancle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    // super.finish() skips this class's finish() override, so RESULT_CANCELED is
                    // kept instead of being replaced by RESULT_OK.
                    GroupSelectPersonOptionActivity.super.finish();
                }
            });
        } else {
            showLeftBtnLayout();
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initId() {
        contentLV = (RecyclerView) findViewById(R.id.group_chat_select_list);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        counterbar = findViewById(R.id.mobark_groupselect_counterbar);
        startChatBN = (Button) findViewById(R.id.add_member_counter_button);
        // The counter text view is always hidden; only the button in the counter bar is used, and
        // the bar is shown only in delete mode.
        findViewById(R.id.add_member_counter_textView).setVisibility(View.GONE);
    }

    /**
     * Any finish through this method, including the back image and the system back key, reports
     * RESULT_OK, even in view mode or when nothing is ticked.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.finish();
    }

}
