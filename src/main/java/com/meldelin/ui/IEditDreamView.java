package com.meldelin.ui;

public interface IEditDreamView {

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
     * 运动
     */
    int getTtype();

    /**
     * 身高
     */
    float getHeight();

    /**
     * 体重
     */
    float getWeight();

    /**
     * 多张图片
     */
    String[] getImages();

    /**
     * 目标
     */
    String getTarget();

    /**
     * 地点
     */
    String getTeachSite();

    /**
     * 教练要求
     */
    String getCoachReq();

    /**
     * 其他要求
     */
    String getOtherReq();

    /**
     * 费用
     */
    float getBudget();

    /**
     * 处理成功
     */
    void handleSuccess();

    /**
     * 处理失败
     */
    void handleFailed(int errorCode);
}
