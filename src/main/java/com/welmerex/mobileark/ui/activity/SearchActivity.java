/*
 * Runs a search over one category of data, chosen by the "type" intent extra: contacts, IM groups,
 * notices, chat messages, installed apps or cloud files. It searches locally or online depending
 * on GlobalConfig.mdatatypeisonline. Input events post messages to a Handler: in local mode each
 * edit schedules a debounced TRIGGER_SERACH, and in online mode only the send or Enter key posts
 * TRIGGER_SERACH_ONLINE. Results land in per-type fields, and updateUI hands all of them to one
 * shared SearchInfoAdpter. It then shows the paging XListView for contacts, the plain ListView for
 * other types, or a no-result panel. Online chat search first resolves chat session ids to members
 * through a second handler and the static onLineObject list.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.Logger.Log;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.rsp.mcm.DocumentSearchRsp;
import com.welmerex.mobileark.ui.adapter.SearchInfoAdpter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetOnlineImMemberResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on inherited members for backImage, titleText, the $ view lookup, the progress bar,
 * toasts, DanYinHao and searchCloudFile; refreshSearchList is the overridden callback for cloud
 * file results.
 */
public class SearchActivity extends BaseSearchActivity
{
    // 开启搜索
    protected static final int TRIGGER_SERACH = 1;
    // 在线搜索
    protected static final int TRIGGER_SERACH_ONLINE = 2;

    /**
     * Static, so it is shared by every instance; getOnlineContact appends to it and nothing here
     * removes entries, so members resolved in earlier searches are matched again by getChatMsg.
     */
    public static ArrayList<EnterDetailInfo> onLineObject = new ArrayList<EnterDetailInfo>();

    private ContactFrameworkManager contactFrameworkManager;
    private PersonInfo personInfo = null;
    private OaSetInfo settinfo = null;

    private YuntxMsgManger mYuntxMsgManger;

    // input layout
    private EditText searchInput;
    private RelativeLayout search_lay;
    private TextView searchDele;

    private ListView search_list;
    private XListView searchContact;

    // you can also search layout
    // layout search_all_layout
    private View you_can_search_layout, search_all_layout;
    private ImageView contact_info_img;
    private TextView you_can_search_tv, contact_tv, chat_group_tv, chat_history_tv;
    private View add_member_line1, add_member_line2;
    private RelativeLayout search_qz_lay, search_lxr_lay, search_ltjl_lay;

    // no_search_result_lay
    private LinearLayout no_search_result_lay;
    private TextView noSearchResult, no_search_result_text_center, no_search_result_text_right;

    private SearchInfoAdpter searchNoticeAdapter;

    /**
     * Local searches replace this list, while online results and contact paging append to it, so
     * its size doubles as the paging offset in onLoadMore.
     */
    private ArrayList<EnterDetailInfo> contactsAll = new ArrayList<EnterDetailInfo>();
    private ArrayList<GetIMGroupResponse.IMGroupInfo> searchImGroupDetail = new ArrayList<GetIMGroupResponse.IMGroupInfo>();
    private ArrayList<EnterDetailInfo> chatObject = new ArrayList<EnterDetailInfo>();

    private List<NotifyEventInfo> searchNoticeList = new ArrayList<NotifyEventInfo>();

    private List<YuntxBaseMsg> chatNoticeList = new ArrayList<YuntxBaseMsg>();

    private Map<GoMessageChatActivityInfo, List<YuntxBaseMsg>> noticeMap = new HashMap<GoMessageChatActivityInfo, List<YuntxBaseMsg>>();

    private List<AppDataInfo> appInstalledList = new ArrayList<AppDataInfo>();

    private List<DocumentList> mDocumentLists = new ArrayList<DocumentList>();

    /**
     * search holds the hint text built by getSearchHint; searchData holds the current query text.
     */
    private String search = "", searchData = "";

    /**
     * Selects the category; a null or unrecognised value makes isSearchResultEmpty report an empty
     * result.
     */
    private String type = null;

    // 讨论组搜索
    private boolean isDiscuss = false;

    // 分页偏移量
    private int pageNumber = 0;

    // 每页显示条数
    private final int pageSize = 15;

    // 是否显示更多按钮
    private boolean hasMore = true;

    /**
     * Cleared when an online load-more request is sent and set again by messages 1109 and 1110, so
     * only one request is in flight at a time.
     */
    private boolean onLoadMoreComplete = true;

    @Override
    protected void refreshSearchList(DocumentSearchRsp rsp) {
        // mDocumentLists takes the response value even when it is null or empty. updateUI then
        // shows the no-result view for a null or empty list.
        mDocumentLists = rsp.getDocList();
        updateUI();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_contact_search);
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initId must run first, because setHeader and initData use the views and the adapter it
        // creates.
        initId();

        setHeader();

        // initData only posts messages, so those searches run after onCreate returns, once the
        // listeners below are attached.
        initData();

        // 添加在线的滚动更多监听
        searchContact.setXListViewListener(new MyXListViewListener());
        // hasMore starts true, so pull-to-load is enabled until updateUI recomputes it from the
        // first page.
        searchContact.setPullLoadEnable(hasMore);
        search_list.setOnScrollListener(mOnScrollListener);

        // 添加相应列表的点击监听事件
        search_list.setOnItemClickListener((parent, view, position, id) -> onItemClick(searchNoticeAdapter, position,
                chatNoticeList));

        searchContact.setOnScrollListener(mOnScrollListener);
        // Both lists route clicks to onItemClick with the shared adapter and chatNoticeList, which
        // for chat results is index-aligned with chatObject.
        searchContact.setOnItemClickListener((parent, view, position, id) -> onItemClick(searchNoticeAdapter, position,
                chatNoticeList));

        // 在线搜索 方式
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts either the IME send action or a hardware Enter key-down; returning false
            // lets the default editor handling continue.
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Only online mode searches on this key; local mode searches from the text watcher
                // instead.
                if (GlobalConfig.mdatatypeisonline) {
                    if (TextUtils.isEmpty(searchInput.getText().toString())) {
                        showToast(Utils.getString(R.string.contact_search_not_empty));
                    } else {
                        searchData = searchInput.getText().toString();
                        showProgressBar();
                        // Cleared here because the online reply (message 1109) appends to
                        // contactsAll instead of replacing it.
                        contactsAll.clear();
                        handler.sendEmptyMessageDelayed(TRIGGER_SERACH_ONLINE, 10);
                    }
                }
            }
            return false;
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edit) {

                // Debounce: each edit cancels the pending local search and schedules a new one 800
                // ms later, so typing "abc" quickly leads to a single search for "abc".
                handler.removeMessages(TRIGGER_SERACH);
                String temp = edit.toString();
                // Trimmed after DanYinHao, so whitespace-only input counts as empty and resets the
                // screen.
                searchData = DanYinHao(temp).trim();
                if (TextUtils.isEmpty(searchData)) {
                    resetSearch(false);
                } else {
                    // Online mode does nothing for non-empty text here and waits for the send key.
                    if (!GlobalConfig.mdatatypeisonline) {
                        handler.sendEmptyMessageDelayed(TRIGGER_SERACH, 800);
                    }
                }

            }
        });

        //删除搜索框内容
        searchDele.setOnClickListener(v -> {
            resetSearch(true);
        });
    }

    /**
     * Restores the idle screen with the hint and the "you can search" panels; resetSearch(true)
     * clears the text, which fires afterTextChanged and runs resetSearch(false) as well.
     */
    private void resetSearch(boolean isClearText) {
        if (isClearText) {
            searchInput.setText("");
        }
        searchInput.setHint(search);
        searchDele.setVisibility(View.GONE);
        no_search_result_lay.setVisibility(View.GONE);
        search_all_layout.setVisibility(View.VISIBLE);
        you_can_search_layout.setVisibility(View.VISIBLE);
        search_list.setVisibility(View.GONE);
        searchContact.setVisibility(View.GONE);
        searchNoticeAdapter.clear();
        searchNoticeAdapter.notifyDataSetChanged();
    }

    private void initId()
    {
        search_list = $(R.id.search_add_list);
        searchContact = $(R.id.search_add_xlist);

        you_can_search_layout = findViewById(R.id.you_can_search_layout);
        search_all_layout = findViewById(R.id.search_all_layout);

        no_search_result_lay = $(R.id.no_search_result_lay);
        contact_info_img = $(R.id.contact_info_img);
        you_can_search_tv = $(R.id.you_can_search_tv);
        contact_tv = $(R.id.contact_tv);
        chat_group_tv = $(R.id.chat_group_tv);
        chat_history_tv = $(R.id.chat_history_tv);

        add_member_line1 = findViewById(R.id.add_member_line1);
        add_member_line2 = findViewById(R.id.add_member_line2);

        search_qz_lay = $(R.id.search_qz_lay);
        search_lxr_lay = $(R.id.search_lxr_lay);
        search_ltjl_lay = $(R.id.search_ltjl_lay);

        noSearchResult = $(R.id.no_search_result_text);
        no_search_result_text_center = $(R.id.no_search_result_text_center);
        no_search_result_text_right = $(R.id.no_search_result_text_right);

        searchInput = $(R.id.search_input);
        search_lay = $(R.id.search_lay);
        searchDele = $(R.id.search_dele);

        searchNoticeAdapter = new SearchInfoAdpter(this, 1000);
        // Snapshots the user and settings objects that onLoadMore uses to build the online
        // account; getOnlineSearch reads them again before its own request.
        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();
        contactFrameworkManager = ContactFrameworkManager.getContactInstance();

        mYuntxMsgManger = YuntxMsgManger.getInstance(this);

    }

    private void setHeader()
    {
        backImage.setVisibility(View.VISIBLE);
        titleText.setText(Utils.getString(R.string.contact_search));
        // Removes the XListView's header view on the search screen.
        searchContact.removeHeaderView();
    }

    private void initData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            type = intent.getStringExtra("type");
            // 获取搜索框中传递的参数
            searchData = intent.getStringExtra("searchData");
            // Requires a non-null "searchData" extra, since toLowerCase is called on it directly.
            searchNoticeAdapter.setSearchData(searchData.toLowerCase());
            getSearchHint();
            searchDele.setVisibility(View.VISIBLE);
            // setText fires the text watcher, which in local mode also schedules a delayed search
            // besides the one posted below.
            searchInput.setText(searchData);
            searchInput.setSelection(searchData.length());
            searchInput.clearFocus();

            // Read before the posted search message is handled, so getSearchData sees the right
            // group filter.
            isDiscuss = intent.getBooleanExtra("isdiscuss", false);

            if (GlobalConfig.mdatatypeisonline)
            {
                showProgressBar();
                // Posted rather than called directly; the search runs on a later pass of the main
                // loop.
                handler.sendEmptyMessage(TRIGGER_SERACH_ONLINE);
            } else
            {
                handler.sendEmptyMessage(TRIGGER_SERACH);
            }
        }
    }

    public ArrayList<EnterDetailInfo> getChatMsg(String searchaData) {
        // This appends to chatObject and chatNoticeList without clearing them; getSearchData
        // clears them first through clearAllData. For a private chat, a message is added to
        // chatNoticeList only when a contact is found, so both lists stay aligned.
        noticeMap = mYuntxMsgManger.getImNoticeByContent2(searchaData);
        if (noticeMap != null && noticeMap.size() > 0) {
            Iterator iter = noticeMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                List<YuntxBaseMsg> msgList = (List<YuntxBaseMsg>) val;
                // Group chats become one EnterDetailInfo built from the whole message list, paired
                // with the list's first message.
                if (((GoMessageChatActivityInfo) key).isGroup()) {
                    // 检索群群聊天对象
                    if (msgList.size() > 0) {
                        EnterDetailInfo personDetailInfo = new EnterDetailInfo();
                        personDetailInfo.parseFromGroupChatMsg(this, msgList);
                        chatObject.add(personDetailInfo);
                        chatNoticeList.add(msgList.get(0));
                    }
                } else {
                    // 检索个人聊天对象
                    EnterDetailInfo personDetailInfo = null;

                    if (msgList.size() > 0) {
                        if (!GlobalConfig.mdatatypeisonline) {
                            // Local mode looks the member up by IM account in the contact manager;
                            // online mode scans onLineObject, and if several entries match, the
                            // last one wins.
                            personDetailInfo = ContactFrameworkManager.getContactInstance()
                                    .getMemberByIMAccount(msgList.get(0).getSessionid());
                        } else {
                            for (EnterDetailInfo person : onLineObject) {
                                if (person.im_account.equals(msgList.get(0).getSessionid())) {
                                   personDetailInfo = person;
                                }
                            }
                        }

                        if (personDetailInfo != null) {
                            personDetailInfo.parseFromPrivateChatMsg(this, msgList);
                            chatObject.add(personDetailInfo);
                            chatNoticeList.add(msgList.get(0));
                        }
                    }
                }
            }

        }
        return chatObject;
    }

    public String getSearchHint()
    {

        // Maps type to a hint string; for an unrecognised type, search keeps its previous value,
        // which starts as "".
        if ("contact".equals(type))
        {
            search = Utils.getString(R.string.contact_search_contact_text);

        } else if ("group".equals(type))
        {
            search = Utils.getString(R.string.contact_search_imgroup_text);
            // Reads the intent directly instead of isDiscuss, because initData calls this before
            // isDiscuss is assigned.
            if (getIntent().getBooleanExtra("isdiscuss", false))
            {
                search = Utils.getString(R.string.contact_search) + Utils.getString(R.string.contact_discuss_group);
            }
        } else if ("notice".equals(type))
        {
            search = Utils.getString(R.string.contact_search_pn_text);

        } else if ("chat".equals(type))
        {
            search = Utils.getString(R.string.contact_search_immessage_text);
        }

        return search;
    }

    /**
     * Empties the lists in place; getSearchData then replaces the reference for the selected type
     * only, so the other types stay empty.
     */
    public void clearAllData()
    {
        if (contactsAll != null)
        {
            contactsAll.clear();
        }
        if (appInstalledList != null)
        {
            appInstalledList.clear();
        }
        clearAllImData();
    }

    public void clearAllImData()
    {

        if (searchImGroupDetail != null)
        {
            searchImGroupDetail.clear();
        }

        if (searchNoticeList != null)
        {
            searchNoticeList.clear();
        }

        if (noticeMap != null)
        {
            noticeMap.clear();
        }
        if (chatNoticeList != null)
        {
            chatNoticeList.clear();
        }
        if (chatObject != null)
        {
            chatObject.clear();
        }
    }

    public void getSearchData()
    {
        clearAllData();
        if ("contact".equals(type))
        {
            // 获取联系人中查找满足条件的人
            contactsAll = contactFrameworkManager.getSomeMemberByKeyWord(searchData, -1, 0, pageSize);

        } else if ("group".equals(type))
        {
            searchImGroupDetail = IMUtil.getIMGroupBySearch(this, searchData, isDiscuss);

        } else if ("notice".equals(type))
        {
            searchNoticeList = NotifyDb.getInstance().getAllNotify(searchData);
        } else if ("chat".equals(type))
        {
            chatObject = getChatMsg(searchData);

        } else if ("app".equals(type))
        {
            AppManager appManager = AppManager.getInstance();
            if (appManager != null)
            {
                // 获取轻应用中查找满足条件的数据
                appInstalledList = appManager.getInstalledWidgetsBySearch(searchData);
            }

        } else if ("cloudfile".equals(type)) {
            // 云文档搜索
            searchCloudFile(searchData);
        }
    }

    /**
     * 在线搜索
     *
     * @param search
     */
    private void getOnlineSearch(String search) {

        // The online contact reply arrives on handler as message 1109, where it is appended to
        // contactsAll.
        if ("contact".equals(type)) {
            if (contactFrameworkManager == null) {
                contactFrameworkManager = ContactFrameworkManager.getContactInstance();
            }
            personInfo = Global.getInstance().getPersonInfo();
            settinfo = Global.getInstance().getSettinfo();

            // The account id is the lower-cased login plus "@" plus the ecid; for example, "Alice"
            // with ecid "100" gives "alice@100".
            contactFrameworkManager.getOnlineSearch(handler, personInfo.getAccount().toLowerCase() + "@"
                    + settinfo.getEcid(), pageSize, 0, search);
        } else if ("chat".equals(type)) {
            getOnlinePerson();
        } else {
            // Types other than contact and chat fall back to the local search path.
            handler.sendEmptyMessage(TRIGGER_SERACH);
        }

    }

    /**
     * The only message code GetOnLineMemberHandler acts on; it leads to getOnlineContact.
     */
    private static final int LOCAL_SEARCH = 1111;
    Handler getdatahandler = new GetOnLineMemberHandler(this);

    private void getOnlinePerson() {

        // Collects a comma-terminated list of distinct session ids from private chats, skipping
        // group and announcement entries.
        String im_accounts = "";
        noticeMap = mYuntxMsgManger.getImNoticeByContent2(searchData);
        Iterator iter = noticeMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            List<YuntxBaseMsg> msgList = (List<YuntxBaseMsg>) val;
            if (!((GoMessageChatActivityInfo) key).isGongGao() && !((GoMessageChatActivityInfo) key).isGroup()) {
                if (msgList.size() > 0) {
                    YuntxBaseMsg yuntxBaseMsg = msgList.get(0);
                    if (!TextUtils.isEmpty(yuntxBaseMsg.getSessionid()) && yuntxBaseMsg.getSessionid().trim().length() > 0) {
                        // The leading comma makes the first id matchable; for example, with "a,b,"
                        // the check looks for ",b," in ",a,b," and skips the duplicate.
                        if (!("," + im_accounts).contains("," + yuntxBaseMsg.getSessionid() + ","))
                            im_accounts += yuntxBaseMsg.getSessionid() + ",";
                    }

                }
            }
        }
        // With no ids to resolve, it skips the network call and goes straight to getOnlineContact
        // with a null msg.obj, matching only against the members already in onLineObject.
        if (TextUtils.isEmpty(im_accounts) || im_accounts.trim().length() == 0) {
            getdatahandler.sendEmptyMessage(LOCAL_SEARCH);
        } else {
            PersonInfo personInfo = Global.getInstance().getPersonInfo();
            OaSetInfo settinfo = Global.getInstance().getSettinfo();
            ContactFrameworkManager.getContactInstance().getOnlineImMember(getdatahandler,
                    personInfo.getAccount().toLowerCase() + "@" + settinfo.getEcid(), im_accounts);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // Drops pending search messages so no search runs after destruction; MessageHandler's
            // weak reference covers messages already being dispatched.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Checks only the list for the current type; the others are ignored even if they hold data.
     */
    public boolean isSearchResultEmpty()
    {
        boolean isEmpty = false;

        if ("contact".equals(type))
        {
            if (contactsAll == null || contactsAll.size() == 0)
            {
                isEmpty = true;
            }

        } else if ("group".equals(type))
        {
            if (searchImGroupDetail == null || searchImGroupDetail.size() == 0)
            {
                isEmpty = true;
            }

        } else if ("notice".equals(type))
        {
            if (searchNoticeList == null || searchNoticeList.size() == 0)
            {
                isEmpty = true;
            }

        } else if ("chat".equals(type))
        {
            if (chatObject == null || chatObject.size() == 0)
            {
                isEmpty = true;
            }

        } else if ("app".equals(type))
        {
            if (appInstalledList == null || appInstalledList.size() == 0)
            {
                isEmpty = true;
            }
        } else if ("cloudfile".equals(type)){
            if (mDocumentLists == null || mDocumentLists.size() == 0)
            {
                isEmpty = true;
            }
        } else
        {
            isEmpty = true;
        }

        return isEmpty;
    }

    private void updateUI()
    {

        // Without both the "im" module and the "message" page licensed, IM matches are dropped
        // before the emptiness check, so a chat or group search then shows no result.
        if (!(MenuUtil.isLicenseModule(this, "im") && MenuUtil.isLicensePage(this, "message")))
        {
            //聊天页面关闭了，清除聊天的匹配数据
            clearAllImData();
        }

        if (isSearchResultEmpty())
        {
            updateUIBySearchResult(true);

        } else
        {
            updateUIBySearchResult(false);

            // Every list is passed each time; the lists for other types are empty after
            // clearAllData.
            searchNoticeAdapter.setSearchData(searchData);
            searchNoticeAdapter.setContactData(contactsAll);
            searchNoticeAdapter.setContactGroupData(searchImGroupDetail);
            searchNoticeAdapter.setChatObject(chatObject);
            searchNoticeAdapter.setNotice(searchNoticeList);
            searchNoticeAdapter.setAppList(appInstalledList);
            searchNoticeAdapter.setCloudFileList(mDocumentLists);
            searchNoticeAdapter.notifyDataSetChanged();
            if ("contact".equals(type)) {
                searchContact.setAdapter(searchNoticeAdapter);
                // More pages are assumed only when the count is a whole multiple of pageSize: 15
                // or 30 gives true, while 10 or 22 gives false.
                hasMore = contactsAll.size() >= pageSize ? (contactsAll.size() % pageSize == 0)
                        : false;
                searchContact.setPullLoadEnable(hasMore);
                searchContact.setVisibility(View.VISIBLE);
                search_list.setVisibility(View.GONE);
            } else {
                // Non-contact types use the plain ListView, which has no paging.
                search_list.setAdapter(searchNoticeAdapter);
                searchContact.setVisibility(View.GONE);
                search_list.setVisibility(View.VISIBLE);
            }
        }

        hideProgressBar();
    }

    private void updateUIBySearchResult(boolean isSearchResultEmpty)
    {
        // Shows both lists on a non-empty result; updateUI then hides whichever one the type does
        // not use.
        search_list.setVisibility(isSearchResultEmpty ? View.GONE : View.VISIBLE);
        searchContact.setVisibility(isSearchResultEmpty ? View.GONE : View.VISIBLE);
        no_search_result_lay.setVisibility(isSearchResultEmpty ? View.VISIBLE : View.GONE);
        noSearchResult.setVisibility(isSearchResultEmpty ? View.VISIBLE : View.GONE);
        no_search_result_text_center.setVisibility(isSearchResultEmpty ? View.VISIBLE : View.GONE);
        no_search_result_text_right.setVisibility(isSearchResultEmpty ? View.VISIBLE : View.GONE);

        if (isSearchResultEmpty)
        {
            noSearchResult.setText(R.string.contact_search_not_result);
            // Shows the query between the two fixed strings of the no-result message.
            no_search_result_text_center.setText(searchData);
            no_search_result_text_right.setText(R.string.contact_search_not_result_right);
        }

        search_all_layout.setVisibility(View.GONE);
        you_can_search_layout.setVisibility(View.GONE);
        searchDele.setVisibility(View.VISIBLE);
    }

    /**
     * MessageHandler holds the activity only weakly, so queued messages do not keep a destroyed
     * activity alive.
     */
    Handler handler = new MessageHandler(this);

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TRIGGER_SERACH:
                // Local search runs synchronously on the main thread and refreshes the UI straight
                // away.
                getSearchData();
                updateUI();
                break;
            case TRIGGER_SERACH_ONLINE:
                getOnlineSearch(searchData);
                break;
            // 在线搜索结果
            case 1109:
                List<EnterDetailInfo> lists = (List<EnterDetailInfo>) msg.obj;
                if (lists != null) {
                    // Appends rather than replaces, so the same case serves both the first online
                    // page and load-more pages; a null list still refreshes the UI.
                    contactsAll.addAll(lists);
                }
                updateUI();
                // Lets onLoadMore send the next online page request.
                onLoadMoreComplete = true;
                break;
            // 在线加载更多结束
            case 1110:
                // Re-enables pull-to-load because online mode does not reset it in onLoadMore.
                searchContact.setPullLoadEnable(true);
                onLoadMoreComplete = true;
                hideProgressBar();
                break;
        }
    }

    public static class MessageHandler extends android.os.Handler {
        WeakReference<SearchActivity> mActivity;

        public MessageHandler(SearchActivity activity) {
            mActivity = new WeakReference<SearchActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Messages for an activity that has been garbage-collected are dropped silently.
            SearchActivity activity = mActivity.get();
            if (activity != null) {
                    activity.handleMessage(msg);
            }
        }
    }

    private void getOnlineContact(Message msg) {
        // msg.obj is either the resolved member list or null on the LOCAL_SEARCH shortcut; both
        // cases rebuild the chat results.
        List<GetOnlineImMemberResponse.SimpleIMMemberData> listm = (List<GetOnlineImMemberResponse.SimpleIMMemberData>) msg.obj;
        if (listm != null) {
            for (GetOnlineImMemberResponse.SimpleIMMemberData si : listm) {
                EnterDetailInfo member = new EnterDetailInfo();
                member.parseFromSimpleIMMemberData(si);
                onLineObject.add(member);
            }
        }
        // IM data is cleared and rebuilt so getChatMsg can match session ids against the members
        // just added to onLineObject.
        clearAllImData();
        chatObject = getChatMsg(searchData);
        updateUI();
    }
    public static class GetOnLineMemberHandler extends android.os.Handler {
        WeakReference<SearchActivity> mActivity;

        public GetOnLineMemberHandler(SearchActivity activity){
            mActivity = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCAL_SEARCH:
                    // Other message codes only reach super.handleMessage and are otherwise
                    // ignored.
                    SearchActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.getOnlineContact(msg);
                    }
                    break;
            }
        }
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1)
        {
            // Any scroll state change on either list hides the soft keyboard; both lists share
            // this listener.
            ViewUtil.hideKeyboard(search_list);
        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
        {
        }
    };

    private class MyXListViewListener implements XListView.IXListViewListener
    {

        @Override
        public void onRefresh()
        {
        }

        @Override
        public void onLoadMore()
        {
            Log.e("Morgan", "onLoadMore()");
            if (hasMore)
            {
                // The offset equals the number of contacts already loaded, for example 15 after
                // the first page.
                pageNumber = contactsAll.size();
                if (GlobalConfig.mdatatypeisonline)
                {
                    // 加入onLoadMoreComplete是为了解决快速滑动上拉同方法多次加载时使用缓存的pageNumber
                    // 同加载多次数据
                    if (onLoadMoreComplete)
                    {
                        contactFrameworkManager.getOnlineSearch(handler, personInfo.getAccount().toLowerCase() + "@"
                                + settinfo.getEcid(), pageSize, pageNumber, searchData);
                        onLoadMoreComplete = false;
                    }
                } else
                {
                    ArrayList<EnterDetailInfo> temp = contactFrameworkManager.getSomeMemberByKeyWord(searchData, -1,
                            pageNumber, pageSize);
                    pageNumber += pageSize;
                    int tempSize = temp.size();
                    // An empty page ends paging and shows the "no more" toast.
                    if (tempSize == 0)
                    {
                        showToast(Utils.getString(R.string.contact_search_no_more));
                        hasMore = false;
                    } else
                    {
                        contactsAll.addAll(temp);
                        searchNoticeAdapter.setSearchData(searchData);
                        searchNoticeAdapter.setContactData(contactsAll);
                        searchNoticeAdapter.notifyDataSetChanged();
                        // updateUI recomputes hasMore from the new total; for example, 15 + 7 = 22
                        // turns paging off.
                        updateUI();
                    }
                    Log.d("load_more_size", tempSize + "");
                    // Ends the footer's loading state in local mode; online mode ends it through
                    // messages 1109 and 1110.
                    searchContact.onLoadMoreComplete();
                }
            } else
            {
                showToast(Utils.getString(R.string.contact_search_no_more));

            }
            // 离线的话进行修正
            if (!GlobalConfig.mdatatypeisonline)
            {
                // Online mode leaves pull-to-load as it is and waits for message 1109 or 1110
                // instead.
                searchContact.setPullLoadEnable(hasMore);
            }
        }
    }


}
