package com.welmerex.mobileark.ui.activity.mcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welmerex.mobileark.localability.SpriteBridgeAbilities;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mplus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks cloud documents ("type", usually the personal ones) to send or attach: the documents are
 * ticked in the folder browser and the done button returns them as "objs" (an ArrayList of
 * DocumentList) with RESULT_OK. Documents passed in "objs" start ticked. Started by the sprite
 * bridge (CALL_BY_SPRITE), the choice goes to the bridge's callback CALLBACK_ID instead. Leaving
 * without done returns RESULT_CANCELED.
 */
public class IMTOEnterpriseDocActivity extends EnterpriseDocActivity {

	private final ArrayList<DocumentList> mSelected = new ArrayList<DocumentList>();

	/**
	 * Opens the picker for activity's request code; from names the caller ("work_circle") and
	 * selected are the documents already chosen there.
	 */
	public static void actionStartForResult(Activity activity, String type, String from, int requestCode,
			List<DocumentList> selected) {
		Intent intent = new Intent(activity, IMTOEnterpriseDocActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("from", from);
		if (selected != null) {
			intent.putExtra("objs", new ArrayList<DocumentList>(selected));
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Serializable objs = getIntent().getSerializableExtra("objs");
		if (objs instanceof ArrayList) {
			for (Object obj : (ArrayList<?>) objs) {
				if (obj instanceof DocumentList) {
					mSelected.add((DocumentList) obj);
				}
			}
		}
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		showRightTxt(getString(R.string.doc_select_done));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
	}

	@Override
	protected boolean isPicker() {
		return true;
	}

	@Override
	protected boolean isSelected(DocumentList doc) {
		return indexOf(doc) >= 0;
	}

	private int indexOf(DocumentList doc) {
		for (int i = 0; i < mSelected.size(); i++) {
			String id = mSelected.get(i).getDocumentid();
			if (id != null && id.equals(doc.getDocumentid())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDocumentClick(DocumentList doc) {
		int index = indexOf(doc);
		if (index >= 0) {
			mSelected.remove(index);
		} else {
			mSelected.add(doc);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void done() {
		ArrayList<Object> objs = new ArrayList<Object>(mSelected);
		if (getIntent().getBooleanExtra(SpriteBridgeAbilities.CALL_BY_SPRITE, false)) {
			SpriteBridgeAbilities.callback.onFinish(true, SpriteBridgeAbilities.TASK_SELECTDOCS,
					getIntent().getIntExtra(SpriteBridgeAbilities.CALLBACK_ID, -1), objs);
		} else {
			Intent data = new Intent();
			data.putExtra("objs", objs);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
