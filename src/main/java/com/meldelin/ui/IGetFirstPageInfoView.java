/*
 * Contract for first-page data: getters give two user type codes and the user id, loading toggles
 * bracket the request, and success delivers a FirstPageDreamInfo while failure passes an error
 * code.
 */
package com.meldelin.ui;

import com.meldelin.bean.FirstPageDreamInfo;

public interface IGetFirstPageInfoView {

    /**
     * 用户账号类型
     */
    int getUType();

    /**
     * 用户展示类型
     */
    int getAType();

    /**
     * 用户 id
     */
    int getUid();

    /**
     * 展示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 处理获取首页数据成功
     */
    void handleSuccess(FirstPageDreamInfo info);

    /**
     * 处理获取首页数据失败
     */
    void handleFailed(int errorCode);
}
