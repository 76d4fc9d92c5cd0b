/*
 * Callbacks for the first-page request: a FirstPageDreamInfo on success, an error code on failure,
 * or the VolleyError from a network failure.
 */
package com.meldelin.biz.listener;

import com.android.volley.VolleyError;
import com.meldelin.bean.FirstPageDreamInfo;

/**
 * 请求首页信息的监听器
 * 
 * 
 */
public interface OnGetFirstPageInfoListener {
    void getFirstPageInfoSuccess(FirstPageDreamInfo info);

    void getFirstPageInfoFailed(int errorCode);

    void networkError(VolleyError error);
}
