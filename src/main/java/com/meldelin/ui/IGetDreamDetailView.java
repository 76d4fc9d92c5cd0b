package com.meldelin.ui;

public interface IGetDreamDetailView {

    /**
     * 展示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 梦想 id
     */
    int getDid();

    /**
     * 用户 id
     */
    int getUid();

    /**
     * 处理获取梦想详情成功
     */
    void handleSuccess(Object object);

    /**
     * 处理获取梦想详情失败
     */
    void handleFailed(int errorCode);
}
