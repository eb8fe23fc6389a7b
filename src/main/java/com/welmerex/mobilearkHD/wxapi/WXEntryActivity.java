/*
 * Handles SDK callbacks like the mobileark entry activity, with three differences: the API is
 * created without registerApp, the handleIntent result is not read, and a mini-program reply only
 * shows its toast. Other responses broadcast an action named after ERR_OK, ERR_USER_CANCEL or
 * ERR_AUTH_DENIED, with the code in wxapi_data, and then close the activity.
 */
package com.welmerex.mobilearkHD.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerex.mobileark.sharestore.shareAppConstants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWxApi;

    /**
     * Lazily builds the API from the application context with the shared app id. The first call
     * fixes the instance for the rest of the activity's life.
     */
    public IWXAPI getWxApi(Context context) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), shareAppConstants.WX_APP_ID, false);
        }
        return mWxApi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWxApi(this);
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this delivery, then
        // dispatches it through the API created in onCreate.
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
            String extraData =launchMiniProResp.extMsg; //对应小程序组件传过来的一些值

            // This branch sends no broadcast and does not call finish.
            Toast.makeText(this, extraData, Toast.LENGTH_SHORT).show();
        }else{
            // Only responses that are not mini-program replies reach this point. Each of the three
            // known codes sends a broadcast whose action string names it, carrying the int code
            // under wxapi_data. Other codes broadcast nothing, and finish follows in every case of
            // this branch.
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
}
