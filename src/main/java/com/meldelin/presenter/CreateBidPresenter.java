/*
 * Creates a new bid from ten values read from the view in one call: uid, target, type, budget,
 * coach and other requirements, site, images, weight and height. The loading indicator is shown
 * first and hidden in each of the three callbacks before the result is reported, so it is cleared
 * whenever the biz layer answers. Callbacks touch the view directly on whichever thread the biz
 * layer calls them from, and a network error is reported as -1.
 */
package com.meldelin.presenter;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.meldelin.biz.CreateNewBidImpl;
import com.meldelin.biz.inter.ICreateNewBidBiz;
import com.meldelin.biz.listener.OnCreateBidListener;
import com.meldelin.ui.ICreateBidView;

/**
 * 新建标的逻辑
 * 
 */
public class CreateBidPresenter {

    private Handler handler = new Handler();

    private ICreateNewBidBiz newBidBiz;

    private ICreateBidView createBidView;

    public CreateBidPresenter(ICreateBidView createBidView, Context context) {
        this.createBidView = createBidView;
        newBidBiz = new CreateNewBidImpl(context);
    }

    public void createNewBid() {
        // Shown before the view getters are read, so the indicator is up for the whole request.
        createBidView.showLoading();
        newBidBiz.createNewBid(createBidView.getUid(), createBidView.getTarget(),
                createBidView.getTtype(), createBidView.getBudget(), createBidView.getCoachReq(),
                createBidView.getTeachSite(), createBidView.getOtherReq(), createBidView.getImages(),
                createBidView.getWeight(), createBidView.getHeight(), new OnCreateBidListener() {
                    @Override
                    public void onCreateSuccess() {
                        createBidView.hideLoading();
                        createBidView.handleSuccess();
                    }

                    @Override
                    public void onCreateFailed(int errorCode) {
                        createBidView.hideLoading();
                        createBidView.handleFailed(errorCode);
                    }

                    @Override
                    public void onNetWorkError(VolleyError error) {
                        createBidView.hideLoading();
                        // The VolleyError detail is dropped; the view sees only -1.
                        createBidView.handleFailed(-1);
                    }
                });
    }

}
