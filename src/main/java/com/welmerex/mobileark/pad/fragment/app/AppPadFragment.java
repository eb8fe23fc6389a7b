/*
 * Runs the pad home screen: a looping logo banner above a grid of installed apps and a grid of
 * modules, with taps routed to preview, detail, uninstall, delete or server app-check flows.
 * Set-up runs through delayed messages to the base handler: INIT wires both grids and ONLOAD
 * refreshes them, while server replies return into initHandler by message number. The fields
 * currentDataInfo, currentModule and cir carry the chosen app and its check reply from a click to
 * the reply case and on to the permission callbacks. Module message counts are fetched one module
 * at a time from mQueue.
 */
package com.welmerex.mobileark.pad.fragment.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.biz.app.ModuleUtil;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppBroadcastType;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.LogoInfo;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.event.app.GetAppUpdateListEvent;
import com.welmerex.mobileark.net.event.app.GetExmobiAppNumEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoMRsp;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppUpdateListRsp;
import com.welmerex.mobileark.net.rsp.app.GetModuelNumRsp;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.activity.app.AppDetailPadActivity;
import com.welmerex.mobileark.pad.activity.app.AppHtmlPreviewPadActivity;
import com.welmerex.mobileark.pad.activity.app.AppMainPadActivity;
import com.welmerex.mobileark.pad.activity.app.AppModuleSetPadActivity;
import com.welmerex.mobileark.ui.activity.mcm.McmHomeActivity;
import com.welmerex.mobileark.ui.adapter.ExmobiModlueGridAdapter;
import com.welmerex.mobileark.ui.adapter.app.AppGridAdapter;
import com.welmerex.mobileark.ui.widget.FHLineGridView;
import com.welmerex.mobileark.ui.widget.ScrollViewExtend;
import com.welmerex.mobileark.ui.widget.drag.DragGridView;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class AppPadFragment extends BasePadFragment implements OnClickListener {
    private static final String TAG = AppPadFragment.class.getSimpleName();
    /**
     * App picked from the app grid, from a banner link or from a module lookup; the CHECKAPP
     * messages build their request from it, and the check reply and permission callbacks pass it
     * on to AppBiz.
     */
    private AppDataInfo currentDataInfo;
    private GridView appGrid, exmobi_module_grid;
    private AppGridAdapter appAdapter;
    /**
     * Last app-check reply, kept so a permission callback can resume the flow later; the module
     * branch stores a CheckAppInfoMRsp here, which compiles only because that class is a
     * CheckAppInfoRsp.
     */
    private CheckAppInfoRsp cir = null;
    private ExmobiModlueGridAdapter exmobiAppMAdapter;
    private View exmobi_module_layout;
    /**
     * Key/value pairs from the last successful update-list reply; in a module count query, every
     * occurrence of each key in the module parameter is replaced by its value.
     */
    private HashMap<String, String> paramsMap = null;
    /**
     * Module whose app check is in flight; read again by the module check reply and by the
     * request-code-131 permission callback.
     */
    private com.welmerex.exmobi.Module currentModule;
    /**
     * Modules still waiting for a message-count query: filled by refreshUI, drained by one poll
     * per NUM_QUERY_MSGNO message, and cleared while the fragment is paused.
     */
    private LinkedBlockingQueue<com.welmerex.exmobi.Module> mQueue;
    /**
     * Message numbers this fragment posts to its own handler; they share initHandler's switch with
     * the server reply numbers, so they must not collide with them.
     */
    private static final int INIT = 2003;
    private static final int ONLOAD = 2002;
    private View view;
    private static final int GETUPDATEAPP_MSGNO = 2004;
    private static final int CHECKAPP_MSGNO = 2005;
    private static final int CHECKAPP_MSGNO_MODULE = 2006;
    private static final int NUM_QUERY_MSGNO = 3023;
    private ScheduledExecutorService mBroadcastService;
    /**
     * Drives only the banner's auto-advance through LOOP messages, separate from the base handler.
     */
    private Handler mHandlerBroadcast;
    private ViewPager mVpBroadcast;
    private RelativeLayout mRlBroadcast;
    private LinearLayout mLlDots;
    /**
     * Pager index of the banner page on show; 2 is the first real logo, because two copy pages
     * come before it.
     */
    private int mCurrentPosition = 2;
    /**
     * Set on page selection and consumed when scrolling goes idle, so the wrap jump and the next
     * auto-advance happen once per page change.
     */
    private boolean mIsChanged = false;
    private final int LOOP = 1;
    /**
     * Banner pages in display order, including the copy pages at both ends.
     */
    private List<ImageView> mIvThumbnails;
    /**
     * One dot per real logo, in logo order, so dot i belongs to page i + 2.
     */
    private List<ImageView> mVDots;
    private List<LogoInfo> mDrawableSrc;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private Handler appInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Reply to the check sent below for an app that is not installed: if permitted, open
            // the detail screen with its appid and apptype; otherwise show the server's message.
            case 1010:
                hideProgressBar();
                if (msg.obj instanceof CheckAppInfoRsp) {
                    CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
                    if (cir.isPermit()) {
                        Intent intent = new Intent(com.welmerex.mobileark.pad.fragment.app.AppPadFragment.this.mActivity,
                                AppDetailPadActivity.class);
                        intent.putExtra("appid", cir.getAppid());
                        intent.putExtra("apptype", cir.getApptype());
                        startActivity(intent);
                    } else {
                        String resultmessage = cir.getResultmessage();
                        AppPadFragment.this.showToast(resultmessage);
                    }
                }
                break;
            // Posted by onClick with appid and apptype in the message's data Bundle.
            case CHECKAPP_MSGNO:
                Bundle bundle = msg.getData();
                AppDataInfo app = AppManager.getInstance().getApp(bundle.getString("appid"),
                        bundle.getString("apptype"));
                if (app != null) {
                    // Installed app found: the fragment handler's CHECKAPP_MSGNO case then sends
                    // the check with this app's version.
                    currentDataInfo = app;
                    getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
                } else {
                    // Not installed, so there is no version to send. The request goes out with
                    // this handler as an extra argument, and the 1010 case above reads the
                    // CheckAppInfoRsp.
                    showProgressBar();
                    CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                    cReq.appid_ = bundle.getString("appid");
                    cReq.apptype = bundle.getString("apptype");
                    CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
                    sendHttpMsg(cReq, cRsp, this);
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
        // Lets onEventMainThread receive AppBroadcastType events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // A drag grid keeps a queue of drag bitmaps, released here before the observers are
        // cleared.
        if (appGrid != null) {
            if (appGrid instanceof DragGridView) {
                DragGridView dragGridView = (DragGridView) appGrid;
                dragGridView.destroyBitmapQueue(true);
            }
        }
        // Both calls go to app-wide singletons, not to objects owned by this fragment.
        AppManager.getInstance().clearAllObserver();
        AppDownloadManager.getInstance().removeAllObserver();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.mobark_pad_fragment_app, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        setLeftRoundCorner();

        // The title comes from the "worktable" menu entry when one exists; otherwise the layout's
        // title stays.
        Menu menu = MenuUtil.getMenuById(mActivity, "worktable");
        if (menu != null) {
            setImageOrStringTitle(menu);
        }

        exmobi_module_layout = view.findViewById(R.id.exmobi_module_layout);
        // Kept for the INIT case, which builds the grids from this view after the delay.
        this.view = view;
        view.findViewById(R.id.mobark_righttitle).setVisibility(View.GONE);
        view.findViewById(R.id.mobark_text_backmenu).setVisibility(View.GONE);
        // Grid set-up waits 100 ms in the base handler. onResume posts ONLOAD with the same delay
        // but later, so INIT's adapters exist before onLoad uses them.
        getmHandler().sendEmptyMessageDelayed(INIT, 100);

        // 顶部轮播代码
        mRlBroadcast = (RelativeLayout) view.findViewById(R.id.rl_ws_broadcast);
        // The banner code reads entries 0, 1 % size and size - 1, so it runs only with at least
        // one logo; with none, the banner area is hidden.
        mDrawableSrc = GlobalSet.getLogoInfos();
        if (mDrawableSrc.size() > 0) {
            mRlBroadcast.setVisibility(View.VISIBLE);
            initTopBroadcast(view);
        } else {
            mRlBroadcast.setVisibility(View.GONE);
        }
    }

    private void initTopBroadcast(View view) {

        // 获取UIL加载缓存图片新建实例
        mImageLoader = ImageLoader.getInstance();
        // Empty URIs, failed loads and loading states all show the same default banner, and images
        // are cached in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_work_banner_default)
                .showImageOnFail(R.drawable.mobark_work_banner_default)
                .showImageOnLoading(R.drawable.mobark_work_banner_default).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();

        // 初始化缩略图资源
        mIvThumbnails = new LinkedList<ImageView>();
        mVDots = new LinkedList<ImageView>();
        mVpBroadcast = (ViewPager) view.findViewById(R.id.vp_ws_broadcast);
        mLlDots = (LinearLayout) view.findViewById(R.id.ll_ws_dots);
        // Each LOOP message moves one page forward with animation. The page-change listener then
        // normalises the index and schedules the next LOOP once scrolling settles.
        mHandlerBroadcast = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case LOOP:
                    if (mVpBroadcast != null) {
                        // With 3 logos, from page 4 (the last real one) this selects page 5, a
                        // copy of logo 0; onPageSelected then resets mCurrentPosition to 2.
                        mCurrentPosition++;
                        mVpBroadcast.setCurrentItem(mCurrentPosition, true);
                    }
                    break;
                default:
                    break;
                }
            }
        };

        // The pager list is laid out as [logo 1, last logo, logo 0 … last logo, logo 0, logo 1],
        // so it holds size + 4 pages and the real logos sit at pages 2..size+1. With 3 logos: [s1,
        // s2, s0, s1, s2, s0, s1], real pages 2..4. Index 1 is read here and below, taken modulo
        // the list size so that a single logo also works.
        ImageView ivFirstPre = new ImageView(mActivity);
        ivFirstPre.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ivFirstPre.setBackgroundResource(R.drawable.mobark_work_banner_default);
        ivFirstPre.setScaleType(ScaleType.FIT_XY);
        mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(1 % mDrawableSrc.size()).getLogoImage()), ivFirstPre,
                mImageOptions);
        // The plain tag is the raw logo image value, not the resolved URL, and a page and its
        // copies share it.
        ivFirstPre.setTag(mDrawableSrc.get(1 % mDrawableSrc.size()).getLogoImage());
        ivFirstPre.setOnClickListener(this);
        // The click target is stored under the R.id.vp_ws_broadcast key, and onClick reads it
        // back with the same key. The plain tag holds the image URL that setCurrentPageAlpha
        // compares.
        ivFirstPre.setTag(R.id.vp_ws_broadcast, mDrawableSrc.get(1 % mDrawableSrc.size()).getLogoClick());
        mIvThumbnails.add(ivFirstPre);

        // Page 1, a copy of the last logo, sits just before the first real page, so swiping back
        // from logo 0 shows the last logo.
        ImageView ivFirst = new ImageView(mActivity);
        ivFirst.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ivFirst.setBackgroundResource(R.drawable.mobark_work_banner_default);
        ivFirst.setScaleType(ScaleType.FIT_XY);
        mImageLoader.displayImage(
                Global.getInstance().getImageUrl(mDrawableSrc.get(mDrawableSrc.size() - 1).getLogoImage()), ivFirst,
                mImageOptions);
        ivFirst.setTag(mDrawableSrc.get(mDrawableSrc.size() - 1).getLogoImage());
        ivFirst.setOnClickListener(this);
        ivFirst.setTag(R.id.vp_ws_broadcast, mDrawableSrc.get(mDrawableSrc.size() - 1).getLogoClick());
        mIvThumbnails.add(ivFirst);

        // 取出缩略图的url，设置tag，点击的时候进行解析
        for (int i = 0; i < mDrawableSrc.size(); i++) {
            ImageView ivThumbnail = new ImageView(mActivity);
            ivThumbnail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ivThumbnail.setBackgroundResource(R.drawable.mobark_work_banner_default);
            ivThumbnail.setScaleType(ScaleType.FIT_XY);
            mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(i).getLogoImage()), ivThumbnail,
                    mImageOptions);
            ivThumbnail.setTag(mDrawableSrc.get(i).getLogoImage());
            ivThumbnail.setOnClickListener(this);
            // 每个广告都有解析规则
            ivThumbnail.setTag(R.id.vp_ws_broadcast, (mDrawableSrc.get(i)).getLogoClick());
            mIvThumbnails.add(ivThumbnail);

            // Dot padding is 5 px on each side; setCurrentDot later replaces the dot's layout
            // params with a dp size.
            ImageView ivDot = new ImageView(mActivity);
            ivDot.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ivDot.setPadding(5, 5, 5, 5);
            ivDot.setImageResource(R.drawable.mobark_broadcast_dot);
            mVDots.add(ivDot);
            mLlDots.addView(ivDot);
        }

        // Page size + 2, a copy of logo 0 directly after the last real logo.
        ImageView ivLast = new ImageView(mActivity);
        ivLast.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ivLast.setBackgroundResource(R.drawable.mobark_work_banner_default);
        ivLast.setScaleType(ScaleType.FIT_XY);
        mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(0).getLogoImage()), ivLast,
                mImageOptions);
        ivLast.setTag(mDrawableSrc.get(0).getLogoImage());
        ivLast.setOnClickListener(this);
        ivLast.setTag(R.id.vp_ws_broadcast, (mDrawableSrc.get(0)).getLogoClick());
        mIvThumbnails.add(ivLast);

        // Page size + 3, a copy of logo 1 % size; with a single logo every page shows that logo.
        ImageView ivLast2 = new ImageView(mActivity);
        ivLast2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ivLast2.setBackgroundResource(R.drawable.mobark_work_banner_default);
        ivLast2.setScaleType(ScaleType.FIT_XY);
        mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(1 % mDrawableSrc.size()).getLogoImage()), ivLast2,
                mImageOptions);
        ivLast2.setTag(mDrawableSrc.get(1 % mDrawableSrc.size()).getLogoImage());
        ivLast2.setOnClickListener(this);
        ivLast2.setTag(R.id.vp_ws_broadcast, (mDrawableSrc.get(1 % mDrawableSrc.size())).getLogoClick());
        mIvThumbnails.add(ivLast2);

        // Serves the prebuilt views: instantiateItem adds the view at that position and returns it
        // as the key, so isViewFromObject matches by identity and destroyItem removes that same
        // view.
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
        mVpBroadcast.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                // After a page change settles, jump without animation to the normalised position.
                // For real pages this is a no-op; for copy pages it is the wrap. Then schedule the
                // next advance 3 s later.
                case ViewPager.SCROLL_STATE_IDLE:
                    if (mIsChanged) {
                        mVpBroadcast.setCurrentItem(mCurrentPosition, false);
                        mHandlerBroadcast.sendEmptyMessageDelayed(LOOP, 3000);
                        mIsChanged = false;
                    }
                    break;
                // A drag cancels the pending auto-advance. It resumes only after a drag that lands
                // on a new page goes idle.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mHandlerBroadcast.removeMessages(LOOP);
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mIsChanged = true;
                // Past the last real page maps to 2, before page 2 maps to size + 1. With 3 logos,
                // 5 or 6 gives 2, 0 or 1 gives 4, and 2 to 4 stay as they are.
                if (position > (mDrawableSrc.size() + 1)) {
                    mCurrentPosition = 2;
                } else if (position < 2) {
                    mCurrentPosition = mDrawableSrc.size() + 1;
                } else {
                    mCurrentPosition = position;
                }
                setCurrentDot(mCurrentPosition);
                setCurrentPageAlpha(mCurrentPosition);
            }
        });

        // Touches on the surrounding layout are forwarded to the pager, so drags that start
        // outside it still page.
        mRlBroadcast.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mVpBroadcast.dispatchTouchEvent(event);
            }
        });
        // Start on the first real logo without animation.
        mVpBroadcast.setCurrentItem(2, false);
        // Keeps every page alive, so destroyItem does not run during normal paging and the views
        // are not re-added.
        mVpBroadcast.setOffscreenPageLimit(mIvThumbnails.size());
        // First auto-advance 3 s after set-up; later ones are scheduled from the idle state.
        mHandlerBroadcast.sendEmptyMessageDelayed(LOOP, 3000);
    }

    /**
     * 设置第position页为选中页面：选中页不透明，其余页半透明
     */
    private void setCurrentPageAlpha(int position) {
        // Callers pass the normalised position, 2 to size + 1. Every page whose plain tag equals
        // the selected page's tag gets alpha 1, copies included, and the rest get 0.8. With 3
        // logos and page 2 selected, pages 2 and 5 are opaque.
        if (position >= 2 && position <= (mIvThumbnails.size() + 1)) {
            ImageView ivSelected = mIvThumbnails.get(position);
            Object tag = ivSelected.getTag();
            for (int i = 0; i < mIvThumbnails.size(); i++) {
                ImageView ivItem = mIvThumbnails.get(i);
                if (ivItem.getTag().equals(tag)) {
                    mIvThumbnails.get(i).setAlpha(1f);
                } else {
                    mIvThumbnails.get(i).setAlpha(0.8f);
                }
            }
        }
    }

    private void setCurrentDot(int position) {
        // Page 2 is dot 0; with 3 logos, page 4 selects dot 2.
        int selected = position - 2;
        if (selected >= 0 && selected <= mIvThumbnails.size() - 1) {
            for (int i = 0; i < mVDots.size(); i++) {
                ImageView imageView = mVDots.get(i);
                boolean currentSelected = i == selected;
                // The selected dot is 12 dp square and marked selected; the others are 10 dp.
                int wh = ActivityUtil.dip2px(mActivity, currentSelected ? 12 : 10);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(wh, wh));
                imageView.setSelected(currentSelected);
            }
        }
    }

    private void initApps(View view) {
        appGrid = (GridView) view.findViewById(R.id.app_module_grid);
        // A drag grid needs the scroll view and the top-bar height to drag inside the scrolling
        // page. The scroll view is cast to ScrollViewExtend, so the layout must use that class.
        if (appGrid instanceof DragGridView) {
            DragGridView mDragGridView = (DragGridView) appGrid;
            NestedScrollView scollView = (NestedScrollView) view.findViewById(R.id.mobark_scrollViewExtend);
            // getHeight is 0 until layout has run; here it is read inside INIT, 100 ms after the
            // view was created.
            int mTopbarHeight = view.findViewById(R.id.mobark_topbar_layout).getHeight();
            mDragGridView.setScrollView(scollView);
            mDragGridView.setmTopbarHeight(mTopbarHeight);
            ScrollViewExtend scrollViewExtend = (ScrollViewExtend) scollView;
            scrollViewExtend.setMobark_topbar_height(mTopbarHeight);
        }
        appGrid.setVisibility(View.VISIBLE);
        // The adapter gets the grid as well; initAppsListener then attaches click, long-click and
        // edit-done handlers that use both grids.
        appAdapter = new AppGridAdapter(mActivity, appGrid);
        appGrid.setAdapter(appAdapter);
        initAppsListener(appGrid, appAdapter);
    }

    private void initOnClickforView(View view) {
        // Each grid gets a reference to the other when it is of the matching custom class, so this
        // must run after both grids are set up.
        if (exmobi_module_grid instanceof com.welmerex.mobileark.ui.widget.FHLineGridView) {
            FHLineGridView lineGridView = (FHLineGridView) exmobi_module_grid;
            lineGridView.setGridView(appGrid);
        }
        if (appGrid instanceof com.welmerex.mobileark.ui.widget.drag.DragGridView) {
            DragGridView dragGridView = (DragGridView) appGrid;
            dragGridView.setGridView(exmobi_module_grid);
        }

        TextView app_module_txt = (TextView) view.findViewById(R.id.app_module_txt);
        TextView exmobi_module_txt = (TextView) view.findViewById(R.id.exmobi_module_txt);
        app_module_txt.setClickable(true);
        exmobi_module_txt.setClickable(true);
        // The root view is made clickable so that taps on empty space reach onClick and close any
        // shown delete icon.
        view.setClickable(true);
        view.setOnClickListener(this);
        app_module_txt.setOnClickListener(this);
        exmobi_module_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Of the views given this listener, only the banner pages are ImageViews. The root view
        // and the two section titles take the else branch.
        if (v instanceof ImageView) {
            // Reads the click target stored under the pager's id key, not the plain image tag.
            String logoClickUrl = v.getTag(R.id.vp_ws_broadcast).toString();
            if (!TextUtils.isEmpty(logoClickUrl)) {
                if (logoClickUrl.startsWith("https://") || logoClickUrl.startsWith("http://")) {
                    AppHtmlPreviewPadActivity.actionStart(mActivity, logoClickUrl);
                } else if (logoClickUrl.startsWith("app://")) {
                    String urlPatternStr = "app://([^:]*):\\d{1}";
                    if (Utils.match(urlPatternStr, logoClickUrl)) {
                        logoClickUrl = logoClickUrl.replace("app://", "");

                        String appid = logoClickUrl.split(":")[0];
                        String apptype = logoClickUrl.split(":")[1];

                        Bundle data = new Bundle();
                        data.putString("appid", appid);
                        data.putString("apptype", apptype);
                        // Handled by appInfoHandler's CHECKAPP_MSGNO case, which chooses between
                        // local lookup and a server check.
                        Message message = appInfoHandler.obtainMessage(CHECKAPP_MSGNO);
                        message.setData(data);
                        message.sendToTarget();
                    }
                }
            }
        } else {
            // Taps on the root view or either title only close delete icons in both grids. Any
            // exception, such as a missing child view, is caught and printed.
            try {
                if (appAdapter.survivePosition()) {
                    appGrid.getChildAt(appAdapter.getmShowPosition())
                            .findViewById(R.id.mobark_grid_item_delete).setVisibility(View.GONE);
                    appAdapter.setShowItemDelIcon(-1, false, false);
                }
                if (exmobiAppMAdapter.survivePosition()) {
                    int pos = exmobiAppMAdapter.getmShowPosition();

                    View selModule = exmobi_module_grid.getChildAt(pos);
                    if (selModule != null) {
                        selModule.findViewById(R.id.module_grid_item_delete).setVisibility(View.GONE);
                        exmobiAppMAdapter.setShowItemDelIcon(-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPaused makes the next NUM_QUERY_MSGNO clear the queue, and removing LOOP stops the
        // banner while paused.
        isPaused = true;
        if (mHandlerBroadcast != null) {
            mHandlerBroadcast.removeMessages(LOOP);
        }
    }

    @SuppressWarnings("static-access")
    public void onEventMainThread(AppBroadcastType event) {
        // The two refresh actions request a new update list, with the event object passed on as
        // the old app list; the module action refreshes only the module section.
        if (event.getTypeString().equals("com.fh.refresh.action")
                || event.getTypeString().equals("com.fh.refresh.complex.action")) {
            getmHandler().obtainMessage(GETUPDATEAPP_MSGNO, event.getObj()).sendToTarget();
        } else if (event.getTypeString().equals("com.fh.refresh.exmobimodule.action")) {
            this.refreshUI();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        Log.d(TAG, "isResumed:" + this.isResumed());
        Log.d(TAG, "visible:" + this.isVisible());
        Log.d(TAG, "hide:" + this.isHidden());
        // Together the two tests post ONLOAD whenever the fragment is not hidden. A visible
        // fragment is never hidden, so the first test covers visible and the second covers not
        // visible and not hidden; they never both post.
        if (this.isVisible()) {
            getmHandler().sendEmptyMessageDelayed(ONLOAD, 100);
        }
        if (!(this.isVisible() || this.isHidden())) {
            getmHandler().sendEmptyMessageDelayed(ONLOAD, 100);
        }
        super.onResume();
        isPaused = false;
        // Removing before posting keeps repeated resumes from stacking two LOOP chains.
        if (mHandlerBroadcast != null) {
            mHandlerBroadcast.removeMessages(LOOP);
            mHandlerBroadcast.sendEmptyMessageDelayed(LOOP, 3000);
        }
    }

    private void initExmobiModules(View view) {
        exmobi_module_grid = (GridView) view.findViewById(R.id.exmobi_module_grid);

        // The adapter is created before initApps, whose listeners read exmobiAppMAdapter on every
        // click.
        exmobiAppMAdapter = new ExmobiModlueGridAdapter(mActivity);
        exmobi_module_grid.setAdapter(exmobiAppMAdapter);
        initModuleListener(exmobi_module_grid, exmobiAppMAdapter);
    }

    private void initModuleListener(final GridView exmobi_module_grid, final ExmobiModlueGridAdapter exmobiAppMAdapter) {
        exmobi_module_grid.setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Both listeners first close a delete icon shown in the app grid, so the two grids
                // are not both in delete mode from one gesture.
                if (appAdapter.survivePosition()) {
                    appGrid.getChildAt(appAdapter.getmShowPosition())
                            .findViewById(R.id.mobark_grid_item_delete).setVisibility(View.GONE);
                    appAdapter.setShowItemDelIcon(-1, false, false);
                }

                // Below the module maximum, a position equal to the grid's count is left alone;
                // otherwise the pressed cell enters edit state and shows its delete icon.
                int size = parent.getCount();
                if (size < AppConstant.getModuleMaxNum(mActivity)) {
                    if (position != size) {
                        toEditState(position);
                    }
                } else {
                    toEditState(position);
                }
                return true;
            }
        });

        exmobi_module_grid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Clicks are ignored while isProgressDialogShow reports a dialog, which the check
                // requests raise through showProgressBar.
                if (!isProgressDialogShow()) {
                    // If the app grid shows a delete icon, this click only closes it.
                    if (appAdapter.survivePosition()) {
                        appGrid.getChildAt(appAdapter.getmShowPosition())
                                .findViewById(R.id.mobark_grid_item_delete).setVisibility(View.GONE);
                        appAdapter.setShowItemDelIcon(-1, false, false);
                    } else {
                        int pos = exmobiAppMAdapter.getmShowPosition();
                        // Another module shows its delete icon: close it and consume the click
                        // without acting on the tapped cell.
                        if (pos != -1 && pos != position) {
                            View selModule = exmobi_module_grid.getChildAt(pos);
                            if (selModule != null) {
                                selModule.findViewById(R.id.module_grid_item_delete).setVisibility(View.GONE);
                                exmobiAppMAdapter.setShowItemDelIcon(-1);
                                return;
                            }
                        }

                        com.welmerex.exmobi.Module module = (com.welmerex.exmobi.Module) adapter
                                .getItemAtPosition(position);
                        View delView = view.findViewById(R.id.module_grid_item_delete);
                        // The tapped cell's own delete icon is showing, so the click deletes that
                        // module through AppBiz, which gets the adapter too.
                        if (delView.getVisibility() == View.VISIBLE) {
                            if (module != null) {
                                AppBiz.deleteModule(mActivity, module, exmobiAppMAdapter);
                            }
                        } else {
                            // The cell just past the selected modules opens module settings. With
                            // a maximum of 8 and 3 selected modules, position 3 opens
                            // AppModuleSetPadActivity and positions 0 to 2 check their module. At
                            // the maximum, every position checks its module.
                            int size = ModuleUtil.getSelectedModule(mActivity).size();
                            if (size < AppConstant.getModuleMaxNum(mActivity)) {
                                if (position == size) {
                                    Intent intent = new Intent(mActivity, AppModuleSetPadActivity.class);
                                    startActivity(intent);
                                } else {
                                    // currentModule must be set before the message, since the
                                    // CHECKAPP_MSGNO_MODULE case reads it.
                                    currentModule = module;
                                    getmHandler().sendEmptyMessage(CHECKAPP_MSGNO_MODULE);
                                }
                            } else {
                                currentModule = module;
                                getmHandler().sendEmptyMessage(CHECKAPP_MSGNO_MODULE);
                            }
                        }
                    }
                }
            }
        });
    }

    @SuppressWarnings("static-access")
    private void refreshUpdateList(ArrayList<AppDataInfo> updateAppList) {
        boolean isRefresh = false;
        // A null or empty list changes nothing, and the adapter is not notified.
        if (null != updateAppList && updateAppList.size() > 0) {
            List<AppDataInfo> installedWidgets = AppManager.getInstance().getInstalledWidgets();
            // Each updated app is merged with $Extends into the first installed widget it equals;
            // the break stops at that first match.
            for (AppDataInfo appDataInfo : updateAppList) {
                for (AppDataInfo installApp : installedWidgets) {
                    if (appDataInfo.equals(installApp)) {
                        isRefresh = true;
                        installApp.$Extends(appDataInfo);
                        break;
                    }
                }
            }

            // The grid redraws only when at least one installed widget took new data.
            if (isRefresh) {
                if (appAdapter != null) {
                    appAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void toEditState(int pos) {
        // Shows the delete icon at pos through the adapter's two-argument overload.
        exmobiAppMAdapter.setShowItemDelIcon(pos, true);
    }

    private void initAppsListener(GridView appGrid, final AppGridAdapter adapter) {
        appGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int pos, long id) {
                // size is the app count from AppManager. A position equal to it is the cell after
                // the last app, which opens AppMainPadActivity.
                int size = AppManager.getInstance().size(1);
                if (!isProgressDialogShow()) {
                    // An open module delete icon is only closed; the tapped app is not acted on.
                    if (exmobiAppMAdapter.survivePosition()) {
                        exmobi_module_grid.getChildAt(exmobiAppMAdapter.getmShowPosition())
                                .findViewById(R.id.module_grid_item_delete).setVisibility(View.GONE);
                        exmobiAppMAdapter.setShowItemDelIcon(-1, false);
                    } else {
                        int postion = adapter.getmShowPosition();
                        // Another app shows its delete icon: close it instead. Tapping the cell
                        // whose icon is showing falls through to the uninstall branch.
                        if (postion != -1 && postion != pos) {
                            appGrid.getChildAt(postion).findViewById(R.id.mobark_grid_item_delete)
                                    .setVisibility(View.GONE);
                            adapter.setShowItemDelIcon(-1, false, false);
                        } else {
                            if (pos == size) {
                                Intent intent = new Intent(mActivity, AppMainPadActivity.class);
                                startActivity(intent);
                            } else {
                                // The delete-icon state decides between uninstalling the app and
                                // opening it.
                                int visibility = view.findViewById(R.id.mobark_grid_item_delete).getVisibility();
                                currentDataInfo = (AppDataInfo) adapterView.getItemAtPosition(pos);
                                if (visibility == View.VISIBLE) {
                                    AppUtils.uninstallApp(mActivity, currentDataInfo, appAdapter, true);
                                } else {
                                    // The app's own built-in entry opens McmHomeActivity without a
                                    // server check.
                                    if (currentDataInfo.isSelfApp()) {
                                        Intent intent = new Intent(mActivity, McmHomeActivity.class);
                                        startActivity(intent);
                                    } else {

                                        // The CHECKAPP_MSGNO case builds its request from the
                                        // currentDataInfo set above.
                                        getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        appGrid.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                int size = AppManager.getInstance().size(1);
                // A long press first closes any module delete icon.
                if (exmobiAppMAdapter.survivePosition()) {
                    exmobi_module_grid.getChildAt(exmobiAppMAdapter.getmShowPosition())
                            .findViewById(R.id.module_grid_item_delete).setVisibility(View.GONE);
                    exmobiAppMAdapter.setShowItemDelIcon(-1, false);
                }
                // Dragging starts for app cells only, never for the cell past the last app.
                if (pos != size) {
                    if (appGrid instanceof DragGridView) {
                        DragGridView dragGridView = (DragGridView) appGrid;
                        dragGridView.createDragItemViewImage(view, pos);
                    }
                }

                return true;
            }
        });

        // Leaves edit mode and requests the update list; the message has no object, so no old app
        // list is sent.
        mobark_img_first.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doEditOK();
                getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart" + " visible:" + this.isVisible());
    }

    public void onLoad() {
        // Closes edit mode, refreshes the module section (restarting the count queries) and asks
        // AppManager to search installed widgets. doEditOK uses both adapters, so this depends on
        // INIT having run.
        Log.d(TAG, "onLoad");
        doEditOK();
        refreshUI();
        AppManager.getInstance().searchInstalledWidget();
    }

    /**
     * Hides every delete icon in both grids and the edit-done button, then redraws both grids.
     */
    private void doEditOK() {
        appAdapter.setShowItemDelIcon(-1, false, false);
        exmobiAppMAdapter.setShowItemDelIcon(-1);
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
        if (exmobiAppMAdapter != null) {
            exmobiAppMAdapter.notifyDataSetChanged();
        }
        mobark_img_first.setVisibility(View.GONE);
    }

    @SuppressWarnings("static-access")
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "onHiddenChanged-->hidden:" + hidden + ",isVisible:" + isVisible() + ",resumed:" + isResumed());
        // When shown again, the fragment reloads at once rather than waiting for onResume.
        if (!hidden) {
            if (isVisible()) {
                onLoad();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void initHandler(Message msg) {
        // Handles both the messages this fragment posts and the replies to its requests, which
        // arrive with their response object in msg.obj.
        switch (msg.what) {
        case 1003:
            // Update-list reply. On success it applies updates, installs, uninstalls, must-install
            // apps and module data; on failure it shows the server message if there is one.
            if (msg.obj instanceof GetAppUpdateListRsp) {
                GetAppUpdateListRsp updateListRsp = (GetAppUpdateListRsp) msg.obj;
                if (updateListRsp.isOK()) {
                    this.paramsMap = updateListRsp.getParamsMap();
                    // paramsMap is saved before the count chain is started, so that chain's
                    // substitutions use the new pairs.
                    getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
                    // Installed widgets get the updated app data before the install and uninstall
                    // lists are applied.
                    this.refreshUpdateList(updateListRsp.getUpdateAppList());
                    // 安装新的应用
                    AppUtils.refreshInstallList(false, updateListRsp.getInstallAppList(),
                            mActivity);
                    AppUtils.refreshUninstallList(
                            updateListRsp.getUninstallApps(), mActivity);
                    AppUtils.refreshMustInstallList(
                            updateListRsp.getResultmessage(), updateListRsp.getMustinstallapps(),
                            mActivity);
                    // 更新应用模块数据
                    AppUtils.refreshAppModule(mActivity,
                            updateListRsp.getModules());
                } else {
                    String resultmessage = updateListRsp.getResultmessage();
                    if (StringUtils.isNotEmpty(resultmessage)
                            && mActivity != null) {
                        showToast(resultmessage);
                    }
                }
            }
            break;
        // Reply to the CHECKAPP_MSGNO request. cir is stored so the request-code-130 callback can
        // resume with it.
        case 1010:
            hideProgressBar();
            if (msg.obj instanceof CheckAppInfoRsp) {
                cir = (CheckAppInfoRsp) msg.obj;
                if (cir.isOK()) {
                    AppBiz.doCheckAppBiz(this, mActivity, cir, currentDataInfo);
                } else {
                    String resultmessage = cir.getResultmessage();
                    showToast(resultmessage);
                }
            }
            break;
        case 1056:
            // Count reply for the module set on the response in the NUM_QUERY case.
            if (msg.obj instanceof GetModuelNumRsp) {
                GetModuelNumRsp mr = (GetModuelNumRsp) msg.obj;
                if (mr.isOK()) {
                    com.welmerex.exmobi.Module module = mr.getM();
                    // A payload module carries counts per named sub-module. For nums
                    // {"a":"3","b":"0"}, sub-modules named a and b, each with the parent's appid
                    // and type, get 3 and 0.
                    if (module.isPayload()) {
                        HashMap<String, String> nums = mr.getNums();
                        Set<String> keySet = nums.keySet();
                        for (String moduleName : keySet) {
                            com.welmerex.exmobi.Module subModule = new com.welmerex.exmobi.Module();
                            subModule.setAppid(module.getAppid());
                            subModule.setAppType(module.getAppType());
                            subModule.setModulename(moduleName);
                            ExmobiUtil.addModuleMsgNum(subModule, nums.get(moduleName));
                        }
                    } else {
                        String msgNum = mr.getMsgNum();
                        ExmobiUtil.addModuleMsgNum(module, msgNum);
                    }
                }
                // Each reply, OK or not, moves the chain to the next module while any remain.
                if (mQueue != null) {
                    if (mQueue.size() > 0) {
                        getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
                    }
                }
                // Redraws the module grid so new counts show.
                exmobiAppMAdapter.notifyDataSetChanged();
            }
            break;
        case ONLOAD:
            onLoad();
            break;
        // Modules first, then apps, then the cross-links between the grids, which need both grids
        // to exist.
        case INIT:
            initExmobiModules(view);
            initApps(view);
            initOnClickforView(view);
            break;
        case GETUPDATEAPP_MSGNO:
            // msg.obj, when present, is the old app list; any failure building or sending the
            // request is caught and printed.
            try {
                GetAppUpdateListEvent uReq;
                List<AppDataInfo> oldList = null;
                if (msg.obj != null) {
                    oldList = (List<AppDataInfo>) msg.obj;
                }
                uReq = new GetAppUpdateListEvent(mActivity.getApplicationContext(), oldList);
                GetAppUpdateListRsp uRes = new GetAppUpdateListRsp();
                sendHttpMsg(uReq, uRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        // App check for currentDataInfo: appid, installed version and type. The reply comes back
        // as a CheckAppInfoRsp in case 1010.
        case CHECKAPP_MSGNO:
            showProgressBar();
            CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
            cReq.appid_ = currentDataInfo.appid_;
            cReq.appVersion = currentDataInfo.version_;
            cReq.apptype = currentDataInfo.apptype;
            CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
            sendHttpMsg(cReq, cRsp);
            break;
        // Module check. currentDataInfo is replaced by the installed app with the module's appid
        // and type, and that app's version and type go into the request; the reply comes back as a
        // CheckAppInfoMRsp.
        case CHECKAPP_MSGNO_MODULE:
            showProgressBar();
            CheckAppInfoReqEvent cMReq = new CheckAppInfoReqEvent();
            cMReq.appid_ = currentModule.getAppid();
            currentDataInfo = AppManager.getInstance().getApp(
                    currentModule.getAppid(), currentModule.getAppType());
            cMReq.appVersion = currentDataInfo.version_;
            cMReq.apptype = currentDataInfo.apptype;
            CheckAppInfoMRsp cmRsp = new CheckAppInfoMRsp();
            sendHttpMsg(cMReq, cmRsp);
            break;
        case NUM_QUERY_MSGNO:
            // Without a queue, which is built only by refreshUI, no count query runs.
            if (mQueue != null) {
                // 页面暂停时清空队列，不再查询模块数字
                if (this.isPaused) {
                    // While paused, pending modules are dropped and no query is sent; refreshUI
                    // rebuilds the queue on the next load.
                    mQueue.clear();
                    return;
                }
                // poll returns null on an empty queue, and then nothing is posted.
                com.welmerex.exmobi.Module m = mQueue.poll();
                if (m != null) {
                    String url = m.getUrl();
                    String param = m.getParam();
                    // A module with no URL, or one ExmobiUtil does not turn into a module URL, is
                    // skipped, and the next poll is posted at once.
                    if (StringUtils.isNotEmpty(url)) {
                        String moduleUrl = ExmobiUtil.getModuleUrl(url);
                        if (moduleUrl != null) {
                            GetExmobiAppNumEvent exmobiReq = new GetExmobiAppNumEvent();
                            exmobiReq.bcsUrl = moduleUrl;
                            // The parameter first gets the module-specific replacements, then the
                            // paramsMap substitution below; an empty result leaves the request
                            // without a parameter.
                            String moduleParam = ExmobiUtil.getModuleParam(ModuleUtil.replaceModulesParam(m.getAppid(), m.getAppType(), param));
                            if (StringUtils.isNotEmpty(moduleParam)) {
                                if (paramsMap != null) {
                                    Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();
                                    while (iter.hasNext()) {
                                        Map.Entry<String, String> next = iter.next();
                                        String key = next.getKey();
                                        String val = next.getValue();
                                        // String.replace changes every occurrence: with {"K":"7"},
                                        // "a=K&b=K" becomes "a=7&b=7". Keys are applied in HashMap
                                        // order, so keys that overlap depend on that order.
                                        moduleParam = moduleParam.replace(key, val);
                                    }
                                }
                                exmobiReq.param = moduleParam;
                            }
                            GetModuelNumRsp mRsp = new GetModuelNumRsp();
                            // The module rides on the response so that the reply case knows whose
                            // count arrived.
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
        // Reply to CHECKAPP_MSGNO_MODULE. cir is stored so the request-code-131 callback can
        // resume with it.
        case 196624:
            hideProgressBar();
            if (msg.obj instanceof CheckAppInfoMRsp) {
                cir = (CheckAppInfoMRsp) msg.obj;
                if (cir.isOK()) {
                    AppBiz.doCheckAppModuleBiz(this, mActivity, (CheckAppInfoMRsp) cir, currentModule, currentDataInfo);
                } else {
                    String resultmessage = cir.getResultmessage();
                    showToast(resultmessage);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * EasyPermissions calls this once every permission asked for under request code 130 is
     * granted. It resumes the app check with the stored reply and app.
     */
    @AfterPermissionGranted(130)
    private void PermissionGrantedCallback() {
        if (cir != null && mActivity != null) {
            AppBiz.doCheckAppbizContinue(mActivity, cir, currentDataInfo);
        }
    }

    /**
     * Request-code-131 counterpart for module checks; it casts cir back to CheckAppInfoMRsp and
     * passes the stored module and app.
     */
    @AfterPermissionGranted(131)
    private void PermissionGrantedCallback_M() {
        if (cir != null && mActivity != null) {
            AppBiz.doCheckAppModuleBizContinue(mActivity,
                    (CheckAppInfoMRsp) cir, currentModule, currentDataInfo);
        }
    }
}
