/*
 * Merges the results of one search into one list with four sections in a fixed order: matching
 * contacts, contact groups, chat conversations and notices. The caller fills each section through
 * the setters, and setSearchData must run before setContactData, because contact field matching
 * reads the query. getCount adds up the four lists, and getView turns a flat position into a
 * section and an index within it. Every row reuses one layout and switches between a name style
 * and a content style through changeItemView. The static changeColor finds the matched range in a
 * row's text, first by literal match and then through pinyin, and colours it.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.im.iminfo.Notice;
import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.ui.activity.SearchActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetFieldattrsResponse.FieldattrsData;
import com.welmerex.mos.contact.response.GetIMGroupResponse.IMGroupInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

/**
 * 搜索适配器
 * 
 */
public class SearchNoticeAdapter extends SearchBaseAdpater {

	/**
	 * Hosting context. getView checks whether it is a SearchActivity so it can read the isdiscuss
	 * extra for the group heading.
	 */
	Context context;
	/**
	 * Current query. changeColor lowercases it and uses it as a literal pattern, and
	 * setContactData compares profile field values against it.
	 */
	public String searchData = "";
	/**
	 * When false, the section label above the first contact row is hidden.
	 */
	boolean isShowContactName = true;
	private LayoutInflater inflater;
	/**
	 * First section. setContactData also tags its entries with whatType, whatTypeValue and
	 * isMatchFiled.
	 */
	private ArrayList<EnterDetailInfo> contactsAll;
	/**
	 * Last section. setNotice may cap it and add a synthetic entry at the end.
	 */
	private List<Notice> noticeList;
	private ArrayList<IMGroupInfo> contactGroup;
	/**
	 * Third section. Each entry is one conversation, and getView and changeColor read its content,
	 * chatTime, isGroupChat, mPhoto and chatNum.
	 */
	private ArrayList<EnterDetailInfo> chatObject;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Selects a fixed heading for the chat section instead of one that states the number of chat
	 * results.
	 */
	private boolean isChat = false;

	/**
	 * All four sections start as empty lists, so getCount and getView work before any setter has
	 * run.
	 */
	public SearchNoticeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		contactsAll = new ArrayList<EnterDetailInfo>();
		contactGroup = new ArrayList<IMGroupInfo>();
		chatObject = new ArrayList<EnterDetailInfo>();
		noticeList = new ArrayList<Notice>();
		this.context = context;
		// Shared image options: the default icon for an empty URI, while loading and on failure,
		// caching in memory and on disk, and corners rounded by 10 pixels.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default).showImageOnLoading(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		imageLoader = ImageLoader.getInstance();
		location = new int[2];
	}

	@Override
	public int getCount() {
		// Rows follow each other section by section. With 2 contacts, 1 group, 3 chats and 4
		// notices, the list has 10 rows.
		return contactsAll.size() + contactGroup.size() + chatObject.size() + noticeList.size();
	}

	public void setIsShowContactName(boolean isShowContactName) {
		this.isShowContactName = isShowContactName;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself. Callers reach the data through the getters.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	int[] location;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. Every branch below therefore sets each view's visibility and text
		// again instead of relying on what the inflated layout starts with.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mobark_search_all_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Sections are tested from the last one down, so each test needs only a lower bound. With
		// the counts 2, 1, 3 and 4, position 6 is greater than 2+1-1+3 = 5, so it maps to notice
		// index 6-2-1-3 = 0.
		if (position > contactsAll.size() + contactGroup.size() - 1 + chatObject.size()) {
			holder.contentContactImMessageTime.setVisibility(View.GONE);
			changeItemView(SearchItemType.ITEM_CONTENT, holder);
			holder.contentContactTime.setVisibility(View.GONE);
			// Only the first notice row carries the section heading. The separator above it is
			// hidden when that row is also the first row of the whole list.
			if (position == contactsAll.size() + contactGroup.size() + chatObject.size()) {
				if (position == 0) {
					holder.contactAlpha.setVisibility(View.GONE);
				} else {
					holder.contactAlpha.setVisibility(View.VISIBLE);
				}

				holder.contactTypeLay.setVisibility(View.VISIBLE);
				holder.contactType.setText(Utils.getString(R.string.contact_search_notice));
			} else {
				holder.contactTypeLay.setVisibility(View.GONE);
				holder.contactAlpha.setVisibility(View.GONE);
			}
			// Called twice for the same notice: first with an empty noticeType to fill and
			// highlight the content line, then with "title" to fill the name line.
			changeColor(searchData, chatObject, contactGroup, noticeList, "notice", "", "", position - contactsAll.size()
					- contactGroup.size() - chatObject.size(), holder);
			holder.contentContactName.setVisibility(View.VISIBLE);
			changeColor(searchData, chatObject, contactGroup, noticeList, "notice", "title", "", position - contactsAll.size()
					- contactGroup.size() - chatObject.size(), holder);
			return convertView;
		} else if (position > contactsAll.size() + contactGroup.size() - 1) {
			changeItemView(SearchItemType.ITEM_CONTENT, holder);
			holder.contentContactTime.setVisibility(View.VISIBLE);
			if (position == contactsAll.size() + contactGroup.size()) {
				if (position == 0) {
					holder.contactAlpha.setVisibility(View.GONE);
				} else {
					holder.contactAlpha.setVisibility(View.VISIBLE);
				}

				holder.contactTypeLay.setVisibility(View.VISIBLE);
				// The non-chat heading is built from three string resources placed around the
				// number of conversations and the query in quotes.
				if (isChat) {
					holder.contactType.setText(Utils.getString(R.string.contact_search_chat_content));
				} else {
					holder.contactType.setText(Utils.getString(R.string.contact_search_altogeher) + chatObject.size()
							+ Utils.getString(R.string.contact_search_with_the) + "\"" + searchData + "\""
							+ Utils.getString(R.string.contact_search_rela_chat_content));
				}
			} else {
				holder.contactTypeLay.setVisibility(View.GONE);
				holder.contactAlpha.setVisibility(View.GONE);
			}
			// Puts the conversation's content, with the query coloured, into chatContent. The chat
			// list is passed where changeColor expects contactsAll.
			changeColor(searchData, chatObject, contactGroup, noticeList, "chatMsg", "", "", position - contactsAll.size()
					- contactGroup.size(), holder);
			holder.contentContactName.setVisibility(View.VISIBLE);
			// The conversation time goes into both time views. Both are made visible here because
			// the notice branch hides them on recycled rows.
			holder.contentContactName.setText(chatObject.get(position - contactsAll.size() - contactGroup.size()).mName);
			holder.contentContactImMessageTime.setText(chatObject.get(position - contactsAll.size() - contactGroup.size()).chatTime);

			holder.contentContactImMessageTime.setVisibility(View.VISIBLE);
			String time = chatObject.get(position - contactsAll.size() - contactGroup.size()).chatTime;
			holder.contentContactTime.setText(time);
			// Group conversations use a fixed icon. Other conversations load their photo URL, or
			// get a text avatar when there is no photo.
			if (chatObject.get(position - contactsAll.size() - contactGroup.size()).isGroupChat) {
				holder.contentHeadContactName.setVisibility(View.INVISIBLE);
				holder.contentContactImg.setVisibility(View.VISIBLE);
				holder.contentContactImg.setImageResource(R.drawable.mobark_info_icon_qz);

			} else {
				if (!TextUtils.isEmpty(chatObject.get(position - contactsAll.size() - contactGroup.size()).mPhoto)) {
					holder.contentHeadContactName.setVisibility(View.INVISIBLE);
					holder.contentContactImg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(
							chatObject.get(position - contactsAll.size() - contactGroup.size()).mPhoto,
							holder.contentContactImg, options);
				} else {
					// ActivityUtil.setHeader receives the whole chatObject list and the index
					// within it, not the flat position.
					ActivityUtil.setHeader("search", new Node(), chatObject, position - contactsAll.size()-contactGroup.size(), holder.contentHeadContactName);
					holder.contentContactImg.setVisibility(View.INVISIBLE);
					holder.contentHeadContactName.setVisibility(View.VISIBLE);
				}

			}

			return convertView;
		} else if (position > contactsAll.size() - 1) {
			changeItemView(SearchItemType.ITEM_NAME, holder);
			holder.contentContactImMessageTime.setVisibility(View.GONE);
			// Resets the name colour, which a recycled row may have carried from another state.
			holder.contactName.setTextColor(context.getResources()
					.getColor(R.color.m_font_color_normal));
			if (position == contactsAll.size()) {
				if (position == 0) {
					holder.contactAlpha.setVisibility(View.GONE);
				} else {
					holder.contactAlpha.setVisibility(View.VISIBLE);
				}

				holder.contactTypeLay.setVisibility(View.VISIBLE);
				// The heading depends on the host. A SearchActivity started with isdiscuss set to
				// true gets the discussion label. Any other host, a missing intent, or the extra
				// being false gets the plain group label.
				if (context instanceof SearchActivity) {
					Intent intent = ((SearchActivity) context).getIntent();
					if (intent != null) {
						if (intent.getBooleanExtra("isdiscuss", false)) {
							holder.contactType.setText(Utils.getString(R.string.contact_group_discuss));
						} else {
							holder.contactType.setText(Utils.getString(R.string.contact_group1));
						}
					} else {
						holder.contactType.setText(Utils.getString(R.string.contact_group1));

					}

				} else {
					holder.contactType.setText(Utils.getString(R.string.contact_group1));
				}
			} else {
				holder.contactAlpha.setVisibility(View.GONE);
				holder.contactTypeLay.setVisibility(View.GONE);
			}

			// Writes the group name into contactName with the matched part coloured.
			changeColor(searchData, contactsAll, contactGroup, noticeList, "group", "", "", position - contactsAll.size(),
					holder);
			// Shows the group's count field next to the name, together with the fixed group icon
			// in place of a text avatar.
			holder.groupSearchNum.setVisibility(View.VISIBLE);
			holder.groupSearchNum.setText(contactGroup.get(position - contactsAll.size()).count);
			holder.contactImg.setVisibility(View.VISIBLE);
			holder.contactHeader.setVisibility(View.GONE);
			holder.contactImg.setImageResource(R.drawable.mobark_info_icon_qz);

			return convertView;
		} else {
			// Contact rows, where the flat position equals the index in contactsAll.
			holder.contentContactImMessageTime.setVisibility(View.GONE);
			// The name style is used when the query is Chinese or no profile field matched.
			// Otherwise the content style shows the matched field under the name.
			if (Util.isChinese(searchData) || !contactsAll.get(position).isMatchFiled) {
				changeItemView(SearchItemType.ITEM_NAME, holder);
			} else {
				changeItemView(SearchItemType.ITEM_CONTENT, holder);
			}
			StringBuffer department = new StringBuffer();
			// Departments are paths separated by backslashes, and only the last two levels are
			// kept. A path A\B\C\D shows as C\D, while A\B or a path with a single level shows
			// unchanged.
			if (contactsAll.get(position) != null) {
				String[] depatements = new String[0];
				// Online data holds the path in full_name and offline data in mDepartment. When
				// full_name is empty, the array stays empty and the else branch below appends
				// full_name as it is.
				if (GlobalConfig.mdatatypeisonline) {
					if (!TextUtils.isEmpty(contactsAll.get(position).full_name)) {
						// The pattern matches one literal backslash.
						depatements = contactsAll.get(position).full_name.split("\\\\");
					}
				} else {
					depatements = contactsAll.get(position).mDepartment.split("\\\\");
				}
				if (depatements.length > 2) {
					department.append(depatements[depatements.length - 2] + "\\"
							+ depatements[depatements.length - 1]);
				} else {
					department.append(GlobalConfig.mdatatypeisonline ? contactsAll
							.get(position).full_name : contactsAll.get(position).mDepartment);
				}
			}

			holder.contentContactDepartment.setVisibility(View.VISIBLE);
			holder.contactDepartment.setVisibility(View.VISIBLE);
			holder.contentContactDepartment.setText(department.toString());
			holder.contactDepartment.setText(department.toString());
			holder.contactName.setTextColor(context.getResources()
					.getColor(R.color.m_font_color_normal));
			// Only position 0 can open the contact section. It shows the heading only when its
			// pinyin is not blank and isShowContactName is true.
			if (position == 0) {
				if (contactsAll.get(position) != null
						&& contactsAll.get(position).mPinYin.trim().length() > 0) {
					holder.contactAlpha.setVisibility(View.GONE);
					if (isShowContactName) {
						holder.contactTypeLay.setVisibility(View.VISIBLE);
						holder.contactType
								.setText(Utils.getString(R.string.contact_search_contact));
					} else {
						holder.contactTypeLay.setVisibility(View.GONE);
					}
				} else {
					holder.contactAlpha.setVisibility(View.GONE);
				}
			} else {
				holder.contactTypeLay.setVisibility(View.GONE);
				holder.contactAlpha.setVisibility(View.GONE);
			}
			// Without a photo, a text avatar is drawn into the header view of the chosen style.
			// With a photo, the image goes into that style's image view.
			if (TextUtils.isEmpty(contactsAll.get(position).mPhoto)) {

				if (Util.isChinese(searchData) || !contactsAll.get(position).isMatchFiled) {
					holder.contactName.setVisibility(View.VISIBLE);
					ActivityUtil.setHeader("search", new Node(), contactsAll, position, holder.contactHeader);
					holder.contactImg.setVisibility(View.INVISIBLE);
					holder.contactHeader.setVisibility(View.VISIBLE);

				} else {

					ActivityUtil.setHeader("search", new Node(), contactsAll, position, holder.contentHeadContactName);
					holder.contentContactImg.setVisibility(View.INVISIBLE);
					holder.contentHeadContactName.setVisibility(View.VISIBLE);
				}

			} else {
				if (Util.isChinese(searchData) || !contactsAll.get(position).isMatchFiled) {
					changeItemView(SearchItemType.ITEM_NAME, holder);
					holder.contactHeader.setVisibility(View.INVISIBLE);
					holder.contactImg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(contactsAll.get(position).mPhoto, holder.contactImg, options);
				} else {
					changeItemView(SearchItemType.ITEM_CONTENT, holder);

					holder.contentHeadContactName.setVisibility(View.INVISIBLE);
					holder.contentContactImg.setVisibility(View.VISIBLE);
					holder.contactImg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(contactsAll.get(position).mPhoto, holder.contentContactImg, options);
				}
			}
			// The name style colours the name alone. The content style fills the field line first
			// and then the name line.
			if (Util.isChinese(searchData) || !contactsAll.get(position).isMatchFiled) {
				changeColor(searchData, contactsAll, contactGroup, noticeList, "contact", "title", "name", position,
						holder);
			} else {
				changeColor(searchData, contactsAll, contactGroup, noticeList, "contact", "", "", position, holder);
				changeColor(searchData, contactsAll, contactGroup, noticeList, "contact", "title", "", position, holder);
			}
			return convertView;
		}
	}

	private EnterDetailInfo personDetailInfo;
	private String myID;

	private ContactFrameworkManager contactFrameworkManager;

	/**
	 * Returns the live list, not a copy, so changes made through it appear on the next getView.
	 */
	public ArrayList<EnterDetailInfo> getCommonContacts() {
		return contactsAll;
	}

	/**
	 * Unless isAll is set, more than 3 notices are cut to the first 3 plus a synthetic entry. That
	 * entry has groupId "-1" and takes its title and content from the "more" strings, so 5 notices
	 * become 4 rows. With 3 or fewer notices, or with isAll set, the caller's own list is stored.
	 */
	public void setNotice(List<Notice> notice, boolean isAll) {
		if (notice.size() > 3 && !isAll) {
			this.noticeList = new ArrayList<Notice>();
			for (int i = 0; i < 3; i++) {
				this.noticeList.add(notice.get(i));
			}
			Notice more = new Notice();
			more.setTitle(Utils.getString(R.string.contact_search_notice_more));
			more.setGroupId("-1");
			more.setContent(Utils.getString(R.string.contact_search_content_more));
			this.noticeList.add(more);
		} else {
			this.noticeList = notice;
		}
	}

	/**
	 * Stores the caller's list itself, so later changes to that list change what getView shows.
	 * The same holds for setContactGroupData.
	 */
	public void setChatObject(ArrayList<EnterDetailInfo> chatObject) {
		this.chatObject = chatObject;
	}

	public void setContactGroupData(ArrayList<IMGroupInfo> contactGroup) {
		this.contactGroup = contactGroup;
	}

	/**
	 * Stores the list. For a non-Chinese query, it then tags each contact with the first profile
	 * field whose value contains the query, ignoring case. Fields are checked in the order
	 * getAllFieldattrs returns them. fieldattr values 1, 2 and 3 are handled the same way, and any
	 * other value is passed over.
	 */
	public void setContactData(ArrayList<EnterDetailInfo> contactAll) {
		ArrayList<FieldattrsData> fsl = contactFrameworkManager.getAllFieldattrs();
		this.contactsAll = contactAll;
		if (!Util.isChinese(searchData)) {

			// local is the viewer's level from GlobalConfig and perlev is the contact's level. A
			// field whose fieldpro is 1 is skipped whenever local < perlev, for example local 3
			// and perlev 5.
			int local = Utils.parseToInt(GlobalConfig.contactlevel, 10);
			for (int i = 0; i < contactsAll.size(); i++) {
				// personDetailInfo is the cursor that getinfovalue reads, so it must point at this
				// contact before any field value is fetched.
				personDetailInfo = contactsAll.get(i);
				int perlev = Utils.parseToInt(personDetailInfo.contactlevel, 10);
				for (FieldattrsData fd : fsl) {
					if ("1".equals(fd.fieldattr)) {
						String value = getinfovalue(fd.fieldcode);
						// Passes over empty values, values that are the literal text "null", and
						// restricted fields.
						if (!TextUtils.isEmpty(value) && !"null".equals(value) && !("1".equalsIgnoreCase(fd.fieldpro) && local < perlev)) {
							if (value.toLowerCase().contains(searchData.toLowerCase())) {
								// whatType becomes the field's label and whatTypeValue its value.
								// changeColor later shows them as "label:value".
								personDetailInfo.whatType = fd.fieldname;
								personDetailInfo.whatTypeValue = value;
								personDetailInfo.isMatchFiled = true;
								// The first matching field wins. The break leaves the field loop,
								// and the next contact is checked.
								break;
							}
						}
					} else if ("2".equals(fd.fieldattr)) {
						String value = getinfovalue(fd.fieldcode);
						if (!TextUtils.isEmpty(value) && !"null".equals(value) && !("1".equalsIgnoreCase(fd.fieldpro) && local < perlev)) {
							if (value.toLowerCase().contains(searchData.toLowerCase())) {
								personDetailInfo.whatType = fd.fieldname;
								personDetailInfo.whatTypeValue = value;
								personDetailInfo.isMatchFiled = true;
								break;
							}
						}
					}
					// A separate if, not part of the else-if chain above. A field reaches it only
					// when its fieldattr is neither 1 nor 2.
					if ("3".equals(fd.fieldattr)) {

						String value = getinfovalue(fd.fieldcode);
						if (!TextUtils.isEmpty(value) && !"null".equals(value) && !("1".equalsIgnoreCase(fd.fieldpro) && local < perlev)) {
							if (value.toLowerCase().contains(searchData.toLowerCase())) {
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

	/**
	 * Must be called before setContactData and before the list is drawn, because both read this
	 * value.
	 */
	public void setSearchData(String searchData) {
		this.searchData = searchData;
	}

	/**
	 * The index is within contactsAll only. It lines up with flat positions because contacts come
	 * first.
	 */
	public EnterDetailInfo getPosition(int position) {
		return contactsAll.get(position);
	}

	public ArrayList<EnterDetailInfo> getContactAll() {
		return contactsAll;
	}

	public ArrayList<IMGroupInfo> getContactGroup() {
		return contactGroup;
	}

	public ArrayList<EnterDetailInfo> getChatObject() {
		return chatObject;
	}

	public List<Notice> getNoticeList() {
		return noticeList;
	}

	public String getSearchData() {
		return searchData;
	}

	public void setIsChat(boolean isChat) {
		this.isChat = isChat;
	}

	private void setHeader(ArrayList<EnterDetailInfo> contactsAll, int pos, ViewHolder viewHolder, boolean isContentHeader) {

		char[] type;
		if (!TextUtils.isEmpty(contactsAll.get(pos).mShortNamePY)) {
			type = contactsAll.get(pos).mShortNamePY.toLowerCase().toCharArray();
		} else {
			type = contactsAll.get(pos).mName.toCharArray();
		}
		int lastStringLong = contactsAll.get(pos).mName.length();
		String lastString;
		if (Util.isChinese(contactsAll.get(pos).mName.trim()) || Util.isNumeric(contactsAll.get(pos).mName.trim())
				|| Util.isContainNumeric(contactsAll.get(pos).mName.trim())) {
			if (lastStringLong > 1) {
				lastString = contactsAll.get(pos).mName.substring(lastStringLong - 2);
			} else {
				lastString = contactsAll.get(pos).mName;
			}
		} else {
			if (contactsAll.get(pos).mName.trim().contains(" ")) {
				String name = contactsAll.get(pos).mName.trim();
				int posSpace = name.indexOf(" ");
				lastString = name.substring(0, 1) + name.substring(posSpace).trim().substring(0, 1);
			} else if (contactsAll.get(pos).mName.replaceAll(" ", "").length() > 1) {
				lastString = contactsAll.get(pos).mName.replaceAll(" ", "").substring(0, 2);
			} else {
				lastString = contactsAll.get(pos).mName;
			}
		}
		int lastChar = type.length - 1;
		String[] lastStringWithoutNum = Util.getStringWithoutNumber(lastChar, contactsAll.get(pos).mName, lastString,
				lastStringLong).split(",");
		if (lastStringWithoutNum != null && lastStringWithoutNum.length >= 2) {
			lastChar = Integer.parseInt(lastStringWithoutNum[0]);
		}
		char c;
		if (type == null || lastChar < 0) {
			c = ' ';
		} else {
			c = type[lastChar];
		}
		switch (c) {
			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e': {
				if (isContentHeader) {
					viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#53c6fc"));
					viewHolder.contentHeadContactName.setText(lastString);
				} else {
					viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#53c6fc"));
					viewHolder.contactHeader.setText(lastString);
				}

			}
				break;
			case 'f':
			case 'g':
			case 'h':
			case 'i':
			case 'j': {
				if (isContentHeader) {
					viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#ffae00"));
					viewHolder.contentHeadContactName.setText(lastString);
				} else {
					viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#ffae00"));
					viewHolder.contactHeader.setText(lastString);
				}

			}
				break;
			case 'k':
			case 'l':
			case 'm':
			case 'n':
			case 'o': {
				if (isContentHeader) {
					viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#3ae3e9"));
					viewHolder.contentHeadContactName.setText(lastString);
				} else {
					viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#3ae3e9"));
					viewHolder.contactHeader.setText(lastString);
				}

			}
				break;
			case 'p':
			case 'q':
			case 'r':
			case 's':
			case 't': {
				if (isContentHeader) {
					viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#ff6f36"));
					viewHolder.contentHeadContactName.setText(lastString);
				} else {
					viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#ff6f36"));
					viewHolder.contactHeader.setText(lastString);
				}

			}
				break;
			case 'u':
			case 'v':
			case 'w':
			case 'x':
			case 'y': {
				if (isContentHeader) {
					viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#cf70f2"));
					viewHolder.contentHeadContactName.setText(lastString);
				} else {
					viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#cf70f2"));
					viewHolder.contactHeader.setText(lastString);
				}

			}
				break;
			case 'z': {
				if (isContentHeader) {
					viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#4cd32d"));
					viewHolder.contentHeadContactName.setText(lastString);
				} else {
					viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#4cd32d"));
					viewHolder.contactHeader.setText(lastString);
				}

			}
				break;
			default: {
				if (isContentHeader) {
					viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#4587F7"));
					viewHolder.contentHeadContactName.setText(lastString);
				} else {
					viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#4587F7"));
					viewHolder.contactHeader.setText(lastString);
				}
				break;
			}
		}

	}

	/**
	 * Builds the text for one row and finds the range to colour in three stages. The row type is
	 * group, contact, notice or chatMsg. The stages are a literal match in the text as shown, then
	 * the last literal match in the full lowercased source, then a character-by-character mapping
	 * through pinyin. A noticeType of "title" selects the name line instead of the content line,
	 * and a contactType of "name" selects the name-style view for contacts. For chatMsg rows,
	 * contactsAll is the chat list the caller passes.
	 */
	public static void changeColor(String searchData, ArrayList<EnterDetailInfo> contactsAll,
			ArrayList<IMGroupInfo> contactGroup, List<Notice> noticeList, String type, String noticeType,
			String contactType, int position, ViewHolder vh) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int titleDex = 0;
		int contentDex = 0;
		// Lowercased once. Later lookups compare it with lowercased text, so matching ignores case
		// on that side.
		String s = searchData.toLowerCase();
		String noticeContent = "";
		if (type.equals("group")) {
			builder = new SpannableStringBuilder(contactGroup.get(position).name);
		} else if (type.equals("contact")) {
			if (noticeType.equals("title")) {
				builder = new SpannableStringBuilder(contactsAll.get(position).mName);
			} else {
				// The content style shows "field label:value" for the field that setContactData
				// matched.
				builder = new SpannableStringBuilder(contactsAll.get(position).whatType + ":"
						+ contactsAll.get(position).whatTypeValue);
			}
		} else if (type.equals("notice")) {
			if (noticeList.get(position).getContent() == null) {
				noticeContent = "";
			} else {
				noticeContent = noticeList.get(position).getContent();
			}
			if (noticeType.equals("title")) {
				// When the hit is at index 15 or later, the text is cut to start 10 characters
				// before it, behind an ellipsis, so the hit lands at offset 13 of the shown text.
				// A hit at index 20 shows the title from index 10.
				titleDex = noticeList.get(position).getTitle().indexOf(s);
				if (titleDex >= 15) {
					builder = new SpannableStringBuilder("..."
							+ noticeList.get(position).getTitle().substring(titleDex - 10));
				} else {
					builder = new SpannableStringBuilder(noticeList.get(position).getTitle());
				}

			} else {// 内容
				contentDex = noticeContent.indexOf(s);
				if (contentDex >= 15) {
					builder = new SpannableStringBuilder("..." + noticeContent.substring(contentDex - 10));
				} else {
					builder = new SpannableStringBuilder(noticeContent);
				}
			}
		} else if (type.equals("chatMsg")) {
			// Both the content and the query are lowercased before the search. The cut below uses
			// the same rule as for notices.
			contentDex = contactsAll.get(position).content.toLowerCase().indexOf(s.toLowerCase());
			if (contentDex >= 15) {
				builder = new SpannableStringBuilder("..."
						+ contactsAll.get(position).content.substring(contentDex - 10));
			} else {
				builder = new SpannableStringBuilder(contactsAll.get(position).content);
			}
		}
		// LITERAL makes regex characters in the query match as plain text.
		Pattern p = Pattern.compile(s.toLowerCase().toString(), Pattern.LITERAL);
		int start = 0;
		// Default range, used until a stage records a hit.
		int end = 1;
		Matcher m = null;
		if (type.equals("group")) {
			m = p.matcher(contactGroup.get(position).name.toLowerCase());
		} else if (type.equals("contact")) {
			if (noticeType.equals("title")) {
				m = p.matcher("");
				// For the name line, the query is first tried against each space-separated token
				// of the short pinyin. start and end keep the hit from the last token that had
				// one, and m ends on the last non-empty token's matcher.
				String[] jps = contactsAll.get(position).mShortNamePY.trim().split(" ");
				if (jps != null && jps.length > 0) {
					for (String py : jps) {
						if (!StringUtil.isEmpty(py)) {
							m = p.matcher(py.toLowerCase());
							if (s != null && s.length() == 1) {

								if (m.find()) {
									start = m.start();
									end = m.end();
								}
							} else {
								if (m.find()) {
									start = m.start();
									end = m.end();
									// For a query of two or more characters, the matcher is
									// rebuilt after a hit so the find in the next step sees that
									// hit again.
									m = p.matcher(py.toLowerCase());
								}
							}

						}

					}

				}
			} else {
				// Same "label:value" text as the builder. Only the value part is lowercased.
				m = p.matcher(contactsAll.get(position).whatType
						+ ":"
						+ contactsAll.get(position).whatTypeValue
								.toLowerCase());
			}
		} else if (type.equals("notice")) {
			if (noticeType.equals("title")) {
				// Uses the same cut as the builder, so offsets point into the shown text.
				if (titleDex >= 15) {
					m = p.matcher("..." + noticeList.get(position).getTitle().substring(titleDex - 10));
				} else {
					m = p.matcher(noticeList.get(position).getTitle().toLowerCase());
				}
			} else {
				if (contentDex >= 15) {
					m = p.matcher("..." + noticeContent.substring(contentDex - 10));
				} else {
					m = p.matcher(noticeContent.toLowerCase());
				}
			}
		} else if (type.equals("chatMsg")) {
			if (contentDex >= 15) {
				m = p.matcher("..."
						+ contactsAll.get(position).content.toLowerCase().substring(contentDex - 10));
			} else {
				m = p.matcher(contactsAll.get(position).content.toLowerCase());
			}
		}
		// flag records whether a range has been found. Later stages run only while it stays false,
		// and the display step uses it to choose between plain and coloured text.
		boolean flag = false;
		if (s != null && s.length() == 1) {
			if (m.find()) {
				start = m.start();
				end = m.end();
				flag = true;
			}
		} else {
			if (m.find()) {
				start = m.start();// 匹配处的第一个字符位置
				end = m.end();// 匹配处的最后一个字符位置
				flag = true;
			}
		}
		// Second stage: search the full lowercased source text. The loop overwrites start and end
		// on each hit, so the last occurrence is kept.
		if (!flag) {
			if (type.equals("group")) {
				m = p.matcher(contactGroup.get(position).name.toLowerCase());
			} else if (type.equals("contact")) {
				if (noticeType.equals("title")) {
					m = p.matcher(contactsAll.get(position).mName.toLowerCase());
				} else {
					m = p.matcher(contactsAll.get(position).whatType
							+ ":"
							+ contactsAll.get(position).whatTypeValue
									.toLowerCase());
				}
			} else if (type.equals("notice")) {
				if (noticeType.equals("title")) {
					m = p.matcher(noticeList.get(position).getTitle().toLowerCase());
				} else {
					m = p.matcher(noticeContent.toLowerCase());
				}
			} else if (type.equals("chatMsg")) {
				m = p.matcher(contactsAll.get(position).content.toLowerCase());
			}
			while (m.find()) {
				start = m.start();// 匹配处的第一个字符位置
				end = m.end();// 匹配处的最后一个字符位置
				flag = true;
			}
		}
		// Third stage: map the query's place in a pinyin string back to characters of str. For a
		// contact name, mPinYin is the first space-separated pinyin token that contains the query.
		// Groups, field values and notices compare against their own text, and chat rows use the
		// row's mPinYin, or an empty string when it is null.
		if (!flag) {
			boolean isfindFirst = false;
			String str = "";
			String mPinYin = "";
			if (type.equals("group")) {
				str = contactGroup.get(position).name;
				mPinYin = contactGroup.get(position).name;
			} else if (type.equals("contact")) {
				if (noticeType.equals("title")) {
					str = contactsAll.get(position).mName;
					if (contactsAll.get(position).mPinYin != null) {
						String[] pys = contactsAll.get(position).mPinYin.trim().split(" ");
						if (pys != null && pys.length > 0) {
							for (String py : pys) {
								if (!StringUtil.isEmpty(py)) {
									if (py.indexOf(s.toLowerCase()) > -1) {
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
					str = noticeList.get(position).getTitle();
					mPinYin = noticeList.get(position).getTitle();
				} else {
					str = noticeContent;
					mPinYin = noticeContent;
				}
			} else if (type.equals("chatMsg")) {
				str = contactsAll.get(position).content;
				if (contactsAll.get(position).mPinYin == null) {
					mPinYin = "";
				} else {
					mPinYin = contactsAll.get(position).mPinYin;
				}

			}
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			// startIndex and endIndex bound the query inside mPinYin. When the query is absent,
			// startIndex is -1.
			int startIndex = mPinYin.indexOf(s.toLowerCase());
			int endIndex = startIndex + s.length();
			String pinyin;
			char index = ' ';
			for (int i = 0; i < str.length(); i++) {
				int index2 = -1;
				char c = str.charAt(i);
				// getOneFullSpell gives the spelling of one character. Several readings come back
				// joined by underscores.
				pinyin = SearchListAdapter.getOneFullSpell(String.valueOf(c));
				if (c != '_' && pinyin.indexOf("_") > 0) {
					// 多音字：取在拼音串中出现的那个读音
					String[] ss = pinyin.split("_");
					for (String py : ss) {
						index2 = mPinYin.indexOf(py);
						if (index2 >= 0) {
							pinyin = py;
							break;
						}
					}
				} else {
					index2 = mPinYin.indexOf(pinyin);
				}
				// index holds the previous character. A repeated character is placed just past the
				// first occurrence of its spelling, so two equal neighbours do not resolve to the
				// same spot.
				if (String.valueOf(index).equals(String.valueOf(str.charAt(i)))) {
					index2 = mPinYin.indexOf(pinyin) + pinyin.length();
				}
				// A character opens the range once its spelling ends past startIndex, and the
				// range closes at the first character whose spelling reaches endIndex. Take str 王明
				// with spellings wang and ming, mPinYin "wangming" and the query "ming".
				// startIndex is 4 and endIndex is 8. 王 ends at 4, which is not past 4. 明 ends at
				// 8, so start is 1 and end is 2.
				if (mPinYin.indexOf(pinyin) >= 0 && mPinYin.contains(s.toLowerCase())) {
					if (pinyin.length() + index2 > startIndex) {
						if (!isfindFirst) {
							start = i;
							isfindFirst = true;
						}
					}

					if ((pinyin.length() + index2) >= endIndex) {
						end = i + 1;
						flag = true;
						break;
					}
				}
				// Remembers this character for the repeat check on the next pass.
				index = str.charAt(i);
			}

		}
		// Group names are written with the span applied to the builder's text.
		if (type.equals("group")) {
			builder.setSpan(
					new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.contactName.setText(builder);
		} else if (type.equals("contact")) {
			// In the name style, a range that runs past the name, or no hit at all, shows the
			// plain name. Otherwise the range is coloured in the builder.
			if (contactType.equals("name")) {
				if (start > contactsAll.get(position).mName.length()
						|| end > contactsAll.get(position).mName.length()
						|| (!Util.isNumeric(s) && Util.isNumeric(s))
						|| !flag) {
					vh.contactName.setText(contactsAll.get(position).mName);
				} else {
					builder.setSpan(
							new ForegroundColorSpan(Color
									.parseColor(Utils.getString(R.color.m_changestyle_font_color))), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.contactName.setText(builder);
				}

			} else {
				// The content style's name line follows the same length checks as the name style
				// but writes into contentContactName.
				if (noticeType.equals("title")) {
					if (start > contactsAll.get(position).mName.length()
							|| end > contactsAll.get(position).mName.length()
							|| ((!Util.isNumeric(contactsAll.get(position).mName) || !Util.isNumeric(s))
									&& Util.isNumeric(s))
							|| !flag) {

						vh.contentContactName.setText(contactsAll.get(position).mName);
					} else {
						builder.setSpan(
								new ForegroundColorSpan(Color
										.parseColor(Utils.getString(R.color.m_changestyle_font_color))), start,
								end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						vh.contentContactName.setText(builder);
					}

				} else {
					// Without a hit, the line shows only the field value, without the label prefix
					// that the builder carries.
					if ((!Util.isNumeric(s) && Util.isNumeric(s))
							|| !flag) {
						vh.chatContent.setText(contactsAll.get(position).whatTypeValue);
					} else {
						builder.setSpan(
								new ForegroundColorSpan(Color
										.parseColor(Utils.getString(R.color.m_changestyle_font_color))), start,
								end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						vh.chatContent.setText(builder);
					}
				}
			}
		} else if (type.equals("notice")) {
			// Without a hit, the full, uncut title is shown.
			if (noticeType.equals("title")) {
				if (((!Util.isNumeric(s) || !Util.isNumeric(s)) && Util.isNumeric(s))
						|| !flag) {
					vh.contentContactName.setText(noticeList.get(position).getTitle());
				} else {
					builder.setSpan(
							new ForegroundColorSpan(Color
									.parseColor(Utils.getString(R.color.m_changestyle_font_color))), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.contentContactName.setText(builder);
				}
			} else {
				// Without a hit, the full notice content is shown, or an empty string when the
				// content was null.
				if (!(Util.isNumeric(s) || !Util.isNumeric(s))
						&& Util.isNumeric(s)
						|| !flag) {
					vh.chatContent.setText(noticeContent);
				} else {
					builder.setSpan(
							new ForegroundColorSpan(Color
									.parseColor(Utils.getString(R.color.m_changestyle_font_color))), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.chatContent.setText(builder);
				}
			}
		} else if (type.equals("chatMsg")) {
			// A conversation whose chatNum is above 1 shows its content plain. Every other
			// conversation is shown with the range coloured.
			if (!(Util.isNumeric(s) || !Util.isNumeric(s))
					&& Util.isNumeric(s)
					|| contactsAll.get(position).chatNum > 1) {
				vh.chatContent.setText(contactsAll.get(position).content);
			} else {
				builder.setSpan(
						new ForegroundColorSpan(Color
								.parseColor(Utils.getString(R.color.m_changestyle_font_color))), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				vh.chatContent.setText(builder);
			}
		}

	}

	/**
	 * Reads a profile value of the contact held in personDetailInfo. Returns null when there is no
	 * contact or no value map, and setContactData sets that contact before each call.
	 */
	private String getinfovalue(String fieldcode) {
		if (personDetailInfo != null && personDetailInfo.valueMap != null) {
			return personDetailInfo.valueMap.get(fieldcode);
		}
		return null;
	}
}
