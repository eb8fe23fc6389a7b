/*
 * Lists every module of the installed apps and ticks those stored as selected, both read through
 * ModuleUtil into two lists that the activity and the inner adapter share. A tap calls toggle,
 * which deletes or inserts the module in ExmobiDB under the current account and ecid. It then
 * reloads both lists from storage and broadcasts so the workbench rebuilds its grid. loadModules
 * uses mAdapter and mEmpty, which only findAllButton assigns, so that method must run before
 * onCreate calls loadModules.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.biz.app.ModuleUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.FileUtils;

import java.util.ArrayList;

/**
 * Chooses which app modules show on the workbench: every module of the installed apps, ticked
 * when it is on the workbench. Ticking adds it (up to AppConstant.getModuleMaxNum), unticking
 * removes it; the workbench is told to refresh its module grid.
 */
public class ExmobiModuleSetActivity extends BaseActivity {

	private ListView mList;
	private View mEmpty;
	/**
	 * Rows of the list in this order, so a row position indexes this list directly.
	 */
	private final ArrayList<Module> mModules = new ArrayList<Module>();
	/**
	 * Modules currently stored for the workbench; checked by field values through indexOfSelected,
	 * not by reference.
	 */
	private final ArrayList<Module> mSelected = new ArrayList<Module>();
	private ModuleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_module_set);
		// Needs mAdapter and mEmpty already set by findAllButton.
		loadModules();
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_moduleset);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		mList = (ListView) findViewById(R.id.moduleset_list);
		mEmpty = findViewById(R.id.moduleset_empty);
		mAdapter = new ModuleAdapter();
		mList.setAdapter(mAdapter);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mModules, as the adapter's rows do.
				toggle(mModules.get(position));
			}
		});
	}

	/**
	 * Reloaded after every change, so the checkboxes always reflect what is stored rather than
	 * local edits.
	 */
	private void loadModules() {
		mModules.clear();
		mModules.addAll(ModuleUtil.getAppModules(this));
		mSelected.clear();
		mSelected.addAll(ModuleUtil.getSelectedModule(this));
		mAdapter.notifyDataSetChanged();
		mEmpty.setVisibility(mModules.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns the index of the first selected module with equal app id, app type and module name,
	 * or -1 when none matches.
	 */
	private int indexOfSelected(Module module) {
		for (int i = 0; i < mSelected.size(); i++) {
			Module m = mSelected.get(i);
			if (same(m.getAppid(), module.getAppid()) && same(m.getAppType(), module.getAppType())
					&& same(m.getModulename(), module.getModulename())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Equality that accepts nulls: same(null, null) is true, and same(null, "a") is false.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private void toggle(Module module) {
		// The account and ecid scope the stored selection to the current user and enterprise.
		String account = Global.getInstance().getPersonInfo().getAccount();
		String ecid = Global.getInstance().getSettinfo().getEcid();
		int index = indexOfSelected(module);
		if (index >= 0) {
			// Deletes the stored entry found in mSelected, not the tapped list object.
			ExmobiDB.getInstance().deleteModule(account, ecid, mSelected.get(index));
		} else {
			int max = AppConstant.getModuleMaxNum(this);
			// With a maximum of 8 and 8 already selected, a ninth tap only shows the limit and
			// stores nothing.
			if (mSelected.size() >= max) {
				showToast(getString(R.string.app_module_max, max));
				return;
			}
			// Added at the end of the workbench's order.
			module.setmIndex(String.valueOf(mSelected.size()));
			// With three selected, the new module is stored with index "3".
			ExmobiDB.getInstance().insertModule(account, ecid, module, true);
		}
		// Reload comes before the broadcast, so this screen and the workbench both work from the
		// updated storage.
		loadModules();
		AppUtils.sendUpdateModulesBroadcost(this);
	}

	@Override
	public void initHandler(Message msg) {
	}

	private class ModuleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mModules.size();
		}

		@Override
		public Module getItem(int position) {
			return mModules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, so every field below is set on each call to keep no values
			// from another module.
			View view = convertView != null ? convertView
					: LayoutInflater.from(ExmobiModuleSetActivity.this).inflate(R.layout.mobark_item_moduleset, parent, false);
			Module module = getItem(position);
			ImageView logo = (ImageView) view.findViewById(R.id.moduleset_item_logo);
			String img = ModuleUtil.getAppModlueImgByAppId(ExmobiModuleSetActivity.this, module.getAppid(),
					module.getAppType(), module.getModuleimg());
			// When there is no image path, or the file gives no drawable, the default app icon is
			// used.
			Drawable drawable = img != null ? FileUtils.getDrawable(img, ExmobiModuleSetActivity.this) : null;
			if (drawable != null) {
				logo.setImageDrawable(drawable);
			} else {
				logo.setImageResource(R.drawable.mobark_work_app_default);
			}
			((TextView) view.findViewById(R.id.moduleset_item_name)).setText(module.getModulename());
			((CheckBox) view.findViewById(R.id.moduleset_item_check)).setChecked(indexOfSelected(module) >= 0);
			// The check state is worked out from mSelected on each call, by a linear scan.
			return view;
		}
	}
}
