/*
 * Binds an organisation contact list to an expandable list whose pinned header is painted for
 * TagExpandableListView. Each OrgLinearBean becomes a group row, and its childList entries become
 * person, group-chat or department rows, with one extra trailing row per group drawn as a divider.
 * The caller passes data through setOrgDatas, which also seeds the collapse flag for each
 * position, and sets display options and selection lists through the setters before the list
 * renders. collapseMap is read by getChildrenCount, both row binders and configureTreeHeader, so a
 * toggle through setIsCollapseGroup changes row counts and arrow icons together. Checkbox taps are
 * passed to OnItemViewClickListener with the row's positions, and selection state itself is not
 * changed here.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.im.iminfo.ImagePiece;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing IphoneTreeHeaderAdapter lets the list view ask for a header state per position and
 * have this adapter paint the floating group header and record its click status.
 */
public class ContactsLinearAdapter extends BaseExpandableListAdapter implements TagExpandableListView.IphoneTreeHeaderAdapter {
    private Context context;
    /**
     * Replaced by reference in setOrgDatas; the integer keys of collapseMap and groupStatusMap are
     * indices into this list.
     */
    private List<OrgLinearBean> mDatas = new ArrayList<OrgLinearBean>();// 总数据
    /**
     * Holds the status that onHeadViewClick reports for each group; getHeadViewClickStatus reads
     * it back, and positions never reported read as 0.
     */
    private HashMap<Integer, Integer> groupStatusMap;
    /**
     * Collapse flag per group position. It is unboxed wherever it is read, so every position in
     * mDatas needs an entry, which setOrgDatas supplies from each bean's isDefaultCollapse.
     */
    private HashMap<Integer, Boolean> collapseMap;
    /**
     * Read only by setDisPlayTypeInfo; any value other than 1, 2 or 3 leaves the person's detail
     * line empty.
     */
    private int displayType; // 0:不显示 1：邮箱 2：手机号码 3：座机
    private boolean isShowNum; // 是否显示组员数量
    private boolean isShowCheckBox; // 是否显示checkbox
    /**
     * Contact ids drawn with a checked box on person rows. The adapter only calls contains on it,
     * and the setter keeps the caller's list itself, so changes the caller makes show on the next
     * bind.
     */
    private List<String> selectId = new ArrayList<String>();
    /**
     * Plays the same role as selectId, but only for group-chat rows.
     */
    private List<String> groupChatSelectId = new ArrayList<String>();
    /**
     * Plays the same role for department rows, where it drives into_member_select_img and the text
     * colour.
     */
    private List<String> departmentSelectId = new ArrayList<>();
    /**
     * Ids whose person checkbox is drawn disabled, whatever selectId holds.
     */
    private List<String> defaultSelectId = new ArrayList<String>();
    private List<ImagePiece> pieceList = new ArrayList<ImagePiece>();
    /**
     * A one-bitmap list given to NineGridImageView when no cached group avatar with more than one
     * piece exists. It is decoded once, in the constructor.
     */
    private ArrayList<Bitmap>  defaultGroupHeader = new ArrayList<Bitmap>();
    private boolean isDepartmentSelectable; // 部门是否可选
    private boolean isCheckActiveUser; //是否点击激活用户
    private int startPosition = 0;
    /**
     * Compared with each person's contactid so that the user's own row gets a disabled checkbox.
     */
    private String myId;
    private OnItemViewClickListener onItemViewClickListener;

    /**
     * Used for every photo load: the default icon shows while loading, for an empty URI and on
     * failure; results are cached in memory and on disk and drawn with corners rounded to radius
     * 10.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Builds the image options and decodes the default group-chat bitmap once, so binding rows
     * never decodes resources.
     */
    public ContactsLinearAdapter(Context context){
        this.context=context;
        groupStatusMap=new HashMap<Integer, Integer>();
        collapseMap=new HashMap<Integer, Boolean>();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .showImageOnLoading(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();
        imageLoader = ImageLoader.getInstance();
        Bitmap defaultGroupImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobark_info_icon_qz);
        defaultGroupHeader.add(defaultGroupImg);
    }

    /**
     * A null list is ignored and the previous data is kept. Otherwise the list is held by
     * reference, and collapse flags are written for indices 0 to size-1 from each bean's
     * isDefaultCollapse; entries at higher indices left by an earlier, longer list stay in the
     * map.
     */
    public void  setOrgDatas( List<OrgLinearBean> list){
        if (list != null) {
            mDatas = list;
            for (int i = 0; i < list.size(); i ++) {
                collapseMap.put(i, list.get(i).isDefaultCollapse);
            }
        }
    }

    public void setDisplayType(int type) {
        this.displayType = type;
    }

    public void setIsShowNum(boolean isShowNum) {
        this.isShowNum = isShowNum;
    }

    public void setShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    public void setSelectId(List<String> selectId) {
        this.selectId = selectId;
    }

    public void setGroupChatSelectId(List<String> selectId) {
        this.groupChatSelectId = selectId;
    }

    public void setDepartmentSelectId(List<String> departmentSelectId) {
        this.departmentSelectId = departmentSelectId;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener l) {
        this.onItemViewClickListener = l;
    }

    public void setDefaultSelectId(List<String> defaultSelectId) {
        this.defaultSelectId = defaultSelectId;
    }

    public void setIsDepartmentSelectable(boolean isDepartmentSelectable) {
        this.isDepartmentSelectable = isDepartmentSelectable;
    }

    public void setIsCheckActiveUser(boolean isCheckActiveUser) {
        this.isCheckActiveUser = isCheckActiveUser;
    }

    public void setMyId(String id) {
        this.myId = id;
    }

    @Override
    public int getGroupCount() {
        return mDatas.size();
    }

    /**
     * Each group shows its children plus one trailing divider row, or only that divider when
     * collapsed. Example: an expanded group with 3 children gives 4 rows (0 to 2 contacts, 3 the
     * divider), and the same group collapsed gives 1.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 before collapseMap is read, so an empty data set or a null childList never
        // reaches the unboxing below.
        if (mDatas == null || mDatas.size() == 0 || mDatas.get(groupPosition).childList == null){
            return 0;
        }
        if (collapseMap.get(groupPosition)) {
            // 默认折叠情况
            if (mDatas.get(groupPosition).childList.size() != 0){
                return 1;
            } else if (groupPosition <= mDatas.size()-2 && mDatas.get(groupPosition).childList.size() == 0 && mDatas.get(groupPosition+1).childList.size() != 0){
                return 1;
            } else {
                return 0;
            }
        } else if (!collapseMap.get(groupPosition)&& groupPosition <= mDatas.size()-2 && mDatas.get(groupPosition).childList.size() == 0 && mDatas.get(groupPosition+1).childList.size() == 0) {
                return 0;
            }else{// 每组的children数量为正常数量加1
                // The extra index, childList.size(), has no backing element; getChildView draws it
                // as a divider without reading childList.
                return mDatas.get(groupPosition).childList.size() + 1;
            }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDatas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Valid only for indices below childList.size(); the trailing divider index has no element
        // here.
        return mDatas.get(groupPosition).childList.get(childPosition);
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so they do not follow an item when the data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Flips the collapse flag for a group. Groups with id 5, which both binders draw with the chat
     * layout, are skipped and keep their initial flag.
     */
    public void setIsCollapseGroup(int groupPosition) {
        if (mDatas != null) {
            if (mDatas.get(groupPosition).id != 5) {
                collapseMap.put(groupPosition, !collapseMap.get(groupPosition));
            }
        }
    }

    /**
     * Unboxes the stored flag, so the position must already have been seeded by setOrgDatas.
     */
    public boolean isCollapseGroup(int groupPosition) {
        return collapseMap.get(groupPosition);
    }

    /**
     * Binds a group row. Id 5 shows only the chat layout; any other group shows the department
     * layout with a left arrow (down when expanded, right when collapsed), an optional right
     * arrow, an optional select-all box, and the icon, name and count. Every visibility is set in
     * both branches because convertView may be a recycled row from another group.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // Inflates once and keeps the looked-up views in a GroupViewHolder stored as the tag, so
        // findViewById runs only for newly made rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mobark_org_structure_linear_group_item, null);

            holder = new GroupViewHolder();
            holder.arrowImg = (ImageView) convertView.findViewById(R.id.contacts_arrow_img);
            holder.arrowRightImg = (ImageView) convertView.findViewById(R.id.contacts_right_arrow_img);
            holder.headImg = (ImageView) convertView.findViewById(R.id.contacts_head_img);
            holder.name = (TextView) convertView.findViewById(R.id.contacts_group_text);
            holder.num = (TextView) convertView.findViewById(R.id.contacts_group_num);
            holder.departmentLayout = (RelativeLayout) convertView.findViewById(R.id.content_lay_department);
            holder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.content_lay_chat);
            holder.selectIV = (ImageView) convertView.findViewById(R.id.contacts_group_select_iv);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // 群聊组头
        if (mDatas.get(groupPosition).id == 5) {
            holder.departmentLayout.setVisibility(View.GONE);
            holder.chatLayout.setVisibility(View.VISIBLE);
        } else {
            holder.departmentLayout.setVisibility(View.VISIBLE);
            holder.chatLayout.setVisibility(View.GONE);

            if (!mDatas.get(groupPosition).isShowArrow) {
                holder.arrowImg.setVisibility(View.GONE);
            } else {
                holder.arrowImg.setVisibility(View.VISIBLE);
            }
            if (!collapseMap.get(groupPosition)) {
                holder.arrowImg.setImageResource(R.drawable.mobark_contact_arrowdown);
            } else {
                holder.arrowImg.setImageResource(R.drawable.mobark_contact_arrowright);
            }
            if (!mDatas.get(groupPosition).isShowRightArrow) {
                holder.arrowRightImg.setVisibility(View.GONE);
            } else {
                holder.arrowRightImg.setVisibility(View.VISIBLE);
            }
            // The select-all box appears only for selectable departments that have children. Its
            // listener is replaced on every bind, so a recycled view reports the current
            // groupPosition rather than the one it was first bound to.
            if (isDepartmentSelectable && mDatas.get(groupPosition).childList.size() != 0) {
                holder.selectIV.setVisibility(View.VISIBLE);
                if (mDatas.get(groupPosition).isSelectAll) {
                    holder.selectIV.setImageResource(R.drawable.mobark_checkbox_on);
                } else {
                    holder.selectIV.setImageResource(R.drawable.mobark_checkbox);
                }
                holder.selectIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemViewClickListener!=null){
                            onItemViewClickListener.onGroupSelectButtonClick(v, groupPosition);
                        }
                    }
                });
            } else {
                holder.selectIV.setVisibility(View.GONE);
            }

            if (groupPosition < mDatas.size()) {
                holder.headImg.setImageResource(mDatas.get(groupPosition).imgResId);
                holder.name.setText(mDatas.get(groupPosition).name);

                // Unlike the pinned header, this row shows num even when it is empty.
                if (isShowNum) {
                    holder.num.setText(mDatas.get(groupPosition).num);
                    holder.num.setVisibility(View.VISIBLE);
                } else {
                    holder.num.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }


    /**
     * Binds a child row. On a collapsed group, and on the trailing divider index, only the divide
     * view shows and the content is hidden, so childList is never indexed past its end. Otherwise
     * the bean's type picks the layout: "2" gives a person, "3" a group chat, and any other value
     * a department entry.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            final boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mobark_org_structure_linear_child_item, null);

            holder = new ChildViewHolder();
            holder.image_guide = (ImageView) convertView
                    .findViewById(R.id.image_guide);
            holder.headerTV = (RoundCornerTextView) convertView.findViewById(R.id.contact_header);
            holder.photoImg = (ImageView) convertView.findViewById(R.id.group_img);
            holder.groupChatImg = (NineGridImageView) convertView.findViewById(R.id.group_chat_img);
            holder.department = (TextView) convertView.findViewById(R.id.my_department_text);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.num = (TextView) convertView.findViewById(R.id.group_num);
            holder.into_member_select_img = (ImageView) convertView
                    .findViewById(R.id.into_member_select_img);
            holder.structrue_check = (ImageView) convertView.findViewById(R.id.structrue_check);
            holder.contentRL = (RelativeLayout) convertView.findViewById(R.id.content);
            holder.personDisplayTV = (TextView) convertView.findViewById(R.id.display_text);
            holder.lineV = convertView.findViewById(R.id.into_member_line);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // These branches look up divide and content by id on every bind instead of through the
        // holder.
        if (collapseMap.get(groupPosition)) {
            convertView.findViewById(R.id.divide).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.content).setVisibility(View.GONE);
        } else if (isLastChild) {
            convertView.findViewById(R.id.divide).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.content).setVisibility(View.GONE);
        }else {
            convertView.findViewById(R.id.divide).setVisibility(View.GONE);
            convertView.findViewById(R.id.content).setVisibility(View.VISIBLE);

            // Reached only for indices below childList.size(), because the last index is taken by
            // the isLastChild branch.
            OrgLinearChildBean orgLinearChildBean =  mDatas.get(groupPosition).childList.get(childPosition);
            // Person row: the text avatar shows by default and the photo stays hidden until a load
            // completes.
            if ("2".equals(orgLinearChildBean.type)) {
                 holder.headerTV.setVisibility(View.VISIBLE);
                 holder.into_member_select_img.setVisibility(View.GONE);
                 holder.photoImg.setVisibility(View.GONE);
                 holder.groupChatImg.setVisibility(View.GONE);
                 holder.lineV.setVisibility(View.GONE);
                 holder.department.setTextColor(context.getResources().getColor(R.color.m_button_font_color_black));
                 // Inside the id 5 group, person rows drop the guide and the detail line and use
                 // 15dp padding with zero avatar margins. Other groups use 35dp padding, 15dp
                 // margins and the detail text chosen by displayType. Margins are reset in both
                 // branches because the layout params belong to a recycled view.
                 if (mDatas.get(groupPosition).id == 5) {
                     holder.image_guide.setVisibility(View.GONE);
                     holder.personDisplayTV.setVisibility(View.GONE);
                     holder.contentRL.setPadding(ViewUtil.dip2px(context, 15), 0,0,0);
                     ((RelativeLayout.LayoutParams)holder.headerTV.getLayoutParams()).setMargins(0, 0, 0, 0);
                     ((RelativeLayout.LayoutParams)holder.photoImg.getLayoutParams()).setMargins(0, 0, 0, 0);
                 } else {
                     holder.image_guide.setVisibility(View.INVISIBLE);
                     holder.personDisplayTV.setVisibility(View.VISIBLE);
                     setDisPlayTypeInfo(holder.personDisplayTV, orgLinearChildBean);
                     holder.contentRL.setPadding(ViewUtil.dip2px(context, 35), 0,0,0);
                     ((RelativeLayout.LayoutParams)holder.headerTV.getLayoutParams()).setMargins(ViewUtil.dip2px(context, 15), 0, 0, 0);
                     ((RelativeLayout.LayoutParams)holder.photoImg.getLayoutParams()).setMargins(ViewUtil.dip2px(context, 15), 0, 0, 0);
                 }

                 // Inactive users get no checkbox. The checks run in order, so a disabled state
                 // wins over selectId: an id in both defaultSelectId and selectId is drawn
                 // disabled, not checked.
                 if (isShowCheckBox) {
                     if (!orgLinearChildBean.activeuser) { // 未激活用户
                         holder.structrue_check.setVisibility(View.GONE);
                     } else {
                         holder.structrue_check.setVisibility(View.VISIBLE);
                     }

                     if (isCheckActiveUser && !orgLinearChildBean.activeuser) { // 不可点击（选中）未激活用户
                         holder.structrue_check.setImageResource(R.drawable.mobark_checkbox_disable);
                     } else if (orgLinearChildBean.contactid.equals(myId)|| defaultSelectId.contains(orgLinearChildBean.contactid) ) { // 自己及默认选中项不可选
                         holder.structrue_check.setImageResource(R.drawable.mobark_checkbox_disable);
                     } else if (selectId.contains(orgLinearChildBean.contactid)) {
                         holder.structrue_check.setImageResource(R.drawable.mobark_checkbox_on);
                     } else {
                         holder.structrue_check.setImageResource(R.drawable.mobark_checkbox);
                     }
                 } else {
                     holder.structrue_check.setVisibility(View.GONE);
                 }

                 // The text avatar is set before any photo load, so it stays visible when the URL
                 // is empty or the load fails.
                 IMUtil.setIconText(holder.headerTV, orgLinearChildBean.jianpin, orgLinearChildBean.displayname);
                 if (!TextUtils.isEmpty(orgLinearChildBean.photoUrl)) {
                     // The listener needs a final reference to the holder. It swaps the text
                     // avatar for the photo only once a bitmap arrives, so a failed or cancelled
                     // load leaves the text avatar in place.
                     final ChildViewHolder loadedHolder = holder;
                     imageLoader.displayImage(orgLinearChildBean.photoUrl, holder.photoImg, options, new ImageLoadingListener() {
                         @Override
                         public void onLoadingStarted(String imageUri, View view) {
                         }

                         @Override
                         public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                         }

                         @Override
                         public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                             loadedHolder.headerTV.setVisibility(View.GONE);
                             loadedHolder.photoImg.setVisibility(View.VISIBLE);
                         }

                         @Override
                         public void onLoadingCancelled(String imageUri, View view) {

                         }
                     });
                 } else {
                     // With no URL, any load still pending on this recycled ImageView is
                     // cancelled, so it cannot finish later and show another contact's photo.
                     imageLoader.cancelDisplayTask(holder.photoImg);
                 }
             } else if ("3".equals(orgLinearChildBean.type)) {
                 holder.into_member_select_img.setVisibility(View.GONE);
                 holder.headerTV.setVisibility(View.GONE);
                 holder.image_guide.setVisibility(View.GONE);
                 holder.headerTV.setVisibility(View.GONE);
                 holder.photoImg.setVisibility(View.GONE);
                 holder.groupChatImg.setVisibility(View.VISIBLE);
                 holder.personDisplayTV.setVisibility(View.GONE);
                 holder.lineV.setVisibility(View.GONE);
                 holder.contentRL.setPadding(ViewUtil.dip2px(context, 15), 0,0,0);
                 holder.department.setTextColor(context.getResources().getColor(R.color.m_button_font_color_black));
                 if (isShowCheckBox) {
                     holder.structrue_check.setVisibility(View.VISIBLE);
                     if (groupChatSelectId.contains(orgLinearChildBean.contactid)) {
                         holder.structrue_check.setImageResource(R.drawable.mobark_checkbox_on);
                     } else {
                         holder.structrue_check.setImageResource(R.drawable.mobark_checkbox);
                     }
                 } else {
                     holder.structrue_check.setVisibility(View.GONE);
                 }

                 // Uses the avatar pieces cached in IMGroupInfoActivity.groupHeaderHashMap for
                 // this contactid only when there are more than one. A missing, null or
                 // single-piece entry falls back to defaultGroupHeader.
                 if (IMGroupInfoActivity.groupHeaderHashMap.containsKey(orgLinearChildBean.contactid) && IMGroupInfoActivity.groupHeaderHashMap.get(orgLinearChildBean.contactid) != null && IMGroupInfoActivity.groupHeaderHashMap.get(orgLinearChildBean.contactid).size() > 1) {

                     holder.groupChatImg.setImageBitmaps(IMGroupInfoActivity.groupHeaderHashMap.get(orgLinearChildBean.contactid));
                 } else {
                     holder.groupChatImg.setImageBitmaps(defaultGroupHeader);
                 }
             } else {
                 holder.into_member_select_img.setVisibility(View.VISIBLE);
                 holder.headerTV.setVisibility(View.GONE);
                 holder.image_guide.setVisibility(View.VISIBLE);
                 holder.structrue_check.setVisibility(View.GONE);
                 holder.groupChatImg.setVisibility(View.GONE);
                 holder.photoImg.setVisibility(View.GONE);
                 holder.personDisplayTV.setVisibility(View.GONE);
                 holder.contentRL.setPadding(ViewUtil.dip2px(context, 35), 0,0,0);
                 if (isDepartmentSelectable) {
                     holder.lineV.setVisibility(View.VISIBLE);
                     if (departmentSelectId.contains(orgLinearChildBean.contactid)){
                         holder.into_member_select_img.setImageResource(R.drawable.mobark_checkbox_on);
                         holder.department.setTextColor(context.getResources().getColor(R.color.m_subhead_font_color));
                     } else {
                         holder.into_member_select_img.setImageResource(R.drawable.mobark_checkbox);
                         holder.department.setTextColor(context.getResources().getColor(R.color.m_button_font_color_black));
                     }
                     // Rebound on every bind so that a recycled row reports its current group and
                     // child positions.
                     holder.into_member_select_img.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             if(onItemViewClickListener!=null){
                                 onItemViewClickListener.onChildSelectButtonClick(v, groupPosition, childPosition);
                             }
                         }
                     });
                 } else {
                     holder.lineV.setVisibility(View.GONE);
                 }
             }

            holder.department.setText(orgLinearChildBean.displayname);

            // An empty child num shows as "0", whereas group rows show it as it is.
            if(isShowNum){
                holder.num.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(mDatas.get(groupPosition).childList.get(childPosition).num)) {
                    holder.num.setText("0");
                } else {
                    holder.num.setText(mDatas.get(groupPosition).childList.get(childPosition).num);
                }

            } else {
                holder.num.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True for every row, the divider rows included.
        return true;
    }

    /**
     * Example: an expanded group with 3 children has childCount 4. Child 2 then gives 3, child 3
     * (the divider) gives 2, and children 0 and 1 give 1. The two comparisons against childCount
     * run before the childPosition == -1 test.
     */
    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount-2) {
            return 3;
        } else if (childPosition==childCount-1) {
            return 2;
        }else if (childPosition==-1&&collapseMap.get(groupPosition)) {
            return 0;
        }
        return 1;
    }

    /**
     * Paints the pinned header for the group at the top of the list. For id 5 the background turns
     * transparent and only the chat layout shows. Otherwise the background is white and one of two
     * layouts is used: content_lay, with the expand arrow, when isShowArrow is set, and
     * content_lay_no_left_arrow when it is not. Header views are looked up on every call rather
     * than cached.
     */
    @Override
    public void configureTreeHeader(View header, int groupPosition,
            int childPosition, int alpha) {
        if (mDatas.get(groupPosition).id == 5) {
            header.setBackgroundResource(R.color.transparent);
            header.findViewById(R.id.content_lay_chat).setVisibility(View.VISIBLE);
            header.findViewById(R.id.content_lay).setVisibility(View.INVISIBLE);
            header.findViewById(R.id.content_lay_no_left_arrow).setVisibility(View.INVISIBLE);

        }else{
            header.findViewById(R.id.content_lay_chat).setVisibility(View.INVISIBLE);

            header.setBackgroundResource(R.color.white);

            if (mDatas.get(groupPosition).isShowArrow) {
                header.findViewById(R.id.content_lay).setVisibility(View.VISIBLE);
                header.findViewById(R.id.content_lay_no_left_arrow).setVisibility(View.INVISIBLE);
                ImageView arrowImg = (ImageView) header.findViewById(R.id.contacts_arrow_img);
                ImageView arrowRightImg = (ImageView) header.findViewById(R.id.contacts_right_arrow_img);
                ImageView headImg = (ImageView) header.findViewById(R.id.contacts_head_img);
                TextView name = (TextView) header.findViewById(R.id.contacts_group_text);
                TextView num = (TextView) header.findViewById(R.id.contacts_group_num);
                // The header has its own select-all view, separate from the one in group rows, and
                // its listener is rebound on each call for the group now pinned.
                ImageView selectIV = (ImageView) header.findViewById(R.id.contacts_group_select_iv_heard);
                if (!collapseMap.get(groupPosition)) {
                    arrowImg.setImageResource(R.drawable.mobark_contact_arrowdown);
                }else{
                    arrowImg.setImageResource(R.drawable.mobark_contact_arrowright);
                }

                if (mDatas.get(groupPosition).isShowRightArrow) {
                    arrowRightImg.setVisibility(View.VISIBLE);
                } else {
                    arrowRightImg.setVisibility(View.GONE);
                }

                if (isDepartmentSelectable && mDatas.get(groupPosition).childList.size() != 0) {
                    selectIV.setVisibility(View.VISIBLE);
                    if (mDatas.get(groupPosition).isSelectAll) {
                        selectIV.setImageResource(R.drawable.mobark_checkbox_on);
                    } else {
                        selectIV.setImageResource(R.drawable.mobark_checkbox);
                    }
                    selectIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(onItemViewClickListener!=null){
                                onItemViewClickListener.onGroupSelectButtonClick(v, groupPosition);
                            }
                        }
                    });
                } else {
                    selectIV.setVisibility(View.GONE);
                }

                if (groupPosition < mDatas.size()) {
                    headImg.setImageResource(mDatas.get(groupPosition).imgResId);
                    name.setText(mDatas.get(groupPosition).name);

                    // Unlike getGroupView, the count is hidden when num is empty, and INVISIBLE
                    // keeps its space in the layout.
                    if (isShowNum && !TextUtils.isEmpty(mDatas.get(groupPosition).num)) {
                        num.setText(mDatas.get(groupPosition).num);
                        num.setVisibility(View.VISIBLE);
                    } else {
                        num.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                header.findViewById(R.id.content_lay).setVisibility(View.INVISIBLE);
                header.findViewById(R.id.content_lay_no_left_arrow).setVisibility(View.VISIBLE);
                // This and the next lookup resolve to the same view, so the visibility set from
                // isShowRightArrow below is what remains after arrowImg is set GONE.
                ImageView arrowImg = (ImageView) header.findViewById(R.id.contacts_right_arrow_img_no_left_arrow);
                ImageView arrowRightImg = (ImageView) header.findViewById(R.id.contacts_right_arrow_img_no_left_arrow);
                ImageView headImg = (ImageView) header.findViewById(R.id.contacts_head_img_no_left_arrow);
                TextView name = (TextView) header.findViewById(R.id.contacts_group_text_no_left_arrow);
                TextView num = (TextView) header.findViewById(R.id.contacts_group_num_no_left_arrow);
                ImageView selectIV = (ImageView) header.findViewById(R.id.contacts_group_select_iv_no_left_arrow);
                arrowImg.setVisibility(View.GONE);

                if (mDatas.get(groupPosition).isShowRightArrow) {
                    arrowRightImg.setVisibility(View.VISIBLE);
                } else {
                    arrowRightImg.setVisibility(View.GONE);
                }

                if (isDepartmentSelectable && mDatas.get(groupPosition).childList.size() != 0) {
                    selectIV.setVisibility(View.VISIBLE);
                    if (mDatas.get(groupPosition).isSelectAll) {
                        selectIV.setImageResource(R.drawable.mobark_checkbox_on);
                    } else {
                        selectIV.setImageResource(R.drawable.mobark_checkbox);
                    }
                    selectIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(onItemViewClickListener!=null){
                                onItemViewClickListener.onGroupSelectButtonClick(v, groupPosition);
                            }
                        }
                    });
                } else {
                    selectIV.setVisibility(View.GONE);
                }

                if (groupPosition < mDatas.size()) {
                    headImg.setImageResource(mDatas.get(groupPosition).imgResId);
                    name.setText(mDatas.get(groupPosition).name);
                    if (isShowNum && !TextUtils.isEmpty(mDatas.get(groupPosition).num)) {
                        num.setText(mDatas.get(groupPosition).num);
                        num.setVisibility(View.VISIBLE);
                    } else {
                        num.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }
    }

    /**
     * Stores the status reported for a header click, overwriting any earlier value for that group.
     */
    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // A group with no stored status reads as 0.
        return groupStatusMap.containsKey(groupPosition) ? groupStatusMap.get(groupPosition) : 0;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Delegates to BaseExpandableListAdapter, so every group shares a single view type.
        return super.getGroupType(groupPosition);
    }

    /**
     * Keeps the views of a group row in the convertView tag so rebinding skips findViewById.
     */
    private class GroupViewHolder {
        ImageView arrowImg, arrowRightImg, headImg, selectIV;
        TextView name, num;
        RelativeLayout departmentLayout, chatLayout;
    }

    /**
     * Keeps the views of a child row in the convertView tag; every type branch sets the visibility
     * of the views it uses, because a row may be reused across types.
     */
    private class ChildViewHolder {
        ImageView image_guide, photoImg;
        NineGridImageView groupChatImg;
        RoundCornerTextView headerTV;
        TextView department, num, personDisplayTV;
        View bottomLine, lineV;
        ImageView into_member_select_img, structrue_check;
        RelativeLayout contentRL;
    }

    /**
     * The adapter changes no selection state on these taps; checked icons change only when the
     * lists or flags it reads change and the rows are bound again.
     */
    public interface OnItemViewClickListener{
        void onGroupSelectButtonClick(View v, int groupPosition);
        void onChildSelectButtonClick(View v, int groupPosition, int childPosition);
    }

    /**
     * Picks mail for 1, mobile for 2 and telephone number for 3. Any other value sets empty text,
     * which clears detail text left on a recycled row.
     */
    private void setDisPlayTypeInfo(TextView tv, OrgLinearChildBean orgLinearChildBean) {
        StringBuffer type_phone = new StringBuffer();
        if (displayType == 1) {
            type_phone.append(orgLinearChildBean.mail);
        } else if (displayType == 2) {
            type_phone.append(orgLinearChildBean.mobile);
        } else if (displayType == 3) {
            type_phone.append(orgLinearChildBean.telephonenumber);
        }else {
            type_phone.append("");
        }
        tv.setText(type_phone.toString());
    }

    /**
     * Flattened row index of a child: its group's flattened index plus childPosition plus 1.
     * Example: for group 2, where group 1 has 4 rows, the group index is 4+1=5, so child 0 gives
     * 6.
     */
    private int setWatermarkChildPosition(int groupPosition, int childPosition){
         int cP = 0;
         int gcP = setWatermarkGroupPosition(groupPosition);
         cP = gcP+childPosition+1;
    	return cP;
    }
    
    /**
     * Group 0 gives 0. Any later group gives the previous group's child count plus
     * groupPosition-1, so only the immediately preceding group's rows are counted. Example: group
     * 3 with 2 rows in group 2 gives 2+2=4.
     */
    private int setWatermarkGroupPosition(int groupPosition){
        int gP=0;
        if(groupPosition==0){
           gP=0; 
        }else{
            gP=getChildrenCount(groupPosition-1)+gP+(groupPosition-1);
        }
        return gP;
    }

}
