/*
 * Callbacks delivering a User on success, or a failure with no detail.
 */
package com.meldelin.biz.listener;

import com.meldelin.bean.User;

/**
 * 操作user信息监听器
 * 
 */
public interface OnGetUserFromWxListener {
   
    void getUserSuccess(User user);

    void getUserFailed();
}
