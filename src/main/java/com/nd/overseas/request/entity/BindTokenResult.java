package com.nd.overseas.request.entity;

/**
 * A web page and its one-time token, made by the server for a game-side bind or purchase page.
 */
public class BindTokenResult {
    private String url;
    private String token;

    public BindTokenResult(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
