/*
 * Contract for one page of a coach's reviews: getters give coach id, page and page size; the
 * result arrives as an untyped Object or an error code.
 */
package com.meldelin.ui;

public interface ICoachReviewsView {


    /**
     * 教练 id
     */
    int getCid();

    /**
     * 页数
     */
    int getPage();

    /**
     * 页容量
     */
    int getPageSize();

    /**
     * 展示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 处理请求成功
     */
    void handleReviewSuccess(Object object);

    /**
     * 处理请求失败
     */
    void handleReviewFailed(int errorCode);
}
