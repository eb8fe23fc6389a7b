/*
 * Searches collected messages on the server by keyword and lists the results, loading further
 * pages as the list reaches its end. A keyboard search fetches from offset 0 and replaces the
 * list; loadMore fetches from offset count and appends, and both share items and count.
 * showTitlePopup offers delete and forward for one item, and a detail screen returning RESULT_OK
 * with a position also triggers deletion. Deletion waits for the server's reply, then removes the
 * id from the local CollectDb and from the in-memory list.
 */
package com.welmerex.mobileark.collector.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mediaselector.util.GridSpacingItemDecoration;
import com.welmerex.mobileark.collector.adapter.MessageCollectAdapter;
import com.welmerex.mobileark.collector.db.CollectDb;
import com.welmerex.mobileark.collector.http.CollectNetManager;
import com.welmerex.mobileark.collector.http.response.CollectDelResponse;
import com.welmerex.mobileark.collector.http.response.CollectSearchResponse;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.collector.util.CollectFileManager;
import com.welmerex.mobileark.collector.util.CollectIMTransformer;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;

public class MessageCollectSearchActivity extends BaseActivity {

    /**
     * The last submitted keyword; loadMore reuses it so that later pages match the first one.
     */
    private String condition;

    /**
     * Time of the last empty-search toast, used to show that toast at most once every 2 seconds.
     */
    private long toastTimeTemp;

    private LoadingRecyclerView recyclerView;

    private EditText etSearch;
    private View vDelSearch;

    private LinearLayout no_search_result_lay;
    /**
     * 左边文字
     */
    private TextView no_search_result_text;
    /**
     * 中间文字
     */
    private TextView no_search_result_text_center;
    /**
     * 右边文字
     */
    private TextView no_search_result_text_right;

    public static void startThis(Context context) {
        Intent intent = new Intent(context, MessageCollectSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Backing list for the adapter: a successful first-page search replaces the reference, later
     * pages append to it and deletions remove from it.
     */
    private ArrayList<CollectItem> items = new ArrayList<>();

    private MessageCollectAdapter mAdapter;

    /**
     * Number of results loaded so far and the offset for the next page: a first page of 20 gives
     * 20, and a following page of 5 gives 25.
     */
    private int count = 0;
    private TitlePopup titlePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vDelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.getText().clear();
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Reacts to the search action or to an Enter key event; the key event may be null
                // when only an action id is delivered.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ViewUtil.hideKeyboard(etSearch);

                    condition = etSearch.getText().toString();
                    if (StringUtil.isNotEmpty(condition) && !"".equals(condition)) {
                        showProgressBar();

                        CollectNetManager.doSearchCollect(condition, 0, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);

                                CollectSearchResponse response = (CollectSearchResponse) msg.obj;
                                // On failure items keeps its previous contents, so the old results
                                // stay on screen under the new adapter.
                                if (response.isOk()) {
                                    items = response.getCollectList();
                                }

                                // A new adapter is built because items may now be a different list
                                // object and the keyword handed to the adapter has changed.
                                mAdapter = new MessageCollectAdapter(MessageCollectSearchActivity.this, condition, items);
                                recyclerView.setAdapter(mAdapter);
                                hideProgressBar();
                                // An empty result shows a three-part message with the keyword in
                                // the middle.
                                if (items.size() == 0) {
                                    no_search_result_lay.setVisibility(View.VISIBLE);
                                    no_search_result_text.setText(R.string.contact_search_not_result);
                                    no_search_result_text_center.setText(condition);
                                    no_search_result_text_right.setText(R.string.contact_search_not_result_right);
                                } else {
                                    no_search_result_lay.setVisibility(View.GONE);
                                }

                                // Passes this page's size together with 20 to the list's load-more
                                // handling, and count restarts from this page.
                                int resultCount = response.getCollectList().size();
                                recyclerView.setRequestSuccess(resultCount, 20);
                                count = resultCount;
                            }
                        });


                    } else {
                        // Empty keyword: no request is sent, only a throttled hint, so a second
                        // Enter within 2000 ms shows nothing.
                        long timeTemp = System.currentTimeMillis();
                        if (timeTemp - toastTimeTemp > 2 * 1000) {
                            toastTimeTemp = timeTemp;
                            Toast.makeText(
                                    MessageCollectSearchActivity.this,
                                    getResources().getString(
                                            R.string.mobark_search_notnull_text),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so any default handling still runs.
                return false;
            }
        });

        // Starts with an empty list and a blank keyword until the first search.
        mAdapter = new MessageCollectAdapter(this, "", items);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, Utils.dp2px(15, this), false));

        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.initLoadMore();

        recyclerView.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {
            @Override
            public void Refresh() {

            }

            @Override
            public void LoadMore() {
                // Reaching the end fetches the next page; pull-to-refresh does nothing.
                loadMore();

            }
        });

        showLeftBtnLayout();
        setTitle(R.string.channal_search);

        int dip2pxW = ActivityUtil.dip2px(this, 180);
        int dip2pxH = ActivityUtil.dip2px(this, 41);
        // The popup is 180 by 41 dp, converted to pixels for this screen.
        titlePopup = new TitlePopup(this, dip2pxW, dip2pxH);
    }

    /**
     * Fetches the next page from offset count and appends it on success; the adapter is refreshed
     * either way.
     */
    private void loadMore() {

        CollectNetManager.doSearchCollect(condition, count, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                CollectSearchResponse response = (CollectSearchResponse) msg.obj;
                if (response.isOk()) {
                    items.addAll(response.getCollectList());
                }

                mAdapter.notifyDataSetChanged();

                int resultCount = response.getCollectList().size();
                recyclerView.setRequestSuccess(resultCount, 20);
                count += resultCount;
            }
        });
    }

    public void showTitlePopup(final View view, final int itemPosition) {

        // itemPosition must be a valid index into items.
        final CollectItem item = items.get(itemPosition);

        // Forward is shown for txt and loc items, and for other types only when their file exists
        // locally; otherwise it is hidden.
        if (!item.type.equals("txt") && !item.type.equals("loc")
                && CollectFileManager.getInstance(MessageCollectSearchActivity.this).getFile(item) == null) {

            titlePopup.hideBtn2();
        } else {
            titlePopup.setBtn2Text(R.string.item_message_forward);
            titlePopup.showBtn2();
        }

        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // Index 0 is delete; any other index forwards the captured item.
                if (position == 0) {
                    doDel(itemPosition);
                } else {
                    CollectIMTransformer.doReSend(MessageCollectSearchActivity.this, item);
                }

                titlePopup.dismiss();
            }
        });
        titlePopup.show(view);
    }

    private void doDel(final int position) {
        // The id is captured before the request, because the list can change while the request is
        // in flight.
        final String id = items.get(position).id;

        CollectNetManager.doDelCollect(id, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (((CollectDelResponse) msg.obj).isOk()) {
                    String[] ids = {id};
                    CollectDb.getInstance().delete(ids);

                    // Removes by id rather than by the original index, since the list may have
                    // shifted meanwhile; only the first match is removed.
                    for (int i = 0; i < items.size(); i++) {
                        if (id.equals(items.get(i).id)) {
                            items.remove(i);
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_message_collect_search);

        recyclerView = (LoadingRecyclerView) findViewById(R.id.rv_collect);

        etSearch = (EditText) findViewById(R.id.et_collect_search);
        vDelSearch = findViewById(R.id.tv_collect_search_del);
        no_search_result_lay = (LinearLayout) findViewById(R.id.no_search_result_lay);
        no_search_result_text = (TextView) findViewById(R.id.no_search_result_text);
        no_search_result_text_center = (TextView) findViewById(R.id.no_search_result_text_center);
        no_search_result_text_right = (TextView) findViewById(R.id.no_search_result_text_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The detail screen returns its launch intent, whose position extra is read here, and
            // -1 means none was set; any request code is handled the same way.
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                doDel(position);
            }
        }
    }
}
