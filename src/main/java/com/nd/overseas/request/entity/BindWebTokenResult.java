package com.nd.overseas.request.entity;

/**
 * A web token for an account page: the URL parameters to append and the token; bind pages may carry an activity receipt.
 */
public class BindWebTokenResult {
    private String urlParams;
    private String token;
    private String activityReceipt;

    public BindWebTokenResult(String urlParams, String token, String activityReceipt) {
        this.urlParams = urlParams;
        this.token = token;
        this.activityReceipt = activityReceipt;
    }

    public String getUrlParams() {
        return urlParams;
    }

    public String getToken() {
        return token;
    }

    public String getActivityReceipt() {
        return activityReceipt;
    }
}
