/*
 * Shows an expandable contact picker with checkboxes, in which the user selects people,
 * departments and discussion groups from an organization list. onCreate reads the caller mode from
 * comefromType and seeds the selection lists from intent extras. It then either uses an
 * organization list passed in the intent or requests one online; in that case the handler builds
 * the groups with initLinearDatas, fills their children and, in forward mode, fetches recent chats
 * before it calls initData and initClickEvent. Every selection is held twice: once as objects in
 * lists from the base class and once as id lists that the adapter reads. Each change updates both
 * copies, recomputes each group's select-all flag with checkListIsSelected and pushes the ids to
 * the adapter. Child pickers are started with request code 1 and share the selection through
 * public static lists, which back and onDestroy clear.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.welmerex.Logger.Log;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.localability.SpriteBridgeAbilities;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.contact.BaseContactActivity;
import com.welmerex.mobileark.ui.activity.contact.GroupChatDiscussSelectActivity;
import com.welmerex.mobileark.ui.adapter.ContactsLinearAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.ContactForwardInfoHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发起群聊页面
 */
public class StartGroupChatActivity extends BaseContactActivity {
    /**
     * Draws the groups and checkboxes from mContentDatas and the id lists below. It stays null
     * until initData runs, which is why notifyContentListSelect and the select-changed callbacks
     * check it first.
     */
    private ContactsLinearAdapter contentAdapter;
    private TagExpandableListView contentLV;
    private ImageView waterMark;
    /**
     * Intent extra holding one EnterDetailInfo that is added to the default selection when
     * comefromType is "personal".
     */
    public static final String DEFAULT_SELECT_ITEM = "default_select_item";
    public static final String DEFAULT_SELECT_LIST = "default_select_list";
    /**
     * Intent extra holding an ArrayList of EnterDetailInfo that replaces selectPersionList for the
     * "contactFre", "circleMember", "remind_to_see" and "notification_member_setting" modes.
     */
    public static final String SELECT_LIST = "select_list";
    /**
     * Intent extra holding a prebuilt list of OrgLinearBean; when it is missing or empty, onCreate
     * fetches the organization data online instead.
     */
    public static final String ORG_LIST = "ORG_LIST";

    /**
     * Caller mode for forwarding. It switches the search type, adds the group chat entry,
     * collapses the organization groups, adds a recent conversation group and makes onDestroy
     * clear all shared lists.
     */
    public static final String FORWARD_TO_IM = "forward_to_im";
    /**
     * The click handlers assign selectPersionList to this field before starting a child screen, so
     * both names then refer to the same list object and clearing one empties the other.
     */
    public static ArrayList<EnterDetailInfo> groupChatSelectPerson = new ArrayList<EnterDetailInfo>();
    /**
     * Assigned defaultSelectPersionList before a child screen starts; in "imgrouppersonal" mode
     * onCreate reads the default selection from it instead.
     */
    public static ArrayList<EnterDetailInfo> groupChatDefaultPerson = new ArrayList<EnterDetailInfo>();
    /**
     * Only cleared here, in back and in forward-mode onDestroy.
     */
    public static ArrayList<YuntxGroupInfo> groupChatSelect = new ArrayList<YuntxGroupInfo>();
    /**
     * Assigned selectDepartmentList before ContactsListActivity is opened, so both names refer to
     * the same list object.
     */
    public static ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData> departmentSelect = new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>();

    /**
     * Groups shown by the adapter, in display order. Click positions index this list directly.
     * After initLinearDatas, index 1 is the company group and, in forward mode, index 2 is the
     * recent conversation group; initData later inserts fixed entries ahead of them.
     */
    private List<OrgLinearBean> mContentDatas;

    /**
     * Ids of the selected persons; mirrors selectPersionList and drives the person checkboxes.
     */
    List<String> contentSelectId;
    /**
     * Ids of the selected departments; mirrors selectDepartmentList.
     */
    List<String> departmentSelectId;
    /**
     * Ids of default-selected persons. Only notifyContentListSelect fills it, and
     * checkListIsSelected ignores these children when it decides select-all.
     */
    List<String> contentDefaultSelectId;
    /**
     * Ids of the selected discussion groups; mirrors selectGroupChatList.
     */
    List<String> contentSelectGroupChatId;

    private ArrayList<IMGroupMemberInfo> detailInfos;

    /**
     * Number of trailing organization groups that fixed entries are inserted in front of. It is 2
     * by default and becomes 3 when initLinearDatas adds the recent conversation group.
     */
    private int groupWithChildCount = 2;

    /**
     * Creates every list up front so that the code running from onCreate and the handler can use
     * them without null checks.
     */
    public StartGroupChatActivity() {
        super();
        groupWithChildCount = 2;
        mContentDatas = new ArrayList<OrgLinearBean>();
        contentSelectId = new ArrayList<String>();
        departmentSelectId = new ArrayList<String>();
        contentDefaultSelectId = new ArrayList<String>();
        contentSelectGroupChatId = new ArrayList<String>();
        detailInfos = new ArrayList<IMGroupMemberInfo>();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_start_group_chat);
    }

    @Override
    protected int getSearchType() {
        // 转发消息时使用单独的搜索模式
        if (FORWARD_TO_IM.equals(comefromType)) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    protected int getSearchPersonType() {
        return 11;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base class runs its own
        // onCreate.
        isFirstPage = true;
        super.onCreate(savedInstanceState);
        // Looks up views, so it has to run after super.onCreate; this class sets the content view
        // only in initLayout.
        initId();
        if(getIntent()!=null){
            // The caller mode decides which intent extras seed the default and current selection
            // lists.
            if ("personal".equals(comefromType)) {

                if(getIntent().getSerializableExtra(DEFAULT_SELECT_ITEM)!=null){
                    EnterDetailInfo de = (EnterDetailInfo) getIntent().getSerializableExtra(DEFAULT_SELECT_ITEM);
                    // Adds to the existing defaultSelectPersionList instead of replacing it;
                    // without the extra, the list is replaced with an empty one.
                    defaultSelectPersionList.add(de);
                }
                else{
                    defaultSelectPersionList = new ArrayList<EnterDetailInfo>();
                }

            } else if ("imgrouppersonal".equals(comefromType)) {
                // Points at the static list filled by the launching screen. onDestroy clears
                // groupChatDefaultPerson at the end, and that empties this same list object.
                defaultSelectPersionList = groupChatDefaultPerson;
            } else if ("contactFre".equals(comefromType)) {
                if(getIntent().getSerializableExtra(SELECT_LIST)!=null){
                    selectPersionList =(ArrayList<EnterDetailInfo>) getIntent().getSerializableExtra(SELECT_LIST);
                }
                
            } else if ("circleMember".equals(comefromType)||"remind_to_see".equals(comefromType)) {
                if(getIntent().getSerializableExtra(SELECT_LIST)!=null){
                    selectPersionList =(ArrayList<EnterDetailInfo>) getIntent().getSerializableExtra(SELECT_LIST);
                }
            } else if ("notification_member_setting".equals(comefromType)) {
                if(getIntent().getSerializableExtra(SELECT_LIST)!=null){
                    selectPersionList =(ArrayList<EnterDetailInfo>) getIntent().getSerializableExtra(SELECT_LIST);
                    // The notification object is read only when a selection list was also
                    // supplied.
                    notificationObject = getIntent().getSerializableExtra("notification_object");
                }
            }else if("select_person_from_sprite".equals(comefromType)){
                // Stores the callback id, or -1 when it is missing; back reads the same extra
                // again when it reports the result.
                spriteObject =  getIntent().getIntExtra(SpriteBridgeAbilities.CALLBACK_ID, -1);
            }

            // Under contactpolicy "2" no organization groups are loaded, so only the fixed entries
            // added by initData appear.
            if ("2".equals(GlobalConfig.contactpolicy)) {
                mContentDatas = new ArrayList<OrgLinearBean>();
            } else {
                mContentDatas = (ArrayList<OrgLinearBean>) getIntent().getSerializableExtra(ORG_LIST);
                // With no usable org list, the method shows progress, starts the online request
                // and returns. initData and initClickEvent then run from the handler on result
                // 1105 or 1106, so until then the adapter is null.
                if (mContentDatas == null || mContentDatas.size() == 0) {
                    mContentDatas = new ArrayList<OrgLinearBean>();
                    showProgressBar();
                    getOnlineOrgDatas();
                    return;
                }
            }
        }

        // Reached when the org list came in the intent, under policy "2", or when there is no
        // intent.
        initData();
        initClickEvent();

    }

    public void initId() {
        contentLV = (TagExpandableListView) findViewById(R.id.mobark_content_list);
        waterMark = (ImageView) findViewById(R.id.watermark_background);
        // The watermark bitmap is created and shown only when the client watermark policy equals
        // "1".
        if ("1".equals(GlobalSet.policy.clientwatermark)) {
            Bitmap bitmap = Watermark.getInstance().createWatermark(this, GaeaMain.WATER_MASK_TEXT);
            waterMark.setImageBitmap(bitmap);
        }
    }

    /**
     * 获取轻应用组织架构数据接口
     */
    private void getOnlineOrgDatas() {
        // onCreate can reach this before initData, which is where the manager is normally
        // obtained, so it is fetched here if still null.
        if (contactFrameworkManager == null) {
            contactFrameworkManager = ContactFrameworkManager.getContactInstance();
        }
        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();

        // The account name is lowercased and joined to the ecid with "@", so "Alice" and "e1" give
        // "alice@e1". Results come back to handler as 1105 on success or 1106 with a message.
        contactFrameworkManager.getOnlineGroupOrMember(handler, personInfo.getAccount().toLowerCase() + "@"
                + settinfo.getEcid(), null, 0, 0);
    }

    public void initData() {
        contactFrameworkManager = ContactFrameworkManager.getContactInstance();

        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();

        // 设置当前用户信息
        if (GlobalConfig.mdatatypeisonline) {
            myinfo = new EnterDetailInfo();
            myinfo.mName = GlobalConfig.user_displayname;
        } else {
            myinfo = contactFrameworkManager.getMemberByIMAccount(GlobalConfig.im_account);
        }

        Log.e("StartGroupChat", GlobalConfig.contactpolicy);
        if (!"2".equals(GlobalConfig.contactpolicy)) {
        }

        // "My friends" is offered only when contactpolicy is not "1" and the im module is
        // licensed, and it always goes to index 0.
        if (!"1".equals(GlobalConfig.contactpolicy)) {
            if (MenuUtil.isLicenseModule(StartGroupChatActivity.this, "im")) {
                // 我的好友
                OrgLinearBean item = new OrgLinearBean();
                item.id = 1;
                item.name = getString(R.string.my_friend_text);
                item.imgResId = R.drawable.mobark_lxr_wdhy;
                item.isShowArrow = false;
                mContentDatas.add(0, item);
            }
        }

        if (FORWARD_TO_IM.equals(comefromType)) {
            // 我的群组
            OrgLinearBean item = new OrgLinearBean();
            item.id = 2;
            item.name = getString(R.string.contact_group_chat);
            item.imgResId = R.drawable.mobark_lxr_wdqz;
            item.isShowArrow = false;
            // Inserts in front of the trailing organization groups. In forward mode the list is
            // [friends, dept, company, recent] with count 3, so 4 - 3 = 1 places group chats right
            // after friends. With fewer entries than the count, for example under policy "2", the
            // entry is appended.
            if (mContentDatas.size() >= groupWithChildCount) {
                mContentDatas.add(mContentDatas.size() - groupWithChildCount, item);
            } else {
                mContentDatas.add(item);
            }
        }

        // Not offered in "contactFre" mode. The same rule applies: forward mode gives [friends,
        // groupchat, dept, company, recent], and 5 - 3 = 2 puts the custom group before "my
        // department".
        if (GlobalSet.contactscustomgroup && !"contactFre".equals(comefromType)) {
            // 自定义常用组
            OrgLinearBean item = new OrgLinearBean();
            item.name = getString(R.string.contact_customcommongroup);
            item.id = 3;
            item.imgResId = R.drawable.mobark_lxr_customgroup;
            item.isShowArrow = false;
            if (mContentDatas.size() >= groupWithChildCount) {
                mContentDatas.add(mContentDatas.size() - groupWithChildCount, item);
            } else {
                mContentDatas.add(item);
            }
        }

        // 加载数据
        contentLV.setHeaderView(getLayoutInflater().inflate(R.layout.mobark_org_structure_linear_header, contentLV,
                false));
        contentAdapter = new ContactsLinearAdapter(this);
        contentAdapter.setMyId(myId);
        contentAdapter.setShowCheckBox(true);
        contentAdapter.setOrgDatas(mContentDatas);
        contentAdapter.setDisplayType(displayType);
        contentAdapter.setDefaultSelectId(contentDefaultSelectId);
        contentAdapter.setIsDepartmentSelectable(isDepartmentSelectable);
        contentAdapter.setIsCheckActiveUser(isCheckActiveUser);

        // Seeds the id mirrors from the object lists that onCreate or the base class filled.
        for (GetOnlineGroupOrMemberResponse.GroupOrMemberData info : selectDepartmentList) {
            departmentSelectId.add(info.contactid);
        }
        contentAdapter.setDepartmentSelectId(departmentSelectId);

        for (EnterDetailInfo info : selectPersionList) {
            contentSelectId.add(info.mID);
        }
        contentAdapter.setSelectId(contentSelectId);
        // Select-all flags must be computed before the adapter is attached, so that the group
        // checkboxes are right on first draw.
        checkListIsSelected();
        contentLV.setAdapter(contentAdapter);
        // Expansion needs the adapter to be set, so this loop follows setAdapter; every group
        // starts expanded.
        for (int i = 0; i < contentAdapter.getGroupCount(); i++) {
            contentLV.expandGroup(i);
            contentAdapter.onHeadViewClick(i, 1);
        }
        setSelectNum();
    }

    /**
     * Uses contentAdapter, so it must run after initData; every path that builds the screen calls
     * them in that order.
     */
    public void initClickEvent() {
        contentLV.setOnMyGroupClickListener(new TagExpandableListView.OnGroupClickListener() {
            public void onGroupClick(View v, int groupPosition) {
                // The group position indexes mContentDatas directly, which holds because the
                // adapter was given this same list.
                OrgLinearBean org = mContentDatas.get(groupPosition);
                // 自定义常用联系人组
                if (org.id == 3 && GlobalSet.contactscustomgroup) {
                    Intent intent = new Intent(StartGroupChatActivity.this, CustomGroupSeleteActivity.class);
                    // The current selection is shared through the statics before the child screen
                    // starts; every child picker here uses request code 1.
                    groupChatSelectPerson = selectPersionList;
                    groupChatDefaultPerson = defaultSelectPersionList;
                    intent.putExtra("customgroupid", getIntent().getStringExtra("customgroupid"));
                    intent.putExtra("type", comefromType);
                    intent.putExtra("person_disply_info", displayType);
                    intent.putExtra("is_discuss_chat", isDiscussAddPerson);
                    intent.putExtra("is_department_selectable", isDepartmentSelectable);
                    intent.putExtra("is_check_active_user", isCheckActiveUser);
                    startActivityForResult(intent, 1);
                } else {
                    if (org.id == 2) {
                        // 我的群聊
                        Intent intent = new Intent(StartGroupChatActivity.this, GroupChatDiscussSelectActivity.class);
                        groupChatSelectPerson = selectPersionList;
                        groupChatDefaultPerson = defaultSelectPersionList;
                        intent.putExtra("type", comefromType);
                        startActivityForResult(intent, 1);
                    }
                    if (org.id == 1) {
                        // 我的好友
                        Intent intent = new Intent(StartGroupChatActivity.this, GroupChatFriendActivity.class);
                        groupChatSelectPerson = selectPersionList;
                        groupChatDefaultPerson = defaultSelectPersionList;
                        intent.putExtra("type", comefromType);
                        intent.putExtra("person_disply_info", displayType);
                        intent.putExtra("is_discuss_chat", isDiscussAddPerson);
                        intent.putExtra("is_department_selectable", isDepartmentSelectable);
                        intent.putExtra("is_check_active_user", isCheckActiveUser);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
        contentLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // Ignores stale positions and clicks on children of groups the adapter reports as
                // collapsed.
                if (groupPosition < mContentDatas.size()
                        && childPosition < mContentDatas.get(groupPosition).childList.size()
                        && !contentAdapter.isCollapseGroup(groupPosition)) {
                    OrgLinearChildBean orgLinearChildBean = mContentDatas.get(groupPosition).childList.get(childPosition);
                    // Child type "2" is a person, "3" a discussion group, and any other type, such
                    // as the "1" departments from initLinearDatas, opens a drill-down list.
                    if ("2".equals(orgLinearChildBean.type)) {
                        if (contentSelectId.contains(orgLinearChildBean.contactid)) {
                            removeSelectPerson(orgLinearChildBean);
                        } else {

                            // 开启激活用户校验时，未激活用户不可选
                            if (isCheckActiveUser && !(orgLinearChildBean.activeuser)) {
                                return false;
                            }

                            // Persons, discussion groups and defaults share one budget, and -1
                            // means no limit. With a maximum of 10, 2 defaults and 3 groups,
                            // persons can reach 5 and a sixth is refused with a toast.
                            if (selectPersionList.size() >= maxSelectNum - defaultSelectPersionList.size()
                                    - selectGroupChatList.size() && maxSelectNum != -1) {
                                showToast(R.string.contact_common_add_fail);
                                return false;
                            }
                            addSelectPerson(orgLinearChildBean);
                        }

                        checkListIsSelected();
                        contentAdapter.setOrgDatas(mContentDatas);
                        contentAdapter.setSelectId(contentSelectId);
                        contentAdapter.notifyDataSetChanged();
                        setSelectNum();
                    } else if ("3".equals(orgLinearChildBean.type)) {// 讨论组
                        if (contentSelectGroupChatId.contains(orgLinearChildBean.contactid)) {
                            contentSelectGroupChatId.remove(orgLinearChildBean.contactid);
                            // The loop breaks right after remove, because continuing a for-each
                            // over a list it just changed would throw
                            // ConcurrentModificationException.
                            for (YuntxGroupInfo item : selectGroupChatList) {
                                if (item.getGroupid().equals(orgLinearChildBean.contactid)) {
                                    selectGroupChatList.remove(item);
                                    break;
                                }
                            }
                        } else {

                            // Same shared budget, counted from the discussion group side.
                            if (selectGroupChatList.size() >= maxSelectNum - defaultSelectPersionList.size()
                                    - selectPersionList.size() && maxSelectNum != -1) {
                                showToast(R.string.contact_common_add_fail);
                                return false;
                            }
                            contentSelectGroupChatId.add(orgLinearChildBean.contactid);
                            // The group object carries only the id and display name taken from the
                            // child.
                            YuntxGroupInfo info = new YuntxGroupInfo();
                            info.setGroupid(orgLinearChildBean.contactid);
                            info.setName(orgLinearChildBean.displayname);
                            selectGroupChatList.add(info);
                        }
                        contentAdapter.setGroupChatSelectId(contentSelectGroupChatId);
                        contentAdapter.notifyDataSetChanged();
                        setSelectNum();
                    } else {
                        // item点击
                        // 加入从组织架构多选的后，如果点击的部门不是多选的部门那么可以打开
                        if (!departmentSelectId.contains(mContentDatas.get(groupPosition).childList
                                .get(childPosition).contactid)) {
                            Intent intent = new Intent(StartGroupChatActivity.this, ContactsListActivity.class);
                            intent.putExtra("type_data", 1);
                            intent.putExtra("group_item", mContentDatas.get(groupPosition).childList.get(childPosition));
                            intent.putExtra("company_name", mContentDatas.get(groupPosition).name);
                            intent.putExtra("type", comefromType);
                            intent.putExtra("person_disply_info", displayType);

                            intent.putExtra("is_discuss_chat", isDiscussAddPerson);
                            intent.putExtra("is_department_selectable", isDepartmentSelectable);
                            intent.putExtra("is_check_active_user", isCheckActiveUser);
                            // The custom group id is forwarded only when the launching intent has
                            // one.
                            if (getIntent().hasExtra("customgroupid")) {
                                intent.putExtra("customgroupid", getIntent().getStringExtra("customgroupid"));
                            }
                            groupChatSelectPerson = selectPersionList;
                            groupChatDefaultPerson = defaultSelectPersionList;
                            departmentSelect = selectDepartmentList;
                            startActivityForResult(intent, 1);
                        }
                    }
                }
                // Always returns false, so the list's own child-click handling also runs.
                return false;
            }
        });

        contentAdapter.setOnItemViewClickListener(new ContactsLinearAdapter.OnItemViewClickListener() {
            @Override
            public void onGroupSelectButtonClick(View view, int groupPosition) {
                // The group button toggles on the current flag: if every child counts as selected,
                // departments and persons are removed; otherwise all of them are added. Discussion
                // group children are left alone.
                for (int i = 0; i < mContentDatas.get(groupPosition).childList.size(); i++) {
                    OrgLinearChildBean childBean = mContentDatas.get(groupPosition).childList.get(i);
                    if (mContentDatas.get(groupPosition).isSelectAll) {
                        if ("1".equals(childBean.type)) {
                            removeSelectDepartment(childBean);
                        } else if ("2".equals(childBean.type)) {
                            removeSelectPerson(childBean);
                        }
                    } else {
                        if ("1".equals(childBean.type)) {
                            addSelectDepartment(childBean);
                        } else if ("2".equals(childBean.type)) {
                            addSelectPerson(childBean);
                        }
                    }
                }
                checkListIsSelected();
                contentAdapter.setOrgDatas(mContentDatas);
                contentAdapter.setDepartmentSelectId(departmentSelectId);
                contentAdapter.notifyDataSetChanged();

                setSelectNum();
            }

            @Override
            public void onChildSelectButtonClick(View view, int groupPosition, int childPosition) {
                // Only department children toggle here; other types fall through to the refresh.
                OrgLinearChildBean childBean = mContentDatas.get(groupPosition).childList.get(childPosition);
                if ("1".equals(childBean.type)) {
                    if (departmentSelectId.contains(childBean.contactid)) {
                        removeSelectDepartment(childBean);
                    } else {
                        addSelectDepartment(childBean);
                    }
                }
                checkListIsSelected();
                contentAdapter.setOrgDatas(mContentDatas);
                contentAdapter.setDepartmentSelectId(departmentSelectId);
                contentAdapter.notifyDataSetChanged();
                setSelectNum();
            }

        });
    }

    /**
     * 当内容被选择的时候通知合并到通讯录bean
     */
    @Override
    public void notifyContentListSelect() {
        // Rebuilds all four id lists from the object lists, keeping only ids that appear among the
        // loaded children; clearing first drops any that were deselected elsewhere.
        contentSelectId.clear();
        contentDefaultSelectId.clear();
        contentSelectGroupChatId.clear();
        departmentSelectId.clear();
        // Before initData has run, only the clearing happens and the count is refreshed.
        if (contentAdapter != null) {
            for (OrgLinearBean groupItem : mContentDatas) {
                if (groupItem.childList == null || groupItem.childList.size() == 0) {
                    continue;
                }
                for (OrgLinearChildBean item : groupItem.childList) {
                    if ("2".equals(item.type)) {
                        for (EnterDetailInfo selectItem : selectPersionList) {
                            // The contains check keeps each id once, even when an object list
                            // holds duplicates.
                            if (item.contactid.equals(selectItem.mID) && !contentSelectId.contains(item.contactid)) {
                                contentSelectId.add(item.contactid);
                            }
                        }
                        for (EnterDetailInfo selectItem : defaultSelectPersionList) {
                            if (item.contactid.equals(selectItem.mID)
                                    && !contentDefaultSelectId.contains(item.contactid)) {
                                contentDefaultSelectId.add(item.contactid);
                            }
                        }
                    } else if ("3".equals(item.type)) {
                        for (YuntxGroupInfo selectItem : selectGroupChatList) {
                            if (item.contactid.equals(selectItem.getGroupid())
                                    && !contentSelectGroupChatId.contains(item.contactid)) {
                                contentSelectGroupChatId.add(item.contactid);
                            }
                        }
                    } else if ("1".equals(item.type)) {
                        for (GetOnlineGroupOrMemberResponse.GroupOrMemberData selectItem : selectDepartmentList) {
                            if (item.contactid.equals(selectItem.contactid)
                                    && !departmentSelectId.contains(item.contactid)) {
                                departmentSelectId.add(item.contactid);
                            }
                        }
                    }
                }
            }
            checkListIsSelected();
            contentAdapter.setOrgDatas(mContentDatas);
            contentAdapter.setSelectId(contentSelectId);
            contentAdapter.setGroupChatSelectId(contentSelectGroupChatId);
            contentAdapter.setDefaultSelectId(contentDefaultSelectId);
            contentAdapter.setDepartmentSelectId(departmentSelectId);
            contentAdapter.notifyDataSetChanged();
        }
        setSelectNum();
    }

    /**
     * Builds "my department" from three parallel comma-separated strings, adds the company group,
     * and in forward mode adds the recent conversation group; the company and recent conversation
     * groups start empty for the handler to fill.
     */
    public void initLinearDatas(String groupIdStr, String groupfullidStr, String groupnameStr) {
        mContentDatas = new ArrayList<OrgLinearBean>();
        OrgLinearBean item1 = new OrgLinearBean();
        item1.imgResId = R.drawable.mobark_contacts_wdbm;
        item1.name = getString(R.string.my_department_text);
        // Children are built only when both id strings and GlobalConfig.groupname are non-empty.
        if (!TextUtils.isEmpty(groupIdStr) && !TextUtils.isEmpty(groupfullidStr)
                && !TextUtils.isEmpty(GlobalConfig.groupname)) {
            String[] groupId = groupIdStr.split(",");
            String[] groupfullid = groupfullidStr.split(",");
            String[] groupname = groupnameStr.split(",");

            // Pairs the three strings up to the shortest one: ids "a,b,c", full ids "x,y" and
            // names "A,B,C" give 2 children.
            int minSize = Math.min(groupId.length, groupfullid.length);
            minSize = Math.min(minSize, groupname.length);
            for (int i = 0; i < minSize; i++) {
                OrgLinearChildBean child = new OrgLinearChildBean();
                child.type = "1";
                child.contactid = groupId[i];
                child.groupfullid = groupfullid[i];
                child.fullName = groupname[i];
                // The Java literal is the regex for one backslash, so the name "Corp\Sales\East"
                // displays as "East" while fullName keeps the whole path.
                String[] displaynameStr = groupname[i].split("\\\\");
                child.displayname = displaynameStr[displaynameStr.length - 1];
                item1.childList.add(child);
            }
        }

        // Reads the company name from preferences and falls back to GlobalConfig.mOrgName.
        String companyName = ActivityUtil.getPreference(StartGroupChatActivity.this,
                "contact.organizationname", GlobalConfig.mOrgName, false);

        OrgLinearBean item2 = new OrgLinearBean();
        item2.imgResId = R.drawable.mobark_contacts_jg;
        item2.name = companyName;

        if (FORWARD_TO_IM.equals(comefromType)) {
            item1.isDefaultCollapse = true;
            item2.isDefaultCollapse = true;
        }

        mContentDatas.add(item1);
        mContentDatas.add(item2);

        if (FORWARD_TO_IM.equals(comefromType)) {
            // Set to 3 so that initData inserts its fixed entries in front of all three trailing
            // groups.
            groupWithChildCount = 3;
            // 最近会话
            OrgLinearBean item3 = new OrgLinearBean();
            item3.id = 5;
            item3.name = getString(R.string.contact_latest_conversation);
            mContentDatas.add(item3);
        }
    }

    /**
     * 校验组织架构列表是否被选中
     */
    public void checkListIsSelected() {
        // A group counts as all-selected only when it has children and every counted child is
        // selected. Departments count only when isDepartmentSelectable is set. Persons count
        // unless they are myId, default-selected or, when checking is on, inactive. Discussion
        // groups never count.
        for (int i = 0; i < mContentDatas.size(); i++) {
            // A group with no children keeps whatever flag it already had.
            if (mContentDatas.get(i).childList.size() != 0) {
                // 先认定所有的部门都被选择了
                mContentDatas.get(i).isSelectAll = true;
            }
            for (OrgLinearChildBean item : mContentDatas.get(i).childList) {
                if (isDepartmentSelectable && ("1".equals(item.type)) && !departmentSelectId.contains(item.contactid)) {
                    mContentDatas.get(i).isSelectAll = false;
                    break;
                } else if ("2".equals(item.type) && !item.contactid.equals(myId)
                        && !contentDefaultSelectId.contains(item.contactid)) {

                    // 开启激活用户校验时，未激活用户不参与全选判断
                    if (isCheckActiveUser && !(item.activeuser)) {
                        continue;
                    }

                    if (!contentSelectId.contains(item.contactid)) {
                        mContentDatas.get(i).isSelectAll = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the id list and the object list in step; the contains guard makes repeated calls do
     * nothing.
     */
    public void removeSelectDepartment(OrgLinearChildBean childBean) {
        if (departmentSelectId.contains(childBean.contactid)) {
            departmentSelectId.remove(childBean.contactid);
            for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : selectDepartmentList) {
                if (item.contactid.equals(childBean.contactid)) {
                    selectDepartmentList.remove(item);
                    break;
                }
            }
        }
    }

    public void addSelectDepartment(OrgLinearChildBean childBean) {
        if (!departmentSelectId.contains(childBean.contactid)) {
            departmentSelectId.add(childBean.contactid);
            // Copies the child's fields into a department record, with num becoming
            // memberCountAll.
            GetOnlineGroupOrMemberResponse.GroupOrMemberData gd = new GetOnlineGroupOrMemberResponse.GroupOrMemberData();
            gd.type = childBean.type;
            gd.photo = childBean.photoUrl;
            gd.contactid = childBean.contactid;
            gd.displayname = childBean.displayname;
            gd.jianpin = childBean.jianpin;
            gd.memberCountAll = childBean.num;
            gd.im_account = childBean.im_account;
            gd.username = childBean.userName;
            gd.mail = childBean.mail;
            gd.mobile = childBean.mobile;
            gd.telephonenumber = childBean.telephonenumber;
            selectDepartmentList.add(gd);
        }
    }

    /**
     * Removes the id and the first person object with a matching mID, then stops iterating for the
     * same reason as the group chat loop.
     */
    public void removeSelectPerson(OrgLinearChildBean childBean) {
        if (contentSelectId.contains(childBean.contactid)) {
            contentSelectId.remove(childBean.contactid);
            for (EnterDetailInfo item : selectPersionList) {
                if (item.mID.equals(childBean.contactid)) {
                    selectPersionList.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * Does nothing if the id is already selected, so the group select-all can call it for every
     * child.
     */
    public void addSelectPerson(OrgLinearChildBean childBean) {
        if (!contentSelectId.contains(childBean.contactid)) {
            contentSelectId.add(childBean.contactid);

            EnterDetailInfo item = new EnterDetailInfo();
            item.mID = childBean.contactid;
            item.mName = childBean.displayname;
            item.mPhoto = childBean.photoUrl;
            item.mShortNamePY = childBean.jianpin;
            item.im_account = childBean.im_account;
            item.username = childBean.userName;
            item.mMobile = childBean.mobile;
            item.activeuser = childBean.activeuser;

            // The child's single mail and telephone number each become one entry in the person's
            // lists.
            item.mEmails.add(childBean.mail);
            item.mPhones.add(childBean.telephonenumber);
            selectPersionList.add(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Forward mode clears every shared list and resets the base forward state.
        if (FORWARD_TO_IM.equals(comefromType)) {
            groupChatSelectPerson.clear();
            groupChatSelect.clear();
            groupChatDefaultPerson.clear();
            forwardDataType = "";
            forwardObject = null;
        } else {
            // Notice mode keeps the shared department list; because it may be the same object as
            // selectDepartmentList, clearing it empties that list too.
            if (!"select_person_from_notice".equals(comefromType)) {
                if (departmentSelect == null) {
                    departmentSelect = new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>();
                } else {
                    departmentSelect.clear();
                }
            }
            // The "imgrouppersonal" and notice modes keep the shared person list; in the other
            // modes clearing it also empties selectPersionList when both refer to the same list.
            if (!"imgrouppersonal".equals(comefromType) && !"select_person_from_notice".equals(comefromType)) {
                if (groupChatSelectPerson == null) {
                    groupChatSelectPerson = new ArrayList<EnterDetailInfo>();
                } else {
                    groupChatSelectPerson.clear();
                }
            }
        }
        if ("notification_member_setting".equals(comefromType)) {
            notificationObject = null;
        }

        // Cleared in every mode; in "imgrouppersonal" this is the same object as
        // defaultSelectPersionList.
        if (groupChatDefaultPerson == null) {
            groupChatDefaultPerson = new ArrayList<EnterDetailInfo>();
        } else {
            groupChatDefaultPerson.clear();
        }
        super.onDestroy();
    }

    /**
     * Keeps contentSelectId in step when the selection changes outside this list, then redraws
     * only if the adapter already exists.
     */
    @Override
    protected void onPersonSelectChanged(boolean isAdd, EnterDetailInfo clickItem) {
        if (isAdd) {
            if (!contentSelectId.contains(clickItem.mID)) {
                contentSelectId.add(clickItem.mID);
            }
        } else {
            // Removes the first matching id, and does nothing if the id is absent.
            contentSelectId.remove(clickItem.mID);
        }
        if (contentAdapter != null) {
            checkListIsSelected();
            contentAdapter.setOrgDatas(mContentDatas);
            contentAdapter.setSelectId(contentSelectId);
            contentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onGroupChatSelectChanged(boolean isAdd, YuntxGroupInfo clickItem) {
        if (isAdd) {
            if (!contentSelectGroupChatId.contains(clickItem.getGroupid())) {
                contentSelectGroupChatId.add(clickItem.getGroupid());
            }
        } else {
            contentSelectGroupChatId.remove(clickItem.getGroupid());
        }
        if (contentAdapter != null) {
            contentAdapter.setGroupChatSelectId(contentSelectGroupChatId);
            contentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void back() {
        // In sprite mode the callback is sent the id read from the intent together with an empty
        // list.
        if("select_person_from_sprite".equals(comefromType)){
            SpriteBridgeAbilities.callback.onFinish(true,2,getIntent().getIntExtra(SpriteBridgeAbilities.CALLBACK_ID,-1),new ArrayList<>());
        }
        
        // Clears all four shared lists whatever the mode, before finish leads on to onDestroy.
        groupChatSelectPerson.clear();
        groupChatDefaultPerson.clear();
        groupChatSelect.clear();
        departmentSelect.clear();
        finish();
    }

    /**
     * Receives the online organization result: 1105 builds the groups and fills the company
     * children, 1106 shows the error; both end in initData, initClickEvent and hideProgressBar in
     * that order.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1105:
                    // 解析正确的返回值
                    Bundle bundle = msg.getData();
                    if (bundle != null && bundle.get("groupId") != null && bundle.get("groupfullid") != null
                            && bundle.get("groupname") != null) {
                        initLinearDatas(bundle.get("groupId").toString(), bundle.get("groupfullid").toString(), bundle
                                .get("groupname").toString());
                    } else {
                        // Missing bundle values still produce the two groups, with "my department"
                        // left empty.
                        initLinearDatas("", "", "");
                    }

                    List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> list = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
                    if (list != null) {
                        // Index 1 is the company group created by initLinearDatas; it is cleared
                        // first so that its children appear only once.
                        if (mContentDatas != null && mContentDatas.size() >= 2) {
                            mContentDatas.get(1).childList.clear();
                        }
                        for (GetOnlineGroupOrMemberResponse.GroupOrMemberData gd : list) {
                            if (mContentDatas != null && mContentDatas.size() >= 2) {
                                mContentDatas.get(1).childList.add(new OrgLinearChildBean(gd.type, gd.photo,
                                        gd.contactid, gd.displayname, gd.jianpin, gd.memberCountAll, gd.im_account,
                                        gd.username, gd.mail, gd.mobile, gd.telephonenumber, gd.activeuser));
                            }
                        }
                    }

                    // 获取聊天列表数据
                    if (mContentDatas != null && mContentDatas.size() >= 3) {
                        ContactForwardInfoHelper.getInstance(StartGroupChatActivity.this).getChatForwardInfo(
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 1111:
                                                List<OrgLinearChildBean> list = (List<OrgLinearChildBean>) msg.obj;
                                                // Index 2 is still the recent conversation group
                                                // because initData has not yet inserted the fixed
                                                // entries, which is why the chats are added before
                                                // initData runs.
                                                mContentDatas.get(2).childList.addAll(list);
                                                initData();
                                                initClickEvent();
                                                hideProgressBar();
                                                break;
                                            // With no chat data the screen is built the same way,
                                            // leaving the recent group empty.
                                            case 1112:
                                                initData();
                                                initClickEvent();
                                                hideProgressBar();
                                                break;
                                        }
                                        super.handleMessage(msg);
                                    }
                                });
                    } else {
                        initData();
                        initClickEvent();
                        hideProgressBar();
                    }
                    break;
                case 1106:
                    // Concatenating with "" shows the text "null" when no message object was sent;
                    // the screen is then built from the empty list set in onCreate.
                    showToast(msg.obj + "");
                    initData();
                    initClickEvent();
                    hideProgressBar();
                    break;
                default:
                    break;
            }
        };
    };
}
