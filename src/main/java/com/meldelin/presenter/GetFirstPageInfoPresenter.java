/*
 * Loads first-page data for the uid, UType and AType the view reports, showing a loading indicator
 * until a reply comes. Success and server failure are posted to the Handler created in the
 * constructor, so they run on that Handler's thread. A network error is handled directly on
 * whichever thread reports it and is shown as code -1.
 */
package com.meldelin.presenter;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.meldelin.bean.FirstPageDreamInfo;
import com.meldelin.biz.GetFirstPageInfoImpl;
import com.meldelin.biz.inter.IGetFirstPageInfoBiz;
import com.meldelin.biz.listener.OnGetFirstPageInfoListener;
import com.meldelin.ui.IGetFirstPageInfoView;
import com.meldelin.util.DebugLog;

/**
 * 获取首页信息逻辑
 * 
 */
public class GetFirstPageInfoPresenter {
    private IGetFirstPageInfoView firstPageInfoView;
    private IGetFirstPageInfoBiz firstPageInfoBiz;
    private Handler mHandler;

    public GetFirstPageInfoPresenter(IGetFirstPageInfoView firstPageInfoView, Context context) {
        this.firstPageInfoView = firstPageInfoView;
        firstPageInfoBiz = new GetFirstPageInfoImpl(context);
        // Tied to the Looper of the constructing thread, so the presenter must be created on a
        // thread that has one.
        mHandler = new Handler();
    }

    public void getFirstPageInfo() {
        firstPageInfoView.showLoading();

        // Each getter is called here for logging and again below for the request, so the view
        // should return the same values both times.
        DebugLog.i("firstPageInfoView.getUid()" + firstPageInfoView.getUid());
        DebugLog.i("firstPageInfoView.getUType()" + firstPageInfoView.getUType());
        DebugLog.i("firstPageInfoView.getAType()" + firstPageInfoView.getAType());

        firstPageInfoBiz.getFirstPageInfo(firstPageInfoView.getUid(), firstPageInfoView.getUType(),
                firstPageInfoView.getAType(), new OnGetFirstPageInfoListener() {

                    @Override
                    public void getFirstPageInfoSuccess(final FirstPageDreamInfo dreamInfo) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                firstPageInfoView.hideLoading();
                                firstPageInfoView.handleSuccess(dreamInfo);
                            }
                        });
                    }

                    @Override
                    public void getFirstPageInfoFailed(final int errorCode) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                firstPageInfoView.hideLoading();
                                firstPageInfoView.handleFailed(errorCode);
                            }
                        });
                    }

                    @Override
                    public void networkError(VolleyError error) {
                        // Unlike the two cases above, this is not posted, so the view is touched
                        // on the callback's thread.
                        firstPageInfoView.hideLoading();
                        firstPageInfoView.handleFailed(-1);
                    }
                });
    }

}
