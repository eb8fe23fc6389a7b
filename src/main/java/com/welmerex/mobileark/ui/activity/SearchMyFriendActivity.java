/*
 * Runs a keyword search for people and lists them, leaving out the user's own account. In online
 * mode search sends the request with the handler and a user id built from the account and
 * enterprise id, and the result arrives later in initHandler; offline, the local lookup returns at
 * once. Both paths end in showResults, which refills the list the adapter already holds, so the
 * adapter needs only a notify.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.adapter.CommonContactAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds people to add as friends: the keyword is looked up in the enterprise contacts (on the
 * server in online mode, in the local contacts otherwise). A person found opens the card of a
 * friend search, which offers "add friend".
 */
public class SearchMyFriendActivity extends BaseActivity {

	/**
	 * Only the first page is asked for: offset 0, at most 20 people.
	 */
	private static final int PAGE_SIZE = 20;

	private EditText searchInput;
	private ListView resultList;
	private TextView emptyText;
	private CommonContactAdapter adapter;
	/**
	 * The adapter holds this same list, so showResults changes it in place and then notifies.
	 */
	private ArrayList<EnterDetailInfo> results = new ArrayList<EnterDetailInfo>();

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_search_my_friend);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.contact_friend_add));
		searchInput = (EditText) findViewById(R.id.search_my_friend_input);
		resultList = (ListView) findViewById(R.id.search_my_friend_list);
		emptyText = (TextView) findViewById(R.id.search_my_friend_empty);
		adapter = new CommonContactAdapter(this);
		adapter.setContactData(results);
		resultList.setAdapter(adapter);
		findViewById(R.id.search_my_friend_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The card gets the whole person serialized as well as the id and photo as
				// separate extras, with both friend flags set to true.
				EnterDetailInfo person = adapter.getPosition(position);
				Intent intent = new Intent(SearchMyFriendActivity.this, PersonalInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("personDetailInfo", person);
				intent.putExtras(bundle);
				intent.putExtra("memberId", person.mID);
				intent.putExtra("photoUrl", person.mPhoto);
				intent.putExtra("isFriend", true);
				intent.putExtra("isfriendsearch", true);
				startActivity(intent);
			}
		});
	}

	private void search() {
		String keyword = searchInput.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			showToast(Utils.getString(R.string.contact_search_input_empty));
			return;
		}
		ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		if (GlobalConfig.mdatatypeisonline) {
			showProgressBar();
			// User id is the lower-cased account, "@" and the enterprise id; e.g. account "User1"
			// and ecid "e1" give "user1@e1".
			manager.getOnlineSearch(getmHandler(), Global.getInstance().getPersonInfo().getAccount().toLowerCase()
					+ "@" + Global.getInstance().getSettinfo().getEcid(), PAGE_SIZE, 0, keyword);
		} else {
			// Offline the lookup returns directly, so no progress bar is shown and initHandler is
			// not involved.
			showResults(manager.getSomeMemberByKeyWord(keyword, -1, 0, PAGE_SIZE));
		}
	}

	private void showResults(List<EnterDetailInfo> found) {
		// A null result, as on a search error, just empties the list and shows the empty text.
		results.clear();
		if (found != null) {
			// Compared ignoring case; when the account is null nobody is left out, and null
			// entries are always skipped.
			String me = Global.getInstance().getPersonInfo().getAccount();
			for (EnterDetailInfo person : found) {
				// The user cannot befriend themselves.
				if (person != null && (me == null || !me.equalsIgnoreCase(person.username))) {
					results.add(person);
				}
			}
		}
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initHandler(Message msg) {
		// Hidden for every message, including ones that are neither search result.
		hideProgressBar();
		if (msg.what == Constants.ONLINE_SEARCH_OK) {
			// A success whose payload is not a List is shown as no results.
			showResults(msg.obj instanceof List ? (List<EnterDetailInfo>) msg.obj : null);
		} else if (msg.what == Constants.ONLINE_SEARCH_ERROR) {
			showResults(null);
			// The error text is shown only when the message carries one.
			if (msg.obj instanceof String) {
				showToast((String) msg.obj);
			}
		}
	}
}
