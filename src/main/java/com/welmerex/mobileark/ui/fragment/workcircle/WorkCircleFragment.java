/*
 * Shows a work-circle feed: a child CircleListFragment renders posts, while a drop-down grid above
 * it lets the user pick which feed to show, reorder it by dragging, or unfollow circles. The
 * grid's data is selectTabList, rebuilt from the static circleSelectList as All, Hot, one tab per
 * followed circle, then Create, so circle i in circleSelectList is tab i + 2. Network replies
 * arrive on requestSuccessHandler and requestErrorHandler. The first successful follow-list reply
 * builds the adapter, wires its listeners and sets isclick, which gates the title, search and
 * add-post clicks. EventBus events and activity results keep circleSelectList, selectPesition and
 * the child fragment in step, and a clipboard listener rewrites U+2005 characters in copied text
 * as plain spaces.
 */
package com.welmerex.mobileark.ui.fragment.workcircle;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.workcircle.CircleFollowList;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.model.workcircle.CirclePushEvent;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleFollowActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleSearchAllActivity;
import com.welmerex.mobileark.ui.activity.workcircle.SelectNewCircleTypeActivity;
import com.welmerex.mobileark.ui.activity.workcircle.SelectWorkCirleTypeActivity;
import com.welmerex.mobileark.ui.activity.workcircle.TransferAdminActivity;
import com.welmerex.mobileark.ui.activity.workcircle.WorkCircleActivity;
import com.welmerex.mobileark.ui.activity.workcircle.WorkCircleRefreshEvent;
import com.welmerex.mobileark.ui.adapter.workcircle.DragTabSelectAdapter;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.DragRecyclerView;
import com.welmerex.mobileark.ui.widget.circleat.RichEditBuilder;
import com.welmerex.mobileark.ui.widget.circleat.RichEditText;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;
import com.welmerex.mos.workgroup.response.GroupFollowEditResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.HolidaySkinHelper;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;

/**
 * Works inside either MainActivity or WorkCircleActivity; several methods branch on the host type
 * to pick views, result routing and the available screen height.
 */
public class WorkCircleFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = WorkCircleFragment.class.getSimpleName();

    /**
     * Dimming layer behind the open tab grid; tapping it closes the grid.
     */
    private RelativeLayout grayBackground;
    /**
     * The drop-down tab grid, shown and hidden with slide animations and sized through its bottom
     * margin.
     */
    private DragRecyclerView tabSelectRV;
    private RelativeLayout requestErrorLayout;
    private TextView refreshRequest;
    private View loadingView;

    /**
     * Feed child fragment that every tab change drives through setCircleTabPosition and
     * reloadData.
     */
    private CircleListFragment cirlcleFragment;
    /**
     * Followed circles in display order. Being static, the list is shared by every instance of
     * this fragment and outlives any one of them; it is replaced wholesale by network replies,
     * events and activity results.
     */
    public static ArrayList<WorkGroupinfo> circleSelectList = new ArrayList<WorkGroupinfo>();

    private ArrayList<WorkGroupinfo> circleRecommendList = new ArrayList<WorkGroupinfo>();

    /**
     * Request codes for startActivityForResult; each one selects a branch in onActivityResult.
     */
    public static final int REQUEST_TRANSFER_ADMIN = 6;
    private final int REQUEST_EDIT_CIRCLE_TAB = 1;
    private final int REQUEST_FROM_CHILDFRAGMENT = 2;
    private final int REQUEST_SEARCH_CIRCLE = 4;
    private final int REQUEST_FOLLOW_CIRCLE = 5;
    private final int SAVE_PAGE_LIMIT = 6;
    /**
     * Intent and argument keys; CIRCLE_TAB_LIST carries circleSelectList to the search screen.
     */
    public static final String CIRCLE_TAB_RECOMMEND_LIST = "circle_tab_recommend_list";
    public static final String CIRCLE_TAB_LIST = "circle_tab_select_list";
    public static final String CIRCLE_AT_SELECT_LIST = "circle_at_select_list";
    /**
     * Argument flag that, when true, makes initView show the back button and let it finish the
     * activity.
     */
    public static final String CIRCLE_IS_SHOW_BACK_IMG = "circle_is_show_back_img";
    public static final String CIRCLE_TAB_SELECT_POSITION = "circle_tab_select_position";

    private GridLayoutManager gridLayoutManager;
    private View channelBackView;
    private DragTabSelectAdapter mDragAdapter;
    /**
     * Index into selectTabList of the current feed: 0 is All, 1 is Hot, 2 and up are followed
     * circles.
     */
    private int selectPesition;
    /**
     * Tab data for the grid, rebuilt by initTabList and also reassigned from the adapter's data
     * list after drags and deletions.
     */
    private ArrayList<WorkGroupinfo> selectTabList = new ArrayList<WorkGroupinfo>();
    /**
     * Request code that a child fragment asked for; kept here so the shared
     * REQUEST_FROM_CHILDFRAGMENT result can be passed back under the child's own code.
     */
    private int childRequestCode = -999;
    private Fragment resultChildFragment;
    private ChannelInputLinearlayout inputView;
    private int topBarHeight;
    /**
     * Set when the follow-list request fails; onHiddenChanged uses it to retry once the fragment
     * is shown again.
     */
    private boolean isRequestError = false;
    /**
     * False until the follow list first loads, and false again after a load error, so tab, search
     * and add clicks are ignored meanwhile.
     */
    private boolean isclick = false;

    /**
     * True while the child fragment's home header position has been set for All or Hot, so
     * switching between those two does not set it again.
     */
    private boolean isAllOrHot;
    /**
     * Tab index of the circle being unfollowed; shared by the delete click, the admin-transfer
     * result and the cancel-follow success handler.
     */
    private int transferAdminPosition;
    /**
     * People picked for at-mentions; the same list is handed to the rich edit builder and to the
     * child fragment.
     */
    private ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<>();
    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

    /**
     * Registers for EventBus delivery and installs a clipboard listener; onDestroy undoes both
     * registrations.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("circle_new_article_action");
        clipboardManager = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // When the first clip item contains U+2005 it is replaced by a copy with ordinary spaces.
        // Setting the new clip fires this listener again, but the new text holds no U+2005, so the
        // rewrite happens only once per copy.
        onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // A clip can be present with no items, so the count is checked before item 0 is
                // read.
                if (clipboardManager.hasPrimaryClip()
                        && clipboardManager.getPrimaryClip().getItemCount() > 0) {
                    CharSequence addedText = clipboardManager.getPrimaryClip().getItemAt(0)
                            .getText();
                    Log.e("ClipboardManager", "copied text: " + addedText);
                    if (addedText != null && addedText.toString().contains("\u2005")) {
                        Log.e("ClipboardManager", "contains text: " + addedText);
                        CharSequence add = addedText.toString().replace("\u2005", " ");
                        // Passing a null label is allowed by ClipData.newPlainText.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, add));
                    }
                }
            }
        };
        clipboardManager.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Inflates the layout only; views are looked up in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mobark_fragment_workcircle, container,false);
    }

    /**
     * Order matters: initView must find the views that initData and the later handlers use, and
     * requestCircleTab starts the load whose reply builds the tab grid.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached for the grid-height calculations in setDragRecycleViewHeight.
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.topbar_height);
        initView(view);
        initData();
        requestCircleTab();
        // Opening the circle screen clears the new-circle flag shown by MainActivity.
        if (getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).getIsCircleFlagVisible()) {
            ((MainActivity) getActivity()).setCircleFlag(false);
        }
        // Holiday skin icons are applied only when hosted by MainActivity.
        if (HolidaySkinHelper.getInstance(mActivity).checkValid() && getActivity() != null && getActivity() instanceof MainActivity) {
            changeSkin();
        }
    }

    /**
     * Swaps the edit and search icons for skin drawables when the skin supplies them, then resets
     * the arrow to its down state, which also picks up a skinned arrow.
     */
    public void changeSkin(){
        if (HolidaySkinHelper.getInstance(mActivity).getEditImage(mActivity) != null){
            mobark_img_second.setImageDrawable(HolidaySkinHelper.getInstance(mActivity).getEditImage(mActivity));
        }
        if (HolidaySkinHelper.getInstance(mActivity).getSearchImage(mActivity) != null){
            mobark_img_first.setImageDrawable(HolidaySkinHelper.getInstance(mActivity).getSearchImage(mActivity));
        }
        setCircleArrowChange(false);
    }

    @Override
    public void initHandler(Message msg) {

    }

    /**
     * Binds views, sets up the at-mention editor and sets a first bottom margin for the tab grid
     * before its data exists.
     */
    public void initView(View v) {
        // The channel background and comment input live in the host activity, not in this
        // fragment's layout; only MainActivity supplies a channel background.
        if (getActivity() instanceof MainActivity) {
            channelBackView = getActivity().findViewById(R.id.channel_background);
            inputView = (ChannelInputLinearlayout) getActivity().findViewById(
                    R.id.mobark_circle_list_input);
        } else if (getActivity() instanceof WorkCircleActivity) {
            inputView = (ChannelInputLinearlayout) getActivity().findViewById(
                    R.id.mobark_circle_list_input);
        }
        tabSelectRV = (DragRecyclerView) v.findViewById(R.id.mobark_tab_select_recyclerview);
        grayBackground = (RelativeLayout) v.findViewById(R.id.backgroud_gray);
        requestErrorLayout = (RelativeLayout) v.findViewById(R.id.mobark_request_error_layout);
        refreshRequest = (TextView) v.findViewById(R.id.refresh_request);
        loadingView = v.findViewById(R.id.mobark_request_loading);

        // Four columns; initEvent later sets which positions span the full row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        tabSelectRV.setLayoutManager(gridLayoutManager);

        // The title strip is a click target that opens and closes the tab grid.
        showRightBtnLayout();
        circleRL.setVisibility(View.VISIBLE);

        refreshRequest.setOnClickListener(this);
        circleRL.setOnClickListener(this);

        // The back button appears only when the caller passes CIRCLE_IS_SHOW_BACK_IMG as true.
        if (getArguments() != null
                && getArguments().getBoolean(WorkCircleFragment.CIRCLE_IS_SHOW_BACK_IMG)) {
            showLeftBtnLayout();
            backImage.setOnClickListener(this);
        }

        inputView.setAtType();
        // Links the comment input to selectPersionList so that typing an at sign opens the person
        // picker through notifyAt.
        RichEditBuilder richEditBuilder = new RichEditBuilder();
        richEditBuilder
                .setEditText(inputView.getCircleEdit())
                .setUserModels(selectPersionList)
                .setEditTextAtUtilJumpListener(
                        new RichEditText.OnEditTextUtilJumpListener() {

                            @Override
                            public void notifyAt() {
                                // At 201 or more characters the picker is not opened.
                                if (inputView.getCircleEdit().getText().length() > 200) {
                                    return;
                                }
                                // Request code 1204 brings the picked people back to
                                // onActivityResult.
                                Intent intent = new Intent(getActivity(),
                                        StartGroupChatActivity.class);
                                intent.putExtra("type", "remind_to_see");
                                // With a WorkCircleActivity host the activity starts the request
                                // itself, so Android delivers the result to that activity's
                                // onActivityResult rather than to this fragment.
                                if (getActivity() != null
                                        && getActivity() instanceof WorkCircleActivity) {
                                    getActivity().startActivityForResult(intent,
                                            1204);
                                } else {
                                    startActivityForResult(intent,
                                            1204);
                                }
                            }
                        })
                .setOnTextWatchListener(inputView.getOnTextWatchListener())
                .builder();

        mobark_img_second.setImageResource(R.drawable.mobark_article_add_selector);

        // Screen height minus 88dp; a quarter of it is the starting bottom margin, for example
        // 1600 px of space gives a 400 px margin.
        int fragmentHeight = Global.getInstance().getContext().getResources()
                .getDisplayMetrics().heightPixels
                - ViewUtil.dip2px(Global.getInstance().getContext(), 88);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabSelectRV.getLayoutParams();
        layoutParams.bottomMargin = fragmentHeight / 4;
        tabSelectRV.setLayoutParams(layoutParams);
    }

    /**
     * After recreation the child fragment manager already holds the feed fragment, so it is reused
     * instead of adding a second one on top.
     */
    public void initData() {
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.circle_relativeLayout);
        if (restored instanceof CircleListFragment) {
            cirlcleFragment = (CircleListFragment) restored;
            cirlcleFragment.setSelectPerson(selectPersionList);
            return;
        }
        cirlcleFragment = new CircleListFragment();
        WorkGroupinfo workGroupinfo = new WorkGroupinfo();
        workGroupinfo.id = "";
        // A new feed starts on tab 0 with a circle whose id is empty.
        cirlcleFragment = CircleListFragment.newInstance(0, workGroupinfo);
        cirlcleFragment.setSelectPerson(selectPersionList);
        getChildFragmentManager().beginTransaction()
                .add(R.id.circle_relativeLayout, cirlcleFragment).commit();
    }

    /**
     * Called from the success handler after circleSelectList is set, so the tabs reflect the
     * loaded follow list.
     */
    public void initDragRecycleView() {

        initTabList();
        mDragAdapter = new DragTabSelectAdapter(getActivity(), selectTabList);
        mDragAdapter.setSelectPosition(selectPesition);
        tabSelectRV.setAdapter(mDragAdapter);
        // Passes 3 and the index of the last tab; this is recomputed wherever selectTabList
        // changes size so the end stays on the final index.
        tabSelectRV.setStartAndEndPosition(3, selectTabList.size() - 1);

        setDragRecycleViewHeight();
    }

    /**
     * Fixed layout: index 0 All, 1 Hot, 2 to n+1 the n followed circles, n+2 Create. With three
     * followed circles the size is 6 and Create sits at index 5.
     */
    public void initTabList() {
        selectTabList.clear();
        WorkGroupinfo newInfo = new WorkGroupinfo();
        newInfo.name = Utils.getString(R.string.work_circle_new_tab_all);
        WorkGroupinfo hotInfo = new WorkGroupinfo();
        hotInfo.name = Utils.getString(R.string.work_circle_new_tab_hot);

        selectTabList.add(newInfo);
        selectTabList.add(hotInfo);
        // Tab i + 2 must match circleSelectList entry i, which item clicks and event handlers rely
        // on.
        selectTabList.addAll(WorkCircleFragment.circleSelectList);
        WorkGroupinfo createInfo = new WorkGroupinfo();
        createInfo.name = Utils.getString(R.string.work_circle_new_tab_create);
        selectTabList.add(createInfo);
    }

    /**
     * Wires grid and button listeners; it needs mDragAdapter, so it is only called after
     * initDragRecycleView.
     */
    public void initEvent() {

        // Position 0 and position size + 1 fill a whole row, and all other positions take one of
        // four columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                // With six tabs: position 0 gives 4, positions 1 to 6 give 1, position 7 gives 4,
                // and anything higher gives 1.
                return (position != 0 ? (position < selectTabList.size() + 1 ? 1
                        : (position < selectTabList.size() + 2 ? 4 : 1)) : 4);
            }
        });

        mDragAdapter.setOnListClickListener(new DragTabSelectAdapter.OnListClickListener() {

            // Unfollow path. A non-admin unfollows directly; an admin must first hand the circle
            // to someone else through TransferAdminActivity, whose result then runs the unfollow.
            @Override
            public void onlistDeleteClick(View v, int position) {
                // Deletes are ignored while a drag is in progress.
                if (tabSelectRV.getIsDrag()) {
                    return;
                }
                // All and Hot cannot be removed, and neither can Create, which the outer else
                // below rejects.
                if (position == 0 || position == 1) {
                    return;
                }
                if (position != selectTabList.size() - 1) {
                    // Admin check compares the account names without regard to case.
                    if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(
                            selectTabList.get(position).getAdministrator().userid)) {
                        // Circles of type "2" only produce a toast and are not removed.
                        if ("2".equals(selectTabList.get(position).type)) {
                            Toast.makeText(Global.getInstance().getContext(),
                                    Utils.getString(R.string.work_circle_default_toast),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Takes the adapter's current list so that position refers to the
                            // order after any drag.
                            selectTabList = mDragAdapter.getDataList();
                            transferAdminPosition = position;
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(),
                                        TransferAdminActivity.class);
                                intent.putExtra("circle_id",
                                        selectTabList.get(position).id);
                                if (getActivity() != null
                                        && getActivity() instanceof WorkCircleActivity) {
                                    getActivity().startActivityForResult(intent,
                                            REQUEST_TRANSFER_ADMIN);
                                } else {
                                    startActivityForResult(intent,
                                            REQUEST_TRANSFER_ADMIN);
                                }
                                // The grid closes while the transfer screen is shown; the tab is
                                // removed later in removeTabFollow.
                                tabSelectRVGone();
                            }
                        }
                    } else {
                        transferAdminPosition = position;
                        showProgressBar();
                        // The reply is WG_GROUP_CANCELFOLLOW_OK, which removes tab
                        // transferAdminPosition, or WG_GROUP_CANCELFOLLOW_ERROR, which shows a
                        // toast.
                        MAWorkGroupManager.groupCancelFollowfromnet(requestSuccessHandler,
                                requestErrorHandler, selectTabList.get(position).id);
                    }
                } else {
                    return;
                }
            }

            @Override
            public void onOtherAddClick(View v) {
                // Picks up the adapter's list after a tab was added and moves the end position to
                // the new last index.
                selectTabList = mDragAdapter.getDataList();
                tabSelectRV.setStartAndEndPosition(3, selectTabList.size() - 1);
            }

            @Override
            public void onItemClick(View v, int position) {
                // The last tab is Create and opens the new-circle screen instead of changing the
                // feed.
                if (position == selectTabList.size() - 1) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(),
                                SelectNewCircleTypeActivity.class);
                        startActivity(intent);
                        tabSelectRVGone();
                    }
                } else {
                    selectPesition = position;
                    // Tab 0 shows the follow heading as the title instead of its own name.
                    if (position == 0) {
                        circleTitle
                                .setText(R.string.work_circle_list_head_pop_item_follow);
                    } else {
                        circleTitle.setText(selectTabList.get(position).name);
                    }

                    tabSelectRVGone();
                    // Circle tabs map to circleSelectList with an offset of 2; for example tab 4
                    // loads circleSelectList entry 2.
                    if (selectPesition >= 2) {
                        cirlcleFragment.refreshData(circleSelectList.get(selectPesition - 2));
                        isAllOrHot = false;
                    } else if(!isAllOrHot){
                        cirlcleFragment.setHomeHeadPosition();
                        isAllOrHot = true;
                    }
                    // Every selection ends with the child fragment switching to the tab and
                    // reloading.
                    cirlcleFragment.setCircleTabPosition(selectPesition);
                    cirlcleFragment.reloadData();
                }
            }
        });

        mDragAdapter.setOnBarClickListener(new DragTabSelectAdapter.OnBarClickListener() {
            @Override
            public void onEditClick(View v) {
            }

            // Runs when the user finishes editing; the dragged order becomes the order of
            // circleSelectList and is saved.
            @Override
            public void onDoneClick(View v) {
                selectTabList = mDragAdapter.getDataList();
                // The selection follows the tabs as they were dragged.
                selectPesition = mDragAdapter.getSelectPosition();
                // Rebuilds circleSelectList in the order of tabs 2 to size - 2, matching by id.
                // For example, tabs [All, Hot, C, A, B, Create] with list [A, B, C] give [C, A,
                // B]; any circle whose id no tab carries is left out.
                ArrayList<WorkGroupinfo> sortingList = new ArrayList<WorkGroupinfo>();
                if (circleSelectList.size() != 0 && circleSelectList != null) {
                    for (int i = 2; i < selectTabList.size() - 1; i++) {
                        for (int j = 0; j < circleSelectList.size(); j++) {
                            if (selectTabList.get(i).id.equals(circleSelectList.get(j).id)) {
                                sortingList.add(circleSelectList.get(j));
                            }
                        }
                    }
                    circleSelectList = sortingList;
                }
                // Saves the order so the next successful load can restore it.
                MAWorkGroupManager.getInstance().insertWorkGroupinfos(circleSelectList);
            }
        });

        grayBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tabSelectRVGone();
            }
        });
        // Only MainActivity supplies channelBackView, so the listener is set only there.
        if (getActivity() instanceof MainActivity) {
            channelBackView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tabSelectRVGone();
                }
            });
        }

        mobark_img_second.setOnClickListener(this);
        mobark_img_first.setOnClickListener(this);
    }

    /**
     * Routes the back, search, add-post, title and retry clicks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mobark_img_backmenu:
            if (getActivity() != null) {
                getActivity().finish();
            }
            break;
        case R.id.mobark_img_first:
            // Search waits until the follow list has loaded, because it passes circleSelectList.
            if (getActivity() != null && isclick) {
                tabSelectRVGone();
                Intent intentSearch = new Intent(getActivity(), CircleSearchAllActivity.class);
                intentSearch.putExtra(CIRCLE_TAB_LIST, circleSelectList);
                if (getActivity() != null && getActivity() instanceof WorkCircleActivity) {
                    getActivity().startActivityForResult(intentSearch, REQUEST_SEARCH_CIRCLE);
                } else {
                    startActivityForResult(intentSearch, REQUEST_SEARCH_CIRCLE);
                }
            }
            break;
        case R.id.mobark_img_second:
            // Posting also waits for the first load.
            if(isclick){
                startActivityToAddArticle();
            }
            break;
        case R.id.mobark_circle_RL:
            if (getActivity() == null) {
                return;
            }
            // Title clicks are ignored while the follow list is loading or after a load error.
            if (!isclick) {
                return;//reloading
            }
            if (tabSelectRV.getVisibility() == View.VISIBLE) {
                tabSelectRVGone();
            } else if (tabSelectRV.getVisibility() == View.GONE) {// 显示
                // The tab list is rebuilt from circleSelectList each time the grid opens, so
                // events received while it was closed are shown.
                initTabList();
                tabSelectRV.setStartAndEndPosition(3, selectTabList.size() - 1);
                mDragAdapter.setSelectPosition(selectPesition);
                mDragAdapter.notifyDataSetChanged();

                setDragRecycleViewHeight();

                // Any value other than 1 shows the dim layers.
                backgroundAlpha(0.5f);
                tabSelectRV.setVisibility(View.VISIBLE);
                // Slides the grid down from one full height above its place to its place over 300
                // ms.
                TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0,
                        -CircleUtils.getViewMeasureHeight(tabSelectRV), 0);
                bottomAnimation.setDuration(300);
                tabSelectRV.startAnimation(bottomAnimation);
                setCircleArrowChange(true);
            }
            break;
        // Retry after an error reloads both the follow list and the feed.
        case R.id.refresh_request:
            requestCircleTab();
            cirlcleFragment.reloadData();
            break;
        default:
            break;
        }
    }

    /**
     * Each request code maps to one flow; super is still called at the end for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Hands the result to the child fragment that asked, using the code it stored in
        // startActivityForResultFromChild.
        case REQUEST_FROM_CHILDFRAGMENT:
            if (resultChildFragment != null) {
                resultChildFragment.onActivityResult(childRequestCode, resultCode, data);
            }

            break;
        case REQUEST_SEARCH_CIRCLE:
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<WorkGroupinfo> backList = (ArrayList<WorkGroupinfo>) data
                        .getSerializableExtra("back_list");
                // The search screen returns the whole follow list, which replaces
                // circleSelectList, and the feed goes back to tab 0.
                circleSelectList = backList;
                refreshTabAndReload(0);
            }
            break;
        case REQUEST_FOLLOW_CIRCLE:
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<WorkGroupinfo> backList = (ArrayList<WorkGroupinfo>) data
                        .getSerializableExtra("back_list");
                circleSelectList = backList;
                refreshTabAndReload(0);
            }
            break;
        // Second step of an admin's unfollow: record the new admin on the tab and on the matching
        // circleSelectList entry, then cancel the follow.
        case REQUEST_TRANSFER_ADMIN:
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    showProgressBar();
                    String transId = data
                            .getStringExtra("trans_id");
                    // transferAdminPosition was stored by the delete click that started the
                    // transfer.
                    selectTabList.get(transferAdminPosition).setAdministrator(
                            data.getStringExtra("trans_id"));
                    for (int i = 0; i < circleSelectList.size(); i++) {
                        if (circleSelectList.get(i).id.equals(selectTabList
                                        .get(transferAdminPosition).id)) {
                            circleSelectList.get(i).setAdministrator(transId);
                            break;
                        }
                    }
                    // On success the tab is removed by removeTabFollow through the handler.
                    MAWorkGroupManager.groupCancelFollowfromnet(requestSuccessHandler,
                            requestErrorHandler, selectTabList.get(transferAdminPosition).id);
                }
            }
            break;
        // Picked people come back through the static StartGroupChatActivity.groupChatSelectPerson
        // list, which is cleared afterwards whether or not they fit.
        case 1204:
            if (resultCode == Activity.RESULT_OK) {
                // Copies the shared list first so that clearing it inside the loop does not affect
                // the loop.
                ArrayList<EnterDetailInfo> addPersonList = new ArrayList<EnterDetailInfo>();
                addPersonList.addAll(StartGroupChatActivity.groupChatSelectPerson);
                Log.e("selectPersionList 1", "=" + selectPersionList.size());
                for (int i = 0; i < addPersonList.size(); i++) {
                    EnterDetailInfo info = new EnterDetailInfo();
                    info.mName = addPersonList.get(i).mName;
                    info.username = addPersonList.get(i).username;
                    // Text length plus the next name must stay at or below 198; for example 190
                    // characters and a 9-character name give 199, so insertion stops there.
                    if (inputView.getCircleEdit().getText().toString().length()
                            + info.mName.length() > 198) {
                        showToast("\u8bc4\u8bba\u5b57\u6570\u4e0d\u80fd\u8d85\u8fc7200");
                        StartGroupChatActivity.groupChatSelectPerson.clear();
                        // When the input is too long, the at sign just before the cursor that
                        // opened the picker is deleted, and the cursor moves back by one.
                        int index = inputView.getCircleEdit().getSelectionStart();
                        if ("@".equals(inputView.getCircleEdit().getText()
                                .subSequence(index - 1, index).toString())) {
                            Editable e = inputView.getCircleEdit().getText()
                                    .replace(index - 1, index, "");
                            inputView.getCircleEdit().setText(e);
                            inputView.getCircleEdit().setSelection(index - 1);
                        }
                        // People already inserted before the limit was reached stay in the text.
                        return;
                    }
                    Log.e("selectPersionList 2", "=" + selectPersionList.size());
                    // The first person goes through resolveAtResultByEnterAt and the others
                    // through resolveAtResult.
                    if (i == 0) {
                        inputView.getCircleEdit().resolveAtResultByEnterAt(info);
                    } else {
                        inputView.getCircleEdit().resolveAtResult(info);
                    }
                    Log.e("selectPersionList 3", "=" + selectPersionList.size());
                }
                Log.e("selectPersionList 4", "=" + selectPersionList.size());
                ArrayList<EnterDetailInfo> list = new ArrayList<EnterDetailInfo>();
                list.addAll(inputView.getCircleEdit().getRealUserList());
                Log.e("selectPersionList 5", "=" + list.size());
                StartGroupChatActivity.groupChatSelectPerson.clear();
            }
            break;
        default:
            break;
        }
        // Passes the result on after this fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Success replies share one handler and are told apart by msg.what; it runs on the thread that
     * created this fragment.
     */
    private Handler requestSuccessHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The follow-list load succeeded: clear the error state, enable clicks, then order and
            // show the tabs.
            if (msg.what == Constants.WG_GROUP_CONCERNALL_GET_OK) {
                requestErrorLayout.setVisibility(View.GONE);
                isRequestError = false;
                isclick = true;
                loadingView.setVisibility(View.GONE);
                if (msg.obj != null) {
                    // The server's follow list becomes the working list before it is reordered.
                    circleSelectList = ((GetGroupMyfollowAndRecommendResponse) msg.obj)
                            .getMyfollowWorkGroupinfos();
                    // Restores the saved order. Saved circles come first in saved order, and
                    // circles that only the server knows are added after them. For example saved
                    // [B, A] with server [A, B, C] gives [B, A, C].
                    ArrayList<WorkGroupinfo> localRecommend = MAWorkGroupManager.getInstance()
                            .getWorkGroupinfos();
                    if (localRecommend.size() > 0) {
                        ArrayList<WorkGroupinfo> sortingList = new ArrayList<WorkGroupinfo>();
                        for (int i = 0; i < localRecommend.size(); i++) {
                            for (int j = 0; j < circleSelectList.size(); j++) {
                                if (localRecommend.get(i).id.equals(circleSelectList.get(j).id)) {
                                    sortingList.add(circleSelectList.get(j));
                                    // Removing at j shifts later items down, so j is stepped back
                                    // and the same index is checked again.
                                    circleSelectList.remove(j);
                                    j--;
                                }
                            }
                        }
                        // Clears the list returned by MAWorkGroupManager.
                        localRecommend.clear();
                        sortingList.addAll(circleSelectList);
                        circleSelectList = sortingList;
                        // Saves the merged order, which also records newly followed circles.
                        MAWorkGroupManager.getInstance().insertWorkGroupinfos(circleSelectList);
                    }
                    // Each successful load rebuilds the adapter and then sets all listeners again
                    // on it.
                    initDragRecycleView();
                    initEvent();
                }

            } else if (msg.what == 2014) {
                // Follow-edit reply: the selected tab index is moved to where its circle now sits
                // in the returned list.
                hideProgressBar();
                // With no response object the list stays empty and the loop below does not run, so
                // selectPesition is left as it is.
                ArrayList<WorkGroupinfo> resultList = new ArrayList<WorkGroupinfo>();
                if (msg.obj != null) {
                    resultList = ((GroupFollowEditResponse) msg.obj).getMyfollowWorkGroupinfos();
                }
                // Only circle tabs need moving; All and Hot keep their index.
                if (selectPesition > 1) {
                    for (int i = 0; i < resultList.size(); i++) {
                        if (resultList.get(i).id.equals(selectTabList.get(selectPesition).id)) {
                            // The offset of 2 skips All and Hot; for example a match at i = 1
                            // selects tab 3.
                            selectPesition = i + 2;
                            break;
                        } else if (i == resultList.size() - 1) {
                            // If the selected circle is no longer in the list, the feed falls back
                            // to All.
                            selectPesition = 0;
                        }
                    }
                }
                tabSelectRVGone();
                cirlcleFragment.setCircleTabPosition(selectPesition);
                cirlcleFragment.reloadData();
            } else if (msg.what == Constants.WG_GROUP_CANCELFOLLOW_OK) {
                // Unfollow confirmed by the server, either directly or after an admin transfer.
                hideProgressBar();
                removeTabFollow(transferAdminPosition);
            }
        }
    };

    /**
     * Error replies, told apart by msg.what; the 2015 and cancel-follow branches show msg.obj as
     * text.
     */
    private Handler requestErrorHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Follow-list load failed: show the retry layout, block the tab clicks and mark the
            // error for onHiddenChanged.
            if (msg.what == Constants.WG_GROUP_CONCERNALL_GET_ERROR) {
                requestErrorLayout.setVisibility(View.VISIBLE);
                isRequestError = true;
                isclick = false;
                loadingView.setVisibility(View.GONE);
            } else if (msg.what == 2015) {
                hideProgressBar();
                Toast.makeText(Global.getInstance().getContext(), msg.obj.toString(),
                        Toast.LENGTH_SHORT).show();
                tabSelectRVGone();
            } else if (msg.what == Constants.WG_GROUP_CANCELFOLLOW_ERROR) {
                hideProgressBar();
                Toast.makeText(Global.getInstance().getContext(), msg.obj.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Removes the tab at position from the grid and from circleSelectList, then keeps the
     * selection on the same feed where possible.
     */
    public void removeTabFollow(int position) {
        // The adapter's list is used so that position matches what was on screen after any drag.
        selectTabList = mDragAdapter.getDataList();
        WorkGroupinfo item = selectTabList.get(position);
        selectTabList.remove(item);
        // The list is now one shorter, so the end position moves to the new last index.
        tabSelectRV.setStartAndEndPosition(3, selectTabList.size() - 1);

        // Only the first circle with that id is removed.
        for (int i = 0; i < circleSelectList.size(); i++) {
            if (circleSelectList.get(i).id.equals(item.id)) {
                circleSelectList.remove(i);
                break;
            }
        }

        // A selection after the removed tab moves back by one; for example with tab 3 removed,
        // selected tab 5 becomes 4.
        if (mDragAdapter.getSelectPosition() > position) {
            selectPesition = mDragAdapter.getSelectPosition() - 1;
            mDragAdapter.setSelectPosition(mDragAdapter.getSelectPosition() - 1);
        } else if (mDragAdapter.getSelectPosition() == position) {
            // Removing the selected tab falls back to All and reloads the feed.
            mDragAdapter.setSelectPosition(0);
            circleTitle.setText(R.string.work_circle_list_head_pop_item_follow);
            selectPesition = 0;
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        } else if (mDragAdapter.getSelectPosition() == 0) {
            // When All is selected the feed reloads so the unfollowed circle's posts drop out.
            selectPesition = 0;
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        }
        // Updates the grid last, once the data and selection are consistent.
        notifyItemRemoved(position);

    }

    /**
     * Besides the removal itself, the range change makes the later items rebind with their new
     * positions; the grid height then animates to fit one tab fewer.
     */
    public void notifyItemRemoved(int position) {
        mDragAdapter.notifyItemRemoved(position);
        mDragAdapter.notifyItemRangeChanged(position, selectTabList.size());
        setDragRecycleViewHeightAnimation();
    }

    /**
     * Only bgAlpha equal to 1 counts as hiding; any other value shows the dim layers. MainActivity
     * also gets its channel background toggled.
     */
    public void backgroundAlpha(float bgAlpha) {
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                if (bgAlpha == 1) {
                    ((MainActivity) getActivity()).showChannelBackgroud(false);
                    grayBackground.setVisibility(View.GONE);
                } else {
                    ((MainActivity) getActivity()).showChannelBackgroud(true);
                    grayBackground.setVisibility(View.VISIBLE);
                }
            } else if (getActivity() instanceof WorkCircleActivity) {
                if (bgAlpha == 1) {
                    grayBackground.setVisibility(View.GONE);
                } else {
                    grayBackground.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Closes the grid. Edit mode, the dim layers and the arrow are reset even when the grid was
     * already hidden, so any path can call it.
     */
    public void tabSelectRVGone() {
        // The slide-up animation only plays when the grid was visible.
        if (tabSelectRV.getVisibility() == View.VISIBLE) {
            tabSelectRV.setVisibility(View.GONE);
            // Slides from its place to one measured height above it over 300 ms.
            TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0, 0,
                    -tabSelectRV.getMeasuredHeight());
            bottomAnimation.setDuration(300);
            tabSelectRV.startAnimation(bottomAnimation);
        }

        mDragAdapter.setEdit(false);
        backgroundAlpha(1f);
        setCircleArrowChange(false);
    }

    /**
     * Lets a child fragment start an activity through this fragment; the result comes back under
     * REQUEST_FROM_CHILDFRAGMENT and is passed on to that child.
     */
    public void startActivityForResultFromChild(Fragment childFragment, Intent intent,
                                                int requestCode) {
        // Only one request is stored, so a second call before the first result replaces the first
        // target.
        childRequestCode = requestCode;
        resultChildFragment = childFragment;
        // With a WorkCircleActivity host the activity starts the request, so the result reaches
        // the activity first.
        if (getActivity() != null && getActivity() instanceof WorkCircleActivity) {
            getActivity().startActivityForResult(intent, REQUEST_FROM_CHILDFRAGMENT);
        } else {
            startActivityForResult(intent, REQUEST_FROM_CHILDFRAGMENT);
        }
    }

    /**
     * Opens the follow screen; its RESULT_OK carries the new follow list under "back_list".
     */
    public void startActivityToAddFollow() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CircleFollowActivity.class);
            intent.putExtra("type", "More");
            // Always started from the fragment, whatever the host.
            startActivityForResult(intent, REQUEST_FOLLOW_CIRCLE);

        }
    }

    /**
     * Posting needs at least one followed circle; otherwise a toast is shown.
     */
    public void startActivityToAddArticle() {
        if (circleSelectList == null || circleSelectList.size() == 0) {
            Toast.makeText(Global.getInstance().getContext(),
                    R.string.work_circle_follow_circle, Toast.LENGTH_SHORT).show();
        } else {
            if (getActivity() != null) {
                // Passes the current tab index to the post screen.
                SelectWorkCirleTypeActivity.actionStart(getActivity(), selectPesition,0);
                tabSelectRVGone();
            }
        }
    }

    /**
     * Follow changes made on other screens. Type 1 removes the circle from both lists; otherwise
     * followed "0" removes it from the follow list, and any other value updates or adds it.
     */
    public void onEventMainThread(CircleFollowObject result) {
        if (result != null && result.circleInfo != null) {
            if (result.type == 1) { // 取消关注
                removeTabFromRecommendList(result.circleInfo.id);
                removeTabFromFollowList(result.circleInfo.id);
            } else {
                if ("0".equals(result.circleInfo.followed)) {// 取消关注
                    removeTabFromFollowList(result.circleInfo.id);
                } else {
                    // An existing entry is replaced in place; the feed reloads when that circle's
                    // tab (i + 2) or All or Hot is selected, and another circle's tab is left
                    // alone.
                    for (int i = 0; i < circleSelectList.size(); i++) {
                        if (circleSelectList.get(i).id.equals(result.circleInfo.id)) {
                            circleSelectList.set(i, result.circleInfo);
                            // For example, entry i = 1 matches selected tab 3.
                            if (selectPesition == i + 2) {
                                cirlcleFragment.refreshData(result.circleInfo);
                                cirlcleFragment.setCircleTabPosition(selectPesition);
                                cirlcleFragment.reloadData();
                            } else if (selectPesition == 0 || selectPesition == 1) {
                                cirlcleFragment.setCircleTabPosition(selectPesition);
                                cirlcleFragment.reloadData();
                            }
                            return;
                        }
                    }
                    // A newly followed circle is appended, so it appears before Create the next
                    // time the grid opens.
                    circleSelectList.add(result.circleInfo);
                    cirlcleFragment.setCircleTabPosition(selectPesition);
                    cirlcleFragment.reloadData();
                }
            }
        }
    }

    /**
     * Marks the current account as administrator of the circle named by the push; only the first
     * match is changed.
     */
    public void onEventMainThread(CirclePushEvent result) {
        if (result != null) {
            for (int i = 0; i < circleSelectList.size(); i++) {
                if (result.id.equals(circleSelectList.get(i).id)) {
                    circleSelectList.get(i).setAdministrator(
                            Global.getInstance().getPersonInfo().getAccount());
                    return;
                }
            }
        }
    }

    /**
     * Any refresh event sends the feed back to All and reloads it.
     */
    public void onEventMainThread(final WorkCircleRefreshEvent result) {
        if (result != null) {
            removeTabAndRefresh();

        }
    }

    /**
     * Replaces the whole follow list and goes back to the All feed.
     */
    public void onEventMainThread(CircleFollowList result) {
        if (result != null && result.myCircleAll != null) {
            circleSelectList = result.myCircleAll;
            circleTitle
            .setText(R.string.work_circle_list_head_pop_item_follow);
            selectPesition = 0;
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        }
    }

    /**
     * Selects the given tab and reloads; both branches end with selectPesition equal to position.
     */
    public void refreshTabAndReload(int position) {
        circleTitle.setText(R.string.work_circle_list_head_pop_item_follow);
        if (selectPesition == position) {
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        } else {
            selectPesition = position;
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        }
    }

    /**
     * Removes the first circle with that id; only when one is found does the feed return to All
     * and reload.
     */
    public void removeTabFromFollowList(String circleId) {
        for (int i = 0; i < circleSelectList.size(); i++) {
            WorkGroupinfo item = circleSelectList.get(i);
            if (item.id.equals(circleId)) {
                circleSelectList.remove(item);
                circleTitle.setText(R.string.work_circle_list_head_pop_item_follow);
                selectPesition = 0;
                cirlcleFragment.setCircleTabPosition(selectPesition);
                cirlcleFragment.reloadData();
                break;
            }
        }
    }

    /**
     * Removes the first circle with that id from the recommended list; nothing else changes.
     */
    public void removeTabFromRecommendList(String circleId) {
        for (int i = 0; i < circleRecommendList.size(); i++) {
            WorkGroupinfo item = circleRecommendList.get(i);
            if (item.id.equals(circleId)) {
                circleRecommendList.remove(item);
                break;
            }
        }
    }

    /**
     * Ends on the All tab with the feed reloaded; the title is reset only when another tab was
     * selected.
     */
    public void removeTabAndRefresh() {
        if (selectPesition == 0) {
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        } else {
            circleTitle.setText(R.string.work_circle_list_head_pop_item_follow);
            selectPesition = 0;
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        }
    }

    /**
     * Undoes the EventBus and clipboard registrations made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        clipboardManager.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
    }

    /**
     * The centred title text and image are hidden each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        titleText.setVisibility(View.GONE);
        titleImage.setVisibility(View.GONE);
    }

    /**
     * Runs when the host shows or hides this fragment, for example on tab switches in
     * MainActivity.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("workcirclefragment", "onHiddenChanged");
        // Only the switch to visible is handled.
        if (!hidden && isVisible()) {
            // A failed load is retried once the network flag no longer reports a broken
            // connection.
            if (isRequestError && !YuntxConstant.isnetbroken) {
                if (getActivity() != null
                        && getActivity() instanceof MainActivity
                        && ((MainActivity) getActivity())
                        .getIsCircleFlagVisible()) {
                    ((MainActivity) getActivity()).setCircleFlag(false);
                }
                requestCircleTab();

            } else {
                // Otherwise a visible new-circle flag in MainActivity is cleared and the feed
                // returns to All.
                if (getActivity() != null
                        && getActivity() instanceof MainActivity
                        && ((MainActivity) getActivity())
                        .getIsCircleFlagVisible()) {
                    ((MainActivity) getActivity()).setCircleFlag(false);
                    removeTabAndRefresh();
                }
            }
        }
    }

    /**
     * Starts the follow-list load; the reply lands in requestSuccessHandler or
     * requestErrorHandler.
     */
    public void requestCircleTab() {
        MAWorkGroupManager.getMyFollowAndRecommendGroupfromnet(
                requestSuccessHandler, requestErrorHandler, 0, 0);
        // Cleared as soon as the request starts; the error handler sets it again on failure.
        isRequestError = false;
    }

    /**
     * Shows the administrator toast for the first circle whose id matches; the toast is posted to
     * the UI thread, so callers on other threads can use it.
     */
    public void showAdministratorToast(String id) {
        for (final WorkGroupinfo tab : circleSelectList) {
            if (tab.id.equals(id)) {
                final String tabName = tab.name;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(String.format(
                                Utils.getString(R.string.work_circle_administrator_toast), tabName));
                    }
                });
                break;
            }
        }
    }

    /**
     * Estimates the grid's full content height without binding real rows: one item of the first
     * view type, plus one item of the second type for each row of four tabs, plus one more. For
     * example six tabs give (6 + 3) / 4 = 2 rows, so the result is that first item plus three tab
     * heights.
     */
    public int getDragRecycleViewHeight() {
        int height = 0;
        // A throwaway RelativeLayout serves as parent so the holder's view can be measured.
        RecyclerView.ViewHolder holder = mDragAdapter.onCreateViewHolder(new RelativeLayout(
                mActivity), mDragAdapter.getItemViewType(0));
        height = height + CircleUtils.getViewMeasureHeight(holder.itemView);

        RecyclerView.ViewHolder itemHolder = mDragAdapter.onCreateViewHolder(new RelativeLayout(
                mActivity), mDragAdapter.getItemViewType(1));
        // (size + 3) / 4 rounds up to whole rows of four.
        for (int i = 0; i < (selectTabList.size() + 3) / 4; i++) {
            height = height + CircleUtils.getViewMeasureHeight(itemHolder.itemView);
        }
        return height + CircleUtils.getViewMeasureHeight(itemHolder.itemView);
    }

    /**
     * Sizes the grid through its bottom margin. Short content is pinned to its own height plus
     * 10dp; long content keeps three quarters of the space.
     */
    public void setDragRecycleViewHeight() {
        // MainActivity loses an extra 44dp below the top bar; WorkCircleActivity only loses the
        // top bar.
        int hight = topBarHeight
                + ViewUtil.dip2px(Global.getInstance().getContext(), 44);
        int fragmentHeight = Global.getInstance().getContext().getResources()
                .getDisplayMetrics().heightPixels - hight;

        if (getActivity() instanceof MainActivity) {
            fragmentHeight = Global.getInstance().getContext().getResources()
                    .getDisplayMetrics().heightPixels - hight;
        } else if (getActivity() instanceof WorkCircleActivity) {
            fragmentHeight = Global.getInstance().getContext().getResources()
                    .getDisplayMetrics().heightPixels - topBarHeight;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabSelectRV.getLayoutParams();
        // Example with a 1600 px area: content of 800 px is under 1200, giving a margin of 800 px
        // plus 10dp; content of 1300 px gives 400 px.
        if (getDragRecycleViewHeight() < fragmentHeight * 3 / 4) {
            layoutParams.bottomMargin = fragmentHeight - getDragRecycleViewHeight()
                    + ViewUtil.dip2px(Global.getInstance().getContext(), 10);
        } else {
            layoutParams.bottomMargin = fragmentHeight / 4;
        }
        tabSelectRV.setLayoutParams(layoutParams);
    }

    /**
     * Same size rules as setDragRecycleViewHeight, but the margin moves from its current value to
     * the new one over 500 ms, for example after a tab is removed.
     */
    public void setDragRecycleViewHeightAnimation() {
        int hight = topBarHeight
                + ViewUtil.dip2px(Global.getInstance().getContext(), 44);
        int fragmentHeight = Global.getInstance().getContext().getResources()
                .getDisplayMetrics().heightPixels - hight;

        if (getActivity() instanceof MainActivity) {
            fragmentHeight = Global.getInstance().getContext().getResources()
                    .getDisplayMetrics().heightPixels - hight;
        } else if (getActivity() instanceof WorkCircleActivity) {
            fragmentHeight = Global.getInstance().getContext().getResources()
                    .getDisplayMetrics().heightPixels - topBarHeight;
        }
        // The same LayoutParams object is changed on every animation frame and set again, so the
        // layout is redone each time.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabSelectRV.getLayoutParams();
        // The starting value is the margin currently applied.
        int oldHeight = layoutParams.bottomMargin;
        int newHeight;
        if (getDragRecycleViewHeight() < fragmentHeight * 3 / 4) {
            newHeight = fragmentHeight - getDragRecycleViewHeight()
                    + ViewUtil
                    .dip2px(Global.getInstance().getContext(), 10);
        } else {
            newHeight = fragmentHeight/4;
        }

        // Integer steps between the old and new margins.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(oldHeight, newHeight);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (Integer) animator.getAnimatedValue();
                layoutParams.bottomMargin = currentValue;
                tabSelectRV.setLayoutParams(layoutParams);
            }

        });
        valueAnimator.start();
    }

    /**
     * Sets the default up or down arrow, then the holiday skin drawable when the skin is valid,
     * the host is MainActivity and the drawable exists.
     */
    public void setCircleArrowChange(boolean up){
        if (up){
            circleArrow
                    .setImageResource(R.drawable.mobark_circle_home_up);
            if (HolidaySkinHelper.getInstance(mActivity).checkValid() && getActivity() != null && getActivity() instanceof MainActivity && HolidaySkinHelper.getInstance(mActivity).getUpArrowImage(mActivity) != null ){
                circleArrow.setImageDrawable(HolidaySkinHelper.getInstance(mActivity).getUpArrowImage(mActivity));
            }
        }else{
            circleArrow
                    .setImageResource(R.drawable.mobark_circle_home_down);
            if (HolidaySkinHelper.getInstance(mActivity).checkValid() && getActivity() != null && getActivity() instanceof MainActivity && HolidaySkinHelper.getInstance(mActivity).getDownArrowImage(mActivity) != null ){
                circleArrow.setImageDrawable(HolidaySkinHelper.getInstance(mActivity).getDownArrowImage(mActivity));
            }
        }
    }

    /**
     * Rotation changes the display height, so the grid margin is worked out again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDragRecycleViewHeight();
    }
}
