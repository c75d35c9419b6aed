// Stand-in for the Alibaba Cloud OSS Android client (an AAR not served here): only the members the
// project calls. It PUTs the object over HTTP to the endpoint the STS token names, signed with the token.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OSS {
    String presignPublicObjectURL(String bucketName, String objectKey);

    void asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback);
}
