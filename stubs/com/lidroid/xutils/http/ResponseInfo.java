// Small replacement of xUtils' ResponseInfo: carries the result of a request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /** The body text for send(), the written file for download(). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
