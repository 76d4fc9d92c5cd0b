/*
 * Sends login, registration and password-reset requests as signed POST forms and routes each reply
 * back to an IUserAccountView. All three public methods share one shape: show loading, read
 * account and password from the view, add a sign computed over those two entries, then hand the
 * map to the network layer with an OnMyListener. Every callback is posted to the Handler made in
 * the constructor, so view updates run on that Handler's thread, not on the thread that delivers
 * the reply. A network error reaches the view as code -1.
 */
package com.meldelin.presenter;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldelin.biz.NetworkImpl;
import com.meldelin.biz.inter.INetworkBiz;
import com.meldelin.biz.listener.OnMyListener;
import com.meldelin.ui.IUserAccountView;
import com.meldelin.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录注册修改密码逻辑
 * 
 */
public class AccountPresenter {
	private Context context;
	/**
	 * Each presenter owns its own NetworkImpl instance.
	 */
	private INetworkBiz networkBiz = new NetworkImpl();
	/**
	 * Bound to the Looper of the thread running the constructor, so the presenter must be built on
	 * a thread that has one, normally the main thread.
	 */
	private Handler mHandler;

	public AccountPresenter(Context context) {
		this.context = context;
		mHandler = new Handler();
	}

	public void myLogin(final IUserAccountView view) {
		view.showLoading();
		Map<String, String> params = new HashMap();
		params.put("account", view.getAccount());
		params.put("password", view.getPassword());
		// The sign is computed from the map while it holds only account and password, so it is
		// added after both and before the request is sent.
		params.put("sign", StringUtils.getSign(context, params, false));
		networkBiz.doNetwork(Request.Method.POST, "https://app.fitdream.example/user/dologin", params, new OnMyListener() {

			@Override
            public void operateSuccess(Object object) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						view.hideLoading();
						view.handleSuccess(object);
					}
				});
			}

			@Override
            public void operateFailed(int errorCode) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						view.hideLoading();
						view.handleFailed(errorCode);
					}
				});
			}

			@Override
            public void networkError(VolleyError error) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A network failure carries no server code, so -1 is reported; here the
						// failure is handled before the loading indicator is hidden.
						view.handleFailed(-1);
						view.hideLoading();
					}
				});
			}
		});
	}

	/**
	 * Same request shape and callback handling as myLogin, sent to the registration endpoint.
	 */
	public void regist(final IUserAccountView view) {
		view.showLoading();
		Map<String, String> params = new HashMap();
		params.put("account", view.getAccount());
		params.put("password", view.getPassword());
		params.put("sign", StringUtils.getSign(context, params, false));
		networkBiz.doNetwork(Request.Method.POST, "https://app.fitdream.example/user/register", params, new OnMyListener() {

			@Override
            public void operateSuccess(Object object) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						view.hideLoading();
						view.handleSuccess(object);
					}
				});
			}

			@Override
            public void operateFailed(int errorCode) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						view.hideLoading();
						view.handleFailed(errorCode);
					}
				});
			}

			@Override
            public void networkError(VolleyError error) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						view.handleFailed(-1);
						view.hideLoading();
					}
				});
			}
		});

	}

	/**
	 * Same request shape and callback handling as myLogin, sent to the password-reset endpoint.
	 */
	public void reset(final IUserAccountView view) {
		view.showLoading();
		Map<String, String> params = new HashMap();
		params.put("account", view.getAccount());
		params.put("password", view.getPassword());
		params.put("sign", StringUtils.getSign(context, params, false));
		networkBiz.doNetwork(Request.Method.POST, "https://app.fitdream.example/user/resetpasswd", params, new OnMyListener() {

			@Override
            public void operateSuccess(Object object) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						view.hideLoading();
						view.handleSuccess(object);
					}
				});
			}

			@Override
            public void operateFailed(int errorCode) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						view.hideLoading();
						view.handleFailed(errorCode);
					}
				});
			}

			@Override
            public void networkError(VolleyError error) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						view.handleFailed(-1);
						view.hideLoading();
					}
				});
			}
		});

	}

}
