/*
 * Drives a workspace screen that lists apps by category and shows recently used apps, a looping
 * logo banner, third-party module tiles with message counts, and a bar that updates every pending
 * app at once. A tap on an app, banner or module either opens an activity directly or goes through
 * a handler that sends a check request. The reply comes back to initHandler or appInfoHandler and
 * is passed to AppBiz. The fields currentDataInfo, currentModule and cir carry the chosen app from
 * tap to request to reply, so they must be set before the matching message is sent. The update
 * list fetched under GETUPDATEAPP_MSGNO fills OneTimeUpdateList, which the three update buttons,
 * the broadcast receiver and the download observer keep in step with the GlobalConfig counters.
 */
package com.welmerex.mobileark.ui.fragment.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppDownloadBiz;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.biz.app.ModuleUtil;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.manager.TaskObserver;
import com.welmerex.mobileark.model.AppBroadcastType;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.AutoUpdateAppsSet;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.LogoInfo;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.event.app.GetAppCategoryInfoEvent;
import com.welmerex.mobileark.net.event.app.GetAppUpdateListEvent;
import com.welmerex.mobileark.net.event.app.GetExmobiAppNumEvent;
import com.welmerex.mobileark.net.event.app.ReportOpenAppInfoEvent;
import com.welmerex.mobileark.net.obj.AppCategoryData;
import com.welmerex.mobileark.net.obj.AppCategoryInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoMRsp;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppCategoryInfoRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppUpdateListRsp;
import com.welmerex.mobileark.net.rsp.app.GetModuelNumRsp;
import com.welmerex.mobileark.net.rsp.app.ReportOpenAppInfoRsp;
import com.welmerex.mobileark.ui.activity.ContactsHomeActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.app.AppSearchActivity;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.mobileark.ui.activity.app.ExmobiModuleSetActivity;
import com.welmerex.mobileark.ui.activity.mcm.McmHomeActivity;
import com.welmerex.mobileark.ui.activity.workcircle.WorkCircleActivity;
import com.welmerex.mobileark.ui.adapter.AppCategoryGridViewAdapter;
import com.welmerex.mobileark.ui.adapter.AppWorkCategoryAdapter;
import com.welmerex.mobileark.ui.adapter.ExmobiModlueGridAdapter;
import com.welmerex.mobileark.ui.adapter.app.AppGridAdapter;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.widget.drag.DragGridView;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mplus.Manifest;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.HolidaySkinHelper;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * Also acts as the click listener for banner pages and the module caption area. onClick treats any
 * ImageView as a banner page and reads its tag. Any other view only closes an open module delete
 * icon.
 */
public class WorkSpackFragment extends BaseFragment implements View.OnClickListener {

    public static final String LOCAL_BROADCAST = "WoorkSpackFragment.LOCAL_BROADCAST";
    private RecyclerView rvCategoryList;
    private TextView mTvUpdateNum;
    private View view;
    private static final String TAG = WorkSpackFragment.class.getSimpleName();
    /**
     * Message codes handled by initHandler through getmHandler(). ONLOAD refreshes the screen,
     * INIT builds the lists once the view exists, and GETUPDATEAPP_MSGNO asks the server for the
     * update list.
     */
    private final static int ONLOAD = 2002;
    private final static int INIT = 2003;
    private final static int GETUPDATEAPP_MSGNO = 2004;
    /**
     * Used on both handlers. On appInfoHandler it carries an appid/apptype bundle from a banner
     * tap. On the main handler it sends a check for whatever currentDataInfo holds at that moment.
     */
    public final static int CHECKAPP_MSGNO = 2005;
    /**
     * Handled only by appInfoHandler. Callers remove any pending copy before posting a new one
     * with a 50 ms delay, so a burst of triggers ends in a single category request.
     */
    private static final int CHECKAPP_CATEGORY = 2007;
    private final static int CHECKAPP_MSGNO_MODULE = 2006;
    /**
     * Each message of this code polls one module from mQueue and asks for its message count. The
     * next poll is posted from the count reply, so at most one count request is in flight.
     */
    private final static int NUM_QUERY_MSGNO = 3023;
    /**
     * Opens an app from the cached appinfosstring when the server is version 6.3 or later. It
     * falls back to CHECKAPP_MSGNO when the cache has no entry for currentDataInfo.
     */
    private static final int SOLOCHECK_APP = 2008;
    private GridView mRecentUseGridView;
    private View mRecentUseLayout;
    /**
     * Adapter of the recently used apps grid. showCategory and showNativeCategory treat a count of
     * zero as a sign that the grid still has to be filled.
     */
    AppCategoryGridViewAdapter mAppSimpleAdapter;

    private View exmobi_module_layout;
    private ExmobiModlueGridAdapter exmobiAppMAdapter;

    private RelativeLayout mRlBroadcast;
    private ViewPager mVpBroadcast;
    private LinearLayout mLlDots;
    private DisplayImageOptions mImageOptions;
    /**
     * Logos from GlobalSet, read in onViewCreated. The banner is built only when this list has at
     * least one entry, because initTopBroadcast reads its first and last elements.
     */
    private List<LogoInfo> mDrawableSrc;
    /**
     * Banner pages in pager order: a copy of the last logo, every logo in order, then a copy of
     * the first logo. For n logos this list holds n + 2 views.
     */
    private List<ImageView> mIvThumbnails;
    /**
     * One dot per logo. Unlike mIvThumbnails, it has no wrap-around copies, so dot index i matches
     * logo i and pager page i + 1.
     */
    private List<ImageView> mVDots;
    /**
     * Pager index of the real logo on screen, from 1 to the logo count. It starts at 1 because
     * page 0 is the wrap-around copy of the last logo.
     */
    private int mCurrentPosition = 1;
    private Handler mHandlerBroadcast;
    /**
     * Set when the pager selects a page and cleared once scrolling goes idle. This way the idle
     * handler snaps position and restarts the timer only after an actual page change.
     */
    private boolean mIsChanged = false;
    /**
     * Message code of the banner handler. Each delivery advances the pager by one page with
     * animation.
     */
    private final int LOOP = 1;
    /**
     * Only ever set to false in this class. While true, refreshUpdateList leaves the update-count
     * badge untouched.
     */
    private boolean isEdit = false;
    /**
     * Last check reply received by initHandler. It is kept so the EasyPermissions callbacks can
     * resume opening the app after a permission is granted.
     */
    private CheckAppInfoRsp cir = null;
    private AppDataInfo currentDataInfo;
    private Module currentModule;
    /**
     * Placeholder-to-value pairs from the update list reply. NUM_QUERY_MSGNO substitutes them into
     * module parameters. Until the first successful reply this stays null and parameters go out
     * unchanged.
     */
    private HashMap<String, String> paramsMap = null;

    // 横竖屏幕区分
    private final boolean isPhoneHD = ActivityUtil.isPhoneHD(Global.getInstance().getContext());
    /**
     * Modules still waiting for a message count query. refreshUI replaces it, NUM_QUERY_MSGNO
     * drains it, and it is cleared while the fragment is paused.
     */
    private LinkedBlockingQueue<Module> mQueue;

    private ImageLoader mImageLoader;
    private MyDataSetObserver mObserver;
    private UpdateObserver updObserver;

    private AppDownloadManager appDownManager;

    private GridView exmobi_module_grid;

    private OPENAPP openTheApp;

    private IntentFilter intentFilter;


    private Button oneButtonUpdate;
    private Button oneButtonStopUpdate;
    private Button oneButtonContinueUpdate;
    private LinearLayout oneButtonUpdateTable;

    /**
     * Apps still pending in the one-tap update. It is replaced by each successful update list
     * reply, and an entry is removed by UpdateObserver when that app's download finishes.
     */
    private ArrayList<AppDataInfo> OneTimeUpdateList;//记录一次需要更新的集合

    /**
     * Chooses how the update button starts work. While true, every app gets a fresh download. Once
     * false, an existing download item is resumed and a new download starts only when none is
     * found.
     */
    private boolean downloadForFirstTime = true;
    /**
     * True while a one-tap update is in progress. While set, a new update list reply does not
     * reset the button bar.
     */
    private boolean OneTimeisUpdating = false;

    @SuppressLint("HandlerLeak")
    private Handler appInfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1010:
                    // 单个应用信息返回

                    hideProgressBar();

                    // A permitted reply opens AppDetailActivity for the returned appid and
                    // apptype; otherwise the server's resultmessage is shown as a toast. The local
                    // cir hides the field, so the permission callbacks never see this reply.
                    if (msg.obj instanceof CheckAppInfoRsp) {
                        CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
                        if (cir.isPermit()) {
                            Intent intent = new Intent(mActivity, AppDetailActivity.class);
                            intent.putExtra("appid", cir.getAppid());
                            intent.putExtra("apptype", cir.getApptype());
                            startActivity(intent);
                        } else {
                            String resultmessage = cir.getResultmessage();
                            showToast(resultmessage);
                        }
                    }
                    break;


                case 1081: {
                    // 应用分类信息返回
                    hideProgressBar();
                    if (msg.obj instanceof GetAppCategoryInfoRsp) {
                        GetAppCategoryInfoRsp cir = (GetAppCategoryInfoRsp) msg.obj;
                        AppCategoryInfo appCategoryInfo = cir.getAppCategoryInfo();

                        // With no category info, the installed apps plus a trailing null entry
                        // become one group titled "我的应用". The cached categoryjson is cleared so no
                        // stale categories remain stored.
                        if (appCategoryInfo == null) {
                            List<AppDataInfo> lis = AppUtils.getAllAppDataInfo(true);//没有分类信息时显示本地已安装的应用
                            lis.add(null);
                            AppCategoryData lis1 = new AppCategoryData(lis, "我的应用");
                            List<AppCategoryData> lis2 = new ArrayList<AppCategoryData>();
                            lis2.add(lis1);
                            Hawk.put("categoryjson", "");
                            showNativeCategory(lis2);
                            return;
                        }
                        // The raw category JSON is cached in Hawk under "categoryjson" before the
                        // categories are parsed and shown.
                        String json = appCategoryInfo.getJson();
                        Hawk.put("categoryjson", json);
                        showCategory(appCategoryInfo);
                    }
                }
                break;

                // A known app is stored in currentDataInfo and handed to the main handler, which
                // checks it with version information. An unknown app is checked here by id and
                // type only, and the reply comes back to this handler's CheckAppInfoRsp case.
                case WorkSpackFragment.CHECKAPP_MSGNO: {
                    Bundle bundle = msg.getData();
                    AppDataInfo app = AppManager.getInstance().getApp(bundle.getString("appid"), bundle.getString("apptype"));
                    if (app != null) {
                        currentDataInfo = app;
                        getmHandler().sendEmptyMessage(WorkSpackFragment.CHECKAPP_MSGNO);
                    } else {
                        showProgressBar();
                        CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                        cReq.appid_ = bundle.getString("appid");
                        cReq.apptype = bundle.getString("apptype");
                        CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
                        sendHttpMsg(cReq, cRsp, appInfoHandler);
                    }
                }
                break;

                // Asks the server for the category list. The reply is routed back to this handler,
                // where it is shown and cached.
                case WorkSpackFragment.CHECKAPP_CATEGORY: {
                    GetAppCategoryInfoEvent cReq = new GetAppCategoryInfoEvent();
                    GetAppCategoryInfoRsp cRsp = new GetAppCategoryInfoRsp();
                    sendHttpMsg(cReq, cRsp, appInfoHandler);
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mObserver = new MyDataSetObserver();
        AppManager.getInstance().addObserver(mObserver);
        updObserver = new UpdateObserver();
        appDownManager = AppDownloadManager.getInstance();
        appDownManager.addObserver(updObserver);

        intentFilter = new IntentFilter();
        intentFilter.addAction("openapp");
        intentFilter.addAction("changeOneTimeStatus");
        openTheApp = new OPENAPP();
        getContext().registerReceiver(openTheApp, intentFilter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.mobark_fragment_ws, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posting with a 50 ms delay after removing any pending copy keeps this request from
        // doubling up with one scheduled by refreshUpdateList.
        appInfoHandler.removeMessages(CHECKAPP_CATEGORY);
        appInfoHandler.sendEmptyMessageDelayed(CHECKAPP_CATEGORY, 50);
        Log.d(TAG, "onViewCreated");
        // getArguments() must not be null here. When "isShowleftBtn" is true, the fragment gets a
        // title and a back button that finishes the host activity.
        if (getArguments().getBoolean("isShowleftBtn", false)) {
            setTitle(Utils.getString(R.string.worktable));
            showLeftBtnLayout();
            backImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
        }
        showRightBtnLayout();
        initTopBtnListener();
        mTvUpdateNum = view.findViewById(R.id.mobark_img_num);
        exmobi_module_layout = view.findViewById(R.id.exmobi_module_layout);
        // INIT runs later on the handler and reads this field, so it must be assigned before the
        // message is posted.
        this.view = view;
        getmHandler().sendEmptyMessage(INIT);
        mRlBroadcast = view.findViewById(R.id.rl_ws_broadcast);
        mDrawableSrc = GlobalSet.getLogoInfos();
        if (mDrawableSrc.size() > 0) {
            // 横屏修改头部高度
            if (isPhoneHD) {
                // On devices that ActivityUtil reports as HD, the banner area is raised to 150 dp
                // before it becomes visible.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlBroadcast.getLayoutParams();
                layoutParams.height = ActivityUtil.dip2px(mActivity, 150);
            }
            mRlBroadcast.setVisibility(View.VISIBLE);
            initTopBroadcast(view);
        } else {
            mRlBroadcast.setVisibility(View.GONE);
        }

        // Holiday icons replace the top buttons only when the skin helper reports a valid skin and
        // the host is MainActivity.
        if (HolidaySkinHelper.getInstance(mActivity).checkValid()&&getActivity()!=null&&getActivity() instanceof MainActivity)
            changeSkin();

    }

    /**
     * Swaps the store and search icons for holiday drawables when the helper returns them. Each
     * getter is called once for the null test and once for the image.
     */
    public void changeSkin() {
        if (HolidaySkinHelper.getInstance(mActivity).getAppStoreImage(mActivity) != null)
            mobark_img_second.setImageDrawable(HolidaySkinHelper.getInstance(mActivity).getAppStoreImage(mActivity));
        if (HolidaySkinHelper.getInstance(mActivity).getSearchImage(mActivity) != null)
            mobark_img_first.setImageDrawable(HolidaySkinHelper.getInstance(mActivity).getSearchImage(mActivity));
    }

    /**
     * Builds a looping pager. Example with 3 logos A, B, C: pages are [C, A, B, C, A] and the
     * pager starts on page 1 (A). Swiping past either end lands on a copy, and the listener then
     * jumps silently to the real page.
     */
    private void initTopBroadcast(View view) {
        mImageLoader = ImageLoader.getInstance();

        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_work_banner_default) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.mobark_work_banner_default) //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(R.drawable.mobark_work_banner_default) //设置图片加载过程中显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .displayer(new SimpleBitmapDisplayer()) // 可以设置图片的显示方式
                .build();

        mIvThumbnails = new LinkedList<>();
        mVDots = new LinkedList<>();
        mVpBroadcast = view.findViewById(R.id.vp_ws_broadcast);
        mLlDots = view.findViewById(R.id.ll_ws_dots);
        // 横屏修改圆点区域的高度
        if (isPhoneHD) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlDots.getLayoutParams();
            layoutParams.height = ActivityUtil.dip2px(mActivity, 40);
        }
        // Each LOOP moves one page forward with animation. The next LOOP is posted by the idle
        // branch of the scroll listener, so the banner keeps advancing only while page changes
        // complete.
        mHandlerBroadcast = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOOP:
                        if (mVpBroadcast != null) {
                            mCurrentPosition++;
                            mVpBroadcast.setCurrentItem(mCurrentPosition, true);
                            Log.e("ViewPage", "setCurrentItem====" + mCurrentPosition);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // 设置 first imageview
        ImageView ivFirst = new ImageView(mActivity);
        ivFirst.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivFirst.setBackgroundResource(R.drawable.mobark_work_banner_default);
        ivFirst.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(mDrawableSrc.size() - 1).getLogoImage()), ivFirst, mImageOptions);
        ivFirst.setOnClickListener(this);
        ivFirst.setTag(mDrawableSrc.get(mDrawableSrc.size() - 1).getLogoClick());
        mIvThumbnails.add(ivFirst);

        // 设置中间的imageview
        for (int i = 0; i < mDrawableSrc.size(); i++) {
            ImageView ivThumbnail = new ImageView(mActivity);
            ivThumbnail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ivThumbnail.setBackgroundResource(R.drawable.mobark_work_banner_default);
            ivThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(i).getLogoImage()), ivThumbnail, mImageOptions);
            ivThumbnail.setOnClickListener(this);
            ivThumbnail.setTag(mDrawableSrc.get(i).getLogoClick());
            mIvThumbnails.add(ivThumbnail);

            ImageView ivDot = new ImageView(mActivity);
            ivDot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Padding is set here, but setCurrentDot later replaces the layout params with the
            // selected or normal size.
            ivDot.setPadding(5, 5, 5, 5);
            ivDot.setImageResource(R.drawable.mobark_broadcast_dot);
            mVDots.add(ivDot);
            mLlDots.addView(ivDot);
        }

        //设置 last imageview
        ImageView ivLast = new ImageView(mActivity);
        ivLast.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivLast.setBackgroundResource(R.drawable.mobark_work_banner_default);
        ivLast.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(0).getLogoImage()), ivLast, mImageOptions);
        ivLast.setOnClickListener(this);
        ivLast.setTag(mDrawableSrc.get(0).getLogoClick());
        mIvThumbnails.add(ivLast);

        // Pages are the views built above, added to and removed from the pager as it asks.
        // isViewFromObject compares identity because instantiateItem returns the view itself.
        mVpBroadcast.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mIvThumbnails.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(mIvThumbnails.get(position));
                return mIvThumbnails.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        mVpBroadcast.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mIsChanged = true;
                if (position > mDrawableSrc.size()) {
                    mCurrentPosition = 1;
                } else if (position < 1) {
                    mCurrentPosition = mDrawableSrc.size();
                } else {
                    mCurrentPosition = position;
                }
                setCurrentDot(mCurrentPosition);
                Log.e("ViewPage", "onPageSelected====" + mCurrentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        //拖动
                        mHandlerBroadcast.removeMessages(LOOP);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        //静止
                        if (mIsChanged) {
                            mIsChanged = false;
                            mVpBroadcast.setCurrentItem(mCurrentPosition, false);
                            mHandlerBroadcast.sendEmptyMessageDelayed(LOOP, 3000);
                            Log.e("ViewPage", "onPageScrollStateChanged====" + mCurrentPosition);
                        }
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        //加载下一页
                        break;
                }
            }
        });
        // Starts on the first real logo. The offscreen limit equals the page count, so every page
        // view stays attached and the wrap-around jumps find their view in place.
        mVpBroadcast.setCurrentItem(1, false);
        mVpBroadcast.setOffscreenPageLimit(mIvThumbnails.size());
        mHandlerBroadcast.sendEmptyMessageDelayed(LOOP, 3000);
    }

    /**
     * Takes a 1-based page position; dot index is position - 1. The selected dot becomes 12 dp (20
     * dp on HD) and the others 10 dp (18 dp). Positions outside the range change nothing.
     */
    private void setCurrentDot(int position) {
        int currentPos = position - 1;
        if (currentPos >= 0 && currentPos <= mIvThumbnails.size() - 1) {
            for (int i = 0; i < mVDots.size(); i++) {
                ImageView imageView = mVDots.get(i);
                int iSize = i == currentPos ? (isPhoneHD ? 20 : 12) : (isPhoneHD ? 18 : 10);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ActivityUtil.dip2px(mActivity, iSize), ActivityUtil.dip2px(mActivity, iSize)));
                imageView.setSelected(i == currentPos);

            }
        }
    }

    private void initTopBtnListener() {
        // The second top button opens the app store and the first opens app search. changeSkin may
        // replace the icons of these same buttons.
        mobark_img_second.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 跳转到应用商店
                Intent intent = new Intent(mActivity, AppStoreActivity.class);
                startActivity(intent);
            }
        });

        mobark_img_first.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 跳转到应用搜索
                Intent intent = new Intent(mActivity, AppSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, ":onStart visible" + isVisible());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        Log.d(TAG, "isResumed:" + isResumed());
        Log.d(TAG, "visible:" + isVisible());
        Log.d(TAG, "hide:" + isHidden());
        if (isVisible() == true) {
            getmHandler().sendEmptyMessage(ONLOAD);
        }
        if (isVisible() == false && isHidden() == false) {
            getmHandler().sendEmptyMessage(ONLOAD);
        }
        super.onResume();
        // Clearing the flag lets NUM_QUERY_MSGNO resume module queries, which it skips and clears
        // while paused.
        isPaused = false;
        if (mHandlerBroadcast != null) {
            mHandlerBroadcast.removeMessages(LOOP);
            mHandlerBroadcast.sendEmptyMessageDelayed(LOOP, 3000);
        }
        AppDownloadManager.getInstance().getAppDownloadedListCount();
        int InPausestateDownloadedListCount = AppDownloadManager.getInstance().getCountInAppDownloadedList();//InPausestateDownloadedListCount等于0代表没有准备更新和暂停更新的集合
        if (OneTimeUpdateList != null && OneTimeUpdateList.size() != 0) {
            if (OneTimeUpdateList.size() == InPausestateDownloadedListCount) {
                ChangeStateToOneButtonUpdate();
            } else if (InPausestateDownloadedListCount == 0) {
                ChangeStateToOneButtonStopUpdate();
            }
        }


    }

    /**
     * Leaves module edit mode, refreshes the module area (which starts the count queries), then
     * asks AppManager to search installed widgets.
     */
    public void onLoad() {
        Log.d(TAG, "onLoad");
        doEditOK();
        // 刷新界面
        refreshUI();
        // 加载桌面插件应用
        AppManager.getInstance().searchInstalledWidget();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "onHiddenChanged-->hidden:" + hidden + ",isVisible:"
                + isVisible() + ",resumed:" + isResumed());
        super.onHiddenChanged(hidden);
        if (hidden == false && isVisible() == true) {
            getmHandler().sendEmptyMessageDelayed(ONLOAD, 50);
        }
    }

    /**
     * Builds the module grid and its adapter. The adapter receives this fragment through setHf,
     * and the listeners are attached afterwards.
     */
    private void initExmobiModules(View view) {

        // 初始化第三方模块
        exmobi_module_grid = (GridView) view
                .findViewById(R.id.exmobi_module_grid);

        exmobiAppMAdapter = new ExmobiModlueGridAdapter(mActivity);
        exmobiAppMAdapter.setHf(this);
        exmobi_module_grid.setAdapter(exmobiAppMAdapter);

        initModuleListener(exmobi_module_grid, exmobiAppMAdapter);
    }

    private void initModuleListener(GridView exmobi_module_grid,
                                    final ExmobiModlueGridAdapter exmobiAppMAdapter) {
        // A long press shows the delete icon on the pressed tile. Returning true consumes the
        // gesture so no click follows.
        exmobi_module_grid
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long arg3) {
                        int size = parent.getCount();
                        if (size < AppConstant
                                .getModuleMaxNum(mActivity)) {
                            if (position == size) {
                                return true;
                            }

                            toEditState(position);
                        } else {
                            toEditState(position);
                        }
                        return true;
                    }
                });
        exmobi_module_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long arg3) {
                // Taps are ignored while the progress dialog shows. If a different tile shows its
                // delete icon, the first tap only hides it and clears the adapter's selection.
                if (!isProgressDialogShow()) {
                    int pos = exmobiAppMAdapter.getmShowPosition();
                    if (pos != -1 && pos != position) {
                        View selModule = exmobi_module_grid
                                .getChildAt(pos);
                        if (selModule != null) {
                            selModule
                                    .findViewById(
                                            R.id.module_grid_item_delete)
                                    .setVisibility(View.GONE);
                            exmobiAppMAdapter.setShowItemDelIcon(-1);
                            return;
                        }
                    }
                    Module module = (Module) adapter
                            .getItemAtPosition(position);
                    View delView = view
                            .findViewById(R.id.module_grid_item_delete);
                    // A tap on a tile whose delete icon is visible deletes that module through
                    // AppBiz.
                    if (delView.getVisibility() == View.VISIBLE) {
                        if (module != null) {
                            AppBiz.deleteModule(mActivity, module,
                                    exmobiAppMAdapter);
                        }
                    } else {
                        int size = ModuleUtil.getSelectedModule(mActivity)
                                .size();
                        // While fewer modules are selected than the maximum, the position right
                        // after the selected ones opens the module settings. Example with maximum
                        // 8 and 5 selected: position 5 opens settings, positions 0 to 4 check
                        // their module.
                        if (size < AppConstant.getModuleMaxNum(mActivity)) {
                            if (position == size) {
                                Intent intent = new Intent(
                                        mActivity,
                                        ExmobiModuleSetActivity.class);
                                startActivity(intent);
                                return;
                            }
                            currentModule = module;
                            getmHandler().sendEmptyMessage(
                                    CHECKAPP_MSGNO_MODULE);
                        } else {
                            currentModule = module;
                            getmHandler().sendEmptyMessage(
                                    CHECKAPP_MSGNO_MODULE);
                        }
                    }
                }

            }
        });

    }

    /**
     * Shows the module area only when the adapter exists and AppModule reports a module. It then
     * rebuilds mQueue and starts the count chain; otherwise the area is hidden.
     */
    public void refreshUI() {
        if (exmobiAppMAdapter != null) {
            exmobiAppMAdapter.notifyDataSetChanged();
            boolean isExist = ModuleUtil.isAppModuleExist(mActivity);
            if (isExist) {
                exmobi_module_layout.setVisibility(View.VISIBLE);
                mQueue = ModuleUtil.getDisplayModuleQueue(mActivity);
                getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
            } else {
                exmobi_module_layout.setVisibility(View.GONE);
            }
        } else {
            exmobi_module_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新最近使用的应用
     */
    public void refreshRecentUseApps() {

        List<AppDataInfo> recentUseApps = AppManager.getInstance().getRecentUseApp();

        mAppSimpleAdapter.setAppDataInfoList(recentUseApps);
        mRecentUseLayout.setVisibility(recentUseApps.size() > 0 ? View.VISIBLE
                : View.GONE);
    }

    // 初始化应用列表
    private void initApps(View view) {
        // Runs from INIT. It builds the category list, wires the one-tap update buttons, builds
        // the recent-use grid, and fills it at once.
        rvCategoryList = (RecyclerView) view.findViewById(R.id.rv_workspace_category);
        rvCategoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shares AppManager's categoryAppList, which showCategory later refills and
        // hands back through setNewData.
        AppWorkCategoryAdapter adapter = new AppWorkCategoryAdapter(R.layout.item_work_category_list, AppManager.getInstance().categoryAppList) {
            @Override
            public void onItemClickListener(@NotNull AppDataInfo appDataInfo, int position,@NotNull String category, boolean isAdd) {

                currentDataInfo = appDataInfo;

                // The add entry opens the store. Built-in apps open their own activity by kind, an
                // app waiting to install is installed, and any other app is checked. A server of
                // version 6.3 or later (comparison result ≥ 0) uses the cached SOLOCHECK_APP path.
                if (isAdd) {
                    Intent intent = new Intent(mActivity, AppStoreActivity.class);
                    startActivity(
                            intent
                    );
                } else {
                    if (currentDataInfo.isSelfApp()) {
                        Intent intent = new Intent();
                        if (currentDataInfo.isSelfCircleApp()) {
                            // 工作圈
                            intent.setClass(mActivity, WorkCircleActivity.class);
                        } else if (currentDataInfo.isSelfContactApp()) {
                            // 通讯录
                            intent.setClass(mActivity, ContactsHomeActivity.class);
                        } else {
                            // 我的信息
                            intent.setClass(mActivity, McmHomeActivity.class);
                        }
                        startActivity(intent);
                    } else {
                        if (currentDataInfo.waitInstall) {
                            /* 等待安装 */
                            Utils.installAndroidApp(currentDataInfo.appid_,
                                    currentDataInfo.apptype,
                                    mActivity);
                        } else {
                            //兼容v6.3
                            if (Utils.compareServerClientAppVersion(GlobalSet.currentServerVersion, "6.3") >= 0) {
                                getmHandler().sendEmptyMessage(SOLOCHECK_APP);
                            } else {
                                getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
                            }
                        }
                    }
                }
            }
        };
        rvCategoryList.setNestedScrollingEnabled(false);
        rvCategoryList.setAdapter(adapter);


        oneButtonUpdate = view.findViewById(R.id.onetimeupdate);
        oneButtonStopUpdate = view.findViewById(R.id.onetimestopupdate);
        oneButtonContinueUpdate = view.findViewById(R.id.onetimecontinueupdate);
        oneButtonUpdateTable = view.findViewById(R.id.onetimeupdatetable);


        // Starts every pending download and switches the bar to the stop button. The GlobalConfig
        // counters become all-running: running equals the list size and paused is 0.
        oneButtonUpdate.setOnClickListener(v -> {
            GlobalConfig.TrigerAllDownloadState = 2;
            if (OneTimeUpdateList != null) {
                Log.d("一键更新", "点击一键更新后更新列表数为：" + OneTimeUpdateList.size());
                OneTimeisUpdating = true;
                oneButtonUpdate.setVisibility(View.GONE);
                oneButtonStopUpdate.setVisibility(View.VISIBLE);
                oneButtonContinueUpdate.setVisibility(View.GONE);
                GlobalConfig.InContinueStateNumber = OneTimeUpdateList.size();
                GlobalConfig.InPauseStateNumber = 0;
                for (AppDataInfo appItem : OneTimeUpdateList) {
                    // On the first run every app is downloaded from scratch. Later runs resume the
                    // stored download item when one exists and start a new download only when none
                    // is found.
                    if (downloadForFirstTime) {
                        AppBiz.doDownloadApp(getContext(), appItem, true, true, false, false);
                    } else {
                        AppDownloadItem app = AppDownloadManager.getInstance().searchDownloadedAppById(getContext(), appItem.appid_, appItem.apptype);
                        if (app == null) {
                            AppBiz.doDownloadApp(getContext(), appItem, true, true, false, false);
                        } else {
                            AppBiz.continueDownloadAppNoDataWarning(getContext(), app, false, false);
                        }
                    }
                }
            }

        });

        // Pauses every pending app that already has a download file, then rescans downloaded apps.
        // The counters become all-paused, and any exception from the pause loop is caught and
        // printed.
        oneButtonStopUpdate.setOnClickListener(v -> {
            GlobalConfig.TrigerAllDownloadState = 1;
            if (OneTimeUpdateList != null) {

                if (OneTimeUpdateList.size() != 0) {
                    for (AppDataInfo appItem : OneTimeUpdateList) {
                        AppDownloadItem app = AppDownloadManager.getInstance().searchDownloadedAppById(getContext(), appItem.appid_, appItem.apptype);
                        android.util.Log.d("一键更新", "首先点击暂停更新后" + appItem.appid_ + "这个应用" + isDownLoadContentExist(app));
                    }

                }
                Log.d("一键更新", "点击暂停后更新列表数为：" + OneTimeUpdateList.size());
                GlobalConfig.InContinueStateNumber = 0;
                GlobalConfig.InPauseStateNumber = OneTimeUpdateList.size();
                // From now on the update and continue buttons resume existing download items
                // instead of starting fresh downloads.
                downloadForFirstTime = false;
                OneTimeisUpdating = false;
                oneButtonUpdate.setVisibility(View.GONE);
                oneButtonStopUpdate.setVisibility(View.GONE);
                oneButtonContinueUpdate.setVisibility(View.VISIBLE);


                try {
                    if (OneTimeUpdateList.size() != 0) {
                        for (AppDataInfo appItem : OneTimeUpdateList) {
                            AppDownloadItem app = AppDownloadManager.getInstance().searchDownloadedAppById(getContext(), appItem.appid_, appItem.apptype);
                            android.util.Log.d("一键更新", "点击暂停更新后" + appItem.appid_ + "这个应用" + isDownLoadContentExist(app));

                            if (isDownLoadContentExist(app)) {
                                AppDownloadBiz.pauseForAllAppDownload(app, getContext());
                            }
                        }
                        AppDownloadManager.getInstance().searchDownloadedApp(getContext());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Resumes each pending app's stored download item, or starts a new download when none is
        // found. The bar returns to the stop button and the counters become all-running.
        oneButtonContinueUpdate.setOnClickListener(v -> {
            GlobalConfig.TrigerAllDownloadState = 2;
            if (OneTimeUpdateList != null) {
                Log.d("一键更新", "点击继续后更新列表数为：" + OneTimeUpdateList.size());
                GlobalConfig.InPauseStateNumber = 0;
                GlobalConfig.InContinueStateNumber = OneTimeUpdateList.size();
                downloadForFirstTime = false;
                oneButtonUpdate.setVisibility(View.GONE);
                oneButtonStopUpdate.setVisibility(View.VISIBLE);
                oneButtonContinueUpdate.setVisibility(View.GONE);
                for (AppDataInfo appItem : OneTimeUpdateList) {
                    if (downloadForFirstTime) {
                        AppBiz.doDownloadApp(getContext(), appItem, true, true, true, true);
                        GlobalConfig.InContinueStateNumber = OneTimeUpdateList.size();
                        GlobalConfig.InPauseStateNumber = 0;
                    } else {
                        GlobalConfig.InContinueStateNumber = OneTimeUpdateList.size();
                        GlobalConfig.InPauseStateNumber = 0;
                        AppDownloadItem app = AppDownloadManager.getInstance().searchDownloadedAppById(getContext(), appItem.appid_, appItem.apptype);
                        if (app == null) {
                            AppBiz.doDownloadApp(getContext(), appItem, true, true, false, false);

                        } else {
                            AppBiz.continueDownloadAppNoDataWarning(getContext(), app, false, false);
                        }
                    }
                }
            }
        });


        // The recent-use adapter starts with no data. refreshRecentUseApps fills it at the end of
        // this method.
        mRecentUseLayout = view.findViewById(R.id.recent_use_layout);
        mAppSimpleAdapter = new AppCategoryGridViewAdapter(getContext(), null, null);

        mRecentUseGridView = (GridView) view
                .findViewById(R.id.recent_use_grid_view);
        mRecentUseGridView.setAdapter(mAppSimpleAdapter);

        // No AppGridAdapter is passed, so the click listener skips the step that hides another
        // item's delete icon.
        initAppsListener(mRecentUseGridView, null);
        refreshRecentUseApps();
    }

    /**
     * True only when the item has a download file. A null item throws inside the try and yields
     * false.
     */
    private boolean isDownLoadContentExist(AppDownloadItem app) {

        boolean result = false;
        try {
            if (app.getDownloadFile() != null) {
                result = Boolean.TRUE;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * Makes the whole fragment view and the module caption clickable. Taps there reach onClick's
     * non-image branch, which closes an open module delete icon.
     */
    private void initOnClickforView(final View view) {
        TextView exmobi_module_txt = (TextView) view
                .findViewById(R.id.exmobi_module_txt);

        exmobi_module_txt.setClickable(true);
        view.setClickable(true);
        view.setOnClickListener(this);
        exmobi_module_txt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        /*条幅点击*/
        if (v instanceof ImageView) {
            String logoClickUrl = v.getTag().toString();
            if (!TextUtils.isEmpty(logoClickUrl))
                if (logoClickUrl.startsWith("https://")
                        || logoClickUrl.startsWith("http://")) {
                    AppHtmlPreviewActivity.actionStart(mActivity, logoClickUrl);
                } else if (logoClickUrl.startsWith("app://")
                        && Utils.match("app://([^:]*):\\d{1}", logoClickUrl)) {// 匹配app://appid:apptype
                    logoClickUrl = logoClickUrl.replace("app://", "");
                    String appid = logoClickUrl.split(":")[0];
                    String apptype = logoClickUrl.split(":")[1];

                    Bundle data = new Bundle();
                    data.putString("appid", appid);
                    data.putString("apptype", apptype);

                    Message message = appInfoHandler.obtainMessage(CHECKAPP_MSGNO);
                    message.setData(data);
                    message.sendToTarget();
                }
        } else {
            // Outside the banner, a tap only hides a module delete icon that is still shown.
            // Exceptions from the lookup are caught and printed.
            try {
                if (exmobiAppMAdapter.survivePosition()) {
                    int pos = exmobiAppMAdapter.getmShowPosition();
                    View selModule = exmobi_module_grid.getChildAt(pos);
                    if (selModule != null) {
                        selModule
                                .findViewById(R.id.module_grid_item_delete)
                                .setVisibility(View.GONE);
                        exmobiAppMAdapter.setShowItemDelIcon(-1);
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // 设置应用
    public void initAppsListener(final GridView appastoreGrid,
                                 final AppGridAdapter adapter) {
        appastoreGrid.setOnItemClickListener((adapterView, view, pos, arg3) -> {

            int size = AppManager.getInstance().size(1);
            if (!isProgressDialogShow()) {
                if (exmobiAppMAdapter.survivePosition()) {
                    exmobi_module_grid
                            .getChildAt(exmobiAppMAdapter.getmShowPosition())
                            .findViewById(R.id.module_grid_item_delete)
                            .setVisibility(View.GONE);

                    exmobiAppMAdapter.setShowItemDelIcon(-1, false);
                } else {
                    if (adapter != null) {
                        int postion = adapter.getmShowPosition();
                        if (postion != -1 && postion != pos) {
                            appastoreGrid
                                    .getChildAt(postion)
                                    .findViewById(R.id.mobark_grid_item_delete)
                                    .setVisibility(View.GONE);
                            adapter.setShowItemDelIcon(-1, false, false);
                            return;
                        }
                    }

                    // size is read from AppManager, not the grid, so the entry after that many
                    // apps is taken as the store entry.
                    if (pos == size) {
                        Intent intent = new Intent(mActivity,
                                AppStoreActivity.class);
                        startActivity(intent);
                    } else {
                        int visibility = view.findViewById(
                                R.id.mobark_grid_item_delete).getVisibility();
                        currentDataInfo = (AppDataInfo) adapterView
                                .getItemAtPosition(pos);
                        if (visibility == View.VISIBLE) { // 卸载
                            AppUtils.uninstallApp(mActivity, currentDataInfo, null,
                                    true);
                        } else {
                            if (currentDataInfo.isSelfApp()) {
                                Intent intent = new Intent();
                                if (currentDataInfo.isSelfCircleApp()) {
                                    // 工作圈
                                    intent.setClass(mActivity, WorkCircleActivity.class);
                                } else if (currentDataInfo.isSelfContactApp()) {
                                    // 通讯录
                                    intent.setClass(mActivity, ContactsHomeActivity.class);
                                } else {
                                    // 我的信息
                                    intent.setClass(mActivity, McmHomeActivity.class);
                                }
                                startActivity(intent);
                            } else {
                                if (currentDataInfo.waitInstall) {/*等待安装*/
                                    Utils.installAndroidApp(currentDataInfo.appid_,
                                            currentDataInfo.apptype,
                                            mActivity);
                                } else {
                                    //兼容v6.3
                                    if (Utils.compareServerClientAppVersion(GlobalSet.currentServerVersion, "6.3") >= 0) {
                                        getmHandler().sendEmptyMessage(SOLOCHECK_APP);
                                    } else {
                                        getmHandler().sendEmptyMessage(
                                                CHECKAPP_MSGNO);
                                    }

                                }
                            }
                        }
                    }

                }
            }
        });

        // A long press hides any module delete icon. On a DragGridView it starts dragging the
        // pressed item, except at the store position. It always returns true to consume the press.
        appastoreGrid
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                   View view, int pos, long arg3) {
                        int size = AppManager.getInstance().size(1);
                        if (exmobiAppMAdapter.survivePosition()) {
                            exmobi_module_grid
                                    .getChildAt(
                                            exmobiAppMAdapter
                                                    .getmShowPosition())
                                    .findViewById(R.id.module_grid_item_delete)
                                    .setVisibility(View.GONE);

                            exmobiAppMAdapter.setShowItemDelIcon(-1, false);
                        }
                        if (pos != size) {
                            if (appastoreGrid instanceof DragGridView) {
                                DragGridView dragGridView = (DragGridView) appastoreGrid;
                                dragGridView.createDragItemViewImage(view, pos);
                            }
                        }
                        return true;
                    }
                });


        // The third title button leaves edit mode and requests a fresh update list.
        mobark_img_third.setOnClickListener(arg0 -> {
            doEditOK();
            getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
        });
    }

    /**
     * Marks the tile at pos as showing its delete icon. The true flag is passed to the adapter
     * with it.
     */
    private void toEditState(int pos) {
        exmobiAppMAdapter.setShowItemDelIcon(pos, true);
    }

    /**
     * Clears the module delete icon, ends edit mode, restores the right title buttons, hides the
     * third one and redraws the module grid.
     */
    private void doEditOK() {
        exmobiAppMAdapter.setShowItemDelIcon(-1);
        isEdit = false;
        showRightBtnLayout();
        hideThirdTtnLayout();
        if (exmobiAppMAdapter != null) {
            exmobiAppMAdapter.notifyDataSetChanged();
        }
    }



    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case 1003:
                // 可更新应用列表返回
                if (msg.obj instanceof GetAppUpdateListRsp) {
                    Log.d("一键更新", "进行了一次网络请求");
                    GetAppUpdateListRsp r = (GetAppUpdateListRsp) msg.obj;
                    if (r.isOK()) {
                        paramsMap = r.getParamsMap();
                        getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
                        refreshUpdateList(r.getUpdateAppList()); // 安装列表已存在则修改
                        AppUtils.refreshInstallList(
                                false, r.getInstallAppList(), mActivity); // 安装列表已存在则修改
                        AppUtils.refreshUninstallList(r.getUninstallApps(),
                                mActivity);
                        AppUtils.refreshMustInstallList(r.getResultmessage(),
                                r.getMustinstallapps(), mActivity);
                        AppUtils.refreshAppModule(mActivity, r.getModules());
                        refreshRecentUseApps();
                        if (r.getUpdateAppList() != null) {
                            Log.d("一键更新", "有待更新app");
                            if (r.getUpdateAppList().size() > 0) {
                                Log.d("一键更新", "待更新app数： " + r.getUpdateAppList().size() + " * 自动更新设置 : " + AutoUpdateAppsSet.getAutoUpdateAppsSetting(getContext()));
                                // Replaces the pending list with the server's list. The finish
                                // observer and the three buttons work on this new list from now
                                // on.
                                OneTimeUpdateList = r.getUpdateAppList();//记录需要更新的数量和信息
                                    /*根据设置判断自动更新还是显示按钮*/
                                if (AutoUpdateAppsSet.getAutoUpdateAppsSetting(getContext())) {
                                    GlobalConfig.InContinueStateNumber = r.getUpdateAppList().size();//更新正在更新的个数
                                    GlobalConfig.InPauseStateNumber = 0;//更新正在暂停的个数
                                    Log.d("一键更新", "OneTimeisUpdating： " + OneTimeisUpdating);
                                    if (!OneTimeisUpdating) {//如果不在更新ing
                                        Log.d("一键更新", "在网络请求后更新了更新列表，导致图标变为可见");
                                        /*根据自动更新设置决定是否显示一键更新操作框*/
                                        if (AutoUpdateAppsSet.getAutoUpdateAppsSetting(getContext())) {
                                            oneButtonUpdateTable.setVisibility(View.GONE);
                                            OneTimeisUpdating = false;
                                        } else {
                                            oneButtonUpdateTable.setVisibility(View.VISIBLE);
                                            Log.d("一键更新", "操作按钮自动标记");
                                            OneTimeisUpdating = true;
                                        }
                                        oneButtonUpdate.setVisibility(View.GONE);
                                        oneButtonStopUpdate.setVisibility(View.VISIBLE);
                                        downloadForFirstTime = false;
                                        GlobalConfig.TrigerAllDownloadState = 2;
                                        AppUtils.refreshInstallList(true, r.getUpdateAppList(), mActivity); // 安装列表已存在则修改
                                    }
                                } else {
                                    Log.d("一键更新", "else OneTimeisUpdating： " + OneTimeisUpdating);
                                    // With auto-update off and no update running, the bar shows
                                    // the update button and hides stop, so the user starts the
                                    // update.
                                    if (!OneTimeisUpdating) {  //如果不在更新ing
                                        Log.d("一键更新", "在网络请求后更新了更新列表，导致图标变为可见");
                                        /*根据自动更新设置决定是否显示一键更新操作框*/
                                        if (AutoUpdateAppsSet.getAutoUpdateAppsSetting(getContext())) {
                                            oneButtonUpdateTable.setVisibility(View.GONE);
                                        } else {
                                            oneButtonUpdateTable.setVisibility(View.VISIBLE);
                                        }
                                        oneButtonUpdate.setVisibility(View.VISIBLE);
                                        oneButtonStopUpdate.setVisibility(View.GONE);

                                    }
                                }
                            } else {
                                Log.d("一键更新", "列表不为null，但长度为0，所以隐藏");
                                oneButtonUpdateTable.setVisibility(View.GONE);
                                oneButtonUpdate.setVisibility(View.GONE);
                                oneButtonContinueUpdate.setVisibility(View.GONE);
                                oneButtonStopUpdate.setVisibility(View.GONE);
                            }
                        } else {
                            Log.d("一键更新", "列表为null，所以隐藏");
                            oneButtonUpdateTable.setVisibility(View.GONE);
                            oneButtonUpdate.setVisibility(View.GONE);
                            oneButtonStopUpdate.setVisibility(View.GONE);
                        }
                        //在SharedPreferencesHelper中存入信息
                        SharedPreferencesHelper.getInstance(getContext()).putString("appinfosstring", r.getappinfosstring());
                        SharedPreferencesHelper.getInstance(getContext()).putString("openinfostring", r.getopeninfostring());
                        //存入结束
                    } else {
                        Log.d("一键更新", "有问题");
                        // On failure, the server message is shown only when it is non-empty and
                        // the fragment still has an activity.
                        String resultmessage = r.getResultmessage();
                        if (StringUtils.isNotEmpty(resultmessage)
                                && mActivity != null) {
                            showToast(resultmessage);
                        }
                    }
                }
                break;
            case ONLOAD:
                onLoad();
                break;
            // INIT needs the view stored in onViewCreated. The module grid is built first because
            // the app listeners read exmobiAppMAdapter.
            case INIT:
                initExmobiModules(view);
                initApps(view);
                initOnClickforView(view);
                break;
            case GETUPDATEAPP_MSGNO:// 获取可更新应用
                // msg.obj may carry a list of apps from the refresh event. A null object sends the
                // request without one.
                GetAppUpdateListEvent uReq = new GetAppUpdateListEvent(
                        mActivity.getApplicationContext(),
                        msg.obj != null ? (List<AppDataInfo>) msg.obj : null);
                GetAppUpdateListRsp uRes = new GetAppUpdateListRsp();
                sendHttpMsg(uReq, uRes);
                break;
            // Checks currentDataInfo with its id, version and type. The reply arrives in the
            // CheckAppInfoRsp case below.
            case CHECKAPP_MSGNO:
                /*应用详情*/
                showProgressBar();
                CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                cReq.appid_ = currentDataInfo.appid_;
                cReq.appVersion = currentDataInfo.version_;
                cReq.apptype = currentDataInfo.apptype;
                CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
                sendHttpMsg(cReq, cRsp);
                break;
            // Checks the app behind currentModule, whose version and type come from AppManager's
            // record. currentDataInfo is replaced by that record before the request goes out.
            case CHECKAPP_MSGNO_MODULE:
                // 模块调起应用
                showProgressBar();
                CheckAppInfoReqEvent cMReq = new CheckAppInfoReqEvent();
                cMReq.appid_ = currentModule.getAppid();

                currentDataInfo= AppManager.getInstance().getApp(currentModule.getAppid(), currentModule.getAppType());
                cMReq.appVersion = currentDataInfo.version_;
                cMReq.apptype = currentDataInfo.apptype;

                CheckAppInfoMRsp cmRsp = new CheckAppInfoMRsp();
                sendHttpMsg(cMReq, cmRsp);
                break;

            // Looks for an entry in the cached appinfosstring whose applicationid equals
            // currentDataInfo's id. A match is parsed, its scheme patched from openinfostring, and
            // opened or reported. An empty cache, no match, or a parse error falls back to
            // CHECKAPP_MSGNO.
            case SOLOCHECK_APP:  //兼容v6.3版本的调用
                Log.d("test1220", "测试接口 SOLOCHECK_APP");
                showProgressBar();

                CheckAppInfoRsp soloCheckAppInfoRsp = new CheckAppInfoRsp(2);
                String appinfostring = SharedPreferencesHelper.getInstance(getContext()).getString("appinfosstring", "");
                String openinfostring = SharedPreferencesHelper.getInstance(getContext()).getString("openinfostring", "");
                Log.d("appinfostring == " + appinfostring);
                if (TextUtils.isEmpty(appinfostring)) {
                    Log.d("没有appinfostring");
                    getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
                } else {
                    boolean found = false;
                    try {
                        JSONArray appinfos = new JSONArray(appinfostring);
                        Log.d("appinfostring length == " + appinfos.length());
                        String soloID = "";
                        int len = appinfos.length();
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                JSONObject soloAppJsonObj = appinfos.getJSONObject(i);
                                soloID = soloAppJsonObj.getString("applicationid");
                                // Only the first matching entry is used. The break below stops the
                                // scan once it has been handled.
                                if (soloID.equals(currentDataInfo.appid_)) {
                                    found = true;
                                    hideProgressBar();
                                    //解析
                                    soloCheckAppInfoRsp = parseAppInfoRsp(soloAppJsonObj);
                                    //设置正确的scheme
                                    if (!TextUtils.isEmpty(openinfostring)) {
                                        soloCheckAppInfoRsp = setRightScheme(openinfostring, soloCheckAppInfoRsp);
                                    }
                                    if (soloCheckAppInfoRsp.isOK()) {
                                        Log.d("有appinfostring，isOK() == true");
                                        AppBiz.doCheckAppBiz(this, mActivity, soloCheckAppInfoRsp, currentDataInfo);
                                        AppManager.getInstance().updateRecentUserApps(soloCheckAppInfoRsp.appid,
                                                soloCheckAppInfoRsp.apptype, true);
                                    } else {
                                        Log.d("有appinfostring，isOK() == false");
                                        String resultmessage = soloCheckAppInfoRsp.getResultmessage();
                                        showToast(resultmessage);
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.d("appinfostring Exception");
                        ex.printStackTrace();
                    }
                    // found is still false when an exception stopped the scan before a match, so
                    // that case also falls back to the server check.
                    if (!found) {
                        getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
                    }
                }
                // The open report is sent on every path of this case, even when the check is
                // deferred to CHECKAPP_MSGNO.
                ReportOpenAppInfoEvent rReq = new ReportOpenAppInfoEvent();
                rReq.appid_ = currentDataInfo.appid_;
                rReq.appVersion = currentDataInfo.version_;
                rReq.apptype = currentDataInfo.apptype;
                ReportOpenAppInfoRsp rRsp = new ReportOpenAppInfoRsp();
                sendHttpMsg(rReq, rRsp);

                refreshRecentUseApps();
                break;


            case NUM_QUERY_MSGNO:
                // While paused the queue is emptied and nothing is sent. onResume, via ONLOAD and
                // refreshUI, rebuilds it.
                if (mQueue != null) {
                    if (isPaused) {
                        mQueue.clear();
                        break;
                    }
                    // Modules with no URL, or whose URL ExmobiUtil cannot turn into a module URL,
                    // are skipped by reposting at once. Otherwise the chain continues from the
                    // count reply.
                    Module m = mQueue.poll();
                    if (m != null) {
                        String url = m.getUrl();
                        String param = m.getParam();
                        if (StringUtils.isNotEmpty(url)) {
                            final String moduleUrl = ExmobiUtil
                                    .getModuleUrl(url);
                            if (moduleUrl != null) {
                                GetExmobiAppNumEvent exmobiReq = new GetExmobiAppNumEvent();
                                exmobiReq.bcsUrl = moduleUrl;
                                String moduleParam = ExmobiUtil
                                        .getModuleParam(ModuleUtil
                                                .replaceModulesParam(
                                                        m.getAppid(),
                                                        m.getAppType(),
                                                        param));
                                // Each paramsMap key is replaced literally by its value. Example:
                                // a parameter "u=$id" with the pair "$id" → "7" becomes "u=7".
                                if (StringUtils.isNotEmpty(moduleParam)) {
                                    if (paramsMap != null) {
                                        Iterator<Map.Entry<String, String>> iter = paramsMap
                                                .entrySet().iterator();
                                        while (iter.hasNext()) {
                                            Map.Entry<String, String> next = iter
                                                    .next();
                                            String key = next.getKey();
                                            String val = next.getValue();
                                            moduleParam = moduleParam.replace(
                                                    key, val);
                                        }
                                    }
                                    exmobiReq.param = moduleParam;
                                }
                                GetModuelNumRsp mRsp = new GetModuelNumRsp();
                                // The module is attached to the reply object so the count handler
                                // knows whose count arrived.
                                mRsp.setM(m);
                                sendHttpMsg(exmobiReq, mRsp);
                            } else if (mQueue.size() > 0) {
                                getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
                            }
                        } else {
                            if (mQueue.size() > 0) {
                                getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
                            }
                        }
                    } else {
                        if (mQueue.size() > 0) {
                            getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
                        }
                    }
                }
                break;
            case 1010:
                // 应用校验结果返回
                hideProgressBar();
                if (msg.obj instanceof CheckAppInfoRsp) {
                    // The reply is kept in the field cir so the permission callback for request
                    // 130 can continue opening the app.
                    cir = (CheckAppInfoRsp) msg.obj;
                    if (cir.isOK()) {
                        AppBiz.doCheckAppBiz(this, mActivity, cir,
                                currentDataInfo);
                    } else {
                        String resultmessage = cir.getResultmessage();
                        showToast(resultmessage);
                    }
                }
                break;
            case 196624:
                // 模块调起应用
                hideProgressBar();
                if (msg.obj instanceof CheckAppInfoMRsp) {
                    // Module replies are also kept in cir. The request 131 callback casts it back
                    // to CheckAppInfoMRsp.
                    cir = (CheckAppInfoMRsp) msg.obj;
                    if (cir.isOK()) {
                        AppBiz.doCheckAppModuleBiz(this, mActivity, (CheckAppInfoMRsp) cir, currentModule,
                                currentDataInfo);
                    } else {
                        String resultmessage = cir.getResultmessage();
                        showToast(resultmessage);
                    }
                }
                break;
            // Records message counts. A payload module yields one Module per key of nums, with the
            // same appid and type and the key as its module name. Otherwise the single count is
            // used. Failed replies still advance the queue.
            case 1056: {
                // 模块消息数返回
                Object obj2 = msg.obj;
                if (obj2 instanceof GetModuelNumRsp) {
                    GetModuelNumRsp mr = (GetModuelNumRsp) obj2;
                    if (mr.isOK()) {
                        Module module = mr.getM();
                        if (module.isPayload()) {
                            HashMap<String, String> nums = mr.getNums();
                            for (String string : nums.keySet()) {
                                Module mod = new Module();
                                mod.setAppid(module.getAppid());
                                mod.setAppType(module.getAppType());
                                mod.setModulename(string);
                                ExmobiUtil.addModuleMsgNum(mod,
                                        nums.get(string));
                            }
                        } else {
                            String msgNum = mr.getMsgNum();
                            ExmobiUtil.addModuleMsgNum(module, msgNum);
                        }
                    }
                    if (mQueue != null && mQueue.size() > 0) {
                        getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
                    }
                    exmobiAppMAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Merges each update into the matching installed widget and copies hasUpdateVersion to the
     * recent-use entry with the same appid. It then sets the store's update flag and the badge
     * count (unless editing) and reloads categories.
     */
    private void refreshUpdateList(ArrayList<AppDataInfo> updateAppList) {
        boolean isRefresh = false;
        if (updateAppList != null && updateAppList.size() > 0) {
            /*APPStore更新标记*/
            AppManager.hasUpdate = true;

            // 待刷新更新应用
            List<AppDataInfo> installedWidgets = AppManager.getInstance().getInstalledWidgets();
            List<AppDataInfo> recentUseApps = AppManager.getInstance().getRecentUseApp();
            for (AppDataInfo appDataInfo : updateAppList) {
                for (AppDataInfo installApp : installedWidgets) {
                    if (appDataInfo.equals(installApp)) {
                        isRefresh = true;
                        // Both loops break after the first match, so each update touches at most
                        // one widget and one recent-use entry.
                        installApp.$Extends(appDataInfo);                     // 更新列表已存在则修改

                        // 修改最近使用的
                        for (AppDataInfo recetApp : recentUseApps) {
                            if (installApp.appid_.equals(recetApp.appid_)) {
                                recetApp.hasUpdateVersion = installApp.hasUpdateVersion;
                                break;
                            }
                        }

                        break;
                    }
                }
            }

            if (isRefresh) {
                appInfoHandler.removeMessages(CHECKAPP_CATEGORY);
                appInfoHandler.sendEmptyMessageDelayed(CHECKAPP_CATEGORY, 50);
            }

            if (!isEdit) {
                mTvUpdateNum.setVisibility(View.VISIBLE);
                mTvUpdateNum.setText(String.valueOf(updateAppList.size()));
            }

        } else {
            AppManager.hasUpdate = false;
            if (!isEdit) {
                mTvUpdateNum.setVisibility(View.GONE);
                mTvUpdateNum.setText("");
            }
        }
        // This removes any reload queued above, so exactly one category request follows, 50 ms
        // later.
        appInfoHandler.removeMessages(CHECKAPP_CATEGORY);
        appInfoHandler.sendEmptyMessageDelayed(CHECKAPP_CATEGORY, 50);
    }

    @Override
    public void onDestroy() {
        AppManager.getInstance().removelObserver(mObserver);
        AppManager.getInstance().clearAllObserver();
        appDownManager.removelObserver(updObserver);
        AppDownloadManager.getInstance().removeAllObserver();

        EventBus.getDefault().unregister(this);

        getContext().unregisterReceiver(openTheApp);
        if (mHandlerBroadcast != null) {
            mHandlerBroadcast.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        if (mHandlerBroadcast != null) {
            mHandlerBroadcast.removeMessages(LOOP);
        }
    }

    /**
     * EventBus delivers these on the main thread. The two refresh actions request the update list
     * with the event's object, the module action refreshes the module area, and the recent action
     * reloads recent apps.
     */
    public void onEventMainThread(AppBroadcastType event) {
        if (event.getTypeString().equals("com.fh.refresh.action")
                || event.getTypeString().equals("com.fh.refresh.complex.action")) {
            getmHandler().obtainMessage(GETUPDATEAPP_MSGNO, event.getObj()).sendToTarget();
        } else if (event.getTypeString().equals("com.fh.refresh.exmobimodule.action")) {
            refreshUI();
        }else if(event.getTypeString().equals("REFRESH_RECENT_USER_ACTION")){
            refreshRecentUseApps();
        }
    }


    /**
     * AppManager parses the categories into its categoryAppList, which is then handed to the list
     * adapter. Recent apps are loaded too if their grid is still empty.
     */
    private void showCategory(AppCategoryInfo appCategoryInfo) {
        AppManager.getInstance().parserCategoryList(appCategoryInfo.getAppCategory());
        if (mAppSimpleAdapter.getCount() == 0) {
            refreshRecentUseApps();
        }

        ((AppWorkCategoryAdapter) rvCategoryList.getAdapter()).setNewData(AppManager.getInstance().categoryAppList);
    }

    /**
     * Shows a locally built category list without changing AppManager's categoryAppList.
     */
    private void showNativeCategory(List<AppCategoryData> categoryAppList) {

        if (mAppSimpleAdapter.getCount() == 0) {
            refreshRecentUseApps();
        }

        ((AppWorkCategoryAdapter) rvCategoryList.getAdapter()).setNewData(categoryAppList);
    }

    /**
     * "openapp" opens the installed app named by the "appsname" extra. "changeOneTimeStatus" with
     * status true shows the continue button; any other value shows the stop button.
     */
    class OPENAPP extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("openapp")) {
                openApp(intent.getStringExtra("appsname"));
            } else if (intent.getAction().equals("changeOneTimeStatus")) {
                if (intent.getBooleanExtra("status", false)) {
                    ChangeStateToOneButtonUpdate();
                } else if (!intent.getBooleanExtra("status", false)) {
                    ChangeStateToOneButtonStopUpdate();
                }

            }
        }
    }

    /**
     * EasyPermissions calls this once every permission for request code 130 is granted. It resumes
     * the app check with the stored reply when both it and the activity are present.
     */
    @AfterPermissionGranted(130)
    private void PermissionGrantedCallback() {
        if (cir != null && mActivity != null) {
            AppBiz.doCheckAppbizContinue(mActivity, cir, currentDataInfo);
        }
    }


    /**
     * Same as above for request code 131, resuming a module launch with currentModule.
     */
    @AfterPermissionGranted(131)
    private void PermissionGrantedCallback_M() {
        if (cir != null && mActivity != null) {
            AppBiz.doCheckAppModuleBizContinue(mActivity, (CheckAppInfoMRsp) cir, currentModule, currentDataInfo);
        }
    }

    /**
     * Compares exact names of installed widgets. Every match sends a check and sets
     * currentDataInfo, so with duplicate names the last match is the app the replies are applied
     * to.
     */
    public void openApp(String appname) {
        List<AppDataInfo> installedWidgets= AppManager.getInstance().getInstalledWidgets();
        for (int i = 0; i < installedWidgets.size(); i++) {
            if (installedWidgets.get(i).name_.equals(appname)) {
                Log.d("open_application", "查找后存在该应用");
                CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                cReq.appid_ = installedWidgets.get(i).appid_;
                cReq.appVersion = installedWidgets.get(i).version_;
                cReq.apptype = installedWidgets.get(i).apptype;
                CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
                currentDataInfo = AppManager.getInstance().getApp(cReq.appid_, cReq.apptype);
                sendHttpMsg(cReq, cRsp);
            }
        }
    }

    /**
     * Registered with AppManager in onCreate. It only logs changes.
     */
    private class MyDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            Log.d(TAG, "onChanged");
        }

        @Override
        public void onInvalidated() {

        }
    }

    /**
     * Download observer registered in onCreate. Only finished tasks change state here.
     */
    private class UpdateObserver implements TaskObserver {
        @Override
        public void onNewTask() {

        }

        @Override
        public void onUpdateProgress(AppDownloadItem task) {

        }

        @Override
        public void onFinishTask(AppDownloadItem task) {

            if (OneTimeUpdateList != null && OneTimeUpdateList.size() != 0) {
                android.util.Log.d("一键更新spack", "列表长度为" + OneTimeUpdateList.size());
                for (AppDataInfo appItem : OneTimeUpdateList) {
                    android.util.Log.d("一键更新spack", "appItem的id" + appItem.appid_ + "和task的id"+task.getAppid_());
                    if (appItem.appid_.equals(task.getAppid_())) {
                        GlobalConfig.InContinueStateNumber--;
                        OneTimeUpdateList.remove(appItem);
                        android.util.Log.d("一键更新spack", "匹配到了之后列表长度为" + OneTimeUpdateList.size());
                        //实时更新显示列表状态
                        if (exmobiAppMAdapter != null)
                            exmobiAppMAdapter.notifyDataSetChanged();
                        if (OneTimeUpdateList.size() == 0) {
                            oneButtonUpdateTable.setVisibility(View.GONE);
                            oneButtonUpdate.setVisibility(View.GONE);
                            oneButtonStopUpdate.setVisibility(View.GONE);
                            Log.d("一键更新spack", "没有需要更新的应用了,所以上方显示为空");
                            downloadForFirstTime = true;
                            OneTimeisUpdating = false;
                            GlobalConfig.InContinueStateNumber = 0;
                            GlobalConfig.InPauseStateNumber = 0;
                            exmobiAppMAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }

        }

    }

    /**
     * Shows the continue button and hides stop. The whole bar is hidden when auto-update is on.
     */
    public void ChangeStateToOneButtonUpdate() {
        android.util.Log.d("一键更新spack", "上方显示为一键继续");
        if (AutoUpdateAppsSet.getAutoUpdateAppsSetting(getContext())) {
            oneButtonUpdateTable.setVisibility(View.GONE);
        }
        oneButtonStopUpdate.setVisibility(View.GONE);
        oneButtonContinueUpdate.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the stop button and hides continue. The whole bar is hidden when auto-update is on.
     */
    public void ChangeStateToOneButtonStopUpdate() {
        android.util.Log.d("一键更新spack", "上方显示为一键暂停");
        if (AutoUpdateAppsSet.getAutoUpdateAppsSetting(getContext())) {
            oneButtonUpdateTable.setVisibility(View.GONE);
        }
        oneButtonStopUpdate.setVisibility(View.VISIBLE);
        oneButtonContinueUpdate.setVisibility(View.GONE);
    }


    // appinfoString 解析

    private CheckAppInfoRsp parseAppInfoRsp(JSONObject json) {
        CheckAppInfoRsp result = new CheckAppInfoRsp(0);
        result.applicationName = json.optString("applicationname");
        result.appid = json.optString("applicationid");
        result.apptype = json.optString("apptype");
        result.artworkurl = json.optString("artworkurl");
        result.difffilesize = json.optString("difffilesize");
        result.downloadurl = json.optString("downloadurl");
        result.enginetype = json.optString("enginetype");
        result.filesize = json.optInt("filesize");
        result.isdiffupgrade = json.optInt("isdiffupgrade");
        result.jsdnsflag = json.optString("jsdnsflag");
        result.latestversion = json.optString("latestversion");
        result.orientation = json.optString("orientation");
        result.passwordflag = json.optString("passwordflag");
        result.setResultcode(json.optString("resultcode"));
        result.setResultmessage(json.optString("resultmessage"));
        result.scheme = json.optString("scheme");
        result.schemecode = json.optString("schemecode");
        result.updateflag = json.optString("updateflag");
        result.updatescription = json.optString("updatescription");
        result.watermarkFlag = json.optString("watermarkFlag");
        try {
            if (result.apptype.equals("1")) {
                JSONArray apppermissions = json.optJSONArray("exmobiapppermissions");
                if (null != apppermissions) {
                    for (int i = 0; i < apppermissions.length(); i++) {
                        if (null == result.exmobiapppermissions) {
                            result.exmobiapppermissions = new String[apppermissions.length()];
                        }
                        result.exmobiapppermissions[i] = apppermissions.getString(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(json.optString("resultcode"))) {
            result.setResultcode("0");
        }
        return result;
    }

    /**
     * Copies the scheme of each openinfostring entry whose resultCode is "1" and whose appid
     * equals currentDataInfo's. With several matches, the last one wins.
     */
    private CheckAppInfoRsp setRightScheme(String json, CheckAppInfoRsp rsp) {
        try {
            JSONArray openinfo = new JSONArray(json);
            String soloID = "";
            String resultCode = "";
            String shceme = "";
            int len = openinfo.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject soloAppJsonObj = openinfo.getJSONObject(i);
                    soloID = soloAppJsonObj.optString("appid");
                    resultCode = soloAppJsonObj.optString("resultCode");
                    shceme = soloAppJsonObj.optString("scheme");
                    if (resultCode.equals("1") && currentDataInfo.appid_.equals(soloID)) {
                        rsp.scheme = shceme;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsp;
    }

}
