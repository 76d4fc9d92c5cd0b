// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, not served) and for the WeChat app itself:
// sendReq answers as WeChat would, by starting the app's wxapi entry activity (new task) with the
// response in the Intent's extras. Sign-in: the WeChat user `account` answers with the code
// "<account>:<random nonce>" and errCode `authErrCode`. Pay: `payService` decides; the default one
// never pays (ERR_COMM). Only tests may install another PayService.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public final class WXAPIFactory {

    public interface PayService {
        /** Returns the errCode WeChat's pay answers with. */
        int pay(Context context, PayReq req);
    }

    public static String account = "wxuser";
    public static int authErrCode = BaseResp.ErrCode.ERR_OK;
    public static PayService payService = new PayService() {
        @Override
        public int pay(Context context, PayReq req) {
            return BaseResp.ErrCode.ERR_COMM;
        }
    };

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * The checkSignature flag is ignored here, while the WeChat SDK uses it to decide whether to
     * verify the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // This always returns true, while the WeChat SDK reports whether the WeChat app is
            // actually installed on the device.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            BaseResp resp;
            String entry;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.errCode = authErrCode;
                if (auth.errCode == BaseResp.ErrCode.ERR_OK) {
                    auth.code = account + ":" + UUID.randomUUID().toString().replace("-", "");
                }
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
                entry = ".wxapi.WXEntryActivity";
            } else if (req instanceof PayReq) {
                resp = new PayResp();
                resp.errCode = payService.pay(context, (PayReq) req);
                entry = ".wxapi.WXPayEntryActivity";
            } else {
                return false;
            }
            resp.transaction = req.transaction;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(extras);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt(BaseResp.KEY_TYPE)) {
                case SendAuth.TYPE:
                    resp = new SendAuth.Resp(extras);
                    break;
                case PayReq.TYPE:
                    resp = new PayResp();
                    resp.fromBundle(extras);
                    break;
                default:
                    return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
