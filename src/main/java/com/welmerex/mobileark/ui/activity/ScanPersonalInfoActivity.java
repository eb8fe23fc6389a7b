/*
 * Shows a contact card read from a VCardEntity passed in the launching intent, and lets the user
 * act on it. onCreate reads the entity and calls initData, which fills in the name and title, adds
 * one tappable row per phone number, and reveals the email, address and company rows only when
 * those fields are non-empty. Tapping a phone row or the email row opens an action sheet to copy,
 * dial, text or mail the value. The save button opens a sheet that sends the card to the system
 * contacts app, either as a new contact or through insert-or-edit, and both paths build the same
 * extras from the entity.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.syncml.pim.VCardEntity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ScanPersonalInfoActivity extends BaseActivity {
	private static final String TAG = ScanPersonalInfoActivity.class.getSimpleName();

	/**
	 * The card being displayed. It is set once in onCreate from the "entity" extra and read by
	 * initData, by both save methods and by the email click handler.
	 */
	private VCardEntity vCardEntity;
	private ImageView personImg;
	private RoundCornerTextView header;
	private TextView username;
	private TextView department;
	private TextView pTitle;
	private TextView pCellTel;
	private TextView pWorkTel;
	private TextView pHomeTel;
	private TextView pEmail;
	private TextView pOrg;	//公司
	private TextView pWorkAdr;
	private TextView pHomeAdr;
	private TextView mobark_save_btn;

	/**
	 * initData uses this to inflate one phone row per number, so onCreate creates it before
	 * initData runs.
	 */
	private LayoutInflater inflater;
	/**
	 * Built in onCreate: a missing URI falls back to the default icon, bitmaps are cached both in
	 * memory and on disk, and corners are rounded with a radius of 10 pixels.
	 */
	private DisplayImageOptions options;			// DisplayImageOptions是用于设置图片显示的类
	protected ImageLoader imageLoader;
	// 剪贴板(复制)
    public ClipboardManager mClipboardManager;

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_scan_personal_info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 初始化剪贴板 */
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		//初始化图片加载关键参数, EMPTY_URI
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
				.build();
		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(this);

		// The caller must put a VCardEntity under the "entity" key, because initData and the save
		// methods dereference it without a null check.
		vCardEntity = (VCardEntity) getIntent().getSerializableExtra("entity");

		setTitle(R.string.contact_personinfo);
		showLeftBtnLayout();
		// Must run after the entity is read above, since initData takes every displayed value from
		// it.
		initData();
	}

	/**
	 * Looks up the detail views and wires the save button. initData writes into these fields, so
	 * they must be bound before it runs.
	 */
	@Override
	public void findAllButton() {
		super.findAllButton();
		personImg = (ImageView) $(R.id.person_img);
		header = (RoundCornerTextView) $(R.id.person_header);
		username = (TextView) $(R.id.username);
		department = (TextView) $(R.id.department);

		pWorkAdr = (TextView) $(R.id.person_workadr_txt);
		pHomeAdr = (TextView) $(R.id.person_homeadr_txt);
		pEmail = (TextView) $(R.id.person_email_txt);
		pOrg = (TextView) $(R.id.person_org_txt);

		mobark_save_btn = (TextView)$(R.id.mobark_save_btn);

		mobark_save_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				showActionSheet();
			}
		});
	}

	/**
	 * Offers two choices. Position 0 starts a new system contact from the card, and position 1
	 * hands the card to insert-or-edit so it can go into an existing contact; any other position
	 * does nothing. Tapping outside the menu closes it.
	 */
	public void showActionSheet() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		menuView.addItems(new String[] { getResources().getString(R.string.contact_create_newcontact),
				getResources().getString(R.string.contact_save_contact) });
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				// Positions follow the order of the two labels added above.
				if (itemPosition == 0) {
					addSystemContact();
				} else if(itemPosition == 1){
					addSystemHasContact();
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	private void initData() {
		// Loads the drawable through the image loader so that the rounded-corner and caching
		// options apply to it.
		imageLoader.displayImage("drawable://2130838743", personImg, options);// 图片
		username.setText(vCardEntity.getUserName());// 人名
		department.setText(vCardEntity.getTitle());// 职称
		// Each non-empty phone list fills its own container with one inflated row per number,
		// labelled by the kind of list; for example, two mobile numbers add two rows to
		// person_cell_tel. An empty list leaves its container untouched, so that container keeps
		// whatever visibility the layout gives it.
		if (vCardEntity.getMobile().size() > 0) {// 手机号码
			final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.person_cell_tel);
			for (final String tel : vCardEntity.getMobile()) {
				View view = inflater.inflate(R.layout.activity_scan_personal_info_tels, null);
				TextView lblView = (TextView) view.findViewById(R.id.person_tel_lbl);
				TextView textView = (TextView) view.findViewById(R.id.person_tel_txt);

				lblView.setText(R.string.contact_celltel);
				textView.setText(tel);
				// tel is final, so each row's listener keeps its own number. Tapping a row opens
				// the copy, call and SMS sheet for that number.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTelPhoneActionSheet(tel);
					}
				});
				linearLayout.addView(view);
			}
			linearLayout.setVisibility(View.VISIBLE);
		}
		if (vCardEntity.getWorkTel().size() > 0) {
			final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.person_work_tel);
			for (final String tel : vCardEntity.getWorkTel()) {
				View view = inflater.inflate(R.layout.activity_scan_personal_info_tels, null);
				TextView lblView = (TextView) view.findViewById(R.id.person_tel_lbl);
				TextView textView = (TextView) view.findViewById(R.id.person_tel_txt);

				lblView.setText(R.string.contact_worktel);
				textView.setText(tel);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTelPhoneActionSheet(tel);
					}
				});
				linearLayout.addView(view);
			}
			linearLayout.setVisibility(View.VISIBLE);
		}
		if (vCardEntity.getHomeTel().size() > 0) {
			final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.person_home_tel);
			for (final String tel : vCardEntity.getHomeTel()) {
				View view = inflater.inflate(R.layout.activity_scan_personal_info_tels, null);
				TextView lblView = (TextView) view.findViewById(R.id.person_tel_lbl);
				TextView textView = (TextView) view.findViewById(R.id.person_tel_txt);

				lblView.setText(R.string.contact_hometel);
				textView.setText(tel);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTelPhoneActionSheet(tel);
					}
				});
				linearLayout.addView(view);
			}
			linearLayout.setVisibility(View.VISIBLE);
		}

		// Email, the two addresses and the company all follow one pattern. The text is set, and
		// the view two levels above the TextView (the whole row) is made visible only when the
		// value is non-empty; StringUtils.isNotEmpty treats null and "" alike.
		if (StringUtils.isNotEmpty(vCardEntity.getEmail())) {
			pEmail.setText(vCardEntity.getEmail());
			((View)pEmail.getParent().getParent()).setVisibility(View.VISIBLE);
			((View)pEmail.getParent().getParent()).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Reads the email from the entity again at click time instead of capturing a
					// copy.
					showEmailActionSheet(vCardEntity.getEmail());
				}
			});
		}
		if (StringUtils.isNotEmpty(vCardEntity.getCompanyaddr())) {
			pWorkAdr.setText(vCardEntity.getCompanyaddr());
			((View)pWorkAdr.getParent().getParent()).setVisibility(View.VISIBLE);
		}
		if (StringUtils.isNotEmpty(vCardEntity.getHomeaddr())) {
			pHomeAdr.setText(vCardEntity.getHomeaddr());
			((View)pHomeAdr.getParent().getParent()).setVisibility(View.VISIBLE);
		}
		if (StringUtils.isNotEmpty(vCardEntity.getOrg())) {
			pOrg.setText(vCardEntity.getOrg());
			((View)pOrg.getParent().getParent()).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 操作系统联系人(不存在的联系人)
	 */
	public void addSystemContact(){
		// ACTION_INSERT on the contacts URI opens the contacts app's new-contact editor, prefilled
		// from the extras below.
		Intent it = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		it.setType("vnd.android.cursor.dir/person");
		// 联系人名
		it.putExtra(ContactsContract.Intents.Insert.NAME, vCardEntity.getUserName());
		// Name, company, email and job title travel as single Insert extras. Every phone number
		// instead goes into this DATA list as its own ContentValues row, with the phone MIME type
		// and a mobile, work or home type; for example, two mobile numbers and one work number
		// give three rows.
		ArrayList<ContentValues> data = new ArrayList<ContentValues>();

		// 公司名称
		if (StringUtils.isNotEmpty(vCardEntity.getOrg())) {
			it.putExtra(ContactsContract.Intents.Insert.COMPANY, vCardEntity.getOrg());
		}
		// 邮箱
		if (StringUtils.isNotEmpty(vCardEntity.getEmail())) {
			it.putExtra(ContactsContract.Intents.Insert.EMAIL, vCardEntity.getEmail());
		}
		// 手机
		if (vCardEntity.getMobile().size() > 0) {
			for (final String tel : vCardEntity.getMobile()) {
				ContentValues row =new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
				data.add(row);
			}
		}
		// 工作电话
		if (vCardEntity.getWorkTel().size() > 0) {
			for (final String tel : vCardEntity.getWorkTel()) {
				ContentValues row =new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
				data.add(row);
			}
		}
		// 家庭电话
		if (vCardEntity.getHomeTel().size() > 0) {
			for (final String tel : vCardEntity.getHomeTel()) {
				ContentValues row =new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
				row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
				data.add(row);
			}
		}
		// 职称
		if (StringUtils.isNotEmpty(vCardEntity.getTitle())) {
			it.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, vCardEntity.getTitle());
		}
		// 地址
		if (StringUtils.isNotEmpty(vCardEntity.getCompanyaddr())) {
			it.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			it.putExtra(ContactsContract.Intents.Insert.POSTAL, vCardEntity.getCompanyaddr());
		}
		else if(StringUtils.isNotEmpty(vCardEntity.getHomeaddr())){
			it.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
			it.putExtra(ContactsContract.Intents.Insert.POSTAL, vCardEntity.getHomeaddr());
		}

		// The phone-row list is attached even when it is empty.
		it.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
		startActivity(it);
	}

	/**
	 * 系统中已存在联系人
	 */
	public void addSystemHasContact(){
		// Builds the same extras as addSystemContact, but with the insert-or-edit action, which
		// lets the user add the details to an existing contact or create a new one.
		Intent it = new Intent("android.intent.action.INSERT_OR_EDIT", ContactsContract.Contacts.CONTENT_URI);
		// Each setType call replaces the type set before it and clears the intent's data URI, so
		// the intent goes out with only the raw_contact item type and no URI.
		it.setType("vnd.android.cursor.item/person");
		it.setType("vnd.android.cursor.item/contact");
		it.setType("vnd.android.cursor.item/raw_contact");
		// 联系人名
		it.putExtra(ContactsContract.Intents.Insert.NAME, vCardEntity.getUserName());

		ArrayList<ContentValues> data = new ArrayList<ContentValues>();
		// 公司名称
		if (StringUtils.isNotEmpty(vCardEntity.getOrg())) {
			it.putExtra(ContactsContract.Intents.Insert.COMPANY, vCardEntity.getOrg());
		}
		// 邮箱
		if (StringUtils.isNotEmpty(vCardEntity.getEmail())) {
			it.putExtra(ContactsContract.Intents.Insert.EMAIL, vCardEntity.getEmail());
		}
		// 手机
		if (vCardEntity.getMobile().size() > 0) {
			for (final String tel : vCardEntity.getMobile()) {
				ContentValues row =new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
				data.add(row);
			}
		}
		// 工作电话
		if (vCardEntity.getWorkTel().size() > 0) {
			for (final String tel : vCardEntity.getWorkTel()) {
				ContentValues row =new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
				data.add(row);
			}
		}
		// 家庭电话
		if (vCardEntity.getHomeTel().size() > 0) {
			for (final String tel : vCardEntity.getHomeTel()) {
				ContentValues row =new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
				row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
				data.add(row);
			}
		}
		// 职称
		if (StringUtils.isNotEmpty(vCardEntity.getTitle())) {
			it.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, vCardEntity.getTitle());
		}
		// 地址
		if (StringUtils.isNotEmpty(vCardEntity.getCompanyaddr())) {
			it.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			it.putExtra(ContactsContract.Intents.Insert.POSTAL, vCardEntity.getCompanyaddr());
		}
		else if(StringUtils.isNotEmpty(vCardEntity.getHomeaddr())){
			it.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
			it.putExtra(ContactsContract.Intents.Insert.POSTAL, vCardEntity.getHomeaddr());
		}

		it.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
		startActivity(it);
	}


    /**
     * 选择拨打电话号码
     *
     * @param photoNum
     */
    @SuppressLint("NewApi")
	private void showTelPhoneActionSheet(final String photoNum) {
        // Positions map to copy (0), dial (1) and SMS (2). For the SMS choice the number is passed
        // as a one-element recipient array, and the menu is dismissed after any choice.
        final ActionSheet subjectMenuView = new ActionSheet(ScanPersonalInfoActivity.this);
        subjectMenuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		final String[] mobile = { photoNum };
        subjectMenuView.addItems(
                -1,
                new String[] { Utils.getString(R.string.contact_copy), Utils.getString(R.string.contact_phone), Utils.getString(R.string.contact_message) });
        subjectMenuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                if (itemPosition == 0) {
                    // Copies the number as plain text and confirms with a toast.
                    mClipboardManager.setText(photoNum);
                    showToast(R.string.contact_copy_success);
                } else if (itemPosition == 1) {
                    Utils.telPhone(ScanPersonalInfoActivity.this, photoNum);
                } else if(itemPosition == 2){
                	Utils.openSysSmsto(ScanPersonalInfoActivity.this, mobile, null);
                }
                subjectMenuView.dismissMenu();
            }
        });
        subjectMenuView.setCancelableOnTouchMenuOutside(true);
        subjectMenuView.showMenu();
    }
    /**
     * 选择拨邮件
     *
     */
    @SuppressLint("NewApi")
	private void showEmailActionSheet(final String emailNum) {
        // Works like the phone sheet but has two entries. Position 0 copies the address, and
        // position 1 passes it to Utils.openSysEmail as a one-element recipient array.
        final ActionSheet subjectMenuView = new ActionSheet(ScanPersonalInfoActivity.this);
        subjectMenuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		final String[] recivers = { emailNum };
        subjectMenuView.addItems(
                -1,
                new String[] { Utils.getString(R.string.contact_copy), Utils.getString(R.string.contact_email) });
        subjectMenuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                if (itemPosition == 0) {
                    mClipboardManager.setText(emailNum);
                    showToast(R.string.contact_copy_success);
                } else if (itemPosition == 1) {
                    Utils.openSysEmail(ScanPersonalInfoActivity.this, recivers);
                }
                // Dismissed after either choice. Otherwise the sheet closes only through its
                // cancel button or a tap outside it.
                subjectMenuView.dismissMenu();
            }
        });
        subjectMenuView.setCancelableOnTouchMenuOutside(true);
        subjectMenuView.showMenu();
    }
}
