/*
 * Receives callbacks from the SDK: onCreate and onNewIntent pass the launching intent to a lazily
 * created IWXAPI, which then calls onReq or onResp on this activity. onResp shows any mini-program
 * reply as a toast, turns the result code into a broadcast whose action names that code, and
 * closes the activity. getWxApi must run before either handleIntent call, because both use the
 * field it fills.
 */
package com.welmerex.mobileark.wxapi;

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

    /**
     * Creates the API once per activity instance from the application context and registers the
     * app id. Later calls return the same object and ignore their context argument.
     */
    public IWXAPI getWxApi(Context context) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), shareAppConstants.WX_APP_ID, false);
            mWxApi.registerApp(shareAppConstants.WX_APP_ID);
        }
        return mWxApi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWxApi(this);
        // handleIntent returns false when the SDK cannot process the intent; the activity then
        // logs the failure and closes at once.
        boolean result = mWxApi.handleIntent(getIntent(), this);
        if (!result) {
            Log.e("WXEntryActivity", "参数不合法，未被SDK处理，退出");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery; mWxApi was already set in
        // onCreate.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 微信发来的请求不做处理
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {

        // 19：拉起小程序的回调
        if(baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){


            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData =launchMiniProResp.extMsg; //小程序传回的参数

            Toast.makeText(this, extraData, Toast.LENGTH_SHORT).show();
        }

        // Runs for every response type, including a mini-program reply, so such a reply with
        // ERR_OK also sends the ERR_OK broadcast. Any other code sends nothing. Receivers read the
        // int code from the wxapi_data extra.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 用户同意
                Intent IntentOK = new Intent("ErrCode.ERR_OK");
                IntentOK.putExtra("wxapi_data",baseResp.errCode);
                sendBroadcast(IntentOK);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消
                Intent IntentCancel = new Intent("ErrCode.ERR_USER_CANCEL");
                IntentCancel.putExtra("wxapi_data",baseResp.errCode);
                sendBroadcast(IntentCancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 用户拒绝授权
                Intent Intentauth = new Intent("ErrCode.ERR_AUTH_DENIED");
                Intentauth.putExtra("wxapi_data",baseResp.errCode);
                sendBroadcast(Intentauth);
                break;
            default:
                break;
        }
        finish();
    }
}
