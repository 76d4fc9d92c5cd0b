/*
 * Binds a phone number to a user: the uid and number are read from the view when bindPhoneNumber
 * is called, the biz layer sends them, and its outcome is forwarded to the view with no Handler
 * and no loading indicator. Success calls handleBindSuccess, and a failure passes its code.
 */
package com.meldelin.presenter;

import android.content.Context;

import com.meldelin.biz.BindPhoneNumberImpl;
import com.meldelin.biz.inter.IBindPhoneNumberBiz;
import com.meldelin.biz.listener.OnBindPhoneNumListener;
import com.meldelin.ui.IBindPhoneNumberView;

/**
 * 绑定手机号码
 * 
 * 
 */
public class BindPhoneNumberPresenter {

    private IBindPhoneNumberView numberView;
    private IBindPhoneNumberBiz numberBiz;

    public BindPhoneNumberPresenter(Context context, IBindPhoneNumberView numberView) {
        numberBiz = new BindPhoneNumberImpl(context);
        this.numberView = numberView;
    }

    public void bindPhoneNumber() {
        numberBiz.bindPhoneNumber(numberView.getUid(), numberView.getPhoneNumber(),
                new OnBindPhoneNumListener() {
                    @Override
                    public void bindSuccess() {
                        numberView.handleBindSuccess();
                    }

                    @Override
                    public void bindFailed(int errorCode) {
                        numberView.handleBindFailed(errorCode);
                    }

                    @Override
                    public void bindNetworkError() {
                        // Network errors carry no code of their own, so -1 is reported.
                        numberView.handleBindFailed(-1);
                    }
                });
    }
}
