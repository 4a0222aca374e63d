/*
 * Builds server request and image URLs on top of App.serverUrl, URL-encoding query keys and values
 * in UTF-8.
 */
package com.jalvario.schoolinhand.util;

import com.jalvario.schoolinhand.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 拼接服务器接口与图片地址
 */
public class UrlBuilder {

    /** 接口地址：服务器地址 + path + 编码后的参数 */
    public static String build(String path, Map<String, String> params) {
        StringBuilder url = new StringBuilder(App.serverUrl).append(path);
        if (params != null && !params.isEmpty()) {
            // The first pair gets '?' and later ones '&', in the map's iteration order; for
            // {"userId":"a b"} the tail is ?userId=a+b.
            char separator = '?';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                separator = '&';
            }
        }
        return url.toString();
    }

    /** 图片原图地址：key 变为服务器上的地址，完整地址和本地路径不变 */
    public static String buildImageUrl(String key) {
        if (key == null || key.contains("http://") || key.startsWith("/")) {
            return key;
        }
        return App.serverUrl + "/files/" + key;
    }

    /** 缩略图地址 */
    public static String thumbnailImageUrl(String key) {
        return buildImageUrl(key);
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty value; every Java platform must support UTF-8, so the checked
            // exception is only rethrown unchecked.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
