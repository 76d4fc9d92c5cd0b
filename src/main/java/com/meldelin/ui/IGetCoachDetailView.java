package com.meldelin.ui;

public interface IGetCoachDetailView {

    /**
     * 教练 id
     */
    int getCoachId();

    /**
     * 用户账号类型
     */
    int getAccountType();

    /**
     * 用户类型
     */
    int getUserType();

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
     * 处理获取教练详情成功
     */
    void handleSuccess(Object object);

    /**
     * 处理获取教练详情失败
     */
    void handleFailed(int errorCode);
}
