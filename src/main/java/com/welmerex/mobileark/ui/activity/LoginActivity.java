/*
 * Drives the sign-in screen: it binds the form, checks the entries, and hands the trimmed account
 * and password to LoginManager.doLogin, either directly or after a VPN step. A login click runs
 * isValid, which stores usernameText and passwordText, then the agreement check, then either
 * doLogin or a worker thread that queries VPN status and posts a what code that initHandler
 * switches on. Messages that SangforVpn posts to svnHandler carry the chain on through doVpnLogin,
 * doLogin or the SMS countdown. A custom password keyboard, the system keyboard and onSizeChange
 * share isShowKeyboard and the saved taskbar_text margins to lift the form above whichever
 * keyboard is open.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.Logger.HttpLogUtil;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.pad.CommonFragmentActivity;
import com.welmerex.mobileark.pad.PhoneBindPadActivity;
import com.welmerex.mobileark.service.LoginManager;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.app.WsActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mobileark.ui.widget.InputMethodRelativeLayout;
import com.welmerex.mobileark.ui.widget.SimpleGesture;
import com.welmerex.mobileark.vpn.SangforVpn;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.KeyboardUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.welmerex.voiceassistant.VoiceAssistantData;
import com.orhanobut.hawk.Hawk;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;

/** 登录 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, InputMethodRelativeLayout.OnSizeChangedListenner {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * These are the what codes for results posted through getmHandler(). initHandler switches on
     * the same values, so a new code must be added both where the message is sent and in that
     * switch.
     */
    private static final int VPN_STATUS = 4;
    private static final int VPN_DOUBLEAUTH_ON_TICK = 8;
    private static final int VPN_DOUBLEAUTH_ON_FINISH = 9;
    private static final int VPN_STATUS_DOUBLEAUTH_LOGIN = 17;
    private static final int VPN_STATUSGETSMS = 16;
   
    public static boolean vpnHasPhoneMsg = false; // VPN 动态密码登录使用控件标识
    private LoginManager loginManager;
    /**
     * This height is static, so a value measured by getSaveKeyBoardHight outlives this instance.
     * Zero means not yet measured, and this class only fills the value while it is still zero.
     */
    public static int saveKeyBoardScreenHight = 0; // 记录的可见区域高度
    /**
     * A second slot, used only on HD phones in landscape and filled the same way as the portrait
     * value.
     */
    public static int saveKeyBoardScreenHightpad = 0;
    private InputMethodRelativeLayout layout;
    private View tv_specification;
    private View ll_specification;
    // 业务数据字段
    private Button mLoginBtn = null; // 登录按钮
    private TextView mMessageLogin = null; // 短信登录
    private TextView mForgetPassword = null; // 忘记密码
    private CheckBox mRememberPassword; // 记住密码复选框
    private CheckBox mAgreeAgreement; // 同意协议复选框
    private Button mOfflineLogin;// 离线登录

    private View toset_imgview;
    private ImageView topimg_view;
    /**
     * Counts taps on the top image. The tenth tap reveals the hidden settings entry and sets the
     * count back to zero.
     */
    private int count = 0;

    public Handler svnHandler;
    /**
     * Written by the lookup thread in initSslVpn and read on the calling thread only after join,
     * which makes that write visible there.
     */
    private InetAddress m_iAddr = null;
    /**
     * Trimmed form values, captured by each isValid call. doLogin sends whatever these held at the
     * last validation, so they start empty and change only when isValid runs again.
     */
    private String usernameText = "";
    private String passwordText = "";
    private EditText password; // edittext 用户密码
    private EditText username; // edittext 用户名
    
    private ScrollView scrollContainer;
    private GestureDetector detector;
    private LinearLayout taskbar_text; // 需要动态设置的输入框头部父控件
    private ToggleButton img_pwdsee_btn; // 是否可以查看密码按钮
    private RelativeLayout rl_vpn_sms; // 允许动态密码时显示
    private RelativeLayout rl_login_pwd; // 允许动态密码时，动态获取背景资源
    private EditText vpnsms_input_smscode; // 动态密码输入框

    private ImageView img_clearcode_btn; // 动态密码输入框删除按钮
    /**
     * Set when the form is already shifted and the user switches between the custom password
     * keyboard and the system one. onSizeChange then skips one margin restore and clears the flag,
     * so the form does not drop back down in the middle of the switch.
     */
    private boolean isShowKeyboard = false; // 是否弹出软键盘
    /**
     * The margins of taskbar_text before any keyboard appears, saved in onCreate. onSizeChange
     * restores them, and the keyboard helpers compare against them to tell whether the form is
     * currently shifted.
     */
    private int oriMarginTop;// 输入区域原始边距
    private int oriMarginBottom;
  
    private RelativeLayout scrollInsideRl; // 滚动区域内容布局，高度为屏幕高度减去状态栏高度
    private TextView vpnsms_get_PassWord; // 获取二次认证码
    /**
     * Only one custom keyboard popup is tracked here. showSaveKeyboard replaces it only when it is
     * not showing, and hideKeyboard and onDestroy dismiss it.
     */
    private KeyboardUtil mKeyboardUtil; // 自定义密码键盘
    private boolean mActivityResult = false; // 是否收到过页面返回结果
    /**
     * Kept so that a new countdown can cancel the running one and onDestroy can stop it.
     */
    private CountDownTimer mSmsCountDownTimer; // 短信认证码倒计时

    /**
     * Runs when an existing instance is brought back with a new intent. The stored password is
     * wiped, push flags are carried onto the current intent, the caches are emptied and the VPN
     * handler is rebuilt, mirroring the setup done in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	
    	if(ActivityManager.getScreenManager().currentActivity()!=null){
    		ArkSysLogUtil.getInstance().getLogger().d(TAG+" onNewIntent current is "+ActivityManager.getScreenManager().currentActivity().getClass().getSimpleName());
    	}
    
        super.onNewIntent(intent);
        this.setIntent(intent);
		ArkSysLogUtil.getInstance().getLogger().d(TAG+" onNewIntent");
		Global.getInstance().getPersonInfo().setPassword("");
        if(intent != null){
        	// Only the first set flag in this order is carried. A channel notice list also carries
        	// channelcode. An install-app push is carried only when its data extra is present.
        	if(intent.getBooleanExtra("mobileark_pushlist", false) == true){
        		getIntent().putExtra("mobileark_pushlist", true);
        	}else if(intent.getBooleanExtra("mobileark_pusheventlist", false)){
        		getIntent().putExtra("mobileark_pusheventlist", true);
    		}else if(intent.getBooleanExtra("mobileark_pushnoticelist", false)){
    			getIntent().putExtra("mobileark_pushnoticelist", true);
    		}else if(intent.getBooleanExtra("mobileark_channelnoticelist", false) == true){
    			getIntent().putExtra("mobileark_channelnoticelist", true);
    			getIntent().putExtra("channelcode", getIntent().getStringExtra("channelcode"));
    		}else if(intent.getBooleanExtra("mobileark_pushinstallapp", false)){
    			Object data = intent.getSerializableExtra("data");
    			if(data != null){
    				getIntent().putExtra("mobileark_pushinstallapp", true);
    				getIntent().putExtra("data", (Serializable) data);
    			}
    		}
        }
        cleaninit();
        initVpn();
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // thumbnail while credentials are on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	if(ActivityManager.getScreenManager().currentActivity()!=null){
    		ArkSysLogUtil.getInstance().getLogger().d(TAG+" Create current is "+ActivityManager.getScreenManager().currentActivity().getClass().getSimpleName());
    	}
    	
        super.onCreate(savedInstanceState);
        CircleUtils.StatusBarLightModeWhiteBg(this);
        ArkSysLogUtil.getInstance().getLogger().d(TAG+" Create");
        loginManager = LoginManager.getInstance(LoginActivity.this);
        Global.getInstance().getPersonInfo().setPassword("");
        
        hideProgressBar();
        setSwipeBackEnable(false);
        
        // taskbar_text must already be bound by findAllButton at this point. Its untouched margins
        // are kept so that onSizeChange and the keyboard helpers can restore them and compare
        // against them.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)taskbar_text.getLayoutParams();
        oriMarginTop = layoutParams.topMargin;
        oriMarginBottom = layoutParams.bottomMargin;
        inBackground();
        cleaninit();
        initVpn();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        
       	// The settings entry starts hidden when server settings are not meant to be shown. Ten
       	// taps on the top image can still reveal it.
       	if(!AppConstant.isServerSettingDispaly(getApplicationContext())){
       		toset_imgview.setVisibility(View.GONE);
       	}
       	
       	//学习模式协议
        if(!Hawk.get("SP_AGREE_PROTOCOL", false)) {
        	mAgreeAgreement.setChecked(false);
    		if(getString(R.string.is_show_specification).equals("true")){
    			openProtocol();
    		}
		} else {
			mAgreeAgreement.setChecked(true);
		}

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible, the session id is cleared and instant messaging is
        // logged out, so coming back here ends the previous session.
        GlobalSet.SESSIONID = "";
        HttpLogUtil.getInstance().getLogger().d(TAG+" set SESSIONID null");
        ImCoreHelperManger.getInstance().imLogout();
    }

    @Override
    protected void startWakeUp() {
        // Stops the wake-up service looked up by class name. If that class cannot be loaded,
        // Class.forName throws, the error is printed, and the assistant flag is still cleared.
        Intent intent = null;
        try {
            intent = new Intent(LoginActivity.this, Class.forName("voiceassistant.WakeUpService"));
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VoiceAssistantData.setAL(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshView runs on every resume, so control visibility follows the current
        // configuration each time the screen returns.
        refreshView();
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        // Without remember-password, both the stored password and the field are emptied on every
        // resume, so a password typed before leaving the screen is not kept.
        if(!personInfo.isRememberPwd()){
        	personInfo.setPassword("");
            password.setText("");
        }
        hideProgressBar();
    }

    /** loadComponents 初始化组件 */
    @Override
    public void findAllButton() {
        super.findAllButton();

        layout = (InputMethodRelativeLayout) findViewById(R.id.loginpage);
        scrollContainer = (ScrollView) findViewById(R.id.scrollContainer);
        taskbar_text = (LinearLayout) findViewById(R.id.taskbar_text);
        mLoginBtn = (Button) findViewById(R.id.ex_emp_ok);
        mMessageLogin = (TextView) findViewById(R.id.tv_message_login);
        mForgetPassword = (TextView) findViewById(R.id.tv_forget_pw);
        toset_imgview = findViewById(R.id.toset_imgview);
        topimg_view = (ImageView) findViewById(R.id.topimg_view);
        mRememberPassword = (CheckBox) findViewById(R.id.cb_remember_pw);
        mAgreeAgreement = (CheckBox) findViewById(R.id.cb_agreee);
        password = (EditText) findViewById(R.id.PassWord);
        username = (EditText) findViewById(R.id.LoginID);
        img_pwdsee_btn = (ToggleButton) findViewById(R.id.img_pwdsee_btn);
        // 离线登录
        mOfflineLogin = (Button)findViewById(R.id.tv_message_offlinelogin);

        // 动态密码登录控件
        rl_vpn_sms = (RelativeLayout) findViewById(R.id.rl_vpn_sms);
        rl_login_pwd = (RelativeLayout) findViewById(R.id.rl_login_pwd);
        vpnsms_input_smscode = (EditText) findViewById(R.id.vpnsms_input_smscode);
        img_clearcode_btn = (ImageView) findViewById(R.id.img_clearcode_btn);
        vpnsms_get_PassWord = (TextView) findViewById(R.id.vpnsms_get_PassWord);
        scrollInsideRl = (RelativeLayout) findViewById(R.id.scroll_inside_rl);
        
        tv_specification=findViewById(R.id.tv_specification);
        ll_specification=findViewById(R.id.ll_specification);
        
        // 适配平板，按屏幕方向设置登录界面的背景图
        if (ActivityUtil.isPhoneHD(LoginActivity.this)) {
            Configuration config = getResources().getConfiguration();
            // 获取屏幕方向
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layout.setBackgroundResource(R.drawable.pad_login_bg);
            } else {
                layout.setBackgroundResource(R.drawable.mobark_login_bg);
            }
        }
        // 添加监听器
        mLoginBtn.setOnClickListener(this);
        mMessageLogin.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        toset_imgview.setOnClickListener(this);
        topimg_view.setOnClickListener(this);

        mOfflineLogin.setOnClickListener(this);
        img_clearcode_btn.setOnClickListener(this);
        vpnsms_get_PassWord.setOnClickListener(this);
        
        // This runs before the remember-password listener is attached, so the setChecked inside
        // initUserName does not call Utils.saveRememberPwdInfo.
        initUserName();

        // 记住密码
        mRememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.saveRememberPwdInfo(isChecked);
            }
        });

        // 点击密码输入框，显示自定义密码键盘
        password.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showSaveKeyboard();
                }
                return true;
            }

        });

        // 点击用户名输入框，关闭自定义密码键盘并显示系统键盘
        username.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showSystemKeyboard(username);
                }
                return false;
            }
        });

        // 用户名输入完成按回车，切换到密码键盘
        username.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    showSaveKeyboard();
                }
                return false;
            }
        });

        // vpn动态密码输入框点击，显示系统键盘
        vpnsms_input_smscode.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showSystemKeyboard(vpnsms_input_smscode);
                }
                return false;
            }
        });

        // 密码输入框以及触发键盘按钮
        password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ViewUtil.hideKeyboard(password);
                KeyboardUtil keyboardUtil = new KeyboardUtil(LoginActivity.this, password);
                keyboardUtil.showKeyboard(layout,"","");
                if (img_pwdsee_btn.isChecked()) {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // 动态密码输入框删除按钮切换显示以及隐藏
        vpnsms_input_smscode.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // INVISIBLE keeps the clear button's space, so the code field does not resize when the
            // first character is typed or the last one is deleted.
            @Override
            public void afterTextChanged(Editable s) {
                String smsCode = vpnsms_input_smscode.getText().toString();
                if (smsCode.length() > 0) {
                    img_clearcode_btn.setVisibility(View.VISIBLE);
                } else {
                    img_clearcode_btn.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 点击空白区域隐藏键盘
        detector = new GestureDetector(new SimpleGesture() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                hideKeyboard();
                return super.onSingleTapUp(e);
            }

        });

        scrollContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
        
        // 学习模式协议
        mAgreeAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Hawk.put("SP_AGREE_PROTOCOL", true);
				}else{
					Hawk.put("SP_AGREE_PROTOCOL", false);
				}
			}
        });
        tv_specification.setOnClickListener(view->openProtocol());

    }
    /**
     * Opens the agreement page over HTTPS, built from the configured server address, port and
     * ecid. It is started for a result with request code 0, so onActivityResult can tick the
     * agreement box.
     */
    private void openProtocol(){
		OaSetInfo setInfo=Global.getInstance().getSettinfo();
		AppHtmlPreviewActivity.actionStartResult(LoginActivity.this,"https://"+setInfo.getIp()+":"+setInfo.getPort()+"/treaty?ecid="+setInfo.getEcid(), true,true, true, getString(R.string.login_specification_3), 0);

    }
    /** 初始化常用用户 */
    private void initUserName() {  	
    	PersonInfo personInfo = Global.getInstance().getPersonInfo();
    	if(personInfo!=null){
    		String account = personInfo.getLoginId();
            if (StringUtils.isNotEmpty(account)) {
                username.setText(account);
            }
    		boolean bChecked = "true".equals(personInfo.getIsRememberPwd());
    		mRememberPassword.setChecked(bChecked);
    		if (bChecked) {
    			String password2 = personInfo.getHidePassword();
    			if (StringUtils.isNotEmpty(password2)) {
                    password.setText(password2);
                }
    		}
    	}	
    }
    
    @Override
    public void initHandler(Message msg) {
    	int ret = msg.arg1;
    	switch(msg.what){
    		// For an SMS code request, status 5 shows a toast and hides the progress bar, but only
    		// when vpnSMSIsEnabled is "true"; otherwise the progress bar stays. Any other status
    		// sets up the VPN through initSslVpn.
    		case VPN_STATUSGETSMS://vpn获取短信认证码
    			if (ret == 5) {
    				if ("true".equalsIgnoreCase(getResources().getString(R.string.vpnSMSIsEnabled))) {
    					Toast.makeText(this, R.string.im_vpnlog_hasloged, Toast.LENGTH_SHORT).show();
    					hideProgressBar();
    				}
    			} else {
    				initSslVpn();
    			}
    			break;
    		// msg.obj is the remaining-seconds text built in the countdown, such as "42s". The
    		// get-code button stays disabled until the finish message re-enables it.
    		case VPN_DOUBLEAUTH_ON_TICK://倒计时中
    			vpnsms_get_PassWord.setEnabled(false);
    			vpnsms_get_PassWord.setText(msg.obj.toString());
    			break;
    		case VPN_DOUBLEAUTH_ON_FINISH://时间到
    			vpnsms_get_PassWord.setEnabled(true);
    			vpnsms_get_PassWord.setText(R.string.more_phone_bind_time);				
    			break;
    		// For plain VPN login, status 5 goes straight to doLogin. Otherwise initSslVpn sets up
    		// the VPN, and the login then continues only through svnHandler messages.
    		case VPN_STATUS://vpn登录
    			if (ret == 5) {
    				hideProgressBar();
    				doLogin();
    			} else {
    				initSslVpn();
    			}
    			break;
    		// For SMS two-step login, status 5 goes to doLogin without asking for a code.
    		// Otherwise the typed SMS code is required and is sent through doVpnLogin(2).
    		case VPN_STATUS_DOUBLEAUTH_LOGIN://vpn二次认证登录
    			if (ret == 5) {
    				doLogin();
    			} else {
    				doubleQueryVpnStatus();
    			}
    			break;
    		default:
    			break;
    	}
    }

    @Override
    public void initLayout() {
        // 平板 phone的分离布局
        if (ActivityUtil.isPad(this)) {
            setContentView(R.layout.mobark_pad_activity_login);
        } else {
            setContentView(R.layout.mobark_activity_login);
        }
    }

    /**
     * 屏幕切换时，按方向更新背景并隐藏键盘
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ActivityUtil.isPhoneHD(LoginActivity.this)) {
            // 如果是横屏，在pad中就使用带灰色背景的图
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layout.setBackgroundResource(R.drawable.pad_login_bg);
            } else {
                layout.setBackgroundResource(R.drawable.mobark_login_bg);
            }
            hideKeyboard();
        }
    }

    /**
     * 背景设置全屏模式，输入框动态输入处理
     */
    private void inBackground() {
        // Starts at -1, so a missing status_bar_height resource yields the window height plus one.
        // For example, a 1920-pixel window with a 72-pixel status bar gives the inner layout 1848
        // pixels.
        int statusBarHeight = -1;
        Window window = getWindow();
        // 获取状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
		// 获取屏幕的高
		@SuppressWarnings("deprecation")
		int windowHeight = window.getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams lp1 = scrollInsideRl.getLayoutParams();
		lp1.height = windowHeight - statusBarHeight;
		scrollInsideRl.setLayoutParams(lp1);
    }

    /**
     * 按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        // The login button goes to settings while LoginManager still needs configuration.
        // Otherwise it validates the form, enforces the agreement, sets the lock flag, and chooses
        // a VPN or direct login.
        switch (v.getId()) {
            case R.id.ex_emp_ok: // 登录
            	if(loginManager.isNeedSettings()){
					toGoSettingActivity();
					overridePendingTransition(R.anim.mobark_slide_left_in, R.anim.mobark_slide_left_out);
            	}else{
	            	// isValid also stores usernameText and passwordText, which every later login
	            	// path reads.
	            	if (isValid()) {                
		                // 同意协议 校验
		                if (!Hawk.get("SP_AGREE_PROTOCOL", false) && getString(R.string.is_show_specification).equals("true")) {
		                	openProtocol();
		                } else {
		                	
			                // 未开启应用锁且允许登录提示时，标记为首次登录
			                if(SharedPreferencesHelper.getInstance(LoginActivity.this).getBoolean("isOpenHandLock", false) == false
			     					   && SharedPreferencesHelper.getInstance(LoginActivity.this).getBoolean("isloginshow", true)){
			                	// First login is marked only when the hand lock is off and the
			                	// login-prompt preference is on; that preference defaults to true.
			                	// Any other combination clears the flag.
			                	LockTask.isFirstLogin = true;
			                } else {
			                	LockTask.isFirstLogin = false;
			                }
			                
			                // With VPN, VPN_SMS_ENABLED selects the two-step path that needs the
			                // SMS code. Both paths query status on a worker thread and resume in
			                // initHandler.
			                if(loginManager.isUseVpn()){
			                	if (ConfigUtil.getInstance().VPN_SMS_ENABLED) {
			                		vpnDoubleauthLogin();
			                	} else {
			                		queryVpnStatus();
			                	}
			                } else {
			                	doLogin();
			                }
		                }
	            	}
            	}
                break;
            case R.id.toset_imgview: // 设置
                hideKeyboard();
                toGoSettingActivity();
                break;
            case R.id.topimg_view:
                hideKeyboard();
                count++;
                // Taps one to nine only count. The tenth shows the settings entry and resets the
                // count, so another ten taps are needed to do it again.
                if (count >= 10) {
                    count = 0;
                    toset_imgview.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.vpnsms_get_PassWord:
        		showProgressBar();
        		OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
        		// The checks run in order: VPN address and port, then VPN account and key, then
        		// the server address. The first missing value sends the user to settings. The SMS
        		// status query starts only when all are set.
        		if (StringUtils.isEmpty(oaSet_.getVpnsangforIp()) || StringUtils.isEmpty(oaSet_.getVpnsangforPort())) {
        			//请先配置VPN
        			toGoSettingActivity();
        		} else {
        			if (StringUtils.isEmpty(oaSet_.getVpnsangforUsername()) || StringUtils.isEmpty(oaSet_.getVpnsangforKey())) {
            			//请输入正确的VPN帐号密码
        				toGoSettingActivity();
            			overridePendingTransition(R.anim.mobark_slide_left_in, R.anim.mobark_slide_left_out);
            		} else if (StringUtils.isEmpty(oaSet_.getIp())){
            			Toast.makeText(this, R.string.login_ip_isnull, Toast.LENGTH_SHORT).show();
            			toGoSettingActivity();
            			overridePendingTransition(R.anim.mobark_slide_left_in, R.anim.mobark_slide_left_out);
            		} else {
            			queryVpnStatusGetSms();
            		}
        		}
                break;
            case R.id.img_clearcode_btn:
                vpnsms_input_smscode.setText("");
                break;
            case R.id.tv_message_offlinelogin:
            	WsActivity.actionStart(this);
            	break;
            case R.id.tv_message_login: // 短信登录
            	if(ActivityUtil.isPad(this)){
            		PhoneBindPadActivity.actionStart(this, Utils.getString(R.string.more_phone_login), "msg_login", "");
            	}else{
	                PhoneBindActivity.actionStart(this, Utils.getString(R.string.more_phone_login), "msg_login", "");
            	}
                break;
            case R.id.tv_forget_pw: // 忘记密码
                // Retrieval by address takes precedence over the pad check. Otherwise pads and
                // phones each open their own phone-verification page in forget_pwd mode.
                if(ConfigUtil.getInstance().RETRIEVE_PASSWORD_BY_URL){
                    RetrievePwdActivity.startActivity(this);
                } else if(ActivityUtil.isPad(this)){
                	PhoneBindPadActivity.actionStart(this, Utils.getString(R.string.more_phone_message_authentic), "forget_pwd", "");
                } else {
                    PhoneBindActivity.actionStart(this, Utils.getString(R.string.more_phone_message_authentic), "forget_pwd", "");
                }
                break;
            default:
                break;
        }
    }
    
    private void doLogin(){      
	    // Sends the values last captured by isValid, not the current field text. A VPN callback
	    // that reaches doLogin therefore uses what was validated at the login click. Progress text
	    // from LoginManager goes to the progress bar.
	    loginManager.doLogin(usernameText, passwordText, new LoginManager.LoginListener() {
			@Override
			public void onProgress(String msg) {
				LoginActivity.this.showProgressBar(msg);
			}
		});
    }
    
    /**
     * Public, so code outside this class can end the attempt. It hides the progress bar, and with
     * clearData it also empties both form fields.
     */
    public void onLoginFailed(boolean clearData){
    	hideProgressBar();
    	if(clearData){
    		password.setText("");
    		username.setText("");
    	}
    }
    
    // 跳转到配置界面
    private void toGoSettingActivity() {
        // Pads open settings inside CommonFragmentActivity, selected by the ordinal of
        // ACTIVITY_SETTING. Phones open SettingActivity with fromLogin set.
        if(ActivityUtil.isPad(this)){
			Intent it = new Intent(this, CommonFragmentActivity.class);
			it.putExtra("type_fragment", CommonFragmentActivity.TYPE_FRAGMENT_ACTIVITY.ACTIVITY_SETTING.ordinal());
			startActivity(it);
        }else{
        	Intent it = new Intent(LoginActivity.this, SettingActivity.class);
			it.putExtra("fromLogin", true);
			startActivity(it);
        }
    }

    /**
     * 按钮的初始化回调
     */
    @Override
    public void initButtonCallBack() {
        // Registers this activity for layout size changes, which drive onSizeChange. The
        // visibility toggle switches the input type, then moves the caret to the end of the text
        // so typing continues after the last character.
        layout.setOnSizeChangedListenner(this);
        img_pwdsee_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable etext = password.getText();
                Selection.setSelection(etext, etext.length());
            }
        });
    }

    /**
     * 输入校验方法
     * 
     * @return 校验结果
     */
    private boolean isValid() {
        boolean result = true;

        // As a side effect, the trimmed values are stored for doLogin. For example, "  bob  "
        // becomes "bob", and a username of only spaces trims to empty and fails. The username is
        // checked first, so an empty password is reported only once a username is present.
        passwordText = password.getText().toString().trim();
        usernameText = username.getText().toString().trim();

        if (StringUtils.isEmpty(usernameText)) {
            Toast.makeText(this, R.string.login_id, Toast.LENGTH_SHORT).show();
            showSystemKeyboard(username);
            result = false;
        } else if (StringUtils.isEmpty(passwordText)) {
            Toast.makeText(this, R.string.login_pwd, Toast.LENGTH_SHORT).show();
            showSaveKeyboard();
            result = false;
        } else {
           hideKeyboard();
        }
        return result;
    }
        

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back never leaves this screen directly. It opens the quit dialog, and the event is not
        // passed on.
        case KeyEvent.KEYCODE_BACK:
            QuitAppDialog();
            return false;

        default:
            return super.onKeyDown(keyCode, event);
        }
    }
    
	@Override
	public void onSizeChange(boolean isChanged, int w, int h) {
		if(taskbar_text != null){
			if(isChanged){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)taskbar_text.getLayoutParams();
				if(layoutParams == null)
					return;
				
				if(h < mLoginBtn.getBottom()){//弹出键盘
	
					if((h < mLoginBtn.getBottom()) && (mLoginBtn.getBottom() - h <= layoutParams.topMargin)){
						layoutParams.topMargin = layoutParams.topMargin - (mLoginBtn.getBottom() - h);
					}else if((h < mLoginBtn.getBottom()) && (mLoginBtn.getBottom() - h <= layoutParams.topMargin + layoutParams.bottomMargin)){
	        	        layoutParams.bottomMargin = layoutParams .bottomMargin - (mLoginBtn.getBottom() - h - layoutParams.topMargin);
	        		    layoutParams.topMargin = 0;
					}else{
        	            layoutParams.topMargin = 5;            
        		        layoutParams.bottomMargin = 0;
					}
					
    	            taskbar_text.setLayoutParams(layoutParams);
				}
			}else{
				// When the layout grows back, a set isShowKeyboard means one keyboard is replacing
				// another, so the shifted margins stay and only the flag is cleared. Otherwise the
				// saved original margins return.
				if(isShowKeyboard){
					isShowKeyboard = false;
				}else{
					final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)taskbar_text.getLayoutParams();
					if(layoutParams != null){
				        layoutParams.topMargin = oriMarginTop;
				        layoutParams.bottomMargin = oriMarginBottom;
				        taskbar_text.setLayoutParams(layoutParams);
					}
				}
				
			}
		}
	}
	
    /**
     * VPN 获取短信认证码
     */
    private void queryVpnStatusGetSms() {
    	// vpnQueryStatus runs off the main thread. The status comes back in arg1 with
    	// VPN_STATUSGETSMS for initHandler. No progress bar is shown here, because onClick already
    	// showed it.
    	new Thread(new Runnable(){
			@Override
			public void run() {
				int status = SangforAuth.getInstance().vpnQueryStatus();
				Message msg = getmHandler().obtainMessage();			
				msg.arg1 = status;
				msg.what = VPN_STATUSGETSMS;
				getmHandler().sendMessage(msg);
			}
    	}).start();
    }
    
    /**
     * VPN 登录
     */  
    private void queryVpnStatus(){
    	// Unlike the other two status queries, this one shows the progress bar itself. The result
    	// arrives as VPN_STATUS.
    	showProgressBar();
    	new Thread(new Runnable(){
			@Override
			public void run() {
				int status = SangforAuth.getInstance().vpnQueryStatus();
				Message msg = getmHandler().obtainMessage();			
				msg.arg1 = status;
				msg.what = VPN_STATUS;
				getmHandler().sendMessage(msg);
			}
    	}).start();
    }


    // VPN 动态密码二次认证登录
    private void vpnDoubleauthLogin(){
    	// The same query as queryVpnStatus, but tagged VPN_STATUS_DOUBLEAUTH_LOGIN so that
    	// initHandler can ask for the SMS code before logging in.
    	new Thread(new Runnable(){
			@Override
			public void run() {
				int status = SangforAuth.getInstance().vpnQueryStatus();
				Message msg = getmHandler().obtainMessage();			
				msg.arg1 = status;
				msg.what = VPN_STATUS_DOUBLEAUTH_LOGIN;
				getmHandler().sendMessage(msg);
			}
    	}).start();
    }

	/**
	 * Reached when the two-step status is not 5. An empty SMS code gets a toast and moves focus to
	 * the code field, and no VPN login is attempted until login is tapped again.
	 */
	private void doubleQueryVpnStatus() {
		String vpnLogindtpw = vpnsms_input_smscode.getText().toString().trim();
		if (StringUtils.isEmpty(vpnLogindtpw)) {
			Toast.makeText(this, R.string.more_phone_bind_code, Toast.LENGTH_SHORT).show();
			vpnsms_input_smscode.requestFocus();
			return;
		} else {
			doVpnLogin(2);
		}
	}
	
	private void cleaninit(){
		// 清空通讯录及工作圈缓存
		MAContactManager.cleaninit();
		MAWorkGroupManager.cleaninit();
	}
	
	/**
	 * Each call builds a new handler and hands it to SangforVpn, so onNewIntent replaces the
	 * callback target. The no-argument Handler binds to the calling thread's looper, which here is
	 * the main thread running the lifecycle methods.
	 */
	private void initVpn(){
        svnHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 处理 SangforVpn 回调的消息
                switch (msg.what) {
                    // 129 starts account-password VPN login. 130 and 132 go on to the app login.
                    // 131 starts the SMS code countdown. Other codes are ignored.
                    case 129:
                        doVpnLogin(1);
                        break;
                    case 130:
                        doLogin();
                        break;
                    case 131:
                        // 短信认证码获取倒计时 60 秒
                        if (mSmsCountDownTimer != null) {
                            mSmsCountDownTimer.cancel();
                        }
                        mSmsCountDownTimer = new CountDownTimer(60000L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                Message sendmsg = getmHandler().obtainMessage();
                                sendmsg.what = VPN_DOUBLEAUTH_ON_TICK;
                                sendmsg.obj = millisUntilFinished / 1000L + "s";
                                getmHandler().sendMessage(sendmsg);
                            }

                            @Override
                            public void onFinish() {
                                getmHandler().sendEmptyMessage(VPN_DOUBLEAUTH_ON_FINISH);
                            }
                        }.start();
                        break;
                    case 132:
                        doLogin();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };

        SangforVpn vpn = SangforVpn.getInstance(this,svnHandler);
        vpn.initVpn(this);
	}
	
	private void initSslVpn(){	
		OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
		final String sangfor_ip = oaSet_.getVpnsangforIp();
		String port = oaSet_.getVpnsangforPort();
		SangforAuth sfAuth = SangforAuth.getInstance();		
	    // Reset so that a failed lookup is not mistaken for an earlier success. The name lookup
	    // uses the network and runs on its own thread, and join makes this method wait for its
	    // result.
	    m_iAddr = null;
	    Thread t = new Thread(new Runnable() {
		    @Override
			public void run() {
		 	    try {
		 		     m_iAddr = InetAddress.getByName(sangfor_ip);
		 	    } catch (UnknownHostException e) {
				    e.printStackTrace();
			    }
		    }
	    }); 
	    t.start();
	    try {
		    t.join();
	    } catch (InterruptedException e) {
		    e.printStackTrace();
	    }
	    // A failed lookup hides the progress bar and returns without initialising the VPN, which
	    // ends that login attempt.
	    if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
	    	hideProgressBar();
	    	return;
	    }	
		// ipToLong turns the resolved dotted address into the numeric form that vpnInit takes. The
		// port text goes through Integer.valueOf, which throws NumberFormatException when the text
		// is not a number.
		long sfIP = VpnCommon.ipToLong(m_iAddr.getHostAddress()); 	
		boolean bInit = sfAuth.vpnInit(sfIP, Integer.valueOf(port));
		if (!bInit) {
		}
	}
	

	/**
	 * Public entry point for VPN authentication. Type 1 sends an account and password, type 2
	 * sends the SMS code, and any other type does nothing.
	 */
	public void doVpnLogin(int authType) {
		final String user;
		final String passwd;
		final String smsCode;
	    SangforAuth sfAuth = SangforAuth.getInstance();		
		switch (authType) {
		case 1: //vpn 帐号密码认证
			// 若同一应用，就使用OA的帐号密码作为VPN的帐号密码
			if (ConfigUtil.getInstance().ARK_VPN_SAME_ACCOUNT) {
				if(!isValid()) break; // 避免直接输入空密码登录
				user = username.getText().toString().trim();
				passwd = password.getText().toString().trim();
			}
			// 否则使用设置中保存的VPN帐号和密码
			else {
				final OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
				user = oaSet_.getVpnsangforUsername();
				passwd = oaSet_.getVpnsangforKey();
			}
			sfAuth.setLoginParam("NamePasswordAuth.name", user);
			sfAuth.setLoginParam("NamePasswordAuth.password", passwd);
			sfAuth.vpnLogin(1); // 用户认证登录
			break;
		case 2: //vpn 短信二次认证
			smsCode = vpnsms_input_smscode.getText().toString().trim();
			sfAuth.setLoginParam("Message.Auth.Code", smsCode);
			sfAuth.vpnLogin(2);  // 短信二次认证登录
			break;
		default:
			break;
		}

	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The VPN library receives the result only when VPN is not hidden, is switched on in
		// settings, and runs in l3vpn mode.
		if(("false".equalsIgnoreCase(getResources().getString(R.string.vpn_ishidden))) && 
				("true".equals(Global.getInstance().getSettinfo().getVpnsangforis())) &&
				("l3vpn".equalsIgnoreCase(getResources().getString(R.string.vpn_mode)))) {
			SangforAuth.getInstance().onActivityResult(requestCode, resultCode);
		}
    	
    	mActivityResult = true;
    	
    	//学习模式协议，同意协议框同步
		if(requestCode == 0){
			mAgreeAgreement.setChecked(true);
		}
    	
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 动态更新控件，显示或隐藏，允许才显示反之隐藏
     */
    private void refreshView() {
        // 短信登录 是否允许
        if (ConfigUtil.getInstance().ALLOW_MESSAGE_LOGIN) {
            mMessageLogin.setVisibility(View.VISIBLE);
        } else {
            mMessageLogin.setVisibility(View.GONE);
        }

        // 忘记密码 是否允许重置密码功能
        if (ConfigUtil.getInstance().ALLOW_RETRIEVE_PASSWORD) {
            mForgetPassword.setVisibility(View.VISIBLE);
        } else {
            mForgetPassword.setVisibility(View.GONE);
        }

        // 记住密码 true显示复选框并隐藏短信登录;false则隐藏复选框
        if (ConfigUtil.getInstance().PASSWORD_REMEMBER) {
            mMessageLogin.setVisibility(View.GONE);
            mRememberPassword.setVisibility(View.VISIBLE);
        } else {
            mRememberPassword.setVisibility(View.GONE);
        }

        //同意协议
        if(!ActivityUtil.isPad(this)){
		    if (ConfigUtil.getInstance().SHOW_SPECIFICATION) {
		    	ll_specification.setVisibility(View.VISIBLE);
		    } else {
		    	ll_specification.setVisibility(View.GONE);
		    }
        }
        
        //vpn动态密码登录：允许动态密码、VPN未隐藏且已启用VPN时显示
        OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
        // The SMS code row shows only when all three conditions hold. The password row's
        // background is swapped along with it.
        if (ConfigUtil.getInstance().VPN_SMS_ENABLED && !ConfigUtil.getInstance().VPN_HIDDEN && ("true".equals(oaSet_.getVpnsangforis()))) {
            rl_vpn_sms.setVisibility(View.VISIBLE);
            rl_login_pwd.setBackgroundResource(R.drawable.mobark_bottomcorner_middle_shape);
        } else {
        	rl_vpn_sms.setVisibility(View.GONE);
        	rl_login_pwd.setBackgroundResource(R.drawable.mobark_bottomcorner_notopline_shape);
        }
        
        //离线登录
        if(this.allowOfflineLogin()){
        	mOfflineLogin.setVisibility(View.VISIBLE);
        }else{
        	mOfflineLogin.setVisibility(View.GONE);
        }
        
    }
    /**
     * Offline login shows only when the saved user allows it with "1", the hand lock is open, and
     * the ark_offlinelogin preference (default "true") is not "false". A null user, or any other
     * offlinelogin value, hides it.
     */
    private boolean allowOfflineLogin(){
      	boolean isShow = true;
    	PersonInfo personInfo = Global.getInstance().getPersonInfo();
    	if(personInfo != null && "1".equals(personInfo.getOfflinelogin())){

			if(!SharedPreferencesHelper.getInstance(this).getBoolean("isOpenHandLock", false)){
				isShow = false;
			}else{
				String isOfflineLogin = ActivityUtil.getPreference(getApplicationContext(),
		                   "ark_offlinelogin", "true");
				if ("false".equals(isOfflineLogin)) {
					isShow = false;
				}
			}    		
    	}else{
    		isShow = false;
    	}
		return isShow;
			
    }
    
	/**
	 * Measures the visible window height once per slot. HD phones keep portrait and landscape
	 * separate, while other devices use the portrait slot for any orientation. A slot that is
	 * already non-zero is not measured again.
	 */
	private void getSaveKeyBoardHight(){
    
		if (ActivityUtil.isPhoneHD(LoginActivity.this)) {
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (saveKeyBoardScreenHight == 0) {
					Rect outRect = new Rect();
					this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
					saveKeyBoardScreenHight = outRect.height();
				}
			} else {
				if (saveKeyBoardScreenHightpad == 0) {
					Rect outRect = new Rect();
					this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
					saveKeyBoardScreenHightpad = outRect.height();
				}
			}
		} else {
			if (saveKeyBoardScreenHight == 0) {
				Rect outRect = new Rect();
				this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
				saveKeyBoardScreenHight = outRect.height();
			}
		}
	
	}
    private void showSaveKeyboard() {
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)taskbar_text.getLayoutParams();
    	if(layoutParams != null) {
    		// If the form is already shifted, this flags that the coming size change comes from
    		// switching keyboards, so onSizeChange keeps the shift.
    		if(layoutParams.topMargin != oriMarginTop || layoutParams.bottomMargin != oriMarginBottom) {
    			isShowKeyboard = true;
    		}	
    	}
    	try {
    		getSaveKeyBoardHight();
    		password.requestFocus();
    		Editable etext = password.getText();
    		Selection.setSelection(etext, etext.length());
    		// The system keyboard is closed first so the two keyboards never show together. A new
    		// custom keyboard is made only when none is showing, which stops repeated taps from
    		// stacking popups. Non-modal touch lets taps outside it reach the form.
    		ViewUtil.hideKeyboard(password);
    		if (mKeyboardUtil == null || (mKeyboardUtil != null && !mKeyboardUtil.isShowing())) {
    			mKeyboardUtil = new KeyboardUtil(LoginActivity.this, password);
    			ViewUtil.setPopupWindowTouchModal(mKeyboardUtil, false);
    			mKeyboardUtil.showKeyboard(layout,"","");
    		}
    		// The input type follows the visibility toggle each time, so reopening the keyboard
    		// keeps the chosen masking.
    		if (img_pwdsee_btn.isChecked()) {
    			password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    		} else {
    			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    		}
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Clears the switching flag so the next size change restores the original margins. It then
     * closes the system keyboard through the username field, and the custom keyboard if it is
     * showing.
     */
    private void hideKeyboard(){
    	isShowKeyboard = false;
    	ViewUtil.hideKeyboard(username);
    	if (mKeyboardUtil != null && mKeyboardUtil.isShowing()) {
			mKeyboardUtil.hideKeyboard();
		}
    }
    
    private void showSystemKeyboard(View v){
    	// When the custom keyboard is open, the switch is flagged and the system keyboard is
    	// raised on the username field. Otherwise it is requested for v only while the form sits
    	// at its original margins. Either way, focus then moves to v.
    	if (mKeyboardUtil != null && mKeyboardUtil.isShowing()) {
    		isShowKeyboard = true;
			mKeyboardUtil.hideKeyboard();
			ViewUtil.showKeyboard(username);
		} else {
			final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)taskbar_text.getLayoutParams();
			if(layoutParams != null && layoutParams.topMargin == oriMarginTop && layoutParams.bottomMargin == oriMarginBottom){
				ViewUtil.showKeyboard(v);
			}
		}
		getSaveKeyBoardHight();
		v.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Both the custom keyboard popup and the countdown are stopped here, so neither outlives
        // the screen or posts ticks after it is gone.
        if (mKeyboardUtil != null && mKeyboardUtil.isShowing()) {
            mKeyboardUtil.hideKeyboard();
        }
        if (mSmsCountDownTimer != null) {
            mSmsCountDownTimer.cancel();
        }
        super.onDestroy();
    }

}
