package com.meldelin.ui;

public interface IUserCommentsView {
    /**
     * 梦想 id
     */
    int getDreamId();

    /**
     * 教练 id
     */
    int getCoachId();

    /**
     * 评分
     */
    int getScore();

    /**
     * 多选下标
     */
    String getMultiSelect();

    /**
     *评论
     */
    String getContent();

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
     * 处理评论成功
     */
    void handleSuccess();

    /**
     * 处理评论失败
     */
    void handleFailed(int errorCode);
}
