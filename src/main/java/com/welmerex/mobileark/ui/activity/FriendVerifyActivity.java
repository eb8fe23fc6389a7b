/*
 * Screen where the user writes the verification message for a friend request. The message is
 * prefilled with a greeting plus the user's display name. The Next button checks its length and
 * passes it, with the target person, to AddFriendActivity. When that screen reports addok, this
 * one returns RESULT_OK with addok and closes, so the caller sees the friend was added.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

/**
 * 好友申请 验证信息
 */
public class FriendVerifyActivity extends BaseActivity{

	private EditText who_am_i;
	private TextView msgDele;
	private EnterDetailInfo personDetailInfo;
	
	@Override
	public void initLayout() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_friend_verify);
		
		// The header views are bound before setHeader styles them and before the listeners below
		// are attached.
		findAllButton();
		setHeader();
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Allows at most 20 characters: a 21-character message only shows the limit toast,
				// and a 20-character one proceeds.
				if ( who_am_i.getText().length() >20) {
					showToast(Utils
							.getString(R.string.mobark_add_friend_verify_max_num));
				} else {
					// The target person and the typed message travel as Bundle extras
					// "personDetailInfo" and "checkmsg".
					Intent intent = new Intent(FriendVerifyActivity.this,AddFriendActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("personDetailInfo",personDetailInfo);
					bundle.putString("checkmsg", who_am_i.getText().toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1000);
				}
			}
		});
		
		who_am_i.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable edit) {
				// Hides the clear button when the text is empty or only whitespace.
				if(TextUtils.isEmpty(edit.toString()) || TextUtils.isEmpty(edit.toString().trim())) {
					msgDele.setVisibility(View.GONE);
				}else {
					msgDele.setVisibility(View.VISIBLE);
				}
			}
		});
		
		msgDele.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				who_am_i.setText("");
				msgDele.setVisibility(View.GONE);
			}
		});
		msgDele.setFocusable(true);
	}
	
	private void setHeader(){
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(getResources().getString(R.string.mobark_add_friend_verify_text));
		who_am_i = (EditText)$(R.id.who_am_i);
		msgDele =(TextView)$(R.id.msg_dele);
		personDetailInfo = (EnterDetailInfo) getIntent().getSerializableExtra("personDetailInfo");
		// The prefill is set before the TextWatcher is added, so the watcher does not run for it;
		// the clear button is therefore shown explicitly just below.
		who_am_i.setText(getResources().getString(R.string.mobark_add_friend_verify_addtionmessage_text) + GlobalConfig.user_displayname);
		
		msgDele.setVisibility(View.VISIBLE);
		mobark_righttitle.setVisibility(View.VISIBLE);
		mobark_righttitle.setText(getResources().getString(R.string.mobark_add_friend_verify_next_text));
		mobark_righttitle.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void initHandler(Message message) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts here; only an "addok" extra of true closes this screen, and a
		// cancel or a false result keeps it open.
		if (data!=null) {
			boolean addok = data.getBooleanExtra("addok", false);
			if (addok) {
				Intent newIntent =new Intent();
				newIntent.putExtra("addok", true);
				setResult(RESULT_OK,newIntent);
				finish();
			}
		}
	}
}
