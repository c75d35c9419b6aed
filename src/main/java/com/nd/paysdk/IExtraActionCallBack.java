/*
 * Answers an action with a single Bundle; the results InnerPay sends always carry a boolean
 * "success" key.
 */
package com.nd.paysdk;

import android.os.Bundle;

/**
 * extraAction 的结果回调
 */
public interface IExtraActionCallBack {
    void onResult(Bundle bundle);
}
