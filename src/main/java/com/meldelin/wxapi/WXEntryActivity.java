/*
 * Receives WeChat SDK responses delivered by intent, on first launch and on any later delivery,
 * then turns each into a toast, stored user fields or a broadcast before closing itself. For a
 * successful auth response, the returned code goes to WXUtils.getAccessToken. That call's listener
 * saves openid, nickname, sex and avatar URL into the "sp_user" preferences file and broadcasts
 * com.meldelin.get_auth. A cancelled auth broadcasts com.meldelin.get_auth_cancel instead.
 */
package com.meldelin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.meldelin.bean.User;
import com.meldelin.biz.listener.OnGetUserFromWxListener;
import com.meldelin.util.DebugLog;
import com.meldelin.util.SPUtils;
import com.meldelin.util.T;
import com.meldelin.util.WXUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收微信返回数据的Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	private String app_id = "YOUR_WX_APP_ID";
	/**
	 * Created once in onCreate and reused by onNewIntent, so onCreate must have run before any new
	 * intent is handled.
	 */
	private IWXAPI iwxapi;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The TextView serves only as a blank content view; nothing else writes to it.
		textView = new TextView(this);
		setContentView(textView);


		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		iwxapi = WXAPIFactory.createWXAPI(this, app_id, false);

		iwxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent() in step with the latest delivery instead of the launching
		// intent.
		setIntent(intent);
		iwxapi.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		DebugLog.i("微信回调");
		// Every response type other than 5 falls into the else branch and is handled as an auth
		// response.
		if (baseResp.getType() == 5) {// 为5是支付回调
			// 支付回调
			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					T.showShort(this, "支付成功");
					DebugLog.i("支付成功");
					break;

				case BaseResp.ErrCode.ERR_USER_CANCEL:
					T.showShort(this, "用户取消");
					DebugLog.i("用户取消");
					break;
				case BaseResp.ErrCode.ERR_COMM:
					T.showShort(this, "支付失败");
					DebugLog.i("支付失败");
					break;

				default:
					break;
			}
		} else {// 为1是授权回调
			Bundle bundle = new Bundle();
			baseResp.toBundle(bundle);
			// Copying through a Bundle rebuilds the response as SendAuth.Resp, which exposes the
			// auth code that BaseResp lacks.
			final SendAuth.Resp resp = new SendAuth.Resp(bundle);

			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					/**
					 * 获取用户信息，保存后发送广播通知授权成功
					 */
					T.showShort(this, "授权成功");
					WXUtils.getAccessToken(resp.code, new OnGetUserFromWxListener() {

						@Override
						public void getUserSuccess(User user) {


							// The file name is set before the puts so all four fields land in the
							// same preferences file.
							SPUtils.setFileName("sp_user");


							SPUtils.put(WXEntryActivity.this, "openid", user.getOpenid());
							SPUtils.put(WXEntryActivity.this, "nickname", user.getNickname());
							SPUtils.put(WXEntryActivity.this, "sex", user.getSex());
							SPUtils.put(WXEntryActivity.this, "headimgurl", user.getHeadimgurl());


							Intent intent = new Intent("com.meldelin.get_auth");
							WXEntryActivity.this.sendBroadcast(intent);
						}

						@Override
						public void getUserFailed() {
							T.showShort(WXEntryActivity.this, "获取信息失败");
						}
					});


					break;

				case BaseResp.ErrCode.ERR_USER_CANCEL:
					/**
					 * 发送广播通知取消授权
					 */
					Intent intent = new Intent("com.meldelin.get_auth_cancel");
					sendBroadcast(intent);

					T.showShort(this, "用户取消");
					break;

				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					T.showShort(this, "授权被拒绝");
					break;

				default:
					break;
			}

		}

		// finish runs for every response, including unmatched error codes, so this activity never
		// stays on screen.
		finish();
	}

}
