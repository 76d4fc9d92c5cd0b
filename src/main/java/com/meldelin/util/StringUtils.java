package com.meldelin.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StringUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of s.
     */
    public static String getMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Upper-case MD5 of the params as key=value joined by & in ascending key order, followed by
     * &token= and the saved login token when withToken, then the salt.
     */
    public static String getSign(Context context, Map<String, String> params, boolean withToken) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (withToken) {
            joined.append("&token=").append(SPUtils.get(context, "token", ""));
        }
        return getMd5(joined + "SIGN_SALT_PLACEHOLDER").toUpperCase();
    }

    /**
     * 1-based position of the type name in types (types.get(0) is 1); 0 when it is not there.
     */
    public static int getDreamTypeFromString(List<String> types, String type) {
        return types.indexOf(type) + 1;
    }
}
