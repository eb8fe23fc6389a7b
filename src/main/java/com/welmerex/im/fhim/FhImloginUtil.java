/*
 * Runs the IM login, logout and relogin sequences and loads the user's do-not-disturb list. login
 * starts the do-not-disturb fetch on a background thread, initialises SystemConfig, sets the
 * server address, then logs into IMStoreService through onGetContactsSuccess, and finally starts
 * VoIP if it is not already logged in. imreLogin repeats only the IMStoreService login and the
 * VoIP step, so it relies on the address and contact delegate set by an earlier login. The class
 * shares state through static fields: FhimMessageListener.imLoginStaus, which gates relogin, and
 * FhimMessageListener.imPersionDisturbMap, which is filled from the server.
 */
package com.welmerex.im.fhim;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.im.yuntx.voip.YuntxVoIPHelper;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.im.model.ImDisturb;
import com.welmerex.mos.im.request.ImGetUndisturbRequest;
import com.welmerex.mos.im.response.ImGetUndisturbResponse;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.DemoContactService;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.IMVoIPUtil;
import com.welmerex.util.Utils;

import java.util.List;

public class FhImloginUtil {
	private static final String TAG = FhImloginUtil.class.getSimpleName();
	public static String lastMsgId = "";
	/**
	 * Offline-message state: OFFMESSAGE_START while fetching, OFFMESSAGE_END when done, IMDEFAULT
	 * when not yet fetched.
	 */
	public static int GETOFFMESSAGESTATE = 0;// 获取离线消息  1.正在获取 ，2.获取成功，0.默认,未获取
	/**
	 * Passed as the second argument to Utils.parseToInt whenever the port or account string is
	 * converted.
	 */
	public static final int IMACOUNT = Integer.MAX_VALUE;
	public static final int OFFMESSAGE_START = 1;
	public static final int OFFMESSAGE_END = 2;
	public static final int IMDEFAULT = 0;

	public static FhImloginUtil instance = null;

	private FhImloginUtil() {
	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new FhImloginUtil();
		}
	}

	/**
	 * Lazy singleton: the outer check avoids the lock, and syncInit re-checks under it.
	 */
	public static FhImloginUtil getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	public void login() {
		ImLogUtil.getInstance().getLogger().d("im 登陆开始");
		// Starts on its own thread and is not awaited, so the login below can proceed before the
		// do-not-disturb map is filled.
		getIMPersionDisturb();
		// SystemConfig must be initialised here, because onGetContactsSuccess reads the stored
		// maximum message id from it.
		SystemConfig.instance().init(Global.getInstance().getContext());
		// The same parsed port is passed as both port arguments.
		IMStoreService.instance.setIMServerAddress(GlobalSet.im_ipaddress,
				Utils.parseToInt(GlobalSet.im_port, IMACOUNT),
				Utils.parseToInt(GlobalSet.im_port,IMACOUNT), ImCoreHelperManger.ishttps);

		onGetContactsSuccess(Utils.parseToInt(
				GlobalConfig.im_account, IMACOUNT),
				GlobalConfig.im_password);

		// VoIP is started only when it is not already logged in and the VoIP UI is enabled for
		// this context.
		if (!YuntxVoIPHelper.isYuntxLogin && IMVoIPUtil.isShowVoipUI(MobileArkApplication.getInstance().getApplicationContext())) {
			// The regex "\\\\" matches a single backslash, so only the last path segment is used
			// as the name: "A\B\C" gives "C", and a name with no backslash is used whole.
			String[] displaynameStr = GlobalConfig.groupname
					.split("\\\\");

			YuntxVoIPHelper.getInstance().init(
					MobileArkApplication.getInstance().getApplicationContext(),
					GlobalConfig.im_account,
					IMVoIPUtil.getVoIPNickName(GlobalConfig.user_displayname, GlobalSet.USER_SPY, Global.getInstance().getPersonInfo().getAccount()),
					displaynameStr[displaynameStr.length - 1]);

		}
	}



	private void onGetContactsSuccess(int imno, String imsec) {
		// Reads the saved maximum message id before login, so FhimUtils has it in place before any
		// messages arrive.
		FhimUtils.MESSAGE_LOGINID = SystemConfig.instance().getStrConfig(SystemConfig.SysCfgItems.LOCMAX_MESSAGEID);
		IMStoreService.instance
				.setContactDelegate(DemoContactService.instance);
		YuntxConstant.isNeedShowConnect = true;
		YuntxConstant.isNeedShowLoadMessage = true;
		// The delegate and the show flags are set first, so they are in place when the login call
		// runs.
		IMStoreService.instance.login(imno, imsec);
	}

	/**
	 * 退出im
	 */
	public void imLogout() {
		try {
			IMStoreService.instance.logout();
			// Clearing this flag makes imreLogin do nothing until the flag is set true again.
			FhimMessageListener.imLoginStaus = false;
			// VoIP is logged out only if it is logged in and video or voice chat policy is exactly
			// "1"; any exception is printed and swallowed.
			if ((YuntxVoIPHelper.isYuntxLogin)
					&& ("1".equals(GlobalSet.policy.videochat) || "1"
					.equals(GlobalSet.policy.voicechat))) {
				YuntxVoIPHelper.getInstance().logout(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新登录
	 */
	public void imreLogin() {
		// Relogs only while the listener reports a logged-in state; it skips the address and
		// delegate set-up that login performs.
		if (FhimMessageListener.imLoginStaus) {
			YuntxConstant.isNeedShowConnect = true;
			YuntxConstant.isNeedShowLoadMessage = true;
			IMStoreService.instance.login(Utils.parseToInt(
							GlobalConfig.im_account, IMACOUNT),
					GlobalConfig.im_password);
			if ((!YuntxVoIPHelper.isYuntxLogin)
					&& (IMVoIPUtil.isShowVoipUI(MobileArkApplication.getInstance().getApplicationContext()))) {
				String[] displaynameStr = GlobalConfig.groupname
						.split("\\\\");
				YuntxVoIPHelper.getInstance().init(
						MobileArkApplication.getInstance().getApplicationContext(),
						GlobalConfig.im_account,
						IMVoIPUtil.getVoIPNickName(GlobalConfig.user_displayname, GlobalSet.USER_SPY,Global.getInstance().getPersonInfo().getAccount()),
						displaynameStr[displaynameStr.length - 1]);
			}

		}
	}

	public void getIMPersionDisturb() {
		new Thread(){
			@Override
			public void run() {
				super.run();
				// A new client is built on each call and uses the shared Constants.MOSURL
				// endpoint.
				DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,null,null,"json",false);
				ImGetUndisturbRequest request = new ImGetUndisturbRequest();
				try {
					ImGetUndisturbResponse response = client.execute(request);
					if(response!=null){
						String code = response.getCode();
						// The map is replaced only on code "1" (compared case-insensitively); on
						// any other code, a null response or an exception, the previous entries
						// are kept.
						if("1".equalsIgnoreCase(code)){
							FhimMessageListener.imPersionDisturbMap.clear();
							List<ImDisturb> disturbList = response.getUnDisturbList();
							for (ImDisturb imDisturb : disturbList) {
								// Each undisturbed account maps to the value "1"; the list's order
								// has no effect.
								FhimMessageListener.imPersionDisturbMap.put(imDisturb.imAccount,"1");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}



}
