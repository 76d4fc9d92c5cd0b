/*
 * Contract for changing a nickname: supplies user id and new name, toggles loading, and then
 * receives success or an error code.
 */
package com.meldelin.ui;

public interface IEditUserNameView {

    /**
     * 用户 id
     */
    int getUid();

    /**
     * 用户昵称
     */
    String getName();

    /**
     * 展示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 处理修改昵称成功
     */
    void handleSuccess();

    /**
     * 处理修改昵称失败
     */
    void handleFailed(int errorCode);
}
