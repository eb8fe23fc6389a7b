/*
 * Backs a RecyclerView list of search results in which person rows come first and group-chat rows
 * follow. Each section can be capped, and then one extra stored item is shown as a "see more" row
 * instead. Callers supply the data, the selection lists, the display mode and the check type
 * through setters, and none of these setters notify the view, so the caller must refresh it
 * afterwards. getItemViewType maps a flat position onto the two sections, and onCreateViewHolder
 * picks one of three layouts for that type. onBindViewHolder then fills the row, chooses its check
 * icon from the shared selection lists and wires clicks to the two listener interfaces.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ContactForwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; positions past both sections get 0, which
     * matches none of them.
     */
    public static final int TYPE_VIEW_PERSON = 1;
    public static final int TYPE_VIEW_PERSON_MORE = 2;
    public static final int TYPE_VIEW_GROUP_CHAT = 3;
    public static final int TYPE_VIEW_GROUP_CHAT_MORE = 4;
    public static final String CHECK_TYPE_DELETE = "delete";
    /**
     * Because list sizes are never negative, every size exceeds -1, so each cap test must also
     * check for this value explicitly or an unlimited section would be treated as over its cap.
     */
    public static final int NO_MAX_NUM = -1;
    private Context context;
    private List<EnterDetailInfo> personData = new ArrayList<EnterDetailInfo>();
    private List<YuntxGroupInfo> groupChatData = new ArrayList<YuntxGroupInfo>();
    /**
     * Ids drawn with the disabled check in initPersonView, alongside myId.
     */
    private List<String> defaultSelectPersonId = new ArrayList<String>();
    private List<String> selectPersonId  = new ArrayList<String>();
    private List<String> selectGroupChatId = new ArrayList<String>();
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Chooses the second text line in setDisPlayTypeInfo: 1 shows email, 2 shows mobile, 3 shows
     * phone, and any other value (including the default 0) shows the department path.
     */
    private int displayType;
    /**
     * Single-bitmap list built once in the constructor and passed to NineGridImageView for any
     * group without a composite header of more than one image.
     */
    private ArrayList<Bitmap> defaultGroupHeader = new ArrayList<Bitmap>();
    private OnSearchItemClickListener onSearchItemClickListener;
    private OnRightButtonCLickListener onRightButtonClickListener;
    private String myId = ""; //本人id，不可选择
    /**
     * Compared against CHECK_TYPE_DELETE; the empty default means normal selection mode.
     */
    private String checkType = "";
    //人员和群聊个数上限，NO_MAX_NUM 表示不限
    private int personMaxNum = NO_MAX_NUM;
    private int groupChatMaxNum = NO_MAX_NUM;

    /**
     * Caps are stored as given; NO_MAX_NUM means no limit. The default group icon is decoded once
     * here rather than on every bind. Person photos use the shared ImageLoader with memory and
     * disk caching and rounded corners.
     */
    public ContactForwardAdapter(Context context, int personMaxNum, int groupChatMaxNum) {
        this.context = context;
        this.personMaxNum = personMaxNum;
        this.groupChatMaxNum = groupChatMaxNum;
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        this.imageLoader = ImageLoader.getInstance();
        Bitmap defaultGroupImg = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mobark_info_icon_qz);
        defaultGroupHeader.add(defaultGroupImg);
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * Keeps at most personMaxNum + 1 entries, and the extra one becomes the "more" row. Example:
     * with a cap of 3 and 10 results, items 0–3 are kept and getItemViewType turns position 3 into
     * TYPE_VIEW_PERSON_MORE. The items are copied into this adapter's own list, so later changes
     * to the argument are not seen.
     */
    public void setPersonData(ArrayList<EnterDetailInfo> personData) {
        if(personData.size() > personMaxNum && personMaxNum != NO_MAX_NUM) {
            this.personData.clear();
            for(int i = 0; i < personMaxNum + 1; i++) {
                this.personData.add(personData.get(i));
            }
        } else {
            this.personData.clear();
            this.personData.addAll(personData);
        }
    }

    /**
     * Caps groups the same way as setPersonData: a cap of 2 over 5 groups keeps 3, and the third
     * is shown as the group "more" row.
     */
    public void setGroupChatData(ArrayList<YuntxGroupInfo> groupChatData) {
        if(groupChatData.size() > groupChatMaxNum && groupChatMaxNum != NO_MAX_NUM) {
            this.groupChatData.clear();
            for(int i = 0; i < groupChatMaxNum + 1; i++) {
                this.groupChatData.add(groupChatData.get(i));
            }
        } else {
            this.groupChatData.clear();
            this.groupChatData.addAll(groupChatData);
        }
    }

    //选中的群聊id
    public void setSelectGroupChatId(List<String> selectGroupChatId) {
        // Keeps the caller's list itself rather than a copy, so the caller can change the
        // selection in place and rebind to update the check icons; the same holds for the next two
        // setters.
        this.selectGroupChatId = selectGroupChatId;
    }

    //选中的人员id
    public void setSelectPersonId(List<String> selectPersonId) {
        this.selectPersonId = selectPersonId;
    }

    //默认选中的人员，显示为不可选
    public void setDefaultSelectPersonId(List<String> defaultSelectPersonId) {
        this.defaultSelectPersonId = defaultSelectPersonId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    //依靠checkType对右侧动作进行区分
    //checkType = "delete" 是删除群成员
    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener l){
        onSearchItemClickListener = l;
    }

    //右侧check的点击事件，与整行的点击区分开
    public void setOnRightButtonCLickListener(OnRightButtonCLickListener l) {
        onRightButtonClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Both "more" types share one layout; onBindViewHolder sets its text and click target from
        // the view type.
        switch (viewType) {
            case TYPE_VIEW_PERSON:
                LayoutInflater personInflater = LayoutInflater.from(context);
                View personView =personInflater.inflate(R.layout.mobark_group_chat_item, parent,false);
                holder = new ContactSearchPersonHolder(personView);
                break;
            case TYPE_VIEW_PERSON_MORE:
            case TYPE_VIEW_GROUP_CHAT_MORE:
                LayoutInflater moreInflater = LayoutInflater.from(context);
                View moreView = moreInflater.inflate(R.layout.mobark_search_more_item, parent, false);
                holder = new ContactSearchMoreHolder(moreView);
                break;
            case TYPE_VIEW_GROUP_CHAT:
                LayoutInflater groupInflater = LayoutInflater.from(context);
                View groupChatView = groupInflater.inflate(R.layout.mobark_search_group_chat_item, parent, false);
                holder = new ContactSearchGroupChatHolder(groupChatView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ContactSearchPersonHolder) {
            // Persons occupy flat positions 0 to personData.size()-1, so the position indexes the
            // list directly.
            final EnterDetailInfo item = personData.get(position);
            final ContactSearchPersonHolder personHolder = (ContactSearchPersonHolder) holder;
            initPersonView(personHolder, item, position);
            initPersonEvent(personHolder, position);
        } else if(holder instanceof ContactSearchGroupChatHolder) {
            // Group rows start after the persons. With 4 persons, position 5 is group index 1, and
            // the click listeners receive that index, not the flat position.
            final YuntxGroupInfo item = groupChatData.get(position - personData.size());
            final ContactSearchGroupChatHolder groupChatHolder = (ContactSearchGroupChatHolder) holder;
            initGroupChatView(groupChatHolder, item);
            initGroupChatEvent(groupChatHolder, position - personData.size());
        } else if(holder instanceof ContactSearchMoreHolder) {
            final ContactSearchMoreHolder moreHolder = (ContactSearchMoreHolder) holder;
            // The type is recomputed here because person and group "more" rows share
            // ContactSearchMoreHolder.
            if(getItemViewType(position) == TYPE_VIEW_PERSON_MORE){
                moreHolder.nameTV.setText(R.string.contact_search_contact_more);
                moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onSearchItemClickListener != null){
                            onSearchItemClickListener.onPersonMoreClick(v);
                        }
                    }
                });
            } else if (getItemViewType(position) == TYPE_VIEW_GROUP_CHAT_MORE){
                moreHolder.nameTV.setText(R.string.contact_search_group_more);
                moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onSearchItemClickListener != null){
                            onSearchItemClickListener.onGroupChatMoreClick(v);
                        }
                    }
                });
            }
        }
    }

    //初始化“人”
    public void initPersonView(final ContactSearchPersonHolder personHolder, final EnterDetailInfo item, int position) {
        IMUtil.setIconText(personHolder.headTV, item);

        //初始化头像
        personHolder.headIV.setVisibility(View.INVISIBLE);
        // The text avatar is the default. The image view is shown only for departments or once a
        // photo finishes loading, so a recycled row starts with its previous picture hidden.
        personHolder.headTV.setVisibility(View.VISIBLE);
        if (item.isDepartment) {
            personHolder.headIV.setVisibility(View.VISIBLE);
            personHolder.headTV.setVisibility(View.INVISIBLE);
            imageLoader.displayImage("drawable://2130838567", personHolder.headIV);
        } else if (!TextUtils.isEmpty(item.mPhoto)) {
            imageLoader.displayImage(item.mPhoto, personHolder.headIV, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    personHolder.headIV.setVisibility(View.VISIBLE);
                    personHolder.headTV.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // With no photo, any pending load on this recycled image view is cancelled so that its
            // completion listener cannot later show another person's image here.
            imageLoader.cancelDisplayTask(personHolder.headIV);
        }

        //初始化人的姓名
        personHolder.nameTV.setText(item.mName);
        //初始化人的部门 或者邮箱 或者手机号 或者电话
        personHolder.departmentTV.setText(item.mName);
        setDisPlayTypeInfo(personHolder.departmentTV, item);
        //激活用户才显示check
        if (item.activeuser) {
            personHolder.checkIV.setVisibility(View.VISIBLE);
        } else {
            personHolder.checkIV.setVisibility(View.GONE);
        }

        // Priority order: delete mode overrides everything, then self or preselected (disabled),
        // then selected, else unchecked. The image is set even when the icon was hidden above for
        // an inactive user.
        if (checkType.equals(CHECK_TYPE_DELETE)) { //删除群聊成员的操作
            personHolder.checkIV.setImageResource(R.drawable.mobark_groupchat_select_affirm_selector);
        } else if (item.mID.equals(myId) || defaultSelectPersonId.contains(item.mID)) { //自己或默认选中的人员不可选择
            personHolder.checkIV.setImageResource(R.drawable.mobark_checkbox_disable);
        } else if (selectPersonId.contains(item.mID)) {  //选中的
            personHolder.checkIV.setImageResource(R.drawable.mobark_checkbox_on);
        } else {
            personHolder.checkIV.setImageResource(R.drawable.mobark_checkbox);
        }

        // alphaView shows only on the last person row, and only when group rows follow it.
        if (position == personData.size()-1 && groupChatData.size()!=0) {
            personHolder.alphaView.setVisibility(View.VISIBLE);
        } else {
            personHolder.alphaView.setVisibility(View.GONE);
        }
    }

    //初始化“群聊”
    public void initGroupChatView(final ContactSearchGroupChatHolder groupChatHolder, YuntxGroupInfo item) {
        //群聊名
        groupChatHolder.nameTV.setText(item.getName());

        //头像，有多于一张头像时显示组合头像，否则显示默认头像
        if (IMGroupInfoActivity.groupHeaderHashMap.containsKey(item.getGroupid()) && IMGroupInfoActivity.groupHeaderHashMap.get(item.getGroupid()).size() > 1) {
            // The composite header comes from the static map in IMGroupInfoActivity and is used
            // only when it holds more than one bitmap.
            groupChatHolder.headIV.setImageBitmaps(IMGroupInfoActivity.groupHeaderHashMap.get(item.getGroupid()));
        } else {
            groupChatHolder.headIV.setImageBitmaps(defaultGroupHeader);
        }

        //群聊都必须有check，区别在于是否显示选中的状态
        if (checkType.equals(CHECK_TYPE_DELETE)) { //针对删除群聊成员的操作
            groupChatHolder.checkIV.setImageResource(R.drawable.mobark_groupchat_select_affirm_selector);
        } else if (selectGroupChatId.contains(item.getGroupid())) {  //选中的
            groupChatHolder.checkIV.setImageResource(R.drawable.mobark_checkbox_on);
        } else {
            groupChatHolder.checkIV.setImageResource(R.drawable.mobark_checkbox);
        }
    }

    private void initPersonEvent(final ContactSearchPersonHolder personHolder, final int position) {
        personHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSearchItemClickListener != null){
                    onSearchItemClickListener.onPersonClick(v, position);
                }
            }
        });

        // A separate listener is attached to the check icon only in delete mode.
        if (CHECK_TYPE_DELETE.equals(checkType)) {
            personHolder.checkIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onRightButtonClickListener != null){
                        onRightButtonClickListener.onPersonRightClick(v, position);
                    }
                }
            });
        }
    }

    /**
     * Here the position is the index into groupChatData, already offset by onBindViewHolder.
     */
    private void initGroupChatEvent(final ContactSearchGroupChatHolder groupChatHolder, final int position) {
        groupChatHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSearchItemClickListener != null) {
                    onSearchItemClickListener.onGroupChatClick(v, position);
                }
            }
        });

        if (CHECK_TYPE_DELETE.equals(checkType)) {
            groupChatHolder.checkIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onRightButtonClickListener != null){
                        onRightButtonClickListener.onGroupChatRightClick(v, position);
                    }
                }
            });
        }
    }

    /**
     * Builds the second line from displayType, taking only the first email or phone when present.
     * In department mode the path is split on single backslashes (the regex matches one backslash)
     * and only the last two segments are kept. For example, "A\B\C\D" shows "C\D", and paths of
     * two or fewer segments are shown whole.
     */
    private void setDisPlayTypeInfo(TextView view, EnterDetailInfo item) {
        StringBuffer department = new StringBuffer();
        if(displayType == 1) {
            if(item.mEmails != null && item.mEmails.size() > 0) {
                department.append(item.mEmails.get(0));
            }
        } else if(displayType == 2) {
            department.append(item.mMobile);
        } else if(displayType == 3) {
            if(item.mPhones != null && item.mPhones.size() > 0) {
                department.append(item.mPhones.get(0));
            }
        } else {
            String[] depatements = new String[]{};

            // Online data reads full_name, and an empty one leaves no segments; offline data reads
            // mDepartment.
            if(GlobalConfig.mdatatypeisonline) {
                if(!TextUtils.isEmpty(item.full_name)) {
                    depatements = item.full_name.split("\\\\");
                }
            } else {
                depatements = item.mDepartment.split("\\\\");
            }

            if(depatements.length > 2) {
                department.append(depatements[depatements.length - 2] + "\\" + depatements[depatements.length-1]);
            } else {
                department.append(GlobalConfig.mdatatypeisonline ? (item.full_name == null ? "" : item.full_name) : item.mDepartment);
            }
        }
        view.setText(department.toString());
    }

    @Override
    public int getItemCount() {
        // The count includes any "more" rows, since they are the extra stored items.
        return personData.size() + groupChatData.size();
    }

    /**
     * Example with personMaxNum 2, groupChatMaxNum NO_MAX_NUM, 3 stored persons and 2 groups:
     * positions 0–1 are persons, position 2 is TYPE_VIEW_PERSON_MORE, and positions 3–4 are
     * groups.
     */
    @Override
    public int getItemViewType(int position) {
        // Checked in this order. First, when the person section is capped and its size exceeds the
        // maximum, its last row becomes "more". Earlier rows are persons. The same rule then
        // applies to groups after subtracting the person count. Positions past both sections get
        // 0.
        return personData.size() > personMaxNum && position == personData.size() - 1 && personMaxNum != NO_MAX_NUM ? TYPE_VIEW_PERSON_MORE 
                : position < personData.size() ? TYPE_VIEW_PERSON
                : (groupChatMaxNum != NO_MAX_NUM && groupChatData.size() > groupChatMaxNum && position - personData.size() == groupChatData.size()-1) ? TYPE_VIEW_GROUP_CHAT_MORE
                : position - personData.size() < groupChatData.size() ? TYPE_VIEW_GROUP_CHAT : 0;
    }

    /**
     * Caches the person row's subviews; headIV holds the photo and headTV the text avatar, and
     * initPersonView shows one and hides the other.
     */
    public class ContactSearchPersonHolder extends RecyclerView.ViewHolder {
        public ImageView headIV;
        public RoundCornerTextView headTV;
        public TextView nameTV;
        public TextView departmentTV;
        public ImageView checkIV;
        public View alphaView;

        public ContactSearchPersonHolder(View itemView) {
            super(itemView);
            headIV = (ImageView) itemView.findViewById(R.id.contact_img);
            headTV = (RoundCornerTextView) itemView.findViewById(R.id.contact_header);
            nameTV = (TextView) itemView.findViewById(R.id.contact_name);
            departmentTV = (TextView) itemView.findViewById(R.id.contact_department);
            checkIV = (ImageView) itemView.findViewById(R.id.structrue_check);
            alphaView = itemView.findViewById(R.id.contact_alpha);
        }
    }

    /**
     * Caches the group row's subviews; ContactGroupChatAdapter binds the same layout and ids.
     */
    public class ContactSearchGroupChatHolder extends RecyclerView.ViewHolder {
        public NineGridImageView headIV;
        public TextView nameTV;
        public ImageView checkIV;

        public ContactSearchGroupChatHolder(View itemView) {
            super(itemView);
            nameTV = (TextView) itemView.findViewById(R.id.contact_group_chat_name);
            checkIV = (ImageView) itemView.findViewById(R.id.contact_group_chat_check);
            headIV = (NineGridImageView) itemView.findViewById(R.id.contact_group_chat_img);
        }
    }

    public class ContactSearchMoreHolder extends RecyclerView.ViewHolder {
        public TextView nameTV;

        public ContactSearchMoreHolder(View itemView) {
            super(itemView);
            nameTV = (TextView) itemView.findViewById(R.id.watch_more_tv);
        }
    }

    /**
     * Row-level callbacks: onPersonClick receives the flat position, which equals the person
     * index, and onGroupChatClick receives the index into the group list.
     */
    public interface OnSearchItemClickListener{
        void onPersonClick(View view, int position);

        void onGroupChatClick(View view, int position);

        void onGroupChatMoreClick(View view);

        void onPersonMoreClick(View view);
    }

    //点击右侧时展示区别于点击左侧的方式
    public interface OnRightButtonCLickListener {
        /**
         * Fired only from check icons bound in delete mode, with the same position conventions as
         * OnSearchItemClickListener.
         */
        void onPersonRightClick(View view, int position);
        void onGroupChatRightClick(View view, int position);
    }
}
