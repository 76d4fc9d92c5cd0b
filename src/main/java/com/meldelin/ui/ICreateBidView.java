package com.meldelin.ui;

public interface ICreateBidView {

    /**
     * 用户 id
     */
    int getUid();

    /**
     * 教学地点
     */
    String getTeachSite();

    /**
     * 教练要求
     */
    String getCoachReq();

    /**
     * 目标
     */
    String getTarget();

    /**
     * 其他要求
     */
    String getOtherReq();

    /**
     * 预算
     */
    float getBudget();


    /**
     * 身高
     */
    float getHeight();

    /**
     * 体重
     */
    float getWeight();

    /**
     * 运动类型
     */
    int getTtype();

    /**
     * 多张图片
     */
    String[] getImages();

    /**
     * 展示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 处理创建成功
     */
    void handleSuccess();

    /**
     * 处理创建失败
     */
    void handleFailed(int errorCode);
}
