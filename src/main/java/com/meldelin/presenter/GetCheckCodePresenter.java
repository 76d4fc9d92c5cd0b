/*
 * Requests a check code for the phone number and type the view supplies, and passes the result
 * straight to the view. No loading indicator is shown, and the view is called on whichever thread
 * the biz layer uses for its callbacks. A network error becomes failure code -1.
 */
package com.meldelin.presenter;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.meldelin.bean.CheckCode;
import com.meldelin.biz.GetCheckCodeImpl;
import com.meldelin.biz.inter.IGetCheckCodeBiz;
import com.meldelin.biz.listener.OnGetCheckCodeListener;
import com.meldelin.ui.IGetCheckCodeView;

/**
 * 获取验证逻辑
 * 
 */
public class GetCheckCodePresenter {
    private Handler mHandler = new Handler();
    private IGetCheckCodeBiz checkCodeBiz;
    private IGetCheckCodeView checkCodeView;

    public GetCheckCodePresenter(Context context, IGetCheckCodeView checkCodeView) {
        checkCodeBiz = new GetCheckCodeImpl(context);
        this.checkCodeView = checkCodeView;
    }

    /**
     * Phone number and type are read from the view when the call starts, so later edits don't
     * affect a request in flight.
     */
    public void getCheckCode() {
        checkCodeBiz.getCheckCode(checkCodeView.getPhoneNum(), checkCodeView.getType(),
                new OnGetCheckCodeListener() {
                    @Override
                    public void getCheckCodeSuccess(CheckCode checkCode) {
                        checkCodeView.handleCheckCodeSuccess(checkCode);
                    }

                    @Override
                    public void getCheckCodeFailed(int errorCode) {
                        checkCodeView.handleCheckCodeFailed(errorCode);
                    }

                    @Override
                    public void networkError(VolleyError error) {
                        // The VolleyError is not passed on; the view only sees -1.
                        checkCodeView.handleCheckCodeFailed(-1);
                    }
                });
    }
}
