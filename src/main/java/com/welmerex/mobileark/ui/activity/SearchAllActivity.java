/*
 * Runs the global search screen: edits to the search box are debounced through a Handler, then
 * either a local search or an online search runs against the current query. A local search fills
 * contacts, IM groups, chats, notifications and installed apps, and its document search reports
 * back through refreshSearchList. An online search first collects session ids from matching
 * private chats and asks for their online member data, which fills the shared static onLineObject.
 * It then requests an online contact search whose contacts reach the message handler as code 1109.
 * While no query is active, a tag cloud of past searches, stored per user as a JSON string list in
 * shared preferences, is shown.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.rsp.mcm.DocumentSearchRsp;
import com.welmerex.mobileark.ui.adapter.SearchInfoAdpter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetOnlineImMemberResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 全局搜索
 * <p/>
 * <p/>
 * 相关类：</br> {@link SearchInfoAdpter} 搜索列表显示适配器</br>
 */
public class SearchAllActivity extends BaseSearchActivity implements
        View.OnTouchListener {
    /**
     * Contact singleton used for keyword lookups, IM-account lookups and the online search
     * request; getOnlineSearch fetches it again if it is still null.
     */
    private ContactFrameworkManager contactFrameworkManager;
    /**
     * 本地搜索
     */
    protected static final int TRIGGER_SERACH = 1;
    /**
     * 联网搜索
     */
    protected static final int TRIGGER_SERACH_ONLINE = 2;
    /**
     * 获取的在线人员
     */
    public static ArrayList<EnterDetailInfo> onLineObject = new ArrayList<EnterDetailInfo>();
    /**
     * 显示列表
     */
    private ListView search_list;
    /**
     * These three labels form one no-result sentence: a leading text, the search term in the
     * middle, and a trailing text, all filled by updateUIBySearchResult when nothing matched.
     */
    private TextView noSearchResult;
    private TextView no_search_result_text_center;
    private TextView no_search_result_text_right;

    /**
     * Holds the no-result labels; resetSearch hides it and updateUIBySearchResult shows it only
     * for an empty result.
     */
    private LinearLayout no_search_result_lay;

    /**
     * Both hint panels are visible while no search is shown, and updateUIBySearchResult hides them
     * once any result state is displayed, empty or not.
     */
    private View you_can_search_layout;
    private View search_all_layout;

    /**
     * Account and settings supply the user id for online requests, built as the lowercased account
     * plus "@" plus the ecid; the online methods reread both from Global before use.
     */
    private PersonInfo personInfo = null;
    private OaSetInfo settinfo = null;
    /**
     * 通讯录数据
     */
    private ArrayList<EnterDetailInfo> contactsAll = new ArrayList<EnterDetailInfo>();
    /**
     * 输入框
     */
    private EditText searchInput;
    /**
     * 清除搜索框
     */
    private TextView searchDele;
    /**
     * One adapter serves every search: updateUI refills its data sets, refreshSearchList adds
     * document results, and resetSearch empties it.
     */
    private SearchInfoAdpter searchALLAdapter;
    /**
     * The current trimmed query; queued search messages read it when they are delivered, not when
     * they are queued, and MessageHandler drops them if it is empty.
     */
    String searchData = "";
    // 搜索到的聊天对象
    private ArrayList<EnterDetailInfo> chatObject = new ArrayList<EnterDetailInfo>();
    /**
     * 聊天信息列表
     */
    private Map<GoMessageChatActivityInfo, List<YuntxBaseMsg>> noticeMap = null;
    /**
     * getSearch replaces this list with the notification matches, so clearAllImData only empties
     * the previous list.
     */
    private List<NotifyEventInfo> searchNoticeList = new ArrayList<NotifyEventInfo>();
    // 搜索的聊天数据
    private List<YuntxBaseMsg> chatNoticeList = new ArrayList<YuntxBaseMsg>();
    /**
     * Stays null until the first getSearch, so clearAllImData and isSearchResultEmpty both test
     * for null.
     */
    private ArrayList<GetIMGroupResponse.IMGroupInfo> searchImGroupDetail;
    private YuntxMsgManger mYuntxMsgManger;
    /**
     * getSearch replaces this list only when AppManager returns an instance; otherwise it stays as
     * the list clearAllData emptied.
     */
    List<AppDataInfo> appInstalledList = new ArrayList<>();
    /**
     * getdatahandler only handles the online-member reply (1111); handler runs the search triggers
     * and the 1109 contact result. Both reach the activity through a weak reference.
     */
    Handler getdatahandler = new GetOnLineMemberHandler(this);
    Handler handler = new MessageHandler(this);
    /**
     * intent 携带内容的Key
     */
    private final static String INTENT_EXTRA_CONTENT = "INTENT_EXTRA_CONTENT";

    //搜索记录
    TagFlowLayout HistoryTagFlowLayout;
    RelativeLayout history_layout;
    ImageView clear_history;

    /**
     * The content extra is read by initData. A non-empty value prefills the box and queues a
     * search at once, without the 800 ms typing delay: for example, "report" sets the text and
     * sends TRIGGER_SERACH in local mode or TRIGGER_SERACH_ONLINE in online mode.
     */
    public static Intent getSearchAllIntent(Context context, String content) {
        Intent intent = new Intent(context, SearchAllActivity.class);
        intent.putExtra(INTENT_EXTRA_CONTENT, content);
        return intent;
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_contact_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences helper must exist before showHistory and the clear-history click, which
        // both use it.
        sph = SharedPreferencesHelper.getInstance(getApplicationContext());

        // initId must run before the listeners below are attached, because they use the views and
        // adapter it looks up.
        initId();
        setHeader();
        // handler is passed to IMUtil.getPuzzle. In handleMessage, any code other than the two
        // triggers and 1109 only hides the progress bar.
        IMUtil.getPuzzle(handler);

        search_list
                .setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // Any scroll state change on the result list hides the soft keyboard.
                        ViewUtil.hideKeyboard(search_list);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                    }

                });
        // Clicks go to the base class together with chatNoticeList, which getSearch fills in step
        // with chatObject, one first message per chat row.
        search_list.setOnItemClickListener((parent, view, position, id) -> onItemClick(searchALLAdapter, position, chatNoticeList));
        searchInput
                .setOnEditorActionListener((v, actionId, event) -> {
                    // 键盘发送键或回车
                    if (actionId == EditorInfo.IME_ACTION_SEND
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // The send or enter key only starts a search in online mode. In local mode
                        // it does nothing here, and returning false leaves the key to its default
                        // handling.
                        if (GlobalConfig.mdatatypeisonline) {
                            if (TextUtils.isEmpty(searchInput.getText()
                                    .toString())) {
                                showToast(Utils
                                        .getString(R.string.contact_search_not_empty));
                            } else {
                                showProgressBar();
                                // The search is queued rather than called directly, so
                                // MessageHandler checks searchData again when the message arrives.
                                handler.sendEmptyMessageDelayed(
                                        TRIGGER_SERACH_ONLINE, 10);
                            }
                        }
                    }
                    return false;
                });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {

                // Every edit cancels both pending triggers before queuing a new one, so only the
                // last change within 800 ms runs a search. For example, typing "abc" quickly
                // queues and cancels twice, then searches once for "abc".
                handler.removeMessages(TRIGGER_SERACH);
                handler.removeMessages(TRIGGER_SERACH_ONLINE);
                // The text passes through DanYinHao and is then trimmed. A query of only spaces
                // becomes empty, which resets the screen instead of searching.
                searchData = SearchAllActivity.DanYinHao(edit.toString()).trim();
                if (!TextUtils.isEmpty(searchData)) {
                    if (!GlobalConfig.mdatatypeisonline) {
                        handler.sendEmptyMessageDelayed(TRIGGER_SERACH, 800);
                    } else {
                        handler.removeMessages(TRIGGER_SERACH_ONLINE);
                        handler.sendEmptyMessageDelayed(TRIGGER_SERACH_ONLINE, 800);
                    }
                } else {
                    // isFromClick is false because the box is already empty here, so resetSearch
                    // does not call setText again.
                    resetSearch(false);
                }
            }
        });
        // 点击小X
        searchDele.setOnClickListener(v -> resetSearch(true));

        clear_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites the per-user history entry; showHistory then redraws the tags from
                // the stored value.
                sph.putString("HistorySearch" + GlobalSet.USERNAME, "");
                showHistory();
            }
        });

        // 处理所需数据
        initData();
        // The searchname and searchmake extras only decide whether an online trigger is queued.
        // searchname is not copied into searchData, so the trigger uses whatever initData set, and
        // MessageHandler drops it if that is empty.
        Intent intent = getIntent();
        String searchname = intent.getStringExtra("searchname");
        boolean searchmake = intent.getBooleanExtra("searchmake", false);
        if (searchmake && searchname != null) {
            handler.sendEmptyMessageDelayed(TRIGGER_SERACH_ONLINE, 10);
        }

        // Runs last, so the history panel is visible even when initData has queued a search;
        // getSearch hides it once a search runs.
        showHistory();
    }

    SharedPreferencesHelper sph = null;

    /**
     * setIntent makes later getIntent calls see the new extras. initData is not rerun, so a
     * content extra in a new intent is not applied.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String searchname = intent.getStringExtra("searchname");
        boolean searchmake = intent.getBooleanExtra("searchmake", false);
        if (searchmake && searchname != null) {
            handler.sendEmptyMessageDelayed(TRIGGER_SERACH_ONLINE, 10);
        }
    }

    /**
     * Receives the document search response started by searchCloudFile in getSearch. With at least
     * one document the list is shown even when all other result sets were empty. With none, the
     * visibility left by updateUI stays, but the adapter still gets the empty document list.
     */
    @Override
    protected void refreshSearchList(DocumentSearchRsp response) {
        ArrayList<DocumentList> docList = response.getDocList();
        if (docList.size() > 0) {
            search_list.setVisibility(View.VISIBLE);
            updateUIBySearchResult(false);
        }
        searchALLAdapter.setCloudFileList(docList);
        search_list.setAdapter(searchALLAdapter);
    }

    /**
     * Returns the screen to its idle state: history and hint panels shown; clear button, list and
     * no-result block hidden; adapter emptied. From the X button the box is emptied too, and that
     * setText makes the text watcher call this again with false.
     */
    private void resetSearch(boolean isFromClick) {
        if (isFromClick) {
            searchInput.setText("");
        }
        showHistory();
        searchInput.setHint(R.string.mobark_search_text);
        searchDele.setVisibility(View.GONE);
        no_search_result_lay.setVisibility(View.GONE);
        search_all_layout.setVisibility(View.VISIBLE);
        you_can_search_layout.setVisibility(View.VISIBLE);
        search_list.setVisibility(View.GONE);
        searchALLAdapter.clear();
        searchALLAdapter.notifyDataSetChanged();
    }

    private void setHeader() {
        backImage.setVisibility(View.VISIBLE);
        titleText.setText(Utils.getString(R.string.mobark_search_text));
    }

    /**
     * A non-empty content extra starts a search with no delay: local mode sends TRIGGER_SERACH,
     * online mode shows progress and sends TRIGGER_SERACH_ONLINE.
     */
    private void initData() {
        searchData = getIntent().getStringExtra(INTENT_EXTRA_CONTENT);
        if (StringUtils.isNotEmpty(searchData)) {
            searchInput.setText(searchData);

            if (!GlobalConfig.mdatatypeisonline) {
                handler.sendEmptyMessage(TRIGGER_SERACH);
            } else {
                showProgressBar();
                handler.sendEmptyMessage(TRIGGER_SERACH_ONLINE);
            }
        }
    }

    private void initId() {

        search_list = (ListView) findViewById(R.id.search_add_list);
        no_search_result_lay = (LinearLayout) findViewById(R.id.no_search_result_lay);
        you_can_search_layout = findViewById(R.id.you_can_search_layout);
        search_all_layout = findViewById(R.id.search_all_layout);
        noSearchResult = (TextView) findViewById(R.id.no_search_result_text);
        no_search_result_text_center = (TextView) findViewById(R.id.no_search_result_text_center);
        no_search_result_text_right = (TextView) findViewById(R.id.no_search_result_text_right);
        searchInput = (EditText) findViewById(R.id.search_input);
        searchDele = (TextView) findViewById(R.id.search_dele);
        // The adapter is created here, before any search can refill it.
        searchALLAdapter = new SearchInfoAdpter(this, SearchInfoAdpter.getTypeMaxSize(this));
        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();
        contactFrameworkManager = ContactFrameworkManager.getContactInstance();
        mYuntxMsgManger = YuntxMsgManger.getInstance(this);
        search_all_layout.setVisibility(View.VISIBLE);
        you_can_search_layout.setVisibility(View.VISIBLE);

        HistoryTagFlowLayout = (TagFlowLayout) findViewById(R.id.tag_of_history);
        history_layout = (RelativeLayout) findViewById(R.id.search_history_layout);

        clear_history = (ImageView) findViewById(R.id.clear_history);

        // Without the "im" license module the leading no-result text is replaced;
        // updateUIBySearchResult overwrites it again whenever a search finds nothing.
        if (!MenuUtil.isLicenseModule(this, "im"))
            noSearchResult.setText(getResources().getString(R.string.contact_noim_search_hide_text));

        ViewUtil.showKeyboard(searchInput);
    }

    /**
     * Empties every local result set before a new search so no rows carry over from the previous
     * query.
     */
    public void clearAllData() {
        contactsAll.clear();
        appInstalledList.clear();
        clearAllImData();
    }

    public void clearAllImData() {
        if (searchImGroupDetail != null) {
            searchImGroupDetail.clear();
        }
        searchNoticeList.clear();
        if (noticeMap != null)
            noticeMap.clear();
        chatNoticeList.clear();
        chatObject.clear();
    }


    /**
     * Queries every local source synchronously with searchData and fills the result fields;
     * updateUI must follow to show them. Contacts are only looked up in local mode, so in online
     * mode contactsAll stays empty unless a 1109 message adds to it.
     */
    public void getSearch() {
        history_layout.setVisibility(View.GONE);
        clearAllData();
        if (!GlobalConfig.mdatatypeisonline)
            contactsAll = contactFrameworkManager.getSomeMemberByKeyWord(searchData, -1, 0, 4);
        searchCloudFile(searchData);
        AppManager appManager = AppManager.getInstance();
        if (appManager != null) {
            appInstalledList = appManager.getInstalledWidgetsBySearch(searchData);
        }

        searchImGroupDetail = IMUtil.getIMGroupBySearch(this, searchData);
        searchNoticeList = NotifyDb.getInstance().getAllNotify(searchData);

        noticeMap = mYuntxMsgManger.getImNoticeByContent2(searchData);

        // Each chat becomes one chatObject row plus its first message in chatNoticeList, keeping
        // the two lists index-aligned. Group chats are built from their messages. A private chat
        // needs a matching person, taken from onLineObject in online mode or from the contact
        // manager otherwise, and is skipped when none is found.
        if (noticeMap != null && noticeMap.size() > 0) {
            for (Map.Entry<GoMessageChatActivityInfo, List<YuntxBaseMsg>> entry : noticeMap
                    .entrySet()) {
                List<YuntxBaseMsg> msgList = entry.getValue();
                if (entry.getKey()
                        .isGroup()) {
                    if (msgList.size() > 0) {
                        EnterDetailInfo personDetailInfo = new EnterDetailInfo();
                        personDetailInfo.parseFromGroupChatMsg(this, msgList);
                        chatObject.add(personDetailInfo);
                        chatNoticeList.add(msgList.get(0));
                    }
                } else {
                    EnterDetailInfo personDetailInfo = null;
                    if (msgList.size() > 0) {
                        if (GlobalConfig.mdatatypeisonline) {
                            for (EnterDetailInfo person : onLineObject) {
                                // Exact, case-sensitive match between the stored im_account and
                                // the first message's session id.
                                if (person.im_account.equals(msgList.get(0).getSessionid())) {
                                    personDetailInfo = person;
                                    break;
                                }
                            }
                        } else {
                            personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(msgList.get(0).getSessionid());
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

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onTouchEvent(v, event);
    }

    /**
     * Sends the online contact search for searchData with the user id and the message handler. In
     * handleMessage, code 1109 then reruns getSearch and merges the returned contacts.
     */
    public void getOnlineSearch() {
        if (contactFrameworkManager == null) {
            contactFrameworkManager = ContactFrameworkManager.getContactInstance();
        }
        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();
        contactFrameworkManager.getOnlineSearch(handler, personInfo.getAccount().toLowerCase() + "@" + settinfo.getEcid(),
                20, 0, searchData);
    }

    /**
     * Builds a comma-terminated list of distinct session ids from private chats whose key is not
     * isGongGao. For example, sessions a, b, a give "a,b,". Prefixing "," before contains stops
     * "a" from matching inside "ba,". With any ids, the member request goes out on getdatahandler;
     * otherwise the online contact search starts directly.
     */
    private void getOnlinePerson() {
        String im_accounts = "";
        noticeMap = mYuntxMsgManger.getImNoticeByContent2(searchData);
        for (Map.Entry<GoMessageChatActivityInfo, List<YuntxBaseMsg>> entry : noticeMap
                .entrySet()) {

            List<YuntxBaseMsg> msgList = entry.getValue();

            if (!entry.getKey().isGongGao()) {
                if (!entry.getKey().isGroup()) {
                    if (msgList.size() > 0) {
                        YuntxBaseMsg yuntxBaseMsg = msgList.get(0);
                        if (!TextUtils.isEmpty(yuntxBaseMsg.getSessionid()) &&
                                yuntxBaseMsg.getSessionid().trim().length() > 0 &&
                                !("," + im_accounts).contains("," + yuntxBaseMsg.getSessionid() + ","))
                            im_accounts += yuntxBaseMsg.getSessionid() + ",";
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(im_accounts) && im_accounts.trim().length() != 0) {
            PersonInfo personInfo = Global.getInstance().getPersonInfo();
            OaSetInfo settinfo = Global.getInstance().getSettinfo();
            ContactFrameworkManager.getContactInstance().getOnlineImMember(
                    getdatahandler, personInfo.getAccount().toLowerCase() + "@" + settinfo.getEcid(), im_accounts);
        } else {
            getOnlineSearch();
        }
    }

    /**
     * Without the im module or message page license, IM results are cleared before the emptiness
     * check, so they never reach the adapter. The progress bar is hidden in both outcomes.
     */
    private void updateUI() {
        if (!MenuUtil.isLicenseModule(this, "im") ||
                !MenuUtil.isLicensePage(this, "message")) {
            clearAllImData();
        }
        updateUIBySearchResult(isSearchResultEmpty());


        if (!isSearchResultEmpty()) {
            searchALLAdapter.setSearchData(searchData);
            searchALLAdapter.setContactData(contactsAll);
            searchALLAdapter.setContactGroupData(searchImGroupDetail);
            searchALLAdapter.setChatObject(chatObject);
            searchALLAdapter.setNotice(searchNoticeList);
            searchALLAdapter.setAppList(appInstalledList);
            searchALLAdapter.notifyDataSetChanged();
            search_list.setAdapter(searchALLAdapter);
        }
        hideProgressBar();
    }

    /**
     * In both the empty and non-empty case, the hint panels are hidden and the clear button is
     * shown.
     */
    private void updateUIBySearchResult(boolean isSearchResultEmpty) {
        search_list.setVisibility(isSearchResultEmpty ? View.GONE : View.VISIBLE);
        no_search_result_lay.setVisibility(isSearchResultEmpty ? View.VISIBLE : View.GONE);
        noSearchResult.setVisibility(isSearchResultEmpty ? View.VISIBLE : View.GONE);
        no_search_result_text_center.setVisibility(isSearchResultEmpty ? View.VISIBLE : View.GONE);
        no_search_result_text_right.setVisibility(isSearchResultEmpty ? View.VISIBLE : View.GONE);
        if (isSearchResultEmpty) {
            noSearchResult.setText(R.string.contact_search_not_result);
            no_search_result_text_center.setText(searchData);
            no_search_result_text_right.setText(R.string.contact_search_not_result_right);
        }
        search_all_layout.setVisibility(View.GONE);
        you_can_search_layout.setVisibility(View.GONE);
        searchDele.setVisibility(View.VISIBLE);
    }

    /**
     * True only when all five result sets are null or empty. Document results are not counted,
     * because refreshSearchList shows those separately.
     */
    public boolean isSearchResultEmpty() {
        if ((contactsAll == null || contactsAll.size() == 0)
                && (searchImGroupDetail == null || searchImGroupDetail.size() == 0)
                && (chatObject == null || chatObject.size() == 0)
                && (searchNoticeList == null || searchNoticeList.size() == 0)
                && (appInstalledList == null || appInstalledList.size() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * A static class holding a weak reference, so queued delayed messages do not keep a finished
     * activity alive. Messages arriving while searchData is empty only hide the progress bar.
     */
    public static class MessageHandler
            extends Handler {
        WeakReference<SearchAllActivity> mActivity;

        public MessageHandler(SearchAllActivity act) {
            mActivity = new WeakReference<SearchAllActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchAllActivity activity = mActivity.get();
            if (activity != null && !TextUtils.isEmpty(activity.searchData)) {
                activity.handleMessage(msg);
            } else if (activity != null) {
                activity.hideProgressBar();
            }
        }
    }

    /**
     * Code 1109 reruns the full local search first, because getSearch clears every set. Only after
     * that are the online contacts in msg.obj appended, so they are not wiped.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TRIGGER_SERACH:
                getSearch();
                updateUI();
                break;
            case TRIGGER_SERACH_ONLINE:
                getOnlinePerson();
                break;

            case 1109:
                getSearch();
                List<EnterDetailInfo> lists = (List<EnterDetailInfo>) msg.obj;
                if (lists != null) {
                    contactsAll.addAll(lists);
                }
                updateUI();
                break;
            default:
                hideProgressBar();
                break;

        }
    }

    /**
     * History is stored as a JSON array string under "HistorySearch" plus the user name.
     */
    private void showHistory() {
        history_layout.setVisibility(View.VISIBLE);
        String list = sph.getString("HistorySearch" + GlobalSet.USERNAME, "");
        ArrayList<String> arraylist = getDataList(list);
        updateHistory(arraylist);
    }

    // 从json 转成字符串列表
    public ArrayList<String> getDataList(String tag) {

        // Null input gives an empty list. Otherwise the text is parsed as a JSON array of strings:
        // for example, ["a","b"] gives two tags.
        ArrayList<String> datalist = new ArrayList<String>();
        if (tag == null)
            return datalist;
        Gson gson = new Gson();
        datalist = gson.fromJson(tag, new TypeToken<ArrayList<String>>() {
        }.getType());
        return datalist;
    }

    /**
     * Each entry becomes one TextView inflated from layout_history_item; tapping a tag runs a
     * search for that entry.
     */
    private void updateHistory(ArrayList mTextList) {
        TagAdapter<String> tagAdapter = new TagAdapter<String>(mTextList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(SearchAllActivity.this)
                        .inflate(R.layout.layout_history_item,
                                HistoryTagFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        HistoryTagFlowLayout.setAdapter(tagAdapter);

        // Tag selection is accepted but ignored; only tag clicks act.
        HistoryTagFlowLayout.setOnSelectListener(selectPosSet -> {
        });
        HistoryTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(android.view.View view, int position, FlowLayout parent) {
                // position indexes the same list that the adapter was built from.
                searchData = (String) mTextList.get(position);
                // setText fires the text watcher, which removes pending searches and queues its
                // own. That queued search is removed after setText, and the trigger for the
                // current mode is sent instead.
                searchInput.setText(searchData);
                handler.removeMessages(TRIGGER_SERACH);
                handler.removeMessages(TRIGGER_SERACH_ONLINE);
                handler.sendEmptyMessageDelayed(GlobalConfig.mdatatypeisonline ? TRIGGER_SERACH_ONLINE : TRIGGER_SERACH, 10);
                // Hidden here because the queued search only hides history when it reaches
                // getSearch.
                hideHistory();
                return false;
            }
        });
    }

    private void hideHistory() {
        history_layout.setVisibility(View.GONE);
    }

    /**
     * Code 1111 replaces the shared static onLineObject with the returned members; a null list
     * leaves it empty. The online contact search then continues only if the activity is still
     * alive.
     */
    public static class GetOnLineMemberHandler extends Handler {
        WeakReference<SearchAllActivity> mActivity;

        public GetOnLineMemberHandler(SearchAllActivity act) {
            mActivity = new WeakReference<SearchAllActivity>(act);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1111:
                    onLineObject.clear();
                    List<GetOnlineImMemberResponse.SimpleIMMemberData> listm = (List<GetOnlineImMemberResponse.SimpleIMMemberData>) msg.obj;
                    if (listm != null) {
                        for (GetOnlineImMemberResponse.SimpleIMMemberData si : listm) {
                            EnterDetailInfo member = new EnterDetailInfo();
                            member.parseFromSimpleIMMemberData(si);
                            onLineObject.add(member);
                        }
                    }
                    SearchAllActivity activity = mActivity.get();
                    if (activity != null)
                        activity.getOnlineSearch();
                    break;

                default:
                    break;
            }

        }

    }


}
