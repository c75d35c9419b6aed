// Stand-in for the Alibaba Cloud OSS Android client (an AAR not served here): only the members the
// project calls. It PUTs the object over HTTP to the endpoint the STS token names, signed with the token.
package com.alibaba.sdk.android.oss;

public class ClientConfiguration {
    int connectionTimeout = 60 * 1000;
    int socketTimeout = 60 * 1000;
    int maxErrorRetry = 2;

    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
    }

    public void setSocketTimeout(int millis) {
        socketTimeout = millis;
    }

    public void setMaxConcurrentRequest(int count) {
    }

    public void setMaxErrorRetry(int count) {
        maxErrorRetry = count;
    }
}
