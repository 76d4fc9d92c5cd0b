/*
 * Runs a login. It shows the loading indicator, reads the User bean from the view, and passes its
 * openid, nickname, sex, head image URL, user type and account type to ILoginBiz. A success hands
 * the returned User to handleLoginSuccess, and a failure passes its error type to
 * handleLoginFailed; both are posted to the Handler and then hide the indicator. A network error
 * reports -3 directly from the listener.
 */
package com.meldelin.presenter;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.meldelin.bean.User;
import com.meldelin.biz.LoginBizImpl;
import com.meldelin.biz.inter.ILoginBiz;
import com.meldelin.biz.listener.OnLoginListener;
import com.meldelin.ui.IUserLoginView;
import com.meldelin.util.DebugLog;

public class UserLoginPresenter {

    private ILoginBiz loginBiz;
    private IUserLoginView userLoginView;
    /**
     * Created during field initialization, so it binds to the Looper of the thread that constructs
     * the presenter; without one, construction throws.
     */
    private Handler mHandler = new Handler();

    public UserLoginPresenter(Context context, IUserLoginView view) {
        loginBiz = new LoginBizImpl(context);
        userLoginView = view;
    }

    /**
     * getUserBean must return non-null: the debug log and the login call dereference the bean
     * before any callback runs.
     */
    public void login() {

        //1.显示登录进度条
        userLoginView.showLoginLoading();
        //2.获取视图登录参数
        User user = userLoginView.getUserBean();
        DebugLog.i("登录，发送请求：user headImage= " + user.getHeadimgurl());
        //3.执行登录业务
        loginBiz.login(user.getOpenid(), user.getNickname(), user.getSex(),
                user.getHeadimgurl(), user.getUType(), user.getAType(), new OnLoginListener() {
                    @Override
                    public void loginSuccess(final User autoLoginUser) {
                        DebugLog.i("loginSuccess");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //4.1登录成功处理
                                userLoginView.handleLoginSuccess(autoLoginUser);
                                // The view gets the logged-in User before the indicator is hidden;
                                // the failure path uses the same order.
                                userLoginView.hideLoginLoading();
                            }
                        });
                    }

                    @Override
                    public void loginFailed(final int errorType) {
                        DebugLog.i("loginFailed");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //4.2登录失败
                                userLoginView.handleLoginFailed(errorType);
                                userLoginView.hideLoginLoading();
                            }
                        });

                    }

                    @Override
                    public void networkError(VolleyError error) {
                        DebugLog.i("networkError");
                        // -3 is the network-failure code here, distinct from the -1 used in
                        // MyPresenter. This callback is not posted, so it runs on the listener's
                        // calling thread.
                        userLoginView.handleLoginFailed(-3);
                        userLoginView.hideLoginLoading();
                    }
                });
    }
}
