/*
 * Screen for choosing or creating a topic name, backed by up to 15 recent topics stored with
 * CircleUtils under "topicList". Typed text is cleaned by stringFilter as the user types and
 * capped at 10 characters. The stored list is then filtered by substring, or the cleaned text is
 * shown when nothing matches. Picking a list row or pressing add moves the name to the front of
 * the history, saves it and returns it as TOPIC_NAME with RESULT_OK.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TopicSelectActivity extends BaseActivity{
	public static final int ADD_TOPIC = 998;
	/**
	 * Key of the result extra that carries the chosen topic back to the caller.
	 */
	public static final String TOPIC_NAME = "topicName";
	private EditText searchInput;
	private TextView searchDele,addTopic,noSearchResult;
	private LinearLayout no_search_result_lay;
	private ListView searchList;
	private ArrayAdapter<String> adapter;
	private String topicName;
	/**
	 * Starts empty and is replaced by the stored list when one exists. The full history, not a
	 * filtered view, is shown when the input is empty.
	 */
	private ArrayList<String> topicList=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Utils.getString(R.string.work_circle_add_the_topic));
		backImage.setVisibility(View.VISIBLE);
		// Uses searchList, so initLayout must already have assigned the views before this point in
		// onCreate.
		if(((ArrayList<String>) CircleUtils.getBean(this, "topicList"))!=null){
			topicList=(ArrayList<String>) CircleUtils.getBean(this, "topicList");
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,topicList);
		searchList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initHandler(Message msg) {
		
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_workcircle_topic);
		searchInput = (EditText)findViewById(R.id.search_input);
		searchDele = (TextView)findViewById(R.id.search_dele);
		no_search_result_lay = (LinearLayout)findViewById(R.id.no_search_result_lay);
		noSearchResult = (TextView)findViewById(R.id.no_search_result_text_center);
		searchList = (ListView)findViewById(R.id.search_add_list);
		addTopic = (TextView)findViewById(R.id.add_topic);
		
		// Blank input only shows a prompt. Otherwise the already-filtered text is saved and
		// returned, and the activity closes.
		addTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topicName=searchInput.getText().toString();
				if(TextUtils.isEmpty(topicName)){
					showToast(R.string.work_circle_please_add_topic);
				}else{
					saveTopic();
					Intent intent=new Intent();
					intent.putExtra(TOPIC_NAME, topicName);
					setResult(Activity.RESULT_OK,intent);
					finish();
				}
				
			}
		});
		
		searchInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String editable = s.toString();
				
				// Rewrites the field when the filter removed anything and moves the cursor to the
				// end. For example, "a b#中" becomes "ab中".
				String str = stringFilter(editable.toString());
				if (!editable.equals(str)) {
					searchInput.setText(str);
		            searchInput.setSelection(str.length());
		        }
			}

			public void afterTextChanged(Editable s) {
				// A setText made in onTextChanged has already been handled with the newer text.
				if (s != searchInput.getText()) {
					return;
				}
				if (TextUtils.isEmpty(s)) {
					searchDele.setVisibility(View.GONE);
					setResult(topicList);
	            }else{
	            	// Longer than 10 after filtering: the text is cut to the first 10 characters
	            	// and set again, and the run returns because the new setText starts another
	            	// watcher pass.
	            	if(stringFilter(s.toString()).length()>10){
	            		showToast("话题最大长度为10位");
	            		String reuslt = stringFilter(s.toString()).substring(0,10);
	            		searchInput.setText(reuslt);
	 		            searchInput.setSelection(reuslt.length());
	 		            return;
	            	}
	            	
	            	searchDele.setVisibility(View.VISIBLE);
	            	
					// Builds a new list of stored topics that contain the typed text as a
					// substring, leaving topicList unchanged.
					ArrayList<String> list = new ArrayList<String>();
					for(int i=0;i<topicList.size();i++){
						if(topicList.get(i).contains(s)){
							list.add(topicList.get(i));
						}
					}
					if(list.size() > 0){
						setResult(list);
					}else{
						// With no match, the cleaned text (at most 10 characters) is shown in the
						// no-result area; nothing is shown if it is empty.
						String str = stringFilter(s.toString().substring(0, s.toString().length()>10?10:s.toString().length()));
						if(!TextUtils.isEmpty(str))
						setNoResult(str);
					}
				}
			}
		});
		
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads from the adapter that is currently set, which setResult replaces on each
				// search, so the position maps to the visible filtered list.
				topicName=adapter.getItem(position);
				saveTopic();
				Intent intent=new Intent();
				intent.putExtra(TOPIC_NAME, topicName);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
			
		});
		
		searchDele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field also fires the watcher's empty branch; the explicit call
				// makes sure the full history list is shown.
				searchInput.setText("");
				setResult(topicList);
			}
		});
	}

	/**
	 * List-display helper, separate from Activity.setResult(int, Intent). It swaps in a fresh
	 * adapter over the given list and hides the no-result area.
	 */
	private void setResult(final ArrayList<String> list){
		searchList.setVisibility(View.VISIBLE);
		no_search_result_lay.setVisibility(View.GONE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
		searchList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void setNoResult(final String result){
		searchList.setVisibility(View.GONE);
		no_search_result_lay.setVisibility(View.VISIBLE);
		noSearchResult.setText(result);
	}

	/**
	 * Inserts the name at the front and then removes its first later copy. For example, [A, B, C]
	 * with B becomes [B, A, B, C] and then [B, A, C].
	 */
	private void saveTopic(){
		topicList.add(0,topicName);
		for(int i = 1; i < topicList.size();i++){
			if(topicName.equals(topicList.get(i))){
				topicList.remove(i);
				break;
			}
		}
		// 最多保存15个话题
		ArrayList<String> list = new ArrayList<String>();
		// Only the first 15 entries are written to storage. The in-memory topicList itself is not
		// trimmed.
		if(topicList.size()<15){
			for(int i = 0; i < topicList.size();i++){
				list.add(topicList.get(i));
			}
		}else{
			for(int i = 0; i < 15;i++){
				list.add(topicList.get(i));
			}
		}
		CircleUtils.putBean(this,"topicList",list);
	}
	
	/**
     * 过滤特殊字符
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {  
        // Removes every character that is not an ASCII letter, a digit or in U+4E00 to U+9FA5,
        // then trims. Spaces and punctuation are therefore always dropped.
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
	
}
