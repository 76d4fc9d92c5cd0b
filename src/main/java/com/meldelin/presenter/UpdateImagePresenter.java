/*
 * Uploads a list of image files. Each file's size is read first, and the image is downscaled if
 * either side exceeds 1024 pixels. It is then base64-encoded behind a JPEG data-URI prefix and
 * sent, with the view's uid and a signature, to the view's URL through IUpdateImageBiz. One
 * request goes out per image without waiting for earlier ones. Their callbacks are posted to the
 * Handler, where successes raise imgCount and every outcome hides the loading indicator and
 * reports to the view.
 */
package com.meldelin.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.meldelin.bean.UpdateImageResult;
import com.meldelin.biz.UpdateImageImpl;
import com.meldelin.biz.inter.IUpdateImageBiz;
import com.meldelin.biz.listener.OnUpdateImageListener;
import com.meldelin.ui.IUpdateImageView;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.DebugLog;
import com.meldelin.util.StringUtils;
import com.meldelin.util.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateImagePresenter {

    private IUpdateImageBiz imageBiz;
    private IUpdateImageView imageView;
    private Handler mHandler;
    /**
     * Reset to 0 at the start of each non-empty updateImage call and raised by each success
     * callback. A success that arrives after a newer call has started also raises it.
     */
    private int imgCount = 0;
    private Context context;

    public UpdateImagePresenter(Context context, IUpdateImageView view) {
        imageBiz = new UpdateImageImpl(context);
        imageView = view;
        // Bound to the Looper of the constructing thread, which must have one; all imgCount
        // updates and view callbacks run there.
        mHandler = new Handler();
        this.context = context;
    }

    /**
     * Counts the uploads of the latest updateImage call that succeeded. It only changes on the
     * handler's thread.
     */
    public int getUpdateCount(){
        return imgCount;
    }

    /**
     * imgFiles holds file paths, and key is the request field the encoded image is stored under. A
     * null or empty list only shows a toast and returns before showLoading, leaving imgCount
     * unchanged.
     */
    public void updateImage(List<String> imgFiles, final String key) {
        //0.判断图片文件是否存在
        if (!(imgFiles != null && imgFiles.size() > 0)) {
            T.showShort(context, "请选择图片");
            return;
        }
        //1.显示上传进度条
        imgCount = 0;
        imageView.showLoading();

        for (int i = 0; i < imgFiles.size(); i++) {
            //2.图片缩放到固定大小以内--1024
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels, so the size check is cheap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgFiles.get(i), options);
            int imageHeight = 1024;
            int imageWidth = 1024;

            //2.2 裁剪到接口所需像素
            Bitmap bitmap;
            // Scales when either side is over 1024. For example, 2048x800 is scaled, while
            // 1024x1024 and 600x400 are decoded as they are.
            if (options.outWidth > imageWidth
                    || options.outHeight > imageHeight) {
                bitmap = BitmapUtils.getScaledBitmap(imgFiles.get(i), imageWidth, imageHeight);
                DebugLog.i("压缩图片");
            } else {
                DebugLog.i("不压缩图片");
                bitmap = BitmapFactory.decodeFile(imgFiles.get(i));
            }
            //2.3Bitmap-》编码-》String
            String imgBaseString = "data:image/jpeg;base64," + BitmapUtils.bitmapToBase64(bitmap);


            //3.组装参数-hashMap-sign
            Map<String, String> map = new HashMap<>();
            // The signature is computed over a map holding only uid. The image and sign are added
            // afterwards, so the image data is not part of what is signed.
            map.put("uid", "" + imageView.getUid());
            String sign = StringUtils.getSign(context, map, true);

            //给map增加image
            map.put(key, imgBaseString);
            map.put("sign", sign);
            //5.发送网络请求，获取请求结果
            imageBiz.updateImage(imageView.getUrl(), map, new OnUpdateImageListener() {
                @Override
                public void updateSuccess(final UpdateImageResult updateImageResult) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Changed only here, on the Handler's thread, together with the view
                            // callback for that upload.
                            imgCount++;
                            imageView.hideLoading();
                            imageView.handleSuccess(updateImageResult);
                        }
                    });
                }

                @Override
                public void updateFailed(int errorCode) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.hideLoading();
                            imageView.handleFailed(errorCode);
                        }
                    });
                }

                @Override
                public void networkError(VolleyError error) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.hideLoading();
                            imageView.handleFailed(-1);
                        }
                    });
                }
            });
        }

    }

}
