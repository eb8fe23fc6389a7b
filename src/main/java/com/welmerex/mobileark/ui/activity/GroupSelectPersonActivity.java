/*
 * Shows the people, departments and group chats chosen so far for a new group chat, and lets the
 * user remove entries. It works on the lists held in StartGroupChatActivity's static fields.
 * People and departments are merged into one sorted list for the adapter, while group chats stay a
 * separate list. Removing an entry updates both the merged list and the matching source list.
 * finish() writes the lists back to the static fields and returns RESULT_OK.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.ui.adapter.ContactForwardAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupSelectPersonActivity extends BaseActivity {

    private RecyclerView contentLV;
    private ContactForwardAdapter contentAdapter;
    private ArrayList<EnterDetailInfo> selectPersonList = new ArrayList<EnterDetailInfo>();// 选取的人
    private ArrayList<YuntxGroupInfo> selectGroupChatList = new ArrayList<YuntxGroupInfo>();// 选取的群组
    private ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData> selectDepartmentList = new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>();// 选取的部门
    /**
     * Built by initData: all selected people, then each department wrapped as an EnterDetailInfo
     * with isDepartment set. Adapter positions in onPersonRightClick index this list.
     */
    private ArrayList<EnterDetailInfo> selectPersonAndDepartmentList = new ArrayList<EnterDetailInfo>();// 选取的人和部门

    /**
     * Read from the "person_disply_info" extra, with 0 when the extra is absent, and passed to the
     * adapter unchanged.
     */
    private int displayType = 0; // 显示人员的默认类型 通讯录使用默认的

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
        // initId must run before initData, because initData sets the adapter on contentLV.
        initId();
        setHeader();
        if (getIntent() != null) {
            // These assignments share list references rather than copying, so removals made here
            // change StartGroupChatActivity's lists directly.
            selectPersonList = StartGroupChatActivity.groupChatSelectPerson;
            selectGroupChatList = StartGroupChatActivity.groupChatSelect;
            selectDepartmentList = StartGroupChatActivity.departmentSelect;
            displayType = getIntent().getIntExtra("person_disply_info", 0);
            setTitle(R.string.contact_select_title);
        }
        initData();
    }

    private void initData() {
        selectPersonAndDepartmentList.addAll(selectPersonList);
        for (GetOnlineGroupOrMemberResponse.GroupOrMemberData data : selectDepartmentList) {
            EnterDetailInfo info = new EnterDetailInfo();
            info.isDepartment = true;
            info.mID = data.contactid;
            info.mName = data.displayname;
            info.mShortNamePY = data.jianpin;
            selectPersonAndDepartmentList.add(info);
        }
        // A null short name sorts as an empty string, and the comparison is case-sensitive. For
        // example, null against "zs" compares "" to "zs", so the null entry comes first. The sort
        // is stable, so equal keys keep the people-then-departments order.
        Collections.sort(selectPersonAndDepartmentList, new Comparator<EnterDetailInfo>() {
            @Override
            public int compare(EnterDetailInfo o1, EnterDetailInfo o2) {
                return (o1.mShortNamePY == null ? "" : o1.mShortNamePY)
                        .compareTo(o2.mShortNamePY == null ? "" : o2.mShortNamePY);
            }
        });
        contentAdapter = new ContactForwardAdapter(this, -1, -1);
        contentAdapter.setPersonData(selectPersonAndDepartmentList);// 设置数据
        contentAdapter.setGroupChatData(selectGroupChatList);
        contentAdapter.setDisplayType(displayType);
        contentAdapter.setCheckType("delete");
        contentLV.setLayoutManager(new LinearLayoutManager(this));
        contentLV.setAdapter(contentAdapter);
        // setCheckType("delete") makes the row button a remove action, handled by this listener.
        contentAdapter.setOnRightButtonCLickListener(new ContactForwardAdapter.OnRightButtonCLickListener() {
            @Override
            public void onPersonRightClick(View v, int position) {
                // Departments and people come from different source lists, so the isDepartment
                // flag picks which list to search by ID.
                if (selectPersonAndDepartmentList.get(position).isDepartment) {
                    for (GetOnlineGroupOrMemberResponse.GroupOrMemberData data : selectDepartmentList) {
                        if (data.contactid.equals(selectPersonAndDepartmentList.get(position).mID)) {
                            selectDepartmentList.remove(data);
                            // The break stops the for-each right after the removal; continuing to
                            // iterate a list just modified would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                    // Only the first match in the source list is removed by ID. The merged list is
                    // then removed by index and handed back to the adapter before notifying it.
                    selectPersonAndDepartmentList.remove(position);
                    contentAdapter.setPersonData(selectPersonAndDepartmentList);
                    contentAdapter.notifyDataSetChanged();
                } else {
                    for (EnterDetailInfo info : selectPersonList) {
                        if (info.mID.equals(selectPersonAndDepartmentList.get(position).mID)) {
                            selectPersonList.remove(info);
                            break;
                        }
                    }
                    selectPersonAndDepartmentList.remove(position);
                    contentAdapter.setPersonData(selectPersonAndDepartmentList);
                    contentAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onGroupChatRightClick(View v, int position) {
                // Group chat positions index selectGroupChatList directly, since group chats are
                // not part of the merged list.
                selectGroupChatList.remove(position);
                contentAdapter.setGroupChatData(selectGroupChatList);
                contentAdapter.notifyDataSetChanged();

            }
        });
    }

    private void setHeader() {
        mobark_righttitle.setVisibility(View.GONE);
        mobark_img_third.setVisibility(View.VISIBLE);
        mobark_img_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initId() {
        contentLV = (RecyclerView) findViewById(R.id.group_chat_select_list);

    }

    /**
     * Every exit, including the system back key, which calls finish(), stores the current lists in
     * the static fields and returns RESULT_OK with an empty Intent.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();

        StartGroupChatActivity.groupChatSelectPerson = selectPersonList;
        StartGroupChatActivity.groupChatSelect = selectGroupChatList;
        StartGroupChatActivity.departmentSelect = selectDepartmentList;
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
