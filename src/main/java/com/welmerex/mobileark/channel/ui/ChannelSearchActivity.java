/*
 * Searches channels from a text box, in a mode chosen by the onlyAttended extra. When the extra is
 * true, onCreate fetches the followed list into attended, and search filters it locally. Otherwise
 * search sends a QueryChannelEvent, and initHandler shows the QueryChannelRsp. Either way
 * showResult fills the adapter, and a tap opens ContentListActivity for that channel.
 */
package com.welmerex.mobileark.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.channel.adapter.ChannelSearchListAdapter;
import com.welmerex.mobileark.channel.http.GetChannelListEvent;
import com.welmerex.mobileark.channel.http.GetChannelListRsp;
import com.welmerex.mobileark.channel.http.QueryChannelEvent;
import com.welmerex.mobileark.channel.http.QueryChannelRsp;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 搜索订阅号。extra "onlyAttended" 为 true 时只在已关注的频道中按名称、简拼筛选；否则向频道网关
 * 查询输入的频道。点按结果打开该频道的内容列表。
 */
public class ChannelSearchActivity extends BaseActivity {

	private EditText searchEdit;
	private ListView listView;
	private TextView emptyView;
	private ChannelSearchListAdapter adapter;
	private boolean onlyAttended;
	/**
	 * Stays null until a successful GetChannelListRsp arrives; a local search before then finds
	 * nothing.
	 */
	private ArrayList<CMSChannelInfo> attended;

	public static void actionStart(Activity activity, int requestCode, boolean onlyAttended) {
		Intent intent = new Intent(activity, ChannelSearchActivity.class);
		intent.putExtra("onlyAttended", onlyAttended);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onlyAttended = getIntent().getBooleanExtra("onlyAttended", false);
		showLeftBtnLayout();
		setTitle(R.string.channel_search_title);
		adapter = new ChannelSearchListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CMSChannelInfo info = (CMSChannelInfo) adapter.getItem(position);
				if (info == null) {
					return;
				}
				Intent it = new Intent(ChannelSearchActivity.this, ContentListActivity.class);
				it.putExtra("channelcode", info.channelCode);
				it.putExtra("channelname", info.channelName);
				it.putExtra("channelhead", info.logoUrl);
				// In local mode every result comes from the followed list, so isAttended is true;
				// otherwise it is true only when isAttention is exactly "1".
				it.putExtra("isAttended", onlyAttended || "1".equals(info.isAttention));
				startActivity(it);
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; returning false leaves other editor actions
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		// The followed list is fetched once, and only in local mode, without a progress bar, so
		// the user can type meanwhile.
		if (onlyAttended) {
			sendHttpMsg(new GetChannelListEvent(), new GetChannelListRsp());
		}
	}

	private void search() {
		// The input is trimmed, so input of only spaces counts as empty: it gets a toast and
		// nothing is searched.
		String key = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			showToast(R.string.mobark_search_notnull_text);
			return;
		}
		adapter.setUserInput(key);
		if (onlyAttended) {
			ArrayList<CMSChannelInfo> result = new ArrayList<CMSChannelInfo>();
			// The key and both fields are lower-cased with the same default locale, so the
			// substring match ignores case; for example, "AB" matches jianpin "xabc".
			String lower = key.toLowerCase(Locale.getDefault());
			// With no followed list yet, the result is empty and the empty view shows.
			if (attended != null) {
				for (CMSChannelInfo info : attended) {
					if ((info.channelName != null && info.channelName.toLowerCase(Locale.getDefault()).contains(lower))
							|| (info.jianpin != null && info.jianpin.toLowerCase(Locale.getDefault()).contains(lower))) {
						result.add(info);
					}
				}
			}
			showResult(result);
		} else {
			// Remote mode sends the trimmed key to the gateway; the result arrives in initHandler.
			showProgressBar();
			sendHttpMsg(new QueryChannelEvent(key), new QueryChannelRsp());
		}
	}

	private void showResult(ArrayList<CMSChannelInfo> list) {
		ArrayList<CMSChannelInfo> data = list == null ? new ArrayList<CMSChannelInfo>() : list;
		adapter.setData(data);
		emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initHandler(Message msg) {
		if (msg.obj instanceof QueryChannelRsp) {
			hideProgressBar();
			QueryChannelRsp rsp = (QueryChannelRsp) msg.obj;
			// A failed query shows an empty list with no toast.
			showResult(rsp.isOK() ? rsp.getChannelList() : null);
		} else if (msg.obj instanceof GetChannelListRsp) {
			GetChannelListRsp rsp = (GetChannelListRsp) msg.obj;
			// A failed fetch leaves attended as it was.
			if (rsp.isOK()) {
				attended = rsp.getList();
			}
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_channel_search);
		searchEdit = (EditText) findViewById(R.id.channel_search_edit);
		listView = (ListView) findViewById(R.id.channel_list_view);
		emptyView = (TextView) findViewById(R.id.channel_list_empty);
		Button button = (Button) findViewById(R.id.channel_search_button);
		// The button and the keyboard's search action both run the same search.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}
}
