/*
 * Shows a full-screen advertisement picture and, when the user taps it, sends an advertisement
 * request and then either downloads or checks the app linked to that picture. The picture name,
 * app id, app type and scheme come from the launching intent, and the picture is read from a saved
 * PNG. After the request answers, the handler matches the app id against the JSON list stored
 * under "advertisementapplist". If the app is not known locally it is downloaded; otherwise it is
 * checked and the picture name is recorded through SavedList. The handler is built first in
 * onCreate, so it exists before any click can send it a message.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.SavedList;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.GetAdvertisementEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.AdvertisementShowRsp;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mplus.R;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementPage extends Activity {

	private Context context;

	private ImageView exitAdvertisement;
	private LinearLayout jumpAdvertisement;
	private ImageView showAdvertisement;

	private Handler handler;

	private String CurrentPicname;

	private String scheme = "";
	private AppDataInfo CurrentappInfo;
	private String Currentappid;
	private String Currentapptype;
	/**
	 * Rebuilt from the stored JSON each time the handler runs.
	 */
	public ArrayList<CheckAppInfoRsp> allneedapplist = new ArrayList<CheckAppInfoRsp>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// Called once the advertisement request returns: downloads the app if missing, otherwise checks it
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// A null result means the app is not known locally, which selects the download
				// branch below.
				CurrentappInfo = AppManager.getInstance().getApp(Currentappid,
						Currentapptype);

				// Default used when no stored entry matches Currentappid, so convert and the check
				// still receive an object.
				CheckAppInfoRsp checkrsp = new CheckAppInfoRsp(0);
				String advertisementapplist = SharedPreferencesHelper
						.getInstance(AdvertisementPage.this).getString(
								"advertisementapplist", "");
				try {
					// If the stored value is not a JSON array, the constructor throws before
					// clear(). The list then keeps its earlier contents and checkrsp stays the
					// default.
					JSONArray appinfos = new JSONArray(advertisementapplist);
					allneedapplist.clear();
					for (int i = 0; i < appinfos.length(); i++) {
						JSONObject soloAppJsonObj = appinfos.getJSONObject(i);
						CheckAppInfoRsp temp = parseAppInfoRsp(soloAppJsonObj);
						allneedapplist.add(temp);
						// optString never returns null, so equals is called on a non-null value.
						// If several entries share the id, the last one wins.
						if (temp.appid.equals(Currentappid)) {
							checkrsp = temp;
							// The scheme from the intent replaces the one read from storage.
							checkrsp.scheme = scheme;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (CurrentappInfo == null) {
					CurrentappInfo = new AppDataInfo();
					CurrentappInfo.appid_ = Currentappid;

					// Fills the new AppDataInfo from the matched entry before the download starts.
					checkrsp.convert(CurrentappInfo);
					AppBiz.doDownloadApp(context, CurrentappInfo, true, false,
							true, true);

					MobileArkUAAAgent.getInstance(Global.getInstance().getContext())
							.onEvent("MP_APP_INSTALL",
									UAANickNames.MP_APP_INSTALL,
									getClass().getSimpleName());

				} else {
					checkrsp.setResultcode("0");
					AppBiz.doCheckAppBiz(context, checkrsp, CurrentappInfo);
					// In the handler, only this branch records the picture name; the download
					// branch does not.
					SavedList.addSavedAdlist(Global.getInstance().getContext(),
							CurrentPicname);
				}

			}
		};

		Intent intent = getIntent();
		CurrentPicname = intent.getStringExtra("picname");
		Currentappid = intent.getStringExtra("appid");
		Currentapptype = intent.getStringExtra("apptype");
		scheme = intent.getStringExtra("scheme");

		setContentView(R.layout.activity_advertisement_view_page);
		exitAdvertisement = (ImageView) findViewById(R.id.exit_advertisement);
		jumpAdvertisement = (LinearLayout) findViewById(R.id.jump_advertisement_detail);
		showAdvertisement = (ImageView) findViewById(R.id.advertisement_show_image);

		// For a picname "a1" the path becomes the directory, then "/", then "a1.png".
		StringBuilder fileSaveUrl = new StringBuilder();
		fileSaveUrl.append(Utils.getSysDirectory("advertisement_img_files")).append("/")
				.append(CurrentPicname).append(".png");
		// If the file is missing or unreadable, the exception is printed and the image view stays
		// empty.
		try {
			FileInputStream fs = new FileInputStream(fileSaveUrl + "");
			Bitmap bitmap = BitmapFactory.decodeStream(fs);
			fs.close();
			showAdvertisement.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		exitAdvertisement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvertisementPage.this.finish();
				// Closing the page records the picture name, just as a completed check does.
				SavedList.addSavedAdlist(Global.getInstance().getContext(),
						CurrentPicname);
			}
		});
		showAdvertisement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvertisementCheck();
			}
		});
		jumpAdvertisement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvertisementCheck();
			}
		});

	}

	/**
	 * Only the arrival of the response matters here: the result flag and the rsp fields are not
	 * read, and message 0 just triggers the handler.
	 */
	private void AdvertisementCheck() {

		GetAdvertisementEvent req = new GetAdvertisementEvent();
		AdvertisementShowRsp rsp = new AdvertisementShowRsp();
		LightHttpClient httpClient = new LightHttpClient();
		httpClient.sendHttpMsg(req, rsp, new LightHttpClient.HttpClientListener() {
			@Override
			public void onReceiveRsp(boolean result) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both values removes the enter and exit animation of this transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Absent keys become "" via optString or 0 via optInt. The JSON keys "appversion" and
	 * "appname" map to latestversion and applicationName.
	 */
	private CheckAppInfoRsp parseAppInfoRsp(JSONObject json) {
		CheckAppInfoRsp result = new CheckAppInfoRsp(0);
		result.latestversion = json.optString("appversion");
		result.downloadurl = json.optString("downloadurl");
		result.updatescription = json
				.optString("updatescription");
		result.updateflag = json.optString("updateflag");
		result.filesize = json.optInt("filesize");
		result.scheme = json.optString("scheme");
		result.appid = json.optString("appid");
		result.apptype = json.optString("apptype");
		result.applicationName = json.optString("appname");
		result.artworkurl = json.optString("artworkurl");

		result.isdiffupgrade = json
				.optInt("isdiffupgrade");
		result.difffilesize = json
				.optString("difffilesize");
		result.enginetype = json.optString("enginetype");
		result.orientation = json.optString("orientation");
		result.setResultcode(json.optString("resultcode"));
		result.setResultmessage(json.optString("resultmessage"));
		result.updateflag = json.optString("updateflag");


		return result;
	}
}
