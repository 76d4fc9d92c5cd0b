/*
 * Request callbacks like OnMyListener's, except that success delivers a list of OtherDream
 * entries; failure gives a code.
 */
package com.meldelin.biz.listener;

import com.android.volley.VolleyError;
import com.meldelin.bean.OtherDream;

import java.util.List;

/**
 * 测试网络监听器
 *
 */
public interface OnMyListenerList {

    void operateSuccess(List<OtherDream> list);

    void operateFailed(int errorCode);

    void networkError(VolleyError error);
}
