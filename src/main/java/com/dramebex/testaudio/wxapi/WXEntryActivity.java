/*
 * Receives callbacks from the WeChat Open SDK. On creation and on each new intent it passes the
 * intent to a lazily created IWXAPI, which calls back onReq or onResp. onResp shows a mini-program
 * launch's extMsg in a toast and broadcasts the OK, denied-authorization and user-cancel codes. It
 * then closes the activity.
 */
package com.dramebex.testaudio.wxapi;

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
     * Creates and registers the API with the app id once per activity instance, using the
     * application context so the API does not hold this activity.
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
        // Must run before handleIntent here and in onNewIntent, since mWxApi is only assigned
        // inside getWxApi.
        getWxApi(this);
        boolean result = mWxApi.handleIntent(getIntent(), this);
        // handleIntent returns false for an intent the SDK does not handle, and the activity then
        // closes at once.
        if(!result){
            Log.e("WXEntryActivity", "参数不合法，未被SDK处理，退出");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent makes later getIntent calls return this newest intent.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // The switch has no cases, so every incoming request is ignored.
        switch (req.getType()){
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData =launchMiniProResp.extMsg;
            Toast.makeText(this,extraData, Toast.LENGTH_SHORT).show();
        }
        // Each broadcast uses the literal code name as its action and repeats the code as the int
        // extra "wxapi_data"; other codes send nothing. Receivers must register for these exact
        // action strings.
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:{
                Intent Intentauth = new Intent("ErrCode.ERR_AUTH_DENIED");
                Intentauth.putExtra("wxapi_data", BaseResp.ErrCode.ERR_AUTH_DENIED);
                sendBroadcast(Intentauth);
                break;
            }
            case BaseResp.ErrCode.ERR_OK:{
                Intent IntentOK = new Intent("ErrCode.ERR_OK");
                IntentOK.putExtra("wxapi_data", BaseResp.ErrCode.ERR_OK);
                sendBroadcast(IntentOK);
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL:{
                Intent IntentCancel = new Intent("ErrCode.ERR_USER_CANCEL");
                IntentCancel.putExtra("wxapi_data", BaseResp.ErrCode.ERR_USER_CANCEL);
                sendBroadcast(IntentCancel);
                break;
            }
        }
        // Every response closes the activity, whatever its type or code.
        finish();
    }
}
