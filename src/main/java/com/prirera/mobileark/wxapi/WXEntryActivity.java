/*
 * Receives callbacks from the WeChat Open SDK. onCreate and onNewIntent hand the incoming intent
 * to the IWXAPI, which calls onReq or onResp back on this activity. onResp shows the mini
 * program's extMsg for launch responses and rebroadcasts the OK, cancel and auth-denied codes as
 * intents. It then finishes the activity. onNewIntent uses mWxApi directly, so it relies on
 * onCreate having created it first.
 */
package com.prirera.mobileark.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.mobileark.sharestore.shareAppConstants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

	private IWXAPI mWxApi;

	public IWXAPI getWxApi(Context context) {
		if (mWxApi == null) {
			// Created and registered with the app id only on the first call; later calls return
			// the same cached object.
			mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), shareAppConstants.WX_APP_ID, false);
			mWxApi.registerApp(shareAppConstants.WX_APP_ID);
		}
		return mWxApi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWxApi(this);
		// A false result means the SDK did not handle the intent, so the activity closes here
		// instead of waiting for a callback.
		boolean result = mWxApi.handleIntent(getIntent(), this);
		if(!result){
			Log.e("WXEntryActivity","参数不合法，未被SDK处理，退出");
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls return this newest intent, not the one that first
		// started the activity.
		setIntent(intent);
		mWxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {

		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// 19: response to launching a mini program
		if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
			String extraData = launchMiniProResp.extMsg; //对应小程序组件 <button open-type="launchApp" bindlaunchapp="launchAppButtonTap"> 中的 app-parameter 属性
			Toast.makeText(this, extraData, Toast.LENGTH_SHORT).show();
		}
		// Each broadcast's action string names its code, and the code is also put in the
		// wxapi_data extra. Any other code sends no broadcast, but finish below still runs.
		switch (resp.errCode){
			case BaseResp.ErrCode.ERR_OK:
				Intent IntentOK=new Intent("ErrCode.ERR_OK");
				IntentOK.putExtra("wxapi_data",BaseResp.ErrCode.ERR_OK);
				sendBroadcast(IntentOK);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Intent IntentCancel=new Intent("ErrCode.ERR_USER_CANCEL");
				IntentCancel.putExtra("wxapi_data",BaseResp.ErrCode.ERR_USER_CANCEL);
				sendBroadcast(IntentCancel);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Intent Intentauth=new Intent("ErrCode.ERR_AUTH_DENIED");
				Intentauth.putExtra("wxapi_data",BaseResp.ErrCode.ERR_AUTH_DENIED);
				sendBroadcast(Intentauth);
				break;
		}

		finish();
	}
}
