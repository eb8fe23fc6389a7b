/*
 * Opens a contact search whose kind comes from the launching intent: SEARCH_TYPE picks person or
 * group-chat search, and SEARCH_KEY_WORD is put into the search box and searched online right
 * after base setup.
 */
package com.welmerex.mobileark.ui.activity.contact;

import android.os.Bundle;

import com.welmerex.mplus.R;

public class GroupChatSearchActivity extends BaseContactActivity{
	
	public static final String SEARCH_TYPE_PERSON = "search_type_person";
	public static final String SEARCH_TYPE_GROUPCHAT = "search_type_group_chat";
	public static final String SEARCH_TYPE = "search_type";
	public static final String SEARCH_KEY_WORD = "search_key_word";
	private String pageType = null;
	
	@Override
	protected int getSearchType() {
		if (SEARCH_TYPE_PERSON.equals(pageType)) {
			return 1;
		}else if(SEARCH_TYPE_GROUPCHAT.equals(pageType)){
			return 2;
		}else{
			// A missing extra gives a null pageType, and it falls through to 0 like any unknown
			// value.
			return 0;
		}
	}
	
	@Override
	protected int getSearchPersonType(){
		return 11;
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_group_chat_search);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so getSearchType already answers correctly if the base setup
		// calls it.
		pageType = getIntent().getStringExtra(SEARCH_TYPE);
		searchKeyWord = getIntent().getStringExtra(SEARCH_KEY_WORD);
		
		super.onCreate(savedInstanceState);
		
		searchInput.setText(searchKeyWord);
		showProgressBar();
		getOnlineSearch(searchKeyWord);
	}
	
}
