/*
 * Handles WeChat pay responses: three error codes each produce a log line and a broadcast
 * (com.meldelin.pay.success, .failed or .cancel), then the activity finishes. There is no
 * onNewIntent override, so only the launching intent is handled.
 */
package com.meldelin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meldelin.util.DebugLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        DebugLog.i("微信支付回调");
        // The three checks are separate ifs, but errCode holds one value, so at most one broadcast
        // is sent, and other codes send none.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            DebugLog.i("支付成功");
            Intent intent = new Intent("com.meldelin.pay.success");
            sendBroadcast(intent);
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
            DebugLog.i("支付失败");
            Intent intent = new Intent("com.meldelin.pay.failed");
            sendBroadcast(intent);
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            DebugLog.i("用户取消");
            Intent intent = new Intent("com.meldelin.pay.cancel");
            sendBroadcast(intent);
        }
        // Runs on every path, including codes that matched no branch.
        finish();
    }
}
