/*
 * Shows the installed apps as a list mixing header items and AppDataInfo rows, taken from
 * AppManager.getGroupInstalledApp. Headers show as their String.valueOf. The constructor registers
 * an observer with AppManager. Every change it reports rebuilds the list through
 * notifyDataSetChanged, until onDetach removes the observer. Each app row has an icon, name,
 * version and size, a rating and one action button. The button's colour and action follow
 * hasUpdateVersion first, then waitInstall, and otherwise offer removal. Tapping the row opens
 * AppDetailActivity.
 */
package com.welmerex.mobileark.ui.adapter.app;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.mobileark.ui.widget.HoloCircularProgressBar;
import com.welmerex.mobileark.ui.widget.RoundImageView;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The store's installed tab: the apps with an update (or waiting to be installed) under one
 * header, the other installed apps under a second, as AppManager.getGroupInstalledApp groups them.
 * An update goes through the host's check (AppStoreActivity.CHECKAPP_MSGNO on the given handler),
 * which offers the new version; a waiting Android app is installed; the others can be removed.
 */
public class AppInstalledAdapter extends AppBaseAdapter {

	/**
	 * Values returned by getItemViewType must lie between 0 and getViewTypeCount() - 1.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_APP = 1;

	private final Context mContext;
	private final Handler mHandler;
	private final LayoutInflater inflater;
	private final AppManager mWidgetManager;
	private final MyAppDataObserver mAppObserver;
	/**
	 * Holds headers and AppDataInfo items mixed, in the order they are shown.
	 */
	private ArrayList<Object> mItems;

	public AppInstalledAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		inflater = LayoutInflater.from(context);
		mWidgetManager = AppManager.getInstance();
		mItems = mWidgetManager.getGroupInstalledApp();
		mAppObserver = new MyAppDataObserver();
		// Registered here and removed only in onDetach.
		mWidgetManager.addObserver(mAppObserver);
	}

	@Override
	public void notifyDataSetChanged() {
		// The grouping depends on the update flags of the installed apps, so it is built again.
		mItems = mWidgetManager.getGroupInstalledApp();
		// The base class then tells the list to redraw from the rebuilt items.
		super.notifyDataSetChanged();
	}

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
	public int getViewTypeCount() {
		// Two types make the ListView recycle header and app views apart, so a convertView always
		// has the layout its row needs.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any item that is not an AppDataInfo is a header.
		return mItems.get(position) instanceof AppDataInfo ? TYPE_APP : TYPE_HEADER;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be tapped or selected.
		return getItemViewType(position) == TYPE_APP;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = mItems.get(position);
		if (!(item instanceof AppDataInfo)) {
			View header = convertView != null ? convertView
					: inflater.inflate(R.layout.mobark_item_app_group, parent, false);
			((TextView) header.findViewById(R.id.app_group_name)).setText(String.valueOf(item));
			return header;
		}
		View view = convertView != null ? convertView : inflater.inflate(R.layout.mobark_item_applist, parent, false);
		final AppDataInfo app = (AppDataInfo) item;
		ImageView logo = (ImageView) view.findViewById(R.id.mobark_app_logo);
		TextView name = (TextView) view.findViewById(R.id.mobark_app_name);
		TextView size = (TextView) view.findViewById(R.id.mobark_app_size);
		RatingBar star = (RatingBar) view.findViewById(R.id.mobark_app_star);
		RoundImageView border = (RoundImageView) view.findViewById(R.id.mobark_app_btnborder);
		View btnLayout = view.findViewById(R.id.mobark_app_btnlayout);
		ImageView btn = (ImageView) view.findViewById(R.id.mobark_app_btn);
		TextView state = (TextView) view.findViewById(R.id.mobark_app_state);
		HoloCircularProgressBar progress = (HoloCircularProgressBar) view.findViewById(R.id.mobark_app_progress);

		// The icon comes from the server artwork URL first, then from the local icon file if it
		// exists, and otherwise is the default. A failed load also falls back to the default.
		if (StringUtils.isNotEmpty(app.artworkurl)) {
			Glide.with(mContext).load(Global.getInstance().getImageUrl(app.artworkurl))
					.error(R.drawable.mobark_work_app_default).into(logo);
		} else if (StringUtils.isNotEmpty(app.icon_) && new File(app.icon_).exists()) {
			Glide.with(mContext).load(new File(app.icon_)).error(R.drawable.mobark_work_app_default).into(logo);
		} else {
			logo.setImageResource(R.drawable.mobark_work_app_default);
		}
		name.setText(app.name_);
		String version = StringUtils.isNotEmpty(app.version_) ? "V" + app.version_ : "";
		String sizeText = StringUtils.isNotEmpty(app.appSizeDescription_) ? app.appSizeDescription_ : "";
		// Example: version "1.2" and size "3MB" give "V1.2  |  3MB". Only one of them gives that
		// one alone, and neither gives "".
		size.setText(version.length() > 0 && sizeText.length() > 0 ? version + "  |  " + sizeText : version + sizeText);
		// 0 is passed as the default value for the rating.
		star.setProgress(Utils.parseToInt(app.starnumber, 0));
		// Reset on every bind so a recycled row shows no progress ring and does show its border.
		progress.setVisibility(View.GONE);
		border.setVisibility(View.VISIBLE);

		// The update flag is checked before waitInstall, so an app with both flags offers the
		// update.
		if (app.hasUpdateVersion) {
			state.setText(R.string.app_update);
			btn.setImageResource(R.drawable.mobark_work_update);
			border.setOutsideColor(mContext.getResources().getColor(R.color.m_app_update));
			btnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The app travels as the message's object to the host's handler, which runs
					// the check.
					mHandler.obtainMessage(AppStoreActivity.CHECKAPP_MSGNO, app).sendToTarget();
				}
			});
		} else if (app.waitInstall) {
			state.setText(R.string.app_install);
			btn.setImageResource(R.drawable.mobark_work_install);
			border.setOutsideColor(mContext.getResources().getColor(R.color.m_app_install));
			btnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.installAndroidApp(app.appid_, app.apptype, mContext);
				}
			});
		} else {
			state.setText(R.string.app_uninstall);
			btn.setImageResource(R.drawable.mobark_work_unload);
			border.setOutsideColor(mContext.getResources().getColor(R.color.m_app_uninstall));
			btnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.uninstallApp(mContext, app, AppInstalledAdapter.this, true);
				}
			});
		}
		// Set again on every bind so a recycled row opens the app it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AppDetailActivity.class);
				// The app goes in as an intent extra, which requires AppDataInfo to be
				// Serializable or Parcelable.
				intent.putExtra("app", app);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onDetach() {
		// Views still showing the adapter are first told its data is invalid. Then AppManager
		// stops reporting to it.
		super.onDetach();
		mWidgetManager.removelObserver(mAppObserver);
	}

	/**
	 * Installing, updating or removing an app changes AppManager's lists: the rows follow.
	 */
	private class MyAppDataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Runs the overridden notifyDataSetChanged, which regroups the apps before the redraw.
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			// Passes AppManager's invalidation on to the views showing this adapter.
			notifyDataSetInvalidated();
		}
	}
}
