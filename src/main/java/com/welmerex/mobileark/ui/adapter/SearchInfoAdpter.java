/*
 * Builds one flat, sectioned list of search results for an Android list view. The data comes in
 * seven categories: contacts, groups, discussion groups, chat records, notices, apps and cloud
 * files. Each setter swaps out only its own block in mAllList. A block is a header item, then at
 * most searchNum result items, then a "more" item if results were cut off. The block is inserted
 * at that category's stored start offset, and changeIndex then recomputes every offset from the
 * current block sizes. Rendering and view types are left to the SearchItem objects, which read the
 * query through the shared static SearchItem.mSearchData.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.ui.adapter.item.SearchContactItem;
import com.welmerex.mobileark.ui.adapter.item.SearchContentItem;
import com.welmerex.mobileark.ui.adapter.item.SearchItem;
import com.welmerex.mobileark.ui.adapter.item.SearchMoreItem;
import com.welmerex.mobileark.ui.adapter.item.SearchTypeItem;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetFieldattrsResponse.FieldattrsData;
import com.welmerex.mos.contact.response.GetIMGroupResponse.IMGroupInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchInfoAdpter extends BaseAdapter {

	Context context;
	private ContactFrameworkManager contactFrameworkManager;
	/**
	 * Current query text. Change it through setSearchData so the static copy in SearchItem stays
	 * in step.
	 */
	public String searchData = "";
	// 搜索的个数
	private int searchNum = 0;

	/**
	 * typeMaxSize becomes searchNum, the most result rows shown per category before a "more" row
	 * is added; getTypeMaxSize is one way to compute it.
	 */
	public SearchInfoAdpter(Context context, int typeMaxSize) {
		this.context = context;
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		searchNum = typeMaxSize;
	}

	/**
	 * Starts at 3 on phones and 6 on pads, then lets a purely numeric policy value override it.
	 * Examples: "10" gives 10, "0" falls back to 3, and "-2", "abc" or empty keep 3 or 6 because
	 * they fail isAllDigit. A digit string too large for int makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static int getTypeMaxSize(Context context) {
		// 搜索每个接口显示的最大值（不大于0时取3）
		int typeMaxSize = 3;
		boolean isPad = ActivityUtil.isPad(context);
		if (isPad) {
			typeMaxSize = 6;
		}
		if (isAllDigit(GlobalSet.policy.ocsdisplaysize)) {
			typeMaxSize = Integer.valueOf(GlobalSet.policy.ocsdisplaysize);
			if (Integer.valueOf(GlobalSet.policy.ocsdisplaysize) <= 0) {
				typeMaxSize = 3;
			}
		}
		return typeMaxSize;
	}

	/**
	 * matches() needs the whole string to be digits, so "12a" is false; null and empty are false
	 * without running the regex.
	 */
	public static boolean isAllDigit(String strNum) {
		boolean isNum = false;
		if (!TextUtils.isEmpty(strNum)) {
			Pattern pattern = Pattern.compile("[0-9]{1,}");
			Matcher matcher = pattern.matcher(strNum);
			isNum = matcher.matches();
		}
		return isNum;
	}

	@Override
	public int getCount() {
		return mAllList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAllList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The view type comes from the item itself, so views are only recycled between items of the
	 * same kind.
	 */
	@Override
	public int getItemViewType(int position) {
		return (mAllList.get(position)).getItemType();
	}

	/**
	 * Must cover every type any SearchItem returns from getItemType, or recycling of convertView
	 * breaks.
	 */
	@Override
	public int getViewTypeCount() {
		return SearchItem.ITEM_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (mAllList.get(position)).getView(position, convertView);
	}

	public String getSearchData() {
		return searchData;
	}

	/**
	 * Empties every block and sets every offset back to 0, which matches the empty lists. Nothing
	 * in this class calls notifyDataSetChanged, so the caller has to refresh the view.
	 */
	public void clear() {
		setSearchData("");

		mContactIndex = 0;
		contactsAll.clear();
		mGroupIndex = 0;
		contactGroup.clear();
		mDiscussIndex = 0;
		contactDiscuss.clear();
		mChatIndex = 0;
		chatObject.clear();
		mNoticeIndex = 0;
		noticeList.clear();
		mAppIndex = 0;
		appList.clear();
		mCloudFileIndex = 0;
		cloudFileList.clear();
		mAllList.clear();
	}

	/**
	 * Also writes the query to the static field so every SearchItem sees the same text.
	 */
	public void setSearchData(String searchData) {
		this.searchData = searchData;
		SearchItem.mSearchData = this.searchData;
	}

	// 联系人
	private int mContactIndex;
	/**
	 * Contact block. It always starts at offset 0 and is laid out as header, results, then an
	 * optional "more" row.
	 */
	private List<SearchItem> contactsAll = new ArrayList<SearchItem>();

	// 群组
	private int mGroupIndex;
	private List<SearchItem> contactGroup = new ArrayList<SearchItem>();

	// 讨论组
	private int mDiscussIndex;
	private List<SearchItem> contactDiscuss = new ArrayList<SearchItem>();

	// 聊天记录
	private int mChatIndex;
	private List<SearchItem> chatObject = new ArrayList<SearchItem>();

	// 通知公告
	private int mNoticeIndex;
	private List<SearchItem> noticeList = new ArrayList<SearchItem>();

	// app
	private int mAppIndex;
	private List<SearchItem> appList = new ArrayList<SearchItem>();

	// 云文件
	private int mCloudFileIndex;
	private List<SearchItem> cloudFileList = new ArrayList<SearchItem>();

	/**
	 * Always the seven blocks joined in fixed order, each starting at its m*Index offset.
	 */
	private List<SearchItem> mAllList = new ArrayList<SearchItem>();// 保存所有要显示的数据

	/**
	 * Rebuilds only the contact block; the list must be non-null. Example with searchNum 3: five
	 * contacts give header + 3 + "more" = 5 rows, two give header + 2, and none gives no rows.
	 * After removeAll the start offset of this block is still valid, because only earlier blocks
	 * set it.
	 */
	public void setContactData(ArrayList<EnterDetailInfo> contactAll) {
		mAllList.removeAll(contactsAll);
		contactsAll.clear();
		if (!contactAll.isEmpty()) {
			SearchItem item = new SearchTypeItem(context,
					Utils.getString(R.string.contact_search_contact),
					null);
			contactsAll.add(item);
		}

		if (contactAll.size() > searchNum) {
			for (int i = 0; i < searchNum; i++) {
				saveContactSearch(contactAll.get(i));
			}

			SearchMoreItem itemMore = new SearchMoreItem(context,
					Utils.getString(R.string.contact_search_contact_more),
					null);
			itemMore.setDataType(SearchItem.ITEM_DATA_CONTACT_MORE);
			contactsAll.add(itemMore);
		} else {
			for (EnterDetailInfo contact : contactAll) {
				saveContactSearch(contact);
			}
		}

		mAllList.addAll(mContactIndex, contactsAll);
		changeIndex();
	}

	/**
	 * Splits the groups on isdiscuss into discussion groups and ordinary groups, then rebuilds two
	 * blocks. The local contactGroup hides the field, which is why the field is reached through
	 * this or SearchInfoAdpter.this.
	 */
	public void setContactGroupData(ArrayList<IMGroupInfo> allContactGroup) {
		ArrayList<IMGroupInfo> contactGroupfordiscuss = new ArrayList<IMGroupInfo>();
		ArrayList<IMGroupInfo> contactGroup = new ArrayList<IMGroupInfo>();
		for (IMGroupInfo group : allContactGroup) {
			if (YuntxGroupInfo.FHISDISCUSS.equals(group.isdiscuss)) {
				contactGroupfordiscuss.add(group);
			} else {
				contactGroup.add(group);
			}
		}

		mAllList.removeAll(SearchInfoAdpter.this.contactGroup);

		this.contactGroup.clear();
		if (!contactGroup.isEmpty()) {
			SearchItem item = new SearchTypeItem(context,
					Utils.getString(R.string.contact_group1),
					null);
			this.contactGroup.add(item);
		}

		if (contactGroup.size() > searchNum) {
			for (int i = 0; i < searchNum; i++) {
				SearchItem item = new SearchContentItem(context,
						contactGroup.get(i), null);
				item.setDataType(SearchItem.ITEM_DATA_GROUP);
				this.contactGroup.add(item);
			}

			SearchMoreItem itemMore = new SearchMoreItem(context,
					Utils.getString(R.string.contact_search_group_more), null);
			itemMore.setDataType(SearchItem.ITEM_DATA_GROUP_MORE);
			this.contactGroup.add(itemMore);
		} else {
			for (IMGroupInfo group : contactGroup) {
				SearchItem item = new SearchContentItem(context, group, null);
				item.setDataType(SearchItem.ITEM_DATA_GROUP);
				this.contactGroup.add(item);
			}
		}

		mAllList.addAll(mGroupIndex, this.contactGroup);
		// Must run before the discussion block is inserted, so that mDiscussIndex accounts for the
		// new size of the group block.
		changeIndex();

		mAllList.removeAll(contactDiscuss);

		this.contactDiscuss.clear();
		if (!contactGroupfordiscuss.isEmpty()) {
			SearchItem item = new SearchTypeItem(context,
					Utils.getString(R.string.contact_group_discuss),
					null);
			this.contactDiscuss.add(item);
		}

		if (contactGroupfordiscuss.size() > searchNum) {
			for (int i = 0; i < searchNum; i++) {
				SearchItem item = new SearchContentItem(context,
						contactGroupfordiscuss.get(i), null);
				item.setDataType(SearchItem.ITEM_DATA_DISCUSS);
				contactDiscuss.add(item);
			}

			SearchMoreItem itemMore = new SearchMoreItem(context,
					Utils.getString(R.string.contact_search_group_discus_more),
					null);
			itemMore.setDataType(SearchItem.ITEM_DATA_DISCUSS_MORE);
			this.contactDiscuss.add(itemMore);
		} else {
			for (IMGroupInfo group : contactGroupfordiscuss) {
				SearchItem item = new SearchContentItem(context, group, null);
				item.setDataType(SearchItem.ITEM_DATA_DISCUSS);
				this.contactDiscuss.add(item);
			}
		}

		mAllList.addAll(mDiscussIndex, contactDiscuss);
		changeIndex();
	}

	/**
	 * Chat records are shown as SearchContactItem rows tagged ITEM_DATA_CHAT, using the same
	 * header, cap and "more" layout.
	 */
	public void setChatObject(ArrayList<EnterDetailInfo> chatObject) {
		mAllList.removeAll(this.chatObject);

		this.chatObject.clear();
		if (!chatObject.isEmpty()) {
			SearchItem item = new SearchTypeItem(context,
					Utils.getString(R.string.contact_search_chat_content),
					null);
			this.chatObject.add(item);
		}

		if (chatObject.size() > searchNum) {
			for (int i = 0; i < searchNum; i++) {
				SearchItem item = new SearchContactItem(context,
						chatObject.get(i), null);
				item.setDataType(SearchItem.ITEM_DATA_CHAT);
				this.chatObject.add(item);
			}

			SearchMoreItem itemMore = new SearchMoreItem(
					context,
					Utils.getString(R.string.contact_search_chat_content_more),
					null);
			itemMore.setDataType(SearchItem.ITEM_DATA_CHAT_MORE);
			this.chatObject.add(itemMore);
		} else {
			for (EnterDetailInfo contactInfo : chatObject) {
				SearchItem item = new SearchContactItem(context, contactInfo,
						null);
				item.setDataType(SearchItem.ITEM_DATA_CHAT);
				this.chatObject.add(item);
			}
		}

		mAllList.addAll(mChatIndex, this.chatObject);
		changeIndex();
	}

	/**
	 * Same block rebuild for notices; the list must be non-null.
	 */
	public void setNotice(List<NotifyEventInfo> notice) {
		mAllList.removeAll(noticeList);

		noticeList.clear();
		if (!notice.isEmpty()) {
			SearchItem item = new SearchTypeItem(context,
					Utils.getString(R.string.contact_search_notice),
					null);
			noticeList.add(item);
		}

		if (notice.size() > searchNum) {
			for (int i = 0; i < searchNum; i++) {
				SearchItem item = new SearchContactItem(context,
						notice.get(i), null);
				item.setDataType(SearchItem.ITEM_DATA_NOTICE);
				noticeList.add(item);
			}

			SearchMoreItem itemMore = new SearchMoreItem(context,
					Utils.getString(R.string.contact_search_notice_more),
					null);
			itemMore.setDataType(SearchItem.ITEM_DATA_NOTICE_MORE);
			noticeList.add(itemMore);
		} else {
			for (NotifyEventInfo notifyEventInfo : notice) {
				SearchItem item = new SearchContactItem(context,
						notifyEventInfo, null);
				item.setDataType(SearchItem.ITEM_DATA_NOTICE);
				noticeList.add(item);
			}
		}

		mAllList.addAll(mNoticeIndex, noticeList);
		changeIndex();
	}

	/**
	 * App rows are built as SearchMoreItem even for single results; ITEM_DATA_APP versus
	 * ITEM_DATA_APP_MORE tells them apart from the trailing "more" row.
	 */
	public void setAppList(List<AppDataInfo> appList) {
		mAllList.removeAll(this.appList);

		this.appList.clear();
		if (!appList.isEmpty()) {
			SearchItem item = new SearchTypeItem(context,
					Utils.getString(R.string.contact_search_app),
					null);
			this.appList.add(item);
		}

		if (appList.size() > searchNum) {
			for (int i = 0; i < searchNum; i++) {
				SearchItem item = new SearchMoreItem(context,
						appList.get(i), null);
				item.setDataType(SearchItem.ITEM_DATA_APP);
				this.appList.add(item);
			}

			SearchMoreItem itemMore = new SearchMoreItem(context,
					Utils.getString(R.string.contact_search_app_more),
					null);
			itemMore.setDataType(SearchItem.ITEM_DATA_APP_MORE);
			this.appList.add(itemMore);
		} else {
			for (AppDataInfo appDataInfo : appList) {
				SearchItem item = new SearchMoreItem(context, appDataInfo, null);
				item.setDataType(SearchItem.ITEM_DATA_APP);
				this.appList.add(item);
			}
		}

		mAllList.addAll(mAppIndex, this.appList);
		changeIndex();
	}

	/**
	 * Last block; its offset is the sum of all six blocks before it, so it is rebuilt in place at
	 * the tail.
	 */
	public void setCloudFileList(List<DocumentList> cloudFileList) {
		mAllList.removeAll(this.cloudFileList);

		this.cloudFileList.clear();
		if (!cloudFileList.isEmpty()) {
			SearchItem item = new SearchTypeItem(context,
					Utils.getString(R.string.contact_search_cloud_file),
					null);
			this.cloudFileList.add(item);
		}

		if (cloudFileList.size() > searchNum) {
			for (int i = 0; i < searchNum; i++) {
				SearchItem item = new SearchContactItem(context,
						cloudFileList.get(i), null);
				item.setDataType(SearchItem.ITEM_DATA_CLOUD_FILE);
				this.cloudFileList.add(item);
			}

			SearchMoreItem itemMore = new SearchMoreItem(context,
					Utils.getString(R.string.contact_search_cloud_file_more),
					null);
			itemMore.setDataType(SearchItem.ITEM_DATA_CLOUD_FILE_MORE);
			this.cloudFileList.add(itemMore);
		} else {
			for (DocumentList docDataInfo : cloudFileList) {
				SearchItem item = new SearchContactItem(context, docDataInfo,
						null);
				item.setDataType(SearchItem.ITEM_DATA_CLOUD_FILE);
				this.cloudFileList.add(item);
			}
		}

		mAllList.addAll(mCloudFileIndex, this.cloudFileList);
		changeIndex();
	}

	/**
	 * Offsets are running sums of block sizes. Example: 5 contact rows, 0 group rows and 3
	 * discussion rows give group 5, discuss 5 and chat 8.
	 */
	private void changeIndex() {
		mContactIndex = 0;
		mGroupIndex = mContactIndex + contactsAll.size();
		mDiscussIndex = mGroupIndex + contactGroup.size();
		mChatIndex = mDiscussIndex + contactDiscuss.size();
		mNoticeIndex = mChatIndex + chatObject.size();
		mAppIndex = mNoticeIndex + noticeList.size();
		mCloudFileIndex = mAppIndex + appList.size();
	}

	/**
	 * Position of the first chat result row, skipping the header when the chat block has rows. For
	 * example, with mChatIndex 8 a non-empty chat block gives 9, and an empty one gives 8, which
	 * is then where the notice block starts.
	 */
	public int getChatNoticeIndex() {
		int index = mChatIndex;
		if (chatObject.size() > 0) {
			index += 1;
		}

		return index;
	}

	/**
	 * 判断联系人的属性字段是否包含搜索内容
	 * 
	 * @param personDetailInfo 联系人
	 * @return 是否匹配
	 */
	private boolean isAttrMatch(EnterDetailInfo personDetailInfo) {
		
		// Field definitions decide which contact attributes are searched. Attributes are checked
		// only when the query is not Chinese, and only fields whose fieldattr is "1", "2" or "3"
		// are considered.
		ArrayList<FieldattrsData> fsl = contactFrameworkManager
				.getAllFieldattrs();
		// 如果输入的是中文，不筛选属性
		if (!Util.isChinese(searchData)) {
			// Unparsable levels default to 10. A field with fieldpro "1" is skipped when the local
			// level is below the person's level; for example, local 5 and person 8 hide it.
			int local = Utils.parseToInt(GlobalConfig.contactlevel, 10);
			int perlev = Utils.parseToInt(personDetailInfo.contactlevel, 10);
			for (FieldattrsData fd : fsl) {
				if ("1".equals(fd.fieldattr) || "2".equals(fd.fieldattr)
						|| "3".equals(fd.fieldattr)) {
					String value = null;
					if (personDetailInfo != null
							&& personDetailInfo.valueMap != null) {
						value = personDetailInfo.valueMap.get(fd.fieldcode);
					}
					// The literal text "null" is treated like an empty value.
					if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
						// 是否隐私
						if (("1".equalsIgnoreCase(fd.fieldpro))
								&& local < perlev) {

						} else {
							// 当包含搜索内容
							if (value.toLowerCase().contains(searchData.toLowerCase())) {
								// Records which field matched and its value, then stops at the
								// first match. isMatchFiled is only ever set to true here, so a
								// contact that matched before still returns true.
								personDetailInfo.whatType = fd.fieldname;
								personDetailInfo.whatTypeValue = value;
								personDetailInfo.isMatchFiled = true;
								break;
							}
						}
					}
				}
			}
		}
		return personDetailInfo.isMatchFiled;
	}

	/**
	 * Contacts matched on an attribute become SearchContactItem rows and the rest become
	 * SearchContentItem rows; both are tagged ITEM_DATA_CONTACT.
	 */
	private void saveContactSearch(EnterDetailInfo contact) {
		if (isAttrMatch(contact)) {
			SearchItem item = new SearchContactItem(context, contact,
					null);
			item.setDataType(SearchItem.ITEM_DATA_CONTACT);
			contactsAll.add(item);
		} else {
			SearchItem item = new SearchContentItem(context, contact,
					null);
			item.setDataType(SearchItem.ITEM_DATA_CONTACT);
			contactsAll.add(item);
		}
	}
}
