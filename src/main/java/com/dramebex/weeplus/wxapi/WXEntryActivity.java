/*
 * Receives the intents WeChat sends back to the app and hands each one to the WeChat SDK. The SDK
 * then calls onReq or onResp on this activity. onResp turns the response's result code into a
 * broadcast and then finishes the activity.
 */
package com.dramebex.weeplus.wxapi;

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

/**
 * 功能：微信回调Activity
 **/
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Set lazily by getWxApi. onNewIntent uses it without a null check, so it depends on onCreate
     * having run first.
     */
    private IWXAPI mWxApi;

    public IWXAPI getWxApi(Context context) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), shareAppConstants.WX_APP_ID, false);
            mWxApi.registerApp(shareAppConstants.WX_APP_ID);
        }
        return mWxApi;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWxApi(this);
        // 接受微信的切换的intent
        boolean result = mWxApi.handleIntent(getIntent(), this);
        // handleIntent returns false when the SDK does not accept the intent; no callback will
        // follow, so the activity closes at once.
        if (!result) {
            // intent数据未被SDK处理，应从第三方页面处理。
            Log.e("WXEntryActivity", "参数不合法，未被SDK处理，退出");
            finish();
            return;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the launch
        // intent.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    /**
     * 微信向第三方发送请求后的回调
     * @param req
     */
    @Override
    public void onReq(BaseReq req) {
        // Only a default branch exists, so every request is ignored and the activity stays open.
        switch (req.getType()) {
            default:
                break;
        }
    }

    /**
     * 第三方向微信发送请求后的回调
     * @param resp
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData =launchMiniProResp.extMsg;
            Toast.makeText(this, extraData, Toast.LENGTH_SHORT).show();
        }
        // Each listed code is broadcast under an action named after it. For example,
        // ERR_USER_CANCEL sends "ErrCode.ERR_USER_CANCEL" with "wxapi_data" set to that code. Any
        // other code sends nothing.
        switch (resp.errCode) {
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
            default:
                break;
        }
        // Runs for every response, whether or not a broadcast was sent.
        finish();
    }
}
