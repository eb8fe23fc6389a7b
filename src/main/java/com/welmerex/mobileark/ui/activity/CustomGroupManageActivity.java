/*
 * Lets the user add, rename and delete custom contact groups in a draggable list backed by
 * CustomGroupManageListAdapter. The starting list arrives as the serializable extra "grouplist".
 * Each edit goes to ContactFrameworkManager with this activity's handler and an "account@ecid" id,
 * and the server result comes back to initHandler as codes 1118 to 1123. Those cases then change
 * customGroupDatalist and refresh the adapter. Leaving by the back image or the system back key
 * returns the current list as RESULT_OK under the same "grouplist" key.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.adapter.CustomGroupManageListAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.DragListView;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.response.AddCustomGroupResponse;
import com.welmerex.mos.contact.response.GetCustomGroupResponse.CustomGroupData;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;

public class CustomGroupManageActivity extends BaseActivity {

	private DragListView dragListView;
	private CustomGroupManageListAdapter dragListAdapter;
	private ImageView iVAddGroup;
	private View viewAdd;
	private View viewHead;
	private ArrayList<CustomGroupData> customGroupDatalist;
	/**
	 * Read from Global in onCreate; with settinfo it forms the "account@ecid" id sent with every
	 * add, rename and delete.
	 */
	PersonInfo personInfo = null;
	OaSetInfo settinfo = null;
	
	/**
	 * The group being renamed, held from showModifyOption until the 1122 or 1123 reply.
	 */
	private CustomGroupData info = null;//专门修改使用
	/**
	 * The name applied to info when the rename reply 1122 arrives.
	 */
	private String newname = "";//专门修改使用

	/**
	 * The list travels by Serializable, and the caller gets the edited list back under the same
	 * "grouplist" key.
	 */
	public static void startThisForResult(Activity context, int requestCode,
			ArrayList<CustomGroupData> customGroupDatalist) {
		Intent intent = new Intent(context, CustomGroupManageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("grouplist", customGroupDatalist);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, requestCode);

	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		// The new group from the response is appended; the list is created first if the starting
		// extra was absent.
		case 1118:// 添加
			if (msg.obj instanceof AddCustomGroupResponse) {
				if (customGroupDatalist == null) {
					customGroupDatalist = new ArrayList<CustomGroupData>();
				}
				customGroupDatalist
						.add(((AddCustomGroupResponse) msg.obj).mCustomGroupData);
				dragListAdapter.setData(customGroupDatalist);
				dragListAdapter.refreshList();
			}
			break;
		case 1119:// 添加失败
			String failVersion = "";
			// msg.obj is cast to String, and a non-blank reason is appended after a colon, so a
			// reason of "x" gives the message text followed by ":x".
			if (msg.obj != null && ((String) msg.obj).trim().length() > 0) {
				failVersion = ":" + (String) msg.obj;
			}
			Toast.makeText(this,
					Utils.getString(R.string.contact_common_add_error) + failVersion,
					Toast.LENGTH_LONG).show();
			break;
		case 1120:// 删除
			// Removes the item at the adapter's delete position, the same position
			// showDeleteWindow sent, so that position must not change before the reply.
			if(dragListAdapter.getDelPosition() > -1){
				customGroupDatalist.remove(dragListAdapter.getDelPosition());
			}
			dragListAdapter.setData(customGroupDatalist);
			dragListAdapter.refreshList();
			break;
		case 1121:// 删除失败
			String failVersion2 = "";
			if (msg.obj != null && ((String) msg.obj).trim().length() > 0) {
				failVersion2 = ":" + (String) msg.obj;
			}
			Toast.makeText(this,
					Utils.getString(R.string.contact_common_add_error) + failVersion2,
					Toast.LENGTH_LONG).show();
			break;
		case 1122:// 修改
			// The renamed item is put back at its old index, so a group at index 2 stays at index
			// 2; when the index is -1 it is not re-added.
			int index = customGroupDatalist.indexOf(info);
			customGroupDatalist.remove(info);
			info.cgroupname = newname;
			if(index > -1){
				customGroupDatalist.add(index, info); 
			}
			dragListAdapter.setData(customGroupDatalist);
			dragListAdapter.refreshList();
			break;
		case 1123:// 修改失败
			// The pending rename is cleared so a later reply cannot apply the stale name.
			info = null;
			newname = "";
			String failversionstring = "";
			if (msg.obj != null && ((String) msg.obj).trim().length() > 0) {
				failversionstring = ":" + (String) msg.obj;
			}
			Toast.makeText(this,
					Utils.getString(R.string.contact_common_add_error) + failversionstring,
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	public void hiddenSoftInput() {

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_group_manage);
		iVAddGroup = (ImageView) findViewById(R.id.add_group_img);
		viewAdd = findViewById(R.id.mobark_group_manage_add);
		viewHead = findViewById(R.id.mobark_group_manage_header);
		dragListView = (DragListView) findViewById(R.id.mobark_group_manage_list);
		dragListAdapter = new CustomGroupManageListAdapter(this);

		customGroupDatalist = (ArrayList<CustomGroupData>) getIntent()
				.getSerializableExtra("grouplist");

		dragListAdapter.setData(customGroupDatalist);
		dragListView.setAdapter(dragListAdapter);

		iVAddGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add dialog opens only when the adapter's otherClick returns true; the same
				// call is made for taps outside the list rows.
				if (dragListAdapter.otherClick()) {
					final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							CustomGroupManageActivity.this);
					customBuilder.setTitle(Utils
							.getString(R.string.mobark_group_manage_add_group));
					customBuilder.setTitlelimit(10);
					customBuilder.usedByGroup(true,  null);
					customBuilder.setIconVisible(false);
					customBuilder
							.setNegativeButton(Utils.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											hiddenSoftInput();
										}
									})
							.setPositiveButton(Utils.getString(R.string.mobileark_ok_string),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Names are rejected when empty, longer than ten
											// characters after trimming, or containing any listed
											// character; the dialog stays open in each case.
											if (StringUtils
													.isEmpty(customBuilder.editText
															.getText()
															.toString())) {
												Toast toast = Toast
														.makeText(
																CustomGroupManageActivity.this,
																Utils.getString(R.string.mobark_group_name_not_empty),
																Toast.LENGTH_LONG);
												toast.show();
											} else {

												if (customBuilder.editText
														.getText().toString()
														.trim().length() <= 10) {
													// Used as a plain character set with indexOf, not as
													// a regex, so the escaping backslash is itself
													// rejected along with the brackets; "Team#1" stops
													// at '#'.
													String specialCharacter = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
													String ediText = customBuilder.editText
															.getText()
															.toString();
													for (int i = 0; i < ediText
															.length(); i++) {
														if (specialCharacter
																.indexOf(String
																		.valueOf(ediText
																				.charAt(i))) != -1) {
															CustomGroupManageActivity.this
																	.showToast(Utils.getString(R.string.mobark_group_name_not_special_char)
																			+ String.valueOf(ediText
																					.charAt(i)));
															// Returning before dismiss keeps the dialog open so
															// the user can correct the name.
															return;
														}
													}// 特殊字符检测END
													customBuilder.editText
															.getText()
															.toString();
													dialog.dismiss();

													// The result arrives in initHandler as 1118 on
													// success or 1119 on failure.
													ContactFrameworkManager
															.getContactInstance()
															.customGroupsAdd(
																	getmHandler(),
																	personInfo
																			.getAccount()
																			+ "@"
																			+ settinfo
																					.getEcid(),
																	customBuilder.editText
																			.getText()
																			.toString(),
																	"1");
													hiddenSoftInput();
												} else {
													Toast toast = Toast
															.makeText(
																	CustomGroupManageActivity.this,
																	Utils.getString(R.string.mobark_group_name_length_limit),
																	Toast.LENGTH_LONG);
													toast.show();
												}
											}

										}
									}).create().show();

				}

			}
		});

		dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				dragListAdapter.centerClick(position);
			}
		});
		dragListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pointToPosition returns -1 for a touch outside every row, which then goes to
				// otherClick; returning false lets the list still handle the touch itself.
				int position = dragListView
						.pointToPosition((int) event.getX(), (int) event.getY());

				if (position == -1) {
					dragListAdapter.otherClick();

				}
				return false;
			}
		});

		viewAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dragListAdapter.otherClick();
			}
		});

		viewHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dragListAdapter.otherClick();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader();
		personInfo = Global.getInstance().getPersonInfo();
		// Both must be set before any add, rename or delete builds the account id.
		settinfo = Global.getInstance().getSettinfo();
	}

	private void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.friendgroupmanager_title));
		// Returns the current list exactly as onBackPressed does, so both exits give the caller
		// the same result.
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("grouplist", customGroupDatalist);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 修改
	 */
	public void showModifyOption(final int position, String gid, String name) {
		// The item and new name are kept before the request so the 1122 reply can rename the right
		// object in customGroupsModify's result path.
		info = dragListAdapter.getItem(position);
		newname = name;
		ContactFrameworkManager.getContactInstance().customGroupsModify(
				getmHandler(),
				personInfo.getAccount()+"@"+settinfo.getEcid(),
				gid, name);
	}

	/**
	 * 删除
	 */
	public void showDeleteWindow() {
		// Deletes the item at the adapter's delete position by its cgroupid; the 1120 reply
		// removes that same position from the list.
		CustomGroupData info = dragListAdapter.getItem(dragListAdapter
				.getDelPosition());
		ContactFrameworkManager.getContactInstance().customGroupsDelete(
				getmHandler(), personInfo.getAccount()+"@"+settinfo.getEcid(),
				info.cgroupid);
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set even when nothing changed, so the caller always receives the current
		// list.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("grouplist", customGroupDatalist);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}
}
