/*
 * Feeds one Android list that stacks search results in four sections: contacts, IM groups
 * (ordinary before discussion groups), chat objects and notices. The set* methods fill each
 * section, cutting long input to searchNum rows and appending a "more" row marked by an id of
 * "-1". getView maps a flat position to a section by subtracting the sizes of the sections before
 * it, then styles the row and draws marker rows as search links through setSearchView. changeColor
 * finds the search text in a row's field, or through pinyin in its characters, and colours that
 * span. Call setSearchData before setContactData, because field matching reads searchData.
 */
package com.welmerex.mobileark.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetFieldattrsResponse;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

/***
 * 新OCS 全部项目的搜索页
 * 
 */
public class SearchAllAdapter extends SearchBaseAdpater {
	/**
	 * Either the first searchNum contacts followed by a "more" entry whose mID is "-1", or, when
	 * the input is short enough, the very list passed to setContactData. It is the same list
	 * object, not a copy.
	 */
	private ArrayList<EnterDetailInfo> contactsAll;// 联系人列表（经过搜索的）
	/**
	 * Ordinary groups come first, then discussion groups. Each part may end in a "more" entry
	 * whose group_id is "-1" (see setContactGroupData).
	 */
	private ArrayList<GetIMGroupResponse.IMGroupInfo> contactGroup;// 通讯录组
	/**
	 * Chat rows. When setChatObject truncates, the last entry has groupMID "-1" and is drawn as a
	 * search link.
	 */
	private ArrayList<EnterDetailInfo> chatObject;// 聊天对象
	/**
	 * Notice rows. When truncated, the last entry has sessionid "-1".
	 */
	private List<YuntxBaseMsg> noticeList;
	/**
	 * Read by getView, changeColor and setContactData, so it must hold the current query before
	 * the data setters run.
	 */
	public String searchData = "";// 搜索内容
	/**
	 * Cap on rows per section. It is set once in the constructor and read by getCount, getView and
	 * every setter.
	 */
	private int searchNum = 0;

	/**
	 * Scratch reference shared with getinfovalue. setContactData points it at each contact in turn
	 * before looking up that contact's field values.
	 */
	private EnterDetailInfo personDetailInfo;
	private ContactFrameworkManager contactFrameworkManager;// 通讯录框架管理者

	private String myID;

	Context context;
	private LayoutInflater inflater;
	/**
	 * Reused for each group row to hold the bitmaps looked up in
	 * IMGroupInfoActivity.groupHeaderHashMap. It is null when that map has no entry for the group.
	 */
	private ArrayList<Bitmap> groupHeaderText = new ArrayList<Bitmap>();
	private Bitmap defaultGroupImg;

	/**
	 * A one-element list holding defaultGroupImg. Group rows whose group_id has no cached bitmaps
	 * use it.
	 */
	private ArrayList<Bitmap> defaultGroupHeader = new ArrayList<Bitmap>();
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AppManager appManager = AppManager.getInstance();
	private List<AppDataInfo> appInstalledList;
	int[] positions;

	public SearchAllAdapter(Activity contactFragment) {
		this.inflater = LayoutInflater.from(contactFragment);
		contactsAll = new ArrayList<EnterDetailInfo>();
		contactGroup = new ArrayList<GetIMGroupResponse.IMGroupInfo>();
		chatObject = new ArrayList<EnterDetailInfo>();
		noticeList = new ArrayList<YuntxBaseMsg>();
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		this.context = contactFragment;
		// The default icon shows while loading, for an empty URI and on failure. Images are cached
		// in memory and on disk and drawn with rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnLoading(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_icon_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		imageLoader = ImageLoader.getInstance();
		positions = new int[2];

		// Decoded once here so that each group row without cached bitmaps can share it.
		defaultGroupImg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mobark_info_icon_qz);
		defaultGroupHeader.add(defaultGroupImg);
		// Read once at construction, so apps installed later do not change getCount.
		appInstalledList = appManager.getInstalledWidgets();
		// Pads default to 6 rows per section and other devices to 3. A non-empty policy value
		// overrides both.
		if (ActivityUtil.isPad(context)) {// pad情况下，显示六条
			searchNum = 6;

		} else {
			searchNum = 3;

		}
		// Integer.valueOf throws NumberFormatException when ocsdisplaysize is not numeric. A value
		// of 0 or less falls back to 3.
		if (!TextUtils.isEmpty(GlobalSet.policy.ocsdisplaysize)) {// 客户端配置的限制数
			searchNum = Integer.valueOf(GlobalSet.policy.ocsdisplaysize);
			if (Integer.valueOf(GlobalSet.policy.ocsdisplaysize) <= 0) {// 如果平台配置的条数小于等于0,则设置为3
				searchNum = 3;
			}
		}
	}

	@Override
	public int getCount() {
		// The app term counts all apps when there are fewer than searchNum of them, and otherwise
		// searchNum + 1. With searchNum 3, two apps give 2, while three or five apps give 4.
		int appRealSize = appInstalledList.size();
		// Rows past the four sections are counted here, but getView only binds positions inside
		// the four sections and returns other rows as inflated or recycled.
		int i = (appRealSize < searchNum) ? appRealSize : searchNum + 1;
		return contactsAll.size() + contactGroup.size() + chatObject.size()
				+ noticeList.size() + i;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a data object. Callers must resolve the item through
		// the section lists.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled row keeps the visibility and text left by its previous position, so every
		// branch below resets the views it uses.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mobark_search_all_item,
					null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder viewHolderCopy = viewHolder;
		// With sizes C contacts, G groups, H chats and N notices, positions run 0..C-1 contacts,
		// C..C+G-1 groups, C+G..C+G+H-1 chats and then notices. For C=4, G=2, H=3, N=1, position 9
		// is the only notice row.
		if (position <= contactsAll.size() + contactGroup.size()
				+ chatObject.size() + noticeList.size() - 1) {
			// Positions past the chat rows are notices. Their list index is position minus C, G
			// and H.
			if (position > contactsAll.size() + contactGroup.size() - 1
					+ chatObject.size()) {// 通知
				viewHolder.contentContactImMessageTime.setVisibility(View.GONE);// 时间显示
				changeItemView(SearchItemType.ITEM_CONTENT, viewHolder);

				// Only the first row of a section shows the section title.
				if (position == contactsAll.size() + contactGroup.size()
						+ chatObject.size()) {// 通知
					// contactAlpha is hidden when a section starts at position 0, that is, when
					// every earlier section is empty.
					if (position == 0) {
						viewHolder.contactAlpha.setVisibility(View.GONE);
					} else {
						viewHolder.contactAlpha.setVisibility(View.VISIBLE);
					}
					viewHolder.contactTypeLay.setVisibility(View.VISIBLE);
					viewHolder.contactType
							.setText(Utils
									.getString(R.string.contact_search_notice));
				} else {
					viewHolder.contactTypeLay.setVisibility(View.GONE);
					viewHolder.contactAlpha.setVisibility(View.GONE);
				}

				// The first changeColor call fills chatContent with the notice text. The second
				// fills contentContactName with the session name. Both are highlighted against
				// searchData.
				viewHolder.groupSearchNum.setVisibility(View.INVISIBLE);
				changeColor(searchData, chatObject, contactGroup, noticeList,
						"notice", "", "", position - contactsAll.size()
								- contactGroup.size() - chatObject.size(),
						viewHolder);
				viewHolder.contentContactName.setVisibility(View.VISIBLE);
				changeColor(searchData, chatObject, contactGroup, noticeList,
						"notice", "title", "", position - contactsAll.size()
								- contactGroup.size() - chatObject.size(),
						viewHolder);
				// The placeholder notice row added by setNotice is drawn as a search link.
				if (position == contactsAll.size() + contactGroup.size() - 1
						+ chatObject.size() + noticeList.size()
						&& "-1".equals(noticeList.get(position - contactsAll.size()
								- contactGroup.size() - chatObject.size()).getSessionid())) {
					changeItemView(SearchItemType.ITEM_NAME, viewHolder);
					setSearchView(
							viewHolder,
							noticeList.get(
									position - contactsAll.size()
											- contactGroup.size()
											- chatObject.size())
									.getSessionname());
				} else {
					viewHolder.contentContactImg.setVisibility(View.VISIBLE);
					viewHolder.contentContactImg
							.setImageResource(R.drawable.mobark_info_icon_tz);
				}
			} else if (position > contactsAll.size() + contactGroup.size() - 1) {// 聊天对象
				changeItemView(SearchItemType.ITEM_CONTENT, viewHolder);
				viewHolder.contentContactDepartment.setVisibility(View.GONE);
				viewHolder.contactDepartment.setVisibility(View.GONE);
				viewHolder.groupSearchNum.setVisibility(View.GONE);

				if (position == contactsAll.size() + contactGroup.size()) {// 第一个聊天对象
					if (position == 0) {
						viewHolder.contactAlpha.setVisibility(View.GONE);
					} else {
						viewHolder.contactAlpha.setVisibility(View.VISIBLE);
					}
					viewHolder.contactTypeLay.setVisibility(View.VISIBLE);
					viewHolder.contactType.setText(Utils
							.getString(R.string.contact_search_chat_content));
				} else {
					viewHolder.contactTypeLay.setVisibility(View.GONE);
					viewHolder.contactAlpha.setVisibility(View.GONE);
				}
				// Highlights the match inside the message content. chatObject is passed in the
				// contactsAll parameter slot.
				changeColor(searchData, chatObject, contactGroup, noticeList,
						"chatMsg", "", "", position - contactsAll.size()
								- contactGroup.size(), viewHolder);
				viewHolder.contentContactName.setVisibility(View.VISIBLE);
				viewHolder.contentContactName.setText(chatObject.get(position
						- contactsAll.size() - contactGroup.size()).mName);

				// Time is shown only for chat rows. Other sections hide it.
				viewHolder.contentContactImMessageTime
						.setText(chatObject.get(position - contactsAll.size()
								- contactGroup.size()).chatTime);
				viewHolder.contentContactImMessageTime
						.setVisibility(View.VISIBLE);

				// A size above searchNum only arises from setChatObject's truncation, which
				// appends the "more" entry as the last row.
				if (position == contactsAll.size() + contactGroup.size() - 1
						+ chatObject.size()
						&& chatObject.size() > searchNum) {
					changeItemView(SearchItemType.ITEM_NAME, viewHolder);
					setSearchView(
							viewHolder,
							chatObject
									.get(position - contactsAll.size()
											- contactGroup.size()).mName);
				} else {
					// Group chats get the fixed group icon. Single chats use a photo or a header
					// text from ActivityUtil.setHeader.
					if (chatObject
							.get(position - contactsAll.size()
									- contactGroup.size()).isGroupChat) {// 群聊
						viewHolder.contentHeadContactName
								.setVisibility(View.INVISIBLE);
						viewHolder.contentContactDepartment
								.setVisibility(View.GONE);
						viewHolder.contactDepartment.setVisibility(View.GONE);
						viewHolder.contentContactImg
								.setVisibility(View.VISIBLE);
						viewHolder.contentContactImg
								.setImageResource(R.drawable.mobark_info_icon_qz);
					} else {
						// Without a photo URL, the header text view replaces the image. With one,
						// the image view is shown and loaded asynchronously.
						if (TextUtils
								.isEmpty(chatObject
										.get(position - contactsAll.size()
												- contactGroup.size()).mPhoto)) {
							ActivityUtil.setHeader(
									"search",
									new Node(), chatObject, position
											- contactsAll.size()
											- contactGroup.size(),
									viewHolder.contentHeadContactName);
							viewHolder.contentContactImg
									.setVisibility(View.INVISIBLE);
							viewHolder.contentHeadContactName
									.setVisibility(View.VISIBLE);
						} else {
							viewHolder.contentContactImg
									.setVisibility(View.VISIBLE);
							viewHolder.contentHeadContactName
									.setVisibility(View.INVISIBLE);
							imageLoader
									.displayImage(
											chatObject.get(
													position
															- contactsAll.size()
															- contactGroup
																	.size()).mPhoto,
											viewHolder.contentContactImg,
											options);
						}
					}

				}

			} else if (position > contactsAll.size() - 1) {// 群组
				// Group rows. Their index in contactGroup is position - C.
				changeItemView(SearchItemType.ITEM_NAME, viewHolder);
				viewHolder.contentContactImMessageTime.setVisibility(View.GONE);
				viewHolder.contactName.setTextColor(context.getResources()
						.getColor(R.color.m_font_color_normal));
				// The previous group's flag is needed to detect where ordinary groups end and
				// discussion groups begin.
				boolean isdiscuss = YuntxGroupInfo.FHISDISCUSS
						.equals(contactGroup.get(position - contactsAll.size()).isdiscuss);
				boolean beforisdiscuss = false;
				// Guards the first group row, where position - C - 1 would be -1.
				if (position - contactsAll.size() - 1 >= 0) {
					beforisdiscuss = YuntxGroupInfo.FHISDISCUSS
							.equals(contactGroup
									.get(position - contactsAll.size() - 1).isdiscuss);
				}
				// The header appears at the first group row, and again where a discussion group
				// follows a non-discussion one. The title then reads discussion or ordinary
				// depending on this row's flag.
				if (position == contactsAll.size()
						|| (!isdiscuss || !beforisdiscuss) && isdiscuss) {
					if (position == 0) {
						viewHolder.contactAlpha.setVisibility(View.GONE);
					} else {
						viewHolder.contactAlpha.setVisibility(View.VISIBLE);
					}
					viewHolder.contactTypeLay.setVisibility(View.VISIBLE);
					if (YuntxGroupInfo.FHISDISCUSS
							.equals(contactGroup
									.get(position - contactsAll.size()).isdiscuss)) {
						viewHolder.contactType
								.setText(Utils
										.getString(R.string.contact_group_discuss));
					} else {
						viewHolder.contactType
								.setText(Utils
										.getString(R.string.contact_group1));

					}
				} else {
					viewHolder.contactTypeLay.setVisibility(View.GONE);
					viewHolder.contactAlpha.setVisibility(View.GONE);
				}
				viewHolder.contentContactDepartment.setVisibility(View.GONE);
				viewHolder.contactDepartment.setVisibility(View.GONE);
				viewHolder.groupSearchNum.setVisibility(View.VISIBLE);
				// count is set as text, so it is used as a string here.
				viewHolder.groupSearchNum.setText(contactGroup
						.get(position - contactsAll.size()).count);
				viewHolder.contactImg.setVisibility(View.GONE);
				viewHolder.contactHeader.setVisibility(View.GONE);
				viewHolder.groupImg.setVisibility(View.VISIBLE);
				// Cached bitmaps are keyed by group_id. A miss falls back to the default group
				// image.
				groupHeaderText = IMGroupInfoActivity.groupHeaderHashMap
						.get(contactGroup.get(position - contactsAll.size()).group_id);
				if (groupHeaderText != null) {
					viewHolder.groupImg.setImageBitmaps(groupHeaderText);
				} else {
					viewHolder.groupImg.setImageBitmaps(defaultGroupHeader);
				}
				if (position > contactsAll.size() + contactGroup.size() - 1
						&& contactGroup.size() > searchNum) {
					viewHolder.contactHeader.setVisibility(View.INVISIBLE);
					viewHolder.contactName
							.setTextColor(Color
									.parseColor(Utils
											.getString(R.color.m_changestyle_font_color)));
					viewHolder.contactName.setText(contactGroup.get(
							position - contactsAll.size()).name);
					viewHolder.contactImg.setVisibility(View.GONE);
					viewHolder.groupImg.setVisibility(View.VISIBLE);
					groupHeaderText = IMGroupInfoActivity.groupHeaderHashMap
							.get(contactGroup.get(
									position - contactsAll.size()).group_id);
					if (groupHeaderText != null) {
						viewHolder.groupImg.setImageBitmaps(groupHeaderText);
					} else {
						viewHolder.groupImg.setImageBitmaps(defaultGroupHeader);
					}
				} else {
					// Highlights the query within the group name, shown in contactName.
					changeColor(searchData, contactsAll, contactGroup,
							noticeList, "group", "", "", position
									- contactsAll.size(), viewHolder);
				}
				// Marker rows from setContactGroupData (group_id "-1") are redrawn as search
				// links, overriding the styling above.
				if ("-1".equals(contactGroup.get(position - contactsAll.size()).group_id)) {

					changeItemView(SearchItemType.ITEM_NAME, viewHolder);

					setSearchView(
							viewHolder,
							contactGroup
									.get(position - contactsAll.size()).name);
				}

			} else {// 联系人
				// Contact rows. The position is used directly as the index into contactsAll.
				viewHolder.groupImg.setVisibility(View.GONE);
				viewHolder.contentContactImMessageTime.setVisibility(View.GONE);

				// The content layout is used only when the query is not Chinese and setContactData
				// matched a field other than the name. Otherwise the name layout is used.
				if (Util.isChinese(searchData)
						|| !contactsAll.get(position).isMatchFiled) {
					changeItemView(SearchItemType.ITEM_NAME, viewHolder);
				} else {
					changeItemView(SearchItemType.ITEM_CONTENT, viewHolder);
				}
				viewHolder.contentContactDepartment.setVisibility(View.VISIBLE);
				viewHolder.contactDepartment.setVisibility(View.VISIBLE);
				viewHolder.contentContactDepartment
						.setText(contactsAll.get(position).full_name);
				viewHolder.contactDepartment
						.setText(contactsAll.get(position).full_name);
				viewHolder.groupSearchNum.setVisibility(View.INVISIBLE);
				viewHolder.contactName.setTextColor(context.getResources()
						.getColor(R.color.m_font_color_normal));
				// Only position 0 can start the contact section. Its title shows only when mPinYin
				// is non-blank after trimming.
				if (position == 0) {// 第一个联系人
					if (contactsAll.get(position) != null
							&& contactsAll.get(position).mPinYin.trim().length() > 0) {
						viewHolder.contactAlpha.setVisibility(View.GONE);
						viewHolder.contactTypeLay
								.setVisibility(View.VISIBLE);
						viewHolder.contactType
								.setText(Utils
										.getString(R.string.contact_search_contact));

					} else {
						viewHolder.contactAlpha.setVisibility(View.GONE);
					}
				} else {
					viewHolder.contactTypeLay.setVisibility(View.GONE);
					viewHolder.contactAlpha.setVisibility(View.GONE);
				}

				// The header text goes into whichever of the two layouts was chosen above, and
				// that layout's image view is hidden.
				if (!Util.isChinese(searchData)
						&& contactsAll.get(position).isMatchFiled) {

					ActivityUtil.setHeader("search",
							new Node(), contactsAll, position,
							viewHolder.contentHeadContactName);
					viewHolder.contentContactImg.setVisibility(View.INVISIBLE);
					viewHolder.contentHeadContactName
							.setVisibility(View.VISIBLE);
				} else {
					ActivityUtil.setHeader("search",
							new Node(), contactsAll, position,
							viewHolder.contactHeader);
					viewHolder.contactImg.setVisibility(View.INVISIBLE);
					viewHolder.contactHeader.setVisibility(View.VISIBLE);
				}
				// With a photo URL, the image loads into the chosen layout's image view. The
				// listener hides contactHeader once the bitmap arrives.
				if (!TextUtils.isEmpty(contactsAll.get(position).mPhoto)) {
					if (Util.isChinese(searchData)
							|| !contactsAll.get(position).isMatchFiled) {

						viewHolder.contactHeader.setVisibility(View.INVISIBLE);
						viewHolder.contactImg.setVisibility(View.VISIBLE);
						imageLoader.displayImage(contactsAll.get(position).mPhoto,
								viewHolder.contactImg, options,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {

									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										// view is the image view the loader just filled. It is
										// made visible in case the row's visibility was changed
										// while loading.
										view.setVisibility(View.VISIBLE);
										if (viewHolderCopy != null) {
											viewHolderCopy.contactHeader
													.setVisibility(View.INVISIBLE);
										}

									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								});
					} else {
						viewHolder.contentHeadContactName.setVisibility(View.INVISIBLE);
						viewHolder.contentContactImg.setVisibility(View.VISIBLE);
						imageLoader.displayImage(contactsAll.get(position).mPhoto,
								viewHolder.contentContactImg, options,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										view.setVisibility(View.VISIBLE);
										if (viewHolderCopy != null) {
											viewHolderCopy.contactHeader
													.setVisibility(View.INVISIBLE);
										}

									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}
								});
					}
				} else {
					// Cancels loads still pending on a recycled view, so a photo meant for an
					// earlier row does not appear on this one.
					imageLoader.cancelDisplayTask(viewHolder.contactImg);
					imageLoader.cancelDisplayTask(viewHolder.contentContactImg);
				}
				// The last row is the "more" entry only when the list was truncated to searchNum +
				// 1 entries.
				if (position == contactsAll.size() - 1
						&& contactsAll.size() > searchNum) {// 查看更多联系人
					changeItemView(SearchItemType.ITEM_NAME, viewHolder);
					setSearchView(viewHolder, contactsAll.get(position).mName);
				} else {
					// For a field match, the first call highlights "whatType:whatTypeValue" in
					// chatContent and the second highlights the name in contentContactName.
					// Otherwise only the name is highlighted, in contactName.
					if (!Util.isChinese(searchData)
							&& contactsAll.get(position).isMatchFiled) {

						changeColor(searchData, contactsAll, contactGroup,
								noticeList, "contact", "", "", position,
								viewHolder);

						changeColor(searchData.toLowerCase(), contactsAll,
								contactGroup, noticeList, "contact", "title",
								"", position, viewHolder);
					} else {
						changeColor(searchData, contactsAll, contactGroup,
								noticeList, "contact", "title", "name",
								position, viewHolder);
					}
				}

			}
		}

		return convertView;

	}

	/**
	 * Builds the display text for one row, locates the match, and sets a coloured span on the
	 * matching view. type selects the data source ("group", "contact", "notice", "chatMsg").
	 * noticeType "title" picks the name or title field. contactType "name" targets contactName.
	 */
	public static void changeColor(String searchData,
			ArrayList<EnterDetailInfo> contactsAll,
			ArrayList<GetIMGroupResponse.IMGroupInfo> contactGroup,
			List<YuntxBaseMsg> notice, String type, String noticeType,
			String contactType, int position, ViewHolder vh) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Matching is done in lowercase. For the span indexes to line up, the text being searched
		// must have the same length and layout as the text shown.
		String s = searchData.toLowerCase();
		int titleDex = 0;
		int contentDex = 0;
		String noticeContent = "";
		// Picks the text to display. The notice and chatMsg cases cut long text so the match stays
		// in view.
		if (type.equals("group")) {
			builder = new SpannableStringBuilder(contactGroup.get(position).name);
		} else if (type.equals("contact")) {
			if (noticeType.equals("title")) {
				builder = new SpannableStringBuilder(
						contactsAll.get(position).mName);
			} else {
				builder = new SpannableStringBuilder(
						contactsAll.get(position).whatType + ":"
								+ contactsAll.get(position).whatTypeValue);
			}
		} else if (type.equals("notice")) {
			if (notice.get(position).getText() == null) {
				noticeContent = "";
			} else {
				noticeContent = notice.get(position).getText();
			}
			if (noticeType.equals("title")) {
				// If the match starts at index 15 or later, the text becomes "..." plus everything
				// from 10 characters before the match. A match at 20 then starts at 3 + 10 = 13 in
				// the shortened text.
				titleDex = notice.get(position).getSessionname().indexOf(s);
				if (titleDex >= 15) {
					builder = new SpannableStringBuilder(
							"..."
									+ notice.get(position).getSessionname()
											.substring(titleDex - 10));
				} else {
					builder = new SpannableStringBuilder(notice.get(position)
							.getSessionname());
				}
			} else {
				contentDex = noticeContent.indexOf(s);
				if (contentDex >= 15) {
					builder = new SpannableStringBuilder("..."
							+ noticeContent.substring(contentDex - 10));
				} else {
					builder = new SpannableStringBuilder(noticeContent);
				}
			}
		} else if (type.equals("chatMsg")) {
			// The index is found case-insensitively in the content, but the substring is cut from
			// the original content.
			contentDex = contactsAll.get(position).content.toLowerCase()
					.indexOf(s.toLowerCase());
			if (contentDex >= 15) {
				builder = new SpannableStringBuilder("..."
						+ contactsAll.get(position).content
								.substring(contentDex - 10));
			} else {
				builder = new SpannableStringBuilder(
						contactsAll.get(position).content);
			}
		}
		// 用于进行匹配（按字面文本）
		Pattern p_1 = Pattern.compile(s.toLowerCase().toString(),
				Pattern.LITERAL);
		// If no pass below finds a match, start and end stay at 0 and 1.
		int start = 0;
		int end = 1;
		Matcher m = null;

		// First pass: search the same text that was displayed, or a lowercased form of it.
		if (type.equals("group")) {
			m = p_1.matcher(contactGroup.get(position).name.toLowerCase());
		} else if (type.equals("contact")) {
			if (noticeType.equals("title")) {
				// For contact titles, each token of mShortNamePY is searched in turn. A token that
				// matches overwrites start and end, so the last matching token wins. m ends up
				// bound to the last non-empty token.
				String[] jps = contactsAll.get(position).mShortNamePY.trim()
						.split(" ");
				if (jps != null && jps.length > 0) {
					for (String py : jps) {
						if (!StringUtil.isEmpty(py)) {
							m = p_1.matcher(py.toLowerCase());
							if (s != null && s.length() == 1) {
								if (m.find()) {
									start = m.start();
									end = m.end();
								}
							} else {
								if (m.find()) {
									start = m.start();
									end = m.end();
									m = p_1.matcher(py.toLowerCase());
								}
							}
						}
					}
				}
				// When mShortNamePY has no non-empty token, an empty matcher keeps the find below
				// from dereferencing null.
				if (m == null) {
					m = p_1.matcher("");
				}
			} else {
				m = p_1.matcher(contactsAll.get(position).whatType + ":" + contactsAll
						.get(position).whatTypeValue.toLowerCase());
			}
		} else if (type.equals("notice")) {
			if (noticeType.equals("title")) {
				if (titleDex >= 15) {
					m = p_1.matcher("..."
							+ notice.get(position).getSessionname()
									.substring(titleDex - 10));
				} else {
					m = p_1.matcher(notice.get(position).getSessionname()
							.toLowerCase());
				}

			} else {
				if (contentDex >= 15) {
					m = p_1.matcher("..."
							+ noticeContent.substring(contentDex - 10));
				} else {
					m = p_1.matcher(noticeContent);
				}
			}
		} else if (type.equals("chatMsg")) {
			if (contentDex >= 15) {
				m = p_1.matcher("..."
						+ contactsAll.get(position).content.toLowerCase()
								.substring(contentDex - 10));
			} else {
				m = p_1.matcher(contactsAll.get(position).content
						.toLowerCase());
			}
		}
		// Both branches take the first occurrence in the text chosen above.
		boolean flag = false;
		if (s != null && s.length() == 1) {
			if (m.find()) {
				start = m.start();
				end = m.end();
				flag = true;
			}
		} else {
			if (m.find()) {
				start = m.start();
				end = m.end();
				flag = true;
			}
		}
		// Second pass: search the plain lowercased field without truncation and keep the last
		// occurrence, since the while loop overwrites start and end each time.
		if(!flag){
			if (type.equals("group")) {
				m = p_1.matcher(contactGroup.get(position).name.toLowerCase());
			} else if (type.equals("contact")) {
				if (noticeType.equals("title")) {
					m = p_1.matcher(contactsAll.get(position).mName
							.toLowerCase());
				} else {
					m = p_1.matcher((contactsAll.get(position).whatType + ":" + contactsAll
							.get(position).whatTypeValue.toLowerCase()));
				}
			} else if (type.equals("notice")) {
				if (noticeType.equals("title")) {
					m = p_1.matcher(notice.get(position).getSessionname()
							.toLowerCase());
				} else {
					m = p_1.matcher(noticeContent.toLowerCase());
				}

			} else if (type.equals("chatMsg")) {
				m = p_1.matcher(contactsAll.get(position).content.toLowerCase());
			}
			while (m.find()) {
				start = m.start();
				end = m.end();
				flag = true;
			}
		}
		// 联系人有可能拼音和数字混合在一起，但是显示的时候是中文，需要在 这里特殊处理
		if(!flag){
			// Third pass, for queries that match the pinyin but not the characters. str holds the
			// displayed characters and mPinYin the romanised string searched for s. The match
			// inside mPinYin is mapped back onto character positions.
			String str = "";
			String mPinYin = "";
			if (type.equals("group")) {
				str = contactGroup.get(position).name;
				mPinYin = contactGroup.get(position).name;
			} else if (type.equals("contact")) {
				if (noticeType.equals("title")) {
					str = contactsAll.get(position).mName;
					if (contactsAll.get(position).mPinYin != null) {

						// For contact titles, mPinYin becomes the first space-separated pinyin
						// token that contains s. It stays empty if no token does.
						String[] pys = contactsAll.get(position).mPinYin.trim()
								.split(" ");
						if (pys != null && pys.length > 0) {
							for (String py : pys) {
								if (!StringUtil.isEmpty(py)) {
									if (py.indexOf(s) > -1) {
										mPinYin = py;
										break;
									}
								}
							}
						}
					}
				} else {
					str = contactsAll.get(position).whatTypeValue;
					mPinYin = contactsAll.get(position).whatTypeValue;
				}
			}
			if (type.equals("notice")) {
				if (noticeType.equals("title")) {
					str = notice.get(position).getSessionname();
					mPinYin = notice.get(position).getSessionname();
				} else {
					str = noticeContent;
					mPinYin = noticeContent;
				}
			} else if (type.equals("chatMsg")) {
				str = contactsAll.get(position).content;
				mPinYin = contactsAll.get(position).mPinYin == null ? ""
						: contactsAll.get(position).mPinYin;
			}
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			// If s is absent from mPinYin, startIndex is -1. The contains check below then keeps
			// every character from setting start or end.
			int startIndex = mPinYin.indexOf(s); // 当搜索为数字时，获取拼音串里的数字位置
			int endIndex = startIndex + s.length();
			boolean isfindFirst = false;

			char lastChar = ' ';// 保存上一个字符
			// Example with mPinYin "li ming", s "ming" and syllables li and ming: startIndex is 3
			// and endIndex is 7. "li" ends at 2, so it is skipped. "ming" sits at 3 and ends at 7,
			// so start=1 and end=2, and character 1 is highlighted.
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				String pinyin = SearchListAdapter
						.getOneFullSpell(String.valueOf(c));
				int pinyinIndex = -1;
				// Readings separated by "_" mark a character with several readings. The first
				// reading that appears in mPinYin is used.
				if (c != '_' && pinyin.indexOf("_") > 0) { // 处理多音字；
					for (String py : pinyin.split("_")) {
						pinyinIndex = mPinYin.indexOf(py); // 获取拼音串里对应拼音位置
						if (pinyinIndex >= 0) {
							pinyin = py;
							break;
						}
					}
				} else {
					pinyinIndex = mPinYin.indexOf(pinyin); // 获取拼音串里对应拼音位置
				}
				// When a character repeats its predecessor, the pinyin position is moved past the
				// first occurrence of that pinyin, so both characters do not map to the same
				// place.
				if (String.valueOf(lastChar).equals(String.valueOf(str.charAt(i)))) {
					pinyinIndex = mPinYin.indexOf(pinyin) + pinyin.length();
				}

				// start is the first character whose pinyin ends past startIndex. end is set after
				// the character whose pinyin reaches endIndex, and that stops the loop.
				if (mPinYin.indexOf(pinyin) >= 0 && mPinYin.contains(s)) {
					if (pinyin.length() + pinyinIndex > startIndex) {
						if (!isfindFirst) {
							start = i;
							isfindFirst = true;
						}
					}
					if (pinyin.length() + pinyinIndex >= endIndex) {
						end = i + 1;
						flag = true;
						break;
					}

				}
				lastChar = str.charAt(i);// 保存上一个字符，当字符相同时，保存索引为最后一位
			}

		}
		// setSpan needs start and end within builder. The contact branches check this against
		// mName before applying the span.
		if (type.equals("group")) {
			builder.setSpan(
					new ForegroundColorSpan(Color.parseColor(Utils
							.getString(R.color.m_changestyle_font_color))),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.contactName.setText(builder);
		} else if (type.equals("contact")) {
			// For contactType "name", the span is applied only when a pass found a match and the
			// indexes fit inside mName. Otherwise the plain name is shown.
			if(contactType.equals("name")){
				if (start > contactsAll.get(position).mName.length() ||end > contactsAll.get(position).mName.length()
						|| !(Util.isNumeric(s) || !Util.isNumeric(s))
						|| !flag) {
					vh.contactName.setText(contactsAll.get(position).mName);
				} else {
					builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils
							.getString(R.color.m_changestyle_font_color))), start,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.contactName.setText(builder);
				}
			}else if (noticeType.equals("title")) {
				// Same bounds check for the title shown in contentContactName in the content
				// layout.
				if (start > contactsAll.get(position).mName.length()
						|| end > contactsAll.get(position).mName.length()
						|| !(Util.isNumeric(contactsAll.get(position).mName) && Util.isNumeric(s) || !Util.isNumeric(s))
						|| !flag) {
					vh.contentContactName.setText(contactsAll.get(position).mName);
				} else {
					builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils
							.getString(R.color.m_changestyle_font_color))), start,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.contentContactName.setText(builder);
				}
			} else {
				// The field-match line falls back to plain whatTypeValue, without the "whatType:"
				// prefix, when no match was found.
				if (!(((Util.isNumeric(s) ^ !Util.isNumeric(s)) || Util
						.isNumeric(s))) || !flag) {
					vh.chatContent
							.setText(contactsAll.get(position).whatTypeValue);
				} else {
					builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils
							.getString(R.color.m_changestyle_font_color))), start,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.chatContent.setText(builder);
				}
			}
		} else if (type.equals("notice")) {
			// For notice titles, the indexes are checked against builder, which may be the
			// "..."-shortened title.
			if (noticeType.equals("title")) {
				if (start > builder.length()
						|| end > builder.length()
						|| !(Util.isNumeric(s) || !Util.isNumeric(s))
						|| !flag) {
					vh.contentContactName.setText(notice.get(position).getSessionname());
				} else {
					builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils
							.getString(R.color.m_changestyle_font_color))), start,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.contentContactName.setText(builder);
				}
			} else {
				if (!(((Util.isNumeric(s) ^ !Util.isNumeric(s)) || Util
						.isNumeric(s))) || !flag) {
					vh.chatContent.setText(noticeContent);
				} else {
					builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils
							.getString(R.color.m_changestyle_font_color))), start,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.chatContent.setText(builder);
				}
			}
		} else if (type.equals("chatMsg")) {
			// A chat row with chatNum above 1 shows plain content with no highlight.
			if (!(((Util.isNumeric(s) ^ !Util.isNumeric(s)) || Util
					.isNumeric(s))) || contactsAll.get(position).chatNum > 1) {
				vh.chatContent.setText(contactsAll.get(position).content);
			} else {
				builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils
						.getString(R.color.m_changestyle_font_color))), start,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				vh.chatContent.setText(builder);
			}
		}

	}

	/**
	 * Returns the live contactsAll list, the same object as getContactAll.
	 */
	public ArrayList<EnterDetailInfo> getCommonContacts() {
		return contactsAll;
	}

	/**
	 * Keeps the first searchNum notices and appends a "more" notice with sessionid "-1", unless
	 * isAll is set or the input already fits. In those cases the caller's list object itself is
	 * kept.
	 */
	public void setNotice(List<YuntxBaseMsg> notice, boolean isAll) {
		if (notice.size() > searchNum && !isAll) {// 如果有超过searchNum条未读数据
			noticeList.clear();
			for (int i = 0; i < searchNum; i++) {
				noticeList.add(notice.get(i));
			}
			YuntxBaseMsg more = new YuntxBaseMsg();
			more.setSessionname(Utils
					.getString(R.string.contact_search_notice_more));
			more.setSessionid("-1");
			more.setSessionname(Utils.getString(R.string.contact_search_notice_more));
			noticeList.add(more);
		} else {
			noticeList = notice;
		}
	}

	/**
	 * Splits discussion groups out of the input, caps ordinary and discussion groups separately at
	 * searchNum each with their own "more" entry, and appends discussion groups after ordinary
	 * ones. With searchNum 3, 5 ordinary and 2 discussion groups, the result is 3 groups, one
	 * "more" entry and 2 discussion groups: 6 rows.
	 */
	public void setContactGroupData(
			ArrayList<GetIMGroupResponse.IMGroupInfo> contactGroup) {
		ArrayList<GetIMGroupResponse.IMGroupInfo> contactGroupfordiscuss = new ArrayList<GetIMGroupResponse.IMGroupInfo>();
		// Iterates backwards so remove(i) never shifts an index still to be visited. The caller's
		// list loses its discussion groups.
		for (int i = contactGroup.size() - 1; i >= 0; i--) {
			if(YuntxGroupInfo.FHISDISCUSS.equals(contactGroup.get(i).isdiscuss)){
				GetIMGroupResponse.IMGroupInfo imGroupInfo = new GetIMGroupResponse.IMGroupInfo();
				
				imGroupInfo.create_time = contactGroup.get(i).create_time;
				imGroupInfo.count = contactGroup.get(i).count;
				imGroupInfo.declared = contactGroup.get(i).declared;
				imGroupInfo.im_groupid = contactGroup.get(i).im_groupid;
				imGroupInfo.group_id = contactGroup.get(i).group_id;
				imGroupInfo.disturb= contactGroup.get(i).disturb;
				imGroupInfo.name = contactGroup.get(i).name;
				imGroupInfo.owner = contactGroup.get(i).owner;
				imGroupInfo.permission = contactGroup.get(i).permission;
				imGroupInfo.isdiscuss = contactGroup.get(i).isdiscuss;
				
				// Inserting at index 0 while walking backwards keeps discussion groups in their
				// original order.
				contactGroupfordiscuss.add(0, imGroupInfo);
				contactGroup.remove(i);
			}
		}
		// When ordinary groups fit, this.contactGroup becomes the caller's list itself. Discussion
		// groups appended below then also land in that list.
		if (contactGroup.size() > searchNum) {
			this.contactGroup.clear();
			for (int i = 0; i < searchNum; i++) {
				this.contactGroup.add(contactGroup.get(i));
			}
			GetIMGroupResponse.IMGroupInfo more = new GetIMGroupResponse.IMGroupInfo();
			more.name = Utils.getString(R.string.contact_search_group_more);
			more.group_id = "-1";
			// The ordinary "more" entry is flagged as non-discussion, so getView still starts the
			// discussion header at the next row.
			more.isdiscuss = YuntxGroupInfo.FHISNOTDISCUSS;
			this.contactGroup.add(more);
		} else {
			this.contactGroup = contactGroup;
		}
		
		// The discussion "more" entry is flagged as discussion, so it stays inside the discussion
		// section in getView's header logic.
		if (contactGroupfordiscuss.size() > searchNum) {
			if(contactGroup.size() == 0){//还没添加组，就清空
				this.contactGroup.clear();
			}
			
			for (int i = 0; i < searchNum; i++) {
				this.contactGroup.add(contactGroupfordiscuss.get(i));
			}
			GetIMGroupResponse.IMGroupInfo more = new GetIMGroupResponse.IMGroupInfo();
			more.name = Utils.getString(R.string.contact_search_group_discus_more);
			more.group_id = "-1";
			more.isdiscuss = YuntxGroupInfo.FHISDISCUSS;
			this.contactGroup.add(more);
		} else {
			// With no ordinary groups, the discussion list replaces the section outright.
			if(contactGroup.size() == 0){
				this.contactGroup = contactGroupfordiscuss;
			}else{
				for(int i=0;i<contactGroupfordiscuss.size();i++){
					this.contactGroup.add(contactGroupfordiscuss.get(i));
				}
			}
		}
	}

	/**
	 * Caps contacts at searchNum plus a "more" entry with mID "-1". Then, for non-Chinese queries,
	 * records on each contact the first configured field whose value contains the query.
	 */
	public void setContactData(ArrayList<EnterDetailInfo> contactAll) {
		ArrayList<GetFieldattrsResponse.FieldattrsData> fsl = contactFrameworkManager
				.getAllFieldattrs();
		// Example: searchNum 3 and 7 contacts give 4 rows, the last being the "more" entry.
		if (contactAll.size() > searchNum) {
			contactsAll.clear();
			for (int i = 0; i < searchNum; i++) {
				contactsAll.add(contactAll.get(i));
			}
			EnterDetailInfo more = new EnterDetailInfo();
			more.mID = "-1";
			more.mName = Utils.getString(R.string.contact_search_contact_more);
			more.full_name = "";
			contactsAll.add(more);
		} else {
			contactsAll = contactAll;
		}
		// The scan walks the field definitions from getAllFieldattrs in order. The first matching
		// field sets whatType, whatTypeValue and isMatchFiled, and the break stops the scan.
		if (!Util.isChinese(searchData)) {
			int local = Utils
					.parseToInt(GlobalConfig.contactlevel, 10);
			for (int i = 0; i < contactsAll.size(); i++) {
				// Must be assigned before getinfovalue is called, since getinfovalue reads this
				// field.
				personDetailInfo = contactsAll.get(i);
				int perlev = Utils.parseToInt(
						personDetailInfo.contactlevel, 10);
				for (GetFieldattrsResponse.FieldattrsData fd : fsl) {

					// Only fieldattr values "1", "2" and "3" are considered. Their handling is
					// identical, so the match depends only on field order.
					if ("1".equals(fd.fieldattr)) {
						String value = getinfovalue(fd.fieldcode);

						// Missing values, empty values and the literal text "null" are skipped.
						if (TextUtils.isEmpty(value)
								|| "null".equals(value)) {
							continue;
						}

						// A field with fieldpro "1" is skipped when the local contact level is
						// below the contact's own level.
						if ("1".equalsIgnoreCase(fd.fieldpro)) {
							if (local < perlev) {
								continue;
							}
						}
						// Only the query is lowercased, not value, so uppercase letters in a value
						// cannot match.
						if (value.contains(searchData.toLowerCase())) {
							personDetailInfo.whatType = fd.fieldname;
							personDetailInfo.whatTypeValue = value;
							personDetailInfo.isMatchFiled = true;
							break;
						}

					} else {
						if ("2".equals(fd.fieldattr)) {
							String value = getinfovalue(fd.fieldcode);

							if (TextUtils.isEmpty(value)
									|| "null".equals(value)) {
								continue;
							}
							if ("1".equalsIgnoreCase(fd.fieldpro)) {
								if (local < perlev) {
									continue;
								}
							}
							if (value.contains(searchData.toLowerCase())) {
								personDetailInfo.whatType = fd.fieldname;
								personDetailInfo.whatTypeValue = value;
								personDetailInfo.isMatchFiled = true;
								break;
							}

						}

						if ("3".equals(fd.fieldattr)) {
							String value = getinfovalue(fd.fieldcode);
							if (!TextUtils.isEmpty(value)
									&& !"null".equals(value)) {
								if ("1".equalsIgnoreCase(fd.fieldpro)) {
									if (local < perlev) {
										continue;
									}
								}
								if (value.contains(searchData.toLowerCase())) {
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
		}
	}

	/**
	 * Indexes contactsAll only, so the position must fall in the contact section.
	 */
	public EnterDetailInfo getPosition(int position) {

		return contactsAll.get(position);
	}

	public ArrayList<EnterDetailInfo> getContactAll() {
		return contactsAll;
	}

	public ArrayList<GetIMGroupResponse.IMGroupInfo> getContactGroup() {

		return contactGroup;
	}

	public ArrayList<EnterDetailInfo> getChatObject() {
		return chatObject;
	}

	/**
	 * Keeps the first searchNum chat rows and appends a "more" entry. If the input fits, the
	 * caller's list object itself is kept.
	 */
	public void setChatObject(ArrayList<EnterDetailInfo> chatObject) {
		if (chatObject.size() > searchNum) {
			this.chatObject.clear();
			for (int i = 0; i < searchNum; i++) {
				this.chatObject.add(chatObject.get(i));
			}
			EnterDetailInfo more = new EnterDetailInfo();
			more.mName = Utils
					.getString(R.string.contact_search_chat_content_more);
			// The "more" entry gets empty pinyin strings and uses the "more" text as content, so
			// changeColor's chatMsg path has non-null strings to search.
			more.groupMID = "-1";
			more.mShortNamePY = "";
			more.mPinYin = "";
			more.content = Utils
					.getString(R.string.contact_search_chat_content_more);
			this.chatObject.add(more);
		} else {
			this.chatObject = chatObject;
		}
	}

	public List<YuntxBaseMsg> getNoticeList() {
		return noticeList;
	}

	public String getSearchData() {
		return searchData;
	}

	public void setSearchData(String searchData) {
		this.searchData = searchData;
	}

	/**
	 * 获取姓名的尾字，设置头像
	 * 
	 * @param contactsAll
	 * @param pos
	 */
	private void setHeader(final ArrayList<EnterDetailInfo> contactsAll, int pos,
			ViewHolder viewHolder, boolean isContentHeader) {
		// 防止权限后名字为空，用name对应的拼音的小写方式来取到姓名，然后给头像赋值
		char[] type;
		if (!TextUtils.isEmpty(contactsAll.get(pos).mShortNamePY)) {
			type = contactsAll.get(pos).mShortNamePY.toLowerCase()
					.toCharArray();
		} else {
			type = contactsAll.get(pos).mName.toCharArray();
		}

		String lastString;
		int lastStringLong = contactsAll
				.get(pos).mName.length();
		if (Util.isChinese(contactsAll.get(pos).mName.trim())
				|| Util.isNumeric(contactsAll
						.get(pos).mName.trim())
				|| Util.isContainNumeric(contactsAll.get(pos).mName.trim())) {
			if (lastStringLong > 1) {
				lastString = contactsAll.get(pos).mName
						.substring(lastStringLong - 2);
			} else {
				lastString = contactsAll.get(pos).mName;
			}
		} else {
			if (contactsAll.get(pos).mName.trim().contains(" ")) {
				String name = contactsAll.get(pos).mName.trim();
				int posSpace = name.indexOf(" ");
				lastString = name.substring(0, 1)
						+ name.substring(posSpace).trim().substring(0, 1);
			} else {
				if (contactsAll.get(pos).mName.replaceAll(" ", "").length() > 1) {
					lastString = contactsAll.get(pos).mName.replaceAll(" ", "")
							.substring(0, 2);
				} else {
					lastString = contactsAll.get(pos).mName;
				}
			}
		}
		int lastChar = type.length - 1;
		String[] lastStringWithoutNum = Util.getStringWithoutNumber(lastChar,
				contactsAll.get(pos).mName, lastString,
				lastStringLong).split(",");
		if (lastStringWithoutNum != null && lastStringWithoutNum.length >= 2) {
			lastChar = Integer.parseInt(lastStringWithoutNum[0]);
		}
		char c = ' ';
		if (type != null && lastChar >= 0) {
			c = type[lastChar];
		}
		switch (c) {
		case 'a':
		case 'b':
		case 'c':
		case 'd':
		case 'e':
			if (isContentHeader) {
				viewHolder.contentHeadContactName
						.setBackgroundColor(Color.parseColor("#53c6fc"));
				viewHolder.contentHeadContactName.setText(lastString);
			} else {
				viewHolder.contactHeader.setBackgroundColor(Color
						.parseColor("#53c6fc"));
				viewHolder.contactHeader.setText(lastString);
			}
			break;
		case 'f':
		case 'g':
		case 'h':
		case 'i':
		case 'j':
			if (isContentHeader) {
				viewHolder.contentHeadContactName
						.setBackgroundColor(Color.parseColor("#ffae00"));
				viewHolder.contentHeadContactName.setText(lastString);
			} else {
				viewHolder.contactHeader.setBackgroundColor(Color
						.parseColor("#ffae00"));
				viewHolder.contactHeader.setText(lastString);
			}
			break;
		case 'k':
		case 'l':
		case 'm':
		case 'n':
		case 'o':
			if (isContentHeader) {
				viewHolder.contentHeadContactName
						.setBackgroundColor(Color.parseColor("#3ae3e9"));
				viewHolder.contentHeadContactName.setText(lastString);
			} else {
				viewHolder.contactHeader.setBackgroundColor(Color
						.parseColor("#3ae3e9"));
				viewHolder.contactHeader.setText(lastString);
			}
			break;
		case 'p':
		case 'q':
		case 'r':
		case 's':
		case 't':
			if (isContentHeader) {
				viewHolder.contentHeadContactName
						.setBackgroundColor(Color.parseColor("#ff6f36"));
				viewHolder.contentHeadContactName.setText(lastString);
			} else {
				viewHolder.contactHeader.setBackgroundColor(Color
						.parseColor("#ff6f36"));
				viewHolder.contactHeader.setText(lastString);
			}
			break;
		case 'u':
		case 'v':
		case 'w':
		case 'x':
		case 'y':
			if (isContentHeader) {
				viewHolder.contentHeadContactName
						.setBackgroundColor(Color.parseColor("#cf70f2"));
				viewHolder.contentHeadContactName.setText(lastString);
			} else {
				viewHolder.contactHeader.setBackgroundColor(Color
						.parseColor("#cf70f2"));
				viewHolder.contactHeader.setText(lastString);
			}
			break;
		case 'z':
			if (isContentHeader) {
				viewHolder.contentHeadContactName
						.setBackgroundColor(Color.parseColor("#4cd32d"));
				viewHolder.contentHeadContactName.setText(lastString);
			} else {
				viewHolder.contactHeader.setBackgroundColor(Color
						.parseColor("#4cd32d"));
				viewHolder.contactHeader.setText(lastString);
			}
			break;
		default:
			if (isContentHeader) {
				viewHolder.contentHeadContactName
						.setBackgroundColor(Color.parseColor("#4587F7"));
				viewHolder.contentHeadContactName.setText(lastString);
			} else {
				viewHolder.contactHeader.setBackgroundColor(Color
						.parseColor("#4587F7"));
				viewHolder.contactHeader.setText(lastString);
			}
			break;
		}
	}

	/**
	 * Returns null when no contact is selected or the contact has no valueMap. TextUtils.isEmpty
	 * treats that null as empty in setContactData.
	 */
	private String getinfovalue(String fieldcode) {
		if (personDetailInfo == null || personDetailInfo.valueMap == null) {
			return null;
		}
		return personDetailInfo.valueMap.get(fieldcode);
	}

	/**
	 * Turns a row into a "more" link: hides the header text and department views, shows the search
	 * icon in contactImg, and colours the label.
	 */
	private void setSearchView(ViewHolder holder, String text) {
		holder.contactHeader.setVisibility(View.GONE);
		holder.contactName.setText(text);
		holder.contactName
				.setTextColor(Color.parseColor(Utils
						.getString(R.color.m_changestyle_font_color)));
		holder.contentContactDepartment.setVisibility(View.GONE);
		holder.contactDepartment.setVisibility(View.GONE);
		holder.contactImg.setVisibility(View.VISIBLE);
		holder.contactImg.setImageResource(R.drawable.mobark_navbar_search_on);
	}
}
