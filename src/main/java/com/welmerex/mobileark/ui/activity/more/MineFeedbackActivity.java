/*
 * Lists the user's feedback page by page, sends new feedback or a reply to a chosen item, shows an
 * item's conversation in a dialog and deletes items on long press. Every action shows the progress
 * bar and goes out through sendHttpMsg. initHandler receives each reply: it hides the bar, toasts
 * the server's message or a default on failure, and otherwise dispatches on msg.what. mSelected
 * ties the parts together: select sets it, send attaches its id, and tapping the reply-to label or
 * a delete clears it.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.net.event.DelProposalEvent;
import com.welmerex.mobileark.net.event.EmpProposalReportEvent;
import com.welmerex.mobileark.net.event.GetProposalEvent;
import com.welmerex.mobileark.net.event.GetProposalListEvent;
import com.welmerex.mobileark.net.obj.Porposal;
import com.welmerex.mobileark.net.obj.PorposalReport;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.GetProposalListRsp;
import com.welmerex.mobileark.net.rsp.GetProposalRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * The user's feedback to the administrators: the list of feedback sent (newest first, more pages
 * on "load more"), a box to send a new one or, after picking an item, an answer to it. A tap on an
 * item shows its conversation; a long press offers to delete it.
 */
public class MineFeedbackActivity extends BaseActivity {

	/**
	 * The list and detail responses are not given a code here, so MSG_LIST and MSG_DETAIL are the
	 * codes the switch expects those response types to carry. MSG_REPORT and MSG_DELETE are set on
	 * plain responses below.
	 */
	private static final int MSG_LIST = 1043;
	private static final int MSG_DETAIL = 1044;
	private static final int MSG_REPORT = 102;
	private static final int MSG_DELETE = 129;

	private final ArrayList<Porposal> mItems = new ArrayList<Porposal>();
	private FeedbackAdapter mAdapter;
	private EditText mInput;
	private TextView mReplyTo;
	private View mLoadMore;
	/**
	 * mPage is the last page shown and mLoadingPage the one requested. mLoadingPage is copied into
	 * mPage only when its reply succeeds, so after a failed load-more the next tap asks for the
	 * same page again.
	 */
	private int mPage = 1;
	private int mLoadingPage = 1;
	private Porposal mSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_feedback_title);
		ListView list = (ListView) findViewById(R.id.mobark_feedback_list);
		mInput = (EditText) findViewById(R.id.mobark_feedback_input);
		mReplyTo = (TextView) findViewById(R.id.mobark_feedback_reply_to);
		// The footer is inflated against the list so its layout params fit. It starts hidden and
		// is shown only when a list reply reports more pages.
		mLoadMore = getLayoutInflater().inflate(R.layout.mobark_item_feedback_more, list, false);
		list.addFooterView(mLoadMore);
		mLoadMore.setVisibility(View.GONE);
		mLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(mPage + 1);
			}
		});
		mAdapter = new FeedbackAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer sits at position mItems.size(), so taps at or past that index are
				// ignored.
				if (position < mItems.size()) {
					select(mItems.get(position));
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < mItems.size()) {
					askDelete(mItems.get(position));
				}
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
		mReplyTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label cancels the reply, so the next send creates new feedback.
				mSelected = null;
				mReplyTo.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.mobark_feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		refresh();
	}

	/**
	 * Loads the list again from its first page (also called when a feedback push arrives).
	 */
	public void refresh() {
		// A page-1 reply clears the shown items before adding its own.
		load(1);
	}

	private void load(int page) {
		GetProposalListEvent req = new GetProposalListEvent();
		req.pageIndex = page;
		// This records which page the next list reply belongs to. Only one request is tracked, so
		// a later load overwrites it.
		mLoadingPage = page;
		showProgressBar();
		sendHttpMsg(req, new GetProposalListRsp());
	}

	private void select(Porposal item) {
		mSelected = item;
		mReplyTo.setText(getString(R.string.mobark_feedback_reply_to, item.getTitle()));
		mReplyTo.setVisibility(View.VISIBLE);
		showProgressBar();
		// The reply arrives as MSG_DETAIL and opens the conversation dialog titled with mSelected.
		sendHttpMsg(new GetProposalEvent(item.getPorposalid()), new GetProposalRsp());
	}

	private void send() {
		// Blank or whitespace-only text is refused before any request goes out.
		String text = mInput.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			showToast(R.string.mobark_feedback_empty);
			return;
		}
		EmpProposalReportEvent req = new EmpProposalReportEvent();
		req.message = text;
		// With an item selected the message becomes a reply to it; otherwise porposalid stays
		// unset.
		if (mSelected != null) {
			req.porposalid = mSelected.getPorposalid();
		}
		BaseJsonResponseMsg rsp = new BaseJsonResponseMsg();
		rsp.setMsgno(MSG_REPORT);
		showProgressBar();
		sendHttpMsg(req, rsp);
	}

	private void askDelete(final Porposal item) {
		final ActionSheet sheet = new ActionSheet(this);
		sheet.setCancelButtonTitle(getString(R.string.cancel));
		// The sheet has a single delete entry at position 0, so the listener does not check the
		// position.
		sheet.addItems(0, new String[]{getString(R.string.delete)});
		sheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				BaseJsonResponseMsg rsp = new BaseJsonResponseMsg();
				rsp.setMsgno(MSG_DELETE);
				showProgressBar();
				sendHttpMsg(new DelProposalEvent(item.getPorposalid()), rsp);
			}
		});
		sheet.setCancelableOnTouchMenuOutside(true);
		sheet.showMenu();
	}

	@Override
	public void initHandler(Message msg) {
		if (!(msg.obj instanceof BaseJsonResponseMsg)) {
			return;
		}
		hideProgressBar();
		BaseJsonResponseMsg rsp = (BaseJsonResponseMsg) msg.obj;
		if (!rsp.isOK()) {
			// Example: a failed reply with an empty result message shows mobark_phone_failed.
			showToast(TextUtils.isEmpty(rsp.getResultmessage())
					? getString(R.string.mobark_phone_failed) : rsp.getResultmessage());
			return;
		}
		switch (msg.what) {
			case MSG_LIST:
				GetProposalListRsp list = (GetProposalListRsp) rsp;
				// Page 1 replaces the list and later pages append. Example: with 10 items shown, a
				// page-2 reply of 10 more leaves 20.
				mPage = mLoadingPage;
				if (mPage == 1) {
					mItems.clear();
				}
				mItems.addAll(list.getPorposals());
				mLoadMore.setVisibility(list.isHasMore() ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_DETAIL:
				showConversation(((GetProposalRsp) rsp).getPorposals());
				break;
			case MSG_REPORT:
				mInput.setText("");
				showToast(R.string.mobark_feedback_sent);
				// Reloads from page 1 so the sent feedback appears. mSelected stays set, so a
				// further send still replies to the same item.
				refresh();
				break;
			case MSG_DELETE:
				// The deleted item may be the selected one, so the reply target is dropped before
				// reloading.
				mSelected = null;
				mReplyTo.setVisibility(View.GONE);
				refresh();
				break;
			default:
				break;
		}
	}

	private void showConversation(ArrayList<PorposalReport> reports) {
		// Each report becomes a line of name and time followed by its message, with a blank line
		// between reports. An empty list shows the no-reply text instead.
		StringBuilder sb = new StringBuilder();
		for (PorposalReport report : reports) {
			if (sb.length() > 0) {
				sb.append("\n\n");
			}
			sb.append(report.getName()).append("  ").append(report.getReporttime()).append('\n')
					.append(report.getMessage());
		}
		new CustomDialog.Builder(this)
				.setIconVisible(false)
				.setTitle(mSelected != null ? mSelected.getTitle() : getString(R.string.mobark_feedback_title))
				.setMessage(sb.length() > 0 ? sb.toString() : getString(R.string.mobark_feedback_no_reply))
				.setNegativeButton(R.string.item_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_feedback);
	}

	/**
	 * Adapter over mItems that uses positions as ids. A recycled row has every field set again,
	 * including the new-marker visibility, so no old state shows through.
	 */
	private class FeedbackAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(MineFeedbackActivity.this).inflate(R.layout.mobark_item_feedback, parent, false);
			Porposal item = mItems.get(position);
			((TextView) view.findViewById(R.id.mobark_feedback_item_title)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.mobark_feedback_item_time)).setText(item.getReporttime());
			view.findViewById(R.id.mobark_feedback_item_new).setVisibility(item.isHasNew() ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
