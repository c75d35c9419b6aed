/*
 * Receives response data for the avatar request. Only for the id still stored in
 * ProfilePhotoManager.requestId does it pass the shared config, the handler, and the dialog
 * listener's activity and callback to handleProfileResponse.
 */
package com.nd.overseas.takephoto;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.request.sdk.RequestConfig;
import com.nd.overseas.request.sdk.RequestHandler;

/**
 * 获取头像地址时的请求处理
 */
class ProfileResponseListener implements RequestHandler.DataCallback {

    final DialogClickListener outer;
    final RequestConfig config;
    final RequestHandler handler;
    ProfileResponseListener(DialogClickListener outer, RequestConfig config, RequestHandler handler){
        this.outer = outer;
        this.config = config;
        this.handler = handler;
    }

    @Override
    public void onData(int requestId, int code, Object data) {
        if (requestId == ProfilePhotoManager.requestId) {
            ProfilePhotoManager.handleProfileResponse(outer.activity, config, requestId, handler, outer.listener);
            // The loading dialog is hidden after parsing, on success and failure alike.
            DialogManager.hideLoadingDialog();
        }
    }
}
