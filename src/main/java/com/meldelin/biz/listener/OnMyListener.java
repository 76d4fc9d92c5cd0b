/*
 * Generic request callbacks: an untyped result object, a failure code, or a VolleyError.
 */
package com.meldelin.biz.listener;

import com.android.volley.VolleyError;

/**
 * 测试网络监听器
 *
 */
public interface OnMyListener {

    void operateSuccess(Object object);

    void operateFailed(int errorCode);

    void networkError(VolleyError error);
}
