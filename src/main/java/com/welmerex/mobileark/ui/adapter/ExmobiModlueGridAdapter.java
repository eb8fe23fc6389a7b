package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.biz.app.ModuleUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mplus.R;
import com.welmerex.util.FileUtils;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;

/**
 * Grid of the app modules the user put on the workbench (ModuleUtil.getSelectedModule), each with
 * its picture, name and count of new messages, followed by an add cell while there is room for
 * more (AppConstant.getModuleMaxNum). One cell at a time can show its delete icon (edit state).
 */
public class ExmobiModlueGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater inflater;
	private ArrayList<Module> modules = new ArrayList<Module>();
	private int mShowPosition = -1;
	/** The hosting workbench fragment, whose done button shows while a delete icon does. */
	private Fragment hf;

	public ExmobiModlueGridAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		loadModules();
	}

	public void setHf(Fragment hf) {
		this.hf = hf;
	}

	private void loadModules() {
		ArrayList<Module> selected = ModuleUtil.getSelectedModule(mContext);
		modules = selected != null ? selected : new ArrayList<Module>();
	}

	@Override
	public void notifyDataSetChanged() {
		// The selection lives in the database; it is read again on every refresh.
		loadModules();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = modules.size();
		return size < AppConstant.getModuleMaxNum(mContext) ? size + 1 : size;
	}

	/**
	 * The module at position; null for the add cell.
	 */
	@Override
	public Module getItem(int position) {
		return position < modules.size() ? modules.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.mobark_item_modulegrid, parent, false);
		ImageView logo = (ImageView) view.findViewById(R.id.module_grid_item_logo);
		TextView name = (TextView) view.findViewById(R.id.module_grid_item_name);
		TextView num = (TextView) view.findViewById(R.id.module_grid_item_num);
		View delete = view.findViewById(R.id.module_grid_item_delete);

		Module module = getItem(position);
		if (module == null) {
			logo.setImageResource(R.drawable.mobark_work_app_add);
			name.setText(R.string.app_add);
			num.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			return view;
		}
		String img = ModuleUtil.getAppModlueImgByAppId(mContext, module.getAppid(), module.getAppType(),
				module.getModuleimg());
		Drawable drawable = img != null ? FileUtils.getDrawable(img, mContext) : null;
		if (drawable != null) {
			logo.setImageDrawable(drawable);
		} else {
			logo.setImageResource(R.drawable.mobark_work_app_default);
		}
		name.setText(module.getModulename());
		String msgNum = ExmobiUtil.getModuleMsgNum(module);
		if (StringUtils.isNotEmpty(msgNum) && !"0".equals(msgNum)) {
			num.setText(msgNum);
			num.setVisibility(View.VISIBLE);
		} else {
			num.setVisibility(View.GONE);
		}
		delete.setVisibility(position == mShowPosition ? View.VISIBLE : View.GONE);
		return view;
	}

	/**
	 * Marks the cell that shows its delete icon (-1: none) without redrawing.
	 */
	public void setShowItemDelIcon(int showPosition) {
		mShowPosition = showPosition;
		showDoneButton(showPosition != -1);
	}

	/**
	 * Marks the cell that shows its delete icon (-1: none) and redraws when notify is set.
	 */
	public void setShowItemDelIcon(int showPosition, boolean notify) {
		setShowItemDelIcon(showPosition);
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public int getmShowPosition() {
		return mShowPosition;
	}

	/**
	 * Whether a cell shows its delete icon.
	 */
	public boolean survivePosition() {
		return mShowPosition != -1;
	}

	/**
	 * In the edit state the host's title bar shows the done button in place of search and store;
	 * the host's done action puts them back.
	 */
	private void showDoneButton(boolean edit) {
		if (hf == null || hf.getView() == null || !edit) {
			return;
		}
		View root = hf.getView();
		ImageView done = (ImageView) root.findViewById(R.id.mobark_img_third);
		if (done != null) {
			done.setImageResource(R.drawable.mobark_commentyes_selector);
			done.setVisibility(View.VISIBLE);
		}
		View first = root.findViewById(R.id.mobark_img_first);
		View second = root.findViewById(R.id.mobark_img_second);
		if (first != null) {
			first.setVisibility(View.GONE);
		}
		if (second != null) {
			second.setVisibility(View.GONE);
		}
	}
}
