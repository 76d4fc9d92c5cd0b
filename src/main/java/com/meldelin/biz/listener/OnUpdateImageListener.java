/*
 * Image upload callbacks: an UpdateImageResult on success, an error code on failure, or the
 * VolleyError on network failure.
 */
package com.meldelin.biz.listener;

import com.android.volley.VolleyError;
import com.meldelin.bean.UpdateImageResult;

/**
 * 上传图片监听器
 * 
 * 
 */
public interface OnUpdateImageListener {
    void updateSuccess(UpdateImageResult imageResult);

    void updateFailed(int errorCode);

    void networkError(VolleyError error);
}
