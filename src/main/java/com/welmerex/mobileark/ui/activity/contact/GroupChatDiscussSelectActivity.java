/*
 * Offers two entries, groups and discussion groups, each opening its own picker for a result after
 * the current and default person lists are published through static fields of
 * StartGroupChatActivity. When the client watermark policy is on, one watermark bitmap is split
 * and its two pieces become the backgrounds of the two entries. The group list from YuntxMsgManger
 * only feeds contentSelectId, the ids of groups also found in the inherited selectGroupChatList.
 * Nothing here draws that list, so the selection callbacks change ids without any redraw. Back
 * publishes the selections and finishes with RESULT_OK.
 */
package com.welmerex.mobileark.ui.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.ImagePiece;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroupChatDiscussSelectActivity extends BaseContactActivity implements View.OnClickListener{
	
	private Context context = this;
	
	private TextView groupTV;
	private TextView discussTV;
	
	private List<YuntxGroupInfo> contentList = new ArrayList<YuntxGroupInfo>(); 		//要显示的群组列表
	/**
	 * Stays free of duplicates, because every add first checks contains.
	 */
	private List<String> contentSelectId = new ArrayList<String>();				// 已选中的群组id
	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_group_chat_discuss_select);
	}

	@Override
	protected int getSearchType() {
		return 3;
	}
	
	@Override
	protected int getSearchPersonType(){
		return 11;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come before initEvent, since the click listeners are set on the views it
		// finds.
		initView();
		initData();
		initEvent();
	}
	
	public void initView(){
		groupTV = (TextView)findViewById(R.id.mobark_groupchat_discuss_select_group);
		discussTV = (TextView)findViewById(R.id.mobark_groupchat_discuss_select_discuss);

		// 水印图切成上下两块，分别作为两个入口的背景
		if ("1".equals(GlobalSet.policy.clientwatermark)) {
			List<ImagePiece> imageList = Utils.split(Watermark.getInstance()
							.createWatermark(this, GaeaMain.WATER_MASK_TEXT),
					1, 2);

			// Needs split to return at least two pieces; the first goes behind the group entry and
			// the second behind the discussion entry.
			ImagePiece piece1 = imageList.get(0);
			ImagePiece piece2 = imageList.get(1);

			BitmapDrawable dr1 = new BitmapDrawable(piece1.bitmap);
			BitmapDrawable dr2 = new BitmapDrawable(piece2.bitmap);


            groupTV.setBackground(dr1);
			discussTV.setBackground(dr2);

		}
	}
	
	public void initData(){
		contentList = YuntxMsgManger.getInstance(this).getGroupList();
		initContentSelectId(contentList);
	}
	
	public void initEvent(){
		groupTV.setOnClickListener(this);
		discussTV.setOnClickListener(this);
	}
	
	@Override
	protected void onPersonSelectChanged(boolean add, EnterDetailInfo person){
	}
	
	public void initContentSelectId(List<YuntxGroupInfo> groupList){
		// Each group whose id appears in selectGroupChatList is added once, in groupList order.
		// For example, groups [a, b, c] with selection [c, a] give [a, c].
		for(int i=0; i<groupList.size(); i++){
			for(YuntxGroupInfo item :  selectGroupChatList){
				if(item.getGroupid().equals(groupList.get(i).getGroupid()) && !contentSelectId.contains(item.getGroupid())){
					contentSelectId.add(groupList.get(i).getGroupid());
					break;
				}
			}
		
		}
	}
	
	@Override
	protected void onGroupChatSelectChanged(boolean add, YuntxGroupInfo groupChat){
		if(add){
			if(!contentSelectId.contains(groupChat.getGroupid())){
				contentSelectId.add(groupChat.getGroupid());
			}
		}else{
			// The String argument selects List.remove(Object), so the first equal id goes and an
			// absent id changes nothing.
			contentSelectId.remove(groupChat.getGroupid());
		}
	}
	
	@Override
	protected void notifyContentListSelect(){
		// Rebuilt from scratch so that ids dropped from the inherited selection disappear too.
		contentSelectId.clear();
		initContentSelectId(contentList);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first back event is handled; held-key repeats are consumed without a second
		// back call.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
   @Override
	public void back() {
		// 带选择返回
		Intent intent = new Intent();
		
		// The static fields now refer to the same list objects; the result Intent carries no
		// extras.
		StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
		StartGroupChatActivity.groupChatSelect = selectGroupChatList;
		setResult(RESULT_OK, intent);
		
		finish();
    }

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		Intent intent = null;
		switch(resId){
		case R.id.mobark_groupchat_discuss_select_group:
			intent = new Intent(this, GroupChatSelectActivity.class);
			// Both entries publish the same two lists, pass comefromType under "type" and use
			// request code 1.
			StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
			StartGroupChatActivity.groupChatDefaultPerson = defaultSelectPersionList;

			intent.putExtra("type", comefromType);
			startActivityForResult(intent, 1);
			break;
		case R.id.mobark_groupchat_discuss_select_discuss:
			intent = new Intent(this, DiscussSelectActivity.class);
			StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
			StartGroupChatActivity.groupChatDefaultPerson = defaultSelectPersionList;

			intent.putExtra("type", comefromType);
			startActivityForResult(intent, 1);
			break;
			default:
				break;
		}
	}
}
