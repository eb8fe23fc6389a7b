/*
 * Backs a single search-result list that stacks four sections in a fixed order: contacts, groups,
 * chat records and notices. Each section has its own list, and getCount and getView find a row's
 * section by cumulative offsets. Callers fill the sections through the setters and set the query
 * with setSearchData. getView then picks a row layout, shows a header on the first row of each
 * section, loads a photo or a text badge, and passes the text to the static changeColor.
 * changeColor finds where the query falls in the shown text, first by a case-folded literal match
 * and then by mapping a spelling match back to characters, and colors that span.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.im.iminfo.Notice;
import com.welmerex.mobileark.manager.Node;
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

public class SearchandfriendNoticeAdapter extends SearchBaseAdpater{
	
	/**
	 * Contact rows: the first section, at positions 0 to size-1.
	 */
	private ArrayList<EnterDetailInfo> contactsAll;
	/**
	 * Group rows, placed right after contactsAll.
	 */
	private ArrayList<IMGroupInfo> contactGroup;
	/**
	 * Chat-record rows after the groups; changeColor reads their content, mPinYin and chatNum.
	 */
	private ArrayList<EnterDetailInfo> chatObject; //聊天内容
	/**
	 * Notice rows, the last section; may end in a placeholder entry added by setNotice.
	 */
	private List<Notice> noticeList;
	private LayoutInflater inflater;
	Context context;
	protected ImageLoader imageLoader; 
	private DisplayImageOptions options;
	/**
	 * Current query. A non-Chinese query moves contact rows with isMatchFiled to the content
	 * layout, and changeColor highlights this text.
	 */
	public String searchData = "";
	int sizeBuffer[];
	/**
	 * Only picks the chat section's header text in getView.
	 */
	private boolean isChat = false;
	/**
	 * Every section starts empty, so getCount returns 0 until the setters supply data.
	 */
	public SearchandfriendNoticeAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		contactsAll = new ArrayList<EnterDetailInfo>();
		contactGroup = new ArrayList<IMGroupInfo>();
		chatObject = new ArrayList<EnterDetailInfo>();
		noticeList = new ArrayList<Notice>();
		context = c;
		// Rounded corners of radius 10, the default icon for empty, loading and failed images, and
		// caching in memory and on disk.
		options = new DisplayImageOptions.Builder()

        .showImageForEmptyUri(R.drawable.mobark_icon_default)
        .showImageOnLoading(R.drawable.mobark_icon_default)
        .showImageOnFail(R.drawable.mobark_icon_default)
        .cacheInMemory(true)
        .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)) 
        .build(); 
		imageLoader = ImageLoader.getInstance();
		sizeBuffer = new int[2];
	}
	
	@Override
	public int getCount() {
		// Sum of the four section sizes; every section list must be non-null here.
		return contactsAll.size() + contactGroup.size() + chatObject.size() + noticeList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row's data; callers read data through getPosition or
		// the list getters.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ViewHolder rides on the view tag, so a recycled row skips inflation and lookup.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mobark_search_all_item,null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Sections are chosen by cumulative offsets, tested from the last section down. With 2
		// contacts, 1 group and 3 chats this test is position > 5: positions 6 onward are notices,
		// 3 to 5 chats, 2 the group and 0 to 1 contacts.
		if(position>contactsAll.size() + contactGroup.size() - 1 + chatObject.size()){
			changeItemView(SearchItemType.ITEM_CONTENT, viewHolder);
			
			viewHolder.contentContactTime.setVisibility(View.GONE);
			// Only a section's first row gets the header; contactAlpha is hidden when that row is
			// also the list's first row.
			if(position == contactsAll.size() + contactGroup.size() + chatObject.size()){
				if(position == 0){
					viewHolder.contactAlpha.setVisibility(View.GONE);
				}else{
					viewHolder.contactAlpha.setVisibility(View.VISIBLE);
				}
				viewHolder.contactTypeLay.setVisibility(View.VISIBLE);
				viewHolder.contactType.setText(Utils.getString(R.string.notice_list_title));
			}else{
				viewHolder.contactTypeLay.setVisibility(View.GONE);
				viewHolder.contactAlpha.setVisibility(View.GONE);
			}
			// Body text goes into chatContent first, then the title into contentContactName; the
			// index is relative to noticeList.
			changeColor(searchData,chatObject,contactGroup,noticeList, "notice","", "", position - contactsAll.size() - contactGroup.size()  - chatObject.size(), viewHolder);	
			viewHolder.contentContactName.setVisibility(View.VISIBLE);
			changeColor(searchData,chatObject,contactGroup,noticeList, "notice", "title", "", position - contactsAll.size() - contactGroup.size()  - chatObject.size(), viewHolder);	
		}else if(position>contactsAll.size() + contactGroup.size() -1){
			changeItemView(SearchItemType.ITEM_CONTENT, viewHolder);
			
			// Set on every chat row and cleared on notice rows because views are recycled across
			// sections.
			viewHolder.contentContactTime.setVisibility(View.VISIBLE);
			if(position == contactsAll.size() + contactGroup.size()){
				if(position == 0){
					viewHolder.contactAlpha.setVisibility(View.GONE);
				}else{
					viewHolder.contactAlpha.setVisibility(View.VISIBLE);
				}
				viewHolder.contactTypeLay.setVisibility(View.VISIBLE);
				// isChat picks a fixed section title; otherwise the title is built from
				// chatObject.size() and searchData.
				if(isChat){
					viewHolder.contactType.setText("聊天内容");
				}else{
					viewHolder.contactType.setText("共" + chatObject.size() + "条与\"" + searchData + "\"相关的聊天记录");
				}
				
			}else{
				viewHolder.contactTypeLay.setVisibility(View.GONE);
				viewHolder.contactAlpha.setVisibility(View.GONE);
			}
			// The chat list is passed in the contactsAll slot, so changeColor's chatMsg branch
			// reads chatObject here.
			changeColor(searchData,chatObject,contactGroup,noticeList, "chatMsg","", "", position - contactsAll.size()  - contactGroup.size(), viewHolder);	
			viewHolder.contentContactName.setVisibility(View.VISIBLE);
			viewHolder.contentContactName.setText(chatObject.get(position - contactsAll.size()  - contactGroup.size()).mName);
			String time = chatObject.get(position - contactsAll.size()  - contactGroup.size()).chatTime;
			viewHolder.contentContactTime.setText(time);
			// Avatar order: the group icon for group chats, then a text badge when there is no
			// photo, else the photo through ImageLoader.
			if(chatObject.get(position - contactsAll.size()  - contactGroup.size()).isGroupChat){
				viewHolder.contentHeadContactName.setVisibility(View.INVISIBLE);
				viewHolder.contentContactImg.setVisibility(View.VISIBLE);
				viewHolder.contentContactImg.setImageResource(R.drawable.mobark_info_icon_qz);
			}else if(TextUtils.isEmpty(chatObject.get(position - contactsAll.size()  - contactGroup.size()).mPhoto)){
				ActivityUtil.setHeader("search", new Node() ,chatObject, position - contactsAll.size()  - contactGroup.size(),  viewHolder.contentHeadContactName); 
				viewHolder.contentContactImg.setVisibility(View.INVISIBLE);
				viewHolder.contentHeadContactName.setVisibility(View.VISIBLE);
			}else{
				viewHolder.contentHeadContactName.setVisibility(View.INVISIBLE);
				viewHolder.contentContactImg.setVisibility(View.VISIBLE);
				imageLoader.displayImage(chatObject.get(position - contactsAll.size()  - contactGroup.size()).mPhoto, viewHolder.contentContactImg,options);  
			}
		}else if(position>contactsAll.size() -1){
			changeItemView(SearchItemType.ITEM_NAME, viewHolder);
			// Resets the base color, since a recycled view keeps the previous row's settings.
			viewHolder.contactName.setTextColor(context.getResources().getColor(R.color.m_font_color_normal));
			
			if(position == contactsAll.size()){
				if(position == 0){
					viewHolder.contactAlpha.setVisibility(View.GONE);
				}else{
					viewHolder.contactAlpha.setVisibility(View.VISIBLE);
				}
				viewHolder.contactTypeLay.setVisibility(View.VISIBLE);
				viewHolder.contactType.setText("群组");
			}else{
				viewHolder.contactAlpha.setVisibility(View.GONE);
				viewHolder.contactTypeLay.setVisibility(View.GONE);
			}
			// The group index is position minus the contact count; changeColor writes the
			// highlighted name into contactName.
			changeColor(searchData,contactsAll,contactGroup,noticeList, "group","", "", position - contactsAll.size(), viewHolder);	
			viewHolder.groupSearchNum.setVisibility(View.VISIBLE);
			viewHolder.groupSearchNum.setText(contactGroup.get(position-contactsAll.size()).count);	
			viewHolder.contactImg.setVisibility(View.VISIBLE);
			viewHolder.contactHeader.setVisibility(View.GONE);
			viewHolder.contactImg.setImageResource(R.drawable.mobark_info_icon_qz);
		}else{
			// Non-Chinese queries on contacts with isMatchFiled use the content layout, where
			// changeColor shows whatType and whatTypeValue; all other contacts use the name
			// layout.
			if(!Util.isChinese(searchData) && contactsAll.get(position).isMatchFiled){
				changeItemView(SearchItemType.ITEM_CONTENT, viewHolder);
			}else{
				changeItemView(SearchItemType.ITEM_NAME, viewHolder);
			}
			
			// Keeps only the last two backslash-separated levels: A\B\C\D becomes C\D, while A\B
			// or a single level is shown whole. Online data reads full_name, offline data
			// mDepartment.
			StringBuffer department = new StringBuffer(); 
			if(contactsAll.get(position) != null){
				String[] depatements = new String[0];
				if(GlobalConfig.mdatatypeisonline){
					if(!TextUtils.isEmpty(contactsAll.get(position).full_name)){
						depatements = contactsAll.get(position).full_name.split("\\\\");
					}
				}else{
					depatements = contactsAll.get(position).mDepartment.split("\\\\");
				}
				if(depatements.length>2){
					department.append(depatements[depatements.length-2]
							+ "\\" + depatements[depatements.length-1]);
				}else{
					department.append(GlobalConfig.mdatatypeisonline?contactsAll.get(position).full_name:contactsAll.get(position).mDepartment);
				}
			}
			viewHolder.contentContactDepartment.setVisibility(View.VISIBLE);
			viewHolder.contactDepartment.setVisibility(View.VISIBLE);
			viewHolder.contentContactDepartment.setText(department.toString());
			viewHolder.contactDepartment.setText(department.toString());
			viewHolder.contactName.setTextColor(context.getResources().getColor(R.color.m_font_color_normal));
			// Only the first contact row gets the contacts header, and only when its mPinYin is
			// not blank.
			if (position == 0) {
				if(contactsAll.get(position)!= null && contactsAll.get(position).mPinYin.trim().length()>0){
					viewHolder.contactAlpha.setVisibility(View.GONE);
					viewHolder.contactTypeLay.setVisibility(View.VISIBLE);
					viewHolder.contactType.setText(Utils.getString(R.string.contact_search_contact));
				}else{
					viewHolder.contactAlpha.setVisibility(View.GONE);
					viewHolder.contactTypeLay.setVisibility(View.GONE);
				}
			} else {
				viewHolder.contactTypeLay.setVisibility(View.GONE);
				viewHolder.contactAlpha.setVisibility(View.GONE);
			}
			
			// A text badge stands in for a missing photo, placed in the content or name layout to
			// match the choice made above.
			if(TextUtils.isEmpty(contactsAll.get(position).mPhoto)){
				if(!Util.isChinese(searchData) && contactsAll.get(position).isMatchFiled){
					ActivityUtil.setHeader("search", new Node() ,contactsAll, position,  viewHolder.contentHeadContactName); 
					viewHolder.contentContactImg.setVisibility(View.INVISIBLE);
					viewHolder.contentHeadContactName.setVisibility(View.VISIBLE);
				} else {
					
					viewHolder.contactName.setVisibility(View.VISIBLE);
					ActivityUtil.setHeader("search", new Node() ,contactsAll, position, viewHolder.contactHeader); 
					viewHolder.contactImg.setVisibility(View.INVISIBLE);
					viewHolder.contactHeader.setVisibility(View.VISIBLE);
				}
			}else{
				// changeItemView is applied again on the photo path, under the same condition as
				// above.
				if(!Util.isChinese(searchData) && contactsAll.get(position).isMatchFiled){
					changeItemView(SearchItemType.ITEM_CONTENT, viewHolder);
					viewHolder.contentHeadContactName.setVisibility(View.INVISIBLE);
					viewHolder.contentContactImg.setVisibility(View.VISIBLE);
					viewHolder.contactImg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(contactsAll.get(position).mPhoto, viewHolder.contentContactImg,options);  
				} else {
					changeItemView(SearchItemType.ITEM_NAME, viewHolder);
					viewHolder.contactHeader.setVisibility(View.INVISIBLE);
					viewHolder.contactImg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(contactsAll.get(position).mPhoto, viewHolder.contactImg,options);  
				}
			}
			
			// Content layout gets the field line, then the title. Name layout gets only the name,
			// passed with contactType name so it lands in contactName.
			if(!Util.isChinese(searchData) && contactsAll.get(position).isMatchFiled){
				changeColor(searchData,contactsAll,contactGroup,noticeList, "contact","", "", position, viewHolder);	
				changeColor(searchData,contactsAll,contactGroup,noticeList, "contact", "title", "", position, viewHolder);
			}else{
				changeColor(searchData, contactsAll,contactGroup,noticeList, "contact", "title", "name", position, viewHolder);
			}
		}
		return convertView;
	}
	
	
	/**
	 * Static, so it works only from its arguments. type selects the list and text (group, contact,
	 * notice, chatMsg); noticeType title selects the title over the body; contactType name sends a
	 * contact title to contactName. For chatMsg the chat list comes in as contactsAll. It finds a
	 * start and end in up to three passes, then sets a ForegroundColorSpan on the built text and
	 * writes it to the ViewHolder.
	 */
	public static void changeColor(String search,ArrayList<EnterDetailInfo> contactsAll,ArrayList<IMGroupInfo> contactGroup,List<Notice> notice, String type
			, String noticeType, String contactType, int position, ViewHolder vh){
		SpannableStringBuilder builder = new SpannableStringBuilder(); 	
		// start 0 and end 1 are the defaults, so a span applied without any match colors the first
		// character.
		int start  = 0,end = 1, titleDex = 0,contentDex = 0;
		String noticeContent = "";
		if(type.equals("group")){
			builder = new SpannableStringBuilder(contactGroup.get(position).name);  
		}else if(type.equals("contact")){
			if(noticeType.equals("title")){
				builder = new SpannableStringBuilder(contactsAll.get(position).mName);  
			}else{
				builder = new SpannableStringBuilder(contactsAll.get(position).whatType + ":"+ contactsAll.get(position).whatTypeValue);  
			}
		}else if(type.equals("notice")){
			if(notice.get(position).getContent() == null){
				noticeContent = "";
			}else{
				noticeContent = notice.get(position).getContent();
			}
			if(noticeType.equals("title")){
				titleDex = notice.get(position).getTitle().indexOf(search);
				// Long texts are clipped to begin 10 characters before the hit, behind three dots.
				// A hit at 20 gives substring(10) with the dots in front, so the hit sits at index
				// 13 in the shown text.
				if(titleDex >= 15){
					builder = new SpannableStringBuilder("..." + notice.get(position).getTitle().substring(titleDex - 10));  
				}else{
					builder = new SpannableStringBuilder(notice.get(position).getTitle());  
				}
				
			}else{
				contentDex = noticeContent.indexOf(search);
				if(contentDex >= 15){
					builder = new SpannableStringBuilder("..." + noticeContent.substring(contentDex - 10));  
				}else{
					builder = new SpannableStringBuilder(noticeContent);  
				}
			}
		}else if(type.equals("chatMsg")){
			// Chat matching ignores case.
			contentDex = contactsAll.get(position).content.toLowerCase().indexOf(search.toLowerCase());
			if(contentDex >= 15){
				builder = new SpannableStringBuilder("..." + contactsAll.get(position).content.substring(contentDex - 10));  
			}else{
				builder = new SpannableStringBuilder(contactsAll.get(position).content);  
			}
		}
		
		
		// Pattern.LITERAL treats the query as plain text, and both sides are lowercased, so regex
		// characters in a query match themselves.
		Pattern p = Pattern.compile(search.toLowerCase().toString(), Pattern.LITERAL);
		Matcher m = null;
		if(type.equals("group")){
			m = p.matcher(contactGroup.get(position).name.toLowerCase());
		}else if(type.equals("contact")){
			if(noticeType.equals("title")){
				// Matches the query against each space-separated token of mShortNamePY. start and
				// end keep the last token's hit, and m is left on the last non-empty token.
				String[] jps = contactsAll.get(position).mShortNamePY.trim().split(" ");
				if(jps != null && jps.length > 0){
					for(String py : jps){
						if(StringUtil.isEmpty(py)){
							continue;
						}
						m = p.matcher(py.toLowerCase());
						// For one-character queries m is not reset after a hit, so the find below
						// looks for a further occurrence in that token. Longer queries recreate m,
						// so the find below sees the same hit again.
						if(search!= null && search.length() == 1){
							if(m.find()){
								start = m.start();
								end = m.end();
							}
						}else{
							if(m.find()){
								start = m.start();
								end = m.end();
								 m = p.matcher(py.toLowerCase());
							}
						}
					}
				}
			}else{
				// Only whatTypeValue is lowercased; the prefix matches the builder text, so the
				// offsets line up.
				m = p.matcher(contactsAll.get(position).whatType + ":" + contactsAll.get(position).whatTypeValue.toLowerCase());
			}
		}else if(type.equals("notice")){
			if(noticeType.equals("title")){
				if(titleDex >= 15){
					// Matched against the same clipped text as the builder, so the offsets fit the
					// span.
					m = p.matcher("..." + notice.get(position).getTitle().substring(titleDex - 10).toLowerCase());  
				}else{
					m = p.matcher(notice.get(position).getTitle().toLowerCase());
				}
			}else{
				if(contentDex >= 15){
					m = p.matcher("..." + noticeContent.substring(contentDex - 10).toLowerCase());  
				}else{
					m = p.matcher(noticeContent.toLowerCase());
				}
			}
		}else if(type.equals("chatMsg")){
			if(contentDex >= 15){
				m = p.matcher("..." +contactsAll.get(position).content.toLowerCase().substring(contentDex - 10));  
			}else{
				m = p.matcher(contactsAll.get(position).content.toLowerCase());
			}
		}
		boolean flag = false;
		// Both branches take the first hit in m.
		if(search!= null && search.length() == 1){
			if(m != null && m.find()){
				start = m.start();
				end = m.end();
				flag = true;
			}
		}else{
			if(m != null && m.find()){
				start = m.start();
				end = m.end();
				flag = true;
			}
		}
		// Second pass: matches the full, unclipped lowercase text (the name rather than the short
		// spelling for contact titles), and the loop keeps the last hit.
		if(!flag){
			if(type.equals("group")){
				m = p.matcher(contactGroup.get(position).name.toLowerCase());
			}else if(type.equals("contact")){
				if(noticeType.equals("title")){
					m = p.matcher(contactsAll.get(position).mName.toLowerCase());
				}else{
					m = p.matcher(contactsAll.get(position).whatType + ":" + contactsAll.get(position).whatTypeValue.toLowerCase());
				}
			}else if(type.equals("notice")){
				if(noticeType.equals("title")){
					m = p.matcher(notice.get(position).getTitle().toLowerCase());
				}else{
					m = p.matcher(noticeContent.toLowerCase());
				}
			}else if(type.equals("chatMsg")){
				m = p.matcher(contactsAll.get(position).content.toLowerCase());
			}
			
			while(m.find()){
				start = m.start();
				end = m.end();
				flag = true;
			}
		}
		// Third pass maps a match in a spelling string back to characters of str. For contact
		// titles, mPinYin is the first token of mPinYin that contains the query; for group, notice
		// and field text it is the text itself; for chats it is the item's mPinYin.
		if(!flag){
			String str = "";
			String mPinYin = "";
			if(type.equals("group")){
				str = contactGroup.get(position).name;
				mPinYin = contactGroup.get(position).name;
			}else if(type.equals("contact")){
				if(noticeType.equals("title")){
					str = contactsAll.get(position).mName;
					if(contactsAll.get(position).mPinYin != null){
						String[] pys = contactsAll.get(position).mPinYin.trim().split(" ");
						if(pys != null && pys.length > 0){
							for(String py : pys){
								if(StringUtil.isEmpty(py)){
									continue;
								}
								if(py.indexOf(search) > -1){
									mPinYin = py;
									break;
								}
							}
						}
					}
				}else{
					str = contactsAll.get(position).whatTypeValue;
					mPinYin = contactsAll.get(position).whatTypeValue;
				}
			}
			if(type.equals("notice")){
				if(noticeType.equals("title")){
					str = notice.get(position).getTitle();
					mPinYin = notice.get(position).getTitle();
				}else{
					str = noticeContent;
					mPinYin = noticeContent;
				}
			}else if(type.equals("chatMsg")){
				str = contactsAll.get(position).content;
				if(contactsAll.get(position).mPinYin == null){
					mPinYin = "";
				}else{
					mPinYin = contactsAll.get(position).mPinYin;
				}
			}
			
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			
			// startIndex and endIndex bound the query inside mPinYin. startIndex is -1 when the
			// query is absent, and the loop then changes nothing because contains(search) fails.
			int startIndex = mPinYin.indexOf(search);
			int endIndex = startIndex + search.length();
			int pinyinIndex = 0;
			boolean isfindFirst = false;
			char lastChar = ' ';
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				String pinyin = SearchListAdapter.getOneFullSpell(String.valueOf(c));
				pinyinIndex = -1;
				// When getOneFullSpell returns several readings joined by underscores, the first
				// one found in mPinYin is used.
				if ( c != '_' && pinyin.indexOf("_") > 0) {
					String[] ss = pinyin.split("_");
					for (String py : ss) {
						pinyinIndex = mPinYin.indexOf(py);
						if (pinyinIndex >= 0) {
							pinyin = py;
							break;
						}

					}
				} else {
					pinyinIndex = mPinYin.indexOf(pinyin);
				}
				// A character equal to the previous one is looked for after the first occurrence
				// of its spelling, so doubled characters advance along mPinYin.
				if(String.valueOf(lastChar).equals(String.valueOf(str.charAt(i)))){
					pinyinIndex = mPinYin.indexOf(pinyin) + pinyin.length();
				}
				
				// The first character whose spelling ends past startIndex becomes start, and the
				// first whose spelling reaches endIndex closes the range. If two characters return
				// zhang and san, mPinYin is zhangsan and the query is gsa: startIndex is 4 and
				// endIndex 7. zhang ends at 5 > 4, so start is 0; san sits at 5, and 5+3 = 8 >= 7,
				// so end is 2.
				if (mPinYin.indexOf(pinyin) >= 0 && mPinYin.contains(search)) {
					if (pinyin.length() + pinyinIndex > startIndex
							&& !isfindFirst) {
						start = i;
						isfindFirst = true;
						
					}
					if (pinyin.length() + pinyinIndex >= endIndex) {
						end = i +1;
						flag = true;
						break;
					}
				}
				lastChar = str.charAt(i);
			}
		}
			if(type.equals("group")){
				// Groups always get the span, even with the default 0 to 1 range.
				builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				vh.contactName.setText(builder);
			}else if(type.equals("contact")){
				if(contactType.equals("name")){
					// Offsets from the earlier passes can exceed the name length; the plain name
					// is shown instead of a span that would throw.
					if(start > contactsAll.get(position).mName.length() || end >contactsAll.get(position).mName.length()){
						vh.contactName.setText(contactsAll.get(position).mName); 
						return;
					}
					// The span is applied only when a pass set flag.
					if((Util.isNumeric(search) || !Util.isNumeric(search)) && flag){
						builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
						vh.contactName.setText(builder);
					}else{
						vh.contactName.setText(contactsAll.get(position).mName); 
					}
				}else if(noticeType.equals("title")){
					if(start > contactsAll.get(position).mName.length() || end >contactsAll.get(position).mName.length()){
						vh.contentContactName.setText(contactsAll.get(position).mName); 
						return;
					}
					// Numeric queries are highlighted only in numeric names.
					if(((Util.isNumeric(contactsAll.get(position).mName) && Util.isNumeric(search)) || !Util.isNumeric(search)) && flag){
						builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
						vh.contentContactName.setText(builder);
					}else{
						vh.contentContactName.setText(contactsAll.get(position).mName); 
					}
				}else{
					// Without a hit, the plain whatTypeValue is shown, without the whatType prefix
					// the builder carries.
					if((Util.isNumeric(search) && !Util.isNumeric(search)) || !flag){
						vh.chatContent.setText(contactsAll.get(position).whatTypeValue);
					}else{
						builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
						vh.chatContent.setText(builder); 
					}
				}
			}else if(type.equals("notice")){
				if(noticeType.equals("title")){
					if((Util.isNumeric(search) && !Util.isNumeric(search)) || !flag){
						vh.contentContactName.setText(notice.get(position).getTitle());
					}else{
						builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
						vh.contentContactName.setText(builder); 
					}
				}else{
					if((Util.isNumeric(search) && !Util.isNumeric(search)) || !flag){
						vh.chatContent.setText(noticeContent);
					}else{
						builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
						vh.chatContent.setText(builder); 
					}
				}
			}else if(type.equals("chatMsg")){
				// Chat items with chatNum above 1 show plain content; the others get the span.
				if((Util.isNumeric(search) && !Util.isNumeric(search) ) || contactsAll.get(position).chatNum > 1){
					vh.chatContent.setText(contactsAll.get(position).content);
				}else{
					builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
					vh.chatContent.setText(builder); 
				}
			}
	}
	
	
	/**
	 * Returns the value for fieldcode from personDetailInfo's valueMap, or null when either is
	 * missing.
	 */
	private String getinfovalue(String fieldcode) {
		if(personDetailInfo == null || personDetailInfo.valueMap == null){
			return null;
		}
		return personDetailInfo.valueMap.get(fieldcode);
	}
	
	
	/**
	 * Set by setContactData and read by getinfovalue.
	 */
	private EnterDetailInfo personDetailInfo;
	private ContactFrameworkManager contactFrameworkManager;
	private String myID;
	public ArrayList<EnterDetailInfo> getCommonContacts(){
		return contactsAll;
	}
	/**
	 * Without isAll, more than three notices are cut to the first three plus a placeholder with
	 * groupId -1 and a fixed title and content. Otherwise the caller's list is stored as is, so
	 * later changes to it show here. clear() empties whatever list is current, which can be one a
	 * caller passed in earlier.
	 */
	public void setNotice(List<Notice> notice,boolean isAll){
		if(notice.size() > 3 && !isAll){
			noticeList.clear();
			for(int i = 0;i<3;++i){
				noticeList.add(notice.get(i));
			}
			Notice more = new Notice();
			more.setTitle("查看更多的公告");
			more.setGroupId("-1");
			more.setContent("查看更多的内容");
			noticeList.add(more);
		}else{
			noticeList = notice;
		}
		
	}
	/**
	 * Stores the reference; it must not be null, because getCount and getView call size() on it.
	 */
	public void setChatObject(ArrayList<EnterDetailInfo> chatObject){
		this.chatObject = chatObject;
	}
	public void setContactGroupData(ArrayList<IMGroupInfo> contactGroup){
		this.contactGroup = contactGroup;
	}
	/**
	 * Stores the list reference. searchData is read here, so its value at this call decides
	 * whether the loop runs; when it does, personDetailInfo ends on the last contact.
	 */
	public void setContactData(ArrayList<EnterDetailInfo> contactAll){
		ArrayList<FieldattrsData> fsl = contactFrameworkManager.getAllFieldattrs();
		contactsAll = contactAll;
		if(!Util.isChinese(searchData)){
			Utils.parseToInt(GlobalConfig.contactlevel, 10);
			for(int i=0; i<contactsAll.size(); i++){
				personDetailInfo = contactsAll.get(i);
				Utils.parseToInt(personDetailInfo.contactlevel, 10);
				for(FieldattrsData fd : fsl){
					if ("1".equals(fd.fieldattr) || !"2".equals(fd.fieldattr)){
					}
					if ("3".equals(fd.fieldattr)) {
					}
				}
			}
		}
	}

	public void setSearchData(String searchData) {
		this.searchData = searchData;
	}
	/**
	 * Indexes the contact section only; valid for positions below contactsAll.size().
	 */
	public EnterDetailInfo getPosition(int position){
		return contactsAll.get(position);
	}
	public ArrayList<EnterDetailInfo> getContactAll(){
		return contactsAll;
	}
	public ArrayList<IMGroupInfo> getContactGroup(){
		return contactGroup;
	}
	public ArrayList<EnterDetailInfo> getChatObject(){
		return chatObject;
	}
	public List<Notice> getNoticeList(){
		return noticeList;
	}
	public String getSearchData(){
		return searchData;
	}
	public void setIsChat(boolean isChat){
		this.isChat = isChat;
	}
	/**
	 * Fills a text badge for a contact: the text comes from the name, the background from one
	 * letter of the spelling fields. isContentHeader picks contentHeadContactName or
	 * contactHeader.
	 */
	private void setHeader(ArrayList<EnterDetailInfo> contactsAll, int pos,  ViewHolder viewHolder,boolean isContentHeader) {

		char[] type;
		String lastString;
		if(!TextUtils.isEmpty(contactsAll.get(pos).mShortNamePY)){
			type = contactsAll.get(pos).mShortNamePY.toLowerCase().toCharArray();
		} else{
			type = contactsAll.get(pos).mName.toCharArray();
		}
		
		int lastStringLong = contactsAll.get(pos).mName.length();
		// Names judged Chinese, numeric or containing digits show their last two characters; a
		// one-character name is shown whole.
		if(Util.isChinese(contactsAll.get(pos).mName.trim()) || 
				Util.isNumeric(contactsAll.get(pos).mName.trim()) ||
				Util.isContainNumeric(contactsAll.get(pos).mName.trim())){//表头显示姓名最后两个字符
			if(lastStringLong > 1){
				lastString = contactsAll.get(pos).mName.substring(lastStringLong - 2);
			}else{
				lastString = contactsAll.get(pos).mName;
			}
		}else{//表头显示头尾姓名首字母
			// Other names show two letters: Anna Lee gives AL, and Bob, with no space, gives Bo.
			if(contactsAll.get(pos).mName.trim().contains(" ")){
				String name = contactsAll.get(pos).mName.trim();
				int posSpace = name.indexOf(" ");
				lastString = name.substring(0, 1) + name.substring(posSpace).trim().substring(0,1);
			}else if(contactsAll.get(pos).mName.replaceAll(" ", "").length() > 1){
				lastString = contactsAll.get(pos).mName.replaceAll(" ", "").substring(0, 2);
			}else{
				lastString = contactsAll.get(pos).mName;
			}
		}
		
		// The color key is the last character of the lowercased mShortNamePY, or of the name when
		// that is empty; zs gives 's', in the p to t run. If Util.getStringWithoutNumber returns
		// two or more comma fields, the first one replaces the index.
		int lastChar = type.length - 1;
		
		String[] lastStringWithoutNum = Util.getStringWithoutNumber(lastChar, contactsAll.get(pos).mName, 
				lastString,lastStringLong).split(",");
		
		if(lastStringWithoutNum != null && lastStringWithoutNum.length >= 2){
			lastChar = Integer.parseInt(lastStringWithoutNum[0]);
		}
		char bg = ' ';
		// An empty type gives index -1 and a blank key, which falls to default.
		if(type != null && lastChar >= 0){
			bg = type[lastChar];
		}
		
		// Letters pick one of six backgrounds in runs of five (a-e, f-j, k-o, p-t, u-y) plus z.
		// Anything else, including capitals from a name that was not lowercased, uses default.
		switch (bg) {
		case 'a':
		case 'b':
		case 'c':
		case 'd':
		case 'e':
			if(isContentHeader){
				viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#53c6fc"));
				viewHolder.contentHeadContactName.setText(lastString);
			}else{
				viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#53c6fc"));
				viewHolder.contactHeader.setText(lastString);
			}
			
			break;
		case 'f':
		case 'g':
		case 'h':
		case 'i':
		case 'j':
			if(isContentHeader){
				viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#ffae00"));
				viewHolder.contentHeadContactName.setText(lastString);
			}else{
				viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#ffae00"));
				viewHolder.contactHeader.setText(lastString);
			}
			
			break;
		case 'k':
		case 'l':
		case 'm':
		case 'n':
		case 'o':
			if(isContentHeader){
				viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#3ae3e9"));
				viewHolder.contentHeadContactName.setText(lastString);
			}else{
				viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#3ae3e9"));
				viewHolder.contactHeader.setText(lastString);
			}
			
			break;
		case 'p':
		case 'q':
		case 'r':
		case 's':
		case 't':
			if(isContentHeader){
				viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#ff6f36"));
				viewHolder.contentHeadContactName.setText(lastString);
			}else{
				viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#ff6f36"));
				viewHolder.contactHeader.setText(lastString);
			}
			
			break;
		case 'u':
		case 'v':
		case 'w':
		case 'x':
		case 'y':
			if(isContentHeader){
				viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#cf70f2"));
				viewHolder.contentHeadContactName.setText(lastString);
			}else{
				viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#cf70f2"));
				viewHolder.contactHeader.setText(lastString);
			}
			
			break;
		case 'z':
			if(isContentHeader){
				viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#4cd32d"));
				viewHolder.contentHeadContactName.setText(lastString);
			}else{
				viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#4cd32d"));
				viewHolder.contactHeader.setText(lastString);
			}
			
			break;
		default:
			if(isContentHeader){
				viewHolder.contentHeadContactName.setBackgroundColor(Color.parseColor("#4587F7"));
				viewHolder.contentHeadContactName.setText(lastString);
			}else{
				viewHolder.contactHeader.setBackgroundColor(Color.parseColor("#4587F7"));
				viewHolder.contactHeader.setText(lastString);
			}
			
			break;
		}
	}

}
