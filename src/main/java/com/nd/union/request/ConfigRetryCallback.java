package com.nd.union.request;

import com.nd.union.view.RetryDialog;

/**
 * 加载配置失败后重试: asks the config again with the first request's context, retry setting and
 * callback.
 */
class ConfigRetryCallback implements RetryDialog.RetryCallback {
    final ConfigLoadCallback owner;

    ConfigRetryCallback(ConfigLoadCallback owner) {
        this.owner = owner;
    }

    public void confirm() {
        UnionRequestV3.loadConfig(owner.context, owner.showRetry, owner.callback);
    }
}
