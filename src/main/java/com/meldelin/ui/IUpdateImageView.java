/*
 * Contract for uploading an image for a user: supplies user id and image location string, toggles
 * loading, and receives an UpdateImageResult or an error code.
 */
package com.meldelin.ui;

import com.meldelin.bean.UpdateImageResult;

public interface IUpdateImageView {

    /**
     * 用户 id
     */
    int getUid();

    /**
     * 图片地址
     */
    String getUrl();

    /**
     * 展示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 处理上传成功
     */
    void handleSuccess(UpdateImageResult result);

    /**
     * 处理上传失败
     */
    void handleFailed(int errorCode);
}
