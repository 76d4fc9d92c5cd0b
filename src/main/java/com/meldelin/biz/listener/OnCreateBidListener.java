/*
 * Callbacks for creating a bid: success, a failure code, or the VolleyError of a network failure.
 */
package com.meldelin.biz.listener;

import com.android.volley.VolleyError;

/**
 * 创建新的标的监听器
 * 
 */
public interface OnCreateBidListener {

    void onCreateSuccess();

    void onCreateFailed(int errorCode);

    void onNetWorkError(VolleyError error);

}
