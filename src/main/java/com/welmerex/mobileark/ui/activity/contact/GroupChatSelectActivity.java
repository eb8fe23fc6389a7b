/*
 * Shows the groups loaded from YuntxMsgManger in a list, marks those found in the inherited
 * selectGroupChatList, and lets taps change the marking. onCreate runs initView, initData and
 * initEvent in order, since the adapter needs the RecyclerView and the click listener needs the
 * adapter. contentSelectId holds the marked ids; the base-class callbacks edit it or rebuild it.
 * Back hands the inherited selections to StartGroupChatActivity through static fields and finishes
 * with RESULT_OK.
 */
package com.welmerex.mobileark.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.adapter.ContactGroupChatAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

public class GroupChatSelectActivity extends BaseContactActivity{
	
	private List<YuntxGroupInfo> contentList = new ArrayList<YuntxGroupInfo>(); 		//要显示的群组列表
	private RecyclerView contentRV; 
	private ContactGroupChatAdapter contentAdapter;
	/**
	 * Stays free of duplicates, because every add first checks contains.
	 */
	private List<String> contentSelectId = new ArrayList<String>();				// 已选中的群组id
	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_group_chat_select);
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
		initView();
		initData();
		initEvent();
	}
	
	public void initView(){
		contentRV = (RecyclerView)findViewById(R.id.mobark_content_list);
	}
	
	public void initData(){
		contentList = YuntxMsgManger.getInstance(this).getGroupList();
		initContentSelectId(contentList);
		
		contentAdapter = new ContactGroupChatAdapter(this);
		contentAdapter.setGroupChatData(contentList);
		contentAdapter.setSelectGroupChatId(contentSelectId);
		contentRV.setLayoutManager(new LinearLayoutManager(this));
		contentRV.setAdapter(contentAdapter);
		contentAdapter.notifyDataSetChanged();
	}
	
	public void initEvent(){
		contentAdapter.setOnItemClickListener(new ContactGroupChatAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The tapped group and the id list go to the inherited changeGroupChatSelect; the
				// list is then handed back to the adapter, every row is redrawn and setSelectNum
				// is called.
				changeGroupChatSelect(contentSelectId, contentList.get(position), false);
				contentAdapter.setSelectGroupChatId(contentSelectId);
				contentAdapter.notifyDataSetChanged();
				setSelectNum();
			}
		});
	}
	
	@Override
	protected void onPersonSelectChanged(boolean add, EnterDetailInfo person){
	}
	
	/**
	 * Keeps groupList order and adds each id once. For example, groups [a, b, c] with selection
	 * [c, a] give [a, c].
	 */
	public void initContentSelectId(List<YuntxGroupInfo> groupList){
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
		
		// Guards the case where this runs before initData has created the adapter.
		if(contentAdapter != null){
			contentAdapter.setSelectGroupChatId(contentSelectId);
			contentAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void notifyContentListSelect(){
		// Clearing first lets ids dropped from the inherited selection disappear as well.
		contentSelectId.clear();
		initContentSelectId(contentList);
		contentAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first back event is handled; held-key repeats return true without another back
		// call.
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
}
