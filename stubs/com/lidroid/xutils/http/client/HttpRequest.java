// Small replacement of xUtils' HttpRequest: only the method names the app uses.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET
    }
}
