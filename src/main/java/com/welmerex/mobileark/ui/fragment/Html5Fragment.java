/*
 * Hosts a web page in a WebView and lets the page use native features. The page calls the
 * @JavascriptInterface methods on the object registered as NativeObj, mostly through nativeCall.
 * Results go back to the page as Bridge.callJS(id, status, json) scripts, built by
 * callbackSuccess, callbackFail and callbackCancel. Bridge calls that change views post message
 * codes, which initHandler then handles. Most features are forwarded to JsBridgeAbilities, whose
 * listener switches to the UI thread before it answers. A page can be a remote URL, raw HTML
 * markup, or a local package that is fetched as a zip, unpacked under SAVE_PATH and opened from
 * its config.xml. After each page finishes, mJsFlag is recomputed from the page's host, mplus.js
 * is injected and page events are dispatched. Every @JavascriptInterface method returns early
 * while mJsFlag is false.
 */
package com.welmerex.mobileark.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.mobiark.mdm.util.XmlNode;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.localability.JsBridgeAbilities;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.model.ShareInfo;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.mobileark.ui.activity.BaseMainActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.adapter.ShareAdapter;
import com.welmerex.mobileark.ui.widget.ShareDialog;
import com.welmerex.mobileark.ui.widget.ShareLinearLayout;
import com.welmerex.mobileark.ui.widget.SharePopupWindow;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.welmerex.util.ZipUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * 承载html5页面的fragment，页面桥接js使用assets下的mplus.js
 */
public class Html5Fragment extends BaseFragment {
	private static final String TAG = Html5Fragment.class.getSimpleName();

	/**
	 * Message codes that initHandler switches on. Bridge methods post them instead of changing
	 * views directly, so the header, button and WebView changes all happen inside initHandler. The
	 * values only need to differ from one another and from the reply codes 1010 and 1028 that
	 * initHandler also handles.
	 */
	private static final int HIDE_HEADER = 101;
	private static final int UN_HIDE_HEADER = 102;
	private static final int OPEN_APP = 103;
	private static final int DOWNLOAD_SUCCESS = 104;
	private static final int UNZIP_FINISH = 105;
	private static final int DOWNLOAD_FAILED = 106;
	/**
	 * The show/hide pairs share one range so each pair differs by one. HIDE_BACK is 10000 and
	 * SHOW_BACK is 10001; HIDE_CLOSE and SHOW_CLOSE follow the same pattern.
	 */
	private static final int SHOW_BACK = 10001;
	private static final int HIDE_BACK = 10000;
	private static final int SHOW_CLOSE = 10003;
	private static final int HIDE_CLOSE = 10002;
	private static final int HIDE_MORE = 10004;
	private static final int SHOW_MORE = 10005;
	private static final int CLEAR_CACHE = 10013;// 清除缓存
	private static final int SHOW_SHARE = 10011;
	private static final int CAN_BACK = 10014;// 是否可以后退
	private static final int GO_BACK = 10015;// 后退
	/**
	 * Fallback passed to ActivityUtil.getPreference. showLocalHtml5 reads getting this value back
	 * as "no version saved for this app id", meaning the package has never been unpacked.
	 */
	private static final String DEFAULT_VALUE = "defaultvalue";
	/**
	 * Root folder for local packages. Each package gets its own subfolder, SAVE_PATH + id + "/",
	 * which holds id + ".zip", config.xml and the unpacked pages.
	 */
	private static final String SAVE_PATH = Utils.getAppDirectory()
			+ "/html5TAB/";
	public static final String DEFAULT_DOWNLOADING_HTML5_URL = "file:///android_asset/html5_downloading.html";
	public static final String DEFAULT_REFRESHING_HTML5_URL = "file:///android_asset/html5_refreshing.html";
	public static final String DEFAULT_LOADFAILED_HTML5_URL = "file:///android_asset/html5_failed.html";
	private static final int SET_DEBUG = 10010;// 设置调试模式
	/**
	 * App type sent with GetAppDownloadUrlEvent when fetching a package. openApp and isInstalled
	 * also map the page's type "2" to this same value.
	 */
	private static final String APP_TYPE_HTML5 = "4";

	public static final int FROM_TAB = 1001;// 作为底部tab使用
	public static final int FROM_APP = 1002;// 作为工作台跳转使用
	/**
	 * With LOAD_DATA, mH5Url holds HTML markup, not an address. initWebView passes it to
	 * loadDataWithBaseURL, and onReceivedTitle never copies the page title into the header in this
	 * mode.
	 */
	public static final int LOAD_DATA = 1003;// web加载数据

	/**
	 * Static, so it can be set before the fragment exists. The next initWebView wipes cookies,
	 * cache, history, form data and SSL choices once, then resets the flag so later instances
	 * start with their state kept.
	 */
	public static boolean needClearCashe = false;

	/**
	 * Decides how back, close and the header behave. FROM_TAB sends the user to the home screen
	 * instead of finishing, ignores show/hide close requests, and reads header settings from the
	 * menu.
	 */
	private int fromWhere = FROM_TAB;
	private RelativeLayout viewTopH5; // 头部标题栏
	private WebView html5_wb;
	private WebView html5_tip;
	private ProgressBar progressbar;
	private String mH5Url = "";
	private boolean supportZoom = false;// 是否显示缩放控件
	/**
	 * initData only reads this from the arguments when a policy with html5back exists. Otherwise
	 * it keeps true. When it is read, the policy value is used only as the default for a missing
	 * argument.
	 */
	private boolean h5Back = true;// 参数值为1，表示支持html5的回退操作，参数为0，不支持，取个人设置
	private boolean hideTitle = false;// 隐藏标题栏
	private boolean hideBack = true;
	private boolean hideClose = true;
	private boolean hideMore = true;
	/**
	 * Set by the page through setBackListener. While true, onCustomBackPressed only dispatches a
	 * 'backpressed' event to the page, and the page decides what back does.
	 */
	private boolean h5BackListenerActive = false;
	private String mTitle = ""; // 标题
	private ShareDialog mShareDialog; // 分享弹出对话框
	private SharePopupWindow mSharePopup;

	/**
	 * Share contents the page sets through the onMenuShare* calls. getH5ShareInfo hands one of
	 * them to the share dialog or popup, picked by the menu item name the user taps.
	 */
	public ShareInfo.WeChatShareInfo weChatShareInfo = new ShareInfo.WeChatShareInfo();
	public ShareInfo.TimeLineShareInfo timeLineShareInfo = new ShareInfo.TimeLineShareInfo();
	public ShareInfo.QQShareInfo qqShareInfo = new ShareInfo.QQShareInfo();
	public ShareInfo.QZoneShareInfo qZoneShareInfo = new ShareInfo.QZoneShareInfo();
	public ShareInfo.SinaWeiboShareInfo sinaWeiboShareInfo = new ShareInfo.SinaWeiboShareInfo();

	private View mRoot;
	private TextView mTvClose;
	private TextView mTvTitle; // 标题
	private ImageView mIvBack; // 返回
	private ImageView mIvMore; // 更多
	private View mStatusBar; // 状态栏占位
	private View mMainView; // html5主体内容
	private View mNoteView; // web加载失败的提示语
	private View vGray; // 弹出窗时的背景灰色，带透明属性
	// 是否替换地址中的密码并允许页面获取密码
	private boolean mPasswordFlag = false;
	/**
	 * "0" blocks the bridge on every page and "1" opens it on every page. Any other value makes
	 * refreshJsFlag match the page host against mDnsList. An empty value is turned into "1" in
	 * initData and initSetting.
	 */
	private String mJsDnsFlag = "1";
	private List<String> mDnsList = new ArrayList<String>();
	private boolean mJsFlag = true;

	/**
	 * Both are taken from mH5Url in showLocalHtml5 and reused by the download, unzip and load
	 * steps that follow in initHandler.
	 */
	private String mLocalHtml5ID;// 本地应用id
	private String mLocalHtml5Version;// 本地应用version

	/**
	 * Set when the index page of a freshly unpacked package is loaded. onPageFinished then clears
	 * history once, so that page becomes the first entry back can reach.
	 */
	private boolean needClearHistory = false;
	private boolean loaded = false;
	/**
	 * True after any page in html5_wb has finished loading. initWebView then skips the initial
	 * load when the view is rebuilt, and onResume only fires 'onstart' once a page exists.
	 */
	private boolean urlLoaded = false;
	/**
	 * Text of assets/mplus.js, injected after every finished page. It stays null if reading the
	 * asset failed in onCreate.
	 */
	private String JSBridge;
	private BroadcastReceiver mReceiver; // 第三方接口用的广播变量

	/**
	 * Stored by openApp and sent as the scheme of the check request only when it is not empty.
	 */
	private String params;// open接口传过来app协议的参数

	/**
	 * Written by openApp and isInstalled, then read by the OPEN_APP case. It is cleared after the
	 * 1010 reply has been handed to AppBiz.
	 */
	private AppDataInfo currentDataInfo;// 工作台上正在操作的app信息

	/**
	 * nativeStartRecord stores the callback id here because startRecord takes no arguments. That
	 * lets startRecord run later, after the microphone permission is granted.
	 */
	private int tmpCallId;// 录音请求权限期间暂存的回调id

	/**
	 * 得到一个Html5Fragment实例
	 */
	public static Html5Fragment getInstance(int fromWhere, String url,
			boolean supportZoom, boolean hideTitle, boolean h5Back,
			boolean hideBack, boolean hideClose, boolean hideMore, String title,
			String passwordFlag, String jsdnsflag, ArrayList<String> dnslist) {
		// The bundle keys written here must match the ones initData reads. passwordFlag is stored
		// as true only for exactly "1", so null or "0" both give false. "menuid", read by
		// initSetting, is not set here.
		Log.d("Html5Fragment", "fromWhere: " + fromWhere);
		Html5Fragment fragment = new Html5Fragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fromWhere", fromWhere);
		bundle.putString("url", url);
		bundle.putBoolean("supportZoom", supportZoom);
		bundle.putBoolean("h5Back", h5Back);
		bundle.putBoolean("hideBack", hideBack);
		bundle.putBoolean("hideClose", hideClose);
		bundle.putBoolean("hideMore", hideMore);
		bundle.putBoolean("hideTitle", hideTitle);
		bundle.putString("title", title);
		bundle.putBoolean("passwordflag", "1".equals(passwordFlag));
		bundle.putString("jsdnsflag", jsdnsflag);
		bundle.putStringArrayList("dnslist", dnslist);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers the fragment on a BaseMainActivity host, so the activity can reach the current
		// Html5Fragment. Other host types are left alone.
		bindToActivity(activity);
	}

	private void bindToActivity(Activity context) {
		if (context instanceof BaseMainActivity) {
			((BaseMainActivity) context).html5Fragment = this;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or unreadable mplus.js is ignored here. JSBridge then stays null and pages
		// load without the injected bridge script.
		try {
			JSBridge = getFromAssets("mplus.js");
		} catch (IOException e1) {
		}
		// Both the pad dialog and the phone popup are built here, whichever device this is. Each
		// caller picks one with ActivityUtil.isPad at show time. For COPY only the current URL is
		// returned; every other target gets the page's stored ShareInfo for that item name.
		mShareDialog = new ShareDialog.Builder(mActivity)
				.create(new ShareLinearLayout.OnShareListener() {
					@Override
					public ShareInfo getShareInfo(ShareLinearLayout.BOTTOM_TYPE type, String name) {
						ShareInfo info = new ShareInfo();
						if (type == ShareLinearLayout.BOTTOM_TYPE.COPY) {
							info.link = html5_wb.getUrl();
						} else {
							info = getH5ShareInfo(name);
						}

						return info;
					}
				});
		// Both share surfaces get the same copy and browser bottom row, and the same
		// mThirdShareCallBack to report share results back to the page.
		mShareDialog.initBottom(ShareLinearLayout.BOTTOM_TYPE.COPY, ShareLinearLayout.BOTTOM_TYPE.BROWSER);
		mShareDialog.setThirdShareCallBack(new mThirdShareCallBack());

		mSharePopup = new SharePopupWindow.Builder(mActivity)
				.create(new ShareLinearLayout.OnShareListener() {
					@Override
					public ShareInfo getShareInfo(ShareLinearLayout.BOTTOM_TYPE type, String name) {
						ShareInfo info = new ShareInfo();
						if (type == ShareLinearLayout.BOTTOM_TYPE.COPY) {
							info.link = html5_wb.getUrl();
						} else {
							info = getH5ShareInfo(name);
						}
						return info;
					}
				});
		mSharePopup.initBottom(ShareLinearLayout.BOTTOM_TYPE.COPY, ShareLinearLayout.BOTTOM_TYPE.BROWSER);
		mSharePopup.setThirdShareCallBack(new mThirdShareCallBack());
		// vGray is shown when the phone popup opens, and this hides it again however the popup is
		// dismissed.
		mSharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				vGray.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The pad and phone layouts use different view ids. onViewCreated repeats the same isPad
		// test to look up the matching views.
		if (ActivityUtil.isPad(mActivity)) {
			mRoot = inflater.inflate(R.layout.mobark_pad_fragment_test,
					container, false);
		} else {
			mRoot = inflater.inflate(R.layout.mobark_fragment_test, container,
					false);
		}
		// html5_wb stays null until onViewCreated binds it. onLoad, onPause and the back listener
		// path check it for null before running scripts.
		html5_wb = null;
		return mRoot;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData must run first: initSetting and initWebView read fromWhere, mH5Url and the
		// flags it fills in.
		initData();
		// The pad branch never looks up vGray. Only the phone path shows the popup, which is the
		// one place vGray is used.
		if (ActivityUtil.isPad(mActivity)) {
			viewTopH5 = (RelativeLayout) view.findViewById(R.id.mobark_topbar_layout_pad);
			mIvBack = (ImageView) view.findViewById(R.id.iv_html_back_pad);
			mTvClose = (TextView) view.findViewById(R.id.tv_html_close_pad);
			mTvTitle = (TextView) view.findViewById(R.id.tv_html_title_pad);
			mIvMore = (ImageView) view.findViewById(R.id.iv_html_more_pad);
			progressbar = (ProgressBar) view.findViewById(R.id.mobark_content_progress_pad);
			html5_wb = (WebView) view.findViewById(R.id.html_5_webview_pad);
			html5_tip = (WebView) view.findViewById(R.id.html_5_webview_pad_tip);
			mMainView = view.findViewById(R.id.fl_main);
			mNoteView = view.findViewById(R.id.ll_failed);
			mStatusBar = view.findViewById(R.id.fillStatusBarView);
		} else {
			viewTopH5 = (RelativeLayout) view.findViewById(R.id.mobark_topbar_layout);
			mIvBack = (ImageView) view.findViewById(R.id.iv_html_back);
			mTvClose = (TextView) view.findViewById(R.id.tv_html_close);
			mTvTitle = (TextView) view.findViewById(R.id.tv_html_title);
			mIvMore = (ImageView) view.findViewById(R.id.iv_html_more);
			progressbar = (ProgressBar) view.findViewById(R.id.mobark_content_progress);
			html5_wb = (WebView) view.findViewById(R.id.html_5_webview);
			html5_tip = (WebView) view.findViewById(R.id.html_5_webview_tip);
			mMainView = view.findViewById(R.id.fl_main);
			mNoteView = view.findViewById(R.id.ll_failed);
			vGray = view.findViewById(R.id.view_h5_gray);
			mStatusBar = view.findViewById(R.id.fillStatusBarView);
			vGray.bringToFront();
		}
		// Uses exact class equality, so only a MainActivity host makes the status bar placeholder
		// visible, and a subclass does not.
		if (getActivity().getClass().equals(MainActivity.class)) {
			mStatusBar.setVisibility(View.VISIBLE);
		}
		try {
			// The watermark is shown only for tab pages with ShowWatermark set to "1". Any
			// exception, such as a null ShowWatermark, is only printed and the view still opens.
			if (GlobalConfig.ShowWatermark.equals("1") && fromWhere == FROM_TAB) {
				addWaterMaster(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initSetting can replace mPasswordFlag, mJsDnsFlag and mDnsList with the menu's values.
		// It has to run before initWebView, which builds the first URL from mPasswordFlag.
		initSetting();
		initWebView(view);
		setDefaultBack(false);
	}

	/**
	 * 添加水印背景
	 */
	private void addWaterMaster(View view) {
		// The watermark bitmap, built from GaeaMain.WATER_MASK_TEXT, becomes the background of
		// iv_watermask, which shows beneath the web content.
		ImageView waterMaster = (ImageView) view.findViewById(R.id.iv_watermask);
		Bitmap backgroundBitmap = Watermark.getInstance().createWatermark(
				getActivity(), GaeaMain.WATER_MASK_TEXT);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(backgroundBitmap);
		waterMaster.setBackground(bitmapDrawable);
	}

	/**
	 * 读取启动参数
	 */
	private void initData() {
		// Assumes arguments were set, as getInstance does. A fragment created without them would
		// fail on the first getInt call.
		Bundle bundle = getArguments();
		fromWhere = bundle.getInt("fromWhere", FROM_TAB);
		mH5Url = bundle.getString("url");
		// Example: with html5back "0" in the policy and no "h5Back" argument, h5Back becomes
		// false. With no policy at all, h5Back keeps its initial true.
		if (GlobalSet.policy != null && GlobalSet.policy.html5back != null) {
			h5Back = bundle.getBoolean("h5Back",
					"1".equals(GlobalSet.policy.html5back));
		}
		supportZoom = bundle.getBoolean("supportZoom", false);
		hideTitle = bundle.getBoolean("hideTitle", false);
		hideBack = bundle.getBoolean("hideBack", true);
		hideClose = bundle.getBoolean("hideClose", true);
		hideMore = bundle.getBoolean("hideMore", true);
		mTitle = bundle.getString("title");
		mPasswordFlag = bundle.getBoolean("passwordflag", false);
		mJsDnsFlag = bundle.getString("jsdnsflag");
		// An empty or missing jsdnsflag falls back to "1", which opens the bridge on every page.
		if (StringUtil.isEmpty(mJsDnsFlag)) {
			mJsDnsFlag = "1";
		}
		// Can be null when no list was passed. refreshJsFlag treats a null list as "no host
		// matches" in whitelist mode.
		mDnsList = bundle.getStringArrayList("dnslist");
	}

	/**
	 * 初始化标题栏和按钮
	 */
	private void initSetting() {
		// Tab pages take their header and bridge settings from the menu named by the "menuid"
		// argument. These override what initData read. When the menu is not found, the argument
		// values stay.
		if (fromWhere == FROM_TAB) {
			// 底部tab取菜单配置
			if (getArguments() != null) {
				String menuid = getArguments().getString("menuid");
				if (StringUtil.isNotEmpty(menuid)) {
					Menu menu = MenuUtil.getMenuById(mActivity, menuid);
					if (menu != null) {
						// This goes through the bridge method hideHeader(boolean). It passes its
						// mJsFlag check here only because mJsFlag still has its initial true; no
						// page has loaded yet.
						hideHeader(menu.isTitleHide());
						mPasswordFlag = "1".equals(menu.getPasswordFlag());
						mJsDnsFlag = menu.getJsDnsFlag();
						if (StringUtil.isEmpty(mJsDnsFlag)) {
							mJsDnsFlag = "1";
						}
						mDnsList = menu.getDnsList();
					}
				}
			}
		} else {
			// Non-tab pages use the hideTitle argument, through the same bridge method.
			hideHeader(hideTitle);
		}
		if (hideBack) {
			mIvBack.setVisibility(View.GONE);
		} else {
			mIvBack.setVisibility(View.VISIBLE);
		}
		if (hideClose) {
			mTvClose.setVisibility(View.GONE);
		} else {
			mTvClose.setVisibility(View.VISIBLE);
		}
		if (hideMore) {
			mIvMore.setVisibility(View.GONE);
		} else {
			mIvMore.setVisibility(View.VISIBLE);
		}
		// An empty title leaves the header free for onReceivedTitle to fill from the page.
		if (StringUtil.isNotEmpty(mTitle)) {
			mTvTitle.setText(mTitle);
		}
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes through the activity's back handling, not straight to the WebView, so
				// it follows the same rules as the hardware back key.
				mActivity.onBackPressed();
			}
		});
		mTvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		mIvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ActivityUtil.isPad(mActivity)) {
					mShareDialog.show();
				} else {
					vGray.setVisibility(View.VISIBLE);
					mSharePopup.show(mRoot);
				}
			}
		});
		// Clicks are ignored until showLoadFailed makes the main view clickable. A click then
		// retries the package download through showDownloading.
		mMainView.setClickable(false);
		// 加载失败后点击重新下载
		mMainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDownloading();
			}
		});
	}

	@Override
	public boolean onCustomBackPressed() {
		// Returns true when the fragment handled back, and false when the caller should go on with
		// its own handling. Example: h5Back true, no WebView history, FROM_APP: the activity is
		// finished and false is returned.
		boolean result = true;
		if (h5BackListenerActive) {
			// The page handles back itself: a 'backpressed' event is dispatched to the document
			// and nothing else happens, even if the WebView has history.
			String script_backpressed = "var e = document.createEvent('HTMLEvents');var evt = 'backpressed';e.initEvent(evt, false, true);document.dispatchEvent(e);";
			if (html5_wb != null) {
				executeScript(script_backpressed);
			}
		} else {
			if (h5Back) { // h5可后退
				if (html5_wb.canGoBack()) {
					html5_wb.goBack();
				} else {
					// A tab page never finishes its activity on back. It starts the launcher home
					// screen instead, which leaves the app running underneath.
					if (fromWhere == FROM_TAB) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_HOME);
						startActivity(intent);
					} else {
						result = false;
						mActivity.finish();
					}
				}
			} else {
				// 不可后退的走如下处理
				if (fromWhere == FROM_TAB) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				} else {
					// With h5Back false outside a tab, nothing is done here. Returning false
					// leaves it to the caller.
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FRAGMENT_FILECHOOSER_RESULTCODE:
			// 处理html5的chooseimage方法回调
			if (uploadTimeIsDouble) {
				uploadTimeIsDouble = false;
			} else {
				if (!uploadTimeIsDouble) {
					uploadTimeIsDouble = true;
				}
			}

			// 处理5.0
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams
						.parseResult(resultCode, data));
				mFilePathCallback = null;
				// 处理5.0以下的处理
			} else if (mUploadMessage != null) {
				// A cancelled result or a missing intent gives a null uri.
				Uri result = data == null || resultCode != Activity.RESULT_OK ? null
						: data.getData();
				// 处理判断为空的情况
				if (result == null) {
					// For the older callback, a null result is delivered only on results where the
					// flag has just become true, so every second cancelled result. A picked uri is
					// always delivered and clears the callback.
					if (uploadTimeIsDouble) {
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					}

				} else {
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭：底部tab回到桌面，其他情况结束页面
	 */
	private void close() {
		// Same split as the back key: a tab page sends the user to the home screen, and any other
		// page finishes its activity.
		if (fromWhere == FROM_TAB) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			mActivity.finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(View view) {
		html5_wb.setDrawingCacheEnabled(true);
		// Exposes this fragment to page script under the name NativeObj. Pages reach the
		// @JavascriptInterface methods below through it, for example NativeObj.nativeCall(name,
		// id, json).
		html5_wb.addJavascriptInterface(this, "NativeObj");
		WebSettings webSettings = html5_wb.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(supportZoom);// 是否显示缩放按钮，默认false
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setNeedInitialFocus(false);
		webSettings.setSavePassword(false);
		webSettings.setLoadWithOverviewMode(true);// 设置此属性，可任意比例缩放。大视图模式
		webSettings.setDomStorageEnabled(true);// 开启本地DOM存储
		webSettings.setDatabaseEnabled(true);// 开启数据库存储
		webSettings.setTextZoom(100);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Appends " Mobile " to whatever user agent the engine reports, so servers see that marker
		// on every request.
		String ua = webSettings.getUserAgentString();
		ua = ua + " Mobile ";
		webSettings.setUserAgentString(ua);
		if (Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowFileAccessFromFileURLs(true);
		}
		// Drops any objects registered under these three names, so page script cannot call them.
		html5_wb.removeJavascriptInterface("accessibility");
		html5_wb.removeJavascriptInterface("accessibilityTraversal");
		html5_wb.removeJavascriptInterface("searchBoxJavaBridge");
		//判断是否清除缓存
		if (needClearCashe) {
			CookieSyncManager cookieSyncManager = CookieSyncManager
					.createInstance(mActivity.getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();// 移除
			cookieManager.removeAllCookie();
			cookieSyncManager.sync();
			html5_wb.clearCache(true);// 清理缓存
			html5_wb.clearHistory(); // 不可以回退
			html5_wb.clearFormData();// 清除表单数据
			html5_wb.clearSslPreferences();
			needClearCashe = false;
		}
		html5_wb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView webView,
					SslErrorHandler sslErrorHandler, SslError sslError) {
				// On any certificate error the load is cancelled, so the page is not shown.
				sslErrorHandler.cancel();
			}

			@Override
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {

				super.onReceivedHttpError(view, request, errorResponse);
			}

			@SuppressWarnings("static-access")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The keyboard is hidden before each navigation. http and file URLs go through
				// loadUrl, which first enables universal access for file pages. tel opens the
				// dialer and sms opens a compose screen. Returning true means the WebView loads
				// nothing itself, so any other scheme is dropped.
				ViewUtil.hideKeyboard(mActivity);
				if (url.startsWith("http") || url.startsWith("file")) {
					loadUrl(url);
				} else if (url.startsWith("tel")) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri
							.parse(url)));
				} else if (url.startsWith("sms")) {
					startActivity(new Intent(Intent.ACTION_SENDTO, Uri
							.parse(url)));
				}

				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					WebResourceRequest request) {

				// Returning null lets the WebView fetch every resource itself.
				return null;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The order matters. The flag is refreshed for the new URL first, so the injected
				// mplus.js and the 'plusready' listeners see the right bridge state. Only then do
				// onLoad and the history clearing run.
				urlLoaded = true;// url装载完成
				// 加载完成，设置js标识位
				refreshJsFlag(url);
				Html5Fragment.this.executeScript(JSBridge);
				String script_p = "var e = document.createEvent('HTMLEvents');var evt = 'plusready';e.initEvent(evt, false, true);document.dispatchEvent(e);";
				Html5Fragment.this.executeScript(script_p);
				// Asset tip pages never count as the first load. So a package opened after the
				// downloading tip still gets its single onLoad.
				if (!url.startsWith("file:///android_asset/") && !loaded) { // 默认页面不触发onload
					onLoad();
					loaded = true;
				}

				// Runs after the index page of a just-unpacked package finishes, and only once,
				// because the flag is reset.
				if (needClearHistory) {
					html5_wb.clearHistory();
					needClearHistory = false;
				}
			}
		});
		html5_wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden and 'clientready' is dispatched to the document. Below
				// 100 the bar is shown again if hidden and set to the progress value.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
					// html5加载完成后手动触发 clientready 在js函数中registerListener
					String script_c = "var e = document.createEvent('HTMLEvents');var evt = 'clientready';e.initEvent(evt, false, true);document.dispatchEvent(e);";
					Html5Fragment.this.executeScript(script_c);
				} else {
					if (progressbar.getVisibility() == View.GONE) {
						progressbar.setVisibility(View.VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page title fills the header only when no title was passed in and the
				// fragment is not showing raw HTML. The literal title "Loading" is skipped.
				if (!title.equals("Loading") && StringUtil.isEmpty(mTitle)
						&& fromWhere != LOAD_DATA) {
					mTvTitle.setText(title);
				}
			}

			@Override
			@TargetApi(21)
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {

				// An earlier request still waiting is answered with null before being replaced, so
				// it does not stay open.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
					mFilePathCallback = null;
				}
				mFilePathCallback = filePathCallback;
				// If no activity can handle the chooser intent, the callback is dropped and false
				// is returned, telling the WebView the chooser did not open.
				Intent intent = fileChooserParams.createIntent();
				try {
					startActivityForResult(intent,
							FRAGMENT_FILECHOOSER_RESULTCODE);
				} catch (ActivityNotFoundException e) {
					mFilePathCallback = null;
					return false;
				}
				return true;
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				// The three openFileChooser overloads store the single-uri callback and open a
				// system chooser for any file type. Results come back through onActivityResult
				// under FRAGMENT_FILECHOOSER_RESULTCODE.
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser(i, "完成操作需要使用"),
						FRAGMENT_FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser(i, "完成操作需要使用"),
						FRAGMENT_FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser(i, "完成操作需要使用"),
						FRAGMENT_FILECHOOSER_RESULTCODE);
			}
		});

		html5_wb.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not saved by the WebView. The URL is handed to an ACTION_VIEW
				// intent started from the main activity held by ActivityManager.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ActivityManager.getScreenManager().getMainActivity()
						.startActivity(intent);
			}
		});
		// 调试模式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging starts off. A page can switch it on through nativeCall("setDebug"),
			// which posts SET_DEBUG.
			WebView.setWebContentsDebuggingEnabled(false);
		}
		// Skipped when a page already finished in this fragment, for example when the view is
		// rebuilt but the fragment instance is kept.
		if (!urlLoaded) {
			if (fromWhere == FROM_TAB) {
				// For tabs, a value not starting with "http" is read as a local package
				// descriptor, not a URL. showLocalHtml5 splits it on "&".
				if (mH5Url.startsWith("http")) {
					loadUrl(ExmobiUtil.replaceValue(mPasswordFlag, mH5Url,
							true));
				} else {
					showLocalHtml5();
				}
			} else if (fromWhere == LOAD_DATA) { // 直接加载html数据
				// Raw HTML is shown with pinch zoom but without on-screen zoom buttons, at the
				// largest text size, with a null base URL.
				webSettings.setBuiltInZoomControls(true);
				if (android.os.Build.VERSION.SDK_INT >= 11)
					webSettings.setDisplayZoomControls(false);
				webSettings.setTextSize(WebSettings.TextSize.LARGEST);
				html5_wb.loadDataWithBaseURL(null, mH5Url, "text/html",
						"utf-8", null);
			} else {
				// ExmobiUtil.replaceValue builds the final URL from mH5Url. mPasswordFlag decides
				// whether the password is put in.
				String url = ExmobiUtil.replaceValue(mPasswordFlag, mH5Url,
						true);
				loadUrl(url);
			}
		}
		html5_wb.getUrl();
	}

	/**
	 * 允许file协议的页面加载脚本后再装载url
	 * 
	 * @param url
	 */
	private void loadUrl(String url) {
		// Calls setAllowUniversalAccessFromFileURLs(true) by reflection on whatever settings class
		// the engine returns. Reflection failures are only printed, and the URL is loaded either
		// way.
		try {
			if (Build.VERSION.SDK_INT >= 16) {
				Class<?> clazz = html5_wb.getSettings().getClass();
				Method method = clazz.getMethod(
						"setAllowUniversalAccessFromFileURLs", boolean.class);
				if (method != null) {
					method.invoke(html5_wb.getSettings(), true);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		html5_wb.loadUrl(url);
	}

	public void executeScript(String script) {
		// The script's result is ignored. mAbilityListener and callH5Listener switch to the UI
		// thread before calling this.
		html5_wb.evaluateJavascript(script, null);
	}

	/**
	 * 刷新js标识位
	 * 
	 * @param url
	 */
	private void refreshJsFlag(String url) {
		// "0" and "1" are fixed answers. Any other value turns on host matching against mDnsList.
		if ("0".equals(mJsDnsFlag)) {
			mJsFlag = false;
		} else if ("1".equals(mJsDnsFlag)) {
			mJsFlag = true;
		} else {// 按域名白名单匹配
			String host = null;
			if (url.startsWith("http://")) {
				host = url.substring(7, url.length()).split("/")[0];
			} else if (url.startsWith("https://")) {
				host = url.substring(8, url.length()).split("/")[0];
			}
			// file:, asset and other non-http pages have no host, so whitelist mode closes the
			// bridge on them, as it does when no list was given.
			if (host == null || mDnsList == null) {
				mJsFlag = false;
			} else {
				// The first pattern that matches, with '*' as wildcard, opens the bridge. If none
				// matches, it is closed.
				for (String temp : mDnsList) {
					if (StringUtil.wildcardMatching('*', temp, host)) {
						mJsFlag = true;
						return;
					}
				}
				mJsFlag = false;
			}
		}
	}

	/**
	 * 初始化本地的html5
	 */
	private void showLocalHtml5() {
		// mH5Url must have at least three "&"-separated parts: index 1 is the app id, index 2 the
		// wanted version, and index 0 is not used. Fewer parts throw
		// ArrayIndexOutOfBoundsException.
		String[] params = mH5Url.split("&");
		mLocalHtml5ID = params[1];
		mLocalHtml5Version = params[2];
		// Example: wanted "2.0" and saved "1.0" shows the updating tip and downloads again.
		// Nothing saved shows the downloading tip. An equal version loads from disk.
		if (ActivityUtil
				.getPreference(mActivity, mLocalHtml5ID, DEFAULT_VALUE) == DEFAULT_VALUE) {
			showDownloading();
		} else if (!mLocalHtml5Version.equals(ActivityUtil.getPreference(
				mActivity, mLocalHtml5ID, DEFAULT_VALUE))) {// 与现保存的版本号比较
			showRefreshing();
		} else {
			// flagEnd is false, so a missing config.xml shows no error here; the code falls
			// through to downloading again.
			String indexHtml = initTabLocalHtml(SAVE_PATH + mLocalHtml5ID
					+ "/config.xml", false);// 获取首页地址
			if (indexHtml != null) {
				// The index path from config.xml already starts with "/". With indexhtml
				// "www/index.html" the file is SAVE_PATH + id + "/www/index.html".
				File file = new File(SAVE_PATH + mLocalHtml5ID + indexHtml);
				if (file.exists()) {
					loadUrl("file://" + SAVE_PATH + mLocalHtml5ID + indexHtml);
				} else {
					showDownloading();
				}
			} else {
				showDownloading();
			}
		}
	}

	/**
	 * 显示正在下载提示语
	 */
	private void showDownloading() {
		// The tip WebView replaces the main one and the failure note is hidden. The package
		// request then starts right away.
		html5_tip.setVisibility(View.VISIBLE);
		html5_wb.setVisibility(View.GONE);
		mNoteView.setVisibility(View.GONE);
		html5_tip.loadUrl(DEFAULT_DOWNLOADING_HTML5_URL);
		getLocalHtml5(mLocalHtml5ID, mLocalHtml5Version);
	}

	/**
	 * 显示正在更新提示语
	 */
	private void showRefreshing() {
		// Same as showDownloading except for the tip page shown.
		html5_tip.setVisibility(View.VISIBLE);
		html5_wb.setVisibility(View.GONE);
		mNoteView.setVisibility(View.GONE);
		html5_tip.loadUrl(DEFAULT_REFRESHING_HTML5_URL);
		getLocalHtml5(mLocalHtml5ID, mLocalHtml5Version);
	}

	/**
	 * 显示加载失败
	 */
	private void showLoadFailed(String msg) {
		// The toast appears only for a non-empty message. The views still switch to the failure
		// note either way.
		if (!StringUtil.isEmpty(msg)) {
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		}
		html5_tip.setVisibility(View.GONE);
		html5_wb.setVisibility(View.GONE);
		mNoteView.setVisibility(View.VISIBLE);
		// Makes the failure area clickable so a tap retries through showDownloading.
		mMainView.setClickable(true);
	}

	/**
	 * 获取html5包
	 */
	private void getLocalHtml5(final String localHtml5ID,
			final String localHtml5Version) {
		com.welmerex.Logger.Log.e(TAG, "getLocalHtml5");
		html5_wb.setVisibility(View.VISIBLE);
		mNoteView.setVisibility(View.GONE);
		mMainView.setClickable(false);
		// The request is sent on a new thread. The reply is handled in initHandler under what
		// 1028. An exception while building or sending goes to showLoadFailed with its message.
		new Thread() {
			@Override
			public void run() {
				try {
					GetAppDownloadUrlEvent appReq = new GetAppDownloadUrlEvent(
							localHtml5ID, APP_TYPE_HTML5, localHtml5Version,
							false);
					GetAppDownloadUrlRsp appRsp = new GetAppDownloadUrlRsp();
					sendHttpMsg(appReq, appRsp);
				} catch (Exception e) {
					showLoadFailed(e.getMessage());
				}

			};
		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// 'onstart' is dispatched again when the fragment resumes, but only if a page has loaded
		// and the fragment is visible.
		if (this.isVisible() && urlLoaded) {
			onLoad();
		}
		super.onResume();
	}

	/**
	 * 当前fragment隐藏或显示
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing a hidden fragment, for example on a tab switch, dispatches 'onstart' and
		// restores the status bar placeholder for a MainActivity host.
		if (!hidden && this.isVisible()) {
			onLoad();

			if (getActivity().getClass().equals(MainActivity.class)) {
				mStatusBar.setVisibility(View.VISIBLE);
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void initHandler(Message msg) {
		// Messages arriving after the fragment is detached are dropped, so no view or activity is
		// touched then.
		if (!isAdded()) {
			return;
		}
		switch (msg.what) {
		case HIDE_HEADER:
			// 隐藏标题栏，状态栏占位设为状态栏高度
			if (viewTopH5.getVisibility() == View.VISIBLE) {
				viewTopH5.setVisibility(View.GONE);
				setStatusHeight(getStatusBar());
			}
			break;
		case UN_HIDE_HEADER:
			// 显示标题栏，状态栏占位高度设为0
			if (viewTopH5.getVisibility() == View.GONE) {
				viewTopH5.setVisibility(View.VISIBLE);
				setStatusHeight(0);
			}
			break;
		case OPEN_APP:
			// currentDataInfo comes from openApp. The check request carries its id, version and
			// type, and the reply arrives as what 1010.
			if (currentDataInfo != null) {
				showProgressBar();
				CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
				cReq.appid_ = currentDataInfo.appid_;
				cReq.appVersion = currentDataInfo.version_;
				cReq.apptype = currentDataInfo.apptype;

				if (params != null && params.length() > 0) {
					cReq.scheme = params;
				}

				CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
				sendHttpMsg(cReq, cRsp);
			} else {
				showToast(Utils.getString(R.string.h5_error_app_not_exist));
			}

			break;
		case DOWNLOAD_SUCCESS:
			new Thread() {
				@Override
				public void run() {
					// Unzipping runs on a new thread. The archive is unpacked into the app's own
					// folder next to it, then UNZIP_FINISH is posted; a failure shows its message.
					File zipFile = new File(SAVE_PATH + mLocalHtml5ID + "/"
							+ mLocalHtml5ID + ".zip");
					try {
						ZipUtil.unZip(zipFile.getAbsolutePath(), SAVE_PATH
								+ mLocalHtml5ID + "/");
						getmHandler().sendEmptyMessage(UNZIP_FINISH);
					} catch (Exception e) {
						showLoadFailed(e.getMessage());
					}
				};
			}.start();
			break;
		case UNZIP_FINISH:
			// The version is saved before loading, so the next showLocalHtml5 with the same
			// version loads from disk without downloading.
			ActivityUtil.savePreference(mActivity, mLocalHtml5ID,
					mLocalHtml5Version);
			// flagEnd is true here, so a package without config.xml ends in the failure note
			// instead of a blank view.
			String indexHtml = initTabLocalHtml(SAVE_PATH + mLocalHtml5ID
					+ "/config.xml", true);// 获取首页地址
			if (indexHtml != null) {
				html5_tip.setVisibility(View.GONE);
				html5_wb.setVisibility(View.VISIBLE);
				loadUrl("file://" + SAVE_PATH + mLocalHtml5ID + indexHtml);// 加载首页
				needClearHistory = true;
			}
			break;
		case DOWNLOAD_FAILED:
			String error = (String) msg.obj;
			showLoadFailed(error);
			break;
		case 1010: // 应用校验返回
			hideProgressBar();
			// The CheckAppInfoRsp goes to AppBiz with the stored app info, then the app info is
			// cleared. A failed check only shows the server's message.
			if (msg.obj instanceof CheckAppInfoRsp) {
				CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
				if (cir.isOK()) {
					if (currentDataInfo != null) {
						AppBiz.doCheckAppBiz(mActivity, cir, currentDataInfo);
						currentDataInfo = null;
					}
				} else {
					showToast(cir.getResultmessage());
				}
			}
			break;
		case 1028: // 获取html5包下载地址返回
			if (msg.obj instanceof GetAppDownloadUrlRsp) {
				GetAppDownloadUrlRsp cir = (GetAppDownloadUrlRsp) msg.obj;
				if (cir.isOK()) {
					// A download URL must have more than one character after trimming. Otherwise
					// the failure note shows the download-URL error.
					if (cir.downloadurl != null
							&& cir.downloadurl.trim().length() > 1) {
						File file = new File(SAVE_PATH + mLocalHtml5ID + "/"
								+ mLocalHtml5ID + ".zip");
						// The app folder is created and an empty zip file placed in it when
						// missing. A failure to create the file is shown, but the download below
						// is still attempted.
						if (!file.getParentFile().exists()) {
							if (file.getParentFile().mkdirs()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									showLoadFailed(e.getMessage());
								}
							}
						} else if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								showLoadFailed(e.getMessage());
							}
						}
						FinalHttp fh = new FinalHttp();
						String downloadUrl;
						if (cir.downloadurl.startsWith("info")) {
							// 相对地址，拼接服务器地址
							OaSetInfo oaSet = Global.getInstance().getSettinfo();
							String ipDomain = oaSet.getIp();
							int port = oaSet.getPort();
							downloadUrl = "https://" + ipDomain + ":" + port
									+ "/clientdownload?" + cir.downloadurl;
						} else {
							downloadUrl = cir.downloadurl;
						}
						// The third argument, false, is passed to FinalHttp.download as given.
						// Success posts DOWNLOAD_SUCCESS. Failure posts DOWNLOAD_FAILED carrying
						// the library's message, which ends in showLoadFailed.
						fh.download(downloadUrl, SAVE_PATH + mLocalHtml5ID
								+ "/" + mLocalHtml5ID + ".zip", false,
								new AjaxCallBack<File>() {
									@Override
									public void onLoading(long count,
											long current) {
									}

									@Override
									public void onSuccess(File t,
											Header[] headers) {
										getmHandler().sendEmptyMessage(
												DOWNLOAD_SUCCESS);
									}

									@Override
									public void onFailure(Throwable t,
											String strMsg) {
										super.onFailure(t, strMsg);
										Message failMsg = new Message();
										failMsg.what = DOWNLOAD_FAILED;
										failMsg.obj = strMsg;
										getmHandler().sendMessage(failMsg);
									}
								});
					} else {
						showLoadFailed(Utils
								.getString(R.string.h5_error_getdownloadurl_failed));
					}
				} else {
					// A refused download-URL request goes the same way as a failed download, with
					// the server's result message.
					Message failMsg = new Message();
					failMsg.what = DOWNLOAD_FAILED;
					failMsg.obj = cir.getResultmessage();
					getmHandler().sendMessage(failMsg);
				}
			}
			break;
		case HIDE_BACK: // 隐藏返回键
			mIvBack.setVisibility(View.GONE);
			break;
		case SHOW_BACK:// 显示返回键
			mIvBack.setVisibility(View.VISIBLE);
			break;
		case SHOW_CLOSE:// 显示关闭键
			// Tab pages ignore close button requests, whether from the page or from config.xml.
			if (fromWhere != FROM_TAB) {
				mTvClose.setVisibility(View.VISIBLE);
				mTvClose.postInvalidate();
			}
			break;
		case HIDE_CLOSE:
			if (fromWhere != FROM_TAB) {
				mTvClose.setVisibility(View.GONE);
				mTvClose.postInvalidate();
			}
			break;
		case HIDE_MORE:
			mIvMore.setVisibility(View.GONE);
			break;
		case SHOW_MORE:
			mIvMore.setVisibility(View.VISIBLE);
			break;
		case CAN_BACK:
			Map<String, Object> canBackMapReturnValue = new HashMap<String, Object>();
			// "1" only when back navigation is allowed and the WebView has history. The page's
			// callback id comes in arg1.
			if (h5Back) {
				if (html5_wb.canGoBack()) {
					canBackMapReturnValue.put("canBack", "1");
				} else {
					canBackMapReturnValue.put("canBack", "0");
				}
			} else {
				canBackMapReturnValue.put("canBack", "0");
			}

			callbackSuccess(msg.arg1, canBackMapReturnValue);
			break;
		case GO_BACK:
			// Unlike CAN_BACK, this does not check h5Back. It goes back whenever history exists
			// and otherwise does nothing.
			if (html5_wb.canGoBack()) {
				html5_wb.goBack();
			}
			break;
		case CLEAR_CACHE:
			Map<String, Object> clearCacheReturnValue = new HashMap<String, Object>();
			CookieSyncManager cookieSyncManager = CookieSyncManager
					.createInstance(mActivity.getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();// 移除
			cookieManager.removeAllCookie();
			cookieSyncManager.sync();
			html5_wb.clearCache(true);// 清理缓存
			html5_wb.clearHistory(); // 不可以回退
			html5_wb.clearFormData();// 清除表单数据
			html5_wb.clearSslPreferences();
			// The page is always answered with success once the wipe calls return.
			clearCacheReturnValue.put("success", "success");
			callbackSuccess(msg.arg1, clearCacheReturnValue);
			break;
		case SET_DEBUG:
			Map<String, Object> mapReturnValue = new HashMap<String, Object>();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Only the exact string "1" turns debugging on; any other value turns it off.
				// setDebug already checked the SDK level, so this check repeats it.
				boolean enable = ((String) msg.obj).equals("1") ? true : false;
				WebView.setWebContentsDebuggingEnabled(enable);
			}
			mapReturnValue.put("success", "success");
			callbackSuccess(msg.arg1, mapReturnValue);
			break;
		case SHOW_SHARE:
			if (ActivityUtil.isPad(mActivity)) {
				mShareDialog.show();
			} else {
				vGray.setVisibility(View.VISIBLE);
				mSharePopup.show(mRoot);
			}
			break;
		default:
			break;
		}
	}

	private void setStatusHeight(int h) {
		// Assumes the placeholder sits in a LinearLayout, since its layout params are cast to that
		// type. It keeps full width and changes only the height.
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mStatusBar
				.getLayoutParams();
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = h;
		mStatusBar.setLayoutParams(lp);
	}

	/**
	 * 根据配置文件初始化标题栏
	 * 
	 * @param path
	 */
	private String initTabLocalHtml(String path, boolean flagEnd) {
		// Reads config.xml to set the header buttons and find the index page. Each hidden* node
		// equal to "1" hides its control and any other value shows it. The changes are posted as
		// messages, so they apply after this returns. The result is null when the file is missing.
		XmlNode xNode = new XmlNode();
		String indexHtml = null;
		File file = new File(path);
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				xNode.loadInputStream(in);
				if ("1".equals(xNode.selectSingleNodeText("hiddenbackbutton"))) {
					hideBackButton();// 隐藏后退
				} else {
					showBackButton();// 显示后退
				}

				if ("1".equals(xNode.selectSingleNodeText("hiddenmenubutton"))) {
					hideOptionButton();// 隐藏更多
				} else {
					showOptionButton();// 显示更多
				}

				if ("1".equals(xNode.selectSingleNodeText("hiddenclosebutton"))) {
					hideCloseButton();// 隐藏关闭
				} else {
					showCloseButton();// 显示关闭
				}

				if ("1".equals(xNode.selectSingleNodeText("hiddentitlebutton"))) {
					getmHandler().sendEmptyMessage(HIDE_HEADER);// 隐藏title
				} else {
					getmHandler().sendEmptyMessage(UN_HIDE_HEADER);// 显示title
				}
				// The index path is prefixed with "/" so callers can append it straight to
				// SAVE_PATH + id.
				indexHtml = "/" + xNode.selectSingleNodeText("indexhtml");
			} catch (FileNotFoundException e) {
				showLoadFailed(e.getMessage());
			}
		} else {
			// Only the call after unzipping reports a missing config; the earlier check in
			// showLocalHtml5 stays quiet.
			if (flagEnd) {
				showLoadFailed(Utils
						.getString(R.string.h5_error_config_not_exist));
			}
		}
		return indexHtml;
	}

	private String getFromAssets(String fileName) throws IOException {
		InputStream in = getResources().getAssets().open(fileName);
		StringBuffer buffer = new StringBuffer();
		String line = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		// Every line gets a trailing "\n", even the last one if the file had none.
		while ((line = reader.readLine()) != null) {
			buffer.append(line);
			buffer.append("\n");
		}
		reader.close();
		in.close();
		return buffer.toString();
	}

	public void onLoad() {
		// Dispatches an 'onstart' event on the document, the counterpart of 'onstop' in onPause.
		String script_m = "var e = document.createEvent('HTMLEvents');var evt = 'onstart';e.initEvent(evt, false, true);document.dispatchEvent(e);";
		if (html5_wb != null) {
			executeScript(script_m);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		String script_m = "var e = document.createEvent('HTMLEvents');var evt = 'onstop';e.initEvent(evt, false, true);document.dispatchEvent(e);";
		if (html5_wb != null) {
			executeScript(script_m);
		}
	}

	@JavascriptInterface
	public void openApp(String appType, String astrAppID, String params) {
		if (!mJsFlag) {
			return;
		}

		String aapType = appType;

		// Page app types are mapped to local ones: "0" to "2", "1" to "1", "2" to "4". An unknown
		// type shows a toast, but the lookup still runs with the raw value.
		if ("0".equals(appType)) {
			aapType = "2";
		} else if ("1".equals(appType)) {
			aapType = "1";
		} else if ("2".equals(appType)) {
			aapType = "4";
		} else {
			showToast(Utils.getString(R.string.h5_error_app_type_wrong));
		}
		this.params = params;
		currentDataInfo = AppManager.getInstance().getApp(astrAppID, aapType);
		// The lookup happens here, but the check request is sent from initHandler. A missing app
		// shows the not-exist toast there.
		getmHandler().sendEmptyMessage(OPEN_APP);
	}

	@JavascriptInterface
	public int isInstalled(String appType, String astrAppID) {
		if (!mJsFlag) {
			// -999 means the bridge is closed for this page. -1 covers an unknown type and an app
			// not found. 0 means found. It also overwrites currentDataInfo.
			return -999;
		}

		int isInstalled = -1;
		String aapType = null;
		if ("0".equals(appType)) {
			aapType = "2";
		} else if ("1".equals(appType)) {
			aapType = "1";
		} else if ("2".equals(appType)) {
			aapType = "4";
		} else {
			return -1;
		}
		currentDataInfo = AppManager.getInstance().getApp(astrAppID, aapType);
		if (currentDataInfo != null) {
			isInstalled = 0;
		}
		return isInstalled;
	}

	@JavascriptInterface
	public String getUserName() {
		if (!mJsFlag) {
			return "";
		}

		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		return personInfo.getAccount();
	}

	@JavascriptInterface
	public String getPassWord() {
		if (!mJsFlag) {
			return "";
		}

		// The password goes to the page only when the password flag is on; otherwise it gets an
		// empty string, just as when the bridge is closed.
		if (mPasswordFlag) {
			PersonInfo personInfo = Global.getInstance().getPersonInfo();
			return personInfo.getPassword();
		} else {
			return "";
		}
	}

	@JavascriptInterface
	public String getEcid() {
		if (!mJsFlag) {
			return "";
		}

		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		return settinfo.getEcid();
	}

	@JavascriptInterface
	public String getToken() {
		if (!mJsFlag) {
			return "";
		}

		return GlobalSet.secrettoken;
	}

	@JavascriptInterface
	public void hideHeader(boolean isHidden) {
		if (!mJsFlag) {
			return;
		}

		// 平板上作为底部tab时始终隐藏
		if (ActivityUtil.isPad(mActivity) && fromWhere == FROM_TAB) {
			getmHandler().sendEmptyMessage(HIDE_HEADER);
		} else {
			if (isHidden) {
				getmHandler().sendEmptyMessage(HIDE_HEADER);
			} else {
				getmHandler().sendEmptyMessage(UN_HIDE_HEADER);
			}
		}
	}

	@JavascriptInterface
	public String getPhoneType() {
		if (!mJsFlag) {
			return "";
		}

		// "0" is returned for every page the bridge is open on.
		return "0";
	}

	/**
	 * html5主动调用，结果通过Bridge.callJS(id,status,result)回调，
	 * status为0成功、1失败、2取消，result为json
	 * 
	 * @param functionName
	 *            访问接口的名字
	 * @param callbackId
	 *            回调函数的id
	 * @param jsonParamValue
	 *            json类型的参数
	 * */
	@JavascriptInterface
	public void nativeCall(String functionName, final int callbackId,
			String jsonParamValue) {
		// Names that match no branch are ignored, and no callback is made. Most branches pass
		// callbackId on, so the answer comes back later through mAbilityListener.
		if (!mJsFlag) {
			return;
		}

		if ("config".equals(functionName)) {
			config(jsonParamValue);
		} else if ("chooseImage".equals(functionName)) {
			chooseImage(callbackId, jsonParamValue);
		} else if ("previewImage".equals(functionName)) {
			previewImage(jsonParamValue);
		} else if ("uploadImage".equals(functionName)) {
			uploadImage(callbackId, jsonParamValue);
		} else if ("downloadImage".equals(functionName)) {
			downloadImage(callbackId, jsonParamValue);
			// 地理位置
		} else if ("openLocation".equals(functionName)) {
			openLocation(jsonParamValue);
		} else if ("getLocation".equals(functionName)) {
			getLocation(callbackId);
		} else if ("chooseLocation".equals(functionName)) {
			chooseLocation(callbackId, jsonParamValue);
			// 工作圈
		} else if ("getFollowWorkCircle".equals(functionName)) {
			getFollowWorkCircle(callbackId);
		} else if ("shareWorkCircle".equals(functionName)) {
			shareWorkCircle(callbackId, jsonParamValue);
			// 组织架构
		} else if ("getOrgName".equals(functionName)) {
			getOrgName(callbackId);
		} else if ("getOrgGroups".equals(functionName)) {
			getOrgGroups(callbackId, jsonParamValue);
		} else if ("getOrgMembers".equals(functionName)) {
			getOrgMembers(callbackId, jsonParamValue);
		} else if ("getOrgGroupsAndMembers".equals(functionName)) {
			getOrgGroupsAndMembers(callbackId, jsonParamValue);
		} else if ("searchOrgMembers".equals(functionName)) {
			searchOrgMembers(callbackId, jsonParamValue);
		} else if ("getOrgCustomFields".equals(functionName)) {
			getOrgCustomFields(callbackId);
		} else if ("getMemberDetails".equals(functionName)) {
			getMemberDetails(callbackId, jsonParamValue);
			// 用户组
		} else if ("getUserGroups".equals(functionName)) {
			getUserGroups(callbackId);
		} else if ("getUserGroupMembers".equals(functionName)) {
			getUserGroupMembers(callbackId, jsonParamValue);
			// 用户组信息
		} else if ("getUserGroupId".equals(functionName)) {
			getUserGroupId(callbackId);
			// 个人信息
		} else if ("goToUserInfo".equals(functionName)) {
			goToUserInfo();
			// 发送消息
		} else if ("sendMessage".equals(functionName)) {
			sendMessage(callbackId, jsonParamValue);
			// 网络
		} else if ("getNetworkType".equals(functionName)) {
			getNetworkType(callbackId);
			// 获取设备类型
		} else if ("getDeviceType".equals(functionName)) {
			getDeviceType(callbackId);
			// 隐藏关闭按钮
		} else if ("hideCloseButton".equals(functionName)) {
			hideCloseButton();
			// 显示关闭按钮
		} else if ("showCloseButton".equals(functionName)) {
			showCloseButton();
			// 隐藏后退按钮
		} else if ("hideBackButton".equals(functionName)) {
			hideBackButton();
			// 显示后退按钮
		} else if ("showBackButton".equals(functionName)) {
			showBackButton();
			// 隐藏更多按钮
		} else if ("hideOptionButton".equals(functionName)) {
			hideOptionButton();
			// 显示更多按钮
		} else if ("showOptionButton".equals(functionName)) {
			showOptionButton();
			// 关闭当前页面
		} else if ("closeWindow".equals(functionName)) {
			closeWindow();
			// 隐藏更多功能按钮中的按钮
		} else if ("hideMenuItems".equals(functionName)) {
			hideMenuItems(jsonParamValue);
			// 显示更多功能按钮中的按钮
		} else if ("showMenuItems".equals(functionName)) {
			showMenuItems(jsonParamValue);
			// 隐藏更多功能按钮中的所有按钮
		} else if ("hideAllMenuItem".equals(functionName)) {
			hideAllMenuItem();
			// 显示更多功能按钮中的所有按钮
		} else if ("showAllMenuItem".equals(functionName)) {
			showAllMenuItem();
		} else if ("backPage".equals(functionName)) {
			backPage();
		} else if ("canBack".equals(functionName)) {
			canBack(callbackId);
		} else if ("hideHeader".equals(functionName)) {// 私有化隐藏标题栏
			// These two no-argument overloads post the header messages straight away. They skip
			// the pad-tab rule that hideHeader(boolean) applies.
			hideHeader();
		} else if ("showHeader".equals(functionName)) { // 私有化显示标题栏
			showHeader();
		} else if ("showShare".equals(functionName)) {// 显示分享
			showShare();
		} else if ("scanQRCode".equals(functionName)) {// 扫描二维码
			scanQRCode(callbackId);
		} else if ("callPhone".equals(functionName)) {// 打电话
			callPhone(callbackId, jsonParamValue);
			// 发送消息
		} else if ("showMessage".equals(functionName)) {
			showMessage(callbackId, jsonParamValue);
			// 获取用户名
		} else if ("getUserName".equals(functionName)) {
			getUserName(callbackId);
			// 设置h5是否监听back键
		} else if ("setBackListener".equals(functionName)) {
			setH5BackListener(jsonParamValue);
			// 微信分享到朋友圈
		} else if ("onMenuShareTimeline".equals(functionName)) {
			onMenuShareTimeline(callbackId, jsonParamValue);
			// 微信分享给朋友
		} else if ("onMenuShareAppMessage".equals(functionName)) {
			onMenuShareAppMessage(callbackId, jsonParamValue);
			// 分享到qq
		} else if ("onMenuShareQQ".equals(functionName)) {
			onMenuShareQQ(callbackId, jsonParamValue);
			// 分享到新浪微博
		} else if ("onMenuShareSinaWeibo".equals(functionName)) {
			onMenuShareSinaWeibo(callbackId, jsonParamValue);
			// 分享到QQ空间
		} else if ("onMenuShareQZone".equals(functionName)) {
			onMenuShareQZone(callbackId, jsonParamValue);
		} else if ("startEmail".equals(functionName)) {
			startEmail(callbackId, jsonParamValue);
		} else if ("openAppDetail".equals(functionName)) {
			openAppDetail(callbackId, jsonParamValue);
		} else if ("getUserGroupFullId".equals(functionName)) {
			getUserGroupFullId(callbackId);
		} else if ("getBase64ImageFromId".equals(functionName)) {
			getBase64ImageFromId(callbackId, jsonParamValue);
			// 获取公共imtype
		} else if ("getImType".equals(functionName)) {
			getImType(callbackId);
		} else if ("sendChatMessage".equals(functionName)) {
			sendChatMessage(callbackId, jsonParamValue);
		} else if ("sendGroupMessage".equals(functionName)) {
			sendGroupMessage(callbackId, jsonParamValue);
		} else if ("showChatMessage".equals(functionName)) {
			showChatMessage(callbackId, jsonParamValue);
		} else if ("showGroupMessage".equals(functionName)) {
			showGroupMessage(callbackId, jsonParamValue);
		} else if ("openWithBrowser".equals(functionName)) {
			openWithBrowser(callbackId, jsonParamValue);
		} else if ("setDebug".equals(functionName)) { // 设置是否是调试模式
			setDebug(callbackId, jsonParamValue);
		} else if ("openThirdApp".equals(functionName)) { // 打开第三方应用
			openThirdApp(callbackId, jsonParamValue);
		} else if ("getInstalledAppList".equals(functionName)) { // 获取手机上的app列表
			getInstalledAppList(callbackId, jsonParamValue);
		} else if ("getDeviceInfo".equals(functionName)) { // 获取设备信息
			getDeviceInfo(callbackId);
		} else if ("clearWebViewCache".equals(functionName)) { // 清除webview缓存
			clearWebViewCache(callbackId);
		} else if ("datePicker".equals(functionName)) { // 选择日期
			datePicker(callbackId, jsonParamValue);
		} else if ("timePicker".equals(functionName)) { // 选择时间
			timePicker(callbackId, jsonParamValue);
		} else if ("openWorktableUI".equals(functionName)) { // 打开工作台
			openWorktableUI(callbackId);
		} else if ("getDeviceResolution".equals(functionName)) { // 获取分辨率
			getDeviceResolution(callbackId);
		} else if ("clearShake".equals(functionName)) { // 清除摇一摇
			clearShake(callbackId);
		} else if ("watchShake".equals(functionName)) { // 摇一摇
			watchShake(callbackId);
		} else if ("vibrate".equals(functionName)) { // 震动
			vibrate(callbackId, jsonParamValue);
		} else if ("selectMembersFromContact".equals(functionName)) { // 打开联系人公用类型的界面回调回一个联系人
			selectMembersFromContact(callbackId, jsonParamValue);
		} else if ("openContactUI".equals(functionName)) { // 打开联系人主界面
			openContactUI(callbackId);
		} else if ("openMemberDetailUI".equals(functionName)) { // 打开联系人个人详情界面
			openMemberDetailUI(callbackId, jsonParamValue);
		} else if ("shareWorkCircleUI".equals(functionName)) { // 转发到工作圈界面
			shareWorkCircleUI(callbackId, jsonParamValue);
		} else if ("shareIMUI".equals(functionName)) { // 转发到IM界面
			shareIMUI(callbackId, jsonParamValue);
		} else if ("getCurrentLanguage".equals(functionName)) { // 获取当前语言
			getCurrentLanguage(callbackId);
		} else if ("saveToCloudDisk".equals(functionName)) { // 保存到云盘
			saveToCloudDisk(callbackId, jsonParamValue);
		} else if ("selectDocsFromCloudDisk".equals(functionName)) { // 选择云盘文件
			selectDocsFromCloudDisk(callbackId);
		} else if ("filePreviewFromCloudDisk".equals(functionName)) { // 云盘文档预览
			filePreviewFromCloudDisk(callbackId, jsonParamValue);
		} else if ("getServiceAddress".equals(functionName)) {// 获取服务地址设置里面配置的服务地址
			getServiceAddress(callbackId);
		} else if ("isNeedInstallOrUpdate".equals(functionName)) {// 应用安装或升级
			isNeedInstallOrUpdate(callbackId, jsonParamValue);
		} else if ("installApp".equals(functionName)) { // 应用安装
			installApp(callbackId, jsonParamValue);
		} else if ("setScreenOrientation".equals(functionName)) { // 设置屏幕方向
			setScreenOrientation(callbackId, jsonParamValue);

			// 语音相关
		} else if ("nativeStartRecord".equals(functionName)) {
			// The id is stored first because startRecord reads it. If permission 126 is granted
			// already, recording starts now. Otherwise startRecord runs after the grant through
			// @AfterPermissionGranted.
			tmpCallId = callbackId;
			if (PermissionsUtils.hasMicrophonePermission(this, 126)) {
				startRecord();
			}
		} else if ("nativeStopRecord".equals(functionName)) {
			stopRecord(callbackId, jsonParamValue);
		} else if ("nativePlayVoice".equals(functionName)) {
			playVoice(callbackId, jsonParamValue);
		} else if ("nativePauseVoice".equals(functionName)) {
			pauseVoice(callbackId, jsonParamValue);
		} else if ("nativeStopVoice".equals(functionName)) {
			stopVoice(callbackId, jsonParamValue);
		} else if ("nativeOnVoicePlayEnd".equals(functionName)) {
			onVoicePlayEnd(callbackId, jsonParamValue);
		} else if ("nativeUploadVoice".equals(functionName)) {
			uploadVoice(callbackId, jsonParamValue);
		} else if ("nativeDownloadVoice".equals(functionName)) {
			downloadVoice(callbackId, jsonParamValue);
		} else if ("nativeTranslateVoice".equals(functionName)) {
			translateVoice(callbackId, jsonParamValue);
		} else if ("nativeTranslateVoiceOffline".equals(functionName)) {
			translateVoiceOffline(callbackId, jsonParamValue);
		} else if ("previewDocument".equals(functionName)) {
			previewDocument(getContext(), callbackId, jsonParamValue);
		} else if ("closeWebView".equals(functionName)) {
			// Unlike closeWindow, this finishes the host activity even for a tab page.
			getActivity().finish();
		}
	}

	/**
	 * Each wrapper below forwards to the JsBridgeAbilities method of the same name with
	 * mAbilityListener. That listener turns the ability's result code into the matching
	 * Bridge.callJS call on the UI thread.
	 */
	private void setScreenOrientation(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.setScreenOrientation(mActivity, callbackId,
				jsonParamValue, mAbilityListener);
	}

	private void isNeedInstallOrUpdate(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.isNeedInstallOrUpdate(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void installApp(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.installApp(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getServiceAddress(int callbackId) {
		JsBridgeAbilities.getServiceAddress(callbackId, mAbilityListener);
	}

	/**
	 * No listener is passed here, so this fragment sends no answer for the callback id; the same
	 * goes for openLocation, config, previewImage and goToUserInfo.
	 */
	private void scanQRCode(int callbackId) {
		JsBridgeAbilities.scanQRCode(callbackId);
	}

	private void filePreviewFromCloudDisk(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.filePreviewFromCloudDisk(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void selectDocsFromCloudDisk(int callbackId) {
		JsBridgeAbilities.selectDocsFromCloudDisk(callbackId, mAbilityListener);
	}

	private void saveToCloudDisk(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.saveToCloudDisk(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getCurrentLanguage(int callbackId) {
		JsBridgeAbilities.getCurrentLanguage(callbackId, mAbilityListener);
	}

	private void shareIMUI(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.shareIMUI(callbackId, jsonParamValue, mAbilityListener);
	}

	private void shareWorkCircleUI(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.shareWorkCircleUI(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getFollowWorkCircle(int callbackId) {
		JsBridgeAbilities.getFollowWorkCircle(callbackId, mAbilityListener);
	}

	private void shareWorkCircle(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.shareWorkCircle(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void openLocation(String jsonParamValue) {
		JsBridgeAbilities.openLocation(jsonParamValue);

	}

	private void chooseLocation(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.chooseLocation(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getLocation(int callbackId) {
		JsBridgeAbilities
				.getLocation(callbackId, mAbilityListener);
	}

	private void config(String jsonParamValue) {
		JsBridgeAbilities.config(jsonParamValue);
	}

	private void chooseImage(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.chooseImage(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void uploadImage(int callbackId, String jsonParamValue) {
		// Image and voice upload and download also receive this fragment, as the first argument.
		JsBridgeAbilities.uploadImage(this, callbackId,
				jsonParamValue, mAbilityListener);
	}

	private void downloadImage(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.downloadImage(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void openContactUI(int callbackId) {
		JsBridgeAbilities.openContactUI(callbackId, mAbilityListener);
	}

	private void selectMembersFromContact(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.selectMembersFromContact(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void openMemberDetailUI(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.openMemberDetailUI(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void openWorktableUI(int callbackId) {
		JsBridgeAbilities.openWorktableUI(callbackId, mAbilityListener);
	}

	private void getDeviceResolution(int callbackId) {
		JsBridgeAbilities.getDeviceResolution(callbackId, mAbilityListener);
	}

	private void clearShake(int callbackId) {
		JsBridgeAbilities.clearShake(callbackId, mAbilityListener);
	}

	private void watchShake(int callbackId) {
		JsBridgeAbilities.watchShake(callbackId, mAbilityListener);
	}

	private void vibrate(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.vibrate(callbackId, jsonParamValue, mAbilityListener);
	}

	private void datePicker(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.datePicker(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void timePicker(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.timePicker(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getOrgName(int callbackId) {
		JsBridgeAbilities.getOrgName(callbackId, mAbilityListener);
	}

	private void getOrgGroups(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.getOrgGroups(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getOrgMembers(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.getOrgMembers(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getOrgGroupsAndMembers(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.getOrgGroupsAndMembers(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void searchOrgMembers(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.searchOrgMembers(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getOrgCustomFields(int callbackId) {
		JsBridgeAbilities.getOrgCustomFields(callbackId, mAbilityListener);
	}

	private void getMemberDetails(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.getMemberDetails(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getUserGroups(int callbackId) {
		JsBridgeAbilities.getUserGroups(callbackId, mAbilityListener);
	}

	private void getUserGroupMembers(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.getUserGroupMembers(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getUserGroupId(int callbackId) {
		JsBridgeAbilities.getUserGroupId(callbackId, mAbilityListener);
	}

	private void goToUserInfo() {
		JsBridgeAbilities.goToUserInfo();
	}

	/**
	 * "sendMessage" and "sendChatMessage" reach the same ability, so pages may use either name.
	 */
	private void sendMessage(int callbackId, String jsonParamValue) {
		// sendMessage 走 sendChatMessage
		JsBridgeAbilities.sendChatMessage(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getNetworkType(int callbackId) {
		JsBridgeAbilities.getNetworkType(callbackId, mAbilityListener);
	}

	private void getDeviceType(int callbackId) {
		JsBridgeAbilities.getDeviceType(callbackId, mAbilityListener);
	}

	private void previewImage(String jsonParamValue) {
		JsBridgeAbilities.previewImage(jsonParamValue);
	}

	private void callPhone(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.callPhone(callbackId, jsonParamValue,
				mAbilityListener);
	}

	private void getUserName(int callbackId) {
		JsBridgeAbilities.getUserName(callbackId, mAbilityListener);
	}

	private void startEmail(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.startEmail(callbackId, jsonParamValue, mAbilityListener);
	}

	private void openAppDetail(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.openAppDetail(callbackId, jsonParamValue, mAbilityListener);
	}

	private void getUserGroupFullId(int callbackId) {
		JsBridgeAbilities.getUserGroupFullId(callbackId, mAbilityListener);
	}

	private void getBase64ImageFromId(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.getBase64ImageFromId(callbackId, jsonParamValue, mAbilityListener);
	}

	private void getImType(int callbackId) {
		JsBridgeAbilities.getImType(callbackId, mAbilityListener);
	}

	private void sendChatMessage(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.sendChatMessage(callbackId, jsonParamValue, mAbilityListener);
	}

	private void sendGroupMessage(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.sendGroupMessage(callbackId, jsonParamValue, mAbilityListener);
	}

	private void showChatMessage(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.showChatMessage(callbackId, jsonParamValue, mAbilityListener);
	}

	private void showGroupMessage(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.showGroupMessage(callbackId, jsonParamValue, mAbilityListener);
	}

	private void openThirdApp(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.openThirdApp(mActivity, callbackId, jsonParamValue, mAbilityListener);
	}

	private void getInstalledAppList(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.getInstalledAppList(callbackId, jsonParamValue, mAbilityListener);
	}

	private void getDeviceInfo(int callbackId) {
		JsBridgeAbilities.getDeviceInfo(callbackId, mAbilityListener);
	}

	@AfterPermissionGranted(126)
	public void startRecord() {
		JsBridgeAbilities.startRecord(tmpCallId, mAbilityListener);
	}

	private void stopRecord(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.stopRecord(callbackId, jsonParamValue, mAbilityListener);
	}

	private void playVoice(int callbackId, String jsonParamValue) {
		// Playback also gets callH5Listener, through which the ability can run a named page
		// function when playing ends.
		JsBridgeAbilities.playVoice(callbackId, jsonParamValue, mAbilityListener, callH5Listener);
	}

	private void pauseVoice(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.pauseVoice(callbackId, jsonParamValue, mAbilityListener);
	}

	private void stopVoice(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.stopVoice(callbackId, jsonParamValue, mAbilityListener);
	}

	private void onVoicePlayEnd(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.onVoicePlayEnd(callbackId, jsonParamValue, mAbilityListener);
	}

	private void uploadVoice(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.uploadVoice(this, callbackId, jsonParamValue, mAbilityListener);
	}

	private void downloadVoice(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.downloadVoice(this, callbackId, jsonParamValue, mAbilityListener);
	}

	private void translateVoice(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.translateVoice(callbackId, jsonParamValue, mAbilityListener);
	}

	private void translateVoiceOffline(int callbackId, String jsonParamValue) {
		JsBridgeAbilities.translateVoiceOffline(callbackId, jsonParamValue, mAbilityListener);
	}

	private void previewDocument(Context context, int callbackId, String jsonParamValue) {
		JsBridgeAbilities.previewDocument(context, callbackId, jsonParamValue, mAbilityListener);
	}
	
	private void clearWebViewCache(int callbackId){
		// Cache clearing happens in the CLEAR_CACHE handler case, with the callback id in arg1,
		// and the page is answered from there.
		Message msg = new Message();
		msg.what = CLEAR_CACHE;
		msg.arg1 = callbackId;
		getmHandler().sendMessage(msg);
	}

	// 设置是否调试模式
	private void setDebug(int callbackId, String jsonParamValue) {
		Map<String, Object> mapReturnValue = new HashMap<String, Object>();
		try {
			// A missing "isDebug" key or invalid JSON throws. The page then gets a failure
			// carrying the exception message.
			JSONObject obj = new JSONObject(jsonParamValue);
			String isDebug = obj.getString("isDebug");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Message msg = new Message();
				msg.what = SET_DEBUG;
				msg.obj = isDebug;
				msg.arg1 = callbackId;
				getmHandler().sendMessage(msg);
			} else {
				mapReturnValue.put("errMsg", "android sdk version too low");
				callbackFail(callbackId, mapReturnValue);
			}

		} catch (Exception e) {
			mapReturnValue.put("errMsg", e.getMessage());
			callbackFail(callbackId, mapReturnValue);
		}
	}
	
	private void openWithBrowser(int callbackId, String jsonParamValue){
		Map<String, Object> mapReturnValue = new HashMap<String, Object>();
		try {
			// Any failure, including invalid JSON or no app to open the URL, becomes a failure
			// callback with the exception message. Success is reported once the intent has been
			// started.
			JSONObject obj = new JSONObject(jsonParamValue);
			String url = obj.getString("url");
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
			mapReturnValue.put("success", "success");
			callbackSuccess(callbackId, mapReturnValue);
		} catch (Exception e) {
			mapReturnValue.put("errMsg", e.getMessage());
			callbackFail(callbackId, mapReturnValue);
		}
	}

	private void showMessage(int callbackId, String jsonParamValue) {
		// "showMessage" is an alias that opens a chat message view, the same as "showChatMessage".
		this.showChatMessage(callbackId, jsonParamValue);
	}

	private void backPage() {
		Message msg = new Message();
		msg.what = GO_BACK;
		getmHandler().sendMessage(msg);
	}

	private void canBack(int callbackId) {
		Message msg = new Message();
		msg.what = CAN_BACK;
		msg.arg1 = callbackId;
		getmHandler().sendMessage(msg);
	}

	private void setH5BackListener(String jsonParamValue) {
		try {
			JSONObject obj = new JSONObject(jsonParamValue);
			String active = obj.getString("active");
			// Only "0" and "1" change the flag. Other values and bad JSON leave the current
			// setting in place.
			if ("0".equals(active)) {
				h5BackListenerActive = false;
			} else if ("1".equals(active)) {
				h5BackListenerActive = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ShareInfo getH5ShareInfo(String name) {
		ShareInfo info = new ShareInfo();
		// Item names match without regard to case. A name that matches none gives an empty
		// ShareInfo, not null.
		if ("menuItem:share:appMessage".equalsIgnoreCase(name)) {
			info = (ShareInfo) weChatShareInfo;
		} else if ("menuItem:share:timeline".equalsIgnoreCase(name)) {
			info = (ShareInfo) timeLineShareInfo;
		} else if ("menuItem:share:qq".equalsIgnoreCase(name)) {
			info = (ShareInfo) qqShareInfo;
		} else if ("menuItem:share:sinaWeibo".equalsIgnoreCase(name)) {
			info = (ShareInfo) sinaWeiboShareInfo;
		} else if ("menuItem:share:QZone".equalsIgnoreCase(name)) {
			info = (ShareInfo) qZoneShareInfo;
		}
		return info;
	}

	/**
	 * html5设置的第三方分享内容
	 */
	private void onMenuShareTimeline(int callbackId, String jsonParamValue) {
		try {
			JSONObject jsonObject = new JSONObject(jsonParamValue);
			// Missing keys become empty strings through optString. Invalid JSON leaves the earlier
			// values and callback id in place. The stored id is what the share result is later
			// reported to.
			timeLineShareInfo.callBackId = callbackId;
			timeLineShareInfo.title = jsonObject.optString("title");
			timeLineShareInfo.imgUrl = jsonObject.optString("imgUrl");
			timeLineShareInfo.link = jsonObject.optString("link");
		} catch (JSONException e) {
		}
	}

	private void onMenuShareAppMessage(int callbackId, String jsonParamValue) {
		try {
			JSONObject jsonObject = new JSONObject(jsonParamValue);
			weChatShareInfo.callBackId = callbackId;
			weChatShareInfo.title = jsonObject.optString("title");
			weChatShareInfo.desc = jsonObject.optString("desc");
			weChatShareInfo.imgUrl = jsonObject.optString("imgUrl");
			weChatShareInfo.link = jsonObject.optString("link");
			weChatShareInfo.type = jsonObject.optString("type");
			weChatShareInfo.dataUrl = jsonObject.optString("dataUrl");
		} catch (JSONException e) {
		}
	}

	private void onMenuShareQQ(int callbackId, String jsonParamValue) {
		try {
			JSONObject jsonObject = new JSONObject(jsonParamValue);
			qqShareInfo.callBackId = callbackId;
			qqShareInfo.title = jsonObject.optString("title");
			qqShareInfo.desc = jsonObject.optString("desc");
			qqShareInfo.imgUrl = jsonObject.optString("imgUrl");
			qqShareInfo.link = jsonObject.optString("link");
		} catch (JSONException e) {
		}
	}

	private void onMenuShareSinaWeibo(int callbackId, String jsonParamValue) {
		try {
			JSONObject jsonObject = new JSONObject(jsonParamValue);
			sinaWeiboShareInfo.callBackId = callbackId;
			sinaWeiboShareInfo.title = jsonObject.optString("title");
			sinaWeiboShareInfo.desc = jsonObject.optString("desc");
			sinaWeiboShareInfo.imgUrl = jsonObject.optString("imgUrl");
			sinaWeiboShareInfo.link = jsonObject.optString("link");
		} catch (JSONException e) {
		}
	}

	private void onMenuShareQZone(int callbackId, String jsonParamValue) {
		try {
			JSONObject jsonObject = new JSONObject(jsonParamValue);
			qZoneShareInfo.callBackId = callbackId;
			qZoneShareInfo.title = jsonObject.optString("title");
			qZoneShareInfo.desc = jsonObject.optString("desc");
			qZoneShareInfo.imgUrl = jsonObject.optString("imgUrl");
			qZoneShareInfo.link = jsonObject.optString("link");
		} catch (JSONException e) {
		}
	}

	/**
	 * 隐藏关闭键
	 */
	private void hideCloseButton() {
		getmHandler().sendEmptyMessage(HIDE_CLOSE);
	}

	/**
	 * 显示关闭键
	 */
	private void showCloseButton() {
		getmHandler().sendEmptyMessage(SHOW_CLOSE);
	}

	/**
	 * 隐藏后退键
	 */
	private void hideBackButton() {
		getmHandler().sendEmptyMessage(HIDE_BACK);
	}

	/**
	 * 显示后退键
	 */
	private void showBackButton() {
		getmHandler().sendEmptyMessage(SHOW_BACK);
	}

	/**
	 * 隐藏右侧功能键
	 */
	private void hideOptionButton() {
		getmHandler().sendEmptyMessage(HIDE_MORE);
	}

	/**
	 * 显示右侧功能键
	 */
	private void showOptionButton() {
		getmHandler().sendEmptyMessage(SHOW_MORE);
	}

	/**
	 * 关闭当前页面
	 */
	private void closeWindow() {
		// A tab page ignores this request; other pages finish their activity.
		if (fromWhere != FROM_TAB) {
			mActivity.finish();
		}
	}

	/**
	 * 隐藏分享弹出框的按钮
	 */
	private void hideMenuItems(String jsonParamValue) {
		try {
			// The page passes {"menuList": [names]}. The names are removed from whichever share
			// surface this device uses. Bad JSON is ignored.
			JSONObject object = new JSONObject(jsonParamValue);
			JSONArray array = object.getJSONArray("menuList");
			ArrayList<String> data = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				data.add(array.getString(i));
			}
			if (ActivityUtil.isPad(mActivity)) {
				mShareDialog.remove(data);
			} else {
				mSharePopup.remove(data);
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * 显示分享弹出框按钮
	 */
	private void showMenuItems(String jsonParamValue) {
		try {
			JSONObject object = new JSONObject(jsonParamValue);
			JSONArray array = object.getJSONArray("menuList");
			ArrayList<String> data = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				data.add(array.getString(i));
			}
			if (ActivityUtil.isPad(mActivity)) {
				mShareDialog.add(data);
			} else {
				mSharePopup.add(data);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 隐藏所有分享按钮
	 */
	private void hideAllMenuItem() {
		if (ActivityUtil.isPad(mActivity)) {
			mShareDialog.removeAll();
		} else {
			mSharePopup.removeAll();
		}
	}

	/**
	 * 显示所有按钮
	 */
	private void showAllMenuItem() {
		if (ActivityUtil.isPad(mActivity)) {
			mShareDialog.addAll();
		} else {
			mSharePopup.addAll();
		}
	}

	/**
	 * 私有化接口处理标题栏隐藏
	 */
	private void hideHeader() {
		getmHandler().sendEmptyMessage(HIDE_HEADER);
	}

	/**
	 * 私有化接口处理标题栏显示
	 */
	private void showHeader() {
		getmHandler().sendEmptyMessage(UN_HIDE_HEADER);
	}

	/**
	 * 显示分享
	 */
	private void showShare() {
		getmHandler().sendEmptyMessage(SHOW_SHARE);
	}

	/**
	 * html正确返回调用
	 * 
	 * @param callbackId
	 *            回调id
	 * @param mapReturnValue
	 *            json数据
	 */
	public void callbackSuccess(int callbackId,
			Map<String, Object> mapReturnValue) {
		// -1 means the page wants no answer. Example: id 7 and {success: "success"} run
		// Bridge.callJS(7, 0, '{"success":"success"}'). Status is 0 for success, 1 for failure and
		// 2 for cancel; errors while building the script are swallowed.
		if (callbackId != -1) {
			try {
				String script_s = "Bridge.callJS(" + callbackId + ", "
						+ 0 + ", '"
						+ parseToJson(mapReturnValue) + "');";
				executeScript(script_s);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * html错误返回调用
	 * 
	 * @param callbackId
	 *            回调id
	 * @param mapReturnValue
	 *            json数据
	 */
	public void callbackFail(int callbackId, Map<String, Object> mapReturnValue) {
		if (callbackId != -1) {
			try {
				String script_f = "Bridge.callJS(" + callbackId + ", "
						+ 1 + ", '"
						+ parseToJson(mapReturnValue) + "');";
				executeScript(script_f);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * html取消返回调用
	 * 
	 * @param callbackId
	 *            回调id
	 * @param mapReturnValue
	 *            json数据
	 */
	public void callbackCancel(int callbackId, Map<String, Object> mapReturnValue) {
		if (callbackId != -1) {
			try {
				String script_c = "Bridge.callJS(" + callbackId + ", "
						+ 2 + ", '"
						+ parseToJson(mapReturnValue) + "');";
				executeScript(script_c);
			} catch (Exception e) {
			}
		}
	}

	private static String parseToJson(Map<String, Object> mapReturnValue) {
		JSONObject jsonReturnValue = new JSONObject();
		// abilities answer some calls (startRecord, previewDocument) with no result; these calls
		// get an empty JSON object "{}".
		if (mapReturnValue == null) { // abilities answer some calls (startRecord, previewDocument) with no result
			return jsonReturnValue.toString();
		}
		Iterator<Map.Entry<String, Object>> iterator = mapReturnValue.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			try {
				// Strings are put as they are and Lists become JSON arrays. Any other value is put
				// as its String.valueOf text, so the number 3 arrives as "3". An entry that fails
				// is skipped.
				if (value instanceof String) {
					jsonReturnValue.put(key, (String) value);
				} else if (value instanceof List) {
					JSONArray array = new JSONArray();
					@SuppressWarnings("unchecked")
					List<Object> list = (List<Object>) value;
					int size = list.size();
					for (int count = 0; count < size; count++) {
						array.put(list.get(count));
					}
					jsonReturnValue.put(key, array);
				} else {
					jsonReturnValue.put(key, String.valueOf(value));
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		// 结果放在js单引号字符串中，需转义单引号
		return jsonReturnValue.toString().replace("\\\"", "\\\\\\\"")
				.replace("'", "\\'");
	}

	@Override
	public void onDestroy() {
		// The receiver is owned by the share popup and registered on the activity. It is
		// unregistered here before the popup goes away, then the abilities are told work is over.
		mReceiver = mSharePopup.getReceiver();
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		JsBridgeAbilities.onWorkFinished();
		super.onDestroy();
	}

	public int getStatusBar() {
		// Returns -1 when the platform has no status_bar_height resource; otherwise it is the
		// height in pixels.
		int statusBarHeight = -1;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}
	
	/** 文件选择回调的交替标识 */
	private boolean uploadTimeIsDouble = true;

	/** 上传文件的后续接口 */
	public ValueCallback<Uri[]> mFilePathCallback;
	/** 上传文件的后续接口(旧接口) */
	public ValueCallback<Uri> mUploadMessage;
	/** 文件选择请求码 */
	public static final int FRAGMENT_FILECHOOSER_RESULTCODE = 0xFFFF;
	/** 第三方分享结果回调给html5 */
	private class mThirdShareCallBack implements ShareAdapter.ThirdShareCallBack {
		@Override
		public void onCallBack(int code, String msg, Object arg) {
			// Code 1 is success, 0 cancel and -1 failure; other codes send nothing. arg is cast to
			// Integer and used as the page callback id.
			switch (code) {
			case 1:
				Map<String, Object> mapReturnValueSuccess = new HashMap<String, Object>();
				mapReturnValueSuccess.put("success", msg);
				callbackSuccess((Integer) arg, mapReturnValueSuccess);
				break;
			case 0:
				Map<String, Object> mapReturnValueCancel = new HashMap<String, Object>();
				mapReturnValueCancel.put("cancelMsg", msg);
				callbackCancel((Integer) arg, mapReturnValueCancel);
				break;
			case -1:
				Map<String, Object> mapReturnValueFailed = new HashMap<String, Object>();
				mapReturnValueFailed.put("errMsg", msg);
				callbackFail((Integer) arg, mapReturnValueFailed);
				break;
			default:
				break;
			}
		}
	}

	// 回调h5的js方法
	public JsBridgeAbilities.CallH5Listener callH5Listener = new JsBridgeAbilities.CallH5Listener() {
		@Override
		public void onCallback(final String functionName, final int resultCode, final Map<String, Object> result) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// On code 0, runs the named page function with no arguments. The leading
					// "javascript:" is read by the script engine as a statement label, so only the
					// call runs. Other codes do nothing.
					if (resultCode == 0) {
						String call = "javascript:" + functionName + "()";
						executeScript(call);
					} else if (resultCode == 1) {
					}
				}
			});
		}
	};

	public JsBridgeAbilities.AbilityListener mAbilityListener = new JsBridgeAbilities.AbilityListener() {
		@Override
		public void onCallback(final int CallbackId, final int resultCode, final Map<String, Object> result) {
			// Results may arrive on any thread, so the page call is made on the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 0 is success and 1 is failure. Both -1 and 2 count as cancel. Any other code
					// sends no answer to the page.
					if (resultCode == 0) {  // 成功
						callbackSuccess(CallbackId, result);
					} else if (resultCode == 1) {  // 失败
						callbackFail(CallbackId, result);
					} else if (resultCode == -1) {
						callbackCancel(CallbackId, result);
					} else if (resultCode == -1) {
						callbackCancel(CallbackId, result);
					} else if (resultCode == 2) {  // 取消
						callbackCancel(CallbackId, result);
					}
				}
			});
		}
	};
}
