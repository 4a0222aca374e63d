/*
 * Volley GET request that decodes the response body as UTF-8 text, parses it with fastjson into
 * the class given to the constructor and hands the object to the listener. A parse failure becomes
 * a ParseError, which Volley sends to the error listener instead.
 */
package com.jalvario.schoolinhand.common;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley GET 请求，返回内容由 fastjson 解析为 T
 */
public class FastJsonRequest<T> extends Request<T> {

    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public FastJsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, "UTF-8");
            // The response's cache headers decide how Volley may cache the parsed result.
            return Response.success(JSON.parseObject(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Receives the object already parsed in parseNetworkResponse.
        listener.onResponse(response);
    }
}
