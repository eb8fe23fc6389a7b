/*
 * Hosts the inflated list layout and wires its list, letter side bar, search box, cancel button,
 * tip text and footer, all styled from an IndexbarView. Callers must construct it and then call
 * initDatasortlistviewRelayout before setdata. The order matters because initViews reads the
 * view's settings and creates the SortAdapter that shares SourceDateList. Typing in the search box
 * filters SourceDateList into a sorted list for the adapter and hides the side bar while text is
 * present. The adapter reads isSearchIng to hide letter headers during a search.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.ResMng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortlistviewRelayout extends FrameLayout{

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	public SortAdapter adapter;
	private ClearEditText mClearEditText;
	TextView cancel;
	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Holds the full, unfiltered rows. filterData reads this list, and for an empty query it sorts
	 * and shows this same list.
	 */
	private List<SortModel> SourceDateList=new ArrayList<SortModel>();
	TextView footerText;
	public IndexbarView indexbarview;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	public Context context_;
	
	public SortlistviewRelayout(Context context) {
		super(context);
		context_ = context;
	}
	public void initDatasortlistviewRelayout(IndexbarView lay){
		indexbarview = lay;
		LayoutInflater inflate = LayoutInflater.from(context_);
		LinearLayout viewp = (LinearLayout) inflate.inflate(R.layout.exmobi_addressbooke_activity_main, null);
		RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		addView(viewp, relayoutParams);
		initViews();
	}
	private void initViews() {
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		
		pinyinComparator = new PinyinComparator();
		
		sortListView = (ListView) findViewById(R.id.exmobi_addressbooke_country_lvcountry);
		RelativeLayout header = (RelativeLayout)findViewById(R.id.exmobi_indexbar_header);
	
		header.setBackgroundColor(indexbarview.header_background_color);
		if(indexbarview.isshowheader == false)
		{
			header.setVisibility(View.GONE);
		}
		else
		{
			header.setVisibility(View.VISIBLE);
		}
		sideBar = (SideBar) findViewById(R.id.exmobi_addressbooke_sidrbar);
		sideBar.indexbar = indexbarview;
		dialog = (TextView) findViewById(R.id.exmobi_addressbooke_dialog);
		footerText = new TextView(context_);
		footerText.setGravity(Gravity.CENTER);
		footerText.setHeight(ResMng.gInstance_.getFontSize(60));
		footerText.setSingleLine(true);
		footerText.setTextColor(indexbarview.footer_color);
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				indexbarview.footer_font_size);
		// The footer is added before setAdapter, which older Android releases require for footer
		// views.
		sortListView.addFooterView(footerText);
		if(indexbarview.footertext !=null&&indexbarview.footertext.length()>0)
			footerText.setText(indexbarview.footertext);
		else
			footerText.setVisibility(View.GONE);
		
		adapter = new SortAdapter(context_, SourceDateList,this);
		sortListView.setAdapter(adapter);
		// Tip sizes apply only when the tip view already has layout params. The side bar receives
		// the tip view only when tips are enabled.
		if(indexbarview.isshowtip == true)
		{
		 ViewGroup.LayoutParams lp = dialog.getLayoutParams();	
		 if(lp != null)
		 {
			 lp.width = (int)indexbarview.tipWidth;
			 lp.height = (int)indexbarview.tipHeight;
			 dialog.setLayoutParams(lp);
		 }
		 dialog.setTextColor(indexbarview.tip_color);
		 dialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexbarview.tip_font_size);
		 dialog.setBackgroundDrawable(new ColorDrawable(indexbarview.tip_background_color));
		 
		 sideBar.setTextView(dialog);
		}

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			public void onTouchingLetterChanged(String s) {
				{
					// An empty letter is ignored, and a letter with no matching entry leaves the
					// scroll position unchanged.
					if(s.length()>0)
					{	
				int position = adapter.getPositionForSection(s);
				
				if(position != -1){
					sortListView.setSelection(position);
				}
					}
				}
			}
		});
		EditText backgroundEdit = (EditText)findViewById(R.id.exmobi_indexbar_bgedit);
		backgroundEdit.setBackgroundColor(indexbarview.text_border_color);
		mClearEditText = (ClearEditText) findViewById(R.id.exmobi_indexbar_search);
		mClearEditText.setTextColor(indexbarview.text_color);
		mClearEditText.setBackgroundColor(indexbarview.text_background_color);
		mClearEditText.setHint(indexbarview.prompt);
		mClearEditText.setHintTextColor(indexbarview.text_prompt_color);
		
		// The cast requires the search box to sit inside a RelativeLayout. The border size is used
		// as the same margin on all four sides.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mClearEditText.getLayoutParams();
		int margin = (int)indexbarview.text_border_size;
		lp.setMargins(margin, margin, margin, margin);
		mClearEditText.setLayoutParams(lp);
		
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(isSearchIng())
				{
					sideBar.setVisibility(View.GONE);
				}
				else
				{
					sideBar.setVisibility(View.VISIBLE);
				}
				//根据输入框输入值的改变来过滤搜索
				filterData(s.toString());
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The cancel field is assigned further below. That works because this listener reads it
		// only on click, after initViews has finished.
		mClearEditText.setOnClickListener(new  OnClickListener() {
		
			@Override
			public void onClick(View v) {
				cancel.setVisibility(View.VISIBLE);
			
			}
		});
		
		cancel =(TextView)findViewById(R.id.exmobi_indexbar_btn_cancel);
		cancel.setBackgroundColor(0);
		cancel.setTextColor(indexbarview.cancel_text_color);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clearing the text fires the watcher, which shows the full list again and brings
				// back the side bar.
				mClearEditText.setText("");
				cancel.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}
		});
		
	}
	
	public void setdata(List<SortModel> sourceDateLists){
		// Replaces the source list and rebinds, redraws the side bar, and shows or hides the
		// footer based on the current footer text. A query still in the search box is not
		// reapplied.
		SourceDateList = sourceDateLists;
		
		adapter.updateListView(SourceDateList);
		
		sideBar.postInvalidate();
		
		if(indexbarview.footertext !=null&&indexbarview.footertext.length()>0)
		{
			footerText.setVisibility(View.VISIBLE);
			footerText.setText(indexbarview.footertext);
		}
		else
		{
			footerText.setVisibility(View.GONE);
		}
					
	}
	public void setSourceDateList(List<SortModel> sm){
		// Only swaps the reference; the adapter keeps its current list until setdata or the next
		// filter.
		SourceDateList = sm;
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	@SuppressLint("DefaultLocale")
	private void filterData(String filterStr){
		// searchType "1" matches on phone, "2" on name or phone, and anything else on name. An
		// entry matches when the field contains the query as typed, or when getSelling of the
		// field, lower-cased, starts with the lower-cased query. For example, if getSelling
		// returns "Wang", the query "wa" matches.
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		
		if(TextUtils.isEmpty(filterStr)){
			// An empty query reuses SourceDateList itself, so the sort below reorders the source
			// list in place.
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			if(indexbarview.searchType.equalsIgnoreCase("1"))
			{
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getPhone();
				if(name.indexOf(filterStr.toString()) != -1 ||characterParser.getSelling(name).toLowerCase().startsWith(filterStr.toLowerCase())){
					filterDateList.add(sortModel);
				}
			}
			}else if(indexbarview.searchType.equalsIgnoreCase("2"))
			{
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				String phone = sortModel.getPhone();
				if(name.indexOf(filterStr.toString()) != -1 ||characterParser.getSelling(name).toLowerCase().startsWith(filterStr.toLowerCase())){
					filterDateList.add(sortModel);
				}
				else if( phone.indexOf(filterStr.toString()) != -1 ||characterParser.getSelling(phone).toLowerCase().startsWith(filterStr.toLowerCase())){
					filterDateList.add(sortModel);
				}
			}
			}
			else {
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				if(name.indexOf(filterStr.toString()) != -1 ||characterParser.getSelling(name).toLowerCase().startsWith(filterStr.toLowerCase())){
					filterDateList.add(sortModel);
				}
			}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	public boolean isSearchIng()
	{
		// True while the search box holds any text; the adapter and the text watcher both rely on
		// it.
		return mClearEditText.getText().toString().length() > 0;
	}
	public void dispose()
	{
		// Clears the source list and then the adapter's list. After this, setdata and filtering
		// can no longer be used.
		SourceDateList.clear();
		SourceDateList = null;
		
		adapter.dispose();
		adapter = null;
	}

}
