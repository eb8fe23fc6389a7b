/*
 * A security settings screen with switches for the gesture lock, fingerprint lock and offline
 * login, plus rows for changing the password, the bound phone, unbinding the device and reloading
 * the device policy. The switch states are stored in SharedPreferencesHelper under
 * "isOpenHandLock" and "isOpenFingerprintLock", and the offline-login state is stored as a string
 * preference. Turning a lock on opens a separate activity, and only its result in onActivityResult
 * sets the stored flag. onCreate wires listeners on views that findAllButton must already have
 * looked up. Unbinding runs as a chain of handler messages: send the request, take the response,
 * wipe data on a worker thread, then return to login.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.syncml.pim.vcard.ScreenRecordEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mobiark.mdm.CallBackListener;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.HandsetUnbindingEvent;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.net.rsp.more.HandsetUnbindingRsp;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.PhoneValidateActivity;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.ProgressDialogWithBackEvent;
import com.welmerex.mobileark.watchdog.service.LockService;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.PushManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.EventBusMap;
import com.welmerex.util.Utils;
import com.orhanobut.hawk.Hawk;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class SecuritySettingActivity extends BaseActivity {
    /**
     * Handler message codes for the unbind chain: UNBIND sends the request, CLEAR wipes local
     * data, and GOLOGIN ends at the login screen.
     */
    private static final int GOLOGIN_MSGNO=2;
    private static final int UNBIND_MSGNO=1;
    protected static final String TAG = null;
    private static final int CLEAR_MSGNO = 3;
    private View deviceunbind_layout; // 终端解绑
    private View reloadconfig_layout; //重新加载配置
    private View pwdmodify_layout; 
    private View hand_pw_setting_layout; //手势密码
    private ToggleButton open_hand_pw;
    private LinearLayout modify_hand_pw_setting_layout;
	private Intent intentService;
	private SharedPreferencesHelper sph = null;
	/**
	 * Request code for the system device-admin activation screen started from the reload-config
	 * row.
	 */
	private  final static int RESAULT_ENABLE = 4;
	/**
	 * Request code shared by the gesture-lock and fingerprint-lock activities; onActivityResult
	 * tells them apart by their extras.
	 */
	public final static int RESAULT_PWDSET = 5;
	/**
	 * Counts resumes so that onResume skips the fingerprint re-check the first time and rebuilds
	 * the identifier on every later resume.
	 */
	private int first = 0;
	private LinearLayout fingerprint_pw_setting_layout;
	private ToggleButton open_fingerprint_pw;
	private FingerprintIdentify mFingerprintIdentify;
	private boolean isshowfingerprintdialog = false;
	private LinearLayout ll_security_setting_offlinelogin;
	private ToggleButton open_offlinelogin;
	public final static String ARK_OFFLINELOGIN = "ark_offlinelogin";
	private LinearLayout mLlPhone;
	private TextView mTvNum;
	private TextView mTvModify;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
		// Holds the stored lock flags that every listener here reads and writes.
		sph = SharedPreferencesHelper
				.getInstance(getApplicationContext());
		// Identifies LockService so it can be stopped when the gesture lock is switched off on a
		// device that is not managed.
		intentService = new Intent(SecuritySettingActivity.this,
				LockService.class);
		intentService
				.setAction("com.welmerex.mobileark.watchdog.service.FIRST_SERVICE");
		
        setTitle(Utils.getString(R.string.more_security_setting));
		// When an identifier exists but no fingerprint is enrolled, the stored fingerprint flag is
		// cleared so the switch below loads as off.
		if((mFingerprintIdentify!=null)&&(!mFingerprintIdentify.isRegisteredFingerprint())){
			open_fingerprint_pw.setChecked(false);
			sph.putBoolean("isOpenFingerprintLock", false);
			sph = SharedPreferencesHelper
					.getInstance(getApplicationContext());
		}

		// With an optional password the user may toggle the gesture lock. With a forced one, any
		// attempt to uncheck is reverted at once.
		if (!GlobalSet.ISPWDFORCED) {
			open_hand_pw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checking the switch does not store the flag. The setup screen's result in
					// onActivityResult decides it, and nothing happens if the flag is already
					// true.
					if (open_hand_pw.isChecked()){
						if (!sph.getBoolean("isOpenHandLock", false)) {
							Intent it = new Intent(SecuritySettingActivity.this,
									WatchDogMySelfActivity.class);
							it.putExtra("openHandLock", true);
							startActivityForResult(it, RESAULT_PWDSET);
						}
						}
					// Switching off takes effect at once. LockService keeps running while the
					// device is managed, and offline login is hidden because it depends on the
					// gesture lock.
					if (!open_hand_pw.isChecked()) {//进入设置给前手势开关置为false
						sph.putBoolean("isOpenHandLock", false);
						if (!MAEngineManager.getInstance().getMdmAgent().isDeviceManaged()) {
							stopService(intentService);
						}
						modify_hand_pw_setting_layout.setVisibility(View.GONE);
						showOfflineLogin(false);
					}
				}
			});
		}else{
			open_hand_pw
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean isChecked) {
					if (!isChecked) {
						// Re-checking the switch fires this listener again with isChecked true,
						// which does nothing, so the switch cannot stay off.
						open_hand_pw.setChecked(true);
						showOfflineLogin(true);
							 }
				}
				});
				}
		// Sets the switch, the modify row and the offline-login row from the stored flag. This
		// runs after the listeners are attached, and the forced-mode listener ignores a true
		// value.
		if(sph.getBoolean("isOpenHandLock", false)){
			open_hand_pw.setChecked(true);
			modify_hand_pw_setting_layout.setVisibility(View.VISIBLE);
			showOfflineLogin(true);
		}else{
			open_hand_pw.setChecked(false);
			modify_hand_pw_setting_layout.setVisibility(View.GONE);
			showOfflineLogin(false);
		}
		
		if(sph.getBoolean("isOpenFingerprintLock", false)){
			open_fingerprint_pw.setChecked(true);			
		}else{
			open_fingerprint_pw.setChecked(false);		
		}
		open_fingerprint_pw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg) {
				// Covers only turning the lock on while it is not yet stored. Every other click,
				// including unchecking, goes to the confirmation dialog below.
				if (open_fingerprint_pw.isChecked() && !sph.getBoolean("isOpenFingerprintLock", false)) {
						if(mFingerprintIdentify.isRegisteredFingerprint()){
						Intent it = new Intent(SecuritySettingActivity.this,
								FingerprintCheckActivity.class);
						it.putExtra("OpenFingerprintLock", true);
						startActivityForResult(it, RESAULT_PWDSET);
						// The switch goes back to off until FingerprintCheckActivity reports
						// success through onActivityResult.
						open_fingerprint_pw.setChecked(false);
						}else{
							mFingerprintIdentify.cancelIdentify();
							// The identifier is rebuilt before checking enrollment again, so
							// fingerprints added since it was created are seen. If none are found,
							// the user gets a toast.
							mFingerprintIdentify = new FingerprintIdentify(getApplicationContext(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
			                    @Override
			                    public void onCatchException(Throwable exception) {
			                    }
			                });
							if(!mFingerprintIdentify.isRegisteredFingerprint()){
								Toast.makeText(SecuritySettingActivity.this, getString(R.string.mobark_draw_fingerprint_nofingerprints),
										Toast.LENGTH_LONG).show();	
								
							}
							open_fingerprint_pw.setChecked(false);
						
						}}else{
					
					
					// Confirms turning the fingerprint lock off. The negative button, labelled
					// with the delete-OK text, clears the flag, and the positive, cancel-labelled
					// button keeps the lock on.
					CustomDialog dialog = new CustomDialog.Builder(
							SecuritySettingActivity.this).setIconVisible(false)
							.setTitle(R.string.app_update_tip)
							.setMessageTxtGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL)
							.setMessage(R.string.mobark_draw_fingerprint_closesfingerprints)
							.setNegativeButton(R.string.work_circle_dialog_delete_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											open_fingerprint_pw.setChecked(false);
											sph.putBoolean("isOpenFingerprintLock", false);
											isshowfingerprintdialog = false;
										}
									})
							.setPositiveButton(R.string.work_circle_dialog_delete_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											open_fingerprint_pw.setChecked(true);
											isshowfingerprintdialog = false;
										}
									}).create();

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							
							// The flag is still true only if the dialog closed without either
							// button, and then the switch returns to on because the stored flag
							// was left unchanged.
							if(isshowfingerprintdialog){
								open_fingerprint_pw.setChecked(true);
								isshowfingerprintdialog = false;
							}

						}
					});
					dialog.show();
					// Set after show() so that onDismiss can tell a button-less close from one
					// handled by the buttons, which reset it to false.
					isshowfingerprintdialog = true;
			
			}
			}
		});
		open_offlinelogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Stored as the strings "true" or "false". onResume reads it back with "true" as
                // the default when nothing is saved.
                if(isChecked){
                    ActivityUtil.savePreference(getBaseContext(),ARK_OFFLINELOGIN,"true");
                }else{
                    ActivityUtil.savePreference(getBaseContext(),ARK_OFFLINELOGIN,"false");
                }
            }
        });
    }


	@Override
	protected void onResume() {
		super.onResume();
		if(StringUtils.isNotEmpty(GlobalSet.BINDPHONE)){
			mLlPhone.setVisibility(View.VISIBLE);
			// Masks the middle digits of the bound number, keeping the first three and everything
			// from index 7. For example, "13812345678" becomes "138****5678".
			mTvNum.setText(GlobalSet.BINDPHONE.substring(0,3)+"****"+GlobalSet.BINDPHONE.substring(7));
			// The modify link is shown only when the server setting equals "1".
			if("1".equals(GlobalSet.isAllowModifyBindPhone)){
				mTvModify.setVisibility(View.VISIBLE);
			}else{
				mTvModify.setVisibility(View.GONE);
			}

		}else{
			mLlPhone.setVisibility(View.GONE);
		}


        if("true".equals(ActivityUtil.getPreference(getBaseContext(),ARK_OFFLINELOGIN,"true"))){
            open_offlinelogin.setChecked(true);
        }else{
            open_offlinelogin.setChecked(false);
        }
			// From the second resume onward, such as after returning from the system fingerprint
			// settings, a fresh identifier re-checks enrollment and turns the lock off if no
			// fingerprints remain.
			if(first>0)
			{
				if (mFingerprintIdentify != null) {
					mFingerprintIdentify.cancelIdentify();
				}
				mFingerprintIdentify = new FingerprintIdentify(getApplicationContext(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
					@Override
					public void onCatchException(Throwable exception) {
					}
				});
				if(!mFingerprintIdentify.isRegisteredFingerprint()){
					open_fingerprint_pw.setChecked(false);
					sph.putBoolean("isOpenFingerprintLock", false);
				}
			}else{
				first =1;
			}
		}

    @Override
    public void initLayout() {
    	setContentView(R.layout.mobark_activity_securitysetting);
    }

    @Override
    public void findAllButton() { 
    	super.findAllButton();
    	showLeftBtnLayout();
    	deviceunbind_layout = findViewById(R.id.deviceunbind_layout);
    	reloadconfig_layout = findViewById(R.id.reloadconfig_layout);
    	pwdmodify_layout = findViewById(R.id.pwdmodify_layout);
    	hand_pw_setting_layout = findViewById(R.id.hand_pw_setting_layout);
    	open_hand_pw = (ToggleButton) findViewById(R.id.open_hand_pw);
    	modify_hand_pw_setting_layout = (LinearLayout) findViewById(R.id.modify_hand_pw_setting_lay);
    	fingerprint_pw_setting_layout=(LinearLayout) findViewById(R.id.fingerprint_pw_setting_layout);
		open_fingerprint_pw = (ToggleButton) findViewById(R.id.open_fingerprint_pw);
		mLlPhone = (LinearLayout) findViewById(R.id.ll_security_setting_phone);
		mTvNum = (TextView) findViewById(R.id.tv_security_setting_phone_num);
		mTvModify = (TextView) findViewById(R.id.tv_security_setting_phone_modify);

		ll_security_setting_offlinelogin = (LinearLayout) findViewById(R.id.ll_security_setting_offlinelogin);
        open_offlinelogin = (ToggleButton) findViewById(R.id.open_offlinelogin);
    	// The password row is shown only when the global permission flag is set, and policy flags
    	// can hide the reload and unbind rows. A null policy leaves both rows visible.
    	if(GlobalSet.HAVE_MODIFYPWD_PERMISSION){
    		pwdmodify_layout.setVisibility(View.VISIBLE);
    	}else{
    		pwdmodify_layout.setVisibility(View.GONE);
    	}
    	
    	Policy policy = GlobalSet.policy;
    	
    	if(null!=policy&&policy.isNoNeedMdmManager()){    		
    		reloadconfig_layout.setVisibility(View.GONE);
    	}    	
    	if (null!=policy&&"1".equals(policy.unbindflag)) {
    		deviceunbind_layout.setVisibility(View.GONE);
		}
		// The fingerprint row appears only on API 23 or later, on a non-pad device with
		// fingerprint hardware enabled. On other devices mFingerprintIdentify stays null, which
		// the null checks in onCreate, onResume and onDestroy rely on.
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M&&!ActivityUtil.isPad(this)) {
			mFingerprintIdentify = new FingerprintIdentify(getApplicationContext(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
				@Override
				public void onCatchException(Throwable exception) {
				}
			});
			if(!mFingerprintIdentify.isHardwareEnable()){
			fingerprint_pw_setting_layout.setVisibility(View.GONE);
			}
		} else {
			fingerprint_pw_setting_layout.setVisibility(View.GONE);
		}

    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        deviceunbind_layout.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View arg0) {
                showUnbindActionSheet();
            }
        });
        
        reloadconfig_layout.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	// On a managed device the row offers a policy reload. Otherwise it asks the system
            	// to make MDMAdminReceiver a device admin, and the outcome comes back as
            	// RESAULT_ENABLE.
            	boolean isDeviceManaged = MAEngineManager.getInstance().getMdmAgent().isDeviceManaged();
				if (isDeviceManaged) {
					showReloadConfigActionSheet();
				} else {
					Intent intent = new Intent(
							DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
							new ComponentName(SecuritySettingActivity.this,
									MDMAdminReceiver.class));
					startActivityForResult(intent, RESAULT_ENABLE);
				}

            }
        });
        
        pwdmodify_layout.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View arg0) {
                Intent it = new Intent(SecuritySettingActivity.this,
                        PwdModifyActivity.class);
                startActivity(it); 
            }
        });
        
        modify_hand_pw_setting_layout.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View arg0) {
                Intent it = new Intent(SecuritySettingActivity.this,
						WatchDogMySelfActivity.class);
				it.putExtra("modifyHandPw", true);
                SecuritySettingActivity.this.startActivity(it); 
            }
        });
		mTvModify.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				PhoneValidateActivity.actionStart(SecuritySettingActivity.this, Utils.getString(R.string.more_phone_bind_title3),"phone_modify");
			}
		});
    }
    
    /**
     * Confirms unbinding. Choosing item 0 posts the event, starts the UNBIND_MSGNO chain and
     * resets the first-run flags so login starts fresh.
     */
    private void showUnbindActionSheet() {
    	final ActionSheet menuView = new ActionSheet(this);
        menuView.setTitle(Utils.getString(R.string.more_unbind_tip));
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_unbind_cancel));
        menuView.addItems(new String[]{
                Utils.getString(R.string.more_unbind_ok)});
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener () {
            @Override
            public void onItemClick(int itemPosition) {
            	if(itemPosition==0)
            	{
            		// Posts the event on EventBusMap entry 1 before the unbind request is queued.
            		ScreenRecordEvent eventCampInfo = new ScreenRecordEvent(1, 0);
                    EventBusMap.get(1).post(eventCampInfo);
            		getmHandler().sendEmptyMessage(UNBIND_MSGNO);
            		menuView.dismissMenu();

            		//【解绑手机】后，需要在解绑设备后，清除app中保存的数据，清除数据后，返回到登陆页面时，不显示滚动的廣告页.
					Hawk.put("SP_AGREE_PROTOCOL", false);
					GlobalConfig.ResumeFirstTime = 1;
					GlobalConfig.HandWaveStart = false;
                	GlobalConfig.AlreadyActivate = false;
					GlobalConfig.AdvertisementShow = false;
            	}
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }
    
    /**
     * Confirms a device policy reload through the MDM agent. The callback shows a toast for result
     * "0" (success) or "1" (failure), and does nothing for an empty or any other code.
     */
    private void showReloadConfigActionSheet() {
    	final ActionSheet menuView = new ActionSheet(this);
        menuView.setTitle(Utils.getString(R.string.more_reload_tip));
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_reload_cancel));
        menuView.addItems(new String[]{
                Utils.getString(R.string.more_reload_ok)});

        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener () {
            @Override
            public void onItemClick(int itemPosition) {
            	if(itemPosition==0)
            	{
					MAEngineManager.getInstance().getMdmAgent().updateDevicePolicy(new CallBackListener() {
						@Override
						public void doAction() {
						}
						@Override
						public void resultCode(String resultCode) {
							if (StringUtils.isNotEmpty(resultCode)) {
								if ("0".equals(resultCode)) {
									showToast(Utils.getString(R.string.more_reload_success));
								} else if ("1".equals(resultCode)) {
									showToast(Utils.getString(R.string.more_reload_fail));
								}

							}

						}
					});
            		// The sheet closes right after the request is started, without waiting for the
            		// callback.
            		menuView.dismissMenu();
            	}
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }
    
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void initHandler(Message msg) {
        // Drives the unbind sequence. UNBIND_MSGNO sends the request, 1021 carries the
        // HandsetUnbindingRsp, and CLEAR_MSGNO wipes data and queues GOLOGIN_MSGNO, which hides
        // the progress bar and logs in again.
        switch (msg.what) {
        case UNBIND_MSGNO:
        {
        	// The progress dialog's back listener is empty, so pressing back while the request
        	// runs does nothing here.
        	showProgressBarWithCallBack(new ProgressDialogWithBackEvent.OnBackPressedListener(){
        		
				public void onBackPressed() {
				}
        });
			HandsetUnbindingEvent req = new HandsetUnbindingEvent();
			HandsetUnbindingRsp unbindrsp = new HandsetUnbindingRsp();
			sendHttpMsg(req, unbindrsp);
            break;
        }
        case GOLOGIN_MSGNO:
        {
        	hideProgressBar();
			Utils.doRelogin(SecuritySettingActivity.this);
            break;
        }
        case CLEAR_MSGNO:{
			// The wipe runs off the main thread. GOLOGIN_MSGNO is queued only after every clearing
			// step, so the relogin sees reset data.
			ThreadManager.executeOnSubThread(new Runnable() {
				@Override
				public void run() {
					Utils.clearPersonData(SecuritySettingActivity.this);
					Utils.deleteGestruePwd(SecuritySettingActivity.this);
					// initData runs both before and after clearAllData, so global state is
					// reinitialised again once the storage is deleted.
					Utils.initData(SecuritySettingActivity.this);
					MdmAgent instance=MAEngineManager.getInstance().getMdmAgent();
					instance.unbindDevice(SecuritySettingActivity.this);
					SharedPreferencesHelper
							.getInstance(SecuritySettingActivity.this).putBoolean("isloginshow", true);
					AppManager.clearAppsSortState(Global.getInstance().getContext());
					ExmobiUtil.clearExmobiApps(Global.getInstance().getContext());
					SelfEmojiManager.clearEmoji();
					clearAllData(SecuritySettingActivity.this);
					Utils.initData(SecuritySettingActivity.this);
					getmHandler().sendEmptyMessage(GOLOGIN_MSGNO);
				}
			});
			// The push service is stopped on the main thread right after the wipe is scheduled,
			// without waiting for it to finish.
			PushManager.getPushInstance().stopPushService(SecuritySettingActivity.this);

			break;
		}
		case 1021:
        {
			// Only a HandsetUnbindingRsp is handled. A failure hides the progress bar and shows
			// the server's message, and a success moves on to the data wipe.
			if (msg.obj instanceof HandsetUnbindingRsp) {
				HandsetUnbindingRsp rsp = (HandsetUnbindingRsp) msg.obj;
				if(!rsp.isOK()){
					hideProgressBar();
					showToast(rsp.getResultmessage());
				}else{
					getmHandler().sendEmptyMessage(CLEAR_MSGNO);

				}
					
			}
            break;
        }

        default:
            break;
        }
    }
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void clearAllData(Activity context) {
		if (Environment.getExternalStorageState().equals("mounted")) {
			deleteDir(new File(Utils.getSdCardPath()));
			deleteDir(context.getExternalCacheDir());
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.clearApplicationUserData();
	}
	
	/**
	 * Deletes depth-first, emptying each directory before removing it, and stops at the first
	 * child that fails. For a tree a/b/c.txt it deletes c.txt, then b, then a. A null argument
	 * counts as success, and a plain file is just deleted.
	 */
	private static boolean deleteDir(File dir) {
		if(dir!=null&&dir.isDirectory()) {
		    String[] children = dir.list();
		    if(children!=null) {
		    	int size = children.length;
		        for(int i=0;i<size;i++) {
		            boolean success = deleteDir(new File(dir, children[i]));
		            if(!success) {
		                return false;
		            }
		        }
		    }
		}
		return (dir==null)?true:dir.delete();
	}
    

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful device-admin activation reports the current managed state to the MDM agent.
		if (requestCode == RESAULT_ENABLE) {

			if (resultCode == RESULT_OK) {
				MdmAgent instance=MAEngineManager.getInstance().getMdmAgent();
				instance.ReportmdmControl(instance.isDeviceManaged());
			}
		}else if(requestCode == RESAULT_PWDSET){
			
			if (resultCode == RESULT_OK) {
				
				// The extras tell the two features apart. HASPWDSET means gesture setup succeeded,
				// and OpenFingerprintLock or CancelFingerprintLock with FINGERPRINTLOCKSET come
				// from the fingerprint screen.
				if (data.getBooleanExtra("HASPWDSET", false)) {
					modify_hand_pw_setting_layout.setVisibility(View.VISIBLE);
					showOfflineLogin(true);
					open_hand_pw.setChecked(true);
					sph.putBoolean("isOpenHandLock", true);
					Runnable run = new Runnable() {
						@Override
						public void run() {
							SharedPreferencesHelper
									.getInstance(getApplicationContext());
						}
					};
					getmHandler().postDelayed(run, 4000);
				}else if(data.getBooleanExtra("OpenFingerprintLock", false)){
					if (data.getBooleanExtra("FINGERPRINTLOCKSET", false)) {
						open_fingerprint_pw.setChecked(true);
						sph.putBoolean("isOpenFingerprintLock", true);
					}
					
				}else if(data.getBooleanExtra("CancelFingerprintLock", false)
						&& data.getBooleanExtra("FINGERPRINTLOCKSET", false)){
					open_fingerprint_pw.setChecked(false);
					sph.putBoolean("isOpenFingerprintLock", false);
					
				} else {
					modify_hand_pw_setting_layout.setVisibility(View.GONE);
					showOfflineLogin(false);
					sph.putBoolean("isOpenHandLock", false);
					open_hand_pw.setChecked(false);
				}
				}
				
		}
			
	}
	/**
	 * Offline login is shown only when the gesture lock is on and the policy's offlinelogin is
	 * "1". INVISIBLE rather than GONE keeps the row's space in the layout.
	 */
	public void showOfflineLogin(boolean isOpen){
	    if (isOpen){
			Policy policy = GlobalSet.policy;
			if (null != policy && "1".equals(policy.offlinelogin)) {
				ll_security_setting_offlinelogin.setVisibility(View.VISIBLE);
			}else {
				ll_security_setting_offlinelogin.setVisibility(View.INVISIBLE);
			}
		}else {
			ll_security_setting_offlinelogin.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any fingerprint listening still active when the screen closes.
		if (mFingerprintIdentify != null) {
			mFingerprintIdentify.cancelIdentify();
		}
	}
}
