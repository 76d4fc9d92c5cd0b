package com.meldelin.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.meldelin.application.MeldelinApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;

public class HttpUtils {

    public interface ResponseListener {
        void onSuccess(String response);

        void onError(VolleyError error);
    }

    public interface ImageResponseListener {
        void onSuccess(Bitmap response);

        void onError(VolleyError error);
    }

    /**
     * With the system property meldelin.server set (a base such as http://127.0.0.1:8800), the
     * url's path and query go to that base instead of the url's own scheme, host and port.
     * Unset, the url is returned unchanged.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("meldelin.server");
        if (server == null || url == null) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*",
                Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }

    /**
     * A string request on the application's queue; params are sent as the form body (a GET
     * carries none). The tag, when given, lets callers cancel it with cancelAll(tag).
     */
    public static void volleyRequest(int method, String url, final Map<String, String> params,
            final ResponseListener listener, String tag) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        if (tag != null) {
            request.setTag(tag);
        }
        MeldelinApplication.getVolleyQueue().add(request);
    }

    /**
     * Loads the image, decoded to fit within width x height (0 = no limit).
     */
    public static void getImageByUrl(String url, int width, int height, ImageResponseListener listener) {
        getImage(url, width, height, ImageView.ScaleType.CENTER_INSIDE, listener);
    }

    /**
     * Loads an icon, decoded so that it fills width x height (0 = no limit).
     */
    public static void getImageByUrlIcon(String url, int width, int height, ImageResponseListener listener) {
        getImage(url, width, height, ImageView.ScaleType.CENTER_CROP, listener);
    }

    private static void getImage(String url, int width, int height, ImageView.ScaleType scaleType,
            final ImageResponseListener listener) {
        MeldelinApplication.getVolleyQueue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                listener.onSuccess(response);
            }
        }, width, height, scaleType, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }));
    }

    /**
     * Downloads the image on its own thread, outside Volley, and keeps the file at
     * FileUtils.EXPORT_DIR/md5(url) so that it can be uploaded again. The listener is called on
     * the main thread with the image (scaled as BitmapUtils.getScaledBitmap does) or the error.
     */
    public static void getImageNotVolley(final String url, final int width, final int height,
            final ImageResponseListener listener) {
        final File file = new File(FileUtils.EXPORT_DIR, StringUtils.getMd5(url));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                VolleyError error = null;
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(rewriteUrl(url)).openConnection();
                    try {
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        out.close();
                        in.close();
                    } finally {
                        connection.disconnect();
                    }
                    bitmap = BitmapUtils.getScaledBitmap(file.getPath(), width, height);
                    if (bitmap == null) {
                        error = new VolleyError("not an image: " + url);
                    }
                } catch (Exception e) {
                    error = new VolleyError(e);
                }
                final Bitmap result = bitmap;
                final VolleyError failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onError(failure);
                        }
                    }
                });
            }
        }).start();
    }
}
