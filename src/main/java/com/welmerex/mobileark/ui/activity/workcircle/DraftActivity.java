/*
 * Keeps one list of drafts that the activity and its adapter share. loadDrafts refills that list
 * in place from the work-group manager and notifies the adapter. Every change ends in loadDrafts:
 * a delete confirmed in the dialog, or any return from the post screen. Taps and long taps index
 * the same list by row position, so the list may only change through loadDrafts while rows are on
 * screen.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.database.WorkGroupDB;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft box: the work-circle posts saved as drafts, newest first. A tap opens the draft in
 * the post screen; a draft published from there leaves the box. A long tap deletes a draft. The
 * caller gets RESULT_OK to recount its drafts.
 */
public class DraftActivity extends BaseActivity {

	/**
	 * Request code for the post screen; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_EDIT_DRAFT = 1;

	private ListView draftList;
	private TextView emptyTV;
	/**
	 * The adapter gets this list by reference in onCreate, so it is cleared and refilled, never
	 * replaced. Assigning a new list would leave the adapter showing the old rows.
	 */
	private final List<WorkGroupArticleinfo> drafts = new ArrayList<WorkGroupArticleinfo>();
	private DraftAdapter adapter;

	/**
	 * The context must be an Activity; the result comes back under requestCode.
	 */
	public static void actionStart(Context context, int requestCode) {
		Intent intent = new Intent(context, DraftActivity.class);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_circle_draft);
		draftList = (ListView) findViewById(R.id.mobark_circle_draft_list);
		emptyTV = (TextView) findViewById(R.id.mobark_circle_draft_empty);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.circle_draft_title);
		// Set once before anything else, so the caller gets RESULT_OK however the screen is left,
		// even by the back button, and always recounts its drafts.
		setResult(RESULT_OK);
		adapter = new DraftAdapter(this, drafts);
		draftList.setAdapter(adapter);
		draftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes drafts directly, because the adapter shows that same
				// list in the same order.
				WorkGroupArticleinfo draft = drafts.get(position);
				ShowWorkCirleActivity.actionStart(DraftActivity.this, draftType(draft), REQUEST_EDIT_DRAFT, draft);
			}
		});
		draftList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(drafts.get(position));
				return true;
			}
		});
		loadDrafts();
	}

	/**
	 * Turns the draft's stored type string into the post screen's type number. A null type makes
	 * parseInt throw NumberFormatException, and so does a non-numeric one such as "abc"; both fall
	 * back to TYPE_WORD.
	 */
	private static int draftType(WorkGroupArticleinfo draft) {
		try {
			return Integer.parseInt(draft.type);
		} catch (NumberFormatException e) {
			return ShowWorkCirleActivity.TYPE_WORD;
		}
	}

	private void loadDrafts() {
		drafts.clear();
		drafts.addAll(MAWorkGroupManager.getInstance().getGroupArticleDrafinfos());
		adapter.notifyDataSetChanged();
		// The empty hint follows the list size after each reload, so deleting the last draft
		// brings the hint back.
		emptyTV.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void confirmDelete(final WorkGroupArticleinfo draft) {
		// Here the negative button deletes and the positive button only closes the dialog.
		new CustomDialog.Builder(this).setIconVisible(false).setTitle(R.string.app_update_tip)
				.setTitleInCenter(true).setMessageTxtGravity(Gravity.CENTER)
				.setMessage(R.string.circle_draft_delete)
				.setNegativeButton(R.string.work_circle_dialog_delete_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Deletes by the draft's id in the database, then reloads the whole list
						// instead of removing a single row.
						WorkGroupDB.getInstance().deleteGroupArticleDrafinfo(draft.id);
						loadDrafts();
					}
				})
				.setPositiveButton(R.string.work_circle_dialog_delete_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * The post screen returns the draft under "WorkGroupArticleinfo" once it was published; a
	 * draft saved again comes back without it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT_DRAFT) {
			if (resultCode == RESULT_OK && data != null) {
				WorkGroupArticleinfo published = (WorkGroupArticleinfo) data.getSerializableExtra("WorkGroupArticleinfo");
				// A published draft with an empty id is not deleted, but the reload below still
				// runs.
				if (published != null && !TextUtils.isEmpty(published.id)) {
					WorkGroupDB.getInstance().deleteGroupArticleDrafinfo(published.id);
				}
			}
			// Reloads after any return from the post screen, including a cancel or a draft saved
			// again, because the stored drafts may have changed there.
			loadDrafts();
		}
	}

	@Override
	public void initHandler(Message msg) {
	}

	/**
	 * Rows of drafts: the text (or long article title), the circle and when it was saved.
	 */
	static class DraftAdapter extends BaseAdapter {
		private final Context context;
		private final List<WorkGroupArticleinfo> list;

		DraftAdapter(Context context, List<WorkGroupArticleinfo> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions; the listeners in onCreate use the position argument,
			// not this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is given. The three text views are
				// looked up on every call, so a reused row has all its fields overwritten.
				convertView = LayoutInflater.from(context).inflate(R.layout.mobark_item_circle_draft, parent, false);
			}
			WorkGroupArticleinfo draft = list.get(position);
			TextView subject = (TextView) convertView.findViewById(R.id.mobark_circle_draft_subject);
			// An empty subject shows the "no text" string instead of a blank row.
			subject.setText(TextUtils.isEmpty(draft.subject) ? context.getString(R.string.circle_draft_no_text)
					: draft.subject);
			((TextView) convertView.findViewById(R.id.mobark_circle_draft_circle)).setText(draft.groupName);
			((TextView) convertView.findViewById(R.id.mobark_circle_draft_time)).setText(CircleUtils.getCircledate(draft.pt));
			return convertView;
		}
	}
}
