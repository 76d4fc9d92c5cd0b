package com.meldelin.ui;

public interface IUserScanView {

    /**
     * 教练 id
     */
    int getCoachId();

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
     * 处理扫描成功
     */
    void handleScanSuccess( Object result);

    /**
     * 处理扫描失败
     */
    void handleScanFailed(int errorCode);
}
