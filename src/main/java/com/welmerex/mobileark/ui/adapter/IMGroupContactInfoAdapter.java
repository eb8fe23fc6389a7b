/*
 * Builds the member list of an IM group as one flat RecyclerView list, inserting local alphabet
 * header rows before each new initial letter. setPersonData produces that list and the hassplit
 * letter string; onBindViewHolder then renders header rows and member rows from one layout,
 * showing either the section bar or the contact content. In delete mode each member gets a
 * checkbox whose state comes from myId, defaultSelectPersonId and selectPersonId. Clicks are
 * passed back by list position through two callback interfaces, so positions include the header
 * rows.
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

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class IMGroupContactInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    //头像显示
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private ArrayList<Bitmap> defaultGroupHeader = new ArrayList<>();


    /**
     * The 27 section labels, "#" followed by A to Z.
     */
    private String[] string = new String[]{"#","A","B","C","D","E","F"
            ,"G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};


    private List<IMGroupMemberInfo> personData = new ArrayList<>();
    /**
     * Ids in this list get a disabled checkbox in delete mode, the same as the current user.
     */
    private List<String> defaultSelectPersonId = new ArrayList<>();
    private List<String> selectPersonId = new ArrayList<>();

    private String myId = "";
    private String checkType = "";
    public static final String CHECK_TYPE_DELETE = "delete";
    /**
     * Stays -1 (NO_MAX_NUM) unless the constructor passes a limit; while -1, getItemViewType never
     * returns TYPE_VIEW_PERSON_MORE.
     */
    private int personMaxNum = -1;
    private int groupChatMaxNum = -1;
    public static final int NO_MAX_NUM = -1;

    public final static int TYPE_VIEW_PERSON = 1;
    public final static int TYPE_VIEW_PERSON_MORE = 2;
    public final static int TYPE_VIEW_GROUP_CHAT = 3;
    public final static int TYPE_VIEW_GROUP_CHAT_MORE = 4;


    //条目点击事件回调的接口
    public interface OnSearchItemClickListener {
        void onPersonClick(View view, int position);
    }

    public interface OnRightButtonCLickListener{
        void onPersonRightClick(View view, int position);
    }


    /**
     * Section letters in the order their header rows were inserted, for example "AB" for members
     * starting with a, a, b; a list starting with a non-letter entry begins with "#".
     */
    public String hassplit;

    public IMGroupContactInfoAdapter(Context context, int personMaxNum, int groupChatMaxNum){
        this.context = context;
        this.personMaxNum = personMaxNum;
        this.groupChatMaxNum = groupChatMaxNum;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        imageLoader = ImageLoader.getInstance();

        Bitmap defaultGroupImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobark_info_icon_qz);
        defaultGroupHeader.add(defaultGroupImg);
    }

    //获取数据源
    public Object getItemObject(int position){
        // Returns the member at a position, or null for header rows (id prefixed "local_") and
        // positions past the end.
        if (personData!=null &&personData.size()>position &&
                !personData.get(position).info.mID.startsWith("local_")){
            return personData.get(position);
        } else {
            return null;
        }

    }
    //传递数据
    public void setPersonData(ArrayList<IMGroupMemberInfo> personData){
        // Rebuilds the list in place from input assumed sorted by mShortNamePY; the input members
        // are added by reference and the adapter is not notified.
        this.personData.clear();
        String splitchar = "";
        hassplit = "";
        for (int i = 0; i < personData.size(); i++) {
            String value = personData.get(i).info.mShortNamePY;
            if (TextUtils.isEmpty(value)) {
                value = "#";
            }
            // An empty or missing pinyin short name is treated as "#", so charAt(0) always has a
            // character to read.
            char start = value.charAt(0);
            //初始化分组字母
            Log.d("splitchar = " + splitchar + " / start = " + start);
            // Seeds hassplit with "#"; the branches below overwrite it on the first row when they
            // add a header.
            if(i == 0 ){
                hassplit = "#" + hassplit;
            }
            if ((start >= 'a' && start <= 'z') || (start >= 'A' && start <= 'Z')) {
                // Case-insensitive compare, so "abc" then "Adf" share one "A" header; the stored
                // letter is upper-cased.
                if (!splitchar.equalsIgnoreCase(String.valueOf(start))) {
                    //转大写
                    splitchar = String.valueOf(start).toUpperCase();
                    IMGroupMemberInfo splititem = new IMGroupMemberInfo();
                    EnterDetailInfo info = new EnterDetailInfo();
                    // The "local_" prefix marks a header row; getItemObject and initPersonView
                    // rely on it to tell headers from members.
                    info.mID = "local_" + start;
                    info.mName = splitchar;
                    info.username = splitchar;
                    splititem.info = info;
                    this.personData.add(splititem);
                    if (i == 0 ){
                        hassplit = splitchar;
                    }else{
                        hassplit = hassplit + splitchar;
                    }
                }
            }else if (!splitchar.equalsIgnoreCase(String.valueOf(start))){
                //其他字符
                splitchar = "#";
                // A "#" header row object is built here, but it is added to the list and recorded
                // in hassplit only when the non-letter entry is at position 0.
                IMGroupMemberInfo splititem = new IMGroupMemberInfo();
                EnterDetailInfo info = new EnterDetailInfo();
                info.mID = "local_" + start + i;
                info.mName = splitchar;
                info.username = splitchar;
                splititem.info = info;
                if (i == 0 ){
                    hassplit = splitchar;
                    this.personData.add(splititem);
                }
            }
            // Every input member is added after any header created for it, so with input a1, a2,
            // b1 the list becomes [A, a1, a2, B, b1].
            this.personData.add(personData.get(i));
        }

        Log.d("setPersonData hassplit="+hassplit);
    }
    public void setSelectPersonId(List<String> selectPersonId){
        this.selectPersonId = selectPersonId;
    }

    public void setMyId(String myId){
        this.myId = myId;
    }

    public void setCheckType(String checkType){
        this.checkType = checkType;
    }

    //创建监听
    private OnSearchItemClickListener onSearchItemClickListener;
    public void setOnSearchItemClickListener(OnSearchItemClickListener listener){
        this.onSearchItemClickListener = listener;
    }

    private OnRightButtonCLickListener onRightButtonClickListener;
    public void setOnRightButtonCLickListener(OnRightButtonCLickListener listener){
        this.onRightButtonClickListener = listener;
    }

    //创建布局
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View personView = LayoutInflater.from(context)
                .inflate(R.layout.mobark_imgroup_member_item, viewGroup, false);
        return new ContactSearchPersonHolder(personView);
    }

    //数据和布局的管理
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The item is looked up in personData directly, so positions here include the header rows.
        if (viewHolder instanceof ContactSearchPersonHolder){
            final IMGroupMemberInfo item = personData.get(i);
            ContactSearchPersonHolder personHolder = (ContactSearchPersonHolder) viewHolder;
            initPersonView(personHolder, item, i);
            initPersonEvent(personHolder, i);
        }
    }

    public void initPersonView(final ContactSearchPersonHolder personHolder,final  IMGroupMemberInfo item, final int i){
        IMUtil.setIconText(personHolder.headTV, item.info);

        // Starts in text mode; headIV is INVISIBLE rather than GONE, so the avatar space stays the
        // same while the photo loads.
        personHolder.headIV.setVisibility(View.INVISIBLE);
        personHolder.headTV.setVisibility(View.VISIBLE);
        // Header rows show only the alpha bar, whose text is the letter stored in mName; member
        // rows show the contact content.
        if(!item.info.mID.startsWith("local_")){
            personHolder.contactcontentlayout.setVisibility(View.VISIBLE);
            personHolder.contactalphalayout.setVisibility(View.GONE);
        }else{
            personHolder.contactcontentlayout.setVisibility(View.GONE);
            personHolder.contactalphalayout.setVisibility(View.VISIBLE);

        }
        if (!TextUtils.isEmpty(item.info.mPhoto)){
            imageLoader.displayImage(item.info.mPhoto, personHolder.headIV, options,	new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    personHolder.headIV.setVisibility(View.VISIBLE);
                    personHolder.headTV.setVisibility(View.INVISIBLE);

                }
            });
        } else {
            // With no photo, any load still running for this recycled view is cancelled so another
            // member's picture does not appear later.
            imageLoader.cancelDisplayTask(personHolder.headIV);
        }
        personHolder.item.setText(item.info.mName);
        personHolder.nameTV.setText(item.info.mName);
        personHolder.departmentTV.setText(item.info.mName);
        StringBuffer department = new StringBuffer();
        // The regex "\\\\" splits on a single backslash; paths with more than two levels keep only
        // the last two, so "A\B\C\D" shows as "C\D".
        String [] depatements = item.info.mDepartment.split("\\\\");
        if (depatements.length > 2){
            department.append(depatements[depatements.length-2] + "\\" + depatements[depatements.length-1]);
        }else {
            department.append(item.info.mDepartment);
        }
        personHolder.departmentTV.setText(department);

        // The checkbox is shown only in delete mode; otherwise it is hidden for every row.
        if (!checkType.equals(CHECK_TYPE_DELETE)){
            personHolder.checkIV.setVisibility(View.GONE);
        }else{
            // The current user (username compared case-insensitively with myId) and the
            // default-selected ids cannot be toggled; the other members show on or off by
            // selectPersonId.
            if (item.info.username.equalsIgnoreCase(myId) ||
                    defaultSelectPersonId.contains(item.info.mID)){
                personHolder.checkIV.setImageResource(R.drawable.mobark_checkbox_disable);
                personHolder.checkIV.setEnabled(false);
            }else if (selectPersonId.contains(item.info.mID)){
                personHolder.checkIV.setEnabled(true);
                personHolder.checkIV.setImageResource(R.drawable.mobark_checkbox_on);
            }else {
                personHolder.checkIV.setEnabled(true);
                personHolder.checkIV.setImageResource(R.drawable.mobark_checkbox);
            }
        }
        // The alpha view is shown only on the last row of the list.
        if (i == personData.size() - 1) {
            personHolder.alphaView.setVisibility(View.VISIBLE);
        }else {
            personHolder.alphaView.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are set again on each bind and capture the position of that bind, which counts
     * header rows.
     */
    private void initPersonEvent(ContactSearchPersonHolder personHolder, final int position){
        //点击View跳转
        //回调传参
        personHolder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (onSearchItemClickListener != null) {
                    onSearchItemClickListener.onPersonClick(v, position);
                }
            }
        });


        // In delete mode only the checkbox sends onPersonRightClick.
        if (CHECK_TYPE_DELETE.equals(checkType)){
            personHolder.checkIV.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (onRightButtonClickListener != null) {
                        onRightButtonClickListener.onPersonRightClick(v, position);
                    }
                }
            });
        }else{
            // layoutview is the itemView itself, so outside delete mode this replaces the listener
            // set above, and row taps go to onPersonRightClick instead of onPersonClick.
            personHolder.layoutview.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (onRightButtonClickListener != null) {
                        onRightButtonClickListener.onPersonRightClick(v, position);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return personData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a limit set and the list at or above it, the last position is reported as
        // TYPE_VIEW_PERSON_MORE; onCreateViewHolder inflates the same member layout for every
        // type.
        if (personData.size() >= personMaxNum && position == personData.size() - 1
                && personMaxNum !=  NO_MAX_NUM){
            return TYPE_VIEW_PERSON_MORE;
        }else if (position < personData.size()){
            return TYPE_VIEW_PERSON;
        }else{
            return 0;
        }
    }

    //获取view
    public class ContactSearchPersonHolder extends RecyclerView.ViewHolder {

        public View layoutview;
        public ImageView headIV;
        public RoundCornerTextView headTV;

        public TextView nameTV;
        public TextView departmentTV;
        public ImageView checkIV;
        public View alphaView;
        public View contactcontentlayout;
        public View contactalphalayout;
        public TextView item;

        public ContactSearchPersonHolder(View itemView) {
            super(itemView);
            // layoutview is the same view as itemView, which is why a listener set on it replaces
            // the row click listener.
            layoutview = itemView;
            headIV = (ImageView) itemView.findViewById(R.id.contact_img);
            headTV = (RoundCornerTextView)itemView.findViewById(R.id.contact_header);

            nameTV = (TextView)itemView.findViewById(R.id.contact_name);
            departmentTV = (TextView)itemView.findViewById(R.id.contact_department);
            checkIV = (ImageView)itemView.findViewById(R.id.structrue_check);
            alphaView = itemView.findViewById(R.id.contact_alpha);
            contactcontentlayout = itemView.findViewById(R.id.contact_content);
            contactalphalayout = itemView.findViewById(R.id.contact_alpha_layout);
            item = (TextView) itemView.findViewById(R.id.item);
        }
    }


    /**
     * Returns the index of the first entry whose pinyin short name starts with exactly this
     * character (case-sensitive), or 0 when sign is '#' or no entry matches.
     */
    public int getFirstPositionByChar(char sign){
        int position = 0;
        if(sign == '#')
        {
            return position;
        }
        if (personData != null){
        for (int i = 0; i < personData.size(); i++){
            String value = personData.get(i).info.mShortNamePY;
            if (TextUtils.isEmpty(value)) {
                value = "#";
            }
            if (value.charAt(0) == sign)
            {
                position = i;
                break;
            }
        }
        }
        return position;
    }

}
