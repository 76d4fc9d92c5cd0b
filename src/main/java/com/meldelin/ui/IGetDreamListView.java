/*
 * Contract for paging through dreams filtered by sport type: getters give type, page and page
 * size, success delivers a List of OtherDream, and failure delivers an error code.
 */
package com.meldelin.ui;

import com.meldelin.bean.OtherDream;

import java.util.List;

public interface IGetDreamListView {

    /**
     * 运动类型
     */
    int getTType();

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
     * 处理获取梦想列表成功
     */
    void handleSuccess(List<OtherDream> list);

    /**
     * 处理获取梦想列表失败
     */
    void handleFailed(int errorCode);
}
