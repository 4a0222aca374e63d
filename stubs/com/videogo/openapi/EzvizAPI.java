// Stand-in for the camera service's cloud API: keeps the access token it is given, calls no cloud.
package com.videogo.openapi;

public final class EzvizAPI {

    private static final EzvizAPI INSTANCE = new EzvizAPI();

    private String accessToken;

    private EzvizAPI() {
    }

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
